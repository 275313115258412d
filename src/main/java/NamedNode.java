/*
 * Holds a named node with an ordered Vector of MenuNode children, plus a zlib inflate helper.
 * addChild links each added child, and that child's own children, back to this node as parent
 * branch. inflate feeds compressed bytes to JZlib one byte at a time and returns the bytes it
 * produced.
 */
import java.util.Vector;

import com.jcraft.jzlib.JZlib;
import com.jcraft.jzlib.ZStream;

public class NamedNode {
    private String name;
    private Vector children;
    protected boolean multiSelect;

    public NamedNode(String nodeName) {
        multiSelect = false;
        name = nodeName;
        children = new Vector();
    }

    public final void addChild(MenuNode child) {
        // Both the child and each of its current children get this node as their parent branch.
        Vector children = child.getChildren();
        for (int i = 0; i < children.size(); i++) {
            ((MenuNode) children.elementAt(i)).setParentBranch(this);
        }
        child.setParentBranch(this);
        this.children.addElement(child);

    }

    public final String getName() {
        return name;
    }

    public final MenuNode getChild(int index) {
        if (index >= 0 && index < children.size()) {
            return (MenuNode) children.elementAt(index);
        }
        return null;
    }

    public final Vector getChildren() {
        // Returns the field itself, so changes made by callers alter this node's children.
        return children;
    }

    public final int getChildCount() {
        return children.size();
    }

    public NamedNode() {

    }

    public static byte[] inflate(byte[] data) {
        // 把压缩数据写入一个临时的 byte array, 然后取出来
        byte[] input = new byte[data.length << 1];
        // The stream is copied into a buffer twice its size, so zero bytes follow it; the output
        // buffer starts at that same doubled size.
        System.arraycopy(data, 0, input, 0, data.length);
        byte[] buffer = new byte[input.length];
        ZStream jzlib = new ZStream();
        int err;
        // 15 selects zlib's full 32 KB window with a zlib header.
        int windowBits = 15;
        checkResult(jzlib, jzlib.inflateInit(windowBits));
        jzlib.next_in = input;
        jzlib.next_in_index = 0;
        jzlib.next_out = buffer;
        jzlib.next_out_index = 0;
        while (true) {
            if (!(jzlib.total_out < buffer.length)) {
                // the output grows until the whole text is inflated
                byte[] grown = new byte[buffer.length << 1];
                System.arraycopy(buffer, 0, grown, 0, buffer.length);
                buffer = grown;
                jzlib.next_out = buffer;
            }
            if (!(jzlib.total_in < buffer.length))
                break;
            // one byte in and one byte out per step
            jzlib.avail_out = 1;
            jzlib.avail_in = 1;
            err = jzlib.inflate(JZlib.Z_NO_FLUSH);
            // Result 1 is zlib's stream-end code and ends the loop; any other non-zero code is
            // thrown by checkResult.
            if (err == 1)
                break;
            checkResult(jzlib, err);
        }
        err = jzlib.inflateEnd();
        checkResult(jzlib, err);
        // The result is trimmed to the bytes actually produced.
        byte[] b1 = new byte[((int) jzlib.total_out)];
        System.arraycopy(buffer, 0, b1, 0, b1.length);
        return b1;

    }

    private static void checkResult(ZStream stream, int result) {
        // Any code other than zlib's OK (0) becomes an IllegalArgumentException carrying the
        // stream's message.
        if (result != 0) {
            throw new IllegalArgumentException(stream.msg);
        }
    }

}
