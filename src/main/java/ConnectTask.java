/**
 * Runnable that downloads the demo list through the screen's data source and parses it. In mode 0
 * it builds a new list widget and switches the screen to mode 1. In any other mode it gives the
 * screen a new three-slot stack, resets the stack top and reshows the top list. With the dialog
 * flag on, it also sets load states and requests a full repaint.
 */
final class ConnectTask implements Runnable {
	private NetworkListScreen owner;
	private final boolean showsDialog;

	ConnectTask(NetworkListScreen screen, boolean showDialog) {
		owner = screen;
		showsDialog = showDialog;
	}

	public final void run() {
		if (NetworkListScreen.getDataSource(owner).download(ApiUrls.getDemoUrl(),
				GlobalState.accessPoint)) {
			NetworkListScreen.setLoaded(owner, true);

			if (showsDialog)
				NetworkListScreen.setLoadState(owner, -2);

			NetworkListScreen.setLoaded(owner, NetworkListScreen.getDataSource(owner).parse());

			if (NetworkListScreen.getMode(owner) == 0) {
				NetworkListScreen.setListWidget(owner, new ListView(SkinLoader.listItemValues[8], SkinLoader.listItemValues[9],
						SkinLoader.listItemValues[10]));
				NetworkListScreen.getListWidget(owner).startScroll(10, 2);
				NetworkListScreen.setStack(owner, new int[3]);
				NetworkListScreen.setLoaded(owner, NetworkListScreen.getDataSource(owner).isLoaded());
				owner.setMode(1);
			} else {
				NetworkListScreen.setStack(owner, new int[3]);
				NetworkListScreen.resetStackTop(owner, 0);
				NetworkListScreen.showTopList(owner, 1);
			}

			if (showsDialog) {
				GlobalState.fullRepaint = true;
			}
		} else if (NetworkListScreen.getWorker(owner) != null && showsDialog) {
			NetworkListScreen.setLoadState(owner, -3);
		}
	}
}
