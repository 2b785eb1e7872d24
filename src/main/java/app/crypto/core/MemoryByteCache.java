/*
 * Map-backed store that answers derive lookups with values earlier handed to onResult; a key never
 * stored gives null.
 */
package app.crypto.core;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;

public class MemoryByteCache implements KeyDeriver, ResultCallback
{

    @SuppressLint("HashMap")
    private Map<Integer, byte[]> cache = new HashMap<>();

    @Override
    public byte[] derive( Integer key )
    {
        return cache.get( key );
    }

    @Override
    public void onResult( Integer key, byte[] value )
    {
        // A repeated key replaces the earlier array, and the map keeps a reference to the array
        // passed in.
        cache.put(key, value);
    }

}
