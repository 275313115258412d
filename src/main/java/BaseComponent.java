public abstract class BaseComponent {
    public int originX;
    public int originY;
    public int extentX;
    public int extentY;

    private boolean focused;
    public int boundsX;
    public int boundsY;
    public int boundsWidth;
    public int boundsHeight;
    private ActionListener listener;

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public final boolean isFocused() {
        return focused;
    }

    public final void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public final void fireEvent(String eventType, Object source) {
        if (listener != null) {
            listener.onEvent(this, eventType, source);
        }
    }

    public void setBounds(int x, int y, int width, int height) {
        this.boundsX = x;
        this.boundsY = y;
        this.boundsWidth = width;
        this.boundsHeight = height;
    }
}
