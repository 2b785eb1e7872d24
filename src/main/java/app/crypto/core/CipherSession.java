package app.crypto.core;

/**
 * Keeps only the key; every call builds a fresh BlockCipher from it, so no cipher state carries
 * between calls.
 */
public class CipherSession {

    private CipherEngine cipher = null;
    
    public CipherSession( byte[] key ) {
        cipher = new CipherEngine( key );
    }
    
    public String encrypt( String input ) throws Exception {
        BlockCipher crypter = new BlockCipher( cipher.getKey() );
        return crypter.encryptText( Compression.decompress( input.getBytes() ) );
    }
    
    public String decrypt( String input ) throws Exception {
        BlockCipher crypter = new BlockCipher( cipher.getKey() );
        return Compression.compressToString( crypter.decryptText( input ) );
    }
}
