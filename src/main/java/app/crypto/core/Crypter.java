package app.crypto.core;

/**
 * Seals and opens text. decrypt seals a text (RequestSigner sends its output), encrypt opens what
 * decrypt sealed; the base64 pair encodes and decodes.
 */
public interface Crypter {

    String decrypt( String input ) throws CryptoException;

    String encrypt( String input ) throws CryptoException;

    String encodeBase64( String input ) throws CryptoException;

    String encodeBase64Raw( String input ) throws CryptoException;
}
