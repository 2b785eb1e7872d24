package app.crypto.core;

import java.security.MessageDigest;

/**
 * The device session: the device key from the session payload as input, the digest of the serial
 * number as key. Its output, the session key, is the SHA-256 of input, key and IV under the SDK's
 * primary key material, so another device, serial or SDK build gives another session.
 */
public class SecretKeyHolder implements Transformer {

    private static final Integer PRIMARY_KEY = 2;

    private byte[] input;
    private byte[] key;
    private byte[] iv = new byte[0];

    public SecretKeyHolder( byte[] deviceKey, byte[] secretKey ) {
        input = deviceKey;
        key = secretKey;
    }

    public boolean isValid() {
        return input != null && input.length > 0 && key != null && key.length > 0;
    }

    public byte[] getKeyBytes() {
        return getOutput();
    }

    @Override
    public void setIv( byte[] iv ) {
        this.iv = iv;
    }

    @Override
    public void setKey( byte[] key ) {
        this.key = key;
    }

    @Override
    public byte[] getOutput() {
        try {
            MessageDigest digest = MessageDigest.getInstance( "SHA-256" );
            digest.update( ( (KeyDeriver) ServiceLocator.getInstance().getService() ).derive( PRIMARY_KEY ) );
            digest.update( input );
            digest.update( key );
            digest.update( iv );
            return digest.digest();
        } catch ( Exception e ) {
            return new byte[0];
        }
    }

    @Override
    public byte[] getInput() {
        return input;
    }

    @Override
    public boolean isReady() {
        return isValid();
    }
}
