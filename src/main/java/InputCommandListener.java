/*
 * Handles the first step of the SMS flow. Next copies the content box text into the screen's
 * smsText and moves to the phone form, where SearchCommandListener later reads the number. Exit
 * returns to the main canvas in full-screen mode.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class InputCommandListener implements CommandListener {
  private AboutScreen screen;

  InputCommandListener(AboutScreen screen) {
    this.screen = screen;
  }

  public final void commandAction(Command command, Displayable displayable) {
    if (command == AboutScreen.getNextCommand(screen)) {
      screen.smsText = AboutScreen.getContentBox(screen).getString();
      KuGouPlayer.display.setCurrent(AboutScreen.getPhoneForm(screen));
    } else if (command == AboutScreen.getExitCommand(screen)) {
      KuGouPlayer.display.setCurrent(KuGouPlayer.mainCanvas);
      KuGouPlayer.mainCanvas.setFullScreenMode(true);
    }
  }
}
