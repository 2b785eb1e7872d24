/*
 * Keeps one key in a KeyParameter and turns strings into strings with BlockCipher. It builds a new
 * cipher from that key on every call.
 */
package app.crypto.core;

public class CipherSession {

    private KeyParameter keyParameter = null;
    
    public CipherSession( byte[] key ) {
        keyParameter = new KeyParameter( key );
    }
    
    /**
     * Input bytes go through Base64Text.decode before BlockCipher.encryptText; decrypt below runs
     * its two steps in the reverse order.
     */
    public String encrypt( String input ) throws Exception {
        BlockCipher crypter = new BlockCipher( keyParameter.getKey() );
        return crypter.encryptText( Base64Text.decode( input.getBytes() ) );
    }
    
    public String decrypt( String input ) throws Exception {
        BlockCipher crypter = new BlockCipher( keyParameter.getKey() );
        return Base64Text.encode( crypter.decryptText( input ) );
    }
}
