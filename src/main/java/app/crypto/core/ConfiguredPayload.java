package app.crypto.core;

/**
 * Takes the prefix from the source's device id and the suffix from its Android id.
 */
class ConfiguredPayload extends PrefixedPayload {
    
    public ConfiguredPayload( DeviceDataSource source, byte[] key ) {
        super(source.getDeviceId(), source.getAndroidId(), key );
    }
}
