/*
 * Static hex helpers that delegate to one shared LowercaseHexCodec. Methods that return arrays
 * collect codec output in a ByteArrayOutputStream and rethrow any IOException as a
 * RuntimeException with its text appended; stream methods pass IOException through and return the
 * codec's count.
 */
package app.crypto.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Hex {

	private static final HexCodec codec = new LowercaseHexCodec();

	public static byte[] encode(final byte[] data) {
		// A null data throws NullPointerException on data.length before the codec runs.
		return encodeRange(data, 0, data.length);
	}

	public static byte[] encodeRange(final byte[] data, final int off, final int length) {
		final ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		try {
			codec.encodeToStream(data, off, length, bOut);
		} catch (final IOException e) {
			throw new RuntimeException("exception encoding Hex string: " + e);
		}
		return bOut.toByteArray();
	}

	public static int encodeToStream(final byte[] data, final OutputStream out) throws IOException {
		return codec.encodeToStream(data, 0, data.length, out);
	}

	public static int encodeRangeToStream(final byte[] data, final int off, final int length, final OutputStream out) throws IOException {
		return codec.encodeToStream(data, off, length, out);
	}

	public static byte[] decode(final byte[] data) {
		final ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		try {
			// Decodes the whole array; unlike encoding, there is no range variant for byte input.
			codec.decodeToStream(data, 0, data.length, bOut);
		} catch (final IOException e) {
			throw new RuntimeException("exception decoding Hex string: " + e);
		}
		return bOut.toByteArray();
	}

	/**
	 * Takes the hex as a String rather than bytes and delegates to decodeTextToStream.
	 */
	public static byte[] decodeText(final String text) {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {
			codec.decodeTextToStream(text, out);
		} catch (final IOException e) {
			throw new RuntimeException("exception decoding Hex string: " + e);
		}

		return out.toByteArray();
	}

	public static int decodeTextToStream(final String data, final OutputStream out) throws IOException {
		return codec.decodeTextToStream(data, out);
	}

}
