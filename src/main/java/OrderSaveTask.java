import java.io.ByteArrayInputStream;
import java.io.IOException;

final class OrderSaveTask implements Runnable {
	private OrderScreen owner;

	OrderSaveTask(OrderScreen screen) {
		owner = screen;
	}

	private static String toFileName(String name) {
		if (name == null) {
			return name;
		}

		return name.replace('/', '_').replace('\\', '_');
	}

	public final void run() {
		Downloader dds = new Downloader();
		ByteArrayInputStream bais = null;
		String title;

		try {
			// 下载数据
			dds.download(OrderScreen.getUrl(owner), AppState.playbackState);

			// 解析平台返回的结果
			if (dds.isLoaded()) {
				if (OrderScreen.getCallback(owner) == null) {
					OrderScreen.setCallback(owner, new OrderParser());
				}

				byte[] orderResponse = dds.getData();
				bais = new ByteArrayInputStream(orderResponse);
				OrderScreen.setOrderInfo(owner, OrderScreen.getCallback(owner)
						.parseResponse(bais));
				bais.close();

				// 判断是否订购成功
				if (OrderScreen.getOrderInfo(owner) != null
						&& OrderScreen.getOrderInfo(owner).status.equals("000000")) {
					// 成功
					title = "订购成功，已添加到下载列表";
					String filepath = AppState.emptyText + AppState.savedName
							+ toFileName(OrderScreen.getSongInfo(owner).songName) + ".mp3";
					DownloadItem item = new DownloadItem(
							OrderScreen.getOrderInfo(owner).url,
							filepath, false);
					item.setDetails(OrderScreen.getSongInfo(owner).songName,
							OrderScreen.getSongInfo(owner).fileSize,
							OrderScreen.getSongInfo(owner).genre,
							OrderScreen.getSongInfo(owner).album);

					if (!Utils.addToPlaylist(AppState.errorMessages, item)) {
						OrderScreen.setResultState(owner, 2);
						OrderScreen.setRequestState(owner, -2);
						AppState.taskDone = true;
						return;
					} else {
						SongRecord i = new SongRecord(OrderScreen.getSongInfo(owner).lyricUrl
								.substring(
										OrderScreen.getSongInfo(owner).lyricUrl
												.indexOf("ID=") + 3,
										OrderScreen.getSongInfo(owner).lyricUrl
												.indexOf("&packid")),
								OrderScreen.getSongInfo(owner).artistName
										+ "", OrderScreen.getSongInfo(owner).lyricUrl,
								OrderScreen.getSongInfo(owner).songName,
								filepath);
						i.save(i);
					}
				} else {
					// 失败
					title = "订购失败!";
				}

				dds.clear();
				OrderScreen.setOrderInfo(owner, (OrderResult) null);
			} else {
				title = "订购失败!";
			}
		} catch (IOException e) {
			e.printStackTrace();
			title = "订购失败!";
		}

		OrderScreen.setDialog(owner, new MessageDialog("- 提示 -", title,
				"确定", null, 26));
		owner.showDialog = true;
		OrderScreen.setResultState(owner, 2);
		OrderScreen.setRequestState(owner, -2);
		AppState.taskDone = true;
	}
}
