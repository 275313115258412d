/*
 * Queues up to five pop-up panels and shows only the head one. Each add resets the head's yOffset
 * and sets its state to 1. removeTop either drops the head or marks it with state 3 or 4. A head
 * left in state 3 is dropped by the next add. Keys scroll the head panel or go to the callback.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class NoticeQueue
{
    private Vector notices;
    private ItemCallback listener;

    public NoticeQueue(ItemCallback listener)
    {
        this.listener = listener;
        notices = new Vector();
    }

    public final ScrollablePanel getFirst()
    {
        return notices.isEmpty() ? null : (ScrollablePanel)notices.elementAt(0);
    }

    public final boolean addPreset(int index)
    {
        // Each dialogTexts row holds the title and body, then optionally the left and right
        // softkey labels.
        if ((index < 0) || (index >= GlobalState.dialogTexts.length)) {
            return false;
        }
        // A full queue rejects the add and returns false.
        if (notices.size() >= 5) {
            return false;
        }

        String title = GlobalState.dialogTexts[index][0];
        String text = GlobalState.dialogTexts[index][1];
        String leftLabel = null;
        String rightLabel = null;
        if (GlobalState.dialogTexts[index].length >= 3) leftLabel = GlobalState.dialogTexts[index][2];
        if (GlobalState.dialogTexts[index].length >= 4) rightLabel = GlobalState.dialogTexts[index][3];

        ScrollablePanel first = getFirst();
        // A head in state 3 is removed before appending, and that removed panel gets state 4.
        if ((first != null) && (first.state == 3))
        {
            if (notices.size() > 0) notices.removeElementAt(0);
            first.state = 4;
        }

        notices.addElement(new ScrollablePanel(title, text, leftLabel, rightLabel, SkinLoader.messageBoxValues[0]));

        // After every add the current head, which is not necessarily the new panel, is reset to
        // offset dialogBg height - 20 and state 1.
        getFirst().yOffset = (SkinLoader.dialogBg.getHeight() - 20);
        getFirst().state = 1;
        return true;
    }

    public final void addItem(ScrollablePanel notice)
    {
        // A full queue drops the panel silently.
        if (notices.size() >= 5) return;

        ScrollablePanel first = getFirst();
        if ((first != null) && (first.state == 3))
        {
            if (notices.size() > 0) notices.removeElementAt(0);
            first.state = 4;
        }

        notices.addElement(notice);

        getFirst().yOffset = (SkinLoader.dialogBg.getHeight() - 20);
        getFirst().state = 1;
    }

    public final void paint(Graphics g, int x, int y, int width, int height)
    {
        if (notices.size() > 0)
            getFirst().paint(g, x, y, width, height);
    }

    public final void handleKey(int key)
    {
        if (!GlobalState.progressVisible) {
            // Keys are recorded only while no progress display is shown. Past the end of the
            // buffer, each further key overwrites the last slot: with a length of 8, the tenth key
            // goes to min(7, 9) = 7.
            GlobalState.keyBuffer[Math.min(GlobalState.keyBuffer.length - 1, GlobalState.keyCount++)] = (byte)key;
        }
        if (key == -1 && notices.size() > 0)
        {
            getFirst().scrollUp();
        }
        else if (key == -2 && notices.size() > 0)
        {
            getFirst().scrollDown();
        }
        else if (notices.size() > 0)
        {
            // Keys other than up and down go to the callback together with the head panel.
            listener.onItemAction(getFirst(), key);
        }
    }

    public final void removeTop()
    {
        // A head in state 4 is removed. With more panels, the head is removed and the next one is
        // marked 4. A lone panel is only marked 3. The queue must not be empty here.
        if (getFirst().state == 4)
        {
            if (notices.size() > 0) notices.removeElementAt(0);
        }
        else if (notices.size() > 1)
        {
            notices.removeElementAt(0);

            getFirst().state = 4;
        }
        else
        {
            getFirst().state = 3;
        }
    }

    public final boolean hasItems()
    {
        return notices.size() > 0;
    }
}
