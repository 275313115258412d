/**
 * Runs the order step for the record selected on RingtoneScreen. If serviceId is empty or price is
 * empty, it saves the record without sending and shows a popup with empty texts. Otherwise it
 * prepares an SmsSender with serviceId and message. When fullScreen is 1, the sender goes to the
 * owner's SMS box and the method returns; otherwise it sends here, saves on success and shows the
 * success or failure text. A failed save resets popup mode and request status and shows no dialog.
 */
final class ValidateTask implements Runnable {
    private RingtoneScreen owner;

    ValidateTask(RingtoneScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // without order codes no SMS is sent
        if ((RingtoneScreen.getSelectedRecord(this.owner).serviceId != null && RingtoneScreen.getSelectedRecord(this.owner).serviceId.equals("")) || RingtoneScreen.getSelectedRecord(this.owner).price.equals("")) {
            // Reached when serviceId is an empty string or price is empty; a null serviceId does
            // not match and falls through to the sending path.
            String result = "";
            if (!RingtoneScreen.saveRecord(this.owner, RingtoneScreen.getSelectedRecord(this.owner))) {
                RingtoneScreen.setPopupMode(this.owner, 2);
                RingtoneScreen.setRequestStatus(this.owner, -2);
                GlobalState.fullRepaint = true;
                return;
            }
            RingtoneScreen.setSelectedRecord(this.owner, (ScreenBase) null);
            RingtoneScreen.setPopupDialog(this.owner, new ScrollablePanel("", result, "", null, 26));
            RingtoneScreen.setPopupVisible(this.owner, true);
            RingtoneScreen.setPopupMode(this.owner, 2);
            RingtoneScreen.setRequestStatus(this.owner, -2);
            GlobalState.fullRepaint = true;
            return;
        }
        SmsSender smsSender = new SmsSender();
        smsSender.sendText(RingtoneScreen.getSelectedRecord(this.owner).serviceId, RingtoneScreen.getSelectedRecord(this.owner).message);
        // With fullScreen 1 this method neither sends nor resets the popup state; the owner's SMS
        // box takes over with the prepared sender.
        if (RingtoneScreen.getSelectedRecord(this.owner).fullScreen == 1) {
            this.owner.showSmsBox(smsSender);
            return;
        }
        String result;
        if (smsSender.send()) {
            result = "订购成功，已添加到下载列表";
            if (!RingtoneScreen.saveRecord(this.owner, RingtoneScreen.getSelectedRecord(this.owner))) {
                RingtoneScreen.setPopupMode(this.owner, 2);
                RingtoneScreen.setRequestStatus(this.owner, -2);
                GlobalState.fullRepaint = true;
                return;
            }
        } else {
            result = "订购失败!";
        }
        RingtoneScreen.setSelectedRecord(this.owner, (ScreenBase) null);
        RingtoneScreen.setPopupDialog(this.owner, new ScrollablePanel("- 提示 -", result, "确定", null, 26));
        RingtoneScreen.setPopupVisible(this.owner, true);
        RingtoneScreen.setPopupMode(this.owner, 2);
        RingtoneScreen.setRequestStatus(this.owner, -2);
        GlobalState.fullRepaint = true;
    }
}
