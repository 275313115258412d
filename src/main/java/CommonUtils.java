/*
 * Static helpers for a media player. They probe the device for file-connection and equalizer
 * support, list drive roots, and choose the storage and lyrics folders kept in GlobalState. They
 * also map MIME types to extensions and slice, encode and decode file paths. Further helpers
 * format times, wrap text into width-limited lines, pack longs into four bytes and draw pixel
 * frames clipped to the screen. The rest drive the shared alert, animation and download state in
 * GlobalState. initStoragePaths reads GlobalState.fileApiSupported and phoneModel, and
 * supportsUnicodeFileNames reads the storageRoot that initStoragePaths picks, so those values
 * should be set first.
 */
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.amms.GlobalManager;
import javax.microedition.amms.control.audioeffect.EqualizerControl;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;

public final class CommonUtils {
	/**
	 * Shared between calls: getCurrentTime caches the zone on its first call and overwrites
	 * calendar, hour and minute on every call.
	 */
	private static TimeZone timeZone;
	private static Calendar calendar;
	private static int hour;
	private static int minute;
	/**
	 * Matched case-insensitively as substrings by containsKnownModel.
	 */
	private static final String[] phoneModels = { "K600", "K608", "V600",
			"K750", "D750", "W700", "W800" };

	/**
	 * Only the presence of the property is tested, not its value.
	 */
	public static boolean isFileConnectionSupported() {
		String fileConnectionVersion = System
				.getProperty("microedition.io.file.FileConnection.version");
		if (fileConnectionVersion == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * A null control, any Exception, or a NoClassDefFoundError (raised when the optional audio API
	 * classes are absent at run time) all give false.
	 */
	public static boolean isEqualizerSupported() {
		try {
			EqualizerControl eq = (EqualizerControl) GlobalManager
					.getControl("javax.microedition.amms.control.audioeffect.EqualizerControl");
			if (eq == null) {
				return false;
			} else {
				return true;
			}
		} catch (Exception ex) {
			return false;
		} catch (NoClassDefFoundError ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns null, not an empty array, when listing is refused with a SecurityException, and an
	 * empty array when no root starts with a letter.
	 */
	public static String[] listDriveRoots() {
		String[] roots = new String[10];
		int count = 0;
		String[] ret = null;
		try {
			// 系统所有的根路径
			Enumeration eRoots = FileSystemRegistry.listRoots();

			String root;
			int driveLetter;
			while (eRoots.hasMoreElements()) {
				// root:盘符名称
				root = (String) eRoots.nextElement();
				// driveLetter holds the char code of the lowercased first character, so "E:/"
				// passes as 'e'.
				driveLetter = root.toLowerCase().charAt(0);
				if (driveLetter >= 'a' && driveLetter <= 'z')
					roots[count++] = root;
			}
			ret = new String[count];
			System.arraycopy(roots, 0, ret, 0, count);
		} catch (SecurityException ex) {
			ex.printStackTrace();
			// keep ret as null
		}
		return ret;
	}

	public static void initStoragePaths() {
		if (!GlobalState.fileApiSupported)
			return;

		String[] roots = listDriveRoots();
		if (roots == null)
			return;

		GlobalState.driveRoots = roots;
		// First pass: storageRoot becomes the first root that is not "c:/" in lowercase, e.g.
		// roots {"c:/", "e:/"} give "e:/".
		boolean found = false;
		int cDriveIndex = 0;
		// 使用第一个非C盘作为默认路径
		for (int i = 0; i < GlobalState.driveRoots.length; ++i) {
			if (!GlobalState.driveRoots[i].toLowerCase().equals("c:/")) {
				GlobalState.storageRoot = GlobalState.driveRoots[i];
				found = true;
				break;
			}
		}

		// Second pass rewrites only the first "c:/" entry according to GlobalState.phoneModel and
		// records its index as the fallback storage root.
		for (int i = 0; i < GlobalState.driveRoots.length; ++i) {
			if (!GlobalState.driveRoots[i].toLowerCase().equals("c:/"))
				continue;

			switch (GlobalState.phoneModel) {
			case 1:
				GlobalState.driveRoots[i] = "c:/other/";
				break;
			case 2:
			case 3:
				GlobalState.driveRoots[i] = System.getProperty("fileconn.dir.tones");
				if (GlobalState.driveRoots[i] != null)
					GlobalState.driveRoots[i] = GlobalState.driveRoots[i].substring(8);
				else {
					GlobalState.driveRoots[i] = "C:/\u5176\u4ed6/";
				}
				break;
			case 4:
				GlobalState.driveRoots[i] = "c:/";
				break;
			// Other models keep the entry as "c:/".
			default:
				break;
			}

			cDriveIndex = i;
			break;
		}

		// Reached only when every root is "c:/", so storage falls back to the rewritten C entry.
		if (!found) {
			GlobalState.storageRoot = GlobalState.driveRoots[cDriveIndex];
		}

		// An unset lyrics folder, or "/", follows the chosen storage root.
		if (GlobalState.lyricsRoot == null || GlobalState.lyricsRoot.equals("/"))
			GlobalState.lyricsRoot = GlobalState.storageRoot;
	}

	/**
	 * 从扩展名数组中返回精确的文件格式.
	 * 
	 * @param prefix
	 *            MIME类型前缀，如"audio"
	 * @return 音频格式列表的字符串数组，如果没找到则返回空数组
	 */
	public static String[] getFormatsByPrefix(String prefix) {
		String[] mimeTypes = Manager.getSupportedContentTypes(null);
		String[] extensions = new String[300];
		int i;
		int count = 0;
		// 遍历mime类型
		for (String mime : mimeTypes) {
			if (!mime.startsWith(prefix))
				continue;
			// 从定义的结构中找出精准的文件格式
			for (i = 0; i < GlobalState.mimeTypes.length; ++i) {
				if (mime.equals(GlobalState.mimeTypes[i])) {
					extensions[count++] = GlobalState.mimeExtensions[i];
					break;
				}
			}
		}
		// 复制音频类型给字符串
		String[] ret = new String[count];
		System.arraycopy(extensions, 0, ret, 0, count);
		return ret;
	}

	public static String findMimeType(String ext) {
		int i = 0;
		// This is the reverse lookup of getFormatsByPrefix: the first extension equal to the
		// lowercased input wins, and null means none matched; a null ext throws
		// NullPointerException.
		for (i = 0; i < GlobalState.mimeExtensions.length; i++) {
			if (ext.toLowerCase().equals(GlobalState.mimeExtensions[i])) {
				return GlobalState.mimeTypes[i];
			}
		}
		return null;
	}

	/**
	 * 获取一个文件基本名称(不带路径和扩展名).
	 * 
	 * @param filePath
	 *            文件路径
	 * @return 文件基本名称
	 */
	public static String getBaseName(String filePath) {
		// Example: "e:/music/song.mp3" has its last slash at 8 and dot at 13, giving
		// "e:/music/song" and then "song". The extension is cut first because the slash lies
		// before the dot, so its index stays valid.
		String baseName = "";
		// 文件路径为空，返回空字符串
		if (filePath == null)
			return baseName;
		// 以/分割路径或文件
		int iLastSlash = filePath.lastIndexOf('/');
		// 以.分割扩展名
		int iLastDot = filePath.lastIndexOf('.');
		// .点在 / 之前，认为是文件夹
		if (iLastDot < iLastSlash)
			iLastDot = -1;

		String filename = filePath;
		if (iLastDot != -1)
			filename = filename.substring(0, iLastDot);
		if (iLastSlash != -1)
			filename = filename.substring(iLastSlash + 1);
		return filename;
	}

	public static String getFileExtension(String filepath) {
		if (filepath == null)
			return "";

		String ext = "";
		int lastSlash = filepath.lastIndexOf('/');
		int lastDot = filepath.lastIndexOf('.');

		// A dot before the last slash belongs to a folder, so "e:/a.b/c" gives "". "song.mp3"
		// gives "mp3" without the dot, and a trailing dot gives "".
		if (lastDot < lastSlash)
			lastDot = -1;
		if (lastDot == -1)
			return ext;
		return filepath.substring(lastDot + 1);
	}

	public static String toFileUrl(String filePath) {
		// Prefixes only when missing, so applying it twice is harmless; null passes through.
		if (filePath != null && !filePath.startsWith("file:///"))
			return "file:///" + filePath;
		return filePath;
	}

	/**
	 * "e:/music/song.mp3" gives "e:/music/". For a folder such as "e:/music/", the second search
	 * starts before the trailing slash, giving "e:/". A path with no slash gives "", and an empty
	 * path throws on charAt(-1).
	 */
	public static String getParentPath(String path) {
		int slash = 0;
		if (path.charAt(path.length() - 1) != '/')
			slash = path.lastIndexOf('/');
		else {
			slash = path.lastIndexOf('/');
			slash = path.lastIndexOf('/', slash - 1);
		}
		return path.substring(0, slash + 1);
	}

	public static boolean isEncodingSupported(String enc) {
		// The encoding is probed by encoding a fixed sample; only UnsupportedEncodingException
		// means it is unsupported.
		try {
			"编码格式".getBytes(enc);
			return true;
		} catch (UnsupportedEncodingException ex) {
			return false;
		}
	}

	/**
	 * 字节是否为UTF-8字节.
	 * 
	 * @param text
	 *            字节
	 * @return 是否为UTF-8编码
	 */
	public static boolean isUtf8Text(byte[] text) {
		// Counts ASCII bytes and bytes inside well-formed two-byte (lead -64..-33, i.e. 0xC0-0xDF)
		// or three-byte (lead 0xE0-0xEF) sequences whose continuation bytes are 0x80-0xBF. Other
		// bytes count toward neither and are skipped one at a time.
		int iMultiByte = 0;
		int iAscii = 0;
		int i;
		int iLength = text.length;

		for (i = 0; i < iLength; ++i) {
			// True only for 0..127, because masking a negative byte clears its sign bit and
			// changes its value.
			if ((text[i] & 0x7F) == text[i]) {
				// Ascii Code
				++iAscii;
			} else if (-64 <= text[i] && text[i] <= -33 && i + 1 < iLength
					&& -128 <= text[i + 1] && text[i + 1] <= -65) {
				// Two Byte Code
				++i;
				iMultiByte += 2;
			} else if (-32 <= text[i] && text[i] <= -17 && i + 2 < iLength
					&& -128 <= text[i + 1] && text[i + 1] <= -65
					&& -128 <= text[i + 2] && text[i + 2] <= -65) {
				// Three Byte Code
				i += 2;
				iMultiByte += 3;
			}
		}

		// Pure ASCII, including an empty array, is not treated as UTF-8; this also keeps the
		// divisor below nonzero.
		if (iAscii == iLength)
			return false;

		// Integer percentage of non-ASCII bytes that sit in valid sequences. Example: 60 non-ASCII
		// bytes with 58 valid gives 5800/60 = 96, which passes the second test because 58 > 30; 30
		// non-ASCII bytes with 29 valid also gives 96 but fails, since 29 is not above 30.
		if (iMultiByte * 100 / (iLength - iAscii) > 98)
			return true;
		else if (iMultiByte * 100 / (iLength - iAscii) > 95 && iMultiByte > 30)
			return true;

		return false;
	}

	/**
	 * 毫秒转换为秒.
	 * 
	 * @param msecs
	 *            毫秒
	 * @return 秒
	 */
	public static long millisToSeconds(long msecs) {
		return msecs / 1000L;
	}

	/**
	 * 微秒转换为秒.
	 * 
	 * @param usecs
	 *            微秒
	 * @return 秒
	 */
	public static long microsToSeconds(long usecs) {
		return usecs / 1000000L;
	}

	private static String padTwoDigits(long num, int digit, boolean bPadZero) {
		StringBuffer buf = new StringBuffer(String.valueOf(num));
		// Left-pads with zeros to at least two characters: 5 gives "05", while 123 stays "123".
		while (buf.length() < 2)
			buf.insert(0, '0');
		return buf.toString();
	}

	/**
	 * 微秒数格式化为00:00字符串.
	 * 
	 * @param duration
	 *            时间（微秒）
	 * @param mode
	 *            显示类型
	 * @return 显示字符串
	 */
	public static String formatDuration(long duration, int mode) {
		// 以十分之一秒为单位
		long tenths = duration / 100000L;
		// The duration in microseconds divided by 100000 gives tenths of a second, and 600 tenths
		// make a minute. Example: 125,000,000 gives 1250 tenths, so minutes are 2 and seconds are
		// 1250 % 600 / 10 = 5, giving "02:05". Minutes are not capped.
		String strMin = padTwoDigits(tenths / 600L, 2, true);
		String strSec = padTwoDigits(tenths % 600L / 10L, 2, true);

		// Mode 1 shows a placeholder for zero; any mode other than 0 or 1 returns null.
		switch (mode) {
		case 0:
			return strMin + ":" + strSec;
		case 1:
			if (0 == duration)
				return "- - : - -";
			else
				return strMin + ":" + strSec;
		}

		return null;
	}

	/**
	 * 将一段文字按宽度转换为多行.
	 * 
	 * @param strAll
	 *            要显示的文字
	 * @param fontUsed
	 *            字体
	 * @param nMaxWidth
	 *            最大显示宽度
	 * @param strSeparators
	 *            可以作为分割的字符串
	 * @return 分行后的各行文字
	 */
	public static Vector wrapText(String strAll, Font fontUsed, int nMaxWidth,
			String strSeparators) {
		// 获得字体信息
		GlyphWidthCache glyphWidths = new GlyphWidthCache(fontUsed);
		// 前一个字符
		char prevChar;
		// 第一个字符
		int iFirstChar = 0;
		// iLineWidth is the width of the current line. iNewLine is the preferred break index:
		// after a separator, or where a run of letters or digits starts. iWidthSinceBreak is the
		// width from iNewLine up to, but excluding, the character being tested.
		char currentChar = 0;
		// 当前宽度
		int iWidthSinceBreak = 0;
		// 可换行的位置
		int iNewLine = 0;
		// 新的宽度
		int iLineWidth = 0;
		Vector vLines = new Vector(1, 1);

		int iMax = strAll.length();
		for (int i = 0; i < iMax; ++i) {
			// 获得当前字符
			currentChar = strAll.charAt(i);

			iLineWidth += glyphWidths.charWidth(currentChar);

			// Example at width 10 per char, limit 50, separators " ", text "ab cdefg": the space
			// sets the break at 3, and 'd' reaches 50. Because 'd' is a letter, "ab " is emitted
			// and the new line starts with width 10 for "c".
			if (iLineWidth >= nMaxWidth) {
				// 如果iNewLine==iFirstChar（需要换行的地方与第一个字符重复）
				if (iNewLine <= iFirstChar || !(currentChar >= 'A' && currentChar <= 'Z'
						|| currentChar >= 'a' && currentChar <= 'z' || Character
						.isDigit(currentChar))) {
					// Cuts just before the current character when there is no break point past the
					// line start, or when the character is not a letter or digit.
					vLines.addElement(strAll.substring(iFirstChar, i));
					iFirstChar = i;
					iLineWidth = 0;
				} else {
					// 需要换行的地方是英文或数字,换到英文
					vLines.addElement(strAll.substring(iFirstChar, iNewLine));
					iFirstChar = iNewLine;
					// The word already measured moves to the new line, so its width carries over.
					iLineWidth = iWidthSinceBreak;
				}
				// 修正当前计数,因为一循环会加1
				i--;
				iWidthSinceBreak = 0;
			} else if (currentChar == '\n' && iFirstChar != i) {
				vLines.addElement(strAll.substring(iFirstChar, i));
				iFirstChar = i;
				iNewLine = i;
				iLineWidth = 0;
			} else {
				iWidthSinceBreak += glyphWidths.charWidth(currentChar);

				boolean bIsSeparator = false;
				int sepMax = strSeparators.length();
				for (int j = 0; j < sepMax; ++j) {
					if (currentChar == strSeparators.charAt(j)) {
						// The break goes after the separator, and width since the break restarts
						// from zero.
						iNewLine = Math.min(iMax, i + 1);// 下一个字符换行;
						bIsSeparator = true;
						iWidthSinceBreak = 0;
						break;
					}
				}

				// 前一个字符
				prevChar = strAll.charAt(Math.max(0, i - 1));

				if (bIsSeparator == false
						&& (currentChar >= 'A' && currentChar <= 'Z'
								|| currentChar >= 'a' && currentChar <= 'z')
						&& !(prevChar >= 'A' && prevChar <= 'Z')
						&& !(prevChar >= 'a' && prevChar <= 'z')) {
					iNewLine = Math.min(iMax, i);
					bIsSeparator = true;
				}

				if (bIsSeparator == false
						&& (Character.isDigit(currentChar))
						&& !(Character.isDigit(prevChar))) {
					iNewLine = Math.min(iMax, i);
				}

			} // else
		} // for

		// 添加剩余字符串
		vLines.addElement(strAll.substring(iFirstChar));

		// The cache built for this call is cleared before returning; the final addElement above
		// always runs, so empty input yields one empty line.
		glyphWidths.clear();
		return vLines;
	}

	/**
	 * 替换文件名后缀.
	 * 
	 * @param fileName
	 *            原文件名
	 * @param newExt
	 *            新后缀
	 * @return 替换后的文件名
	 */
	public static String replaceExtension(String fileName, String newExt) {
		// Keeps the dot and swaps what follows, e.g. "a.mp3" with "lrc" gives "a.lrc"; a name
		// without a dot comes back unchanged.
		int pos = fileName.lastIndexOf('.');
		if (pos == -1)
			return fileName;
		else
			return fileName.substring(0, pos + 1) + newExt;
	}

	/**
	 * 替换文件所在的目录.
	 * 
	 * @param originalFile
	 *            原文件名
	 * @param newDir
	 *            新目录
	 * @return 替换后的文件名
	 */
	public static String replaceDirectory(String originalFile, String newDir) {
		// The name after the last slash is appended directly, so newDir should end with '/'. A
		// path ending in '/' returns newDir alone, and a path with no slash is appended whole.
		int slashIndex = originalFile.lastIndexOf('/');
		if (slashIndex == originalFile.length() - 1)
			return newDir;
		else
			return newDir + originalFile.substring(slashIndex + 1);
	}

	public static Vector getKeys(Hashtable table) {
		Enumeration enumeration = table.keys();
		Vector keys = new Vector();
		while (enumeration.hasMoreElements())
			keys.addElement((String) enumeration.nextElement());
		return keys;
	}

	public static String getCurrentTime() {
		if (timeZone == null)
			timeZone = TimeZone.getDefault();
		calendar = Calendar.getInstance(timeZone);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);

		// Uses a 24-hour clock with two-digit fields, e.g. 9:05 gives "09:05".
		return (hour < 10 ? "0" + hour : "" + hour)
				+ ":"
				+ (minute < 10 ? "0" + minute : "" + minute);
	}

	/**
	 * 字符串转换为编码字符串, 每个字符写为"_"加字符编码.
	 * 
	 * @param strSrc
	 *            原字符串
	 * @return 转换后的字符串
	 */
	public static final String toCodeString(String strSrc) {
		// "ab" gives "_97_98"; an empty string gives "".
		if (strSrc == null) {
			return null;
		}
		String strCode = "";
		char ch;

		for (int i = 0; i < strSrc.length(); ++i) {
			ch = strSrc.charAt(i);
			strCode += '_';
			strCode += (int) ch;
		}

		return strCode;
	}

	/**
	 * 创建文件路径 (编码或正常).
	 * 
	 * @param filePath
	 *            文件路径
	 * @param encodeName
	 *            是否编码
	 * @return 创建后的路径
	 */
	public static String buildFilePath(String filePath, boolean encodeName) {
		// Example with encoding: "e:/m/ab.mp3" gives "e:/m/_97_98.mp3". The extension is
		// re-attached from the last dot, including the dot.
		String baseName = CommonUtils.getBaseName(filePath);
		if (encodeName) {
			baseName = CommonUtils.toCodeString(CommonUtils
					.getBaseName(filePath));
		}
		String ext = "";
		int lastDot = filePath.lastIndexOf('.');
		if (lastDot != -1)
			ext = filePath.substring(lastDot);
		return getParentPath(filePath) + baseName + ext;
	}

	/**
	 * 解码文件路径（将"_"加字符编码还原为字符）.
	 * 
	 * @param filePath
	 *            文件路径
	 * @return 解码后的路径
	 */
	public static String decodeFilePath(String filePath) {
		String sBaseName = CommonUtils.getBaseName(filePath);
		String decodedName;

		if (sBaseName == null) {
			decodedName = null;
		} else {
			StringBuffer buf = new StringBuffer();
			int iStart;
			int iEnd = 0;

			// Each run between underscores is parsed as a decimal char code: "_97_98" yields the
			// codes 97 and 98, giving "ab". Text before the first underscore is ignored, and a
			// non-numeric run throws NumberFormatException.
			while ((iEnd = sBaseName.indexOf('_', iEnd)) != -1) {
				iEnd++;
				iStart = iEnd;
				iEnd = sBaseName.indexOf('_', iEnd);
				if (iEnd == -1) {
					iEnd = sBaseName.length();
				}

				String sCode = sBaseName.substring(iStart, iEnd);
				buf.append((char) Integer.parseInt(sCode));
			}
			decodedName = buf.toString();
		}
		String ext = "";
		int lastDot = filePath.lastIndexOf('.');
		if (lastDot != -1) {
			ext = filePath.substring(lastDot);
		}
		return getParentPath(filePath) + decodedName + ext;
	}

	public static byte[] toBytes(long value) {
		byte[] bytes = new byte[4];
		bytes[0] = 0;
		bytes[1] = 0;
		bytes[2] = 0;
		bytes[3] = 0;
		// Big-endian, low 32 bits only: 0x01020304 gives {1, 2, 3, 4}, and higher bits are
		// dropped.
		bytes[0] |= (byte) (value >> 24);
		bytes[1] |= (byte) (value >> 16);
		bytes[2] |= (byte) (value >> 8);
		// The compound assignment narrows the long to a byte implicitly.
		bytes[3] |= value;
		return bytes;
	}

	public static long fromBytes(byte[] bytes) {
		long ret = 0;
		// Each byte is masked with 0xFF so negative bytes do not sign-extend; the result lies in
		// 0..2^32-1 and reverses toBytes in that range.
		ret = ((ret | bytes[0] & 0xFF) << 8);
		ret = ((ret | bytes[1] & 0xFF) << 8);
		ret = ((ret | bytes[2] & 0xFF) << 8);
		ret = (ret | bytes[3] & 0xFF);
		return ret;
	}

	/**
	 * 检查文件名称有效性，是否包含特殊字符\\/:*?"<>|%.
	 * 
	 * @param filename
	 *            文件名
	 * @return true 有效性 false 无效
	 */
	public static boolean isValidFileName(String filename) {
		// Rejects path separators, wildcards, quotes, angle brackets, pipe, percent, CR and LF; an
		// empty name passes.
		final char[] specialChars = { '\\', '/', ':', '*', '?', '\"', '<', '>',
				'|', '%', '\r', '\n' };
		for (int i = 0; i < specialChars.length; ++i) {
			if (filename.indexOf(specialChars[i]) != -1) {
				return false;
			}
		}
		return true;
	}

	public static void showAlert(String message, int displayTicks) {
		// Shows the message in white for displayTicks; the flag set next lets updateAlert advance
		// it.
		GlobalState.alertText.setText(message, null, 0xFFFFFF, displayTicks);
		GlobalState.alertShowing = true;
	}

	public static void hideAlert() {
		GlobalState.alertShowing = false;
	}

	/**
	 * 处理提示框关闭后的状态.
	 */
	public static void updateAlert() {
		// While an alert is showing, each call advances it, and the flag is cleared once advance()
		// returns true.
		if (GlobalState.alertShowing == false || !GlobalState.alertText.advance()) {
			return;
		} else {
			GlobalState.alertShowing = false;
		}
		String shownText = GlobalState.alertText.getText();
		if (shownText.equals(GlobalState.tipTexts[6])
				|| shownText.equals(GlobalState.tipTexts[2])) {
			if (GlobalState.playerReady && GlobalState.listReady && GlobalState.viewReady)
				return;
		} else if (shownText.equals(GlobalState.tipTexts[9])) {
		}
	}

	public static long getSecondsOfDay() {
		TimeZone tz = TimeZone.getDefault();
		Calendar cal = Calendar.getInstance(tz);
		// Whole minutes since midnight, in seconds: 13:45 gives 46800 + 2700 = 49500, and the
		// seconds field is ignored.
		return cal.get(Calendar.HOUR_OF_DAY) * 3600 + cal.get(Calendar.MINUTE)
				* 60;
	}

	/**
	 * 字符串中是否包含已经知道的手机型号.
	 * 
	 * @param platform
	 *            字符串
	 * @return 是否包含
	 */
	public static boolean containsKnownModel(String platform) {
		for (int i = phoneModels.length - 1; i >= 0; --i) {
			// Case-insensitive substring test against the known list; a null platform throws
			// NullPointerException.
			if (platform.toLowerCase().indexOf(phoneModels[i].toLowerCase()) != (-1))
				return true;
		}
		return false;
	}

	public static boolean supportsUnicodeFileNames() {
		// 是否支持中文文件名
		boolean bUnicodeNames = false;

		if (!GlobalState.fileApiSupported) {
			return false;
		}

		FileConnection fc;
		try {
			// Opens a read-only connection to a non-ASCII name under storageRoot; a successful
			// open counts as support, and any exception counts as none.
			fc = (FileConnection) Connector.open("file:///" + GlobalState.storageRoot
					+ "\u5c31\u5fae\u7b11\u4e86.krc", Connector.READ);
			bUnicodeNames = true;
			fc.close();
		} catch (Exception ex) {
			bUnicodeNames = false;
		}
		return bUnicodeNames;
	}

	/**
	 * 将图像绘制到Graphics.
	 * 
	 * @param image
	 *            要绘制的图层
	 * @param x
	 *            相对当前背景图层x位置
	 * @param y
	 *            相对当前背景图层y位置
	 * @param g
	 *            当前背景图层
	 */
	public static void drawImage(ImageFrame image, int x,
			int y, Graphics g) {
		int[] pixels = image.getPixels();
		// only the part inside the clip and the screen: MicroEmulator's drawRGB does not clip
		int left = Math.max(Math.max(x, g.getClipX()), 0);
		int top = Math.max(Math.max(y, g.getClipY()), 0);
		int right = Math.min(Math.min(x + image.getWidth(), g.getClipX() + g.getClipWidth()), GlobalState.displayWidth);
		int bottom = Math.min(Math.min(y + image.getHeight(), g.getClipY() + g.getClipHeight()), GlobalState.displayHeight);
		if (right <= left || bottom <= top)
			return;

		// The offset skips (top - y) rows and (left - x) columns, with the image width as the scan
		// length; the pixels' alpha is honoured.
		g.drawRGB(pixels, (top - y) * image.getWidth() + left - x, image.getWidth(), left, top,
				right - left, bottom - top, true);
	}

	public static void setStatusAnimation(int animationType) {
		GlobalState.animationType = animationType;
		// Resetting the tick counter starts the new animation from its beginning.
		GlobalState.statusTicks = 0;
	}

	public static boolean addDownload(DownloadManager downloads, DownloadRecord record) {

		// Codes 1 and -3 count as added, and the newest item starts only when the manager is idle.
		// Codes -2 and -1 queue notices 26 and 25, and any other code fails silently.
		switch (downloads.addItem(record)) {
		case -3:
		case 1:
			if (downloads.isIdle()) {
				downloads.selectAndStart(downloads.getItemCount() - 1);
			}
			return true;
		case -2:
			GlobalState.noticeQueue.addPreset(26);
			break;
		case -1:
			GlobalState.noticeQueue.addPreset(25);
			break;

		}
		return false;// add failed
	}

	public static String urlEncode(String text) {
		if (text == null) {
			return text;
		}

		{
			String enc = "UTF-8";
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < text.length(); i++) {
				char ch = text.charAt(i);

				// Backslashes become '/' before encoding, so Windows-style separators turn into
				// path slashes.
				if (ch == '\\')
					ch = '/';

				// Characters above 0x100, plus space, brackets, dot and parentheses, go one at a
				// time through UrlEncoder in UTF-8. Everything else, including '/', is copied as
				// is.
				if ((ch > 0x100) || ch == ' ' || ch == '[' || ch == ']'
						|| ch == '.' || ch == '(' || ch == ')') {
					String charText = new StringBuffer().append(ch).toString();
					String encoded = UrlEncoder.encode(charText, enc);
					buf.append(encoded);
				} else {
					buf.append(ch);
				}
			}
			return buf.toString();
		}
	}
}
