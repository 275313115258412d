/**
 * Runnable that records the song counts before scanning and then loads the chosen folder. When the
 * folder dialog title matches basicTexts[3], it first resets the lyric view and singer image
 * loader and loads with mode 0; otherwise it loads with mode 1. Afterwards it resets the history,
 * reloads the page and always sets scanFinished.
 */
final class PlayTask implements Runnable {
	private PlaylistScreen view;

	PlayTask(PlaylistScreen _view) {
		view = _view;
	}

	public final void run() {
		if (GlobalState.chosenFolder != null) {
			GlobalState.songsBeforeScan = GlobalState.allSongCount;
			GlobalState.shortSongsBeforeScan = GlobalState.shortSongCount;

			if (PlaylistScreen.folderDialogOf(view).getTitle().equals(
					GlobalState.basicTexts[3])) {
				GlobalState.lyricView.reset();
				GlobalState.singerImageLoader.stop();
				GlobalState.lyricView.setEnabled(false);
				GlobalState.singerImageLoader.reset(true);
				PlaylistScreen.modelOf(view).loadFolder(GlobalState.chosenFolder, 0);
			} else {
				PlaylistScreen.modelOf(view).loadFolder(GlobalState.chosenFolder, 1);
			}
			PlaylistScreen.resetHistory(view, 1);
			view.reloadPage();
		}
		GlobalState.scanFinished = true;
	}
}
