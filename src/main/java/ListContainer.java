/*
 * Keeps an ordered list of expandable items with one selected index, laid out as a vertical stack
 * that starts at a scrollable startY. New items get this container as their listener and its
 * current bounds. paint stacks the items with 5 px gaps, setting each originY and focusing only
 * the selected item.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class ListContainer implements ActionListener
{
    protected Vector items;
    protected int selectedIndex;
    private int startY;
    private int spacing = 5;
    private int left;
    private int top;
    private int width;
    private int height;

    public ListContainer()
    {
        items = new Vector();
        selectedIndex = 0;
        startY = 0;
    }

    public final void setBounds(int left, int top, int width, int height)
    {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;

        // New bounds reset both selection and scroll to the top.
        selectedIndex = 0;
        startY = top;
    }

    public final void addItem(ExpandableItem item)
    {
        item.setListener(this);
        // Items copy the bounds at add time, so setBounds must come before addItem.
        item.setBounds(left, top, width, height);
        items.addElement(item);
    }

    public final void clear()
    {
        items.removeAllElements();
        selectedIndex = 0;
        startY = top;
    }

    public final void paint(Graphics g, int width)
    {
        int count = items.size();
        // With startY 0 and items 20 and 30 high, the two items get originY 5 and 5 + 20 + 5 = 30.
        int y = startY + spacing;
        for (int i = 0; i < count; i++)
        {
            ExpandableItem item = (ExpandableItem)items.elementAt(i);
            item.originY = y;
            if (i == selectedIndex)
                item.setFocused(true);
            else
                item.setFocused(false);
            item.paint(g);
            y += item.computeHeight() + spacing;
        }
    }

    public final int getStartY()
    {
        return startY;
    }

    public final void setStartY(int value)
    {
        startY = value;
    }

    public final void scroll(int delta)
    {
        // The delta is applied with no clamping.
        startY += delta;
    }

    public final void setSelectedIndex(int index)
    {
        // Out-of-range indices are ignored.
        if ((index < 0) || (index >= items.size())) return;
        selectedIndex = index;
    }

    public final ExpandableItem getSelected()
    {
        // Returns null for an empty list; otherwise it relies on selectedIndex being in range.
        if (items.size() <= 0) return null;
        return (ExpandableItem)items.elementAt(selectedIndex);
    }

    public final int getSelectedIndex()
    {
        return selectedIndex;
    }
}
