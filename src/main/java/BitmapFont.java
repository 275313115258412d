/*
 * Draws text from one strip image of fixed-size glyph cells, and holds static handlers that turn
 * popup-menu ids into changes of the shared GlobalState, the current MusicLibrary track and the
 * canvas screens. The constructor builds a 128-entry table from character code to cell number.
 * drawString reads that table for each character and clips the strip so only that one cell shows.
 * dispatchCommand and handleMenuAction each switch on a menu id, and many branches first close the
 * popup with setEnabled(false). toggleSelection keeps GlobalState.toggleItemStates in step with
 * the check marks of checkable menu nodes.
 */
import com.nokia.mid.ui.DeviceControl;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont {

    /**
     * Strip image holding every glyph side by side; cell i starts at x = i * charWidth.
     */
    private Image fontImage;
    private int charWidth;
    private int charHeight;
    /**
     * Maps a character code 0..127 to its cell number in fontImage; -1 marks a character with no
     * glyph.
     */
    private int[] glyphIndex;

    /**
     * charMap lists characters in the order their cells appear in fontImage, so charMap[i] is
     * drawn from cell i. Every entry must have a code below 128 to fit the table, and a character
     * listed twice keeps its last position.
     */
    public BitmapFont(Image fontImage, int charWidth, int charHeight, char[] charMap) {
        this.glyphIndex = new int[128];
        this.fontImage = fontImage;
        this.charWidth = charWidth;
        this.charHeight = charHeight;

        // Fill with -1 first so characters absent from charMap draw nothing.
        for (int i = 0; i < this.glyphIndex.length; i++) {
            this.glyphIndex[i] = -1;
        }

        for (int i = 0; i < charMap.length; i++) {
            Character c = new Character(charMap[i]);
            // Character.hashCode() equals the char value, so this indexes the table by character
            // code.
            this.glyphIndex[c.hashCode()] = i;
        }
    }

    /**
     * Draws text left to right from (x, y), advancing spacing pixels per character; spaces and
     * characters without a glyph still advance and leave a gap. A colon is pulled one pixel closer
     * to both neighbours: for "1:2" at x 0 with spacing 6, '1' is drawn at 0, the colon at 5 and
     * '2' at 10. The caller's clip is restored after each character.
     */
    public final void drawString(String text, int x, int y, int spacing, Graphics g) {
        char prev = 0;
        for (int i = 0; i < text.length(); i++) {
            // The previous character was a colon, so shift this one a pixel left.
            if (prev == ':') {
                x--;
            }
            prev = text.charAt(i);
            char ch = prev;

            // Inline draw char logic
            int clipX = g.getClipX();
            // The caller's clip, captured before drawing so it can be put back afterwards.
            int clipY = g.getClipY();
            int clipW = g.getClipWidth();
            int clipH = g.getClipHeight();

            if (ch != ' ') {
                Character c = new Character(ch);
                // Codes of 128 and above fall outside the table and are treated as having no
                // glyph.
                int glyph = c.hashCode() < this.glyphIndex.length ? this.glyphIndex[c.hashCode()] : -1;
                if (glyph >= 0) {
                    // Reset to the caller's clip first, because clipRect only narrows the current
                    // clip and would otherwise intersect with the previous cell.
                    g.setClip(clipX, clipY, clipW, clipH);
                    g.clipRect(x, y, this.charWidth, this.charHeight);
                    // Draw the whole strip shifted left by glyph * charWidth so the wanted cell
                    // lands under the clip. With charWidth 6, glyph 3 and x 20, the strip starts
                    // at 2 and only its columns 18 to 23 show.
                    g.drawImage(this.fontImage, x - glyph * this.charWidth, y, Graphics.TOP | Graphics.LEFT);
                }
                g.setClip(clipX, clipY, clipW, clipH);
            }

            x += spacing;
            // The next character is a colon, so close the gap before it by a pixel.
            if (i + 1 < text.length() && text.charAt(i + 1) == ':') {
                x--;
            }
        }
    }

    /**
     * Carries out one of a set of commands chosen by menuId, reading the current track from
     * library at call time; ids not listed do nothing.
     */
    public static void dispatchCommand(int menuId, MusicLibrary library) {
        switch (menuId) {
            case 5:
                // Clears the singer image and reloads the skin background, then starts a forced
                // download for the current track; with no current track only the reset happens.
                GlobalState.popupMenu.setEnabled(false);
                GlobalState.singerImageLoader.reset(true);
                GlobalState.frameDirty = true;
                MediaFile currentSong;
                if ((currentSong = library.getCurrentSong()) != null) {
                    DownloadMenu.fillMetadata(currentSong);
                    GlobalState.backgroundMode = 0;
                    // The last argument forces the download even when auto-download or the network
                    // is off in GlobalState.
                    GlobalState.singerImageLoader.loadImageAsync(library, currentSong, true);
                    return;
                }
                return;
            case 6:
                GlobalState.popupMenu.setEnabled(false);
                if ((currentSong = library.getCurrentSong()) != null) {
                    DownloadMenu.fillMetadata(currentSong);
                    // Requests lyrics for the current track in the current lyric format, passing
                    // the library's cached duration.
                    GlobalState.lyricView.fetchLyric(currentSong, library.getCachedDuration(), GlobalState.lyricFormat, 1);
                    return;
                }
                return;
            case 8:
                // A redraw is flagged only when the mode actually changes, but reset(true) always
                // runs, clearing the singer image and reloading the skin background.
                if (GlobalState.backgroundMode != 2) {
                    GlobalState.frameDirty = true;
                }
                GlobalState.backgroundMode = 2;
                GlobalState.singerImageLoader.reset(true);
                return;
            case 29:
                GlobalState.popupMenu.setEnabled(false);
                if ((currentSong = library.getCurrentSong()) != null) {
                    KuGouPlayer.mainCanvas.showLyricsSearchForm(currentSong);
                    return;
                }
                return;
            case 35:
                // Switches to mode 0 and loads the singer image from local storage synchronously;
                // loadImage returns false at once when there is no current track.
                if (GlobalState.backgroundMode != 0) {
                    GlobalState.frameDirty = true;
                }
                GlobalState.backgroundMode = 0;
                GlobalState.singerImageLoader.loadImage(library.getCurrentSong());
                return;
            case 37:
                // Cases 37, 49 and 54 set lyricFormat to 1, 0 and 2. Each does nothing when that
                // format is already active, and refetches lyrics only when a song index is set
                // (not -1).
                if (GlobalState.lyricFormat != 1) {
                    GlobalState.lyricFormat = 1;
                    GlobalState.lyricView.setEnabled(false);
                    if (GlobalState.currentSongIndex != -1) {
                        GlobalState.lyricView.fetchLyric(library.getCurrentSong(), library.getCachedDuration(), GlobalState.lyricFormat, 1);
                        return;
                    }
                    return;
                }
                return;
            case 49:
                if (GlobalState.lyricFormat != 0) {
                    GlobalState.lyricFormat = 0;
                    GlobalState.lyricView.setEnabled(false);
                    if (GlobalState.currentSongIndex != -1) {
                        GlobalState.lyricView.fetchLyric(library.getCurrentSong(), library.getCachedDuration(), GlobalState.lyricFormat, 1);
                        return;
                    }
                    return;
                }
                return;
            case 54:
                if (GlobalState.lyricFormat != 2) {
                    GlobalState.lyricFormat = 2;
                    if (GlobalState.currentSongIndex != -1) {
                        GlobalState.lyricView.fetchLyric(library.getCurrentSong(), library.getCachedDuration(), GlobalState.lyricFormat, 1);
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Carries out the action for the chosen node's id; ids not listed do nothing. Track-switch
     * branches only record a request in GlobalState (direction, stored index, pending flag) for
     * later handling. Connection branches may defer to a confirmation notice, and equalizer
     * branches apply and save band levels.
     */
    public static void handleMenuAction(MenuNode menuNode, MusicLibrary library) {
        int menuId;
        switch (menuId = menuNode.getId()) {
            case 2:
                // Only the first press of a series marks the library pending and restarts the tick
                // count; further presses while a switch is pending keep the running count.
                if (!GlobalState.trackSwitchPending) {
                    library.markPending();
                    GlobalState.trackSwitchTicks = 0;
                }

                // Without a current song, the list named allmusic* is selected first, starting at
                // index 0.
                if (library.getCurrentSong() == null) {
                    library.selectList("allmusic*", 0);
                }

                // Direction 0 goes with storePrevIndex; case 4 pairs direction 1 with
                // storeNextIndex.
                GlobalState.trackSwitchDirection = 0;
                library.storePrevIndex();
                GlobalState.trackSwitchPending = true;
                return;
            case 3:
                GlobalState.popupMenu.setEnabled(false);
                try {
                    // When connections must be confirmed, the pending action and target are
                    // recorded and preset notice 14 is queued instead of opening the link. Any
                    // exception on either path queues preset notice 9.
                    if (GlobalState.askBeforeConnect) {
                        GlobalState.pendingConnectAction = 0;
                        GlobalState.pendingAdTarget = "yicha";
                        GlobalState.noticeQueue.addPreset(14);
                        return;
                    }
                    ApiUrls.openAdUrl("yicha");
                    return;
                } catch (Exception e) {
                    GlobalState.noticeQueue.addPreset(9);
                    return;
                }
            case 4:
                if (library.getCurrentSong() == null) {
                    library.selectList("allmusic*", 0);
                }

                GlobalState.trackSwitchDirection = 1;
                library.storeNextIndex();
                GlobalState.trackSwitchPending = true;
                return;
            case 9:
                GlobalState.popupMenu.setEnabled(false);
                try {
                    if (GlobalState.askBeforeConnect) {
                        GlobalState.pendingConnectAction = 0;
                        GlobalState.pendingAdTarget = "top2";
                        GlobalState.noticeQueue.addPreset(14);
                        return;
                    }
                    ApiUrls.openAdUrl("top2");
                    return;
                } catch (Exception e) {
                    GlobalState.noticeQueue.addPreset(9);
                    return;
                }
            case 23:
                GlobalState.popupMenu.setEnabled(false);
                KuGouPlayer.mainCanvas.setScreen(8);
                return;
            case 24:
                library.fastForward(4000000L);
                return;
            case 25:
                library.rewind(4000000L);
                // Store the position reached after rewinding as the resume position.
                GlobalState.resumePosition = library.getMediaTime();
                return;
            case 30:
                library.togglePlayback();
                return;
            case 50:
                GlobalState.popupMenu.setEnabled(false);
                KuGouPlayer.mainCanvas.setScreen(5);
                return;
            case 56:
                GlobalState.popupMenu.setEnabled(false);
                GlobalState.noticeQueue.addPreset(12);
                return;
            case 58:
                GlobalState.popupMenu.setEnabled(false);
                KuGouPlayer.mainCanvas.setScreen(7);
                return;
            case 62:
                // Steps of 10 clamped to 0..100 (95 becomes 100); the volume bar is shown after
                // each change.
                GlobalState.volume = Math.min(100, GlobalState.volume + 10);
                library.setVolume(GlobalState.volume);
                GlobalState.volumeBarVisible = true;
                return;
            case 63:
                GlobalState.volume = Math.max(0, GlobalState.volume - 10);
                library.setVolume(GlobalState.volume);
                GlobalState.volumeBarVisible = true;
                return;
            case 73:
            case 74:
            case 75:
            case 76:
            case 77:
            case 78:
            case 79:
                GlobalState.popupMenu.setEnabled(false);
                // Ids 73 to 79 map to presets 0 to 6 (75 gives 2). The preset is written to both
                // GlobalState and the settings screen before it is applied, and the resulting band
                // levels are saved as the custom equalizer.
                GlobalState.eqPreset = KuGouPlayer.mainCanvas.settingsScreen.eqMode = menuId - 73;
                KuGouPlayer.mainCanvas.settingsScreen.applyEqualizer();
                GlobalState.equalizer.applyPreset(GlobalState.eqPreset);
                RecordStores.saveCustomEq(GlobalState.equalizer.getBandLevels());
                return;
            case 81:
                GlobalState.popupMenu.setEnabled(false);
                try {
                    if (GlobalState.askBeforeConnect) {
                        // Deferred action 4 is recorded without an ad target.
                        GlobalState.pendingConnectAction = 4;
                        GlobalState.noticeQueue.addPreset(14);
                        return;
                    }
                    ApiUrls.openPlatformUrl("http://portal.example/CommonInterface/Musiconline.aspx", KuGouPlayer.instance);
                    return;
                } catch (Exception e) {
                    GlobalState.noticeQueue.addPreset(9);
                    return;
                }
            case 82:
                GlobalState.popupMenu.setEnabled(false);
                if (library.getCurrentList() != null) {
                    // Runs only when the library has a current list.
                    GlobalState.ringSearchPanel.loadFromSong(library.getCurrentSong(), library);
                    return;
                }
                return;
            case 92:
                GlobalState.popupMenu.setEnabled(false);
                // Locks the keys and zeroes the star press count and its ticks.
                GlobalState.keysLocked = true;
                GlobalState.starPressCount = 0;
                GlobalState.starPressTicks = 0;
                return;
            case 104:
                GlobalState.popupMenu.setEnabled(false);
                // Snapshot of the popup menu, loaded back into the popup with 26 at the end of the
                // branch.
                GlobalState.savedMenu = GlobalState.popupMenu.getData();
                // Only switching power save off happens here. The saved visualizer, background,
                // auto-download, network and backlight settings are restored and mirrored into
                // toggle slots 0 and 2. When power save is already off, a prompt panel is queued
                // instead and nothing else changes.
                if (GlobalState.powerSaveOn) {
                    GlobalState.powerSaveOn = false;
                    GlobalState.toggleItemStates[0] = GlobalState.powerSaveOn;
                    GlobalState.visualizerOn = GlobalState.savedVisualizerOn;
                    GlobalState.toggleItemStates[2] = GlobalState.visualizerOn;
                    GlobalState.backgroundMode = GlobalState.savedBackgroundMode;
                    GlobalState.autoDownload = GlobalState.savedAutoDownload;
                    GlobalState.networkEnabled = GlobalState.savedNetworkEnabled;
                    GlobalState.backlightLevel = GlobalState.savedBacklightLevel;
                    GlobalState.lyricView.setEnabled(true);

                    // A backlight level of 0 leaves the lights untouched.
                    if (GlobalState.backlightLevel != 0) {
                        DeviceControl.setLights(0, GlobalState.backlightLevel);
                    }
                    if (GlobalState.savedMenu != null) {
                        GlobalState.popupMenu.loadData(GlobalState.savedMenu, 26);
                        return;
                    }
                    return;
                }

                GlobalState.noticeQueue.addItem(new ScrollablePanel("Подсказка",
                        "Режим энергосбережения \nнеобходим для  отключение визуализации, доступа к интернету, уменьшить яркость подсветки (с поддержкой модели) и т.д.",
                        "Ок", "Назад", SkinLoader.messageBoxValues[0]));
                return;
            case 105:
                GlobalState.savedMenu = GlobalState.popupMenu.getData();

                // While the timer is on, toggle slot 1 is flipped, copied into sleepTimerOn and
                // sleepTimeTomorrow cleared, and the popup stays open. Otherwise the popup closes
                // and the sleep timer editor opens over the player.
                if (GlobalState.sleepTimerOn) {
                    GlobalState.toggleItemStates[1] = !GlobalState.toggleItemStates[1];
                    GlobalState.sleepTimerOn = GlobalState.toggleItemStates[1];
                    GlobalState.sleepTimeTomorrow = false;
                    return;
                }
                GlobalState.popupMenu.setEnabled(false);
                GlobalState.sleepEditorOverPlayer = true;
                KuGouPlayer.mainCanvas.settingsScreen.openSleepTimer();
                if (GlobalState.savedMenu != null) {
                    GlobalState.popupMenu.loadData(GlobalState.savedMenu, 26);
                    return;
                }
                return;
            case 106:
                GlobalState.popupMenu.setEnabled(false);
                GlobalState.savedMenu = GlobalState.popupMenu.getData();
                // Flip toggle slot 2 and mirror it into visualizerOn.
                GlobalState.toggleItemStates[2] = !GlobalState.toggleItemStates[2];
                GlobalState.visualizerOn = GlobalState.toggleItemStates[2];
                if (GlobalState.savedMenu != null) {
                    GlobalState.popupMenu.loadData(GlobalState.savedMenu, 26);
                    return;
                }
                return;
            case 112:
            case 113:
            case 114:
            case 115:
            case 116:
            case 117:
            case 118:
                GlobalState.popupMenu.setEnabled(false);
                // Same mapping as 73 to 79 with base 112: ids 112 to 118 give presets 0 to 6.
                GlobalState.eqPreset = KuGouPlayer.mainCanvas.settingsScreen.eqMode = menuId - 112;
                KuGouPlayer.mainCanvas.settingsScreen.applyEqualizer();
                GlobalState.equalizer.applyPreset(GlobalState.eqPreset);
                RecordStores.saveCustomEq(GlobalState.equalizer.getBandLevels());
                return;
            case 119:
                GlobalState.popupMenu.setEnabled(false);
                // Preset 7 edits custom levels. The stored custom levels are loaded, or preset 0
                // when none are stored, then the preset menu is shown and the equalizer editor
                // opens.
                GlobalState.eqPreset = KuGouPlayer.mainCanvas.settingsScreen.eqMode = 7;
                GlobalState.equalizer.setEnabled(true);
                GlobalState.savedMenu = GlobalState.popupMenu.getData();
                if (KuGouPlayer.mainCanvas.customEqLevels == null) {
                    GlobalState.equalizer.applyPreset(0);
                } else {
                    GlobalState.equalizer.setBandLevels(KuGouPlayer.mainCanvas.customEqLevels);
                }
                GlobalState.popupMenu.loadData(GlobalState.eqPresetMenu, 26);
                GlobalState.frameDirty = true;
                KuGouPlayer.mainCanvas.eqEditorOpen = true;
                return;
            default:
                return;
        }
    }

    /**
     * Updates check marks and toggle states after menuNode is chosen; nodes without a branch are
     * ignored. In a multi-select branch only the node's own toggle state flips. Otherwise the
     * branch acts as a radio group: every other checkable sibling is unchecked and its state
     * cleared, and menuNode is forced checked with state true. When menuNode is the group's only
     * checkable item, its state just follows its current check mark. States are found by matching
     * node ids in GlobalState.toggleItemIds.
     */
    public static void toggleSelection(MenuNode menuNode) {
        NamedNode branch;
        if ((branch = menuNode.getBranch()) != null) {
            int stateIndex = 0;
            if (branch.multiSelect) {
                for (int i = 0; i < GlobalState.toggleItemIds.length; i++) {
                    if (GlobalState.toggleItemIds[i] == menuNode.getId()) {
                        stateIndex = i;
                        break;
                    }
                }
                GlobalState.toggleItemStates[stateIndex] = !GlobalState.toggleItemStates[stateIndex];
            } else {
                int otherCheckables = 0;
                Vector children;
                // Example: with checkable siblings A, B and C and C chosen, A and B end unchecked
                // with false states, and C ends checked with a true state.
                int size = (children = branch.getChildren()).size();
                for (int i = 0; i < size; i++) {
                    MenuNode child;
                    if ((child = (MenuNode) children.elementAt(i)) != menuNode && child.isCheckable()) {
                        otherCheckables++;

                        // menuNode's slot is looked up inside this loop, so it is found here only
                        // when another checkable sibling exists; the separate search below covers
                        // the case with none.
                        for (int k = 0; k < GlobalState.toggleItemIds.length; k++) {
                            if (GlobalState.toggleItemIds[k] == child.getId()) {
                                GlobalState.toggleItemStates[k] = false;
                            }
                            if (GlobalState.toggleItemIds[k] == menuNode.getId()) {
                                stateIndex = k;
                            }
                        }

                        // Repeat toggleChecked until the child reads unchecked, whatever state it
                        // starts in.
                        while (child.isChecked()) {
                            child.toggleChecked();
                        }
                    }
                }

                if (otherCheckables == 0) {
                    for (int k = 0; k < GlobalState.toggleItemIds.length; k++) {
                        if (GlobalState.toggleItemIds[k] == menuNode.getId()) {
                            stateIndex = k;
                        }
                    }
                    GlobalState.toggleItemStates[stateIndex] = menuNode.isChecked();
                } else {
                    GlobalState.toggleItemStates[stateIndex] = true;

                    // Likewise toggle menuNode until it reads checked.
                    while (!menuNode.isChecked()) {
                        menuNode.toggleChecked();
                    }
                }
            }
        }
    }

    /**
     * Leaves every field unset, so drawString needs an instance built by the other constructor.
     */
    public BitmapFont() {
    }

}
