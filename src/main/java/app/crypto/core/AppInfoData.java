package app.crypto.core;

/**
 * What getInfoApp reads from the app blob: the PIN error count and whether a PIN is defined.
 */
public class AppInfoData {

    private int pinErrors = 0;
    private int pinDefined = 0;

    public int getPinErrors() {
        return pinErrors;
    }

    public void setPinErrors( int value ) {
        pinErrors = value;
    }

    public int getPinDefined() {
        return pinDefined;
    }

    public void setPinDefined( int value ) {
        pinDefined = value;
    }
}
