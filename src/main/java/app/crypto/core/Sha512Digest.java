/*
 * Computes SHA-512 on top of LongDigest, from which it inherits the eight 64-bit state words
 * hashState0 to hashState7. This class supplies the algorithm name, the initial state and the
 * 64-byte output. doFinal completes the hash, writes it out and resets, so one instance can hash
 * message after message.
 */
package app.crypto.core;

/**
 * implementation of SHA-512.
 */
public class Sha512Digest
    extends LongDigest {

  private static final int DIGEST_LENGTH = 64;

  /**
   * standard constructor
   */
  public Sha512Digest() {
  }

  /**
   * copy constructor.
   */
  public Sha512Digest(Sha512Digest t) {
    super(t);
  }

  @Override
  public String getAlgorithmName() {
    return "SHA-512";
  }

  @Override
  public int getDigestLength() {
    return DIGEST_LENGTH;
  }

  @Override
  public int doFinal(byte[] out, int outOff) {
    // After finish() the eight state words are written as 8-byte values at offsets 0 to 56,
    // filling 64 bytes from outOff, so out needs that much room from there.
    finish();

    writeLong(hashState0, out, outOff);
    writeLong(hashState1, out, outOff + 8);
    writeLong(hashState2, out, outOff + 16);
    writeLong(hashState3, out, outOff + 24);
    writeLong(hashState4, out, outOff + 32);
    writeLong(hashState5, out, outOff + 40);
    writeLong(hashState6, out, outOff + 48);
    writeLong(hashState7, out, outOff + 56);

    // Resetting after output restores the initial state, so the next update starts a new message.
    reset();

    return DIGEST_LENGTH;
  }

  /**
   * reset the chaining variables to the IV values.
   */
  @Override
  public void reset() {
    // The superclass reset runs first; the fixed values assigned after it must match the algorithm
    // exactly or every digest changes.
    super.reset();

    /*
     * SHA-512 initial hash values
     */

    hashState0 = 0x6a09e667f3bcc908L;
    hashState1 = 0xbb67ae8584caa73bL;
    hashState2 = 0x3c6ef372fe94f82bL;
    hashState3 = 0xa54ff53a5f1d36f1L;
    hashState4 = 0x510e527fade682d1L;
    hashState5 = 0x9b05688c2b3e6c1fL;
    hashState6 = 0x1f83d9abfb41bd6bL;
    hashState7 = 0x5be0cd19137e2179L;
  }
}
