// The colour ring-back tone / song order information, as filled by ServiceResponseParser.
public final class SongResult {
    public String returnCode = "";
    public String returnDesc;
    public String songName;
    public String singerName;
    public String price = "0";
    public String validDate;
    public String orderAddress;
    public String climaxOrderAddress;
    public String wapPath;
}
