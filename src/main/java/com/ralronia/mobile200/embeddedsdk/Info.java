package com.ralronia.mobile200.embeddedsdk;

import java.io.Serializable;
import java.util.Objects;

/**
 * This class holds the configuration parameters related to the current application
 * <br><br>
 */
public class Info implements Serializable {

    /**
     * Every String field is set to a non-null value, either here or in the constructor. Getters
     * return "" rather than null unless a setter stores null.
     */
    private String label;
    private String serialNumber = "";
    private String configVersion;
    private int otpTimestep;
    private int otpSize;
    private int signatureTimestep;
    private int signatureSize;
	private int responseTimestep;
	private int responseSize;
    private int deviationTime;
    private String installationId;
    /**
     * 0 matches Constants.STATUS_INACTIVE.
     */
    private int status = 0;
    /*pin parameters*/
    private int pinMode;
    /**
     * Not set in the constructor, so it starts at 0, which is Constants.PIN_NOT_DEFINED.
     */
    private int pinDefined;
    private int pinSize;
    private int pinContentType;
    private int pinValidationType;
    private int pinErrors;
    private int maxPinErrors;

    //URL to activate
    private String activationUrl;
    
    private String pushId;

        /**
         * Sets the defaults. Sizes and timesteps start at 1, not 0, while error counts, limits and
         * deviation start at 0. PIN mode starts optional and content type starts as any.
         */
        public Info( )
    {
		pinSize = 0;
		pinSize = 0;
		maxPinErrors = 0;
       	otpSize = 1;
       	otpTimestep = 1;
       	signatureTimestep = 1;
       	this.signatureSize = 1;
		this.responseSize = 1;
		this.responseTimestep = 1;
        pinContentType = Constants.PIN_TYPE_ANY;
        pinErrors = 0;
        pinMode = Constants.PIN_MODE_OPTIONAL;
        pinValidationType = 0;
        deviationTime = 0;
        this.configVersion = "";
        this.installationId = "";
        this.activationUrl = "";
        this.pushId = "";
        this.label = "";
	}

    public int getStatus() {
        return status;
    }

    public String getConfigVersion() {
        return configVersion;
    }

    public String getInstallationId() {
        return installationId;
    }

    /**
     * The clock deviation from the server, per the setter docs.
     */
    public int getDeviationTime() {
        return deviationTime;
    }

	/**
	 * Product serial number
	 *
	 * @return serialNumber
	 */
    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Size of PIN code
     * @return pinSize
     */
    public int getPinSize() {
        return pinSize;
    }

	/**
	 * Get Wrong PIN attempts performed
	 *
	 * @return pinErrors
	 */
    public int getPinErrors() {
        return pinErrors;
    }

    /**
     * Get Maximun Number of Wrong PIN errors accepted
     * @return maxPinErrors
     */
    public int getMaxPinErrors() {
        return maxPinErrors;
    }

	/**
	 * Length of OTP
	 *
	 * @return otpSize
	 */
	public int getOtpSize() {
		return otpSize;
	}

	/**
	 * Timestep between OTPs
	 *
	 * @return otpTimestep
	 */
	public int getOtpTimestep() {
		return otpTimestep;
	}

	/**
	 * Timestep between Signatures
	 *
	 * @return signatureTimestep
	 */
	public int getSignatureTimestep() {
		return signatureTimestep;
	}

	/**
	 * Size of signature created by this product
	 *
	 * @return signatureSize
	 */
	public int getSignatureSize() {
		return signatureSize;
	}

	/**
	 * Timestep between Responses
	 */
	public int getResponseTimestep() {
		return responseTimestep;
	}

	/**
	 * Size of the Response
	 */
	public int getResponseSize() {
		return responseSize;
	}

    /**
     * Get the Label associated to this APP
     * @return label
     */
    public String getLabel() {
        return label;
    }

    /**
     * Restrict Type of content allowed for PIN
     * @return 0=any 1=numeric 2=alphanumeric
     */
    public int getPinContentType() {
        return pinContentType;
    }

    /**
     * PIN required for application activation
     * @return 0=optional 1=required 2=without PIN
     */
    public int getPinMode() {
        return pinMode;
    }

    /**
     * PIN validation type
     * @return 1=numeric PIN 2=Alphanumeric PIN
     */
    public int getPinValidationType() {
        // The getter docs list only 1 and 2, but the constructor sets 0, which Constants calls
        // self-chosen.
        return pinValidationType;
    }

    /**
     * Shows if the PIN has been defined and if it is enabled or disabled
     * @return 0=PIN Not Defined  1= Defined and PIN Enabled  2=Defined and PIN Disabled
     */
    public int getPinDefined() {
        return pinDefined;
    }

    /**
	 * Return URL for the activation of application
     * @return activationURL
	 * @deprecated
	 */
	@Deprecated
	public String getUrlActivation() {
		// Deprecated alias that returns exactly what getActivationUrl() returns.
		return getActivationUrl();
	}

    /**
     * Return URL for the activation of application
     * @return activationURL
     */
    public String getActivationUrl() {
        return this.activationUrl;
    }

	/**
	 * Return PUSH Id
	 *
	 * @return pushId
	 */
	public String getPushId() {
	    return pushId;
	}

    /**
     * Set PIN size
     * @param pinSize the pinSize to set
     */
    public void setPinSize( int pinSize ) {
        // This setter and the ones below store values without range checks. Keeping PIN, status
        // and mode fields within the Constants values is up to the caller.
        this.pinSize = pinSize;
    }

