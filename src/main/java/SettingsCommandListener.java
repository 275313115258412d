import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class SettingsCommandListener implements CommandListener {

	SettingsCommandListener(LyricsPanel paramLyricsPanel,
						Display d, MainCanvas tscanvas) {
		this.owner = paramLyricsPanel;
		this.display = d;
		this.canvas = tscanvas;
	}

	public final void commandAction(Command paramCommand,
			Displayable paramDisplayable) {
		if (paramCommand == LyricsPanel.getConfirmCommand()) {
			this.owner.songName = LyricsPanel.getNameField(owner)
					.getString().trim();
			this.owner.artistName = LyricsPanel.getArtistField(owner)
					.getString().trim();
			this.display.setCurrent(this.canvas);
			((Canvas) this.canvas).setFullScreenMode(true);
			GlobalState.fullRepaint = true;
			return;
		}
		if (paramCommand == LyricsPanel.getBackCommand()) {
			this.display.setCurrent(this.canvas);
			((Canvas) this.canvas).setFullScreenMode(true);
			GlobalState.fullRepaint = true;
		}
	}

	private LyricsPanel owner;
	private final Display display;
	private final MainCanvas canvas;
}
