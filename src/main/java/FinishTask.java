final class FinishTask implements Runnable {
    private final String playlistName;
    private PlaylistNameListener2 context;
    private final MediaFile track;
    private final String folder;

    FinishTask(PlaylistNameListener2 context, String playlistName, MediaFile track, String folder) {
        this.context = context;
        this.playlistName = playlistName;
        this.track = track;
        this.folder = folder;
    }

    public final void run() {
        new StringBuffer(String.valueOf(this.playlistName)).append(GlobalState.basicTexts[45]).toString();
        if (this.track != null) {
            PlaylistNameListener2 listener;
            MainCanvas.getAudio((listener = this.context).owner).addToPlaylist(this.track, this.folder);
        }

        PlaylistNameListener2 listener;
        MainCanvas.getAudio((listener = this.context).owner).savePlaylistOrAll(this.folder);
        MainCanvas.getAudio((listener = this.context).owner).savePlaylistOrAll((String) null);
        (listener = this.context).owner.libraryScreen.reloadPage();
        GlobalState.busyDialog = 0;
    }
}
