package app.crypto.core;

/**
 * What getInfoApp reads from the app blob: the PIN error count and whether a PIN is defined.
 */
public class Snapshot {

    private int keyIndexValue = 0;
    private int delayValue = 0;

    public int getKeyIndexValue() {
        return keyIndexValue;
    }

    public void setKeyIndexValue( int value ) {
        keyIndexValue = value;
    }

    public int getDelayValue() {
        return delayValue;
    }

    public void setDelayValue( int value ) {
        delayValue = value;
    }
}
