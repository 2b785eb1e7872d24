package app.crypto.core;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.CRC32;

/**
 * Appends and checks a trailing CRC32 written as 8 lowercase hex characters. A text gets the
 * checksum before it is sealed and is checked after it is opened.
 */
public final class Checksum {

    private static final int LENGTH = 8;

    private Checksum() {
    }

    public static String appendChecksum(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        return s + crcHex(bytes, bytes.length);
    }

    public static String verifyAndStrip(String s) throws CryptoException {
        if (s == null || s.length() < LENGTH) {
            throw new CryptoException("missing checksum");
        }
        String body = s.substring(0, s.length() - LENGTH);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (!crcHex(bytes, bytes.length).equals(s.substring(body.length()))) {
            throw new CryptoException("checksum mismatch");
        }
        return body;
    }

    /**
     * Returns null instead of throwing when the bytes are null, too short or do not match.
     */
    public static byte[] verifyChecksumBytes(byte[] b) {
        if (b == null || b.length < LENGTH) {
            return null;
        }
        int bodyLength = b.length - LENGTH;
        byte[] expected = crcHex(b, bodyLength).getBytes(StandardCharsets.US_ASCII);
        if (!Arrays.equals(expected, Arrays.copyOfRange(b, bodyLength, b.length))) {
            return null;
        }
        return Arrays.copyOf(b, bodyLength);
    }

    private static String crcHex(byte[] bytes, int length) {
        CRC32 crc = new CRC32();
        crc.update(bytes, 0, length);
        return String.format("%08x", crc.getValue());
    }

}
