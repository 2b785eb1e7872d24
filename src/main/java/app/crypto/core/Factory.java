/*
 * Generic contract whose single method returns a value of type T.
 */
package app.crypto.core;

public interface Factory <T> {

    T newInstance();
}
