import java.util.Timer;

/**
 * Worker that asks the server for the lyrics of a song, saves the downloaded lyrics file and updates the UI state.
 */
final class LyricsDownloadTask implements Runnable {

    final LyricView lyricView;

    private final int lyricFormat;
    private final long duration;
    private final MediaFile song;
    private final int downloadMode;

    LyricsDownloadTask(LyricView lyricView, MediaFile song,
                              int lyricFormat, int downloadMode, long duration) {
        this.lyricView = lyricView;
        this.song = song;
        this.lyricFormat = lyricFormat;
        this.downloadMode = downloadMode;
        this.duration = duration;
    }

    public final void run() {
        GlobalState.fetchRunning = true;
        GlobalState.fetchKind = 0;
        Thread thread;
        // Only the current load thread may proceed; stale threads are discarded
        if ((thread = Thread.currentThread()) != this.lyricView.loadThread) {
            return;
        }

        // Serialize the work on the load thread object
        synchronized (this.lyricView.loadThread) {
            if (GlobalState.queueFetchMessages || GlobalState.fetchKind == 0) {
                CommonUtils.setStatusAnimation(0);
            }

            VersionInfo reply;
            // Ask the server for the lyrics of the song
            if ((reply = LyricView.requestLyric(this.lyricView, song)) != null) {
                ApiUrls.setIdUser(reply.getUserId());

                if (reply.getUpdateUrl() != null && !GlobalState.updatePromptShown) {
                    // Show the server's notice once; type 2 also stops the lookup
                    if (reply.getUpdateType() == 1) {
                        GlobalState.updateUrl = reply.getUpdateUrl();
                        GlobalState.updatePromptShown = true;
                        GlobalState.noticeQueue.addPreset(17);
                    } else if (reply.getUpdateType() == 2) {
                        GlobalState.updateRequired = true;
                        GlobalState.updateUrl = reply.getUpdateUrl();
                        GlobalState.updatePromptShown = true;
                        GlobalState.noticeQueue.addPreset(17);
                    }

                    if (GlobalState.updateRequired) {
                        GlobalState.fetchRunning = false;
                        return;
                    }
                }

                if (GlobalState.queueFetchMessages || GlobalState.fetchKind == 0) {
                    CommonUtils.setStatusAnimation(2);
                }

                // Dispatch on the server's status code
                switch (reply.getErrorCode()) {
                    case 1:
                        if (GlobalState.queueFetchMessages) {
                            GlobalState.lyricsFetchMessage = GlobalState.tipTexts[25];
                        } else {
                            Notifier.show(GlobalState.tipTexts[25]);
                        }
                        break;

                    case 0:
                        // Code 0 = there's a download URL; attempt the actual download
                        if (thread != this.lyricView.loadThread) return;

                        if (reply.getKrcUrl() != null) {
                            // Determine if we should use KRC (kugou karaoke format) or LRC format
                            boolean useKrc = (lyricFormat == 0 || lyricFormat == 2);
                            int actuallyReceivedMatches;
                            String savedPath;

                            while (true) {
                                if (downloadMode == 0 && !GlobalState.autoDownload) {
                                    if (GlobalState.queueFetchMessages) {
                                        GlobalState.lyricsFetchMessage = GlobalState.tipTexts[9];
                                    } else {
                                        Notifier.show(GlobalState.tipTexts[9]);
                                    }
                                    GlobalState.fetchRunning = false;
                                    return;
                                }

                                if (thread != this.lyricView.loadThread) return;

                                try {
                                    // Timeout guard for the download
                                    StatusUpdateTask timeoutTask =
                                            new StatusUpdateTask(this);
                                    this.lyricView.timer = new Timer();
                                    this.lyricView.timer.schedule(timeoutTask, 30000L);

                                    // Encode the part between the last '=' and the last '.' of the URL
                                    int lastEquals = reply.getKrcUrl().lastIndexOf('=');
                                    int lastDot = reply.getKrcUrl().lastIndexOf('.');
                                    String urlBase = reply.getKrcUrl().substring(0, lastEquals + 1);
                                    String encodedName = UrlEncoder.encode(
                                            reply.getKrcUrl().substring(lastEquals + 1, lastDot), "UTF-8");
                                    String urlSuffix = reply.getKrcUrl().substring(lastDot);
                                    // Build full download URL with id and format flag
                                    String finalUrl = new StringBuffer(String.valueOf(urlBase)).append(encodedName).append(urlSuffix)
                                            .append("&i=").append(CommonUtils.millisToSeconds(this.duration))
                                            .append("&k=").append(useKrc ? 1 : 0).toString();

                                    LyricView.getHttpLoader(this.lyricView).download(finalUrl, GlobalState.accessPoint);

                                    if (!LyricView.getHttpLoader(this.lyricView).isLoaded()) {
                                        // Download failed: if searching for KRC failed on mode 2, try LRC instead
                                        if (lyricFormat == 2 && useKrc) {
                                            this.lyricView.timer.cancel();
                                            this.lyricView.timer = null;
                                            useKrc = false;
                                            continue; // Retry with LRC format
                                        }

                                        this.lyricView.timer.cancel();
                                        this.lyricView.timer = null;

                                        // Report the failure
                                        if (GlobalState.queueFetchMessages) {
                                            GlobalState.lyricsFetchMessage = GlobalState.tipTexts[8];
                                        } else {
                                            Notifier.show(GlobalState.tipTexts[8]);
                                        }

                                        GlobalState.fetchRunning = false;
                                        return;
                                    }

                                    // Determine final format by analyzing actual downloaded data (may differ from requested format)
                                    actuallyReceivedMatches = 1;
                                    boolean detectedKrc = LyricView.isKrcData(LyricView.getHttpLoader(this.lyricView).getData());
                                    boolean actuallyReceivedKrc;
                                    if (detectedKrc != useKrc) {
                                        actuallyReceivedKrc = detectedKrc;
                                        actuallyReceivedMatches = 0;
                                    } else {
                                        actuallyReceivedKrc = useKrc;
                                    }

                                    // Two candidate paths: beside the song, and under the KuGou/lyrics folder
                                    String songLyricsPath;
                                    String lyricsFilePath = CommonUtils.replaceDirectory(
                                            songLyricsPath = CommonUtils.replaceExtension(song.getPath(), actuallyReceivedKrc ? "krc" : "lrc"),
                                            new StringBuffer(String.valueOf(GlobalState.lyricsRoot)).append("KuGou/lyrics/").toString());

                                    // KRC data is written raw, LRC data is converted first
                                    if (FileUtil.fileExists(new StringBuffer(String.valueOf(GlobalState.storageRoot)).append("KuGou/data/").toString())) {
                                        if (!GlobalState.unicodeFileNames) {
                                            lyricsFilePath = CommonUtils.buildFilePath(lyricsFilePath, true);
                                        }

                                        if (FileUtil.writeFile(lyricsFilePath,
                                                actuallyReceivedKrc ? LyricView.getHttpLoader(this.lyricView).getData()
                                                        : LyricView.hexToBytes(new String(LyricView.getHttpLoader(this.lyricView).getData())))) {
                                            savedPath = lyricsFilePath;
                                        } else {
                                            // Write failed, fall back to the path beside the song
                                            if (!GlobalState.unicodeFileNames) {
                                                songLyricsPath = CommonUtils.buildFilePath(songLyricsPath, true);
                                            }
                                            FileUtil.writeFile(songLyricsPath,
                                                    actuallyReceivedKrc ? LyricView.getHttpLoader(this.lyricView).getData()
                                                            : LyricView.hexToBytes(new String(LyricView.getHttpLoader(this.lyricView).getData())));
                                            savedPath = songLyricsPath;
                                        }
                                    } else {
                                        // No KuGou/data folder: write beside the song
                                        if (!GlobalState.unicodeFileNames) {
                                            songLyricsPath = CommonUtils.buildFilePath(songLyricsPath, true);
                                        }
                                        FileUtil.writeFile(songLyricsPath,
                                                actuallyReceivedKrc ? LyricView.getHttpLoader(this.lyricView).getData()
                                                        : LyricView.hexToBytes(new String(LyricView.getHttpLoader(this.lyricView).getData())));
                                        savedPath = songLyricsPath;
                                    }

                                    // Clean up downloaded data buffer
                                    LyricView.getHttpLoader(this.lyricView).clear();
                                    if (this.lyricView.timer != null) {
                                        this.lyricView.timer.cancel();
                                        this.lyricView.timer = null;
                                    }

                                    break; // Download successful
                                } catch (NullPointerException e) {
                                    // Abort: stop the timer and close the loader
                                    if (this.lyricView.timer != null) {
                                        this.lyricView.timer.cancel();
                                        this.lyricView.timer = null;
                                    }
                                    if (LyricView.getHttpLoader(this.lyricView) != null) {
                                        LyricView.getHttpLoader(this.lyricView).closeConnection();
                                    }
                                    // Report the failure
                                    if (GlobalState.queueFetchMessages) {
                                        GlobalState.lyricsFetchMessage = GlobalState.tipTexts[8];
                                    } else {
                                        Notifier.show(GlobalState.tipTexts[8]);
                                    }
                                    GlobalState.fetchRunning = false;
                                    return;
                                } catch (Exception e) {
                                    if (this.lyricView.timer != null) {
                                        this.lyricView.timer.cancel();
                                        this.lyricView.timer = null;
                                    }
                                    if (LyricView.getHttpLoader(this.lyricView) != null) {
                                        LyricView.getHttpLoader(this.lyricView).closeConnection();
                                    }
                                    // Report the failure
                                    if (GlobalState.queueFetchMessages) {
                                        GlobalState.lyricsFetchMessage = GlobalState.tipTexts[8];
                                    } else {
                                        Notifier.show(GlobalState.tipTexts[8]);
                                    }
                                    GlobalState.fetchRunning = false;
                                    return;
                                }
                            }

                            // Load the saved lyrics when the received format matches the requested one
                            if (downloadMode != 2 && actuallyReceivedMatches != 0) {
                                this.lyricView.loadLyric(savedPath,
                                        SkinLoader.lyricsDefValues[2], 20);
                            }
                        }
                        break;

                    case 100:
                        // Nothing to do
                        break;

                    default:
                        // Other codes carry a message to show
                        if (GlobalState.queueFetchMessages) {
                            GlobalState.lyricsFetchMessage = reply.getErrorText();
                        } else {
                            Notifier.show(reply.getErrorText());
                        }
                }
            }
        }

        GlobalState.lyricsLookupDone = true;
        GlobalState.fetchRunning = false;
    }
}
