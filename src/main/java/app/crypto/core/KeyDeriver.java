package app.crypto.core;

/**
 * Returns the key material stored for an index.
 */
public interface KeyDeriver {

    byte[] derive( Integer key );
}
