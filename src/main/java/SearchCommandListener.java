/*
 * Final step of the SMS flow. Send stores the phone field text on the screen and starts a
 * SearchTask thread, so sending does not block the command handler. Back returns to the content
 * box.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class SearchCommandListener implements CommandListener {
  final AboutScreen screen;

  SearchCommandListener(AboutScreen screen) {
    this.screen = screen;
  }

  public final void commandAction(Command command, Displayable displayable) {
    if (command == AboutScreen.getSendCommand(this.screen)) {
      this.screen.phoneNumber = AboutScreen.getPhoneField(this.screen).getString();
      new Thread(new SearchTask(this)).start();
    } else if (command == AboutScreen.getBackCommand(this.screen)) {
      KuGouPlayer.display.setCurrent(AboutScreen.getContentBox(this.screen));
    }
  }
}
