import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class CharByteTable {
    private Hashtable table = new Hashtable();

    public CharByteTable(String path) {
        int intVal;
        InputStream inputStream = getClass().getResourceAsStream(path);
        byte[] headerBuf = new byte[4];
        try {
            int maxSize = inputStream.available();
            // Each entry: a 4-byte little-endian char code followed by its 2 encoded bytes
            while (maxSize >= 6) {
                byte[] entryData = new byte[2];
                maxSize -= inputStream.read(headerBuf);
                intVal = (headerBuf[0] & 0xFF) | ((headerBuf[1] & 0xFF) << 8) | ((headerBuf[2] & 0xFF) << 16) | ((headerBuf[3] & 0xFF) << 24);
                maxSize -= inputStream.read(entryData);
                this.table.put(new StringBuffer().append(intVal).toString(), entryData);
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final byte[] encode(String text) {
        byte[] result = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            int maxIdx = text.length();
            int charIdx = 0;
            while (charIdx < maxIdx) {
                char ch = text.charAt(charIdx);
                if (ch < 256) {
                    baos.write(new byte[]{(byte) ch});
                } else {
                    byte[] encoded = (byte[]) this.table.get(new StringBuffer().append((int) ch).toString());
                    if (encoded == null) {
                        encoded = new byte[]{(byte) ch};
                    }
                    baos.write(encoded);
                }
                charIdx++;
            }
            baos.flush();
            result = baos.toByteArray();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public final void release() {
        this.table.clear();
        this.table = null;
    }
}
