/*
 * Reads an LRC-style lyric file into static arrays of line texts and start times in milliseconds,
 * sorted by time. loadLyric reads the whole file and hands the bytes to parseLyric. parseLyric
 * picks a text decoding, scans the text character by character for bracketed tags, and then sorts
 * the text and time pairs. The results live in static fields, so each load replaces what the
 * previous one left and every caller shares them.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Font;

public class LyricParser2 {
    /**
     * Capacity of the temporary text and time buffers; more time tags than this makes a store
     * throw, which the parser turns into false.
     */
    private final static int MAXLINE = 256;

    /**
     * Up to four header values from ar, ti, al and by tags, in the order they appear rather than
     * by tag kind.
     */
    static String[] tags;

    /**
     * lines and times are parallel: lines[i] starts at times[i], and sortLines keeps each pair
     * together.
     */
    static String[] lines;

    static long[] times;

    /**
     * Milliseconds from the offset tag, subtracted from every time tag read after it.
     */
    private static long offset;

    static int[] wordCounts;

    static int[][] wordIndices;

    public static boolean loadLyric(String filePath) {
        InputStream stream = null;
        int size[] = new int[1];
        try {
            new FileUtil();
            stream = FileUtil.openFile(filePath, size);
            // Files shorter than four bytes are treated as having no lyrics.
            if (stream == null || size[0] < 4)
                return false;
        } catch (Exception ex) {
            return false;
        }
        byte[] data = null;
        try {
            data = new byte[size[0]];
            // readFully either reads all size[0] bytes or throws, which ends the load with false.
            new java.io.DataInputStream(stream).readFully(data);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return parseLyric(data);
    }

    private static boolean parseLyric(byte data[]) {
        String text = null;
        try {
            // Decoding order: UTF-8 when the bytes pass the UTF-8 check, else the platform's
            // GB2312 charset when it is supported, else the built-in GB converter.
            if (CommonUtils.isUtf8Text(data)) {
                text = new String(data, "UTF-8");
            } else if (GlobalState.gb2312Supported) {
                text = new String(data, "GB2312");
            } else {

                GbToUtf8Converter converter = new GbToUtf8Converter();
                text = converter.convert(data);
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        if ((text = text.trim()).startsWith("<?xml")) {
            return false;
        }

        tags = new String[4];
        offset = 0;
        String tempTexts[] = new String[MAXLINE];
        long tempTimes[] = new long[MAXLINE];
        int numTags = 0;
        int numTexts = 0;
        int numTimes = 0;
        int beginIndex = 0;
        int endIndex = 0;
        int extraTags = 0;
        // keeps its value from the previous time tag when a tag has no fraction part
        int hundredths = 0;
        try {
            int len = text.length();

            for (int i = 0; i < len; i++) {
                char ch = text.charAt(i);
                // '[' and newline mark where the next tag name starts; a ':' ends the tag name,
                // and that name decides how the rest of the tag is read.
                switch (ch) {
                case ':': {

                    String currentTag = text.substring(beginIndex, i).toLowerCase();

                    // For metadata tags the value runs from after the colon to the next ']', and
                    // scanning resumes after it.
                    if (currentTag.equals("ar") || currentTag.equals("ti") || currentTag.equals("al") || currentTag.equals("by")) {

                        endIndex = text.indexOf(']', i);
                        if (numTags < tags.length) {
                            tags[numTags++] = text.substring(i + 1, endIndex);
                        }
                        i = endIndex + 1;
                    } else if (currentTag.equals("offset")) { // 偏移标签
                        endIndex = text.indexOf(']', i);
                        String strOffset = text.substring(i + 1, endIndex);
                        if (strOffset == null || strOffset.equals("")) {
                            strOffset = "0";
                        }
                        offset = Long.parseLong(strOffset);
                        i = endIndex + 1;
                    }

                    else if (currentTag.equals(":")) {
                        i = text.indexOf('[', i);
                    }

                    else if (!Character.isDigit(currentTag.charAt(0))) {
                        // Any other tag that does not start with a digit is skipped up to its ']'.
                        i = text.indexOf(']', beginIndex);
                    }

                    else if (beginIndex + 2 < len) {
                        // Time tags use fixed two-digit fields three characters apart. For
                        // [01:02.50]Hello the minutes are 01, the seconds 02 and the hundredths
                        // 50, giving 1*60000 + 2*1000 + 50*10 = 62500 ms minus offset.
                        String str = text.substring(beginIndex, beginIndex + 2);
                        if (str == null || str.equals(""))
                            str = "0";
                        int minutes = Integer.parseInt(str);

                        if (minutes < 0) { // 保证分不能为负
                            i = text.indexOf('[', beginIndex);
                            break;
                        }
                        beginIndex = beginIndex + 3;
                        if (beginIndex + 2 < len) {
                            str = text.substring(beginIndex, beginIndex + 2);
                            if (str == null || str.equals(""))
                                str = "0";
                            int seconds = Integer.parseInt(str);
                            if (seconds < 0) {
                                i = text.indexOf('[', beginIndex);
                                break;
                            }

                            beginIndex = beginIndex + 3;
                            if (beginIndex + 2 < len) {
                                str = text.substring(beginIndex, beginIndex + 2);
                                if (str == null || str.equals(""))
                                    str = "0";
                                // The hundredths field is read only when a '.' appears before the
                                // closing ']'; otherwise the text starts right after the seconds.
                                int dotIndex = text.indexOf('.', i);
                                int closeIndex = text.indexOf(']', i);

                                if (dotIndex != -1 && dotIndex < closeIndex) {

                                    hundredths = Integer.parseInt(str);
                                    if (hundredths < 0) { // 保证毫秒不能为负
                                        i = text.indexOf('[', beginIndex);
                                        break;
                                    }
                                    beginIndex = beginIndex + 3;
                                }
                                i = beginIndex;
                                if (beginIndex < len) {

                                    tempTimes[numTimes++] = minutes * 60 * 1000 + seconds * 1000 + hundredths * 10 - offset;

                                    ch = text.charAt(i);
                                    // Another tag directly after this one, as in
                                    // [00:01.00][00:05.00]Same, is counted so that the same text
                                    // is stored once for each time.
                                    if (ch == '[') {
                                        extraTags++;
                                        beginIndex++;
                                        i++;
                                        continue;
                                    }
                                    // The line text runs to the next newline, or to the end of the
                                    // text on the last line.
                                    endIndex = text.indexOf('\n', beginIndex);
                                    if (endIndex == -1) {
                                        endIndex = len;
                                    }

                                    String lineText = "";
                                    if (beginIndex < endIndex) {
                                        lineText = text.substring(beginIndex, endIndex);
                                    }

                                    // 如果多个标签对应一行文字
                                    for (int k = 0; k <= extraTags; k++) {
                                        tempTexts[numTexts++] = lineText.trim();
                                    }

                                    i = endIndex;
                                    extraTags = 0;

                                    // 判断后面是否还有特殊符号
                                    int nextTagIndex = text.indexOf('[', endIndex);
                                    if (nextTagIndex == -1) { // 没有特殊符号则为文字部分结束
                                        i = text.length();
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                case '\n':
                    beginIndex = i + 1;
                    break;
                case '[':
                    beginIndex = i + 1;
                    break;
                }
            }

            System.gc();

            // Only the filled part of the temporary buffers is copied into the static arrays.
            lines = new String[numTexts];
            System.arraycopy(tempTexts, 0, lines, 0, lines.length);
            times = new long[numTimes];
            System.arraycopy(tempTimes, 0, times, 0, times.length);
        } catch (Exception e) {
            return false;
        }

        sortLines();

        return true;
    }

    private static void sortLines() {

        // Shell sort on times with the 1, 4, 13, ... gap sequence, and each move carries the
        // matching line along. With 10 lines the gaps are 4 and then 1.
        int increment = 1;
        int count = lines.length;
        while (increment <= count / 3) {
            increment = increment * 3 + 1;
        }
        while (increment > 0) {

            for (int out = increment; out < count; out++) {
                long keyTime = times[out];
                String keyLine = lines[out];
                int in = out;
                // Strict greater-than means equal times are not swapped with each other within one
                // gap pass.
                while (in - increment >= 0 && times[in - increment] > keyTime) {
                    times[in] = times[in - increment];
                    lines[in] = lines[in - increment];
                    in = in - increment;
                }
                times[in] = keyTime;
                lines[in] = keyLine;
            }
            increment = (increment - 1) / 3;
        }
    }

    public Font getFont() {

        return null;
    }

    public int getColor() {

        return 0;
    }
}
