/*
 * Runs on a worker thread to fetch a song-info document for a LyricsPanel, then either queues a
 * cached song in the download manager or hands the order info back to the panel. It checks twice
 * that the panel's current worker is still this thread, so a worker that has been replaced leaves
 * no result. The timeout timer is cancelled after the download returns, and result states -2 and
 * -3 plus a full repaint report the outcome.
 */
import java.io.ByteArrayInputStream;

final class DownloadTask implements Runnable {

	DownloadTask(LyricsPanel paramLyricsPanel, String paramString) {
		this.owner = paramLyricsPanel;
		this.url = paramString;
	}

	public final void run() {
		Thread thread = Thread.currentThread();
		try {
			if (LyricsPanel.getWorker(owner) != thread) {
				return;
			}
			LyricsPanel.getDownloader(owner).download(url, GlobalState.accessPoint);
			LyricsPanel.getTimeoutTimer(owner).cancel();
			if (LyricsPanel.getWorker(owner) != thread) {
				return;
			}
			if (LyricsPanel.getDownloader(owner).isLoaded()) {
				ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(LyricsPanel.getDownloader(owner).getData());
				LyricsPanel.getDownloader(owner).clear();
				LyricsPanel.getCache(owner).parse(localByteArrayInputStream);
				LyricsPanel.setSongInfo(owner, LyricsPanel.getCache(owner).getInfo());
				localByteArrayInputStream.close();
				if (LyricsPanel.getSongInfo(owner) == null) {
					LyricsPanel.setResultState(owner, -3);
					return;
				}
				try {
					MusicCache musiccache;
					// The song id is the text between "ID=" and "&pack": for "x?ID=123&pack=1" it
					// is substring(5, 8), "123". It is looked up together with msgValue as a
					// string. Any exception on this path falls through to handleOrderInfo.
					if((musiccache = new MusicCache()).find(LyricsPanel.getSongInfo(owner).returnAddress.substring(LyricsPanel.getSongInfo(owner).returnAddress.indexOf("ID=") + 3, LyricsPanel.getSongInfo(owner).returnAddress.indexOf("&pack")), (new StringBuffer(String.valueOf(LyricsPanel.getSongInfo(owner).msgValue))).toString())){
						LyricsPanel.setResultState(owner, -2);
						GlobalState.fullRepaint = true;
						MusicCache res = musiccache;
						// res now points at the match, so the record and the notice use the
						// matched entry's address, path and song name.
						String str = (res = musiccache.match).path;
						DownloadRecord record = new DownloadRecord(res.address, str, true);
						if(CommonUtils.addDownload(GlobalState.downloadManager, record)) {
							LyricsPanel.setSongInfo(owner, (ScreenBase) null);
							GlobalState.noticeQueue.addItem(new ScrollablePanel("提示", "「" + res.songName + "」已被添加到下载列表(一天内多次下载同一铃声将不会重复扣费,本次下载免费)", "确定", null, 26));
						}
						owner.reset();
						return;
					}
				} catch( Exception localException1) { 
					localException1.printStackTrace();
				}
				LyricsPanel.handleOrderInfo(owner, LyricsPanel.getSongInfo(owner));
				{
					LyricsPanel.setResultState(owner, -2);
					GlobalState.fullRepaint = true;
					return;
				}
			}
			// This branch runs when the download did not load.
			owner.downloading = false;
			LyricsPanel.setResultState(owner, -2);
			GlobalState.fullRepaint = true;
			return;
		} catch(Exception localException2) {
			localException2.printStackTrace();
			if (LyricsPanel.getTimeoutTimer(owner) != null) {
				LyricsPanel.getTimeoutTimer(owner).cancel();
			}
			// a search cancelled or replaced is not a failure
			if (LyricsPanel.getWorker(owner) == thread) {
				LyricsPanel.setResultState(owner, -3);
				GlobalState.fullRepaint = true;
			}

		}
	}

	private LyricsPanel owner;
	private final String url;
}
