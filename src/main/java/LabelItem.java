/*
 * Draws a one-line label: an optional image centred in the item, then a row of main text,
 * secondary text and a small marker image. The row is positioned by align, where 1 is left, 2 is
 * right and 3 is centred. While focused and left-aligned, a row wider than the item creeps left
 * one pixel per paint and then jumps back. Arrow and select key codes are turned into named events
 * for the listener.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LabelItem extends BaseComponent
{
    private Font font = null;
    public String text;
    private String subText;
    String url;
    private int textColor;
    private int subTextColor;
    private Image icon;
    private Image trailingIcon;
    private int scrollOffset;

    /**
     * Loaded by the first constructor call and shared by every label; stays null if loading
     * throws.
     */
    private static Image[] trailingIcons = null;

    /**
     * 1 left, 2 right, 3 centred, as read by paint.
     */
    private int align;

    public final void setTextColor(int value)
    {
        textColor = value;
    }

    public final void setSubTextColor(int value)
    {
        subTextColor = value;
    }

    public final void setAlign(int value)
    {
        // Any other value is ignored and the previous alignment stays.
        if ((value == 1) || (value == 2) || (value == 3))
        {
            align = value;
        }
    }

    public final void setIcon(Image value)
    {
        icon = value;
    }

    public final void setFont(Font fnt)
    {
        if (fnt == null)
        {
            // A null font selects the skin's default font at index 26.
            fnt = SkinLoader.fonts[26];
        }
        font = fnt;
    }

    public LabelItem(String txt, Image image, int width, int height)
    {
        // Builds a label with no subtext or url.
        this(txt, null, null, image, 0, width, height);
    }

    private LabelItem(String text, String subText, String url, Image icon, int style, int width, int height)
    {
        extentX = width;
        extentY = height;
        this.text = text;
        this.subText = subText;
        this.url = url;
        setFont(null);
        textColor = 0;
        // Default subtext colour 0xCCCCCC.
        subTextColor = 13421772;
        setAlign(1);
        this.icon = icon;
        // Kind 0 does not touch the shared marker array, so this is safe to call before that array
        // is loaded below.
        setTrailingIcon(0);
        setFocused(false);
        if (trailingIcons == null)
        {
            try
            {
                trailingIcons = new Image[] { ImageUtils.loadImage("icon0"), ImageUtils.loadImage("icon1") };
            }
            catch (Exception e)
            {
            }
        }
    }

    public final void setSubText(String value)
    {
        subText = value;
    }

    public final void setTrailingIcon(int kind)
    {
        // Kinds 1 and 2 pick one of the two shared marker images; any other value leaves the
        // current marker unchanged.
        switch (kind)
        {
            case 0:
                trailingIcon = null; return;
            case 1:
                trailingIcon = trailingIcons[0];
                return;
            case 2:
                trailingIcon = trailingIcons[1];
                return;
        }
    }

    public final void paint(Graphics g)
    {
        // The clip is set to the parent bounds and then narrowed to the item's own rectangle, so
        // drawing cannot spill outside either one.
        g.setClip(boundsX, boundsY, boundsWidth, boundsHeight);
        g.clipRect(originX, originY, extentX, extentY);
        g.setFont(font);

        if (icon != null)
        {
            g.drawImage(icon, originX + extentX / 2, originY + extentY / 2, Graphics.VCENTER | Graphics.HCENTER);
        }

        // scrollOffset is zero or negative, and it shifts the row left while scrolling.
        int tx = originX + scrollOffset;
        int ty = originY + (extentY - font.getHeight()) / 2;
        // The row width adds a 2 px gap before each extra part; for example, text 40 + subtext 30
        // + marker 8 gives 40 + 2 + 30 + 2 + 8 = 82.
        int totalWidth = 0;
        if (text != null)
        {
            totalWidth += font.stringWidth(text);
        }
        if (subText != null)
        {
            totalWidth += 2 + font.stringWidth(subText);
        }
        if (trailingIcon != null)
        {
            totalWidth += 2 + trailingIcon.getWidth();
        }

        if (text != null)
        {
            g.setColor(textColor);
            switch (align)
            {
                case 2:
                    // Right alignment starts at extentX - totalWidth, so a width of 100 and a row
                    // of 82 start 18 px in.
                    tx += extentX - totalWidth;
                    break;
                case 3:
                    tx += (extentX - totalWidth) / 2;
            }

            g.drawString(text, tx, ty, Graphics.TOP | Graphics.LEFT);

            tx += font.stringWidth(text);
            if (subText != null)
            {
                tx += 2;
                g.setColor(subTextColor);
                g.drawString(subText, tx, ty, Graphics.TOP | Graphics.LEFT);
                tx += font.stringWidth(subText);
            }
            if (trailingIcon != null)
            {
                tx += 2;
                g.drawImage(trailingIcon, tx, originY + extentY / 2, Graphics.VCENTER | Graphics.LEFT);
            }

            // left-aligned text wider than the item scrolls while the item is focused
            if ((isFocused()) && (align == 1))
            {
                // Each paint moves the row 1 px left. With extentX 100 and a total of 130, the
                // offset reaches -33, where 130 - 33 = 97 < 98, and it resets to 0.
                if (totalWidth > extentX)
                {
                    scrollOffset -= 1;
                    if (totalWidth + scrollOffset < extentX - 2)
                    {
                        scrollOffset = 0;
                    }
                }
                else
                {
                    scrollOffset = 0;
                }
            }
        }
        else if (subText != null)
        {
            g.setColor(subTextColor);
            switch (align)
            {
                case 1:
                    g.drawString(subText, tx, ty, Graphics.TOP | Graphics.LEFT);
                    break;
                case 2:
                    g.drawString(subText, originX + extentX, ty, Graphics.TOP | Graphics.RIGHT);
                    break;
                case 3:
                    g.drawString(subText, originX + extentX / 2, ty, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    public final void onKey(int keyCode)
    {
        // Up (-1), down (-2) and select (-5) fire events; other keys are ignored.
        if (keyCode == -1)
        {
            fireEvent("none_prev", null);
        }
        else if (keyCode == -2)
        {
            fireEvent("none_next", null);
        }
        else if (keyCode == -5)
        {
            fireEvent("toogle", null);
        }
    }

    public final void setFocused(boolean value)
    {
        super.setFocused(value);
        // Losing focus resets the scroll, so the text starts at its left edge when it is next
        // shown.
        if (!value) scrollOffset = 0;
    }
}
