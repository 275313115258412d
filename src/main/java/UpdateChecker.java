import java.io.InputStream;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;

public final class UpdateChecker {
    private UpdateResponseParser2 updateParser;
    private Thread worker;
    private Timer timer;
    private HttpClient connector;
    private String lastDate;

    public UpdateChecker() {
        this.updateParser = new UpdateResponseParser2();
        this.connector = new HttpClient();
    }

    public final void checkUpdate(boolean force) {
        // Skip when the last check happened today.
        int[] curDatas = RecordStores.loadAutoUpdateCheckDate();
        TimeZone tm = TimeZone.getDefault();
        Calendar tmp = Calendar.getInstance(tm);
        int curYear = tmp.get(Calendar.YEAR);
        int curMonth = tmp.get(Calendar.MONTH);
        int curDay = tmp.get(Calendar.DAY_OF_MONTH);
        if ((curYear == curDatas[0]) && (curMonth == curDatas[1]) && (curDay == curDatas[2]))
            return;
        this.stop();
        String[] bgImgs = new FileUtil().listFiles(
        		new StringBuffer(String.valueOf(GlobalState.storageRoot)).append(GlobalState.backgroundImagePath).toString(),
        		GlobalState.imageSuffixes, 1);
        if ((bgImgs.length > 0) || (!GlobalState.autoDownload))
            return;
        if (GlobalState.updateRequired) {
            Notifier.show(GlobalState.tipTexts[11]);
            return;
        }
        
        this.worker = new Thread(new SyncTask(this, false));
        if (this.worker != null) {
            this.worker.setPriority(1);
            this.worker.start();
        }
    }

    private synchronized AdResponse fetchUpdate() {
        AdResponse result = null;
        String url = ApiUrls.getSubjectUrl(24000, GlobalState.displayWidth, GlobalState.displayHeight);
        InputStream stream = null;
        try {
            stream = this.connector.openStream(url, null, GlobalState.accessPoint);
            if (stream != null) {
                this.updateParser.parse(stream);
                result = this.updateParser.getResult();
                stream.close();
            }
        } catch (Exception ex) {
            if (this.connector != null) {
                this.connector.close3();
            }
            return result;
        }
        if (this.connector != null) {
            this.connector.close3();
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
            this.connector.close3();
        }
        if (this.worker != null) {
            this.worker = null;
        }
    }

    static Thread getWorker(UpdateChecker updateChecker) {
        return updateChecker.worker;
    }

    static AdResponse fetchUpdateFor(UpdateChecker updateChecker) {
        return updateChecker.fetchUpdate();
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

    static void setLastDate(UpdateChecker updateChecker, String value) {
        updateChecker.lastDate = value;
    }

    static String getLastDate(UpdateChecker updateChecker) {
        return updateChecker.lastDate;
    }
}
