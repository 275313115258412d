/**
 * Runnable that shows busy dialog 3 while saving the given playlist file. It then clears the
 * dialog, returns the screen to its previous page and shows a short alert for success or failure.
 * Any exception from the save takes the failure path.
 */
final class SavePlaylistTask implements Runnable {
	private PlaylistNameListener listener;
	private final String filePath;

	SavePlaylistTask(PlaylistNameListener _listener, String _filePath) {
		listener = _listener;
		filePath = _filePath;
	}

	public final void run() {
		try {
			GlobalState.busyDialog = 3;
			String addedMessage = filePath
					+ GlobalState.basicTexts[2];
			PlaylistScreen.modelOf(listener.playlistView).savePlaylistOrAll(
					filePath);
			GlobalState.busyDialog = 0;
			listener.playlistView.setPage(PlaylistScreen.previousPageOf(listener.playlistView));
			CommonUtils.showAlert("添加操作成功", 40);
		} catch (Exception ex) {
			ex.printStackTrace();
			GlobalState.busyDialog = 0;
			listener.playlistView.setPage(PlaylistScreen.previousPageOf(listener.playlistView));
			CommonUtils.showAlert("添加操作失败", 40);
		}
	}
}
