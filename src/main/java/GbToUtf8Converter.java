/*
 * Converts double-byte text, whose lead bytes have the high bit set and whose codes are laid out
 * in 94-column rows, into a Java String. Each two-byte code is mapped through a lookup table read
 * from the /gb2u.dat resource, and the result is encoded as UTF-8. The constructor loads the table
 * once into a static field shared by all instances. convert then walks the input: ASCII bytes pass
 * straight through, and table results go through writeUtf8Char into a buffer made fresh for each
 * call.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public final class GbToUtf8Converter {

	/**
	 * Shared by all instances and loaded by the first constructor call; it holds two big-endian
	 * bytes per code at offset (row * 94 + col) * 2.
	 */
	private static byte[] gb2uTable;
	private byte[] utf8Buffer;
	private int utf8Length;

	public GbToUtf8Converter() throws IOException {
		if (gb2uTable == null) {
			InputStream is = getClass().getResourceAsStream("/gb2u.dat");
			byte[] table = new byte[15228];
			new DataInputStream(is).readFully(table);
			is.close();
			gb2uTable = table;
		}
	}

	public final String convert(byte[] gbData) throws UnsupportedEncodingException {
		// Each two-byte code yields at most three UTF-8 bytes because table values are 16-bit, and
		// each ASCII byte yields one, so 1.5 times the input length plus 3 is enough.
		this.utf8Buffer = new byte[gbData.length + gbData.length / 2 + 3];
		this.utf8Length = 0;
		int i = 0;

		while (i < gbData.length) {
			if (gbData[i] < 0) {
				// A lead byte with no second byte at the end of the input is dropped and ends the
				// loop.
				if (i + 1 == gbData.length)
					break;
				int high = 256 + gbData[i++];
				int low = 256 + gbData[i++];

				int row = high - 160 - 1;
				int col = low - 160 - 1;

				if (row < 9) {
					int offset = row * 94 + col;
					offset <<= 1;
					// A code whose offset falls outside the table is skipped with no output.
					if (offset >= 0 && offset < gb2uTable.length) {
						int unicode = (toUnsigned(gb2uTable[offset]) << 8) | toUnsigned(gb2uTable[offset + 1]);
						writeUtf8Char(unicode);
					}
				} else if (row >= 9 && row <= 14) {
					// Rows 9 to 14 have no table entries, and each such code produces a single
					// zero byte.
					writeUtf8Char(0);
				} else if (row > 14) {
					// Rows above 14 are shifted down by 6: bytes 0xB0 0xA1 give row 15 and column
					// 0, so row 9 and offset (9 * 94 + 0) * 2 = 1692.
					row -= 6;
					int offset = row * 94 + col;
					offset <<= 1;
					if (offset >= 0 && offset < gb2uTable.length) {
						int unicode = (toUnsigned(gb2uTable[offset]) << 8) | toUnsigned(gb2uTable[offset + 1]);
						writeUtf8Char(unicode);
					}
				}
			} else {
				writeUtf8Char(gbData[i++]);
			}
		}

		return new String(this.utf8Buffer, 0, this.utf8Length, "UTF-8");
	}

	/**
	 * Appends ch as UTF-8: one byte up to 127, two up to 2047, three up to 65535, with longer
	 * forms after that. Any exception, such as running past the buffer, is printed and the
	 * character is lost.
	 */
	private void writeUtf8Char(int ch) {
		try {
			if (ch <= 127) {
				this.utf8Buffer[this.utf8Length++] = (byte) ch;
			} else if (ch >= 128 && ch <= 2047) {
				byte b1 = (byte) (192 | ch >> 6);
				byte b2 = (byte) (128 | ch & 63);
				this.utf8Buffer[this.utf8Length++] = b1;
				this.utf8Buffer[this.utf8Length++] = b2;
			} else if (ch >= 2048 && ch <= 65535) {
				byte b1 = (byte) (224 | ch >> 12);
				byte b2 = (byte) (128 | ch >> 6 & 63);
				byte b3 = (byte) (128 | ch & 63);
				this.utf8Buffer[this.utf8Length++] = b1;
				this.utf8Buffer[this.utf8Length++] = b2;
				this.utf8Buffer[this.utf8Length++] = b3;
			} else if (ch >= 65536 && ch <= 2097151) {
				byte b1 = (byte) (30 | ch >> 18);
				byte b2 = (byte) (128 | ch >> 12 & 63);
				byte b3 = (byte) (128 | ch >> 6 & 63);
				byte b4 = (byte) (128 | ch & 63);
				this.utf8Buffer[this.utf8Length++] = b1;
				this.utf8Buffer[this.utf8Length++] = b2;
				this.utf8Buffer[this.utf8Length++] = b3;
				this.utf8Buffer[this.utf8Length++] = b4;
			} else if (ch >= 2097152 && ch <= 67108863) {
				byte b1 = (byte) (62 | ch >> 24);
				byte b2 = (byte) (128 | ch >> 18 & 63);
				byte b3 = (byte) (128 | ch >> 12 & 63);
				byte b4 = (byte) (128 | ch >> 6 & 63);
				byte b5 = (byte) (128 | ch & 63);
				this.utf8Buffer[this.utf8Length++] = b1;
				this.utf8Buffer[this.utf8Length++] = b2;
				this.utf8Buffer[this.utf8Length++] = b3;
				this.utf8Buffer[this.utf8Length++] = b4;
				this.utf8Buffer[this.utf8Length++] = b5;
			} else if (ch >= 67108864 && ch <= Integer.MAX_VALUE) {
				byte b1 = (byte) (126 | ch >> 30);
				byte b2 = (byte) (128 | ch >> 24 & 63);
				byte b3 = (byte) (128 | ch >> 18 & 63);
				byte b4 = (byte) (128 | ch >> 12 & 63);
				byte b5 = (byte) (128 | ch >> 6 & 63);
				byte b6 = (byte) (128 | ch & 63);
				this.utf8Buffer[this.utf8Length++] = b1;
				this.utf8Buffer[this.utf8Length++] = b2;
				this.utf8Buffer[this.utf8Length++] = b3;
				this.utf8Buffer[this.utf8Length++] = b4;
				this.utf8Buffer[this.utf8Length++] = b5;
				this.utf8Buffer[this.utf8Length++] = b6;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns a signed byte into 0..255; for example, -1 becomes 255.
	 */
	private static int toUnsigned(byte b) {
		return b < 0 ? b + 256 : b;
	}

}
