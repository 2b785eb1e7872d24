/*
 * Processes input in 128-byte blocks. update buffers bytes into block and runs processBlock each
 * time the buffer fills. Running processBlock folds the buffer into the eight hashState words
 * through message expansion and 80 compression rounds. finish pads the last block with the bit
 * length, so a subclass's doFinal calls finish and then writes its chosen state words out with
 * writeLong.
 */
package app.crypto.core;

import java.util.Arrays;

/**
 * Base of the 64-bit SHA-2 digests: 128-byte blocks, 80 rounds and a 128-bit length in the
 * padding. Subclasses set the initial hash values in reset() and write the output in doFinal().
 */
public abstract class LongDigest {

    private static final int BLOCK_LENGTH = 128;

    /**
     * The 80 round constants; round t adds K[t] into t1.
     */
    private static final long[] K = {
        0x428a2f98d728ae22L, 0x7137449123ef65cdL, 0xb5c0fbcfec4d3b2fL, 0xe9b5dba58189dbbcL,
        0x3956c25bf348b538L, 0x59f111f1b605d019L, 0x923f82a4af194f9bL, 0xab1c5ed5da6d8118L,
        0xd807aa98a3030242L, 0x12835b0145706fbeL, 0x243185be4ee4b28cL, 0x550c7dc3d5ffb4e2L,
        0x72be5d74f27b896fL, 0x80deb1fe3b1696b1L, 0x9bdc06a725c71235L, 0xc19bf174cf692694L,
        0xe49b69c19ef14ad2L, 0xefbe4786384f25e3L, 0x0fc19dc68b8cd5b5L, 0x240ca1cc77ac9c65L,
        0x2de92c6f592b0275L, 0x4a7484aa6ea6e483L, 0x5cb0a9dcbd41fbd4L, 0x76f988da831153b5L,
        0x983e5152ee66dfabL, 0xa831c66d2db43210L, 0xb00327c898fb213fL, 0xbf597fc7beef0ee4L,
        0xc6e00bf33da88fc2L, 0xd5a79147930aa725L, 0x06ca6351e003826fL, 0x142929670a0e6e70L,
        0x27b70a8546d22ffcL, 0x2e1b21385c26c926L, 0x4d2c6dfc5ac42aedL, 0x53380d139d95b3dfL,
        0x650a73548baf63deL, 0x766a0abb3c77b2a8L, 0x81c2c92e47edaee6L, 0x92722c851482353bL,
        0xa2bfe8a14cf10364L, 0xa81a664bbc423001L, 0xc24b8b70d0f89791L, 0xc76c51a30654be30L,
        0xd192e819d6ef5218L, 0xd69906245565a910L, 0xf40e35855771202aL, 0x106aa07032bbd1b8L,
        0x19a4c116b8d2d0c8L, 0x1e376c085141ab53L, 0x2748774cdf8eeb99L, 0x34b0bcb5e19b48a8L,
        0x391c0cb3c5c95a63L, 0x4ed8aa4ae3418acbL, 0x5b9cca4f7763e373L, 0x682e6ff3d6b2b8a3L,
        0x748f82ee5defb2fcL, 0x78a5636f43172f60L, 0x84c87814a1f0ab72L, 0x8cc702081a6439ecL,
        0x90befffa23631e28L, 0xa4506cebde82bde9L, 0xbef9a3f7b2c67915L, 0xc67178f2e372532bL,
        0xca273eceea26619cL, 0xd186b8c721c0c207L, 0xeada7dd6cde0eb1eL, 0xf57d4f7fee6ed178L,
        0x06f067aa72176fbaL, 0x0a637dc5a2c898a6L, 0x113f9804bef90daeL, 0x1b710b35131c471bL,
        0x28db77f523047d84L, 0x32caab7b40c72493L, 0x3c9ebe0a15c9bebcL, 0x431d67c49c100d4cL,
        0x4cc5d4becb3e42b6L, 0x597f299cfc657e2aL, 0x5fcb6fab3ad6faecL, 0x6c44198c4a475817L
    };

    /**
     * The eight 64-bit chaining values, which subclasses set in reset and read in doFinal.
     */
    protected long hashState0;
    protected long hashState1;
    protected long hashState2;
    protected long hashState3;
    protected long hashState4;
    protected long hashState5;
    protected long hashState6;
    protected long hashState7;

    private final byte[] block = new byte[BLOCK_LENGTH];
    private final long[] w = new long[80];
    private int blockOff;
    /**
     * The total bytes fed in, which finish turns into the bit length written in the padding.
     */
    private long byteCount;

    protected LongDigest() {
        reset();
    }

