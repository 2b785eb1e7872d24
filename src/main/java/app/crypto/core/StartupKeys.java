package app.crypto.core;

/**
 * The SDK's startup key material of types 2 and 3, which EmbeddedSdkImpl hands to the worker.
 * Type 2 (primary) keys the device session and the back-end transport; type 3 (secondary) is the
 * Base64 text of the hex secret that ActivationCredentials and LicenseKeyManager decode.
 */
public class StartupKeys {

    private static final String PRIMARY = "f22a54b8927ab27c605a9be70277ad771ccb450d5d553a044265bb0b0b714c40";
    private static final String SECONDARY = "NTBmYjBkZGE2YzJjNzJhYzRiY2ZlOTBlMmMzMjcxZWQxYTMzODM2ZDQ3M2Q3MzkxOTgzNzk1ZTQyZDFkZTVjNg==";

    private StartupKeys() {
    }

    public static byte[] getPrimaryPayload() {
        return PRIMARY.getBytes();
    }

    public static byte[] getSecondaryPayload() {
        return SECONDARY.getBytes();
    }
}
