final class KeyValue {
	String key;
	
	// only the key is kept; the second argument is ignored
	public KeyValue(String k, String v) {
		this.key = k;
	}
}
