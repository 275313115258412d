/*
 * 键值对
 */
public final class KeyValuePair {
	
	public String key;
	public String value;

	/**
	 * Stores both arguments as given, with no null checks; both fields stay public and may be
	 * reassigned later.
	 */
	public KeyValuePair(String key, String value){
		this.key = key;
		this.value = value;
	}
}
