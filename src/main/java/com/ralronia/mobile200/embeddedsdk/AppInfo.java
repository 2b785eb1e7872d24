package com.ralronia.mobile200.embeddedsdk;

import java.io.Serializable;

/**
 * Class to store and recover tracked data
 *
 */

@Deprecated
public class AppInfo implements Serializable
{

    /**
     * Both fields start at 0. The getter docs give definedPin as 0 or 1.
     */
    private int pinErrors = 0;
    private int definedPin = 0;

    /**
     * Constructor of AppInfo class
     */
    public AppInfo() {
        this.pinErrors = 0;

    }

    /**
     * Get Wrong PIN attempts performed
     * @return pinErrors
     */
    public int getPinErrors() {
        return this.pinErrors;
    }

    /**
     * Set the number of PIN errors
     * @param pe the pinErrors to set
     */
    public void setPinErrors( int pe ) {
        // No range check is made; any int is stored, including negatives.
        this.pinErrors = pe;
    }

    /**
     * Get if the PIN is defined.
     * @return 0 = No defined  1=Defined
     */
    public int getDefinedPin() {
        return this.definedPin;
    }

    /**
     * Set if the PIN is defined
     * @param pd The value to set
     */
    public void setPinDefined( int pd ) {
        this.definedPin = pd;
    }

}
