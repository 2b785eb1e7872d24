/*
 * Builds and unpacks two-part activation credentials of the form identifier:payload. The
 * constructor loads a key and a secret from a located KeyDeriver and derives one cipher key, which
 * textCipher and byteCipher share. createCredentials builds a 16-character identifier from the
 * clock and a serial number, ciphers it with textCipher, and ciphers the payload under a key
 * masked with that identifier. unpackCredentials applies the opposite operations: it recovers the
 * identifier, checks its check digit, masks the key with it again, and splits the payload on '&'.
 */
package app.crypto.core;

import com.ralronia.mobile200.embeddedsdk.Info;

import java.util.List;

public class ActivationCredentials {

	/**
	 * buildIdentifier appends paddingSpaces.substring(size), the spaces past index size, to
	 * lengthen short identifiers.
	 */
	private static final String paddingSpaces = "               ";

	/**
	 * Minimum length of keyComponent and the length of every masked or packed block; maskKey reads
	 * key bytes 0 to 31.
	 */
	private static final int KEY_SIZE = 32;

	private static String errorPrefix = "ERRO COM: ";

	private byte[] key;
	private BlockCipher byteCipher;
	private CipherSession textCipher;
	private String secret = null;

	public ActivationCredentials(final byte[] keyComponent) throws TokenException {
		// Only the length of keyComponent is checked here; the key itself comes from segment 4
		// below.
		if ((keyComponent == null) || (keyComponent.length < KEY_SIZE)) {
			throw newTokenError(errorPrefix + 1202 + ".", null);
		}

		try {
			// Segment 4 supplies the hex-encoded key and segment 3 supplies the secret. Both are
			// Base64-decoded first.
			key = Hex.decode(Base64Text.decode(provideBytes(4)));
			secret = Base64Text.decodeToString(provideBytes(3));
		} catch (final Exception e) {
			throw newTokenError("", e);
		}

		// secret must be assigned first because packKeyBlock hex-decodes it. Both ciphers are
		// built from the same derived key.
		final byte[] cipherKey = packKeyBlock(key);
		textCipher = new CipherSession(cipherKey);
		byteCipher = new BlockCipher(cipherKey);
	}

	private String decryptWithKey(final String input, final String timestamp) throws TokenException {
		byte[] codedKey = null;
		try {
			codedKey = maskKey(key, timestamp);
		} catch (final Exception e) {
			throw newTokenError("", e);
		}

		final CipherSession converter = new CipherSession(codedKey);
		try {
			// appendChecksum runs before the cipher; unpackCredentials pairs it with the opposite
			// cipher operation and Checksum.verifyAndStrip.
			return converter.decrypt(Checksum.appendChecksum(input));
		} catch (final Exception e) {
			throw newTokenError(errorPrefix + 1202 + " - " + e.getMessage(), e);
		}
	}

	private String encryptWithKey(final String input, final String codedText) throws TokenException {

		try {
			// codedText is the identifier recovered by decryptAndCheck, so the mask is built from
			// the same salt that createCredentials used.
			final byte[] codedKey = maskKey(key, codedText);
			final CipherSession converter = new CipherSession(codedKey);

			return Checksum.verifyAndStrip(converter.encrypt(input));
		} catch (final Exception e) {
			throw newTokenError(errorPrefix + 1203 + " - " + e.getMessage(), e);
		}
	}

	private String decryptText(final String input) throws Exception {
		return textCipher.decrypt(input);
	}

	// Mod-10 check digit, weighting digits 2 and 1 alternately from the right; non-digits are skipped.
	private int checkDigit(final String numberStr) throws TokenException {
		String noDigitStr = null;
		int oddEvenFactor;
		int calcResult = 0;
		int calcDigit;
		int numberDigit = 0;
		int checkDigit = -1;

		if (numberStr != null) {
			try {
				noDigitStr = numberStr.trim();
				oddEvenFactor = 2;
				for (int x = noDigitStr.length() - 1; x >= 0; x--) {
					try {
						// A non-digit makes parseInt throw; the empty catch skips it without
						// flipping oddEvenFactor, so spaces padding an identifier don't shift the
						// weights.
						numberDigit = Integer.parseInt(String.valueOf(noDigitStr.charAt(x)));
						calcDigit = numberDigit * oddEvenFactor;
						// Products above 10 become last digit plus one: 9×2=18 gives 9, but 5×2=10
						// stays 10.
						if (calcDigit > 10) {
							calcDigit = calcDigit % 10 + 1;
						}
						calcResult += calcDigit;
						if (oddEvenFactor == 2) {
							oddEvenFactor = 1;
						} else {
							oddEvenFactor = 2;
						}
					} catch (final Exception e) {
					}
				}
				// Example "59": 9×2=18 becomes 9, then 5×1=5, sum 14, check 10−4=6. A null input
				// skips all this and returns −1.
				if (calcResult % 10 == 0) {
					checkDigit = 0;
				} else {
					checkDigit = 10 - calcResult % 10;
				}
			} catch (final Exception e) {
				throw newTokenError(errorPrefix + 1207 + " - " + e.getMessage(), e);
			}
		}
		return checkDigit;
	}

