final class OrderFlowTask implements Runnable {
	private LyricsPanel owner;
	private final String url;

	OrderFlowTask(LyricsPanel screen, String lyricUrl) {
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
		if (LyricsPanel.getSongInfo(owner).confirmCommand != null
				&& LyricsPanel.getSongInfo(owner).confirmCommand.equals("0")
				|| LyricsPanel.getSongInfo(owner).genre.equals("0")) {
			String s = "订购成功，已添加到下载列表";
			DownloadRecord item = new DownloadRecord(
					LyricsPanel.getSongInfo(owner).lyricUrl, url, false);

			item.setDetails(LyricsPanel.getSongInfo(owner).songName,
					LyricsPanel.getSongInfo(owner).fileSize,
					LyricsPanel.getSongInfo(owner).genre,
					LyricsPanel.getSongInfo(owner).album);

			if (!CommonUtils.addToPlaylist(GlobalState.lyricsScreen, item)) {
				LyricsPanel.setResultState(owner, 2);
				LyricsPanel.setRequestState(owner, -2);
				GlobalState.taskDone = true;
				return;
			}
			try {
				MusicCache i = new MusicCache(LyricsPanel.getSongInfo(owner).lyricUrl
						.substring(
								LyricsPanel.getSongInfo(owner).lyricUrl.indexOf("ID=") + 3,
								LyricsPanel.getSongInfo(owner).lyricUrl.indexOf("&packid")),
						LyricsPanel
								.getSongInfo(owner).artistName
								+ "", LyricsPanel.getSongInfo(owner).lyricUrl,
						LyricsPanel.getSongInfo(owner).songName, url);
				i.save(i);
			} catch (Exception e) {
			}

			LyricsPanel.setOrderPending(owner, (OrderForm) null);
			LyricsPanel.setDialog(owner, new ScrollablePanel("- 提示 -", s,
					"确定", null, 26));
			owner.showDialog = true;
			LyricsPanel.setResultState(owner, 2);
			LyricsPanel.setRequestState(owner, -2);
			GlobalState.taskDone = true;
			return;
		}
		SmsSender order = new SmsSender();
		order.sendText(LyricsPanel.getSongInfo(owner).message,
				LyricsPanel.getSongInfo(owner).connection);

		if (LyricsPanel.getSongInfo(owner).orderType == 1) {
			owner.showOrderBox(order);
			return;
		}
		String s;

		if (order.send()) {

			try {

				MusicCache i = new MusicCache(LyricsPanel.getSongInfo(owner).lyricUrl
						.substring(
								LyricsPanel.getSongInfo(owner).lyricUrl.indexOf("ID=") + 3,
								LyricsPanel.getSongInfo(owner).lyricUrl.indexOf("&packid")),
						LyricsPanel
								.getSongInfo(owner).artistName
								+ "", LyricsPanel.getSongInfo(owner).lyricUrl,
						LyricsPanel.getSongInfo(owner).songName, url);
				i.save(i);
			} catch (Exception e) {
			}
			s = "订购成功，已添加到下载列表";

			String filepath = GlobalState.emptyText + GlobalState.savedName
					+ toFileName(LyricsPanel.getSongInfo(owner).songName) + ".mp3";
			DownloadRecord item = new DownloadRecord(
					LyricsPanel.getSongInfo(owner).lyricUrl, filepath,
					false);
			item.setDetails(LyricsPanel.getSongInfo(owner).songName,
					LyricsPanel.getSongInfo(owner).fileSize,
					LyricsPanel.getSongInfo(owner).genre,
					LyricsPanel.getSongInfo(owner).album);

			if (!CommonUtils.addToPlaylist(GlobalState.lyricsScreen, item)) {
				LyricsPanel.setResultState(owner, 2);
				LyricsPanel.setRequestState(owner, -2);
				GlobalState.taskDone = true;
				return;
			}
		} else {
			s = "订购失败!";
		}

		LyricsPanel.setOrderPending(owner, (OrderForm) null);
		LyricsPanel.setDialog(owner, new ScrollablePanel("- 提示 -", s,
				"确定", null, 26));
		owner.showDialog = true;
		LyricsPanel.setResultState(owner, 2);
		LyricsPanel.setRequestState(owner, -2);
		GlobalState.taskDone = true;
	}
}
