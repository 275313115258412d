import java.util.Timer;

/**
 * Worker that asks the server for the lyrics of a song, saves the downloaded lyrics file and updates the UI state.
 */
final class LyricsDownloadTask implements Runnable {

    final LyricsLoader client;

    private final int mode;
    private final long songId;
    private final MediaFile song;
    private final int attempt;

    LyricsDownloadTask(LyricsLoader client, MediaFile song,
                              int mode, int attempt, long songId) {
        this.client = client;
        this.song = song;
        this.mode = mode;
        this.attempt = attempt;
        this.songId = songId;
    }

    public final void run() {
        AppState.repeatAll = true;
        AppState.historyIndex = 0;
        Thread thread;
        // Only the current load thread may proceed; stale threads are discarded
        if ((thread = Thread.currentThread()) != this.client.loadThread) {
            return;
        }

        // Serialize the work on the load thread object
        synchronized (this.client.loadThread) {
            if (AppState.checkedBox || AppState.historyIndex == 0) {
                Utils.setCurrentPosition(0);
            }

            ServerReply reply;
            // Ask the server for the lyrics of the song
            if ((reply = LyricsLoader.downloadLyricOf(this.client, song)) != null) {
                ApiUrls.setIdUser(reply.getReleaseNotes());

                if (reply.getDownloadUrl() != null && !AppState.keyHeld) {
                    // Show the server's notice once; type 2 also stops the lookup
                    if (reply.getSize() == 1) {
                        AppState.songTitle = reply.getDownloadUrl();
                        AppState.keyHeld = true;
                        AppState.settingsScreen.show(17);
                    } else if (reply.getSize() == 2) {
                        AppState.keyRepeat = true;
                        AppState.songTitle = reply.getDownloadUrl();
                        AppState.keyHeld = true;
                        AppState.settingsScreen.show(17);
                    }

                    if (AppState.keyRepeat) {
                        AppState.repeatAll = false;
                        return;
                    }
                }

                if (AppState.checkedBox || AppState.historyIndex == 0) {
                    Utils.setCurrentPosition(2);
                }

                // Dispatch on the server's status code
                switch (reply.getVersionCode()) {
                    case 1:
                        if (AppState.checkedBox) {
                            AppState.searchQuery = AppState.songUrls[25];
                        } else {
                            Notifier.show(AppState.songUrls[25]);
                        }
                        break;

                    case 0:
                        // Code 0 = there's a download URL; attempt the actual download
                        if (thread != this.client.loadThread) return;

                        if (reply.getMd5() != null) {
                            // Determine if we should use KRC (kugou karaoke format) or LRC format
                            boolean useKrc = (mode == 0 || mode == 2);
                            int actuallyReceivedMatches;
                            String savedPath;

                            while (true) {
                                if (attempt == 0 && !AppState.updateNeeded) {
                                    if (AppState.checkedBox) {
                                        AppState.searchQuery = AppState.songUrls[9];
                                    } else {
                                        Notifier.show(AppState.songUrls[9]);
                                    }
                                    AppState.repeatAll = false;
                                    return;
                                }

                                if (thread != this.client.loadThread) return;

                                try {
                                    // Timeout guard for the download
                                    StatusUpdateTask statusTask =
                                            new StatusUpdateTask(this);
                                    this.client.timer = new Timer();
                                    this.client.timer.schedule(statusTask, 30000L);

                                    // Encode the part between the last '=' and the last '.' of the URL
                                    int lastEquals = reply.getMd5().lastIndexOf('=');
                                    int lastDot = reply.getMd5().lastIndexOf('.');
                                    String urlBase = reply.getMd5().substring(0, lastEquals + 1);
                                    String encodedHash = UrlEncoder.encode(
                                            reply.getMd5().substring(lastEquals + 1, lastDot), "UTF-8");
                                    String urlSuffix = reply.getMd5().substring(lastDot);
                                    // Build full download URL with id and format flag
                                    String finalUrl = new StringBuffer(String.valueOf(urlBase)).append(encodedHash).append(urlSuffix)
                                            .append("&i=").append(Utils.millisToSeconds(this.songId))
                                            .append("&k=").append(useKrc ? 1 : 0).toString();

                                    LyricsLoader.getHttpLoader(this.client).download(finalUrl, AppState.playbackState);

                                    if (!LyricsLoader.getHttpLoader(this.client).isLoaded()) {
                                        // Download failed: if searching for KRC failed on mode 2, try LRC instead
                                        if (mode == 2 && useKrc) {
                                            this.client.timer.cancel();
                                            this.client.timer = null;
                                            useKrc = false;
                                            continue; // Retry with LRC format
                                        }

                                        this.client.timer.cancel();
                                        this.client.timer = null;

                                        // Report the failure
                                        if (AppState.checkedBox) {
                                            AppState.searchQuery = AppState.songUrls[8];
                                        } else {
                                            Notifier.show(AppState.songUrls[8]);
                                        }

                                        AppState.repeatAll = false;
                                        return;
                                    }

                                    // Determine final format by analyzing actual downloaded data (may differ from requested format)
                                    actuallyReceivedMatches = 1;
                                    boolean detectedKrc = LyricsLoader.isKrcData(LyricsLoader.getHttpLoader(this.client).getData());
                                    boolean actuallyReceivedKrc;
                                    if (detectedKrc != useKrc) {
                                        actuallyReceivedKrc = detectedKrc;
                                        actuallyReceivedMatches = 0;
                                    } else {
                                        actuallyReceivedKrc = useKrc;
                                    }

                                    // Two candidate paths: beside the song, and under the KuGou/lyrics folder
                                    String songLyricsPath;
                                    String lyricsFilePath = Utils.replaceBaseName(
                                            songLyricsPath = Utils.replaceExtension(song.getPath(), actuallyReceivedKrc ? "krc" : "lrc"),
                                            new StringBuffer(String.valueOf(AppState.pendingText)).append("KuGou/lyrics/").toString());

                                    // KRC data is written raw, LRC data is converted first
                                    if (FileUtil.fileExists(new StringBuffer(String.valueOf(AppState.emptyText)).append("KuGou/data/").toString())) {
                                        if (!AppState.connected) {
                                            lyricsFilePath = Utils.buildFilePath(lyricsFilePath, true);
                                        }

                                        if (FileUtil.writeFile(lyricsFilePath,
                                                actuallyReceivedKrc ? LyricsLoader.getHttpLoader(this.client).getData()
                                                        : LyricsLoader.hexToBytes(new String(LyricsLoader.getHttpLoader(this.client).getData())))) {
                                            savedPath = lyricsFilePath;
                                        } else {
                                            // Write failed, fall back to the path beside the song
                                            if (!AppState.connected) {
                                                songLyricsPath = Utils.buildFilePath(songLyricsPath, true);
                                            }
                                            FileUtil.writeFile(songLyricsPath,
                                                    actuallyReceivedKrc ? LyricsLoader.getHttpLoader(this.client).getData()
                                                            : LyricsLoader.hexToBytes(new String(LyricsLoader.getHttpLoader(this.client).getData())));
                                            savedPath = songLyricsPath;
                                        }
                                    } else {
                                        // No KuGou/data folder: write beside the song
                                        if (!AppState.connected) {
                                            songLyricsPath = Utils.buildFilePath(songLyricsPath, true);
                                        }
                                        FileUtil.writeFile(songLyricsPath,
                                                actuallyReceivedKrc ? LyricsLoader.getHttpLoader(this.client).getData()
                                                        : LyricsLoader.hexToBytes(new String(LyricsLoader.getHttpLoader(this.client).getData())));
                                        savedPath = songLyricsPath;
                                    }

                                    // Clean up downloaded data buffer
                                    LyricsLoader.getHttpLoader(this.client).clear();

                                    break; // Download successful
                                } catch (NullPointerException e) {
                                    // Abort: stop the timer and close the loader
                                    if (this.client.timer != null) {
                                        this.client.timer.cancel();
                                        this.client.timer = null;
                                    }
                                    if (LyricsLoader.getHttpLoader(this.client) != null) {
                                        LyricsLoader.getHttpLoader(this.client).close3();
                                    }
                                    return;
                                } catch (Exception e) {
                                    if (this.client.timer != null) {
                                        this.client.timer.cancel();
                                        this.client.timer = null;
                                    }
                                    if (LyricsLoader.getHttpLoader(this.client) != null) {
                                        LyricsLoader.getHttpLoader(this.client).close3();
                                    }
                                    return;
                                }
                            }

                            // Load the saved lyrics when the received format matches the requested one
                            if (attempt != 2 && actuallyReceivedMatches != 0) {
                                this.client.loadLyric(savedPath,
                                        Theme.lyricsDefValues[2], 20);
                            }
                        }
                        break;

                    case 100:
                        // Nothing to do
                        break;

                    default:
                        // Other codes carry a message to show
                        if (AppState.checkedBox) {
                            AppState.searchQuery = reply.getVersionName();
                        } else {
                            Notifier.show(reply.getVersionName());
                        }
                }
            }
        }

        AppState.adsEnabled = true;
        AppState.repeatAll = false;
    }
}
