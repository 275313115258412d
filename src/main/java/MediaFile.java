/**
 * Holds one media file's path, the name and extension derived from that path, and the tag and
 * stream details that other code reads and fills in; Id3Writer reads the text fields, size and tag
 * flag from it. setPath derives name and extension and clears the title, artist, album, year,
 * comment, track, genre, rates, channel mode and duration, but leaves songName, singerName, sizes,
 * flags and the lookup fields as they were. rename updates name and path only after FileUtil
 * reports success, and equality compares paths alone.
 */
public final class MediaFile
{
    private String path;
    private String name;
    private String extension;
    
    //Cached media file tag information
    private String title;
    /**
     * songName and singerName are separate from title and artist, and setPath does not reset them.
     */
    private String songName;
    private String artist;
    private String singerName;
    private String album;
    private String year;
    private String comment;
    private String track;
    private String genre;
    /**
     * setPath sets bitRate and sampleRate to -1 to mark them unknown; the no-argument constructor
     * leaves them at 0.
     */
    private int bitRate;
    private int sampleRate;
    private String channelMode;

    private boolean original;
    private boolean copyrighted;
    private boolean vbr;
    /**
     * A value of zero or less makes Id3Writer read the size from the file and store it here.
     */
    private long fileSize;
    private long tagSize;
    private long duration;
    
    /**
     * When true, Id3Writer writes its tag over the last 128 bytes instead of appending.
     */
    private boolean hasId3v1Tag;
    private String formatVersion;

    /**
     * The lookup fields are public and untouched by setPath, so they survive a path change.
     */
    public boolean lookupNamesSet = false;
    public String lookupTitle;
    public String lookupArtist;

    public MediaFile(String path)
    {
        setPath(path);
    }

    /**
     * Path, name and extension stay null until setPath is called.
     */
    public MediaFile()
    {

    }

    public final void setPath(String path)
    {
        this.path = path;
        // Name and extension are recomputed on every path change, so a name set with setName is
        // replaced.
        name = CommonUtils.getBaseName(path);
        extension = CommonUtils.getFileExtension(path);
        title = null;
        artist = null;
        album = null;
        year = null;
        comment = null;
        track = null;
        genre = null;
        bitRate = -1;
        sampleRate = -1;
        channelMode = null;
        duration = 0L;
    }

    public final String getPath(){return path;}
    public final String getName(){return name;}
    public final String getExtension(){return extension;}

    public final long getDuration(){
        return duration;
    }

    public final void setDuration(long duration){
        this.duration = duration;
    }
    
    public final String getTitle(){return title;}
    public final String getSongName(){return songName;}
    public final String getArtist(){return artist;}
    public final String getSingerName(){return singerName;}
    public final String getAlbum(){return album;}
    public final String getYear(){return year;}
    public final String getComment(){return comment;}
    public final String getTrack(){return track;}
    public final String getGenre(){return genre;}
    public final int getBitRate(){return bitRate;}
    public final int getSampleRate(){return sampleRate;}
    public final String getChannelMode(){return channelMode;}
    public final boolean isOriginal(){return original;}
    public final boolean isCopyrighted(){return copyrighted;}
    public final long getFileSize(){return fileSize;}
    public final long getTagSize(){return tagSize;}
    public final boolean hasId3v1Tag(){return hasId3v1Tag;}
    public final boolean isVbr(){return vbr;}
    public final String getFormatVersion(){return formatVersion;}

    public final void setName(String name){this.name = name;}
    public final void setExtension(String ext){this.extension = ext;}
    public final void setTitle(String title){this.title = title;}
    public final void setSongName(String songName){this.songName = songName;}
    public final void setArtist(String name){this.artist = name;}
    public final void setSingerName(String singerName){this.singerName = singerName;}
    public final void setAlbum(String name){this.album = name;}
    public final void setYear(String year){this.year = year;}
    public final void setComment(String comment){this.comment = comment;}
    public final void setTrack(String track){this.track = track;}
    public final void setGenre(String genre){this.genre = genre;}
    public final void setChannelMode(String channelMode){this.channelMode = channelMode;}
    public final void setFormatVersion(String formatVersion){this.formatVersion = formatVersion;}
    public final void setBitRate(int bitRate){this.bitRate = bitRate;}
    public final void setSampleRate(int sampleRate){this.sampleRate = sampleRate;}
    public final void setOriginal(boolean flag){this.original = flag;}
    public final void setCopyrighted(boolean flag){this.copyrighted = flag;}
    public final void setVbr(boolean vbr){this.vbr = vbr;}
    public final void setFileSize(long size){this.fileSize = size;}
    public final void setTagSize(long tagSize){this.tagSize = tagSize;}
    public final void setId3v1Tag(boolean hasId3v1Tag){this.hasId3v1Tag = hasId3v1Tag;}

    public final boolean rename(String newName)
    {
        new FileUtil();
        boolean renamed = FileUtil.renameFile(path, newName, extension);
        if(renamed){
            name = newName;
            // The directory part is kept and the old extension is reused, so "/music/a.mp3"
            // renamed to "b" becomes "/music/b.mp3". A path without '/' gives lastIndexOf -1, so
            // the prefix is empty.
            path = path.substring(0, path.lastIndexOf('/')+1) + newName+"."+extension;
        }
        return renamed;
    }

    public final boolean equals(Object obj)
    {
        // Two instances with the same path are equal whatever their tag fields hold.
        if(obj instanceof MediaFile) {
            MediaFile other = (MediaFile)obj;
            return other.path.equals(this.path);
        }
        return false;
    }

    /**
     * The title is shown when present; otherwise the file's base name is shown.
     */
    public final String toString()
    {
        if(title != null)
            return title;
        return name;
    }
    
}
