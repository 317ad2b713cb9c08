package net.garderio.base.encode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Convert binary data to and from Hex encoding.
 */
public class Hex {
	private static final Encoder encoder = new HexEncoder();

	/**
	 * Hex encode the byte data.
	 * 
	 * @param data
	 *            the byte array of data to be encoded.
	 * @return a byte array representing the hex encoded data.
	 */
	public static byte[] encode(byte[] data) {
		return encode(data, 0, data.length);
	}

	/**
	 * Hex encode the byte data.
	 * 
	 * @param data
	 *            the byte array of data to be encoded.
	 * @param off
	 *            the offset within the data array of the first byte to be
	 *            processed.
	 * @param length
	 *            the number of bytes to be processed.
	 * @return a byte array representing the hex encoded data.
	 */
	public static byte[] encode(byte[] data, int off, int length) {
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		try {
			encoder.encode(data, off, length, bOut);
		} catch (IOException e) {
			throw new RuntimeException("exception encoding Hex string: " + e);
		}
		return bOut.toByteArray();
	}

	/**
	 * Hex decode the byte data.
	 * 
	 * @param data
	 *            the byte array of hex encoded data to be decoded.
	 * @return a byte array representing the decoded data.
	 */
	public static byte[] decode(byte[] data) {
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		try {
			encoder.decode(data, 0, data.length, bOut);
		} catch (IOException e) {
			throw new RuntimeException("exception decoding Hex string: " + e);
		}
		return bOut.toByteArray();
	}
}
