/*
 * Contract for hex codecs that write to a stream, encoding from a byte range and decoding from
 * bytes or a String.
 */
package app.crypto.core;

import java.io.IOException;
import java.io.OutputStream;

public interface HexCodec {

	public int encodeToStream(byte[] data, int off, int length, OutputStream out) throws IOException;

	public int decodeToStream(byte[] data, int off, int length, OutputStream out) throws IOException;

	public int decodeTextToStream(String data, OutputStream out) throws IOException;

}
