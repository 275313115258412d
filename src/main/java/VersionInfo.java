/**
 * Holds the fields of a version check result as strings: an error code and text, an update URL, a
 * KRC URL, an update type and a user ID. clear empties the error code, error text, update URL and
 * KRC URL but keeps the update type and user ID. getErrorCode and getUpdateType convert their text
 * to an int and return 0 when it is missing, empty or not a number.
 */
public final class VersionInfo {
    private String errorCode;
    private String errorText;
    private String krcUrl;
    private String updateTypeText;
    private String updateUrl;
    private String userId;

    public final void clear() {
        errorCode = null;
        errorText = null;
        updateUrl = null;
        krcUrl = null;
    }

    public final void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public final void setErrorText(String errorText) {
        this.errorText = errorText;
    }

    public final void setKrcUrl(String krcUrl) {
        this.krcUrl = krcUrl;
    }

    public final void setUpdateTypeText(String updateTypeText) {
        this.updateTypeText = updateTypeText;
    }

    public final void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final int getErrorCode() {
        if (errorCode != null && !errorCode.equals("")) {
            try {
                return Integer.parseInt(errorCode);
            } catch (Exception e) {
                return 0;
            }
        } else {
            return 0;
        }
    }

    public final String getErrorText() {
        return errorText;
    }

    public final String getKrcUrl() {
        return krcUrl;
    }

    /**
     * For example, "2" gives 2, while "" or "x" both give 0, the same result as when no type was
     * set.
     */
    public final int getUpdateType() {
        if (updateTypeText != null && !updateTypeText.equals("")) {
            try {
                return Integer.parseInt(updateTypeText);
            } catch (Exception e) {
                return 0;
            }
        } else {
            return 0;
        }
    }

    public final String getUpdateUrl() {
        return updateUrl;
    }

    public final String getUserId() {
        return userId;
    }
}
