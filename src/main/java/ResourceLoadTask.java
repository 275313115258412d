/*
 * Loads one item for the screen on a background thread. It downloads the URL with the screen's
 * shared client, parses the bytes with the parser that matches the screen's category, and shows
 * the resulting record. The screen's download thread field marks the current request, so a run
 * whose thread no longer matches stops without changing the screen. The download timer is
 * cancelled once the download returns, and the status ends at -2 on success or -3 on failure.
 */
import java.io.ByteArrayInputStream;

final class ResourceLoadTask implements Runnable {
   ResourceLoadTask(RingtoneScreen manager, String url) {
      this.manager = manager;
      this.url = url;
   }

   public final void run() {
      Thread thread = Thread.currentThread();

      try {
         // a newer request replaced this one
         if (RingtoneScreen.getDownloadThread(this.manager) != thread) {
            return;
         }

         RingtoneScreen.getHttpClient(this.manager).download(this.url, GlobalState.accessPoint);
         RingtoneScreen.getDownloadTimer(this.manager).cancel();
         // Checked again after the blocking download, because the request may have been replaced
         // while it ran.
         if (RingtoneScreen.getDownloadThread(this.manager) != thread) {
            return;
         }

         if (RingtoneScreen.getHttpClient(this.manager).isLoaded()) {
            ByteArrayInputStream stream = new ByteArrayInputStream(RingtoneScreen.getHttpClient(this.manager).getData());
            RingtoneScreen.getHttpClient(this.manager).clear();
            // For categories outside 2 to 5 nothing is parsed, so the record checked below is
            // whatever the screen already held.
            switch(RingtoneScreen.getCategory(this.manager)) {
            case 2:
            case 5:
               RingtoneScreen.getOrderResponseParser(this.manager).parse(stream);
               RingtoneScreen.setSelectedRecord(this.manager, RingtoneScreen.getOrderResponseParser(this.manager).getInfo());
               break;
            case 3:
            case 4:
               RingtoneScreen.getSongInfoParser(this.manager).parse(stream);
               RingtoneScreen.setSelectedRecord(this.manager, RingtoneScreen.getSongInfoParser(this.manager).getInfo());
            }

            stream.close();
            // A parse that produced no record leaves null, which is reported as status -3.
            if (RingtoneScreen.getSelectedRecord(this.manager) == null) {
               RingtoneScreen.setDownloadStatus(this.manager, -3);
               return;
            }

            RingtoneScreen.showInfo(this.manager, RingtoneScreen.getSelectedRecord(this.manager));
         }

         RingtoneScreen.setDownloadStatus(this.manager, -2);
         GlobalState.fullRepaint = true;
      } catch (Exception e) {
         e.printStackTrace();
         if (RingtoneScreen.getDownloadTimer(this.manager) != null) {
            RingtoneScreen.getDownloadTimer(this.manager).cancel();
         }
         // a request cancelled or replaced is not a failure
         if (RingtoneScreen.getDownloadThread(this.manager) == thread) {
            RingtoneScreen.setDownloadStatus(this.manager, -3);
            GlobalState.fullRepaint = true;
         }

      }
   }

   private RingtoneScreen manager;
   private final String url;
}
