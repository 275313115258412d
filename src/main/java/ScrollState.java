public final class ScrollState extends HttpFetcher {

	public boolean pending = false;
	public boolean locked = false;
	public boolean hidden = false;

	public int mode;
	public int count;

	public final boolean openConnection(String url, int timeout, KeyValuePair[] headers) {
		boolean result = super.openConnection(url, timeout, headers);
		mode = 1;
		return result;
	}

	public final boolean close2() {
		boolean result = super.close2();
		mode = 3;
		return result;
	}

}
