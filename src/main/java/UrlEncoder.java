import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public final class UrlEncoder {
	private static boolean[] safeChars;
	
	private static String defaultEncoding;
	
	static {
		defaultEncoding = "";
		safeChars = new boolean[256];
		for (int c = 97; c <= 122; ++c) {
			safeChars[c] = true;
		}
		for (int c = 65; c <= 90; ++c) {
			safeChars[c] = true;
		}
		for (int c = 48; c <= 57; ++c) {
			safeChars[c] = true;
		}
		safeChars[32] = true;
		safeChars[45] = true;
		safeChars[95] = true;
		safeChars[46] = true;
		safeChars[42] = true;
		defaultEncoding = System.getProperty("microedition.encoding");
		if (defaultEncoding == null || defaultEncoding.trim().length() == 0) {
			defaultEncoding = "UTF-8";
		}
	}
	
	private UrlEncoder() {
	}
	
	public static String encode(String s, String enc) {
		boolean needConvert = false;
		boolean wroteSafeChar = false;
		StringBuffer output = new StringBuffer(s.length());
		OutputStreamWriter writer = null;
		ByteArrayOutputStream buf = new ByteArrayOutputStream(10);
		try {
			writer = new OutputStreamWriter(buf, enc);
		} catch (UnsupportedEncodingException ex) {
			try {
				writer = new OutputStreamWriter(buf, defaultEncoding);
			} catch (UnsupportedEncodingException ex2) {
			}
		}
		for (int i = 0; i < s.length(); ++i) {
			char c = s.charAt(i);
			if (c < '\u0100' && safeChars[c]) {
				// safe
				if (c == ' ') {
					c = '+';
					needConvert = true;
				}
				output.append(c);
				wroteSafeChar = true;
			} else {
				// unsafe
				try {
					if (wroteSafeChar) {
						// a safe char was appended since the writer was created
						writer = new OutputStreamWriter(buf, enc);
						wroteSafeChar = false;
					}
					if (writer != null) {
						writer.write(c);
					}
					if (c >= 55296 && c <= 56319) {
						if (i + 1 < s.length()) {
							char low = s.charAt(i + 1);
							if (low >= 56320 && low <= 57343) {
								writer.write(low);
								++i;
							}
						}
					}
					writer.flush();
				} catch (IOException ex) {
					buf.reset();
					continue;
				}
				byte[] bytes = buf.toByteArray();
				for (int j = 0; j < bytes.length; ++j) {
					output.append('%');
					char ch = toHexDigit(bytes[j] >> 4 & 0xF, 16);
					if (isAsciiLetter(ch)) {
						ch -= ' ';
					}
					output.append(ch);
					ch = toHexDigit(bytes[j] & 0xF, 16);
					if (isAsciiLetter(ch)) {
						ch -= ' ';
					}
					output.append(ch);
				}
				buf.reset();
				needConvert = true;
			}
		}
		return needConvert ? output.toString() : s;
	}
	
	private static boolean isAsciiLetter(char c) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
	}
	
	private static char toHexDigit(int value, int radix) {
		if (value >= 16 || value < 0) {
			return '\u0000';
		}
		if (value < 10) {
			return (char) (48 + value);
		}
		return (char) (87 + value);
	}
}
