/*
 * Skips the check when the stored last-check date is today; otherwise it may start a background
 * download task, and it gives that task access to its connection, timer and image path.
 * checkUpdate first clears earlier state through stop. It then starts a minimum-priority thread
 * running SyncTask only when no background image exists yet, automatic download is on and no
 * required update is pending. The task calls back through the static accessors, which read and
 * write the private fields, and through fetchSubject, which requests and parses one subject
 * response.
 */
import java.io.InputStream;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;

public final class UpdateChecker {
    private UpdateResponseParser2 subjectParser;
    private Thread worker;
    private Timer timer;
    private HttpClient connector;
    private String imagePath;

    public UpdateChecker() {
        this.subjectParser = new UpdateResponseParser2();
        this.connector = new HttpClient();
    }

    public final void checkUpdate(boolean force) {
        // Skip when the last check happened today.
        int[] lastCheckDate = RecordStores.loadAutoUpdateCheckDate();
        TimeZone zone = TimeZone.getDefault();
        Calendar now = Calendar.getInstance(zone);
        int curYear = now.get(Calendar.YEAR);
        // Calendar counts months from 0, so the stored date must use the same convention or the
        // comparison will never match.
        int curMonth = now.get(Calendar.MONTH);
        int curDay = now.get(Calendar.DAY_OF_MONTH);
        if ((curYear == lastCheckDate[0]) && (curMonth == lastCheckDate[1]) && (curDay == lastCheckDate[2]))
            return;
        // stop runs before the remaining checks, so alerts, the timer and the connection are
        // cleared even when no task is started.
        this.stop();
        String[] bgImgs = new FileUtil().listFiles(
        		new StringBuffer(String.valueOf(GlobalState.storageRoot)).append(GlobalState.backgroundImagePath).toString(),
        		GlobalState.imageSuffixes, 1);
        // When a background image already exists, or automatic download is off, there is nothing
        // to fetch.
        if ((bgImgs.length > 0) || (!GlobalState.autoDownload))
            return;
        if (GlobalState.updateRequired) {
            Notifier.show(GlobalState.tipTexts[11]);
            return;
        }
        
        this.worker = new Thread(new SyncTask(this, false));
        if (this.worker != null) {
            this.worker.setPriority(Thread.MIN_PRIORITY);
            this.worker.start();
        }
    }

    /**
     * Synchronized, so callers on different threads use the shared connector one at a time.
     * Returns null when no stream opens or any exception occurs, and closes the connection on both
     * paths.
     */
    private synchronized AdResponse fetchSubject() {
        AdResponse result = null;
        String url = ApiUrls.getSubjectUrl(24000, GlobalState.displayWidth, GlobalState.displayHeight);
        InputStream stream = null;
        try {
            stream = this.connector.openStream(url, null, GlobalState.accessPoint);
            if (stream != null) {
                this.subjectParser.parse(stream);
                result = this.subjectParser.getResult();
                stream.close();
            }
        } catch (Exception ex) {
            if (this.connector != null) {
                this.connector.closeConnection();
            }
            return result;
        }
        if (this.connector != null) {
            this.connector.closeConnection();
        }
        return result;
    }

    public final void stop() {
        CommonUtils.hideAlert();
        Notifier.clear();
        GlobalState.singerImageDone = false;
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        if (this.connector != null) {
            this.connector.closeConnection();
        }
        // Dropping the reference does not stop a thread that is already running.
        if (this.worker != null) {
            this.worker = null;
        }
    }

    /**
     * These static accessors let SyncTask and other classes in the package read and set the
     * private fields.
     */
    static Thread getWorker(UpdateChecker updateChecker) {
        return updateChecker.worker;
    }

    static AdResponse fetchSubjectFor(UpdateChecker updateChecker) {
        return updateChecker.fetchSubject();
    }

    static Timer getTimer(UpdateChecker updateChecker) {
        return updateChecker.timer;
    }

    static void setTimer(UpdateChecker updateChecker, Timer timer) {
        updateChecker.timer = timer;
    }

    static HttpClient getConnector(UpdateChecker updateChecker) {
        return updateChecker.connector;
    }

    static void setImagePath(UpdateChecker updateChecker, String value) {
        updateChecker.imagePath = value;
    }

    static String getImagePath(UpdateChecker updateChecker) {
        return updateChecker.imagePath;
    }
}
