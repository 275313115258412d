final class ConnectTask implements Runnable {
	private NetworkListScreen owner;
	private final boolean restart;

	ConnectTask(NetworkListScreen task, boolean refreshState) {
		owner = task;
		restart = refreshState;
	}

	public final void run() {
		if (NetworkListScreen.getDataSource(owner).download(ApiUrls.getDemoUrl(),
				GlobalState.accessPoint)) {
			NetworkListScreen.setLoaded(owner, true);

			if (restart)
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

			if (restart) {
				GlobalState.fullRepaint = true;
			}
		} else if (NetworkListScreen.getWorker(owner) != null && restart) {
			NetworkListScreen.setLoadState(owner, -3);
		}
	}
}
