/*
 * A timer task that closes the HTTP connection of the owner's lyric view, if one exists, when it
 * fires.
 */
import java.util.TimerTask;

final class StatusUpdateTask extends TimerTask {

    private LyricsDownloadTask owner;

    StatusUpdateTask(LyricsDownloadTask owner) {
        this.owner = owner;
    }

    public final void run() {
            if (LyricView.getHttpLoader((owner.lyricView)) != null) {
                LyricView.getHttpLoader((owner.lyricView)).closeConnection();
            }
        }
}
