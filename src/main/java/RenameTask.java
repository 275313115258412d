import java.util.Vector;

// Deletes a playlist (menu 16 on the playlists page, busy dialog retryCount=4): removes it and its
// .m3u file from the library, saves kugou.db and reloads the page. The list may be named by its
// title (base name), which is looked up among the playlist paths.
final class RenameTask implements Runnable {
	private PlaylistScreen view;
	private final String name;

	RenameTask(PlaylistScreen _view, String _name) {
		view = _view;
		name = _name;
	}

	public final void run() {
		try {
			MusicLibrary library = PlaylistScreen.modelOf(view);
			String key = name;
			Vector names = library.getPlaylistNames();
			for (int i = 0; names != null && i < names.size() && !library.playlists.containsKey(key); i++) {
				if (CommonUtils.getBaseName((String) names.elementAt(i)).equals(name)) {
					key = (String) names.elementAt(i);
				}
			}
			library.deletePlaylist(key);
			library.saveDatabase();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		GlobalState.retryCount = 0;
		view.reloadPage();
	}
}
