/*
 * Runs on a loader thread to fetch an artist picture for a track. It asks the server for image
 * info, applies the user id and any update notice, then either decodes a cached file or downloads,
 * decodes and caches a new image. It keeps comparing the current thread with the owner's
 * registered load thread and quietly returns when they differ, so a newer request makes older ones
 * stop. State is shared through GlobalState flags and through the owner's image, path, timer and
 * connector; TimeoutTask2 closes that connector after 30 seconds. Depending on queueFetchMessages,
 * status texts are either stored in imageFetchMessage or shown at once.
 */
import java.io.InputStream;
import java.util.Timer;

import javax.microedition.lcdui.Image;

final class DownloadTask2 implements Runnable {
    private final MediaFile track;
    private final MusicLibrary library;
    /**
     * When true, the cached-file lookup is skipped and the image is always downloaded.
     */
    private final boolean forceDownload;
    /**
     * Package-visible so TimeoutTask2 can reach the owner's connector.
     */
    final SingerImageLoader owner;

    DownloadTask2(SingerImageLoader owner, MediaFile track, MusicLibrary library, boolean forceDownload) {
        this.owner = owner;
        this.track = track;
        this.library = library;
        this.forceDownload = forceDownload;
    }

    @Override
    public final void run() {
        // Because fetchKind is set to 1 here, the later status-animation checks pass unless
        // another thread changes it in between.
        GlobalState.fetchKind = 1;
        GlobalState.fetchRunning = true;
        Thread currentThread = Thread.currentThread();
        // Serialised on the owner's load-thread object. The stale-thread returns inside this block
        // exit without resetting fetchRunning or singerImageDone; only the explicit resets and the
        // end of run clear them.
        synchronized (SingerImageLoader.getLoadThread(this.owner)) {
            if (currentThread != SingerImageLoader.getLoadThread(this.owner)) {
                return;
            }
            if (GlobalState.queueFetchMessages || GlobalState.fetchKind == 1) {
                CommonUtils.setStatusAnimation(0);
            }
            // A null response skips the switch and goes to the connector check at the end.
            XmlElement response = SingerImageLoader.requestImageInfo(this.owner, this.track);
            if (response != null) {
                ApiUrls.setIdUser(response.getUserId());
                // Update handling runs only while updatePromptShown is false. Type 1 records the
                // URL and queues notice 17; type 2 also sets updateRequired. Once updateRequired
                // is true the fetch ends here, with no image work and singerImageDone left unset.
                if (response.getUpdateUrl() != null && !GlobalState.updatePromptShown) {
                    if (response.getUpdateType() == 1) {
                        GlobalState.updateUrl = response.getUpdateUrl();
                        GlobalState.updatePromptShown = true;
                        GlobalState.noticeQueue.addPreset(17);
                    } else if (response.getUpdateType() == 2) {
                        GlobalState.updateRequired = true;
                        GlobalState.updateUrl = response.getUpdateUrl();
                        GlobalState.updatePromptShown = true;
                        GlobalState.noticeQueue.addPreset(17);
                    }
                    if (GlobalState.updateRequired) {
                        GlobalState.fetchRunning = false;
                        return;
                    }
                }
                if (GlobalState.queueFetchMessages || GlobalState.fetchKind == 1) {
                    CommonUtils.setStatusAnimation(1);
                }
                // Code 0 goes on to the image, 1 shows tip text 23, 100 ends quietly, and any
                // other code shows the server's own error text.
                switch (response.getErrorCode()) {
                    case 0:
                        if (currentThread != SingerImageLoader.getLoadThread(this.owner)) {
                            return;
                        }
                        // With a count of 0 no entry is chosen and case 0 ends without a message.
                        // The unsigned shift clears the sign bit so the modulo is never negative:
                        // nextInt -7 becomes 2147483644, and 2147483644 % 3 = 1.
                        int imageCount = response.getPictureCount();
                        // pick one of the offered images at random
                        KeyValue entry = imageCount != 0 ? response.getPicture((SingerImageLoader.getRandom(this.owner).nextInt() >>> 1) % imageCount) : null;
                        if (entry != null && entry.key != null) {
                            // The singer name comes from the chosen entry's key, not from the
                            // response; it names both the cache file and the current singer.
                            String singerName = CommonUtils.getBaseName(entry.key);
                            this.track.setSongName(response.getSongName());
                            this.track.setSingerName(singerName);
                            // The track is renamed and indexed before any image work, so this
                            // happens even when loading later fails.
                            this.library.addToArtistIndex(this.track);
                            new FileUtil();
                            if (!this.forceDownload) {
                                // Tries each configured suffix in order; the first existing file
                                // is decoded and ends the task, so later suffixes are never
                                // checked.
                                int suffixCount = GlobalState.imageSuffixes.length;
                                for (int i = 0; i < suffixCount; i++) {
                                    // The raw singer name is used when unicodeFileNames is set,
                                    // otherwise its toCodeString form; the save step after a
                                    // download follows the same rule.
                                    if (GlobalState.unicodeFileNames) {
                                        SingerImageLoader.setImagePath(this.owner, new StringBuffer(String.valueOf(GlobalState.lyricsRoot)).append("KuGou/singerres/").append(singerName).append(GlobalState.imageSuffixes[i]).toString());
                                    } else {
                                        SingerImageLoader.setImagePath(this.owner, new StringBuffer(String.valueOf(GlobalState.lyricsRoot)).append("KuGou/singerres/").append(CommonUtils.toCodeString(singerName)).append(GlobalState.imageSuffixes[i]).toString());
                                    }
                                    if (FileUtil.fileExists(SingerImageLoader.getImagePath(this.owner))) {
                                        try {
                                            // Profile 2 releases the current image and skin images
                                            // before decoding; other profiles release skin images
                                            // only after the new image exists.
                                            if (GlobalState.deviceProfile == 2) {
                                                SingerImageLoader.clearImage(this.owner);
                                                SingerImageLoader.clearSkinImages(this.owner);
                                            }
                                            byte[] imageData;
                                            // Files ending ".jpg" or ".png" in any case go
                                            // straight to Image.createImage; any other suffix is
                                            // read whole and passed through the owner's decoder
                                            // first.
                                            if (GlobalState.imageSuffixes[i].toLowerCase().equals(".jpg") || GlobalState.imageSuffixes[i].toLowerCase().equals(".png")) {
                                                InputStream is = FileUtil.openFile(SingerImageLoader.getImagePath(this.owner), null);
                                                if (is == null) {
                                                    SkinLoader.loadBackground(true);
                                                    Notifier.show(GlobalState.tipTexts[7]);
                                                    GlobalState.fetchRunning = false;
                                                    return;
                                                }
                                                SingerImageLoader.setImage(this.owner, Image.createImage(is));
                                                is.close();
                                            } else {
                                                // openFile receives a one-element array whose first
                                                // slot is then used as the buffer size.
                                                int[] lengthHolder = new int[1];
                                                InputStream kpgStream = FileUtil.openFile(SingerImageLoader.getImagePath(this.owner), lengthHolder);
                                                if (kpgStream == null) {
                                                    SkinLoader.loadBackground(true);
                                                    Notifier.show(GlobalState.tipTexts[7]);
                                                    GlobalState.fetchRunning = false;
                                                    return;
                                                }
                                                imageData = new byte[lengthHolder[0]];
                                                kpgStream.read(imageData);
                                                kpgStream.close();
                                                imageData = SingerImageLoader.getDecoder(this.owner).decode(imageData);
                                                SingerImageLoader.setImage(this.owner, Image.createImage(imageData, 0, imageData.length));
                                            }
                                            if (GlobalState.deviceProfile != 2) {
                                                SingerImageLoader.clearSkinImages(this.owner);
                                            }
                                            // Success path: set the loaded flags, request a
                                            // repaint and return, skipping the download.
                                            SingerImageLoader.markLoaded(this.owner, true);
                                            GlobalState.singerImageLoaded = true;
                                            GlobalState.fullRepaint = true;
                                            SingerImageLoader.setCurrentSinger(this.owner, singerName);
                                            GlobalState.frameDirty = true;
                                            GlobalState.singerImageDone = true;
                                            GlobalState.fetchRunning = false;
                                            return;
                                        } catch (Exception e) {
                                            // Any exception or OutOfMemoryError restores the
                                            // background, shows tip 7 and ends the task instead of
                                            // trying the next suffix; unlike the download
                                            // failures, these paths leave singerImageDone unset.
                                            SkinLoader.loadBackground(true);
                                            Notifier.show(GlobalState.tipTexts[7]);
                                            GlobalState.fetchRunning = false;
                                            return;
                                        } catch (OutOfMemoryError oom) {
                                            SkinLoader.loadBackground(true);
                                            Notifier.show(GlobalState.tipTexts[7]);
                                            GlobalState.fetchRunning = false;
                                            return;
                                        }
                                    }
                                }
                            }
                            // Checked again after the cache lookup, since the lookup may take long
                            // enough for a newer request to take over.
                            if (currentThread != SingerImageLoader.getLoadThread(this.owner)) {
                                return;
                            }
                            if (GlobalState.queueFetchMessages || GlobalState.fetchKind == 1) {
                                CommonUtils.setStatusAnimation(2);
                            }
                            try {
                                // Only the file-name part between the last '/' and the last '.' is
                                // URL-encoded; the prefix and extension stay as they are, and
                                // entry.key is replaced in place. A key with no '.' makes
                                // substring throw, which the generic catch below handles.
                                String prefix = entry.key.substring(0, entry.key.lastIndexOf('/') + 1);
                                String fileName = entry.key.substring(entry.key.lastIndexOf('/') + 1, entry.key.lastIndexOf('.'));
                                String extension = entry.key.substring(entry.key.lastIndexOf('.'));
                                entry.key = new StringBuffer(String.valueOf(prefix)).append(UrlEncoder.encode(fileName, "UTF-8")).append(extension).toString();
                                // The timer is scheduled before the download starts, so after
                                // 30000 ms TimeoutTask2 closes the connector's connection if one
                                // exists.
                                TimeoutTask2 timeoutTask = new TimeoutTask2(this);
                                SingerImageLoader.setTimer(this.owner, new Timer());
                                SingerImageLoader.getTimer(this.owner).schedule(timeoutTask, 30000);
                                if (currentThread != SingerImageLoader.getLoadThread(this.owner)) {
                                    return;
                                }
                                if (GlobalState.deviceProfile == 2) {
                                    SingerImageLoader.clearImage(this.owner);
                                    SingerImageLoader.clearSkinImages(this.owner);
                                }
                                // The outcome is read back through isLoaded; a fetch that did not
                                // load reports tip 8, stored or shown.
                                SingerImageLoader.getConnector(this.owner).download(entry.key, GlobalState.accessPoint);
                                if (currentThread != SingerImageLoader.getLoadThread(this.owner)) {
                                    return;
                                }
                                if (!SingerImageLoader.getConnector(this.owner).isLoaded()) {
                                    if (GlobalState.queueFetchMessages) {
                                        GlobalState.imageFetchMessage = GlobalState.tipTexts[8];
                                    } else {
                                        Notifier.show(GlobalState.tipTexts[8]);
                                    }
                                } else {
                                    // The raw bytes are kept for the cache file while the decoded
                                    // copy builds the image; the connector is cleared once the
                                    // data has been taken.
                                    byte[] downloadedData = SingerImageLoader.getConnector(this.owner).getData();
                                    SingerImageLoader.getConnector(this.owner).clear();
                                    byte[] decoded = SingerImageLoader.getDecoder(this.owner).decode(downloadedData);
                                    SingerImageLoader.setImage(this.owner, Image.createImage(decoded, 0, decoded.length));
                                    if (GlobalState.deviceProfile != 2) {
                                        SingerImageLoader.clearSkinImages(this.owner);
                                    }
                                    GlobalState.fullRepaint = true;
                                    SingerImageLoader.setCurrentSinger(this.owner, singerName);
                                    GlobalState.frameDirty = true;
                                    // The cache file is written only if this is still the current
                                    // thread. It uses the downloaded key's extension, so a later
                                    // lookup finds it only when that extension is among
                                    // imageSuffixes.
                                    if (currentThread == SingerImageLoader.getLoadThread(this.owner)) {
                                        if (GlobalState.unicodeFileNames) {
                                            SingerImageLoader.setImagePath(this.owner, new StringBuffer(String.valueOf(GlobalState.lyricsRoot)).append("KuGou/singerres/").append(singerName).append(extension).toString());
                                        } else {
                                            SingerImageLoader.setImagePath(this.owner, new StringBuffer(String.valueOf(GlobalState.lyricsRoot)).append("KuGou/singerres/").append(CommonUtils.toCodeString(singerName)).append(extension).toString());
                                        }
                                        FileUtil.writeFile(SingerImageLoader.getImagePath(this.owner), downloadedData);
                                        SingerImageLoader.markLoaded(this.owner, true);
                                        GlobalState.singerImageLoaded = true;
                                    } else {
                                        return;
                                    }
                                }
                            } catch (NullPointerException npe) {
                                // NullPointerException, OutOfMemoryError and any other exception
                                // all get the same recovery, and here singerImageDone is set as
                                // well.
                                SkinLoader.loadBackground(true);
                                Notifier.show(GlobalState.tipTexts[7]);
                                GlobalState.singerImageDone = true;
                                GlobalState.fetchRunning = false;
                                return;
                            } catch (OutOfMemoryError oom) {
                                SkinLoader.loadBackground(true);
                                Notifier.show(GlobalState.tipTexts[7]);
                                GlobalState.singerImageDone = true;
                                GlobalState.fetchRunning = false;
                                return;
                            } catch (Exception e) {
                                SkinLoader.loadBackground(true);
                                Notifier.show(GlobalState.tipTexts[7]);
                                GlobalState.singerImageDone = true;
                                GlobalState.fetchRunning = false;
                                return;
                            }
                        }
                        break;
                    case 1:
                        if (GlobalState.queueFetchMessages) {
                            GlobalState.imageFetchMessage = GlobalState.tipTexts[23];
                        } else {
                            Notifier.show(GlobalState.tipTexts[23]);
                        }
                        break;
                    case 100:
                        break;
                    default:
                        if (GlobalState.queueFetchMessages) {
                            GlobalState.imageFetchMessage = response.getErrorText();
                        } else {
                            Notifier.show(response.getErrorText());
                        }
                        break;
                }
            } else if (SingerImageLoader.getConnector(this.owner) != null) {
                // With no response, a message appears only when the owner has a connector.
                if (GlobalState.queueFetchMessages) {
                    GlobalState.imageFetchMessage = GlobalState.tipTexts[5];
                } else {
                    Notifier.show(GlobalState.tipTexts[5]);
                }
            }
        }
        // Normal end for every path that finished the switch or the null-response check.
        GlobalState.singerImageDone = true;
        GlobalState.fetchRunning = false;
    }
}
