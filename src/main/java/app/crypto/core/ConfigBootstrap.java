package app.crypto.core;

/**
 * Hands the rest of the startup key material to the worker: type 0, the Base64 text of the hex
 * base key of SecureCodec; type 4, the Base64 text of the hex key of ActivationCredentials; and
 * SessionPayload.SESSION_VERSION, the key that signs the session payloads.
 */
public class ConfigBootstrap {

    private static final String BASE_KEY = "NTliNWQ5NmQ1ZDUxZWZkNWI0MTUxMTI1YTk2Y2JkNDA=";
    private static final String CREDENTIALS_KEY = "YWZjNmM2MzAxZDU4ZWUwM2U3ZmRlZWZjNzgyN2NlNjE3OTQ4MmJmYmMwOTUyODEzYWMzZTI1YTY1MjE1OWFiOQ==";
    private static final String SESSION_KEY = "53ba0533048a4e03e525363961769b08596899d5afc70ca38483f86c6ea3d9f2";

    private ConfigBootstrap() {
    }

    public static void preload() {
        ResultCallback callback = (ResultCallback) ServiceLocator.getInstance().getService();
        callback.onResult( 0, BASE_KEY.getBytes() );
        callback.onResult( 4, CREDENTIALS_KEY.getBytes() );
        callback.onResult( SessionPayload.SESSION_VERSION, SESSION_KEY.getBytes() );
    }
}
