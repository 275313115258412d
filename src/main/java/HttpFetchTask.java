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
         client.download(RingtoneScreen.getUrl(this.manager), GlobalState.playbackState);
         if (client.isLoaded()) {
            if (RingtoneScreen.getParser(this.manager) == null) {
               RingtoneScreen.setParser(this.manager, new ResponseParser());
            }

            byte[] data = client.getData();
            InputStream stream = new ByteArrayInputStream(data);
            RingtoneScreen.setOrderInfo(this.manager, RingtoneScreen.getParser(this.manager).parseResponse(stream));
            stream.close();
            if (RingtoneScreen.getOrderInfo(this.manager) != null && RingtoneScreen.getOrderInfo(this.manager).code.equals("000000")) {
               String prefix;
               if (RingtoneScreen.getSourceType(this.manager) == 2) {
                  prefix = GlobalState.savedName;
               } else {
                  prefix = GlobalState.tempFileName;
               }

               String savePath = (new StringBuffer(String.valueOf(GlobalState.emptyText))).append(prefix).append(RingtoneScreen.getSongInfo(this.manager).path).append("").toString();
               MusicCache cache = new MusicCache(RingtoneScreen.getOrderInfo(this.manager).data.substring(RingtoneScreen.getOrderInfo(this.manager).data.indexOf("") + 3), "", RingtoneScreen.getOrderInfo(this.manager).data, RingtoneScreen.getSongInfo(this.manager).path, savePath);
               cache.save(cache);
               DownloadRecord record = new DownloadRecord(RingtoneScreen.getOrderInfo(this.manager).data, savePath, true);
               record.setDetails(RingtoneScreen.getSongInfo(this.manager).path, RingtoneScreen.getSongInfo(this.manager).match, RingtoneScreen.getSongInfo(this.manager).id, 0L);
               CommonUtils.handleSelectResult(GlobalState.lyricsScreen, record);
            }

            client.clear();
            RingtoneScreen.setOrderInfo(this.manager, null);
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

      RingtoneScreen.setPanel(this.manager, new ScrollablePanel("", message, "", null, 26));
      RingtoneScreen.setBusy(this.manager, true);
      RingtoneScreen.setPhase(this.manager, 2);
      RingtoneScreen.setResult(this.manager, -2);
      GlobalState.taskDone = true;
   }

   private RingtoneScreen manager;
}
