package app.crypto.core;

/**
 * Creates T instances; EmbeddedSdkFactory uses it to build EmbeddedSdk.
 */
public interface Factory2 <T> {

    T newInstance();
}
