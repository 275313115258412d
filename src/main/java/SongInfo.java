/*
 * Holds seven string fields of a server reply and converts them to and from bytes. Every field
 * starts as an empty string. serialize writes them with writeUTF in the order errCode, ddNew,
 * errDesc, id, url, dayStart, dayEnd, and deserialize reads them back in that same order, so the
 * two methods must change together.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SongInfo {
    private String errCode;
    private String ddNew;
    private String id;
    private String url;
    private String errDesc;
    private String dayStart;
    private String dayEnd;

    public SongInfo() {
        reset();
    }

    /**
     * Empty strings rather than null keep serialize working on a fresh object.
     */
    final void reset() {
        this.errCode = "";
        this.ddNew = "";
        this.id = "";
        this.url = "";
        this.errDesc = "";
        this.dayStart = "";
        this.dayEnd = "";
    }

    public final void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public final void setDdNew(String ddNew) {
        this.ddNew = ddNew;
    }

    public final String getId() {
        return this.id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final String getUrl() {
        return this.url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final String getDayStart() {
        return this.dayStart;
    }

    public final void setErrDesc(String errDesc) {
        this.errDesc = errDesc;
    }

    public final String getDayEnd() {
        return this.dayEnd;
    }

    /**
     * Every field must be non-null here: writeUTF cannot encode null, and only IOException is
     * caught. On an IOException the result stays null, because the array is taken only after all
     * seven writes.
     */
    public final byte[] serialize() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        byte[] result = null;
        try {
            dos.writeUTF(this.errCode);
            dos.writeUTF(this.ddNew);
            dos.writeUTF(this.errDesc);
            dos.writeUTF(this.id);
            dos.writeUTF(this.url);
            dos.writeUTF(this.dayStart);
            dos.writeUTF(this.dayEnd);
            result = baos.toByteArray();
            baos.close();
            dos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public final void setDayStart(String dayStart) {
        this.dayStart = dayStart;
    }

    public final void setDayEnd(String dayEnd) {
        this.dayEnd = dayEnd;
    }

    /**
     * data must not be null. Each field keeps the value it read before any failure, and the rest
     * stay at "" from the constructor; for example, bytes holding only errCode and ddNew leave the
     * other five empty, with the error swallowed.
     */
    public static SongInfo deserialize(byte[] data) {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        SongInfo info = new SongInfo();
        try {
            info.errCode = dis.readUTF();
            info.ddNew = dis.readUTF();
            info.errDesc = dis.readUTF();
            info.id = dis.readUTF();
            info.url = dis.readUTF();
            info.dayStart = dis.readUTF();
            info.dayEnd = dis.readUTF();
            bais.close();
            dis.close();
        } catch (IOException e) {
        }
        return info;
    }
}
