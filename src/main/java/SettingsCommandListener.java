/*
 * Handles the two commands of the song-search form. Confirm copies the trimmed name and artist
 * fields into the panel, while back discards them. Both return to the main canvas in full-screen
 * mode and request a full repaint; other commands are ignored.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class SettingsCommandListener implements CommandListener {

	SettingsCommandListener(LyricsPanel panel,
						Display display, MainCanvas canvas) {
		this.owner = panel;
		this.display = display;
		this.canvas = canvas;
	}

	public final void commandAction(Command command,
			Displayable displayable) {
		if (command == LyricsPanel.getConfirmCommand()) {
			this.owner.songName = LyricsPanel.getNameField(owner)
					.getString().trim();
			this.owner.artistName = LyricsPanel.getArtistField(owner)
					.getString().trim();
			this.display.setCurrent(this.canvas);
			this.canvas.setFullScreenMode(true);
			GlobalState.fullRepaint = true;
			return;
		}
		if (command == LyricsPanel.getBackCommand()) {
			this.display.setCurrent(this.canvas);
			this.canvas.setFullScreenMode(true);
			GlobalState.fullRepaint = true;
		}
	}

	private LyricsPanel owner;
	private final Display display;
	private final MainCanvas canvas;
}
