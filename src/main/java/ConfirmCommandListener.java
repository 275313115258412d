/*
 * Handles the commands of the form where a song's title and artist are edited for a lyric lookup.
 * On the confirm label it checks that the edited song is still the one playing. If it is, the song
 * and both text fields go to a CreateSongTask on a new thread; if not, a notice is queued. Every
 * command ends by returning to the main canvas in full-screen mode.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

/**
 * 歌曲信息输入框的命令监听器。
 *
 */
final class ConfirmCommandListener implements CommandListener {

    /** 主类的引用。 */
    private MainCanvas screen;

    /** 目标歌曲信息。 */
    private final MediaFile item;

    /** 第一个输入框。 */
    private final TextField titleField;

    /** 第二个输入框。 */
    private final TextField artistField;

    /**
     * 初始化命令监听器。
     *
     * @param mainCanvasInstance 主类引用
     * @param mediaFileInstance 目标歌曲引用
     * @param titleFieldInstance 第一个输入框
     * @param artistFieldInstance 第二个输入框
     */
    ConfirmCommandListener(final MainCanvas mainCanvasInstance, final MediaFile mediaFileInstance, final TextField titleFieldInstance, final TextField artistFieldInstance) {
        screen = mainCanvasInstance;
        item = mediaFileInstance;
        titleField = titleFieldInstance;
        artistField = artistFieldInstance;
    }

    /**
     * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
     */
    public final void commandAction(final Command cmd, final Displayable disp) {
        // Commands are told apart by their label text. Any label other than basicTexts[17] skips
        // straight to restoring the main canvas.
        if (cmd.getLabel().equals(GlobalState.basicTexts[17])) {
            final MediaFile currentSong = MainCanvas.getAudio(screen).getCurrentSong();

            // When nothing is playing, or playback has moved to another song, the lookup is
            // refused with preset notice 4.
            if (currentSong != null && currentSong.equals(item)) {
                // The fetch runs on its own thread so this callback returns at once.
                new Thread(new CreateSongTask(this, item, titleField, artistField)).start();
            } else {
                GlobalState.noticeQueue.addPreset(4);
            }
        }

        KuGouPlayer.display.setCurrent(KuGouPlayer.mainCanvas);
        screen.setFullScreenMode(true);
    }
}
