/*
 * Checks, under Robolectric, that an EmptyBytesPayload built from two bytes still returns a
 * zero-length array from getEmptyBytes.
 */
package app.codec;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmptyBytesPayloadTest {

    @Test
    public void emptyBytesAreNoBytes() {
        assertEquals(0, new EmptyBytesPayload(new byte[] {1, 2}).getEmptyBytes().length);
    }
}
