import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Font;

public class LyricParser2 {
    private final static int MAXLINE = 256;

    static String[] tags;

    static String[] lines;

    static long[] times;

    private static long offset;

    static int[] wordCounts;

    static int[][] wordIndices;

    public static boolean loadLyric(String filePath) {
        InputStream fis = null;
        int size[] = new int[1];
        try {
            new FileUtil();
            fis = FileUtil.openFile(filePath, size);
            if (fis == null || size[0] < 4)
                return false;
        } catch (Exception ex) {
            return false;
        }
        byte[] data = null;
        try {
            data = new byte[size[0]];
            new java.io.DataInputStream(fis).readFully(data);
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        boolean result = parseLyric(data);
        return result;
    }

    private static boolean parseLyric(byte data[]) {
        String s = null;
        try {
            if (CommonUtils.isUtf8Text(data)) {
                s = new String(data, "UTF-8");
            } else if (GlobalState.gb2312Supported) {
                s = new String(data, "GB2312");
            } else {

                GbToUtf8Converter converter = new GbToUtf8Converter();
                s = converter.convert(data);
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        if ((s = s.trim()).startsWith("<?xml")) {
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
        int miniTag = 0;
        // keeps its value from the previous time tag when a tag has no fraction part
        int mseconds = 0;
        try {
            int len = s.length();

            for (int i = 0; i < len; i++) {
                char ch = s.charAt(i);
                switch (ch) {
                case ':': {

                    String currentTag = s.substring(beginIndex, i).toLowerCase();

                    if (currentTag.equals("ar") || currentTag.equals("ti") || currentTag.equals("al") || currentTag.equals("by")) {

                        endIndex = s.indexOf(']', i);
                        if (numTags < tags.length) {
                            tags[numTags++] = s.substring(i + 1, endIndex);
                        }
                        i = endIndex + 1;
                    } else if (currentTag.equals("offset")) { // 偏移标签
                        endIndex = s.indexOf(']', i);
                        String strOffset = s.substring(i + 1, endIndex);
                        if (strOffset == null || strOffset.equals("")) {
                            strOffset = "0";
                        }
                        offset = Long.parseLong(strOffset);
                        i = endIndex + 1;
                    }

                    else if (currentTag.equals(":")) {
                        i = s.indexOf('[', i);
                    }

                    else if (!Character.isDigit(currentTag.charAt(0))) {
                        i = s.indexOf(']', beginIndex);
                    }

                    else if (beginIndex + 2 < len) {
                        String str = s.substring(beginIndex, beginIndex + 2);
                        if (str == null || str.equals(""))
                            str = "0";
                        int minutes = Integer.parseInt(str);

                        if (minutes < 0) { // 保证分不能为负
                            i = s.indexOf('[', beginIndex);
                            break;
                        }
                        beginIndex = beginIndex + 3;
                        if (beginIndex + 2 < len) {
                            str = s.substring(beginIndex, beginIndex + 2);
                            if (str == null || str.equals(""))
                                str = "0";
                            int seconds = Integer.parseInt(str);
                            if (seconds < 0) {
                                i = s.indexOf('[', beginIndex);
                                break;
                            }

                            beginIndex = beginIndex + 3;
                            if (beginIndex + 2 < len) {
                                str = s.substring(beginIndex, beginIndex + 2);
                                if (str == null || str.equals(""))
                                    str = "0";
                                int dotPlace = s.indexOf('.', i);
                                int bigTag = s.indexOf(']', i);

                                if (dotPlace != -1 && dotPlace < bigTag) {

                                    mseconds = Integer.parseInt(str);
                                    if (mseconds < 0) { // 保证毫秒不能为负
                                        i = s.indexOf('[', beginIndex);
                                        break;
                                    }
                                    beginIndex = beginIndex + 3;
                                }
                                i = beginIndex;
                                if (beginIndex < len) {

                                    tempTimes[numTimes++] = minutes * 60 * 1000 + seconds * 1000 + mseconds * 10 - offset;

                                    ch = s.charAt(i);
                                    if (ch == '[') {
                                        miniTag++;
                                        beginIndex++;
                                        i++;
                                        continue;
                                    }
                                    endIndex = s.indexOf('\n', beginIndex);
                                    if (endIndex == -1) {
                                        endIndex = len;
                                    }

                                    String strTest = "";
                                    if (beginIndex < endIndex) {
                                        strTest = s.substring(beginIndex, endIndex);
                                    }

                                    // 如果多个标签对应一行文字
                                    for (int k = 0; k <= miniTag; k++) {
                                        tempTexts[numTexts++] = strTest.trim();
                                    }

                                    i = endIndex;
                                    miniTag = 0;

                                    // 判断后面是否还有特殊符号
                                    int tempIndex = s.indexOf('[', endIndex);
                                    if (tempIndex == -1) { // 没有特殊符号则为文字部分结束
                                        i = s.length();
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

        int increment = 1;
        int inSize = lines.length;
        while (increment <= inSize / 3) {
            increment = increment * 3 + 1;
        }
        while (increment > 0) {

            for (int out = increment; out < inSize; out++) {
                long temp = times[out];
                String temp2 = lines[out];
                int in = out;
                while (in - increment >= 0 && times[in - increment] > temp) {
                    times[in] = times[in - increment];
                    lines[in] = lines[in - increment];
                    in = in - increment;
                }
                times[in] = temp;
                lines[in] = temp2;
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
