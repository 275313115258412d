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
        width = GlobalState.selectedIndex = ((Canvas) this).getWidth();
        height = GlobalState.listIndex = ((Canvas) this).getHeight();
        GlobalState.lastError = "max";
        GlobalState.downloadProgress = 1;
        buffer = Image.createImage(width, height);
        bufferGraphics = buffer.getGraphics();
        audio = new MusicLibrary();
        audio.setPlayerListener(this);
        GlobalState.menuScreen = new LyricView();
        GlobalState.playerScreen = new SingerImageLoader();
        GlobalState.searchScreen = new UpdateChecker();
        (GlobalState.lyricsScreen = new DownloadManager(3, 5, "kugoudownloadlist")).setListener(this);
        GlobalState.lyricsScreen.loadState();
        if(GlobalState.lyricsScreen.getItemCount() > 0)
            GlobalState.formVisible = true;
        mainMenu = new SplashScreen(audio);
        playlistMenu = new PlayerScreen(audio);
        lyricsScreen = new PlayerPanel(audio);
        downloadMenu = new PlaylistScreen(audio);
        settingsScreen = new SettingsScreen(audio);
        searchScreen = new AboutScreen(audio);
        fileScreen = new DownloadMenu(audio);
        GlobalState.appController = new RingtoneScreen(audio);
        GlobalState.resourceLoader = new NetworkListScreen();
        GlobalState.listScreen = new LyricsPanel();
        if(GlobalState.lyricsVisible)
        {
            (GlobalState.promptScreen = new Equalizer()).setScreenSize(width, height);
            GlobalState.promptScreen.initBands();
            savedPosition = RecordStores.loadCustomEq();
        }
        GlobalState.downloadScreen = new BarVisualizer(width, height);
        GlobalState.settingsScreen = new NoticeQueue(this);
        GlobalState.songList = new TreeMenu("\u4E3B\u83DC\u5355");
        (GlobalState.formIcons = new Image[2])[0] = ImageUtils.loadImage(new StringBuffer(String.valueOf(GlobalState.lastError)).append("/loading_off").toString());
        GlobalState.formIcons[1] = ImageUtils.loadImage(new StringBuffer(String.valueOf(GlobalState.lastError)).append("/loading_on").toString());
        Image image;
        Notifier.show(image = ImageUtils.loadImage(new StringBuffer(String.valueOf(GlobalState.lastError)).append("/popupTips_bg").toString()), (width - image.getWidth()) / 2, 0);
        GlobalState.currentScreen = new ScrollingText(GlobalState.layoutTable[GlobalState.downloadProgress - 1][0], GlobalState.layoutTable[GlobalState.downloadProgress - 1][1], GlobalState.layoutTable[GlobalState.downloadProgress - 1][2], GlobalState.layoutTable[GlobalState.downloadProgress - 1][3]);
        setScreen(1);
        GlobalState.dirty = false;
        GlobalState.pageCount = 0;
        new Thread(this).start();
    }

    public final void run() {
        GlobalState.paused = true;
        while(GlobalState.paused) 
        {
            long startMillis = System.currentTimeMillis();
            if(GlobalState.pauseRequested)
                if(!GlobalState.isSeeking)
                {
                    if(GlobalState.seekPosition <= CommonUtils.getSecondsOfDay())
                        break;
                } else
                if(GlobalState.seekPosition > CommonUtils.getSecondsOfDay())
                    GlobalState.isSeeking = false;
            if(GlobalState.loading && screen != 1 && GlobalState.startTime > 0L && System.currentTimeMillis() > GlobalState.startTime)
            {
                GlobalState.startTime = 0L;
                GlobalState.loading = false;
                SaveStore alarm;
                (alarm = new SaveStore("alarmClock")).save(GlobalState.loading, GlobalState.startTime, GlobalState.playPosition, GlobalState.bufferCount);
                GlobalState.settingsScreen.addItem(new ScrollablePanel("\u0418\u043D\u0444\u043E\u0440\u043C\u0430\u0446\u0438\u044F", "\u0412\u043A\u043B\u044E\u0447\u0435\u043D\u0438\u0435 \u0431\u0443\u0434\u0438\u043B\u044C\u043D\u0438\u043A\u0430", "\u786e\u5b9a", null, 26));
                if(audio.playing)
                    audio.releasePlayer();
                if(GlobalState.mediaPlayer != null)
                    GlobalState.mediaPlayer.close();
                try
                {
                    (GlobalState.mediaPlayer = Manager.createPlayer(((Object) this).getClass().getResourceAsStream("/login.mp3"), "audio/mpeg")).setLoopCount(90);
                    GlobalState.mediaPlayer.start();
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
                    if(GlobalState.wrapText && (key == 52 || key == 54 || key == -13 || key == -14))
                    {
                        if(!GlobalState.autoScroll)
                            self.audio.play();
                        self.audio.seekTo(GlobalState.lastPlayTime);
                        if(!GlobalState.autoScroll)
                        {
                            if(GlobalState.connectionTimeout == 2)
                            {
                                self.audio.pause();
                            } else
                            {
                                self.audio.pause();
                                self.audio.play();
                            }
                        } else
                        if(GlobalState.connectionTimeout == 1)
                            self.audio.play();
                        GlobalState.lastPlayTime = -1L;
                        GlobalState.wrapText = false;
                        GlobalState.menuScreen.reset();
                        GlobalState.connectionTimeout = 0;
                    }
                    self.queuedKey = 0;
                }
                if(self.heldKey != 0)
                    self.heldKey = 0;
                if(self.pressedKey != 0)
                {
                    if(self.holdTicks++ > GlobalState.textAlign)
                    {
                        self.lastKey = self.pressedKey;
                        self.pressedKey = 0;
                    }
                } else
                if(self.releasedKey != 0)
                {
                    int key = self.releasedKey;
                    if(!GlobalState.hasError && !GlobalState.exitRequested && !GlobalState.songList.isEnabled())
                        if((key == 52 && self.screen != 7) || key == -13)
                        {
                            if(!GlobalState.volumeLocked)
                            {
                                self.audio.markPending();
                                GlobalState.themeIndex = 0;
                            }
                            if(self.audio.getCurrentSong() == null)
                                self.audio.selectList("allmusic*", 0);
                            GlobalState.fontIndex = 0;
                            self.audio.storePrevIndex();
                            GlobalState.volumeLocked = true;
                        } else
                        if((key == 54 && self.screen != 7) || key == -14)
                        {
                            if(self.audio.getCurrentSong() == null)
                                self.audio.selectList("allmusic*", 0);
                            GlobalState.fontIndex = 1;
                            self.audio.storeNextIndex();
                            GlobalState.volumeLocked = true;
                        }
                    self.releasedKey = 0;
                } else
                if(self.lastKey != 0)
                {
                    int key = self.lastKey;
                    MainCanvas self1 = this;
                    if(!self1.transitioning && GlobalState.retryCount == 0)
                        if(self1.overlayActive)
                            GlobalState.promptScreen.adjustBand(key);
                        else
                        if(GlobalState.settingsScreen.hasItems())
                            GlobalState.settingsScreen.handleKey(key);
                        else
                        if(!GlobalState.songList.isEnabled())
                            if(GlobalState.dirty)
                            {
                                if(self1.screen == 4 || self1.screen == 5 || self1.screen == 6 || self1.screen == 10 ? key == -37 || key == 56 : key == -2 || key == -37 || key == 56)
                                {
                                    GlobalState.totalTracks = Math.max(0, GlobalState.totalTracks - 10);
                                    self1.audio.setVolume(GlobalState.totalTracks);
                                    GlobalState.songCount = 1;
                                } else
                                if(self1.screen == 4 || self1.screen == 5 || self1.screen == 6 || self1.screen == 10 ? key == -36 || key == 50 : key == -1 || key == -36 || key == 50)
                                {
                                    GlobalState.totalTracks = Math.min(100, GlobalState.totalTracks + 10);
                                    self1.audio.setVolume(GlobalState.totalTracks);
                                    GlobalState.songCount = 2;
                                }
                            } else
                            if(key == 52 || key == -13)
                            {
                                if(GlobalState.connectionTimeout == 0)
                                {
                                    GlobalState.connectionTimeout = 2;
                                    if(self1.audio.isStarted())
                                    {
                                        GlobalState.connectionTimeout = 1;
                                        self1.audio.pause();
                                    }
                                }
                                if(self1.screen == 3)
                                {
                                    GlobalState.firstRun = true;
                                    GlobalState.allowRedirect = false;
                                }
                                if(!GlobalState.wrapText)
                                {
                                    GlobalState.lastPlayTime = self1.audio.getMediaTime();
                                    GlobalState.wrapText = true;
                                    if(self1.screen == 3)
                                        markActive();
                                }
                                // seek back by four seconds
                                if((GlobalState.lastPlayTime -= 4000000L) < 0L)
                                    GlobalState.lastPlayTime = 0L;
                                GlobalState.lastSyncTime = GlobalState.lastPlayTime;
                                GlobalState.elapsedMillis = System.currentTimeMillis();
                            } else
                            if(key == 54 || key == -14)
                            {
                                if(GlobalState.connectionTimeout == 0)
                                {
                                    GlobalState.connectionTimeout = 2;
                                    if(self1.audio.isStarted())
                                    {
                                        GlobalState.connectionTimeout = 1;
                                        self1.audio.pause();
                                    }
                                }
                                if(self1.screen == 3)
                                {
                                    GlobalState.wifiOnly = true;
                                    GlobalState.allowRedirect = false;
                                }
                                if(!GlobalState.wrapText)
                                {
                                    GlobalState.lastPlayTime = self1.audio.getMediaTime();
                                    GlobalState.wrapText = true;
                                    if(self1.screen == 3)
                                        markActive();
                                }
                                // seek forward by four seconds, stopping just before the end
                                if((GlobalState.lastPlayTime += 4000000L) > self1.audio.getEstimatedPosition() - 1000L)
                                    GlobalState.lastPlayTime = self1.audio.getEstimatedPosition() - 1000L;
                                GlobalState.elapsedMillis = System.currentTimeMillis();
                            }
                }
                MainCanvas view = this;
                if(GlobalState.paused)
                {
                    if(view.screen != 1)
                    {
                        view.audio.updateBuffering();
                        if(GlobalState.confirmPending)
                        {
                            GlobalState.confirmPending = false;
                            try
                            {
                                ApiUrls.openPlatformUrl(GlobalState.confirmText, KuGouPlayer.instance);
                            }
                            catch(Exception ex)
                            {
                                Exception error = ex;
                                ((Throwable) ex).printStackTrace();
                            }
                        }
                        if(GlobalState.labelIndex != 0 && GlobalState.labelCount++ >= GlobalState.textAlign)
                            GlobalState.labelIndex = 0;
                        if(GlobalState.volumeLocked && GlobalState.themeIndex++ > 3)
                        {
                            GlobalState.volumeLocked = false;
                            if(view.screen == 3)
                            {
                                if(GlobalState.fontIndex == 0)
                                    GlobalState.firstRun = true;
                                else
                                    GlobalState.wifiOnly = true;
                                markActive();
                                GlobalState.allowRedirect = false;
                                ((Canvas) view).repaint();
                            }
                            view.audio.playPending();
                            if(GlobalState.hasLyrics)
                                GlobalState.downloadScreen.resetHeights();
                        }
                        if(GlobalState.showTips)
                            if(view.audio.isBuffering())
                                GlobalState.showTips = false;
                            else
                            if(GlobalState.lastPauseTime++ > 3L)
                            {
                                view.audio.reportPlayed();
                                GlobalState.showTips = false;
                            }
                        if(GlobalState.noticesPending)
                        {
                            if(GlobalState.menuScreen.isIdle())
                            {
                                GlobalState.noticesPending = false;
                                GlobalState.checkedBox = false;
                                int count = 0;
                                GlobalState.recentSongs = new Vector();
                                if(!GlobalState.menuScreen.isEnabled() && GlobalState.searchQuery != "")
                                {
                                    GlobalState.recentSongs.addElement(GlobalState.searchQuery);
                                    count = 1;
                                }
                                if(!GlobalState.playerScreen.isLoaded() && GlobalState.lastQuery != "")
                                {
                                    GlobalState.recentSongs.addElement(GlobalState.lastQuery);
                                    count = 1;
                                }
                                if(count != 0)
                                {
                                    GlobalState.historyCount = 0;
                                    GlobalState.viewMode = 0;
                                }
                            }
                        } else
                        if(GlobalState.recentSongs != null && GlobalState.historyCount < GlobalState.recentSongs.size() && (GlobalState.historyCount == 0 || GlobalState.viewMode++ >= 30))
                        {
                            Notifier.show((String)GlobalState.recentSongs.elementAt(GlobalState.historyCount++));
                            GlobalState.viewMode = 0;
                        }
                        view.updateBacklight();
                        if(GlobalState.hasLyrics)
                            GlobalState.downloadScreen.step();
                        Notifier.update();
                        if(GlobalState.midiReady)
                            CommonUtils.handlePendingState();
                        if(GlobalState.dirty)
                        {
                            GlobalState.taskDone = true;
                            if(GlobalState.pageCount++ > 30)
                            {
                                if(view.audio.isStarted())
                                    GlobalState.totalTracks = view.audio.getVolume();
                                GlobalState.pageCount = 0;
                                GlobalState.dirty = false;
                            }
                        }
                        if(!GlobalState.keyTones)
                        {
                            if(GlobalState.elapsedMillis == 0L || System.currentTimeMillis() - GlobalState.elapsedMillis >= 5000L)
                            {
                                PlayerPanel panel;
                                if(!(panel = view.lyricsScreen).expanded)
                                    view.lyricsScreen.setExpanded(true);
                            } else
                            {
                                PlayerPanel panel;
                                if((panel = view.lyricsScreen).expanded && GlobalState.demoMode)
                                {
                                    GlobalState.demoMode = false;
                                    GlobalState.elapsedMillis = System.currentTimeMillis();
                                    view.lyricsScreen.setExpanded(false);
                                }
                            }
                        } else
                        {
                            PlayerPanel panel;
                            if((panel = view.lyricsScreen).expanded)
                            {
                                GlobalState.demoMode = false;
                                GlobalState.elapsedMillis = 0L;
                                view.lyricsScreen.setExpanded(false);
                            }
                        }
                        view.lyricsScreen.animate();
                        GlobalState.demoMode = false;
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
                                    if (GlobalState.soundOn) {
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
                                        if (GlobalState.soundOn) {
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
                            int step = (GlobalState.selectedIndex >> 1) / GlobalState.colorTheme;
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
                                        GlobalState.taskDone = true;
                                        GlobalState.routeReady = true;
                                    }
                                } else
                                {
                                    target.slideX += delta;
                                    target.slideY = target.slideY;
                                    if(target.slideX > target.width || target.slideY > target.height)
                                    {
                                        target.transitioning = false;
                                        GlobalState.taskDone = true;
                                        GlobalState.routeReady = true;
                                    }
                                }
                            }
                            ((Canvas) view).repaint();
                            ((Canvas) view).serviceRepaints();
                        }
                        if((GlobalState.scrollSpeed != 2 || view.screen != 2 || !GlobalState.songList.isEnabled()) && view.screen != 1 && !GlobalState.wrapText)
                            GlobalState.menuScreen.updatePosition(view.audio.getMediaTime());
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
                            GlobalState.resourceLoader.update();
                            break;
                        case 6:
                            GlobalState.appController.updateScroll();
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
                if(elapsed < 1000 / GlobalState.fontSize)
                    Thread.sleep(1000 / GlobalState.fontSize - elapsed);
                else
                    Thread.sleep(5L);
            }
            catch(InterruptedException ex)
            {
                InterruptedException error = ex;
                ex.printStackTrace();
            }
        }
        if(GlobalState.progressVisible)
        {
            RecordStores.saveCustomEq(savedPosition);
            RecordStores.saveSettings();
            RecordStores.saveState(audio.getMediaTime());
            GlobalState.lyricsScreen.saveState();
        }
        player.exit();
    }

    public final void releaseResources() {
        GlobalState.menuScreen.stop();
        GlobalState.playerScreen.stop();
        GlobalState.searchScreen.stop();
        audio.releasePlayer();
    }

    private void updateBacklight() {
        if(!GlobalState.paused) {
            return;
        }
        if(needsRefresh) {
            GlobalState.menuScreen.reset();
            audio.playNext();
            needsRefresh = false;
        }
        GlobalState.lastSyncTime = Math.max(GlobalState.lastSyncTime, audio.getMediaTime());
        if(!GlobalState.skinLoaded)
            if(screen == 2 && GlobalState.screenState == 0 || GlobalState.screenState == 1)
            {
                DeviceControl.setLights(0, 80);
            } else
            if(GlobalState.trackIndex > 0)
                if(touched)
                {
                    touchTime = System.currentTimeMillis();
                    touched = false;
                    lightsFading = true;
                } else
                if(lightsFading)
                    if(System.currentTimeMillis() - touchTime >= (long)GlobalState.trackIndex)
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
        GlobalState.demoMode = true;
        GlobalState.elapsedMillis = System.currentTimeMillis();
    }

    public final void paint(Graphics graphics) {
        if(!GlobalState.paused)
            return;
        if(screenGraphics == null)
            screenGraphics = graphics;
        MainCanvas self = this;
        if(screenGraphics != null)
        {
            GlobalState.allowRedirect = true;
            self.screenGraphics.setClip(0, 0, self.width, self.height);
            if(GlobalState.autoplay)
            {
                GlobalState.autoplay = false;
                int x = self.width - SkinLoader.miniInfoBg.getWidth() >> 1;
                int y = self.height - SkinLoader.miniInfoBg.getHeight() >> 1;
                self.screenGraphics.drawRGB(SkinLoader.miniInfoBg.getPixels(), 0, SkinLoader.miniInfoBg.getWidth(), x, y, SkinLoader.miniInfoBg.getWidth(), SkinLoader.miniInfoBg.getHeight(), true);
                int iconY = y + (SkinLoader.miniInfoBg.getHeight() - SkinLoader.colorIcons[GlobalState.fetchAttempts].getHeight() >> 1);
                self.screenGraphics.drawImage(SkinLoader.colorIcons[GlobalState.fetchAttempts], x + 10, iconY, 20);
                return;
            }
            if(self.transitioning)
            {
                if(GlobalState.routeReady)
                {
                    GlobalState.routeReady = false;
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
                if(GlobalState.routeReady)
                {
                    GlobalState.routeReady = false;
                    self.drawFrame(self.bufferGraphics);
                    if(GlobalState.taskFailed)
                        self.redraw();
                }
                if(!GlobalState.taskFailed && !GlobalState.taskDone && (self.screen == 2 || self.screen == 4 || self.screen == 5 || self.screen == 6))
                {
                    int[] bounds = null;
                    switch(self.screen)
                    {
                    default:
                        break;

                    case 4:
                        bounds = self.downloadMenu.getMainList().getItemBounds(self.downloadMenu.getMainList().getSelected(), SkinLoader.listItemValues[5], SkinLoader.listItemValues[6]);
                        break;

                    case 5:
                        bounds = GlobalState.resourceLoader.getWidget().getItemBounds(GlobalState.resourceLoader.getWidget().getSelected(), SkinLoader.listItemValues[5], SkinLoader.listItemValues[6]);
                        break;
                    }
                    if(bounds != null)
                    {
                        self.screenGraphics.setClip(bounds[0], bounds[1], bounds[2], bounds[3]);
                    }
                    self.screenGraphics.drawImage(self.buffer, 0, 0, 20);
                    self.screenGraphics.setClip(SkinLoader.bottombarBgValues[0], SkinLoader.bottombarBgValues[1], SkinLoader.bottombarBg.getWidth(), SkinLoader.bottombarBg.getHeight());
                    self.screenGraphics.drawImage(self.buffer, 0, 0, 20);
                } else
                if(self.screen != 8 || GlobalState.taskDone)
                    self.screenGraphics.drawImage(self.buffer, 0, 0, 20);
                if(!GlobalState.taskFailed)
                    self.drawContent(self.screenGraphics);
                else
                    GlobalState.taskDone = false;
            }
            if(self.screen != 1)
            {
                self.screenGraphics.setClip(0, 0, self.width, self.height);
                if(self.screen != 8 && self.screen != 7)
                {
                    int x;
                    int y;
                    if(GlobalState.repeatAll)
                    {
                        GlobalState.taskDone = true;
                        if(GlobalState.scrollSpeed != 1)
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
                        GlobalState.viewMode++;
                        switch(GlobalState.animationType)
                        {
                        case 0:
                            self.screenGraphics.drawImage(SkinLoader.linksIcons[GlobalState.viewMode / 2 % SkinLoader.linksIcons.length], x, y, 20);
                            break;

                        case 1:
                            self.screenGraphics.drawImage(SkinLoader.searchIcons[GlobalState.viewMode / 2 % SkinLoader.searchIcons.length], x, y, 20);
                            break;

                        case 2:
                            self.screenGraphics.drawImage(SkinLoader.downloadIcons[GlobalState.viewMode / 2 % SkinLoader.downloadIcons.length], x, y, 20);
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
                        self.screenGraphics.drawImage(GlobalState.vibrateEnabled ? SkinLoader.miniIcon : SkinLoader.connectUnableIcon, x, y, 20);
                    }
                }
                Graphics graphics1 = self.screenGraphics;
                if(GlobalState.formEditable)
                {
                    graphics1.drawImage(SkinLoader.toolbarIcons[4], SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
                    graphics1.drawImage(SkinLoader.toolbarIcons[2], self.width - SkinLoader.toolbarIcons[2].getWidth() - SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
                } else
                if(GlobalState.hasError)
                {
                    graphics1.drawImage(SkinLoader.toolbarIcons[7], SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
                    graphics1.drawImage(SkinLoader.toolbarIcons[3], self.width - SkinLoader.toolbarIcons[3].getWidth() - SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
                } else
                if(!GlobalState.exitRequested && !GlobalState.settingsScreen.hasItems())
                    if(!GlobalState.songList.isEnabled())
                    {
                        if(GlobalState.retryCount == 0)
                            if(GlobalState.listScreen.active)
                            {
                                if(!GlobalState.listScreen.downloading && !GlobalState.listScreen.showDialog)
                                {
                                    graphics1.drawImage(SkinLoader.toolbarIcons[4], SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
                                    graphics1.drawImage(SkinLoader.toolbarIcons[3], self.width - SkinLoader.toolbarIcons[3].getWidth() - SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
                                } else
                                if(!GlobalState.listScreen.isReady())
                                    graphics1.drawImage(SkinLoader.toolbarIcons[2], self.width - SkinLoader.toolbarIcons[2].getWidth() - SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
                            } else
                            {
                                switch(self.screen)
                                {
                                case 2:
                                case 3:
                                    graphics1.drawImage(SkinLoader.toolbarIcons[0], SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
                                    graphics1.drawImage(SkinLoader.toolbarIcons[6], self.width - SkinLoader.toolbarIcons[6].getWidth() - SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
                                    break;

                                case 4:
                                    if(self.downloadMenu.getPage() != 1)
                                    {
                                        graphics1.drawImage(SkinLoader.toolbarIcons[0], SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
                                        graphics1.drawImage(SkinLoader.toolbarIcons[3], self.width - SkinLoader.toolbarIcons[3].getWidth() - SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
                                    } else
                                    {
                                        graphics1.drawImage(SkinLoader.toolbarIcons[0], SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
                                        graphics1.drawImage(SkinLoader.toolbarIcons[6], self.width - SkinLoader.toolbarIcons[6].getWidth() - SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
                                    }
                                    break;

                                case 5:
                                    if(GlobalState.resourceLoader.isIdle())
                                        graphics1.drawImage(SkinLoader.toolbarIcons[3], self.width - SkinLoader.toolbarIcons[3].getWidth() - SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
                                    else
                                    if(GlobalState.resourceLoader.isFailed())
                                        graphics1.drawImage(SkinLoader.toolbarIcons[4], SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
                                    else
                                        graphics1.drawImage(SkinLoader.toolbarIcons[2], self.width - SkinLoader.toolbarIcons[2].getWidth() - SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
                                    break;

                                case 6:
                                    if(GlobalState.appController.getPageIndex() < 0)
                                    {
                                        if(GlobalState.appController.isIdle())
                                        {
                                            graphics1.drawImage(SkinLoader.toolbarIcons[0], SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
                                            graphics1.drawImage(SkinLoader.toolbarIcons[6], self.width - SkinLoader.toolbarIcons[6].getWidth() - SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
                                        } else
                                        if(GlobalState.appController.hasError())
                                            graphics1.drawImage(SkinLoader.toolbarIcons[4], SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
                                        else
                                        if(!GlobalState.appController.isPopupShown() && !GlobalState.appController.isLoading())
                                            graphics1.drawImage(SkinLoader.toolbarIcons[2], self.width - SkinLoader.toolbarIcons[2].getWidth() - SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
                                    } else
                                    if(GlobalState.appController.isIdle())
                                    {
                                        graphics1.drawImage(SkinLoader.toolbarIcons[0], SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
                                        graphics1.drawImage(SkinLoader.toolbarIcons[3], self.width - SkinLoader.toolbarIcons[3].getWidth() - SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
                                    } else
                                    if(GlobalState.appController.hasError())
                                        graphics1.drawImage(SkinLoader.toolbarIcons[4], SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
                                    else
                                    if(!GlobalState.appController.isPopupShown() && !GlobalState.appController.isLoading())
                                        graphics1.drawImage(SkinLoader.toolbarIcons[2], self.width - SkinLoader.toolbarIcons[2].getWidth() - SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
                                    break;

                                case 7:
                                    if(!self.settingsScreen.resetPending)
                                        if(self.settingsScreen.alarmEditing)
                                        {
                                            graphics1.drawImage(SkinLoader.toolbarIcons[4], SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
                                            graphics1.drawImage(SkinLoader.toolbarIcons[2], self.width - SkinLoader.toolbarIcons[2].getWidth() - SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
                                        } else
                                        if(self.settingsScreen.sleepEditing)
                                        {
                                            graphics1.drawImage(SkinLoader.toolbarIcons[4], SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
                                            graphics1.drawImage(SkinLoader.toolbarIcons[2], self.width - SkinLoader.toolbarIcons[2].getWidth() - SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
                                        } else
                                        if(!self.settingsScreen.textEditing && !self.settingsScreen.fontPickerOpen)
                                        {
                                            graphics1.drawImage(SkinLoader.toolbarIcons[9], SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
                                            graphics1.drawImage(SkinLoader.toolbarIcons[3], self.width - SkinLoader.toolbarIcons[3].getWidth() - SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
                                        } else
                                        {
                                            graphics1.drawImage(SkinLoader.toolbarIcons[4], SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
                                            graphics1.drawImage(SkinLoader.toolbarIcons[2], self.width - SkinLoader.toolbarIcons[2].getWidth() - SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
                                        }
                                    break;

                                case 10:
                                    graphics1.drawImage(SkinLoader.toolbarIcons[0], SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
                                    graphics1.drawImage(SkinLoader.toolbarIcons[3], self.width - SkinLoader.toolbarIcons[3].getWidth() - SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
                                    break;
                                }
                            }
                    } else
                    {
                        graphics1.drawImage(SkinLoader.toolbarIcons[1], SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
                        graphics1.drawImage(SkinLoader.toolbarIcons[2], self.width - SkinLoader.toolbarIcons[2].getWidth() - SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
                    }
                graphics1.setFont(SkinLoader.fonts[26]);
                if(GlobalState.popupOpen)
                {
                    Graphics graphics2 = graphics1;
                    if(++GlobalState.menuIndex <= 5)
                        graphics2.drawImage(SkinLoader.messageIcon, self.width / 2, self.height - SkinLoader.statebarBg.getHeight() / 2, 3);
                    else
                    {
                        graphics2.setColor(0xffffff);
                        graphics2.drawString("\u6309\"5\"", self.width / 2, self.height - (SkinLoader.statebarBg.getHeight() + SkinLoader.fontHeights[26]) / 2, 17);
                    }
                    if(GlobalState.menuIndex >= 10)
                        GlobalState.menuIndex = 0;
                } else
                if(GlobalState.midiReady)
                {
                    GlobalState.currentScreen.paint(graphics1, 0, 0);
                } else
                if(self.audio.getCurrentList() != null && self.audio.getCachedDuration() > 0L && (CommonUtils.microsToSeconds(self.audio.getMediaTime()) == 5L || CommonUtils.microsToSeconds(self.audio.getMediaTime()) == CommonUtils.microsToSeconds(self.audio.getCachedDuration()) - 15L || CommonUtils.microsToSeconds(self.audio.getMediaTime()) == CommonUtils.microsToSeconds(self.audio.getCachedDuration()) / 2L))
                    CommonUtils.showAlert(GlobalState.songUrls[10], 150);
                else
                {
                    graphics1.setClip(0, 0, self.width, self.height);
                    graphics1.setColor(0xffffff);
                    graphics1.drawString(CommonUtils.getCurrentTime(), SkinLoader.bottombarTimeValues[0], SkinLoader.bottombarTimeValues[1], 33);
                }
                graphics1.setClip(0, 0, self.width, self.height);
                GlobalState.songList.paint(self.screenGraphics, 0, self.height - SkinLoader.bottombarBg.getHeight(), SkinLoader.popMenuValues[3], 1);
                if(GlobalState.settingsScreen.hasItems())
                {
                    if(GlobalState.scrollSpeed != 2)
                        GlobalState.taskDone = true;
                    GlobalState.settingsScreen.paint(self.screenGraphics, SkinLoader.messageBoxValues[3], SkinLoader.messageBoxValues[4], SkinLoader.dialogBg.getWidth(), SkinLoader.dialogBg.getHeight());
                    // state 1 slides the notice in, state 3 slides it out
                    if(GlobalState.settingsScreen.getFirst().state == 1)
                    {
                        if(GlobalState.settingsScreen.getFirst().yOffset > 0)
                        {
                            int step = SkinLoader.dialogBg.getHeight() * 80 / 100;
                            if(GlobalState.settingsScreen.getFirst().yOffset >= step)
                                GlobalState.settingsScreen.getFirst().yOffset -= step;
                            else
                                GlobalState.settingsScreen.getFirst().yOffset -= 3;
                            if(GlobalState.settingsScreen.getFirst().yOffset < 0)
                                GlobalState.settingsScreen.getFirst().yOffset = 0;
                            GlobalState.taskDone = true;
                        } else
                        {
                            GlobalState.settingsScreen.getFirst().state = 2;
                        }
                    }
                    if(GlobalState.settingsScreen.getFirst().state == 3)
                    {
                        if(GlobalState.settingsScreen.getFirst().yOffset < SkinLoader.dialogBg.getHeight())
                        {
                            int step = SkinLoader.dialogBg.getHeight() * 80 / 100;
                            if(GlobalState.settingsScreen.getFirst().yOffset < step)
                                GlobalState.settingsScreen.getFirst().yOffset += step;
                            else
                                GlobalState.settingsScreen.getFirst().yOffset += 20;
                            GlobalState.taskDone = true;
                        } else
                        {
                            GlobalState.settingsScreen.getFirst().state = 4;
                            GlobalState.settingsScreen.removeTop();
                        }
                    }
                } else
                if(GlobalState.listScreen.active)
                    GlobalState.listScreen.paint(self.screenGraphics, 0, self.height - SkinLoader.bottombarBg.getHeight() - 60, self.width, 60);
                else
                if(GlobalState.exitRequested)
                {
                    if(GlobalState.scrollSpeed != 2)
                        GlobalState.taskDone = true;
                    self.downloadMenu.paintMenu(self.screenGraphics);
                } else
                if(GlobalState.retryCount == 0 && !GlobalState.transparent)
                {
                    if(GlobalState.hasError)
                    {
                        if(GlobalState.scrollSpeed != 2)
                            GlobalState.taskDone = true;
                        self.screenGraphics.setClip(0, 0, self.width, GlobalState.listIndex - SkinLoader.bottombarBg.getHeight());
                        self.downloadMenu.paintDialog(self.screenGraphics);
                        self.screenGraphics.setClip(0, 0, self.width, self.height);
                        if(GlobalState.screenHeight == 1)
                        {
                            if(GlobalState.screenWidth > 0)
                            {
                                int step = SkinLoader.dialogBg.getHeight() * 80 / 100;
                                if(GlobalState.screenWidth >= step)
                                    GlobalState.screenWidth -= step;
                                else
                                    GlobalState.screenWidth -= 3;
                                if(GlobalState.screenWidth < 0)
                                    GlobalState.screenWidth = 0;
                                GlobalState.taskDone = true;
                            } else
                            {
                                GlobalState.screenHeight = 2;
                            }
                        }
                        if(GlobalState.screenHeight == 3)
                        {
                            if(GlobalState.screenWidth < SkinLoader.dialogBg.getHeight())
                            {
                                int step = SkinLoader.dialogBg.getHeight() * 80 / 100;
                                if(GlobalState.screenWidth < step)
                                    GlobalState.screenWidth += step;
                                else
                                    GlobalState.screenWidth += 20;
                                GlobalState.taskDone = true;
                            } else
                            {
                                GlobalState.screenHeight = 4;
                                GlobalState.hasError = false;
                            }
                        }
                    }
                } else
                {
                    GlobalState.taskDone = true;
                    Graphics graphics2 = self.screenGraphics;
                    int width = SkinLoader.dialogBg.getWidth();
                    int height = SkinLoader.dialogBg.getHeight();
                    int x0 = SkinLoader.messageBoxValues[3];
                    int y0 = SkinLoader.messageBoxValues[4];
                    CommonUtils.drawImage(SkinLoader.dialogBg, x0, y0, graphics2);
                    Font font;
                    int lineHeight = (font = SkinLoader.fonts[SkinLoader.messageBoxValues[0]]).getHeight();
                    graphics2.setFont(font);
                    int textX = x0 + (width >> 1);
                    graphics2.setColor(SkinLoader.messageBoxValues[1]);
                    String txt = "";
                    switch(GlobalState.retryCount)
                    {
                    case 1:
                        txt = GlobalState.songNames[36];
                        break;

                    case 2:
                        txt = GlobalState.songNames[37];
                        break;

                    case 3:
                        txt = GlobalState.songNames[38];
                        break;

                    case 4:
                        txt = GlobalState.songNames[39];
                        break;
                    }
                    graphics2.drawString(txt, SkinLoader.messageBoxValues[5], SkinLoader.messageBoxValues[6], SkinLoader.messageBoxValues[7]);
                    int textY = y0 + (height - lineHeight >> 1);
                    graphics2.setColor(SkinLoader.messageBoxValues[2]);
                    graphics2.setClip(SkinLoader.messageBoxValues[8], SkinLoader.messageBoxValues[9], SkinLoader.messageBoxValues[10], SkinLoader.messageBoxValues[11]);
                    String txt2 = "";
                    switch(GlobalState.retryCount)
                    {
                    case 1:
                        if(GlobalState.transparent)
                        {
                            if(GlobalState.bgLoaded)
                                txt2 = GlobalState.songNames[41];
                            else
                                txt2 = GlobalState.songNames[42];
                        } else
                        {
                            txt2 = GlobalState.songNames[43];
                        }
                        break;

                    case 2:
                        txt2 = GlobalState.songNames[44];
                        break;

                    case 3:
                        txt2 = GlobalState.songNames[45];
                        break;

                    case 4:
                        txt2 = GlobalState.songNames[46];
                        break;
                    }
                    graphics2.drawString(txt2, textX, textY, 33);
                    int nextY = textY + lineHeight;
                    switch(GlobalState.retryCount)
                    {
                    case 1:
                        int y5 = nextY + (SkinLoader.messageBoxValues[4] + height - nextY - (lineHeight << 1) >> 1);
                        graphics2.drawString((new StringBuffer(String.valueOf(GlobalState.songNames[63]))).append(GlobalState.widthPx).toString(), textX, y5, 33);
                        int y6 = y5 + lineHeight;
                        graphics2.drawString((new StringBuffer(String.valueOf(GlobalState.songNames[64]))).append(GlobalState.heightPx - GlobalState.posX).toString(), textX, y6, 33);
                        nextY = y6 + lineHeight;
                        graphics2.drawString((new StringBuffer(String.valueOf(GlobalState.songNames[65]))).append(GlobalState.marginX - GlobalState.posY).toString(), textX, nextY, 33);
                        break;
                    }
                    graphics2.setClip(x0, nextY, self.width, self.height);
                    if(GlobalState.retryCount == 1)
                        if(GlobalState.transparent)
                        {
                            graphics2.drawImage(SkinLoader.toolbarIcons[4], SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
                        } else
                        {
                            graphics2.drawImage(SkinLoader.toolbarIcons[2], self.width - SkinLoader.toolbarIcons[2].getWidth() - SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
                        }
                }
                Notifier.paint(self.screenGraphics);
            } else
            if(GlobalState.settingsScreen.hasItems())
            {
                if(GlobalState.scrollSpeed != 2)
                    GlobalState.taskDone = true;
                GlobalState.settingsScreen.paint(self.screenGraphics, 0, 90, SkinLoader.dialogBg.getWidth(), SkinLoader.dialogBg.getHeight());
            }
            if(GlobalState.skinLoaded)
            {
                if(!self.threadStarted && !self.backlightOff)
                {
                    self.threadStarted = true;
                    (new Thread(new DelayedFlagTask(self))).start();
                }
                if(!self.transitioning && GlobalState.backgroundImage != null)
                    ImageUtils.tileImage(self.screenGraphics, GlobalState.backgroundImage, 0, 0, GlobalState.itemsPerPage, GlobalState.rowCount, 16, 20, 0, 0, GlobalState.selectedIndex, GlobalState.listIndex);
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
                mainMenu.paint(graphics);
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
                GlobalState.resourceLoader.drawBackground(graphics, transitioning);
                break;
            case 6:
                GlobalState.appController.paintBackdrop(graphics, transitioning);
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
                CommonUtils.drawImage(SkinLoader.statebarBg, 0, 0, graphics1);
                if(self.screen == 6 && !GlobalState.appController.isOpen())
                {
                    GlobalState.appController.paintTitle(graphics1);
                } else
                {
                    switch(self.screen)
                    {
                    case 2:
                        graphics1.drawImage(SkinLoader.stateIcons[0], 0, 0, 20);
                        break;

                    case 3:
                        graphics1.drawImage(SkinLoader.stateIcons[1], 0, 0, 20);
                        break;

                    case 4:
                    case 5:
                        graphics1.drawImage(SkinLoader.stateIcons[2], 0, 0, 20);
                        break;

                    case 6:
                        graphics1.drawImage(SkinLoader.stateIcons[3], 0, 0, 20);
                        break;

                    case 10:
                        graphics1.setColor(0xffffff);
                        graphics1.drawString("\u0417\u0430\u0433\u0440\u0443\u0437\u043A\u0430 \u0444\u0430\u0439\u043B\u0430", self.width / 2, 25, 33);
                        break;
                    }
                }
            }
            CommonUtils.drawImage(SkinLoader.bottombarBg, SkinLoader.bottombarBgValues[0], SkinLoader.bottombarBgValues[1], graphics);
        }
    }

    private void drawContent(Graphics graphics)
    {
        if(overlayActive)
        {
            graphics.setColor(255);
            graphics.fillRect(0, 0, width, SkinLoader.bottombarBgValues[1]);
            GlobalState.promptScreen.draw(graphics);
            return;
        }
        if(GlobalState.formEditable)
        {
            settingsScreen.paintSleepEditor(bufferGraphics, SkinLoader.fonts[SkinLoader.messageBoxValues[0]]);
            return;
        }
        switch(screen)
        {
        case 1:
            mainMenu.paintLines(graphics);
            break;

        case 2:
            playlistMenu.paint(graphics, transitioning);
            break;

        case 3:
            lyricsScreen.paintControls(graphics, transitioning);
            Graphics graphics1 = graphics;
            MainCanvas self = this;
            if(GlobalState.titleScrollReset)
            {
                GlobalState.titleScrollReset = false;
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
                self.title = (new StringBuffer(String.valueOf(GlobalState.songNames[49]))).append(self.title).toString();
                self.subtitle = (new StringBuffer(String.valueOf(GlobalState.songNames[50]))).append(self.subtitle).toString();
                // the first line is repeated so the vertical scroll wraps around smoothly
                self.lines = (new String[] {
                    self.title, self.subtitle, self.title
                });
                Font font = SkinLoader.fonts[SkinLoader.topTipsValues[0]];
                graphics1.setFont(font);
                graphics1.setColor(SkinLoader.topTipsValues[1]);
                int x = SkinLoader.topTipsValues[2];
                int y = SkinLoader.topTipsValues[3];
                int w = SkinLoader.topTipsValues[4];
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
                graphics1.setFont(SkinLoader.fonts[SkinLoader.listTipsValues[0]]);
                graphics1.setColor(SkinLoader.listTipsValues[1]);
                graphics1.drawString(self.nowPlaying, self.width - SkinLoader.listTipsValues[2] - SkinLoader.fonts[SkinLoader.listTipsValues[0]].stringWidth(self.nowPlaying), SkinLoader.listTipsValues[3], 20);
            }
            break;

        case 4:
            downloadMenu.paintContent(graphics, transitioning);
            break;

        case 5:
            GlobalState.resourceLoader.drawScreen(graphics, transitioning);
            break;

        case 6:
            GlobalState.appController.paintScreen(graphics, transitioning);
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
        GlobalState.taskDone = true;
    }

    protected final void hideNotify() {
        if(GlobalState.progressVisible && GlobalState.underlined && screen == 1)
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
        GlobalState.taskDone = true;
        GlobalState.routeReady = true;
    }

    protected final void keyPressed(int key) {
        touched = true;
        backlightOff = false;
        if(overlayActive)
        {
            if(GlobalState.songList.isEnabled())
            {
                if(GlobalState.songList.isEnabled())
                {
                    if(key == -1)
                    {
                        GlobalState.songList.moveUp();
                        return;
                    }
                    if(key == -2)
                    {
                        GlobalState.songList.moveDown();
                        return;
                    }
                    if(key == -5 || key == -6)
                    {
                        MenuNode node = GlobalState.songList.getCurrent();
                        if(!GlobalState.songList.enter() && node.isCheckable())
                            GlobalState.songList.toggleMark();
                        GlobalState.songList.setEnabled(false);
                        return;
                    }
                    if(key == -7)
                    {
                        GlobalState.songList.setEnabled(false);
                        return;
                    }
                    if(key == -4 && GlobalState.songList.getCurrent().getChildCount() > 0)
                    {
                        GlobalState.songList.enter();
                        return;
                    }
                    if(key == -3)
                        GlobalState.songList.back();
                }
                return;
            }
            if(key == -6)
            {
                GlobalState.songList.setEnabled(true);
                return;
            }
            if(key == -7)
            {
                savedPosition = GlobalState.promptScreen.getBandLevels();
                if(GlobalState.formData != null)
                    GlobalState.songList.loadData(GlobalState.formData, 26);
                GlobalState.routeReady = true;
                overlayActive = false;
                return;
            } else
            {
                GlobalState.promptScreen.adjustBand(key);
                return;
            }
        }
        if(GlobalState.formEditable)
        {
            settingsScreen.handleKey(key);
            return;
        }
        if(GlobalState.skinLoaded && key != 42)
        {
            if(Notifier.count() == 0)
            {
                Notifier.clear();
                Notifier.show("\u0417\u0430\u043C\u043E\u043A,\u0441\u043D\u044F\u0442\u0438\u0435**");
            }
            return;
        }
        if(key == 42)
        {
            if(++GlobalState.labelIndex >= 2)
                if(GlobalState.skinLoaded)
                {
                    GlobalState.skinLoaded = false;
                    Notifier.show("\u041E\u0442\u043A\u0440\u044B\u0442\u043E");
                } else
                {
                    GlobalState.skinLoaded = true;
                    Notifier.clear();
                    Notifier.show("\u0417\u0430\u043C\u043E\u043A,\u0441\u043D\u044F\u0442\u0438\u0435**");
                }
            GlobalState.labelCount = 0;
            return;
        }
        heldKey = key;
        pressedKey = key;
        holdTicks = 0;
        lastKey = 0;
        GlobalState.pageCount = 0;
        if(GlobalState.settingsScreen.hasItems())
        {
            GlobalState.settingsScreen.handleKey(key);
            return;
        }
        if(GlobalState.retryCount == 1 && GlobalState.transparent && (key == -6 || key == -5))
        {
            GlobalState.retryCount = 0;
            GlobalState.bgLoaded = false;
            GlobalState.transparent = false;
            GlobalState.posX = 0;
            return;
        }
        if(GlobalState.retryCount == 1 && key == -7)
        {
            GlobalState.bgLoaded = true;
            return;
        }
        if(!transitioning && GlobalState.retryCount == 0)
        {
            if(GlobalState.listScreen.active)
            {
                if(GlobalState.listScreen.downloading)
                {
                    if(key == -7)
                    {
                        GlobalState.listScreen.reset();
                        GlobalState.taskDone = true;
                        return;
                    } else
                    {
                        GlobalState.listScreen.handleKey(key);
                        return;
                    }
                }
                if(key != -6 && key != -5)
                {
                    if(key == -7)
                    {
                        GlobalState.listScreen.hide();
                        return;
                    } else
                    {
                        GlobalState.listScreen.showEditForm(KuGouPlayer.display, this);
                        return;
                    }
                } else
                {
                    GlobalState.listScreen.startDownload();
                    return;
                }
            }
            if(!GlobalState.hasError && !GlobalState.exitRequested && screen != 1 && screen != 7 && screen != 8)
            {
                if(GlobalState.songList.isEnabled())
                {
                    if(key == -7)
                    {
                        GlobalState.taskFailed = false;
                        GlobalState.routeReady = true;
                        GlobalState.songList.setEnabled(false);
                        return;
                    }
                } else
                {
                    if(screen == 4 || screen == 5 || screen == 6 || screen == 10 ? key == -37 || key == 56 : key == -2 || key == -37 || key == 56)
                    {
                        if(!GlobalState.dirty)
                        {
                            GlobalState.dirty = true;
                            return;
                        }
                        GlobalState.totalTracks = Math.max(0, GlobalState.totalTracks - 10);
                        audio.setVolume(GlobalState.totalTracks);
                        GlobalState.songCount = 1;
                        return;
                    }
                    if(screen == 4 || screen == 5 || screen == 6 || screen == 10 ? key == -36 || key == 50 : key == -1 || key == -36 || key == 50)
                    {
                        if(!GlobalState.dirty)
                        {
                            GlobalState.dirty = true;
                            return;
                        }
                        GlobalState.totalTracks = Math.min(100, GlobalState.totalTracks + 10);
                        audio.setVolume(GlobalState.totalTracks);
                        GlobalState.songCount = 2;
                        return;
                    }
                    if(GlobalState.dirty)
                    {
                        if(audio.isStarted())
                            GlobalState.totalTracks = audio.getVolume();
                        GlobalState.dirty = false;
                    }
                    if(key == 35)
                    {
                        if(audio.getCurrentList() != null)
                            GlobalState.listScreen.loadFromSong(audio.getCurrentSong(), audio);
                    } else
                    if(key == 53)
                    {
                        if(GlobalState.popupOpen)
                        {
                            GlobalState.settingsScreen.addItem(GlobalState.currentItem);
                            GlobalState.menuIndex = 0;
                            RecordStores.saveAnnounce(GlobalState.currentTitle);
                            GlobalState.popupOpen = false;
                            return;
                        }
                        if(screen == 3)
                        {
                            GlobalState.sdCardPresent = true;
                            GlobalState.downloadRetries = 0;
                            ((Canvas) this).repaint();
                        }
                        if(audio.getCurrentSong() == null)
                        {
                            audio.selectList("allmusic*", 0);
                            audio.playAt(0);
                        } else
                        {
                            audio.resume();
                        }
                        markActive();
                        GlobalState.taskDone = true;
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
                        if((screen != 4 || downloadMenu.getPage() == 1) && screen != 5 && (screen != 6 || GlobalState.appController.getPageIndex() < 0 && GlobalState.appController.isIdle()) && screen != 10 && key == -7)
                        {
                            GlobalState.settingsScreen.addPreset(12);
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
                GlobalState.settingsScreen.addPreset(24);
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
                    GlobalState.resourceLoader.setPending(key);
                    return;
                case 6:
                    GlobalState.appController.setScrollTarget(key);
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
        if(holdTicks <= GlobalState.textAlign + 1)
            releasedKey = pressedKey;
        queuedKey = lastKey;
        lastKey = 0;
        holdTicks = 0;
        pressedKey = 0;
        switch (screen) {
            case 2:
                playlistMenu.flushCommands();
                break;
            case 3:
                lyricsScreen.commitAction();
                break;
            case 4:
                downloadMenu.commitCommand();
                break;
            case 5:
                GlobalState.resourceLoader.commitPending();
                break;
            case 6:
                GlobalState.appController.resetScrollTarget();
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
        GlobalState.songCount = 0;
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
                self.mainMenu.refreshState();
                break;

            case 2:
                self.playlistMenu.reset();
                break;

            case 3:
                self.lyricsScreen.exit();
                break;

            case 4:
                self.downloadMenu.hide();
                break;

            case 5:
                GlobalState.resourceLoader.reset();
                break;

            case 10:
                self.fileScreen.deactivate();
                break;
            }
            GlobalState.dirty = false;
            int target = newScreen;
            MainCanvas self1 = this;
            GlobalState.lyricsScreen.setListener(self1);
            switch(target)
            {
            case 1:
                self1.mainMenu.start();
                break;

            case 2:
                PlayerScreen screenRef;
                PlayerScreen screenRef1 = screenRef = self1.playlistMenu;
                GlobalState.songList.setListener(screenRef1);
                GlobalState.songList.loadData(GlobalState.charWidths, SkinLoader.popMenuValues[0]);
                LyricView.setScrollMode(GlobalState.sortKey);
                break;

            case 3:
                self1.lyricsScreen.enter();
                break;

            case 4:
                self1.downloadMenu.show();
                break;

            case 5:
                GlobalState.resourceLoader.init();
                break;

            case 6:
                GlobalState.appController.show();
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
                GlobalState.frameCounter = screen;
            GlobalState.routeReady = true;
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
                    GlobalState.settingsScreen.removeTop();
                    return;
                }
                else
                if(key == -7)
                {
                    GlobalState.settingsScreen.removeTop();
                    GlobalState.listScreen.setSongText((String)null);
                    GlobalState.listScreen.startDownload();
                    GlobalState.currentUrl = null;
                    GlobalState.taskDone = true;
                    return;
                }
        } else
        if(caption.equals("\u041F\u043E\u0434\u0441\u043A\u0430\u0437\u043A\u0430"))
        {
            if(panel.hasRightLabel())
                if(key == -6 || key == -5)
                {
                    GlobalState.settingsScreen.removeTop();
                    GlobalState.formChanged = true;
                    GlobalState.selectionFlags[0] = GlobalState.formChanged;
                    // remember the current settings before switching them off
                    GlobalState.formSaved = GlobalState.hasLyrics;
                    GlobalState.formError = GlobalState.scrollOffset;
                    GlobalState.formValid = GlobalState.updateNeeded;
                    GlobalState.formBusy = GlobalState.vibrateEnabled;
                    GlobalState.formPage = GlobalState.formRows;
                    GlobalState.hasLyrics = false;
                    GlobalState.selectionFlags[2] = GlobalState.hasLyrics;
                    GlobalState.scrollOffset = 2;
                    GlobalState.updateNeeded = false;
                    GlobalState.menuScreen.setEnabled(false);
                    GlobalState.vibrateEnabled = false;
                    if(GlobalState.formRows != 0)
                        GlobalState.formRows = Math.min(GlobalState.formRows, 60);
                    else
                        GlobalState.formRows = 60;
                    if(GlobalState.formRows != 0)
                        DeviceControl.setLights(0, GlobalState.formRows);
                    SkinLoader.loadBackground(true);
                    if(GlobalState.formData != null)
                        GlobalState.songList.loadData(GlobalState.formData, 26);
                    return;
                }
                else
                if(key == -7)
                {
                    GlobalState.settingsScreen.removeTop();
                    return;
                }
        } else
        {
            if(panel.hasLeftLabel() && (key == -6 || key == -5))
            {
                GlobalState.settingsScreen.removeTop();
                if(panel.highlighted && panel.name != null)
                {
                    GlobalState.confirmText = panel.name;
                    GlobalState.confirmPending = true;
                } else
                if(panel.toString().equals(GlobalState.menuLabels[8][1]))
                    RecordStores.saveSignCheck(false);
                else
                if(panel.toString().equals((new StringBuffer("\u0412\u044B\u0445\u043E\u0434")).append(GlobalState.lyricsScreen.getItemCount()).append("\u041F\u0435\u0441\u043D\u044F \u043D\u0435 \u0437\u0430\u0433\u0440\u0443\u0436\u0430\u044E\u0442\u0441\u044F, \u043F\u0440\u043E\u0434\u043E\u043B\u0436\u0438\u0442\u044C \u0441\u043A\u0430\u0447\u0438\u0432\u0430\u043D\u0438\u0435?").toString()))
                {
                    KuGouPlayer.mainCanvas.setScreen(10);
                    GlobalState.lyricsScreen.reselectItem();
                } else
                if(panel.toString().equals(GlobalState.menuLabels[12][1]))
                    GlobalState.paused = false;
                else
                if(panel.toString().equals(GlobalState.menuLabels[7][1]))
                    showTrackEditor(audio.getCurrentSong());
                else
                if(panel.toString().equals(GlobalState.menuLabels[11][1]))
                {
                    int same = 1;
                    for(int idx = 0; idx < GlobalState.emptyKeyBytes.length; idx++)
                        if(GlobalState.emptyKeyBytes[idx] != GlobalState.keyBuffer[idx])
                        {
                            same = 0;
                            break;
                        }

                    if(same != 0)
                        mainMenu.setState(2);
                    else
                        GlobalState.paused = false;
                } else
                if(panel.toString().equals(GlobalState.menuLabels[14][1]))
                {
                    GlobalState.keypadLocked = false;
                    try
                    {
                        ApiUrls.getFeedbackUrl();
                    }
                    catch(Exception ex)
                    {
                        GlobalState.settingsScreen.addPreset(9);
                    }
                } else
                if(panel.toString().equals(GlobalState.menuLabels[17][1]))
                {
                    try
                    {
                        if(GlobalState.songTitle != null)
                            ApiUrls.openPlatformUrl(GlobalState.songTitle, KuGouPlayer.instance);
                    }
                    catch(Exception ex)
                    {
                        GlobalState.settingsScreen.addPreset(9);
                    }
                    GlobalState.keyHeld = false;
                    GlobalState.keyRepeat = false;
                } else
                if(panel.toString().equals(GlobalState.menuLabels[18][1]))
                    GlobalState.paused = false;
                else
                if(panel.toString().equals(GlobalState.menuLabels[23][1]))
                    GlobalState.paused = false;
                else
                if(panel.toString().equals("\u0412\u043A\u043B\u044E\u0447\u0435\u043D\u0438\u0435 \u0431\u0443\u0434\u0438\u043B\u044C\u043D\u0438\u043A\u0430"))
                {
                    if(GlobalState.mediaPlayer != null)
                        GlobalState.mediaPlayer.close();
                } else
                if(panel.toString().equals(GlobalState.menuLabels[24][1]))
                    KuGouPlayer.display.setCurrent((Displayable)null);
                else
                if(panel.toString().equals("\u0412\u044b\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435 \u0430\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u0435\u0441\u043a\u043e\u0435 \u0441\u043e\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u0435 \u043f\u0435\u0441\u043d\u0438 \u0441 \u0444\u043e\u0442\u043e\u0433\u0440\u0430\u0444\u0438\u0435\u0439 \u0431\u0443\u0434\u0435\u0442 \u0441\u043f\u043e\u0441\u043e\u0431\u0441\u0442\u0432\u043e\u0432\u0430\u0442\u044c \u043a \u0437\u0430\u043a\u0440\u044b\u0442\u0438\u044e \u0430\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u0435\u0441\u043a\u043e\u0439 \u0437\u0430\u0433\u0440\u0443\u0437\u043a\u0438 \u0441\u0435\u0440\u0432\u0438\u0441\u0430!"))
                    settingsScreen.setTextsEnabled(false);
                else
                if(panel.toString().equals(GlobalState.menuLabels[28][1]))
                    GlobalState.resourceLoader.startLoading(true);
            } else
            if(panel.hasRightLabel() && key == -7)
            {
                GlobalState.settingsScreen.removeTop();
                if(panel.toString().equals(GlobalState.menuLabels[8][1]))
                    RecordStores.saveSignCheck(true);
                else
                if(panel.toString().equals(GlobalState.menuLabels[14][1]))
                {
                    GlobalState.keypadLocked = false;
                    try
                    {
                        switch(GlobalState.volumeLevel)
                        {
                        case 0:
                            ApiUrls.openAdUrl(GlobalState.artistName);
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
                    catch(Exception ex)
                    {
                        GlobalState.settingsScreen.addPreset(9);
                    }
                } else
                if(panel.toString().equals(GlobalState.menuLabels[17][1]))
                {
                    GlobalState.keyHeld = false;
                    if(GlobalState.keyRepeat)
                        GlobalState.paused = false;
                } else
                if(panel.toString().equals("\u0412\u044b\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435 \u0430\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u0435\u0441\u043a\u043e\u0435 \u0441\u043e\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u0435 \u043f\u0435\u0441\u043d\u0438 \u0441 \u0444\u043e\u0442\u043e\u0433\u0440\u0430\u0444\u0438\u0435\u0439 \u0431\u0443\u0434\u0435\u0442 \u0441\u043f\u043e\u0441\u043e\u0431\u0441\u0442\u0432\u043e\u0432\u0430\u0442\u044c \u043a \u0437\u0430\u043a\u0440\u044b\u0442\u0438\u044e \u0430\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u0435\u0441\u043a\u043e\u0439 \u0437\u0430\u0433\u0440\u0443\u0437\u043a\u0438 \u0441\u0435\u0440\u0432\u0438\u0441\u0430!"))
                    settingsScreen.restoreTextsToggle();
            }
            GlobalState.taskDone = true;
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
        TextField field = new TextField(GlobalState.songNames[51], GlobalState.songNames[52], 30, 0);
        ((Displayable) form).addCommand(new Command(GlobalState.songNames[17], 4, 0));
        ((Displayable) form).addCommand(new Command(GlobalState.songNames[53], 2, 0));
        ((Displayable) form).setCommandListener(new PlaylistNameListener2(this, field, file));
        form.append(field);
        clearKeys();
        KuGouPlayer.display.setCurrent(form);
    }

    public final void showEditField(String title, String original)
    {
        form = new Form(title);
        String initial;
        int width = (initial = CommonUtils.getBaseName(original)) != null && initial.length() >= 30 ? initial.length() : 30;
        TextField field = new TextField(GlobalState.songNames[51], initial, width, 0);
        ((Displayable) form).addCommand(new Command(GlobalState.songNames[17], 4, 0));
        ((Displayable) form).addCommand(new Command(GlobalState.songNames[53], 2, 0));
        ((Displayable) form).setCommandListener(new PlaylistNameListener3(this, field, initial, original));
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
        TextField field = new TextField(GlobalState.songNames[51], file.getName(), width, 0);
        ((Displayable) form).addCommand(new Command(GlobalState.songNames[17], 4, 0));
        ((Displayable) form).addCommand(new Command(GlobalState.songNames[53], 2, 0));
        ((Displayable) form).setCommandListener(new RenameCommandListener(this, field, file));
        form.append(field);
        clearKeys();
        KuGouPlayer.display.setCurrent(form);
    }

    public final void clearKeys()
    {
        lyricsScreen.exit();
        downloadMenu.hide();
        heldKey = 0;
        pressedKey = 0;
        releasedKey = 0;
        lastKey = 0;
        holdTicks = 0;
    }

    public final void showTrackEditor(MediaFile file)
    {
        String[] parts = DownloadMenu.getArtistAndTitle(file, true);
        Form editForm = new Form(GlobalState.songNames[57]);
        String first;
        int max = Math.max((first = parts[0]).length(), 15);
        TextField field = new TextField(GlobalState.songNames[58], first, max, 0);
        editForm.append(field);
        String second;
        int max1 = Math.max((second = parts[1]).length(), 15);
        TextField field1 = new TextField(GlobalState.songNames[59], second, max1, 0);
        editForm.append(field1);
        ((Displayable) editForm).addCommand(new Command(GlobalState.songNames[17], 4, 0));
        ((Displayable) editForm).addCommand(new Command(GlobalState.songNames[53], 2, 0));
        ((Displayable) editForm).setCommandListener(new ConfirmCommandListener(this, file, field, field1));
        clearKeys();
        KuGouPlayer.display.setCurrent(editForm);
    }

    private void drawProgressBar(Graphics graphics) {
        graphics.setClip(0, 0, width, height);
        if(GlobalState.dirty)
        {
            if(SkinLoader.volumebarBg != null)
                CommonUtils.drawImage(SkinLoader.volumebarBg, SkinLoader.volumebarBgValues[0], SkinLoader.volumebarBgValues[1], graphics);
            int step = 100 / SkinLoader.volumebarLevelValues[0];
            int filled = GlobalState.totalTracks / step + (GlobalState.totalTracks % step != 0 ? 1 : 0);
            int gap = SkinLoader.volumebarLevelValues[1];
            for(int idx = 0; idx < SkinLoader.volumebarLevelValues[0]; idx++)
                if(filled > idx)
                {
                    if(SkinLoader.volumeLevelIcons[1] != null)
                        if(SkinLoader.volumebarLevelValues[6] == 0)
                            graphics.drawImage(SkinLoader.volumeLevelIcons[1], SkinLoader.volumebarLevelValues[4] + idx * gap, SkinLoader.volumebarLevelValues[5], 20);
                        else
                            graphics.drawImage(SkinLoader.volumeLevelIcons[1], SkinLoader.volumebarLevelValues[4], SkinLoader.volumebarLevelValues[5] - idx * gap, 20);
                } else
                if(SkinLoader.volumeLevelIcons[0] != null)
                    if(SkinLoader.volumebarLevelValues[6] == 0)
                        graphics.drawImage(SkinLoader.volumeLevelIcons[0], SkinLoader.volumebarLevelValues[2] + idx * gap, SkinLoader.volumebarLevelValues[3], 20);
                    else
                        graphics.drawImage(SkinLoader.volumeLevelIcons[0], SkinLoader.volumebarLevelValues[2], SkinLoader.volumebarLevelValues[3] - idx * gap, 20);
            int iconA = 0;
            int iconB = 0;
            switch(GlobalState.songCount)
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
            if(SkinLoader.volumeButtons[iconA] != null && SkinLoader.volumeButtons[iconB] != null)
                if(SkinLoader.volumebarLevelValues[6] == 0)
                {
                    graphics.drawImage(SkinLoader.volumeButtons[iconA], SkinLoader.volumebarIconValues[0], SkinLoader.volumebarIconValues[1], 20);
                    graphics.drawImage(SkinLoader.volumeButtons[iconB], SkinLoader.volumebarIconValues[2], SkinLoader.volumebarIconValues[3], 20);
                } else
                {
                    graphics.drawImage(SkinLoader.volumeButtons[iconB], SkinLoader.volumebarIconValues[0], SkinLoader.volumebarIconValues[1], 20);
                    graphics.drawImage(SkinLoader.volumeButtons[iconA], SkinLoader.volumebarIconValues[2], SkinLoader.volumebarIconValues[3], 20);
                }
        }
    }

    public final void redraw() {
        GlobalState.taskDone = true;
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
            audio.seekTo(GlobalState.lastSyncTime);
        } else
        if(event == "started")
            audio.playing = true;
        else
        if(event == "stopped")
        {
            audio.playing = false;
            GlobalState.lastSyncTime = 0L;
        } else
        if(event == "endOfMedia")
        {
            audio.playing = false;
            GlobalState.lastSyncTime = 0L;
            if(!audio.isBuffering())
                needsRefresh = true;
        } else
        if(event == "closed")
        {
            audio.playing = false;
            GlobalState.menuScreen.setEnabled(false);
            GlobalState.playerScreen.reset(true);
        }
        GlobalState.downloadScreen.setActive(audio.playing);
    }

    public final void onResult(DownloadRecord record)
    {
        String url;
        if((url = record.url).startsWith("file:///"))
            url = url.substring(8);
        MediaFile file = new MediaFile(url);
        audio.addSong(file);
        if(screen == 4)
            (downloadMenu).reloadPage();
        audio.saveDatabase();
    }

    static MusicLibrary getAudio(MainCanvas canvas)
    {
        return canvas.audio;
    }
}
