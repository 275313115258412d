/*
 * Draws a dialog panel over the skin's dialog background: a title, colour-tagged body text, a
 * scroll bar and two softkey labels. The body is parsed and wrapped inside paint whenever the
 * text's hash changes, giving rows of coloured segments. scrollUp and scrollDown move scrollLine
 * between 0 and maxScroll, and paint shifts the rows up by that many line heights. yOffset moves
 * the whole panel vertically. paint restores the caller's clip and font when it finishes.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollablePanel
{
    public boolean hasLink;
    public String linkUrl;
    public int yOffset;
    /**
     * Never read or written by this class; other classes such as NoticeQueue set it.
     */
    public int state = 0;
    /**
     * Rows of coloured segments built by paint; null until the first paint with non-null text.
     */
    private ItemRecord[][] lines;
    private Font font;
    private Font savedFont;
    private ImageFrame background;

    /**
     * Index of the first visible row, kept between 0 and maxScroll.
     */
    private int scrollLine = 0;
    private int maxScroll = 0;
    private int lineHeight;
    private int lineCount = 0;
    private int viewHeight = 100;
    private int textWidth = 100;
    private int savedClipX = 0;
    private int savedClipY = 0;
    private int savedClipWidth = 0;
    private int savedClipHeight = 0;
    /**
     * Pixels of thumb travel per scrolled row; drawScrollBar only ever lowers it, so it stays
     * reduced for later text.
     */
    private byte scrollScale = 7;
    private short thumbHeight = 0;
    private int baseLineHeight = 0;
    private int lastTextHash = -1;
    private boolean scrollable = false;
    private boolean active = false;
    private String title;
    private String text;
    private String leftLabel;
    private String rightLabel;
    private Image[] softkeyIcons;

    public ScrollablePanel(String title, String content, String leftText, String rightText, int fontIndex)
    {
        this.title = title;
        text = content;
        leftLabel = leftText;
        rightLabel = rightText;
        font = SkinLoader.fonts[fontIndex];
        // Both heights start at the skin's height for this font index.
        lineHeight = (baseLineHeight = SkinLoader.fontHeights[fontIndex]);
        hasLink = false;
        background = SkinLoader.dialogBg;
        softkeyIcons = SkinLoader.toolbarIcons;
    }

    public final void paint(Graphics target, int x, int y, int width, int height)
    {
        savedClipX = target.getClipX();
        savedClipY = target.getClipY();
        savedClipWidth = target.getClipWidth();
        savedClipHeight = target.getClipHeight();
        savedFont = target.getFont();
        target.setFont(font);
        // Clips to the screen above the bottom bar, so the panel never covers it.
        target.setClip(0, 0, width, GlobalState.displayHeight - SkinLoader.bottombarBg.getHeight());
        if (background != null)
        {
            CommonUtils.drawImage(background, x, y + yOffset, target);
        }

        // The title and body are drawn in panel coordinates shifted by yOffset; this is undone
        // before the softkeys are drawn.
        target.translate(0, yOffset);

        // Uses skin colours while progressVisible is set, and white (0xFFFFFF) otherwise.
        target.setColor(GlobalState.progressVisible ? SkinLoader.messageBoxValues[1] : 16777215);
        if (title != null)
        {
            target.drawString(title, SkinLoader.messageBoxValues[5], SkinLoader.messageBoxValues[6], SkinLoader.messageBoxValues[7]);
        }
        target.setColor(GlobalState.progressVisible ? SkinLoader.messageBoxValues[2] : 16777215);
        // Relayout happens only when the text's hash differs from the last laid-out one.
        if ((text != null) && (text.hashCode() != lastTextHash))
        {
            lineCount = 0;
            maxScroll = (scrollLine = 0);
            scrollable = false;
            textWidth = (width - 6);
            // The visible body height comes from skin entry 11, and textWidth positions the scroll
            // bar.
            viewHeight = SkinLoader.messageBoxValues[11];

            String fullText = text;
            int defaultColor = 16777215;

            // split the text into plain and [color=...]...[/color] segments
            Vector segments = new Vector();
            int index = 0;
            int textLen = fullText.length();
            int end = -1;

            // "Hi [color=0xFF0000]red[/color]!" gives the white segment "Hi ", then "red" in
            // 0xFF0000, then the white segment "!". Text ending right at [/color] adds no trailing
            // segment.
            while (end < textLen)
            {

                int startTag = fullText.indexOf("[color=", index);
                if (startTag == -1)
                {
                    ItemRecord remaining = new ItemRecord(this);
                    remaining.text = fullText.substring(index);
                    remaining.color = 16777215;
                    segments.addElement(remaining);
                    break;
                }

                if (startTag > index)
                {
                    ItemRecord before = new ItemRecord(this);
                    before.text = fullText.substring(index, startTag);
                    before.color = 16777215;
                    segments.addElement(before);
                }


                // Each "[color=" must be followed by "]" and "[/color]"; otherwise indexOf returns
                // -1 and substring throws.
                int openTagEnd = fullText.indexOf("]", startTag);
                String colorTag = fullText.substring(startTag + 1, openTagEnd);


                int closeTag = fullText.indexOf("[/color]", openTagEnd + 1);

                String coloredText = fullText.substring(openTagEnd + 1, closeTag);


                ItemRecord coloredPiece = new ItemRecord(this);
                coloredPiece.text = coloredText;
                // The hex value starts 8 characters into "color=...", so it must be written with a
                // 0x prefix, as in color=0xFF0000.
                coloredPiece.color = Integer.parseInt(colorTag.substring(8), 16);
                segments.addElement(coloredPiece);

                // "[/color]" is 8 characters long, so scanning resumes right after the closing
                // tag.
                end = closeTag + 8;
                index = end;
            }

            // Wrapping uses width - 40, which is narrower than textWidth.
            this.lines = wrapLines(segments, font, width - 40);


            lineCount = lines.length;
            scrollable = ((lineCount) * lineHeight > viewHeight);
            // maxScroll is the number of rows that overflow, rounded up; 10 rows of 16 px in a 100
            // px view give (160 + 15 - 100) / 16 = 4.
            if (scrollable) maxScroll = ((lineCount * lineHeight + lineHeight - 1 - viewHeight) / lineHeight);
            lastTextHash = text.hashCode();
        }
        target.setFont(font);

        target.clipRect(SkinLoader.messageBoxValues[8] - 1, SkinLoader.messageBoxValues[9], SkinLoader.messageBoxValues[10], SkinLoader.messageBoxValues[11]);
        // A single row with one segment is centred; anything else is drawn left-aligned at the
        // skin's x offset.
        if ((lines.length == 1) && (lines[0].length == 1))
        {
            target.setColor(lines[0][0].color);
            target.drawString(lines[0][0].text, x + width / 2, SkinLoader.messageBoxValues[9] - scrollLine * lineHeight, Graphics.TOP | Graphics.HCENTER);
        }
        else
        {
            for (int i = 0; i < lines.length; i++)
            {
                drawRow(lines[i], target, x + SkinLoader.messageBoxValues[8], SkinLoader.messageBoxValues[9] + i * lineHeight - scrollLine * lineHeight);
            }
        }
        // The clip is reset to the panel area before the scroll bar is drawn.
        target.setClip(x, y, width, height);
        drawScrollBar(target, x - 14, SkinLoader.messageBoxValues[9]);

        // Cancels all vertical translation, so the softkeys are drawn in screen coordinates.
        target.translate(0, -target.getTranslateY());
        target.setClip(0, 0, GlobalState.displayWidth, GlobalState.displayHeight);
        if (leftLabel != null) drawSoftkey(leftLabel, target, 0);
        if (rightLabel != null) drawSoftkey(rightLabel, target, 1);

        // Restores the caller's clip and font so later drawing is unaffected.
        target.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
        if (savedFont != null) target.setFont(savedFont);
    }

    private static void drawRow(ItemRecord[] row, Graphics target, int x, int y)
    {
        if (row == null) return;
        Font currentFont = target.getFont();

        for (int i = 0; i < row.length; i++)
        {
            target.setColor(row[i].color);
            target.drawString(row[i].text, x, y, Graphics.TOP | Graphics.LEFT);
            // Each segment starts where the previous one ended, measured in the current font.
            x += currentFont.stringWidth(row[i].text);
        }
    }

    private void drawSoftkey(String label, Graphics target, int side)
    {
        // Known labels map to fixed indices in the toolbar icons. An unknown label or a missing
        // icon falls back to white text in font 26, placed 10 px from its screen edge.
        int iconIndex = -1;
        if (label.equals("选择")) iconIndex = 1;
        else if (label.equals("确定")) iconIndex = 4;
        else if (label.equals("返回")) iconIndex = 3;
        else if (label.equals("取消")) iconIndex = 2;
        else if (label.equals("刷新")) iconIndex = 5;
        else if (label.equals("退出")) iconIndex = 6;
        else if (label.equals("订购")) iconIndex = 8;
        else if (label.equals("本曲彩铃")) iconIndex = 11;
        if ((softkeyIcons != null) && (iconIndex >= 0) && (iconIndex < softkeyIcons.length) && (softkeyIcons[iconIndex] != null))
        {
            // The left softkey sits at the skin offset; the right softkey mirrors it, using the
            // same offset from the right edge.
            if (side == 0)
            {
                target.setClip(SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], softkeyIcons[iconIndex].getWidth(), softkeyIcons[iconIndex].getHeight());
                target.drawImage(softkeyIcons[iconIndex],
                        SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], Graphics.TOP | Graphics.LEFT);
            }
            else
            {
                int x = GlobalState.displayWidth - softkeyIcons[iconIndex].getWidth() - SkinLoader.bottombarMenuIconValues[0];
                target.setClip(x, SkinLoader.bottombarMenuIconValues[1], softkeyIcons[iconIndex].getWidth(), softkeyIcons[iconIndex].getHeight());
                target.drawImage(softkeyIcons[iconIndex], x, SkinLoader.bottombarMenuIconValues[1], Graphics.TOP | Graphics.LEFT);
            }
        }
        else
        {
            target.setFont(SkinLoader.fonts[26]);
            target.setClip(0, SkinLoader.bottombarMenuIconValues[1], GlobalState.displayWidth, GlobalState.displayHeight - SkinLoader.bottombarMenuIconValues[1]);
            target.setColor(16777215);
            target.drawString(label, side == 0 ? 10 : GlobalState.displayWidth - SkinLoader.fonts[26].stringWidth(label) - 10,
                    SkinLoader.bottombarMenuIconValues[1], Graphics.TOP | Graphics.LEFT);
        }
    }

    private void drawScrollBar(Graphics target, int x, int y)
    {
        // Shrinks the per-row step until the thumb travel fits in viewHeight - 24; with viewHeight
        // 100 and maxScroll 12, 7 × 12 = 84 is too much, so the step becomes 6, giving 72.
        while (scrollScale * maxScroll > viewHeight - 24)
        {
            scrollScale = (byte)(scrollScale - 1);
        }

        // With those numbers the thumb is 100 - 14 - 72 = 14 px, and it never goes below 10.
        thumbHeight = ((short)(viewHeight - 14 - maxScroll * scrollScale));
        if (thumbHeight < 10) thumbHeight = 10;

        // The bar is drawn only when the text can scroll.
        if ((thumbHeight < viewHeight) && (maxScroll > 0))
        {
            target.setColor(16777215);
            // These lines draw small triangles at the top and bottom of the track.
            target.drawLine(x + textWidth + 3, y + 1, x + textWidth + 3, y + 1);
            target.drawLine(x + textWidth + 2, y + 2, x + textWidth + 4, y + 2);
            target.drawLine(x + textWidth + 1, y + 3, x + textWidth + 5, y + 3);
            target.drawLine(x + textWidth + 1, y + viewHeight - 3, x + textWidth + 5, y + viewHeight - 3);
            target.drawLine(x + textWidth + 2, y + viewHeight - 2, x + textWidth + 4, y + viewHeight - 2);
            target.drawLine(x + textWidth + 3, y + viewHeight - 1, x + textWidth + 3, y + viewHeight - 1);


            target.setColor(16777215);
            // The thumb starts below the 7 px top arrow area and moves one step per scrolled row.
            target.fillRect(x + textWidth + 2, y + 7 + scrollLine * scrollScale, 3, thumbHeight);
        }
    }

    public final void scrollUp()
    {
        if (scrollable)
        {
            // Clamped at the first row.
            scrollLine = (--scrollLine < 0 ? 0 : scrollLine);
        }
    }

    public final void scrollDown()
    {
        if (scrollable)
        {
            // Clamped at maxScroll, so the last row stays at the bottom of the view.
            scrollLine = (++scrollLine > maxScroll ? maxScroll : scrollLine);
        }
    }

    public final String getTitle()
    {
        return title;
    }

    public final String toString()
    {
        return text;
    }

    public final boolean hasLeftLabel()
    {
        return leftLabel != null;
    }

    public final boolean hasRightLabel()
    {
        return rightLabel != null;
    }

    /**
     * Wraps characters into rows no wider than maxWidth, and each row keeps its segments' colours.
     * A newline ends a row and is dropped. A character that does not fit is retried on the next
     * row through j--. With 6 px characters and a width of 20, "abcdef" becomes the rows "abc" and
     * "def".
     */
    private ItemRecord[][] wrapLines(Vector segments, Font font, int maxWidth)
    {
        ItemRecord[][] rows;

        (rows = new ItemRecord[50][])[0] = null;


        Vector rowSegments = new Vector();

        int currentWidth = 0;
        int rowCount = 0;

        String pendingText = "";


        for (int i = 0; i < segments.size(); i++)
        {
            ItemRecord segment = (ItemRecord)segments.elementAt(i);
            char[] chars = segment.text.toCharArray();

            for (int j = 0; j < chars.length; j++)
            {
                char c = chars[j];
                int charWidth = font.charWidth(c);

                if ((currentWidth + charWidth > maxWidth) || (c == '\n'))
                {
                    ItemRecord piece = new ItemRecord(this);
                    piece.text = pendingText;
                    piece.color = segment.color;
                    rowSegments.addElement(piece);
                    currentWidth = 0;
                    pendingText = "";
                    if (c != '\n') j--;
                    rows[rowCount] = new ItemRecord[rowSegments.size()];
                    for (int k = 0; k < rows[rowCount].length; k++)
                    {
                        rows[rowCount][k] = ((ItemRecord)rowSegments.elementAt(k));
                    }

                    rowCount++;

                    rowSegments.removeAllElements();
                }
                else
                {
                    pendingText = new StringBuffer(String.valueOf(pendingText)).append(c).toString();
                    currentWidth += charWidth;
                }
            }

            // Each segment's leftover text closes its piece, so a row can mix colours.
            ItemRecord piece = new ItemRecord(this);
            piece.text = pendingText;
            piece.color = segment.color;
            rowSegments.addElement(piece);
            pendingText = "";
        }


        if (rowSegments.size() != 0)
        {
            rows[rowCount] = new ItemRecord[rowSegments.size()];
            for (int j = 0; j < rows[rowCount].length; j++)
            {
                rows[rowCount][j] = ((ItemRecord)rowSegments.elementAt(j));
            }
            rowCount++;
        }


        // Copies the rows into an array of exactly rowCount entries and clears the temporary
        // references.
        ItemRecord[][] finalResult = new ItemRecord[rowCount][];
        for (int i = 0; i < rowCount; i++)
        {
            finalResult[i] = new ItemRecord[rows[i].length];

            for (int j = rows[i].length - 1; j >= 0; j--)
            {
                finalResult[i][j] = rows[i][j];
                rows[i][j] = null;
            }
            rows[i] = null;
        }

        return finalResult;
    }
}
