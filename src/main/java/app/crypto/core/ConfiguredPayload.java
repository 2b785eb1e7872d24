package app.crypto.core;

/**
 * Takes the prefix from the config's secret key and the suffix from its signature.
 */
class ConfiguredPayload extends PrefixedPayload {
    
    public ConfiguredPayload( ConfigSource config, byte[] key ) {
        super(config.getSecretKey(), config.getSignature(), key );
    }
}
