/**
 * Finishes a song rename started by RenameCommandListener. It renames the file, then refreshes the
 * library page with the cursor kept in place and saves; if the rename fails it queues preset
 * notice 20 instead. It then clears the busy dialog. If the renamed song was the one playing, it
 * reopens that index, seeks to the saved media time and toggles playback. The listener captured
 * these playback values before releasing the player, so they describe the state before the rename.
 */
final class DeferredSongUpdate implements Runnable {
    private RenameCommandListener listener;
    private final MediaFile item;
    private final String newName;
    private final boolean wasCurrentSong;
    private final int songIndex;
    private final long mediaTime;
    private final boolean wasStarted;

    DeferredSongUpdate(
            final RenameCommandListener listener,
            final MediaFile item,
            final String newName,
            final boolean wasCurrentSong,
            final int songIndex,
            final long mediaTime,
            final boolean wasStarted
    ) {
        this.listener = listener;
        this.item = item;
        this.newName = newName;
        this.wasCurrentSong = wasCurrentSong;
        this.songIndex = songIndex;
        this.mediaTime = mediaTime;
        this.wasStarted = wasStarted;
    }

    public final void run() {
        if (item.rename(newName)) {
            // The selection is read before reloadPage so it can be put back once the list is
            // rebuilt.
            final int selected = listener.screen.libraryScreen.getMainList().getSelected();

            listener.screen.libraryScreen.reloadPage();
            listener.screen.libraryScreen.setSelection(selected);

            MainCanvas.getAudio(listener.screen).saveAll();
        } else {
            GlobalState.noticeQueue.addPreset(20);
        }

        // Cleared whether or not the rename worked; RenameCommandListener set it to 3 before
        // starting this thread.
        GlobalState.busyDialog = 0;

        if (wasCurrentSong) {
            // Seeking and resuming happen only when playIndex returns 1.
            if (MainCanvas.getAudio(listener.screen).playIndex(songIndex) == 1) {
                MainCanvas.getAudio(listener.screen).seekTo(mediaTime);

                if (!wasStarted) {
                    KuGouPlayer.wasPlaying = true;
                }

                MainCanvas.getAudio(listener.screen).togglePlayback();
            }
        }
    }
}
