public final class TagStrings
{
    private String trackNumberText = null;
    private String albumText = null;
    private String artistText = null;
    private String yearText = null;
    private String commentText = null;
    private String genreText = null;
    
    public final void clear(){
        trackNumberText=null;
        albumText=null;
        artistText=null;
        yearText=null;
        commentText=null;
        genreText=null;
    }
    
    public final void setTrackNumber(String trackNumber){
        this.trackNumberText = trackNumber;
    }
    public final void setAlbum(String album){
        this.albumText = album;
    }
    public final void setArtist(String artist){
        this.artistText = artist;
    }
    public final void setYear(String year){
        this.yearText = year;
    }
    public final void setComment(String comment){
        this.commentText = comment;
    }
    public final void setGenre(String genre){
        this.genreText = genre;
    }
    
    public final int getTrackNumber(){
        if(trackNumberText!=null && !trackNumberText.equals(""))
            try{
                return Integer.parseInt(trackNumberText);
            }catch(Exception e){
            }
        return 0;
    }
    public final String getAlbum(){
        return albumText;
    }
    public final String getArtist(){
        return artistText;
    }
    public final String getYear(){
        return yearText;
    }
    public final String getComment(){
        return commentText;
    }
    public final String getGenre(){
        return genreText;
    }
    
}
