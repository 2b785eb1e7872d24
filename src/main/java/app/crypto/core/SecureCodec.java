package app.crypto.core;

class SecureCodec implements Crypter {

    private CipherSession cipher = null;

    /**
     * Looks up the service through the ServiceLocator singleton on every call. The cast fails with
     * ClassCastException if that service is not a KeyDeriver.
     */
    private static byte[] fetchKey(Integer key) {
        KeyDeriver keyDeriver = (KeyDeriver) ServiceLocator.getInstance().getService();
        return keyDeriver.derive(key);
    }

    /**
     * Builds the session key in steps. Entry 0 is Base64-decoded and hex-decoded into a base key,
     * and the secret is encrypted under that base key. The result keys a cipher that encrypts the
     * base key twice, and that output becomes the session key. Any failure becomes a
     * CryptoException.
     */
    public SecureCodec(byte[] secret) throws CryptoException {
        try {
            byte[] kbase = Hex.decode(Base64Text.decodeToString(fetchKey(0)).getBytes());
            byte[] llave = (new BlockCipher(kbase)).encrypt(secret);
            BlockCipher engine = new BlockCipher(llave);
            cipher = new CipherSession(engine.encrypt(engine.encrypt(kbase)));
        } catch (Exception e) {
            throw new CryptoException();
        }
    }

    @Override
    public String decrypt(String input) throws CryptoException {
        try {
            return cipher.decrypt(Checksum.appendChecksum(input));
        } catch (Exception e) {
            throw new CryptoException();
        }
    }

    @Override
    public String encrypt(String input) throws CryptoException {
        try {
            return Checksum.verifyAndStrip(cipher.encrypt(input));
        } catch (Exception e) {
            throw new CryptoException();
        }
    }

    /**
     * Empty input returns "" without calling Base64Text. A null input throws NullPointerException
     * before the try.
     */
    @Override
    public String encodeBase64(String input) throws CryptoException {
        if (input.length() > 0) {
            try {
                return Base64Text.encode(input.getBytes());
            } catch (Exception e) {
                throw new CryptoException();
            }
        }
        return "";
    }

    /**
     * Same empty-input rule as encodeBase64.
     */
    @Override
    public String encodeBase64Raw(String input) throws CryptoException {
        if (input.length() > 0) {
            try {
                return Base64Text.decodeToString(input.getBytes());
            } catch (Exception e) {
                throw new CryptoException();
            }
        }
        return "";
    }

}
