/*
 * Interface for reading stored byte arrays, either all at once or one by Integer key.
 */
package app.crypto.core;

import java.util.List;

public interface ByteStorage  {

    List<byte[]> getValues();
    
    byte[] getValue( Integer key );
    
}
