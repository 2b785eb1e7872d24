/*
 * Holds token values as a plain mutable bean: fifteen int fields and six String fields, each with
 * a getter that returns the stored value and a setter that replaces it. Nothing is validated,
 * copied or synchronized, so a reader sees exactly what the last setter stored. The int fields
 * start at zero until a setter runs.
 */
package app.crypto.core;

/**
 * Token values that getInfo copies into Info; the engine fills them from the blob.
 */
public class DeviceInfoData {

    private int deviationTime;
    private int pinSize;
    /**
     * pinErrors and maxPinErrors are stored independently, and nothing here keeps pinErrors at or
     * below maxPinErrors.
     */
    private int pinErrors;
    private int maxPinErrors;
    /**
     * The sizes and timesteps are kept as given, with no range checks, so zero or negative values
     * are stored unchanged.
     */
    private int signatureSize;
    private int otpSize;
    private int responseSize;
    private int signatureTimestep;
    private int otpTimestep;
    private int responseTimestep;
    /**
     * status, pinMode, pinValidationType, pinContentType and pinDefined are raw ints with no set
     * of allowed values enforced here.
     */
    private int status;
    private int pinMode;
    private int pinValidationType;
    private int pinContentType;
    private int pinDefined;
    /**
     * The String fields start as empty strings, so the getters return "" rather than null until a
     * setter runs. A setter may still store null, because none of them checks its argument.
     */
    private String serialNumber = "";
    private String label = "";
    private String pushId = "";
    private String activationUrl = "";
    private String configVersion = "";
    private String installationId = "";

    public int getDeviationTime() {
        return deviationTime;
    }

    public void setDeviationTime( int value ) {
        deviationTime = value;
    }

    public int getPinSize() {
        return pinSize;
    }

    public void setPinSize( int value ) {
        pinSize = value;
    }

    public int getPinErrors() {
        return pinErrors;
    }

    public void setPinErrors( int value ) {
        pinErrors = value;
    }

    public int getMaxPinErrors() {
        return maxPinErrors;
    }

    public void setMaxPinErrors( int value ) {
        maxPinErrors = value;
    }

    public int getSignatureSize() {
        return signatureSize;
    }

    public void setSignatureSize( int value ) {
        signatureSize = value;
    }

    public int getOtpSize() {
        return otpSize;
    }

    public void setOtpSize( int value ) {
        otpSize = value;
    }

    public int getResponseSize() {
        return responseSize;
    }

    public void setResponseSize( int value ) {
        responseSize = value;
    }

    public int getSignatureTimestep() {
        return signatureTimestep;
    }

    public void setSignatureTimestep( int value ) {
        signatureTimestep = value;
    }

    public int getOtpTimestep() {
        return otpTimestep;
    }

    public void setOtpTimestep( int value ) {
        otpTimestep = value;
    }

    public int getResponseTimestep() {
        return responseTimestep;
    }

    public void setResponseTimestep( int value ) {
        responseTimestep = value;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus( int value ) {
        status = value;
    }

    public int getPinMode() {
        return pinMode;
    }

    public void setPinMode( int value ) {
        pinMode = value;
    }

    public int getPinValidationType() {
        return pinValidationType;
    }

    public void setPinValidationType( int value ) {
        pinValidationType = value;
    }

    public int getPinContentType() {
        return pinContentType;
    }

    public void setPinContentType( int value ) {
        pinContentType = value;
    }

    public int getPinDefined() {
        return pinDefined;
    }

    public void setPinDefined( int value ) {
        pinDefined = value;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber( String value ) {
        serialNumber = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel( String value ) {
        label = value;
    }

    public String getPushId() {
        return pushId;
    }

    public void setPushId( String value ) {
        pushId = value;
    }

    public String getActivationUrl() {
        return activationUrl;
    }

    public void setActivationUrl( String value ) {
        activationUrl = value;
    }

    public String getConfigVersion() {
        return configVersion;
    }

    public void setConfigVersion( String value ) {
        configVersion = value;
    }

    public String getInstallationId() {
        return installationId;
    }

    public void setInstallationId( String value ) {
        installationId = value;
    }
}
