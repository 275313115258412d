/*
 * Handles commands for the about screen: the OK command switches the display back to the main
 * canvas in full-screen mode, and any other command is ignored.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class FullScreenCommandListener implements CommandListener {
   FullScreenCommandListener(AboutScreen screen) {
      this.screen = screen;
   }

   public final void commandAction(Command command, Displayable displayable) {
      if (command == AboutScreen.getOkCommand(this.screen)) {
         KuGouPlayer.display.setCurrent(KuGouPlayer.mainCanvas);
         KuGouPlayer.mainCanvas.setFullScreenMode(true);
      }

   }

   private AboutScreen screen;
}
