/*
 * Handles the two commands of the order confirmation screen. Cancel clears the owner's selected
 * record, resets its popup mode and request status, and puts the main canvas back in full screen.
 * OK starts an OrderTask with the stored SmsSender on a new thread, so the send runs off the
 * command callback thread. message carries the result text that OrderTask sets and then reads
 * back.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class OrderListener implements CommandListener {
    private String message;
    final RingtoneScreen owner;
    private final SmsSender order;

    OrderListener(RingtoneScreen owner, SmsSender sender) {
        this.owner = owner;
        this.order = sender;
    }

    public final void commandAction(Command cmd, Displayable d) {
        if (cmd == RingtoneScreen.getCancelCommand(this.owner)) {
            RingtoneScreen.setSelectedRecord(this.owner, null);
            RingtoneScreen.setPopupMode(this.owner, 2);
            RingtoneScreen.setRequestStatus(this.owner, -2);
            GlobalState.fullRepaint = true;
            KuGouPlayer.display.setCurrent(KuGouPlayer.mainCanvas);
            KuGouPlayer.mainCanvas.setFullScreenMode(true);
        } else if (cmd == RingtoneScreen.getOkCommand(this.owner)) {
            new Thread(new OrderTask(this, this.order)).start();
        }
    }

    static void setMessage(OrderListener listener, String message) {
        listener.message = message;
    }

    static String getMessage(OrderListener listener) {
        return listener.message;
    }
}
