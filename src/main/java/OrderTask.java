/**
 * Sends the order and reports the outcome on the owner screen. On success it saves the selected
 * record; if saving fails it resets popup mode and request status and returns with no dialog and
 * no display switch. Otherwise it stores the success or failure text in the listener, clears the
 * selection, shows that text in a ScrollablePanel popup and returns to the main canvas in full
 * screen.
 */
final class OrderTask implements Runnable {
    private OrderListener listener;
    private final SmsSender order;

    OrderTask(OrderListener listener, SmsSender sender) {
        this.listener = listener;
        this.order = sender;
    }

    @Override
    public final void run() {
        if (this.order.send()) {
            OrderListener.setMessage(this.listener, "\u8ba2\u8d2d\u6210\u529f\uff0c\u5df2\u6dfb\u52a0\u5230\u4e0b\u8f7d\u5217\u8868");
            if (!RingtoneScreen.saveRecord(this.listener.owner, RingtoneScreen.getSelectedRecord(this.listener.owner))) {
                RingtoneScreen.setPopupMode(this.listener.owner, 2);
                RingtoneScreen.setRequestStatus(this.listener.owner, -2);
                GlobalState.fullRepaint = true;
                return;
            }
        } else {
            OrderListener.setMessage(this.listener, "\u8ba2\u8d2d\u5931\u8d25!");
        }
        RingtoneScreen.setSelectedRecord(this.listener.owner, null);
        RingtoneScreen.setPopupDialog(this.listener.owner, new ScrollablePanel("\u002d \u63d0\u793a \u002d", OrderListener.getMessage(this.listener), "\u786e\u5b9a", null, 26));
        RingtoneScreen.setPopupVisible(this.listener.owner, true);
        RingtoneScreen.setPopupMode(this.listener.owner, 2);
        RingtoneScreen.setRequestStatus(this.listener.owner, -2);
        GlobalState.fullRepaint = true;
        KuGouPlayer.display.setCurrent(KuGouPlayer.mainCanvas);
        KuGouPlayer.mainCanvas.setFullScreenMode(true);
    }
}
