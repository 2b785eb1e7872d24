package com.ralronia.mobile200.embeddedsdk;

/**
 * Checked exception that the operations of EmbeddedSdkDefinition may throw.
 */
public class EmbeddedSdkException extends Exception {

    private static final long serialVersionUID = 6015794312074235518L;

}
