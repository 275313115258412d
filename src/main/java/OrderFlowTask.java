/**
 * Decides how to order the panel's song. When the service id or the price is "0", the return
 * address is queued for download straight to the given save path. Otherwise an SMS is prepared
 * from the song's service id and message. Songs flagged full-screen pass it to the panel's order
 * box; other songs send it here and, on success, store a cache record and queue the download under
 * the ring directory. Each completed path clears the song info and posts a result dialog.
 */
final class OrderFlowTask implements Runnable {
	private LyricsPanel owner;
	private final String savePath;

	OrderFlowTask(LyricsPanel screen, String savePath) {
		owner = screen;
		this.savePath = savePath;
	}

	private static String toFileName(String name) {
		if (name == null) {
			return name;
		}

		return name.replace('/', '_').replace('\\', '_');
	}

	public final void run() {
		// By operator precedence this reads (serviceId not null and equal to "0") or price equal
		// to "0", so a null serviceId still reaches the price test.
		if (LyricsPanel.getSongInfo(owner).serviceId != null
				&& LyricsPanel.getSongInfo(owner).serviceId.equals("0")
				|| LyricsPanel.getSongInfo(owner).price.equals("0")) {
			String message = "订购成功，已添加到下载列表";
			DownloadRecord item = new DownloadRecord(
					LyricsPanel.getSongInfo(owner).returnAddress, savePath, false);

			item.setDetails(LyricsPanel.getSongInfo(owner).songName,
					LyricsPanel.getSongInfo(owner).singerName,
					LyricsPanel.getSongInfo(owner).price,
					LyricsPanel.getSongInfo(owner).songSize);

			// A rejected record ends the task here, leaving the song info set and posting no
			// dialog.
			if (!CommonUtils.addDownload(GlobalState.downloadManager, item)) {
				LyricsPanel.setDialogStep(owner, 2);
				LyricsPanel.setRequestState(owner, -2);
				GlobalState.fullRepaint = true;
				return;
			}
			try {
				MusicCache cache = new MusicCache(LyricsPanel.getSongInfo(owner).returnAddress
						.substring(
								LyricsPanel.getSongInfo(owner).returnAddress.indexOf("ID=") + 3,
								LyricsPanel.getSongInfo(owner).returnAddress.indexOf("&packid")),
						LyricsPanel
								.getSongInfo(owner).msgValue
								+ "", LyricsPanel.getSongInfo(owner).returnAddress,
						LyricsPanel.getSongInfo(owner).songName, savePath);
				cache.save(cache);
			} catch (Exception e) {
			}

			LyricsPanel.setSongInfo(owner, null);
			LyricsPanel.setDialog(owner, new ScrollablePanel("- 提示 -", message,
					"确定", null, 26));
			owner.showDialog = true;
			LyricsPanel.setDialogStep(owner, 2);
			LyricsPanel.setRequestState(owner, -2);
			GlobalState.fullRepaint = true;
			return;
		}
		SmsSender order = new SmsSender();
		order.sendText(LyricsPanel.getSongInfo(owner).serviceId,
				LyricsPanel.getSongInfo(owner).message);

		// When the full-screen value is 1, the prepared SMS is passed unsent to the panel's order
		// box and the task ends without a dialog.
		if (LyricsPanel.getSongInfo(owner).fullScreen == 1) {
			owner.showOrderBox(order);
			return;
		}
		String message;

		// The cache record is stored before the download is queued, so it remains even if the
		// download manager then rejects the record.
		if (order.send()) {

			try {

				MusicCache cache = new MusicCache(LyricsPanel.getSongInfo(owner).returnAddress
						.substring(
								LyricsPanel.getSongInfo(owner).returnAddress.indexOf("ID=") + 3,
								LyricsPanel.getSongInfo(owner).returnAddress.indexOf("&packid")),
						LyricsPanel
								.getSongInfo(owner).msgValue
								+ "", LyricsPanel.getSongInfo(owner).returnAddress,
						LyricsPanel.getSongInfo(owner).songName, savePath);
				cache.save(cache);
			} catch (Exception e) {
			}
			message = "订购成功，已添加到下载列表";

			// Paid downloads go to the ring directory, named from the sanitised song name plus
			// ".mp3"; for example, "A/B" becomes "A_B.mp3".
			String filepath = GlobalState.storageRoot + GlobalState.ringDir
					+ toFileName(LyricsPanel.getSongInfo(owner).songName) + ".mp3";
			DownloadRecord item = new DownloadRecord(
					LyricsPanel.getSongInfo(owner).returnAddress, filepath,
					false);
			item.setDetails(LyricsPanel.getSongInfo(owner).songName,
					LyricsPanel.getSongInfo(owner).singerName,
					LyricsPanel.getSongInfo(owner).price,
					LyricsPanel.getSongInfo(owner).songSize);

			if (!CommonUtils.addDownload(GlobalState.downloadManager, item)) {
				LyricsPanel.setDialogStep(owner, 2);
				LyricsPanel.setRequestState(owner, -2);
				GlobalState.fullRepaint = true;
				return;
			}
		} else {
			message = "订购失败!";
		}

		LyricsPanel.setSongInfo(owner, null);
		LyricsPanel.setDialog(owner, new ScrollablePanel("- 提示 -", message,
				"确定", null, 26));
		owner.showDialog = true;
		LyricsPanel.setDialogStep(owner, 2);
		LyricsPanel.setRequestState(owner, -2);
		GlobalState.fullRepaint = true;
	}
}
