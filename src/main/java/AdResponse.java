import java.util.Vector;

public final class AdResponse {
	
	private String countText;
	
	private Vector entries = new Vector(0, 1);
	
	private String positionText;
	
	private String title;
	
	private String url;
	
	public AdResponse() {
	}
	
	public final void clear() {
		this.countText = null;
		this.positionText = null;
		this.title = null;
		this.url = null;
		this.entries.removeAllElements();
	}
	
	public final void setCountText(String t) {
		this.countText = t;
	}
	
	public final void addEntry(String k, String v) {
		this.entries.addElement(new KeyValue(k, v));
	}
	
	public final void setPositionText(String t) {
		this.positionText = t;
	}
	
	public final void setTitle(String t) {
		this.title = t;
	}
	
	public final void setUrl(String u) {
		this.url = u;
	}
	
	public final int getCount() {
		if (countText != null && !countText.equals("")) {
			return Integer.parseInt(this.countText);
		} else {
			return 0;
		}
	}
	
	public final int getEntryCount() {
		return this.entries.size();
	}
	
	public final KeyValue getEntry(int i) {
		if (i < 0 || i >= this.entries.size()) {
			return null;
		} else {
			return (KeyValue) this.entries.elementAt(i);
		}
	}
	
	public final int getPosition() {
		if (positionText != null && !positionText.equals("")) {
			return Integer.parseInt(positionText);
		} else {
			return 0;
		}
	}
	
	public final String getTitle() {
		return this.title;
	}
	
	public final String getUrl() {
		return this.url;
	}
}
