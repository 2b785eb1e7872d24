package app.crypto.core;

import java.nio.charset.StandardCharsets;

/**
 * Signs a text with an HMAC-SHA1 of its UTF-8 bytes under the given key.
 */
public final class PayloadSigner {

    private PayloadSigner() {
    }

    public static byte[] sign(String text, byte[] key) {
        return Hashes.hmac(key, text.getBytes(StandardCharsets.UTF_8));
    }

}
