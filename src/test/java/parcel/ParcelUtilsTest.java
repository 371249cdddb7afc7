/*
 * Checks ParcelUtils round trips for MethodInvocation objects: single items through bytes, an
 * Intent extra and an encoded string, and lists through bytes, a Bundle and an Intent in both the
 * byte-array form and the deprecated one-array-per-item form. Items are compared by their
 * parcelled bytes, so a round trip passes only if every field writes back the same. Keys that were
 * never set must yield null.
 */
package parcel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.internal.MethodInvocation;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelUtilsTest {
    /**
     * Two items that differ in most constructor arguments, one with null strings and one with
     * non-null strings, so both cases are written and read back.
     */
    private final MethodInvocation first = new MethodInvocation(1, 0, -1, 100L, 200L, null, null, 368, 100);
    private final MethodInvocation second = new MethodInvocation(2, 13, -1, 300L, 500L, "module", "name", 368, 200);

    /**
     * Compares item by item in order through toBytes rather than equals, so any field lost in a
     * round trip changes the bytes.
     */
    private static void assertSameItems(List<MethodInvocation> expected, List<MethodInvocation> actual) {
        assertEquals(expected.size(), actual.size());
        for (int i = 0; i < expected.size(); i++) {
            assertArrayEquals(ParcelUtils.toBytes(expected.get(i)), ParcelUtils.toBytes(actual.get(i)));
        }
    }

    @Test
    public void oneItemThroughBytesIntentAndText() {
        byte[] bytes = ParcelUtils.toBytes(second);
        assertArrayEquals(bytes, ParcelUtils.toBytes(ParcelUtils.fromBytes(bytes, MethodInvocation.CREATOR)));

        Intent intent = new Intent();
        ParcelUtils.putInIntent(second, intent, "call");
        assertArrayEquals(bytes, ParcelUtils.toBytes(ParcelUtils.fromIntent(intent, "call", MethodInvocation.CREATOR)));
        // A missing extra gives null rather than an exception.
        assertNull(ParcelUtils.fromIntent(intent, "absent", MethodInvocation.CREATOR));

        String text = ParcelUtils.toEncodedString(second);
        // The encoded text must contain no '=', '+', '/' or line breaks, and must still decode to
        // the same bytes.
        assertFalse(text.contains("=") || text.contains("+") || text.contains("/") || text.contains("\n"));
        assertArrayEquals(bytes, ParcelUtils.toBytes(ParcelUtils.fromString(text, MethodInvocation.CREATOR)));
    }

    @Test
    public void listsThroughBytesBundleAndIntent() {
        List<MethodInvocation> items = List.of(first, second);
        Set<MethodInvocation> itemSet = new LinkedHashSet<>(items);
        // A list and a LinkedHashSet with the same iteration order give identical bytes, so only
        // the order of the items matters, not the collection type.
        assertArrayEquals(ParcelUtils.toBytesList(items), ParcelUtils.toBytesList(itemSet));
        assertSameItems(items, ParcelUtils.listFromBytes(ParcelUtils.toBytesList(items), MethodInvocation.CREATOR));
        // A null byte array gives a null list.
        assertNull(ParcelUtils.listFromBytes(null, MethodInvocation.CREATOR));

        Bundle bundle = new Bundle();
        ParcelUtils.putListBytesInBundle(items, bundle, "calls");
        assertSameItems(items, ParcelUtils.fromBundleBytes(bundle, "calls", MethodInvocation.CREATOR));
        Intent intent = new Intent();
        ParcelUtils.putListBytesInIntent(itemSet, intent, "calls");
        assertSameItems(items, ParcelUtils.listFromIntentBytes(intent, "calls", MethodInvocation.CREATOR));
        assertNull(ParcelUtils.fromBundleBytes(bundle, "absent", MethodInvocation.CREATOR));
    }

    @Test
    public void deprecatedListFormsKeepOneArrayPerItem() {
        List<MethodInvocation> items = List.of(first, second);
        Bundle bundle = new Bundle();
        ParcelUtils.putListInBundle(items, bundle, "calls");
        // The deprecated form stores an ArrayList of byte arrays as a Serializable, one array per
        // item. Index 1 holds exactly the bytes of the second item.
        assertArrayEquals(ParcelUtils.toBytes(second), (byte[]) ((ArrayList<?>) bundle.getSerializable("calls")).get(1));
        assertSameItems(items, ParcelUtils.fromBundleList(bundle, "calls", MethodInvocation.CREATOR));
        assertNull(ParcelUtils.fromBundleList(bundle, "absent", MethodInvocation.CREATOR));

        Intent intent = new Intent();
        ParcelUtils.putListInIntent(items, intent, "calls");
        assertSameItems(items, ParcelUtils.fromIntentList(intent, "calls", MethodInvocation.CREATOR));
        assertNull(ParcelUtils.fromIntentList(intent, "absent", MethodInvocation.CREATOR));
    }
}
