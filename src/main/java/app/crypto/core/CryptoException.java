package app.crypto.core;

/**
 * Raised when a cipher, codec or checksum step fails.
 */
public class CryptoException extends BaseException {

    private static final long serialVersionUID = -2049160395815371032L;

    public CryptoException() {
        super();
    }

    public CryptoException( String message ) {
        super( message );
    }
}
