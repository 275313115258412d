final class PlayTask implements Runnable {
	private PlaylistScreen view;

	PlayTask(PlaylistScreen _view) {
		view = _view;
	}

	public final void run() {
		if (GlobalState.currentUrl != null) {
			GlobalState.posX = GlobalState.heightPx;
			GlobalState.posY = GlobalState.marginX;

			if (PlaylistScreen.dialogOf(view).getCurrent().equals(
					GlobalState.songNames[3])) {
				GlobalState.menuScreen.reset();
				GlobalState.playerScreen.stop();
				GlobalState.menuScreen.setEnabled(false);
				GlobalState.playerScreen.reset(true);
				PlaylistScreen.modelOf(view).loadFolder(GlobalState.currentUrl, 0);
			} else {
				PlaylistScreen.modelOf(view).loadFolder(GlobalState.currentUrl, 1);
			}
			PlaylistScreen.resetHistory(view, 1);
			view.reloadPage();
		}
		GlobalState.transparent = true;
	}
}
