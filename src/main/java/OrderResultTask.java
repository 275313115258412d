/**
 * Sends the SMS order confirmed from the order box, on its own thread. On success it stores a
 * cache record keyed by the id inside the return address, then queues the return address for
 * download under the ring directory. The outcome text is stored in the listener's message. Unless
 * the download manager rejects the record, the task clears the song info, posts a dialog with that
 * message and returns to the full-screen main canvas.
 */
final class OrderResultTask implements Runnable {
	private OrderCommandListener listener;
	private final SmsSender order;

	OrderResultTask(OrderCommandListener cmdListener, SmsSender order) {
		listener = cmdListener;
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
			OrderCommandListener.setMessage(listener, "订购成功，已添加到下载列表");

			// The path is built before the cache record so that both use it; for a song named
			// "x/y" it ends in "x_y.mp3".
			String filepath = GlobalState.storageRoot + GlobalState.ringDir
					+ toFileName(LyricsPanel.getSongInfo(listener.panel).songName) + ".mp3";

			try {
				MusicCache cache = new MusicCache(LyricsPanel.getSongInfo(listener.panel).returnAddress
						.substring(
								LyricsPanel.getSongInfo(listener.panel).returnAddress
										.indexOf("ID=") + 3,
								LyricsPanel.getSongInfo(listener.panel).returnAddress
										.indexOf("&packid")),
						LyricsPanel.getSongInfo(listener.panel).msgValue + "",
						LyricsPanel.getSongInfo(listener.panel).returnAddress,
						LyricsPanel.getSongInfo(listener.panel).songName,
						filepath);
				cache.save(cache);
				System.out.println("id="
						+ LyricsPanel.getSongInfo(listener.panel).returnAddress
								.substring(
										LyricsPanel.getSongInfo(listener.panel).returnAddress
												.indexOf("ID=") + 3,
										LyricsPanel.getSongInfo(listener.panel).returnAddress
												.indexOf("&packid")));
			} catch (Exception e) {
			}

			DownloadRecord item = new DownloadRecord(LyricsPanel.getSongInfo(listener.panel).returnAddress,
					filepath, false);

			item.setDetails(LyricsPanel.getSongInfo(listener.panel).songName,
					LyricsPanel.getSongInfo(listener.panel).singerName,
					LyricsPanel.getSongInfo(listener.panel).price,
					LyricsPanel.getSongInfo(listener.panel).songSize);

			// On rejection the task returns before the song info is cleared and before the main
			// canvas is made current again.
			if (!CommonUtils.addDownload(GlobalState.downloadManager, item)) {
				LyricsPanel.setDialogStep(listener.panel, 2);
				LyricsPanel.setRequestState(listener.panel, -2);
				GlobalState.fullRepaint = true;
				return;
			}
		} else {
			OrderCommandListener.setMessage(listener, "订购失败!");
		}

		// The song info is cleared only after every read from it above.
		LyricsPanel.setSongInfo(listener.panel, null);
		LyricsPanel.setDialog(listener.panel, new ScrollablePanel("- 提示 -",
				OrderCommandListener.getMessage(listener), "确定", null, 26));
		listener.panel.showDialog = true;
		LyricsPanel.setDialogStep(listener.panel, 2);
		LyricsPanel.setRequestState(listener.panel, -2);
		GlobalState.fullRepaint = true;
		KuGouPlayer.display.setCurrent(KuGouPlayer.mainCanvas);
		KuGouPlayer.mainCanvas.setFullScreenMode(true);
	}
}
