/*
 * Handles the commands of the new-playlist name form. On confirm, a name that is invalid, empty or
 * one of two reserved labels gets a notice. A name matching the base name of an existing playlist
 * queues preset notice 3. Otherwise a new .m3u playlist is created, every selected song is added
 * and SavePlaylistTask writes it on its own thread. The confirm and cancel paths shown here all
 * return to the full-screen main canvas.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

final class PlaylistNameListener implements CommandListener {
	final PlaylistScreen playlistView;
	private final TextField nameField;

	PlaylistNameListener(PlaylistScreen view, TextField input) {
		playlistView = view;
		nameField = input;
	}

	public final void commandAction(Command command, Displayable screen) {
		// Commands are told apart by their label text rather than by identity.
		if (command.getLabel().equals(GlobalState.basicTexts[17])) {
			String inputName = nameField.getString();
			if(!CommonUtils.isValidFileName(inputName) || inputName.length()<=0 ||
					inputName.equals("新建播放列表") || inputName.equals("创建列表")) {
				GlobalState.noticeQueue.addItem(new ScrollablePanel(
						GlobalState.basicTexts[54],
						inputName+"\n"+GlobalState.basicTexts[55],
						GlobalState.basicTexts[17], null,
						SkinLoader.messageBoxValues[0]));
				KuGouPlayer.display.setCurrent(KuGouPlayer.mainCanvas);
				KuGouPlayer.mainCanvas.setFullScreenMode(true);
				return;
			}
			boolean playlistExists = false;
			MusicLibrary library = PlaylistScreen.modelOf(playlistView);
			Enumeration paths = library.playlists.keys();
			String tmp;
			while (paths.hasMoreElements()) {
				tmp = CommonUtils.getBaseName((String) paths.nextElement());
				if (tmp != null && tmp.equals(inputName)) {
					playlistExists = true;
					break;
				}
			}
			KuGouPlayer.display.setCurrent(KuGouPlayer.mainCanvas);
			KuGouPlayer.mainCanvas.setFullScreenMode(true);
			if (playlistExists) {
				GlobalState.noticeQueue.addPreset(3);
			} else {
				tmp = GlobalState.storageRoot
						+ "KuGou/kugouplaylist/"
						+ inputName + ".m3u";
				PlaylistScreen.modelOf(playlistView).createPlaylist(tmp);
				// The loop runs from the last item to the first, so addToPlaylist is called in
				// reverse list order.
				int i = playlistView.songList.getCount() - 1;
				for (; i >= 0; i--) {
					if (playlistView.songList.getItem(i).isSelected()) {
						PlaylistScreen.modelOf(playlistView).addToPlaylist(PlaylistScreen.songOf(playlistView, i), tmp);
					}
				}
				// The save runs on a separate thread; playlistView is package-visible so the task
				// can reach the screen.
				new Thread(new SavePlaylistTask(this,tmp)).start(); 
			}
		} else if (command.getLabel().equals(GlobalState.basicTexts[53])) {
			KuGouPlayer.display.setCurrent(KuGouPlayer.mainCanvas);
			KuGouPlayer.mainCanvas.setFullScreenMode(true);
		}
	}
}
