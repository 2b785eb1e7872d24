/*
 * Checks the hand-written primitives against known outputs and round trips: SHA-1, SHA-512, HMAC,
 * hex, Base64, the text checksum, the cipher session and the block cipher. The failure tests
 * expect an exception, or null for the byte-level check.
 */
package app.crypto.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

/**
 * Known vectors and round trips for the digests, HMAC, codecs, checksum and ciphers.
 */
public class CryptoPrimitivesTest {

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static String hex(byte[] b) {
        return new String(Hex.encode(b), StandardCharsets.US_ASCII);
    }

    private static byte[] filled(int length, int value) {
        byte[] b = new byte[length];
        Arrays.fill(b, (byte) value);
        return b;
    }

    private static String sha512(String s) {
        Sha512Digest digest = new Sha512Digest();
        // The char count equals the byte count only because every input here is ASCII.
        digest.update(bytes(s), 0, s.length());
        byte[] out = new byte[64];
        digest.doFinal(out, 0);
        return hex(out);
    }

    @Test
    public void digestsMatchKnownVectors() {
        // Each digest is checked on "abc"; the longer SHA-512 input is 112 bytes, too long to fit
        // the padding and length in one 128-byte block, so a second block is used.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", hex(Hashes.sha1(bytes("abc"))));
        assertEquals("ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a"
                + "2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f", sha512("abc"));
        assertEquals("8e959b75dae313da8cf4f72814fc143f8f7779c6eb9f7fa17299aeadb6889018"
                + "501d289e4900f7e4331b99dec4b5433ac7d329eeb6dd26545e96e55b874be909",
                sha512("abcdefghbcdefghicdefghijdefghijkefghijklfghijklmghijklmn"
                        + "hijklmnoijklmnopjklmnopqklmnopqrlmnopqrsmnopqrstnopqrstu"));
    }

    @Test
    public void hmacMatchesRfc2202() {
        // A 20-byte key fits inside the 64-byte SHA-1 block as it is.
        assertEquals("b617318655057264e28bc0b6fb378c8ef146be00",
                hex(Hashes.hmac(filled(20, 0x0b), bytes("Hi There"))));
        // An 80-byte key is longer than the block, so the HMAC must hash the key first to match
        // this output.
        assertEquals("aa4ae5e15272d00e95705637ce8a3b55ed402112",
                hex(Hashes.hmac(filled(80, 0xaa), bytes("Test Using Larger Than Block-Size Key - Hash Key First"))));
    }

    @Test
    public void codecsRoundTrip() throws Exception {
        byte[] data = {0x00, 0x7f, (byte) 0x80, (byte) 0xff};
        assertEquals("007f80ff", hex(data));
        // decodeText skips spaces and accepts both cases of hex digits.
        assertArrayEquals(data, Hex.decodeText("00 7F 80 ff"));

        assertEquals("aGVsbG8=", Base64Text.encode(bytes("hello")));
        assertEquals("hello", Base64Text.decodeToString(bytes("aGVsbG8=")));
        assertArrayEquals(data, Base64Text.decode(bytes(Base64Text.encode(data))));
        assertEquals("", Base64Text.encode(new byte[0]));
    }

    @Test
    public void sessionSealsAndOpens() throws Exception {
        String text = "1#label#sign#\u00e9";
        CipherSession first = new CipherSession(bytes("first key"));
        // decrypt is the sealing direction and encrypt opens; the checksum is added before sealing
        // so opening can be checked.
        String sealed = first.decrypt(Checksum.appendChecksum(text));

        assertEquals(text, Checksum.verifyAndStrip(first.encrypt(sealed)));
        // The same text sealed under another key gives different output.
        assertNotEquals(sealed, new CipherSession(bytes("second key")).decrypt(Checksum.appendChecksum(text)));
    }

    @Test
    public void blockCipherRoundTrips() throws Exception {
        BlockCipher cipher = new BlockCipher(bytes("any length key"));
        byte[] data = bytes("0123456789abcdef!");

        // 17 bytes come out as 32, rounded up to two 16-byte blocks.
        assertEquals(32, cipher.encrypt(data).length);
        assertArrayEquals(data, cipher.decrypt(cipher.encrypt(data)));
    }

    @Test(expected = CryptoException.class)
    public void changedTextFailsChecksum() throws Exception {
        String text = Checksum.appendChecksum("amount=10");
        // Changing the amount after the checksum was added must make verifyAndStrip throw.
        Checksum.verifyAndStrip(text.replace("10", "99"));
    }

    @Test
    public void wrongChecksumBytesGiveNull() {
        byte[] text = bytes(Checksum.appendChecksum("payload"));
        // Flipping the low bit of the first character makes the byte check return null rather than
        // throw.
        text[0] ^= 1;
        assertNull(Checksum.verifyChecksumBytes(text));
    }

    /**
     * Any exception passes, since the wrong key may fail in the cipher or at the checksum.
     */
    @Test(expected = Exception.class)
    public void wrongKeyCannotOpen() throws Exception {
        String sealed = new CipherSession(bytes("first key")).decrypt(Checksum.appendChecksum("secret"));
        Checksum.verifyAndStrip(new CipherSession(bytes("second key")).encrypt(sealed));
    }

}
