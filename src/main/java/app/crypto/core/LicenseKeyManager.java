/*
 * Builds and reads license strings of the form "serial:payload", where both parts pass through
 * ciphers keyed from the license key given to the constructor. The constructor fetches a hex
 * secret through ServiceLocator and KeyDeriver, then derives cipherKey with encryptPayload to key
 * stringCipher and byteCipher. generateLicense builds a 16-character serial code, transforms it
 * with stringCipher and transforms the hardware key under a key that xorWithKeystream derives from
 * that serial code. parseLicense reverses this: it turns the first part back into a checked serial
 * code and uses that code to recover the payload, which it splits on '&'.
 */
package app.crypto.core;

import com.ralronia.mobile200.embeddedsdk.Info;

import java.util.List;

public class LicenseKeyManager
{
  private String secretKey = null;

  private BlockCipher byteCipher;

  private CipherSession stringCipher;

  private byte[] keyBytes;

  private static final int KEY_LENGTH = 32;

  /**
   * Fifteen spaces, so PADDING.substring(len) yields exactly 15 - len spaces.
   */
  private static final String PADDING = "               ";


  private static String ERROR_PREFIX = "ERRO COM: ";

  private static byte[] deriveKey(Integer round)
  {
    // The anonymous factory returns the service that ServiceLocator provides; it is cast to
    // KeyDeriver to derive the bytes for the given round.
    return ((KeyDeriver) new InstanceFactory<Object>()
    {
      @Override
      public Object newInstance()
      {
        return ServiceLocator.getInstance().getService();
      }
    }.newInstance()).derive(round);
  }

  public LicenseKeyManager(byte[] aLicenseKey) throws TokenException
  {
    // Keys shorter than KEY_LENGTH are refused with code 1202 before any cipher is built.
    if(aLicenseKey == null || aLicenseKey.length == 0 || aLicenseKey.length < KEY_LENGTH)
    {
      throw wrapError(ERROR_PREFIX + 1202 + ".", null);
    }
    try
    {
      // secretKey has to be set before encryptPayload runs, because that method hex-decodes it.
      secretKey = Base64Text.decodeToString(deriveKey(3));
    }
    catch(Exception e)
    {
      throw wrapError("", e);
    }

    // Kept for xorWithKeystream, which reads its first 32 bytes; the length check above guarantees
    // that many exist.
    keyBytes = aLicenseKey;
    byte[] cipherKey = encryptPayload(aLicenseKey);
    stringCipher = new CipherSession(cipherKey);
    byteCipher = new BlockCipher(cipherKey);
  }

  // 15 characters (time stamp plus serial tail, space padded) followed by a check digit
  private String buildSerialCode(Info info) throws TokenException
  {
    String serial = "";
    try
    {
      // Example: a 13-digit time plus the tail of an 8-character serial (4 characters) gives 17
      // characters, cut to the last 15. Shorter results are padded with spaces on the right, and
      // the single check digit makes 16.
      serial = "" + System.currentTimeMillis();
      if(info.getSerialNumber().length() > 4)
      {
        serial += info.getSerialNumber().substring(4);
      }
      int len = serial.length();

      if(len > 15)
      {
        serial = serial.substring(len - 15);
      }
      else if(len < 15)
      {
        serial = serial.concat(PADDING.substring(len));
      }
      int checkDigit = computeChecksum(serial);

      serial += checkDigit;
    }
    catch(Exception e)
    {
      throw wrapError(ERROR_PREFIX + 1204 + " - " + e.getMessage(), e);
    }
    return serial;
  }

  private String decryptWithKey(String data, String key) throws TokenException
  {
    String decrypted = "";

    byte[] scrambledKey;
    try
    {
      scrambledKey = xorWithKeystream(keyBytes, key);
    }
    catch(Exception e)
    {
      throw wrapError("", e);
    }
    // The per-call key mixes keyBytes with the serial code, so each serial code gives a different
    // cipher.
    CipherSession cipher = new CipherSession(scrambledKey);

    try
    {
      // Data gets a checksum appended before decryption; encryptWithKey does the reverse with
      // Checksum.verifyAndStrip after encryption.
      data = Checksum.appendChecksum(data);
      decrypted = cipher.decrypt(data);
    }
    catch(Exception e)
    {
      throw wrapError(ERROR_PREFIX + 1202 + " - " + e.getMessage(), e);
    }
    return decrypted;
  }

  private String encryptWithKey(String data, String key) throws TokenException
  {
    String encrypted = "";
    try
    {
      byte[] scrambledKey = xorWithKeystream(keyBytes, key);
      CipherSession cipher = new CipherSession(scrambledKey);

      encrypted = cipher.encrypt(data);
      encrypted = Checksum.verifyAndStrip(encrypted);
    }
    catch(Exception e)
    {
      throw wrapError(ERROR_PREFIX + 1203 + " - " + e.getMessage(), e);
    }
    return encrypted;
  }

  private String decryptRaw(String data) throws Exception
  {
    return stringCipher.decrypt(data);
  }

