/*
 * Holds one shared string constant; the private constructor blocks instantiation.
 */
package app.crypto.core;

public class RequestConstants {
    private RequestConstants() {}
    public static final String SALT_PREFIX = "EMB";
}
