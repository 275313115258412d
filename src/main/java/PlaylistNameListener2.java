/*
 * Handles the two commands of a playlist-name entry form. On confirm, it validates the typed name
 * and rejects names already used by a playlist. Otherwise it creates an empty playlist file and
 * starts a background task with the name, the song and the new path. On cancel it only returns to
 * the main canvas, and every path out restores the main canvas in full-screen mode.
 */
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

final class PlaylistNameListener2 implements CommandListener {
    final MainCanvas owner;
    private final TextField nameField;
    private final MediaFile song;

    PlaylistNameListener2(MainCanvas canvas, TextField field, MediaFile file) {
        this.owner = canvas;
        this.nameField = field;
        this.song = file;
    }

    public final void commandAction(Command cmd, Displayable screen) {
        if (cmd.getLabel().equals(GlobalState.basicTexts[17])) {
            String name = this.nameField.getString();
            // Rejected names are ones CommonUtils deems invalid, empty strings and two reserved
            // names; the user sees a notice quoting the rejected name.
            if (!CommonUtils.isValidFileName(name) || name.length() <= 0 || name.equals("\u65b0\u5efa\u64ad\u653e\u5217\u8868") || name.equals("\u521b\u5efa\u5217\u8868")) {
                GlobalState.noticeQueue.addItem(new ScrollablePanel(GlobalState.basicTexts[54], new StringBuffer(String.valueOf(name)).append("\n").append(GlobalState.basicTexts[55]).toString(), GlobalState.basicTexts[17], null, SkinLoader.messageBoxValues[0]));
                KuGouPlayer.display.setCurrent(KuGouPlayer.mainCanvas);
                this.owner.setFullScreenMode(true);
                return;
            }
            boolean exists = false;
            MusicLibrary library = MainCanvas.getAudio(this.owner);
            Hashtable playlists = library.playlists;
            Enumeration paths = playlists.keys();
            while (true) {
                if (!paths.hasMoreElements()) {
                    break;
                }
                // Existing playlists are keyed by path, so each key is reduced to its base name
                // before an exact, case-sensitive comparison.
                String existingName = CommonUtils.getBaseName((String) paths.nextElement());
                if (existingName != null && existingName.equals(name)) {
                    exists = true;
                    break;
                }
            }
            KuGouPlayer.display.setCurrent(KuGouPlayer.mainCanvas);
            this.owner.setFullScreenMode(true);
            if (exists) {
                GlobalState.noticeQueue.addPreset(3);
                return;
            }
            // The new list is name.m3u in the playlist folder under the storage root; it is
            // created, and busyDialog set to 3, before the background task starts with that path.
            String playlistPath = new StringBuffer(String.valueOf(GlobalState.storageRoot)).append("KuGou/kugouplaylist/").append(name).append(".m3u").toString();
            MainCanvas.getAudio(this.owner).createPlaylist(playlistPath);
            GlobalState.busyDialog = 3;
            new Thread(new FinishTask(this, name, this.song, playlistPath)).start();
        } else if (cmd.getLabel().equals(GlobalState.basicTexts[53])) {
            KuGouPlayer.display.setCurrent(KuGouPlayer.mainCanvas);
            this.owner.setFullScreenMode(true);
        }
    }
}
