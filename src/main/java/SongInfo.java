import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SongInfo {
    private String name;
    private String artist;
    private String album;
    private String url;
    private String coverUrl;
    private String lyricUrl;
    private String hash;

    public SongInfo() {
        reset();
    }

    final void reset() {
        this.name = "";
        this.artist = "";
        this.album = "";
        this.url = "";
        this.coverUrl = "";
        this.lyricUrl = "";
        this.hash = "";
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setArtist(String artist) {
        this.artist = artist;
    }

    public final String getAlbum() {
        return this.album;
    }

    public final void setAlbum(String album) {
        this.album = album;
    }

    public final String getUrl() {
        return this.url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final String getLyricUrl() {
        return this.lyricUrl;
    }

    public final void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public final String getHash() {
        return this.hash;
    }

    public final byte[] serialize() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        byte[] result = null;
        try {
            dos.writeUTF(this.name);
            dos.writeUTF(this.artist);
            dos.writeUTF(this.coverUrl);
            dos.writeUTF(this.album);
            dos.writeUTF(this.url);
            dos.writeUTF(this.lyricUrl);
            dos.writeUTF(this.hash);
            result = baos.toByteArray();
            baos.close();
            dos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public final void setLyricUrl(String lyricUrl) {
        this.lyricUrl = lyricUrl;
    }

    public final void setHash(String hash) {
        this.hash = hash;
    }

    public static SongInfo deserialize(byte[] data) {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        SongInfo info = new SongInfo();
        try {
            info.name = dis.readUTF();
            info.artist = dis.readUTF();
            info.coverUrl = dis.readUTF();
            info.album = dis.readUTF();
            info.url = dis.readUTF();
            info.lyricUrl = dis.readUTF();
            info.hash = dis.readUTF();
            bais.close();
            dis.close();
        } catch (IOException e) {
        }
        return info;
    }
}
