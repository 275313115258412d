final class OrderResultTask implements Runnable {
	private OrderCommandListener owner;
	private final SmsSender order;

	OrderResultTask(OrderCommandListener cmdListener, SmsSender order) {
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

			String filepath = GlobalState.emptyText + GlobalState.savedName
					+ toFileName(LyricsPanel.getSongInfo(owner.owner).songName) + ".mp3";

			try {
				MusicCache i = new MusicCache(LyricsPanel.getSongInfo(owner.owner).lyricUrl
						.substring(
								LyricsPanel.getSongInfo(owner.owner).lyricUrl
										.indexOf("ID=") + 3,
								LyricsPanel.getSongInfo(owner.owner).lyricUrl
										.indexOf("&packid")),
						LyricsPanel.getSongInfo(owner.owner).artistName + "",
						LyricsPanel.getSongInfo(owner.owner).lyricUrl,
						LyricsPanel.getSongInfo(owner.owner).songName,
						filepath);
				i.save(i);
				System.out.println("id="
						+ LyricsPanel.getSongInfo(owner.owner).lyricUrl
								.substring(
										LyricsPanel.getSongInfo(owner.owner).lyricUrl
												.indexOf("ID=") + 3,
										LyricsPanel.getSongInfo(owner.owner).lyricUrl
												.indexOf("&packid")));
			} catch (Exception e) {
			}

			DownloadRecord item = new DownloadRecord(LyricsPanel.getSongInfo(owner.owner).lyricUrl,
					filepath, false);

			item.setDetails(LyricsPanel.getSongInfo(owner.owner).songName,
					LyricsPanel.getSongInfo(owner.owner).fileSize,
					LyricsPanel.getSongInfo(owner.owner).genre,
					LyricsPanel.getSongInfo(owner.owner).album);

			if (!CommonUtils.addToPlaylist(GlobalState.lyricsScreen, item)) {
				LyricsPanel.setResultState(owner.owner, 2);
				LyricsPanel.setRequestState(owner.owner, -2);
				GlobalState.taskDone = true;
				return;
			}
		} else {
			OrderCommandListener.setTitle(owner, "订购失败!");
		}

		LyricsPanel.setOrderPending(owner.owner, (OrderForm) null);
		LyricsPanel.setDialog(owner.owner, new ScrollablePanel("- 提示 -",
				OrderCommandListener.getTitle(owner), "确定", null, 26));
		owner.owner.showDialog = true;
		LyricsPanel.setResultState(owner.owner, 2);
		LyricsPanel.setRequestState(owner.owner, -2);
		GlobalState.taskDone = true;
		KuGouPlayer.display.setCurrent(KuGouPlayer.mainCanvas);
		KuGouPlayer.mainCanvas.setFullScreenMode(true);
	}
}
