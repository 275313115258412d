/**
 * Callback that receives a finished DownloadRecord through onResult.
 */
public interface ResultListener2 {

    void onResult(DownloadRecord record);

}
