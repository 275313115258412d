/*
 * Finds and holds a singer picture for the playing track. loadImage reads it from local files;
 * loadImageAsync starts a DownloadTask2 thread, which reaches this object's fields through the
 * static accessors at the end. Progress is published in GlobalState flags such as
 * singerImageLoaded, singerImageDone and frameDirty, and each miss or failure falls back to a
 * SkinLoader background. The pair loaded and currentSinger lets a repeated request for the same
 * singer return without reading files. reset clears both, and stop cancels the timer and
 * connection a download uses.
 */
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Image;

public final class SingerImageLoader {

    /**
     * Parses the server reply in fetchImageInfo; its result is read right after parse.
     */
    private ResponseParser3 parser;
    private Random random;
    private Image image;
    private Timer timer;
    private Thread loadThread;
    private HttpClient connector;
    /**
     * Singer whose image was last loaded, or last looked up without success; empty after reset.
     */
    private String currentSinger = "";
    private boolean loaded;
    /**
     * Last path tried for a local image; DownloadTask2 also sets it through setImagePath.
     */
    private String imagePath;
    /**
     * Decodes image files whose suffix is neither .jpg nor .png.
     */
    private XorDecoder decoder;

    public SingerImageLoader() {
        this.image = null;
        this.loaded = false;
        this.parser = new ResponseParser3();
        this.random = new Random(System.currentTimeMillis());
        this.connector = new HttpClient();
        this.decoder = new XorDecoder();
    }

    public final Image getImage() {
        return this.image;
    }

    public final boolean isLoaded() {
        return this.loaded;
    }

    /**
     * Both branches drop the image and, when resetBackground is true, reload the skin background.
     * Device profile 2 drops the image first; other profiles reload the background first.
     */
    public final void reset(boolean resetBackground) {
        this.loaded = false;
        GlobalState.singerImageLoaded = false;
        this.currentSinger = "";

        if (GlobalState.deviceProfile == 2) {
            this.image = null;
            if (resetBackground) {
                SkinLoader.loadBackground(resetBackground);
            }
        } else {
            if (resetBackground) {
                SkinLoader.loadBackground(resetBackground);
            }
            this.image = null;
        }
    }

