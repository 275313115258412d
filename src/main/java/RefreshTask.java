/**
 * Runnable that reloads the whole library, resets the screen history to 1, reloads the page and
 * then sets scanFinished.
 */
final class RefreshTask implements Runnable {
	private PlaylistScreen view;

	RefreshTask(PlaylistScreen _view) {
		view = _view;
	}

	public final void run() {
		PlaylistScreen.modelOf(view).reloadLibrary();
		PlaylistScreen.resetHistory(view, 1);
		view.reloadPage();
		GlobalState.scanFinished = true;
	}
}
