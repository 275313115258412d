import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class NoticeQueue
{
    private Vector items;
    private ItemCallback owner;

    public NoticeQueue(ItemCallback owner)
    {
        this.owner = owner;
        items = new Vector();
    }

    public final ScrollablePanel getFirst()
    {
        return items.isEmpty() ? null : (ScrollablePanel)items.elementAt(0);
    }

    public final boolean addPreset(int index)
    {
        if ((index < 0) || (index >= GlobalState.dialogTexts.length)) {
            return false;
        }
        if (items.size() >= 5) {
            return false;
        }

        String title = GlobalState.dialogTexts[index][0];
        String text = GlobalState.dialogTexts[index][1];
        String leftLabel = null;
        String rightLabel = null;
        if (GlobalState.dialogTexts[index].length >= 3) leftLabel = GlobalState.dialogTexts[index][2];
        if (GlobalState.dialogTexts[index].length >= 4) rightLabel = GlobalState.dialogTexts[index][3];

        ScrollablePanel first = getFirst();
        if ((first != null) && (first.state == 3))
        {
            if (items.size() > 0) items.removeElementAt(0);
            first.state = 4;
        }

        items.addElement(new ScrollablePanel(title, text, leftLabel, rightLabel, SkinLoader.messageBoxValues[0]));

        getFirst().yOffset = (SkinLoader.dialogBg.getHeight() - 20);
        getFirst().state = 1;
        return true;
    }

    public final void addItem(ScrollablePanel p)
    {
        if (items.size() >= 5) return;

        ScrollablePanel first = getFirst();
        if ((first != null) && (first.state == 3))
        {
            if (items.size() > 0) items.removeElementAt(0);
            first.state = 4;
        }

        items.addElement(p);

        getFirst().yOffset = (SkinLoader.dialogBg.getHeight() - 20);
        getFirst().state = 1;
    }

    public final void paint(Graphics g, int width, int height, int screenWidth, int screenHeight)
    {
        if (items.size() > 0)
            ((ScrollablePanel)items.elementAt(0)).paint(g, width, height, screenWidth, screenHeight);
    }

    public final void handleKey(int key)
    {
        if (!GlobalState.progressVisible) {
            GlobalState.keyBuffer[Math.min(GlobalState.keyBuffer.length - 1, GlobalState.keyCount++)] = (byte)key;
        }
        if (key == -1 && items.size() > 0)
        {
            getFirst().scrollUp();
        }
        else if (key == -2 && items.size() > 0)
        {
            getFirst().scrollDown();
        }
        else if (items.size() > 0)
        {
            owner.onItemAction((ScrollablePanel)items.elementAt(0), key);
        }
    }

    public final void removeTop()
    {
        if (getFirst().state == 4)
        {
            if (items.size() > 0) items.removeElementAt(0);
        }
        else if (items.size() > 1)
        {
            items.removeElementAt(0);

            getFirst().state = 4;
        }
        else
        {
            getFirst().state = 3;
        }
    }

    public final boolean hasItems()
    {
        return items.size() > 0;
    }
}
