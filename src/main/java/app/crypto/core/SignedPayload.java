/*
 * Base for payloads that compute bytes from a stored key; subclasses join their parts with the "/"
 * separator.
 */
package app.crypto.core;

abstract class SignedPayload {
    
    private static final String SEPARATOR = "/";
    
    /**
     * Protected so subclasses read it directly; the constructor stores the given array itself, not
     * a copy.
     */
    protected byte[] key = null;
    
    public SignedPayload( byte[] secret ) {
        key = secret;
    }
        
    protected String getSeparator() {
        return SEPARATOR;
    }
    
    public abstract byte[] compute();
}
