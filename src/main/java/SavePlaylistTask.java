final class SavePlaylistTask implements Runnable {
	private PlaylistNameListener owner;
	private final String filePath;

	SavePlaylistTask(PlaylistNameListener _owner, String _filePath) {
		owner = _owner;
		filePath = _filePath;
	}

	public final void run() {
		try {
			GlobalState.busyDialog = 3;
			String playlistPath = filePath
					+ GlobalState.basicTexts[2];
			PlaylistScreen.modelOf(owner.playlistView).savePlaylistOrAll(
					filePath);
			GlobalState.busyDialog = 0;
			owner.playlistView.setPage(PlaylistScreen.previousPageOf(owner.playlistView));
			CommonUtils.showAlert("添加操作成功", 40);
		} catch (Exception ex) {
			ex.printStackTrace();
			GlobalState.busyDialog = 0;
			owner.playlistView.setPage(PlaylistScreen.previousPageOf(owner.playlistView));
			CommonUtils.showAlert("添加操作失败", 40);
		}
	}
}
