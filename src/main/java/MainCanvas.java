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

    public boolean eqEditorOpen;

    boolean backlightOff;

    boolean lightsOffTaskRunning;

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

    PlaylistScreen libraryScreen;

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
    public int[] customEqLevels;

    public MainCanvas() {
        backlightOff = false;
        lightsOffTaskRunning = false;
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
        width = GlobalState.displayWidth = ((Canvas) this).getWidth();
        height = GlobalState.displayHeight = ((Canvas) this).getHeight();
        GlobalState.skinDir = "max";
        GlobalState.screenLayout = 1;
        buffer = Image.createImage(width, height);
        bufferGraphics = buffer.getGraphics();
        audio = new MusicLibrary();
        audio.setPlayerListener(this);
        GlobalState.lyricView = new LyricView();
        GlobalState.singerImageLoader = new SingerImageLoader();
        GlobalState.updateChecker = new UpdateChecker();
        (GlobalState.downloadManager = new DownloadManager(3, 5, "kugoudownloadlist")).setListener(this);
        GlobalState.downloadManager.loadState();
        if(GlobalState.downloadManager.getItemCount() > 0)
            GlobalState.askResumeDownloads = true;
        mainMenu = new SplashScreen(audio);
        playlistMenu = new PlayerScreen(audio);
        lyricsScreen = new PlayerPanel(audio);
        libraryScreen = new PlaylistScreen(audio);
        settingsScreen = new SettingsScreen(audio);
        searchScreen = new AboutScreen(audio);
        fileScreen = new DownloadMenu(audio);
        GlobalState.ringtoneScreen = new RingtoneScreen(audio);
        GlobalState.networkListScreen = new NetworkListScreen();
        GlobalState.ringSearchPanel = new LyricsPanel();
        if(GlobalState.equalizerSupported)
        {
            (GlobalState.equalizer = new Equalizer()).setScreenSize(width, height);
            GlobalState.equalizer.initBands();
            customEqLevels = RecordStores.loadCustomEq();
        }
        GlobalState.visualizer = new BarVisualizer(width, height);
        GlobalState.noticeQueue = new NoticeQueue(this);
        GlobalState.popupMenu = new TreeMenu("\u4E3B\u83DC\u5355");
        (GlobalState.loadingIcons = new Image[2])[0] = ImageUtils.loadImage(new StringBuffer(String.valueOf(GlobalState.skinDir)).append("/loading_off").toString());
        GlobalState.loadingIcons[1] = ImageUtils.loadImage(new StringBuffer(String.valueOf(GlobalState.skinDir)).append("/loading_on").toString());
        Image image;
        Notifier.setBackground(image = ImageUtils.loadImage(new StringBuffer(String.valueOf(GlobalState.skinDir)).append("/popupTips_bg").toString()), (width - image.getWidth()) / 2, 0);
        GlobalState.alertText = new ScrollingText(GlobalState.alertBounds[GlobalState.screenLayout - 1][0], GlobalState.alertBounds[GlobalState.screenLayout - 1][1], GlobalState.alertBounds[GlobalState.screenLayout - 1][2], GlobalState.alertBounds[GlobalState.screenLayout - 1][3]);
        setScreen(1);
        GlobalState.volumeBarVisible = false;
        GlobalState.volumeBarIdleTicks = 0;
        new Thread(this).start();
    }

    public final void run() {
        GlobalState.running = true;
        while(GlobalState.running) 
        {
            long startMillis = System.currentTimeMillis();
            if(GlobalState.sleepTimerOn)
                if(!GlobalState.sleepTimeTomorrow)
                {
                    if(GlobalState.sleepTime <= CommonUtils.getSecondsOfDay())
                        break;
                } else
                if(GlobalState.sleepTime > CommonUtils.getSecondsOfDay())
                    GlobalState.sleepTimeTomorrow = false;
            if(GlobalState.alarmOn && screen != 1 && GlobalState.alarmTime > 0L && System.currentTimeMillis() > GlobalState.alarmTime)
            {
                GlobalState.alarmTime = 0L;
                GlobalState.alarmOn = false;
                SaveStore alarm;
                (alarm = new SaveStore("alarmClock")).save(GlobalState.alarmOn, GlobalState.alarmTime, GlobalState.alarmHour, GlobalState.alarmMinute);
                GlobalState.noticeQueue.addItem(new ScrollablePanel("\u0418\u043D\u0444\u043E\u0440\u043C\u0430\u0446\u0438\u044F", "\u0412\u043A\u043B\u044E\u0447\u0435\u043D\u0438\u0435 \u0431\u0443\u0434\u0438\u043B\u044C\u043D\u0438\u043A\u0430", "\u786e\u5b9a", null, 26));
                if(audio.playing)
                    audio.releasePlayer();
                if(GlobalState.alarmPlayer != null)
                    GlobalState.alarmPlayer.close();
                try
                {
                    (GlobalState.alarmPlayer = Manager.createPlayer(((Object) this).getClass().getResourceAsStream("/login.mp3"), "audio/mpeg")).setLoopCount(90);
                    GlobalState.alarmPlayer.start();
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
                    settingsScreen.clearAlarmToggle();
            }
            if(!KuGouPlayer.paused)
            {
                MainCanvas self = this;
                if(self.queuedKey != 0)
                {
                    int key = self.queuedKey;
                    if(GlobalState.seekPending && (key == 52 || key == 54 || key == -13 || key == -14))
                    {
                        if(!GlobalState.playFromFileUrl)
                            self.audio.play();
                        self.audio.seekTo(GlobalState.seekTarget);
                        if(!GlobalState.playFromFileUrl)
                        {
                            if(GlobalState.stateBeforeSeek == 2)
                            {
                                self.audio.pause();
                            } else
                            {
                                self.audio.pause();
                                self.audio.play();
                            }
                        } else
                        if(GlobalState.stateBeforeSeek == 1)
                            self.audio.play();
                        GlobalState.seekTarget = -1L;
                        GlobalState.seekPending = false;
                        GlobalState.lyricView.reset();
                        GlobalState.stateBeforeSeek = 0;
                    }
                    self.queuedKey = 0;
                }
                if(self.heldKey != 0)
                    self.heldKey = 0;
                if(self.pressedKey != 0)
                {
                    if(self.holdTicks++ > GlobalState.longPressTicks)
                    {
                        self.lastKey = self.pressedKey;
                        self.pressedKey = 0;
                    }
                } else
                if(self.releasedKey != 0)
                {
                    int key = self.releasedKey;
                    if(!GlobalState.folderDialogOpen && !GlobalState.playlistChoiceOpen && !GlobalState.popupMenu.isEnabled())
                        if((key == 52 && self.screen != 7) || key == -13)
                        {
                            if(!GlobalState.trackSwitchPending)
                            {
                                self.audio.markPending();
                                GlobalState.trackSwitchTicks = 0;
                            }
                            if(self.audio.getCurrentSong() == null)
                                self.audio.selectList("allmusic*", 0);
                            GlobalState.trackSwitchDirection = 0;
                            self.audio.storePrevIndex();
                            GlobalState.trackSwitchPending = true;
                        } else
                        if((key == 54 && self.screen != 7) || key == -14)
                        {
                            if(self.audio.getCurrentSong() == null)
                                self.audio.selectList("allmusic*", 0);
                            GlobalState.trackSwitchDirection = 1;
                            self.audio.storeNextIndex();
                            GlobalState.trackSwitchPending = true;
                        }
                    self.releasedKey = 0;
                } else
                if(self.lastKey != 0)
                {
                    int key = self.lastKey;
                    MainCanvas self1 = this;
                    if(!self1.transitioning && GlobalState.busyDialog == 0)
                        if(self1.eqEditorOpen)
                            GlobalState.equalizer.adjustBand(key);
                        else
                        if(GlobalState.noticeQueue.hasItems())
                            GlobalState.noticeQueue.handleKey(key);
                        else
                        if(!GlobalState.popupMenu.isEnabled())
                            if(GlobalState.volumeBarVisible)
                            {
                                if(self1.screen == 4 || self1.screen == 5 || self1.screen == 6 || self1.screen == 10 ? key == -37 || key == 56 : key == -2 || key == -37 || key == 56)
                                {
                                    GlobalState.volume = Math.max(0, GlobalState.volume - 10);
                                    self1.audio.setVolume(GlobalState.volume);
                                    GlobalState.volumeKeyState = 1;
                                } else
                                if(self1.screen == 4 || self1.screen == 5 || self1.screen == 6 || self1.screen == 10 ? key == -36 || key == 50 : key == -1 || key == -36 || key == 50)
                                {
                                    GlobalState.volume = Math.min(100, GlobalState.volume + 10);
                                    self1.audio.setVolume(GlobalState.volume);
                                    GlobalState.volumeKeyState = 2;
                                }
                            } else
                            if(key == 52 || key == -13)
                            {
                                if(GlobalState.stateBeforeSeek == 0)
                                {
                                    GlobalState.stateBeforeSeek = 2;
                                    if(self1.audio.isStarted())
                                    {
                                        GlobalState.stateBeforeSeek = 1;
                                        self1.audio.pause();
                                    }
                                }
                                if(self1.screen == 3)
                                {
                                    GlobalState.prevButtonLit = true;
                                    GlobalState.buttonHighlightPainted = false;
                                }
                                if(!GlobalState.seekPending)
                                {
                                    GlobalState.seekTarget = self1.audio.getMediaTime();
                                    GlobalState.seekPending = true;
                                    if(self1.screen == 3)
                                        markActive();
                                }
                                // seek back by four seconds
                                if((GlobalState.seekTarget -= 4000000L) < 0L)
                                    GlobalState.seekTarget = 0L;
                                GlobalState.resumePosition = GlobalState.seekTarget;
                                GlobalState.lastPlayerKeyTime = System.currentTimeMillis();
                            } else
                            if(key == 54 || key == -14)
                            {
                                if(GlobalState.stateBeforeSeek == 0)
                                {
                                    GlobalState.stateBeforeSeek = 2;
                                    if(self1.audio.isStarted())
                                    {
                                        GlobalState.stateBeforeSeek = 1;
                                        self1.audio.pause();
                                    }
                                }
                                if(self1.screen == 3)
                                {
                                    GlobalState.nextButtonLit = true;
                                    GlobalState.buttonHighlightPainted = false;
                                }
                                if(!GlobalState.seekPending)
                                {
                                    GlobalState.seekTarget = self1.audio.getMediaTime();
                                    GlobalState.seekPending = true;
                                    if(self1.screen == 3)
                                        markActive();
                                }
                                // seek forward by four seconds, stopping just before the end
                                if((GlobalState.seekTarget += 4000000L) > self1.audio.getEstimatedPosition() - 1000L)
                                    GlobalState.seekTarget = self1.audio.getEstimatedPosition() - 1000L;
                                GlobalState.lastPlayerKeyTime = System.currentTimeMillis();
                            }
                }
                MainCanvas view = this;
                if(GlobalState.running)
                {
                    if(view.screen != 1)
                    {
                        view.audio.updateBuffering();
                        if(GlobalState.openAnnounceLink)
                        {
                            GlobalState.openAnnounceLink = false;
                            try
                            {
                                ApiUrls.openPlatformUrl(GlobalState.announceLinkUrl, KuGouPlayer.instance);
                            }
                            catch(Exception ex)
                            {
                                Exception error = ex;
                                ((Throwable) ex).printStackTrace();
                            }
                        }
                        if(GlobalState.starPressCount != 0 && GlobalState.starPressTicks++ >= GlobalState.longPressTicks)
                            GlobalState.starPressCount = 0;
                        if(GlobalState.trackSwitchPending && GlobalState.trackSwitchTicks++ > 3)
                        {
                            GlobalState.trackSwitchPending = false;
                            if(view.screen == 3)
                            {
                                if(GlobalState.trackSwitchDirection == 0)
                                    GlobalState.prevButtonLit = true;
                                else
                                    GlobalState.nextButtonLit = true;
                                markActive();
                                GlobalState.buttonHighlightPainted = false;
                                ((Canvas) view).repaint();
                            }
                            view.audio.playPending();
                            if(GlobalState.visualizerOn)
                                GlobalState.visualizer.resetHeights();
                        }
                        if(GlobalState.playReportPending)
                            if(view.audio.isBuffering())
                                GlobalState.playReportPending = false;
                            else
                            if(GlobalState.reportDelayTicks++ > 3L)
                            {
                                view.audio.reportPlayed();
                                GlobalState.playReportPending = false;
                            }
                        if(GlobalState.noticesPending)
                        {
                            if(GlobalState.lyricView.isIdle())
                            {
                                GlobalState.noticesPending = false;
                                GlobalState.queueFetchMessages = false;
                                int count = 0;
                                GlobalState.fetchMessages = new Vector();
                                if(!GlobalState.lyricView.isEnabled() && GlobalState.lyricsFetchMessage != "")
                                {
                                    GlobalState.fetchMessages.addElement(GlobalState.lyricsFetchMessage);
                                    count = 1;
                                }
                                if(!GlobalState.singerImageLoader.isLoaded() && GlobalState.imageFetchMessage != "")
                                {
                                    GlobalState.fetchMessages.addElement(GlobalState.imageFetchMessage);
                                    count = 1;
                                }
                                if(count != 0)
                                {
                                    GlobalState.fetchMessageIndex = 0;
                                    GlobalState.statusTicks = 0;
                                }
                            }
                        } else
                        if(GlobalState.fetchMessages != null && GlobalState.fetchMessageIndex < GlobalState.fetchMessages.size() && (GlobalState.fetchMessageIndex == 0 || GlobalState.statusTicks++ >= 30))
                        {
                            Notifier.show((String)GlobalState.fetchMessages.elementAt(GlobalState.fetchMessageIndex++));
                            GlobalState.statusTicks = 0;
                        }
                        view.updateBacklight();
                        if(GlobalState.visualizerOn)
                            GlobalState.visualizer.step();
                        Notifier.update();
                        if(GlobalState.alertShowing)
                            CommonUtils.handlePendingState();
                        if(GlobalState.volumeBarVisible)
                        {
                            GlobalState.fullRepaint = true;
                            if(GlobalState.volumeBarIdleTicks++ > 30)
                            {
                                if(view.audio.isStarted())
                                    GlobalState.volume = view.audio.getVolume();
                                GlobalState.volumeBarIdleTicks = 0;
                                GlobalState.volumeBarVisible = false;
                            }
                        }
                        if(!GlobalState.controlsAlwaysShown)
                        {
                            if(GlobalState.lastPlayerKeyTime == 0L || System.currentTimeMillis() - GlobalState.lastPlayerKeyTime >= 5000L)
                            {
                                PlayerPanel panel;
                                if(!(panel = view.lyricsScreen).expanded)
                                    view.lyricsScreen.setExpanded(true);
                            } else
                            {
                                PlayerPanel panel;
                                if((panel = view.lyricsScreen).expanded && GlobalState.playerKeyPressed)
                                {
                                    GlobalState.playerKeyPressed = false;
                                    GlobalState.lastPlayerKeyTime = System.currentTimeMillis();
                                    view.lyricsScreen.setExpanded(false);
                                }
                            }
                        } else
                        {
                            PlayerPanel panel;
                            if((panel = view.lyricsScreen).expanded)
                            {
                                GlobalState.playerKeyPressed = false;
                                GlobalState.lastPlayerKeyTime = 0L;
                                view.lyricsScreen.setExpanded(false);
                            }
                        }
                        view.lyricsScreen.animate();
                        GlobalState.playerKeyPressed = false;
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
                                    if (GlobalState.onlineListsShown) {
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
                                        if (GlobalState.onlineListsShown) {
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
                            int step = (GlobalState.displayWidth >> 1) / GlobalState.slideSteps;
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
                                        GlobalState.fullRepaint = true;
                                        GlobalState.frameDirty = true;
                                    }
                                } else
                                {
                                    target.slideX += delta;
                                    target.slideY = target.slideY;
                                    if(target.slideX > target.width || target.slideY > target.height)
                                    {
                                        target.transitioning = false;
                                        GlobalState.fullRepaint = true;
                                        GlobalState.frameDirty = true;
                                    }
                                }
                            }
                            ((Canvas) view).repaint();
                            ((Canvas) view).serviceRepaints();
                        }
                        if((GlobalState.deviceProfile != 2 || view.screen != 2 || !GlobalState.popupMenu.isEnabled()) && view.screen != 1 && !GlobalState.seekPending)
                            GlobalState.lyricView.updatePosition(view.audio.getMediaTime());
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
                            view.libraryScreen.update();
                            break;
                        case 5:
                            GlobalState.networkListScreen.update();
                            break;
                        case 6:
                            GlobalState.ringtoneScreen.updateScroll();
                            break;
                        case 7:
                            view.settingsScreen.update();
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
                if(elapsed < 1000 / GlobalState.frameRate)
                    Thread.sleep(1000 / GlobalState.frameRate - elapsed);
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
            RecordStores.saveCustomEq(customEqLevels);
            RecordStores.saveSettings();
            RecordStores.saveState(audio.getMediaTime());
            GlobalState.downloadManager.saveState();
        }
        player.exit();
    }

    public final void releaseResources() {
        GlobalState.lyricView.stop();
        GlobalState.singerImageLoader.stop();
        GlobalState.updateChecker.stop();
        audio.releasePlayer();
    }

    private void updateBacklight() {
        if(!GlobalState.running) {
            return;
        }
        if(needsRefresh) {
            GlobalState.lyricView.reset();
            audio.playNext();
            needsRefresh = false;
        }
        GlobalState.resumePosition = Math.max(GlobalState.resumePosition, audio.getMediaTime());
        if(!GlobalState.keysLocked)
            if(screen == 2 && GlobalState.backlightMode == 0 || GlobalState.backlightMode == 1)
            {
                DeviceControl.setLights(0, 80);
            } else
            if(GlobalState.backlightTimeout > 0)
                if(touched)
                {
                    touchTime = System.currentTimeMillis();
                    touched = false;
                    lightsFading = true;
                } else
                if(lightsFading)
                    if(System.currentTimeMillis() - touchTime >= (long)GlobalState.backlightTimeout)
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
        GlobalState.playerKeyPressed = true;
        GlobalState.lastPlayerKeyTime = System.currentTimeMillis();
    }

    public final void paint(Graphics graphics) {
        if(!GlobalState.running)
            return;
        if(screenGraphics == null)
            screenGraphics = graphics;
        MainCanvas self = this;
        if(screenGraphics != null)
        {
            GlobalState.buttonHighlightPainted = true;
            self.screenGraphics.setClip(0, 0, self.width, self.height);
            if(GlobalState.themeToastPending)
            {
                GlobalState.themeToastPending = false;
                int x = self.width - SkinLoader.miniInfoBg.getWidth() >> 1;
                int y = self.height - SkinLoader.miniInfoBg.getHeight() >> 1;
                self.screenGraphics.drawRGB(SkinLoader.miniInfoBg.getPixels(), 0, SkinLoader.miniInfoBg.getWidth(), x, y, SkinLoader.miniInfoBg.getWidth(), SkinLoader.miniInfoBg.getHeight(), true);
                int iconY = y + (SkinLoader.miniInfoBg.getHeight() - SkinLoader.colorIcons[GlobalState.colorScheme].getHeight() >> 1);
                self.screenGraphics.drawImage(SkinLoader.colorIcons[GlobalState.colorScheme], x + 10, iconY, 20);
                return;
            }
            if(self.transitioning)
            {
                if(GlobalState.frameDirty)
                {
                    GlobalState.frameDirty = false;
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
                if(GlobalState.frameDirty)
                {
                    GlobalState.frameDirty = false;
                    self.drawFrame(self.bufferGraphics);
                    if(GlobalState.contentInBuffer)
                        self.redraw();
                }
                if(!GlobalState.contentInBuffer && !GlobalState.fullRepaint && (self.screen == 2 || self.screen == 4 || self.screen == 5 || self.screen == 6))
                {
                    int[] bounds = null;
                    switch(self.screen)
                    {
                    default:
                        break;

                    case 4:
                        bounds = self.libraryScreen.getMainList().getItemBounds(self.libraryScreen.getMainList().getSelected(), SkinLoader.listItemValues[5], SkinLoader.listItemValues[6]);
                        break;

                    case 5:
                        bounds = GlobalState.networkListScreen.getWidget().getItemBounds(GlobalState.networkListScreen.getWidget().getSelected(), SkinLoader.listItemValues[5], SkinLoader.listItemValues[6]);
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
                if(self.screen != 8 || GlobalState.fullRepaint)
                    self.screenGraphics.drawImage(self.buffer, 0, 0, 20);
                if(!GlobalState.contentInBuffer)
                    self.drawContent(self.screenGraphics);
                else
                    GlobalState.fullRepaint = false;
            }
            if(self.screen != 1)
            {
                self.screenGraphics.setClip(0, 0, self.width, self.height);
                if(self.screen != 8 && self.screen != 7)
                {
                    int x;
                    int y;
                    if(GlobalState.fetchRunning)
                    {
                        GlobalState.fullRepaint = true;
                        if(GlobalState.deviceProfile != 1)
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
                        GlobalState.statusTicks++;
                        switch(GlobalState.animationType)
                        {
                        case 0:
                            self.screenGraphics.drawImage(SkinLoader.linksIcons[GlobalState.statusTicks / 2 % SkinLoader.linksIcons.length], x, y, 20);
                            break;

                        case 1:
                            self.screenGraphics.drawImage(SkinLoader.searchIcons[GlobalState.statusTicks / 2 % SkinLoader.searchIcons.length], x, y, 20);
                            break;

                        case 2:
                            self.screenGraphics.drawImage(SkinLoader.downloadIcons[GlobalState.statusTicks / 2 % SkinLoader.downloadIcons.length], x, y, 20);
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
                        self.screenGraphics.drawImage(GlobalState.networkEnabled ? SkinLoader.miniIcon : SkinLoader.connectUnableIcon, x, y, 20);
                    }
                }
                Graphics graphics1 = self.screenGraphics;
                if(GlobalState.sleepEditorOverPlayer)
                {
                    graphics1.drawImage(SkinLoader.toolbarIcons[4], SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
                    graphics1.drawImage(SkinLoader.toolbarIcons[2], self.width - SkinLoader.toolbarIcons[2].getWidth() - SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
                } else
                if(GlobalState.folderDialogOpen)
                {
                    graphics1.drawImage(SkinLoader.toolbarIcons[7], SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
                    graphics1.drawImage(SkinLoader.toolbarIcons[3], self.width - SkinLoader.toolbarIcons[3].getWidth() - SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
                } else
                if(!GlobalState.playlistChoiceOpen && !GlobalState.noticeQueue.hasItems())
                    if(!GlobalState.popupMenu.isEnabled())
                    {
                        if(GlobalState.busyDialog == 0)
                            if(GlobalState.ringSearchPanel.active)
                            {
                                if(!GlobalState.ringSearchPanel.downloading && !GlobalState.ringSearchPanel.showDialog)
                                {
                                    graphics1.drawImage(SkinLoader.toolbarIcons[4], SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
                                    graphics1.drawImage(SkinLoader.toolbarIcons[3], self.width - SkinLoader.toolbarIcons[3].getWidth() - SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
                                } else
                                if(!GlobalState.ringSearchPanel.isReady())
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
                                    if(self.libraryScreen.getPage() != 1)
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
                                    if(GlobalState.networkListScreen.isIdle())
                                        graphics1.drawImage(SkinLoader.toolbarIcons[3], self.width - SkinLoader.toolbarIcons[3].getWidth() - SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
                                    else
                                    if(GlobalState.networkListScreen.isFailed())
                                        graphics1.drawImage(SkinLoader.toolbarIcons[4], SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
                                    else
                                        graphics1.drawImage(SkinLoader.toolbarIcons[2], self.width - SkinLoader.toolbarIcons[2].getWidth() - SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
                                    break;

                                case 6:
                                    if(GlobalState.ringtoneScreen.getPageIndex() < 0)
                                    {
                                        if(GlobalState.ringtoneScreen.isIdle())
                                        {
                                            graphics1.drawImage(SkinLoader.toolbarIcons[0], SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
                                            graphics1.drawImage(SkinLoader.toolbarIcons[6], self.width - SkinLoader.toolbarIcons[6].getWidth() - SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
                                        } else
                                        if(GlobalState.ringtoneScreen.hasError())
                                            graphics1.drawImage(SkinLoader.toolbarIcons[4], SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
                                        else
                                        if(!GlobalState.ringtoneScreen.isPopupShown() && !GlobalState.ringtoneScreen.isLoading())
                                            graphics1.drawImage(SkinLoader.toolbarIcons[2], self.width - SkinLoader.toolbarIcons[2].getWidth() - SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
                                    } else
                                    if(GlobalState.ringtoneScreen.isIdle())
                                    {
                                        graphics1.drawImage(SkinLoader.toolbarIcons[0], SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
                                        graphics1.drawImage(SkinLoader.toolbarIcons[3], self.width - SkinLoader.toolbarIcons[3].getWidth() - SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
                                    } else
                                    if(GlobalState.ringtoneScreen.hasError())
                                        graphics1.drawImage(SkinLoader.toolbarIcons[4], SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
                                    else
                                    if(!GlobalState.ringtoneScreen.isPopupShown() && !GlobalState.ringtoneScreen.isLoading())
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
                                        if(!self.settingsScreen.choiceMenuOpen && !self.settingsScreen.fontPickerOpen)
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
                if(GlobalState.announcePending)
                {
                    Graphics graphics2 = graphics1;
                    if(++GlobalState.announceBlinkTicks <= 5)
                        graphics2.drawImage(SkinLoader.messageIcon, self.width / 2, self.height - SkinLoader.statebarBg.getHeight() / 2, 3);
                    else
                    {
                        graphics2.setColor(0xffffff);
                        graphics2.drawString("\u6309\"5\"", self.width / 2, self.height - (SkinLoader.statebarBg.getHeight() + SkinLoader.fontHeights[26]) / 2, 17);
                    }
                    if(GlobalState.announceBlinkTicks >= 10)
                        GlobalState.announceBlinkTicks = 0;
                } else
                if(GlobalState.alertShowing)
                {
                    GlobalState.alertText.paint(graphics1, 0, 0);
                } else
                if(self.audio.getCurrentList() != null && self.audio.getCachedDuration() > 0L && (CommonUtils.microsToSeconds(self.audio.getMediaTime()) == 5L || CommonUtils.microsToSeconds(self.audio.getMediaTime()) == CommonUtils.microsToSeconds(self.audio.getCachedDuration()) - 15L || CommonUtils.microsToSeconds(self.audio.getMediaTime()) == CommonUtils.microsToSeconds(self.audio.getCachedDuration()) / 2L))
                    CommonUtils.showAlert(GlobalState.tipTexts[10], 150);
                else
                {
                    graphics1.setClip(0, 0, self.width, self.height);
                    graphics1.setColor(0xffffff);
                    graphics1.drawString(CommonUtils.getCurrentTime(), SkinLoader.bottombarTimeValues[0], SkinLoader.bottombarTimeValues[1], 33);
                }
                graphics1.setClip(0, 0, self.width, self.height);
                GlobalState.popupMenu.paint(self.screenGraphics, 0, self.height - SkinLoader.bottombarBg.getHeight(), SkinLoader.popMenuValues[3], 1);
                if(GlobalState.noticeQueue.hasItems())
                {
                    if(GlobalState.deviceProfile != 2)
                        GlobalState.fullRepaint = true;
                    GlobalState.noticeQueue.paint(self.screenGraphics, SkinLoader.messageBoxValues[3], SkinLoader.messageBoxValues[4], SkinLoader.dialogBg.getWidth(), SkinLoader.dialogBg.getHeight());
                    // state 1 slides the notice in, state 3 slides it out
                    if(GlobalState.noticeQueue.getFirst().state == 1)
                    {
                        if(GlobalState.noticeQueue.getFirst().yOffset > 0)
                        {
                            int step = SkinLoader.dialogBg.getHeight() * 80 / 100;
                            if(GlobalState.noticeQueue.getFirst().yOffset >= step)
                                GlobalState.noticeQueue.getFirst().yOffset -= step;
                            else
                                GlobalState.noticeQueue.getFirst().yOffset -= 3;
                            if(GlobalState.noticeQueue.getFirst().yOffset < 0)
                                GlobalState.noticeQueue.getFirst().yOffset = 0;
                            GlobalState.fullRepaint = true;
                        } else
                        {
                            GlobalState.noticeQueue.getFirst().state = 2;
                        }
                    }
                    if(GlobalState.noticeQueue.getFirst().state == 3)
                    {
                        if(GlobalState.noticeQueue.getFirst().yOffset < SkinLoader.dialogBg.getHeight())
                        {
                            int step = SkinLoader.dialogBg.getHeight() * 80 / 100;
                            if(GlobalState.noticeQueue.getFirst().yOffset < step)
                                GlobalState.noticeQueue.getFirst().yOffset += step;
                            else
                                GlobalState.noticeQueue.getFirst().yOffset += 20;
                            GlobalState.fullRepaint = true;
                        } else
                        {
                            GlobalState.noticeQueue.getFirst().state = 4;
                            GlobalState.noticeQueue.removeTop();
                        }
                    }
                } else
                if(GlobalState.ringSearchPanel.active)
                    GlobalState.ringSearchPanel.paint(self.screenGraphics, 0, self.height - SkinLoader.bottombarBg.getHeight() - 60, self.width, 60);
                else
                if(GlobalState.playlistChoiceOpen)
                {
                    if(GlobalState.deviceProfile != 2)
                        GlobalState.fullRepaint = true;
                    self.libraryScreen.paintMenu(self.screenGraphics);
                } else
                if(GlobalState.busyDialog == 0 && !GlobalState.scanFinished)
                {
                    if(GlobalState.folderDialogOpen)
                    {
                        if(GlobalState.deviceProfile != 2)
                            GlobalState.fullRepaint = true;
                        self.screenGraphics.setClip(0, 0, self.width, GlobalState.displayHeight - SkinLoader.bottombarBg.getHeight());
                        self.libraryScreen.paintDialog(self.screenGraphics);
                        self.screenGraphics.setClip(0, 0, self.width, self.height);
                        if(GlobalState.folderDialogPhase == 1)
                        {
                            if(GlobalState.folderDialogOffset > 0)
                            {
                                int step = SkinLoader.dialogBg.getHeight() * 80 / 100;
                                if(GlobalState.folderDialogOffset >= step)
                                    GlobalState.folderDialogOffset -= step;
                                else
                                    GlobalState.folderDialogOffset -= 3;
                                if(GlobalState.folderDialogOffset < 0)
                                    GlobalState.folderDialogOffset = 0;
                                GlobalState.fullRepaint = true;
                            } else
                            {
                                GlobalState.folderDialogPhase = 2;
                            }
                        }
                        if(GlobalState.folderDialogPhase == 3)
                        {
                            if(GlobalState.folderDialogOffset < SkinLoader.dialogBg.getHeight())
                            {
                                int step = SkinLoader.dialogBg.getHeight() * 80 / 100;
                                if(GlobalState.folderDialogOffset < step)
                                    GlobalState.folderDialogOffset += step;
                                else
                                    GlobalState.folderDialogOffset += 20;
                                GlobalState.fullRepaint = true;
                            } else
                            {
                                GlobalState.folderDialogPhase = 4;
                                GlobalState.folderDialogOpen = false;
                            }
                        }
                    }
                } else
                {
                    GlobalState.fullRepaint = true;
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
                    switch(GlobalState.busyDialog)
                    {
                    case 1:
                        txt = GlobalState.basicTexts[36];
                        break;

                    case 2:
                        txt = GlobalState.basicTexts[37];
                        break;

                    case 3:
                        txt = GlobalState.basicTexts[38];
                        break;

                    case 4:
                        txt = GlobalState.basicTexts[39];
                        break;
                    }
                    graphics2.drawString(txt, SkinLoader.messageBoxValues[5], SkinLoader.messageBoxValues[6], SkinLoader.messageBoxValues[7]);
                    int textY = y0 + (height - lineHeight >> 1);
                    graphics2.setColor(SkinLoader.messageBoxValues[2]);
                    graphics2.setClip(SkinLoader.messageBoxValues[8], SkinLoader.messageBoxValues[9], SkinLoader.messageBoxValues[10], SkinLoader.messageBoxValues[11]);
                    String txt2 = "";
                    switch(GlobalState.busyDialog)
                    {
                    case 1:
                        if(GlobalState.scanFinished)
                        {
                            if(GlobalState.scanStopped)
                                txt2 = GlobalState.basicTexts[41];
                            else
                                txt2 = GlobalState.basicTexts[42];
                        } else
                        {
                            txt2 = GlobalState.basicTexts[43];
                        }
                        break;

                    case 2:
                        txt2 = GlobalState.basicTexts[44];
                        break;

                    case 3:
                        txt2 = GlobalState.basicTexts[45];
                        break;

                    case 4:
                        txt2 = GlobalState.basicTexts[46];
                        break;
                    }
                    graphics2.drawString(txt2, textX, textY, 33);
                    int nextY = textY + lineHeight;
                    switch(GlobalState.busyDialog)
                    {
                    case 1:
                        int y5 = nextY + (SkinLoader.messageBoxValues[4] + height - nextY - (lineHeight << 1) >> 1);
                        graphics2.drawString((new StringBuffer(String.valueOf(GlobalState.basicTexts[63]))).append(GlobalState.scannedFolderCount).toString(), textX, y5, 33);
                        int y6 = y5 + lineHeight;
                        graphics2.drawString((new StringBuffer(String.valueOf(GlobalState.basicTexts[64]))).append(GlobalState.allSongCount - GlobalState.songsBeforeScan).toString(), textX, y6, 33);
                        nextY = y6 + lineHeight;
                        graphics2.drawString((new StringBuffer(String.valueOf(GlobalState.basicTexts[65]))).append(GlobalState.shortSongCount - GlobalState.shortSongsBeforeScan).toString(), textX, nextY, 33);
                        break;
                    }
                    graphics2.setClip(x0, nextY, self.width, self.height);
                    if(GlobalState.busyDialog == 1)
                        if(GlobalState.scanFinished)
                        {
                            graphics2.drawImage(SkinLoader.toolbarIcons[4], SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
                        } else
                        {
                            graphics2.drawImage(SkinLoader.toolbarIcons[2], self.width - SkinLoader.toolbarIcons[2].getWidth() - SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
                        }
                }
                Notifier.paint(self.screenGraphics);
            } else
            if(GlobalState.noticeQueue.hasItems())
            {
                if(GlobalState.deviceProfile != 2)
                    GlobalState.fullRepaint = true;
                GlobalState.noticeQueue.paint(self.screenGraphics, 0, 90, SkinLoader.dialogBg.getWidth(), SkinLoader.dialogBg.getHeight());
            }
            if(GlobalState.keysLocked)
            {
                if(!self.lightsOffTaskRunning && !self.backlightOff)
                {
                    self.lightsOffTaskRunning = true;
                    (new Thread(new DelayedFlagTask(self))).start();
                }
                if(!self.transitioning && GlobalState.tintTile != null)
                    ImageUtils.tileImage(self.screenGraphics, GlobalState.tintTile, 0, 0, GlobalState.screenTileRows, GlobalState.screenTileCols, 16, 20, 0, 0, GlobalState.displayWidth, GlobalState.displayHeight);
                if(self.backlightOff)
                    DeviceControl.setLights(0, 0);
                else
                    DeviceControl.setLights(0, 80);
            }
            Notifier.paint(self.screenGraphics);
        }
    }

    public final void drawFrame(Graphics graphics) {
        if(eqEditorOpen)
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
                libraryScreen.paintBackground(graphics, transitioning);
                break;
            case 5:
                GlobalState.networkListScreen.drawBackground(graphics, transitioning);
                break;
            case 6:
                GlobalState.ringtoneScreen.paintBackdrop(graphics, transitioning);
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
                if(self.screen == 6 && !GlobalState.ringtoneScreen.isOpen())
                {
                    GlobalState.ringtoneScreen.paintTitle(graphics1);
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
        if(eqEditorOpen)
        {
            graphics.setColor(255);
            graphics.fillRect(0, 0, width, SkinLoader.bottombarBgValues[1]);
            GlobalState.equalizer.draw(graphics);
            return;
        }
        if(GlobalState.sleepEditorOverPlayer)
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
                self.title = (new StringBuffer(String.valueOf(GlobalState.basicTexts[49]))).append(self.title).toString();
                self.subtitle = (new StringBuffer(String.valueOf(GlobalState.basicTexts[50]))).append(self.subtitle).toString();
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
            libraryScreen.paintContent(graphics, transitioning);
            break;

        case 5:
            GlobalState.networkListScreen.drawScreen(graphics, transitioning);
            break;

        case 6:
            GlobalState.ringtoneScreen.paintScreen(graphics, transitioning);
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
        GlobalState.fullRepaint = true;
    }

    protected final void hideNotify() {
        if(GlobalState.progressVisible && GlobalState.underlined && screen == 1)
        {
            ((Object) mainMenu).getClass();
        }
    }

    public final void pausePlayback() {
        KuGouPlayer.wasPlaying = audio.isStarted();
        audio.pause();
    }

    public final void resumePlayback() {
        if(KuGouPlayer.wasPlaying)
            audio.play();
        GlobalState.fullRepaint = true;
        GlobalState.frameDirty = true;
    }

    protected final void keyPressed(int key) {
        touched = true;
        backlightOff = false;
        if(eqEditorOpen)
        {
            if(GlobalState.popupMenu.isEnabled())
            {
                if(GlobalState.popupMenu.isEnabled())
                {
                    if(key == -1)
                    {
                        GlobalState.popupMenu.moveUp();
                        return;
                    }
                    if(key == -2)
                    {
                        GlobalState.popupMenu.moveDown();
                        return;
                    }
                    if(key == -5 || key == -6)
                    {
                        MenuNode node = GlobalState.popupMenu.getCurrent();
                        if(!GlobalState.popupMenu.enter() && node.isCheckable())
                            GlobalState.popupMenu.toggleMark();
                        GlobalState.popupMenu.setEnabled(false);
                        return;
                    }
                    if(key == -7)
                    {
                        GlobalState.popupMenu.setEnabled(false);
                        return;
                    }
                    if(key == -4 && GlobalState.popupMenu.getCurrent().getChildCount() > 0)
                    {
                        GlobalState.popupMenu.enter();
                        return;
                    }
                    if(key == -3)
                        GlobalState.popupMenu.back();
                }
                return;
            }
            if(key == -6)
            {
                GlobalState.popupMenu.setEnabled(true);
                return;
            }
            if(key == -7)
            {
                customEqLevels = GlobalState.equalizer.getBandLevels();
                if(GlobalState.savedMenu != null)
                    GlobalState.popupMenu.loadData(GlobalState.savedMenu, 26);
                GlobalState.frameDirty = true;
                eqEditorOpen = false;
                return;
            } else
            {
                GlobalState.equalizer.adjustBand(key);
                return;
            }
        }
        if(GlobalState.sleepEditorOverPlayer)
        {
            settingsScreen.handleKey(key);
            return;
        }
        if(GlobalState.keysLocked && key != 42)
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
            if(++GlobalState.starPressCount >= 2)
                if(GlobalState.keysLocked)
                {
                    GlobalState.keysLocked = false;
                    Notifier.show("\u041E\u0442\u043A\u0440\u044B\u0442\u043E");
                } else
                {
                    GlobalState.keysLocked = true;
                    Notifier.clear();
                    Notifier.show("\u0417\u0430\u043C\u043E\u043A,\u0441\u043D\u044F\u0442\u0438\u0435**");
                }
            GlobalState.starPressTicks = 0;
            return;
        }
        heldKey = key;
        pressedKey = key;
        holdTicks = 0;
        lastKey = 0;
        GlobalState.volumeBarIdleTicks = 0;
        if(GlobalState.noticeQueue.hasItems())
        {
            GlobalState.noticeQueue.handleKey(key);
            return;
        }
        if(GlobalState.busyDialog == 1 && GlobalState.scanFinished && (key == -6 || key == -5))
        {
            GlobalState.busyDialog = 0;
            GlobalState.scanStopped = false;
            GlobalState.scanFinished = false;
            GlobalState.songsBeforeScan = 0;
            return;
        }
        if(GlobalState.busyDialog == 1 && key == -7)
        {
            GlobalState.scanStopped = true;
            return;
        }
        if(!transitioning && GlobalState.busyDialog == 0)
        {
            if(GlobalState.ringSearchPanel.active)
            {
                if(GlobalState.ringSearchPanel.downloading)
                {
                    if(key == -7)
                    {
                        GlobalState.ringSearchPanel.reset();
                        GlobalState.fullRepaint = true;
                        return;
                    } else
                    {
                        GlobalState.ringSearchPanel.handleKey(key);
                        return;
                    }
                }
                if(key != -6 && key != -5)
                {
                    if(key == -7)
                    {
                        GlobalState.ringSearchPanel.hide();
                        return;
                    } else
                    {
                        GlobalState.ringSearchPanel.showEditForm(KuGouPlayer.display, this);
                        return;
                    }
                } else
                {
                    GlobalState.ringSearchPanel.startDownload();
                    return;
                }
            }
            if(!GlobalState.folderDialogOpen && !GlobalState.playlistChoiceOpen && screen != 1 && screen != 7 && screen != 8)
            {
                if(GlobalState.popupMenu.isEnabled())
                {
                    if(key == -7)
                    {
                        GlobalState.contentInBuffer = false;
                        GlobalState.frameDirty = true;
                        GlobalState.popupMenu.setEnabled(false);
                        return;
                    }
                } else
                {
                    if(screen == 4 || screen == 5 || screen == 6 || screen == 10 ? key == -37 || key == 56 : key == -2 || key == -37 || key == 56)
                    {
                        if(!GlobalState.volumeBarVisible)
                        {
                            GlobalState.volumeBarVisible = true;
                            return;
                        }
                        GlobalState.volume = Math.max(0, GlobalState.volume - 10);
                        audio.setVolume(GlobalState.volume);
                        GlobalState.volumeKeyState = 1;
                        return;
                    }
                    if(screen == 4 || screen == 5 || screen == 6 || screen == 10 ? key == -36 || key == 50 : key == -1 || key == -36 || key == 50)
                    {
                        if(!GlobalState.volumeBarVisible)
                        {
                            GlobalState.volumeBarVisible = true;
                            return;
                        }
                        GlobalState.volume = Math.min(100, GlobalState.volume + 10);
                        audio.setVolume(GlobalState.volume);
                        GlobalState.volumeKeyState = 2;
                        return;
                    }
                    if(GlobalState.volumeBarVisible)
                    {
                        if(audio.isStarted())
                            GlobalState.volume = audio.getVolume();
                        GlobalState.volumeBarVisible = false;
                    }
                    if(key == 35)
                    {
                        if(audio.getCurrentList() != null)
                            GlobalState.ringSearchPanel.loadFromSong(audio.getCurrentSong(), audio);
                    } else
                    if(key == 53)
                    {
                        if(GlobalState.announcePending)
                        {
                            GlobalState.noticeQueue.addItem(GlobalState.announcePanel);
                            GlobalState.announceBlinkTicks = 0;
                            RecordStores.saveAnnounce(GlobalState.announceId);
                            GlobalState.announcePending = false;
                            return;
                        }
                        if(screen == 3)
                        {
                            GlobalState.playButtonLit = true;
                            GlobalState.playButtonLitFrames = 0;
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
                        GlobalState.fullRepaint = true;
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
                        if((screen != 4 || libraryScreen.getPage() == 1) && screen != 5 && (screen != 6 || GlobalState.ringtoneScreen.getPageIndex() < 0 && GlobalState.ringtoneScreen.isIdle()) && screen != 10 && key == -7)
                        {
                            GlobalState.noticeQueue.addPreset(12);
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
                GlobalState.noticeQueue.addPreset(24);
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
                    libraryScreen.queueCommand(key);
                    return;
                case 5:
                    GlobalState.networkListScreen.setPending(key);
                    return;
                case 6:
                    GlobalState.ringtoneScreen.setScrollTarget(key);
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
        if(holdTicks <= GlobalState.longPressTicks + 1)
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
                libraryScreen.commitCommand();
                break;
            case 5:
                GlobalState.networkListScreen.commitPending();
                break;
            case 6:
                GlobalState.ringtoneScreen.resetScrollTarget();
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
        GlobalState.volumeKeyState = 0;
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
                self.libraryScreen.hide();
                break;

            case 5:
                GlobalState.networkListScreen.reset();
                break;

            case 10:
                self.fileScreen.deactivate();
                break;
            }
            GlobalState.volumeBarVisible = false;
            int target = newScreen;
            MainCanvas self1 = this;
            GlobalState.downloadManager.setListener(self1);
            switch(target)
            {
            case 1:
                self1.mainMenu.start();
                break;

            case 2:
                PlayerScreen screenRef;
                PlayerScreen screenRef1 = screenRef = self1.playlistMenu;
                GlobalState.popupMenu.setListener(screenRef1);
                GlobalState.popupMenu.loadData(GlobalState.lyricsScreenMenu, SkinLoader.popMenuValues[0]);
                LyricView.setScrollMode(GlobalState.lyricScrollMode);
                break;

            case 3:
                self1.lyricsScreen.enter();
                break;

            case 4:
                self1.libraryScreen.show();
                break;

            case 5:
                GlobalState.networkListScreen.init();
                break;

            case 6:
                GlobalState.ringtoneScreen.show();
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
                GlobalState.lastMainScreen = screen;
            GlobalState.frameDirty = true;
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
                    GlobalState.noticeQueue.removeTop();
                    return;
                }
                else
                if(key == -7)
                {
                    GlobalState.noticeQueue.removeTop();
                    GlobalState.ringSearchPanel.setSongText((String)null);
                    GlobalState.ringSearchPanel.startDownload();
                    GlobalState.chosenFolder = null;
                    GlobalState.fullRepaint = true;
                    return;
                }
        } else
        if(caption.equals("\u041F\u043E\u0434\u0441\u043A\u0430\u0437\u043A\u0430"))
        {
            if(panel.hasRightLabel())
                if(key == -6 || key == -5)
                {
                    GlobalState.noticeQueue.removeTop();
                    GlobalState.powerSaveOn = true;
                    GlobalState.toggleItemStates[0] = GlobalState.powerSaveOn;
                    // remember the current settings before switching them off
                    GlobalState.savedVisualizerOn = GlobalState.visualizerOn;
                    GlobalState.savedBackgroundMode = GlobalState.backgroundMode;
                    GlobalState.savedAutoDownload = GlobalState.autoDownload;
                    GlobalState.savedNetworkEnabled = GlobalState.networkEnabled;
                    GlobalState.savedBacklightLevel = GlobalState.backlightLevel;
                    GlobalState.visualizerOn = false;
                    GlobalState.toggleItemStates[2] = GlobalState.visualizerOn;
                    GlobalState.backgroundMode = 2;
                    GlobalState.autoDownload = false;
                    GlobalState.lyricView.setEnabled(false);
                    GlobalState.networkEnabled = false;
                    if(GlobalState.backlightLevel != 0)
                        GlobalState.backlightLevel = Math.min(GlobalState.backlightLevel, 60);
                    else
                        GlobalState.backlightLevel = 60;
                    if(GlobalState.backlightLevel != 0)
                        DeviceControl.setLights(0, GlobalState.backlightLevel);
                    SkinLoader.loadBackground(true);
                    if(GlobalState.savedMenu != null)
                        GlobalState.popupMenu.loadData(GlobalState.savedMenu, 26);
                    return;
                }
                else
                if(key == -7)
                {
                    GlobalState.noticeQueue.removeTop();
                    return;
                }
        } else
        {
            if(panel.hasLeftLabel() && (key == -6 || key == -5))
            {
                GlobalState.noticeQueue.removeTop();
                if(panel.highlighted && panel.name != null)
                {
                    GlobalState.announceLinkUrl = panel.name;
                    GlobalState.openAnnounceLink = true;
                } else
                if(panel.toString().equals(GlobalState.dialogTexts[8][1]))
                    RecordStores.saveSignCheck(false);
                else
                if(panel.toString().equals((new StringBuffer("\u0412\u044B\u0445\u043E\u0434")).append(GlobalState.downloadManager.getItemCount()).append("\u041F\u0435\u0441\u043D\u044F \u043D\u0435 \u0437\u0430\u0433\u0440\u0443\u0436\u0430\u044E\u0442\u0441\u044F, \u043F\u0440\u043E\u0434\u043E\u043B\u0436\u0438\u0442\u044C \u0441\u043A\u0430\u0447\u0438\u0432\u0430\u043D\u0438\u0435?").toString()))
                {
                    KuGouPlayer.mainCanvas.setScreen(10);
                    GlobalState.downloadManager.reselectItem();
                } else
                if(panel.toString().equals(GlobalState.dialogTexts[12][1]))
                    GlobalState.running = false;
                else
                if(panel.toString().equals(GlobalState.dialogTexts[7][1]))
                    showLyricsSearchForm(audio.getCurrentSong());
                else
                if(panel.toString().equals(GlobalState.dialogTexts[11][1]))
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
                        GlobalState.running = false;
                } else
                if(panel.toString().equals(GlobalState.dialogTexts[14][1]))
                {
                    GlobalState.askBeforeConnect = false;
                    try
                    {
                        ApiUrls.getFeedbackUrl();
                    }
                    catch(Exception ex)
                    {
                        GlobalState.noticeQueue.addPreset(9);
                    }
                } else
                if(panel.toString().equals(GlobalState.dialogTexts[17][1]))
                {
                    try
                    {
                        if(GlobalState.updateUrl != null)
                            ApiUrls.openPlatformUrl(GlobalState.updateUrl, KuGouPlayer.instance);
                    }
                    catch(Exception ex)
                    {
                        GlobalState.noticeQueue.addPreset(9);
                    }
                    GlobalState.updatePromptShown = false;
                    GlobalState.updateRequired = false;
                } else
                if(panel.toString().equals(GlobalState.dialogTexts[18][1]))
                    GlobalState.running = false;
                else
                if(panel.toString().equals(GlobalState.dialogTexts[23][1]))
                    GlobalState.running = false;
                else
                if(panel.toString().equals("\u0412\u043A\u043B\u044E\u0447\u0435\u043D\u0438\u0435 \u0431\u0443\u0434\u0438\u043B\u044C\u043D\u0438\u043A\u0430"))
                {
                    if(GlobalState.alarmPlayer != null)
                        GlobalState.alarmPlayer.close();
                } else
                if(panel.toString().equals(GlobalState.dialogTexts[24][1]))
                    KuGouPlayer.display.setCurrent((Displayable)null);
                else
                if(panel.toString().equals("\u0412\u044b\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435 \u0430\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u0435\u0441\u043a\u043e\u0435 \u0441\u043e\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u0435 \u043f\u0435\u0441\u043d\u0438 \u0441 \u0444\u043e\u0442\u043e\u0433\u0440\u0430\u0444\u0438\u0435\u0439 \u0431\u0443\u0434\u0435\u0442 \u0441\u043f\u043e\u0441\u043e\u0431\u0441\u0442\u0432\u043e\u0432\u0430\u0442\u044c \u043a \u0437\u0430\u043a\u0440\u044b\u0442\u0438\u044e \u0430\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u0435\u0441\u043a\u043e\u0439 \u0437\u0430\u0433\u0440\u0443\u0437\u043a\u0438 \u0441\u0435\u0440\u0432\u0438\u0441\u0430!"))
                    settingsScreen.setNetworkEnabled(false);
                else
                if(panel.toString().equals(GlobalState.dialogTexts[28][1]))
                    GlobalState.networkListScreen.startLoading(true);
            } else
            if(panel.hasRightLabel() && key == -7)
            {
                GlobalState.noticeQueue.removeTop();
                if(panel.toString().equals(GlobalState.dialogTexts[8][1]))
                    RecordStores.saveSignCheck(true);
                else
                if(panel.toString().equals(GlobalState.dialogTexts[14][1]))
                {
                    GlobalState.askBeforeConnect = false;
                    try
                    {
                        switch(GlobalState.pendingConnectAction)
                        {
                        case 0:
                            ApiUrls.openAdUrl(GlobalState.pendingAdTarget);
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
                        GlobalState.noticeQueue.addPreset(9);
                    }
                } else
                if(panel.toString().equals(GlobalState.dialogTexts[17][1]))
                {
                    GlobalState.updatePromptShown = false;
                    if(GlobalState.updateRequired)
                        GlobalState.running = false;
                } else
                if(panel.toString().equals("\u0412\u044b\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435 \u0430\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u0435\u0441\u043a\u043e\u0435 \u0441\u043e\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u0435 \u043f\u0435\u0441\u043d\u0438 \u0441 \u0444\u043e\u0442\u043e\u0433\u0440\u0430\u0444\u0438\u0435\u0439 \u0431\u0443\u0434\u0435\u0442 \u0441\u043f\u043e\u0441\u043e\u0431\u0441\u0442\u0432\u043e\u0432\u0430\u0442\u044c \u043a \u0437\u0430\u043a\u0440\u044b\u0442\u0438\u044e \u0430\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u0435\u0441\u043a\u043e\u0439 \u0437\u0430\u0433\u0440\u0443\u0437\u043a\u0438 \u0441\u0435\u0440\u0432\u0438\u0441\u0430!"))
                    settingsScreen.restoreNetworkToggle();
            }
            GlobalState.fullRepaint = true;
        }
    }

    public final void resetScroll() {
        scrollOffset = 0;
        lineOffset = 0;
        scrollTimer = 0;
        pauseCounter = 0;
        scrollLeft = false;
    }

    public final void showNewPlaylistForm(String title, MediaFile file)
    {
        form = new Form(title);
        TextField field = new TextField(GlobalState.basicTexts[51], GlobalState.basicTexts[52], 30, 0);
        ((Displayable) form).addCommand(new Command(GlobalState.basicTexts[17], 4, 0));
        ((Displayable) form).addCommand(new Command(GlobalState.basicTexts[53], 2, 0));
        ((Displayable) form).setCommandListener(new PlaylistNameListener2(this, field, file));
        form.append(field);
        clearKeys();
        KuGouPlayer.display.setCurrent(form);
    }

    public final void showRenamePlaylistForm(String title, String original)
    {
        form = new Form(title);
        String initial;
        int width = (initial = CommonUtils.getBaseName(original)) != null && initial.length() >= 30 ? initial.length() : 30;
        TextField field = new TextField(GlobalState.basicTexts[51], initial, width, 0);
        ((Displayable) form).addCommand(new Command(GlobalState.basicTexts[17], 4, 0));
        ((Displayable) form).addCommand(new Command(GlobalState.basicTexts[53], 2, 0));
        ((Displayable) form).setCommandListener(new PlaylistNameListener3(this, field, initial, original));
        form.append(field);
        clearKeys();
        KuGouPlayer.display.setCurrent(form);
    }

    public final void showRenameSongForm(String title, MediaFile file)
    {
        if(file == null)
            return;
        form = new Form(title);
        int width = file.getName() != null && file.getName().length() >= 30 ? file.getName().length() : 30;
        TextField field = new TextField(GlobalState.basicTexts[51], file.getName(), width, 0);
        ((Displayable) form).addCommand(new Command(GlobalState.basicTexts[17], 4, 0));
        ((Displayable) form).addCommand(new Command(GlobalState.basicTexts[53], 2, 0));
        ((Displayable) form).setCommandListener(new RenameCommandListener(this, field, file));
        form.append(field);
        clearKeys();
        KuGouPlayer.display.setCurrent(form);
    }

    public final void clearKeys()
    {
        lyricsScreen.exit();
        libraryScreen.hide();
        heldKey = 0;
        pressedKey = 0;
        releasedKey = 0;
        lastKey = 0;
        holdTicks = 0;
    }

    public final void showLyricsSearchForm(MediaFile file)
    {
        String[] parts = DownloadMenu.getArtistAndTitle(file, true);
        Form editForm = new Form(GlobalState.basicTexts[57]);
        String first;
        int max = Math.max((first = parts[0]).length(), 15);
        TextField field = new TextField(GlobalState.basicTexts[58], first, max, 0);
        editForm.append(field);
        String second;
        int max1 = Math.max((second = parts[1]).length(), 15);
        TextField field1 = new TextField(GlobalState.basicTexts[59], second, max1, 0);
        editForm.append(field1);
        ((Displayable) editForm).addCommand(new Command(GlobalState.basicTexts[17], 4, 0));
        ((Displayable) editForm).addCommand(new Command(GlobalState.basicTexts[53], 2, 0));
        ((Displayable) editForm).setCommandListener(new ConfirmCommandListener(this, file, field, field1));
        clearKeys();
        KuGouPlayer.display.setCurrent(editForm);
    }

    private void drawProgressBar(Graphics graphics) {
        graphics.setClip(0, 0, width, height);
        if(GlobalState.volumeBarVisible)
        {
            if(SkinLoader.volumebarBg != null)
                CommonUtils.drawImage(SkinLoader.volumebarBg, SkinLoader.volumebarBgValues[0], SkinLoader.volumebarBgValues[1], graphics);
            int step = 100 / SkinLoader.volumebarLevelValues[0];
            int filled = GlobalState.volume / step + (GlobalState.volume % step != 0 ? 1 : 0);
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
            switch(GlobalState.volumeKeyState)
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
        GlobalState.fullRepaint = true;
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
            audio.seekTo(GlobalState.resumePosition);
        } else
        if(event == "started")
            audio.playing = true;
        else
        if(event == "stopped")
        {
            audio.playing = false;
            GlobalState.resumePosition = 0L;
        } else
        if(event == "endOfMedia")
        {
            audio.playing = false;
            GlobalState.resumePosition = 0L;
            if(!audio.isBuffering())
                needsRefresh = true;
        } else
        if(event == "closed")
        {
            audio.playing = false;
            GlobalState.lyricView.setEnabled(false);
            GlobalState.singerImageLoader.reset(true);
        }
        GlobalState.visualizer.setActive(audio.playing);
    }

    public final void onResult(DownloadRecord record)
    {
        String url;
        if((url = record.url).startsWith("file:///"))
            url = url.substring(8);
        MediaFile file = new MediaFile(url);
        audio.addSong(file);
        if(screen == 4)
            (libraryScreen).reloadPage();
        audio.saveDatabase();
    }

    static MusicLibrary getAudio(MainCanvas canvas)
    {
        return canvas.audio;
    }
}