  private String encryptWithChecksum(String data) throws Exception
  {
    String encrypted = stringCipher.encrypt(data);
    // The result must be 16 characters whose last one equals computeChecksum of the first 15; any
    // other result gives code 1200.
    if(encrypted.length() != 16)
    {
      throw wrapError(ERROR_PREFIX + 1200, null);
    }
    int providedChecksum;
    try
    {
      providedChecksum = Integer.parseInt(String.valueOf(encrypted.charAt(15)));
    }
    catch(Exception e)
    {
      throw wrapError(ERROR_PREFIX + 1200, e);
    }
    int expectedChecksum = computeChecksum(encrypted.substring(0, 15));
    if(expectedChecksum != providedChecksum)
    {
      throw wrapError(ERROR_PREFIX + 1200, null);
    }
    return encrypted;
  }

  private byte[] xorWithKeystream(byte[] data, String key) throws Exception
  {
    // The hex secret is encrypted under byteCipher to key ivCipher, which encrypts the key text.
    // The first 16 bytes of that output repeat across the 32 result bytes; for example result[20]
    // = iv[4] ^ data[20].
    byte[] result = new byte[KEY_LENGTH];
    byte[] ivKeyBytes = Hex.decode(secretKey.getBytes());
    byte[] encryptedIV = byteCipher.encrypt(ivKeyBytes);
    BlockCipher ivCipher = new BlockCipher(encryptedIV);
    byte[] iv = ivCipher.encryptText(key);
    for(int i = 0; i < KEY_LENGTH; i++)
    {
      result[i] = (byte)(iv[i % 16] ^ data[i]);
    }
    return result;
  }

  private byte[] encryptPayload(byte[] plainTextKey) throws TokenException
  {
    try
    {
      byte[] secretBytes = Hex.decode(secretKey.getBytes());
      BlockCipher secretCipher = new BlockCipher(secretBytes);

      // hash of the key, padded with '*' to a 32 byte block
      byte[] hash = Hashes.sha1(plainTextKey);
      // SHA-1 yields 20 bytes, so the second loop fills slots 20 to 31 with '*'.
      byte[] paddedBlock = new byte[KEY_LENGTH];
      for(int i = 0; i < hash.length; i++)
      {
        paddedBlock[i] = hash[i];
      }
      for(int i = 20; i < KEY_LENGTH; i++)
      {
        paddedBlock[i] = '*';
      }
      byte[] encryptedBlock = secretCipher.encrypt(paddedBlock);

      // The encrypted block keys the cipher that encrypts the license key, and its output becomes
      // the constructor's cipherKey.
      BlockCipher payloadCipher = new BlockCipher(encryptedBlock);
      return payloadCipher.encrypt(plainTextKey);
    }
    catch(Exception e)
    {
      throw wrapError(ERROR_PREFIX + 1205 + " - " + e.getMessage(), e);
    }
  }

  private TokenException wrapError(String message, Exception e)
  {
    // Only the message survives, as a plain Throwable cause; the passed exception is not chained.
    TokenException token = new TokenException();
    token.initCause(new Throwable(message));
    return token;
  }

  // check digit over the digits, weighting them 2 and 1 alternately from the right
  private int computeChecksum(String input) throws TokenException
  {
    if(input == null)
    {
      return -1;
    }
    int sum = 0;
    int multiplier = 2;
    try
    {
      input = input.trim();
      for(int i = input.length() - 1; i >= 0; i--)
      {
        int digit;
        try
        {
          // Example: the digit 7 weighted 2 gives 14, which is over 10 and becomes 14 % 10 + 1 =
          // 5. Non-digits such as padding spaces are skipped without flipping the weight.
          digit = Integer.parseInt(String.valueOf(input.charAt(i))) * multiplier;
          if(digit > 10)
          {
            digit = digit % 10 + 1;
          }
        }
        catch(Exception ignored)
        {
          continue;
        }
        sum += digit;
        multiplier = (multiplier == 2) ? 1 : 2;
      }
      // Example: a sum of 23 gives 10 - 3 = 7, while a sum of 30 gives 0.
      return (sum % 10 == 0) ? 0 : (10 - sum % 10);
    }
    catch(Exception e)
    {
      throw wrapError(ERROR_PREFIX + 1207 + " - " + e.getMessage(), e);
    }
  }

  public int parseLicense(String licenseString, List<String> output)
  {
    try
    {
      // The parts are appended, so the list must start empty or the size check fails.
      output.addAll(StringSplitter.split(licenseString, ":"));
      if(output.size() != 2)
      {
        output.clear();
        return 1200;
      }
      // The first part is turned back into the checked 16-character serial code, which then keys
      // recovery of the second part.
      String serialCode = encryptWithChecksum(output.get(0));
      String decrypted = encryptWithKey(output.get(1), serialCode);

      output.clear();
      output.addAll(StringSplitter.split(decrypted, "&"));
    }
    catch(Exception e)
    {
      output.clear();
      return 1200;
    }
    return 0;
  }

  public String generateLicense(String hardwareKey, Info deviceInfo) throws TokenException
  {
    try
    {
      if(deviceInfo == null)
      {
        // A null device is replaced by a default Info, so buildSerialCode always has an object to
        // read.
        deviceInfo = new Info();
      }
      String serialCode = buildSerialCode(deviceInfo);

      String decryptedSerial = decryptRaw(serialCode);
      String encryptedPayload = decryptWithKey(hardwareKey, serialCode);

      // The ':' separator is the one parseLicense splits on, so its two-part check passes for this
      // output.
      return decryptedSerial + ":" + encryptedPayload;
    }
    catch(Exception e)
    {
      throw wrapError(ERROR_PREFIX + 1201 + " - " + e.getMessage(), e);
    }
  }
}
