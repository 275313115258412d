import java.util.TimerTask;

final class UpdateTask extends TimerTask {

    private FeedbackSubmitTask owner;

    UpdateTask(FeedbackSubmitTask owner) {
        this.owner = owner;
    }

    public final void run() {
        if (AboutScreen.getSender((owner.owner)) != null) {
            AboutScreen.getSender((owner.owner)).close3();
        }
    }
}