    /**
     * Set PIN mode
     * @param value the pinMode to set
     */
    public void setPinMode( int value ) {
        this.pinMode = value;
    }

    /**
     * Set validation type for PIN
     * @param value The validation to set
     */
    public void setPinValidationType( int value ) {
        this.pinValidationType = value;
    }

    /**
     * Set number of Wrong PIN errors performed
     * @param value The errors to set
     */
    public void setPinErrors( int value ) {
        this.pinErrors = value;
    }

    /**
     * Set the content type requirement for PIN codes
     * @param value The type to set
     */
    public void setPinContentType( int value ) {
        this.pinContentType = value;
    }

    /**
     * Set the number of maximum wrong PIN errors accepted
     * @param value The pin errors to set
     */
    public void setMaxPinErrors( int value ) {
        this.maxPinErrors = value;
    }

    /**
     * Set the length of OTP
     * @param value the otpSize to set
     */
    public void setOtpSize( int value ) {
        this.otpSize = value;
    }

    /**
     * Set the timestep between OTPs. This is, the time lapse that must have for getting another OTP (even if they are the same)
     * @param value the otpTimestep to set
     */
    public void setOtpTimestep( int value ) {
        // The value is stored as given; its unit is not fixed by this class.
        this.otpTimestep = value;
    }

    /**
    * Set deviation time, this is, the clock deviation from server
    * @param value the deviationTime to set
    */
    public void setDeviationTime( int value ) {
        this.deviationTime = value;
    }

    /**
     * Set the timestep between Signatures. This is, the time lapse that must have for getting another Signature (even if they are the same)
     * @param value the TimeStep to set
     */
    public void setSignatureTimestep( int value ) {
        this.signatureTimestep = value;
    }

    /**
     * Set the length of Signature
     * @param value the signatureSize to set
     */
    public void setSignatureSize( int value ) {
        this.signatureSize = value;
    }

    /**
     * Set configuration status
     * @param value the status to set
     */
    public void setStatus( int value ) {
        this.status = value;
    }

    /**
     * Set configuration version
     * @param value the configVersion to set
     */
    public void setConfigVersion( String value ) {
        this.configVersion = value;
    }

    /**
     * Set the serialNumber
     * @param value The serialNumber to set
     */
    public void setSerialNumber( String value ) {
        this.serialNumber = value;
    }

    /**
     * Set the label associated to this APPLICATION
     * @param value The label to set
     */
    public void setLabel( String value ) {
        this.label = value;
    }

    /**
     * Set the PushID
     * @param value The id to set
     */
    public void setPushId( String value ) {
        this.pushId = value;
    }

    /**
     * Set the url for activation
     * @param value The url to set
     */
    public void setActivationUrl( String value ) {
        this.activationUrl = value;
    }

	/**
	 * Set the installationId
	 *
	 * @param value The installationId to set
	 */
    public void setInstallationId( String value ) {
        this.installationId = value;
    }

    /**
     * Set the response timestep
     * @param value
     */
	public void setResponseTimestep( int value )
	{
		this.responseTimestep = value;
	}

    /**
     * Set the response size
     * @param value
     */
    public void setResponseSize( int value )
    {
        this.responseSize = value;
    }

    /**
     * Set the PinDefined property
     * @param value New value to set in the pinDefined property
     */
    public void setPinDefined( int value ) {
        // Expected values are 0 to 2, as in Constants.PIN_NOT_DEFINED to PIN_DISABLED.
        this.pinDefined = value;
    }


    /**
     * Return true if all params are same between instances
     * @param obj
     * @return boolean
     */
    @Override
    public boolean equals( Object obj ) {
        boolean result = true;

        if( this == obj ) {
            return true;
        }
        // Requires an exact class match, so a subclass instance never equals a plain Info and
        // equals stays symmetric.
        if (obj == null || (Info.class != obj.getClass()) ) {
            return false;
        }

            Info that = (Info) obj;

            // Every field takes part in the comparison. Strings go through Objects.equals, so two
            // nulls compare equal. A new field must be added here or it is ignored by equals.
            if( this.pinSize != that.pinSize || this.pinMode != that.pinMode ||
                this.pinValidationType != that.pinValidationType ||
                this.pinErrors != that.pinErrors || this.pinContentType != that.pinContentType ||
                this.pinDefined != that.pinDefined || this.maxPinErrors != that.maxPinErrors ||
                this.otpSize != that.otpSize || this.otpTimestep != that.otpTimestep ||
                this.deviationTime != that.deviationTime || this.signatureTimestep != that.signatureTimestep ||
                this.signatureSize != that.signatureSize || this.responseTimestep != that.responseTimestep ||
                this.responseSize != that.responseSize || this.status != that.status ||
                !Objects.equals(this.configVersion,that.configVersion) || !Objects.equals(this.serialNumber,that.serialNumber) ||
                !Objects.equals(this.label,that.label) || !Objects.equals(this.installationId,that.installationId) ||
                !Objects.equals(this.activationUrl,that.activationUrl) || !Objects.equals(this.pushId,that.pushId) ){

                return false;
            }

        // Reached only when every field matched, so result is still true.
        return result;
    }

    @Override
    public int hashCode() {
        return Objects.hash( pinSize, pinMode, pinValidationType, pinErrors, pinContentType, pinDefined,
            maxPinErrors, otpSize, otpTimestep, deviationTime, signatureTimestep, signatureSize,
            responseTimestep, responseSize, status, configVersion, serialNumber, label, installationId,
            activationUrl, pushId );
    }
}
