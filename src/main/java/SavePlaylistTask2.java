// Saves a playlist after the songs marked on the multi-select page were joined to it ("join list"),
// then returns to the page the selection started from (like SavePlaylistTask, for PlaylistScreen).
final class SavePlaylistTask2 implements Runnable {
	private PlaylistScreen view;
	private final String filePath;

	SavePlaylistTask2(PlaylistScreen _view, String _filePath) {
		view = _view;
		filePath = _filePath;
	}

	public final void run() {
		try {
			GlobalState.busyDialog = 3;
			PlaylistScreen.modelOf(view).savePlaylistOrAll(filePath);
			GlobalState.busyDialog = 0;
			view.setPage(PlaylistScreen.previousPageOf(view));
			CommonUtils.showAlert("添加操作成功", 40);
		} catch (Exception ex) {
			ex.printStackTrace();
			GlobalState.busyDialog = 0;
			view.setPage(PlaylistScreen.previousPageOf(view));
			CommonUtils.showAlert("添加操作失败", 40);
		}
	}
}
