/*
 * Opens the handler's register address over HTTP on a background thread, counting a non-null
 * stream as success and a null stream or IOException as failure. It then shows the matching
 * message in a dialog, sets the dialog's position and steps, and requests a full repaint.
 */
import java.io.IOException;
import java.io.InputStream;

final class SendMessageTask implements Runnable {

	SendMessageTask(LyricsPanel screen) {
		owner = screen;
	}

	public final void run() {
		HttpClient client = new HttpClient();
		InputStream stream = null;
		String message;
		try {
			if ((stream = client.openStream(LyricsPanel.getHandler(owner).registerAddress, null, GlobalState.accessPoint)) != null){
				stream.close();
				message = "发送消息成功";
			} else {
				message = "发送消息失败";
			}
		}catch(IOException e) {
			e.printStackTrace();
			message = "发送消息失败";
		}
		LyricsPanel.setDialog(owner, new ScrollablePanel("- 提示 -", message, "确定", null, 26));
		owner.showDialog = true;
		LyricsPanel.getDialog(owner).yOffset = SkinLoader.dialogBg.getHeight() - 20;
		LyricsPanel.getDialog(owner).state = 1;
		LyricsPanel.setDialogStep(owner, 2);
		LyricsPanel.setRequestState(owner, -2);
		GlobalState.fullRepaint = true;
	}

	private LyricsPanel owner;
}
