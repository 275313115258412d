public final class MediaFile
{
    private String path;
    private String name;
    private String extension;
    
    //Cached media file tag information
    private String title;
    private String extra;
    private String artist;
    private String label;
    private String album;
    private String year;
    private String comment;
    private String track;
    private String genre;
    private int genreIndex;
    private int auxIndex;
    private String note;

    private boolean flagOne;
    private boolean flagTwo;
    private boolean flagThree;
    private long fileSize;
    private long modified;
    private long position;
    
    private boolean hasExistingTag;
    private String charset;

    public boolean lookupNamesSet = false;
    public String lookupTitle;
    public String lookupArtist;

    public MediaFile(String path)
    {
        setPath(path);
    }

    public MediaFile()
    {

    }

    public final void setPath(String path)
    {
        this.path = path;
        name = CommonUtils.getBaseName(path);
        extension = CommonUtils.getFileExtension(path);
        title = null;
        artist = null;
        album = null;
        year = null;
        comment = null;
        track = null;
        genre = null;
        genreIndex = -1;
        auxIndex = -1;
        note = null;
        position = 0L;
    }

    public final String getPath(){return path;}
    public final String getName(){return name;}
    public final String getExtension(){return extension;}

    public final long getDuration(){
        return position;
    }

    public final void setDuration(long pos){
        this.position = pos;
    }
    
    public final String getTitle(){return title;}
    public final String getSongName(){return extra;}
    public final String getArtist(){return artist;}
    public final String getSingerName(){return label;}
    public final String getAlbum(){return album;}
    public final String getYear(){return year;}
    public final String getComment(){return comment;}
    public final String getTrack(){return track;}
    public final String getGenre(){return genre;}
    public final int getBitRate(){return genreIndex;}
    public final int getSampleRate(){return auxIndex;}
    public final String getChannelMode(){return note;}
    public final boolean isFlagOne(){return flagOne;}
    public final boolean isFlagTwo(){return flagTwo;}
    public final long getFileSize(){return fileSize;}
    public final long getTagSize(){return modified;}
    public final boolean hasExistingTag(){return hasExistingTag;}
    public final boolean isVbr(){return flagThree;}
    public final String getFormatVersion(){return charset;}

    public final void setName(String name){this.name = name;}
    public final void setExtension(String ext){this.extension = ext;}
    public final void setTitle(String title){this.title = title;}
    public final void setSongName(String extra){this.extra = extra;}
    public final void setArtist(String name){this.artist = name;}
    public final void setSingerName(String label){this.label = label;}
    public final void setAlbum(String name){this.album = name;}
    public final void setYear(String year){this.year = year;}
    public final void setComment(String comment){this.comment = comment;}
    public final void setTrack(String track){this.track = track;}
    public final void setGenre(String genre){this.genre = genre;}
    public final void setChannelMode(String note){this.note = note;}
    public final void setFormatVersion(String charset){this.charset = charset;}
    public final void setBitRate(int index){this.genreIndex = index;}
    public final void setSampleRate(int index){this.auxIndex = index;}
    public final void setFlagOne(boolean b){this.flagOne = b;}
    public final void setFlagTwo(boolean b){this.flagTwo = b;}
    public final void setVbr(boolean b){this.flagThree = b;}
    public final void setFileSize(long size){this.fileSize = size;}
    public final void setTagSize(long time){this.modified = time;}
    public final void setExistingTag(boolean b){this.hasExistingTag = b;}

    public final boolean rename(String newName)
    {
        new FileUtil();
        boolean b = FileUtil.renameFile(path, newName, extension);
        if(b){
            name = newName;
            path = path.substring(0, path.lastIndexOf('/')+1) + newName+"."+extension;
        }
        return b;
    }

    public final boolean equals(Object obj)
    {
        if(obj instanceof MediaFile) {
            MediaFile l = (MediaFile)obj;
            return l.path.equals(this.path);
        }
        return false;
    }

    public final String toString()
    {
        if(title != null)
            return title;
        return name;
    }
    
}
