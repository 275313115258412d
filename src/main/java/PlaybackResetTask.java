/**
 * Background job that calls savePlaylistOrAll(null) on the controller's model, then sets
 * GlobalState.busyDialog to 0.
 */
final class PlaybackResetTask implements Runnable {
 private PlaylistScreen controller;

 PlaybackResetTask(PlaylistScreen controller) {
  this.controller = controller;
 }

 public final void run() {
  PlaylistScreen.modelOf(this.controller).savePlaylistOrAll(null);
  GlobalState.busyDialog = 0;
 }
}
