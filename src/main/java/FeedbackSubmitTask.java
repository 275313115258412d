import java.io.InputStream;
import java.util.Timer;

final class FeedbackSubmitTask implements Runnable {
  final AboutScreen owner;
  private final String contact;
  private final String content;

  FeedbackSubmitTask(AboutScreen owner, String contact, String description) {
    this.owner = owner;
    this.contact = contact;
    this.content = description;
  }

  public final void run() {
    String feedbackUrl = ApiUrls.getFeedbackUrl();
    ErrCodeParser parser = new ErrCodeParser();

    try {
      byte[] data = new StringBuffer("contact=").append(UrlEncoder.encode(contact, "UTF-8")).append("&content=").append(UrlEncoder.encode(content, "UTF-8")).toString().getBytes("UTF-8");
      this.owner.timer = new Timer();
      UpdateTask timeoutTask = new UpdateTask(this);
      this.owner.timer.schedule(timeoutTask, 30000L);
      InputStream inputStream;
      if ((inputStream = AboutScreen.getSender(this.owner).postForStream(feedbackUrl, GlobalState.accessPoint, data)) == null) {
        this.owner.timer.cancel();
        AboutScreen.setStatus(this.owner, AboutScreen.getSentState(this.owner));
        return;
      }

      parser.parse(inputStream);
      TextHolder holder;
      String result;
      if ((holder = parser.getResult()) != null && (result = holder.getText()).equals("0")) {
        this.owner.sent = true;
      }
    } catch (Exception exception) {
      // a failed submission leaves sent unset
    }

    AboutScreen.setStatus(this.owner, AboutScreen.getSentState(this.owner));
  }
}
