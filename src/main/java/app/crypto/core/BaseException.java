package app.crypto.core;

/**
 * Base of the SDK's checked exceptions.
 */
public class BaseException extends Exception {

    private static final long serialVersionUID = 4128705127389520601L;

    public BaseException() {
        super();
    }

    public BaseException( String message ) {
        super( message );
    }
}
