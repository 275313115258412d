import com.nokia.mid.ui.DeviceControl;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont {

    private Image fontImage;
    private int charWidth;
    private int charHeight;
    private int[] charIndex;

    public BitmapFont(Image fontImage, int charWidth, int charHeight, char[] charMap) {
        this.charIndex = new int[128];
        this.fontImage = fontImage;
        this.charWidth = charWidth;
        this.charHeight = charHeight;

        for (int i = 0; i < this.charIndex.length; i++) {
            this.charIndex[i] = -1;
        }

        for (int i = 0; i < charMap.length; i++) {
            Character c = new Character(charMap[i]);
            this.charIndex[c.hashCode()] = i;
        }
    }

    public final void drawString(String text, int x, int y, int spacing, Graphics g) {
        char prev = 0;
        for (int i = 0; i < text.length(); i++) {
            if (prev == ':') {
                x--;
            }
            prev = text.charAt(i);
            char ch = prev;

            // Inline draw char logic
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipW = g.getClipWidth();
            int clipH = g.getClipHeight();

            if (ch != ' ') {
                Character c = new Character(ch);
                int index = c.hashCode() < this.charIndex.length ? this.charIndex[c.hashCode()] : -1;
                if (index >= 0) {
                    g.setClip(clipX, clipY, clipW, clipH);
                    g.clipRect(x, y, this.charWidth, this.charHeight);
                    g.drawImage(this.fontImage, x - index * this.charWidth, y, 20);
                }
                g.setClip(clipX, clipY, clipW, clipH);
            }

            x += spacing;
            if (i + 1 < text.length() && text.charAt(i + 1) == ':') {
                x--;
            }
        }
    }

    public static void dispatchCommand(int command, MusicLibrary library) {
        switch (command) {
            case 5:
                GlobalState.songList.setEnabled(false);
                GlobalState.playerScreen.reset(true);
                GlobalState.routeReady = true;
                MediaFile currentSong;
                if ((currentSong = library.getCurrentSong()) != null) {
                    DownloadMenu.fillMetadata(currentSong);
                    GlobalState.scrollOffset = 0;
                    GlobalState.playerScreen.loadImageAsync(library, currentSong, true);
                    return;
                }
                return;
            case 6:
                GlobalState.songList.setEnabled(false);
                if ((currentSong = library.getCurrentSong()) != null) {
                    DownloadMenu.fillMetadata(currentSong);
                    GlobalState.menuScreen.fetchLyric(currentSong, library.getCachedDuration(), GlobalState.focusIndex, 1);
                    return;
                }
                return;
            case 8:
                if (GlobalState.scrollOffset != 2) {
                    GlobalState.routeReady = true;
                }
                GlobalState.scrollOffset = 2;
                GlobalState.playerScreen.reset(true);
                return;
            case 29:
                GlobalState.songList.setEnabled(false);
                if ((currentSong = library.getCurrentSong()) != null) {
                    KuGouPlayer.mainCanvas.showTrackEditor(currentSong);
                    return;
                }
                return;
            case 35:
                if (GlobalState.scrollOffset != 0) {
                    GlobalState.routeReady = true;
                }
                GlobalState.scrollOffset = 0;
                GlobalState.playerScreen.loadImage(library.getCurrentSong());
                return;
            case 37:
                if (GlobalState.focusIndex != 1) {
                    GlobalState.focusIndex = 1;
                    GlobalState.menuScreen.setEnabled(false);
                    if (GlobalState.dataLength != -1) {
                        GlobalState.menuScreen.fetchLyric(library.getCurrentSong(), library.getCachedDuration(), GlobalState.focusIndex, 1);
                        return;
                    }
                    return;
                }
                return;
            case 49:
                if (GlobalState.focusIndex != 0) {
                    GlobalState.focusIndex = 0;
                    GlobalState.menuScreen.setEnabled(false);
                    if (GlobalState.dataLength != -1) {
                        GlobalState.menuScreen.fetchLyric(library.getCurrentSong(), library.getCachedDuration(), GlobalState.focusIndex, 1);
                        return;
                    }
                    return;
                }
                return;
            case 54:
                if (GlobalState.focusIndex != 2) {
                    GlobalState.focusIndex = 2;
                    if (GlobalState.dataLength != -1) {
                        GlobalState.menuScreen.fetchLyric(library.getCurrentSong(), library.getCachedDuration(), GlobalState.focusIndex, 1);
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    public static void handleMenuAction(MenuNode menuNode, MusicLibrary library) {
        int index;
        switch (index = menuNode.getIndex()) {
            case 2:
                if (!GlobalState.volumeLocked) {
                    library.markPending();
                    GlobalState.themeIndex = 0;
                }

                if (library.getCurrentSong() == null) {
                    library.selectList("allmusic*", 0);
                }

                GlobalState.fontIndex = 0;
                library.storePrevIndex();
                GlobalState.volumeLocked = true;
                return;
            case 3:
                GlobalState.songList.setEnabled(false);
                try {
                    if (GlobalState.keypadLocked) {
                        GlobalState.volumeLevel = 0;
                        GlobalState.artistName = "yicha";
                        GlobalState.settingsScreen.addPreset(14);
                        return;
                    }
                    ApiUrls.openAdUrl("yicha");
                    return;
                } catch (Exception e) {
                    GlobalState.settingsScreen.addPreset(9);
                    return;
                }
            case 4:
                if (library.getCurrentSong() == null) {
                    library.selectList("allmusic*", 0);
                }

                GlobalState.fontIndex = 1;
                library.storeNextIndex();
                GlobalState.volumeLocked = true;
                return;
            case 9:
                GlobalState.songList.setEnabled(false);
                try {
                    if (GlobalState.keypadLocked) {
                        GlobalState.volumeLevel = 0;
                        GlobalState.artistName = "top2";
                        GlobalState.settingsScreen.addPreset(14);
                        return;
                    }
                    ApiUrls.openAdUrl("top2");
                    return;
                } catch (Exception e) {
                    GlobalState.settingsScreen.addPreset(9);
                    return;
                }
            case 23:
                GlobalState.songList.setEnabled(false);
                KuGouPlayer.mainCanvas.setScreen(8);
                return;
            case 24:
                library.fastForward(4000000L);
                return;
            case 25:
                library.rewind(4000000L);
                GlobalState.lastSyncTime = library.getMediaTime();
                return;
            case 30:
                library.resume();
                return;
            case 50:
                GlobalState.songList.setEnabled(false);
                KuGouPlayer.mainCanvas.setScreen(5);
                return;
            case 56:
                GlobalState.songList.setEnabled(false);
                GlobalState.settingsScreen.addPreset(12);
                return;
            case 58:
                GlobalState.songList.setEnabled(false);
                KuGouPlayer.mainCanvas.setScreen(7);
                return;
            case 62:
                GlobalState.totalTracks = Math.min(100, GlobalState.totalTracks + 10);
                library.setVolume(GlobalState.totalTracks);
                GlobalState.dirty = true;
                return;
            case 63:
                GlobalState.totalTracks = Math.max(0, GlobalState.totalTracks - 10);
                library.setVolume(GlobalState.totalTracks);
                GlobalState.dirty = true;
                return;
            case 73:
            case 74:
            case 75:
            case 76:
            case 77:
            case 78:
            case 79:
                GlobalState.songList.setEnabled(false);
                GlobalState.queueSize = KuGouPlayer.mainCanvas.settingsScreen.eqMode = index - 73;
                KuGouPlayer.mainCanvas.settingsScreen.applyEqualizer();
                GlobalState.promptScreen.applyPreset(GlobalState.queueSize);
                RecordStores.saveCustomEq(GlobalState.promptScreen.getBandLevels());
                return;
            case 81:
                GlobalState.songList.setEnabled(false);
                try {
                    if (GlobalState.keypadLocked) {
                        GlobalState.volumeLevel = 4;
                        GlobalState.settingsScreen.addPreset(14);
                        return;
                    }
                    ApiUrls.openPlatformUrl("http://portal.example/CommonInterface/Musiconline.aspx", KuGouPlayer.instance);
                    return;
                } catch (Exception e) {
                    GlobalState.settingsScreen.addPreset(9);
                    return;
                }
            case 82:
                GlobalState.songList.setEnabled(false);
                if (library.getCurrentList() != null) {
                    GlobalState.listScreen.loadFromSong(library.getCurrentSong(), library);
                    return;
                }
                return;
            case 92:
                GlobalState.songList.setEnabled(false);
                GlobalState.skinLoaded = true;
                GlobalState.labelIndex = 0;
                GlobalState.labelCount = 0;
                return;
            case 104:
                GlobalState.songList.setEnabled(false);
                GlobalState.formData = GlobalState.songList.getData();
                if (GlobalState.formChanged) {
                    GlobalState.formChanged = false;
                    GlobalState.selectionFlags[0] = GlobalState.formChanged;
                    GlobalState.hasLyrics = GlobalState.formSaved;
                    GlobalState.selectionFlags[2] = GlobalState.hasLyrics;
                    GlobalState.scrollOffset = GlobalState.formError;
                    GlobalState.updateNeeded = GlobalState.formValid;
                    GlobalState.vibrateEnabled = GlobalState.formBusy;
                    GlobalState.formRows = GlobalState.formPage;
                    GlobalState.menuScreen.setEnabled(true);

                    if (GlobalState.formRows != 0) {
                        DeviceControl.setLights(0, GlobalState.formRows);
                    }
                    if (GlobalState.formData != null) {
                        GlobalState.songList.loadData(GlobalState.formData, 26);
                        return;
                    }
                    return;
                }

                GlobalState.settingsScreen.addItem(new ScrollablePanel("Подсказка",
                        "Режим энергосбережения \nнеобходим для  отключение визуализации, доступа к интернету, уменьшить яркость подсветки (с поддержкой модели) и т.д.",
                        "Ок", "Назад", SkinLoader.messageBoxValues[0]));
                return;
            case 105:
                GlobalState.formData = GlobalState.songList.getData();

                if (GlobalState.pauseRequested) {
                    GlobalState.selectionFlags[1] = !GlobalState.selectionFlags[1];
                    GlobalState.pauseRequested = GlobalState.selectionFlags[1];
                    GlobalState.isSeeking = false;
                    return;
                }
                GlobalState.songList.setEnabled(false);
                GlobalState.formEditable = true;
                KuGouPlayer.mainCanvas.settingsScreen.openSleepTimer();
                if (GlobalState.formData != null) {
                    GlobalState.songList.loadData(GlobalState.formData, 26);
                    return;
                }
                return;
            case 106:
                GlobalState.songList.setEnabled(false);
                GlobalState.formData = GlobalState.songList.getData();
                GlobalState.selectionFlags[2] = !GlobalState.selectionFlags[2];
                GlobalState.hasLyrics = GlobalState.selectionFlags[2];
                if (GlobalState.formData != null) {
                    GlobalState.songList.loadData(GlobalState.formData, 26);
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
                GlobalState.songList.setEnabled(false);
                GlobalState.queueSize = KuGouPlayer.mainCanvas.settingsScreen.eqMode = index - 112;
                KuGouPlayer.mainCanvas.settingsScreen.applyEqualizer();
                GlobalState.promptScreen.applyPreset(GlobalState.queueSize);
                RecordStores.saveCustomEq(GlobalState.promptScreen.getBandLevels());
                return;
            case 119:
                GlobalState.songList.setEnabled(false);
                GlobalState.queueSize = KuGouPlayer.mainCanvas.settingsScreen.eqMode = 7;
                GlobalState.promptScreen.setEnabled2(true);
                GlobalState.formData = GlobalState.songList.getData();
                if (KuGouPlayer.mainCanvas.savedPosition == null) {
                    GlobalState.promptScreen.applyPreset(0);
                } else {
                    GlobalState.promptScreen.setBandLevels(KuGouPlayer.mainCanvas.savedPosition);
                }
                GlobalState.songList.loadData(GlobalState.controlCodesB, 26);
                GlobalState.routeReady = true;
                KuGouPlayer.mainCanvas.overlayActive = true;
                return;
            default:
                return;
        }
    }

    public static void toggleSelection(MenuNode menuNode) {
        NamedNode namedNode;
        if ((namedNode = menuNode.getList()) != null) {
            int selectedIndex = 0;
            if (namedNode.ready) {
                for (int i = 0; i < GlobalState.keyCodes.length; i++) {
                    if (GlobalState.keyCodes[i] == menuNode.getIndex()) {
                        selectedIndex = i;
                        break;
                    }
                }
                GlobalState.selectionFlags[selectedIndex] = !GlobalState.selectionFlags[selectedIndex];
            } else {
                int count = 0;
                Vector children;
                int size = (children = namedNode.getChildren()).size();
                for (int i = 0; i < size; i++) {
                    MenuNode child;
                    if ((child = (MenuNode) children.elementAt(i)) != menuNode && child.isCheckable()) {
                        count++;

                        for (int k = 0; k < GlobalState.keyCodes.length; k++) {
                            if (GlobalState.keyCodes[k] == child.getIndex()) {
                                GlobalState.selectionFlags[k] = false;
                            }
                            if (GlobalState.keyCodes[k] == menuNode.getIndex()) {
                                selectedIndex = k;
                            }
                        }

                        while (child.isChecked()) {
                            child.toggleChecked();
                        }
                    }
                }

                if (count == 0) {
                    for (int k = 0; k < GlobalState.keyCodes.length; k++) {
                        if (GlobalState.keyCodes[k] == menuNode.getIndex()) {
                            selectedIndex = k;
                        }
                    }
                    GlobalState.selectionFlags[selectedIndex] = menuNode.isChecked();
                } else {
                    GlobalState.selectionFlags[selectedIndex] = true;

                    while (!menuNode.isChecked()) {
                        menuNode.toggleChecked();
                    }
                }
            }
        }
    }

    public BitmapFont() {
    }

}
