package app.crypto.core;

/**
 * Mutable holder through which a blob's text goes to the engine and back.
 */
public class StringHolder {

    private String value = null;

    public String getValue() {
        return value;
    }

    public void setValue( String value ) {
        this.value = value;
    }
}
