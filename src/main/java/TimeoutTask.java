/*
 * When the timer fires and a downloader exists, closes its connection and sets result state -3.
 */
import java.util.TimerTask;

final class TimeoutTask extends TimerTask {

	TimeoutTask(LyricsPanel panel) {
		owner = panel;
	}

	public final void run() {
		if (LyricsPanel.getDownloader(owner) != null) {
			LyricsPanel.getDownloader(owner).closeConnection();
			LyricsPanel.setResultState(owner, -3);
		}
	}

	private LyricsPanel owner;
}
