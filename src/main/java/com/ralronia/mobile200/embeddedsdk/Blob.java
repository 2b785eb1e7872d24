package com.ralronia.mobile200.embeddedsdk;

import java.io.Serializable;

/**
 * Last data stored in Blob (not used but you may store any String for tracking purposes)
 *
 */
public class Blob implements Serializable {

    /**
     * Fixed UID, so serialized Blob objects stay readable after the class changes.
     */
    private static final long serialVersionUID = 8534596719224417537L;

    /**
     * Stays null until a constructor or setBlob sets it.
     */
    private String blobValue = null;

    /**
     * Constructor
     * @param blob The information that you want store in blob. This can ve consulted with {@link Blob#getBlob()}
     */
    public Blob( String blob ) {
        this.blobValue = blob;
    }

    /**
     * Empty constructor
     */
    public Blob() {
    }

    /**
     * Set Blob data. This data then could be retrieved by {@link Blob#getBlob()}
     * @param blob
     */
    public void setBlob( String blob ) {
        // Stores the reference as given; null is allowed.
        this.blobValue = blob;
    }

    /**
     * Returns the blob data stored. Could be set using {@link Blob#setBlob(String)} or {@link Blob#Blob(String)} constructor
     */
    public String getBlob() {
        return this.blobValue;
    }

}
