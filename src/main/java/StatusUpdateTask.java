import java.util.TimerTask;

final class StatusUpdateTask extends TimerTask {

    private LyricsDownloadTask owner;

    StatusUpdateTask(LyricsDownloadTask owner) {
        this.owner = owner;
    }

    public final void run() {
            if (LyricView.getHttpLoader((owner.client)) != null) {
                LyricView.getHttpLoader((owner.client)).close3();
            }
        }
}
