final class OrderCommandListener implements javax.microedition.lcdui.CommandListener {
	private String title;
	final OrderScreen owner;
	private final SmsOrder order;

	OrderCommandListener(OrderScreen screen, SmsOrder order) {
		owner = screen;
		this.order = order;
	}

	public final void commandAction(javax.microedition.lcdui.Command command,
			javax.microedition.lcdui.Displayable displayable) {
		if (command == OrderScreen.getBackCommand()) {
			OrderScreen.setOrderPending(owner, (OrderForm) null);
			owner.reset();
			KuGouPlayer.display.setCurrent(KuGouPlayer.mainCanvas);
			KuGouPlayer.mainCanvas.setFullScreenMode(true);
		} else if (command == OrderScreen.getConfirmCommand()) {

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
