import java.util.Vector;

public final class ResponseState {
    public short status = 0;
    public String text = "";
    public String code = "0";
    public Vector items = new Vector();
    public Vector extras = new Vector();
    public int count = 0;

    public final void reset() {
        this.items.removeAllElements();
        this.extras.removeAllElements();
        this.status = 0;
        this.text = "";
        this.code = "0";
        this.count = 0;
    }
}
