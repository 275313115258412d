import java.io.ByteArrayInputStream;
import java.io.IOException;

final class OrderSaveTask implements Runnable {
	private LyricsPanel owner;

	OrderSaveTask(LyricsPanel screen) {
		owner = screen;
	}

	private static String toFileName(String name) {
		if (name == null) {
			return name;
		}

		return name.replace('/', '_').replace('\\', '_');
	}

	public final void run() {
		HttpClient dds = new HttpClient();
		ByteArrayInputStream bais = null;
		String title;

		try {
			// 下载数据
			dds.download(LyricsPanel.getUrl(owner), GlobalState.playbackState);

			// 解析平台返回的结果
			if (dds.isLoaded()) {
				if (LyricsPanel.getCallback(owner) == null) {
					LyricsPanel.setCallback(owner, new OrderParser());
				}

				byte[] orderResponse = dds.getData();
				bais = new ByteArrayInputStream(orderResponse);
				LyricsPanel.setOrderInfo(owner, LyricsPanel.getCallback(owner)
						.parseResponse(bais));
				bais.close();

				// 判断是否订购成功
				if (LyricsPanel.getOrderInfo(owner) != null
						&& LyricsPanel.getOrderInfo(owner).status.equals("000000")) {
					// 成功
					title = "订购成功，已添加到下载列表";
					String filepath = GlobalState.emptyText + GlobalState.savedName
							+ toFileName(LyricsPanel.getSongInfo(owner).songName) + ".mp3";
					DownloadRecord item = new DownloadRecord(
							LyricsPanel.getOrderInfo(owner).url,
							filepath, false);
					item.setDetails(LyricsPanel.getSongInfo(owner).songName,
							LyricsPanel.getSongInfo(owner).fileSize,
							LyricsPanel.getSongInfo(owner).genre,
							LyricsPanel.getSongInfo(owner).album);

					if (!CommonUtils.addToPlaylist(GlobalState.lyricsScreen, item)) {
						LyricsPanel.setResultState(owner, 2);
						LyricsPanel.setRequestState(owner, -2);
						GlobalState.taskDone = true;
						return;
					} else {
						MusicCache i = new MusicCache(LyricsPanel.getSongInfo(owner).lyricUrl
								.substring(
										LyricsPanel.getSongInfo(owner).lyricUrl
												.indexOf("ID=") + 3,
										LyricsPanel.getSongInfo(owner).lyricUrl
												.indexOf("&packid")),
								LyricsPanel.getSongInfo(owner).artistName
										+ "", LyricsPanel.getSongInfo(owner).lyricUrl,
								LyricsPanel.getSongInfo(owner).songName,
								filepath);
						i.save(i);
					}
				} else {
					// 失败
					title = "订购失败!";
				}

				dds.clear();
				LyricsPanel.setOrderInfo(owner, (OrderResult) null);
			} else {
				title = "订购失败!";
			}
		} catch (IOException e) {
			e.printStackTrace();
			title = "订购失败!";
		}

		LyricsPanel.setDialog(owner, new ScrollablePanel("- 提示 -", title,
				"确定", null, 26));
		owner.showDialog = true;
		LyricsPanel.setResultState(owner, 2);
		LyricsPanel.setRequestState(owner, -2);
		GlobalState.taskDone = true;
	}
}
