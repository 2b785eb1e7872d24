/*
 * Holds fixed message strings as public constants, each named by the message code it belongs to,
 * in a class whose private constructor prevents instances.
 */
package app.crypto.core;

/**
 * Detail texts that JsonRequestBuilder.setMessageForCode puts into a ZTA body.
 */
public class ErrorMessages {
    private ErrorMessages() {}
    public static final String GENERIC_ERROR = "Unexpected error.";
    public static final String MESSAGE_CODE_1 = "Invalid knowledge id.";
    public static final String MESSAGE_CODE_2 = "Invalid response.";
    public static final String MESSAGE_CODE_3 = "Token inactive.";
    public static final String MESSAGE_CODE_4 = "Token blocked.";
    public static final String MESSAGE_CODE_5 = "Blob null or empty.";
    public static final String MESSAGE_CODE_6 = "Blob error.";
    public static final String MESSAGE_CODE_7 = "Error on generating ZTA.";
    public static final String MESSAGE_CODE_1315 = "Invalid security error.";
    public static final String MESSAGE_CODE_2151 = "Security Null.";
    /**
     * 1446 is the code that EmbeddedSdkInstance returns for an empty serial number or a missing
     * signature, so this text matches that case.
     */
    public static final String MESSAGE_CODE_1446 = "Invalid parameter error.";
    public static final String MESSAGE_CODE_1314 = "Not initialized output parameter.";
    public static final String MESSAGE_CODE_1421 = "Error on parsing data.";
    public static final String MESSAGE_CODE_1200 = "Invalid credentials.";
}
