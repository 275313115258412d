/*
 * Holds one parsed reply: error code, update type, update URL, user id and an ordered list of
 * picture entries. Setters store raw strings and the int getters convert them on read. clear
 * empties every field so one instance can be refilled.
 */
import java.util.Vector;

public final class AdResponse {
	
	private String errorCodeText;
	
	/**
	 * Starts with no capacity and grows by one slot per addPicture; clear keeps this same Vector.
	 */
	private Vector pictures = new Vector(0, 1);
	
	private String updateTypeText;
	
	private String updateUrl;
	
	private String userId;
	
	public AdResponse() {
	}
	
	public final void clear() {
		this.errorCodeText = null;
		this.updateTypeText = null;
		this.updateUrl = null;
		this.userId = null;
		this.pictures.removeAllElements();
	}
	
	public final void setErrorCodeText(String value) {
		this.errorCodeText = value;
	}
	
	public final void addPicture(String key, String value) {
		this.pictures.addElement(new KeyValue(key, value));
	}
	
	public final void setUpdateTypeText(String value) {
		this.updateTypeText = value;
	}
	
	public final void setUpdateUrl(String value) {
		this.updateUrl = value;
	}
	
	public final void setUserId(String value) {
		this.userId = value;
	}
	
	/**
	 * Null or empty text gives 0; other non-numeric text makes Integer.parseInt throw
	 * NumberFormatException to the caller.
	 */
	public final int getErrorCode() {
		if (errorCodeText != null && !errorCodeText.equals("")) {
			return Integer.parseInt(this.errorCodeText);
		} else {
			return 0;
		}
	}
	
	public final int getPictureCount() {
		return this.pictures.size();
	}
	
	/**
	 * An out-of-range index, including any index on an empty list, returns null instead of
	 * throwing.
	 */
	public final KeyValue getPicture(int index) {
		if (index < 0 || index >= this.pictures.size()) {
			return null;
		} else {
			return (KeyValue) this.pictures.elementAt(index);
		}
	}
	
	public final int getUpdateType() {
		if (updateTypeText != null && !updateTypeText.equals("")) {
			return Integer.parseInt(updateTypeText);
		} else {
			return 0;
		}
	}
	
	public final String getUpdateUrl() {
		return this.updateUrl;
	}
	
	public final String getUserId() {
		return this.userId;
	}
}
