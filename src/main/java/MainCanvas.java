/*
 * Builds the shared services and every screen object, then runs a fixed-rate loop on its own
 * thread that turns raw key events into short presses, long presses and releases; drives seeking,
 * track switching, volume, the sleep timer, the alarm and the backlight; updates the active
 * screen; and repaints. State is shared mostly through GlobalState statics and the integer
 * `screen`, which decides which screen object gets updates, keys and paint calls. Painting
 * combines an off-screen buffer holding the static frame (drawFrame) with content drawn either
 * into that buffer or straight onto the display (drawContent), then overlays status icons,
 * soft-key icons, dialogs and notices. Key callbacks mostly record state, and the loop thread acts
 * on it on its next tick; playback events arrive through playerUpdate and finished downloads
 * through onResult.
 */
import com.nokia.mid.ui.DeviceControl;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Implements ItemCallback for notice panel buttons (onItemAction), Runnable for the main loop,
 * PlayerListener for playback events and ResultListener2 for finished downloads; the constructor
 * starts the loop thread itself.
 */
public final class MainCanvas extends Canvas implements ItemCallback, Runnable, PlayerListener, ResultListener2 {

    private KuGouPlayer midlet;

    /**
     * While true, keys go to the equalizer editor, and drawFrame and drawContent show only the
     * equalizer; keyPressed clears it when key -7 closes the editor.
     */
    public boolean eqEditorOpen;

    /**
     * Set true by the delayed task started under key lock and set false by every key press; while
     * keys are locked, paint turns the lights off whenever this is true.
     */
    boolean backlightOff;

    /**
     * Keeps paint from starting more than one DelayedFlagTask thread while keys are locked.
     */
    boolean lightsOffTaskRunning;

    private boolean pendingFlag;

    /**
     * Number of frames the title marquee waits at each end of a horizontal sweep; twice this value
     * is the pause before the lines roll vertically.
     */
    private int scrollDelay;

    /**
     * Pixels moved per frame during a horizontal sweep.
     */
    private int scrollStep;

    /**
     * Direction of the current horizontal sweep; true moves the text left, so the offset becomes
     * more negative.
     */
    private boolean scrollLeft;

    /**
     * Frames counted since the sweep last turned round; the text moves only once this exceeds
     * scrollDelay.
     */
    private int scrollTimer;

    /**
     * Horizontal shift applied to the line at lineIndex; it stays between zero and a negative
     * limit.
     */
    private int scrollOffset;

    /**
     * Vertical shift in pixels while rolling from one title line to the next; it runs from 0 up to
     * the line height.
     */
    private int lineOffset;

    /**
     * Index into lines of the line in view; it cycles 0, 1, 0, because index 2 repeats index 0.
     */
    private int lineIndex;

    /**
     * Frames since the last vertical roll; a roll starts once this reaches twice scrollDelay and
     * the horizontal offset is back at 0.
     */
    private int pauseCounter;

    /**
     * Text from the library, drawn right-aligned on the player screen; null hides it.
     */
    private String trackInfo;

    /**
     * The three marquee lines, rebuilt on every player-screen paint: current song, next song, then
     * the current song again.
     */
    private String[] lines;

    private String nextLine;

    private String currentLine;

    /**
     * Canvas size read after full-screen mode is set; it is also copied into
     * GlobalState.displayWidth and GlobalState.displayHeight.
     */
    private int width;

    private int height;

    /**
     * Active screen number: 1 splash, 2 fullLyricsScreen, 3 playerPanel, 4 libraryScreen, 5
     * network list, 6 ringtone screen, 7 settings, 8 about, 10 download list. It is changed
     * through setScreen so that the exit and enter hooks run.
     */
    public int screen;

    /**
     * Set by keyPressed; on its next tick the loop thread performs the switch and starts the
     * slide.
     */
    private boolean screenSwitchPending;

    /**
     * 0 moves to the previous screen in the cycle and 1 moves to the next.
     */
    private int switchDirection;

    /**
     * Graphics from the first paint call, kept and reused by every later paint.
     */
    private Graphics screenGraphics;

    /**
     * Off-screen image the size of the canvas; drawFrame paints backgrounds into it, and paint
     * copies it to the display before drawing content.
     */
    private Image buffer;

    /**
     * Graphics of buffer; drawFrame, redraw and the snapshot taken before a screen switch all draw
     * through it.
     */
    public Graphics bufferGraphics;

    /**
     * Music library and player wrapper; every screen object receives this same instance in its
     * constructor.
     */
    private MusicLibrary audio;

    private SplashScreen splashScreen;

    private PlayerScreen fullLyricsScreen;

    private PlayerPanel playerPanel;

    PlaylistScreen libraryScreen;

    public SettingsScreen settingsScreen;

    private AboutScreen aboutScreen;

    /**
     * Last text-entry form shown; each show*Form call replaces it.
     */
    private Form form;

    /**
     * True while a horizontal slide between screens runs; during a slide keyPressed ignores keys
     * and the loop skips long-press actions.
     */
    private boolean transitioning;

    /**
     * True slides the new content in from the right (moving to the next screen); false slides it
     * in from the left.
     */
    private boolean slideLeft;

    /**
     * Slide position; it starts at plus or minus half the width and moves by (displayWidth / 2) /
     * slideSteps per frame until it passes the full width.
     */
    private int slideX;

    /**
     * Always 0 here, though the end tests of the slide also compare it with the height.
     */
    private int slideY;

    /**
     * Key held down and not yet promoted to a long press; the loop counts its hold time in
     * holdTicks on each tick.
     */
    private int pressedKey;

    /**
     * Set on each accepted press and cleared on the next loop tick.
     */
    private int heldKey;

    /**
     * Key released before the long-press threshold; the loop consumes it once, for track
     * switching.
     */
    private int shortPressKey;

    /**
     * Key held past GlobalState.longPressTicks. It stays set until the key is released, so its
     * action (a seek step or a volume step) repeats on every tick.
     */
    private int longPressKey;

    /**
     * Long-press key that was just released; the loop commits a pending seek for it once and then
     * clears it.
     */
    private int releasedLongPressKey;

    /**
     * Loop ticks since the current key went down.
     */
    private int holdTicks;
    /**
     * Set by END_OF_MEDIA in playerUpdate; updateBacklight, on the loop thread, then starts the
     * next song.
     */
    private boolean playNextPending;
    /**
     * Set on every key press; updateBacklight turns it into a fresh backlight timeout.
     */
    private boolean keyActivity;
    /**
     * True while the backlight timeout is counting from lastKeyTime.
     */
    private boolean lightsTimerRunning;
    private long lastKeyTime;
    private DownloadMenu downloadListScreen;
    /**
     * Custom equalizer band levels. They are loaded at start only when an equalizer is supported,
     * replaced when the editor closes, and saved on exit.
     */
    public int[] customEqLevels;

    /**
     * Builds the shared services and screens in dependency order, makes the splash screen active,
     * and starts the loop thread last.
     */
    public MainCanvas() {
        backlightOff = false;
        lightsOffTaskRunning = false;
        pendingFlag = false;
        scrollDelay = 20;
        scrollStep = 1;
        lines = null;
        nextLine = "";
        currentLine = "";
        playNextPending = false;
        keyActivity = false;
        lightsTimerRunning = false;
        lastKeyTime = 0L;
        // Static MIDlet instance; run calls its exit when the loop ends.
        midlet = KuGouPlayer.instance;
        // Must come before getWidth and getHeight, so that the stored size and the buffer cover
        // the full-screen canvas.
        setFullScreenMode(true);
        width = GlobalState.displayWidth = getWidth();
        height = GlobalState.displayHeight = getHeight();
        // The skin folder and layout must be set before any image is loaded and before alertBounds
        // is indexed further down.
        GlobalState.skinDir = "max";
        GlobalState.screenLayout = 1;
        // The off-screen buffer matches the canvas size, and all frame drawing goes through it.
        buffer = Image.createImage(width, height);
        bufferGraphics = buffer.getGraphics();
        audio = new MusicLibrary();
        // Playback events from the library's player come back to playerUpdate.
        audio.setPlayerListener(this);
        GlobalState.lyricView = new LyricView();
        GlobalState.singerImageLoader = new SingerImageLoader();
        GlobalState.updateChecker = new UpdateChecker();
        (GlobalState.downloadManager = new DownloadManager(3, 5, "kugoudownloadlist")).setListener(this);
        // Restores the saved download list; if any items remain, askResumeDownloads is raised.
        GlobalState.downloadManager.loadState();
        if(GlobalState.downloadManager.getItemCount() > 0)
            GlobalState.askResumeDownloads = true;
        // Every screen object gets the same library instance.
        splashScreen = new SplashScreen(audio);
        fullLyricsScreen = new PlayerScreen(audio);
        playerPanel = new PlayerPanel(audio);
        libraryScreen = new PlaylistScreen(audio);
        settingsScreen = new SettingsScreen(audio);
        aboutScreen = new AboutScreen(audio);
        downloadListScreen = new DownloadMenu(audio);
        GlobalState.ringtoneScreen = new RingtoneScreen(audio);
        GlobalState.networkListScreen = new NetworkListScreen();
        GlobalState.ringSearchPanel = new LyricsPanel();
        // The equalizer and the saved custom levels are set up only when the device supports an
        // equalizer; otherwise GlobalState.equalizer and customEqLevels stay unset.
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
        // The popup background is centered horizontally at the top of the screen: x = (width -
        // imageWidth) / 2, for example (240 - 200) / 2 = 20.
        Notifier.setBackground(image = ImageUtils.loadImage(new StringBuffer(String.valueOf(GlobalState.skinDir)).append("/popupTips_bg").toString()), (width - image.getWidth()) / 2, 0);
        // Alert text area taken from the alertBounds row for the current layout; layout 1 uses row
        // 0, read as x, y, width and height.
        GlobalState.alertText = new ScrollingText(GlobalState.alertBounds[GlobalState.screenLayout - 1][0], GlobalState.alertBounds[GlobalState.screenLayout - 1][1], GlobalState.alertBounds[GlobalState.screenLayout - 1][2], GlobalState.alertBounds[GlobalState.screenLayout - 1][3]);
        // The splash screen becomes active before the loop thread exists, so the very first tick
        // already updates it.
        setScreen(1);
        GlobalState.volumeBarVisible = false;
        GlobalState.volumeBarIdleTicks = 0;
        // The loop thread starts only after every field it touches has been built.
        new Thread(this).start();
    }

