/*
 * Loads a table from a bundled resource that maps character codes of 256 and above to two-byte
 * encodings, then converts strings to bytes with it. The constructor must run first to fill the
 * table. encode reads the table for each char of 256 or above. release empties and drops the
 * table, so encode must not run on such text after release.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class CharByteTable {
    private Hashtable table = new Hashtable();

    public CharByteTable(String path) {
        int charCode;
        InputStream inputStream = getClass().getResourceAsStream(path);
        byte[] codeBytes = new byte[4];
        try {
            int bytesLeft = inputStream.available();
            // Each entry: a 4-byte little-endian char code followed by its 2 encoded bytes
            while (bytesLeft >= 6) {
                byte[] encodedBytes = new byte[2];
                bytesLeft -= inputStream.read(codeBytes);
                // Assembles the code little-endian: bytes 0x2D 0x4E 0x00 0x00 give 0x4E2D, which
                // is 20013, stored under the key "20013".
                charCode = (codeBytes[0] & 0xFF) | ((codeBytes[1] & 0xFF) << 8) | ((codeBytes[2] & 0xFF) << 16) | ((codeBytes[3] & 0xFF) << 24);
                bytesLeft -= inputStream.read(encodedBytes);
                this.table.put(new StringBuffer().append(charCode).toString(), encodedBytes);
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final byte[] encode(String text) {
        byte[] result = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            int length = text.length();
            int charIndex = 0;
            while (charIndex < length) {
                char ch = text.charAt(charIndex);
                // Chars below 256 pass through as their low byte, so 'A' becomes 0x41; other chars
                // use the table and fall back to their low byte when no entry exists.
                if (ch < 256) {
                    out.write(new byte[]{(byte) ch});
                } else {
                    byte[] encoded = (byte[]) this.table.get(new StringBuffer().append((int) ch).toString());
                    if (encoded == null) {
                        encoded = new byte[]{(byte) ch};
                    }
                    out.write(encoded);
                }
                charIndex++;
            }
            out.flush();
            result = out.toByteArray();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null only when writing to the buffer threw an IOException.
        return result;
    }

    public final void release() {
        this.table.clear();
        this.table = null;
    }
}