    public final boolean loadImage(MediaFile track) {
        if (track == null) {
            return false;
        }

        new FileUtil();
        String singerName;

        // A tagged singer name is used as it is; without one, the name is taken from the file name
        // in the else branch.
        if ((singerName = track.getSingerName()) != null) {
            // Cache hit: the same singer is already loaded, so only the flags are set again and no
            // file is read.
            if (this.loaded && singerName.equals(this.currentSinger)) {
                GlobalState.singerImageDone = true;
                this.loaded = true;
                GlobalState.singerImageLoaded = true;
                GlobalState.frameDirty = true;
                return true;
            }

            this.loaded = false;
            GlobalState.singerImageLoaded = false;
            GlobalState.frameDirty = true;
            this.image = null;

            int suffixCount = GlobalState.imageSuffixes.length;
            // Suffixes are tried in GlobalState.imageSuffixes order under the singerres folder of
            // lyricsRoot, and the first existing file is decoded and ends the search. The name
            // goes into the path as it is when unicodeFileNames is set, otherwise through
            // CommonUtils.toCodeString.
            for (int i = 0; i < suffixCount; i++) {
                if (GlobalState.unicodeFileNames) {
                    this.imagePath = new StringBuffer(String.valueOf(GlobalState.lyricsRoot)).append("KuGou/singerres/").append(singerName).append(GlobalState.imageSuffixes[i]).toString();
                } else {
                    this.imagePath = new StringBuffer(String.valueOf(GlobalState.lyricsRoot)).append("KuGou/singerres/").append(CommonUtils.toCodeString(singerName)).append(GlobalState.imageSuffixes[i]).toString();
                }

                if (FileUtil.fileExists(this.imagePath)) {
                    try {
                        // Both skin backgrounds are dropped before decoding; each failure path
                        // reloads one with loadBackground(true).
                        clearBackgrounds();

                        if (GlobalState.imageSuffixes[i].toLowerCase().equals(".jpg") || GlobalState.imageSuffixes[i].toLowerCase().equals(".png")) {
                            InputStream is;
                            if ((is = FileUtil.openFile(this.imagePath, null)) == null) {
                                SkinLoader.loadBackground(true);
                                Notifier.show(GlobalState.tipTexts[7]);
                                return false;
                            }
                            this.image = Image.createImage(is);
                            is.close();
                        } else {
                            // openFile fills lengthHolder[0] with the file length, which sizes the
                            // buffer for the encoded bytes.
                            int[] lengthHolder = new int[1];
                            InputStream is;
                            if ((is = FileUtil.openFile(this.imagePath, lengthHolder)) == null) {
                                SkinLoader.loadBackground(true);
                                Notifier.show(GlobalState.tipTexts[7]);
                                return false;
                            }

                            byte[] rawData = new byte[lengthHolder[0]];
                            is.read(rawData);
                            is.close();

                            byte[] decoded = this.decoder.decode(rawData);
                            this.image = Image.createImage(decoded, 0, decoded.length);
                        }

                        this.loaded = true;
                        GlobalState.singerImageLoaded = true;
                        GlobalState.fullRepaint = true;
                        // Remember the singer so the next request for it hits the cache.
                        this.currentSinger = singerName;
                        GlobalState.frameDirty = true;
                        GlobalState.singerImageDone = true;
                        return true;
                    } catch (Exception e) {
                        SkinLoader.loadBackground(true);
                        Notifier.show(GlobalState.tipTexts[7]);
                        return false;
                    }
                }
            }
        } else {
            // No label, try to extract singer name from file path
            this.image = null;

            int separatorIndex;
            // The singer is the part of the base file name before the first '-', else the first
            // fullwidth hyphen U+FF0D, else the first space, trimmed: "Artist - Song" gives
            // "Artist". A name with none of these is not looked up.
            if ((separatorIndex = (singerName = CommonUtils.getBaseName(track.getPath())).indexOf('-')) == -1) {
                separatorIndex = singerName.indexOf('\uFF0D');
            }
            if (separatorIndex == -1) {
                separatorIndex = singerName.indexOf(32);
            }

            if (separatorIndex != -1) {
                singerName = singerName.substring(0, separatorIndex).trim();

                int suffixCount = GlobalState.imageSuffixes.length;
                for (int i = 0; i < suffixCount; i++) {
                    if (GlobalState.unicodeFileNames) {
                        // This branch searches under storageRoot rather than lyricsRoot.
                        this.imagePath = new StringBuffer(String.valueOf(GlobalState.storageRoot)).append("KuGou/singerres/").append(singerName).append(GlobalState.imageSuffixes[i]).toString();
                    } else {
                        this.imagePath = new StringBuffer(String.valueOf(GlobalState.storageRoot)).append("KuGou/singerres/").append(CommonUtils.toCodeString(singerName)).append(GlobalState.imageSuffixes[i]).toString();
                    }

                    if (FileUtil.fileExists(this.imagePath)) {
                        try {
                            clearBackgrounds();

                            if (!GlobalState.imageSuffixes[i].toLowerCase().equals(".jpg") && !GlobalState.imageSuffixes[i].toLowerCase().equals(".png")) {
                                if (GlobalState.imageSuffixes[i].toLowerCase().equals(".kpg")) {
                                    int[] lengthHolder = new int[1];
                                    InputStream is;
                                    if ((is = FileUtil.openFile(this.imagePath, lengthHolder)) == null) {
                                        SkinLoader.loadBackground(true);
                                        Notifier.show(GlobalState.tipTexts[7]);
                                        return false;
                                    }

                                    byte[] rawData = new byte[lengthHolder[0]];
                                    is.read(rawData);
                                    is.close();

                                    byte[] decoded = this.decoder.decode(rawData);
                                    this.image = Image.createImage(decoded, 0, decoded.length);
                                }
                            } else {
                                InputStream is;
                                if ((is = FileUtil.openFile(this.imagePath, null)) == null) {
                                    SkinLoader.loadBackground(true);
                                    Notifier.show(GlobalState.tipTexts[7]);
                                    return false;
                                }
                                this.image = Image.createImage(is);
                                is.close();
                            }

                            this.loaded = true;
                            GlobalState.singerImageLoaded = true;
                            GlobalState.fullRepaint = true;
                            this.currentSinger = singerName;
                            GlobalState.frameDirty = true;
                            GlobalState.singerImageDone = true;
                            return true;
                        } catch (Exception e) {
                            SkinLoader.loadBackground(true);
                            Notifier.show(GlobalState.tipTexts[7]);
                            return false;
                        } catch (OutOfMemoryError e) {
                            SkinLoader.loadBackground(true);
                            Notifier.show(GlobalState.tipTexts[7]);
                            return false;
                        }
                    }
                }
            }
        }

        // On a miss the name is still recorded, but loaded stays false, so the cache check will
        // not match it on the next call.
        if (!this.currentSinger.equals(singerName)) {
            this.currentSinger = singerName;
        }
        SkinLoader.loadBackground(true);
        GlobalState.frameDirty = true;
        return false;
    }

