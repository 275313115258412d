/*
 * A timer task that closes the feedback client connection of the submit task's about screen, if
 * one exists, when it fires.
 */
import java.util.TimerTask;

final class UpdateTask extends TimerTask {

    private FeedbackSubmitTask submitTask;

    UpdateTask(FeedbackSubmitTask submitTask) {
        this.submitTask = submitTask;
    }

    public final void run() {
        if (AboutScreen.getFeedbackClient((submitTask.screen)) != null) {
            AboutScreen.getFeedbackClient((submitTask.screen)).closeConnection();
        }
    }
}
