/*
 * Decrypts and checks a colon-separated server response and unpacks its ampersand-separated
 * fields. decodeResponseInternal splits the response, passes each segment to deriveKeyPart until
 * one yields a checksummed buffer, then gives that buffer and the caller's key to decryptPayload
 * to decrypt the last segment. The decrypted JSON holds a field list whose first entry is a result
 * code; codes 1 to 4 go into lastChallenge and the remaining fields into outData. Failures return
 * numeric codes offset from 1700, or from 1800 when a secondary signature is requested.
 */
package app.crypto.core;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class ResponseDecoder {

  private static final byte[] EMPTY_BYTES = {};

  private ResponseDecoder() {
  }

  /**
   * The two public entry points differ only in which out-parameters are null-checked and whether a
   * secondary signature is extracted.
   */
  public static int decodeResponse(LicenseInfo info, byte[] key, String pRespuesta, StringBuilder lastChallenge, List<String> outData) {

    if (lastChallenge == null || outData == null) {
      return 1719;
    }

    return decodeResponseInternal(info, key, pRespuesta, lastChallenge, outData, null);
  }

  public static int decodeResponseWithSecondary(LicenseInfo info, byte[] key, String pRespuesta, StringBuilder lastChallenge, StringBuilder secondarySignature, List<String> outData) {
    if (secondarySignature == null || lastChallenge == null || outData == null) {
      return 1819;
    }
    return decodeResponseInternal(info, key, pRespuesta, lastChallenge, outData, secondarySignature);
  }

  private static int decodeResponseInternal(LicenseInfo info, byte[] key, String pRespuesta, StringBuilder lastChallenge, List<String> outData, StringBuilder secondarySignature) {

    // For a plain call a short response gives 1710, no usable key buffer 1711, payload decryption
    // failure 1712 and a parse failure 1714; with a secondary signature the same cases give 1810,
    // 1811, 1812 and 1814.
    int errBase = (secondarySignature == null) ? 1700 : 1800;

    byte[] initialBuffer = null;

    //---------- Ejecuto algoritmo de desencripcion para obtener el buffer inicial ----------
    List<String> cipherStrings;

    try {
      // Fewer than two segments cannot hold both a key segment and a payload; a null pRespuesta
      // throws on trim and is reported as errBase + 14.
      cipherStrings = StringSplitter.split(pRespuesta.trim(), ":");
      if (cipherStrings.size() < 2) {
        return errBase + 10;
      }
    } catch (Exception ex) {
      return errBase + 14;
    }

    // Every segment, the payload included, is tried in order; an exception or an empty result
    // moves on, and the first non-empty buffer is used.
    for (String cipherString : cipherStrings) {
      try {
        initialBuffer = deriveKeyPart(info, key, cipherString);
      } catch (Exception ex) {
        continue;
      }

      if (initialBuffer != null && initialBuffer.length > 0) {
        break;
      }
    }

    if (initialBuffer == null || initialBuffer.length == 0) {
      return errBase + 11;
    }

    //---------- Ejecuto algoritmo de desencripcion para obtener respuesta ----------
    String encodedPayload = cipherStrings.get(cipherStrings.size() - 1);
    String resultData;
    try {
      // The last segment is always the payload, whichever segment supplied the key buffer.
      resultData = decryptPayload(key, initialBuffer, encodedPayload);
    } catch (Exception ex) {
      return errBase + 12;
    }

    try {
      //---------- Separo la respuesta con formato JSON ----------
      List<String> responseList;
      String errCode;
      JSONObject jsonObject = new JSONObject(resultData);
      responseList = StringSplitter.split(jsonObject.getString(""), "&");

      //---------- Verifico si la lista es vacia o si la respuesta es de error ----------
      if (responseList.isEmpty()) {
        return (secondarySignature == null) ? 1713 : 1811;
      }
      errCode = responseList.get(0);

      // 1, 2, 3 y 4 = OK
      if (errCode.equals("1") || errCode.equals("2") || errCode.equals("3") || errCode.equals("4")) {
        // The result code replaces any earlier contents of lastChallenge and is removed, so
        // outData gets only the fields after it.
        lastChallenge.setLength(0);
        lastChallenge.append(errCode);
        responseList.remove(0);

        if (secondarySignature != null) {
          // The next field is appended to secondarySignature without clearing it; if only the code
          // was present, get(0) throws and the call returns errBase + 14.
          secondarySignature.append(responseList.get(0));
          responseList.remove(0);
        }

        // For code 4 two values read from the JSON object are inserted at the front, ending up as
        // arg1 then arg2 before the remaining fields.
        if(errCode.equals("4")) {
          String arg1 = jsonObject.optString("");
          responseList.add(0, jsonObject.optString("")); // arg2
          responseList.add(0, arg1); // arg1
        }

        outData.addAll(responseList);
        return 0;
      }
      // codigo desconocido: devuelvo error
      else {
        // Any other result code is rejected before lastChallenge or outData are changed.
        return errBase + 11;
      }

    } catch (Exception ex) {
      return errBase + 14;
    }
  }

  /**
   * Builds a 32-character password from the license challenge, sign and label plus the hex text of
   * key, lowercased, and accepts the decrypted segment only when Checksum.verifyChecksumBytes
   * returns non-null. A null info or a combined string shorter than 32 characters throws, and the
   * caller then skips this segment.
   */
  private static byte[] deriveKeyPart(LicenseInfo info, byte[] key, String cipherString) throws Exception {
    //---------- Obtengo valores de la licencia ----------
    if (info == null) {
      throw new Exception();
    }

    String label = info.getLabel();
    String sign = info.getSign();
    String lastChallenge = info.getChallenge();
    String deviceData = new String(Hex.encode(key));

    //---------- Genero la password con la cual voy a desencriptar ----------

    byte[] tempKey = (lastChallenge + sign + label + deviceData).toLowerCase(Locale.getDefault()).substring(0, 32).getBytes();

    try {
      //---------- Desencripto ----------
      BlockCipher aes = new BlockCipher(tempKey);

      byte[] plainText = aes.decrypt(Base64Text.decode(cipherString.getBytes()));
      if (plainText != null && Checksum.verifyChecksumBytes(plainText) != null) {
        return plainText;
      }
    } catch (Exception ignored) {}

    // Decryption errors and checksum misses return an empty array, which the caller treats the
    // same as an exception.
    return new byte[0];
  }

  /**
   * The payload key is derived in three encryptions: an empty input under key, then key under that
   * result, then that result under secondKeys; the final output keys the cipher that decrypts the
   * base64 payload.
   */
  private static String decryptPayload(byte[] key, byte[] initialBuffer, String encodedPayload) throws Exception {
    BlockCipher aes = new BlockCipher(key);

    //---------- Encripto la clave para tener las keys ----------
    byte[] keysBuffer = aes.encrypt(EMPTY_BYTES);
    keysBuffer = new BlockCipher(keysBuffer).encrypt(key);

    //---------- Replico la clave utilizada para encriptar ----------
    byte[] secondKeys = new byte[32];
    // secondKeys holds the first 16 bytes of initialBuffer, then key[i] XOR key[i+16] for i from 0
    // to 15, so byte 16 is key[0]^key[16]; key needs at least 32 bytes and initialBuffer at least
    // 16.
    System.arraycopy(initialBuffer, 0, secondKeys, 0, 16);
    for (int idx = 16; idx < 32; idx++) {
      secondKeys[idx] = (byte) (key[idx - 16] ^ key[idx]);
    }

    //---------- Desencripto el payload con la clave derivada de los keysBuffers ----------
    keysBuffer = new BlockCipher(secondKeys).encrypt(keysBuffer);
    byte[] decryptedBuffer = new BlockCipher(keysBuffer)
        .decrypt(Base64Text.decode(encodedPayload.getBytes()));
    // The text is first decoded with the platform default charset; when it parses as JSON and
    // names utf8, latin1 or utf16, the raw bytes are decoded again in that charset, while any
    // other value, a one-character value or a parse failure keeps the first decoding.
    String result = new String(decryptedBuffer);

    //---------- Devuelvo el buffer de respuesta ----------
    try {
      JSONObject jsonObject = new JSONObject(result);
      String encoding = jsonObject.optString("", "");
      if (encoding.length() > 1) {
        encoding = encoding.toLowerCase(Locale.getDefault());
        if (encoding.equalsIgnoreCase("utf8")) {
          result = new String(decryptedBuffer, StandardCharsets.UTF_8);
        } else if (encoding.equalsIgnoreCase("latin1")) {
          result = new String(decryptedBuffer, StandardCharsets.ISO_8859_1);
        } else if (encoding.equalsIgnoreCase("utf16")) {
          result = new String(decryptedBuffer, StandardCharsets.UTF_16);
        }
      }
    } catch (Exception ignored) {
    }
    return result.trim();

  }
}
