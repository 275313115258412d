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

			String filepath = GlobalState.storageRoot + GlobalState.ringDir
					+ toFileName(LyricsPanel.getSongInfo(owner.owner).songName) + ".mp3";

			try {
				MusicCache i = new MusicCache(LyricsPanel.getSongInfo(owner.owner).returnAddress
						.substring(
								LyricsPanel.getSongInfo(owner.owner).returnAddress
										.indexOf("ID=") + 3,
								LyricsPanel.getSongInfo(owner.owner).returnAddress
										.indexOf("&packid")),
						LyricsPanel.getSongInfo(owner.owner).msgValue + "",
						LyricsPanel.getSongInfo(owner.owner).returnAddress,
						LyricsPanel.getSongInfo(owner.owner).songName,
						filepath);
				i.save(i);
				System.out.println("id="
						+ LyricsPanel.getSongInfo(owner.owner).returnAddress
								.substring(
										LyricsPanel.getSongInfo(owner.owner).returnAddress
												.indexOf("ID=") + 3,
										LyricsPanel.getSongInfo(owner.owner).returnAddress
												.indexOf("&packid")));
			} catch (Exception e) {
			}

			DownloadRecord item = new DownloadRecord(LyricsPanel.getSongInfo(owner.owner).returnAddress,
					filepath, false);

			item.setDetails(LyricsPanel.getSongInfo(owner.owner).songName,
					LyricsPanel.getSongInfo(owner.owner).singerName,
					LyricsPanel.getSongInfo(owner.owner).price,
					LyricsPanel.getSongInfo(owner.owner).songSize);

			if (!CommonUtils.addDownload(GlobalState.downloadManager, item)) {
				LyricsPanel.setDialogStep(owner.owner, 2);
				LyricsPanel.setRequestState(owner.owner, -2);
				GlobalState.fullRepaint = true;
				return;
			}
		} else {
			OrderCommandListener.setTitle(owner, "订购失败!");
		}

		LyricsPanel.setSongInfo(owner.owner, (ScreenBase) null);
		LyricsPanel.setDialog(owner.owner, new ScrollablePanel("- 提示 -",
				OrderCommandListener.getTitle(owner), "确定", null, 26));
		owner.owner.showDialog = true;
		LyricsPanel.setDialogStep(owner.owner, 2);
		LyricsPanel.setRequestState(owner.owner, -2);
		GlobalState.fullRepaint = true;
		KuGouPlayer.display.setCurrent(KuGouPlayer.mainCanvas);
		KuGouPlayer.mainCanvas.setFullScreenMode(true);
	}
}
