/*
 * Runnable that rescans the chosen folder and does nothing when no folder is set. If the scan
 * finds no songs, it queues a notice and stops. Otherwise it fills the screen's list from the
 * favourites playlist, adds the back item and saves the favourites file.
 */
import java.util.Vector;

final class LoadBestListTask implements Runnable {
	private PlaylistScreen view;

	LoadBestListTask(PlaylistScreen _view) {
		view = _view;
	}

	public final void run() {
		if (GlobalState.chosenFolder != null) {
			PlaylistScreen.modelOf(view).songCount = 0;
			if (PlaylistScreen.modelOf(view).scanFolder(GlobalState.chosenFolder) <= 0) {
				GlobalState.noticeQueue.addItem(new ScrollablePanel("提示",
						"该目录找不到歌曲，请尝试添加其他目录", "确定", null, 26));
				return;
			}
			Vector favourites = (Vector) PlaylistScreen.modelOf(view).playlists
					.get(GlobalState.storageRoot
							+ "KuGou/mybestlist/" + GlobalState.favouritesFileName);
			PlaylistScreen.fillListFor(view, favourites, PlaylistScreen.listOf(view));
			PlaylistScreen.addBackItemOf(view);
			PlaylistScreen.modelOf(view).savePlaylistOrAll(
					GlobalState.storageRoot
							+ "KuGou/mybestlist/" + GlobalState.favouritesFileName);
		}
	}
}
