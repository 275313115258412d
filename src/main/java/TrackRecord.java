/**
 * Record of public fields. getXmlFileName joins cacheDir, targetId and .xml, so "/c/" with the
 * default targetId gives "/c/0.xml", and a null cacheDir becomes the text "null".
 */
public final class TrackRecord {

    public String cacheDir;
    public String targetId = "0";
    public int panelIndex;
    public int focusSide;
    public int rowIndex;
    public int pageStart;
    public int startY;
    public boolean requested;
    public int depth;
    public String listUrl;
    public String title;
    
    public final String getXmlFileName(){
        return new StringBuffer(String.valueOf(cacheDir)).append(targetId).append(".xml").toString();
    }
}
