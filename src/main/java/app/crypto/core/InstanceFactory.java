package app.crypto.core;

/**
 * Creates T instances.
 */
public interface InstanceFactory<T> {

    T newInstance();
}
