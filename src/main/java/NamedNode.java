import java.util.Vector;

public class NamedNode {
    private String name;
    private Vector children;
    protected boolean ready;

    public NamedNode(String name_) {
        ready = false;
        name = name_;
        children = new Vector();
    }

    public final void addChild(MenuNode child) {
        Vector children = child.getChildren();
        for (int i = 0; i < children.size(); i++) {
            ((MenuNode) children.elementAt(i)).setOwner(this);
        }
        child.setOwner(this);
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
        return children;
    }

    public final int getChildCount() {
        return children.size();
    }

    public NamedNode() {

    }

    public static byte[] decode(byte[] data) {
        // 把压缩数据写入一个临时的 byte array, 然后取出来
        byte[] dataTemp = new byte[data.length << 1];
        System.arraycopy(data, 0, dataTemp, 0, data.length);
        byte[] bos = new byte[dataTemp.length];
        DecoderState jzlib = new DecoderState();
        int err;
        int w = 15;
        jzlib.inflater = new InflateBlocks();
        checkResult(jzlib, jzlib.inflater.reset(jzlib, w));
        jzlib.nextIn = dataTemp;
        jzlib.nextInIndex = 0;
        jzlib.nextOut = bos;
        jzlib.nextOutIndex = 0;
        while (true) {
            if (!(jzlib.totalOut < bos.length))
                break;
            if (!(jzlib.totalIn < bos.length))
                break;
            // one byte in and one byte out per step
            jzlib.availOut = 1;
            jzlib.availIn = 1;
            err = jzlib.inflater == null ? -2 : InflateBlocks.inflate(jzlib, 0);
            if (err == 1)
                break;
            checkResult(jzlib, err);
        }
        if (jzlib.inflater == null) {
            err = -2;
        } else {
            jzlib.inflater.inflateEnd(jzlib);
            jzlib.inflater = null;
            err = 0;
        }
        checkResult(jzlib, err);
        byte[] b1 = new byte[((int) jzlib.totalOut)];
        System.arraycopy(bos, 0, b1, 0, b1.length);
        return b1;

    }

    private static void checkResult(DecoderState et, int result) {
        if (result != 0) {
            System.exit(1);
        }
    }

}
