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

    public final void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public final void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public final void setMd5(String md5) {
        this.md5 = md5;
    }

    public final void setSizeText(String sizeText) {
        this.sizeText = sizeText;
    }

    public final void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public final void setReleaseNotes(String releaseNotes) {
        this.releaseNotes = releaseNotes;
    }

    public final int getVersionCode() {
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

    public final String getVersionName() {
        return versionName;
    }

    public final String getMd5() {
        return md5;
    }

    public final int getSize() {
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

    public final String getDownloadUrl() {
        return downloadUrl;
    }

    public final String getReleaseNotes() {
        return releaseNotes;
    }
}
