package app.crypto.core;

/**
 * Receives key material for an index.
 */
public interface ResultCallback {

    void onResult( Integer key, byte[] value );
}
