/*
 * Holds a response's status, md5 string, current id, item lists and list version. reset empties
 * both vectors and restores the initial values.
 */
import java.util.Vector;

public final class ResponseState {
    public short status = 0;
    public String md5 = "";
    public String currentId = "0";
    public Vector items = new Vector();
    public Vector updatedItems = new Vector();
    public int listVersion = 0;

    public final void reset() {
        this.items.removeAllElements();
        this.updatedItems.removeAllElements();
        this.status = 0;
        this.md5 = "";
        this.currentId = "0";
        this.listVersion = 0;
    }
}
