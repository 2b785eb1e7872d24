/*
 * Wraps the platform SHA-1 MessageDigest behind an update, doFinal and reset interface and reports
 * the 20-byte output and 64-byte input block sizes. Callers feed bytes with update and then call
 * doFinal once per message.
 */
package app.crypto.core;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 over the platform MessageDigest, with the block size Hmac needs.
 */
public class Sha1Digest {

    private static final int DIGEST_LENGTH = 20;

    private static final int BYTE_LENGTH = 64;

    private final MessageDigest md;

    public Sha1Digest() {
        try {
            // A provider without SHA-1 makes construction throw an unchecked
            // IllegalStateException.
            md = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public void update(byte[] in, int off, int len) {
        md.update(in, off, len);
    }

    /**
     * Writes the 20-byte digest at outOff and resets.
     */
    public int doFinal(byte[] out, int outOff) {
        // md.digest() resets the underlying digest itself, and out needs 20 bytes free from outOff
        // or arraycopy throws.
        System.arraycopy(md.digest(), 0, out, outOff, DIGEST_LENGTH);
        return DIGEST_LENGTH;
    }

    public void reset() {
        md.reset();
    }

    public int getDigestLength() {
        return DIGEST_LENGTH;
    }

    public int getByteLength() {
        return BYTE_LENGTH;
    }

}
