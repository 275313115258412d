/*
 * Fetches lyrics for a song under a title and artist the user typed, on a worker thread started by
 * ConfirmCommandListener.
 */
import javax.microedition.lcdui.TextField;

/**
 * 以两个输入框的内容构造新的歌曲信息并提交的线程。
 *
 */
final class CreateSongTask implements Runnable {

    private final MediaFile item;

    private final TextField titleField;

    private final TextField artistField;

    CreateSongTask(final ConfirmCommandListener listener, final MediaFile item, final TextField titleField, final TextField artistField) {
        this.item = item;
        this.titleField = titleField;
        this.artistField = artistField;
    }

    public final void run() {
        // The stored lyric file is deleted first. A fresh MediaFile for the same path then carries
        // the typed title and artist into fetchLyric. The original item keeps its own tags and
        // only supplies its path and duration.
        GlobalState.lyricView.deleteLyricFile();
        final MediaFile newTag = new MediaFile(item.getPath());
        newTag.lookupTitle = titleField.getString();
        newTag.lookupArtist = artistField.getString();
        GlobalState.lyricView.fetchLyric(newTag, item.getDuration(), GlobalState.lyricFormat, 3);
    }
}
