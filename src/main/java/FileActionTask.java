/**
 * Runnable that saves one playlist through the screen's music library, then sets
 * GlobalState.busyDialog to 0 once the save call returns.
 */
final class FileActionTask implements Runnable {
	private PlaylistScreen view;
	private final String playlist;

	FileActionTask(PlaylistScreen _view, String _playlist) {
		view = _view;
		playlist = _playlist;
	}

	public final void run() {
		String addedMessage = playlist
				+ GlobalState.basicTexts[2];
		PlaylistScreen.modelOf(view).savePlaylistOrAll(playlist);
		GlobalState.busyDialog = 0;
	}
}
