/*
 * Loads LRC or KRC lyrics, tracks which line and word match the current media time, and paints a
 * centred lyric view with the active line plus nearby earlier and later lines. fetchLyric looks
 * for a lyric file next to the media file or under the lyrics root, and otherwise starts a
 * LyricsDownloadTask thread. loadLyric clears the old parser tables, parses and wraps the new file
 * into rows, and sets parsed and enabled. updatePosition turns media time into lineIndex,
 * wordIndex and the scroll and slide offsets, and draw reads those fields. Text lives in static
 * tables of LyricParser2 (LRC) and LyricParser (KRC), so updatePosition must run between draws to
 * move the highlight.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class LyricView {

	/**
	 * Default value of font; updateKrc always uses this font, not font, to measure the width of
	 * the word being sung.
	 */
	public static Font SMALL_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	private int wordIndex;

	private int segmentOffset;

	private String lyricPath;

	/**
	 * TYPE_LRC and TYPE_KRC match case labels 1 and 2 in draw and updatePosition; a lyricType of 0
	 * or -1 draws and updates nothing.
	 */
	private static int TYPE_LRC = 1;

	private static int TYPE_KRC = 2;

	private int lineHeight;

	static int STATE_SCROLL = 3;
	static int STATE_FADE = 4;
	static int STATE_WRAP = 5;
	static int STATE_HOLD = 6;
	static int STATE_IDLE = 7;

	private int scrollOffset;

	/**
	 * Width cache rebuilt on every load with the font current at that time; used for the LRC
	 * marquee width and the KRC highlight clip.
	 */
	private GlyphWidthCache measurer;

	private ResponseParser4 responseParser;

	private int segmentIndex;

	private HttpClient httpLoader;

	/**
	 * Static, so one mode is shared by every instance: 0 applies the time-driven scrollOffset, 1
	 * and 2 use segmentOffset for KRC, 3 is the single-line marquee (LRC) or row-by-row mode
	 * (KRC), and stop() keeps the lyric loaded in mode 2.
	 */
	private static int scrollMode;

	private long lineDuration;

	Thread loadThread;

	/**
	 * Frame counter for the LRC mode-3 marquee; set back to 0 whenever a new line becomes current.
	 */
	private int marqueeTick;
	/**
	 * Pixels of the current KRC word still unsung, subtracted from the highlight clip so the word
	 * fills in gradually.
	 */
	private int unsungWidth;
	/**
	 * Pixels left to count scrollOffset down by one per update once the last LRC line has no
	 * following timestamp.
	 */
	private int scrollRemain;
	private int lyricType;
	private boolean parsed;
	private long position;
	private int lineIndex;
	private FileUtil fileUtil;
	/**
	 * Added to the converted media time before line lookup; cleared by every loadLyric.
	 */
	private long timeOffset;
	private long wordDuration;
	/**
	 * Pixels still to slide a new KRC row into place; updateKrc lowers it and segmentOffset by 2
	 * per call.
	 */
	private int segmentSlideRemain;
	private boolean enabled;
	static Font font = SMALL_FONT;
	Timer timer;

    /**
     * fileUtil is only created when the file API is supported; the view starts with no lyric, not
     * enabled, and lineIndex -1 from reset().
     */
    public LyricView()
    {
        responseParser = new ResponseParser4();
        httpLoader = new HttpClient();
        if(GlobalState.fileApiSupported)
            fileUtil = new FileUtil();
        lyricPath = null;
        lyricType = 0;
        parsed = false;
        enabled = false;
        reset();
    }

	/**
	 * lineIndex and wordIndex of -1 mean "before the first line/word"; the update methods search
	 * only forward from these indices, so resetting is the way to make them rescan from the start.
	 */
	public final void reset()
	{
		lineIndex = -1;
		wordIndex = -1;
		position = 0;
		lineDuration = 0;
		wordDuration = 0;
		scrollOffset = 0;
		segmentOffset = 0;
		unsungWidth = 0;
		segmentIndex = 0;
		segmentSlideRemain = 0;
		scrollRemain = 0;
	}

	/**
	 * Re-enabling resets the indices so the next updatePosition searches from the first line
	 * again.
	 */
	public final void setEnabled(boolean b)
	{
		enabled = b;
		if (enabled)
			reset();
	}

	/**
	 * Paints nothing until a lyric is both parsed and enabled; the two colours are passed to the
	 * drawing helpers in swapped order (normal first).
	 */
	public final void draw(int areaX, int areaY, int areaW, int areaH,
			int maxVisibleLines, Graphics g, int colorHighlight,
			int colorNormal)
	{
		if (!parsed || !enabled)
			return;
		switch (lyricType)
		{
		case 0:
		default:
			break;

		case 1:
			drawLrc(g, areaX, areaY, areaW, areaH, maxVisibleLines,
					colorNormal, colorHighlight);
			break;

		case 2:
			drawKrc(g, areaX, areaY, areaW, areaH, maxVisibleLines,
					colorNormal, colorHighlight);
			break;
		}
	}

	/**
	 * Clips to the area, draws the current LRC line in its wrapped rows around the vertical
	 * centre, then up to halfVisible earlier lines above and later lines below, and restores the
	 * caller's clip.
	 */
	private void drawLrc(Graphics g, int areaX, int areaY, int areaW, int areaH, int maxVisibleLines, int colorNormal, int colorHighlight)
    {
        int currentLine = 0;
        int drawX = 0;
        int drawY = 0;
        String lineText = "";
        int prevClipX = g.getClipX();
        int prevClipY = g.getClipY();
        int prevClipW = g.getClipWidth();
        int prevClipH = g.getClipHeight();
        g.setClip(areaX, areaY, areaW, areaH);
        if(LyricParser2.lines.length > 0)
        {
            drawY = areaY + (areaH >> 1);
            drawX = areaX + (areaW >> 1);
            g.setFont(font);
            if(lineIndex >= 0)
                g.setColor(colorHighlight);
            else
                g.setColor(colorNormal);
            lineText = LyricParser2.lines[Math.max(0, lineIndex)];
            switch(scrollMode)
            {
            case 3:
                int excessW;
                // excessW is how far the line overflows the area. Example: text 150 px, area 100
                // px gives 50; ticks 1-10 hold at areaX, ticks 11-59 shift left by tick-10, ticks
                // 60-70 hold at 50 px left, and the tick after 70 wraps back to 0.
                if((excessW = measurer.stringWidth(lineText) - areaW) > 0)
                {
                    marqueeTick++;
                    if(marqueeTick < excessW + 10)
                        g.drawString(lineText, areaX - Math.max(0, marqueeTick - 10), areaY, Graphics.TOP | Graphics.LEFT);
                    else
                        g.drawString(lineText, areaX - excessW, areaY, Graphics.TOP | Graphics.LEFT);
                    if(marqueeTick > excessW + 20)
                        marqueeTick = 0;
                } else
                {
                    // When the text fits, excessW is zero or negative, so -excessW >> 1 is half
                    // the spare width and centres the line.
                    g.drawString(lineText, areaX + (-excessW >> 1), areaY, Graphics.TOP | Graphics.LEFT);
                }
                break;

            default:
                if(lineIndex < 0)
                    scrollOffset = lineHeight;
                currentLine = Math.max(0, lineIndex);
                int numSegments = LyricParser2.wordCounts[currentLine];
                // Places the first wrapped row so the bottom of the last row lands on the centre.
                // Example: 3 rows, lineHeight 20, centre 100 gives rows at 60, 80 and 100, plus
                // scrollOffset in mode 0.
                int startDrawY = drawY - (numSegments - 1) * lineHeight;
                int segStart;
                int segEnd;
                for(int i = 0; i < numSegments; i++)
                {
                    drawY = startDrawY + i * lineHeight + scrollOffset;
                    // Only mode 0 applies the time-driven scrollOffset; other modes draw the rows
                    // in fixed places.
                    if(scrollMode != 0)
                        drawY = startDrawY + i * lineHeight;
                    // wordIndices holds the cumulative end offset of each wrapped row, so row i
                    // runs from the previous end to its own; Math.min keeps the end within the
                    // string.
                    segStart = i > 0 ? LyricParser2.wordIndices[currentLine][i - 1] : 0;
                    segEnd = LyricParser2.wordIndices[currentLine][i];
                    String segText = lineText.substring(segStart, Math.min(lineText.length(), segEnd));
                    g.drawString(segText, drawX, drawY, Graphics.BOTTOM | Graphics.HCENTER);
                }

                // Lines shown on each side of the current one, e.g. maxVisibleLines 5 gives 2.
                int halfVisible = (maxVisibleLines - 1) / 2;
                if(lineIndex > 0)
                {
                    int backY = drawY;
                    int minLine = Math.max(0, currentLine - halfVisible);
                    for(int i = currentLine; i > minLine;)
                    {
                        // Steps back over the rows of both line i-1 and line i, then walks forward
                        // row by row. Example: line i has 2 rows and i-1 has 1, lineHeight 20:
                        // backY goes back 60 and forward 20, landing 40 above line i's last row,
                        // just above its first.
                        backY -= (LyricParser2.wordCounts[i - 1] + LyricParser2.wordCounts[i]) * lineHeight;
                        String backText = LyricParser2.lines[i - 1];
                        int backSegments = LyricParser2.wordCounts[i - 1];
                        int j = 0;
                        while(j < backSegments)
                        {
                            backY += lineHeight;
                            int backStart = j > 0 ? LyricParser2.wordIndices[i - 1][j - 1] : 0;
                            int backEnd = LyricParser2.wordIndices[i - 1][j];
                            String backSegText = backText.substring(backStart, Math.min(backText.length(), backEnd));
                            g.setColor(colorNormal);
                            g.drawString(backSegText, drawX, backY, Graphics.BOTTOM | Graphics.HCENTER);
                            j++;
                        }
                        i--;
                    }

                }
                if(currentLine + 1 < LyricParser2.lines.length)
                {
                    // Later lines continue downward from the last drawn row of the current line,
                    // one lineHeight per row.
                    int fwdY = drawY;
                    int maxLine = Math.min(LyricParser2.lines.length - 1, currentLine + halfVisible);
                    for(int i = currentLine; i < maxLine;)
                    {
                        String fwdText = LyricParser2.lines[i + 1];
                        int fwdSegments = LyricParser2.wordCounts[i + 1];
                        int k = 0;
                        while(k < fwdSegments)
                        {
                            fwdY += lineHeight;
                            int fwdStart = k > 0 ? LyricParser2.wordIndices[i + 1][k - 1] : 0;
                            int fwdEnd = LyricParser2.wordIndices[i + 1][k];
                            String fwdSegText = fwdText.substring(fwdStart, Math.min(fwdText.length(), fwdEnd));
                            g.setColor(colorNormal);
                            g.drawString(fwdSegText, drawX, fwdY, Graphics.BOTTOM | Graphics.HCENTER);
                            k++;
                        }
                        i++;
                    }

                }
                g.setClip(prevClipX, prevClipY, prevClipW, prevClipH);
                break;
            }
        }
        g.setClip(prevClipX, prevClipY, prevClipW, prevClipH);
    }

	/**
	 * KRC variant: LyricParser.lines[l] is an array of words, breakIndices[l][k] is the inclusive
	 * index of the last word in row k, and segmentWidths gives each row's pixel width for
	 * centring. Rows of the current line are painted with word-level highlight.
	 */
	private void drawKrc(Graphics g, int areaX, int areaY, int areaW, int areaH, int maxVisibleLines, int colorNormal, int colorHighlight)
    {
        int prevClipX = g.getClipX();
        int prevClipY = g.getClipY();
        int prevClipW = g.getClipWidth();
        int prevClipH = g.getClipHeight();
        g.setClip(areaX, areaY, areaW, areaH);
        int drawY = 0;
        int currentLine = Math.max(0, lineIndex);
        switch(scrollMode)
        {
        default:
            break;

        case 0:
            if(lineIndex < 0)
                scrollOffset = lineHeight * LyricParser.segmentCounts[currentLine];
            // Mode 0 starts the current line segmentCounts rows above the centre, shifted down by
            // scrollOffset, which updateKrc shrinks toward 0 as the next line's time approaches.
            drawY = (areaY + (areaH >> 1) - LyricParser.segmentCounts[currentLine] * lineHeight) + scrollOffset;
            break;

        case 1:
        case 2:
            if(lineIndex < 0)
                segmentOffset = lineHeight;
            // Modes 1 and 2 start one row above the centre plus segmentOffset, which starts at
            // lineHeight for a new line and shrinks by 2 px per update.
            drawY = ((areaY + (areaH >> 1)) - lineHeight) + segmentOffset;
            break;

        case 3:
            // Mode 3 moves the block up by segmentIndex rows so the row being sung sits at the top
            // of the area.
            if(segmentIndex > 0 && wordIndex != 0)
                drawY = areaY - segmentIndex * lineHeight;
            else
                drawY = areaY;
            break;
        }
        g.setFont(font);
        int numSegments = LyricParser.segmentCounts[currentLine];
        for(int i = 0; i < numSegments; i++)
        {
            int segEnd = LyricParser.breakIndices[currentLine][i] + 1;
            // Subtraction binds tighter than >>, so this is half of (areaW minus row width), which
            // centres the row.
            int drawX = areaX + (areaW - LyricParser.segmentWidths[currentLine][i] >> 1);
            StringBuffer normalText = new StringBuffer();
            String highlightText = "";
            int segStart = i == 0 ? 0 : LyricParser.breakIndices[currentLine][i - 1] + 1;
            for(int j = segStart; j < segEnd; j++)
            {
                normalText.append(LyricParser.lines[currentLine][j]);
                // highlightText becomes the row's text up to and including the current word, and
                // stays empty if that word lies in another row.
                if(j == wordIndex)
                    highlightText = normalText.toString();
            }

            // Rows not yet fully sung are drawn in the normal colour, then redrawn in highlight
            // through a clip of the sung prefix's width minus unsungWidth (e.g. 80 − 30 = 50 px).
            // Because clipRect only narrows the clip, it is reset to the area afterwards. Earlier
            // rows are drawn fully highlighted.
            if(i >= segmentIndex)
            {
                g.setColor(colorNormal);
                g.drawString(normalText.toString(), drawX, drawY, Graphics.TOP | Graphics.LEFT);
                g.setColor(colorHighlight);
                g.clipRect(drawX, drawY, measurer.stringWidth(highlightText) - unsungWidth, lineHeight);
                g.drawString(highlightText, drawX, drawY, Graphics.TOP | Graphics.LEFT);
                g.setClip(areaX, areaY, areaW, areaH);
            } else
            {
                g.setColor(colorHighlight);
                g.drawString(normalText.toString(), drawX, drawY, Graphics.TOP | Graphics.LEFT);
            }
            drawY += lineHeight;
        }

        int halfVisible = (maxVisibleLines - 1) / 2;
        int backY = drawY;
        g.setColor(colorNormal);
        if(lineIndex > 0)
        {
            backY = drawY;
            int minLine = Math.max(0, lineIndex - halfVisible);
            for(int i = lineIndex; i > minLine;)
            {
                // Text is top-anchored, and drawY sits just below the current line's last row.
                // Example: current line of 2 rows at Y leaves drawY at Y+40; subtracting (1+2)*20
                // puts a 1-row previous line at Y-20.
                backY -= (LyricParser.segmentCounts[i - 1] + LyricParser.segmentCounts[i]) * lineHeight;
                int backSegments = LyricParser.segmentCounts[i - 1];
                int j = 0;
                while(j < backSegments)
                {
                    int segStart = j == 0 ? 0 : LyricParser.breakIndices[i - 1][j - 1] + 1;
                    int segEnd = LyricParser.breakIndices[i - 1][j] + 1;
                    int drawX = areaX + (areaW - LyricParser.segmentWidths[i - 1][j] >> 1);
                    StringBuffer backText = new StringBuffer();
                    for(int k = segStart; k < segEnd; k++)
                        backText.append(LyricParser.lines[i - 1][k]);

                    g.drawString(backText.toString(), drawX, backY, Graphics.TOP | Graphics.LEFT);
                    backY += lineHeight;
                    j++;
                }
                i--;
            }

        }
        g.setColor(colorNormal);
        if(currentLine + 1 < LyricParser.lines.length)
        {
            // Later lines start right below the current line's last row.
            int fwdY = drawY;
            int maxLine = Math.min(LyricParser.lines.length - 1, currentLine + halfVisible);
            for(int i = currentLine; i < maxLine;)
            {
                int fwdSegments = LyricParser.segmentCounts[i + 1];
                int j = 0;
                while(j < fwdSegments)
                {
                    int segStart = j == 0 ? 0 : LyricParser.breakIndices[i + 1][j - 1] + 1;
                    int segEnd = LyricParser.breakIndices[i + 1][j] + 1;
                    int drawX = areaX + (areaW - LyricParser.segmentWidths[i + 1][j] >> 1);
                    StringBuffer fwdText = new StringBuffer();
                    for(int k = segStart; k < segEnd; k++)
                        fwdText.append(LyricParser.lines[i + 1][k]);

                    g.drawString(fwdText.toString(), drawX, fwdY, Graphics.TOP | Graphics.LEFT);
                    fwdY += lineHeight;
                    j++;
                }
                i++;
            }

        }
        g.setClip(prevClipX, prevClipY, prevClipW, prevClipH);
    }

	public final void updatePosition(long mediaTime)
	{
		if (!parsed || !enabled)
			return;
		// Media time is converted by CommonUtils.millisToSeconds and shifted by timeOffset; the
		// result is kept in position and compared against the parser timestamps.
		position = CommonUtils.millisToSeconds(mediaTime) + timeOffset;
		switch (lyricType)
		{
		case 0:
		default:
			break;

		case 1:
			updateLrc(position);
			break;

		case 2:
			updateKrc(position);
			break;
		}
	}

	/**
	 * Searches forward from lineIndex for the line whose interval [times[i], times[i+1]) contains
	 * the time. The last line runs to Long.MAX_VALUE, and at index -1 the interval is [0,
	 * times[0]). Because the search only moves forward, jumping to an earlier time keeps the
	 * current line until reset() is called.
	 */
	private void updateLrc(long time)
    {
        long timeStart = 0;
        long timeEnd = 0;
        int lineCount = LyricParser2.lines.length;
        for(int i = lineIndex; i < lineCount; i++)
        {
            timeStart = i < 0 ? 0 : LyricParser2.times[i];
            timeEnd = i == lineCount - 1 ? 0x7fffffffffffffffL : LyricParser2.times[i + 1];
            // The lineIndex != i check means a match on the current line changes nothing, so
            // marqueeTick is not restarted.
            if(time >= timeStart && time < timeEnd && lineIndex != i)
            {
                lineDuration = timeEnd - timeStart;
                lineIndex = i;
                marqueeTick = 0;
                break;
            }
        }

        if(lineIndex >= 0)
            if(lineDuration > 0L && lineIndex + 1 < lineCount)
            {
                long nextLineTime = LyricParser2.times[lineIndex + 1];
                // In mode 0 the offset is proportional to the time left. Example: 2 rows of 20 px,
                // lineDuration 4000, 1000 left gives 1000*2*20/4000 = 10 px; other modes use the
                // full height of the rows.
                scrollOffset = scrollMode == 0 ? (int)((nextLineTime - time) * LyricParser2.wordCounts[lineIndex] * lineHeight / lineDuration) : LyricParser2.wordCounts[lineIndex] * lineHeight;
                scrollRemain = LyricParser2.wordCounts[lineIndex] * lineHeight;
            } else
            if(scrollRemain > 0)
                scrollOffset = scrollRemain--;
    }

	/**
	 * KRC update in order: slide the row offset, find the current line, keep the last line once
	 * its last word has ended, set scrollOffset, find the current word, and compute unsungWidth.
	 * wordTimes are relative to lineTimes and have one entry more than the line's words, and
	 * lineTimes[i + 1] is read even for the last line.
	 */
	private void updateKrc(long time)
    {
        long timeStart = 0;
        int i = 0;

        if(lineIndex >= 0 && segmentSlideRemain > 0)
        {
            segmentSlideRemain -= 2;
            segmentOffset -= 2;
        }
        if(lineIndex < LyricParser.lines.length)
        {
            int lineCount = LyricParser.lines.length;
            // a new line may not start before the previous line's last word has ended
            long prevLineEndTime = 0;
            if(lineIndex > 0)
                prevLineEndTime = LyricParser.wordTimes[lineIndex][LyricParser.lines[lineIndex].length] + LyricParser.lineTimes[lineIndex];
            for(i = lineIndex; i < lineCount; i++)
            {
                timeStart = i < 0 ? 0 : LyricParser.lineTimes[i];
                long timeEnd = LyricParser.lineTimes[i + 1];
                if(time >= timeStart && time < timeEnd && time >= prevLineEndTime && lineIndex != i)
                {
                    lineDuration = timeEnd - timeStart;
                    lineIndex = i;
                    segmentIndex = 0;
                    wordIndex = 0;
                    // A new line starts one row low, with a full slide pending, for modes 1 and 2.
                    segmentOffset = lineHeight;
                    segmentSlideRemain = lineHeight;
                    break;
                }
            }

            // past the end of the last line: stay on the last line
            if(lineIndex > 0
               && time >= LyricParser.wordTimes[lineCount - 1][LyricParser.lines[lineCount - 1].length]
               + LyricParser.lineTimes[lineCount - 1])
            {
                lineIndex = lineCount - 1;
                wordIndex = 0;
            }
        }
        if(lineIndex >= 0)
            if(lineDuration > 0L && lineIndex < LyricParser.lines.length)
            {
                long nextLineTime = LyricParser.lineTimes[lineIndex + 1];
                // Modes 1 and 2 keep the full height; modes 0 and 3 shrink it in proportion to the
                // time left before the next line, and it is 0 once that time has passed.
                scrollOffset = scrollMode != 0 && scrollMode != 3 ? LyricParser.segmentCounts[lineIndex] * lineHeight : nextLineTime >= time ? (int)((nextLineTime - time) * LyricParser.segmentCounts[lineIndex] * lineHeight / lineDuration) : 0;
            } else
            {
                scrollOffset = LyricParser.segmentCounts[lineIndex] * lineHeight;
            }
        if(lineIndex >= 0)
        {
            long lineStart = LyricParser.lineTimes[lineIndex];
            // Word search also runs forward from wordIndex; the loop ends with i equal to the word
            // count when no interval matched.
            for(i = wordIndex; i < LyricParser.lines[lineIndex].length;)
            {
                timeStart = i < 0 ? 0 : LyricParser.wordTimes[lineIndex][i] + lineStart;
                long timeEnd = LyricParser.wordTimes[lineIndex][i + 1] + lineStart;
                if(time >= timeStart && time < timeEnd)
                {
                    if(i != wordIndex)
                    {
                        int k = 0;
                        for(int segmentCount = LyricParser.segmentCounts[lineIndex]; k < segmentCount; k++)
                        {
                            // Finds the row holding word i. A word before a row's inclusive break
                            // index stays in that row. The row's last word also restarts the
                            // slide, snapping segmentOffset to 0 if a slide was still running.
                            if(i < LyricParser.breakIndices[lineIndex][k])
                            {
                                segmentIndex = k;
                                break;
                            }
                            if(i == LyricParser.breakIndices[lineIndex][k])
                            {
                                if(segmentSlideRemain != 0)
                                    segmentOffset = 0;
                                segmentSlideRemain = lineHeight;
                                segmentIndex = k;
                                break;
                            }
                        }

                    }
                    wordDuration = timeEnd - timeStart;
                    wordIndex = i;
                    break;
                }
                i++;
            }

            // Past the last word's interval the highlight stays on the final word.
            if(i >= LyricParser.lines[lineIndex].length)
                wordIndex = LyricParser.lines[lineIndex].length - 1;
            if(wordDuration > 0L && wordIndex < LyricParser.lines[lineIndex].length)
                unsungWidth = (int)((LyricParser.wordTimes[lineIndex][wordIndex + 1] + lineStart - time) * SMALL_FONT.stringWidth(LyricParser.lines[lineIndex][wordIndex]) / wordDuration);
            else
                unsungWidth--;
        }
    }

	/**
	 * Static setter; the new mode applies to every instance from the next update and draw.
	 */
	public static void setScrollMode(int mode)
	{
		scrollMode = mode;
	}

	/**
	 * Synchronized. Drops the previous lyric's tables according to the old lyricType before
	 * parsing the new one, so lyricType must still describe the old data at this point.
	 * lineHeightHint is not read; lineHeight comes from the skin.
	 */
	public final synchronized void loadLyric(String path,
			int drawAreaWidth, int lineHeightHint)
	{

		parsed = false;
		lyricPath = path;
		if (lyricType == 1)
		{
			if (LyricParser2.tags != null)
			{
				for (int i = 0; i < LyricParser2.tags.length; i++)
					LyricParser2.tags[i] = null;
				LyricParser2.tags = null;
			}
			if (LyricParser2.lines != null)
			{
				for (int i = 0; i < LyricParser2.lines.length; i++)
					LyricParser2.lines[i] = null;
				LyricParser2.lines = null;
			}
			LyricParser2.times = null;
			if (LyricParser2.wordIndices != null)
			{
				for (int i = 0; i < LyricParser2.wordIndices.length; i++)
					LyricParser2.wordIndices[i] = null;
				LyricParser2.wordIndices = null;
			}
			LyricParser2.wordCounts = null;
			System.gc();
		} else if (lyricType == 2)
			LyricParser.clear();
		SettingsScreen.applyFont();
		if (measurer != null)
			measurer.clear();

		// Built after SettingsScreen.applyFont(), with whatever font holds at that moment, so
		// widths match the font used to wrap the rows below.
		measurer = new GlyphWidthCache(font);
		boolean loaded = false;

		if (path.endsWith(".lrc"))
		{
			lyricType = TYPE_LRC;
			if (loaded = LyricParser2.loadLyric(path))
			{

				LyricParser2.wordIndices = new int[LyricParser2.lines.length][];
				LyricParser2.wordCounts = new int[LyricParser2.lines.length];
				for (int k = 0, lineCount = LyricParser2.lines.length; k < lineCount; k++)
				{

					// Each LRC line is wrapped to drawAreaWidth, breaking at the listed space,
					// punctuation and full-width punctuation characters.
					Vector rows = CommonUtils.wrapText(
							LyricParser2.lines[k], font, drawAreaWidth,
							" /,.!?，。！？");
					LyricParser2.wordCounts[k] = rows.size();
					LyricParser2.wordIndices[k] = new int[rows.size()];
					for (int row = 0, rowCount = rows.size(); row < rowCount; row++)
						LyricParser2.wordIndices[k][row] = ((String) rows
								.elementAt(row)).length() + (row > 0 ? LyricParser2.wordIndices[k][row - 1] : 0);
					rows.removeAllElements();
				}
			}
		} else if (path.endsWith(".krc"))
		{
			lyricType = TYPE_KRC;
			// A KRC file counts as loaded only if both load and layout succeed.
			if (loaded = LyricParser.load(path))
				loaded = LyricParser.layout(drawAreaWidth, font);
		} else
		{
			loaded = false;
			// Other extensions set lyricType -1, which draw and updatePosition ignore.
			lyricType = -1;
		}

		// lineHeight is the skin's lyric font height when that is above 20, and 20 otherwise.
		if (20 < SkinLoader.fontHeights[SkinLoader.lyricsDefValues[1]])
			lineHeight = SkinLoader.fontHeights[SkinLoader.lyricsDefValues[1]];
		else
		{
			lineHeight = 20;
		}
		reset();
		timeOffset = 0;

		if (loaded)
		{
			parsed = true;
			enabled = true;
		} else
		{
			// On failure the file at lyricPath is deleted and tip 18 is shown.
			deleteLyricFile();
			Notifier.show(GlobalState.tipTexts[18]);
		}
	}

	/**
	 * Disables the view and deletes the file at lyricPath. Without unicode file names the path
	 * first goes through CommonUtils.buildFilePath with false, where fetchLyric uses true.
	 */
	public final void deleteLyricFile()
	{
		if (lyricPath != null)
		{
			parsed = false;
			enabled = false;
			if (GlobalState.unicodeFileNames)
			{
				FileUtil.deleteFile(lyricPath);
			} else
			{
				String cachedPath = CommonUtils
						.buildFilePath(lyricPath, false);
				FileUtil.deleteFile(cachedPath);
			}
		}
	}

	/**
	 * Download modes 2 and 3 skip the local search. preferredType 0 tries only krc, 2 tries krc
	 * and then lrc, and any other value tries only lrc. Each candidate is checked beside the media
	 * file and then in the lyrics folder under GlobalState.lyricsRoot, and the first hit is loaded
	 * synchronously.
	 */
	public final void fetchLyric(MediaFile mediaFile, long duration,
			int preferredType, int downloadMode)
	{
		if (mediaFile == null)
			return;
		boolean tryKrc = false;

		// look for a local lyric file first; fall back to downloading when none is found
		if (downloadMode != 2 && downloadMode != 3)
		{
			if (preferredType == 0 || preferredType == 2)
				tryKrc = true;
			do
			{
				String lyricPath = CommonUtils.replaceExtension(mediaFile.getPath(),
						(!tryKrc) ? "lrc" : "krc");
				if (!GlobalState.unicodeFileNames)
					lyricPath = CommonUtils.buildFilePath(lyricPath, true);
				if (FileUtil.fileExists(lyricPath))
				{
					loadLyric(lyricPath, SkinLoader.lyricsDefValues[2], 20);
					return;
				}
				String kugouPath = CommonUtils.replaceDirectory(lyricPath,
						GlobalState.lyricsRoot + "KuGou/lyrics/");
				if (FileUtil.fileExists(kugouPath))
				{
					loadLyric(kugouPath, SkinLoader.lyricsDefValues[2], 20);
					return;
				}
				if (preferredType != 2 || !tryKrc)
					break;
				tryKrc = false;
			} while (true);
		}
		// When an update is required, downloading is refused with tip 11; with networking disabled
		// it returns silently.
		if (GlobalState.updateRequired)
		{
			Notifier.show(GlobalState.tipTexts[11]);
			return;
		}
		if (!GlobalState.networkEnabled)
			return;
		// The download runs on its own max-priority thread; isIdle reports true once it has ended
		// or been dropped.
		loadThread = new Thread(new LyricsDownloadTask(this, mediaFile,
				preferredType, downloadMode, duration));
		if (loadThread != null)
		{
			loadThread.setPriority(Thread.MAX_PRIORITY);
			loadThread.start();
		}
	}

	public final void stop()
	{
		Notifier.clear();
		GlobalState.lyricsFetchMessage = "";
		lyricPath = null;
		// In scroll mode 2 the current lyric stays parsed and enabled after stop.
		if (scrollMode != 2)
		{
			parsed = false;
			enabled = false;
		}
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
		if (httpLoader != null)
			httpLoader.closeConnection();
		// Only the reference is cleared, so isIdle reports true from here on.
		if (loadThread != null)
			loadThread = null;
		GlobalState.fetchRunning = false;
	}

	public final boolean isIdle()
	{
		if (loadThread == null || !loadThread.isAlive())
			return true;
		return false;
	}

	/**
	 * Uses the media file's singer and song names when both are present, and the lookup fields
	 * otherwise. The URL carries that choice through fromId3Tags. Returns the parser's result, or
	 * null when the stream cannot be opened or any exception occurs, and closes the connection on
	 * both paths.
	 */
	private synchronized VersionInfo downloadLyric(MediaFile mediaFile)
	{
		VersionInfo result = null;
		boolean fromId3Tags = false;
		String filePath = mediaFile.getPath();
		String artist = mediaFile.getSingerName();
		String title = mediaFile.getSongName();

		if (artist == null || title == null)
		{
			artist = mediaFile.lookupArtist;
			title = mediaFile.lookupTitle;
		} else
			fromId3Tags = true;
		String apiUrl = ApiUrls.getKrcUrl(CommonUtils.getBaseName(filePath),
				artist, title, 24000, fromId3Tags);
		InputStream httpStream = null;
		try
		{
			if ((httpStream = httpLoader.openStream(apiUrl, null,
					GlobalState.accessPoint)) != null)
			{
				responseParser.parse(httpStream);
				result = responseParser.getResult();
				httpStream.close();
			}
		} catch (Exception e)
		{
			if (httpLoader != null)
				httpLoader.closeConnection();
			return result;
		}
		if (httpLoader != null)
			httpLoader.closeConnection();
		return result;
	}

	public final boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * Reads two uppercase hex digits per byte, e.g. "1F" gives 1*16 + 15 = 31; returns null for
	 * null input.
	 */
	public static byte[] hexToBytes(String hexText)
	{
		if (hexText == null)
			return null;
		byte data[] = null;
		String hexChars = "0123456789ABCDEF";
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try
		{
			for (int i = 0; i < hexText.length(); i += 2)
				bos.write((hexChars.indexOf(hexText.charAt(i)) << 4)
						+ hexChars.indexOf(hexText.charAt(i + 1)));
			bos.flush();
			data = bos.toByteArray();
			bos.close();
		} catch (UnsupportedEncodingException u)
		{
		} catch (IOException e)
		{
		}
		return data;
	}

	public final long getTimeOffset()
	{
		return timeOffset;
	}

	/**
	 * A changed offset resets the indices, so the forward-only search starts again from the first
	 * line.
	 */
	public final void setTimeOffset(long offset)
	{
		if (offset != timeOffset)
		{
			timeOffset = offset;
			reset();
		}
	}

	/**
	 * True only for data longer than 4 bytes whose first four bytes, decoded with the platform
	 * charset, equal "krc1".
	 */
	public static boolean isKrcData(byte lyricData[])
	{
		if (lyricData != null && lyricData.length > 4)
			if ((new String(lyricData, 0, 4)).equals("krc1"))
				return true;
		return false;
	}

	/**
	 * Static route to the private synchronized downloadLyric, which holds this view's lock while
	 * it runs.
	 */
	static VersionInfo requestLyric(LyricView view, MediaFile mediaFile)
	{
		return view.downloadLyric(mediaFile);
	}

	/**
	 * Exposes the view's private HttpClient to callers given only the view.
	 */
	static HttpClient getHttpLoader(LyricView view)
	{
		return view.httpLoader;
	}
}
