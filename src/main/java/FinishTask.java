/**
 * Runnable run as a background step for a playlist: if a track was given it is added to the
 * playlist at playlistPath through the owner's audio library, then savePlaylistOrAll is called
 * with that path and again with null, the library screen page is reloaded, and
 * GlobalState.busyDialog is reset to 0.
 */
final class FinishTask implements Runnable {
    private final String playlistName;
    private PlaylistNameListener2 context;
    private final MediaFile track;
    private final String playlistPath;

    FinishTask(PlaylistNameListener2 context, String playlistName, MediaFile track, String playlistPath) {
        this.context = context;
        this.playlistName = playlistName;
        this.track = track;
        this.playlistPath = playlistPath;
    }

    public final void run() {
        new StringBuffer(String.valueOf(this.playlistName)).append(GlobalState.basicTexts[45]).toString();
        if (this.track != null) {
            PlaylistNameListener2 listener;
            MainCanvas.getAudio((listener = this.context).owner).addToPlaylist(this.track, this.playlistPath);
        }

        PlaylistNameListener2 listener;
        MainCanvas.getAudio((listener = this.context).owner).savePlaylistOrAll(this.playlistPath);
        MainCanvas.getAudio((listener = this.context).owner).savePlaylistOrAll(null);
        (listener = this.context).owner.libraryScreen.reloadPage();
        GlobalState.busyDialog = 0;
    }
}
