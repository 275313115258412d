import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class SearchCommandListener implements CommandListener {
  final AboutScreen owner;

  SearchCommandListener(AboutScreen screen) {
    this.owner = screen;
  }

  public final void commandAction(Command command, Displayable displayable) {
    if (command == AboutScreen.getSendCommand(this.owner)) {
      this.owner.title = AboutScreen.getPhoneField(this.owner).getString();
      new Thread(new SearchTask(this)).start();
    } else if (command == AboutScreen.getBackCommand(this.owner)) {
      KuGouPlayer.display.setCurrent(AboutScreen.getContentBox(this.owner));
    }
  }
}
