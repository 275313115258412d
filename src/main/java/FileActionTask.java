final class FileActionTask implements Runnable {
	private PlaylistScreen view;
	private final String path;

	FileActionTask(PlaylistScreen _view, String _path) {
		view = _view;
		path = _path;
	}

	public final void run() {
		String playlistPath = path
				+ GlobalState.basicTexts[2];
		PlaylistScreen.modelOf(view).savePlaylistOrAll(path);
		GlobalState.busyDialog = 0;
	}
}
