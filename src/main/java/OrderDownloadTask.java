/*
 * Places a two-step HTTP order for the panel's song. It fetches the panel URL, appends the UTF-8
 * response text to that URL, fetches again and parses the second response into order info. A
 * return code of "000000" queues the song for download under the ring directory and stores a cache
 * record; any other result gives the failure text. Unless the download manager rejects the record,
 * the task ends by posting a prompt dialog and setting the panel's dialog step and request state.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;

final class OrderDownloadTask implements Runnable {
	private LyricsPanel owner;

	OrderDownloadTask(LyricsPanel screen) {
		owner = screen;
	}

	/**
	 * Replaces both kinds of slash with underscores so that a song name cannot add path levels;
	 * null passes through unchanged.
	 */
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
			dds.download(LyricsPanel.getUrl(owner), GlobalState.accessPoint);

			if (dds.isLoaded()) {
				byte[] orderResponse = dds.getData();
				dds.clear();
				String geturl = new String(orderResponse, "UTF-8");
				// The second request URL is the first URL followed by the first response text,
				// taken verbatim.
				String url = LyricsPanel.getUrl(owner) + geturl;
				dds.download(url, GlobalState.accessPoint);

				if (dds.isLoaded()) {
					// The parser is created on first use and kept on the panel for later orders.
					if (LyricsPanel.getCallback(owner) == null) {
						LyricsPanel.setCallback(owner, new ResponseParser());
					}

					bais = new ByteArrayInputStream(dds.getData());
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

						// If the record is not accepted, the task returns early without posting a
						// dialog and only sets the dialog step and request state.
						if (!CommonUtils.addDownload(GlobalState.downloadManager, item)) {
							LyricsPanel.setDialogStep(owner, 2);
							LyricsPanel.setRequestState(owner, -2);
							GlobalState.fullRepaint = true;
							return;
						}
						try {
							// The cache id is the text between "ID=" and "&packid" in the return
							// address.
							MusicCache i = new MusicCache(
									LyricsPanel.getSongInfo(owner).returnAddress.substring(
											LyricsPanel.getSongInfo(owner).returnAddress
													.indexOf("ID=") + 3,
											LyricsPanel.getSongInfo(owner).returnAddress
													.indexOf("&packid")),
									LyricsPanel
											.getSongInfo(owner).msgValue
											+ "",
									LyricsPanel.getSongInfo(owner).returnAddress,
									LyricsPanel.getSongInfo(owner).songName,
									filepath);
							i.save(i);
							System.out.println("id="
									+ LyricsPanel.getSongInfo(owner).returnAddress.substring(
											LyricsPanel.getSongInfo(owner).returnAddress
													.indexOf("ID=") + 3,
											LyricsPanel.getSongInfo(owner).returnAddress
													.indexOf("&packid")));
						} catch (Exception e) {
						}
					} else {
						// 失败
						title = "订购失败!";
					}

					dds.clear();
					LyricsPanel.setHandler(owner, (OrderInfo) null);
				} else {
					title = "订购失败!";
				}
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
