/**
 * Holds the values UpdateResponseParser reads from an update response: an error code and
 * description, a download URL, a user ID and two server addresses. clear resets only the error
 * code, description and URL, so the user ID and addresses from an earlier parse stay until a later
 * response sets them again.
 */
public final class UpdateInfo {
    private String errCode;
    private String desc;
    private String url;
    private String userId;
    private String ipAddress;
    private String krcIpAddress;

    public final void clear() {
        errCode = null;
        desc = null;
        url = null;
    }

    public final void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public final void setDesc(String desc) {
        this.desc = desc;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final void setUserId(String userId){
        this.userId = userId;
    }

    public final void setIpAddress(String ipAddress){
        this.ipAddress = ipAddress;
    }

    public final void setKrcIpAddress(String krcIpAddress){
        this.krcIpAddress = krcIpAddress;
    }
    
    /**
     * Returns 0 for a missing, empty or non-numeric code, so a parsed code of 0 cannot be told
     * apart from no code.
     */
    public final int getErrCode(){
        if(errCode != null &&
            !errCode.equals("")){
            try{
                return Integer.parseInt(errCode);
            }catch(Exception e){
                return 0;
            }
        }else{
            return 0;
        }
    }

    public final String getDesc(){
        return desc;
    }

    public final String getUrl(){
        return url;
    }

    public final String getUserId(){
        return userId;
    }

    public final String getIpAddress(){
        return ipAddress;
    }

    public final String getKrcIpAddress(){
        return krcIpAddress;
    }
}
