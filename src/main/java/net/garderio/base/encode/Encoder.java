package net.garderio.base.encode;

import java.io.IOException;
import java.io.OutputStream;

/**
 * All streaming encoders should implement this interface.
 */
public interface Encoder {
	/**
	 * Encode the input data producing a byte output stream.
	 * 
	 * @param data
	 *            The byte array containing the data to be encoded.
	 * @param off
	 *            The offset within the data array of the first byte to be
	 *            processed.
	 * @param length
	 *            The number of bytes to be processed.
	 * @param out
	 *            the output stream to be used for results of encoding the data.
	 * @return the number of bytes produced.
	 */
	public int encode(byte[] data, int off, int length, OutputStream out)
			throws IOException;

	/**
	 * Decode the encoded byte data writing it to the given output stream,
	 * whitespace characters will be ignored.
	 * 
	 * @param data
	 *            The array containing the data to be decoded.
	 * @param off
	 *            The offset within the data array of the first byte to be
	 *            processed.
	 * @param length
	 *            The number of bytes to be processed.
	 * @param out
	 *            the output stream to be used for results of decoding the data.
	 * @return the number of bytes produced.
	 */
	public int decode(byte[] data, int off, int length, OutputStream out)
			throws IOException;
}
