/*
 * Posts the user's contact and feedback text as a UTF-8 form body to the feedback URL. The
 * AboutScreen is marked as sent when the reply's error-code text is "0". A 30-second UpdateTask is
 * scheduled on the screen's timer before the request, and this method cancels it only when no
 * stream comes back. Each exit path publishes the screen's result status.
 */
import java.io.InputStream;
import java.util.Timer;

final class FeedbackSubmitTask implements Runnable {
  final AboutScreen screen;
  private final String contact;
  private final String content;

  FeedbackSubmitTask(AboutScreen screen, String contact, String content) {
    this.screen = screen;
    this.contact = contact;
    this.content = content;
  }

  public final void run() {
    String feedbackUrl = ApiUrls.getFeedbackUrl();
    ErrCodeParser parser = new ErrCodeParser();

    try {
      // Both values are URL-encoded before joining, so an '&' or '=' typed by the user cannot
      // split the form fields.
      byte[] data = new StringBuffer("contact=").append(UrlEncoder.encode(contact, "UTF-8")).append("&content=").append(UrlEncoder.encode(content, "UTF-8")).toString().getBytes("UTF-8");
      this.screen.timer = new Timer();
      UpdateTask timeoutTask = new UpdateTask(this);
      this.screen.timer.schedule(timeoutTask, 30000L);
      InputStream inputStream;
      if ((inputStream = AboutScreen.getFeedbackClient(this.screen).postForStream(feedbackUrl, GlobalState.accessPoint, data)) == null) {
        this.screen.timer.cancel();
        AboutScreen.setStatus(this.screen, AboutScreen.getResultStatus(this.screen));
        return;
      }

      parser.parse(inputStream);
      TextHolder holder;
      // A null result or any text other than "0" leaves sent unchanged.
      if ((holder = parser.getResult()) != null && holder.getText().equals("0")) {
        this.screen.sent = true;
      }
    } catch (Exception exception) {
      // a failed submission leaves sent unset
    }

    AboutScreen.setStatus(this.screen, AboutScreen.getResultStatus(this.screen));
  }
}
