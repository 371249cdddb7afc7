/*
 * Hands the given bytes to the BytesPayload constructor and supplies getEmptyBytes by decoding a
 * fixed string with ByteStrings.
 */
package app.codec;

import util.ByteStrings;

public final class EmptyBytesPayload extends BytesPayload {

    public EmptyBytesPayload(byte[] bytes) {
        super(bytes);
    }

    @Override
    public final byte[] getEmptyBytes() {
        return ByteStrings.decode("");
    }
}
