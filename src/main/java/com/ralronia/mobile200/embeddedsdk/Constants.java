package com.ralronia.mobile200.embeddedsdk;

/*
 * Constants class stores the most relevant (Embedded-related) constants of mobile200 products.
 *
 */
public interface Constants {
	/**
	 * Device status constants
	 * "device.status": <br>
	 * 0: Inactive <br>
	 * 1: Pin Change <br>
	 * 2: Active <br>
	 * 3: Blocked <br>
	 * 4: Blocked automatically (retries reached) <br>
	 * 5: Device migration to another hardware <br>
	 * 6: Blocking in progress <br>
	 */
	public static final int STATUS_INACTIVE = 0;
	/**
	 * Stored in Info.status. A new Info starts at 0, which is STATUS_INACTIVE.
	 */
	public static final int STATUS_PIN = 1;
	public static final int STATUS_ACTIVE = 2;
	public static final int STATUS_BLOCKED = 3;
	public static final int STATUS_BLOCKED_AUTOMATICALLY = 4;
	public static final int STATUS_MIGRATED = 5;
	public static final int STATUS_BLOCKING = 6;
	
	/**
	 * PIN MODE constants
	 * "pinMode": <br>
	 * 0: optional <br>
	 * 1: Required (valid PIN for every command) <br>
	 * 2: Disabled <br>
	 */
	public static final int PIN_MODE_OPTIONAL = 0;
	/**
	 * A new Info starts with PIN_MODE_OPTIONAL.
	 */
	public static final int PIN_MODE_WITH_PIN = 1;
	public static final int PIN_MODE_WITHOUT_PIN = 2;

	/**
	 * PIN TYPE constants
	 * "pinValidationType": <br>
	 * 0: Self-chosen PIN <br>
	 * 1: Numeric PIN <br>
	 * 2: Alphanumeric PIN <br>
	 * 
	 * "pinContentType": <br>
	 * 0: Any character  <br>
	 * 1: Numeric  <br>
	 * 2: Alphanumeric  <br>
	 * 
	 */
	public static final int PIN_TYPE_ANY = 0;
	/**
	 * The same three values serve both pinValidationType and pinContentType. A new Info starts
	 * with content type PIN_TYPE_ANY.
	 */
	public static final int PIN_TYPE_NUMERIC = 1;
	public static final int PIN_TYPE_ALPHANUMERIC = 2;
	
	/**
	 * PIN QUALITY constants
	 * "pinQuality": <br>
	 * 0: Normal <br>
	 * 1: Medium <br>
	 * 2: Strong <br>
	 */
	public static final int PIN_QUALITY_NORMAL = 0;
	public static final int PIN_QUALITY_MEDIUM = 1;
	public static final int PIN_QUALITY_STRONG = 2;

	/**
	 * PIN state constants
	 * pinDefined: <br>
	 * 0: PIN not defined <br>
	 * 1: PIN defined and enabled <br>
	 * 2: PIN disabled <br>
	 */
	public static final int PIN_NOT_DEFINED = 0;
	/**
	 * Stored in Info.pinDefined, which starts at 0, which is PIN_NOT_DEFINED.
	 */
	public static final int PIN_DEFINED_AND_ENABLED = 1;
	public static final int PIN_DISABLED = 2;

	/**
	 * Constants for types of commands
	 */
	public static final String COMMAND_OTP = "1";
	/**
	 * Command types are Strings rather than ints, so compare them with equals.
	 */
	public static final String COMMAND_SIGN = "2";
	public static final String COMMAND_CHALLENGE_RESPONSE = "3";
	public static final String COMMAND_AUTHORIZATION = "4";

	/**
	 * The ZTA types start at 1, and no type with value 0 is defined.
	 */
	public static final int ZTA_TYPE_ACCESS = 1;
	public static final int ZTA_TYPE_TRANSACTION = 2;
}
