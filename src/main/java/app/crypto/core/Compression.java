package app.crypto.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Despite its name, this is the Base64 text encoding (through Base64Codec); nothing is compressed.
 * Empty input gives empty output.
 */
public final class Compression {

    private static final Base64Codec CODEC = new Base64Codec();

    private Compression() {
    }

    public static String compressToString(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        CODEC.encodeToStream(data, 0, data.length, out);
        return new String(out.toByteArray(), StandardCharsets.US_ASCII);
    }

    public static byte[] decompress(byte[] text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (text.length > 0) {
            CODEC.decodeToStream(text, 0, text.length, out);
        }
        return out.toByteArray();
    }

    public static String decompressToString(byte[] text) throws IOException {
        return new String(decompress(text), StandardCharsets.UTF_8);
    }

}
