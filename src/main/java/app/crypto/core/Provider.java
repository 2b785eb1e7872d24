package app.crypto.core;

/**
 * Generic source of new T instances.
 */
public interface Provider<T> {

    T newInstance();
    
}
