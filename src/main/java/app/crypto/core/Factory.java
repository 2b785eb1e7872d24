package app.crypto.core;

/**
 * Creates T instances.
 */
public interface Factory<T> {

    T newInstance();
}
