// Deletes a playlist (menu 16 on the playlists page, busy dialog busyDialog=4): removes it and its
// .m3u file from the library, saves kugou.db and reloads the page. The key is the playlist's path.
final class RenameTask implements Runnable {
	private PlaylistScreen view;
	private final String playlistPath;

	RenameTask(PlaylistScreen _view, String _playlistPath) {
		view = _view;
		playlistPath = _playlistPath;
	}

	public final void run() {
		try {
			MusicLibrary library = PlaylistScreen.modelOf(view);
			library.deletePlaylist(playlistPath);
			library.saveDatabase();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		GlobalState.busyDialog = 0;
		view.reloadPage();
	}
}
