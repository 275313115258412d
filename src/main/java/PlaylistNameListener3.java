/*
 * Handles the rename form for a playlist. The confirm command, matched by the label
 * basicTexts[17], compares the field's text with the original name: unchanged just returns to the
 * main canvas; an invalid or empty name queues an error panel; a name equal to the base name of
 * any playlist key queues notice preset 3; otherwise the busy dialog is raised and a
 * FolderRenameTask runs on a new thread with the new .m3u path. The command labelled
 * basicTexts[53] only returns to the canvas, and each branch restores full-screen mode.
 */
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

final class PlaylistNameListener3 implements CommandListener {
    private final String playlistPath;
    private final String originalName;
    final MainCanvas owner;
    private final TextField nameField;

    PlaylistNameListener3(MainCanvas owner, TextField nameField, String originalName, String playlistPath) {
        this.owner = owner;
        this.nameField = nameField;
        this.originalName = originalName;
        this.playlistPath = playlistPath;
    }

    public final void commandAction(Command command, Displayable screen) {
        // Commands are told apart by label text, so the labels must match the strings in
        // GlobalState.basicTexts.
        if (command.getLabel().equals(GlobalState.basicTexts[17])) {
            String newName = this.nameField.getString();
            if (!this.originalName.equals(newName)) {
                boolean valid;
                if ((valid = CommonUtils.isValidFileName(newName)) && newName.length() > 0) {
                    boolean exists = false;
                    MusicLibrary library = MainCanvas.getAudio(this.owner);
                    Hashtable playlists = library.playlists;
                    Enumeration paths = playlists.keys();
                    // reject a name already used by another playlist
                    while (paths.hasMoreElements()) {
                        String baseName;
                        // Each key is a playlist path; only its base name is compared, with
                        // equals, against the new name.
                        if ((baseName = CommonUtils.getBaseName((String) paths.nextElement())).equals(newName)) {
                            exists = true;
                            break;
                        }
                    }
                    KuGouPlayer.display.setCurrent(KuGouPlayer.mainCanvas);
                    this.owner.setFullScreenMode(true);
                    if (exists) {
                        GlobalState.noticeQueue.addPreset(3);
                    } else {
                        String parentPath = CommonUtils.getParentPath(this.playlistPath);
                        // getParentPath's result with the new name and ".m3u" appended directly,
                        // e.g. newName "Road" ends the path in "Road.m3u".
                        String newPath = new StringBuffer(String.valueOf(parentPath)).append(newName).append(".m3u").toString();
                        // serviceRepaints paints the busy state synchronously, before the rename
                        // thread starts.
                        GlobalState.busyDialog = 3;
                        this.owner.repaint();
                        this.owner.serviceRepaints();
                        new Thread(new FolderRenameTask(this, this.playlistPath, newName, newPath)).start();
                    }
                } else {
                    // The panel's title is basicTexts[54], its body the rejected name then
                    // basicTexts[55] on a new line, and its button basicTexts[17].
                    ScrollablePanel errorPanel = new ScrollablePanel(
                        GlobalState.basicTexts[54],
                        new StringBuffer(String.valueOf(newName)).append("\n").append(GlobalState.basicTexts[55]).toString(),
                        GlobalState.basicTexts[17],
                        null,
                        SkinLoader.messageBoxValues[0]
                    );
                    GlobalState.noticeQueue.addItem(errorPanel);
                    KuGouPlayer.display.setCurrent(KuGouPlayer.mainCanvas);
                    this.owner.setFullScreenMode(true);
                }
            } else {
                KuGouPlayer.display.setCurrent(KuGouPlayer.mainCanvas);
                this.owner.setFullScreenMode(true);
            }
        } else if (command.getLabel().equals(GlobalState.basicTexts[53])) {
            KuGouPlayer.display.setCurrent(KuGouPlayer.mainCanvas);
            this.owner.setFullScreenMode(true);
        }
    }
}
