final class OrderResultTask implements Runnable {
	private OrderCommandListener owner;
	private final SmsOrder order;

	OrderResultTask(OrderCommandListener cmdListener, SmsOrder order) {
		owner = cmdListener;
		this.order = order;
	}

	private static String toFileName(String name) {
		if (name == null) {
			return name;
		}

		return name.replace('/', '_').replace('\\', '_');
	}

	public final void run() {

		if (order.send()) {
			OrderCommandListener.setTitle(owner, "订购成功，已添加到下载列表");

			String filepath = AppState.emptyText + AppState.savedName
					+ toFileName(OrderScreen.getSongInfo(owner.owner).songName) + ".mp3";

			try {
				SongRecord i = new SongRecord(OrderScreen.getSongInfo(owner.owner).lyricUrl
						.substring(
								OrderScreen.getSongInfo(owner.owner).lyricUrl
										.indexOf("ID=") + 3,
								OrderScreen.getSongInfo(owner.owner).lyricUrl
										.indexOf("&packid")),
						OrderScreen.getSongInfo(owner.owner).artistName + "",
						OrderScreen.getSongInfo(owner.owner).lyricUrl,
						OrderScreen.getSongInfo(owner.owner).songName,
						filepath);
				i.save(i);
				System.out.println("id="
						+ OrderScreen.getSongInfo(owner.owner).lyricUrl
								.substring(
										OrderScreen.getSongInfo(owner.owner).lyricUrl
												.indexOf("ID=") + 3,
										OrderScreen.getSongInfo(owner.owner).lyricUrl
												.indexOf("&packid")));
			} catch (Exception e) {
			}

			DownloadItem item = new DownloadItem(OrderScreen.getSongInfo(owner.owner).lyricUrl,
					filepath, false);

			item.setDetails(OrderScreen.getSongInfo(owner.owner).songName,
					OrderScreen.getSongInfo(owner.owner).fileSize,
					OrderScreen.getSongInfo(owner.owner).genre,
					OrderScreen.getSongInfo(owner.owner).album);

			if (!Utils.addToPlaylist(AppState.errorMessages, item)) {
				OrderScreen.setResultState(owner.owner, 2);
				OrderScreen.setRequestState(owner.owner, -2);
				AppState.taskDone = true;
				return;
			}
		} else {
			OrderCommandListener.setTitle(owner, "订购失败!");
		}

		OrderScreen.setOrderPending(owner.owner, (OrderForm) null);
		OrderScreen.setDialog(owner.owner, new MessageDialog("- 提示 -",
				OrderCommandListener.getTitle(owner), "确定", null, 26));
		owner.owner.showDialog = true;
		OrderScreen.setResultState(owner.owner, 2);
		OrderScreen.setRequestState(owner.owner, -2);
		AppState.taskDone = true;
		KuGouPlayer.display.setCurrent(KuGouPlayer.mainCanvas);
		KuGouPlayer.mainCanvas.setFullScreenMode(true);
	}
}
