import java.util.Vector;

/**
 * Holds the parsed fields of an XML response: an error code and text, singer and song names, a
 * list of pictures as KeyValue pairs, an update type and URL, and a user ID. clear empties most
 * fields and the picture list but keeps the update type and user ID. The integer getters turn
 * their stored text into a number and give 0 when it is absent or not numeric.
 */
public final class XmlElement {
    private String errorCodeText;
    private String errorText;
    private String singerName;
    private String songName;
    private Vector pictures;
    private String updateTypeText;
    private String updateUrl;
    private String userId;

    public XmlElement() {
        // The Vector starts with no capacity and grows by one slot for each added picture.
        pictures = new Vector(0, 1);
    }

    public final void clear() {
        errorCodeText = null;
        errorText = null;
        singerName = null;
        songName = null;
        updateUrl = null;
        pictures.removeAllElements();
    }

    public final void setErrorCodeText(String value) {
        errorCodeText = value;
    }

    public final void setErrorText(String value) {
        errorText = value;
    }

    public final void setSingerName(String value) {
        this.singerName = value;
    }

    public final void setSongName(String value) {
        songName = value;
    }

    /**
     * Pictures keep their insertion order, which is the order getPicture indexes by.
     */
    public final void addPicture(String key, String value) {
        pictures.addElement(new KeyValue(key, value));
    }

    public final void setUpdateTypeText(String value) {
        updateTypeText = value;
    }

    public final void setUpdateUrl(String value) {
        updateUrl = value;
    }

    public final void setUserId(String value) {
        userId = value;
    }

    /**
     * Returns 0 for a missing, empty or non-numeric code.
     */
    public final int getErrorCode() {
        if (errorCodeText != null && !errorCodeText.equals("")) {
            try {
                return Integer.parseInt(errorCodeText);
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

    public final String getSongName() {
        return songName;
    }

    public final int getPictureCount() {
        return pictures.size();
    }

    /**
     * An index outside 0 to getPictureCount() - 1 returns null instead of throwing.
     */
    public final KeyValue getPicture(int index) {
        if (index >= 0 && index < pictures.size()) {
            return (KeyValue)pictures.elementAt(index);
        } else {
            return null;
        }
    }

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
