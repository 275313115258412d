/*
 * Reads a masked, compressed lyric file into static per-line and per-word tables, then wraps those
 * lines for display. load opens the file, checks for a "krc1" prefix and passes the bytes after it
 * to parse, which unmasks them with xorKey, inflates and decodes them as UTF-8, keeps up to seven
 * leading header values, and fills lines, lineTimes and wordTimes from the bracket line tags and
 * angle word tags. layout needs a successful load first: it measures each word and fills
 * breakIndices, segmentCounts and segmentWidths. All state is static, so one lyric set is held at
 * a time, and clear releases it.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class LyricParser {
    /**
     * Values of the leading [tag:value] headers in file order; the slot follows position, not
     * which tag it was.
     */
    private static String[] headers;
    /**
     * lines[i][j] is the text of word j of lyric line i.
     */
    static String[][] lines;
    /**
     * Line start times as read from line tags, plus one extra entry for the end of the last line,
     * so it is one longer than lines.
     */
    static long[] lineTimes;
    /**
     * Per line, the start value of each word tag followed by one closing entry (last start plus
     * that word's duration), so each row is one longer than the matching row of lines.
     */
    static long[][] wordTimes;
    static int[] segmentCounts;
    static int[][] segmentWidths;
    /**
     * Index of the last word in each display segment of a line; five slots per line.
     */
    static int[][] breakIndices;

    // 16-character XOR key applied cyclically to the file body (placeholder value)
    private static final char[] xorKey = {'K', 'E', 'Y', '_', 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '_'};

    /**
     * 1 after a '[' line tag, 2 after a '<' word tag; decides how the next comma is read.
     */
    private static int parseState;

    /**
     * Returns false if the file can't be opened, is shorter than four bytes, doesn't start with
     * "krc1" or fails while reading; otherwise the result of parse.
     */
    public static boolean load(String filePath) {
        int[] sizeHolder = new int[1];
        new FileUtil();

        InputStream inputStream;
        if ((inputStream = FileUtil.openFile(filePath, sizeHolder)) == null) {
            return false;
        }
        if (sizeHolder[0] < 4) {
            return false;
        }

        byte[] data = null;

        try {
            byte[] header = new byte[4];
            inputStream.read(header);

            String magic = new String(header);
            if (!magic.equals("krc1")) {
                inputStream.close();
                return false;
            }

            data = new byte[sizeHolder[0]];
            inputStream.read(data);
            inputStream.close();

        } catch (Exception e) {
            try {
                inputStream.close();
            } catch (IOException ioException) {
                return false;
            }
            return false;
        }

        return parse(data);
    }

    /**
     * Example body after unmasking and decoding:
     * "[ti:X]\n[1000,2000]<0,500,0>Hel<500,700,0>lo\r\n" gives headers {"X"}, lines
     * {{"Hel","lo"}}, lineTimes {1000,2200} and wordTimes {{0,500,1200}}: 1200 is the last word
     * start 500 plus its duration 700, and 2200 is the line start 1000 plus that.
     */
    private static boolean parse(byte[] data) {
        int length = data.length;

        for (int i = 0; i < length; i++) {
            int keyIdx = i % 16;
            data[i] ^= xorKey[keyIdx];
        }

        // Any exception from NamedNode.inflate or the UTF-8 decoding makes parse return false.
        String text;
        try {
            text = new String(NamedNode.inflate(data), "utf-8");
        } catch (Exception e) {
            return false;
        }

        headers = new String[7];
        int tokenStart = 0;
        int headerEnd = 0;
        int pos = 0;
        int headerSlot = 0;

        // Read the leading [tag:value] header lines
        int headerCount = headers.length;
        // Stops after seven headers, at a '[' whose ':' is missing or comes after its ']', or at a
        // tag not in the list below (compared in lower case). headerEnd is left on the last
        // header's ']', where the lyric scan resumes; with no header it stays 0 and the scan
        // starts at index 1.
        while (headerSlot < headerCount) {
            char ch;

            if ((ch = text.charAt(pos)) == '[') {
                int colonPos;

                if ((colonPos = text.indexOf(':', pos)) == -1 || colonPos > text.indexOf(']', pos)) {
                    break;
                }
                tokenStart = pos + 1;
            }
            if (ch == ':') {
                String tag;
                if (!(tag = text.substring(tokenStart, pos).toLowerCase()).equals("id") &&
                        !tag.equals("ar") &&
                        !tag.equals("ti") &&
                        !tag.equals("by") &&
                        !tag.equals("hash") &&
                        !tag.equals("total") &&
                        !tag.equals("sign")) {
                    break;
                }

                headerEnd = text.indexOf(']', pos);
                headers[headerSlot] = text.substring(pos + 1, headerEnd);
                // pos moves past the ']' and the pos++ below skips one more character, which for
                // headers on separate lines is the newline.
                pos = headerEnd + 1;
                headerSlot++;
            }
            pos++;
        }

        // Work arrays hold at most 300 lines and, once allocated per line, 200 word entries;
        // trimmed copies are made after the scan.
        String[][] rawLines = new String[300][];
        long[] lineStartTimes = new long[300];
        long[][] wordStartTimes = new long[300][];
        // Per-line word-text and word-time counts, appended when the next line gets its first word
        // and, for the last line, after the scan; they size the trimmed rows below.
        Vector wordTextCounts = new Vector();
        Vector wordTimeCounts = new Vector();
        int wordTextCount = 0;
        int lineCount = 0;
        int wordTimeCount = 0;
        long lastWordDuration = 0L;
        boolean negativeTime = false;

        int textLength = text.length();
        char ch;

        for (int i = headerEnd + 1; i < textLength; i++) {
            switch (ch = text.charAt(i)) {
                case '[':
                    tokenStart = i + 1;
                    int closeBracket;
                    // When ']' is directly followed by '[', the scan jumps to the second tag, so
                    // of back-to-back tags only the last one's time is read.
                    if ((closeBracket = text.indexOf(']', tokenStart)) != -1 &&
                            closeBracket + 1 < textLength && text.charAt(closeBracket + 1) == '[') {
                        tokenStart = closeBracket + 1;
                        i = closeBracket;
                    }
                    parseState = 1;
                    break;

                case '<':
                    tokenStart = i + 1;
                    parseState = 2;
                    break;

                case ',':
                    if (parseState == 1) {
                        String timeStr;
                        if ((timeStr = text.substring(tokenStart, i)) == null || timeStr.equals("")) {
                            timeStr = "0";
                        }

                        long startTime = Long.parseLong(timeStr);
                        if (lineCount > 0) {
                            // close the previous line with its end time
                            long previousWordTime = wordStartTimes[lineCount - 1][wordTimeCount - 1];
                            wordStartTimes[lineCount - 1][wordTimeCount++] = lastWordDuration + previousWordTime;
                        }
                        lineStartTimes[lineCount++] = startTime;

                        int nextBracket;
                        // indexOf(']', i) is below i only when it returns -1; then the next '[' is
                        // tried, and with neither the scan ends. Otherwise i jumps to the bracket,
                        // so the line's duration field is not read.
                        if ((nextBracket = text.indexOf(']', i)) < i &&
                                (nextBracket = text.indexOf('[', i)) < 0) {
                            i = textLength;
                            break;
                        }
                        i = nextBracket;
                    } else if (parseState == 2) {
                        // First word tag of a line: the previous line's word-time count, including
                        // its closing entry, is saved before the counter restarts.
                        if (wordStartTimes[lineCount - 1] == null) {
                            if (lineCount > 1) {
                                wordTimeCounts.addElement(new Integer(wordTimeCount));
                            }
                            wordStartTimes[lineCount - 1] = new long[200];
                            wordTimeCount = 0;
                        }

                        String timeStr;
                        if ((timeStr = text.substring(tokenStart, i)) == null || timeStr.equals("")) {
                            timeStr = "0";
                        }

                        long startTime = Long.parseLong(timeStr);

                        int nextComma;
                        if ((nextComma = text.indexOf(',', i + 1)) != -1) {
                            if ((timeStr = text.substring(i + 1, nextComma)) == null || timeStr.equals("")) {
                                timeStr = "0";
                            }

                            long duration;
                            // A negative duration makes the times estimated: with earlier words on
                            // the line the previous duration is halved and this word starts that
                            // much after the previous one, e.g. previous start 500 and duration
                            // 700 give 350 and start 850; a first word gets start 0 and its own
                            // start value as duration.
                            if ((duration = Long.parseLong(timeStr)) < 0L) {
                                if (wordTimeCount > 0) {
                                    lastWordDuration = lastWordDuration / 2L;
                                } else {
                                    lastWordDuration = startTime;
                                }
                                negativeTime = true;
                            } else {
                                lastWordDuration = duration;
                            }

                            if (negativeTime) {
                                if (wordTimeCount > 0) {
                                    wordStartTimes[lineCount - 1][wordTimeCount] =
                                            wordStartTimes[lineCount - 1][wordTimeCount - 1] + lastWordDuration;
                                } else {
                                    wordStartTimes[lineCount - 1][wordTimeCount] = 0L;
                                }
                            } else {
                                wordStartTimes[lineCount - 1][wordTimeCount] = startTime;
                            }

                            negativeTime = false;
                            wordTimeCount++;

                            // Jump to the '>' closing the word tag; the word text begins right
                            // after it.
                            if ((i = text.indexOf('>', i)) < 0) {
                                i = textLength;
                                break;
                            }

                            if (rawLines[lineCount - 1] == null) {
                                if (lineCount > 1) {
                                    wordTextCounts.addElement(new Integer(wordTextCount));
                                }
                                rawLines[lineCount - 1] = new String[200];
                                wordTextCount = 0;
                            }

                            int textStart = ++i;

                            if (textStart + 1 < textLength) {
                                int textEnd = textStart + 1;

                                // the word text runs up to the next tag or line end
                                while (text.charAt(textEnd) != '\n' && text.charAt(textEnd) != '<') {
                                    if (++textEnd >= textLength) {
                                        textEnd--;
                                        break;
                                    }
                                }

                                // On a newline the character just before it, e.g. the '\r' of a
                                // CRLF ending, is left out; i is set so the loop's i++ lands on
                                // the '<' or newline.
                                if (textEnd < textLength) {
                                    if (text.charAt(textEnd) == '\n') {
                                        rawLines[lineCount - 1][wordTextCount++] = text.substring(textStart, textEnd - 1);
                                    } else {
                                        rawLines[lineCount - 1][wordTextCount++] = text.substring(textStart, textEnd);
                                    }
                                    i = textEnd - 1;
                                }
                            }
                        }
                    }
                    break;
            }
        }
        // Closes the last line the way a following line tag would, and adds one more
        // lineStartTimes entry at its start plus that closing value, e.g. 1000 + 1200 = 2200. If
        // the last line tag got no word tag, it is dropped from the count instead.
        if (wordStartTimes[lineCount - 1] != null) {
            long totalDuration = wordStartTimes[lineCount - 1][wordTimeCount - 1] + lastWordDuration;
            wordStartTimes[lineCount - 1][wordTimeCount++] = totalDuration;
            lineStartTimes[lineCount] = lineStartTimes[lineCount - 1] + totalDuration;
            lineCount++;

            wordTimeCounts.addElement(new Integer(wordTimeCount));
            wordTextCounts.addElement(new Integer(wordTextCount));
        } else {
            lineCount--;
        }

        // lineCount now includes the end-time slot, so there is one lyric line fewer than
        // lineTimes entries.
        lines = new String[lineCount - 1][];
        int linesLength = lines.length;
        for (int i = 0; i < linesLength; i++) {
            lines[i] = new String[((Integer) wordTextCounts.elementAt(i)).intValue()];
            System.arraycopy(rawLines[i], 0, lines[i], 0, lines[i].length);
            rawLines[i] = null;
        }

        lineTimes = new long[lineCount];
        System.arraycopy(lineStartTimes, 0, lineTimes, 0, lineTimes.length);

        wordTimes = new long[lineCount - 1][];
        int wordTimesLength = wordTimes.length;
        for (int i = 0; i < wordTimesLength; i++) {
            wordTimes[i] = new long[((Integer) wordTimeCounts.elementAt(i)).intValue()];
            System.arraycopy(wordStartTimes[i], 0, wordTimes[i], 0, wordTimes[i].length);
            wordStartTimes[i] = null;
        }

        System.gc();
        return true;
    }

    /**
     * Needs lines from a successful load. Greedy wrap: word widths add up until they reach
     * screenWidth; past it the break falls before the current word, which is measured again to
     * start the next segment; exactly at it the break falls after it. Example: width 100 and words
     * 40, 50, 30 give breaks {1, 2}, two segments, widths {90, 30}. More than five segments on a
     * line overflow breakIndices and return false, which includes any single word wider than
     * screenWidth.
     */
    public static boolean layout(int screenWidth, Font font) {
        GlyphWidthCache glyphCache = new GlyphWidthCache(font);
        int lineCount = lines.length;
        try {
            breakIndices = new int[lineCount][5];
            segmentCounts = new int[lineCount];

            for (int i = 0; i < lineCount; i++) {
                int accumulatedWidth = 0;
                int segmentIndex = 0;
                segmentCounts[i] = 1;

                int lineLength = lines[i].length;
                for (int j = 0; j < lineLength; j++) {
                    if ((accumulatedWidth += glyphCache.stringWidth(lines[i][j])) >= screenWidth) {
                        if (accumulatedWidth > screenWidth) {
                            segmentCounts[i]++;
                            breakIndices[i][segmentIndex] = j - 1;
                            j--;
                        } else {
                            // An exact fit on the last word ends the line without opening another
                            // segment.
                            if (j < lineLength - 1) {
                                segmentCounts[i]++;
                            }
                            breakIndices[i][segmentIndex] = j;
                        }
                        accumulatedWidth = 0;
                        segmentIndex++;
                    }
                }

                if (accumulatedWidth <= screenWidth) {
                    breakIndices[i][segmentIndex] = lineLength - 1;
                }
            }

            segmentWidths = new int[lineCount][5];
            for (int i = 0; i < lineCount; i++) {
                int segmentsInLine = segmentCounts[i];
                for (int seg = 0; seg < segmentsInLine; seg++) {
                    // Segment seg covers the words after the previous break through its own break.
                    int startIdx = seg == 0 ? 0 : breakIndices[i][seg - 1] + 1;
                    int endIdx = breakIndices[i][seg] + 1;

                    for (int wordIdx = startIdx; wordIdx < endIdx; wordIdx++) {
                        segmentWidths[i][seg] += glyphCache.stringWidth(lines[i][wordIdx]);
                    }
                }
            }

            glyphCache.clear();
            System.gc();
            return true;

        } catch (ArrayIndexOutOfBoundsException e) {
            return false;
        }
    }

    /**
     * Nulls every row and table so the lyrics and layout can be collected; load and layout must
     * run again before the tables are read.
     */
    public static void clear() {
        int i;

        if (headers != null) {
            for (i = headers.length - 1; i >= 0; i--) headers[i] = null;
            headers = null;
        }

        if (lines != null) {
            for (i = lines.length - 1; i >= 0; i--) {
                for (int j = lines[i].length - 1; j >= 0; j--) lines[i][j] = null;
                lines[i] = null;
            }
            lines = null;
        }

        lineTimes = null;

        if (wordTimes != null) {
            for (i = wordTimes.length - 1; i >= 0; i--) wordTimes[i] = null;
            wordTimes = null;
        }

        segmentCounts = null;

        if (segmentWidths != null) {
            for (i = segmentWidths.length - 1; i >= 0; i--) segmentWidths[i] = null;
            segmentWidths = null;
        }

        if (breakIndices != null) {
            for (i = breakIndices.length - 1; i >= 0; i--) breakIndices[i] = null;
            breakIndices = null;
        }
        System.gc();
    }
}
