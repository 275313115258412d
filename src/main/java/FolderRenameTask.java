/*
 * Renames a playlist on a worker thread. It collects the playlist's songs under the old path,
 * renames the playlist and re-adds each song under the new path. If the current list pointed at
 * the old playlist, its name moves to the new one; then everything is saved and the library page
 * reloaded. When renamePlaylist returns false nothing is changed, but the busy dialog is cleared
 * in both cases.
 */
import java.util.Vector;

final class FolderRenameTask implements Runnable {
    private PlaylistNameListener3 host;
    private final String oldPath;
    private final String newName;
    private final String newPath;


    FolderRenameTask(final PlaylistNameListener3 host, final String oldPath, final String newName, final String newPath) {
        this.host = host;
        this.oldPath = oldPath;
        this.newName = newName;
        this.newPath = newPath;
    }

    public final void run() {
        // Read before the rename, while the songs are still listed under oldPath.
        final Vector tracksToUpdate = MainCanvas.getAudio(host.owner).getPlaylistSongs(oldPath);

        if (MainCanvas.getAudio(host.owner).renamePlaylist(oldPath, newName)) {
            for (int i = 0; i < tracksToUpdate.size(); i++) {
                MainCanvas.getAudio(host.owner).addToPlaylist((MediaFile) tracksToUpdate.elementAt(i), newPath);
            }

            // Only a current list of type 3 with the old name is redirected, so the view keeps
            // showing the renamed playlist.
            if (GlobalState.currentListName.equals(oldPath) && GlobalState.currentListType == 3) {
                GlobalState.currentListName = newPath;
            }

            MainCanvas.getAudio(host.owner).savePlaylistOrAll(newPath);
            MainCanvas.getAudio(host.owner).savePlaylistOrAll(null);
            host.owner.libraryScreen.reloadPage();
        }

        GlobalState.busyDialog = 0;
    }
}
