import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The top-tips banner: messages wait in a queue and are shown one after
 * another on the popup background at the top of the screen.
 */
public final class Notifier {
    /** Frames a message stays on the banner. */
    private static final int SHOW_FRAMES = 45;

    private static final Vector queue = new Vector();
    private static Image background;
    private static int x;
    private static int y;
    private static ScrollingText text;
    private static boolean showing;

    private Notifier() {
    }

    /** Sets the banner background and where it is drawn. */
    public static void setBackground(Image bg, int left, int top) {
        background = bg;
        x = left;
        y = top;
        text = new ScrollingText(left + 4, top, bg.getWidth() - 8, bg.getHeight());
    }

    /** Queues a message. */
    public static synchronized void show(String message) {
        if (message != null)
            queue.addElement(message);
    }

    /** Counts the messages shown or waiting. */
    public static synchronized int count() {
        return queue.size();
    }

    /** Drops the message shown and all that wait. */
    public static synchronized void clear() {
        queue.removeAllElements();
        showing = false;
    }

    /** Advances the banner by one frame. */
    public static synchronized void update() {
        if (text == null || queue.isEmpty())
            return;
        if (!showing) {
            text.setText((String) queue.firstElement(), null, 0, SHOW_FRAMES);
            showing = true;
            GlobalState.fullRepaint = true;
        } else if (text.advance()) {
            queue.removeElementAt(0);
            showing = false;
            GlobalState.fullRepaint = true;
        }
    }

    public static synchronized void paint(Graphics g) {
        if (!showing)
            return;
        g.setClip(x, y, background.getWidth(), background.getHeight());
        g.drawImage(background, x, y, Graphics.LEFT | Graphics.TOP);
        text.paint(g, 0, 0);
    }
}
