package app.crypto.core;

/**
 * Creates the worker behind ServiceLocator: the in-memory store that is both the KeyDeriver and
 * the ResultCallback of the key material.
 */
public class WorkerFactory {

    public Object createWorker() {
        return new MemoryByteCache();
    }
}
