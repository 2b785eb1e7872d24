/*
 * Maps numeric result codes to English messages through one eagerly created instance. The
 * constructor fills a HashMap once; after that getMessage only reads it and returns "Unknown
 * error." for any code without an entry. Codes group by hundreds: the 1300s are general and
 * management errors, the 1400s library operations and PIN handling, the 1700s package and QR code
 * work, the 1800s push, and the 2000s mostly blob null or empty checks and input validation.
 */
package app.crypto.core;

import java.util.HashMap;
import java.util.Map;

public class MessageCatalog {

	/**
	 * Created during class initialization, so the map is fully filled before getInstance can
	 * return it.
	 */
	private static final MessageCatalog INSTANCE = new MessageCatalog();

	/**
	 * Written only by the constructor; the only other access is the read in getMessage.
	 */
	private final Map<Integer, String> messages;

	public static MessageCatalog getInstance() {
		return INSTANCE;
	}

	/**
	 * Each put adds one code; reusing a code would replace the earlier text, since HashMap keeps
	 * one value per key.
	 */
	private MessageCatalog() {
		messages = new HashMap<Integer, String>();
		// Code 0 is the success value, the same value unpackCredentials returns on success.
		messages.put(0, "Success");

		// Codes 1302 to 1309 have no entry and map to the fallback text.
		messages.put(1300, "Operation error.");
		messages.put(1301, "Method not implemented. (Deprecated).");
		messages.put(1310, "Blob error.");
		messages.put(1311, "Token inactive.");
		messages.put(1312, "Token blocked.");
		messages.put(1313, "Invalid status.");
		messages.put(1314, "Not initialized output parameter.");
		messages.put(1315, "Invalid security error.");
		messages.put(1316, "Security exception.");
		messages.put(1317, "Error on generating blob. (Deprecated).");
		messages.put(1318, "QR Code invalid information. (Deprecated).");
		messages.put(1319, "QR Code invalid pattern. (Deprecated).");
		messages.put(1320, "Functionality not available.");

		// 1321 to 1326 cover management mismatches: 1321 and 1326 are the general error and
		// exception forms, and 1322 to 1325 are the specific cases.
		messages.put(1321, "Invalid management error.");
		messages.put(1322, "Invalid management: Different serial number.");
		messages.put(1323, "Invalid management: Invalid Mobile record.");
		messages.put(1324, "Invalid management: Different communication record.");
		messages.put(1325, "Invalid management: Inconsistent action.");
		messages.put(1326, "Invalid management exception.");

		// Entries marked "(Deprecated)" are returned like any other; the tag is only part of the
		// text.
		messages.put(1327, "Error on reading information. (Deprecated).");
		// The 1400 range has gaps: 1414 and 1422 have no entry and yield "Unknown error."
		messages.put(1400, "Error on initialize library.");
		messages.put(1401, "Error on saving data. (Deprecated).");
		messages.put(1402, "Invalid or corrupted data. (Deprecated).");
		messages.put(1403, "Error on reading Info. (Deprecated).");
		// 1404 reports an invalid token status, while 1313 and 1417 report an invalid status in
		// other settings.
		messages.put(1404, "Invalid token status.");
		messages.put(1405, "App status unknown error. (Deprecated).");
		messages.put(1406, "Error on loading data. (Deprecated).");
		messages.put(1407, "Invalid security credentials.");
		messages.put(1408, "Error on activating.");
		messages.put(1409, "Error on generating OTP.");
		messages.put(1410, "Error on obtaining DNA. (Deprecated).");
		// 1411 to 1413, 1417 and 1425 to 1430 contain an en dash, so the source must be compiled
		// with the encoding it was saved in, or these texts change.
		messages.put(1411, "Invalid answer – Invalid size error.");
		messages.put(1412, "Invalid answer – Invalid Mobile ID.");
		messages.put(1413, "Invalid answer – Invalid server ID.");
		messages.put(1415, "Error on synchronizing.");
		messages.put(1416, "Synchronization by time error. (Deprecated).");
		messages.put(1417, "Invalid answer – Invalid status.");
		messages.put(1418, "Error on blocking mobile.");
		messages.put(1419, "Error on unblocking mobile.");
		messages.put(1420, "Error on migrating token.");
		messages.put(1421, "Error on parsing data.");
		messages.put(1423, "Invalid data package error.");

		// 1424 to 1430 describe activation and package parsing failures; 1425 to 1430 share the
		// "Parsing package error" prefix.
		messages.put(1424, "Exception in activation process.");
		messages.put(1425, "Parsing package error – BO message error.");
		messages.put(1426, "Parsing package error – BO error.");
		messages.put(1427, "Parsing package error – Development error.");
		messages.put(1428, "Parsing package error – Management error.");
		messages.put(1429, "Parsing package error – Unknown error.");
		messages.put(1430, "Parsing package error – Header error.");

		messages.put(1431, "Activation error – Receiving management. (Deprecated).");
		messages.put(1432, "Error on PIN register.");

		// 1433 to 1439, with 1442 and 1443, form the PIN outcomes, from failed validation to an
		// exhausted retry count.
		messages.put(1433, "Error on PIN validation.");
		messages.put(1434, "Invalid PIN.");
		messages.put(1435, "Invalid PIN length. (Deprecated).");
		messages.put(1436, "Incorrect PIN.");
		messages.put(1437, "Maximum number of retries exceeded.");
		messages.put(1438, "Just one more PIN attempt left.");
		messages.put(1439, "The current token has no option of PIN.");

		// 1440 to 1453 mix label, PIN character, server-side block and disable, PUK,
		// initialization, URL and custom data errors.
		messages.put(1440, "Invalid label.");
		messages.put(1441, "Error on setting label.");
		messages.put(1442, "Invaild character on PIN.");
		messages.put(1443, "PIN not registered.");
		// 1444 and 1445 name the server as the cause, unlike 1311 and 1312, which report token
		// status alone.
		messages.put(1444, "Token was blocked by server.");
		messages.put(1445, "Token was disabled by server.");
		messages.put(1446, "Invalid parameter error.");
		// 1447 to 1449 repeat the PIN pattern for the PUK: incorrect, validation error and
		// invalid.
		messages.put(1447, "PUK incorrect.");
		messages.put(1448, "Error in PUK validate.");
		messages.put(1449, "PUK invalid.");
		messages.put(1450, "Lib not initialized error.");
		messages.put(1451, "Mounting package error.");
		messages.put(1452, "URL invalid.");
		messages.put(1453, "Invalid custom data.");

		// The 1700s cover package generation; 1709 has no entry.
		messages.put(1700, "Invalid blob. (Deprecated).");
		messages.put(1701, "Error on generating blob. (Deprecated).");
		messages.put(1702, "Error on generating activation step 1 package.");
		messages.put(1703, "Error on generating activation step 2 package.");
		messages.put(1704, "Error on generating synchronization package.");
		messages.put(1705, "Error on generating migration package.");
		messages.put(1706, "Inactive token. (Deprecated).");
		messages.put(1707, "Error on generating block package.");
		messages.put(1708, "Error on generating unblock package.");

		// 1710 to 1719 have push counterparts at 1810 to 1819: 1710 and 1810 for invalid size,
		// 1716 and 1816 for the message package, 1719 and 1819 for output parameters. 1715, 1717
		// and 1718 have no entry.
		messages.put(1710, "QRCode invalid size.");
		messages.put(1711, "QRCode not generated to this token or not valid.");
		messages.put(1712, "Transaction data encryption error.");
		messages.put(1713, "Error on parsing transaction data.");
		messages.put(1714, "Error on generating QR Code info.");
		messages.put(1716, "Error on dismounting message package.");
		messages.put(1719, "Invalid output parameters.");

		// 1720 to 1723 cover the push ID and generic packages.
		messages.put(1720, "Invalid push ID.");
		messages.put(1721, "Error on generating push signature validation package.");
		messages.put(1722, "Error on generating generic package.");
		messages.put(1723, "Error on disassembling generic package.");

		// Codes 1815, 1817 and 1818 have no entry.
		messages.put(1810, "Push invalid size.");
		messages.put(1811, "Invalid push command.");
		messages.put(1812, "Error push cipher transaction data.");
		messages.put(1813, "Error on disassembling transaction data.");
		messages.put(1814, "Error on generating push info.");
		messages.put(1816, "Error on disassembling message package.");
		messages.put(1819, "Invalid push output parameters.");

		// 2000 and 2001 are general; most codes from 2002 on come in threes per operation: blob
		// null, blob string null, blob string empty.
		messages.put(2000, "Error on serializing exception.");
		// 2001 is the blob-specific security case; 1316 is the general security exception.
		messages.put(2001, "Blob security exception.");
		// Example of the pattern: 2002, 2003 and 2004 are the null, null-string and empty-string
		// cases for generating an OTP, and 2005 to 2007 repeat them for signatures.
		messages.put(2002, "Blob null on generating OTP.");
		messages.put(2003, "Blob string null on generating OTP.");
		messages.put(2004, "Blob string empty on generating OTP.");
		messages.put(2005, "Blob null on generating signature.");
		messages.put(2006, "Blob string null on generating signature.");
		messages.put(2007, "Blob string empty on generating signature.");
		messages.put(2008, "Blob nul on generating response for challenge.");
		messages.put(2009, "Blob string null on generating response for challenge.");
		messages.put(2010, "Blob string empty on generating response for challenge.");
		messages.put(2011, "Blob null on generating signature by QR Code.");
		messages.put(2012, "Blob string null on generating signature by QR Code.");
		messages.put(2013, "Blob string empty on generating signature by QR Code.");
		messages.put(2014, "Blob null on generating response for challenge by QR Code.");
		messages.put(2015, "Blob String null on generating response for challenge by QR Code.");
		messages.put(2016, "Blob string empty on generating response for challenge by QR Code.");
		messages.put(2017, "Blob null on getting data from QR Code.");
		messages.put(2018, "Blob string null on getting data from QR Code.");
		messages.put(2019, "Blob string empty on getting data from QR Code.");
		messages.put(2020, "Blob null on synchronizing.");
		messages.put(2021, "Blob string null on synchronizing.");
		messages.put(2022, "Blob string empty on synchronizing.");
		messages.put(2023, "Blob null on generating package to synchronize.");
		messages.put(2024, "Blob string null on generating package to synchronize.");
		messages.put(2025, "Blob string empty on generating package to synchronize.");
		messages.put(2026, "Blob null on generating package to sync time.");
		messages.put(2027, "Blob string null on generating package to sync time.");
		messages.put(2028, "Blob string empty on generating package to sync time.");
		// PIN validation has only two codes; 2031 has no entry, so the next triple starts at 2032.
		messages.put(2029, "Blob null on PIN validating.");
		messages.put(2030, "Blob string null on PIN validating.");
		messages.put(2032, "Blob null on generating package to activation step 1.");
		messages.put(2033, "Blob string null on generating package to activation step 1.");
		messages.put(2034, "Blob string empty on generating package to activation step 1.");
		messages.put(2035, "Blob null on generating package to activation step 2.");
		messages.put(2036, "Blob string null on generating package to activation step 2.");
		messages.put(2037, "Blob string empty on generating package to activation step 2.");
		messages.put(2038, "Blob null on setting token URL activation.");
		messages.put(2039, "Blob string null on setting token URL activation.");
		messages.put(2040, "Blob string empty on setting token URL activation.");
		messages.put(2041, "Blob null on setting token label.");
		messages.put(2042, "Blob string null on setting token label.");
		messages.put(2043, "Blob string empty on setting token label.");
		messages.put(2044, "Blob null on disabling PIN.");
		messages.put(2045, "Blob string null on disabling PIN.");
		messages.put(2046, "Blob string empty on disabling PIN.");
		messages.put(2047, "Blob null on registering PIN.");
		messages.put(2048, "Blob string null on registering PIN.");
		messages.put(2049, "Blob string empty on registering PIN.");
		messages.put(2050, "Blob null on getting life time.");
		messages.put(2051, "Blob string null on getting life time.");
		messages.put(2052, "Blob string empty on getting life time.");
		messages.put(2053, "Blob null on setting App info.");
		messages.put(2054, "Blob string null on setting App info.");
		messages.put(2055, "Blob string empty on setting App info.");
		// 2056 stands alone, and 2057 is the only deprecated member of its triple.
		messages.put(2056, "Blob App info invalid. (Deprecated).");
		messages.put(2057, "Blob null on generating package to push validate. (Deprecated).");
		messages.put(2058, "Blob string null on generating package to push validate.");
		messages.put(2059, "Blob string empty on generating package to push validate.");
		messages.put(2060, "Blob null on generating package to register push.");
		messages.put(2061, "Blob string null on generating package to register push.");
		messages.put(2062, "Blob string empty on generating package to register push.");
		messages.put(2063, "Blob null on getting push data.");
		messages.put(2064, "Blob string null on getting push data.");
		messages.put(2065, "Blob string empty on getting push data.");
		// 2066 is likewise deprecated while 2067 and 2068 are not.
		messages.put(2066, "Blob null on generating package to unblock token. (Deprecated).");
		messages.put(2067, "Blob string null on generating package to unblock token.");
		messages.put(2068, "Blob string empty on generating package to unblock token.");
		messages.put(2069, "Blob null on generating package to block token for PIN error.");
		messages.put(2070, "Blob string null on generating package to block token for PIN error.");
		messages.put(2071, "Blob string empty on generating package to block token for PIN error.");
		messages.put(2072, "Blob null on generating package to migrate token.");
		messages.put(2073, "Blob string null on generating package to migrate token.");
		messages.put(2074, "Blob string empty on generating package to migrate token.");
		messages.put(2075, "Blob null on setting high level status.");
		messages.put(2076, "Blob string null on setting high level status.");
		messages.put(2077, "Blob string empty on setting high level status.");
		messages.put(2078, "Blob null on setting push ID.");
		messages.put(2079, "Blob string null on setting push ID.");
		messages.put(2080, "Blob string empty on setting push ID.");
		messages.put(2081, "Blob null on generating communication info.");
		messages.put(2082, "Blob string null on generating communication info.");
		messages.put(2083, "Blob string empty on generating communication info.");
		messages.put(2084, "Blob null on getting token info.");
		messages.put(2085, "Blob string null on getting token info.");
		messages.put(2086, "Blob string empty on getting token info.");
		messages.put(2087, "Blob null on setting PIN.");
		messages.put(2088, "Blob string null on setting PIN.");
		messages.put(2089, "Blob string empty on setting PIN.");
		messages.put(2090, "Blob null on checking PIN.");
		messages.put(2091, "Blob string null on checking PIN.");
		messages.put(2092, "Blob string empty on checking PIN.");
		// 2093 is the opposite check: it reports a blob that is present when a new one is to be
		// generated.
		messages.put(2093, "Blob not null on generating new Blob.");
		messages.put(2094, "Blob null on receiving management.");
		messages.put(2095, "Blob string null on receiving management.");
		messages.put(2096, "Blob string empty on receiving management.");
		messages.put(2097, "Blob null on generating challenge response.");
		messages.put(2098, "Blob string null on generating challenge response.");
		messages.put(2099, "Blob string empty on generating challenge response.");
		// 2100 to 2108 give the triples for migration and for blocking and unblocking PIN.
		messages.put(2100, "Blob null on migrating.");
		messages.put(2101, "Blob string null on migrating.");
		messages.put(2102, "Blob string empty on migrating.");
		messages.put(2103, "Blob null on blocking PIN.");
		messages.put(2104, "Blob string null on blocking PIN.");
		messages.put(2105, "Blob string empty on blocking PIN.");
		messages.put(2106, "Blob null on unblocking PIN.");
		messages.put(2107, "Blob string null on unblocking PIN.");
		messages.put(2108, "Blob string empty on unblocking PIN.");
		// 2109 to 2111 concern push inputs rather than blobs.
		messages.put(2109, "Push info is null or empty. (Deprecated).");
		messages.put(2110, "Transaction ID is null. (Deprecated).");
		messages.put(2111, "Push command type is null. (Deprecated).");
		// 2114 is the deprecated member of the disabling triple, and 2115 stands alone.
		messages.put(2112, "Blob null on disabling blob.");
		messages.put(2113, "Blob string null on disabling blob.");
		messages.put(2114, "Blob string empty on disabling blob. (Deprecated).");
		messages.put(2115, "Blob null on creating a new blob.");

		// From 2116 on, the codes report empty or null inputs, unserialization failures and
		// initialization checks.
		messages.put(2116, "Empty package.");
		messages.put(2117, "Null package.");
		// ActivationCredentials reports codes 1200 to 1207, which have no entry here, so
		// getMessage gives "Unknown error." for them.
		messages.put(2118, "Null activation credentials.");
		messages.put(2119, "Empty activation credentials.");
		messages.put(2120, "Null QR Code data.");
		messages.put(2121, "Empty QR Code.");
		messages.put(2122, "Null PIN. (Deprecated).");
		messages.put(2123, "Null encoded data on unserializing.");
		// 2124 to 2126 share one text, as do 2127 and 2128, 2130 and 2131, 2123 and 2132, and 2129
		// and 2133; only the code tells them apart.
		messages.put(2124, "Error in data quantity structure on unserializing.");
		messages.put(2125, "Error in data quantity structure on unserializing.");
		messages.put(2126, "Error in data quantity structure on unserializing.");
		messages.put(2127, "Error in token seed structure hexa length un unserializing.");
		messages.put(2128, "Error in token seed structure hexa length un unserializing.");
		messages.put(2129, "Exception on unserializing.");
		messages.put(2130, "Error on unserializing.");
		messages.put(2131, "Error on unserializing.");
		messages.put(2132, "Null encoded data on unserializing.");
		messages.put(2133, "Exception on unserializing.");
		// 2134 to 2136 form a triple for PUK checks in which every member is deprecated.
		messages.put(2134, "Blob null on checking PUK. (Deprecated).");
		messages.put(2135, "Blob string null on checking PUK. (Deprecated).");
		messages.put(2136, "Blob string empty on checking PUK. (Deprecated).");
		messages.put(2137, "Blob null on setting custom data.");
		messages.put(2138, "Blob string null on setting custom data.");
		messages.put(2139, "Blob string empty on setting custom data.");
		messages.put(2140, "Blob null on disabling app PIN.");
		messages.put(2141, "Blob string null on disabling app PIN.");
		messages.put(2142, "Blob string empty on disabling app PIN.");
		// 2143 to 2150 report null or empty initialization inputs; most values have separate null
		// and empty codes, but Context and the Imei list have only a null code.
		messages.put(2143, "Null Context on initialization.");
		messages.put(2144, "Null Android Id on initialization.");
		messages.put(2145, "Null Imei on initialization.");
		messages.put(2146, "Null Imei List on initialization.");
		messages.put(2147, "Empty Android Id on initialization.");
		messages.put(2148, "Empty imei on initialization.");
		messages.put(2149, "Empty Push Id on initialization.");
		messages.put(2150, "Null Push Id on initialization.");
		// 2151 is the highest code in the catalog.
		messages.put(2151, "Security Null.");

	}

	/**
	 * Autoboxes code to an Integer for the lookup; unknown codes, including negative ones, fall
	 * back to "Unknown error.", so the result is never null.
	 */
	public String getMessage(final int code) {
		String message = messages.get(code);
		if (message == null) {
			message = "Unknown error.";
		}

		return message;
	}

}
