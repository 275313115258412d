final class SearchTask implements Runnable {
  private SearchCommandListener listener;

  SearchTask(SearchCommandListener instance) {
    this.listener = instance;
  }

  public final void run() {
    SmsSender sender;
    if ((sender = new SmsSender()).sendText(this.listener.owner.title, this.listener.owner.description) && sender.send()) {
      AboutScreen.getAlert(this.listener.owner).setString("");
    } else {
      AboutScreen.getAlert(this.listener.owner).setString("");
    }

    KuGouPlayer.display.setCurrent(AboutScreen.getAlert(this.listener.owner));
  }
}
