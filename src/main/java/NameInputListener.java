/*
 * Handles OK and Cancel on the search field. OK trims the entry into the controller's search query
 * and shows a shortened copy as the search item's subtext. Both commands return to the screen
 * given at construction.
 */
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
    if (command == RingtoneScreen.getOkCommand(controller)) {
      RingtoneScreen.setSearchQuery(controller, RingtoneScreen.getSearchField(controller).getString().trim());
      // Math.min keeps substring in bounds: a 20-character query shows its first 12 characters,
      // and a 5-character query shows all 5.
      controller.searchItem.setSubText(RingtoneScreen.getSearchQuery(controller).substring(0, Math.min(RingtoneScreen.getSearchQuery(controller).length(), 12)));
      display.setCurrent(returnScreen);
    } else if (command == RingtoneScreen.getCancelCommand(controller)) {
      display.setCurrent(returnScreen);
    }
  }
}
