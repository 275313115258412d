import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class NameInputListener implements CommandListener {
  private RingtoneScreen controller;
  private final Display display;
  private final Displayable returnScreen;

  NameInputListener(RingtoneScreen controller, Display display, Displayable returnScreen) {
    this.controller = controller;
    this.display = display;
    this.returnScreen = returnScreen;
  }

  public final void commandAction(Command command, Displayable displayable) {
    if (command == controller.okCommand) {
      controller.searchKeyword = controller.searchField.getString().trim();
      controller.searchItem.setText(controller.searchKeyword.substring(0, Math.min(controller.searchKeyword.length(), 12)));
      display.setCurrent(returnScreen);
    } else if (command == controller.cancelCommand) {
      display.setCurrent(returnScreen);
    }
  }
}
