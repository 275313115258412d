final class ConnectTask implements Runnable {
	private OnlineListScreen owner;
	private final boolean restart;

	ConnectTask(OnlineListScreen task, boolean refreshState) {
		owner = task;
		restart = refreshState;
	}

	public final void run() {
		if (OnlineListScreen.getDataSource(owner).download(AppInfo.getDemoUrl(),
				AppState.playbackState)) {
			OnlineListScreen.setLoaded(owner, true);

			if (restart)
				OnlineListScreen.setLoadState(owner, -2);

			OnlineListScreen.setLoadState(owner, OnlineListScreen.getDataSource(owner).getData());

			if (OnlineListScreen.getMode(owner) == 0) {
				OnlineListScreen.setWidget(owner, new ScrollWidget(Res.listItemValues[8], Res.listItemValues[9],
						Res.listItemValues[10]));
				OnlineListScreen.getWidgetOf(owner).startScroll(10, 2);
				OnlineListScreen.setStack(owner, new int[3]);
				OnlineListScreen.setLoaded(owner, OnlineListScreen.getDataSource(owner).isLoaded());
				owner.setMode(1);
			} else {
				OnlineListScreen.setStack(owner, new int[3]);
				OnlineListScreen.resetStackTop(owner, 0);
				OnlineListScreen.rebuildMainList(owner, 1);
			}

			if (restart) {
				AppState.taskDone = true;
			}
		} else if (OnlineListScreen.getThread(owner) != null && restart) {
			OnlineListScreen.setLoadState(owner, -3);
		}
	}
}
