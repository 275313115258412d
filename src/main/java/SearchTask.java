final class SearchTask implements Runnable {
  private SearchCommandListener listener;

  SearchTask(SearchCommandListener instance) {
    this.listener = instance;
  }

  public final void run() {
    SmsSender sender;
    if ((sender = new SmsSender()).sendText(this.listener.owner.title, this.listener.owner.description) && sender.send()) {
      AboutScreen.getAlert(this.listener.owner).setString("\u041e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u043e!");
    } else {
      AboutScreen.getAlert(this.listener.owner).setString("\u041d\u0435\u043e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u043e!");
    }

    KuGouPlayer.display.setCurrent(AboutScreen.getAlert(this.listener.owner));
  }
}
