final class OrderFlowTask implements Runnable {
	private OrderScreen owner;
	private final String url;

	OrderFlowTask(OrderScreen screen, String lyricUrl) {
		owner = screen;
		this.url = lyricUrl;
	}

	private static String toFileName(String name) {
		if (name == null) {
			return name;
		}

		return name.replace('/', '_').replace('\\', '_');
	}

	public final void run() {
		if (OrderScreen.getSongInfo(owner).confirmCommand != null
				&& OrderScreen.getSongInfo(owner).confirmCommand.equals("0")
				|| OrderScreen.getSongInfo(owner).genre.equals("0")) {
			String s = "订购成功，已添加到下载列表";
			DownloadItem item = new DownloadItem(
					OrderScreen.getSongInfo(owner).lyricUrl, url, false);

			item.setDetails(OrderScreen.getSongInfo(owner).songName,
					OrderScreen.getSongInfo(owner).fileSize,
					OrderScreen.getSongInfo(owner).genre,
					OrderScreen.getSongInfo(owner).album);

			if (!Utils.addToPlaylist(AppState.errorMessages, item)) {
				OrderScreen.setResultState(owner, 2);
				OrderScreen.setRequestState(owner, -2);
				AppState.taskDone = true;
				return;
			}
			try {
				SongRecord i = new SongRecord(OrderScreen.getSongInfo(owner).lyricUrl
						.substring(
								OrderScreen.getSongInfo(owner).lyricUrl.indexOf("ID=") + 3,
								OrderScreen.getSongInfo(owner).lyricUrl.indexOf("&packid")),
						OrderScreen
								.getSongInfo(owner).artistName
								+ "", OrderScreen.getSongInfo(owner).lyricUrl,
						OrderScreen.getSongInfo(owner).songName, url);
				i.save(i);
			} catch (Exception e) {
			}

			OrderScreen.setOrderPending(owner, (OrderForm) null);
			OrderScreen.setDialog(owner, new MessageDialog("- 提示 -", s,
					"确定", null, 26));
			owner.showDialog = true;
			OrderScreen.setResultState(owner, 2);
			OrderScreen.setRequestState(owner, -2);
			AppState.taskDone = true;
			return;
		}
		SmsOrder order = new SmsOrder();
		order.sendText(OrderScreen.getSongInfo(owner).message,
				OrderScreen.getSongInfo(owner).connection);

		if (OrderScreen.getSongInfo(owner).orderType == 1) {
			owner.showOrderBox(order);
			return;
		}
		String s;

		if (order.send()) {

			try {

				SongRecord i = new SongRecord(OrderScreen.getSongInfo(owner).lyricUrl
						.substring(
								OrderScreen.getSongInfo(owner).lyricUrl.indexOf("ID=") + 3,
								OrderScreen.getSongInfo(owner).lyricUrl.indexOf("&packid")),
						OrderScreen
								.getSongInfo(owner).artistName
								+ "", OrderScreen.getSongInfo(owner).lyricUrl,
						OrderScreen.getSongInfo(owner).songName, url);
				i.save(i);
			} catch (Exception e) {
			}
			s = "订购成功，已添加到下载列表";

			String filepath = AppState.emptyText + AppState.savedName
					+ toFileName(OrderScreen.getSongInfo(owner).songName) + ".mp3";
			DownloadItem item = new DownloadItem(
					OrderScreen.getSongInfo(owner).lyricUrl, filepath,
					false);
			item.setDetails(OrderScreen.getSongInfo(owner).songName,
					OrderScreen.getSongInfo(owner).fileSize,
					OrderScreen.getSongInfo(owner).genre,
					OrderScreen.getSongInfo(owner).album);

			if (!Utils.addToPlaylist(AppState.errorMessages, item)) {
				OrderScreen.setResultState(owner, 2);
				OrderScreen.setRequestState(owner, -2);
				AppState.taskDone = true;
				return;
			}
		} else {
			s = "订购失败!";
		}

		OrderScreen.setOrderPending(owner, (OrderForm) null);
		OrderScreen.setDialog(owner, new MessageDialog("- 提示 -", s,
				"确定", null, 26));
		owner.showDialog = true;
		OrderScreen.setResultState(owner, 2);
		OrderScreen.setRequestState(owner, -2);
		AppState.taskDone = true;
	}
}
