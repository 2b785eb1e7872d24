/*
 * Static hashing helpers: HMAC and plain digest over SHA-1 through the Hmac and Sha1Digest
 * classes, and SHA-256 through the JDK MessageDigest. The private constructor blocks
 * instantiation. Each public method hands off to a private worker that builds a fresh digest per
 * call, so calls share no state.
 */
package app.crypto.core;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Hashes {

    private Hashes() {
    }

    public static byte[] hmac(byte[] key, byte[] message) {
        return computeHmac(key, message);
    }

    /**
     * Builds an HMAC over SHA-1 from Hmac. The 20-byte buffer matches the SHA-1 output
     * length. A null message throws NullPointerException at message.length.
     */
    private static byte[] computeHmac(byte[] key, byte[] message) {
        KeyParameter keyParameter = new KeyParameter( key );
        Hmac stage = new Hmac(new Sha1Digest());
        stage.init(keyParameter);
        stage.update(message, 0, message.length);
        byte[] result = new byte[20];
        stage.doFinal(result, 0);
        return result;
    }

    public static byte[] sha1(byte[] data) {
        return computeSha1(data);
    }

    public static byte[] sha256(byte[] data) throws NoSuchAlgorithmException {
        return computeSha256(data);
    }

    private static byte[] computeSha1(byte[] data) {
        Sha1Digest stage = new Sha1Digest();
        // A null data array throws NullPointerException here, since data.length is read.
        stage.update(data, 0, data.length);
        // SHA-1 yields 20 bytes, so doFinal fills the whole buffer from offset 0.
        byte[] result = new byte[20];
        stage.doFinal(result, 0 );
        return result;
    }

    private static byte[] computeSha256(byte[] data) throws NoSuchAlgorithmException {
        // Lookup is by name; a runtime lacking SHA-256 throws NoSuchAlgorithmException, which the
        // public sha256 passes on.
        MessageDigest stage = MessageDigest.getInstance( "SHA-256");
        stage.update(data);
        return stage.digest();
    }

}
