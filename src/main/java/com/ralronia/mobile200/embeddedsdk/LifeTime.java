package com.ralronia.mobile200.embeddedsdk;

/**
 * Percentage of the current time step that is left.
 */
public class LifeTime {

    private float percentage = 0;

    public float getPercentage() {
        return percentage;
    }

    public void setPercentage( float percentage ) {
        this.percentage = percentage;
    }
}