    /**
     * Copies the buffer, offset, count and state so both digests can continue independently. w is
     * not copied because processBlock rebuilds it for each block.
     */
    protected LongDigest(LongDigest t) {
        System.arraycopy(t.block, 0, block, 0, BLOCK_LENGTH);
        blockOff = t.blockOff;
        byteCount = t.byteCount;
        hashState0 = t.hashState0;
        hashState1 = t.hashState1;
        hashState2 = t.hashState2;
        hashState3 = t.hashState3;
        hashState4 = t.hashState4;
        hashState5 = t.hashState5;
        hashState6 = t.hashState6;
        hashState7 = t.hashState7;
    }

    public abstract String getAlgorithmName();

    public abstract int getDigestLength();

    public abstract int doFinal(byte[] out, int outOff);

    public void update(byte in) {
        block[blockOff++] = in;
        byteCount++;
        if (blockOff == BLOCK_LENGTH) {
            processBlock();
        }
    }

    public void update(byte[] in, int off, int len) {
        while (len > 0) {
            // The copy length fills the block at most. For example, with blockOff 100 and len 50,
            // 28 bytes fill and process the block, and the next pass copies the remaining 22.
            int n = Math.min(len, BLOCK_LENGTH - blockOff);
            System.arraycopy(in, off, block, blockOff, n);
            blockOff += n;
            byteCount += n;
            off += n;
            len -= n;
            if (blockOff == BLOCK_LENGTH) {
                processBlock();
            }
        }
    }

    /**
     * Clears the buffered input and the length; subclasses then set their initial hash values.
     */
    public void reset() {
        // The constructor calls reset(), so a subclass override runs during construction and must
        // call this one to clear the buffer.
        blockOff = 0;
        byteCount = 0;
        Arrays.fill(block, (byte) 0);
    }

    /**
     * Pads with 0x80, zeros and the message length in bits as a 128-bit big-endian number.
     */
    protected void finish() {
        // byteCount << 3 is the bit count, and the top three bits it shifts out form the high
        // word. For 3 bytes, bitsLow is 24 and bitsHigh is 0.
        long bitsHigh = byteCount >>> 61;
        long bitsLow = byteCount << 3;
        update((byte) 0x80);
        // Zeros fill up to offset 112, leaving 16 bytes for the length. If the 0x80 lands past
        // 112, for example after a 120-byte message, update fills and processes this block, and
        // the zeros continue in a fresh one.
        while (blockOff != BLOCK_LENGTH - 16) {
            update((byte) 0);
        }
        // These writes go straight into block, not through update, so byteCount no longer changes
        // once the length has been taken.
        writeLong(bitsHigh, block, BLOCK_LENGTH - 16);
        writeLong(bitsLow, block, BLOCK_LENGTH - 8);
        processBlock();
    }

    protected static void writeLong(long value, byte[] out, int off) {
        for (int i = 0; i < 8; i++) {
            // Writes the value big-endian, most significant byte first; 24 becomes seven zero
            // bytes followed by 0x18.
            out[off + i] = (byte) (value >>> (56 - 8 * i));
        }
    }

    private void processBlock() {
        // Loads the block as sixteen big-endian 64-bit words.
        for (int t = 0; t < 16; t++) {
            long v = 0;
            for (int i = 0; i < 8; i++) {
                v = (v << 8) | (block[t * 8 + i] & 0xffL);
            }
            w[t] = v;
        }
        // Expands the schedule to 80 words, each built from four earlier words.
        for (int t = 16; t < 80; t++) {
            long s0 = Long.rotateRight(w[t - 15], 1) ^ Long.rotateRight(w[t - 15], 8) ^ (w[t - 15] >>> 7);
            long s1 = Long.rotateRight(w[t - 2], 19) ^ Long.rotateRight(w[t - 2], 61) ^ (w[t - 2] >>> 6);
            w[t] = s1 + w[t - 7] + s0 + w[t - 16];
        }

        long a = hashState0;
        long b = hashState1;
        long c = hashState2;
        long d = hashState3;
        long e = hashState4;
        long f = hashState5;
        long g = hashState6;
        long h = hashState7;

        for (int t = 0; t < 80; t++) {
            long sum1 = Long.rotateRight(e, 14) ^ Long.rotateRight(e, 18) ^ Long.rotateRight(e, 41);
            long t1 = h + sum1 + ((e & f) ^ (~e & g)) + K[t] + w[t];
            long sum0 = Long.rotateRight(a, 28) ^ Long.rotateRight(a, 34) ^ Long.rotateRight(a, 39);
            long t2 = sum0 + ((a & b) ^ (a & c) ^ (b & c));
            h = g;
            g = f;
            f = e;
            e = d + t1;
            d = c;
            c = b;
            b = a;
            a = t1 + t2;
        }

        // Adds the round results to the previous state, which chains each block onto the ones
        // before it.
        hashState0 += a;
        hashState1 += b;
        hashState2 += c;
        hashState3 += d;
        hashState4 += e;
        hashState5 += f;
        hashState6 += g;
        hashState7 += h;
        // Only the offset is reset. Old bytes stay in block but are overwritten before the next
        // processBlock, and finish writes its zeros explicitly.
        blockOff = 0;
    }

}
