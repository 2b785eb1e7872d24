/*
 * Turns each byte into two lowercase hex characters and parses hex text back into bytes. Results
 * are written to a caller-given OutputStream. encode returns the number of characters written, and
 * decode returns the number of bytes written.
 */
package app.crypto.core;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Lowercase hex codec: two characters per byte; decoding accepts either case and skips whitespace.
 */
public class LowercaseHexCodec implements HexCodec {

    private static final byte[] DIGITS = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);

    @Override
    public int encodeToStream(byte[] data, int off, int length, OutputStream out) throws IOException {
        for (int i = off; i < off + length; i++) {
            // High nibble first: the byte 0xA7 gives indexes 10 and 7, which write "a7". The mask
            // clears the sign bits that >>> brings down from a negative byte.
            out.write(DIGITS[(data[i] >>> 4) & 0x0f]);
            out.write(DIGITS[data[i] & 0x0f]);
        }
        return length * 2;
    }

    @Override
    public int decodeToStream(byte[] data, int off, int length, OutputStream out) throws IOException {
        int count = 0;
        int high = -1;
        for (int i = off; i < off + length; i++) {
            // Each input byte is read as one character in the 0 to 255 range, so a multi-byte
            // sequence becomes separate characters that fail the digit check.
            char c = (char) (data[i] & 0xff);
            if (Character.isWhitespace(c)) {
                continue;
            }
            int value = Character.digit(c, 16);
            if (value < 0) {
                throw new IOException("invalid hex digit: " + c);
            }
            // high holds a pending first nibble, or -1 when there is none. Whitespace between the
            // two digits of a pair is skipped, so "a 7" decodes to 0xA7.
            if (high < 0) {
                high = value;
            } else {
                out.write((high << 4) | value);
                high = -1;
                count++;
            }
        }
        // A leftover nibble throws, but the bytes from earlier complete pairs have already been
        // written to out.
        if (high >= 0) {
            throw new IOException("odd number of hex digits");
        }
        return count;
    }

    /**
     * Characters outside ASCII become '?', which is then refused as an invalid digit.
     */
    @Override
    public int decodeTextToStream(String data, OutputStream out) throws IOException {
        byte[] bytes = data.getBytes(StandardCharsets.US_ASCII);
        return decodeToStream(bytes, 0, bytes.length, out);
    }

}
