/*
 * Runs an order request on a background thread. It downloads the screen's URL with a fresh
 * HttpClient, parses the reply, and on return code 000000 records the song for saving as an MP3
 * and queues it in the download manager. Whatever the outcome, it then shows a prompt dialog with
 * the resulting message, sets the request status to -2 and asks for a full repaint.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

final class HttpFetchTask implements Runnable {
   HttpFetchTask(RingtoneScreen manager) {
      this.manager = manager;
   }

   public final void run() {
      HttpClient client = new HttpClient();
      // Starts as the failure text and is replaced only when the whole success path completes.
      String message = "订购失败!";

      try {
         client.download(RingtoneScreen.getCoverUrl(this.manager), GlobalState.accessPoint);
         if (client.isLoaded()) {
            // The parser is created on first use and kept on the screen for later runs.
            if (RingtoneScreen.getPlayerState(this.manager) == null) {
               RingtoneScreen.setPlayerState(this.manager, new ResponseParser());
            }

            byte[] data = client.getData();
            InputStream stream = new ByteArrayInputStream(data);
            RingtoneScreen.setPageListener(this.manager, RingtoneScreen.getPlayerState(this.manager).parseResponse(stream));
            stream.close();
            if (RingtoneScreen.getPageListener(this.manager) != null && RingtoneScreen.getPageListener(this.manager).returnCode.equals("000000")) {
               String prefix;
               // Category 2 saves under the ring directory and every other category under the
               // download directory. For storage root R, prefix P and song S, the path is R + P +
               // S + ".mp3".
               if (RingtoneScreen.getCategory(this.manager) == 2) {
                  prefix = GlobalState.ringDir;
               } else {
                  prefix = GlobalState.downloadDir;
               }

               String savePath = (new StringBuffer(String.valueOf(GlobalState.storageRoot))).append(prefix).append(RingtoneScreen.getSongResult(this.manager).songName).append(".mp3").toString();
               // The cache key is the text after ID= in the download URL, so for ...?ID=123 it is
               // 123. Without ID=, indexOf gives -1 and the key starts at index 2.
               MusicCache cache = new MusicCache(RingtoneScreen.getPageListener(this.manager).downUrl.substring(RingtoneScreen.getPageListener(this.manager).downUrl.indexOf("ID=") + 3), "", RingtoneScreen.getPageListener(this.manager).downUrl, RingtoneScreen.getSongResult(this.manager).songName, savePath);
               cache.save(cache);
               DownloadRecord record = new DownloadRecord(RingtoneScreen.getPageListener(this.manager).downUrl, savePath, true);
               record.setDetails(RingtoneScreen.getSongResult(this.manager).songName, RingtoneScreen.getSongResult(this.manager).singerName, RingtoneScreen.getSongResult(this.manager).price, 0L);
               CommonUtils.addDownload(GlobalState.downloadManager, record);
               message = "订购成功，已添加到下载列表";
            }

            // Both are cleared whether or not the order succeeded, so the next run starts without
            // the parsed page.
            client.clear();
            RingtoneScreen.setPageListener(this.manager, null);
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

      RingtoneScreen.setPopupDialog(this.manager, new ScrollablePanel("- 提示 -", message, "确定", null, 26));
      RingtoneScreen.setPopupVisible(this.manager, true);
      RingtoneScreen.setPopupMode(this.manager, 2);
      RingtoneScreen.setRequestStatus(this.manager, -2);
      GlobalState.fullRepaint = true;
   }

   private RingtoneScreen manager;
}
