public final class TrackRecord {

    public String baseName;
    public String suffix = "0";
    public int width;
    public int height;
    public int offsetX;
    public int offsetY;
    public int level;
    public boolean enabled;
    public int count;
    public String title;
    public String note;
    
    public final String getXmlFileName(){
        return new StringBuffer(String.valueOf(baseName)).append(suffix).append(".xml").toString();
    }
}
