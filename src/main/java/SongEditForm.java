/*
 * Builds an LCDUI form for viewing and editing one song's tags. fillForm must run before
 * applyForm, because it creates the title, artist, album and year fields and the genre choice that
 * applyForm reads back. fillForm then appends read-only detail rows chosen by the file extension.
 * applyForm copies the entries into the song and returns the result of
 * DownloadMenu.writeGb2312Tags. The listener given to the constructor handles the two shared
 * commands.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class SongEditForm {
	private Form form;
	private TextField titleField;
	private TextField artistField;
	private TextField albumField;
	private TextField yearField;
	private ChoiceGroup genreGroup;

	/**
	 * Static, so every form uses the same instances and a listener can compare commands by
	 * identity.
	 */
	public static Command saveCommand = new Command("Сохр.", Command.OK, 0);

	public static Command backCommand = new Command("Назад", Command.BACK, 0);

	public SongEditForm(String title, CommandListener listener) {
		form = new Form(title);
		form.setCommandListener(listener);
	}

	public final void fillForm(MediaFile song) {
		if (song == null) {
			return;
		}
		form.deleteAll();
		try {
			// String.valueOf turns a null value into "null", so taking the length cannot throw.
			// The maximum size is at least 50 and never below the text length. Each field sits in
			// its own try block, so one whose construction throws is left out without stopping the
			// rest.
			titleField = new TextField("Название:", song.getTitle(), Math.max(50, String.valueOf(song.getTitle()).length()), TextField.ANY);
			form.append(titleField);
		} catch (Exception ex) {
		}
		try {
			artistField = new TextField("Исполнитель:", song.getArtist(), Math.max(50, String.valueOf(song.getArtist()).length()), TextField.ANY);
			form.append(artistField);
		} catch (Exception ex) {
		}
		try {
			albumField = new TextField("Альбом:", song.getAlbum(), Math.max(50, String.valueOf(song.getAlbum()).length()), TextField.ANY);
			form.append(albumField);
		} catch (Exception ex) {
		}
		try {
			yearField = new TextField("Год:", song.getYear(), 15, TextField.ANY);
			form.append(yearField);
		} catch (Exception ex) {
		}
		try {
			genreGroup = new ChoiceGroup("Жанр:", ChoiceGroup.POPUP, Genres.names, null);
			// Searches from the end and selects the first match found; with no match, the POPUP
			// keeps its default selection.
			for (int i = Genres.names.length - 1; i >= 0; i--) {
				if (Genres.names[i].equals(song.getGenre())) {
					genreGroup.setSelectedIndex(i, true);
					break;
				}
			}
			form.append(genreGroup);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Audio details are shown only for mp3, wma and wav files; a value of -1 or null marks it
		// unknown, and that row is left out.
		if (song.getExtension().equals("mp3")
				|| song.getExtension().equals("wma")
				|| song.getExtension().equals("wav")) {
			if (song.getBitRate() != -1) {
				form.append(new TextField("Качество:", song.getBitRate() + "kbps"
						+ (song.isVbr() ? "(VBR)" : ""), 15,
						TextField.UNEDITABLE));
			}
			if (song.getSampleRate() != -1) {
				form.append(new TextField("Частота:", song.getSampleRate() + "Hz", 15,
						TextField.UNEDITABLE));
			}
			if (song.getChannelMode() != null) {
				form.append(new TextField("Дорожка:", song.getChannelMode(), 15,
						TextField.UNEDITABLE));
			}
		}
		if (song.getExtension().equals("mp3")) {
			form.append(new TextField("Издание:", song.isCopyrighted() ? "Да" : "Нет", 15,
					TextField.UNEDITABLE));
			form.append(new TextField("CopyRight:", song.isOriginal() ? "Да" : "Нет", 15,
					TextField.UNEDITABLE));
		} else if (song.getExtension().equals("wma")
				&& song.getFormatVersion() != null) {
			form.append(new TextField("WM版本:", song.getFormatVersion() + "", 15,
					TextField.UNEDITABLE));
		}
		form.append(new TextField("Время:", CommonUtils.formatDuration(song.getDuration(),1)
				+ "", 15, TextField.UNEDITABLE));
		form.append(new TextField("Размер(bytes):", song.getFileSize() + "", 30,
				TextField.UNEDITABLE));
		if (song.getPath() != null) {
			// The maximum size equals the path length, so the full path fits exactly.
			form.append(new TextField("Нахождение:", song.getPath(), song
					.getPath().length(), TextField.UNEDITABLE));
		}
		// Commands are added on every fill; in LCDUI, adding a command that is already present has
		// no effect.
		form.addCommand(saveCommand);
		form.addCommand(backCommand);
	}

	public final void show(Display display) {
		display.setCurrent(form);
	}

	/**
	 * Stores the genre as the name at the selected index of Genres.names.
	 */
	public final boolean applyForm(MediaFile song) {
		song.setTitle(titleField.getString());
		song.setArtist(artistField.getString());
		song.setAlbum(albumField.getString());
		song.setYear(yearField.getString());
		song.setGenre(Genres.names[genreGroup.getSelectedIndex()]);
		boolean result = DownloadMenu.writeGb2312Tags(song, false, true);
		return result;
	}

}
