/*
 * Contract for an object given an IV and a key that exposes its input, output and readiness.
 */
package app.crypto.core;

public interface Transformer {

    void setIv( byte[] iv );
    void setKey( byte[] key );
    byte[] getOutput();
    byte[] getInput();
    boolean isReady();
    
}
