import java.io.IOException;
import java.io.InputStream;

final class SendMessageTask implements Runnable {

	SendMessageTask(LyricsPanel paramLyricsPanel) {
		owner = paramLyricsPanel;
	}

	public final void run() {
		HttpClient httpclient = new HttpClient();
		InputStream inputstream = null;
		String s;
		try {
			if ((inputstream = httpclient.openStream(LyricsPanel.getHandler(owner).registerAddress, null, GlobalState.accessPoint)) != null){
				inputstream.close();
				s = "发送消息成功";
			} else {
				s = "发送消息失败";
			}
		}catch(IOException ioexception) {
			ioexception.printStackTrace();
			s = "发送消息失败";
		}
		LyricsPanel.setDialog(owner, new ScrollablePanel("- 提示 -", s, "确定", null, 26));
		owner.showDialog = true;
		LyricsPanel.getDialog(owner).yOffset = SkinLoader.dialogBg.getHeight() - 20;
		LyricsPanel.getDialog(owner).state = 1;
		LyricsPanel.setDialogStep(owner, 2);
		LyricsPanel.setRequestState(owner, -2);
		GlobalState.fullRepaint = true;
	}

	private LyricsPanel owner;
}
