/*
 * Handles the save and back commands of the song edit form shown over the playlist screen. On
 * save, the controller's editor writes the form into the edited item, and the result picks a
 * success or failure alert. Both commands restart playback when the controller's restorePlayback
 * flag is set. Both then return to the main canvas in full-screen mode and mark the frame for a
 * full repaint.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class AlertCommandListener implements CommandListener {
 private PlaylistScreen controller;
 /**
  * editedItem receives the form values; displayItem is the entry whose names are cleared and whose
  * lookup title and artist are copied from editedItem after a successful save.
  */
 private final MediaFile editedItem;
 private final MediaFile displayItem;

 AlertCommandListener(PlaylistScreen controller, final MediaFile editedItem, final MediaFile displayItem) {
  this.controller = controller;
  this.editedItem = editedItem;
  this.displayItem = displayItem;
 }

 public final void commandAction(final Command action, Displayable displayable) {
  if (action == SongEditForm.saveCommand) {
   Alert alert;
   if (this.controller.editor.applyForm(this.editedItem)) {
    // Runs only when applyForm reports success, so a failed save leaves the display item
    // untouched.
    this.displayItem.setSongName(null);
    this.displayItem.setSingerName(null);
    this.displayItem.lookupTitle = this.editedItem.getTitle();
    this.displayItem.lookupArtist = this.editedItem.getArtist();
    alert = new Alert("Информация", "Сохранено!", null, AlertType.INFO);
   } else {
    alert = new Alert("Информация", "Операция не удалась", null, AlertType.INFO);
   }

   if (this.controller.restorePlayback) {
    PlaylistScreen.modelOf(this.controller).play();
   }

   // The canvas is made current before the alert because MIDP returns to the previously current
   // screen when an alert is dismissed.
   KuGouPlayer.display.setCurrent(KuGouPlayer.mainCanvas);
   KuGouPlayer.display.setCurrent(alert);
   ((Canvas)KuGouPlayer.mainCanvas).setFullScreenMode(true);
   GlobalState.fullRepaint = true;
   GlobalState.frameDirty = true;
  } else if (action == SongEditForm.backCommand) {
   if (this.controller.restorePlayback) {
    PlaylistScreen.modelOf(this.controller).play();
   }

   KuGouPlayer.display.setCurrent(KuGouPlayer.mainCanvas);
   ((Canvas)KuGouPlayer.mainCanvas).setFullScreenMode(true);
   GlobalState.fullRepaint = true;
   GlobalState.frameDirty = true;
  }
 }
}