    /**
     * Main loop: one pass per frame while GlobalState.running. Each pass checks the sleep timer
     * and alarm, processes key state, runs per-tick services, performs screen switches and slides,
     * updates the active screen and requests a repaint, then sleeps for the rest of the frame.
     * When the loop ends it saves state and exits the MIDlet.
     */
    public final void run() {
        GlobalState.running = true;
        while(GlobalState.running) 
        {
            long startMillis = System.currentTimeMillis();
            // The sleep timer compares seconds of the day. If it was set for the next day, the
            // flag clears once the clock wraps below the target. For example, set at 23:00 for
            // 01:00: the target is 3600 while the clock reads 82800, so the flag stays until after
            // midnight, and then 3600 ends the loop.
            if(GlobalState.sleepTimerOn)
                if(!GlobalState.sleepTimeTomorrow)
                {
                    // Reaching the sleep time leaves the loop, which goes straight to saving and
                    // exit.
                    if(GlobalState.sleepTime <= CommonUtils.getSecondsOfDay())
                        break;
                } else
                if(GlobalState.sleepTime > CommonUtils.getSecondsOfDay())
                    GlobalState.sleepTimeTomorrow = false;
            // The alarm fires once, only when it is enabled, its time has passed, and the splash
            // screen is not showing.
            if(GlobalState.alarmOn && screen != 1 && GlobalState.alarmTime > 0L && System.currentTimeMillis() > GlobalState.alarmTime)
            {
                // The alarm is cleared and saved before the sound starts, so it cannot fire a
                // second time.
                GlobalState.alarmTime = 0L;
                GlobalState.alarmOn = false;
                new SaveStore("alarmClock").save(GlobalState.alarmOn, GlobalState.alarmTime, GlobalState.alarmHour, GlobalState.alarmMinute);
                GlobalState.noticeQueue.addItem(new ScrollablePanel("\u0418\u043D\u0444\u043E\u0440\u043C\u0430\u0446\u0438\u044F", "\u0412\u043A\u043B\u044E\u0447\u0435\u043D\u0438\u0435 \u0431\u0443\u0434\u0438\u043B\u044C\u043D\u0438\u043A\u0430", "\u786e\u5b9a", null, 26));
                // Normal playback is released before the alarm sound starts.
                if(audio.playing)
                    audio.releasePlayer();
                if(GlobalState.alarmPlayer != null)
                    GlobalState.alarmPlayer.close();
                try
                {
                    (GlobalState.alarmPlayer = Manager.createPlayer(getClass().getResourceAsStream("/login.mp3"), "audio/mpeg")).setLoopCount(90);
                    GlobalState.alarmPlayer.start();
                }
                catch(IOException ex)
                {
                    ex.printStackTrace();
                }
                catch(MediaException ex)
                {
                    ex.printStackTrace();
                }
                // The settings screen shows its own alarm toggle, so that toggle is cleared as
                // well.
                if(screen == 7)
                    settingsScreen.clearAlarmToggle();
            }
            // While the MIDlet is paused, only updateBacklight runs each tick.
            if(!KuGouPlayer.paused)
            {
                // A long press has just been released, so the seek built up while the key was held
                // is committed.
                if(releasedLongPressKey != 0)
                {
                    int key = releasedLongPressKey;
                    // Only keys 4 and 6 and codes -13 and -14 commit a seek; any other released
                    // long press is simply cleared.
                    if(GlobalState.seekPending && (key == Canvas.KEY_NUM4 || key == Canvas.KEY_NUM6 || key == -13 || key == -14))
                    {
                        // stateBeforeSeek is 1 when playback was running (and was paused for the
                        // seek) and 2 when it was not. For a non-file source the player is started
                        // so that seekTo takes effect, then paused again for state 2, or paused
                        // and restarted for state 1. For a file URL the code seeks first and
                        // restarts only for state 1.
                        if(!GlobalState.playFromFileUrl)
                            audio.play();
                        audio.seekTo(GlobalState.seekTarget);
                        if(!GlobalState.playFromFileUrl)
                        {
                            if(GlobalState.stateBeforeSeek == 2)
                            {
                                audio.pause();
                            } else
                            {
                                audio.pause();
                                audio.play();
                            }
                        } else
                        if(GlobalState.stateBeforeSeek == 1)
                            audio.play();
                        // The seek state is reset, and the lyric view is reset to match the new
                        // position.
                        GlobalState.seekTarget = -1L;
                        GlobalState.seekPending = false;
                        GlobalState.lyricView.reset();
                        GlobalState.stateBeforeSeek = 0;
                    }
                    releasedLongPressKey = 0;
                }
                // heldKey lasts for a single tick.
                if(heldKey != 0)
                    heldKey = 0;
                if(pressedKey != 0)
                {
                    // A press becomes a long press once holdTicks passes longPressTicks; with
                    // longPressTicks at 10 this happens on the twelfth tick. Clearing pressedKey
                    // means keyReleased will not report the press as short.
                    if(holdTicks++ > GlobalState.longPressTicks)
                    {
                        longPressKey = pressedKey;
                        pressedKey = 0;
                    }
                } else
                if(shortPressKey != 0)
                {
                    int key = shortPressKey;
                    // Track keys work only while no folder dialog, playlist chooser or popup menu
                    // is open. On the settings screen key 4 or 6 is not a track key, but -13 and
                    // -14 always are.
                    if(!GlobalState.folderDialogOpen && !GlobalState.playlistChoiceOpen && !GlobalState.popupMenu.isEnabled())
                        if((key == Canvas.KEY_NUM4 && screen != 7) || key == -13)
                        {
                            // A new pending switch marks the library and restarts the tick
                            // counter; further previous-track presses while a switch is pending
                            // only move the stored index.
                            if(!GlobalState.trackSwitchPending)
                            {
                                audio.markPending();
                                GlobalState.trackSwitchTicks = 0;
                            }
                            // With no song selected, the all-music list at index 0 is selected
                            // first.
                            if(audio.getCurrentSong() == null)
                                audio.selectList("allmusic*", 0);
                            GlobalState.trackSwitchDirection = 0;
                            audio.storePrevIndex();
                            // The actual change happens a few ticks later in the
                            // trackSwitchPending block, so several quick presses lead to a single
                            // playPending call.
                            GlobalState.trackSwitchPending = true;
                        } else
                        if((key == Canvas.KEY_NUM6 && screen != 7) || key == -14)
                        {
                            if(audio.getCurrentSong() == null)
                                audio.selectList("allmusic*", 0);
                            // A next-track press works like the previous-track press, but it does
                            // not call markPending and does not reset the tick counter.
                            GlobalState.trackSwitchDirection = 1;
                            audio.storeNextIndex();
                            GlobalState.trackSwitchPending = true;
                        }
                    shortPressKey = 0;
                } else
                if(longPressKey != 0)
                {
                    // A long-press key acts on every tick until it is released, so holding a key
                    // repeats the step once per frame.
                    int key = longPressKey;
                    // A long press goes to the first of: the equalizer, a notice, and then, if no
                    // popup menu is open, volume while the bar is visible or seeking otherwise.
                    if(!transitioning && GlobalState.busyDialog == 0)
                        if(eqEditorOpen)
                            GlobalState.equalizer.adjustBand(key);
                        else
                        if(GlobalState.noticeQueue.hasItems())
                            GlobalState.noticeQueue.handleKey(key);
                        else
                        if(!GlobalState.popupMenu.isEnabled())
                            if(GlobalState.volumeBarVisible)
                            {
                                // On screens 4, 5, 6 and 10, codes -1 and -2 are not volume keys;
                                // elsewhere they are. Each step is 10, clamped to the range 0 to
                                // 100, so volume 5 stepped down becomes 0.
                                if(screen == 4 || screen == 5 || screen == 6 || screen == 10 ? key == -37 || key == Canvas.KEY_NUM8 : key == -2 || key == -37 || key == Canvas.KEY_NUM8)
                                {
                                    GlobalState.volume = Math.max(0, GlobalState.volume - 10);
                                    audio.setVolume(GlobalState.volume);
                                    // volumeKeyState 1 and 2 select the pressed down and up button
                                    // images in drawVolumeBar; keyReleased sets it back to 0.
                                    GlobalState.volumeKeyState = 1;
                                } else
                                if(screen == 4 || screen == 5 || screen == 6 || screen == 10 ? key == -36 || key == Canvas.KEY_NUM2 : key == -1 || key == -36 || key == Canvas.KEY_NUM2)
                                {
                                    GlobalState.volume = Math.min(100, GlobalState.volume + 10);
                                    audio.setVolume(GlobalState.volume);
                                    GlobalState.volumeKeyState = 2;
                                }
                            } else
                            if(key == Canvas.KEY_NUM4 || key == -13)
                            {
                                // Records once per seek whether playback was running (1, after
                                // which it is paused) or not (2); the release branch uses this to
                                // restore playback.
                                if(GlobalState.stateBeforeSeek == 0)
                                {
                                    GlobalState.stateBeforeSeek = 2;
                                    if(audio.isStarted())
                                    {
                                        GlobalState.stateBeforeSeek = 1;
                                        audio.pause();
                                    }
                                }
                                // Lights the previous button on the player screen; setting
                                // buttonHighlightPainted to false asks paint to draw it.
                                if(screen == 3)
                                {
                                    GlobalState.prevButtonLit = true;
                                    GlobalState.buttonHighlightPainted = false;
                                }
                                // The first long-press tick starts from the current media time;
                                // later ticks keep subtracting from seekTarget.
                                if(!GlobalState.seekPending)
                                {
                                    GlobalState.seekTarget = audio.getMediaTime();
                                    GlobalState.seekPending = true;
                                    if(screen == 3)
                                        markActive();
                                }
                                // seek back by four seconds
                                if((GlobalState.seekTarget -= 4000000L) < 0L)
                                    GlobalState.seekTarget = 0L;
                                // Also copied into resumePosition, which the DEVICE_AVAILABLE
                                // event in playerUpdate seeks to.
                                GlobalState.resumePosition = GlobalState.seekTarget;
                                // Counts as player-key activity for the playerPanel expand timer
                                // further down in the loop.
                                GlobalState.lastPlayerKeyTime = System.currentTimeMillis();
                            } else
                            if(key == Canvas.KEY_NUM6 || key == -14)
                            {
                                if(GlobalState.stateBeforeSeek == 0)
                                {
                                    GlobalState.stateBeforeSeek = 2;
                                    if(audio.isStarted())
                                    {
                                        GlobalState.stateBeforeSeek = 1;
                                        audio.pause();
                                    }
                                }
                                if(screen == 3)
                                {
                                    GlobalState.nextButtonLit = true;
                                    GlobalState.buttonHighlightPainted = false;
                                }
                                // Same start-up as the backward seek. Each tick adds four seconds,
                                // and the target never passes the playable duration minus 1000.
                                if(!GlobalState.seekPending)
                                {
                                    GlobalState.seekTarget = audio.getMediaTime();
                                    GlobalState.seekPending = true;
                                    if(screen == 3)
                                        markActive();
                                }
                                // seek forward by four seconds, stopping just before the end
                                if((GlobalState.seekTarget += 4000000L) > audio.getPlayableDuration() - 1000L)
                                    GlobalState.seekTarget = audio.getPlayableDuration() - 1000L;
                                GlobalState.lastPlayerKeyTime = System.currentTimeMillis();
                            }
                }
                // A dialog action during this tick may have cleared running; if so, the updates
                // are skipped.
                if(GlobalState.running)
                {
                    // Everything in this block is skipped on the splash screen.
                    if(screen != 1)
                    {
                        audio.updateBuffering();
                        // Opens the link chosen in a notice panel (queued by onItemAction) here on
                        // the loop thread; errors are only printed.
                        if(GlobalState.openAnnounceLink)
                        {
                            GlobalState.openAnnounceLink = false;
                            try
                            {
                                ApiUrls.openPlatformUrl(GlobalState.announceLinkUrl, KuGouPlayer.instance);
                            }
                            catch(Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                        // A single star press expires after longPressTicks ticks, so toggling the
                        // lock needs two presses within that window.
                        if(GlobalState.starPressCount != 0 && GlobalState.starPressTicks++ >= GlobalState.longPressTicks)
                            GlobalState.starPressCount = 0;
                        // The pending track switch runs on the fifth tick after it began: the
                        // counter is tested before it increments, so values 0 to 3 fail and 4
                        // passes.
                        if(GlobalState.trackSwitchPending && GlobalState.trackSwitchTicks++ > 3)
                        {
                            GlobalState.trackSwitchPending = false;
                            if(screen == 3)
                            {
                                if(GlobalState.trackSwitchDirection == 0)
                                    GlobalState.prevButtonLit = true;
                                else
                                    GlobalState.nextButtonLit = true;
                                markActive();
                                GlobalState.buttonHighlightPainted = false;
                                repaint();
                            }
                            // Starts the stored song, and resets the visualizer when it is on.
                            audio.playPending();
                            if(GlobalState.visualizerOn)
                                GlobalState.visualizer.resetHeights();
                        }
                        // A pending play report is dropped if the song is buffering; otherwise it
                        // is sent once reportDelayTicks passes 3.
                        if(GlobalState.playReportPending)
                            if(audio.isBuffering())
                                GlobalState.playReportPending = false;
                            else
                            if(GlobalState.reportDelayTicks++ > 3L)
                            {
                                audio.reportPlayed();
                                GlobalState.playReportPending = false;
                            }
                        // Once the lyric view is idle, the lyrics and singer-image messages that
                        // apply (feature not enabled or not loaded, and a message set) are
                        // gathered into fetchMessages, and display starts from index 0.
                        if(GlobalState.noticesPending)
                        {
                            if(GlobalState.lyricView.isIdle())
                            {
                                GlobalState.noticesPending = false;
                                GlobalState.queueFetchMessages = false;
                                int added = 0;
                                GlobalState.fetchMessages = new Vector();
                                if(!GlobalState.lyricView.isEnabled() && GlobalState.lyricsFetchMessage != "")
                                {
                                    GlobalState.fetchMessages.addElement(GlobalState.lyricsFetchMessage);
                                    added = 1;
                                }
                                if(!GlobalState.singerImageLoader.isLoaded() && GlobalState.imageFetchMessage != "")
                                {
                                    GlobalState.fetchMessages.addElement(GlobalState.imageFetchMessage);
                                    added = 1;
                                }
                                if(added != 0)
                                {
                                    GlobalState.fetchMessageIndex = 0;
                                    GlobalState.statusTicks = 0;
                                }
                            }
                        } else
                        if(GlobalState.fetchMessages != null && GlobalState.fetchMessageIndex < GlobalState.fetchMessages.size() && (GlobalState.fetchMessageIndex == 0 || GlobalState.statusTicks++ >= 30))
                        {
                            // Shows the messages one at a time: the first at once, and each later
                            // one after statusTicks has counted past 30. At a frame rate of 20
                            // that is roughly 1.5 seconds apart.
                            Notifier.show((String)GlobalState.fetchMessages.elementAt(GlobalState.fetchMessageIndex++));
                            GlobalState.statusTicks = 0;
                        }
                        // Runs the end-of-media follow-up and the backlight logic on every tick.
                        updateBacklight();
                        if(GlobalState.visualizerOn)
                            GlobalState.visualizer.step();
                        Notifier.update();
                        if(GlobalState.alertShowing)
                            CommonUtils.updateAlert();
                        // While the volume bar is shown it forces full repaints. It hides after
                        // just over 30 idle ticks, and key presses reset that count; on hiding,
                        // the volume is read back from a running player.
                        if(GlobalState.volumeBarVisible)
                        {
                            GlobalState.fullRepaint = true;
                            if(GlobalState.volumeBarIdleTicks++ > 30)
                            {
                                if(audio.isStarted())
                                    GlobalState.volume = audio.getVolume();
                                GlobalState.volumeBarIdleTicks = 0;
                                GlobalState.volumeBarVisible = false;
                            }
                        }
                        // playerPanel expands when no player key has been pressed in the last 5000
                        // ms (or ever), and collapses right after a fresh player key press. With
                        // controlsAlwaysShown set, it is kept unexpanded and the key timer is
                        // cleared.
                        if(!GlobalState.controlsAlwaysShown)
                        {
                            if(GlobalState.lastPlayerKeyTime == 0L || System.currentTimeMillis() - GlobalState.lastPlayerKeyTime >= 5000L)
                            {
                                if(!playerPanel.expanded)
                                    playerPanel.setExpanded(true);
                            } else
                            {
                                if(playerPanel.expanded && GlobalState.playerKeyPressed)
                                {
                                    GlobalState.playerKeyPressed = false;
                                    GlobalState.lastPlayerKeyTime = System.currentTimeMillis();
                                    playerPanel.setExpanded(false);
                                }
                            }
                        } else
                        {
                            if(playerPanel.expanded)
                            {
                                GlobalState.playerKeyPressed = false;
                                GlobalState.lastPlayerKeyTime = 0L;
                                playerPanel.setExpanded(false);
                            }
                        }
                        playerPanel.animate();
                        // playerKeyPressed lasts only one tick.
                        GlobalState.playerKeyPressed = false;
                        // Performs the switch that keyPressed requested. Going forward (direction
                        // 1) the cycle is 2 → 3 → 4 or 5 → 6 → 2, and going backward it runs in
                        // reverse; 5 is chosen over 4 when onlineListsShown is set. Forward
                        // switches call startSlide(true) and backward ones startSlide(false).
                        if(screenSwitchPending)
                        {
                            // Draws the outgoing screen's content into the buffer before setScreen
                            // changes the screen.
                            drawContent(bufferGraphics);
                            switch (screen) {
                                case 2:
                                    if (switchDirection == 0) {
                                        setScreen(6);
                                        startSlide(false);
                                        break;
                                    }
                                    setScreen(3);
                                    startSlide(true);
                                    break;
                                case 3:
                                    if (switchDirection == 0) {
                                        setScreen(2);
                                        startSlide(false);
                                        break;
                                    }
                                    if (GlobalState.onlineListsShown) {
                                        setScreen(5);
                                    } else {
                                        setScreen(4);
                                    }
                                    startSlide(true);
                                    break;
                                case 4:
                                    if (switchDirection == 0) {
                                        setScreen(3);
                                        startSlide(false);
                                        break;
                                    }
                                    setScreen(6);
                                    startSlide(true);
                                    break;
                                case 5:
                                    if (switchDirection == 0) {
                                        setScreen(3);
                                        startSlide(false);
                                        break;
                                    }
                                    setScreen(6);
                                    startSlide(true);
                                    break;
                                case 6:
                                    if (switchDirection == 0) {
                                        if (GlobalState.onlineListsShown) {
                                            setScreen(5);
                                        } else {
                                            setScreen(4);
                                        }
                                        startSlide(false);
                                        break;
                                    }
                                    setScreen(2);
                                    startSlide(true);
                                    break;
                                default:
                                    break;
                            }
                            screenSwitchPending = false;
                        }
                        // The whole slide runs within this tick: each pass moves slideX and forces
                        // a synchronous paint. For example, width 240 and slideSteps 6 give a step
                        // of 20, so a forward slide starts at -120 and ends after 7 passes, when
                        // slideX reaches -260.
                        while(transitioning) 
                        {
                            int step = (GlobalState.displayWidth >> 1) / GlobalState.slideSteps;
                            if(transitioning)
                            {
                                if(slideLeft)
                                {
                                    slideX -= step;
                                    // Ending the slide requests a full frame redraw, so the buffer
                                    // is rebuilt for the new screen.
                                    if(slideX < -width || slideY < -height)
                                    {
                                        transitioning = false;
                                        GlobalState.fullRepaint = true;
                                        GlobalState.frameDirty = true;
                                    }
                                } else
                                {
                                    slideX += step;
                                    if(slideX > width || slideY > height)
                                    {
                                        transitioning = false;
                                        GlobalState.fullRepaint = true;
                                        GlobalState.frameDirty = true;
                                    }
                                }
                            }
                            repaint();
                            serviceRepaints();
                        }
                        // Lyrics follow the media time except during a seek, on the splash screen,
                        // and, on device profile 2, while screen 2 has the popup menu open.
                        if((GlobalState.deviceProfile != 2 || screen != 2 || !GlobalState.popupMenu.isEnabled()) && screen != 1 && !GlobalState.seekPending)
                            GlobalState.lyricView.updatePosition(audio.getMediaTime());
                    }
                    // The active screen's per-tick update runs even on the splash screen.
                    switch (screen) {
                        case 1:
                            splashScreen.update();
                            break;
                        case 2:
                            fullLyricsScreen.update();
                            break;
                        case 3:
                            playerPanel.update();
                            break;
                        case 4:
                            libraryScreen.update();
                            break;
                        case 5:
                            GlobalState.networkListScreen.update();
                            break;
                        case 6:
                            GlobalState.ringtoneScreen.update();
                            break;
                        case 7:
                            settingsScreen.update();
                            break;
                        case 8:
                            aboutScreen.update();
                            break;
                        case 10:
                            downloadListScreen.update();
                            break;
                        default:
                            break;
                    }
                }
                // A repaint is requested on every tick while not paused.
                repaint();
            } else
            {
                updateBacklight();
            }
            // Frame pacing: sleep for the rest of 1000 / frameRate ms, or 5 ms if the frame
            // overran. At 20 fps, a frame that took 30 ms sleeps 20 ms.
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
                ex.printStackTrace();
            }
        }
        // On exit, including the sleep-timer break, state is saved only when progressVisible is
        // set.
        if(GlobalState.progressVisible)
        {
            RecordStores.saveCustomEq(customEqLevels);
            RecordStores.saveSettings();
            RecordStores.saveState(audio.getMediaTime());
            GlobalState.downloadManager.saveState();
        }
        midlet.exit();
    }

    /**
     * Stops the lyrics, singer-image and update workers and releases the player; it does not stop
     * the loop.
     */
    public final void releaseResources() {
        GlobalState.lyricView.stop();
        GlobalState.singerImageLoader.stop();
        GlobalState.updateChecker.stop();
        audio.releasePlayer();
    }

    /**
     * Called on every tick, even while paused. Besides the backlight, it starts the next song
     * after END_OF_MEDIA and keeps resumePosition at the furthest media time seen.
     */
    private void updateBacklight() {
        if(!GlobalState.running) {
            return;
        }
        // playerUpdate only sets the flag; playNext runs here on the loop thread.
        if(playNextPending) {
            GlobalState.lyricView.reset();
            audio.playNext();
            playNextPending = false;
        }
        GlobalState.resumePosition = Math.max(GlobalState.resumePosition, audio.getMediaTime());
        // With keys unlocked, the lights stay at 80 in backlightMode 1, or on screen 2 in mode 0.
        // Otherwise, with a positive timeout, a key press restarts the timer, and the lights go to
        // 0 once backlightTimeout ms pass without a key. While keys are locked, paint controls the
        // lights instead.
        if(!GlobalState.keysLocked)
            if(screen == 2 && GlobalState.backlightMode == 0 || GlobalState.backlightMode == 1)
            {
                DeviceControl.setLights(0, 80);
            } else
            if(GlobalState.backlightTimeout > 0)
                if(keyActivity)
                {
                    lastKeyTime = System.currentTimeMillis();
                    keyActivity = false;
                    lightsTimerRunning = true;
                } else
                if(lightsTimerRunning)
                    if(System.currentTimeMillis() - lastKeyTime >= GlobalState.backlightTimeout)
                    {
                        DeviceControl.setLights(0, 0);
                        lightsTimerRunning = false;
                    } else
                    {
                        DeviceControl.setLights(0, 80);
                    }
    }

    /**
     * Records a player key press at the current time; run uses it to collapse and expand
     * playerPanel.
     */
    private static void markActive()
    {
        GlobalState.playerKeyPressed = true;
        GlobalState.lastPlayerKeyTime = System.currentTimeMillis();
    }

    /**
     * Composes a frame on the display: the buffer copy plus content (or the slide), then, off the
     * splash screen, status and soft-key icons, bottom-bar text, the popup menu, notices and
     * dialogs, and finally the key-lock tint. It also advances the notice and folder-dialog slide
     * animations, so those move only as often as paint is called.
     */
    public final void paint(Graphics graphics) {
        if(!GlobalState.running)
            return;
        // The first Graphics received is kept and used for every later paint.
        if(screenGraphics == null)
            screenGraphics = graphics;
        if(screenGraphics != null)
        {
            GlobalState.buttonHighlightPainted = true;
            screenGraphics.setClip(0, 0, width, height);
            // A pending theme toast is drawn centered over the current screen, and the rest of the
            // frame is skipped. x = (width - bgWidth) >> 1, for example (240 - 160) >> 1 = 40; the
            // icon is centered vertically inside the box.
            if(GlobalState.themeToastPending)
            {
                GlobalState.themeToastPending = false;
                int x = width - SkinLoader.miniInfoBg.getWidth() >> 1;
                int y = height - SkinLoader.miniInfoBg.getHeight() >> 1;
                screenGraphics.drawRGB(SkinLoader.miniInfoBg.getPixels(), 0, SkinLoader.miniInfoBg.getWidth(), x, y, SkinLoader.miniInfoBg.getWidth(), SkinLoader.miniInfoBg.getHeight(), true);
                int iconY = y + (SkinLoader.miniInfoBg.getHeight() - SkinLoader.colorIcons[GlobalState.colorScheme].getHeight() >> 1);
                screenGraphics.drawImage(SkinLoader.colorIcons[GlobalState.colorScheme], x + 10, iconY, Graphics.TOP | Graphics.LEFT);
                return;
            }
            // During a slide the buffer holds the frame, and the content is drawn onto the display
            // shifted by slideX plus or minus width; the translation is then undone. For a forward
            // slide at slideX -140 with width 240, the content lands at x 100 and moves left on
            // each frame.
            if(transitioning)
            {
                if(GlobalState.frameDirty)
                {
                    GlobalState.frameDirty = false;
                    drawFrame(bufferGraphics);
                }
                screenGraphics.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                if(slideLeft)
                {
                    screenGraphics.translate(slideX + width, 0);
                    drawContent(screenGraphics);
                    screenGraphics.translate(-screenGraphics.getTranslateX(), 0);
                } else
                {
                    screenGraphics.translate(slideX - width, 0);
                    drawContent(screenGraphics);
                    screenGraphics.translate(-screenGraphics.getTranslateX(), 0);
                }
            } else
            {
                // A dirty frame rebuilds the buffer's background; if content lives in the buffer,
                // it is redrawn there too.
                if(GlobalState.frameDirty)
                {
                    GlobalState.frameDirty = false;
                    drawFrame(bufferGraphics);
                    if(GlobalState.contentInBuffer)
                        redraw();
                }
                // Partial update for screens 2, 4, 5 and 6 when content is drawn directly. On
                // screens 4 and 5 only the selected row and the bottom bar are copied from the
                // buffer; on screens 2 and 6 no row clip is set, so the first copy covers the
                // whole screen. Content is then drawn on top.
                if(!GlobalState.contentInBuffer && !GlobalState.fullRepaint && (screen == 2 || screen == 4 || screen == 5 || screen == 6))
                {
                    int[] bounds = null;
                    switch(screen)
                    {
                    default:
                        break;

                    case 4:
                        bounds = libraryScreen.getMainList().getItemBounds(libraryScreen.getMainList().getSelected(), SkinLoader.listItemValues[5], SkinLoader.listItemValues[6]);
                        break;

                    case 5:
                        bounds = GlobalState.networkListScreen.getWidget().getItemBounds(GlobalState.networkListScreen.getWidget().getSelected(), SkinLoader.listItemValues[5], SkinLoader.listItemValues[6]);
                        break;
                    }
                    if(bounds != null)
                    {
                        screenGraphics.setClip(bounds[0], bounds[1], bounds[2], bounds[3]);
                    }
                    screenGraphics.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                    screenGraphics.setClip(SkinLoader.bottombarBgValues[0], SkinLoader.bottombarBgValues[1], SkinLoader.bottombarBg.getWidth(), SkinLoader.bottombarBg.getHeight());
                    screenGraphics.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                } else
                if(screen != 8 || GlobalState.fullRepaint)
                    screenGraphics.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                // Screen 8 skips the buffer copy unless fullRepaint is set. Content is drawn
                // directly unless it already lives in the buffer; in that case this paint clears
                // fullRepaint.
                if(!GlobalState.contentInBuffer)
                    drawContent(screenGraphics);
                else
                    GlobalState.fullRepaint = false;
            }
            // The overlays from here on are drawn only off the splash screen.
            if(screen != 1)
            {
                screenGraphics.setClip(0, 0, width, height);
                if(screen != 8 && screen != 7)
                {
                    int x;
                    int y;
                    // While a fetch runs, an animated icon replaces the network icon. Its position
                    // depends on the device profile and on narrow screens (width under 200). The
                    // frame index is statusTicks / 2 modulo the image count, so each image lasts
                    // two paints: with 4 images, ticks 0 to 7 give 0, 0, 1, 1, 2, 2, 3, 3.
                    if(GlobalState.fetchRunning)
                    {
                        GlobalState.fullRepaint = true;
                        if(GlobalState.deviceProfile != 1)
                        {
                            x = 15;
                            y = 5;
                            if(width < 200)
                            {
                                x = 10;
                                y = 1;
                            }
                        } else
                        {
                            x = 10;
                            y = 5;
                            if(width < 200)
                            {
                                x = 5;
                                y = 1;
                            }
                        }
                        GlobalState.statusTicks++;
                        switch(GlobalState.animationType)
                        {
                        case 0:
                            screenGraphics.drawImage(SkinLoader.linksIcons[GlobalState.statusTicks / 2 % SkinLoader.linksIcons.length], x, y, Graphics.TOP | Graphics.LEFT);
                            break;

                        case 1:
                            screenGraphics.drawImage(SkinLoader.searchIcons[GlobalState.statusTicks / 2 % SkinLoader.searchIcons.length], x, y, Graphics.TOP | Graphics.LEFT);
                            break;

                        case 2:
                            screenGraphics.drawImage(SkinLoader.downloadIcons[GlobalState.statusTicks / 2 % SkinLoader.downloadIcons.length], x, y, Graphics.TOP | Graphics.LEFT);
                            break;
                        }
                    } else
                    {
                        x = 10;
                        y = 5;
                        if(width < 200)
                        {
                            x = 5;
                            y = 1;
                        }
                        // When idle, one of two network icons is shown, depending on
                        // networkEnabled.
                        screenGraphics.drawImage(GlobalState.networkEnabled ? SkinLoader.miniIcon : SkinLoader.connectUnableIcon, x, y, Graphics.TOP | Graphics.LEFT);
                    }
                }
                // Soft-key icons: the left one sits at bottombarMenuIconValues, and the right one
                // is mirrored from the right edge at width - iconWidth - the same margin. Which
                // pair is drawn depends on which dialog, panel or screen state is on top.
                if(GlobalState.sleepEditorOverPlayer)
                {
                    screenGraphics.drawImage(SkinLoader.toolbarIcons[4], SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], Graphics.TOP | Graphics.LEFT);
                    screenGraphics.drawImage(SkinLoader.toolbarIcons[2], width - SkinLoader.toolbarIcons[2].getWidth() - SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], Graphics.TOP | Graphics.LEFT);
                } else
                if(GlobalState.folderDialogOpen)
                {
                    screenGraphics.drawImage(SkinLoader.toolbarIcons[7], SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], Graphics.TOP | Graphics.LEFT);
                    screenGraphics.drawImage(SkinLoader.toolbarIcons[3], width - SkinLoader.toolbarIcons[3].getWidth() - SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], Graphics.TOP | Graphics.LEFT);
                } else
                if(!GlobalState.playlistChoiceOpen && !GlobalState.noticeQueue.hasItems())
                    if(!GlobalState.popupMenu.isEnabled())
                    {
                        if(GlobalState.busyDialog == 0)
                            if(GlobalState.ringSearchPanel.active)
                            {
                                if(!GlobalState.ringSearchPanel.downloading && !GlobalState.ringSearchPanel.showDialog)
                                {
                                    screenGraphics.drawImage(SkinLoader.toolbarIcons[4], SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], Graphics.TOP | Graphics.LEFT);
                                    screenGraphics.drawImage(SkinLoader.toolbarIcons[3], width - SkinLoader.toolbarIcons[3].getWidth() - SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], Graphics.TOP | Graphics.LEFT);
                                } else
                                if(!GlobalState.ringSearchPanel.isReady())
                                    screenGraphics.drawImage(SkinLoader.toolbarIcons[2], width - SkinLoader.toolbarIcons[2].getWidth() - SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], Graphics.TOP | Graphics.LEFT);
                            } else
                            {
                                switch(screen)
                                {
                                case 2:
                                case 3:
                                    screenGraphics.drawImage(SkinLoader.toolbarIcons[0], SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], Graphics.TOP | Graphics.LEFT);
                                    screenGraphics.drawImage(SkinLoader.toolbarIcons[6], width - SkinLoader.toolbarIcons[6].getWidth() - SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], Graphics.TOP | Graphics.LEFT);
                                    break;

                                case 4:
                                    // Library page 1 gets the same pair as screens 2 and 3; other
                                    // pages use icon 3 on the right.
                                    if(libraryScreen.getPage() != 1)
                                    {
                                        screenGraphics.drawImage(SkinLoader.toolbarIcons[0], SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], Graphics.TOP | Graphics.LEFT);
                                        screenGraphics.drawImage(SkinLoader.toolbarIcons[3], width - SkinLoader.toolbarIcons[3].getWidth() - SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], Graphics.TOP | Graphics.LEFT);
                                    } else
                                    {
                                        screenGraphics.drawImage(SkinLoader.toolbarIcons[0], SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], Graphics.TOP | Graphics.LEFT);
                                        screenGraphics.drawImage(SkinLoader.toolbarIcons[6], width - SkinLoader.toolbarIcons[6].getWidth() - SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], Graphics.TOP | Graphics.LEFT);
                                    }
                                    break;

                                case 5:
                                    // Network list: one right icon when idle, a left icon on
                                    // failure, and icon 2 on the right otherwise.
                                    if(GlobalState.networkListScreen.isIdle())
                                        screenGraphics.drawImage(SkinLoader.toolbarIcons[3], width - SkinLoader.toolbarIcons[3].getWidth() - SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], Graphics.TOP | Graphics.LEFT);
                                    else
                                    if(GlobalState.networkListScreen.isFailed())
                                        screenGraphics.drawImage(SkinLoader.toolbarIcons[4], SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], Graphics.TOP | Graphics.LEFT);
                                    else
                                        screenGraphics.drawImage(SkinLoader.toolbarIcons[2], width - SkinLoader.toolbarIcons[2].getWidth() - SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], Graphics.TOP | Graphics.LEFT);
                                    break;

                                case 6:
                                    // Ringtone screen: at the top level (negative page depth) an
                                    // idle screen shows icon 6 on the right, and deeper pages show
                                    // icon 3. At both levels nothing is drawn while a popup is
                                    // shown or loading is in progress.
                                    if(GlobalState.ringtoneScreen.getPageDepth() < 0)
                                    {
                                        if(GlobalState.ringtoneScreen.isIdle())
                                        {
                                            screenGraphics.drawImage(SkinLoader.toolbarIcons[0], SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], Graphics.TOP | Graphics.LEFT);
                                            screenGraphics.drawImage(SkinLoader.toolbarIcons[6], width - SkinLoader.toolbarIcons[6].getWidth() - SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], Graphics.TOP | Graphics.LEFT);
                                        } else
                                        if(GlobalState.ringtoneScreen.hasError())
                                            screenGraphics.drawImage(SkinLoader.toolbarIcons[4], SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], Graphics.TOP | Graphics.LEFT);
                                        else
                                        if(!GlobalState.ringtoneScreen.isPopupShown() && !GlobalState.ringtoneScreen.isLoading())
                                            screenGraphics.drawImage(SkinLoader.toolbarIcons[2], width - SkinLoader.toolbarIcons[2].getWidth() - SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], Graphics.TOP | Graphics.LEFT);
                                    } else
                                    if(GlobalState.ringtoneScreen.isIdle())
                                    {
                                        screenGraphics.drawImage(SkinLoader.toolbarIcons[0], SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], Graphics.TOP | Graphics.LEFT);
                                        screenGraphics.drawImage(SkinLoader.toolbarIcons[3], width - SkinLoader.toolbarIcons[3].getWidth() - SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], Graphics.TOP | Graphics.LEFT);
                                    } else
                                    if(GlobalState.ringtoneScreen.hasError())
                                        screenGraphics.drawImage(SkinLoader.toolbarIcons[4], SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], Graphics.TOP | Graphics.LEFT);
                                    else
                                    if(!GlobalState.ringtoneScreen.isPopupShown() && !GlobalState.ringtoneScreen.isLoading())
                                        screenGraphics.drawImage(SkinLoader.toolbarIcons[2], width - SkinLoader.toolbarIcons[2].getWidth() - SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], Graphics.TOP | Graphics.LEFT);
                                    break;

                                case 7:
                                    // Settings: no icons while resetPending is set. The editors
                                    // and open pickers show icons 4 and 2, and the plain menu
                                    // shows icons 9 and 3.
                                    if(!settingsScreen.resetPending)
                                        if(settingsScreen.alarmEditing)
                                        {
                                            screenGraphics.drawImage(SkinLoader.toolbarIcons[4], SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], Graphics.TOP | Graphics.LEFT);
                                            screenGraphics.drawImage(SkinLoader.toolbarIcons[2], width - SkinLoader.toolbarIcons[2].getWidth() - SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], Graphics.TOP | Graphics.LEFT);
                                        } else
                                        if(settingsScreen.sleepEditing)
                                        {
                                            screenGraphics.drawImage(SkinLoader.toolbarIcons[4], SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], Graphics.TOP | Graphics.LEFT);
                                            screenGraphics.drawImage(SkinLoader.toolbarIcons[2], width - SkinLoader.toolbarIcons[2].getWidth() - SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], Graphics.TOP | Graphics.LEFT);
                                        } else
                                        if(!settingsScreen.choiceMenuOpen && !settingsScreen.fontPickerOpen)
                                        {
                                            screenGraphics.drawImage(SkinLoader.toolbarIcons[9], SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], Graphics.TOP | Graphics.LEFT);
                                            screenGraphics.drawImage(SkinLoader.toolbarIcons[3], width - SkinLoader.toolbarIcons[3].getWidth() - SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], Graphics.TOP | Graphics.LEFT);
                                        } else
                                        {
                                            screenGraphics.drawImage(SkinLoader.toolbarIcons[4], SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], Graphics.TOP | Graphics.LEFT);
                                            screenGraphics.drawImage(SkinLoader.toolbarIcons[2], width - SkinLoader.toolbarIcons[2].getWidth() - SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], Graphics.TOP | Graphics.LEFT);
                                        }
                                    break;

                                case 10:
                                    screenGraphics.drawImage(SkinLoader.toolbarIcons[0], SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], Graphics.TOP | Graphics.LEFT);
                                    screenGraphics.drawImage(SkinLoader.toolbarIcons[3], width - SkinLoader.toolbarIcons[3].getWidth() - SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], Graphics.TOP | Graphics.LEFT);
                                    break;
                                }
                            }
                    } else
                    {
                        screenGraphics.drawImage(SkinLoader.toolbarIcons[1], SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], Graphics.TOP | Graphics.LEFT);
                        screenGraphics.drawImage(SkinLoader.toolbarIcons[2], width - SkinLoader.toolbarIcons[2].getWidth() - SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], Graphics.TOP | Graphics.LEFT);
                    }
                screenGraphics.setFont(SkinLoader.fonts[26]);
                // The announcement blinks on a 10-paint cycle: paints 1 to 5 show the message
                // icon, 6 to 10 show the hint text, and then the counter wraps.
                if(GlobalState.announcePending)
                {
                    if(++GlobalState.announceBlinkTicks <= 5)
                        screenGraphics.drawImage(SkinLoader.messageIcon, width / 2, height - SkinLoader.statebarBg.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                    else
                    {
                        screenGraphics.setColor(0xffffff);
                        screenGraphics.drawString("\u6309\"5\"", width / 2, height - (SkinLoader.statebarBg.getHeight() + SkinLoader.fontHeights[26]) / 2, Graphics.HCENTER | Graphics.TOP);
                    }
                    if(GlobalState.announceBlinkTicks >= 10)
                        GlobalState.announceBlinkTicks = 0;
                } else
                if(GlobalState.alertShowing)
                {
                    GlobalState.alertText.paint(screenGraphics, 0, 0);
                } else
                if(audio.getCurrentList() != null && audio.getCachedDuration() > 0L && (CommonUtils.microsToSeconds(audio.getMediaTime()) == 5L || CommonUtils.microsToSeconds(audio.getMediaTime()) == CommonUtils.microsToSeconds(audio.getCachedDuration()) - 15L || CommonUtils.microsToSeconds(audio.getMediaTime()) == CommonUtils.microsToSeconds(audio.getCachedDuration()) / 2L))
                    CommonUtils.showAlert(GlobalState.tipTexts[10], 150);
                else
                {
                    // Reached when there is no announcement, no alert, and no tip moment. A tip
                    // moment is media second 5, the duration minus 15, or half the duration; for a
                    // 200 s song those are 5, 185 and 100.
                    screenGraphics.setClip(0, 0, width, height);
                    screenGraphics.setColor(0xffffff);
                    screenGraphics.drawString(CommonUtils.getCurrentTime(), SkinLoader.bottombarTimeValues[0], SkinLoader.bottombarTimeValues[1], Graphics.HCENTER | Graphics.BOTTOM);
                }
                screenGraphics.setClip(0, 0, width, height);
                // The popup menu is anchored just above the bottom bar.
                GlobalState.popupMenu.paint(screenGraphics, 0, height - SkinLoader.bottombarBg.getHeight(), SkinLoader.popMenuValues[3], 1);
                // Only one overlay is drawn, in this priority: notice, ring search panel, playlist
                // chooser, folder dialog, busy dialog.
                if(GlobalState.noticeQueue.hasItems())
                {
                    // Device profile 2 is the only one that does not force a full repaint while a
                    // notice shows.
                    if(GlobalState.deviceProfile != 2)
                        GlobalState.fullRepaint = true;
                    GlobalState.noticeQueue.paint(screenGraphics, SkinLoader.messageBoxValues[3], SkinLoader.messageBoxValues[4], SkinLoader.dialogBg.getWidth(), SkinLoader.dialogBg.getHeight());
                    // state 1 slides the notice in, state 3 slides it out
                    if(GlobalState.noticeQueue.getFirst().state == 1)
                    {
                        if(GlobalState.noticeQueue.getFirst().yOffset > 0)
                        {
                            // Slide-in: yOffset drops by 80% of the dialog height while it is at
                            // least that large, then by 3, clamped at 0. For a height of 100: 100
                            // → 20 → 17 → … → 2 → 0, and state 2 follows on the next paint.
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
                            // Slide-out: yOffset rises by 80% of the height while it is below
                            // that, then by 20, until it reaches the full height. For a height of
                            // 100: 0 → 80 → 100, then state 4 and the notice is removed.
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
                    GlobalState.ringSearchPanel.paint(screenGraphics, 0, height - SkinLoader.bottombarBg.getHeight() - 60, width, 60);
                else
                if(GlobalState.playlistChoiceOpen)
                {
                    if(GlobalState.deviceProfile != 2)
                        GlobalState.fullRepaint = true;
                    libraryScreen.paintMenu(screenGraphics);
                } else
                if(GlobalState.busyDialog == 0 && !GlobalState.scanFinished)
                {
                    if(GlobalState.folderDialogOpen)
                    {
                        if(GlobalState.deviceProfile != 2)
                            GlobalState.fullRepaint = true;
                        // The folder dialog is clipped above the bottom bar and animates with the
                        // same steps as notices, through folderDialogPhase 1 (in), 2 (shown), 3
                        // (out) and 4 (closed).
                        screenGraphics.setClip(0, 0, width, GlobalState.displayHeight - SkinLoader.bottombarBg.getHeight());
                        libraryScreen.paintDialog(screenGraphics);
                        screenGraphics.setClip(0, 0, width, height);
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
                    // Busy box, also drawn when scanFinished is set. Its heading comes from
                    // basicTexts 36 to 39 and its message from 41 to 46, chosen by busyDialog;
                    // busyDialog 1 adds the scan counts.
                    GlobalState.fullRepaint = true;
                    int boxWidth = SkinLoader.dialogBg.getWidth();
                    int boxHeight = SkinLoader.dialogBg.getHeight();
                    int boxX = SkinLoader.messageBoxValues[3];
                    int boxY = SkinLoader.messageBoxValues[4];
                    CommonUtils.drawImage(SkinLoader.dialogBg, boxX, boxY, screenGraphics);
                    Font font;
                    int lineHeight = (font = SkinLoader.fonts[SkinLoader.messageBoxValues[0]]).getHeight();
                    screenGraphics.setFont(font);
                    int textX = boxX + (boxWidth >> 1);
                    screenGraphics.setColor(SkinLoader.messageBoxValues[1]);
                    String heading = "";
                    switch(GlobalState.busyDialog)
                    {
                    case 1:
                        heading = GlobalState.basicTexts[36];
                        break;

                    case 2:
                        heading = GlobalState.basicTexts[37];
                        break;

                    case 3:
                        heading = GlobalState.basicTexts[38];
                        break;

                    case 4:
                        heading = GlobalState.basicTexts[39];
                        break;
                    }
                    screenGraphics.drawString(heading, SkinLoader.messageBoxValues[5], SkinLoader.messageBoxValues[6], SkinLoader.messageBoxValues[7]);
                    // The message line is centered vertically with a bottom anchor: textY = boxY +
                    // (boxHeight - lineHeight) / 2.
                    int textY = boxY + (boxHeight - lineHeight >> 1);
                    screenGraphics.setColor(SkinLoader.messageBoxValues[2]);
                    screenGraphics.setClip(SkinLoader.messageBoxValues[8], SkinLoader.messageBoxValues[9], SkinLoader.messageBoxValues[10], SkinLoader.messageBoxValues[11]);
                    String message = "";
                    switch(GlobalState.busyDialog)
                    {
                    case 1:
                        if(GlobalState.scanFinished)
                        {
                            if(GlobalState.scanStopped)
                                message = GlobalState.basicTexts[41];
                            else
                                message = GlobalState.basicTexts[42];
                        } else
                        {
                            message = GlobalState.basicTexts[43];
                        }
                        break;

                    case 2:
                        message = GlobalState.basicTexts[44];
                        break;

                    case 3:
                        message = GlobalState.basicTexts[45];
                        break;

                    case 4:
                        message = GlobalState.basicTexts[46];
                        break;
                    }
                    screenGraphics.drawString(message, textX, textY, Graphics.HCENTER | Graphics.BOTTOM);
                    int nextY = textY + lineHeight;
                    switch(GlobalState.busyDialog)
                    {
                    case 1:
                        // The count lines start halfway into the space left below the message,
                        // less two line heights. For boxY 100, height 120 and line height 20:
                        // textY 150, nextY 170, foldersY 170 + (220 - 170 - 40) / 2 = 175,
                        // followed by 195 and 215.
                        int foldersY = nextY + (SkinLoader.messageBoxValues[4] + boxHeight - nextY - (lineHeight << 1) >> 1);
                        screenGraphics.drawString((new StringBuffer(String.valueOf(GlobalState.basicTexts[63]))).append(GlobalState.scannedFolderCount).toString(), textX, foldersY, Graphics.HCENTER | Graphics.BOTTOM);
                        int songsY = foldersY + lineHeight;
                        // The counts shown are differences from the totals recorded before the
                        // scan started.
                        screenGraphics.drawString((new StringBuffer(String.valueOf(GlobalState.basicTexts[64]))).append(GlobalState.allSongCount - GlobalState.songsBeforeScan).toString(), textX, songsY, Graphics.HCENTER | Graphics.BOTTOM);
                        nextY = songsY + lineHeight;
                        screenGraphics.drawString((new StringBuffer(String.valueOf(GlobalState.basicTexts[65]))).append(GlobalState.shortSongCount - GlobalState.shortSongsBeforeScan).toString(), textX, nextY, Graphics.HCENTER | Graphics.BOTTOM);
                        break;
                    }
                    screenGraphics.setClip(boxX, nextY, width, height);
                    // While scanning, the right icon matches the -7 stop request in keyPressed;
                    // once the scan has finished, the left icon matches the -6 and -5 close keys.
                    if(GlobalState.busyDialog == 1)
                        if(GlobalState.scanFinished)
                        {
                            screenGraphics.drawImage(SkinLoader.toolbarIcons[4], SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], Graphics.TOP | Graphics.LEFT);
                        } else
                        {
                            screenGraphics.drawImage(SkinLoader.toolbarIcons[2], width - SkinLoader.toolbarIcons[2].getWidth() - SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], Graphics.TOP | Graphics.LEFT);
                        }
                }
                Notifier.paint(screenGraphics);
            } else
            if(GlobalState.noticeQueue.hasItems())
            {
                // On the splash screen only notices are drawn, at a fixed y of 90.
                if(GlobalState.deviceProfile != 2)
                    GlobalState.fullRepaint = true;
                GlobalState.noticeQueue.paint(screenGraphics, 0, 90, SkinLoader.dialogBg.getWidth(), SkinLoader.dialogBg.getHeight());
            }
            // Key lock: starts at most one DelayedFlagTask, tints the screen with a tile unless a
            // slide is running, and sets the lights to 0 or 80 according to backlightOff.
            if(GlobalState.keysLocked)
            {
                if(!lightsOffTaskRunning && !backlightOff)
                {
                    lightsOffTaskRunning = true;
                    (new Thread(new DelayedFlagTask(this))).start();
                }
                if(!transitioning && GlobalState.tintTile != null)
                    ImageUtils.tileImage(screenGraphics, GlobalState.tintTile, 0, 0, GlobalState.screenTileRows, GlobalState.screenTileCols, 16, 20, 0, 0, GlobalState.displayWidth, GlobalState.displayHeight);
                if(backlightOff)
                    DeviceControl.setLights(0, 0);
                else
                    DeviceControl.setLights(0, 80);
            }
            Notifier.paint(screenGraphics);
        }
    }

    /**
     * Paints the static frame for the active screen: a black fill, the screen's background, then,
     * off the splash screen, the top state bar with its title icon (except on screens 7 and 8) and
     * the bottom bar. With the equalizer editor open, it only sets a color and leaves the target
     * untouched.
     */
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
                splashScreen.paint(graphics);
                break;
            case 2:
                fullLyricsScreen.paintBackground(graphics, transitioning);
                break;
            case 3:
                playerPanel.paintBackground(graphics, transitioning);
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
                aboutScreen.paintBackground(graphics);
                break;
            case 10:
                downloadListScreen.paintBackground(graphics, transitioning);
                break;
            default:
                break;
        }
        if(screen != 1)
        {
            if(screen != 7 && screen != 8)
            {
                CommonUtils.drawImage(SkinLoader.statebarBg, 0, 0, graphics);
                // A ringtone screen that is not on its home page draws its own title instead of an
                // icon.
                if(screen == 6 && !GlobalState.ringtoneScreen.isHomeShown())
                {
                    GlobalState.ringtoneScreen.paintTitle(graphics);
                } else
                {
                    switch(screen)
                    {
                    case 2:
                        graphics.drawImage(SkinLoader.stateIcons[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                        break;

                    case 3:
                        graphics.drawImage(SkinLoader.stateIcons[1], 0, 0, Graphics.TOP | Graphics.LEFT);
                        break;

                    // Screens 4 and 5 share one title icon.
                    case 4:
                    case 5:
                        graphics.drawImage(SkinLoader.stateIcons[2], 0, 0, Graphics.TOP | Graphics.LEFT);
                        break;

                    case 6:
                        graphics.drawImage(SkinLoader.stateIcons[3], 0, 0, Graphics.TOP | Graphics.LEFT);
                        break;

                    // Screen 10 has a text title, centered with its bottom at y 25.
                    case 10:
                        graphics.setColor(0xffffff);
                        graphics.drawString("\u0417\u0430\u0433\u0440\u0443\u0437\u043A\u0430 \u0444\u0430\u0439\u043B\u0430", width / 2, 25, Graphics.HCENTER | Graphics.BOTTOM);
                        break;
                    }
                }
            }
            CommonUtils.drawImage(SkinLoader.bottombarBg, SkinLoader.bottombarBgValues[0], SkinLoader.bottombarBgValues[1], graphics);
        }
    }

    /**
     * Draws the moving part of the active screen into the given Graphics (the buffer or the
     * display), then the volume bar except on screens 7 and 8. When the equalizer editor or the
     * sleep editor is open, it replaces the screen content completely and the volume bar is
     * skipped.
     */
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
            splashScreen.paintLines(graphics);
            break;

        case 2:
            fullLyricsScreen.paint(graphics, transitioning);
            break;

        case 3:
            playerPanel.paintControls(graphics, transitioning);
            // A title-change request restarts the marquee from the first line.
            if(GlobalState.titleScrollReset)
            {
                GlobalState.titleScrollReset = false;
                lineOffset = 0;
                scrollOffset = 0;
                scrollLeft = true;
                pauseCounter = 0;
                scrollTimer = 0;
                lineIndex = 0;
            }
            if(audio.getCurrentSong() != null)
            {
                currentLine = audio.getCurrentSong().getName();
                nextLine = audio.getNextSongName();
                currentLine = (new StringBuffer(String.valueOf(GlobalState.basicTexts[49]))).append(currentLine).toString();
                nextLine = (new StringBuffer(String.valueOf(GlobalState.basicTexts[50]))).append(nextLine).toString();
                // the first line is repeated so the vertical scroll wraps around smoothly
                lines = (new String[] {
                    currentLine, nextLine, currentLine
                });
                Font font = SkinLoader.fonts[SkinLoader.topTipsValues[0]];
                graphics.setFont(font);
                graphics.setColor(SkinLoader.topTipsValues[1]);
                int x = SkinLoader.topTipsValues[2];
                int y = SkinLoader.topTipsValues[3];
                int w = SkinLoader.topTipsValues[4];
                int lineHeight = font.getHeight();
                // Clips to one text row, so only the line in view shows while the lines roll.
                graphics.setClip(x, y + 1, w, lineHeight - 1);
                for(int idx = 0; idx < 3; idx++)
                {
                    int stringWidth;
                    // Lines wider than the area scroll horizontally, but only the line at
                    // lineIndex moves, after waiting scrollDelay frames at each end. The leftmost
                    // offset is -(stringWidth - w + 10); a 300-pixel line in a 200-pixel area
                    // gives -110, so with step 1 a sweep takes 110 frames.
                    if((stringWidth = font.stringWidth(lines[idx])) > w)
                    {
                        if(idx == lineIndex && scrollTimer++ > scrollDelay)
                            if(scrollLeft)
                            {
                                scrollOffset -= scrollStep;
                                if(-scrollOffset >= stringWidth - w + 10)
                                {
                                    scrollOffset = -(stringWidth - w + 10);
                                    scrollLeft = !scrollLeft;
                                    scrollTimer = 0;
                                }
                            } else
                            {
                                scrollOffset += scrollStep;
                                if(scrollOffset >= 0)
                                {
                                    scrollOffset = 0;
                                    scrollLeft = !scrollLeft;
                                    scrollTimer = 0;
                                }
                            }
                        // Row idx is placed (idx - lineIndex) lines below y and lifted by
                        // lineOffset during a roll.
                        graphics.drawString(lines[idx], x + 2 + scrollOffset, y + (idx - lineIndex) * lineHeight - lineOffset, Graphics.TOP | Graphics.LEFT);
                    } else
                    {
                        // Narrow lines are centered; the bottom anchor one row lower puts them in
                        // the same row as the top-anchored wide lines.
                        graphics.drawString(lines[idx], width >> 1, y + (idx - lineIndex + 1) * lineHeight - lineOffset, Graphics.HCENTER | Graphics.BOTTOM);
                    }
                }
                // Rolls to the next line once pauseCounter has passed 2 × scrollDelay (40 frames
                // at the default of 20) and the text is back at offset 0. lineOffset grows by one
                // pixel per frame, and after a full line height lineIndex advances. Index 2 wraps
                // to 0, which shows the same text, so the roll back to the first line looks
                // continuous.
                if(pauseCounter++ >= scrollDelay << 1 && scrollOffset == 0)
                {
                    scrollLeft = true;
                    scrollTimer = 0;
                    scrollOffset = 0;
                    if(lineOffset++ >= lineHeight)
                    {
                        pauseCounter = 0;
                        lineOffset = 0;
                        lineIndex++;
                    }
                    if(lineIndex >= 2)
                        lineIndex = 0;
                }
                trackInfo = audio.getNowPlayingText();
            } else
            {
                trackInfo = null;
            }
            if(trackInfo != null)
            {
                graphics.setClip(0, 0, width, height);
                graphics.setFont(SkinLoader.fonts[SkinLoader.listTipsValues[0]]);
                graphics.setColor(SkinLoader.listTipsValues[1]);
                // Right-aligned: x = width - margin - text width.
                graphics.drawString(trackInfo, width - SkinLoader.listTipsValues[2] - SkinLoader.fonts[SkinLoader.listTipsValues[0]].stringWidth(trackInfo), SkinLoader.listTipsValues[3], Graphics.TOP | Graphics.LEFT);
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
            aboutScreen.paint(graphics);
            break;

        case 10:
            downloadListScreen.paintMenu(graphics, transitioning);
            break;
        }
        if(screen != 8 && screen != 7)
            drawVolumeBar(graphics);
    }

    /**
     * When the canvas is shown again, a full repaint is forced.
     */
    protected final void showNotify() {
        GlobalState.fullRepaint = true;
    }

    protected final void hideNotify() {
        if(GlobalState.progressVisible && GlobalState.underlined && screen == 1)
        {
            ((Object) splashScreen).getClass();
        }
    }

    /**
     * Remembers whether playback was running before pausing, for use by resumePlayback.
     */
    public final void pausePlayback() {
        KuGouPlayer.wasPlaying = audio.isStarted();
        audio.pause();
    }

    /**
     * Restarts playback only if it was running when pausePlayback was called, and forces a full
     * redraw.
     */
    public final void resumePlayback() {
        if(KuGouPlayer.wasPlaying)
            audio.play();
        GlobalState.fullRepaint = true;
        GlobalState.frameDirty = true;
    }

    /**
     * Runs on the event thread and mostly records state for run. Overlays and modes are checked in
     * priority order: equalizer editor, sleep editor, key lock, star toggle, notices, scan dialog,
     * ring search panel, global keys. Keys that are not consumed go to the active screen's
     * queueKey. During a slide, or while a busy dialog shows, keys other than the scan-dialog keys
     * are ignored.
     */
    protected final void keyPressed(int key) {
        keyActivity = true;
        backlightOff = false;
        // In the equalizer editor, -6 opens the popup menu; -7 keeps the band levels, restores the
        // saved menu and closes the editor; other keys adjust a band. On Nokia devices -6 and -7
        // are the left and right soft keys.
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
                        // Selecting an item enters it; if enter() returns false and the item is
                        // checkable, its mark toggles. The menu then closes in either case.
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
                    // -4 enters only items that have children; -3 goes back one level.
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
        // While locked, every key except star only shows the lock hint, and only when no other
        // notification is queued.
        if(GlobalState.keysLocked && key != Canvas.KEY_STAR)
        {
            if(Notifier.count() == 0)
            {
                Notifier.clear();
                Notifier.show("\u0417\u0430\u043C\u043E\u043A,\u0441\u043D\u044F\u0442\u0438\u0435**");
            }
            return;
        }
        if(key == Canvas.KEY_STAR)
        {
            // Two star presses within the expiry window in run toggle the lock, and each press
            // restarts that window.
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
        // Starts press tracking for run: pressedKey counts toward a long press, and the volume
        // bar's idle timer restarts.
        heldKey = key;
        pressedKey = key;
        holdTicks = 0;
        longPressKey = 0;
        GlobalState.volumeBarIdleTicks = 0;
        // An open notice consumes every key.
        if(GlobalState.noticeQueue.hasItems())
        {
            GlobalState.noticeQueue.handleKey(key);
            return;
        }
        // Scan dialog: -6 or -5 closes it once the scan has finished, and -7 requests a stop while
        // it runs.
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
            // Ring search panel: while downloading, -7 resets it and other keys go to the panel.
            // Otherwise -6 or -5 starts the search, -7 hides the panel, and any other key opens
            // the edit form.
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
                    GlobalState.ringSearchPanel.startSearch();
                    return;
                }
            }
            // Global keys apply only on screens 2 to 6 and 10, with no folder dialog or playlist
            // chooser open. With the popup menu open, only -7 is handled here, closing the menu
            // and forcing a frame redraw; other keys fall through to the screen.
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
                    // The first volume press only shows the bar; later presses step by 10 within 0
                    // to 100, as in the long-press branch of run.
                    if(screen == 4 || screen == 5 || screen == 6 || screen == 10 ? key == -37 || key == Canvas.KEY_NUM8 : key == -2 || key == -37 || key == Canvas.KEY_NUM8)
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
                    if(screen == 4 || screen == 5 || screen == 6 || screen == 10 ? key == -36 || key == Canvas.KEY_NUM2 : key == -1 || key == -36 || key == Canvas.KEY_NUM2)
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
                    // Any other key hides the volume bar and reads the volume back from a running
                    // player.
                    if(GlobalState.volumeBarVisible)
                    {
                        if(audio.isStarted())
                            GlobalState.volume = audio.getVolume();
                        GlobalState.volumeBarVisible = false;
                    }
                    // # loads the current song into the ring search panel when a list is active.
                    if(key == Canvas.KEY_POUND)
                    {
                        if(audio.getCurrentList() != null)
                            GlobalState.ringSearchPanel.loadFromSong(audio.getCurrentSong(), audio);
                    } else
                    if(key == Canvas.KEY_NUM5)
                    {
                        // If an announcement is pending, 5 opens it and saves its id instead of
                        // toggling playback.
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
                            repaint();
                        }
                        // With no song selected, 5 starts the all-music list from index 0;
                        // otherwise it toggles playback.
                        if(audio.getCurrentSong() == null)
                        {
                            audio.selectList("allmusic*", 0);
                            audio.playAt(0);
                        } else
                        {
                            audio.togglePlayback();
                        }
                        markActive();
                        GlobalState.fullRepaint = true;
                    } else
                    if(key != -3 && key != Canvas.KEY_NUM7)
                    {
                        // -4 or 9 requests the next screen, and -3 or 7 the previous one; screen
                        // 10 ignores both. The switch itself happens in run, and the key still
                        // reaches the screen below.
                        if(key == -4 || key == Canvas.KEY_NUM9)
                        {
                            if(screen != 10)
                            {
                                switchDirection = 1;
                                screenSwitchPending = true;
                            }
                        } else
                        if((screen != 4 || libraryScreen.getPage() == 1) && screen != 5 && (screen != 6 || GlobalState.ringtoneScreen.getPageDepth() < 0 && GlobalState.ringtoneScreen.isIdle()) && screen != 10 && key == -7)
                        {
                            // On screens 2 and 3, library page 1 and an idle top-level ringtone
                            // page, -7 shows preset notice 12 instead of reaching the screen.
                            GlobalState.noticeQueue.addPreset(12);
                            return;
                        }
                    } else
                    if(screen != 10)
                    {
                        switchDirection = 0;
                        screenSwitchPending = true;
                    }
                }
            }
            // 0 shows preset notice 24 on every screen except 7 and 8.
            if(key == Canvas.KEY_NUM0 && screen != 7 && screen != 8)
            {
                GlobalState.noticeQueue.addPreset(24);
                return;
            }
            // Remaining keys go to the active screen; the splash screen takes none.
            switch (screen) {
                case 1:
                    return;
                case 2:
                    fullLyricsScreen.queueKey(key);
                    return;
                case 3:
                    playerPanel.queueKey(key);
                    return;
                case 4:
                    libraryScreen.queueKey(key);
                    return;
                case 5:
                    GlobalState.networkListScreen.queueKey(key);
                    return;
                case 6:
                    GlobalState.ringtoneScreen.queueKey(key);
                    return;
                case 7:
                    settingsScreen.queueKey(key);
                    return;
                case 8:
                    aboutScreen.queueKey(key);
                    return;
                case 10:
                    downloadListScreen.queueKey(key);
                default:
                    return;
            }
        }
    }

    /**
     * Repeat events are ignored; long presses come from the holdTicks count in run.
     */
    protected final void keyRepeated(int key) {
    }

    /**
     * Classifies the press by how long it was held. Up to longPressTicks + 1 ticks counts as
     * short, and if the press had already become long, pressedKey is 0 by now. A long press is
     * handed over as releasedLongPressKey so run can commit the seek. The screen is told about the
     * release, and the volume buttons go back to their idle images.
     */
    protected final void keyReleased(int key) {
        if(holdTicks <= GlobalState.longPressTicks + 1)
            shortPressKey = pressedKey;
        releasedLongPressKey = longPressKey;
        longPressKey = 0;
        holdTicks = 0;
        pressedKey = 0;
        switch (screen) {
            case 2:
                fullLyricsScreen.releaseKey();
                break;
            case 3:
                playerPanel.releaseKey();
                break;
            case 4:
                libraryScreen.releaseKey();
                break;
            case 5:
                GlobalState.networkListScreen.releaseKey();
                break;
            case 6:
                GlobalState.ringtoneScreen.releaseKey();
                break;
            case 7:
                settingsScreen.releaseKey();
                break;
            case 8:
                aboutScreen.releaseKey();
                break;
            case 10:
                downloadListScreen.releaseKey();
                break;
            default:
                break;
        }
        GlobalState.volumeKeyState = 0;
    }

    /**
     * Switches screens. The outgoing screen's exit hook runs before `screen` changes, because
     * settings, about and the download list receive the previous screen number in their enter
     * hooks. The volume bar is hidden, the download listener is set back to this canvas, and a
     * frame redraw is requested. lastMainScreen records only screens other than 5, 7, 8 and 10.
     * Choosing the current screen does nothing.
     */
    public final void setScreen(int newScreen) {
        if(newScreen != screen)
        {
            switch(screen)
            {
            default:
                break;

            case 1:
                splashScreen.refreshState();
                break;

            case 2:
                fullLyricsScreen.reset();
                break;

            case 3:
                playerPanel.exit();
                break;

            case 4:
                libraryScreen.hide();
                break;

            case 5:
                GlobalState.networkListScreen.reset();
                break;

            case 10:
                downloadListScreen.deactivate();
                break;
            }
            GlobalState.volumeBarVisible = false;
            GlobalState.downloadManager.setListener(this);
            switch(newScreen)
            {
            case 1:
                splashScreen.start();
                break;

            case 2:
                GlobalState.popupMenu.setListener(fullLyricsScreen);
                GlobalState.popupMenu.loadData(GlobalState.lyricsScreenMenu, SkinLoader.popMenuValues[0]);
                LyricView.setScrollMode(GlobalState.lyricScrollMode);
                break;

            case 3:
                playerPanel.enter();
                break;

            case 4:
                libraryScreen.show();
                break;

            case 5:
                GlobalState.networkListScreen.init();
                break;

            case 6:
                GlobalState.ringtoneScreen.show();
                break;

            case 7:
                settingsScreen.show(screen);
                break;

            case 8:
                aboutScreen.open(screen);
                break;

            case 10:
                downloadListScreen.activate(screen);
                break;
            }
            screen = newScreen;
            if(screen != 7 && screen != 5 && screen != 8 && screen != 10)
                GlobalState.lastMainScreen = screen;
            GlobalState.frameDirty = true;
        }
    }

    /**
     * Starts a slide unless one is already running: forward starts at -width/2 and backward at
     * +width/2, so width 240 gives -120 or 120.
     */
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

    /**
     * Handles a button on a notice panel. Two special panels are matched by title; all others are
     * matched by their text (toString) against dialogTexts entries and fixed literals. -6 or -5 is
     * the left button and -7 the right. clearKeys runs first, so no key tracking carries over from
     * the notice.
     */
    public final void onItemAction(ScrollablePanel panel, int key)
    {
        clearKeys();
        String caption;
        if((caption = panel.getTitle()).equals("\u0417\u0430\u0433\u0440\u0443\u0437\u043A\u0430 \u0437\u0430\u0432\u0435\u0440\u0448\u0435\u043D\u0430"))
        {
            // First title-matched panel: the left button closes it; the right button closes it and
            // restarts the ring search with no song text and no chosen folder.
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
                    GlobalState.ringSearchPanel.setSongText(null);
                    GlobalState.ringSearchPanel.startSearch();
                    GlobalState.chosenFolder = null;
                    GlobalState.fullRepaint = true;
                    return;
                }
        } else
        if(caption.equals("\u041F\u043E\u0434\u0441\u043A\u0430\u0437\u043A\u0430"))
        {
            // Second title-matched panel: the left button turns on power saving after saving the
            // current values, and the right button only closes it.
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
                    // The backlight is capped at 60, and 0 also becomes 60: 80 → 60, 40 stays 40,
                    // 0 → 60.
                    if(GlobalState.backlightLevel != 0)
                        GlobalState.backlightLevel = Math.min(GlobalState.backlightLevel, 60);
                    else
                        GlobalState.backlightLevel = 60;
                    if(GlobalState.backlightLevel != 0)
                        DeviceControl.setLights(0, GlobalState.backlightLevel);
                    // The background is reloaded for power saving, then the saved menu is loaded
                    // back into the popup menu.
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
            // Left button on any other panel: the notice closes, a panel link is queued for run to
            // open, and otherwise the panel text picks one of the actions below. Several of those
            // actions end the loop by clearing running.
            if(panel.hasLeftLabel() && (key == -6 || key == -5))
            {
                GlobalState.noticeQueue.removeTop();
                if(panel.hasLink && panel.linkUrl != null)
                {
                    GlobalState.announceLinkUrl = panel.linkUrl;
                    GlobalState.openAnnounceLink = true;
                } else
                if(panel.toString().equals(GlobalState.dialogTexts[8][1]))
                    RecordStores.saveSignCheck(false);
                else
                if(panel.toString().equals((new StringBuffer("\u0412\u044B\u0445\u043E\u0434")).append(GlobalState.downloadManager.getItemCount()).append("\u041F\u0435\u0441\u043D\u044F \u043D\u0435 \u0437\u0430\u0433\u0440\u0443\u0436\u0430\u044E\u0442\u0441\u044F, \u043F\u0440\u043E\u0434\u043E\u043B\u0436\u0438\u0442\u044C \u0441\u043A\u0430\u0447\u0438\u0432\u0430\u043D\u0438\u0435?").toString()))
                {
                    // Matches only text built with the current download count; it switches to the
                    // download list and reselects an item.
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
                    // Compares keyBuffer with emptyKeyBytes byte by byte over the length of
                    // emptyKeyBytes. If every byte matches, the splash screen is set to state 2;
                    // any difference ends the loop.
                    int same = 1;
                    for(int idx = 0; idx < GlobalState.emptyKeyBytes.length; idx++)
                        if(GlobalState.emptyKeyBytes[idx] != GlobalState.keyBuffer[idx])
                        {
                            same = 0;
                            break;
                        }

                    if(same != 0)
                        splashScreen.setState(2);
                    else
                        GlobalState.running = false;
                } else
                if(panel.toString().equals(GlobalState.dialogTexts[14][1]))
                {
                    // askBeforeConnect is cleared before the request; a failure shows preset
                    // notice 9.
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
                        // Opens the update link when one is known; the update prompt flags are
                        // cleared even if that fails.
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
                    // Closes the alarm player that run started, once its notice is confirmed.
                    if(GlobalState.alarmPlayer != null)
                        GlobalState.alarmPlayer.close();
                } else
                if(panel.toString().equals(GlobalState.dialogTexts[24][1]))
                    KuGouPlayer.display.setCurrent(null);
                else
                if(panel.toString().equals("\u0412\u044b\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435 \u0430\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u0435\u0441\u043a\u043e\u0435 \u0441\u043e\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u0435 \u043f\u0435\u0441\u043d\u0438 \u0441 \u0444\u043e\u0442\u043e\u0433\u0440\u0430\u0444\u0438\u0435\u0439 \u0431\u0443\u0434\u0435\u0442 \u0441\u043f\u043e\u0441\u043e\u0431\u0441\u0442\u0432\u043e\u0432\u0430\u0442\u044c \u043a \u0437\u0430\u043a\u0440\u044b\u0442\u0438\u044e \u0430\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u0435\u0441\u043a\u043e\u0439 \u0437\u0430\u0433\u0440\u0443\u0437\u043a\u0438 \u0441\u0435\u0440\u0432\u0438\u0441\u0430!"))
                    settingsScreen.setNetworkEnabled(false);
                else
                if(panel.toString().equals(GlobalState.dialogTexts[28][1]))
                    GlobalState.networkListScreen.startLoading(true);
            } else
            if(panel.hasRightLabel() && key == -7)
            {
                // Right button on any other panel: the notice closes, then the panel text decides.
                // The options are: the sign-check is saved as true; a pending connect action runs;
                // an update prompt is declined, which ends the loop when the update is required;
                // or the network toggle is restored.
                GlobalState.noticeQueue.removeTop();
                if(panel.toString().equals(GlobalState.dialogTexts[8][1]))
                    RecordStores.saveSignCheck(true);
                else
                if(panel.toString().equals(GlobalState.dialogTexts[14][1]))
                {
                    GlobalState.askBeforeConnect = false;
                    try
                    {
                        // Action codes: 0 opens the pending ad target, 1 sends feedback, 2 starts
                        // the update task with 24000 and true, and 4 opens a fixed portal page.
                        // Code 3 does nothing, and any exception shows preset 9.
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
            // Only panels that were not matched by title reach this full repaint.
            GlobalState.fullRepaint = true;
        }
    }

    /**
     * Puts the marquee back at offset 0 with scrollLeft false; unlike the titleScrollReset path in
     * drawContent, it leaves lineIndex unchanged.
     */
    public final void resetScroll() {
        scrollOffset = 0;
        lineOffset = 0;
        scrollTimer = 0;
        pauseCounter = 0;
        scrollLeft = false;
    }

    /**
     * Shows a form with one text field (up to 30 characters, prefilled from basicTexts[52]) and OK
     * and Back commands; PlaylistNameListener2 receives the field and the file to act on. Key
     * state is cleared before the form takes over the display.
     */
    public final void showNewPlaylistForm(String title, MediaFile file)
    {
        form = new Form(title);
        TextField field = new TextField(GlobalState.basicTexts[51], GlobalState.basicTexts[52], 30, TextField.ANY);
        form.addCommand(new Command(GlobalState.basicTexts[17], Command.OK, 0));
        form.addCommand(new Command(GlobalState.basicTexts[53], Command.BACK, 0));
        form.setCommandListener(new PlaylistNameListener2(this, field, file));
        form.append(field);
        clearKeys();
        KuGouPlayer.display.setCurrent(form);
    }

    public final void showRenamePlaylistForm(String title, String original)
    {
        form = new Form(title);
        String initial;
        // The field size is 30, or the base name's length if that is longer, so the prefilled text
        // fits, because a TextField rejects text longer than its maximum size. A 42-character name
        // gives 42.
        int maxSize = (initial = CommonUtils.getBaseName(original)) != null && initial.length() >= 30 ? initial.length() : 30;
        TextField field = new TextField(GlobalState.basicTexts[51], initial, maxSize, TextField.ANY);
        form.addCommand(new Command(GlobalState.basicTexts[17], Command.OK, 0));
        form.addCommand(new Command(GlobalState.basicTexts[53], Command.BACK, 0));
        form.setCommandListener(new PlaylistNameListener3(this, field, initial, original));
        form.append(field);
        clearKeys();
        KuGouPlayer.display.setCurrent(form);
    }

    /**
     * Does nothing for a null file; otherwise it works like the playlist forms, with the song name
     * prefilled.
     */
    public final void showRenameSongForm(String title, MediaFile file)
    {
        if(file == null)
            return;
        form = new Form(title);
        int maxSize = file.getName() != null && file.getName().length() >= 30 ? file.getName().length() : 30;
        TextField field = new TextField(GlobalState.basicTexts[51], file.getName(), maxSize, TextField.ANY);
        form.addCommand(new Command(GlobalState.basicTexts[17], Command.OK, 0));
        form.addCommand(new Command(GlobalState.basicTexts[53], Command.BACK, 0));
        form.setCommandListener(new RenameCommandListener(this, field, file));
        form.append(field);
        clearKeys();
        KuGouPlayer.display.setCurrent(form);
    }

    /**
     * Resets key tracking and calls the exit and hide hooks of playerPanel and libraryScreen; it
     * is called before a notice action and before any form takes over the display.
     */
    public final void clearKeys()
    {
        playerPanel.exit();
        libraryScreen.hide();
        heldKey = 0;
        pressedKey = 0;
        shortPressKey = 0;
        longPressKey = 0;
        holdTicks = 0;
    }

    /**
     * Form with song-name and singer fields filled from getTitleAndArtist; each field holds at
     * least 15 characters, or the prefilled text's length if that is longer.
     */
    public final void showLyricsSearchForm(MediaFile file)
    {
        String[] parts = DownloadMenu.getTitleAndArtist(file, true);
        Form editForm = new Form(GlobalState.basicTexts[57]);
        String songName;
        int nameSize = Math.max((songName = parts[0]).length(), 15);
        TextField nameField = new TextField(GlobalState.basicTexts[58], songName, nameSize, TextField.ANY);
        editForm.append(nameField);
        String singer;
        int singerSize = Math.max((singer = parts[1]).length(), 15);
        TextField singerField = new TextField(GlobalState.basicTexts[59], singer, singerSize, TextField.ANY);
        editForm.append(singerField);
        editForm.addCommand(new Command(GlobalState.basicTexts[17], Command.OK, 0));
        editForm.addCommand(new Command(GlobalState.basicTexts[53], Command.BACK, 0));
        editForm.setCommandListener(new ConfirmCommandListener(this, file, nameField, singerField));
        clearKeys();
        KuGouPlayer.display.setCurrent(editForm);
    }

    /**
     * Draws the volume bar when it is visible. The level count and the gap come from
     * volumebarLevelValues; when [6] is 0 the segments run left to right, otherwise bottom to top.
     */
    private void drawVolumeBar(Graphics graphics) {
        graphics.setClip(0, 0, width, height);
        if(GlobalState.volumeBarVisible)
        {
            if(SkinLoader.volumebarBg != null)
                CommonUtils.drawImage(SkinLoader.volumebarBg, SkinLoader.volumebarBgValues[0], SkinLoader.volumebarBgValues[1], graphics);
            // The number of filled segments is the volume divided by 100 / levels, rounded up.
            // With 10 levels the step is 10, so volume 35 fills 4. With 7 levels the step is 14,
            // and volume 100 gives 8, which the loop caps at 7.
            int step = 100 / SkinLoader.volumebarLevelValues[0];
            int filled = GlobalState.volume / step + (GlobalState.volume % step != 0 ? 1 : 0);
            int gap = SkinLoader.volumebarLevelValues[1];
            for(int idx = 0; idx < SkinLoader.volumebarLevelValues[0]; idx++)
                if(filled > idx)
                {
                    if(SkinLoader.volumeLevelIcons[1] != null)
                        if(SkinLoader.volumebarLevelValues[6] == 0)
                            graphics.drawImage(SkinLoader.volumeLevelIcons[1], SkinLoader.volumebarLevelValues[4] + idx * gap, SkinLoader.volumebarLevelValues[5], Graphics.TOP | Graphics.LEFT);
                        else
                            graphics.drawImage(SkinLoader.volumeLevelIcons[1], SkinLoader.volumebarLevelValues[4], SkinLoader.volumebarLevelValues[5] - idx * gap, Graphics.TOP | Graphics.LEFT);
                } else
                if(SkinLoader.volumeLevelIcons[0] != null)
                    if(SkinLoader.volumebarLevelValues[6] == 0)
                        graphics.drawImage(SkinLoader.volumeLevelIcons[0], SkinLoader.volumebarLevelValues[2] + idx * gap, SkinLoader.volumebarLevelValues[3], Graphics.TOP | Graphics.LEFT);
                    else
                        graphics.drawImage(SkinLoader.volumeLevelIcons[0], SkinLoader.volumebarLevelValues[2], SkinLoader.volumebarLevelValues[3] - idx * gap, Graphics.TOP | Graphics.LEFT);
            int downIcon = 0;
            int upIcon = 0;
            // Button images: state 0 uses 2 and 0, state 1 (down pressed) uses 3 and 0, and state
            // 2 (up pressed) uses 2 and 1. In the vertical layout the two images swap positions.
            switch(GlobalState.volumeKeyState)
            {
            default:
                break;

            case 0:
                downIcon = 2;
                upIcon = 0;
                break;

            case 1:
                downIcon = 3;
                upIcon = 0;
                break;

            case 2:
                downIcon = 2;
                upIcon = 1;
                break;
            }
            if(SkinLoader.volumeButtons[downIcon] != null && SkinLoader.volumeButtons[upIcon] != null)
                if(SkinLoader.volumebarLevelValues[6] == 0)
                {
                    graphics.drawImage(SkinLoader.volumeButtons[downIcon], SkinLoader.volumebarIconValues[0], SkinLoader.volumebarIconValues[1], Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage(SkinLoader.volumeButtons[upIcon], SkinLoader.volumebarIconValues[2], SkinLoader.volumebarIconValues[3], Graphics.TOP | Graphics.LEFT);
                } else
                {
                    graphics.drawImage(SkinLoader.volumeButtons[upIcon], SkinLoader.volumebarIconValues[0], SkinLoader.volumebarIconValues[1], Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage(SkinLoader.volumeButtons[downIcon], SkinLoader.volumebarIconValues[2], SkinLoader.volumebarIconValues[3], Graphics.TOP | Graphics.LEFT);
                }
        }
    }

    /**
     * Forces a full repaint and draws the current content into the buffer.
     */
    public final void redraw() {
        GlobalState.fullRepaint = true;
        drawContent(bufferGraphics);
    }

    /**
     * Tracks the player's state in audio.playing and reacts to events. When the device comes back
     * it resumes and seeks to resumePosition; on stop or end it clears resumePosition. At end of
     * media it queues the next song unless buffering, and on close it disables the lyric view and
     * resets the singer image. After every event, the visualizer's active flag follows playing.
     */
    public final void playerUpdate(Player player, String event, Object data)
    {
        if(event == PlayerListener.DEVICE_UNAVAILABLE)
            audio.playing = false;
        else
        if(event == PlayerListener.DEVICE_AVAILABLE)
        {
            audio.play();
            audio.seekTo(GlobalState.resumePosition);
        } else
        if(event == PlayerListener.STARTED)
            audio.playing = true;
        else
        if(event == PlayerListener.STOPPED)
        {
            audio.playing = false;
            GlobalState.resumePosition = 0L;
        } else
        if(event == PlayerListener.END_OF_MEDIA)
        {
            audio.playing = false;
            GlobalState.resumePosition = 0L;
            if(!audio.isBuffering())
                playNextPending = true;
        } else
        if(event == PlayerListener.CLOSED)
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
        if((url = record.savePath).startsWith("file:///"))
            url = url.substring(8);
        audio.addSong(new MediaFile(url));
        if(screen == 4)
            (libraryScreen).reloadPage();
        audio.saveDatabase();
    }

    /**
     * Static accessor that returns a canvas's library.
     */
    static MusicLibrary getAudio(MainCanvas canvas)
    {
        return canvas.audio;
    }
}
