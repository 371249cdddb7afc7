package app.codec;

public final class EmptyBytesPayload extends BytesPayload {

    public EmptyBytesPayload(byte[] bytes) {
        super(bytes);
    }

    @Override
    public final byte[] getEmptyBytes() {
        return ByteCodec.decode("");
    }
}
