import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollablePanel
{
    public boolean highlighted;
    public String name;
    public int yOffset;
    public int state = 0;
    private ItemRecord[][] lines;
    private Font font;
    private Font savedFont;
    private ImageFrame menu;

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
    private Image[] images;

    public ScrollablePanel(String title, String content, String startText, String endText, int baseSorting)
    {
        this.title = title;
        text = content;
        leftLabel = startText;
        rightLabel = endText;
        font = SkinLoader.fonts[baseSorting];
        lineHeight = (baseLineHeight = SkinLoader.fontHeights[baseSorting]);
        highlighted = false;
        menu = SkinLoader.dialogBg;
        images = SkinLoader.toolbarIcons;
    }

    public final void paint(Graphics target, int x, int y, int width, int height)
    {
        savedClipX = target.getClipX();
        savedClipY = target.getClipY();
        savedClipWidth = target.getClipWidth();
        savedClipHeight = target.getClipHeight();
        savedFont = target.getFont();
        target.setFont(font);
        target.setClip(0, 0, width, GlobalState.displayHeight - SkinLoader.bottombarBg.getHeight());
        if (menu != null)
        {
            CommonUtils.drawImage(menu, x, y + yOffset, target);
        }

        target.translate(0, yOffset);

        target.setColor(GlobalState.progressVisible ? SkinLoader.messageBoxValues[1] : 16777215);
        if (title != null)
        {
            target.drawString(title, SkinLoader.messageBoxValues[5], SkinLoader.messageBoxValues[6], SkinLoader.messageBoxValues[7]);
        }
        target.setColor(GlobalState.progressVisible ? SkinLoader.messageBoxValues[2] : 16777215);
        if ((text != null) && (text.hashCode() != lastTextHash))
        {
            lineCount = 0;
            maxScroll = (scrollLine = 0);
            scrollable = false;
            textWidth = (width - 6);
            viewHeight = SkinLoader.messageBoxValues[11];

            String fullText = text;
            int defaultColor = 16777215;

            // split the text into plain and [color=...]...[/color] segments
            Vector segments = new Vector();
            int index = 0;
            int textLen = fullText.length();
            int end = -1;

            while (end < textLen)
            {

                int startTag = fullText.indexOf("[color=", index);
                if (startTag == -1)
                {
                    ItemRecord remaining = new ItemRecord(this);
                    remaining.name = fullText.substring(index);
                    remaining.sortIndex = 16777215;
                    segments.addElement(remaining);
                    break;
                }

                if (startTag > index)
                {
                    ItemRecord before = new ItemRecord(this);
                    before.name = fullText.substring(index, startTag);
                    before.sortIndex = 16777215;
                    segments.addElement(before);
                }


                int endTagBracket = fullText.indexOf("]", startTag);
                String colorCode = fullText.substring(startTag + 1, endTagBracket);


                int closeTag = fullText.indexOf("[/color]", endTagBracket + 1);

                String coloredText = fullText.substring(endTagBracket + 1, closeTag);


                ItemRecord cm1 = new ItemRecord(this);
                cm1.name = coloredText;
                cm1.sortIndex = Integer.parseInt(colorCode.substring(8), 16);
                segments.addElement(cm1);

                end = closeTag + 8;
                index = end;
            }

            this.lines = wrapLines(segments, font, width - 40);


            lineCount = lines.length;
            scrollable = ((lineCount) * lineHeight > viewHeight);
            if (scrollable) maxScroll = ((lineCount * lineHeight + lineHeight - 1 - viewHeight) / lineHeight);
            lastTextHash = text.hashCode();
        }
        target.setFont(font);

        target.clipRect(SkinLoader.messageBoxValues[8] - 1, SkinLoader.messageBoxValues[9], SkinLoader.messageBoxValues[10], SkinLoader.messageBoxValues[11]);
        if ((lines.length == 1) && (lines[0].length == 1))
        {
            target.setColor(lines[0][0].sortIndex);
            target.drawString(lines[0][0].name, x + width / 2, SkinLoader.messageBoxValues[9] - scrollLine * lineHeight, 17);
        }
        else
        {
            for (int i = 0; i < lines.length; i++)
            {
                drawRow(lines[i], target, x + SkinLoader.messageBoxValues[8], SkinLoader.messageBoxValues[9] + i * lineHeight - scrollLine * lineHeight);
            }
        }
        target.setClip(x, y, width, height);
        drawScrollBar(target, x - 14, SkinLoader.messageBoxValues[9]);

        target.translate(0, -target.getTranslateY());
        target.setClip(0, 0, GlobalState.displayWidth, GlobalState.displayHeight);
        if (leftLabel != null) drawSoftkey(leftLabel, target, 0);
        if (rightLabel != null) drawSoftkey(rightLabel, target, 1);

        target.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
        if (savedFont != null) target.setFont(savedFont);
    }

    private static void drawRow(ItemRecord[] row, Graphics target, int x, int y)
    {
        if (row == null) return;
        Font currentFont = target.getFont();

        for (int i = 0; i < row.length; i++)
        {
            target.setColor(row[i].sortIndex);
            target.drawString(row[i].name, x, y, 20);
            x += currentFont.stringWidth(row[i].name);
        }
    }

    private void drawSoftkey(String key, Graphics target, int side)
    {
        int imageIndex = -1;
        if (key.equals("选择")) imageIndex = 1;
        else if (key.equals("确定")) imageIndex = 4;
        else if (key.equals("返回")) imageIndex = 3;
        else if (key.equals("取消")) imageIndex = 2;
        else if (key.equals("刷新")) imageIndex = 5;
        else if (key.equals("退出")) imageIndex = 6;
        else if (key.equals("订购")) imageIndex = 8;
        else if (key.equals("本曲彩铃")) imageIndex = 11;
        if ((images != null) && (imageIndex >= 0) && (imageIndex < images.length) && (images[imageIndex] != null))
        {
            if (side == 0)
            {
                target.setClip(SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], images[imageIndex].getWidth(), images[imageIndex].getHeight());
                target.drawImage(images[imageIndex],
                        SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
            }
            else
            {
                int x = GlobalState.displayWidth - images[imageIndex].getWidth() - SkinLoader.bottombarMenuIconValues[0];
                target.setClip(x, SkinLoader.bottombarMenuIconValues[1], images[imageIndex].getWidth(), images[imageIndex].getHeight());
                target.drawImage(images[imageIndex], x, SkinLoader.bottombarMenuIconValues[1], 20);
            }
        }
        else
        {
            target.setFont(SkinLoader.fonts[26]);
            target.setClip(0, SkinLoader.bottombarMenuIconValues[1], GlobalState.displayWidth, GlobalState.displayHeight - SkinLoader.bottombarMenuIconValues[1]);
            target.setColor(16777215);
            target.drawString(key, side == 0 ? 10 : GlobalState.displayWidth - SkinLoader.fonts[26].stringWidth(key) - 10,
                    SkinLoader.bottombarMenuIconValues[1], 20);
        }
    }

    private void drawScrollBar(Graphics target, int x, int y)
    {
        while (scrollScale * maxScroll > viewHeight - 24)
        {
            scrollScale = (byte)(scrollScale - 1);
        }

        thumbHeight = ((short)(viewHeight - 14 - maxScroll * scrollScale));
        if (thumbHeight < 10) thumbHeight = 10;

        if ((thumbHeight < viewHeight) && (maxScroll > 0))
        {
            target.setColor(16777215);
            target.drawLine(x + textWidth + 3, y + 1, x + textWidth + 3, y + 1);
            target.drawLine(x + textWidth + 2, y + 2, x + textWidth + 4, y + 2);
            target.drawLine(x + textWidth + 1, y + 3, x + textWidth + 5, y + 3);
            target.drawLine(x + textWidth + 1, y + viewHeight - 3, x + textWidth + 5, y + viewHeight - 3);
            target.drawLine(x + textWidth + 2, y + viewHeight - 2, x + textWidth + 4, y + viewHeight - 2);
            target.drawLine(x + textWidth + 3, y + viewHeight - 1, x + textWidth + 3, y + viewHeight - 1);


            target.setColor(16777215);
            target.fillRect(x + textWidth + 2, y + 7 + scrollLine * scrollScale, 3, thumbHeight);
        }
    }

    public final void scrollUp()
    {
        if (scrollable)
        {
            scrollLine = (--scrollLine < 0 ? 0 : scrollLine);
        }
    }

    public final void scrollDown()
    {
        if (scrollable)
        {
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

    private ItemRecord[][] wrapLines(Vector segments, Font font, int maxWidth)
    {
        ItemRecord[][] result;

        (result = new ItemRecord[50][])[0] = null;


        Vector tempRow = new Vector();

        int currentWidth = 0;
        int lastRowIndex = 0;

        String current = "";


        for (int i = 0; i < segments.size(); i++)
        {
            ItemRecord segment = (ItemRecord)segments.elementAt(i);
            char[] chars = segment.name.toCharArray();

            for (int j = 0; j < chars.length; j++)
            {
                char c = chars[j];
                int charWidth = font.charWidth(c);

                if ((currentWidth + charWidth > maxWidth) || (c == '\n'))
                {
                    ItemRecord cm = new ItemRecord(this);
                    cm.name = current;
                    cm.sortIndex = segment.sortIndex;
                    tempRow.addElement(cm);
                    currentWidth = 0;
                    current = "";
                    if (c != '\n') j--;
                    result[lastRowIndex] = new ItemRecord[tempRow.size()];
                    for (int k = 0; k < result[lastRowIndex].length; k++)
                    {
                        result[lastRowIndex][k] = ((ItemRecord)tempRow.elementAt(k));
                    }

                    lastRowIndex++;

                    tempRow.removeAllElements();
                }
                else
                {
                    current = new StringBuffer(String.valueOf(current)).append(c).toString();
                    currentWidth += charWidth;
                }
            }

            ItemRecord cm = new ItemRecord(this);
            cm.name = current;
            cm.sortIndex = segment.sortIndex;
            tempRow.addElement(cm);
            current = "";
        }


        if (tempRow.size() != 0)
        {
            result[lastRowIndex] = new ItemRecord[tempRow.size()];
            for (int j = 0; j < result[lastRowIndex].length; j++)
            {
                result[lastRowIndex][j] = ((ItemRecord)tempRow.elementAt(j));
            }
            lastRowIndex++;
        }


        ItemRecord[][] finalResult = new ItemRecord[lastRowIndex][];
        for (int i = 0; i < lastRowIndex; i++)
        {
            finalResult[i] = new ItemRecord[result[i].length];

            for (int j = result[i].length - 1; j >= 0; j--)
            {
                finalResult[i][j] = result[i][j];
                result[i][j] = null;
            }
            result[i] = null;
        }

        return finalResult;
    }
}
