/*
 * Holds a prefix and a suffix and signs them, joined by the parent's separator, with the inherited
 * key.
 */
package app.crypto.core;

class PrefixedPayload extends SignedPayload {

    private String prefix = "";
    private String suffix = ""; 
    
    public PrefixedPayload( byte[] key ) {
        super( key );
    }

    public PrefixedPayload( String prefix, String suffix, byte[] key ) {
        super( key );
        this.prefix = prefix;
        this.suffix = suffix;
    }

    public void setPrefix( String prefix ) {
        this.prefix = prefix;
    }
    
    public void setSuffix( String suffix ) {
        this.suffix = suffix;
    }
    
    @Override
    public byte[] compute() {
        // Returns an empty array when either part is null or both are empty, so an instance built
        // with the one-argument constructor yields nothing until a setter runs.
        if (this.prefix == null || this.suffix == null || (this.prefix.isEmpty() && this.suffix.isEmpty()))
        {
            return new byte[0];
        }
        // Example: prefix "a" with suffix "" signs the text "a/".
        return PayloadSigner.sign( prefix + getSeparator() + suffix, key );
    }

}
