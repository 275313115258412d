// Saves Favourites after the songs marked among all songs were added to it (menu 120), then leaves
// the selection mode and returns to the Favourites page.
final class ExportTask implements Runnable {
	private PlaylistScreen view;
	private final String filePath;

	ExportTask(PlaylistScreen _view, String _filePath) {
		view = _view;
		filePath = _filePath;
	}

	public final void run() {
		try {
			GlobalState.busyDialog = 3;
			PlaylistScreen.modelOf(view).savePlaylistOrAll(filePath);
			GlobalState.busyDialog = 0;
			view.inSelection = false;
			view.setPage(PlaylistScreen.previousPageOf(view));
			CommonUtils.showAlert("添加操作成功", 40);
		} catch (Exception ex) {
			ex.printStackTrace();
			GlobalState.busyDialog = 0;
			view.inSelection = false;
			view.setPage(PlaylistScreen.previousPageOf(view));
			CommonUtils.showAlert("添加操作失败", 40);
		}
	}
}
