/**
 * Keeps six nullable strings that are set one by one and cleared together with clear(), so a
 * single instance can be reused; only the error code is interpreted, being parsed to an int when
 * read.
 */
public final class TagStrings
{
    private String errorCode = null;
    private String errorText = null;
    private String updateUrl = null;
    private String userId = null;
    private String imgHost = null;
    private String krcHost = null;
    
    public final void clear(){
        errorCode=null;
        errorText=null;
        updateUrl=null;
        userId=null;
        imgHost=null;
        krcHost=null;
    }
    
    /**
     * The raw text is stored as given, and parsing waits until getErrorCode is called.
     */
    public final void setErrorCodeText(String errorCode){
        this.errorCode = errorCode;
    }
    public final void setErrorText(String errorText){
        this.errorText = errorText;
    }
    public final void setUpdateUrl(String updateUrl){
        this.updateUrl = updateUrl;
    }
    public final void setUserId(String userId){
        this.userId = userId;
    }
    public final void setImgHost(String imgHost){
        this.imgHost = imgHost;
    }
    public final void setKrcHost(String krcHost){
        this.krcHost = krcHost;
    }
    
    /**
     * A null, empty or non-numeric code yields 0, so "-3" gives -3 while "abc" gives 0, the same
     * as no code.
     */
    public final int getErrorCode(){
        if(errorCode!=null && !errorCode.equals(""))
            try{
                return Integer.parseInt(errorCode);
            }catch(Exception e){
            }
        return 0;
    }
    public final String getErrorText(){
        return errorText;
    }
    public final String getUpdateUrl(){
        return updateUrl;
    }
    public final String getUserId(){
        return userId;
    }
    public final String getImgHost(){
        return imgHost;
    }
    public final String getKrcHost(){
        return krcHost;
    }
    
}
