import com.nokia.mid.ui.DeviceControl;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class MainCanvas extends Canvas implements ItemCallback, Runnable, PlayerListener, ResultListener2 {

    private KuGouPlayer player;

    public boolean overlayActive;

    boolean backlightOff;

    boolean threadStarted;

    private boolean pendingFlag;

    private int repeatDelay;

    private int scrollStep;

    private boolean scrollLeft;

    private int scrollTimer;

    private int scrollOffset;

    private int lineOffset;

    private int lineIndex;

    private int pauseCounter;

    private String nowPlaying;

    private String[] lines;

    private String subtitle;

    private String title;

    private int width;

    private int height;

    public int screen;

    private boolean layoutPending;

    private int menuIndex;

    private Graphics screenGraphics;

    private Image buffer;

    public Graphics bufferGraphics;

    private MusicLibrary audio;

    private SplashScreen mainMenu;

    private PlayerScreen playlistMenu;

    private PlayerPanel lyricsScreen;

    PlaylistScreen downloadMenu;

    public SettingsScreen settingsScreen;

    private AboutScreen searchScreen;

    private Form form;

    private boolean transitioning;

    private boolean slideLeft;

    private int slideX;

    private int slideY;

    private int pressedKey;

    private int heldKey;

    private int releasedKey;

    private int lastKey;

    private int queuedKey;

    private int holdTicks;
    private boolean needsRefresh;
    private boolean touched;
    private boolean lightsFading;
    private long touchTime;
    private DownloadMenu fileScreen;
    public int[] savedPosition;

    public MainCanvas() {
        backlightOff = false;
        threadStarted = false;
        pendingFlag = false;
        repeatDelay = 20;
        scrollStep = 1;
        lines = null;
        subtitle = "";
        title = "";
        needsRefresh = false;
        touched = false;
        lightsFading = false;
        touchTime = 0L;
        player = KuGouPlayer.instance;
        ((Canvas) this).setFullScreenMode(true);
        width = AppState.selectedIndex = ((Canvas) this).getWidth();
        height = AppState.listIndex = ((Canvas) this).getHeight();
        AppState.lastError = "max";
        AppState.downloadProgress = 1;
        buffer = Image.createImage(width, height);
        bufferGraphics = buffer.getGraphics();
        audio = new MusicLibrary();
        audio.setPlayerListener(this);
        AppState.menuScreen = new LyricView();
        AppState.playerScreen = new SingerImageLoader();
        AppState.searchScreen = new UpdateChecker();
        (AppState.lyricsScreen = new DownloadManager(3, 5, "kugoudownloadlist")).setListener(this);
        AppState.lyricsScreen.loadState();
        if(AppState.lyricsScreen.getItemCount() > 0)
            AppState.formVisible = true;
        mainMenu = new SplashScreen(audio);
        playlistMenu = new PlayerScreen(audio);
        lyricsScreen = new PlayerPanel(audio);
        downloadMenu = new PlaylistScreen(audio);
        settingsScreen = new SettingsScreen(audio);
        searchScreen = new AboutScreen(audio);
        fileScreen = new DownloadMenu(audio);
        AppState.appController = new RingtoneScreen(audio);
        AppState.resourceLoader = new NetworkListScreen();
        AppState.listScreen = new LyricsPanel();
        if(AppState.lyricsVisible)
        {
            (AppState.promptScreen = new Equalizer()).setScreenSize(width, height);
            AppState.promptScreen.initBands();
        }
        AppState.downloadScreen = new BarVisualizer(width, height);
        AppState.settingsScreen = new NoticeQueue(this);
        AppState.songList = new TreeMenu("\u4E3B\u83DC\u5355");
        (AppState.formIcons = new Image[2])[0] = ImageUtils.loadImage(new StringBuffer(String.valueOf(AppState.lastError)).append("/loading_off").toString());
        AppState.formIcons[1] = ImageUtils.loadImage(new StringBuffer(String.valueOf(AppState.lastError)).append("/loading_on").toString());
        Image image;
        Notifier.show(image = ImageUtils.loadImage(new StringBuffer(String.valueOf(AppState.lastError)).append("/popupTips_bg").toString()), (width - image.getWidth()) / 2, 0);
        AppState.currentScreen = new ScrollingText(AppState.layoutTable[AppState.downloadProgress - 1][0], AppState.layoutTable[AppState.downloadProgress - 1][1], AppState.layoutTable[AppState.downloadProgress - 1][2], AppState.layoutTable[AppState.downloadProgress - 1][3]);
        setScreen(1);
        AppState.dirty = false;
        AppState.pageCount = 0;
        new Thread(this).start();
    }

    public final void run() {
        AppState.paused = true;
        while(AppState.paused) 
        {
            long startMillis = System.currentTimeMillis();
            if(AppState.pauseRequested)
                if(!AppState.isSeeking)
                {
                    if(AppState.seekPosition <= CommonUtils.getSecondsOfDay())
                        break;
                } else
                if(AppState.seekPosition > CommonUtils.getSecondsOfDay())
                    AppState.isSeeking = false;
            if(AppState.loading && screen != 1 && AppState.startTime > 0L && System.currentTimeMillis() > AppState.startTime)
            {
                AppState.startTime = 0L;
                AppState.loading = false;
                SaveStore alarm;
                (alarm = new SaveStore("alarmClock")).save(AppState.loading, AppState.startTime, AppState.playPosition, AppState.bufferCount);
                AppState.settingsScreen.addItem(new ScrollablePanel("\u0418\u043D\u0444\u043E\u0440\u043C\u0430\u0446\u0438\u044F", "\u0412\u043A\u043B\u044E\u0447\u0435\u043D\u0438\u0435 \u0431\u0443\u0434\u0438\u043B\u044C\u043D\u0438\u043A\u0430", "\u786e\u5b9a", null, 26));
                if(audio.playing)
                    audio.releasePlayer();
                if(AppState.mediaPlayer != null)
                    AppState.mediaPlayer.close();
                try
                {
                    (AppState.mediaPlayer = Manager.createPlayer(((Object) this).getClass().getResourceAsStream("/login.mp3"), "audio/mpeg")).setLoopCount(90);
                    AppState.mediaPlayer.start();
                }
                catch(IOException ex)
                {
                    IOException error = ex;
                    ex.printStackTrace();
                }
                catch(MediaException ex)
                {
                    MediaException error = ex;
                    ((Throwable) ex).printStackTrace();
                }
                if(screen == 7)
                    settingsScreen.clearSleepToggle();
            }
            if(!KuGouPlayer.paused)
            {
                MainCanvas self = this;
                if(self.queuedKey != 0)
                {
                    int key = self.queuedKey;
                    if(AppState.wrapText && (key == 52 || key == 54 || key == -13 || key == -14))
                    {
                        if(!AppState.autoScroll)
                            self.audio.play();
                        self.audio.seekTo(AppState.lastPlayTime);
                        if(!AppState.autoScroll)
                        {
                            if(AppState.connectionTimeout == 2)
                            {
                                self.audio.pause();
                            } else
                            {
                                self.audio.pause();
                                self.audio.play();
                            }
                        } else
                        if(AppState.connectionTimeout == 1)
                            self.audio.play();
                        AppState.lastPlayTime = -1L;
                        AppState.wrapText = false;
                        AppState.menuScreen.reset();
                        AppState.connectionTimeout = 0;
                    }
                    self.queuedKey = 0;
                }
                if(self.heldKey != 0)
                    self.heldKey = 0;
                if(self.pressedKey != 0)
                {
                    if(self.holdTicks++ > AppState.textAlign)
                    {
                        self.lastKey = self.pressedKey;
                        self.pressedKey = 0;
                    }
                } else
                if(self.releasedKey != 0)
                {
                    int key = self.releasedKey;
                    if(!AppState.hasError && !AppState.exitRequested && !AppState.songList.isEnabled())
                        if((key == 52 && self.screen != 7) || key == -13)
                        {
                            if(!AppState.volumeLocked)
                            {
                                self.audio.markPending();
                                AppState.themeIndex = 0;
                            }
                            if(self.audio.getCurrentSong() == null)
                                self.audio.selectList("allmusic*", 0);
                            AppState.fontIndex = 0;
                            self.audio.storePrevIndex();
                            AppState.volumeLocked = true;
                        } else
                        if((key == 54 && self.screen != 7) || key == -14)
                        {
                            if(self.audio.getCurrentSong() == null)
                                self.audio.selectList("allmusic*", 0);
                            AppState.fontIndex = 1;
                            self.audio.storeNextIndex();
                            AppState.volumeLocked = true;
                        }
                    self.releasedKey = 0;
                } else
                if(self.lastKey != 0)
                {
                    int key = self.lastKey;
                    MainCanvas self1 = this;
                    if(!self1.transitioning && AppState.retryCount == 0)
                        if(self1.overlayActive)
                            AppState.promptScreen.adjustBand(key);
                        else
                        if(AppState.settingsScreen.hasItems())
                            AppState.settingsScreen.handleKey(key);
                        else
                        if(!AppState.songList.isEnabled())
                            if(AppState.dirty)
                            {
                                if(self1.screen == 4 ? key == -37 || key == 56 : key == -2 || key == -37 || key == 56)
                                {
                                    AppState.totalTracks = Math.max(0, AppState.totalTracks - 10);
                                    self1.audio.setVolume(AppState.totalTracks);
                                    AppState.songCount = 1;
                                } else
                                if(self1.screen == 4 ? key == -36 || key == 50 : key == -1 || key == -36 || key == 50)
                                {
                                    AppState.totalTracks = Math.min(100, AppState.totalTracks + 10);
                                    self1.audio.setVolume(AppState.totalTracks);
                                    AppState.songCount = 2;
                                }
                            } else
                            if(key == 52 || key == -13)
                            {
                                if(AppState.connectionTimeout == 0)
                                {
                                    AppState.connectionTimeout = 2;
                                    if(self1.audio.isStarted())
                                    {
                                        AppState.connectionTimeout = 1;
                                        self1.audio.pause();
                                    }
                                }
                                if(self1.screen == 3)
                                {
                                    AppState.firstRun = true;
                                    AppState.allowRedirect = false;
                                }
                                if(!AppState.wrapText)
                                {
                                    AppState.lastPlayTime = self1.audio.getMediaTime();
                                    AppState.wrapText = true;
                                    if(self1.screen == 3)
                                        markActive();
                                }
                                // seek back by four seconds
                                if((AppState.lastPlayTime -= 4000000L) < 0L)
                                    AppState.lastPlayTime = 0L;
                                AppState.lastSyncTime = AppState.lastPlayTime;
                                AppState.elapsedMillis = System.currentTimeMillis();
                            } else
                            if(key == 54 || key == -14)
                            {
                                if(AppState.connectionTimeout == 0)
                                {
                                    AppState.connectionTimeout = 2;
                                    if(self1.audio.isStarted())
                                    {
                                        AppState.connectionTimeout = 1;
                                        self1.audio.pause();
                                    }
                                }
                                if(self1.screen == 3)
                                {
                                    AppState.skipForward = true;
                                    AppState.allowRedirect = false;
                                }
                                if(!AppState.wrapText)
                                {
                                    AppState.lastPlayTime = self1.audio.getMediaTime();
                                    AppState.wrapText = true;
                                    if(self1.screen == 3)
                                        markActive();
                                }
                                // seek forward by four seconds, stopping just before the end
                                if((AppState.lastPlayTime += 4000000L) > self1.audio.getEstimatedPosition() - 1000L)
                                    AppState.lastPlayTime = self1.audio.getEstimatedPosition() - 1000L;
                                AppState.elapsedMillis = System.currentTimeMillis();
                            }
                }
                MainCanvas view = this;
                if(AppState.paused)
                {
                    if(view.screen != 1)
                    {
                        view.audio.updateBuffering();
                        if(AppState.confirmPending)
                        {
                            AppState.confirmPending = false;
                            try
                            {
                                ApiUrls.openPlatformUrl(AppState.confirmText, KuGouPlayer.instance);
                            }
                            catch(ConnectionNotFoundException ex)
                            {
                                ConnectionNotFoundException error = ex;
                                ((Throwable) ex).printStackTrace();
                            }
                        }
                        if(AppState.labelIndex != 0 && AppState.labelCount++ >= AppState.textAlign)
                            AppState.labelIndex = 0;
                        if(AppState.volumeLocked && AppState.themeIndex++ > 3)
                        {
                            AppState.volumeLocked = false;
                            if(view.screen == 3)
                            {
                                if(AppState.fontIndex == 0)
                                    AppState.firstRun = true;
                                else
                                    AppState.skipForward = true;
                                markActive();
                                AppState.allowRedirect = false;
                                ((Canvas) view).repaint();
                            }
                            view.audio.playPending();
                            if(AppState.keyTones)
                                AppState.downloadScreen.resetHeights();
                        }
                        if(AppState.showTips)
                            if(view.audio.isBuffering())
                                AppState.showTips = false;
                            else
                            if(AppState.lastPauseTime++ > 3L)
                            {
                                view.audio.reportPlayed();
                                AppState.showTips = false;
                            }
                        if(AppState.noticesPending)
                        {
                            if(AppState.menuScreen.isIdle())
                            {
                                AppState.noticesPending = false;
                                int count = 0;
                                AppState.recentSongs = new Vector();
                                if(!AppState.menuScreen.isEnabled() && AppState.searchQuery != "")
                                {
                                    AppState.recentSongs.addElement(AppState.searchQuery);
                                    count = 1;
                                }
                                if(!AppState.playerScreen.isLoaded() && AppState.lastQuery != "")
                                {
                                    AppState.recentSongs.addElement(AppState.lastQuery);
                                    count = 1;
                                }
                                if(count != 0)
                                {
                                    AppState.historyCount = 0;
                                    AppState.viewMode = 0;
                                }
                            }
                        } else
                        if(AppState.recentSongs != null && AppState.historyCount < AppState.recentSongs.size() && (AppState.historyCount == 0 || AppState.viewMode++ >= 30))
                        {
                            Notifier.post((String)AppState.recentSongs.elementAt(AppState.historyCount++));
                            AppState.viewMode = 0;
                        }
                        view.updateBacklight();
                        if(AppState.keyTones)
                            AppState.downloadScreen.step();
                        Notifier.update();
                        if(AppState.midiReady)
                            CommonUtils.handlePendingState();
                        if(AppState.dirty)
                        {
                            AppState.taskDone = true;
                            if(AppState.pageCount++ > 30)
                            {
                                if(view.audio.isStarted())
                                    AppState.totalTracks = view.audio.getVolume();
                                AppState.pageCount = 0;
                                AppState.dirty = false;
                            }
                        }
                        if(!AppState.hasLyrics)
                        {
                            if(AppState.elapsedMillis == 0L || System.currentTimeMillis() - AppState.elapsedMillis >= 5000L)
                            {
                                PlayerPanel panel;
                                if(!(panel = view.lyricsScreen).expanded)
                                    view.lyricsScreen.setExpanded(true);
                            } else
                            {
                                PlayerPanel panel;
                                if((panel = view.lyricsScreen).expanded && AppState.demoMode)
                                {
                                    AppState.demoMode = false;
                                    AppState.elapsedMillis = System.currentTimeMillis();
                                    view.lyricsScreen.setExpanded(false);
                                }
                            }
                        } else
                        {
                            PlayerPanel panel;
                            if((panel = view.lyricsScreen).expanded)
                            {
                                AppState.demoMode = false;
                                AppState.elapsedMillis = 0L;
                                view.lyricsScreen.setExpanded(false);
                            }
                        }
                        view.lyricsScreen.animate();
                        AppState.demoMode = false;
                        if(view.layoutPending)
                        {
                            view.drawContent(view.bufferGraphics);
                            switch (view.screen) {
                                case 2:
                                    if (view.menuIndex == 0) {
                                        view.setScreen(6);
                                        view.startSlide(false);
                                        break;
                                    }
                                    view.setScreen(3);
                                    view.startSlide(true);
                                    break;
                                case 3:
                                    if (view.menuIndex == 0) {
                                        view.setScreen(2);
                                        view.startSlide(false);
                                        break;
                                    }
                                    if (AppState.playMode) {
                                        view.setScreen(5);
                                    } else {
                                        view.setScreen(4);
                                    }
                                    view.startSlide(true);
                                    break;
                                case 4:
                                    if (view.menuIndex == 0) {
                                        view.setScreen(3);
                                        view.startSlide(false);
                                        break;
                                    }
                                    view.setScreen(6);
                                    view.startSlide(true);
                                    break;
                                case 5:
                                    if (view.menuIndex == 0) {
                                        view.setScreen(3);
                                        view.startSlide(false);
                                        break;
                                    }
                                    view.setScreen(6);
                                    view.startSlide(true);
                                    break;
                                case 6:
                                    if (view.menuIndex == 0) {
                                        if (AppState.playMode) {
                                            view.setScreen(5);
                                        } else {
                                            view.setScreen(4);
                                        }
                                        view.startSlide(false);
                                        break;
                                    }
                                    view.setScreen(2);
                                    view.startSlide(true);
                                    break;
                                default:
                                    break;
                            }
                            view.layoutPending = false;
                        }
                        while(view.transitioning) 
                        {
                            int step = (AppState.selectedIndex >> 1) / AppState.colorTheme;
                            int unused = 0;
                            int delta = step;
                            MainCanvas target = view;
                            if(view.transitioning)
                            {
                                if(target.slideLeft)
                                {
                                    target.slideX -= delta;
                                    target.slideY = target.slideY;
                                    if(target.slideX < -target.width || target.slideY < -target.height)
                                    {
                                        target.transitioning = false;
                                        AppState.taskDone = true;
                                        AppState.routeReady = true;
                                    }
                                } else
                                {
                                    target.slideX += delta;
                                    target.slideY = target.slideY;
                                    if(target.slideX > target.width || target.slideY > target.height)
                                    {
                                        target.transitioning = false;
                                        AppState.taskDone = true;
                                        AppState.routeReady = true;
                                    }
                                }
                            }
                            ((Canvas) view).repaint();
                            ((Canvas) view).serviceRepaints();
                        }
                        if((AppState.scrollSpeed != 2 || view.screen != 2 || !AppState.songList.isEnabled()) && view.screen != 1 && !AppState.wrapText)
                            AppState.menuScreen.updatePosition(view.audio.getMediaTime());
                    }
                    switch (view.screen) {
                        case 1:
                            view.mainMenu.update();
                            break;
                        case 2:
                            view.playlistMenu.processCommands();
                            break;
                        case 3:
                            view.lyricsScreen.update();
                            break;
                        case 4:
                            view.downloadMenu.update();
                            break;
                        case 5:
                            AppState.resourceLoader.update();
                            break;
                        case 6:
                            AppState.appController.updateScroll();
                            break;
                        case 7:
                            view.settingsScreen.handleKeys();
                            break;
                        case 8:
                            view.searchScreen.update();
                            break;
                        case 10:
                            view.fileScreen.update();
                            break;
                        default:
                            break;
                    }
                }
                ((Canvas) this).repaint();
            } else
            {
                updateBacklight();
            }
            long elapsed = System.currentTimeMillis() - startMillis;
            try
            {
                if(elapsed < 1000 / AppState.fontSize)
                    Thread.sleep(1000 / AppState.fontSize - elapsed);
                else
                    Thread.sleep(5L);
            }
            catch(InterruptedException ex)
            {
                InterruptedException error = ex;
                ex.printStackTrace();
            }
        }
        if(AppState.progressVisible)
        {
            SettingsStore.saveCustomEq(savedPosition);
            SettingsStore.saveSettings();
            SettingsStore.saveState(audio.getMediaTime());
            AppState.lyricsScreen.saveState();
        }
        player.exit();
    }

    public final void releaseResources() {
        AppState.menuScreen.stop();
        AppState.playerScreen.stop();
        AppState.searchScreen.stop();
        audio.releasePlayer();
    }

    private void updateBacklight() {
        if(!AppState.paused) {
            return;
        }
        if(needsRefresh) {
            AppState.menuScreen.reset();
            audio.resume();
            needsRefresh = false;
        }
        AppState.lastSyncTime = Math.max(AppState.lastSyncTime, audio.getMediaTime());
        if(!AppState.skinLoaded)
            if(screen == 2 && AppState.sortMode == 0 || AppState.sortMode == 1)
            {
                DeviceControl.setLights(0, 80);
            } else
            if(AppState.trackIndex > 0)
                if(touched)
                {
                    touchTime = System.currentTimeMillis();
                    touched = false;
                    lightsFading = true;
                } else
                if(lightsFading)
                    if(System.currentTimeMillis() - touchTime >= (long)AppState.trackIndex)
                    {
                        DeviceControl.setLights(0, 0);
                        lightsFading = false;
                    } else
                    {
                        DeviceControl.setLights(0, 80);
                    }
    }

    private static void markActive()
    {
        AppState.demoMode = true;
        AppState.elapsedMillis = System.currentTimeMillis();
    }

    public final void paint(Graphics graphics) {
        if(!AppState.paused)
            return;
        if(screenGraphics == null)
            screenGraphics = graphics;
        MainCanvas self = this;
        if(screenGraphics != null)
        {
            AppState.allowRedirect = true;
            self.screenGraphics.setClip(0, 0, self.width, self.height);
            if(AppState.autoplay)
            {
                AppState.autoplay = false;
                int x = self.width - SkinLoader.toastPanel.getWidth() >> 1;
                int y = self.height - SkinLoader.toastPanel.getHeight() >> 1;
                self.screenGraphics.drawRGB(SkinLoader.toastPanel.getRgb(), 0, SkinLoader.toastPanel.getWidth(), x, y, SkinLoader.toastPanel.getWidth(), SkinLoader.toastPanel.getHeight(), true);
                int iconY = y + (SkinLoader.toastPanel.getHeight() - SkinLoader.toastIcons[AppState.fetchAttempts].getHeight() >> 1);
                self.screenGraphics.drawImage(SkinLoader.toastIcons[AppState.fetchAttempts], x + 10, iconY, 20);
                return;
            }
            if(self.transitioning)
            {
                if(AppState.routeReady)
                {
                    AppState.routeReady = false;
                    self.drawFrame(self.bufferGraphics);
                }
                self.screenGraphics.drawImage(self.buffer, 0, 0, 20);
                if(self.slideLeft)
                {
                    self.screenGraphics.translate(self.slideX + self.width, 0);
                    self.drawContent(self.screenGraphics);
                    self.screenGraphics.translate(-self.screenGraphics.getTranslateX(), 0);
                } else
                {
                    self.screenGraphics.translate(self.slideX - self.width, 0);
                    self.drawContent(self.screenGraphics);
                    self.screenGraphics.translate(-self.screenGraphics.getTranslateX(), 0);
                }
            } else
            {
                if(AppState.routeReady)
                {
                    AppState.routeReady = false;
                    self.drawFrame(self.bufferGraphics);
                    if(AppState.taskFailed)
                        self.redraw();
                }
                if(!AppState.taskFailed && !AppState.taskDone && (self.screen == 2 || self.screen == 4 || self.screen == 5 || self.screen == 6))
                {
                    int[] bounds = null;
                    switch(self.screen)
                    {
                    default:
                        break;

                    case 4:
                        bounds = self.downloadMenu.getSelectedWidget().getClipBounds(self.downloadMenu.getSelectedWidget().getSelectedIndex(), SkinLoader.clipParams[5], SkinLoader.clipParams[6]);
                        break;

                    case 5:
                        bounds = AppState.resourceLoader.getWidget().getClipBounds(AppState.resourceLoader.getWidget().getSelectedIndex(), SkinLoader.clipParams[5], SkinLoader.clipParams[6]);
                        break;
                    }
                    if(bounds != null)
                    {
                        self.screenGraphics.setClip(bounds[0], bounds[1], bounds[2], bounds[3]);
                    }
                    self.screenGraphics.drawImage(self.buffer, 0, 0, 20);
                    self.screenGraphics.setClip(SkinLoader.bottomBarPos[0], SkinLoader.bottomBarPos[1], SkinLoader.bottomBar.getWidth(), SkinLoader.bottomBar.getHeight());
                    self.screenGraphics.drawImage(self.buffer, 0, 0, 20);
                } else
                if(self.screen != 8 || AppState.taskDone)
                    self.screenGraphics.drawImage(self.buffer, 0, 0, 20);
                if(!AppState.taskFailed)
                    self.drawContent(self.screenGraphics);
                else
                    AppState.taskDone = false;
            }
            if(self.screen != 1)
            {
                self.screenGraphics.setClip(0, 0, self.width, self.height);
                if(self.screen != 8 && self.screen != 7)
                {
                    int x;
                    int y;
                    if(AppState.repeatAll)
                    {
                        AppState.taskDone = true;
                        if(AppState.scrollSpeed != 1)
                        {
                            x = 15;
                            y = 5;
                            if(self.width < 200)
                            {
                                x = 10;
                                y = 1;
                            }
                        } else
                        {
                            x = 10;
                            y = 5;
                            if(self.width < 200)
                            {
                                x = 5;
                                y = 1;
                            }
                        }
                        AppState.viewMode++;
                        switch(AppState.animationType)
                        {
                        case 0:
                            self.screenGraphics.drawImage(SkinLoader.spinnerFrames[AppState.viewMode / 2 % SkinLoader.spinnerFrames.length], x, y, 20);
                            break;

                        case 1:
                            self.screenGraphics.drawImage(SkinLoader.signalFrames[AppState.viewMode / 2 % SkinLoader.signalFrames.length], x, y, 20);
                            break;

                        case 2:
                            self.screenGraphics.drawImage(SkinLoader.transferFrames[AppState.viewMode / 2 % SkinLoader.transferFrames.length], x, y, 20);
                            break;
                        }
                    } else
                    {
                        x = 10;
                        y = 5;
                        if(self.width < 200)
                        {
                            x = 5;
                            y = 1;
                        }
                        self.screenGraphics.drawImage(AppState.vibrateEnabled ? SkinLoader.vibrateOnIcon : SkinLoader.vibrateOffIcon, x, y, 20);
                    }
                }
                Graphics graphics1 = self.screenGraphics;
                if(AppState.formEditable)
                {
                    graphics1.drawImage(SkinLoader.softKeyLabels[4], SkinLoader.softKeyPos[0], SkinLoader.softKeyPos[1], 20);
                    graphics1.drawImage(SkinLoader.softKeyLabels[2], self.width - SkinLoader.softKeyLabels[2].getWidth() - SkinLoader.softKeyPos[0], SkinLoader.softKeyPos[1], 20);
                } else
                if(AppState.hasError)
                {
                    graphics1.drawImage(SkinLoader.softKeyLabels[7], SkinLoader.softKeyPos[0], SkinLoader.softKeyPos[1], 20);
                    graphics1.drawImage(SkinLoader.softKeyLabels[3], self.width - SkinLoader.softKeyLabels[3].getWidth() - SkinLoader.softKeyPos[0], SkinLoader.softKeyPos[1], 20);
                } else
                if(!AppState.exitRequested && !AppState.settingsScreen.hasItems())
                    if(!AppState.songList.isEnabled())
                    {
                        if(AppState.retryCount == 0)
                            if(AppState.listScreen.active)
                            {
                                if(!AppState.listScreen.downloading && !AppState.listScreen.showDialog)
                                {
                                    graphics1.drawImage(SkinLoader.softKeyLabels[4], SkinLoader.softKeyPos[0], SkinLoader.softKeyPos[1], 20);
                                    graphics1.drawImage(SkinLoader.softKeyLabels[3], self.width - SkinLoader.softKeyLabels[3].getWidth() - SkinLoader.softKeyPos[0], SkinLoader.softKeyPos[1], 20);
                                } else
                                if(!AppState.listScreen.isReady())
                                    graphics1.drawImage(SkinLoader.softKeyLabels[2], self.width - SkinLoader.softKeyLabels[2].getWidth() - SkinLoader.softKeyPos[0], SkinLoader.softKeyPos[1], 20);
                            } else
                            {
                                switch(self.screen)
                                {
                                case 2:
                                case 3:
                                    graphics1.drawImage(SkinLoader.softKeyLabels[0], SkinLoader.softKeyPos[0], SkinLoader.softKeyPos[1], 20);
                                    graphics1.drawImage(SkinLoader.softKeyLabels[6], self.width - SkinLoader.softKeyLabels[6].getWidth() - SkinLoader.softKeyPos[0], SkinLoader.softKeyPos[1], 20);
                                    break;

                                case 4:
                                    if(self.downloadMenu.getPage() != 1)
                                    {
                                        graphics1.drawImage(SkinLoader.softKeyLabels[0], SkinLoader.softKeyPos[0], SkinLoader.softKeyPos[1], 20);
                                        graphics1.drawImage(SkinLoader.softKeyLabels[3], self.width - SkinLoader.softKeyLabels[3].getWidth() - SkinLoader.softKeyPos[0], SkinLoader.softKeyPos[1], 20);
                                    } else
                                    {
                                        graphics1.drawImage(SkinLoader.softKeyLabels[0], SkinLoader.softKeyPos[0], SkinLoader.softKeyPos[1], 20);
                                        graphics1.drawImage(SkinLoader.softKeyLabels[6], self.width - SkinLoader.softKeyLabels[6].getWidth() - SkinLoader.softKeyPos[0], SkinLoader.softKeyPos[1], 20);
                                    }
                                    break;

                                case 5:
                                    if(AppState.resourceLoader.isIdle())
                                        graphics1.drawImage(SkinLoader.softKeyLabels[3], self.width - SkinLoader.softKeyLabels[3].getWidth() - SkinLoader.softKeyPos[0], SkinLoader.softKeyPos[1], 20);
                                    else
                                    if(AppState.resourceLoader.isFailed())
                                        graphics1.drawImage(SkinLoader.softKeyLabels[4], SkinLoader.softKeyPos[0], SkinLoader.softKeyPos[1], 20);
                                    else
                                        graphics1.drawImage(SkinLoader.softKeyLabels[2], self.width - SkinLoader.softKeyLabels[2].getWidth() - SkinLoader.softKeyPos[0], SkinLoader.softKeyPos[1], 20);
                                    break;

                                case 6:
                                    if(AppState.appController.getPageIndex() < 0)
                                    {
                                        if(AppState.appController.isIdle())
                                        {
                                            graphics1.drawImage(SkinLoader.softKeyLabels[0], SkinLoader.softKeyPos[0], SkinLoader.softKeyPos[1], 20);
                                            graphics1.drawImage(SkinLoader.softKeyLabels[6], self.width - SkinLoader.softKeyLabels[6].getWidth() - SkinLoader.softKeyPos[0], SkinLoader.softKeyPos[1], 20);
                                        } else
                                        if(AppState.appController.hasError())
                                            graphics1.drawImage(SkinLoader.softKeyLabels[4], SkinLoader.softKeyPos[0], SkinLoader.softKeyPos[1], 20);
                                        else
                                        if(!AppState.appController.isPopupShown() && !AppState.appController.isLoading())
                                            graphics1.drawImage(SkinLoader.softKeyLabels[2], self.width - SkinLoader.softKeyLabels[2].getWidth() - SkinLoader.softKeyPos[0], SkinLoader.softKeyPos[1], 20);
                                    } else
                                    if(AppState.appController.isIdle())
                                    {
                                        graphics1.drawImage(SkinLoader.softKeyLabels[0], SkinLoader.softKeyPos[0], SkinLoader.softKeyPos[1], 20);
                                        graphics1.drawImage(SkinLoader.softKeyLabels[3], self.width - SkinLoader.softKeyLabels[3].getWidth() - SkinLoader.softKeyPos[0], SkinLoader.softKeyPos[1], 20);
                                    } else
                                    if(AppState.appController.hasError())
                                        graphics1.drawImage(SkinLoader.softKeyLabels[4], SkinLoader.softKeyPos[0], SkinLoader.softKeyPos[1], 20);
                                    else
                                    if(!AppState.appController.isPopupShown() && !AppState.appController.isLoading())
                                        graphics1.drawImage(SkinLoader.softKeyLabels[2], self.width - SkinLoader.softKeyLabels[2].getWidth() - SkinLoader.softKeyPos[0], SkinLoader.softKeyPos[1], 20);
                                    break;

                                case 7:
                                    if(!self.settingsScreen.resetPending)
                                        if(self.settingsScreen.alarmEnabled)
                                        {
                                            graphics1.drawImage(SkinLoader.softKeyLabels[4], SkinLoader.softKeyPos[0], SkinLoader.softKeyPos[1], 20);
                                            graphics1.drawImage(SkinLoader.softKeyLabels[2], self.width - SkinLoader.softKeyLabels[2].getWidth() - SkinLoader.softKeyPos[0], SkinLoader.softKeyPos[1], 20);
                                        } else
                                        if(self.settingsScreen.sleepEnabled)
                                        {
                                            graphics1.drawImage(SkinLoader.softKeyLabels[4], SkinLoader.softKeyPos[0], SkinLoader.softKeyPos[1], 20);
                                            graphics1.drawImage(SkinLoader.softKeyLabels[2], self.width - SkinLoader.softKeyLabels[2].getWidth() - SkinLoader.softKeyPos[0], SkinLoader.softKeyPos[1], 20);
                                        } else
                                        if(!self.settingsScreen.sleepArmed && !self.settingsScreen.alarmArmed)
                                        {
                                            graphics1.drawImage(SkinLoader.softKeyLabels[9], SkinLoader.softKeyPos[0], SkinLoader.softKeyPos[1], 20);
                                            graphics1.drawImage(SkinLoader.softKeyLabels[3], self.width - SkinLoader.softKeyLabels[3].getWidth() - SkinLoader.softKeyPos[0], SkinLoader.softKeyPos[1], 20);
                                        } else
                                        {
                                            graphics1.drawImage(SkinLoader.softKeyLabels[4], SkinLoader.softKeyPos[0], SkinLoader.softKeyPos[1], 20);
                                            graphics1.drawImage(SkinLoader.softKeyLabels[2], self.width - SkinLoader.softKeyLabels[2].getWidth() - SkinLoader.softKeyPos[0], SkinLoader.softKeyPos[1], 20);
                                        }
                                    break;

                                case 10:
                                    graphics1.drawImage(SkinLoader.softKeyLabels[0], SkinLoader.softKeyPos[0], SkinLoader.softKeyPos[1], 20);
                                    graphics1.drawImage(SkinLoader.softKeyLabels[3], self.width - SkinLoader.softKeyLabels[3].getWidth() - SkinLoader.softKeyPos[0], SkinLoader.softKeyPos[1], 20);
                                    break;
                                }
                            }
                    } else
                    {
                        graphics1.drawImage(SkinLoader.softKeyLabels[1], SkinLoader.softKeyPos[0], SkinLoader.softKeyPos[1], 20);
                        graphics1.drawImage(SkinLoader.softKeyLabels[2], self.width - SkinLoader.softKeyLabels[2].getWidth() - SkinLoader.softKeyPos[0], SkinLoader.softKeyPos[1], 20);
                    }
                graphics1.setFont(SkinLoader.fonts[26]);
                if(AppState.popupOpen)
                {
                    Graphics graphics2 = graphics1;
                    if(++AppState.menuIndex <= 5)
                        graphics2.drawImage(SkinLoader.keyHintImage, self.width / 2, self.height - SkinLoader.topBar.getHeight() / 2, 3);
                    else
                    {
                        graphics2.setColor(0xffffff);
                        graphics2.drawString("\u6309\"5\"", self.width / 2, self.height - (SkinLoader.topBar.getHeight() + SkinLoader.fontHeights[26]) / 2, 17);
                    }
                    if(AppState.menuIndex >= 10)
                        AppState.menuIndex = 0;
                } else
                if(AppState.midiReady)
                {
                    AppState.currentScreen.paint(graphics1, 0, 0);
                } else
                if(self.audio.getCurrentList() != null && self.audio.getCachedDuration() > 0L && (CommonUtils.microsToSeconds(self.audio.getMediaTime()) == 5L || CommonUtils.microsToSeconds(self.audio.getMediaTime()) == CommonUtils.microsToSeconds(self.audio.getCachedDuration()) - 15L || CommonUtils.microsToSeconds(self.audio.getMediaTime()) == CommonUtils.microsToSeconds(self.audio.getCachedDuration()) / 2L))
                    CommonUtils.showAlert(AppState.songUrls[10], 150);
                else
                {
                    graphics1.setClip(0, 0, self.width, self.height);
                    graphics1.setColor(0xffffff);
                    graphics1.drawString(CommonUtils.getCurrentTime(), SkinLoader.clockPos[0], SkinLoader.clockPos[1], 33);
                }
                graphics1.setClip(0, 0, self.width, self.height);
                AppState.songList.paint(self.screenGraphics, 0, self.height - SkinLoader.bottomBar.getHeight(), SkinLoader.menuStyle[3], 1);
                if(AppState.settingsScreen.hasItems())
                {
                    if(AppState.scrollSpeed != 2)
                        AppState.taskDone = true;
                    AppState.settingsScreen.paint(self.screenGraphics, SkinLoader.noticeParams[3], SkinLoader.noticeParams[4], SkinLoader.dialogBox.getWidth(), SkinLoader.dialogBox.getHeight());
                    // state 1 slides the notice in, state 3 slides it out
                    if(AppState.settingsScreen.getFirst().slideState == 1)
                    {
                        if(AppState.settingsScreen.getFirst().slideOffset > 0)
                        {
                            int step = SkinLoader.dialogBox.getHeight() * 80 / 100;
                            if(AppState.settingsScreen.getFirst().slideOffset >= step)
                                AppState.settingsScreen.getFirst().slideOffset -= step;
                            else
                                AppState.settingsScreen.getFirst().slideOffset -= 3;
                            if(AppState.settingsScreen.getFirst().slideOffset < 0)
                                AppState.settingsScreen.getFirst().slideOffset = 0;
                            AppState.taskDone = true;
                        } else
                        {
                            AppState.settingsScreen.getFirst().slideState = 2;
                        }
                    }
                    if(AppState.settingsScreen.getFirst().slideState == 3)
                    {
                        if(AppState.settingsScreen.getFirst().slideOffset < SkinLoader.dialogBox.getHeight())
                        {
                            int step = SkinLoader.dialogBox.getHeight() * 80 / 100;
                            if(AppState.settingsScreen.getFirst().slideOffset < step)
                                AppState.settingsScreen.getFirst().slideOffset += step;
                            else
                                AppState.settingsScreen.getFirst().slideOffset += 20;
                            AppState.taskDone = true;
                        } else
                        {
                            AppState.settingsScreen.getFirst().slideState = 4;
                            AppState.settingsScreen.removeTop();
                        }
                    }
                } else
                if(AppState.listScreen.active)
                    AppState.listScreen.paint(self.screenGraphics, 0, self.height - SkinLoader.bottomBar.getHeight() - 60, self.width, 60);
                else
                if(AppState.exitRequested)
                {
                    if(AppState.scrollSpeed != 2)
                        AppState.taskDone = true;
                    self.downloadMenu.paintOverlay(self.screenGraphics);
                } else
                if(AppState.retryCount == 0 && !AppState.transparent)
                {
                    if(AppState.hasError)
                    {
                        if(AppState.scrollSpeed != 2)
                            AppState.taskDone = true;
                        self.screenGraphics.setClip(0, 0, self.width, AppState.listIndex - SkinLoader.bottomBar.getHeight());
                        self.downloadMenu.paintTitle(self.screenGraphics);
                        self.screenGraphics.setClip(0, 0, self.width, self.height);
                        if(AppState.screenHeight == 1)
                        {
                            if(AppState.screenWidth > 0)
                            {
                                int step = SkinLoader.dialogBox.getHeight() * 80 / 100;
                                if(AppState.screenWidth >= step)
                                    AppState.screenWidth -= step;
                                else
                                    AppState.screenWidth -= 3;
                                if(AppState.screenWidth < 0)
                                    AppState.screenWidth = 0;
                                AppState.taskDone = true;
                            } else
                            {
                                AppState.screenHeight = 2;
                            }
                        }
                        if(AppState.screenHeight == 3)
                        {
                            if(AppState.screenWidth < SkinLoader.dialogBox.getHeight())
                            {
                                int step = SkinLoader.dialogBox.getHeight() * 80 / 100;
                                if(AppState.screenWidth < step)
                                    AppState.screenWidth += step;
                                else
                                    AppState.screenWidth += 20;
                                AppState.taskDone = true;
                            } else
                            {
                                AppState.screenHeight = 4;
                                AppState.hasError = false;
                            }
                        }
                    }
                } else
                {
                    AppState.taskDone = true;
                    Graphics graphics2 = self.screenGraphics;
                    int width = SkinLoader.dialogBox.getWidth();
                    int height = SkinLoader.dialogBox.getHeight();
                    int x0 = SkinLoader.dialogParams[3];
                    int y0 = SkinLoader.dialogParams[4];
                    CommonUtils.drawImage(SkinLoader.dialogBox, x0, y0, graphics2);
                    Font font;
                    int lineHeight = (font = SkinLoader.fonts[SkinLoader.dialogParams[0]]).getHeight();
                    graphics2.setFont(font);
                    int textX = x0 + (width >> 1);
                    graphics2.setColor(SkinLoader.dialogParams[1]);
                    String txt = "";
                    switch(AppState.retryCount)
                    {
                    case 1:
                        txt = AppState.songNames[36];
                        break;

                    case 2:
                        txt = AppState.songNames[37];
                        break;

                    case 3:
                        txt = AppState.songNames[38];
                        break;

                    case 4:
                        txt = AppState.songNames[39];
                        break;
                    }
                    graphics2.drawString(txt, SkinLoader.dialogParams[5], SkinLoader.dialogParams[6], SkinLoader.dialogParams[7]);
                    int textY = y0 + (height - lineHeight >> 1);
                    graphics2.setColor(SkinLoader.dialogParams[2]);
                    graphics2.setClip(SkinLoader.dialogParams[8], SkinLoader.dialogParams[9], SkinLoader.dialogParams[10], SkinLoader.dialogParams[11]);
                    String txt2 = "";
                    switch(AppState.retryCount)
                    {
                    case 1:
                        if(AppState.transparent)
                        {
                            if(AppState.bgLoaded)
                                txt2 = AppState.songNames[41];
                            else
                                txt2 = AppState.songNames[42];
                        } else
                        {
                            txt2 = AppState.songNames[43];
                        }
                        break;

                    case 2:
                        txt2 = AppState.songNames[44];
                        break;

                    case 3:
                        txt2 = AppState.songNames[45];
                        break;

                    case 4:
                        txt2 = AppState.songNames[46];
                        break;
                    }
                    graphics2.drawString(txt2, textX, textY, 33);
                    int nextY = textY + lineHeight;
                    switch(AppState.retryCount)
                    {
                    case 1:
                        int y5 = nextY + (SkinLoader.dialogParams[4] + height - nextY - (lineHeight << 1) >> 1);
                        graphics2.drawString((new StringBuffer(String.valueOf(AppState.songNames[63]))).append(AppState.widthPx).toString(), textX, y5, 33);
                        int y6 = y5 + lineHeight;
                        graphics2.drawString((new StringBuffer(String.valueOf(AppState.songNames[64]))).append(AppState.heightPx - AppState.posX).toString(), textX, y6, 33);
                        nextY = y6 + lineHeight;
                        graphics2.drawString((new StringBuffer(String.valueOf(AppState.songNames[65]))).append(AppState.marginX - AppState.posY).toString(), textX, nextY, 33);
                        break;
                    }
                    graphics2.setClip(x0, nextY, self.width, self.height);
                    if(AppState.retryCount == 1)
                        if(AppState.transparent)
                        {
                            graphics2.drawImage(SkinLoader.softKeyLabels[4], SkinLoader.softKeyPos[0], SkinLoader.softKeyPos[1], 20);
                        } else
                        {
                            graphics2.drawImage(SkinLoader.softKeyLabels[2], self.width - SkinLoader.softKeyLabels[2].getWidth() - SkinLoader.softKeyPos[0], SkinLoader.softKeyPos[1], 20);
                        }
                }
                Notifier.paint(self.screenGraphics);
            } else
            if(AppState.settingsScreen.hasItems())
            {
                if(AppState.scrollSpeed != 2)
                    AppState.taskDone = true;
                AppState.settingsScreen.paint(self.screenGraphics, 0, 90, SkinLoader.dialogBox.getWidth(), SkinLoader.dialogBox.getHeight());
            }
            if(AppState.skinLoaded)
            {
                if(!self.threadStarted && !self.backlightOff)
                {
                    self.threadStarted = true;
                    (new Thread(new DelayedFlagTask(self))).start();
                }
                if(!self.transitioning && AppState.backgroundImage != null)
                    ImageUtils.tileImage(self.screenGraphics, AppState.backgroundImage, 0, 0, AppState.itemsPerPage, AppState.rowCount, 16, 20, 0, 0, AppState.selectedIndex, AppState.listIndex);
                if(self.backlightOff)
                    DeviceControl.setLights(0, 0);
                else
                    DeviceControl.setLights(0, 80);
            }
            Notifier.paint(self.screenGraphics);
        }
    }

    public final void drawFrame(Graphics graphics) {
        if(overlayActive)
        {
            graphics.setColor(255);
            return;
        }
        graphics.setColor(0);
        graphics.setClip(0, 0, width, height);
        graphics.fillRect(0, 0, width, height);
        switch (screen) {
            case 1:
                mainMenu.paintBackground(graphics);
                break;
            case 2:
                playlistMenu.paintBackground(graphics, transitioning);
                break;
            case 3:
                lyricsScreen.paintBackground(graphics, transitioning);
                break;
            case 4:
                downloadMenu.paintBackground(graphics, transitioning);
                break;
            case 5:
                AppState.resourceLoader.drawBackground(graphics, transitioning);
                break;
            case 6:
                AppState.appController.paintBackdrop(graphics, transitioning);
                break;
            case 7:
                settingsScreen.paintBackground(graphics);
                break;
            case 8:
                searchScreen.paintBackground(graphics);
                break;
            case 10:
                fileScreen.paintBackground(graphics, transitioning);
                break;
            default:
                break;
        }
        if(screen != 1)
        {
            if(screen != 7 && screen != 8)
            {
                Graphics graphics1 = graphics;
                MainCanvas self = this;
                CommonUtils.drawImage(SkinLoader.topBar, 0, 0, graphics1);
                if(self.screen == 6 && !AppState.appController.isOpen())
                {
                    AppState.appController.paintTitle(graphics1);
                } else
                {
                    switch(self.screen)
                    {
                    case 2:
                        graphics1.drawImage(SkinLoader.screenTitles[0], 0, 0, 20);
                        break;

                    case 3:
                        graphics1.drawImage(SkinLoader.screenTitles[1], 0, 0, 20);
                        break;

                    case 4:
                    case 5:
                        graphics1.drawImage(SkinLoader.screenTitles[2], 0, 0, 20);
                        break;

                    case 6:
                        graphics1.drawImage(SkinLoader.screenTitles[3], 0, 0, 20);
                        break;

                    case 10:
                        graphics1.setColor(0xffffff);
                        graphics1.drawString("\u0417\u0430\u0433\u0440\u0443\u0437\u043A\u0430 \u0444\u0430\u0439\u043B\u0430", self.width / 2, 25, 33);
                        break;
                    }
                }
            }
            CommonUtils.drawImage(SkinLoader.bottomBar, SkinLoader.bottomBarPos[0], SkinLoader.bottomBarPos[1], graphics);
        }
    }

    private void drawContent(Graphics graphics)
    {
        if(overlayActive)
        {
            graphics.setColor(255);
            graphics.fillRect(0, 0, width, SkinLoader.bottomBarPos[1]);
            AppState.promptScreen.draw(graphics);
            return;
        }
        if(AppState.formEditable)
        {
            settingsScreen.paintSleepEditor(bufferGraphics, SkinLoader.fonts[SkinLoader.noticeParams[0]]);
            return;
        }
        switch(screen)
        {
        case 1:
            mainMenu.paintMenu(graphics);
            break;

        case 2:
            playlistMenu.paintMenu(graphics, transitioning);
            break;

        case 3:
            lyricsScreen.paintMenu(graphics, transitioning);
            Graphics graphics1 = graphics;
            MainCanvas self = this;
            if(AppState.titleScrollReset)
            {
                AppState.titleScrollReset = false;
                self.lineOffset = 0;
                self.scrollOffset = 0;
                self.scrollLeft = true;
                self.pauseCounter = 0;
                self.scrollTimer = 0;
                self.lineIndex = 0;
            }
            if(self.audio.getCurrentSong() != null)
            {
                self.title = self.audio.getCurrentSong().getName();
                self.subtitle = self.audio.getCurrentTitle();
                self.title = (new StringBuffer(String.valueOf(AppState.songNames[49]))).append(self.title).toString();
                self.subtitle = (new StringBuffer(String.valueOf(AppState.songNames[50]))).append(self.subtitle).toString();
                // the first line is repeated so the vertical scroll wraps around smoothly
                self.lines = (new String[] {
                    self.title, self.subtitle, self.title
                });
                Font font = SkinLoader.fonts[SkinLoader.titleStyle[0]];
                graphics1.setFont(font);
                graphics1.setColor(SkinLoader.titleStyle[1]);
                int x = SkinLoader.titleStyle[2];
                int y = SkinLoader.titleStyle[3];
                int w = SkinLoader.titleStyle[4];
                int lineHeight = font.getHeight();
                graphics1.setClip(x, y + 1, w, lineHeight - 1);
                for(int idx = 0; idx < 3; idx++)
                {
                    int stringWidth;
                    if((stringWidth = font.stringWidth(self.lines[idx])) > w)
                    {
                        if(idx == self.lineIndex && self.scrollTimer++ > self.repeatDelay)
                            if(self.scrollLeft)
                            {
                                self.scrollOffset -= self.scrollStep;
                                if(-self.scrollOffset >= stringWidth - w + 10)
                                {
                                    self.scrollOffset = -(stringWidth - w + 10);
                                    self.scrollLeft = !self.scrollLeft;
                                    self.scrollTimer = 0;
                                }
                            } else
                            {
                                self.scrollOffset += self.scrollStep;
                                if(self.scrollOffset >= 0)
                                {
                                    self.scrollOffset = 0;
                                    self.scrollLeft = !self.scrollLeft;
                                    self.scrollTimer = 0;
                                }
                            }
                        graphics1.drawString(self.lines[idx], x + 2 + self.scrollOffset, y + (idx - self.lineIndex) * lineHeight - self.lineOffset, 20);
                    } else
                    {
                        graphics1.drawString(self.lines[idx], self.width >> 1, y + (idx - self.lineIndex + 1) * lineHeight - self.lineOffset, 33);
                    }
                }
                if(self.pauseCounter++ >= self.repeatDelay << 1 && self.scrollOffset == 0)
                {
                    self.scrollLeft = true;
                    self.scrollTimer = 0;
                    self.scrollOffset = 0;
                    if(self.lineOffset++ >= lineHeight)
                    {
                        self.pauseCounter = 0;
                        self.lineOffset = 0;
                        self.lineIndex++;
                    }
                    if(self.lineIndex >= 2)
                        self.lineIndex = 0;
                }
                self.nowPlaying = self.audio.getNowPlayingText();
            } else
            {
                self.nowPlaying = null;
            }
            if(self.nowPlaying != null)
            {
                graphics1.setClip(0, 0, self.width, self.height);
                graphics1.setFont(SkinLoader.fonts[SkinLoader.infoStyle[0]]);
                graphics1.setColor(SkinLoader.infoStyle[1]);
                graphics1.drawString(self.nowPlaying, self.width - SkinLoader.infoStyle[2] - SkinLoader.fonts[SkinLoader.infoStyle[0]].stringWidth(self.nowPlaying), SkinLoader.infoStyle[3], 20);
            }
            break;

        case 4:
            downloadMenu.paintContent(graphics, transitioning);
            break;

        case 5:
            AppState.resourceLoader.paintScreen(graphics, transitioning);
            break;

        case 6:
            AppState.appController.paintScreen(graphics, transitioning);
            break;

        case 7:
            settingsScreen.paintMenu(graphics);
            break;

        case 8:
            searchScreen.paint(graphics);
            break;

        case 10:
            fileScreen.paintMenu(graphics, transitioning);
            break;
        }
        if(screen != 8 && screen != 7)
            drawProgressBar(graphics);
    }

    protected final void showNotify() {
        AppState.taskDone = true;
    }

    protected final void hideNotify() {
        if(AppState.progressVisible && AppState.underlined && screen == 1)
        {
            ((Object) mainMenu).getClass();
        }
    }

    public final void pausePlayback() {
        KuGouPlayer.initialized = audio.isStarted();
        audio.pause();
    }

    public final void resumePlayback() {
        if(KuGouPlayer.initialized)
            audio.play();
        AppState.taskDone = true;
        AppState.routeReady = true;
    }

    protected final void keyPressed(int key) {
        touched = true;
        backlightOff = false;
        if(overlayActive)
        {
            if(AppState.songList.isEnabled())
            {
                if(AppState.songList.isEnabled())
                {
                    if(key == -1)
                    {
                        AppState.songList.moveUp();
                        return;
                    }
                    if(key == -2)
                    {
                        AppState.songList.moveDown();
                        return;
                    }
                    if(key == -5 || key == -6)
                    {
                        MenuNode node = AppState.songList.getCurrent();
                        if(!AppState.songList.enter() && node.isCheckable())
                            AppState.songList.toggleMark();
                        AppState.songList.setEnabled(false);
                        return;
                    }
                    if(key == -7)
                    {
                        AppState.songList.setEnabled(false);
                        return;
                    }
                    if(key == -4 && AppState.songList.getCurrent().getChildCount() > 0)
                    {
                        AppState.songList.enter();
                        return;
                    }
                    if(key == -3)
                        AppState.songList.back();
                }
                return;
            }
            if(key == -6)
            {
                AppState.songList.setEnabled(true);
                return;
            }
            if(key == -7)
            {
                savedPosition = AppState.promptScreen.getBandLevels();
                if(AppState.formData != null)
                    AppState.songList.loadData(AppState.formData, 26);
                AppState.routeReady = true;
                overlayActive = false;
                return;
            } else
            {
                AppState.promptScreen.adjustBand(key);
                return;
            }
        }
        if(AppState.formEditable)
        {
            settingsScreen.handleSleepEditorKey(key);
            return;
        }
        if(AppState.skinLoaded && key != 42)
        {
            if(Notifier.count() == 0)
            {
                Notifier.clear();
                Notifier.post("\u0417\u0430\u043C\u043E\u043A,\u0441\u043D\u044F\u0442\u0438\u0435**");
            }
            return;
        }
        if(key == 42)
        {
            if(++AppState.labelIndex >= 2)
                if(AppState.skinLoaded)
                {
                    AppState.skinLoaded = false;
                    Notifier.post("\u041E\u0442\u043A\u0440\u044B\u0442\u043E");
                } else
                {
                    AppState.skinLoaded = true;
                    Notifier.clear();
                    Notifier.post("\u0417\u0430\u043C\u043E\u043A,\u0441\u043D\u044F\u0442\u0438\u0435**");
                }
            AppState.labelCount = 0;
            return;
        }
        heldKey = key;
        pressedKey = key;
        holdTicks = 0;
        lastKey = 0;
        AppState.pageCount = 0;
        if(AppState.settingsScreen.hasItems())
        {
            AppState.settingsScreen.handleKey(key);
            return;
        }
        if(AppState.retryCount == 1 && AppState.transparent && (key == -6 || key == -5))
        {
            AppState.retryCount = 0;
            AppState.bgLoaded = false;
            AppState.transparent = false;
            AppState.posX = 0;
            return;
        }
        if(AppState.retryCount == 1 && key == -7)
        {
            AppState.bgLoaded = true;
            return;
        }
        if(!transitioning && AppState.retryCount == 0)
        {
            if(AppState.listScreen.active)
            {
                if(AppState.listScreen.downloading)
                {
                    if(key == -7)
                    {
                        AppState.listScreen.markStopped();
                        AppState.taskDone = true;
                        return;
                    } else
                    {
                        AppState.listScreen.handleKey(key);
                        return;
                    }
                }
                if(key != -6 && key != -5)
                {
                    if(key == -7)
                    {
                        AppState.listScreen.showTrackEditorDummy();
                        return;
                    } else
                    {
                        AppState.listScreen.showEditForm(KuGouPlayer.display, this);
                        return;
                    }
                } else
                {
                    AppState.listScreen.startDownload();
                    return;
                }
            }
            if(!AppState.hasError && !AppState.exitRequested && screen != 1 && screen != 7 && screen != 8)
            {
                if(AppState.songList.isEnabled())
                {
                    if(key == -7)
                    {
                        AppState.taskFailed = false;
                        AppState.routeReady = true;
                        AppState.songList.setEnabled(false);
                        return;
                    }
                } else
                {
                    if(screen == 4 || screen == 5 || screen == 6 || screen == 10 ? key == -37 || key == 56 : key == -2 || key == -37 || key == 56)
                    {
                        if(!AppState.dirty)
                        {
                            AppState.dirty = true;
                            return;
                        }
                        AppState.totalTracks = Math.max(0, AppState.totalTracks - 10);
                        audio.setVolume(AppState.totalTracks);
                        AppState.songCount = 1;
                        return;
                    }
                    if(screen == 4 || screen == 5 || screen == 6 || screen == 10 ? key == -36 || key == 50 : key == -1 || key == -36 || key == 50)
                    {
                        if(!AppState.dirty)
                        {
                            AppState.dirty = true;
                            return;
                        }
                        AppState.totalTracks = Math.min(100, AppState.totalTracks + 10);
                        audio.setVolume(AppState.totalTracks);
                        AppState.songCount = 2;
                        return;
                    }
                    if(AppState.dirty)
                    {
                        if(audio.isStarted())
                            AppState.totalTracks = audio.getVolume();
                        AppState.dirty = false;
                    }
                    if(key == 35)
                    {
                        if(audio.getCurrentList() != null)
                            AppState.listScreen.showSongInfo(audio.getCurrentSong(), audio);
                    } else
                    if(key == 53)
                    {
                        if(AppState.popupOpen)
                        {
                            AppState.settingsScreen.addItem(AppState.pendingNotice);
                            AppState.menuIndex = 0;
                            SettingsStore.saveAnnounce(AppState.currentTitle);
                            AppState.popupOpen = false;
                            return;
                        }
                        if(screen == 3)
                        {
                            AppState.sdCardPresent = true;
                            AppState.downloadRetries = 0;
                            ((Canvas) this).repaint();
                        }
                        if(audio.getCurrentSong() == null)
                        {
                            audio.selectList("allmusic*", 0);
                            audio.playAt(0);
                        } else
                        {
                            audio.togglePause();
                        }
                        markActive();
                        AppState.taskDone = true;
                    } else
                    if(key != -3 && key != 55)
                    {
                        if(key == -4 || key == 57)
                        {
                            if(screen != 10)
                            {
                                menuIndex = 1;
                                layoutPending = true;
                            }
                        } else
                        if((screen != 4 || downloadMenu.getPage() == 1) && screen != 5 && (screen != 6 || AppState.appController.getPageIndex() < 0 && AppState.appController.isIdle()) && screen != 10 && key == -7)
                        {
                            AppState.settingsScreen.addPreset(12);
                            return;
                        }
                    } else
                    if(screen != 10)
                    {
                        menuIndex = 0;
                        layoutPending = true;
                    }
                }
            }
            if(key == 48 && screen != 7 && screen != 8)
            {
                AppState.settingsScreen.addPreset(24);
                return;
            }
            switch (screen) {
                case 1:
                    return;
                case 2:
                    playlistMenu.queueCommand(key);
                    return;
                case 3:
                    lyricsScreen.queueAction(key);
                    return;
                case 4:
                    downloadMenu.queueCommand(key);
                    return;
                case 5:
                    AppState.resourceLoader.setPending(key);
                    return;
                case 6:
                    AppState.appController.setScrollTarget(key);
                    return;
                case 7:
                    settingsScreen.queueKey(key);
                    return;
                case 8:
                    searchScreen.queueKey(key);
                    return;
                case 10:
                    fileScreen.queueKey(key);
                default:
                    return;
            }
        }
    }

    protected final void keyRepeated(int key) {
    }

    protected final void keyReleased(int key) {
        if(holdTicks < AppState.textAlign)
            releasedKey = pressedKey;
        queuedKey = lastKey;
        lastKey = 0;
        holdTicks = 0;
        pressedKey = 0;
        switch (screen) {
            case 2:
                playlistMenu.commitCommand();
                break;
            case 3:
                lyricsScreen.commitAction();
                break;
            case 4:
                downloadMenu.commitCommand();
                break;
            case 5:
                AppState.resourceLoader.commitPending();
                break;
            case 6:
                AppState.appController.resetScrollTarget();
                break;
            case 7:
                settingsScreen.releaseKey();
                break;
            case 8:
                searchScreen.flushKey();
                break;
            case 10:
                fileScreen.commitKey();
                break;
            default:
                break;
        }
        AppState.songCount = 0;
    }

    public final void setScreen(int newScreen) {
        if(newScreen != screen)
        {
            int oldScreen = screen;
            MainCanvas self = this;
            switch(oldScreen)
            {
            default:
                break;

            case 1:
                self.mainMenu.exit();
                break;

            case 2:
                self.playlistMenu.reset();
                break;

            case 3:
                self.lyricsScreen.exit();
                break;

            case 4:
                self.downloadMenu.exit();
                break;

            case 5:
                AppState.resourceLoader.exit();
                break;

            case 10:
                self.fileScreen.deactivate();
                break;
            }
            AppState.dirty = false;
            int target = newScreen;
            MainCanvas self1 = this;
            AppState.lyricsScreen.setListener(self1);
            switch(target)
            {
            case 1:
                self1.mainMenu.enter();
                break;

            case 2:
                PlayerScreen screenRef;
                PlayerScreen screenRef1 = screenRef = self1.playlistMenu;
                AppState.songList.setListener(screenRef1);
                AppState.songList.loadData(AppState.charWidths, SkinLoader.menuStyle[0]);
                LyricView.hexToBytes(AppState.sortKey);
                break;

            case 3:
                self1.lyricsScreen.enter();
                break;

            case 4:
                self1.downloadMenu.enter();
                break;

            case 5:
                AppState.resourceLoader.init();
                break;

            case 6:
                AppState.appController.show();
                break;

            case 7:
                self1.settingsScreen.show(self1.screen);
                break;

            case 8:
                self1.searchScreen.open(self1.screen);
                break;

            case 10:
                self1.fileScreen.activate(self1.screen);
                break;
            }
            screen = newScreen;
            if(screen != 7 && screen != 5 && screen != 8 && screen != 10)
                AppState.frameCounter = screen;
            AppState.routeReady = true;
        }
    }

    private void startSlide(boolean left)
    {
        if(!transitioning)
        {
            slideLeft = left;
            slideX = left ? -(width >> 1) : width >> 1;
            slideY = 0;
            transitioning = true;
        }
    }

    public final void onItemAction(ScrollablePanel panel, int key)
    {
        clearKeys();
        String caption;
        if((caption = panel.getTitle()).equals("\u0417\u0430\u0433\u0440\u0443\u0437\u043A\u0430 \u0437\u0430\u0432\u0435\u0440\u0448\u0435\u043D\u0430"))
        {
            if(panel.hasRightLabel())
                if(key == -6 || key == -5)
                {
                    AppState.settingsScreen.removeTop();
                    return;
                }
                else
                if(key == -7)
                {
                    AppState.settingsScreen.removeTop();
                    AppState.listScreen.setSongText((String)null);
                    AppState.listScreen.startDownload();
                    AppState.currentUrl = null;
                    AppState.taskDone = true;
                    return;
                }
        } else
        if(caption.equals("\u6E29\u99A8\u63D0\u793A"))
        {
            if(panel.hasRightLabel())
                if(key == -6 || key == -5)
                {
                    AppState.settingsScreen.removeTop();
                    AppState.formChanged = true;
                    AppState.optionFlags[0] = AppState.formChanged;
                    // remember the current settings before switching them off
                    AppState.formSaved = AppState.keyTones;
                    AppState.formError = AppState.displayMode;
                    AppState.formValid = AppState.updateNeeded;
                    AppState.formBusy = AppState.vibrateEnabled;
                    AppState.formPage = AppState.formRows;
                    AppState.keyTones = false;
                    AppState.optionFlags[2] = AppState.keyTones;
                    AppState.displayMode = 2;
                    AppState.updateNeeded = false;
                    AppState.menuScreen.setEnabled(false);
                    AppState.vibrateEnabled = false;
                    if(AppState.formRows != 0)
                        AppState.formRows = Math.min(AppState.formRows, 60);
                    else
                        AppState.formRows = 60;
                    if(AppState.formRows != 0)
                        DeviceControl.setLights(0, AppState.formRows);
                    SkinLoader.loadBackground(true);
                    if(AppState.formData != null)
                        AppState.songList.loadData(AppState.formData, 26);
                    return;
                }
                else
                if(key == -7)
                {
                    AppState.settingsScreen.removeTop();
                    return;
                }
        } else
        {
            if(panel.hasLeftLabel() && (key == -6 || key == -5))
            {
                AppState.settingsScreen.removeTop();
                if(panel.highlighted && panel.name != null)
                {
                    AppState.confirmText = panel.name;
                    AppState.confirmPending = true;
                } else
                if(panel.toString().equals(AppState.menuLabels[8][1]))
                    SettingsStore.saveSignCheck(false);
                else
                if(panel.toString().equals((new StringBuffer("\u60A8\u6709")).append(AppState.lyricsScreen.getItemCount()).append("\u9996\u6B4C\u66F2\u672A\u4E0B\u8F7D\u5B8C\u6210\uFF0C\u662F\u5426\u6062\u590D\u7EE7\u7EED\u4E0B\u8F7D?").toString()))
                {
                    KuGouPlayer.mainCanvas.setScreen(10);
                    AppState.lyricsScreen.reselectItem();
                } else
                if(panel.toString().equals(AppState.menuLabels[12][1]))
                    AppState.paused = false;
                else
                if(panel.toString().equals(AppState.menuLabels[7][1]))
                    showTrackEditor(audio.getCurrentSong());
                else
                if(panel.toString().equals(AppState.menuLabels[11][1]))
                {
                    int same = 1;
                    for(int idx = 0; idx < AppState.emptyKeyBytes.length; idx++)
                        if(AppState.emptyKeyBytes[idx] != AppState.keyBuffer[idx])
                        {
                            same = 0;
                            break;
                        }

                    if(same != 0)
                        mainMenu.setState(2);
                    else
                        AppState.paused = false;
                } else
                if(panel.toString().equals(AppState.menuLabels[14][1]))
                {
                    AppState.keypadLocked = false;
                    try
                    {
                        ApiUrls.getFeedbackUrl();
                    }
                    catch(ConnectionNotFoundException ex)
                    {
                        AppState.settingsScreen.addPreset(9);
                    }
                } else
                if(panel.toString().equals(AppState.menuLabels[17][1]))
                {
                    try
                    {
                        if(AppState.updateUrl != null)
                            ApiUrls.openPlatformUrl(AppState.updateUrl, KuGouPlayer.instance);
                    }
                    catch(ConnectionNotFoundException ex)
                    {
                        AppState.settingsScreen.addPreset(9);
                    }
                    AppState.keyHeld = false;
                    AppState.keyRepeat = false;
                } else
                if(panel.toString().equals(AppState.menuLabels[18][1]))
                    AppState.paused = false;
                else
                if(panel.toString().equals(AppState.menuLabels[23][1]))
                    AppState.paused = false;
                else
                if(panel.toString().equals("\u0412\u043A\u043B\u044E\u0447\u0435\u043D\u0438\u0435 \u0431\u0443\u0434\u0438\u043B\u044C\u043D\u0438\u043A\u0430"))
                {
                    if(AppState.mediaPlayer != null)
                        AppState.mediaPlayer.close();
                } else
                if(panel.toString().equals(AppState.menuLabels[24][1]))
                    KuGouPlayer.display.setCurrent((Displayable)null);
                else
                if(panel.toString().equals("\u5173\u95ED\u81EA\u52A8\u8054\u7F51\u540E\u6B4C\u8BCD\u5934\u50CF\u4E0B\u8F7D\u670D\u52A1\u5C06\u540C\u65F6\u5173\u95ED"))
                    settingsScreen.setTextsEnabled(false);
                else
                if(panel.toString().equals(AppState.menuLabels[28][1]))
                    AppState.resourceLoader.startLoading(true);
            } else
            if(panel.hasRightLabel() && key == -7)
            {
                AppState.settingsScreen.removeTop();
                if(panel.toString().equals(AppState.menuLabels[8][1]))
                    SettingsStore.saveSignCheck(true);
                else
                if(panel.toString().equals(AppState.menuLabels[14][1]))
                {
                    AppState.keypadLocked = false;
                    try
                    {
                        switch(AppState.volumeLevel)
                        {
                        case 0:
                            ApiUrls.openUrl(AppState.artistName);
                            break;

                        case 1:
                            ApiUrls.sendFeedback();
                            break;

                        case 2:
                            ApiUrls.startUpdateTask(24000, true);
                            break;

                        case 4:
                            ApiUrls.openPlatformUrl("http://portal.example/CommonInterface/Musiconline.aspx", KuGouPlayer.instance);
                            break;
                        }
                    }
                    catch(ConnectionNotFoundException ex)
                    {
                        AppState.settingsScreen.addPreset(9);
                    }
                } else
                if(panel.toString().equals(AppState.menuLabels[17][1]))
                {
                    AppState.keyHeld = false;
                    if(AppState.keyRepeat)
                        AppState.paused = false;
                } else
                if(panel.toString().equals("\u5173\u95ED\u81EA\u52A8\u8054\u7F51\u540E\u6B4C\u8BCD\u5934\u50CF\u4E0B\u8F7D\u670D\u52A1\u5C06\u540C\u65F6\u5173\u95ED"))
                    settingsScreen.refreshConnectOption();
            }
            AppState.taskDone = true;
        }
    }

    public final void resetScroll() {
        scrollOffset = 0;
        lineOffset = 0;
        scrollTimer = 0;
        pauseCounter = 0;
        scrollLeft = false;
    }

    public final void showTextInput(String title, MediaFile file)
    {
        form = new Form(title);
        TextField field;
        ((Item) (field = new TextField(AppState.songNames[51], AppState.songNames[52], 30, 0))).addCommand(new Command(AppState.songNames[17], 4, 0));
        ((Item) field).addCommand(new Command(AppState.songNames[53], 2, 0));
        ((Item) field).setItemCommandListener(new PlaylistNameListener2(this, field, file));
        form.append(field);
        clearKeys();
        KuGouPlayer.display.setCurrent(form);
    }

    public final void showEditField(String title, String original)
    {
        form = new Form(title);
        String initial;
        int width = (initial = CommonUtils.getBaseName(original)) != null && initial.length() >= 30 ? initial.length() : 30;
        TextField field;
        ((Item) (field = new TextField(AppState.songNames[51], initial, width, 0))).addCommand(new Command(AppState.songNames[17], 4, 0));
        ((Item) field).addCommand(new Command(AppState.songNames[53], 2, 0));
        ((Item) field).setItemCommandListener(new PlaylistNameListener3(this, field, initial, original));
        form.append(field);
        clearKeys();
        KuGouPlayer.display.setCurrent(form);
    }

    public final void showInputForm(String title, MediaFile file)
    {
        if(file == null)
            return;
        form = new Form(title);
        int width = file.getName() != null && file.getName().length() >= 30 ? file.getName().length() : 30;
        TextField field = new TextField(AppState.songNames[51], file.getName(), width, 0);
        ((Displayable) form).addCommand(new Command(AppState.songNames[17], 4, 0));
        ((Displayable) form).addCommand(new Command(AppState.songNames[53], 2, 0));
        ((Displayable) form).setCommandListener(new RenameCommandListener(this, field, file));
        form.append(field);
        clearKeys();
        KuGouPlayer.display.setCurrent(form);
    }

    public final void clearKeys()
    {
        lyricsScreen.exit();
        downloadMenu.exit();
        heldKey = 0;
        pressedKey = 0;
        releasedKey = 0;
        lastKey = 0;
        holdTicks = 0;
    }

    public final void showTrackEditor(MediaFile file)
    {
        String[] parts = DownloadMenu.getArtistAndTitle(file, true);
        Form editForm = new Form(AppState.songNames[57]);
        String first;
        int max = Math.max((first = parts[0]).length(), 15);
        TextField field = new TextField(AppState.songNames[58], first, max, 0);
        editForm.append(field);
        String second;
        int max1 = Math.max((second = parts[1]).length(), 15);
        TextField field1 = new TextField(AppState.songNames[59], second, max1, 0);
        editForm.append(field1);
        ((Displayable) editForm).addCommand(new Command(AppState.songNames[17], 4, 0));
        ((Displayable) editForm).addCommand(new Command(AppState.songNames[53], 2, 0));
        ((Displayable) editForm).setCommandListener(new ConfirmCommandListener(this, file, field, field1));
        clearKeys();
        KuGouPlayer.display.setCurrent(editForm);
    }

    private void drawProgressBar(Graphics graphics) {
        graphics.setClip(0, 0, width, height);
        if(AppState.dirty)
        {
            if(SkinLoader.volumeBackground != null)
                CommonUtils.drawImage(SkinLoader.volumeBackground, SkinLoader.volumeBackgroundPos[0], SkinLoader.volumeBackgroundPos[1], graphics);
            int step = 100 / SkinLoader.volumeBarParams[0];
            int filled = AppState.totalTracks / step + (AppState.totalTracks % step != 0 ? 1 : 0);
            int gap = SkinLoader.volumeBarParams[1];
            for(int idx = 0; idx < SkinLoader.volumeBarParams[0]; idx++)
                if(filled > idx)
                {
                    if(SkinLoader.volumeBarImages[1] != null)
                        if(SkinLoader.volumeBarParams[6] == 0)
                            graphics.drawImage(SkinLoader.volumeBarImages[1], SkinLoader.volumeBarParams[4] + idx * gap, SkinLoader.volumeBarParams[5], 20);
                        else
                            graphics.drawImage(SkinLoader.volumeBarImages[1], SkinLoader.volumeBarParams[4], SkinLoader.volumeBarParams[5] - idx * gap, 20);
                } else
                if(SkinLoader.volumeBarImages[0] != null)
                    if(SkinLoader.volumeBarParams[6] == 0)
                        graphics.drawImage(SkinLoader.volumeBarImages[0], SkinLoader.volumeBarParams[2] + idx * gap, SkinLoader.volumeBarParams[3], 20);
                    else
                        graphics.drawImage(SkinLoader.volumeBarImages[0], SkinLoader.volumeBarParams[2], SkinLoader.volumeBarParams[3] - idx * gap, 20);
            int iconA = 0;
            int iconB = 0;
            switch(AppState.songCount)
            {
            default:
                break;

            case 0:
                iconA = 2;
                iconB = 0;
                break;

            case 1:
                iconA = 3;
                iconB = 0;
                break;

            case 2:
                iconA = 2;
                iconB = 1;
                break;
            }
            if(SkinLoader.volumeIcons[iconA] != null && SkinLoader.volumeIcons[iconB] != null)
                if(SkinLoader.volumeBarParams[6] == 0)
                {
                    graphics.drawImage(SkinLoader.volumeIcons[iconA], SkinLoader.volumeIconPos[0], SkinLoader.volumeIconPos[1], 20);
                    graphics.drawImage(SkinLoader.volumeIcons[iconB], SkinLoader.volumeIconPos[2], SkinLoader.volumeIconPos[3], 20);
                } else
                {
                    graphics.drawImage(SkinLoader.volumeIcons[iconB], SkinLoader.volumeIconPos[0], SkinLoader.volumeIconPos[1], 20);
                    graphics.drawImage(SkinLoader.volumeIcons[iconA], SkinLoader.volumeIconPos[2], SkinLoader.volumeIconPos[3], 20);
                }
        }
    }

    public final void redraw() {
        AppState.taskDone = true;
        drawContent(bufferGraphics);
    }

    public final void playerUpdate(Player player, String event, Object data)
    {
        if(event == "deviceUnavailable")
            audio.playing = false;
        else
        if(event == "deviceAvailable")
        {
            audio.play();
            audio.seekTo(AppState.lastSyncTime);
        } else
        if(event == "started")
            audio.playing = true;
        else
        if(event == "stopped")
        {
            audio.playing = false;
            AppState.lastSyncTime = 0L;
        } else
        if(event == "endOfMedia")
        {
            audio.playing = false;
            AppState.lastSyncTime = 0L;
            if(!audio.isBuffering())
                needsRefresh = true;
        } else
        if(event == "closed")
        {
            audio.playing = false;
            AppState.menuScreen.setEnabled(false);
            AppState.playerScreen.setEnabled(true);
        }
        AppState.downloadScreen.setActive(audio.playing);
    }

    public final void onResult(DownloadRecord record)
    {
        String url;
        if((url = record.url).startsWith("file:///"))
            url = url.substring(8);
        MediaFile file = new MediaFile(url);
        audio.addSong(file);
        (downloadMenu).reloadPage();
        audio.saveDatabase();
    }

    static MusicLibrary getAudio(MainCanvas canvas)
    {
        return canvas.audio;
    }
}
