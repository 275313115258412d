import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class DownloadRecord {
    public String name;
    public String url;
    public String urlHash;
    public long totalBytes;
    public long downloadedBytes;
    public boolean finished;
    public boolean persistent;
    public boolean unused;
    private String artist;
    private String album;
    private String genre;

    public DownloadRecord(String name, String url, boolean persistent) {
        this.name = name;
        this.url = url;
        this.urlHash = CommonUtils.getBaseName(url);
        this.persistent = persistent;
        this.downloadedBytes = 0;
        this.totalBytes = 0;
        this.finished = false;
        System.currentTimeMillis();
    }

    public final void setDetails(String artist, String album, String genre, long totalBytes) {
        this.artist = artist;
        this.album = album;
        this.genre = genre;
        this.totalBytes = totalBytes;
    }

    public final byte[] toBytes() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeUTF(this.name == null ? "NONE" : this.name);
            dos.writeUTF(this.url == null ? "NONE" : this.url);
            dos.writeLong(this.totalBytes);
            dos.writeLong(this.downloadedBytes);
            dos.writeBoolean(this.persistent);
            dos.writeBoolean(this.finished);
            dos.writeUTF(this.artist == null ? "NONE" : this.artist);
            dos.writeUTF(this.album == null ? "NONE" : this.album);
            dos.writeUTF(this.genre == null ? "NONE" : this.genre);
        } catch (Exception e) {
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

    public static DownloadRecord fromBytes(byte[] data) {
        if (data == null) {
            return null;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        String name = null;
        try {
            name = dis.readUTF();
            name = name.equals("NONE") ? null : name;
        } catch (IOException e) {
            e.printStackTrace();
        }
        String url = null;
        try {
            url = dis.readUTF();
            url = url.equals("NONE") ? null : url;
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
        boolean finished = false;
        try {
            finished = dis.readBoolean();
        } catch (IOException e6) {
            e6.printStackTrace();
        }
        String artist = null;
        try {
            artist = dis.readUTF();
            artist = artist.equals("NONE") ? null : artist;
        } catch (IOException e7) {
            e7.printStackTrace();
        }
        String album = null;
        try {
            album = dis.readUTF();
            album = album.equals("NONE") ? null : album;
        } catch (IOException e8) {
            e8.printStackTrace();
        }
        String genre = null;
        try {
            genre = dis.readUTF();
            genre = genre.equals("NONE") ? null : genre;
        } catch (IOException e9) {
            e9.printStackTrace();
        }
        DownloadRecord record = new DownloadRecord(name, url, persistent);
        record.totalBytes = totalBytes;
        record.downloadedBytes = downloadedBytes;
        record.finished = finished;
        record.artist = artist;
        record.album = album;
        record.genre = genre;
        return record;
    }

    public final boolean isComplete() {
        return this.downloadedBytes > 0 && this.totalBytes > 0 && (this.downloadedBytes == this.totalBytes || (this.downloadedBytes * 100) / this.totalBytes == 100);
    }

    public final boolean equals(Object other) {
        if (other == null || ((DownloadRecord) other).name == null) {
            return false;
        }
        return ((DownloadRecord) other).name.equals(this.name);
    }
}
