/**
 * Handles the commands of the order box shown for a song. Back clears the panel's song info,
 * resets the panel and returns to the full-screen main canvas. Confirm sends the prepared SMS on a
 * new thread through OrderResultTask, which reports its outcome text through the message
 * accessors.
 */
final class OrderCommandListener implements javax.microedition.lcdui.CommandListener {
	private String message;
	final LyricsPanel panel;
	private final SmsSender order;

	OrderCommandListener(LyricsPanel screen, SmsSender order) {
		panel = screen;
		this.order = order;
	}

	public final void commandAction(javax.microedition.lcdui.Command command,
			javax.microedition.lcdui.Displayable displayable) {
		if (command == LyricsPanel.getBackCommand()) {
			LyricsPanel.setSongInfo(panel, null);
			panel.reset();
			KuGouPlayer.display.setCurrent(KuGouPlayer.mainCanvas);
			KuGouPlayer.mainCanvas.setFullScreenMode(true);
		} else if (command == LyricsPanel.getConfirmCommand()) {

			new Thread(new OrderResultTask(this, order)).start();
		}
	}

	static void setMessage(OrderCommandListener listener, String message) {
		listener.message = message;
	}

	static String getMessage(OrderCommandListener listener) {
		return listener.message;
	}
}
