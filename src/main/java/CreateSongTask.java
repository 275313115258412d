import javax.microedition.lcdui.TextField;

/**
 * 以两个输入框的内容构造新的歌曲信息并提交的线程。
 *
 */
final class CreateSongTask implements Runnable {

    private final MediaFile item;

    private final TextField firstField;

    private final TextField secondField;

    CreateSongTask(final ConfirmCommandListener nam, final MediaFile item, final TextField firstField, final TextField secondField) {
        this.item = item;
        this.firstField = firstField;
        this.secondField = secondField;
    }

    public final void run() {
        GlobalState.lyricView.clearCache();
        final MediaFile newTag = new MediaFile(item.getPath());
        newTag.lookupTitle = firstField.getString();
        newTag.lookupArtist = secondField.getString();
        GlobalState.lyricView.fetchLyric(newTag, item.getDuration(), GlobalState.lyricFormat, 3);
    }
}
