package app.crypto.core;

/**
 * Gives EmbeddedSdkImpl the engine that runs its operations.
 */
public class EngineFactory {

    private EngineFactory() {
    }

    public static ProtocolCommands createCommands() {
        return new TokenEngine();
    }
}
