final class OrderCommandListener implements javax.microedition.lcdui.CommandListener {
	private String title;
	final LyricsPanel owner;
	private final SmsSender order;

	OrderCommandListener(LyricsPanel screen, SmsSender order) {
		owner = screen;
		this.order = order;
	}

	public final void commandAction(javax.microedition.lcdui.Command command,
			javax.microedition.lcdui.Displayable displayable) {
		if (command == LyricsPanel.getBackCommand()) {
			LyricsPanel.setSongInfo(owner, (ScreenBase) null);
			owner.reset();
			KuGouPlayer.display.setCurrent(KuGouPlayer.mainCanvas);
			KuGouPlayer.mainCanvas.setFullScreenMode(true);
		} else if (command == LyricsPanel.getConfirmCommand()) {

			new Thread(new OrderResultTask(this, order)).start();
		}
	}

	static void setTitle(OrderCommandListener listener, String title) {
		listener.title = title;
	}

	static String getTitle(OrderCommandListener listener) {
		return listener.title;
	}
}
