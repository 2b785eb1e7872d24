package app.crypto.core;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with a zero IV under the SHA-256 of the given key bytes, so the same key
 * and input always give the same output. The text members are named after their callers:
 * decryptText seals, encryptText(byte[]) opens.
 */
public class BlockCipher {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private final byte[] key;

    public BlockCipher(byte[] key) {
        this.key = key;
    }

    public byte[] encrypt(byte[] data) throws Exception {
        return cipher(Cipher.ENCRYPT_MODE).doFinal(data);
    }

    public byte[] decrypt(byte[] data) throws Exception {
        return cipher(Cipher.DECRYPT_MODE).doFinal(data);
    }

    public byte[] encryptText(String text) throws Exception {
        return encrypt(text.getBytes(StandardCharsets.UTF_8));
    }

    public byte[] decryptText(String text) throws Exception {
        return encryptText(text);
    }

    public String encryptText(byte[] data) throws Exception {
        return new String(decrypt(data), StandardCharsets.UTF_8);
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(Hashes.sha256(key), "AES"), new IvParameterSpec(new byte[16]));
        return cipher;
    }

}
