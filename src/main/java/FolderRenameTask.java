import java.util.Vector;

final class FolderRenameTask implements Runnable {
    private PlaylistNameListener3 host;
    private final String oldName;
    private final String newName;
    private final String replacementName;


    FolderRenameTask(final PlaylistNameListener3 host, final String oldName, final String newName, final String replacementName) {
        this.host = host;
        this.oldName = oldName;
        this.newName = newName;
        this.replacementName = replacementName;
    }

    public final void run() {
        final Vector tracksToUpdate = MainCanvas.getAudio(host.owner).getPlaylistSongs(oldName);

        if (MainCanvas.getAudio(host.owner).renamePlaylist(oldName, newName)) {
            for (int i = 0; i < tracksToUpdate.size(); i++) {
                MainCanvas.getAudio(host.owner).addToPlaylist((MediaFile) tracksToUpdate.elementAt(i), replacementName);
            }

            if (GlobalState.currentListName.equals(oldName) && GlobalState.currentListType == 3) {
                GlobalState.currentListName = replacementName;
            }

            MainCanvas.getAudio(host.owner).savePlaylistOrAll(replacementName);
            MainCanvas.getAudio(host.owner).savePlaylistOrAll(null);
            host.owner.libraryScreen.reloadPage();
        }

        GlobalState.busyDialog = 0;
    }
}
