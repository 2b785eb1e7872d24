package app.crypto.core;

/**
 * Holds the key bytes for a cipher or MAC; the array is kept by reference.
 */
public class KeyParameter {

    private final byte[] key;

    public KeyParameter(byte[] key) {
        this.key = key;
    }

    public byte[] getKey() {
        return key;
    }

}
