/*
 * Timer job that, when it fires, closes the connection of the owning loader's connector;
 * DownloadTask2 schedules it 30 seconds after starting a picture download. It does nothing when
 * the loader has no connector.
 */
import java.util.TimerTask;

final class TimeoutTask2 extends TimerTask {
    private DownloadTask2 task;

    TimeoutTask2(DownloadTask2 task) {
        this.task = task;
    }

    @Override
    public final void run() {
        if (SingerImageLoader.getConnector(this.task.owner) != null) {
            SingerImageLoader.getConnector(this.task.owner).closeConnection();
        }
    }
}
