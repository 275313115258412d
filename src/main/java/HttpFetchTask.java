import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

final class HttpFetchTask implements Runnable {
   HttpFetchTask(RingtoneScreen manager) {
      this.manager = manager;
   }

   public final void run() {
      HttpClient client = new HttpClient();
      String message = "";

      try {
         client.download(RingtoneScreen.getSelectedUrl(this.manager), GlobalState.playbackState);
         if (client.isLoaded()) {
            if (RingtoneScreen.getPlayerState(this.manager) == null) {
               RingtoneScreen.setPlayerState(this.manager, new ResponseParser());
            }

            byte[] data = client.getData();
            InputStream stream = new ByteArrayInputStream(data);
            RingtoneScreen.setPageListener(this.manager, RingtoneScreen.getPlayerState(this.manager).parseResponse(stream));
            stream.close();
            if (RingtoneScreen.getPageListener(this.manager) != null && RingtoneScreen.getPageListener(this.manager).returnCode.equals("000000")) {
               String prefix;
               if (RingtoneScreen.getCategory(this.manager) == 2) {
                  prefix = GlobalState.savedName;
               } else {
                  prefix = GlobalState.tempFileName;
               }

               String savePath = (new StringBuffer(String.valueOf(GlobalState.emptyText))).append(prefix).append(RingtoneScreen.getSelectedRecord(this.manager).songName).append("").toString();
               MusicCache cache = new MusicCache(RingtoneScreen.getPageListener(this.manager).downUrl.substring(RingtoneScreen.getPageListener(this.manager).downUrl.indexOf("") + 3), "", RingtoneScreen.getPageListener(this.manager).downUrl, RingtoneScreen.getSelectedRecord(this.manager).songName, savePath);
               cache.save(cache);
               DownloadRecord record = new DownloadRecord(RingtoneScreen.getPageListener(this.manager).downUrl, savePath, true);
               record.setDetails(RingtoneScreen.getSelectedRecord(this.manager).songName, RingtoneScreen.getSelectedRecord(this.manager).singerName, RingtoneScreen.getSelectedRecord(this.manager).price, 0L);
               CommonUtils.handleSelectResult(GlobalState.lyricsScreen, record);
            }

            client.clear();
            RingtoneScreen.setPageListener(this.manager, null);
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

      RingtoneScreen.setPopupDialog(this.manager, new ScrollablePanel("", message, "", null, 26));
      RingtoneScreen.setPopupVisible(this.manager, true);
      RingtoneScreen.setPopupMode(this.manager, 2);
      RingtoneScreen.setRequestStatus(this.manager, -2);
      GlobalState.taskDone = true;
   }

   private RingtoneScreen manager;
}
