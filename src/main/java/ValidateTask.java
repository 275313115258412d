final class ValidateTask implements Runnable {
    private RingtoneScreen owner;

    ValidateTask(RingtoneScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // without order codes no SMS is sent
        if ((RingtoneScreen.getOrderItem(this.owner).orderCode != null && RingtoneScreen.getOrderItem(this.owner).orderCode.equals("")) || RingtoneScreen.getOrderItem(this.owner).orderNumber.equals("")) {
            String result = "";
            if (!RingtoneScreen.addToDownloads(this.owner, RingtoneScreen.getOrderItem(this.owner))) {
                RingtoneScreen.setState(this.owner, 2);
                RingtoneScreen.setSubState(this.owner, -2);
                GlobalState.taskDone = true;
                return;
            }
            RingtoneScreen.setPendingScreen(this.owner, (ScreenBase) null);
            RingtoneScreen.setResultPanel(this.owner, new ScrollablePanel("", result, "", null, 26));
            RingtoneScreen.setResultVisible(this.owner, true);
            RingtoneScreen.setState(this.owner, 2);
            RingtoneScreen.setSubState(this.owner, -2);
            GlobalState.taskDone = true;
            return;
        }
        SmsSender smsSender = new SmsSender();
        smsSender.sendText(RingtoneScreen.getOrderItem(this.owner).smsTarget, RingtoneScreen.getOrderItem(this.owner).smsText);
        if (RingtoneScreen.getOrderItem(this.owner).orderType == 1) {
            this.owner.showSearchBox(smsSender);
            return;
        }
        String result;
        if (smsSender.send()) {
            result = "";
            if (!RingtoneScreen.addToDownloads(this.owner, RingtoneScreen.getOrderItem(this.owner))) {
                RingtoneScreen.setState(this.owner, 2);
                RingtoneScreen.setSubState(this.owner, -2);
                GlobalState.taskDone = true;
                return;
            }
        } else {
            result = "";
        }
        RingtoneScreen.setPendingScreen(this.owner, (ScreenBase) null);
        RingtoneScreen.setResultPanel(this.owner, new ScrollablePanel("", result, "", null, 26));
        RingtoneScreen.setResultVisible(this.owner, true);
        RingtoneScreen.setState(this.owner, 2);
        RingtoneScreen.setSubState(this.owner, -2);
        GlobalState.taskDone = true;
    }
}
