package com.ralronia.mobile200.embeddedsdk;

/**
 * Thrown by an operation whose input cannot be handled at all; it carries the status code.
 */
public class EmbeddedSdkException extends Exception {

    private static final long serialVersionUID = 6015794312074235518L;

    private final int code;

    public EmbeddedSdkException( int code, String message ) {
        super( message );
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