	private String decryptAndCheck(final String string) throws Exception {
		String checkedString = "";
		String verifyString = textCipher.encrypt(string);
		boolean verified = false;

		// A 16-character result is read as 15 characters plus a trailing check digit, the shape
		// buildIdentifier produces; any other length fails with code 1200.
		if (verifyString.length() == 16) {
			int value;
			try {
				value = Integer.parseInt(String.valueOf(verifyString.charAt(15)));
			} catch (final Exception e) {
				throw newTokenError(errorPrefix + 1200, e);
			}

			final int digit = checkDigit(verifyString.substring(0, 15));

			if (digit == value) {
				verified = true;
				checkedString = verifyString;
			}
		}

		if (!verified) {
			throw newTokenError(errorPrefix + 1200, null);
		}

		return checkedString;
	}

	// XORs the key with a 16-byte block derived from the secret and the salt.
	private byte[] maskKey(final byte[] in, final String salt) throws Exception {
		final byte[] out = new byte[KEY_SIZE];

		// The mask key is byteCipher's encryption of the hex-decoded secret; encrypting salt under
		// it yields buffArray, which must hold at least 16 bytes.
		byte[] buffArray = byteCipher.encrypt(Hex.decode(secret.getBytes()));
		final BlockCipher saltCipher = new BlockCipher(buffArray);
		buffArray = saltCipher.encryptText(salt);

		for (int i = 0; i < KEY_SIZE; i++) {
			// i % 16 reuses the mask, so key bytes 0 and 16 are XORed with the same byte.
			final int idx = i % 16;
			final byte m = buffArray[idx];
			out[i] = (byte) (m ^ in[i]);
		}

		return out;
	}

	private byte[] packKeyBlock(final byte[] in) throws TokenException {
		try {
			final byte[] buffArray = Hex.decode(secret.getBytes());
			final BlockCipher blockCipher = new BlockCipher(buffArray);
			byte[] cipheredBlock;

			final byte[] hash = Hashes.sha1(in);
			final byte[] out = new byte[KEY_SIZE];
			// SHA-1 yields 20 bytes, filling out[0] to out[19].
			for (int i = 0; i < hash.length; i++) {
				out[i] = hash[i];
			}

			// Fill the tail of the block with every second byte of the secret, starting at index 5.
			for (int i = 5, j = 20; j < KEY_SIZE; i += 2, j++) {
				// j runs 20 to 31, so i runs 5 to 27: the decoded secret needs at least 28 bytes.
				out[j] = buffArray[i];
			}

			// The assembled block, encrypted under the secret, becomes the key that encrypts in;
			// that result is the shared cipher key.
			cipheredBlock = blockCipher.encrypt(out);
			return new BlockCipher(cipheredBlock).encrypt(in);
		} catch (final Exception e) {
			throw newTokenError(errorPrefix + 1205 + " - " + e.getMessage(), e);
		}
	}

	private static byte[] provideBytes(final Integer seg) {
		// A located service that isn't a KeyDeriver throws ClassCastException here, which the
		// constructor turns into a TokenException.
		final KeyDeriver impl = (KeyDeriver) ServiceLocator.getInstance().getService();
		return impl.derive(seg);
	}

	private TokenException newTokenError(final String message, final Exception e) {
		final TokenException ex = new TokenException();
		// Only the message text travels with the exception, as the message of its cause; e is not
		// attached.
		ex.initCause(new Throwable(message));
		return ex;
	}

	// Builds a 15-character identifier from the current time and serial number, followed by its check digit.
	private String buildIdentifier(final Info info) throws TokenException {

		try {
			final String date = "" + System.currentTimeMillis();
			int size;
			int start;

			String returnStr = date;
			// Serials of four characters or fewer add nothing; a null serial throws and surfaces
			// as code 1204.
			if (info.getSerialNumber().length() > 4) {
				returnStr += info.getSerialNumber().substring(4);
			}

			// Example: a 13-digit time plus serial "ABCD123456" gives 13+6=19 characters; the
			// first 4 are dropped, the last 15 are kept, and the check digit makes 16.
			if ((size = returnStr.length()) > 15) {
				start = size - 15;
				returnStr = returnStr.substring(start);
			} else if (size < 15) {
				returnStr = returnStr.concat(paddingSpaces.substring(size));
			}

			int checkDigit = checkDigit(returnStr);
			returnStr += "" + checkDigit;
			return returnStr;
		} catch (final Exception e) {
			throw newTokenError(errorPrefix + 1204 + " - " + e.getMessage(), e);
		}
	}

	public int unpackCredentials(final String cred, final List<String> out) throws TokenException {
		try {
			// Split parts are appended to whatever out already holds, so out must start empty to
			// pass the size check of 2.
			out.addAll(StringSplitter.split(cred, ":"));
			if (out.size() != 2) {
				out.clear();
				return 1200;
			}

			final String identifier = decryptAndCheck(out.get(0));
			final String input = encryptWithKey(out.get(1), identifier);

			out.clear();
			out.addAll(StringSplitter.split(input, "&"));

			return 0;
		} catch (final Exception ex) {
			// Any failure, including a TokenException, becomes 1200 with out emptied, so callers
			// never see partial results.
			out.clear();
			return 1200;
		}
	}

	public String createCredentials(final String newCipheredKey, Info info) throws TokenException {
		try {
			String cipheredIdentifier;
			String identifier;

			if (info == null) {
				info = new Info();
			}

			identifier = buildIdentifier(info);
			// The 16-character identifier is both ciphered into the first part and used as the
			// salt for the second.
			cipheredIdentifier = decryptText(identifier);

			return cipheredIdentifier + ":" + decryptWithKey(newCipheredKey, identifier);
		} catch (final Exception e) {
			throw newTokenError(errorPrefix + 1201 + " - " + e.getMessage(), e);
		}
	}

}
