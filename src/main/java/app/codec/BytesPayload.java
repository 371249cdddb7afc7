/*
 * Base for payloads over a byte array; subclasses supply empty bytes.
 */
package app.codec;

public abstract class BytesPayload {
    public final byte[] bytes;

    public BytesPayload(byte[] bytes) {
        this.bytes = bytes;
    }

    public abstract byte[] getEmptyBytes();
}
