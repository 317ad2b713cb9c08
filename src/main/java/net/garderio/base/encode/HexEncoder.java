/*
 * Converts bytes to lowercase hex and back, writing to a stream. encode writes two characters per
 * byte. decode skips spaces, tabs and line breaks and pairs the remaining digits into bytes.
 */
package net.garderio.base.encode;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Hex编码：编码输出小写字符，解码时忽略空白字符
 */
public class HexEncoder implements Encoder {
	private static final byte[] TABLE = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	public int encode(byte[] data, int off, int length, OutputStream out)
			throws IOException {
		for (int i = off; i < off + length; i++) {
			// Masking gives 0 to 255 and avoids a negative table index: byte -1 becomes 255,
			// written as "ff".
			int v = data[i] & 0xff;
			out.write(TABLE[v >>> 4]);
			out.write(TABLE[v & 0xf]);
		}
		return length * 2;
	}

	public int decode(byte[] data, int off, int length, OutputStream out)
			throws IOException {
		int count = 0;
		int high = -1;
		for (int i = off; i < off + length; i++) {
			byte c = data[i];
			if (c == ' ' || c == '\t' || c == '\r' || c == '\n') {
				continue;
			}
			// Accepts both upper and lower case digits. Any other non-blank character makes the
			// result -1.
			int v = Character.digit((char) c, 16);
			if (v < 0) {
				throw new IOException("invalid characters encountered in Hex data");
			}
			// high holds the pending first digit. The input "a 1" gives 0xa1, because the space is
			// skipped between the digits.
			if (high < 0) {
				high = v;
			} else {
				out.write((high << 4) | v);
				high = -1;
				count++;
			}
		}
		// A leftover digit means an odd count. Bytes already decoded have been written before this
		// throws.
		if (high >= 0) {
			throw new IOException("odd number of characters in Hex data");
		}
		return count;
	}
}
