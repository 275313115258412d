final class DeferredSongUpdate implements Runnable {
    private RenameCommandListener listener;
    private final MediaFile item;
    private final String name;
    private final boolean reselect;
    private final int index;
    private final long position;
    private final boolean resumePlayback;

    DeferredSongUpdate(
            final RenameCommandListener listener,
            final MediaFile item,
            final String name,
            final boolean reselect,
            final int index,
            final long position,
            final boolean resumePlayback
    ) {
        this.listener = listener;
        this.item = item;
        this.name = name;
        this.reselect = reselect;
        this.index = index;
        this.position = position;
        this.resumePlayback = resumePlayback;
    }

    public final void run() {
        if (item.rename(name)) {
            final int saved = listener.screen.libraryScreen.getMainList().getSelected();

            listener.screen.libraryScreen.reloadPage();
            listener.screen.libraryScreen.setSelection(saved);

            MainCanvas.getAudio(listener.screen).saveAll();
        } else {
            GlobalState.noticeQueue.addPreset(20);
        }

        GlobalState.busyDialog = 0;

        if (reselect) {
            if (MainCanvas.getAudio(listener.screen).playIndex(index) == 1) {
                MainCanvas.getAudio(listener.screen).seekTo(position);

                if (!resumePlayback) {
                    KuGouPlayer.wasPlaying = true;
                }

                MainCanvas.getAudio(listener.screen).togglePlayback();
            }
        }
    }
}
