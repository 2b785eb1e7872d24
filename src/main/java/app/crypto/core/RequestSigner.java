/*
 * Builds a '#'-separated record from a LicenseInfo's fields, runs it through the given Crypter,
 * and appends the result to a caller's builder. Callers get an int status code instead of an
 * exception.
 */
package app.crypto.core;

class RequestSigner {    

    public final static int VERSION = 0x0001;
    
    private RequestSigner() {
    }
    
    /**
     * Returns 0 on success, 1314 when builder is null, and 1300 when anything throws, including a
     * null pkg or a failing crypter.
     */
    public static int appendEncryptedInfo( LicenseInfo pkg, Crypter crypter, StringBuilder builder ) {
        StringBuilder result = new StringBuilder();
        if ( builder == null ) {
            return 1314;
        }
        try {
            // VERSION 0x0001 prints as "1", so the record reads
            // "1#label#sign#key#challenge#nonce#status#window" with each field's string form.
            result.append( Integer.toString( VERSION ) );
            result.append( "#" );
            
            result.append( pkg.getLabel() );
            result.append( "#" );
            
            result.append( pkg.getSign() );
            result.append( "#" );
            
            result.append( pkg.getKey() );
            result.append( "#" );
            
            result.append( pkg.getChallenge() );
            result.append( "#" );
            
            result.append( pkg.getNonce() );
            result.append( "#" );
            
            result.append( pkg.getStatus() );
            result.append( "#" );
            
            result.append( pkg.getWindow() );
            
            // The builder is appended to only after the crypter returns, so on failure it keeps
            // its earlier contents.
            builder.append( crypter.decrypt( result.toString() ) );
            
            return 0;
        } catch( Exception e ) {}
        return 1300;
    }
}
