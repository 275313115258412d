import java.io.ByteArrayInputStream;

final class ResourceLoadTask implements Runnable {
   ResourceLoadTask(RingtoneScreen manager, String url) {
      this.manager = manager;
      this.url = url;
   }

   public final void run() {
      Thread thread = RingtoneScreen.getWorkerThread(this.manager);

      try {
         // a newer request replaced this one
         if (RingtoneScreen.getWorkerThread(this.manager) != thread) {
            return;
         }

         RingtoneScreen.getHttpClient(this.manager).download(this.url, GlobalState.playbackState);
         RingtoneScreen.getTimeoutTask(this.manager).cancel();
         if (RingtoneScreen.getWorkerThread(this.manager) != thread) {
            return;
         }

         if (RingtoneScreen.getHttpClient(this.manager).isLoaded()) {
            ByteArrayInputStream stream = new ByteArrayInputStream(RingtoneScreen.getHttpClient(this.manager).getData());
            RingtoneScreen.getHttpClient(this.manager).clear();
            switch(RingtoneScreen.getSourceType(this.manager)) {
            case 2:
            case 5:
               RingtoneScreen.getOrderParser(this.manager).parse(stream);
               RingtoneScreen.setOrderInfo(this.manager, RingtoneScreen.getOrderParser(this.manager).getInfo());
               break;
            case 3:
            case 4:
               RingtoneScreen.getOtherParser(this.manager).parse(stream);
               RingtoneScreen.setOrderInfo(this.manager, RingtoneScreen.getOtherParser(this.manager).getInfo());
            }

            stream.close();
            if (RingtoneScreen.getPendingPanel(this.manager) == null) {
               RingtoneScreen.setStatus(this.manager, -3);
               return;
            }

            RingtoneScreen.showPanel(this.manager, RingtoneScreen.getPendingPanel(this.manager));
         }

         RingtoneScreen.setStatus(this.manager, -2);
         GlobalState.taskDone = true;
      } catch (Exception e) {
         e.printStackTrace();
         if (RingtoneScreen.getTimeoutTask(this.manager) != null) {
            RingtoneScreen.getTimeoutTask(this.manager).cancel();
         }

      }
   }

   private RingtoneScreen manager;
   private final String url;
}
