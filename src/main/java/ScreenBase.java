// The order / song information of one item, as filled by OrderResponseParser (orderinfo attributes)
// and SongInfoParser (element text), and read by the ringtone and order screens.
public final class ScreenBase {
    public String returnCode = "";
    public String returnDesc;
    public String serviceId;
    public String message;
    public String returnAddress;
    public String songFormat;
    public String price = "0";
    public String explain;
    public String stat;
    public String downloadAddress;
    public String wapPath;
    public String singerName;
    public String songName;
    public long songSize;
    public long songLength;
    public int fullScreen;
    public int msgValue;

    public final void reset() {
        this.returnCode = "";
        this.returnDesc = null;
        this.serviceId = null;
        this.message = null;
        this.returnAddress = null;
        this.songFormat = null;
        this.price = "0";
        this.explain = null;
        this.stat = null;
        this.downloadAddress = null;
        this.wapPath = null;
        this.singerName = null;
        this.songName = null;
        this.songSize = 0L;
        this.songLength = 0L;
        this.fullScreen = 0;
        this.msgValue = 0;
    }
}