    /**
     * Clears the loaded flags, then starts a DownloadTask2 thread only when the network and
     * auto-download are both on, or when forceDownload is set. If an update is required, it shows
     * a notice and starts nothing. Without a download, the flags report the fetch as done and
     * loaded, and the held image is left as it was.
     */
    public final void loadImageAsync(MusicLibrary library, MediaFile track, boolean forceDownload) {
        if (track == null) {
            return;
        }

        this.loaded = false;
        GlobalState.singerImageLoaded = false;
        GlobalState.frameDirty = true;

        if ((GlobalState.networkEnabled && GlobalState.autoDownload) || forceDownload) {
            if (GlobalState.updateRequired) {
                Notifier.show("请及时更新软件");
                return;
            }

            this.loadThread = new Thread(new DownloadTask2(this, track, library, forceDownload));
            if (this.loadThread != null) {
                // Priority 10 equals Thread.MAX_PRIORITY.
                this.loadThread.setPriority(10);
                this.loadThread.start();
            }
        } else {
            GlobalState.singerImageDone = true;
            GlobalState.singerImageLoaded = true;
            GlobalState.frameDirty = true;
        }
    }

    /**
     * Asks the server about the singer image for track and returns the parsed reply, or null when
     * no stream opens or any exception occurs; the connection is closed on both paths. Tag values
     * are sent when both singer and song names exist; otherwise the lookup fields are sent with
     * fromId3Tags false. The request also carries 24000 and the display size.
     */
    private synchronized XmlElement fetchImageInfo(MediaFile track) {
        XmlElement result = null;
        boolean fromId3Tags = true;

        String filePath = track.getPath();
        String artistName = track.getSingerName();
        String songTitle = track.getSongName();

        if (artistName == null || songTitle == null) {
            artistName = track.lookupArtist;
            songTitle = track.lookupTitle;
            fromId3Tags = false;
        }

        String baseName = CommonUtils.getBaseName(filePath);
        String requestUrl = ApiUrls.getSingerImageUrl(baseName, artistName, songTitle, 24000, GlobalState.displayWidth, GlobalState.displayHeight, fromId3Tags);

        InputStream responseStream = null;
        try {
            if ((responseStream = this.connector.openStream(requestUrl, null, GlobalState.accessPoint)) != null) {
                this.parser.parse(responseStream);
                result = this.parser.getResult();
                responseStream.close();
            }
        } catch (Exception e) {
            if (this.connector != null) {
                this.connector.closeConnection();
            }
            return result;
        }

        if (this.connector != null) {
            this.connector.closeConnection();
        }
        return result;
    }

    /**
     * Clears on-screen notices and the fetch message, cancels any timer, closes the connection and
     * resets the running and done flags. The thread reference is dropped, but the thread is not
     * interrupted.
     */
    public final void stop() {
        CommonUtils.hideAlert();
        Notifier.clear();
        GlobalState.imageFetchMessage = "";

        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }

        if (this.connector != null) {
            this.connector.closeConnection();
        }

        if (this.loadThread != null) {
            this.loadThread = null;
        }

        GlobalState.fetchRunning = false;
        GlobalState.singerImageDone = false;
    }

    private static void clearBackgrounds() {
        SkinLoader.customBackground = null;
        SkinLoader.defaultBackground = null;
    }

    // Accessors used by DownloadTask2

    static Thread getLoadThread(SingerImageLoader loader) {
        return loader.loadThread;
    }

    static XmlElement requestImageInfo(SingerImageLoader loader, MediaFile track) {
        return loader.fetchImageInfo(track);
    }

    static Random getRandom(SingerImageLoader loader) {
        return loader.random;
    }

    static void setImagePath(SingerImageLoader loader, String imagePath) {
        loader.imagePath = imagePath;
    }

    static String getImagePath(SingerImageLoader loader) {
        return loader.imagePath;
    }

    static void clearImage(SingerImageLoader loader) {
        loader.image = null;
    }

    /**
     * Ignores loader and clears the static skin backgrounds.
     */
    static void clearSkinImages(SingerImageLoader loader) {
        clearBackgrounds();
    }

    static void setImage(SingerImageLoader loader, Image image) {
        loader.image = image;
    }

    static XorDecoder getDecoder(SingerImageLoader loader) {
        return loader.decoder;
    }

    // Always marks the loader as loaded, whatever the flag says
    static void markLoaded(SingerImageLoader loader, boolean loaded) {
        loader.loaded = true;
    }

    static void setCurrentSinger(SingerImageLoader loader, String currentSinger) {
        loader.currentSinger = currentSinger;
    }

    static HttpClient getConnector(SingerImageLoader loader) {
        return loader.connector;
    }

    /**
     * stop cancels whatever timer was stored here.
     */
    static void setTimer(SingerImageLoader loader, Timer timer) {
        loader.timer = timer;
    }

    static Timer getTimer(SingerImageLoader loader) {
        return loader.timer;
    }

}
