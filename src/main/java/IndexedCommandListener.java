/*
 * Handles Send and Back for the content text box, and both commands return the display to the main
 * canvas in full-screen mode. Send first stores the typed text as the contact address or as the
 * contact text, chosen by the box index given at construction.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class IndexedCommandListener implements CommandListener {
  private AboutScreen screen;
  private final int box;

  IndexedCommandListener(AboutScreen screen, int box) {
    this.screen = screen;
    this.box = box;
  }

  public final void commandAction(Command command, Displayable displayable) {
    if (command == AboutScreen.getSendCommand(screen)) {
      if (box == 0) {
        // Box 0 writes through a static setter that takes no screen; any other index writes into
        // this screen's contact text.
        AboutScreen.setContactAddress(AboutScreen.getContentBox(screen).getString());
      } else {
        AboutScreen.setContactText(screen, AboutScreen.getContentBox(screen).getString());
      }
      KuGouPlayer.display.setCurrent(KuGouPlayer.mainCanvas);
      KuGouPlayer.mainCanvas.setFullScreenMode(true);
    } else if (command == AboutScreen.getBackCommand(screen)) {
      KuGouPlayer.display.setCurrent(KuGouPlayer.mainCanvas);
      KuGouPlayer.mainCanvas.setFullScreenMode(true);
    }
  }
}
