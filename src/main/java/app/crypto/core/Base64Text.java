/*
 * Encodes bytes as Base64 text and decodes Base64 bytes back. Each call writes through one shared
 * Base64Codec into a fresh in-memory stream, and decodeToString reads the decoded bytes as UTF-8.
 */
package app.crypto.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Base64 text encoding through Base64Codec. Empty input gives empty output.
 */
public final class Base64Text {

    private static final Base64Codec CODEC = new Base64Codec();

    private Base64Text() {
    }

    public static String encode(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        CODEC.encodeToStream(data, 0, data.length, out);
        // Base64 output uses only ASCII characters, so reading the buffer as US-ASCII keeps each
        // character unchanged.
        return new String(out.toByteArray(), StandardCharsets.US_ASCII);
    }

    public static byte[] decode(byte[] text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (text.length > 0) {
            CODEC.decodeToStream(text, 0, text.length, out);
        }
        return out.toByteArray();
    }

    public static String decodeToString(byte[] text) throws IOException {
        return new String(decode(text), StandardCharsets.UTF_8);
    }

}
