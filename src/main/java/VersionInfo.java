public final class VersionInfo {
    private String versionCode;
    private String versionName;
    private String md5;
    private String sizeText;
    private String downloadUrl;
    private String releaseNotes;

    public final void clear() {
        versionCode = null;
        versionName = null;
        downloadUrl = null;
        md5 = null;
    }

    public final void setErrorCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public final void setErrorText(String versionName) {
        this.versionName = versionName;
    }

    public final void setKrcUrl(String md5) {
        this.md5 = md5;
    }

    public final void setUpdateTypeText(String sizeText) {
        this.sizeText = sizeText;
    }

    public final void setUpdateUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public final void setUserId(String releaseNotes) {
        this.releaseNotes = releaseNotes;
    }

    public final int getErrorCode() {
        if (versionCode != null && !versionCode.equals("")) {
            try {
                return Integer.parseInt(versionCode);
            } catch (Exception e) {
                return 0;
            }
        } else {
            return 0;
        }
    }

    public final String getErrorText() {
        return versionName;
    }

    public final String getKrcUrl() {
        return md5;
    }

    public final int getUpdateType() {
        if (sizeText != null && !sizeText.equals("")) {
            try {
                return Integer.parseInt(sizeText);
            } catch (Exception e) {
                return 0;
            }
        } else {
            return 0;
        }
    }

    public final String getUpdateUrl() {
        return downloadUrl;
    }

    public final String getUserId() {
        return releaseNotes;
    }
}
