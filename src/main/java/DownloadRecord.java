/*
 * Holds one download's source URL, save path, byte counters, flags and song details, and turns it
 * into a byte array and back for storage. toBytes writes nine fields in a fixed order with
 * DataOutputStream and replaces null strings with the marker "NONE". fromBytes reads the fields
 * back in the same order and maps "NONE" back to null, so the two methods must always change
 * together. isComplete compares the two byte counters, and equals matches records by source URL
 * alone.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class DownloadRecord {
    /**
     * The record's identity: equals compares only this field.
     */
    public String sourceUrl;
    public String savePath;
    /**
     * Computed from savePath by the constructor; assigning savePath afterwards does not update it.
     */
    public String baseName;
    public long totalBytes;
    public long downloadedBytes;
    public boolean failed;
    public boolean persistent;
    public boolean superseded;
    private String songName;
    private String singerName;
    private String price;

    /**
     * Counters start at 0 and failed at false; fromBytes overwrites them after construction
     * because this constructor always resets them.
     */
    public DownloadRecord(String sourceUrl, String savePath, boolean persistent) {
        this.sourceUrl = sourceUrl;
        this.savePath = savePath;
        this.baseName = CommonUtils.getBaseName(savePath);
        this.persistent = persistent;
        this.downloadedBytes = 0;
        this.totalBytes = 0;
        this.failed = false;
        System.currentTimeMillis();
    }

    /**
     * The totalBytes set here is the divisor in isComplete, so it must be positive for the record
     * ever to count as complete.
     */
    public final void setDetails(String songName, String singerName, String price, long totalBytes) {
        this.songName = songName;
        this.singerName = singerName;
        this.price = price;
        this.totalBytes = totalBytes;
    }

    /**
     * Field order is sourceUrl, savePath, totalBytes, downloadedBytes, persistent, failed,
     * songName, singerName, price, with persistent written before failed. A string whose real
     * value is "NONE" is indistinguishable from null and reads back as null.
     */
    public final byte[] toBytes() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeUTF(this.sourceUrl == null ? "NONE" : this.sourceUrl);
            dos.writeUTF(this.savePath == null ? "NONE" : this.savePath);
            dos.writeLong(this.totalBytes);
            dos.writeLong(this.downloadedBytes);
            dos.writeBoolean(this.persistent);
            dos.writeBoolean(this.failed);
            dos.writeUTF(this.songName == null ? "NONE" : this.songName);
            dos.writeUTF(this.singerName == null ? "NONE" : this.singerName);
            dos.writeUTF(this.price == null ? "NONE" : this.price);
        } catch (Exception e) {
            // The array is taken after this catch, so on an error the bytes written before it are
            // still returned.
            e.printStackTrace();
        }
        byte[] result = baos.toByteArray();
        try {
            baos.close();
            dos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Null input gives null. Each field is read in its own try, so a short array does not throw:
     * once the data runs out, every later read fails and that field keeps its default. For
     * example, an array holding only the two strings gives counters of 0, both flags false and
     * null song details.
     */
    public static DownloadRecord fromBytes(byte[] data) {
        if (data == null) {
            return null;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        String sourceUrl = null;
        try {
            sourceUrl = dis.readUTF();
            sourceUrl = sourceUrl.equals("NONE") ? null : sourceUrl;
        } catch (IOException e) {
            e.printStackTrace();
        }
        String savePath = null;
        try {
            savePath = dis.readUTF();
            savePath = savePath.equals("NONE") ? null : savePath;
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        long totalBytes = 0;
        try {
            totalBytes = dis.readLong();
        } catch (IOException e3) {
            e3.printStackTrace();
        }
        long downloadedBytes = 0;
        try {
            downloadedBytes = dis.readLong();
        } catch (IOException e4) {
            e4.printStackTrace();
        }
        boolean persistent = false;
        try {
            persistent = dis.readBoolean();
        } catch (IOException e5) {
            e5.printStackTrace();
        }
        boolean failed = false;
        try {
            failed = dis.readBoolean();
        } catch (IOException e6) {
            e6.printStackTrace();
        }
        String songName = null;
        try {
            songName = dis.readUTF();
            songName = songName.equals("NONE") ? null : songName;
        } catch (IOException e7) {
            e7.printStackTrace();
        }
        String singerName = null;
        try {
            singerName = dis.readUTF();
            singerName = singerName.equals("NONE") ? null : singerName;
        } catch (IOException e8) {
            e8.printStackTrace();
        }
        String price = null;
        try {
            price = dis.readUTF();
            price = price.equals("NONE") ? null : price;
        } catch (IOException e9) {
            e9.printStackTrace();
        }
        // Building through the constructor recomputes baseName from the stored path; the counters
        // must be assigned after it because the constructor zeroes them.
        DownloadRecord record = new DownloadRecord(sourceUrl, savePath, persistent);
        record.totalBytes = totalBytes;
        record.downloadedBytes = downloadedBytes;
        record.failed = failed;
        record.songName = songName;
        record.singerName = singerName;
        record.price = price;
        return record;
    }

    /**
     * Needs both counters positive. With totalBytes 1000, downloadedBytes 999 gives 99900 / 1000 =
     * 99, so not complete; 1000 matches exactly. Integer division also yields 100 when
     * downloadedBytes slightly exceeds the total, e.g. 1005 gives 100500 / 1000 = 100, so that
     * counts as complete too.
     */
    public final boolean isComplete() {
        return this.downloadedBytes > 0 && this.totalBytes > 0 && (this.downloadedBytes == this.totalBytes || (this.downloadedBytes * 100) / this.totalBytes == 100);
    }

    /**
     * A null argument, or one whose sourceUrl is null, gives false. If this record's sourceUrl is
     * null, the call on the other URL also returns false.
     */
    public final boolean equals(Object other) {
        if (other == null || ((DownloadRecord) other).sourceUrl == null) {
            return false;
        }
        return ((DownloadRecord) other).sourceUrl.equals(this.sourceUrl);
    }
}
