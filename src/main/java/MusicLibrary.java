/*
 * Keeps the in-memory music library and drives one MMAPI Player over whichever list is selected.
 * The library holds the main list, a list of short mp3 files, a recent list, m3u playlists, and
 * artist and folder indexes built on demand. Scans walk the drive roots into addSong, which files
 * each song into a list, while found .m3u paths wait in m3uPaths until loadPlaylistFiles parses
 * them. Playback runs from playAt into playIndex, which releases the old player, sets currentIndex
 * and stores the neighbours that playNext, storePrevIndex, storeNextIndex and playPending use. For
 * http paths the song is downloaded into a buffer file, and updateBuffering starts or pauses the
 * player as bytes arrive. State is saved as tagged binary records and m3u text files, and much of
 * it is copied into GlobalState for the rest of the app.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MusicLibrary {
    /**
     * Index of the current song in currentList, or -1 when none is loaded; each write in this
     * class is copied to GlobalState.currentSongIndex and followed by updateCurrentSong, which
     * keeps currentSong in step.
     */
    private int currentIndex;
    private Player player;
    /**
     * Player duration in microseconds, taken when a local song is prepared or when a buffered song
     * first starts; getCachedDuration returns it only while a live player exists.
     */
    private long duration;
    private String[] driveRoots;
    private String[] audioExtensions;
    /**
     * Main list; songs that addSong or loadDatabase class as short mp3 files go to shortSongs
     * instead.
     */
    private Vector allSongs = new Vector<>();   // all songs
    /**
     * Points at one of the stored vectors (allSongs, a playlist, an index bucket, shortSongs or
     * recentList); several methods compare it by identity to learn which list is active, so it
     * must hold the stored vector itself.
     */
    private Vector currentList;   // current playback list
    /**
     * Keyed by playlist file path; the favourites playlist can be a key here without ever being
     * added to playlistNames.
     */
    public Hashtable playlists;    // playlists collection（playlistName -> Vector<MediaFile>）
    private Vector playlistNames;  // playlist names list
    private Hashtable artistIndex; // artist index（artist -> Vector<MediaFile>）
    private Hashtable folderIndex; // folder index（folder -> Vector<MediaFile>）
    /**
     * Set whenever songs are added or removed; getArtistIndex rebuilds from allSongs when this is
     * set or the index is null.
     */
    private boolean artistIndexStale;   // whether artist index needs to be rebuilt
    private boolean folderIndexStale;
    private Vector shortSongs;   // short songs
    /**
     * Holds at most 10 songs, newest first, as kept by addRecent and loadAudition.
     */
    private Vector recentList;   // recently played
    public int songCount = 0;   // 导入音乐文件数量
    public boolean playing;

    private MediaFile currentSong;
    /**
     * Filled by scanRecursive and loadDatabase, and emptied by loadPlaylistFiles after each queued
     * file has been parsed.
     */
    private Vector m3uPaths = new Vector<>();    // m3u playlist paths waiting to be loaded

    /**
     * Set by storePrevIndex, storeNextIndex or markPending and read by playPending.
     */
    private int pendingIndex;   // index of the song to be played by playPending()

    /**
     * Null when the file API is unsupported; most load and save methods check it and return early,
     * so persistence is skipped then.
     */
    private FileUtil fileStore;

    private Random random;  // 随机数生成器（用于乱序）
    /**
     * Neighbours of the current song for the active play mode, computed in playIndex; a change of
     * mode or list does not update them until the next song is prepared.
     */
    private int[] adjacentIndexes = new int[2];  // 存储相邻歌曲索引 [0]=prev, [1]=next
    /**
     * Position in shuffleOrder, used only by play mode 4; rebuildShuffle resets it to 0.
     */
    private int shuffleCursor;   // 乱序模式用的光标位置
    /**
     * A permutation of indices into currentList, rebuilt by rebuildShuffle after list selection
     * and removals.
     */
    private int[] shuffleOrder;   // 乱序索引数组

    /**
     * Used for every tagged database and recent-list record; the readers take each tag as a
     * six-byte block, so every tag string must encode to exactly six bytes in this charset.
     */
    private String charset = "UTF-8";

    /**
     * Downloads a remote song into bufferPath; playIndex clears and refills it for each http song,
     * and releasePlayer empties it.
     */
    private DownloadManager bufferDownloader = new DownloadManager(3, 3, null);
    /**
     * Overwritten in playIndex with the download folder plus buffer.<extension> before the path is
     * used.
     */
    private String bufferPath = "e:/buffer.mp3";   // 暂写入文件
    private String bufferFormat = "mp3";   // 缓冲文件格式
    /**
     * True while the current song plays from a download that is still growing; playIndex then
     * leaves the player unrealized, and updateBuffering starts it.
     */
    private boolean buffering;   // 缓冲中标志
    /**
     * Makes updateBuffering add a finished download to the library only once per buffered song.
     */
    private boolean bufferFileAdded;   // whether the finished buffer file was added to the library
    private DownloadRecord bufferDownload;
    private PlayerListener playerListener;
    /**
     * True from playIndex until updateBuffering first sees enough data, at which point it attaches
     * the listener, sets the volume and starts playback.
     */
    private boolean pendingPlayerSetup;
    /**
     * Downloaded byte count at the start of the last rebuffering pause; the progress alert counts
     * from it.
     */
    private long rebufferStartBytes;
    /**
     * Set only by pause and cleared by stopPlayer and by playAt for buffered songs; while it is
     * set, updateBuffering does not start playback on its own.
     */
    private boolean paused;   // 暂停标志

    /**
     * Reads the drive roots and audio extensions once; scans and playlist parsing use these
     * arrays, so later changes to them are not seen by this instance.
     */
    public MusicLibrary() {
        driveRoots = CommonUtils.listDriveRoots();
        audioExtensions = CommonUtils.getFormatsByPrefix("audio");
        // Seeded from the clock, so each run gives a different shuffle order.
        random = new Random(System.currentTimeMillis());

        if (GlobalState.fileApiSupported)
            fileStore = new FileUtil();

        // Only resets pointers and counters; allSongs comes from its field initializer, while
        // playlists stays null until createPlaylist, loadPlaylistFiles or resetLists creates it.
        resetState();
    }

    /**
     * Allocates the collections.
     */
    public final void resetLists() {
        // Replaces the vectors instead of clearing them, so any holder of the old allSongs,
        // playlists or playlistNames keeps the old contents, and currentList may still point at
        // the old main list.
        allSongs = new Vector<>(100);
        playlists = new Hashtable<>(5);
        playlistNames = new Vector<>(100);
    }

    /*
     * Resets the cached playback pointers and counters without
     * discarding the loaded collections.
     */
    private void resetState() {
        // -1 means no list and no song; the counters are zeroed here and counted up again by
        // addSong or loadDatabase.
        GlobalState.currentListType = -1;
        GlobalState.currentSongIndex = -1;
        currentIndex = -1;
        currentSong = null;
        currentList = null;
        playing = false;
        GlobalState.songsBeforeScan = 0;
        GlobalState.allSongCount = 0;
        GlobalState.shortSongCount = 0;
        GlobalState.shortSongsBeforeScan = 0;
        GlobalState.playlistCount = 0;
    }

    /**
     * Rebuilds the cached library from the drive roots.
     */
    public final void reloadLibrary() {
        // The loaders and the player are stopped before the lists are emptied; releasePlayer also
        // drops currentIndex and currentSong.
        stopLyricAndImageLoaders();
        releasePlayer();

        // Keeps references to the old MediaFile objects so that values read earlier can be copied
        // onto the newly scanned ones below.
        int count = allSongs == null ? 0 : allSongs.size();
        Vector oldList = new Vector(count);
        int i;
        for (i = 0; i < count; i++) {
            oldList.addElement(allSongs.elementAt(i));
        }
        clearAll();
        GlobalState.scannedFolderCount = 0;
        // Stops at the first root whose scan returns false, which happens when scanning is stopped
        // or when addSong refuses a song because the main list already holds more than 1000
        // entries.
        scanRoots:
        for (i = 0; i < driveRoots.length; i++) {
            if (!scanRecursive(driveRoots[i], 0))
                break scanRoots;
        }
        // A stopped scan skips playlist parsing and leaves empty playlist collections instead.
        if (!GlobalState.scanStopped) {
            loadPlaylistFiles();
        } else {
            playlists = new Hashtable<>(5);
            playlistNames = new Vector<>(100);
        }

        // 将之前读的部分信息转移到现在列表里
        if (allSongs != null) {
            int size = allSongs.size();
            for (i = 0; i < size; i++) {
                int j, len = oldList.size();
                for (j = 0; j < len; j++) {
                    MediaFile song = (MediaFile) allSongs.elementAt(i);
                    MediaFile oldSong = (MediaFile) oldList.elementAt(j);
                    if (song.equals(oldSong)) {
                        song.setSongName(oldSong.getSongName());
                        song.setSingerName(oldSong.getSingerName());
                        if (song.getDuration() == 0)
                            song.setDuration(oldSong.getDuration());
                    }
                }
            }
        }
        oldList.removeAllElements();
        System.gc();

        // The database is written only when every application folder exists or could be created;
        // playlist files are not rewritten here.
        if (ensureDirectories()) {
            saveDatabase();
        }
        // clearAll left currentList null, so this gives an empty shuffle order until a list is
        // selected.
        rebuildShuffle();
    }

    /**
     * Scans a folder recursively and adds supported audio files to the default playlist.
     */
    public final int scanFolder(String root) {
        try {
            // The entries from list() are walked after the connection is closed; folder names end
            // with '/'.
            FileConnection fc = (FileConnection) Connector.open("file:///" + root, Connector.READ);
            Enumeration entries = fc.list();
            fc.close();

            while (!GlobalState.scanStopped && entries.hasMoreElements()) {
                String name = (String) entries.nextElement();

                if (name.endsWith("/")) {
                    scanFolder(root + name);    // 递归调用
                    continue;
                }
                // if not a directory then it can only be a file
                for (int i = 0; i < audioExtensions.length; i++) {
                    if (name.toLowerCase().endsWith(audioExtensions[i])) {
                        MediaFile song = new MediaFile(root + name);
                        addSong(song);
                        // addToPlaylist creates the favourites entry on first use and rejects
                        // songs that addSong put in shortSongs, because it requires the song to be
                        // in allSongs.
                        addToPlaylist(song, GlobalState.storageRoot + "KuGou/mybestlist/" + GlobalState.favouritesFileName);
                        songCount++;

                        break;
                    }
                }
            }
        } catch (IOException e) {
            // Folders that cannot be read or are not allowed are skipped, and the count so far is
            // returned.
            e.printStackTrace();
        } catch (SecurityException se) {
        }

        return songCount;
    }

    /**
     * Imports the files from the given folder into the current library.
     */
    public final void loadFolder(String root, int mode) {
        stopLyricAndImageLoaders();
        releasePlayer();
        boolean needRestore = false;
        Vector oldList = null;

        /**
         * Reserve Previous Data
         */
        if (mode == 0) {
            int size = allSongs.size();
            oldList = new Vector(size);
            int i;
            for (i = 0; i < size; i++) {
                oldList.addElement(allSongs.elementAt(i));
            }
            needRestore = true;
            clearAll();
        }
        GlobalState.scannedFolderCount = 0;
        // The return value is ignored, so reaching the song cap or a stop request only ends the
        // scan early.
        scanRecursive(root, 0);
        loadPlaylistFiles();

        if (needRestore) {
            // Unlike reloadLibrary, durations are not copied back here.
            if (allSongs != null) {
                int size = allSongs.size();
                for (int i = 0; i < size; i++) {
                    int j, len = oldList.size();
                    for (j = 0; j < len; j++) {
                        MediaFile song = (MediaFile) allSongs.elementAt(i);
                        MediaFile oldSong = (MediaFile) oldList.elementAt(j);
                        if (song.equals(oldSong)) {
                            song.setSongName(oldSong.getSongName());
                            song.setSingerName(oldSong.getSingerName());
                        }
                    }
                }
            }
            oldList.removeAllElements();
        }

        System.gc();
        /**
         * Save
         */
        saveAll();
        // Rebuilt for the current currentList; after mode 0 that is null and the order is empty.
        rebuildShuffle();
    }

    /**
     * Loads the saved library.
     */
    public final boolean loadSaved() {
        // Returns false only when the database is missing or unreadable. Playlists queued from the
        // database and the favourites file are then parsed, and the recent list is read; a failure
        // of that last step is ignored.
        if (!loadDatabase()) return false;

        loadPlaylistFiles();
        loadAudition();
        return true;
    }


    /**
     * Saves the library database and all playlist files.
     */
    public final void saveAll() {
        saveDatabase();
        savePlaylistFiles();
    }

    /**
     * Saves the named playlist when present or all data otherwise.
     */
    public final void savePlaylistOrAll(String name) {
        // Null means save the database and every playlist; otherwise only that one m3u file is
        // rewritten and the database is left unchanged.
        if (name == null)
            saveAll();
        else
            savePlaylistFile(name);
    }

    /**
     * Adds a song to a playlist.
     */
    public final boolean addToPlaylist(MediaFile song, String playlistName) {
        // Returns true only when the song was newly appended. A missing playlist is created only
        // for the favourites path, and other unknown names return false. The song must already be
        // in allSongs, so short songs are rejected. Nothing is written to disk here.
        if (!this.playlists.containsKey(playlistName)) {
            if (!playlistName.equals(GlobalState.storageRoot + "KuGou/mybestlist/" + GlobalState.favouritesFileName))
                return false;
            else
                this.playlists.put(playlistName, new Vector());
        }
        if (!this.allSongs.contains(song))
            return false;
        if (!((Vector) this.playlists.get(playlistName)).contains(song)) {
            ((Vector) this.playlists.get(playlistName)).addElement(song);
            return true;
        }
        return false;
    }

    /**
     * Creates an empty playlist with the given name.
     */
    public final boolean createPlaylist(String playlistName) {
        // Returns false only for a name that already exists. The favourites path returns true
        // without being stored, so that list enters playlists only when addToPlaylist creates it,
        // and it is not added to playlistNames or counted here.
        if (playlists == null) {
            this.playlists = new Hashtable(5);
        }
        if (playlistNames == null) {
            playlistNames = new Vector(100);
        }
        if (this.playlists.containsKey(playlistName)) {
            return false;
        }

        if (!playlistName.equals(GlobalState.storageRoot + "KuGou/mybestlist/" + GlobalState.favouritesFileName)) {
            this.playlists.put(playlistName, new Vector());
            this.playlistNames.addElement(playlistName);
            GlobalState.playlistCount++;
        }
        return true;
    }

    /**
     * Returns the songs stored in the requested playlist.
     */
    public final Vector getPlaylistSongs(String playlistName) {
        // Returns an empty vector when no playlist map exists but null for an unknown name, so
        // callers must handle both cases.
        if (this.playlists == null)
            return new Vector(0);
        return (Vector) this.playlists.get(playlistName);
    }

    /**
     * Returns the songs stored in the requested artist bucket.
     */
    public final Vector getArtistSongs(String artistName) {
        // Reads the field without rebuilding, so it gives an empty vector before getArtistIndex
        // has run, and the buckets may be out of date while artistIndexStale is set; an unknown
        // artist gives null.
        if (artistIndex == null)
            return new Vector(0);
        return (Vector) artistIndex.get(artistName);
    }

    /**
     * Like getArtistSongs, reads folderIndex without rebuilding it; an unknown folder gives null.
     */
    public final Vector getFolderSongs(String folderPath) {
        if (folderIndex == null)
            return new Vector(0);
        return (Vector) folderIndex.get(folderPath);
    }

    /**
     * Ensures the default application directories and files exist.
     */
    public final boolean ensureDirectories() {
        // Creates each folder in order and returns false at the first one that fails, so the later
        // folders are not created. The lyrics and singer image folders are under lyricsRoot and
        // the rest under storageRoot. An empty favourites file is created last if it is missing;
        // that step does not affect the result.
        if (fileStore == null)
            return false;
        // create application root folder
        if (!FileUtil.createDirectory(GlobalState.storageRoot + "KuGou/")) {
            return false;
        }
        // create data folder
        if (!FileUtil.createDirectory(GlobalState.storageRoot + "KuGou/data/")) {
            return false;
        }
        // create lyrics folder
        if (!FileUtil.createDirectory(GlobalState.lyricsRoot + "KuGou/lyrics/")) {
            return false;
        }
        // create singer pictures folder
        if (!FileUtil.createDirectory(GlobalState.lyricsRoot + "KuGou/singerres/")) {
            return false;
        }
        // create playlist folder
        if (!FileUtil.createDirectory(GlobalState.storageRoot + "KuGou/kugouplaylist/")) {
            return false;
        }
        // create default playlist folder
        if (!FileUtil.createDirectory(GlobalState.storageRoot + "KuGou/mybestlist/")) {
            return false;
        }
        // create splash
        if (!FileUtil.createDirectory(GlobalState.storageRoot + "KuGou/splash/")) {
            return false;
        }
        // create skin
        if (!FileUtil.createDirectory(GlobalState.storageRoot + GlobalState.backgroundImagePath)) {
            return false;
        }
        // create the default playlist file
        if (fileStore != null) {
            String defaultListPath = GlobalState.storageRoot + "KuGou/mybestlist/" + GlobalState.favouritesFileName;
            if (!FileUtil.fileExists(defaultListPath)) {
                FileUtil.createFile(defaultListPath);
            }
        }
        return true;
    }


    /**
     * Switches currentList by type: 0 main, 1 and 3 playlist by name, 2 artist bucket, 4 folder
     * bucket, 5 short songs, 6 recent. An unknown playlist, artist or folder falls back to the
     * main list, named "allmusic*", and returns false. An already-current list returns true at
     * once, skipping the scroll reset and shuffle rebuild. Otherwise the type and name go to
     * GlobalState, the scroll resets and a new shuffle is built. currentIndex is not changed, and
     * a type outside 0 to 6 changes no list but is still stored.
     */
    public final boolean selectList(String listname, int listType) {
        boolean found = true;   // if success
        switch (listType) {
            case 0:    // 主列表
                if (currentList != allSongs)
                    currentList = allSongs;
                else
                    return true;
                break;
            case 1:    // 歌单列表
                if (playlists == null || !playlists.containsKey(listname)) {
                    currentList = allSongs;
                    listname = "allmusic*";
                    listType = 0;
                    found = false;
                } else {
                    Vector list = (Vector) playlists.get(listname);
                    // Vector.equals compares contents, so another playlist holding the same songs
                    // in the same order also counts as already current.
                    if (!list.equals(currentList))
                        currentList = list;
                    else
                        return true;
                }
                break;
            case 2:     // 歌手列表
                // The artist index is built here only when it does not exist; a stale index is
                // used as it is.
                if (artistIndex == null)
                    artistIndex = getArtistIndex();
                if (artistIndex == null || !artistIndex.containsKey(listname)) {
                    currentList = allSongs;
                    listname = "allmusic*";
                    listType = 0;
                    found = false;
                } else {
                    Vector list = (Vector) artistIndex.get(listname);
                    if (list != null) {
                        if (!list.equals(currentList))
                            currentList = list;
                        else
                            return true;
                    }
                }
                break;
            case 3:     // 歌单列表
                if (playlists == null || !playlists.containsKey(listname)) {
                    currentList = allSongs;
                    listname = "allmusic*";
                    listType = 0;
                    found = false;
                } else {
                    Vector list = (Vector) playlists.get(listname);
                    if (!list.equals(currentList))
                        currentList = list;
                    else
                        return true;
                }
                break;

            case 4:    // 文件夹列表
                if (folderIndex == null)
                    folderIndex = getFolderIndex();
                if (folderIndex == null || !folderIndex.containsKey(listname)) {
                    currentList = allSongs;
                    listname = "allmusic*";
                    listType = 0;
                    found = false;
                } else {
                    Vector list = (Vector) folderIndex.get(listname);
                    if (!list.equals(folderIndex))
                        currentList = list;
                    else
                        return true;
                }
                break;
            case 5:    // 短歌列表
                if (currentList != shortSongs)
                    currentList = shortSongs;
                else
                    return true;
                break;
            case 6:    // 最近列表
                if (currentList != recentList)
                    currentList = recentList;
                else
                    return true;
                break;
        }

        GlobalState.currentListType = listType;
        GlobalState.currentListName = listname;
        KuGouPlayer.mainCanvas.resetScroll();
        rebuildShuffle();
        return found;
    }

    /**
     * Removes a song from the current library.
     */
    public final boolean removeSong(MediaFile song) {
        // Removes the song from the main list, the current list and every playlist, and saves the
        // database and each changed playlist file. If it is the song in a live player, lyrics and
        // the singer image are switched off and the player is released first, leaving no current
        // song. Otherwise the current song is looked up again, because indices after the removed
        // entry move down by one.
        if (!allSongs.contains(song))
            return false;
        boolean playingRemoved = false;
        if (player != null && player.getState() != Player.CLOSED
                && currentSong != null && currentSong.equals(song)) {
            GlobalState.lyricView.setEnabled(false);
            GlobalState.singerImageLoader.reset(true);
            releasePlayer();   // stop playback and release resources
            playingRemoved = true;
        }
        allSongs.removeElement(song);
        saveDatabase();
        // currentList may be a playlist or an index bucket that shares the MediaFile object, so it
        // is edited directly; when it is allSongs the removal above already covered it.
        if (currentList != null && currentList != allSongs)
            currentList.removeElement(song);
        // Clamped so the counter cannot drop below zero.
        GlobalState.allSongCount = Math.max(0, GlobalState.allSongCount - 1);

        // Each playlist is visited; removeFromPlaylist returns early for those that do not hold
        // the song.
        Enumeration keys = this.playlists.keys();
        if (keys != null) {
            while (keys.hasMoreElements()) {
                removeFromPlaylist(song, (String) keys.nextElement());
            }
        }

        // if the removed song was not the playing one, relocate the current song
        if (!playingRemoved && currentSong != null) {
            // indexOf gives -1 when currentList no longer holds the song, and updateCurrentSong
            // then clears currentSong.
            currentIndex = currentList.indexOf(currentSong);
            GlobalState.currentSongIndex = currentIndex;
            updateCurrentSong();
        }
        rebuildShuffle();
        artistIndexStale = true;
        this.folderIndexStale = true;
        return true;
    }

    /**
     * Same steps as removeSong but for shortSongs; playlists and the artist and folder indexes are
     * not touched, which matches addToPlaylist accepting only main-list songs.
     */
    public final boolean removeShortSong(MediaFile song) {
        if (!shortSongs.contains(song))
            return false;
        boolean playingRemoved = false;
        if (player != null && player.getState() != Player.CLOSED
                && currentSong != null && currentSong.equals(song)) {
            GlobalState.lyricView.setEnabled(false);
            GlobalState.singerImageLoader.reset(true);
            releasePlayer();   // stop playback and release resources
            playingRemoved = true;
        }
        shortSongs.removeElement(song);
        saveDatabase();
        if (currentList != null && currentList != shortSongs)
            currentList.removeElement(song);
        GlobalState.shortSongCount = Math.max(0, GlobalState.shortSongCount - 1);

        // if the removed song was not the playing one, relocate the current song
        if (!playingRemoved && currentSong != null) {
            currentIndex = currentList.indexOf(currentSong);
            GlobalState.currentSongIndex = currentIndex;
            updateCurrentSong();
        }
        rebuildShuffle();
        return true;
    }

    /**
     * Matches the current song without checking the player state and also drops any buffer
     * download, so a download of that song stops too. Only the recent-list file is rewritten; the
     * database is not saved.
     */
    public final boolean removeRecentSong(MediaFile song) {
        if (!recentList.contains(song)) {
            return false;
        }
        boolean removedPlaying = false;
        if (currentSong != null && currentSong.equals(song)) {
            GlobalState.lyricView.setEnabled(false);
            GlobalState.singerImageLoader.reset(true);
            releasePlayer();   // stop playback and release resources
            removedPlaying = true;
            bufferDownloader.clearItems();
            buffering = false;
        }

        recentList.removeElement(song);
        if ((currentList != null) && (currentList != recentList)) {
            currentList.removeElement(song);
        }
        if (!removedPlaying) {
            if (currentSong != null) {
                currentIndex = currentList.indexOf(currentSong);
                GlobalState.currentSongIndex = currentIndex;
                updateCurrentSong();
            }
        }

        saveAudition();
        return true;
    }

    public final boolean deletePlaylist(String name) {
        boolean result;
        String path = name;
        // Without Unicode file name support, names map to stored paths through
        // CommonUtils.buildFilePath; loadPlaylistFile maps them back with decodeFilePath.
        if (!GlobalState.unicodeFileNames) {
            path = CommonUtils.buildFilePath(name, true);
        }

        // Returns the result of deleting the file (false without a file API), but the in-memory
        // playlist is removed in either case.
        result = fileStore == null ? false : FileUtil.deleteFile(path);

        // Identity comparison with the stored vector, which matches how selectList assigns
        // currentList; a deleted current playlist switches playback to the main list.
        if (currentList == getPlaylistSongs(name)) {
            selectList("", 0);
        }
        this.playlists.remove(name);
        this.playlistNames.removeElement(name);
        GlobalState.playlistCount = Math.max(0, GlobalState.playlistCount - 1);
        return result;
    }

    public final Vector getPlaylistNames() {
        // Returns the live vector, so callers see later changes; the favourites playlist is not in
        // it.
        return this.playlistNames;
    }

    /**
     * @param oldName old playlist name
     * @param newName new playlist name
     */
    public final boolean renamePlaylist(String oldName, String newName) {
        if (!GlobalState.unicodeFileNames) {
            oldName = CommonUtils.buildFilePath(oldName, true);
        }
        new FileUtil();
        // The file is renamed, then the new key is built from the old parent folder, newName and
        // ".m3u" and registered with a new empty song vector; playlistCount is unchanged and the
        // rename result is returned.
        boolean result = FileUtil.renameFile(oldName, newName, oldName.substring(oldName.indexOf('.') + 1));
        this.playlists.remove(oldName);
        this.playlistNames.removeElement(oldName);

        String name = CommonUtils.getParentPath(oldName) + newName + ".m3u";
        this.playlists.put(name, new Vector());
        this.playlistNames.addElement(name);
        return result;
    }

    /**
     * Clears all cached collections and indices.
     */
    private void clearAll() {
        // Empties the collections in place, so every holder of these vectors sees them empty.
        // recentList is kept, and currentList is emptied too unless it is recentList, which covers
        // a playlist or bucket not reached below. resetState at the end drops currentList.
        if (currentList != null && currentList != recentList)
            currentList.removeAllElements();
        if (allSongs != null)
            allSongs.removeAllElements();
        if (playlists != null)
            playlists.clear();
        if (playlistNames != null)
            playlistNames.removeAllElements();
        if (artistIndex != null)
            artistIndex.clear();
        if (folderIndex != null)
            folderIndex.clear();
        if (shortSongs != null)
            shortSongs.removeAllElements();
        resetState();
    }

    /**
     * Removes a song from a playlist.
     */
    public final boolean removeFromPlaylist(MediaFile song, String playlistName) {
        // Returns early when the playlist or the song is missing. Otherwise it removes the song,
        // rebuilds the shuffle and rewrites that playlist's m3u file. Playback stops only when a
        // type-3 list is current and the song's index in it equals currentIndex.
        if (!playlists.containsKey(playlistName))
            return false;
        if (!((Vector) playlists.get(playlistName)).contains(song))
            return false;
        // stop playback first if the removed song is currently playing
        boolean stopped = false;
        if (GlobalState.currentListType == 3 && currentList != null && currentIndex == currentList.indexOf(song)) {
            GlobalState.lyricView.setEnabled(false);
            GlobalState.singerImageLoader.reset(true);
            releasePlayer();   // stop playback and release resources
            stopped = true;
        }
        ((Vector) playlists.get(playlistName)).removeElement(song);
        // After the removal the current song is looked up again in currentList, because the
        // indices may have shifted.
        if (!stopped && currentSong != null) {
            currentIndex = currentList.indexOf(currentSong);
            GlobalState.currentSongIndex = currentIndex;
            updateCurrentSong();
        }
        rebuildShuffle();

        // update playlist file
        savePlaylistFile(playlistName);
        return false;
    }

    public final void setPlayMode(int mode) {
        // Modes 3 and 4 get a new permutation with the cursor at 0 before the mode is stored;
        // adjacentIndexes keep their old values until the next song is prepared.
        if (mode == 3 || mode == 4)
            rebuildShuffle();
        GlobalState.playOrder = mode;
    }

    public final MediaFile getCurrentSong() {
        return currentSong;
    }

    public final int getCurrentIndex() {
        return currentIndex;
    }

    private void updateCurrentSong() {
        // An out-of-range index, including -1, clears currentSong; with -1 the list is not read,
        // so this also works when currentList is null.
        if (currentIndex >= 0 && currentIndex < currentList.size())
            currentSong = (MediaFile) currentList.elementAt(currentIndex);
        else
            currentSong = null;
    }

    /**
     * Prepares the player for the requested list index.
     */
    public final int playIndex(int index) {
        // Returns 1 when a player is ready, -1 for a bad index, a missing local stream or a closed
        // player, and 0 when creation or preparation throws. The old player is always released
        // first. Local files are realized and prefetched here. For http paths a download into a
        // hidden buffer file starts, and only the player is created; updateBuffering does the
        // rest. The player is not started; playAt or playPending does that.
        GlobalState.songInfoReady = false;
        GlobalState.songImageReady = false;
        releasePlayer();
        GlobalState.lyricView.setEnabled(false);

        // Checked after releasePlayer, so a bad index still stops the current playback and leaves
        // currentIndex at -1.
        if (index < 0 || index >= currentList.size()) {
            return -1;
        }

        currentIndex = index;
        GlobalState.currentSongIndex = index;
        updateCurrentSong();

        // The neighbours are fixed now, from the shuffle cursor as it stands; storePrevIndex,
        // storeNextIndex and playNext later read these stored values.
        adjacentIndexes[0] = computePrevIndex(index);
        adjacentIndexes[1] = computeNextIndex(index);

        String path;
        MediaFile song = (MediaFile) this.currentList.elementAt(index);
        path = song.getPath();
        // A remote song plays from a local copy that bufferDownloader is writing; the file is
        // named buffer plus the song's extension, in the download folder.
        if (path.startsWith("http://")) {
            bufferDownloader.clearItems();
            bufferFormat = song.getExtension();
            bufferPath = GlobalState.storageRoot + GlobalState.downloadDir + "buffer." + bufferFormat;
            FileUtil.createFile(bufferPath);

            try {
                // The file is marked hidden if it exists; any exception here is swallowed and
                // playback setup continues.
                FileConnection fconn = (FileConnection) Connector.open("file:///" + bufferPath, Connector.READ_WRITE);
                if (fconn.exists()) {
                    fconn.setHidden(true);
                }
                fconn.close();
            } catch (Exception e) {

            }

            bufferDownload = new DownloadRecord(path, bufferPath, false);
            bufferDownloader.addItem(bufferDownload);
            bufferDownloader.reselectItem();
            path = bufferPath;

            // From here on, progress and the first start are handled by updateBuffering.
            rebufferStartBytes = 0;
            pendingPlayerSetup = true;
            buffering = true;
        } else {
            buffering = false;
        }

        try {
            // playFromFileUrl chooses between a player on a file URL and one on an input stream,
            // whose MIME type is found from the extension.
            if (!GlobalState.playFromFileUrl) {
                new FileUtil();
                InputStream stream = FileUtil.openFile(path, null);
                if (stream == null)
                    return -1;

                player = Manager.createPlayer(stream, CommonUtils.findMimeType(song.getExtension()));
            } else {
                player = Manager.createPlayer("file:///" + path);
            }

            if (player == null || player.getState() == Player.CLOSED)
                return -1;

            // Buffered songs stay unrealized here; updateBuffering adds the listener and starts
            // them once enough data has arrived.
            if (!buffering) {
                player.realize();
                player.prefetch();
                player.addPlayerListener(playerListener);

                setVolume(GlobalState.volume);
                duration = player.getDuration();
                // A stored duration of zero or less is replaced by the player's value and saved;
                // if the canvas is on screen 4, the library page is reloaded with its selected row
                // kept.
                if (song.getDuration() <= 0) {
                    song.setDuration(duration);
                    saveDatabase();
                    MainCanvas canvas = KuGouPlayer.mainCanvas;
                    if (canvas.screen == 4 && canvas.libraryScreen != null) {
                        int selected = canvas.libraryScreen.getMainList().getSelected();
                        canvas.libraryScreen.reloadPage();
                        canvas.libraryScreen.setSelection(selected);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure drops the buffer download, clears buffering and returns 0.
            bufferDownloader.clearItems();
            buffering = false;
            return 0;
        }

        // Sets GlobalState flags read elsewhere (report pending with its delay counter reset, full
        // repaint) and updates the library screen's selection.
        GlobalState.playReportPending = true;
        GlobalState.reportDelayTicks = 0;
        GlobalState.fullRepaint = true;
        if (KuGouPlayer.mainCanvas.libraryScreen != null)
            KuGouPlayer.mainCanvas.libraryScreen.updateSelection();
        return 1;
    }

    /**
     * Records the current song as played unless it is shorter than a minute
     * or not larger than 1024000 bytes.
     */
    public final void reportPlayed() {
        // A 45-second song returns at the length test. A song whose length rounds to 0 seconds
        // passes it. A 3-minute song of 900000 bytes passes the length test but starts nothing,
        // because only files over 1024000 bytes trigger metadata filling, the lyric fetch with the
        // cached duration, the singer image load and the network list refresh.
        MediaFile song = currentSong;
        if (song == null) return;
        long seconds = CommonUtils.microsToSeconds(song.getDuration());
        if (seconds > 0 && seconds < 60) return; // 时间没有超过1分钟
        if (song.getFileSize() > 1024000) {
            GlobalState.queueFetchMessages = true;
            GlobalState.noticesPending = true;
            DownloadMenu.fillMetadata(song);
            GlobalState.lyricView.fetchLyric(song, getCachedDuration(), GlobalState.lyricFormat, 0);
            if (GlobalState.backgroundMode == 0 && !GlobalState.localSingerImageFound) {
                GlobalState.singerImageLoader.loadImageAsync(this, song, false);
            }
            // onlineListsRefreshed makes the network list load run once; this class never clears
            // the flag.
            if (!GlobalState.onlineListsRefreshed && GlobalState.networkEnabled) {
                GlobalState.networkListScreen.startLoading(false);
                GlobalState.onlineListsRefreshed = true;
            }
        }
    }

    /**
     * Stops the lyric and singer image loaders.
     */
    private static void stopLyricAndImageLoaders() {
        GlobalState.lyricView.stop();
        GlobalState.singerImageLoader.stop();
    }

    /**
     * Plays / resume the player
     */
    public final void play() {
        // Does nothing without a live player, and a MediaException is only logged; start()
        // realizes and prefetches an unrealized player as it goes, which is how buffered songs
        // begin.
        try {
            if (player == null || player.getState() == Player.CLOSED)
                return;
            player.start();
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops/pauses the current playback but keeps resources allocated.
     */
    public final void pause() {
        // stopPlayer clears paused, so the flag must be set after it.
        stopPlayer();
        paused = true;
    }

    /**
     * Keeps the player prefetched, so resuming is quick, and clears paused so updateBuffering may
     * start playback again.
     */
    private void stopPlayer() {    // stop playback without releasing resources
        try {
            if (player != null && player.getState() != Player.CLOSED)
                player.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        paused = false;
    }

    /**
     * Stops and releases the active player instance.
     */
    public final void releasePlayer() {
        // With no player it returns at once and leaves currentIndex and currentSong unchanged.
        // Otherwise the player is stopped, deallocated and closed, and a finished buffer download
        // is renamed into the download folder under a unique name built from the current song.
        // Then the index becomes -1, currentSong is cleared and the downloader is emptied.
        try {
            if (player == null)
                return;
            if (player.getState() != Player.CLOSED) {
                player.stop();
                player.deallocate();
                player.close();
            }
            // 下载完成后改文件名
            if (bufferDownload != null && buffering && bufferDownload.isComplete()) {
                FileUtil.renameFile(bufferPath,
                        FileUtil.uniqueFileName(
                                GlobalState.storageRoot + GlobalState.downloadDir,
                                this.currentSong.getName(),
                                this.currentSong.getExtension()),
                        this.currentSong.getExtension());
            }
            player = null;
            playing = false;
            currentIndex = -1;
            GlobalState.currentSongIndex = -1;
            bufferDownloader.clearItems();
            updateCurrentSong();
        } catch (Exception e) {
            // Errors are only logged; an exception part way through leaves the later fields
            // unchanged.
            e.printStackTrace();
        }
    }

    /**
     * Starts playback at the requested index.
     */
    public final boolean playAt(int index) {
        // Checked before anything is released, unlike in playIndex, so a bad index leaves the
        // current song playing.
        if (index < 0 || index >= currentList.size())
            return false;

        try {
            stopLyricAndImageLoaders();
            int state = playIndex(index);
            // Only a ready player (result 1) goes on. Local songs are started, playing is set and
            // the singer image (background mode 0) or the skin background is loaded. Buffered
            // songs only clear paused and leave the start to updateBuffering.
            if (state == 1) {
                if (!buffering) {
                    if (player == null || player.getState() == Player.CLOSED) {
                        return false;
                    }
                    player.start();
                    playing = true;
                    if (GlobalState.backgroundMode == 0) {
                        GlobalState.localSingerImageFound = GlobalState.singerImageLoader.loadImage(currentSong);
                    } else {
                        SkinLoader.loadBackground(true);
                    }
                } else {
                    paused = false;
                }
            } else {
                GlobalState.lyricView.setEnabled(false);
                GlobalState.frameDirty = true;
                return false;
            }
        } catch (MediaException e) {
            // A MediaException queues preset notice 0 and any other exception preset 16; both
            // close the player and return false.
            e.printStackTrace();
            if (player != null && player.getState() != Player.CLOSED) {
                player.close();
            }
            playing = false;
            GlobalState.noticeQueue.addPreset(0);
            GlobalState.frameDirty = true;
            return false;
        } catch (Exception e) {
            if (player != null && player.getState() != Player.CLOSED) {
                player.close();
            }
            playing = false;
            GlobalState.noticeQueue.addPreset(16);
            GlobalState.frameDirty = true;
            return false;
        }

        return true;
    }

    public final boolean isStarted() {
        // Only STARTED counts; a prefetched but stopped player is not started.
        if (player != null)
            return player.getState() == Player.STARTED;
        return false;
    }

    /**
     * Stores the cursor back to the previous adjacent song without auto-playing it.
     */
    public final void storePrevIndex() {
        // Only records the target; playPending performs the switch. In mode 4 the cursor also
        // moves back with wrap-around (with 5 entries, 0 becomes 4), so the next prepared song
        // computes its neighbours from the new position.
        if (this.currentList == null) {
            return;
        }

        this.pendingIndex = this.adjacentIndexes[0];
        if (GlobalState.playOrder == 4) {
            this.shuffleCursor--;
            if (this.shuffleCursor < 0)
                this.shuffleCursor = this.shuffleOrder.length - 1;
        }
    }

    /**
     * Stores the cursor forward to the next adjacent song without auto-playing it.
     */
    public final void storeNextIndex() {
        // The mirror of storePrevIndex: in mode 4, cursor 4 of 5 wraps to 0.
        if (this.currentList == null)
            return;

        this.pendingIndex = this.adjacentIndexes[1];
        if (GlobalState.playOrder == 4) {
            this.shuffleCursor++;
            if (this.shuffleCursor >= this.shuffleOrder.length)
                this.shuffleCursor = 0;
        }
    }

    /**
     * Plays the pending adjacent song or restarts the current one.
     */
    public final void playPending() {
        // When the target is the current song it is replayed from the start instead of reloaded.
        // seekTo(-1) uses the Player rule that clamps negative media times to 0, and file-URL
        // players are stopped around the seek and restarted only if they were playing. Otherwise a
        // playing library switches through playAt, while a stopped one prepares the song, loads
        // the singer image or background and starts it with play().
        if (pendingIndex == currentIndex) {
            boolean wasPlaying = playing;
            if (GlobalState.playFromFileUrl)
                stopPlayer();
            seekTo(-1L);
            if (GlobalState.playFromFileUrl && wasPlaying)
                play();
            GlobalState.lyricView.setEnabled(true);
        } else {
            if (playing) {
                playAt(pendingIndex);
            } else {
                stopLyricAndImageLoaders();
                int result = playIndex(pendingIndex);
                if (result == 1) {
                    if (GlobalState.backgroundMode == 0) {
                        GlobalState.localSingerImageFound = GlobalState.singerImageLoader.loadImage(currentSong);
                    } else
                        SkinLoader.loadBackground(true);
                }
                play();
            }
        }
    }

    /**
     * Marks the current song as the pending song.
     */
    public final void markPending() {
        // Makes the next playPending replay the current song instead of moving to another one.
        pendingIndex = currentIndex;    // 当前列表中的选择项
    }

    /**
     * Advances to the configured next playback target.
     */
    public final void playNext() {
        // Chooses by GlobalState.playOrder: 0 and 5 replay the current song, 1 moves forward and
        // stops at the end, 2 wraps around, and 3 and 4 follow the shuffle. When playAt fails the
        // method calls itself, and because playIndex already moved currentIndex and
        // adjacentIndexes to the failed song, the retry goes on from that song's neighbour.
        int nextIndex;
        switch (GlobalState.playOrder) {
            case 0:
                restartPlayer();
                return;

            case 1:
                nextIndex = adjacentIndexes[1];
                // computeNextIndex clamps mode 1 at the last index, so there the neighbour equals
                // currentIndex and playback simply ends.
                if (nextIndex != currentIndex) {
                    if (!playAt(currentIndex + 1))
                        playNext();
                }
                return;

            case 2:
                nextIndex = adjacentIndexes[1];
                // A one-song list gives a neighbour equal to currentIndex, which falls through to
                // restartPlayer below.
                if (nextIndex != currentIndex) {
                    if (!playAt(nextIndex))
                        playNext();
                    return;
                }
                break;
            case 3:
                if (currentIndex < currentList.size()) {
                    nextIndex = adjacentIndexes[1];
                    if (nextIndex == currentIndex) {
                        restartPlayer();
                        return;
                    } else {
                        if (!playAt(nextIndex))
                            playNext();
                        return;
                    }
                }
                // Reached only when currentIndex is not below the list size; the song is rewound
                // and lyrics are switched on again.
                seekTo(-1L);
                GlobalState.lyricView.setEnabled(true);
                return;
            case 4:
                nextIndex = adjacentIndexes[1];
                if (nextIndex != currentIndex) {
                    // The cursor must move before playAt so that playIndex computes the new
                    // neighbours around it: with order [2,0,1] and cursor 0, song 0 plays, the
                    // cursor becomes 1 and the next neighbour is song 1.
                    if (GlobalState.playOrder == 4) {
                        shuffleCursor++;
                        if (shuffleCursor >= shuffleOrder.length)
                            shuffleCursor = 0;
                    }
                    if (!playAt(nextIndex))
                        playNext();
                    return;
                }
                break;
            case 5:
                break;
            default:
                return;
        }//switch
        restartPlayer();
    }

    private void restartPlayer() {
        // Needs at least a realized player; it resets the lyric view, seeks to TIME_UNKNOWN (a
        // negative value, clamped to 0) and starts again.
        if (player == null ||
                player.getState() == Player.CLOSED || player.getState() == Player.UNREALIZED) {
            return;
        }

        GlobalState.lyricView.reset();
        try {
            player.setMediaTime(Player.TIME_UNKNOWN);
            player.start();
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles between start and stop states for the active player.
     */
    public final void togglePlayback() {
        try {
            // While a remote song has not yet received more than 102400 bytes, the toggle is
            // ignored; the choice follows the playing flag, not the player state.
            if (buffering && !hasEnoughBuffer())
                return;
            if (playing)
                pause();
            else
                play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Seeks forward in the current playback position.
     */
    public final void fastForward(long stepMicros) {
        try {
            if (player == null || player.getState() == Player.CLOSED
                    || player.getState() == Player.UNREALIZED)
                return;

            long time = player.getMediaTime();
            // The jump is 4000000 microseconds (4 s) and is not made when it would reach or pass
            // the end: at 178 s into a 180 s song nothing happens.
            if (time + 4000000 >= player.getDuration())
                return;
            player.setMediaTime(time + 4000000);  // 4s
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Seeks backward in the current playback position.
     */
    public final void rewind(long stepMicros) {
        try {
            if (player == null || player.getState() == Player.CLOSED || player.getState() == Player.UNREALIZED)
                return;

            long time = player.getMediaTime();
            // Within the first 4 s it goes to the start instead: at 2.5 s it seeks to 0, and at 10
            // s it goes to 6 s.
            if (time - 4000000 < 0) {
                player.setMediaTime(Player.TIME_UNKNOWN);
                return;
            }
            player.setMediaTime(time - 4000000);  // 4s
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void seekTo(long position) {
        // Position is in microseconds; if setMediaTime throws a MediaException the lyric view is
        // not reset.
        try {
            if (player == null || player.getState() == Player.CLOSED || player.getState() == Player.UNREALIZED)
                return;
            player.setMediaTime(position);
            GlobalState.lyricView.reset();
        } catch (MediaException me) {
        }
    }

    /**
     * Sets the player volume.
     */
    public final void setVolume(int level) {
        // Controls are looked up through getControl, so a realized player is needed; the level
        // goes straight to VolumeControl, which uses the range 0 to 100.
        if (player == null || player.getState() == Player.CLOSED
                || player.getState() == Player.UNREALIZED)
            return;
        VolumeControl volumeControl =
                (VolumeControl) player.getControl("VolumeControl");
        if (volumeControl == null)
            return;
        volumeControl.setLevel(level);
    }

    /**
     * Returns the current player volume.
     */
    public final int getVolume() {
        // Returns 0 both for a silent player and when no player or volume control is available.
        if (player == null || player.getState() == Player.CLOSED
                || player.getState() == Player.UNREALIZED)
            return 0;

        VolumeControl volumeControl =
                (VolumeControl) player.getControl("VolumeControl");
        if (volumeControl != null)
            return volumeControl.getLevel();
        return 0;
    }

    public final long getCachedDuration() {
        // Returns the duration stored when the song was prepared or first buffered, and 0 once the
        // player is closed or released.
        long length = 0L;
        if (player != null && player.getState() != Player.CLOSED) {
            length = this.duration;
        }
        return length;
    }

    /*
     * 缓冲时才用的到，算了一个估值，有一点误差[-20s]
     */
    public final long getPlayableDuration() {
        // Assumes a constant byte rate: with 1000000 of 4000000 bytes of a 240 s song it gives 60
        // s minus 20 s, so 40 s, in microseconds.
        if (buffering && bufferDownload != null)
            return bufferDownload.downloadedBytes * player.getDuration() / bufferDownload.totalBytes - 20 * 1000000l;
        return getCachedDuration();
    }

    public final long getMediaTime() {
        if (player != null && player.getState() != Player.CLOSED) {
            return player.getMediaTime();
        }
        return 0L;
    }

    /**
     * Returns the full list of loaded songs.
     */
    public final Vector getAllSongs() {
        // Returns the live vector, so changes made here are seen by callers and theirs by this
        // class.
        return this.allSongs;
    }

    /**
     * Returns the short songs list.
     */
    public final Vector getShortSongs() {
        return this.shortSongs;
    }

    /**
     * Returns the recently played list.
     */
    public final Vector getRecentSongs() {
        // Until the recent list exists, a new empty vector is returned, and anything added to it
        // is not kept.
        return this.recentList == null ? new Vector(0) : this.recentList;
    }

    /**
     * Returns the list currently used for playback.
     */
    public final Vector getCurrentList() {
        return this.currentList;
    }

    /**
     * 懒加载，需要时重建
     *
     * @return a Hashtable of artist -> songs
     */
    public final Hashtable getArtistIndex() {
        // Rebuilds from allSongs only, so short songs never appear in an artist bucket. The singer
        // name is used before the tag artist; a null or empty result goes under
        // GlobalState.unknownArtist. Buckets keep the order of allSongs.
        if (artistIndexStale || artistIndex == null) {
            // recollect
            artistIndex = new Hashtable(5);
            int n;
            if (allSongs != null && (n = allSongs.size()) > 0) {
                for (int i = 0; i < n; i++) {
                    MediaFile song = (MediaFile) allSongs.elementAt(i);
                    String artist = song.getSingerName();
                    if (artist == null) artist = song.getArtist();
                    if (artist == null || artist.equals("")) {
                        // 未知歌手
                        if (artistIndex.containsKey(GlobalState.unknownArtist))
                            ((Vector) artistIndex.get(GlobalState.unknownArtist)).addElement(song);
                        else {
                            artistIndex.put(GlobalState.unknownArtist, new Vector(5));
                            ((Vector) artistIndex.get(GlobalState.unknownArtist)).addElement(song);
                        }
                    } else if (artistIndex.containsKey(artist))
                        ((Vector) artistIndex.get(artist)).addElement(song);
                    else {
                        artistIndex.put(artist, new Vector(5));
                        ((Vector) artistIndex.get(artist)).addElement(song);
                    }
                }
            }
        }

        // Cleared even when no rebuild happened; the cached index stays until the next add or
        // removal marks it stale.
        artistIndexStale = false;
        return artistIndex;
    }

    /**
     * Adds a song to the artist index, creating a new artist entry if needed.
     */
    public final void addToArtistIndex(MediaFile song) {
        // Marked stale first, so the next getArtistIndex rebuilds anyway; the insert below only
        // keeps an existing index usable until then. A song with no singer or artist name returns
        // early, before the database save at the end.
        artistIndexStale = true;
        if (this.artistIndex != null) {
            String artist = song.getSingerName();
            if (artist == null) {
                artist = song.getArtist();
            }
            if (artist == null)
                return;

            if (this.artistIndex.containsKey(artist)) {
                ((Vector) this.artistIndex.get(artist)).addElement(song);
            } else {
                this.artistIndex.put(artist, new Vector(5));
                ((Vector) this.artistIndex.get(artist)).addElement(song);
            }
            if (GlobalState.currentListType == 1 && this.currentSong != null && this.currentSong.equals(song)) {
                this.selectList(artist, 1);
                this.currentIndex = this.currentList.indexOf(song);
                GlobalState.currentSongIndex = this.currentIndex;
                updateCurrentSong();
            }
        }
        this.saveDatabase();
    }

    public final Hashtable getFolderIndex() {
        // Groups allSongs by CommonUtils.getParentPath of each path, skipping songs whose parent
        // is null; like the artist index it is rebuilt only when stale or missing, and short songs
        // are left out.
        if (folderIndexStale || folderIndex == null) {
            folderIndex = new Hashtable(5);
            for (int i = 0; i < allSongs.size(); i++) {
                MediaFile song = (MediaFile) allSongs.elementAt(i);
                String folderName = CommonUtils.getParentPath(song.getPath());
                if (folderName == null)
                    continue;

                if (folderIndex.containsKey(folderName)) {
                    ((Vector) folderIndex.get(folderName)).addElement(song);
                } else {
                    folderIndex.put(folderName, new Vector(5));
                    ((Vector) folderIndex.get(folderName)).addElement(song);
                }
            }
        }

        folderIndexStale = false;
        return folderIndex;
    }

    /**
     * 构造乱序
     */
    private void rebuildShuffle() {
        // Builds a permutation of 0..size-1 for currentList. It starts from the identity, then
        // each pass swaps a random element into the last slot. If slot 0 still holds song 0 it is
        // swapped with the last slot, so with two or more songs the order never starts with song
        // 0. The cursor goes back to 0.
        if (currentList == null) {
            shuffleOrder = new int[0];
            return;
        }
        shuffleOrder = new int[currentList.size()];
        int i, j, swap;

        // 初始化乱序数组
        for (i = 0; i < shuffleOrder.length; i++) {
            shuffleOrder[i] = i;
        }

        // 每次随机选一个元素与末元素交换
        for (i = 0; i < shuffleOrder.length; i++) {
            // nextInt() >>> 1 clears the sign bit, so the remainder lies in 0..length-1; with 3
            // songs a shifted value of 7 gives j = 1, swapping slots 1 and 2.
            j = (random.nextInt() >>> 1) % shuffleOrder.length;
            swap = shuffleOrder[j];
            shuffleOrder[j] = shuffleOrder[shuffleOrder.length - 1];
            shuffleOrder[shuffleOrder.length - 1] = swap;
        }

        // 首元素为0时与末元素交换
        if (shuffleOrder.length > 0 && shuffleOrder[0] == 0) {
            swap = shuffleOrder[0];
            shuffleOrder[0] = shuffleOrder[shuffleOrder.length - 1];
            shuffleOrder[shuffleOrder.length - 1] = swap;
        }
        shuffleCursor = 0; // 从第一个开始
    }


    /**
     * Returns the position and format text for the current track.
     */
    public final String getNowPlayingText() {
        // The int addition runs before the string concatenation, so index 4 in a list of 12 mp3
        // files gives "5/12 mp3".
        MediaFile song = this.currentSong;
        if (song == null)
            return "";

        String format = song.getExtension();
        return this.currentIndex + 1 + "/" + currentList.size() + " " + format;
    }

    /**
     * Returns the index of the song before the given one for the current play mode.
     */
    private int computePrevIndex(int currentIndex) {
        // Modes 0 and 1 stop at 0, mode 2 wraps to the last index, modes 3 and 5 step back from
        // the song's own slot in shuffleOrder, and mode 4 reads the slot before shuffleCursor;
        // other modes return the index unchanged.
        switch (GlobalState.playOrder) {
            case 0:
            case 1:
                return Math.max(0, currentIndex - 1);
            case 2:
                if (currentIndex - 1 < 0) return currentList.size() - 1;
                else return currentIndex - 1;
            case 3:
                return getShuffledNeighbor(currentIndex, -1);
            case 4:
                if (shuffleOrder == null) return currentIndex;
                int cursor = shuffleCursor - 1;
                if (cursor < 0) cursor = shuffleOrder.length - 1; // 从末尾循环
                cursor = Math.max(0, Math.min(cursor, shuffleOrder.length - 1));
                return shuffleOrder[cursor];
            case 5:
                return getShuffledNeighbor(currentIndex, -1);
            default:
                return currentIndex;
        }
    }

    /**
     * Returns the index of the song after the given one for the current play mode.
     */
    private int computeNextIndex(int currentIndex) {
        // Modes 0 and 2 wrap past the end to 0, mode 1 stays on the last index, modes 3 and 5 step
        // forward from the song's slot in shuffleOrder, and mode 4 reads the slot after
        // shuffleCursor. For example, in mode 1 with 5 songs, index 4 gives 4, which playNext
        // treats as the end.
        int nextIndex;
        switch (GlobalState.playOrder) {
            case 0:
                if (currentIndex + 1 >= currentList.size()) {
                    nextIndex = 0;
                } else {
                    nextIndex = currentIndex + 1;
                }
                return nextIndex;
            case 1:
                nextIndex = Math.min(currentList.size() - 1, currentIndex + 1);
                return nextIndex;
            case 2:
                if (currentIndex + 1 > currentList.size() - 1) {
                    nextIndex = 0;
                } else {
                    nextIndex = currentIndex + 1;
                }
                return nextIndex;
            case 3:
                nextIndex = currentIndex;
                if (nextIndex < currentList.size()) {
                    nextIndex = getShuffledNeighbor(currentIndex, 1);
                }
                return nextIndex;
            case 4:
                nextIndex = currentIndex;
                if (shuffleOrder == null) return nextIndex;
                int cursor = shuffleCursor + 1;
                if (cursor >= shuffleOrder.length) cursor = 0; // 从开头循环
                cursor = Math.max(0, Math.min(cursor, shuffleOrder.length - 1));
                nextIndex = shuffleOrder[cursor];
                return nextIndex;
            case 5:
                nextIndex = currentIndex;
                if (nextIndex < currentList.size())
                    nextIndex = getShuffledNeighbor(currentIndex, 1);
                return nextIndex;
            default:

                return currentIndex;


        }
    }

    /**
     * Finds the slot holding currentIndex and returns the entry step slots away, wrapping both
     * ways: in order [2,0,1] song 0 is in slot 1, so step 1 gives 1 and step -1 gives 2. It
     * returns -1 when the index is out of range or not found.
     */
    private int getShuffledNeighbor(int currentIndex, int step) {
        int pos = -1;
        if (currentIndex < 0 || currentIndex >= shuffleOrder.length) {
            return -1;
        } else {

            int i;
            for (i = 0; i < shuffleOrder.length; i++) {
                if (shuffleOrder[i] == currentIndex) {
                    pos = i;
                    break;
                }
            }

            if (pos == -1) return -1;
            else {
                int newPos = (pos + step + shuffleOrder.length) % shuffleOrder.length;
                return shuffleOrder[newPos];
            }
        }
    }

    /**
     * Loads the song database (kugou.db) from the data directory.
     */
    private boolean loadDatabase() {
        // Reads the layout written by saveDatabase: six-byte tags, where start and end carry no
        // payload and other tags have a four-byte length and that many bytes. Each start-to-end
        // record becomes a MediaFile, filed into shortSongs or allSongs by addSong's rule and
        // counted in GlobalState. Playlist tags queue paths in m3uPaths. Songs are appended
        // without duplicate checks. Exceptions and memory errors return false, possibly with part
        // of the library loaded.
        GlobalState.allSongCount = 0;
        GlobalState.shortSongCount = 0;
        if (fileStore == null)
            return false;
        try {
            // check file existence
            String filepath = GlobalState.storageRoot + "KuGou/data/" + "kugou.db";
            if (!FileUtil.fileExists(filepath)) return false;

            int[] bytesLeft = new int[1];
            // open file input stream
            InputStream is = FileUtil.openFile(filepath, bytesLeft);
            if (is == null) return false;

            // define tokens
            String startTag = "开端";
            String endTag = "结束";
            String playlistTag = "列表";
            String pathTag = "路径";
            String titleTag = "歌名";
            String artistTag = "歌手";
            String albumTag = "专辑";
            String genreTag = "流派";
            String bitRateTag = "比率";
            String sampleRateTag = "码率";
            String timeTag = "时间";
            String fileSizeTag = "大小";
            String releaseYearTag = "发行";
            String channelModeTag = "声道";
            String trackNumberTag = "曲号";
            String singerTag = "头像";
            String extraTag = "彩铃";

            // read data
            byte[] tagBytes = new byte[6];
            byte[] lengthBytes = new byte[4];
            String token;
            byte[] value;
            MediaFile song = null;
            int size;

            // bytesLeft starts at the byte count FileUtil.openFile stores in it and shrinks with
            // each read, so the loop ends once the whole file is consumed.
            while (bytesLeft[0] > 0) {
                bytesLeft[0] -= is.read(tagBytes);
                token = new String(tagBytes, charset);

                // new media file information
                if (token.equals(startTag)) {
                    song = new MediaFile();
                }
                // media file information ended
                else if (token.equals(endTag)) {
                    // 根据时间分类
                    long duration = CommonUtils.microsToSeconds(song.getDuration());
                    // An mp3 with a known length under 60 s is short, and one of unknown length is
                    // short only up to 1024000 bytes: a 45 s mp3 or a 900000-byte mp3 without a
                    // length goes to shortSongs, while a 2000000-byte one without a length, or any
                    // non-mp3, goes to allSongs.
                    if (song.getExtension().equals("mp3")
                            && duration < 60 &&
                            (duration != 0 ||
                                    song.getFileSize() <= 1024000)) {
                        if (shortSongs == null) {
                            shortSongs = new Vector(100);
                        }
                        GlobalState.shortSongCount++;
                        shortSongs.addElement(song);
                    } else {
                        if (allSongs == null) {
                            allSongs = new Vector(100);
                        }
                        GlobalState.allSongCount++;
                        allSongs.addElement(song);
                    }
                    song = null;
                }
                // playlist or else
                else {
                    if (token.equals(playlistTag)) {
                        bytesLeft[0] -= is.read(lengthBytes);
                        // Playlist paths are only queued here; loadPlaylistFiles parses them once
                        // the songs are loaded, so their entries can match the loaded MediaFile
                        // objects.
                        size = (int) CommonUtils.fromBytes(lengthBytes);
                        value = new byte[size];
                        is.read(value);
                        bytesLeft[0] -= size;
                        m3uPaths.addElement(new String(value, charset));
                    } else {
                        bytesLeft[0] -= is.read(lengthBytes);
                        // Zero-length fields have no bytes and are skipped; fields that arrive
                        // outside a start and end pair are read and dropped, because song is null
                        // there.
                        if ((size = (int) CommonUtils.fromBytes(lengthBytes)) > 0) {
                            value = new byte[size];
                            is.read(value);
                            bytesLeft[0] -= size;

                            if (token.equals(pathTag) && song != null) {
                                song.setPath(new String(value, charset));
                            } else if (token.equals(titleTag) && song != null) {
                                song.setTitle(new String(value, charset));
                            } else if (token.equals(artistTag) && song != null) {
                                song.setArtist(new String(value, charset));
                            } else if (token.equals(albumTag) && song != null) {
                                song.setAlbum(new String(value, charset));
                            } else if (token.equals(genreTag) && song != null) {
                                song.setGenre(new String(value, charset));
                            } else if (token.equals(bitRateTag) && song != null) {
                                // Numbers are stored as decimal text, so a malformed value throws
                                // and ends the whole load with false.
                                song.setBitRate(Integer.parseInt(new String(value, charset)));
                            } else if (token.equals(sampleRateTag) && song != null) {
                                song.setSampleRate(Integer.parseInt(new String(value, charset)));
                            } else if (token.equals(timeTag) && song != null) {
                                song.setDuration(Long.parseLong(new String(value, charset)));
                            } else if (token.equals(fileSizeTag) && song != null) {
                                song.setFileSize(Long.parseLong(new String(value, charset)));
                            } else if (token.equals(releaseYearTag) && song != null) {
                                song.setYear(new String(value, charset));
                            } else if (token.equals(channelModeTag) && song != null) {
                                song.setChannelMode(new String(value, charset));
                            } else if (token.equals(trackNumberTag) && song != null) {
                                song.setTrack(new String(value, charset));
                            } else if (token.equals(singerTag) && song != null) {
                                song.setSingerName(new String(value, charset));
                            } else if (token.equals(extraTag) && song != null) {
                                song.setSongName(new String(value, charset));
                            }
                        }
                    }
                }
            }
            is.close();

        } catch (Exception e) {
            return false;
        } catch (OutOfMemoryError ome) {
            return false;
        }
        return true;
    }

    /**
     * Saves the song database (kugou.db) to the data directory.
     */
    public final synchronized void saveDatabase() {
        // Builds allSongs, then shortSongs, then the playlist names into one byte array and writes
        // it in a single call, so the file is replaced as a whole. Text fields are written only
        // when non-empty; bit rate, sample rate and file size only when not -1; duration only when
        // non-zero; channel mode, year and track whenever non-null. If an exception occurs it is
        // logged and nothing is written.
        if (fileStore == null)
            return;
        try {
            // create data folder
            if (!FileUtil.createDirectory(GlobalState.storageRoot + "KuGou/data/")) {
                return;
            }

            // define tokens
            String startTag = "开端";
            String endTag = "结束";
            String playlistTag = "列表";
            String pathTag = "路径";
            String titleTag = "歌名";
            String artistTag = "歌手";
            String albumTag = "专辑";
            String genreTag = "流派";
            String bitRateTag = "比率";
            String sampleRateTag = "码率";
            String timeTag = "时间";
            String fileSizeTag = "大小";
            String releaseYearTag = "发行";
            String channelModeTag = "声道";
            String trackNumberTag = "曲号";
            String singerTag = "头像";
            String extraTag = "彩铃";

            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            MediaFile song;
            int i;
            // loop music libraries
            for (i = 0; i < 2; i++) {
                Vector media = i == 0 ? allSongs : shortSongs;
                // write media files
                if (media == null)
                    continue;
                for (int j = 0; j < media.size(); j++) {
                    song = (MediaFile) media.elementAt(j);

                    // write the media file
                    byteStream.write(startTag.getBytes(charset));
                    // Each field is its tag, a four-byte length from CommonUtils.toBytes, then the
                    // encoded bytes, the layout loadDatabase reads back.
                    if (song.getPath() != null && song.getPath().length() != 0) {
                        byteStream.write(pathTag.getBytes(charset));
                        byte[] bytes = song.getPath().getBytes(charset);
                        byteStream.write(CommonUtils.toBytes(bytes.length));
                        byteStream.write(bytes);
                    }
                    if (song.getTitle() != null && song.getTitle().length() != 0) {
                        byteStream.write(titleTag.getBytes(charset));
                        byte[] bytes = song.getTitle().getBytes(charset);
                        byteStream.write(CommonUtils.toBytes(bytes.length));
                        byteStream.write(bytes);
                    }
                    if (song.getArtist() != null && song.getArtist().length() != 0) {
                        byteStream.write(artistTag.getBytes(charset));
                        byte[] bytes = song.getArtist().getBytes(charset);
                        byteStream.write(CommonUtils.toBytes(bytes.length));
                        byteStream.write(bytes);
                    }
                    if (song.getAlbum() != null && song.getAlbum().length() != 0) {
                        byteStream.write(albumTag.getBytes(charset));
                        byte[] bytes = song.getAlbum().getBytes(charset);
                        byteStream.write(CommonUtils.toBytes(bytes.length));
                        byteStream.write(bytes);
                    }
                    if (song.getGenre() != null && song.getGenre().length() != 0) {
                        byteStream.write(genreTag.getBytes(charset));
                        byte[] bytes = song.getGenre().getBytes(charset);
                        byteStream.write(CommonUtils.toBytes(bytes.length));
                        byteStream.write(bytes);
                    }
                    if (song.getBitRate() != -1) {
                        byteStream.write(bitRateTag.getBytes(charset));
                        byte[] bytes = ("" + song.getBitRate()).getBytes(charset);
                        byteStream.write(CommonUtils.toBytes(bytes.length));
                        byteStream.write(bytes);
                    }
                    if (song.getSampleRate() != -1) {
                        byteStream.write(sampleRateTag.getBytes(charset));
                        byte[] bytes = ("" + song.getSampleRate()).getBytes(charset);
                        byteStream.write(CommonUtils.toBytes(bytes.length));
                        byteStream.write(bytes);
                    }
                    if (song.getDuration() != 0) {
                        byteStream.write(timeTag.getBytes(charset));
                        byte[] bytes = ("" + song.getDuration()).getBytes(charset);
                        byteStream.write(CommonUtils.toBytes(bytes.length));
                        byteStream.write(bytes);
                    }
                    if (song.getFileSize() != -1) {
                        byteStream.write(fileSizeTag.getBytes(charset));
                        byte[] bytes = ("" + song.getFileSize()).getBytes(charset);
                        byteStream.write(CommonUtils.toBytes(bytes.length));
                        byteStream.write(bytes);
                    }
                    if (song.getChannelMode() != null) {
                        byteStream.write(channelModeTag.getBytes(charset));
                        byte[] bytes = song.getChannelMode().getBytes(charset);
                        byteStream.write(CommonUtils.toBytes(bytes.length));
                        byteStream.write(bytes);
                    }
                    if (song.getYear() != null) {
                        byteStream.write(releaseYearTag.getBytes(charset));
                        byte[] bytes = song.getYear().getBytes(charset);
                        byteStream.write(CommonUtils.toBytes(bytes.length));
                        byteStream.write(bytes);
                    }
                    if (song.getTrack() != null) {
                        byteStream.write(trackNumberTag.getBytes(charset));
                        byte[] bytes = song.getTrack().getBytes(charset);
                        byteStream.write(CommonUtils.toBytes(bytes.length));
                        byteStream.write(bytes);
                    }
                    if (song.getSingerName() != null && song.getSingerName().length() != 0) {
                        byteStream.write(singerTag.getBytes(charset));
                        byte[] bytes = song.getSingerName().getBytes(charset);
                        byteStream.write(CommonUtils.toBytes(bytes.length));
                        byteStream.write(bytes);
                    }
                    if (song.getSongName() != null && song.getSongName().length() != 0) {
                        byteStream.write(extraTag.getBytes(charset));
                        byte[] bytes = song.getSongName().getBytes(charset);
                        byteStream.write(CommonUtils.toBytes(bytes.length));
                        byteStream.write(bytes);
                    }

                    byteStream.write(endTag.getBytes(charset));
                }
            }

            // write playlist uris
            if (playlistNames != null) {
                // The favourites playlist is not in playlistNames, so it is not listed here;
                // loadPlaylistFiles loads it from its fixed path instead. Names are written in
                // encoded form when Unicode names are unsupported.
                for (i = 0; i < playlistNames.size(); i++) {
                    byteStream.write(playlistTag.getBytes(charset));
                    String playlistUri = (String) playlistNames.elementAt(i);
                    if (!GlobalState.unicodeFileNames)
                        playlistUri = CommonUtils.buildFilePath(playlistUri, true);
                    byte[] bytes = playlistUri.getBytes(charset);
                    byteStream.write(CommonUtils.toBytes(bytes.length));
                    byteStream.write(bytes);
                }
            }
            byteStream.flush();
            FileUtil.writeFile(
                    GlobalState.storageRoot + "KuGou/data/" + "kugou.db",
                    byteStream.toByteArray());
            byteStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves playlist files.
     */
    private synchronized void savePlaylistFiles() {
        // Rewrites the m3u file for every playlist key, including the favourites entry when it
        // exists.
        if (playlists == null || fileStore == null) {
            return;
        }
        FileUtil.createDirectory(GlobalState.storageRoot + "KuGou/kugouplaylist/");
        Enumeration keys = playlists.keys();
        while (keys.hasMoreElements()) {
            savePlaylistFile((String) keys.nextElement());
        }
    }

    /**
     * Writes an #EXTM3U header followed by one UTF-8 path per line, each ending with '\n', and
     * skips songs without a path; loadPlaylistFile expects exactly this layout, with the header's
     * newline before the first path.
     */
    private void savePlaylistFile(String listname) {
        if (fileStore == null) {
            return;
        }
        Vector songs = (Vector) playlists.get(listname);
        try {
            String filename = listname;
            if (!GlobalState.unicodeFileNames)
                filename = CommonUtils.buildFilePath(filename, true);
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            byteStream.write("#EXTM3U".getBytes("UTF-8"));
            byteStream.write('\n');
            // write files
            for (int i = 0; i < songs.size(); i++) {
                MediaFile song = (MediaFile) songs.elementAt(i);

                if (song.getPath() == null || song.getPath().length() == 0) continue;
                byte[] bytes = song.getPath().getBytes("UTF-8");
                byteStream.write(bytes);
                byteStream.write('\n');
            }
            byteStream.flush();

            FileUtil.writeFile(filename, byteStream.toByteArray());
            byteStream.close();

        } catch (IOException ioExp) {
            ioExp.printStackTrace();
        } catch (SecurityException ex) {
        }
    }

    /**
     * Loads the recently played list (audition.lst).
     */
    private boolean loadAudition() {
        // Uses the same tag layout as the database, with its own field set and no playlist tag, so
        // every tag other than start and end carries a length. At most 10 entries are kept,
        // because the end tag of an eleventh entry stops the reading.
        if (fileStore == null)
            return false;
        try {
            // check file existence
            String filepath = GlobalState.storageRoot + "KuGou/data/" + "audition.lst";
            if (!FileUtil.fileExists(filepath)) return false;

            int[] bytesLeft = new int[1];
            // open file input stream
            InputStream is = FileUtil.openFile(filepath, bytesLeft);
            if (is == null)
                return false;

            // define tokens
            String startTag = "开端";
            String endTag = "结束";
            String pathTag = "路径";
            String titleTag = "歌名";
            String artistTag = "歌手";
            String timeTag = "时间";
            String fileSizeTag = "大小";
            String formatTag = "格式";
            String nameTag = "名称";

            // read data
            byte[] tagBytes = new byte[6];
            byte[] lengthBytes = new byte[4];
            String token;
            byte[] value;
            int size;
            MediaFile song = null;
            while (bytesLeft[0] > 0) {
                bytesLeft[0] -= is.read(tagBytes);
                token = new String(tagBytes, charset);

                // new media file information
                if (token.equals(startTag)) {
                    song = new MediaFile();
                }
                // media file information ended
                else if (token.equals(endTag)) {
                    if (recentList == null) {
                        recentList = new Vector(10);
                    }
                    if (recentList.size() < 10) {
                        recentList.addElement(song);
                    } else break;

                    song = null;
                }
                // song field
                else {
                    bytesLeft[0] -= is.read(lengthBytes);
                    if ((size = (int) CommonUtils.fromBytes(lengthBytes)) > 0) {
                        value = new byte[size];
                        is.read(value);
                        bytesLeft[0] -= size;

                        if (token.equals(pathTag) && song != null) {
                            song.setPath(new String(value, charset));
                        } else if (token.equals(titleTag) && song != null) {
                            song.setTitle(new String(value, charset));
                        } else if (token.equals(artistTag) && song != null) {
                            song.setArtist(new String(value, charset));
                        } else if (token.equals(timeTag) && song != null) {
                            song.setDuration(Long.parseLong(new String(value, charset)));
                        } else if (token.equals(fileSizeTag) && song != null) {
                            song.setFileSize(Long.parseLong(new String(value, charset)));
                        } else if (token.equals(formatTag) && song != null) {
                            song.setExtension(new String(value, charset));
                        } else if (token.equals(nameTag) && song != null) {
                            song.setName(new String(value, charset));
                        }
                    }
                }
            }
            is.close();
        } catch (Exception e) {
            return false;
        } catch (OutOfMemoryError me) {
            return false;
        }
        return true;
    }

    /**
     * Saves the recently played list.
     */
    private synchronized void saveAudition() {
        // Makes sure the download folder exists, then writes the recent-list file through
        // saveAuditionFile; nothing is written when the list is empty.
        if (recentList == null || fileStore == null) {
            return;
        }
        FileUtil.createDirectory(GlobalState.storageRoot + GlobalState.downloadDir);
        for (int i = 0; i < recentList.size(); i++) {
            recentList.elementAt(i);
            saveAuditionFile();
        }
    }

    /**
     * Writes the recently played list to audition.lst.
     */
    private void saveAuditionFile() {
        // Writes the recent entries, newest first, as start/end records with path, title, artist,
        // duration, size, extension and name, using the same skip rules as saveDatabase;
        // loadAudition reads this layout back.
        if (fileStore == null) {
            return;
        }
        try {
            // create data folder
            if (!FileUtil.createDirectory(GlobalState.storageRoot + "KuGou/data/")) {
                return;
            }

            // define tokens
            String startTag = "开端";
            String endTag = "结束";
            String pathTag = "路径";
            String titleTag = "歌名";
            String artistTag = "歌手";
            String timeTag = "时间";
            String fileSizeTag = "大小";
            String formatTag = "格式";
            String nameTag = "名称";

            // write entries
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            MediaFile song;
            if (recentList == null) return;
            for (int i = 0; i < recentList.size(); i++) {
                song = (MediaFile) recentList.elementAt(i);

                byteStream.write(startTag.getBytes(charset));
                if (song.getPath() != null && song.getPath().length() != 0) {
                    byteStream.write(pathTag.getBytes(charset));
                    byte[] bytes = song.getPath().getBytes(charset);
                    byteStream.write(CommonUtils.toBytes(bytes.length));
                    byteStream.write(bytes);
                }
                if (song.getTitle() != null && song.getTitle().length() != 0) {
                    byteStream.write(titleTag.getBytes(charset));
                    byte[] bytes = song.getTitle().getBytes(charset);
                    byteStream.write(CommonUtils.toBytes(bytes.length));
                    byteStream.write(bytes);
                }
                if (song.getArtist() != null && song.getArtist().length() != 0) {
                    byteStream.write(artistTag.getBytes(charset));
                    byte[] bytes = song.getArtist().getBytes(charset);
                    byteStream.write(CommonUtils.toBytes(bytes.length));
                    byteStream.write(bytes);
                }
                if (song.getDuration() != 0) {
                    byteStream.write(timeTag.getBytes(charset));
                    byte[] bytes = ("" + song.getDuration()).getBytes(charset);
                    byteStream.write(CommonUtils.toBytes(bytes.length));
                    byteStream.write(bytes);
                }
                if (song.getFileSize() != -1) {
                    byteStream.write(fileSizeTag.getBytes(charset));
                    byte[] bytes = ("" + song.getFileSize()).getBytes(charset);
                    byteStream.write(CommonUtils.toBytes(bytes.length));
                    byteStream.write(bytes);
                }
                if (song.getExtension() != null && song.getExtension().length() != 0) {
                    byteStream.write(formatTag.getBytes(charset));
                    byte[] bytes = song.getExtension().getBytes(charset);
                    byteStream.write(CommonUtils.toBytes(bytes.length));
                    byteStream.write(bytes);
                }
                if (song.getName() != null && song.getName().length() != 0) {
                    byteStream.write(nameTag.getBytes(charset));
                    byte[] bytes = song.getName().getBytes(charset);
                    byteStream.write(CommonUtils.toBytes(bytes.length));
                    byteStream.write(bytes);
                }
                byteStream.write(endTag.getBytes(charset));
            }
            byteStream.flush();
            FileUtil.writeFile(GlobalState.storageRoot + "KuGou/data/" + "audition.lst", byteStream.toByteArray());
            byteStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recursively scans supported audio files and m3u playlists under the given directory.
     * Returns false when scanning should stop.
     * <p>
     * 在 某 文件路径下 递归扫描文件
     */
    private boolean scanRecursive(String path, int depth) {
        // Returns true when this folder was fully listed, was too deep, or could not be opened, so
        // the caller goes on with its siblings. It returns false to stop the whole scan:
        // scanStopped was set or addSong hit the 1000-song cap. Depth is 0 at the start folder,
        // and folders at depth 10 or more are skipped, so ten levels are scanned.
        if (depth >= 10) return true;

        // Counted before the folder is opened, so folders that fail to open are counted too.
        GlobalState.scannedFolderCount++;
        try {

            FileConnection fc = (FileConnection) Connector.open("file:///" + path, Connector.READ);
            Enumeration entries = fc.list();
            fc.close();

            while (!GlobalState.scanStopped) {
                if (!entries.hasMoreElements())
                    return true;
                String name = (String) entries.nextElement();

                if (!name.endsWith("/")) {
                    // if the file is a playlist
                    if (name.toLowerCase().endsWith(".m3u")) {
                        m3uPaths.addElement(path + name);
                        continue;
                    }
                    // if not a directory then it can only be a file
                    for (int i = 0; i < audioExtensions.length; i++) {
                        if (name.toLowerCase().endsWith(audioExtensions[i])) {
                            boolean added = addSong(new MediaFile(path + name));
                            // addSong returns true for a duplicate, so only the size cap ends the
                            // scan here.
                            if (!added)
                                return added;

                            break;
                        }
                    }
                } else {
                    // 是文件夹时递归调用
                    boolean keepScanning = scanRecursive(path + name, depth + 1);
                    if (!keepScanning)
                        return keepScanning;
                }
            }
            // Reached only when scanStopped became true while this folder was being listed.
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return true;
        } catch (SecurityException se) {
            return true;
        }
    }

    /**
     * Loads all collected playlist files and the default playlist.
     */
    private void loadPlaylistFiles() {
        // Missing collections are created first, because createPlaylist and addToPlaylist read
        // them. Each queued path is parsed, then the favourites file at its fixed path, and the
        // queue is cleared so a later scan starts empty.
        if (playlists == null) {
            playlists = new Hashtable(5);
        }
        if (playlistNames == null) {
            playlistNames = new Vector(100);
        }
        if (m3uPaths == null) {
            m3uPaths = new Vector();
        }

        for (int i = 0; i < m3uPaths.size(); i++) {
            loadPlaylistFile((String) m3uPaths.elementAt(i));
        }
        String defaultList = GlobalState.storageRoot + "KuGou/mybestlist/" + GlobalState.favouritesFileName;
        loadPlaylistFile(defaultList);
        m3uPaths.removeAllElements();
    }

    /**
     * Parses a playlist file and adds the listed songs to the library and the playlist.
     * 读取单个m3u文件
     */
    public final void loadPlaylistFile(String listname) {
        // Checks that the first seven bytes are #EXTM3U, registers the playlist under its decoded
        // name and reads the rest in one go. Lines starting with '#' are skipped; other lines are
        // paths and are kept only when they begin with a drive root. Known songs are reused from
        // allSongs, so playlists share MediaFile objects with the main list; new paths go through
        // addSong first, and a short mp3 then lands in shortSongs, which addToPlaylist rejects.
        if (fileStore == null)
            return;
        try { // open file input stream
            int[] bytesLeft = new int[1];
            InputStream is = FileUtil.openFile(listname, bytesLeft);
            if (is == null)
                return;

            // read and validate playlist header
            byte[] bytes = new byte[7];
            bytesLeft[0] -= is.read(bytes);
            String header = new String(bytes, "UTF-8");
            if (!header.equals("#EXTM3U"))
                return;

            if (!GlobalState.unicodeFileNames)
                listname = CommonUtils.decodeFilePath(listname);

            createPlaylist(listname);
            // read all data and parse playlist
            byte[] data = new byte[bytesLeft[0]];
            is.read(data);
            is.close();
            // j starts at 1 to pass the newline that ends the header line; each scan runs to the
            // next '\n', so the last line needs a newline too.
            int j = 1;
            while (j < bytesLeft[0]) {
                if (data[j] == '#') { // skip comment line
                    j++;
                    while (data[j++] != '\n') ;
                } else { // parse file line
                    int start = j;
                    // find song line
                    while (data[j++] != '\n') ;
                    // After the scan j is one past the newline, so the length j - 2 - start + 1
                    // leaves the newline out: for data "\nA.mp3\n" the line starts at 1, j ends at
                    // 7 and the length is 5, giving A.mp3.
                    byte[] line = new byte[j - 2 - start + 1];
                    System.arraycopy(data, start, line, 0, line.length);
                    String songPath = new String(line, "UTF-8");

                    // only paths on a known drive root are accepted
                    boolean onDriveRoot = false;
                    for (int i = 0; i < driveRoots.length; i++) {
                        if (songPath.startsWith(driveRoots[i])) {
                            onDriveRoot = true;
                            break;
                        }
                    }
                    if (onDriveRoot) {
                        MediaFile song = new MediaFile(songPath);
                        // contains and indexOf use MediaFile.equals, so the stored instance, with
                        // its metadata already read, is the one added to the playlist.
                        if (allSongs != null && allSongs.contains(song)) {
                            int index = allSongs.indexOf(song);
                            song = (MediaFile) allSongs.elementAt(index);
                            addToPlaylist(song, listname);
                        }// add new reference
                        else {
                            // new entry to be created
                            addSong(song);
                            addToPlaylist(song, listname);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a song to the library, or to the short songs list for short mp3 files.
     */
    public final boolean addSong(MediaFile song) {
        // Returns false only when allSongs, or for a short file shortSongs, already holds more
        // than 1000 entries, which scanRecursive takes as a stop signal; with 1001 songs in
        // allSongs the next call returns false. A song already in the list returns true with no
        // change. Metadata is read first, with failures ignored, and the song is filed by the
        // short-mp3 rule. Each accepted song forces a synchronous repaint and marks both indexes
        // stale.
        if (allSongs == null) {
            allSongs = new Vector();
        }
        if (allSongs.size() > 1000)
            return false;
        if (allSongs.contains(song))
            return true;

        // read song's metadata
        try {
            DownloadMenu.readDuration(song, GlobalState.playFromFileUrl ? 1 : 0, true);
            DownloadMenu.readTags(song, false, false, true, false);
        } catch (Exception e) {
        }
        // 根据时间分类
        long duration = CommonUtils.microsToSeconds(song.getDuration());
        if (song.getExtension().equals("mp3")
                && duration < 60 &&
                (duration != 0 ||
                        song.getFileSize() <= 1024000)) {
            if (shortSongs == null) {
                shortSongs = new Vector();
            }
            if (shortSongs.size() > 1000)
                return false;
            if (shortSongs.contains(song))
                return true;
            shortSongs.addElement(song);
            GlobalState.shortSongCount++;
        } else {
            allSongs.addElement(song);
            GlobalState.allSongCount++;
        }
        KuGouPlayer.mainCanvas.repaint();
        KuGouPlayer.mainCanvas.serviceRepaints();
        artistIndexStale = true;
        folderIndexStale = true;
        return true;
    }

    /**
     * Adds a song to the front of the recent list.
     */
    public final boolean addRecent(MediaFile song) {
        // Keeps up to 10 songs, newest first. A song already present moves to the front without a
        // save; a new song drops the tenth entry when the list is full, goes to the front, and the
        // file is saved.
        if (song == null)
            return false;
        if (recentList == null) {
            recentList = new Vector(10);
        }

        if (recentList.contains(song)) {
            recentList.removeElement(song);
            recentList.insertElementAt(song, 0);
            return true;
        }

        if (recentList.size() >= 10)
            recentList.removeElementAt(9);
        recentList.insertElementAt(song, 0);
        saveAudition();
        return true;
    }

    /**
     * Shell sort of allSongs by title, using the base name of the path when there is no title and
     * case-sensitive String.compareTo. Gaps follow 1, 4, 13, 40, so for 20 songs the gaps are 13,
     * 4 and 1. The sort is done in place, and equal titles may change their relative order. If the
     * main list is current, the index of the previously current song is found again.
     */
    public final void sortByTitle() {
        MediaFile insertedSong;
        MediaFile target = this.currentSong;
        int incrementSize = 1;
        int size = allSongs.size();
        for (; incrementSize <= size / 3; incrementSize = incrementSize * 3 + 1) ;
        for (; incrementSize > 0; incrementSize = (incrementSize - 1) / 3) {   //希尔排序
            for (int i = incrementSize; i < size; i++) {
                insertedSong = (MediaFile) allSongs.elementAt(i);
                int j;
                // Insertion step: earlier entries that compare greater move one gap to the right
                // until the slot for insertedSong is found.
                for (j = i; (j - incrementSize >= 0); j = j - incrementSize) {
                    MediaFile previousSong = (MediaFile) allSongs.elementAt(j - incrementSize);
                    String previousTitle = previousSong.getTitle();
                    if (previousTitle == null) {
                        previousTitle = CommonUtils.getBaseName(previousSong.getPath());
                    }
                    String insertedTitle = insertedSong.getTitle();
                    if (insertedTitle == null) {
                        insertedTitle = CommonUtils.getBaseName(insertedSong.getPath());
                    }
                    if (previousTitle.compareTo(insertedTitle) > 0) {
                        allSongs.setElementAt(previousSong, j);
                    } else break;
                }
                allSongs.setElementAt(insertedSong, j);
            }
        }
        if (this.currentList == this.allSongs) {
            this.currentIndex = this.allSongs.indexOf(target);
            GlobalState.currentSongIndex = this.currentIndex;
            updateCurrentSong();
        }
    }

    /**
     * Same Shell sort keyed on the singer name, else the tag artist, else an empty string, so
     * songs with no artist at all sort first.
     */
    public final void sortByArtist() {
        MediaFile insertedSong;
        MediaFile target = this.currentSong;
        int incrementSize = 1;
        int size = allSongs.size();
        for (; incrementSize <= size / 3; incrementSize = incrementSize * 3 + 1) ;
        for (; incrementSize > 0; incrementSize = (incrementSize - 1) / 3) {   //希尔排序
            for (int i = incrementSize; i < size; i++) {
                insertedSong = (MediaFile) allSongs.elementAt(i);
                int j;
                for (j = i; (j - incrementSize >= 0); j = j - incrementSize) {
                    String artist;
                    MediaFile previousSong = (MediaFile) allSongs.elementAt(j - incrementSize);
                    artist = previousSong.getSingerName();
                    if (artist == null) {
                        artist = previousSong.getArtist();
                    }
                    if (null == artist)
                        artist = "";
                    String a = artist;

                    artist = insertedSong.getSingerName();
                    if (artist == null) {
                        artist = insertedSong.getArtist();
                    }
                    if (null == artist)
                        artist = "";
                    String b = artist;

                    if (a.compareTo(b) > 0) {
                        allSongs.setElementAt(previousSong, j);
                    } else break;
                }
                allSongs.setElementAt(insertedSong, j);
            }
        }
        if (currentList == allSongs) {
            GlobalState.currentSongIndex = currentIndex = allSongs.indexOf(target);
            updateCurrentSong();
        }
    }

    /**
     * playIndex and updateBuffering attach the listener held at that moment, so it must be set
     * before songs are prepared.
     */
    public final void setPlayerListener(PlayerListener listener) {
        playerListener = listener;
    }

    /**
     * Handles a buffered song. A failed download is reported. Once more than 102400 bytes arrived
     * and the song is not paused, the player starts once, then stops when playback nears the
     * estimated buffered time and starts again when ahead. While stopped and not paused, progress
     * is shown. After the download completes, a MediaFile for the saved copy is added and the
     * database saved, once per song. All exceptions are swallowed.
     */
    public final void updateBuffering() {
        try {
            if (!buffering || bufferDownload == null) {
                return;
            }

            if (bufferDownload.failed) {
                CommonUtils.showAlert("获取数据失败...", 100);
                buffering = false;
                return;
            }

            if (!bufferDownload.isComplete()) {
                if (hasEnoughBuffer() && !paused) {
                    CommonUtils.hideAlert();
                    if (pendingPlayerSetup) {
                        pendingPlayerSetup = false;
                        bufferFileAdded = false;
                        player.addPlayerListener(playerListener);

                        setVolume(GlobalState.volume);
                        play();
                        duration = player.getDuration();
                        if (currentSong.getDuration() <= 0) {
                            currentSong.setDuration(duration);
                        }
                    } else {
                        // Assumes a constant byte rate: with 1000000 of 4000000 bytes of a 240 s
                        // song, bufferedTime is 60 s, so playback stops for rebuffering once it
                        // passes 40 s.
                        long bufferedTime = bufferDownload.downloadedBytes * player.getDuration() / bufferDownload.totalBytes;
                        if (getMediaTime() > bufferedTime - 20 * 1000000l) {
                            if (isStarted())
                                stopPlayer();
                            rebufferStartBytes = bufferDownload.downloadedBytes;
                        } else if (!isStarted())
                            play();
                    }
                }

                // The percentage counts bytes since the rebuffer start against 102400 bytes, so
                // 51200 new bytes show 50%; before any byte arrives the connecting alert is shown.
                if (!isStarted() && !paused)
                    if (bufferDownload.downloadedBytes > 0)
                        CommonUtils.showAlert("缓冲中..." + (((bufferDownload.downloadedBytes - rebufferStartBytes) * 100l) / 102400) + "%", 30);
                    else
                        CommonUtils.showAlert("连接中...", 50);
                return;
            }

            // The finished download is added only once; bufferFileAdded is reset when the next
            // buffered song first starts.
            if (bufferFileAdded)
                return;
            // 生成一个MediaFile
            MediaFile file = new MediaFile(GlobalState.storageRoot + GlobalState.downloadDir + currentSong.getName() + "." + bufferFormat);
            file.setName(currentSong.getName());
            file.setExtension(currentSong.getExtension());
            addSong(file);
            saveDatabase();
            bufferFileAdded = true;

            Notifier.show(GlobalState.tipTexts[26]);
        } catch (Exception e) {
        }
    }

    public final float getBufferRatio() {
        // Fraction of the download received, from 0 to 1, or 0 when not buffering.
        if (buffering && bufferDownload != null) {
            return (float) bufferDownload.downloadedBytes / bufferDownload.totalBytes;
        } else {
            return 0;
        }
    }

    private boolean hasEnoughBuffer() {
        // Measures the total downloaded so far, not the bytes since the last rebuffer, so once
        // past 102400 bytes it stays true for that download.
        if (bufferDownload != null && bufferDownload.downloadedBytes > (1024 * 100))
            return true;
        return false;
    }

    public final boolean isBuffering() {
        return buffering;
    }

    /**
     * Returns the name of the next song, or of the current song in play modes 0 and 5.
     */
    public final String getNextSongName() {
        if (GlobalState.playOrder == 0 || GlobalState.playOrder == 5) {
            return currentSong.getName();
        } else {
            // Reads the neighbour stored by playIndex; an index of -1, which the shuffle lookup
            // can give, yields an empty string.
            int nextIdx = adjacentIndexes[1];   // 下一首的索引
            return (nextIdx != -1) ? ((MediaFile) currentList.elementAt(nextIdx)).getName() : "";
        }
    }

}
