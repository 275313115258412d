import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class InputCommandListener implements CommandListener {
  private AboutScreen screen;

  InputCommandListener(AboutScreen inputScreen) {
    this.screen = inputScreen;
  }

  public final void commandAction(Command command, Displayable displayable) {
    if (command == AboutScreen.getNextCommand(screen)) {
      screen.description = AboutScreen.getContentBox(screen).getString();
      KuGouPlayer.display.setCurrent(AboutScreen.getAddressForm(screen));
    } else if (command == AboutScreen.getExitCommand(screen)) {
      KuGouPlayer.display.setCurrent(KuGouPlayer.mainCanvas);
      ((Canvas)KuGouPlayer.mainCanvas).setFullScreenMode(true);
    }
  }
}
