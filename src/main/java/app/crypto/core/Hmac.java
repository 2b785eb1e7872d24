/*
 * Computes keyed SHA-1 codes on top of a Sha1Digest it drives directly. init loads both pads and
 * starts the inner hash, update streams message bytes into it, and doFinal closes the inner hash,
 * then runs and returns the outer hash.
 */
package app.crypto.core;

/**
 * HMAC (RFC 2104) over SHA-1. Keys longer than the 64-byte block are hashed first; after
 * doFinal the state is back to the keyed start, ready for the next message.
 */
public class Hmac {

    private static final byte IPAD = 0x36;

    private static final byte OPAD = 0x5c;

    private final Sha1Digest digest;
    private final byte[] innerPad;
    private final byte[] outerPad;

    public Hmac(Sha1Digest digest) {
        this.digest = digest;
        // Both pads take the digest's block size from getByteLength.
        this.innerPad = new byte[digest.getByteLength()];
        this.outerPad = new byte[digest.getByteLength()];
    }

    public void init(KeyParameter key) {
        byte[] k = key.getKey();
        digest.reset();
        // Keys no longer than a pad are used as they are and zero-filled on the right by the loop
        // below. Only longer keys are replaced by their digest.
        if (k.length > innerPad.length) {
            digest.update(k, 0, k.length);
            k = new byte[digest.getDigestLength()];
            digest.doFinal(k, 0);
        }
        for (int i = 0; i < innerPad.length; i++) {
            byte b = (i < k.length) ? k[i] : 0;
            innerPad[i] = (byte) (b ^ IPAD);
            outerPad[i] = (byte) (b ^ OPAD);
        }
        // Feeding the inner pad here means update calls add to an already keyed inner hash.
        digest.update(innerPad, 0, innerPad.length);
    }

    public void update(byte[] in, int off, int len) {
        digest.update(in, off, len);
    }

    public int doFinal(byte[] out, int outOff) {
        byte[] inner = new byte[digest.getDigestLength()];
        digest.doFinal(inner, 0);
        digest.update(outerPad, 0, outerPad.length);
        digest.update(inner, 0, inner.length);
        int length = digest.doFinal(out, outOff);
        // Reloading the inner pad leaves the MAC ready for another message under the same key,
        // without calling init again.
        digest.update(innerPad, 0, innerPad.length);
        return length;
    }

}
