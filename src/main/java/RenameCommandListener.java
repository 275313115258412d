/*
 * Handles the rename form for a single song. On confirm it rejects a name that is unchanged,
 * empty, holds an invalid character or duplicates another name in the same folder. Otherwise it
 * shows the busy dialog and records the playback state. If the song is playing it releases the
 * player, then passes everything to a DeferredSongUpdate thread. The screen field is
 * package-visible because that worker reaches the library screen and audio through it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

/**
 * 重命名歌曲输入框的命令监听器。
 *
 */
final class RenameCommandListener implements CommandListener {

    /**
     * 主类的引用。
     */
    final MainCanvas screen;

    /**
     * 输入框的引用。
     */
    private final TextField nameField;

    /**
     * 重命名的歌曲信息。
     */
    private final MediaFile item;

    /**
     * 初始化重命名输入框命令监听器。
     */
    RenameCommandListener(final MainCanvas playerCanvasInstance, final TextField nameFieldInstance, final MediaFile mediaFileInstance) {
        screen = playerCanvasInstance;
        nameField = nameFieldInstance;
        item = mediaFileInstance;
    }

    /**
     * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
     */
    public final void commandAction(final Command cmd, final Displayable disp) {
        if (cmd.getLabel().equals(GlobalState.basicTexts[17])) {
            final String newName = nameField.getString();

            // Confirming the same name does nothing beyond returning to the canvas.
            if (item.getName().equals(newName)) {
                KuGouPlayer.display.setCurrent(KuGouPlayer.mainCanvas);
                screen.setFullScreenMode(true);

                return;
            }

            boolean isValid = true;
            // Any one of these characters makes the name invalid, and the search stops at the
            // first one found.
            final char[] invalidChars = {
                '\\', '/', ':', '*', '?', '"', '<', '>', '|'
            };

            for (int i = 0; i < invalidChars.length; i++) {
                if (newName.indexOf(invalidChars[i]) != -1) {
                    isValid = false;

                    break;
                }
            }

            // An invalid or empty name brings up a message box quoting the typed text followed by
            // basicTexts[55], and nothing is renamed.
            if (!isValid || newName.length() <= 0) {
                GlobalState.noticeQueue.addItem(new ScrollablePanel(GlobalState.basicTexts[54], new StringBuffer(String.valueOf(newName)).append("\n").append(GlobalState.basicTexts[55]).toString(), GlobalState.basicTexts[17], null, SkinLoader.messageBoxValues[0]));
                KuGouPlayer.display.setCurrent(KuGouPlayer.mainCanvas);
                screen.setFullScreenMode(true);

                return;
            }

            boolean nonUniqueName = false;
            // Siblings come from the folder index, keyed by the song's parent path. A missing
            // entry counts as no siblings, and names are compared case-sensitively with equals.
            final Vector folderSongs = (Vector) MainCanvas.getAudio(screen).getFolderIndex().get(CommonUtils.getParentPath(item.getPath()));

            if (folderSongs != null) {
                for (int i = 0, size = folderSongs.size(); i < size; i++) {
                    final MediaFile sibling = (MediaFile) folderSongs.elementAt(i);

                    if (sibling.getName().equals(newName)) {
                        nonUniqueName = true;

                        break;
                    }
                }
            }

            // The canvas comes back before the duplicate result is acted on, so both the preset 3
            // notice and the busy dialog appear over it.
            KuGouPlayer.display.setCurrent(KuGouPlayer.mainCanvas);
            screen.setFullScreenMode(true);

            if (nonUniqueName) {
                GlobalState.noticeQueue.addPreset(3);

                return;
            }

            // serviceRepaints blocks until the pending repaint is done, so the busy dialog is on
            // screen before the player is released and the thread starts.
            GlobalState.busyDialog = 3;
            screen.repaint();
            screen.serviceRepaints();

            boolean isCurrentSong = false;
            final MediaFile playingFile = MainCanvas.getAudio(screen).getCurrentSong();

            if (playingFile != null) {
                if (item.equals(playingFile)) {
                    isCurrentSong = true;
                }
            }

            // Index, media time and started state are read before releasePlayer so the worker can
            // reopen the song where it stopped.
            final int oldIndex = MainCanvas.getAudio(screen).getCurrentIndex();
            final long oldTime = MainCanvas.getAudio(screen).getMediaTime();
            final boolean wasStarted = MainCanvas.getAudio(screen).isStarted();

            if (isCurrentSong) {
                // Only the playing song's player is released, so it no longer holds the file while
                // the worker renames it.
                MainCanvas.getAudio(screen).releasePlayer();
            }

            new Thread(new DeferredSongUpdate(this, item, newName, isCurrentSong, oldIndex, oldTime, wasStarted)).start();

            return;
        }

        // The basicTexts[53] label only returns to the canvas; any other label leaves the form
        // showing.
        if (cmd.getLabel().equals(GlobalState.basicTexts[53])) {
            KuGouPlayer.display.setCurrent(KuGouPlayer.mainCanvas);
            screen.setFullScreenMode(true);
        }
    }
}
