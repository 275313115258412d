/*
 * Places a single-request HTTP order for the panel's song. It downloads the panel URL, parses the
 * response into order info and treats return code "000000" as success. On success it queues the
 * returned download URL under the ring directory and, once the download manager accepts the
 * record, stores a cache record. A missing response, a null parse result, any other return code or
 * an I/O error gives the failure text. The task ends by posting a result dialog and updating the
 * panel's dialog step and request state.
 */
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
			dds.download(LyricsPanel.getUrl(owner), GlobalState.accessPoint);

			// 解析平台返回的结果
			if (dds.isLoaded()) {
				// The response parser is created on first use and then reused from the panel.
				if (LyricsPanel.getCallback(owner) == null) {
					LyricsPanel.setCallback(owner, new ResponseParser());
				}

				byte[] orderResponse = dds.getData();
				bais = new ByteArrayInputStream(orderResponse);
				LyricsPanel.setHandler(owner, LyricsPanel.getCallback(owner)
						.parseResponse(bais));
				bais.close();

				// 判断是否订购成功
				if (LyricsPanel.getHandler(owner) != null
						&& LyricsPanel.getHandler(owner).returnCode.equals("000000")) {
					// 成功
					title = "订购成功，已添加到下载列表";
					String filepath = GlobalState.storageRoot + GlobalState.ringDir
							+ toFileName(LyricsPanel.getSongInfo(owner).songName) + ".mp3";
					DownloadRecord item = new DownloadRecord(
							LyricsPanel.getHandler(owner).downUrl,
							filepath, false);
					item.setDetails(LyricsPanel.getSongInfo(owner).songName,
							LyricsPanel.getSongInfo(owner).singerName,
							LyricsPanel.getSongInfo(owner).price,
							LyricsPanel.getSongInfo(owner).songSize);

					// The cache record is written only after the download manager accepts the
					// record; on rejection the task returns without posting a dialog.
					if (!CommonUtils.addDownload(GlobalState.downloadManager, item)) {
						LyricsPanel.setDialogStep(owner, 2);
						LyricsPanel.setRequestState(owner, -2);
						GlobalState.fullRepaint = true;
						return;
					} else {
						try {
						MusicCache i = new MusicCache(LyricsPanel.getSongInfo(owner).returnAddress
								.substring(
										LyricsPanel.getSongInfo(owner).returnAddress
												.indexOf("ID=") + 3,
										LyricsPanel.getSongInfo(owner).returnAddress
												.indexOf("&packid")),
								LyricsPanel.getSongInfo(owner).msgValue
										+ "", LyricsPanel.getSongInfo(owner).returnAddress,
								LyricsPanel.getSongInfo(owner).songName,
								filepath);
						i.save(i);
						} catch (Exception e) {
						}
					}
				} else {
					// 失败
					title = "订购失败!";
				}

				// Order info is cleared after every parsed response, whether it succeeded or not.
				dds.clear();
				LyricsPanel.setHandler(owner, (OrderInfo) null);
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
		LyricsPanel.setDialogStep(owner, 2);
		LyricsPanel.setRequestState(owner, -2);
		GlobalState.fullRepaint = true;
	}
}
