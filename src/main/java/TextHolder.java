public final class TextHolder {
	
	private String text;
	
	public final void clear() {
		text = "";
	}
	
	public final String getText() {
		return text;
	}
	
	public final void setText(String value) {
		text = value;
	}
	
}
