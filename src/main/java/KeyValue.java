/**
 * One picture entry as stored by AdResponse; only the key is kept.
 */
final class KeyValue {
	String key;
	
	// only the key is kept; the second argument is ignored
	public KeyValue(String key, String value) {
		this.key = key;
	}
}
