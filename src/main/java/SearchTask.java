/**
 * Sends the screen's smsText to its phoneNumber through an SmsSender and then shows the result
 * alert. send() runs only if sendText returned true, and either failure selects the second
 * message.
 */
final class SearchTask implements Runnable {
  private SearchCommandListener listener;

  SearchTask(SearchCommandListener listener) {
    this.listener = listener;
  }

  public final void run() {
    SmsSender sender;
    if ((sender = new SmsSender()).sendText(this.listener.screen.phoneNumber, this.listener.screen.smsText) && sender.send()) {
      AboutScreen.getResultAlert(this.listener.screen).setString("\u041e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u043e!");
    } else {
      AboutScreen.getResultAlert(this.listener.screen).setString("\u041d\u0435\u043e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u043e!");
    }

    KuGouPlayer.display.setCurrent(AboutScreen.getResultAlert(this.listener.screen));
  }
}
