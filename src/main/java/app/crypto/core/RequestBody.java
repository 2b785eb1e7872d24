package app.crypto.core;

/**
 * JSON body that JsonRequestBuilder writes through gson: SDK version, salt prefix, code, message
 * and detail.
 */
public class RequestBody {

    private final String version;
    private final String salt;
    private int code;
    private String message;
    private String detail;

    public RequestBody( String version, String salt ) {
        this.version = version;
        this.salt = salt;
    }

    public void setCode( int code ) {
        this.code = code;
    }

    public void setMessage( String message ) {
        this.message = message;
    }

    public void setDetail( String detail ) {
        this.detail = detail;
    }
}
