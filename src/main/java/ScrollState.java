public final class ScrollState extends HttpFetcher {

	public boolean pending = false;
	public boolean locked = false;
	public boolean hidden = false;

	public int mode;
	public int count;

	public final boolean openConnection(String url, int netMode, KeyValuePair[] headers) {
		boolean result = super.openConnection(url, netMode, headers);
		mode = 1;
		return result;
	}

	public final boolean closeConnection() {
		boolean result = super.closeConnection();
		mode = 3;
		return result;
	}

}
