/*
 * Runs the settings screen of a music player: a main list of pages plus up to six setting pages,
 * each rebuilt as a Vector of ListItem2 rows, with overlays for choice lists, a font picker, sleep
 * and alarm time editors, an equalizer editor and a reset dialog. show copies the current
 * GlobalState values into local fields, loads and tints the skin images and opens the main list.
 * After that, the canvas drives update, handleKey, paintBackground and paintMenu. Each confirmed
 * change is written straight back to GlobalState, the player or a record store. Leaving through
 * applySettings restores the background mode and releases the images.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Registered as the popup menu's listener in buildItems, so entries chosen in the popup come back
 * through onResult.
 */
public final class SettingsScreen implements ResultListener
{
  /**
   * Only stores the library and the screen size and picks the main list labels. Without equalizer
   * support one label is left out, which is why page numbers from 5 up shift by one wherever a
   * main list index is turned into a page.
   */
  public SettingsScreen(MusicLibrary musiclibrary)
  {
    musicLib = musiclibrary;
    screenWidth = GlobalState.displayWidth;
    screenHeight = GlobalState.displayHeight;
    if (GlobalState.equalizerSupported)
      mainMenuNames = new String[] {"\u0412\u043e\u0441\u043f\u0440\u043e\u0438\u0437\u0432\u0435\u0434\u0435\u043d\u0438\u0435",
          "\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0430 \u043a\u0430\u0440\u0430\u043e\u043a\u0435",
          "\u0421\u0435\u0442\u044c \u0438 \u0444\u0430\u0439\u043b \u043d\u0430\u0441\u0442\u0440\u043e\u0435\u043a",
          "\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0430 \u0437\u0432\u0443\u043a\u0430",
          "\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0430 \u0434\u0438\u0441\u043f\u043b\u0435\u044f",
          "\u0414\u043e\u043f\u043e\u043b\u043d\u0438\u0442\u0435\u043b\u044c\u043d\u043e"};
    else
      mainMenuNames = new String[] {"\u0412\u043e\u0441\u043f\u0440\u043e\u0438\u0437\u0432\u0435\u0434\u0435\u043d\u0438\u0435",
          "\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0430 \u043a\u0430\u0440\u0430\u043e\u043a\u0435",
          "\u0421\u0435\u0442\u044c \u0438 \u0444\u0430\u0439\u043b \u043d\u0430\u0441\u0442\u0440\u043e\u0435\u043a",
          "\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0430 \u0434\u0438\u0441\u043f\u043b\u0435\u044f",
          "\u0414\u043e\u043f\u043e\u043b\u043d\u0438\u0442\u0435\u043b\u044c\u043d\u043e"};
  }
  
  /**
   * Must run before the screen is painted: it fills the local copies that buildItems and the apply
   * methods read, and loads the images paintMenu draws. returnScreen is kept and handed back to
   * the canvas when the user leaves.
   */
  public final void show(int returnScreen)
  {
    // Splits the single stored play order into a repeat row index and a shuffle flag, and
    // applyPlaybackMode maps them back. For example, order 4 becomes repeat index 2 with shuffle
    // on, and that pair maps back to 4. An order outside 0 to 5 leaves both fields as they were.
    switch(GlobalState.playOrder)
    {
    case 0:
      repeatModeIndex = 1;
      shuffleOn = false;
      break;

    case 1:
      repeatModeIndex = 2;
      shuffleOn = false;
      break;

    case 2:
      repeatModeIndex = 0;
      shuffleOn = false;
      break;

    case 3:
      repeatModeIndex = 0;
      shuffleOn = true;
      break;

    case 4:
      repeatModeIndex = 2;
      shuffleOn = true;
      break;

    case 5:
      repeatModeIndex = 1;
      shuffleOn = true;
      break;
    }
    autoStart = GlobalState.playOnStart;
    apnIndex = GlobalState.accessPoint;
    autoDownload = GlobalState.autoDownload;
    // Finds the drive whose folder holds the lyrics root. Each c:/ entry is first replaced by the
    // same phone-specific folder that selectStorage uses, so the prefix test compares like with
    // like. If no entry matches, storageIndex keeps its earlier value.
    storageRoots = CommonUtils.listDriveRoots();
    int j = 0;
    do
    {
      if (j >= storageRoots.length)
        break;
      if (storageRoots[j].toLowerCase().equals("c:/"))
        switch(GlobalState.phoneModel)
        {
        case 4:
          storageRoots[j] = "c:/";
          break;

        case 3:
        case 2:
          storageRoots[j] = System.getProperty("fileconn.dir.tones");
          if(storageRoots[j] != null)
          {
            storageRoots[j] = GlobalState.driveRoots[j].substring(8);
          } else
          {
            storageRoots[j] = "C:/\u5176\u4ed6/";
          }
          break;
        case 1:
          storageRoots[j] = "c:/other/";
          break;
        }
      if (GlobalState.lyricsRoot.startsWith(storageRoots[j]))
      {
        storageIndex = j;
        break;
      }
      j++;
    } while(true);
    // The fixed app folder name is appended only after the search, so the choice popup shows full
    // folders while the prefix test above used the bare drive paths.
    for(int k = 0; k < storageRoots.length; k++)
      storageRoots[k] = storageRoots[k] + "KuGou";

    eqMode = GlobalState.eqPreset;
    themeIndex = GlobalState.colorScheme;
    backlightMode = GlobalState.backlightMode;
    // Turns the timeout in milliseconds into the backlight time row index: 0 gives the last entry,
    // 5000 the first, and so on, and applyBacklight does the reverse. Any other value keeps the
    // old index.
    switch (GlobalState.backlightTimeout)
    {
    case 0:
      backlightTimeIndex = 4;
      break;

    case 5000:
      backlightTimeIndex = 0;
      break;

    case 10000:
      backlightTimeIndex = 1;
      break;

    case 20000:
      backlightTimeIndex = 2;
      break;

    case 30000:
      backlightTimeIndex = 3;
      break;
    }
    // Background mode 0 means the singer picture is shown. The flag must be read here, before the
    // mode is forced to 2 a few steps below.
    singerBackground = GlobalState.backgroundMode == 0;
    // Lyric formats 0, 1 and 2 are shown as row entries 1, 2 and 0; applyLyricType undoes this
    // mapping.
    switch (GlobalState.lyricFormat)
    {
    case 0:
      lyricType = 1;
      break;

    case 1:
      lyricType = 2;
      break;

    case 2:
      lyricType = 0;
      break;
    }
    sleepTimerEnabled = GlobalState.sleepTimerOn;
    controlsAlwaysShown = GlobalState.controlsAlwaysShown;
    previousScreen = returnScreen;
    // While settings are open, the skin backgrounds and singer image are dropped and mode 2 is
    // set. On exit, applySettings picks the real mode again from singerBackground.
    SkinLoader.customBackground = null;
    SkinLoader.defaultBackground = null;
    GlobalState.backgroundMode = 2;
    GlobalState.singerImageLoader.reset(false);
    // loadImages has to come before applyTheme, because the theme is applied by recolouring the
    // freshly loaded pixel frames in place.
    loadImages();
    applyTheme(GlobalState.colorScheme);
    selectedIndex = 0;
    mainMenuCursor = 0;
    // setMenu only rebuilds when the page changes. applySettings leaves menuId at -1, so this call
    // rebuilds on every later show.
    setMenu(1);
    resetKeys();
  }

  /**
   * Drops the previous images, then loads each icon and frame that paintMenu uses from the current
   * skin folder. The ImageFrame backgrounds are loaded as pixel data so applyTheme can change
   * their colours. A new ChoiceMenu is built on each call, so any earlier list state is discarded.
   */
  private void loadImages()
  {
    releaseImages();
    pointerIcons = (new Image[] {ImageUtils.loadImage("imgs/upPointer"), ImageUtils.loadImage("imgs/downPointer")});
    toggleIcons = (new Image[] {ImageUtils.loadImage(GlobalState.skinDir + "/Off_sc"), ImageUtils.loadImage(GlobalState.skinDir + "/On_sc")});
    markIcons = (new Image[] {ImageUtils.loadImage(GlobalState.skinDir + "/markOff_sc"), ImageUtils.loadImage(GlobalState.skinDir + "/markOn_sc")});
    helpTopIcons = (new Image[] {ImageUtils.loadImage(GlobalState.skinDir + "/helpTop_l"), ImageUtils.loadImage(GlobalState.skinDir + "/helpTop_r")});
    whiteSelectBackground = ImageUtils.loadImage(GlobalState.skinDir + "/selectBgWhite_sc");
    choiceMenu = new ChoiceMenu("", 1);
    choiceMenu.setCursorBackground(whiteSelectBackground);
    titleBackground = ImageUtils.loadPixels(GlobalState.skinDir + "/mainTitle_bg");
    listBackground = ImageUtils.loadPixels(GlobalState.skinDir + "/mainListBg_sc");
    topBackground = ImageUtils.loadPixels(GlobalState.skinDir + "/TopBg");
    selectBackground = ImageUtils.loadPixels(GlobalState.skinDir + "/selectBg_sc");
    radioIcons = new Image[] {ImageUtils.loadImage(GlobalState.skinDir + "/radioOff"), ImageUtils.loadImage(GlobalState.skinDir + "/radioOn")};
    checkIcons = new Image[] {ImageUtils.loadImage(GlobalState.skinDir + "/checkUnselect"), ImageUtils.loadImage(GlobalState.skinDir + "/checkSelect")};
    ChoiceMenu.setRadioIcons(radioIcons);
    selectBlackBackground = ImageUtils.loadPixels(GlobalState.skinDir + "/selectBgBlack_sc");
    radioBackground = ImageUtils.loadPixels(GlobalState.skinDir + "/radioBg");
  }

  /**
   * Page 1 gets the root option menu and every other page gets the page menu.
   */
  private static void loadOptionsMenu(int menu)
  {
    if(menu == 1)
    {
      GlobalState.popupMenu.loadData(GlobalState.settingsRootMenu, 26);
    } else
    {
      GlobalState.popupMenu.loadData(GlobalState.settingsPageMenu, 26);
    }
  }

  /**
   * Closes the screen before another screen takes over. menuId -1 forces the next show to rebuild,
   * the popup is switched off and the images are released. Then the background choice from the
   * display page is applied, and frameDirty is raised only when the mode really changes. If no
   * singer picture loads for the current song, the skin background is loaded instead.
   */
  private void applySettings()
  {
    menuId = -1;
    resetKeys();
    GlobalState.popupMenu.setEnabled(false);
    releaseImages();
    if (singerBackground)
    {
      if (GlobalState.backgroundMode != 0)
        GlobalState.frameDirty = true;
      GlobalState.backgroundMode = 0;
      GlobalState.singerImageLoader.loadImage(musicLib.getCurrentSong());
      if (!GlobalState.singerImageLoader.isLoaded())
      {
        SkinLoader.loadBackground(false);
        return;
      }
    } else
    {
      if (GlobalState.backgroundMode != 2)
        GlobalState.frameDirty = true;
      GlobalState.backgroundMode = 2;
      GlobalState.singerImageLoader.reset(true);
      SkinLoader.loadBackground(true);
    }
  }

  /**
   * Nulls the skin images so their memory can be reclaimed before System.gc is asked to run.
   * pointerIcons, radioIcons and checkIcons are kept; loadImages replaces them on its next call.
   */
  private void releaseImages()
  {
    toggleIcons = null;
    markIcons = null;
    helpTopIcons = null;
    whiteSelectBackground = null;
    titleBackground = null;
    listBackground = null;
    topBackground = null;
    selectBackground = null;
    selectBlackBackground = null;
    radioBackground = null;
    choiceMenu = null;
    System.gc();
  }

  /**
   * The equalizer editor gets a blue fill and every other state white.
   */
  public final void paintBackground(Graphics g)
  {
    if(eqEditing)
    {
      g.setColor(0xff);
    } else
    {
      g.setColor(0xffffff);
    }
    g.fillRect(0, 0, screenWidth, screenHeight);
  }

  /**
   * Draws the header, then the rows from firstVisibleIndex down, then at most one overlay, chosen
   * in the same priority as handleKey: sleep editor, alarm editor, choice popup, font picker. The
   * reset dialog is drawn last, over everything.
   */
  public final void paintMenu(Graphics g)
  {
    if (eqEditing)
    {
      GlobalState.equalizer.draw(g);
      return;
    }
    // On the sub pages the header shows a row of page marks 10 pixels apart. The same gap also
    // sets how far the marks sit above the bottom of the top bar.
    int gap = 0;

    if (menuId != 1)
    {
      CommonUtils.drawImage(topBackground, 0, 0, g);
      g.drawImage(titleImage, screenWidth / 2, topBackground.getHeight() / 2 - 8, Graphics.HCENTER | Graphics.VCENTER);
      gap = 10;
      // Centres the marks: n marks of width w with 10-pixel gaps span n*w + (n-1)*10. For example,
      // a 240-pixel screen, 8-pixel marks and 6 labels give (240 - 18*6 + 10) / 2 = 71.
      int markX = (screenWidth - (markIcons[0].getWidth() + 10) * mainMenuNames.length + 10) >> 1;
      int j1 = 0;
      do
      {
        if (j1 >= mainMenuNames.length)
          break;
        // Without an equalizer, page 5 does not exist, so pages 6 and 7 light mark menuId-3
        // instead of menuId-2; on page 6 that is mark 3.
        if (menuId <= 5 || GlobalState.equalizerSupported)
          g.drawImage(markIcons[menuId - 2 == j1 ? 1 : 0], markX, topBackground.getHeight() - gap, Graphics.TOP | Graphics.LEFT);
        else
          g.drawImage(markIcons[menuId - 3 == j1 ? 1 : 0], markX, topBackground.getHeight() - gap, Graphics.TOP | Graphics.LEFT);
        markX += markIcons[0].getWidth() + gap;
        j1++;
      } while(true);
      // The left hint is hidden on page 2, the first page, and the right hint on page 7, the last.
      if (menuId != 2)
        g.drawImage(helpTopIcons[0], GlobalState.screenLayout == 2 ? 5 : 20, topBackground.getHeight() / 2 - 8, Graphics.VCENTER | Graphics.LEFT);
      if (menuId != 7)
        g.drawImage(helpTopIcons[1], screenWidth - (GlobalState.screenLayout == 2 ? 5 : 20), topBackground.getHeight() / 2 - 8, Graphics.VCENTER | Graphics.RIGHT);
    } else
    {
      CommonUtils.drawImage(titleBackground, 0, 0, g);
      g.drawImage(titleImage, screenWidth / 2, titleBackground.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
    }
    int listTop = 0;
    int bottomBarHeight = 0;
    // List top and bottom bar height depend on the layout; for any layout other than 1 or 2 both
    // stay 0. The clip keeps rows out of the bottom bar, and rows that run past it are cut off
    // rather than skipped.
    if (GlobalState.screenLayout == 1)
    {
      listTop = 55;
      bottomBarHeight = 35;
    } else
    if (GlobalState.screenLayout == 2)
    {
      listTop = 40;
      bottomBarHeight = 25;
    }
    g.setClip(0, 0, screenWidth, screenHeight - bottomBarHeight);
    int x;
    int y = listTop;
    Font font = Font.getDefaultFont();
    g.setFont(font);
    for(int index = firstVisibleIndex; index < menuItems.size(); index++)
    {
      ListItem2 item = (ListItem2)menuItems.elementAt(index);
      // Type 0 rows are single-height entries used on the main list. Types 1 to 3 take the full
      // select background height, split into a label half and a value half.
      switch (item.type)
      {
      case 0:
        x = 0 + (screenWidth - listBackground.getWidth()) / 2;
        if(selectedIndex == index)
        {
          CommonUtils.drawImage(listBackground, x, y, g);
          g.setColor(0xffffff);
        } else
        {
          g.setColor(0);
        }
        g.drawString(item.label, 0 + screenWidth / 2, y + (listBackground.getHeight() - font.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
        y += listBackground.getHeight();
        break;

      case 1:
        x = 0 + (screenWidth - selectBackground.getWidth()) / 2;
        if(selectedIndex == index)
        {
          CommonUtils.drawImage(selectBackground, x, y, g);
          g.setColor(0xffffff);
        } else
        {
          g.setColor(0);
        }
        g.drawString(item.label, x + 5, y + (selectBackground.getHeight() / 2 - font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        y += selectBackground.getHeight() / 2;
        // The on or off text is drawn right-aligned 5 pixels in from the edge, with the toggle
        // icon to its left. The icon is placed by the width of the on text for both states, so it
        // stays put when the state flips.
        x = x + selectBackground.getWidth();
        x -= 5;
        g.drawString(item.on ? "\u0412\u043a\u043b" : "\u041e\u0442\u043a", x, y + (selectBackground.getHeight() / 2 - font.getHeight()) / 2, Graphics.TOP | Graphics.RIGHT);
        x -= font.stringWidth("\u0412\u043a\u043b");
        g.drawImage(toggleIcons[item.on ? 1 : 0], x, y + (selectBackground.getHeight() / 2 - toggleIcons[item.on ? 1 : 0].getHeight()) / 2, Graphics.TOP | Graphics.RIGHT);
        y += selectBackground.getHeight() / 2;
        break;

      case 2:
        x = 0 + (screenWidth - selectBackground.getWidth()) / 2;
        // The backlight time row is greyed out while backlight mode 1 is chosen
        if (menuId == 6 && backlightMode == 1 && index == 2)
        {
          g.setColor(0xcccccc);
        } else
        if (selectedIndex == index)
        {
          CommonUtils.drawImage(selectBackground, x, y, g);
          g.setColor(0xffffff);
        } else
        {
          g.setColor(0);
        }
        g.drawString(item.label, x + 5, y + (selectBackground.getHeight() / 2 - font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        y += selectBackground.getHeight() / 2;
        CommonUtils.drawImage(selectBlackBackground, 0 + (screenWidth - selectBlackBackground.getWidth()) / 2, y + (selectBackground.getHeight() / 2 - selectBlackBackground.getHeight()) / 2, g);
        // The current choice is drawn only when it is a valid index; an out-of-range choice leaves
        // the value strip empty.
        if (item.choices != null && item.choice < item.choices.length)
        {
          g.drawString(item.choices[item.choice], 0 + screenWidth / 2, y + (selectBackground.getHeight() / 2 - font.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
        }
        y += selectBackground.getHeight() / 2;
        break;

      case 3:
        x = 0 + (screenWidth - selectBackground.getWidth()) / 2;
        if(selectedIndex == index)
        {
          CommonUtils.drawImage(selectBackground, x, y, g);
          g.setColor(0xffffff);
        } else
        {
          g.setColor(0);
        }
        g.drawString(item.label, x + 5, y + (selectBackground.getHeight() / 2 - font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        y += selectBackground.getHeight() / 2;
        CommonUtils.drawImage(selectBlackBackground, 0 + (screenWidth - selectBlackBackground.getWidth()) / 2, y + (selectBackground.getHeight() / 2 - selectBlackBackground.getHeight()) / 2, g);
        // The font row shows the size taken from GlobalState rather than item.choice, so values
        // changed in the picker and then cancelled are not shown. The bold state adds a suffix to
        // the size.
        if (item.choices != null && item.choice < item.choices.length)
          if (GlobalState.lyricFontBold)
          {
            g.drawString(item.choices[GlobalState.lyricFontSize - 1] + "(\u0416\u0438\u0440\u043d\u044b\u0439)", 0 + screenWidth / 2, y + (selectBackground.getHeight() / 2 - font.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
          } else
          {
            g.drawString(item.choices[GlobalState.lyricFontSize - 1], 0 + screenWidth / 2, y + (selectBackground.getHeight() / 2 - font.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
          }
        y += selectBackground.getHeight() / 2;
        break;
      }
    }
    if(sleepEditing)
    {
      paintSleepEditor(g, SkinLoader.fonts[SkinLoader.messageBoxValues[0]]);
    } else
    if(alarmEditing)
    {
      paintAlarmEditor(g, SkinLoader.fonts[SkinLoader.messageBoxValues[0]]);
    } else
    if(choiceMenuOpen)
    {
      // The choice popup is centred on screen. Its title sits 5 pixels below the top, an up
      // pointer appears at 32 when the list is scrolled, and the list runs from 42 down for the
      // popup height minus 50, or minus 55 on layout 1.
      int popupX = 0 + (screenWidth - radioBackground.getWidth()) / 2;
      int popupY = 0 + (screenHeight - radioBackground.getHeight()) / 2;
      CommonUtils.drawImage(radioBackground, popupX, popupY, g);
      g.setColor(0xffffff);
      g.drawString(choiceMenu.getTitle(), screenWidth / 2, popupY + 5, Graphics.HCENTER | Graphics.TOP);
      popupY += 32;
      if(choiceMenu.getScrollPosition() != 0)
      {
        g.drawImage(pointerIcons[0], screenWidth / 2, popupY, Graphics.HCENTER | Graphics.TOP);
      }
      popupY += 10;
      int listHeight = radioBackground.getHeight() - (GlobalState.screenLayout != 1 ? 50 : 55);
      choiceMenu.paint(popupX, popupY, radioBackground.getWidth(), listHeight, g);
      popupY += listHeight;
      // The clip is set again before the down pointer is drawn, so the pointer is not cut by any
      // clip the list painting may have left.
      g.setClip(0, 0, screenWidth, screenHeight - bottomBarHeight);
      // The down pointer shows while rows remain below; with 8 rows and 5 visible it appears for
      // scroll positions 0 to 2.
      if(choiceMenu.getScrollPosition() < choiceMenu.getTotalRows() - choiceMenu.getVisibleRows())
      {
        g.drawImage(pointerIcons[1], screenWidth / 2, popupY, Graphics.HCENTER | Graphics.TOP);
      }
    } else
    if(fontPickerOpen)
    {
      // The font picker lists the checkbox rows first, then the size radio rows, each rowHeight
      // tall. optionCursor counts across both groups: with one checkbox and three sizes, cursor 0
      // is the bold box and cursors 1 to 3 are the sizes.
      int popupX = 0 + (screenWidth - radioBackground.getWidth()) / 2;
      int popupY = 0 + (screenHeight - radioBackground.getHeight()) / 2;
      CommonUtils.drawImage(radioBackground, popupX, popupY, g);
      g.setColor(0xffffff);
      ListItem2 item = (ListItem2)menuItems.elementAt(selectedIndex);
      g.drawString(item.label, screenWidth / 2, popupY + 5, Graphics.HCENTER | Graphics.TOP);
      popupY += 32;
      for(int row = 0; row < item.checkLabels.length; row++)
      {
        if(row == optionCursor)
          g.drawRect(popupX + 5, popupY, radioBackground.getWidth() - 10, rowHeight);
        if(item.checked[row])
        {
          g.drawImage(checkIcons[1], popupX + 30, popupY + 12, Graphics.HCENTER | Graphics.VCENTER);
        } else
        {
          g.drawImage(checkIcons[0], popupX + 30, popupY + 12, Graphics.HCENTER | Graphics.VCENTER);
        }
        g.drawString(item.checkLabels[row], screenWidth / 2, popupY + (30 - g.getFont().getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
        popupY += rowHeight;
      }

      for(int choice = 0; choice < item.choices.length; choice++)
      {
        if(choice + item.checkLabels.length == optionCursor)
          g.drawRect(popupX + 5, popupY, radioBackground.getWidth() - 10, rowHeight);
        if(item.choice == choice)
        {
          g.drawImage(radioIcons[1], popupX + 30, popupY + 12, Graphics.HCENTER | Graphics.VCENTER);
        } else
        {
          g.drawImage(radioIcons[0], popupX + 30, popupY + 12, Graphics.HCENTER | Graphics.VCENTER);
        }
        g.drawString(item.choices[choice], screenWidth / 2, popupY + (30 - g.getFont().getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
        popupY += rowHeight;
      }

    }
    // The reset dialog is painted on top of any overlay while its answer is pending.
    if(resetPending)
      dialog.paint(g, SkinLoader.messageBoxValues[3], SkinLoader.messageBoxValues[4], SkinLoader.dialogBg.getWidth(), SkinLoader.dialogBg.getHeight());
  }

  // Called every tick; repeats a held key once it has been down long enough
  public final void update()
  {
    // lastAction holds the key that was repeating at release for a single tick and is cleared
    // here.
    if(lastAction != 0)
      lastAction = 0;
    // A fresh press stored by queueKey is acted on once here. The hold counter below then decides
    // whether it turns into a repeat.
    if(queuedKey != 0)
    {
      handleKey(queuedKey);
      queuedKey = 0;
    }
    if(heldKey != 0)
    {
      // The count is compared before it is incremented. With longPressTicks 10, the key becomes a
      // repeat on the twelfth tick after the press and first repeats on the thirteenth.
      if(holdTicks++ > GlobalState.longPressTicks)
      {
        repeatKey = heldKey;
        heldKey = 0;
      }
      return;
    }
    // A short press leaves releasedKey set in releaseKey, which costs only one idle tick here.
    if(releasedKey != 0)
    {
      releasedKey = 0;
      return;
    }
    // Repeats navigation and adjustment moves, plus digit keys in the sleep editor. The alarm
    // editor and font picker get no repeats, and confirm or cancel keys act only once, through
    // handleKey.
    if(repeatKey != 0)
    {
      int keycode = repeatKey;
      if(sleepEditing)
      {
        if(keycode == -3)
          digitIndex = Math.max(0, digitIndex - 1);
        else
        if(keycode == -4)
          digitIndex = Math.min(timeDigits.length - 1, digitIndex + 1);
        else
        if(keycode == -1)
        {
          // Each digit of HH:MM has its own upper limit: tens of hours 2; hours 9, or 3 once the
          // tens digit is 2; tens of minutes 5; minutes 9. handleKey and enterDigit keep the same
          // limits.
          int maxDigit = 0;
          switch(digitIndex)
          {
          case 0:
            maxDigit = 2;
            break;
          case 1:
            if(timeDigits[0] < 2)
              maxDigit = 9;
            else
              maxDigit = 3;
            break;
          case 2:
            maxDigit = 5;
            break;
          case 3:
            maxDigit = 9;
            break;
          }
          timeDigits[digitIndex] = Math.min(maxDigit, timeDigits[digitIndex] + 1);
          // Raising the tens of hours to 2 also pulls the hour digit down to 3, so 19 becomes 23
          // rather than 29.
          if(timeDigits[0] == 2)
            timeDigits[1] = Math.min(3, timeDigits[1]);
        } else
        if(keycode == -2)
          timeDigits[digitIndex] = Math.max(0, timeDigits[digitIndex] - 1);
        else
          enterDigit(keycode);
      } else
      if(!alarmEditing)
      {
        if(choiceMenuOpen)
        {
          if(keycode == -1)
            choiceMenu.scrollUp();
          else
          if(keycode == -2)
            choiceMenu.scrollDown();
        } else
        if(!fontPickerOpen)
        {
          if(GlobalState.popupMenu.isEnabled())
          {
            if(keycode == -1)
              GlobalState.popupMenu.moveUp();
            else
            if(keycode == -2)
              GlobalState.popupMenu.moveDown();
          } else
          if(eqEditing)
          {
            GlobalState.equalizer.adjustBand(keycode);
          } else
          if(keycode == -1)
          {
            // Moving up past the first row wraps to the last row and scrolls so the last page
            // fills the list. Row heights are summed from the bottom up until they reach the
            // screen height minus 90, or minus 70 on layout 2. For example, a 320-pixel screen on
            // layout 1 leaves 230 pixels; eight 50-pixel rows reach 250 at row 3, so
            // firstVisibleIndex becomes 4 and rows 4 to 7 show.
            selectedIndex--;
            if(selectedIndex < 0)
            {
              selectedIndex = menuItems.size() - 1;
              int height = 0;
              for(int k1 = selectedIndex; k1 >= 0; k1--)
              {
                switch(((ListItem2)menuItems.elementAt(k1)).type)
                {
                case 0:
                  height += listBackground.getHeight();
                  break;
                case 1:
                  height += selectBackground.getHeight();
                  break;
                case 2:
                  height += selectBackground.getHeight();
                  break;
                }
                if(height >= screenHeight - (GlobalState.screenLayout != 2 ? 90 : 70))
                {
                  firstVisibleIndex = k1 + 1;
                  break;
                }
              }

            }
            // A cursor that moves above the window scrolls it up by one row.
            if(selectedIndex < firstVisibleIndex)
              firstVisibleIndex = Math.max(0, firstVisibleIndex - 1);
            // On the display page, backlight mode 1 disables the backlight time row at index 2, so
            // the cursor steps over it in both directions.
            if(menuId == 6 && backlightMode == 1 && selectedIndex == 2)
            {
              selectedIndex--;
              if(selectedIndex < firstVisibleIndex)
                firstVisibleIndex = Math.max(0, firstVisibleIndex - 1);
            }
          } else
          if(keycode == -2)
          {
            // Moving down past the last row wraps to the top. The window scrolls down one row when
            // the rows from firstVisibleIndex to the cursor fill the available height. For
            // example, against 230 pixels, four 50-pixel rows reach 200 and do not scroll, while a
            // fifth reaching 250 does.
            selectedIndex++;
            if(selectedIndex >= menuItems.size())
            {
              firstVisibleIndex = 0;
              selectedIndex = 0;
            }
            if(menuId == 6 && backlightMode == 1 && selectedIndex == 2)
            {
              selectedIndex++;
              if(selectedIndex >= menuItems.size())
              {
                firstVisibleIndex = 0;
                selectedIndex = 0;
              }
            }
            int height = 0;
            for(int i1 = firstVisibleIndex; i1 <= selectedIndex; i1++)
            {
              switch(((ListItem2)menuItems.elementAt(i1)).type)
              {
              case 0:
                height += listBackground.getHeight();
                break;
              case 1:
                height += selectBackground.getHeight();
                break;
              case 2:
                height += selectBackground.getHeight();
                break;
              }
            }

            if(height >= screenHeight - (GlobalState.screenLayout != 2 ? 90 : 70))
              firstVisibleIndex = Math.min(menuItems.size() - 1, firstVisibleIndex + 1);
          }
        }
      }
    }
  }

  /**
   * Handles one key press for whichever state is active, tested in a fixed order: reset dialog,
   * sleep editor, alarm editor, choice popup, font picker, popup menu, equalizer editor, and last
   * the list itself. Only the first active state sees the key, so an open overlay blocks list
   * navigation until it closes. update repeats a subset of the same moves for held keys.
   */
  final void handleKey(int keyCode)
  {
    if(resetPending)
    {
      // Confirming the reset puts each setting back to its default through the same apply methods
      // a user choice uses, so GlobalState and the player change at once.
      if(keyCode == -6)
      {
        // Shuffle off with repeat index 2 maps to play mode 1 in applyPlaybackMode.
        shuffleOn = false;
        repeatModeIndex = 2;
        applyPlaybackMode();
        autoStart = false;
        GlobalState.playOnStart = false;
        apnIndex = 0;
        GlobalState.accessPoint = 0;
        autoDownload = true;
        GlobalState.autoDownload = true;
        // The default drive is the first entry whose parent path is a prefix of
        // GlobalState.storageRoot. Entries end in the app folder, so their parent path is what
        // gets compared.
        for(int j = 0; j < storageRoots.length; j++)
          if(GlobalState.storageRoot.startsWith(CommonUtils.getParentPath(storageRoots[j])))
          {
            selectStorage(j);
            break;
          }

        eqMode = 0;
        GlobalState.eqPreset = 0;
        applyEqualizer();
        backlightMode = 0;
        // Backlight time index 4 gives a timeout of 0 in applyBacklight.
        backlightTimeIndex = 4;
        applyBacklight();
        singerBackground = true;
        GlobalState.visualizerOn = true;
        GlobalState.toggleItemStates[2] = GlobalState.visualizerOn;
        // The lyric type is reapplied only when it differs, because applying it fetches the
        // current song's lyric again.
        if(lyricType != 0)
        {
          lyricType = 0;
          applyLyricType();
        }
        sleepTimerEnabled = false;
        GlobalState.sleepTimerOn = false;
        resetPending = false;
      } else
      if(keyCode == -7)
        resetPending = false;
    } else
    if(sleepEditing)
    {
      if(keyCode == -3)
        digitIndex = Math.max(0, digitIndex - 1);
      else
      if(keyCode == -4)
        digitIndex = Math.min(timeDigits.length - 1, digitIndex + 1);
      else
      if(keyCode == -1)
      {
        int maxDigit = 0;
        switch(digitIndex)
        {
        case 0:
          maxDigit = 2;
          break;
        case 1:
          if(timeDigits[0] < 2)
            maxDigit = 9;
          else
            maxDigit = 3;
          break;
        case 2:
          maxDigit = 5;
          break;
        case 3:
          maxDigit = 9;
          break;
        }
        timeDigits[digitIndex] = Math.min(maxDigit, timeDigits[digitIndex] + 1);
        if(timeDigits[0] == 2)
          timeDigits[1] = Math.min(3, timeDigits[1]);
      } else
      if(keyCode == -2)
        timeDigits[digitIndex] = Math.max(0, timeDigits[digitIndex] - 1);
      else
      if(keyCode == -6 || keyCode == -5)
      {
        // The four digits become seconds since midnight; for example, 07:30 gives 7*3600 + 30*60 =
        // 27000. A time not later than the present is flagged for the next day.
        int hourSeconds = 0;
        int minuteSeconds = 0;
        hourSeconds = timeDigits[0] * 10 + timeDigits[1];
        hourSeconds *= 3600;
        minuteSeconds = timeDigits[2] * 10 + timeDigits[3];
        minuteSeconds *= 60;
        GlobalState.sleepTime = hourSeconds + minuteSeconds;
        if(GlobalState.sleepTime <= CommonUtils.getSecondsOfDay())
          GlobalState.sleepTimeTomorrow = true;
        else
          GlobalState.sleepTimeTomorrow = false;
        sleepTimerEnabled = true;
        GlobalState.sleepTimerOn = true;
        GlobalState.toggleItemStates[1] = sleepTimerEnabled;
        // Puts back the popup menu saved by openSleepTimer. When the editor was opened over the
        // player, the player frame is redrawn into the canvas buffer.
        if(GlobalState.sleepSavedMenu != null)
          GlobalState.popupMenu.loadData(GlobalState.sleepSavedMenu, 26);
        sleepEditing = false;
        GlobalState.fullRepaint = true;
        if(GlobalState.sleepEditorOverPlayer)
        {
          GlobalState.sleepEditorOverPlayer = false;
          KuGouPlayer.mainCanvas.drawFrame(KuGouPlayer.mainCanvas.bufferGraphics);
        }
      } else
      if(keyCode == -7)
      {
        // Cancelling turns the sleep timer off. The list row is cleared only when the editor was
        // not opened over the player.
        sleepTimerEnabled = false;
        GlobalState.sleepTimerOn = false;
        GlobalState.sleepTimeTomorrow = false;
        GlobalState.toggleItemStates[1] = sleepTimerEnabled;
        if(GlobalState.sleepEditorOverPlayer)
        {
          GlobalState.sleepEditorOverPlayer = false;
          sleepEditing = false;
          KuGouPlayer.mainCanvas.drawFrame(KuGouPlayer.mainCanvas.bufferGraphics);
        } else
        {
          ((ListItem2)menuItems.elementAt(selectedIndex)).on = false;
          sleepEditing = false;
          GlobalState.fullRepaint = true;
        }
      } else
      {
        enterDigit(keyCode);
      }
    } else
    if(alarmEditing)
    {
      if(keyCode == -3)
        digitIndex = Math.max(0, digitIndex - 1);
      else
      if(keyCode == -4)
        digitIndex = Math.min(timeDigits.length - 1, digitIndex + 1);
      else
      if(keyCode == -1)
      {
        int maxDigit = 0;
        switch(digitIndex)
        {
        case 0:
          maxDigit = 2;
          break;
        case 1:
          if(timeDigits[0] < 2)
            maxDigit = 9;
          else
            maxDigit = 3;
          break;
        case 2:
          maxDigit = 5;
          break;
        case 3:
          maxDigit = 9;
          break;
        }
        timeDigits[digitIndex] = Math.min(maxDigit, timeDigits[digitIndex] + 1);
        if(timeDigits[0] == 2)
          timeDigits[1] = Math.min(3, timeDigits[1]);
      } else
      if(keyCode == -2)
        timeDigits[digitIndex] = Math.max(0, timeDigits[digitIndex] - 1);
      else
      if(keyCode == -6 || keyCode == -5)
      {
        // The alarm must be later today: secondsLeft is the gap from now to HH:MM and has to
        // exceed 1; otherwise a notice is queued and the editor stays open. From 08:00:00, an
        // alarm at 08:30 gives 1800 seconds, so alarmTime is now plus 1,800,000 ms. The int
        // product stays under 86,400,000 and cannot overflow.
        int hour = timeDigits[0] * 10 + timeDigits[1];
        int minute = timeDigits[2] * 10 + timeDigits[3];
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        int nowSeconds = calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 + calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND);
        int secondsLeft = hour * 60 * 60 + minute * 60 - nowSeconds;
        if(secondsLeft > 1)
        {
          GlobalState.alarmTime = System.currentTimeMillis() + secondsLeft * 1000;
          GlobalState.alarmHour = hour;
          GlobalState.alarmMinute = minute;
          GlobalState.alarmOn = true;
          // The alarm state is saved to the alarmClock store before PushRegistry is asked to
          // launch this MIDlet class at alarmTime. A registration failure is only printed, and the
          // row is still switched on.
          new SaveStore("alarmClock").save(GlobalState.alarmOn, GlobalState.alarmTime, GlobalState.alarmHour, GlobalState.alarmMinute);
          try
          {
            PushRegistry.registerAlarm(KuGouPlayer.instance.getClass().getName(), GlobalState.alarmTime);
          }
          catch(ConnectionNotFoundException connectionnotfoundexception)
          {
            connectionnotfoundexception.printStackTrace();
          }
          catch(ClassNotFoundException classnotfoundexception)
          {
            classnotfoundexception.printStackTrace();
          }
          ((ListItem2)menuItems.elementAt(selectedIndex)).on = true;
          alarmEditing = false;
          GlobalState.fullRepaint = true;
        } else
        {
          GlobalState.noticeQueue.addItem(new ScrollablePanel("\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f",
              "\u0412\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435 \u0431\u0443\u0434\u0438\u043b\u044c\u043d\u0438\u043a\u0430 \u043c\u043e\u0436\u0435\u0442 \u0431\u044b\u0442\u044c \u043e\u0441\u0443\u0449\u0435\u0441\u0442\u0432\u043b\u0435\u043d\u043e \u0442\u043e\u043b\u044c\u043a\u043e \u043f\u0440\u0438 \u0443\u0441\u0442\u0430\u043d\u043e\u0432\u043a\u0438 \u0432\u0440\u0435\u043c\u0435\u043d\u0438 \u0431\u043e\u043b\u044c\u0448\u0435 \u0442\u0435\u043a\u0443\u0449\u0435\u0433\u043e!",
              "\u0414\u0430", null, 26));
        }
      } else
      if(keyCode == -7)
      {
        // Cancelling the alarm editor turns the alarm off and saves that state with a zero time.
        alarmEditing = false;
        GlobalState.fullRepaint = true;
        GlobalState.alarmOn = false;
        GlobalState.alarmTime = 0L;
        new SaveStore("alarmClock").save(GlobalState.alarmOn, GlobalState.alarmTime, GlobalState.alarmHour, GlobalState.alarmMinute);
        ((ListItem2)menuItems.elementAt(selectedIndex)).on = false;
      } else
      {
        enterDigit(keyCode);
      }
    } else
    if(choiceMenuOpen)
    {
      if(keyCode == -1)
      {
        choiceMenu.scrollUp();
      } else
      if(keyCode == -2)
      {
        choiceMenu.scrollDown();
      } else
      if(keyCode == -5 || keyCode == -6)
      {
        // The popup result is copied into the row first, then applied according to the page and
        // row index, which must match the row order set in buildItems.
        choiceMenuOpen = false;
        ListItem2 item = (ListItem2)menuItems.elementAt(selectedIndex);
        item.choice = choiceMenu.getSelectedIndex();
        switch (menuId)
        {
        case 1:
          break;
        case 2:
          if (selectedIndex == 1)
          {
            repeatModeIndex = item.choice;
            applyPlaybackMode();
          }
          break;
        case 4:
          // Row 0 sets the access point. Row 3 switches storage only when a different drive is
          // picked, and selectStorage keeps the old index if a folder cannot be created.
          if (selectedIndex == 0)
          {
            apnIndex = item.choice;
            GlobalState.accessPoint = apnIndex;
          } else
          if (selectedIndex == 3)
            if (storageIndex != item.choice)
              selectStorage(item.choice);
            else
              storageIndex = item.choice;
          break;
        case 5:
          if (selectedIndex == 0)
          {
            eqMode = item.choice;
            GlobalState.eqPreset = eqMode;
            applyEqualizer();
          }
          break;
        case 6:
          if (selectedIndex == 0)
          {
            // Changing the theme paints twice, the second time with themeToastPending set;
            // serviceRepaints makes each paint finish before the next step. The frames are then
            // reloaded when an earlier theme has already recoloured them, because applyTheme
            // shifts the pixels in place. Scheme 7 is skipped by applyTheme and -1 is handled like
            // it, so in those cases the frames are reused as they are.
            if (themeIndex != item.choice)
            {
              themeIndex = item.choice;
              GlobalState.colorScheme = themeIndex;
              KuGouPlayer.mainCanvas.repaint();
              KuGouPlayer.mainCanvas.serviceRepaints();
              GlobalState.themeToastPending = true;
              KuGouPlayer.mainCanvas.repaint();
              KuGouPlayer.mainCanvas.serviceRepaints();
              try
              {
                Thread.sleep(5L);
              } catch(InterruptedException interruptedexception)
              {
                interruptedexception.printStackTrace();
              }
              if (GlobalState.appliedColorScheme != -1 && GlobalState.appliedColorScheme != 7)
                loadImages();
              applyTheme(themeIndex);
              ImageUtils.applyTheme(themeIndex);
              GlobalState.appliedColorScheme = GlobalState.colorScheme;
              GlobalState.fullRepaint = true;
              GlobalState.frameDirty = true;
              SkinLoader.releaseColorImages();
            } else
            {
              themeIndex = item.choice;
            }
          } else
          if (selectedIndex == 1)
          {
            // Backlight mode and time call applyBacklight only when the value differs; mode 1 also
            // forces the time index back to 4 there.
            if (backlightMode != item.choice)
            {
              backlightMode = item.choice;
              applyBacklight();
            } else
            {
              backlightMode = item.choice;
            }
          }
          else if (selectedIndex == 2)
          {
            if (backlightTimeIndex != item.choice)
            {
              backlightTimeIndex = item.choice;
              applyBacklight();
            } else
            {
              backlightTimeIndex = item.choice;
            }
          }
          else if (selectedIndex == 4)
          {
            if (lyricType != item.choice)
            {
              lyricType = item.choice;
              applyLyricType();
            } else
            {
              lyricType = item.choice;
            }
          }
          break;
        }
      } else
      if (keyCode == -7)
      {
        choiceMenuOpen = false;
      }
    } else
    if (fontPickerOpen)
    {
      if (keyCode == -7)
      {
        fontPickerOpen = false;
      } else
      if (keyCode == -6)
      {
        // Confirming stores bold and size in GlobalState, switches the lyric font and fetches the
        // current song's lyric again. It then writes record 1 of the font store as a boolean
        // followed by an int. The store is opened without creating it, so it must already hold
        // record 1. Any failure is only printed, and the new font still applies.
        fontPickerOpen = false;
        GlobalState.lyricFontBold = ((ListItem2) menuItems.elementAt(selectedIndex)).checked[0];
        GlobalState.lyricFontSize = ((ListItem2) menuItems.elementAt(selectedIndex)).choice + 1;
        applyFont();
        MediaFile mediafile = musicLib.getCurrentSong();
        GlobalState.lyricView.fetchLyric(mediafile, mediafile == null ? 0L : mediafile.getDuration(), GlobalState.lyricFormat, 1);
        try
        {
          RecordStore store = RecordStore.openRecordStore(new SaveStore("font").storeName, false);
          ByteArrayOutputStream stream = new ByteArrayOutputStream();
          DataOutputStream output = new DataOutputStream(stream);
          output.writeBoolean(GlobalState.lyricFontBold);
          output.writeInt(GlobalState.lyricFontSize);
          byte[] bytes = stream.toByteArray();
          output.close();
          store.setRecord(1, bytes, 0, bytes.length);
          store.closeRecordStore();
        } catch(Exception exception)
        {
          exception.printStackTrace();
        }
      } else
      if (keyCode == -1)
      {
        if (optionCursor > 0)
          optionCursor--;
      } else
      if (keyCode == -2)
      {
        // optionCursor runs from 0 to 3: one bold checkbox and three sizes.
        if (optionCursor < 3)
          optionCursor++;
      } else
      if (keyCode == -5)
      {
        // Select on row 0 flips bold; on rows 1 to 3 it picks size cursor minus 1. These edits are
        // kept only if the picker is confirmed.
        if (optionCursor == 0)
          ((ListItem2) menuItems.elementAt(selectedIndex)).checked[0] = !((ListItem2) menuItems.elementAt(selectedIndex)).checked[0];
        else
          ((ListItem2) menuItems.elementAt(selectedIndex)).choice = optionCursor - 1;
      }
    } else
    if(GlobalState.popupMenu.isEnabled())
    {
      if(keyCode == -1)
        GlobalState.popupMenu.moveUp();
      else
      if(keyCode == -2)
        GlobalState.popupMenu.moveDown();
      else
      if(keyCode == -5 || keyCode == -6)
      {
        // Select enters the current node; when enter returns false and the node is checkable, its
        // mark is toggled instead.
        MenuNode menunode = GlobalState.popupMenu.getCurrent();
        if(!GlobalState.popupMenu.enter())
          if(menunode.isCheckable())
            GlobalState.popupMenu.toggleMark();
      } else
      if(keyCode == -7)
        GlobalState.popupMenu.setEnabled(false);
      else
      if(keyCode == -4)
      {
        // The right key only enters nodes that have children, so it never toggles a mark.
        if(GlobalState.popupMenu.getCurrent().getChildCount() > 0)
          GlobalState.popupMenu.enter();
      } else
      if(keyCode == -3)
        GlobalState.popupMenu.back();
    } else
    if(eqEditing)
    {
      // While the equalizer is being edited, -6 opens the preset popup that applyEqualizer loaded.
      // -7 keeps the current band levels as the custom levels, puts back the page option menu and
      // leaves the editor. Other keys go to the equalizer bands.
      if(keyCode == -6)
      {
        GlobalState.popupMenu.setEnabled(true);
      } else
      if(keyCode == -7)
      {
        KuGouPlayer.mainCanvas.customEqLevels = GlobalState.equalizer.getBandLevels();
        loadOptionsMenu(menuId);
        GlobalState.frameDirty = true;
        eqEditing = false;
      } else
      {
        GlobalState.equalizer.adjustBand(keyCode);
      }
    } else
    {
      // Left and right move between pages 2 and 7 and stop at the ends; page 5 is skipped when
      // there is no equalizer. From page 6, left gives 5, which becomes 4; from page 4, right
      // gives 5, which becomes 6.
      if(menuId != 1)
      {
        if(keyCode == -3)
        {
          int menu;
          if((menu = Math.max(2, menuId - 1)) == 5 && !GlobalState.equalizerSupported)
            menu = Math.max(2, menuId - 2);
          setMenu(menu);
          return;
        }
        if(keyCode == -4)
        {
          int menu;
          if((menu = Math.min(7, menuId + 1)) == 5 && !GlobalState.equalizerSupported)
            menu = Math.min(7, menuId + 2);
          setMenu(menu);
          return;
        }
      }
      if(keyCode == -6)
        GlobalState.popupMenu.setEnabled(true);
      else
      if(keyCode == -1)
      {
        selectedIndex--;
        if(selectedIndex < 0)
        {
          selectedIndex = menuItems.size() - 1;
          int height = 0;
          for(int i3 = selectedIndex; i3 >= 0; i3--)
          {
            switch(((ListItem2)menuItems.elementAt(i3)).type)
            {
            case 0:
              height += listBackground.getHeight();
              break;
            case 1:
              height += selectBackground.getHeight();
              break;
            case 2:
              height += selectBackground.getHeight();
              break;
            case 3:
              height += selectBackground.getHeight();
              break;
            }
            if(height >= screenHeight - (GlobalState.screenLayout != 2 ? 90 : 70))
            {
              firstVisibleIndex = i3 + 1;
              break;
            }
          }

        }
        if(selectedIndex < firstVisibleIndex)
          firstVisibleIndex = Math.max(0, firstVisibleIndex - 1);
        if(menuId == 6 && backlightMode == 1 && selectedIndex == 2)
        {
          selectedIndex--;
          if(selectedIndex < firstVisibleIndex)
            firstVisibleIndex = Math.max(0, firstVisibleIndex - 1);
        }
      } else
      if(keyCode == -2)
      {
        selectedIndex++;
        if(selectedIndex >= menuItems.size())
        {
          firstVisibleIndex = 0;
          selectedIndex = 0;
        }
        if(menuId == 6 && backlightMode == 1 && selectedIndex == 2)
        {
          selectedIndex++;
          if(selectedIndex >= menuItems.size())
          {
            firstVisibleIndex = 0;
            selectedIndex = 0;
          }
        }
        int height = 0;
        for(int l3 = firstVisibleIndex; l3 <= selectedIndex; l3++)
        {
          switch(((ListItem2)menuItems.elementAt(l3)).type)
          {
          case 0:
            height += listBackground.getHeight();
            break;
          case 1:
            height += selectBackground.getHeight();
            break;
          case 2:
            height += selectBackground.getHeight();
            break;
          case 3:
            height += selectBackground.getHeight();
            break;
          }
        }

        if(height >= screenHeight - (GlobalState.screenLayout != 2 ? 90 : 70))
          firstVisibleIndex = Math.min(menuItems.size() - 1, firstVisibleIndex + 1);
      } else
      if(keyCode == -5)
      {
        // Select acts by row type: toggles flip and apply, choice rows open the popup, main list
        // rows open their page and the font row opens the picker.
        ListItem2 item = (ListItem2)menuItems.elementAt(selectedIndex);
        switch (item.type)
        {
        case 1:
          item.on = !item.on;
          switch (menuId)
          {
          case 2:
            if (selectedIndex == 0)
            {
              shuffleOn = item.on;
              applyPlaybackMode();
            }
            break;

          case 7:
            if (selectedIndex == 0)
            {
              // Turning the sleep row on opens the time editor; turning it off clears both sleep
              // flags at once.
              sleepTimerEnabled = item.on;
              if (sleepTimerEnabled)
                openSleepTimer();
              else
                GlobalState.sleepTimerOn = GlobalState.toggleItemStates[1] = false;
            } else
            if (selectedIndex == 1)
            {
              // The new alarm flag is saved at once. Switching on then opens the editor, seeded
              // from the stored hour and minute, with the cursor on the first digit.
              GlobalState.alarmOn = item.on;
              new SaveStore("alarmClock").save(GlobalState.alarmOn, GlobalState.alarmTime, GlobalState.alarmHour, GlobalState.alarmMinute);
              if (GlobalState.alarmOn)
              {
                digitIndex = 0;
                openAlarmEditor();
              }
            }
            break;

          case 3:
            if (selectedIndex == 0)
            {
              autoStart = item.on;
              GlobalState.playOnStart = autoStart;
            }
            break;

          case 6:
            if (selectedIndex == 3)
            {
              singerBackground = item.on;
            } else
            if (selectedIndex == 5)
            {
              GlobalState.visualizerOn = item.on;
              GlobalState.toggleItemStates[2] = GlobalState.visualizerOn;
              GlobalState.visualizer.resetHeights();
            } else
            if (selectedIndex == 7)
            {
              // buildItems shows this row as the negation of controlsAlwaysShown, so it is
              // inverted again when stored.
              controlsAlwaysShown = !item.on;
              GlobalState.controlsAlwaysShown = controlsAlwaysShown;
            }
            break;

          case 4:
            if (selectedIndex == 1)
            {
              // Switching auto download on also switches the network flag on and sets row 2 to
              // match.
              autoDownload = item.on;
              if ((GlobalState.autoDownload = autoDownload) && !GlobalState.networkEnabled)
              {
                GlobalState.networkEnabled = true;
                if (menuId == 4 && selectedIndex == 1)
                  ((ListItem2) menuItems.elementAt(2)).on = true;
              }
            } else
            if (selectedIndex == 2)
              if (!item.on)
              {
                // Switching the network row off while auto download is on only queues a yes or no
                // notice and leaves both flags alone. Otherwise setNetworkEnabled turns both off,
                // and switching the row on turns both on.
                if (GlobalState.autoDownload)
                  GlobalState.noticeQueue.addItem(new ScrollablePanel("\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f",
                      "\u0412\u044b\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435 \u0430\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u0435\u0441\u043a\u043e\u0435 \u0441\u043e\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u0435 \u043f\u0435\u0441\u043d\u0438 \u0441 \u0444\u043e\u0442\u043e\u0433\u0440\u0430\u0444\u0438\u0435\u0439 \u0431\u0443\u0434\u0435\u0442 \u0441\u043f\u043e\u0441\u043e\u0431\u0441\u0442\u0432\u043e\u0432\u0430\u0442\u044c \u043a \u0437\u0430\u043a\u0440\u044b\u0442\u0438\u044e \u0430\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u0435\u0441\u043a\u043e\u0439 \u0437\u0430\u0433\u0440\u0443\u0437\u043a\u0438 \u0441\u0435\u0440\u0432\u0438\u0441\u0430!",
                      "\u0414\u0430", "\u041d\u0435\u0442", 26));
                else
                  setNetworkEnabled(false);
              } else
              {
                setNetworkEnabled(true);
              }
            break;
          case 1:
          case 5:
          default:
            break;
          }
          break;

        case 2:
          // Opens the shared ChoiceMenu for this row. The theme row returns early because it sets
          // its own title and colour icons; other rows get a page-specific title, or an empty one
          // where none is set.
          choiceMenuOpen = true;
          String title = "";
          switch (menuId)
          {
          case 1:
            title = "\u041c\u0435\u043d\u044e";
            break;

          case 4:
            if (selectedIndex == 0)
              title = "\u0412\u044b\u0431\u043e\u0440";
            else
            if (selectedIndex == 3)
              title = "\u0421\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u0438\u0435 \u0442\u0435\u043a\u0441\u0442\u0430";
            break;

          case 5:
            title = "\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0430 \u0437\u0432\u0443\u043a\u0430";
            break;

          case 6:
            if (selectedIndex == 0)
            {
              SkinLoader.loadColorImages();
              choiceMenu.setTitle("\u0422\u0435\u043c\u0430");
              choiceMenu.setItems(item.choices, null, SkinLoader.colorIcons);
              choiceMenu.setSelected(item.choice, true);
              return;
            }
            if (selectedIndex == 1)
            {
              title = "\u041f\u043e\u0434\u0441\u0432\u0435\u0442\u043a\u0430 \u043f\u043b\u0435\u0435\u0440\u0430:";
            } else
            if (selectedIndex == 2)
            {
              title = "\u0412\u0440\u0435\u043c\u044f \u043f\u043e\u0434\u0441\u0432\u0435\u0442\u043a\u0438";
            } else
            if (selectedIndex == 4)
              title = "\u0420\u0435\u0436\u0438\u043c \u0442\u0435\u043a\u0441\u0442\u0430";
            break;
             
          case 2:
            if (selectedIndex == 1)
              title = "\u0412\u044b\u0431\u043e\u0440";
            break;

          case 3:
          default:
            break;
          }
          choiceMenu.setTitle(title);
          choiceMenu.setItems(item.choices, null, null);
          choiceMenu.setSelected(item.choice, true);
          break;

        case 0:
          if (menuId == 1)
          {
            // The main list index becomes a page number: index 0 opens page 2. Without an
            // equalizer, indexes from 3 up skip page 5, so index 3 opens page 6.
            mainMenuCursor = selectedIndex;
            int menu = selectedIndex + 2;
            if (menu >= 5 && !GlobalState.equalizerSupported)
              menu++;
            setMenu(menu);
          }
          break;

        case 3:
          fontPickerOpen = true;
          // The picker always starts from the saved bold and size, not from earlier unconfirmed
          // edits.
          item.checked = (new boolean[] {GlobalState.lyricFontBold});
          item.choice = GlobalState.lyricFontSize - 1;
          optionCursor = 0;
          break;
        }
      } else
      if (keyCode == -7)
      {
        // Leaving from the main list saves the custom equalizer levels, applies the background
        // mode, saves the settings and returns to the screen given to show. Leaving from a page
        // goes back to the main list with the cursor on that page's entry; for example, page 6
        // without an equalizer selects entry 3.
        if (menuId == 1)
        {
          RecordStores.saveCustomEq(KuGouPlayer.mainCanvas.customEqLevels);
          applySettings();
          RecordStores.saveSettings();
          KuGouPlayer.mainCanvas.setScreen(previousScreen);
        } else
        {
          mainMenuCursor = !GlobalState.equalizerSupported && menuId > 5 ? menuId - 3 : menuId - 2;
          setMenu(1);
        }
      }
    }
  }

  /**
   * Turns the network row back on, but only while the connection page is shown with that row
   * selected; otherwise nothing changes.
   */
  public final void restoreNetworkToggle()
  {
    if(menuId == 4 && selectedIndex == 2)
    {
      ((ListItem2)menuItems.elementAt(2)).on = true;
    }
  }

  /**
   * Keeps the network flag and auto download in step and sets row 1 of the current list to match.
   * Row 1 is the auto download toggle only on the connection page, so that page's rows must be
   * loaded.
   */
  public final void setNetworkEnabled(boolean flag)
  {
    GlobalState.networkEnabled = flag;
    if (flag)
    {
      GlobalState.autoDownload = true;
      ((ListItem2) menuItems.elementAt(1)).on = true;
    } else
    {
      GlobalState.autoDownload = false;
      ((ListItem2) menuItems.elementAt(1)).on = false;
    }
  }

  /**
   * Maps the row index back to the stored lyric format, the reverse of show. The current song's
   * lyric is fetched again unless the current song index is -1.
   */
  private void applyLyricType()
  {
    switch (lyricType)
    {
    case 1:
      GlobalState.lyricFormat = 0;
      break;
    case 2:
      GlobalState.lyricFormat = 1;
      break;
    case 0:
      GlobalState.lyricFormat = 2;
    default:
      break;
    }
    if(GlobalState.currentSongIndex != -1)
      GlobalState.lyricView.fetchLyric(musicLib.getCurrentSong(), musicLib.getCachedDuration(), GlobalState.lyricFormat, 1);
  }

  /**
   * Stores the mode, then turns the time index into a timeout: 5, 10, 20 or 30 seconds in ms for
   * indexes 0 to 3, and 0 for index 4. Mode 1 always forces index 4, which is why the time row is
   * skipped and greyed while mode 1 is chosen.
   */
  private void applyBacklight()
  {
    GlobalState.backlightMode = backlightMode;
    if(backlightMode != 2 && backlightMode == 1)
      backlightTimeIndex = 4;
    switch (backlightTimeIndex)
    {
    case 3:
      GlobalState.backlightTimeout = 30000;
      break;
    case 2:
      GlobalState.backlightTimeout = 20000;
      break;
    case 0:
      GlobalState.backlightTimeout = 5000;
      break;
    case 1:
      GlobalState.backlightTimeout = 10000;
      break;
    case 4:
      GlobalState.backlightTimeout = 0;
      break;
    default:
      break;
    }
  }

  /**
   * Creates the folders for drive index and switches to it only if each one can be created. The
   * drive list is read again, so index must match the order used when storageRoots was built. A
   * c:/ drive is first mapped to its phone-specific folder, which is also created; then come the
   * app folder and its lyrics and singerres subfolders. For e:/ that is e:/<app>/,
   * e:/<app>/lyrics/ and e:/<app>/singerres/. On any failure, storageIndex and lyricsRoot keep
   * their old values.
   */
  private void selectStorage(int index)
  {
    String root = CommonUtils.listDriveRoots()[index];
    new FileUtil();
    boolean created = true;
    if(root.toLowerCase().equals("c:/"))
    {
      switch (GlobalState.phoneModel)
      {
      case 4:
        root = "c:/";
        break;

      case 3:
      case 2:
        if(System.getProperty("fileconn.dir.tones") != null)
        {
          root = GlobalState.driveRoots[0].substring(8);
        } else
        {
          root = "C:/\u5176\u4ed6/";
        }
        break;

      case 1:
        root = "c:/other/";
        break;
      }
      if(!FileUtil.createDirectory(root))
        created = false;
    }
    if(!FileUtil.createDirectory(root + "KuGou/"))
      created = false;
    if(!FileUtil.createDirectory(root + "KuGou/lyrics/"))
      created = false;
    if(!FileUtil.createDirectory(root + "KuGou/singerres/"))
      created = false;
    if(created)
    {
      storageIndex = index;
      GlobalState.lyricsRoot = root;
    }
  }

  /**
   * Does nothing without equalizer support. Mode 0 disables the equalizer, and modes 1 to 6 enable
   * it with the preset of the same number. Mode 7 restores the custom band levels, or preset 0
   * when none are kept, then enters the band editor with the preset popup loaded.
   */
  public final void applyEqualizer()
  {
    if(GlobalState.equalizerSupported)
    {
      System.out.println("EqModeIndex=" + eqMode);
      switch(eqMode)
      {
      case 0:
        GlobalState.equalizer.setEnabled(false);
        break;
      case 1:
        GlobalState.equalizer.setEnabled(true);
        GlobalState.equalizer.applyPreset(1);
        break;
      case 2:
        GlobalState.equalizer.setEnabled(true);
        GlobalState.equalizer.applyPreset(2);
        break;
      case 3:
        GlobalState.equalizer.setEnabled(true);
        GlobalState.equalizer.applyPreset(3);
        break;
      case 4:
        GlobalState.equalizer.setEnabled(true);
        GlobalState.equalizer.applyPreset(4);
        break;
      case 5:
        GlobalState.equalizer.setEnabled(true);
        GlobalState.equalizer.applyPreset(5);
        break;
      case 6:
        GlobalState.equalizer.setEnabled(true);
        GlobalState.equalizer.applyPreset(6);
        break;
      case 7:
        GlobalState.equalizer.setEnabled(true);
        if(KuGouPlayer.mainCanvas.customEqLevels == null)
          GlobalState.equalizer.applyPreset(0);
        else
          GlobalState.equalizer.setBandLevels(KuGouPlayer.mainCanvas.customEqLevels);
        GlobalState.popupMenu.loadData(GlobalState.eqPresetMenu, 26);
        GlobalState.frameDirty = true;
        eqEditing = true;
        break;
      }
    }
  }

  /**
   * Reverse of the mapping in show: with shuffle, repeat indexes 0, 1, 2 give play modes 3, 5, 4;
   * without it, 2, 0, 1.
   */
  private void applyPlaybackMode()
  {
    if(shuffleOn)
    {
      switch(repeatModeIndex)
      {
      case 0:
        musicLib.setPlayMode(3);
        break;
      case 1:
        musicLib.setPlayMode(5);
        break;
      case 2:
        musicLib.setPlayMode(4);
        break;
      default:
        break;
      }
    } else
    {
      switch(repeatModeIndex)
      {
      case 0:
        musicLib.setPlayMode(2);
        break;
      case 1:
        musicLib.setPlayMode(0);
        break;
      case 2:
        musicLib.setPlayMode(1);
        break;
      default:
        break;
      }
    }
  }

  /**
   * Sets the digit under the cursor from a number key, keeping the same per-digit limits as the up
   * key; keys above the limit are ignored. Hour digits 4 to 9 are accepted only while the tens
   * digit is below 2, and setting the tens to 2 lowers a units digit above 3 to 3.
   */
  private void enterDigit(int keyCode)
  {
    switch(digitIndex)
    {
    case 0:
      if(keyCode == Canvas.KEY_NUM0)
        timeDigits[digitIndex] = 0;
      else
      if(keyCode == Canvas.KEY_NUM1)
        timeDigits[digitIndex] = 1;
      else
      if(keyCode == Canvas.KEY_NUM2)
        timeDigits[digitIndex] = 2;
      if(timeDigits[digitIndex] == 2 && timeDigits[digitIndex + 1] > 3)
        timeDigits[digitIndex + 1] = 3;
      break;

    case 1:
      if(keyCode == Canvas.KEY_NUM0)
        timeDigits[digitIndex] = 0;
      else
      if(keyCode == Canvas.KEY_NUM1)
        timeDigits[digitIndex] = 1;
      else
      if(keyCode == Canvas.KEY_NUM2)
        timeDigits[digitIndex] = 2;
      else
      if(keyCode == Canvas.KEY_NUM3)
        timeDigits[digitIndex] = 3;
      else
      if(timeDigits[0] < 2)
      {
        if(keyCode == Canvas.KEY_NUM4)
          timeDigits[digitIndex] = 4;
        else
        if(keyCode == Canvas.KEY_NUM5)
          timeDigits[digitIndex] = 5;
        else
        if(keyCode == Canvas.KEY_NUM6)
          timeDigits[digitIndex] = 6;
        else
        if(keyCode == Canvas.KEY_NUM7)
          timeDigits[digitIndex] = 7;
        else
        if(keyCode == Canvas.KEY_NUM8)
          timeDigits[digitIndex] = 8;
        else
        if(keyCode == Canvas.KEY_NUM9)
          timeDigits[digitIndex] = 9;
      }
      break;

    case 2:
      if(keyCode == Canvas.KEY_NUM0)
        timeDigits[digitIndex] = 0;
      else
      if(keyCode == Canvas.KEY_NUM1)
        timeDigits[digitIndex] = 1;
      else
      if(keyCode == Canvas.KEY_NUM2)
        timeDigits[digitIndex] = 2;
      else
      if(keyCode == Canvas.KEY_NUM3)
        timeDigits[digitIndex] = 3;
      else
      if(keyCode == Canvas.KEY_NUM4)
        timeDigits[digitIndex] = 4;
      else
      if(keyCode == Canvas.KEY_NUM5)
        timeDigits[digitIndex] = 5;
      break;

    case 3:
      if(keyCode == Canvas.KEY_NUM0)
        timeDigits[digitIndex] = 0;
      else
      if(keyCode == Canvas.KEY_NUM1)
        timeDigits[digitIndex] = 1;
      else
      if(keyCode == Canvas.KEY_NUM2)
        timeDigits[digitIndex] = 2;
      else
      if(keyCode == Canvas.KEY_NUM3)
        timeDigits[digitIndex] = 3;
      else
      if(keyCode == Canvas.KEY_NUM4)
        timeDigits[digitIndex] = 4;
      else
      if(keyCode == Canvas.KEY_NUM5)
        timeDigits[digitIndex] = 5;
      else
      if(keyCode == Canvas.KEY_NUM6)
        timeDigits[digitIndex] = 6;
      else
      if(keyCode == Canvas.KEY_NUM7)
        timeDigits[digitIndex] = 7;
      else
      if(keyCode == Canvas.KEY_NUM8)
        timeDigits[digitIndex] = 8;
      else
      if(keyCode == Canvas.KEY_NUM9)
        timeDigits[digitIndex] = 9;
      break;
    }
  }

  /**
   * Called for a key press: the key is handled once on the next update, and the hold count starts
   * that may turn it into a repeat.
   */
  protected final void queueKey(int keyCode)
  {
    queuedKey = keyCode;
    heldKey = keyCode;
    holdTicks = 0;
    repeatKey = 0;
  }

  /**
   * Called when the key goes up; it stops any repeat and clears the hold state.
   */
  protected final void releaseKey()
  {
    // A short press is remembered so that update skips one tick
    if (holdTicks < GlobalState.longPressTicks)
    {
      releasedKey = heldKey;
    }
    // lastAction keeps the key that was repeating for one tick, and update clears it.
    lastAction = repeatKey;
    repeatKey = 0;
    holdTicks = 0;
    heldKey = 0;
  }

  /**
   * Rebuilds only when the page changes, resetting the cursor and scroll and loading the page's
   * title image. A page outside 1 to 7 keeps the old title.
   */
  private void setMenu(int menu)
  {
    if(menu != menuId)
    {
      selectedIndex = 0;
      firstVisibleIndex = 0;
      switch (menu)
      {
      case 4:
        titleImage = ImageUtils.loadImage(GlobalState.skinDir + "/connectNsaveTtitle_sc");
        break;
      case 1:
        titleImage = ImageUtils.loadImage(GlobalState.skinDir + "/mainTitle_sc");
        break;
      case 2:
        titleImage = ImageUtils.loadImage(GlobalState.skinDir + "/playModeTitle_sc");
        break;
      case 3:
        titleImage = ImageUtils.loadImage(GlobalState.skinDir + "/normalTitle_sc");
        break;
      case 7:
        titleImage = ImageUtils.loadImage(GlobalState.skinDir + "/plusSettingTitle_sc");
        break;
      case 6:
        titleImage = ImageUtils.loadImage(GlobalState.skinDir + "/displayTitle_sc");
        break;
      case 5:
        titleImage = ImageUtils.loadImage(GlobalState.skinDir + "/eqTitle_sc");
        break;
      }
      buildItems(menu);
      menuId = menu;
      GlobalState.fullRepaint = true;
    }
  }

  /**
   * Recolours the six pixel-frame backgrounds in place with the hue, saturation and lightness
   * values from the theme's row of the hue table; theme 7 leaves them as loaded. Because the shift
   * builds on whatever pixels are there, the frames must be freshly loaded before each call, as
   * show and the theme choice do.
   */
  private void applyTheme(int theme)
  {
    if(theme != 7)
    {
      float hue = ImageUtils.hueAdjustments[theme][0];
      float lightness = ImageUtils.hueAdjustments[theme][2] / 3F;
      float saturation = ImageUtils.hueAdjustments[theme][1];
      titleBackground.setPixels(ImageUtils.shiftHue(titleBackground.getPixels(), hue, lightness, saturation), titleBackground.getWidth(), titleBackground.getHeight());
      listBackground.setPixels(ImageUtils.shiftHue(listBackground.getPixels(), hue, lightness, saturation), listBackground.getWidth(), listBackground.getHeight());
      topBackground.setPixels(ImageUtils.shiftHue(topBackground.getPixels(), hue, lightness, saturation), topBackground.getWidth(), topBackground.getHeight());
      selectBackground.setPixels(ImageUtils.shiftHue(selectBackground.getPixels(), hue, lightness, saturation), selectBackground.getWidth(), selectBackground.getHeight());
      selectBlackBackground.setPixels(ImageUtils.shiftHue(selectBlackBackground.getPixels(), hue, lightness, saturation), selectBlackBackground.getWidth(), selectBlackBackground.getHeight());
      radioBackground.setPixels(ImageUtils.shiftHue(radioBackground.getPixels(), hue, lightness, saturation), radioBackground.getWidth(), radioBackground.getHeight());
    }
  }

  /**
   * Registers this screen as the popup listener, loads the page's option menu and refills the row
   * list from the local copies of the settings. Rows are found later only by position, so
   * handleKey's index checks depend on this order. On the display page: 0 theme, 1 backlight mode,
   * 2 backlight time, 3 background, 4 lyric type, 5 visualizer, 6 font, 7 controls. On the
   * connection page: 0 access point, 1 auto download, 2 network, 3 storage.
   */
  private void buildItems(int menu)
  {
    GlobalState.popupMenu.setListener(this);
    loadOptionsMenu(menu);
    menuItems.removeAllElements();
    selectedIndex = 0;
    switch(menu)
    {
    case 1:
      for(int j = 0; j < mainMenuNames.length; j++)
      {
        menuItems.addElement(new ListItem2(mainMenuNames[j], 0));
      }

      // The main list keeps the cursor on the page last opened or left.
      selectedIndex = mainMenuCursor;
      break;

    case 2:
      menuItems.addElement(ListItem2.createToggle(
          playOrderNames[0], shuffleOn));
      menuItems.addElement(ListItem2.createChoice(
          playOrderNames[1], repeatModeNames, repeatModeIndex));
      break;

    case 3:
      menuItems.addElement(ListItem2.createToggle("\u0410\u0432\u0442\u043e-\u0441\u0442\u0430\u0440\u0442", autoStart));
      break;

    case 4:
      menuItems.addElement(ListItem2.createChoice(
          connectionMenuNames[0], apnNames, apnIndex));
      menuItems.addElement(ListItem2.createToggle(
          connectionMenuNames[1], autoDownload));
      menuItems.addElement(ListItem2.createToggle("\u0422\u0435\u043a\u0441\u0442\u044b \u0438 \u043e\u0431\u043e\u0438", GlobalState.networkEnabled));
      menuItems.addElement(ListItem2.createChoice(
          connectionMenuNames[2], storageRoots, storageIndex));
      break;

    case 5:
      menuItems.addElement(ListItem2.createChoice("\u0412\u044b\u0431\u043e\u0440 \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438", eqPresetNames, eqMode));
      break;

    case 7:
      menuItems.addElement(ListItem2.createToggle("\u0421\u043f\u044f\u0449\u0438\u0439 \u0440\u0435\u0436\u0438\u043c", sleepTimerEnabled));
      menuItems.addElement(ListItem2.createToggle("\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0430 \u0431\u0443\u0434\u0438\u043b\u044c\u043d\u0438\u043a\u0430", GlobalState.alarmOn));
      break;

    case 6:
      menuItems.addElement(ListItem2.createChoice(displayItemNames[0], colorNames, themeIndex));
      menuItems.addElement(ListItem2.createChoice(displayItemNames[1], backlightModeNames, backlightMode));
      menuItems.addElement(ListItem2.createChoice(displayItemNames[2], backlightTimeNames, backlightTimeIndex));
      menuItems.addElement(ListItem2.createToggle(displayItemNames[3], singerBackground));
      menuItems.addElement(ListItem2.createChoice(displayItemNames[4], lyricReadModes, lyricType));
      menuItems.addElement(ListItem2.createToggle(displayItemNames[5], GlobalState.visualizerOn));
      // The font row has one bold checkbox and three size choices; choice is the saved size minus
      // 1.
      ListItem2 menuitem1 = new ListItem2(displayItemNames[6], 3);
      menuitem1.checkLabels = fontStyleNames;
      menuitem1.checked = new boolean[] {GlobalState.lyricFontBold};
      menuitem1.choices = fontSizeNames;
      menuitem1.choice = GlobalState.lyricFontSize - 1;
      
      menuItems.addElement(menuitem1);
      menuItems.addElement(ListItem2.createToggle(displayItemNames[7], !controlsAlwaysShown));
      break;
    }
  }

  /**
   * Receives popup menu results and first clears the key state, so no held or queued key carries
   * over into the list. For entered nodes, the popup closes and the node id picks the action. 56
   * leaves settings like the cancel key on the main list but without the saves, and 71 acts as
   * select on the current row. 72 opens the reset dialog, and 73 to 79 apply equalizer presets 0
   * to 6.
   */
  public final void onResult(String name, MenuNode node)
  {
    resetKeys();
    if(name.equals("backto root"))
      ;
    else
    if(name.equals("toggle mark"))
      BitmapFont.toggleSelection(node);
    else
    if(name.equals("into"))
    {
      GlobalState.popupMenu.setEnabled(false);
      switch(node.getId())
      {
      case 56:
        applySettings();
        KuGouPlayer.mainCanvas.setScreen(previousScreen);
        break;

      case 71:
        handleKey(-5);
        break;

      case 72:
        dialog = new ScrollablePanel("\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f",
            "\u0412\u044b \u0443\u0432\u0435\u0440\u0435\u043d\u044b, \u0447\u0442\u043e \u0432\u044b \u0445\u043e\u0442\u0438\u0442\u0435, \u0447\u0442\u043e\u0431\u044b \u0432\u0441\u0435 \u043f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u044b \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u0431\u044b\u043b\u0438 \u043f\u043e \u0443\u043c\u043e\u043b\u0447\u0430\u043d\u0438\u044e?",
            "\u0414\u0430", "\u041d\u0435\u0442", 26);
        resetPending = true;
        break;

      case 73:
        GlobalState.equalizer.applyPreset(0);
        break;

      case 74:
        GlobalState.equalizer.applyPreset(1);
        break;

      case 75:
        GlobalState.equalizer.applyPreset(2);
        break;

      case 76:
        GlobalState.equalizer.applyPreset(3);
        break;

      case 77:
        GlobalState.equalizer.applyPreset(4);
        break;

      case 78:
        GlobalState.equalizer.applyPreset(5);
        break;

      case 79:
        GlobalState.equalizer.applyPreset(6);
        break;
      }
    }
  }

  private void resetKeys()
  {
    holdTicks = 0;
    repeatKey = 0;
    releasedKey = 0;
    queuedKey = 0;
    heldKey = 0;
  }

  /**
   * Opens the sleep time editor and saves the current popup menu data so confirming can restore
   * it. The digits start at the current time only when the sleep timer is off; when it is on they
   * keep their last values. digitBounds holds x, y, width and height of each digit cell for the
   * two known layouts; on layout 1 the hours sit at x 53 and 81 and the minutes at 146 and 175.
   */
  public final void openSleepTimer()
  {
    sleepEditing = true;
    GlobalState.sleepSavedMenu = GlobalState.popupMenu.getData();
    GlobalState.fullRepaint = true;
    if(!GlobalState.toggleItemStates[1])
    {
      Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
      timeDigits = new int[4];
      int value = calendar.get(Calendar.HOUR_OF_DAY);
      if(value < 10)
      {
        timeDigits[0] = 0;
        timeDigits[1] = value;
      } else
      {
        timeDigits[0] = value / 10;
        timeDigits[1] = value % 10;
      }
      value = calendar.get(Calendar.MINUTE);
      if(value < 10)
      {
        timeDigits[2] = 0;
        timeDigits[3] = value;
      } else
      {
        timeDigits[2] = value / 10;
        timeDigits[3] = value % 10;
      }
    }
    switch (GlobalState.screenLayout)
    {
    case 1:
      digitBounds[0][0] = 53;
      digitBounds[0][1] = 145;
      digitBounds[1][0] = 81;
      digitBounds[1][1] = 145;
      digitBounds[2][0] = 146;
      digitBounds[2][1] = 145;
      digitBounds[3][0] = 175;
      digitBounds[3][1] = 145;
      for(int i1 = 0; i1 < 4; i1++)
      {
        digitBounds[i1][2] = 20;
        digitBounds[i1][3] = 22;
      }

      break;

    case 2:
      digitBounds[0][0] = 30;
      digitBounds[0][1] = 105;
      digitBounds[1][0] = 51;
      digitBounds[1][1] = 105;
      digitBounds[2][0] = 110;
      digitBounds[2][1] = 105;
      digitBounds[3][0] = 131;
      digitBounds[3][1] = 105;
      for(int i1 = 0; i1 < 4; i1++)
      {
        digitBounds[i1][2] = 20;
        digitBounds[i1][3] = 22;
      }

      break;

    default:
      break;
    }
  }

  /**
   * Can be painted after the settings images have been released, so the popup background is loaded
   * on demand. Two dark boxes hold the hour and minute pairs, and the digit at digitIndex gets a
   * grey cell with green text. The triangles mark the pair being edited: hours for digitIndex 0
   * and 1, minutes for 2 and 3.
   */
  public final void paintSleepEditor(Graphics g, Font font)
  {
    g.setFont(font);
    if(radioBackground == null)
      radioBackground = ImageUtils.loadPixels(GlobalState.skinDir + "/radioBg");
    int x = 0 + (screenWidth - radioBackground.getWidth()) / 2;
    int y = 0 + (screenHeight - radioBackground.getHeight()) / 2;
    
    CommonUtils.drawImage(radioBackground, x, y, g);
    g.setColor(0xffffff);
    g.drawString(GlobalState.basicTexts[56], screenWidth >> 1, y + font.getHeight() + 5, Graphics.HCENTER | Graphics.BOTTOM);
    g.setColor(0x4b4b4b);
    switch (GlobalState.screenLayout)
    {
    case 1:
      g.fillRect(43, 141, 70, 30);
      g.fillRect(136, 141, 70, 30);
      break;

    case 2:
      g.fillRect(25, 101, 50, 30);
      g.fillRect(105, 101, 50, 30);
      break;

    default:
      break;
    }
    for(int k = 0; k < 4; k++)
    {
      if(k == digitIndex)
      {
        g.setColor(0x808080);
        g.fillRect(digitBounds[k][0], digitBounds[k][1], digitBounds[k][2], digitBounds[k][3]);
        g.setColor(0x99ff33);
      } else
      {
        g.setColor(0xffffff);
      }
      // Each digit is centred in its cell using its measured string width and the font height.
      g.drawString(timeDigits[k] + "", digitBounds[k][0] + (digitBounds[k][2] - font.stringWidth(timeDigits[k] + "")) / 2, digitBounds[k][1] + (digitBounds[k][3] - font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
    }
    

    g.setColor(0xffffff);
    switch (GlobalState.screenLayout)
    {
    case 1:
      g.drawString(":", screenWidth / 2, 165, Graphics.HCENTER | Graphics.BOTTOM);
      if(digitIndex < 2)
      {
        g.fillTriangle(78, 132, 74, 138, 82, 138);
        g.fillTriangle(78, 180, 74, 174, 82, 174);
      } else
      {
        g.fillTriangle(170, 132, 166, 138, 174, 138);
        g.fillTriangle(170, 180, 166, 174, 174, 174);
      }
      break;

    case 2:
      g.drawString(":", screenWidth / 2, 130, Graphics.HCENTER | Graphics.BOTTOM);
      if(digitIndex < 2)
      {
        g.fillTriangle(50, 94, 46, 99, 54, 99);
        g.fillTriangle(50, 138, 46, 133, 54, 133);
      } else
      {
        g.fillTriangle(130, 94, 126, 99, 134, 99);
        g.fillTriangle(130, 138, 126, 133, 134, 133);
      }
      break;

    default:
      break;
    }
  }

  /**
   * Opens the alarm editor with digits taken from the stored alarm hour and minute, so 7 and 5
   * give 0, 7, 0, 5. It uses the same cell bounds as the sleep editor.
   */
  private void openAlarmEditor()
  {
    alarmEditing = true;
    GlobalState.fullRepaint = true;
    timeDigits = new int[4];
    
    if(GlobalState.alarmHour < 10)
    {
      timeDigits[0] = 0;
      timeDigits[1] = GlobalState.alarmHour;
    } else
    {
      timeDigits[0] = GlobalState.alarmHour / 10;
      timeDigits[1] = GlobalState.alarmHour % 10;
    }
    if(GlobalState.alarmMinute < 10)
    {
      timeDigits[2] = 0;
      timeDigits[3] = GlobalState.alarmMinute;
    } else
    {
      timeDigits[2] = GlobalState.alarmMinute / 10;
      timeDigits[3] = GlobalState.alarmMinute % 10;
    }
    switch (GlobalState.screenLayout)
    {
    case 1:
      digitBounds[0][0] = 53;
      digitBounds[0][1] = 145;
      digitBounds[1][0] = 81;
      digitBounds[1][1] = 145;
      digitBounds[2][0] = 146;
      digitBounds[2][1] = 145;
      digitBounds[3][0] = 175;
      digitBounds[3][1] = 145;
      for(int i1 = 0; i1 < 4; i1++)
      {
        digitBounds[i1][2] = 20;
        digitBounds[i1][3] = 22;
      }

      break;

    case 2:
      digitBounds[0][0] = 30;
      digitBounds[0][1] = 105;
      digitBounds[1][0] = 51;
      digitBounds[1][1] = 105;
      digitBounds[2][0] = 110;
      digitBounds[2][1] = 105;
      digitBounds[3][0] = 131;
      digitBounds[3][1] = 105;
      for(int i1 = 0; i1 < 4; i1++)
      {
        digitBounds[i1][2] = 20;
        digitBounds[i1][3] = 22;
      }

      break;

    default:
      break;
    }
  }

  /**
   * Draws like paintSleepEditor with a fixed title, but expects radioBackground to be loaded
   * already.
   */
  private void paintAlarmEditor(Graphics g, Font font)
  {
    g.setFont(font);
    int x = 0 + (screenWidth - radioBackground.getWidth()) / 2;
    int y = 0 + (screenHeight - radioBackground.getHeight()) / 2;
    CommonUtils.drawImage(radioBackground, x, y, g);
    g.setColor(0xffffff);
    g.drawString("\u0423\u0441\u0442\u0430\u043d\u043e\u0432\u043a\u0430 \u0431\u0443\u0434\u0438\u043b\u044c\u043d\u0438\u043a\u0430", screenWidth >> 1, y + font.getHeight() + 5, Graphics.HCENTER | Graphics.BOTTOM);
    g.setColor(0x4b4b4b);
    switch (GlobalState.screenLayout)
    {
    case 1:
      g.fillRect(43, 141, 70, 30);
      g.fillRect(136, 141, 70, 30);
      break;

    case 2:
      g.fillRect(25, 101, 50, 30);
      g.fillRect(105, 101, 50, 30);
      break;

    default:
      break;
    }
    for(int k = 0; k < 4; k++)
    {
      if(k == digitIndex)
      {
        g.setColor(0x808080);
        g.fillRect(digitBounds[k][0], digitBounds[k][1], digitBounds[k][2], digitBounds[k][3]);
        g.setColor(0x99ff33);
      } else
      {
        g.setColor(0xffffff);
      }
      g.drawString(timeDigits[k] + "", digitBounds[k][0] + (digitBounds[k][2] - font.stringWidth(timeDigits[k] + "")) / 2, digitBounds[k][1] + (digitBounds[k][3] - font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
    }

    g.setColor(0xffffff);
    switch (GlobalState.screenLayout)
    {
    case 1:
      g.drawString(":", screenWidth / 2, 165, Graphics.HCENTER | Graphics.BOTTOM);
      if(digitIndex < 2)
      {
        g.fillTriangle(78, 132, 74, 138, 82, 138);
        g.fillTriangle(78, 180, 74, 174, 82, 174);
      } else
      {
        g.fillTriangle(170, 132, 166, 138, 174, 138);
        g.fillTriangle(170, 180, 166, 174, 174, 174);
      }
      break;

    case 2:
      g.drawString(":", screenWidth / 2, 130, Graphics.HCENTER | Graphics.BOTTOM);
      if(digitIndex < 2)
      {
        g.fillTriangle(50, 94, 46, 99, 54, 99);
        g.fillTriangle(50, 138, 46, 133, 54, 133);
      } else
      {
        g.fillTriangle(130, 94, 126, 99, 134, 99);
        g.fillTriangle(130, 138, 126, 133, 134, 133);
      }
      break;

    default:
      break;
    }
  }

  /**
   * Picks the lyric font from the shared font table by bold flag and size 1 to 3; a size outside
   * that range leaves the current font.
   */
  public static void applyFont()
  {
    if(GlobalState.lyricFontBold)
    {
      switch(GlobalState.lyricFontSize - 1)
      {
      case 0:
        LyricView.font = SkinLoader.fonts[20];
        break;

      case 1:
        LyricView.font = SkinLoader.fonts[19];
        break;

      case 2:
        LyricView.font = SkinLoader.fonts[18];
        break;

      default:
        break;
      }
    } else
    {
      switch(GlobalState.lyricFontSize - 1)
      {
      case 0:
        LyricView.font = SkinLoader.fonts[26];
        break;

      case 1:
        LyricView.font = SkinLoader.fonts[25];
        break;

      case 2:
        LyricView.font = SkinLoader.fonts[24];
        break;

      default:
        break;
      }
    }
  }

  /**
   * Turns the alarm row off, but only while page 7 is shown with both its rows.
   */
  public final void clearAlarmToggle()
  {
    if(menuId == 7 && menuItems.size() > 1)
    {
      ((ListItem2)menuItems.elementAt(1)).on = false;
    }
  }

  /**
   * While true, handleKey answers only the reset dialog and paintMenu draws it on top.
   */
  public boolean resetPending;
  public boolean sleepEditing;
  /**
   * Four digits of the time being edited, HH then MM, shared by the sleep and alarm editors.
   */
  private int timeDigits[];
  /**
   * For each digit cell: x, y, width and height, set when an editor opens.
   */
  private int digitBounds[][] = new int[4][4];
  private int digitIndex;
  public boolean alarmEditing;
  /**
   * Static but set by each constructor; its length decides how many page marks are drawn and
   * whether the main list has an entry for page 5.
   */
  private static String mainMenuNames[] = null;
  private int mainMenuCursor;
  private static String playOrderNames[] = {"\u0421\u043b\u0443\u0447\u0430\u0439\u043d\u043e",
      "\u041f\u043e\u0432\u0442\u043e\u0440"};
  /**
   * Row index into repeatModeNames, combined with shuffleOn into the play mode.
   */
  private int repeatModeIndex;
  private boolean shuffleOn = false;
  private static String repeatModeNames[] = {"\u041f\u043e \u043a\u0440\u0443\u0433\u0443",
      "\u041e\u0434\u0438\u043d\u043e\u0447\u043d\u043e",
      "\u0421\u0442\u0430\u043d\u0434\u0430\u0440\u0442\u043d\u043e"};
  private static String connectionMenuNames[] = {"\u0422\u043e\u0447\u043a\u0430 \u0434\u043e\u0441\u0442\u0443\u043f\u0430",
      "\u0422\u0435\u043a\u0441\u0442\u044b",
      "\u0421\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u0438\u0435 \u0442\u0435\u043a\u0441\u0442\u0430"};
  private static String apnNames[] = {"CMWAP", "CMNET"};
  private boolean autoStart;
  private boolean autoDownload;
  private static String eqPresetNames[] = {"\u0421\u0442\u0430\u043d\u0434\u0430\u0440\u0442\u043d\u043e",
      "\u041a\u043b\u0430\u0441\u0441\u0438\u043a\u0430", "\u0414\u0436\u0430\u0437",
      "\u041c\u0435\u0442\u0430\u043b\u043b", "\u041f\u043e\u043f", "\u0420\u043e\u043a", "\u0411\u0430\u0441",
      "\u041d\u0430\u0441\u0442\u0440\u043e\u0438\u0442\u044c"};
  /**
   * 0 is off, 1 to 6 are presets and 7 is custom editing, as applied by applyEqualizer.
   */
  public int eqMode;
  private boolean sleepTimerEnabled;
  private int apnIndex;
  /**
   * Static drive list built by show, each entry ending in the app folder; storageIndex points into
   * it.
   */
  private static String storageRoots[];
  private int storageIndex;
  private boolean eqEditing;
  private MusicLibrary musicLib;
  private static String displayItemNames[] =
  { 
      "\u0422\u0435\u043c\u0430",
      "\u041f\u043e\u0434\u0441\u0432\u0435\u0442\u043a\u0430 \u043f\u043b\u0435\u0435\u0440\u0430:",
      "\u0412\u0440\u0435\u043c\u044f \u043f\u043e\u0434\u0441\u0432\u0435\u0442\u043a\u0438",
      "\u041e\u0431\u043e\u0438", "\u0420\u0435\u0436\u0438\u043c \u0442\u0435\u043a\u0441\u0442\u0430",
      "\u0412\u0438\u0437\u0443\u0430\u043b\u0438\u0437\u0430\u0446\u0438\u044f",
      "\u0412\u0438\u0434 \u0442\u0435\u043a\u0441\u0442\u0430",
      "\u0421\u043a\u0440\u044b\u0432\u0430\u0442\u044c \u041f\u0423"
  };
  private static String colorNames[] = {"\u0413\u043e\u043b\u0443\u0431\u0430\u044f", "\u0421\u0435\u0440\u0430\u044f",
      "\u0421\u0438\u0440\u0435\u043d\u0435\u0432\u0430\u044f", "\u0417\u0435\u043b\u0451\u043d\u0430\u044f",
      "\u041e\u0440\u0430\u043d\u0436\u0435\u0432\u0430\u044f", "\u041a\u0440\u0430\u0441\u043d\u0430\u044f",
      "\u0420\u043e\u0437\u043e\u0432\u0430\u044f", "\u0421\u0438\u043d\u044f\u044f"};
  private int themeIndex;
  private static String backlightTimeNames[] = {"5\u0441\u0435\u043a", "10\u0441\u0435\u043a", "20\u0441\u0435\u043a",
      "30\u0441\u0435\u043a", "\u0421\u0442\u0430\u043d\u0434\u0430\u0440\u0442\u043d\u043e"};
  private int backlightTimeIndex;
  private static String backlightModeNames[] = {"\u0418\u043d\u0442\u0435\u0440\u0444\u0435\u0439\u0441 \u0442\u0435\u043a\u0441\u0442\u0430",
      "\u0412\u0435\u0441\u044c \u0438\u043d\u0442\u0435\u0440\u0444\u0435\u0439\u0441",
      "\u0421\u0442\u0430\u043d\u0434\u0430\u0440\u0442\u043d\u043e"};
  private int backlightMode;
  private static String lyricReadModes[] = {"\u0421\u0442\u0430\u043d\u0434\u0430\u0440\u0442\u043d\u043e",
      "\u0427\u0442\u0435\u043d\u0438\u0435KRC", "\u0427\u0438\u0442\u0430\u0442\u044cLRC"};
  private boolean singerBackground;
  private int lyricType;
  private static String fontSizeNames[] = {"\u041c\u0430\u043b\u044b\u0439", "\u0421\u0440\u0435\u0434\u043d\u0438\u0439",
      "\u0411\u043e\u043b\u044c\u0448\u043e\u0439"};
  private static String fontStyleNames[] = {"\u041f\u043e\u043b\u0443\u0436\u0438\u0440\u043d\u044b\u0439"};
  private boolean controlsAlwaysShown;
  private ListItem2 defaultItem = ListItem2.getInstance();
  /**
   * Rows of the current page, in the positions fixed by buildItems.
   */
  private Vector menuItems = new Vector();
  /**
   * Cursor row; firstVisibleIndex below is the first row painted, and the scroll code moves it as
   * the cursor leaves the window.
   */
  private int selectedIndex;
  private int firstVisibleIndex;
  private Image titleImage;
  /**
   * Popup list for choice rows, replaced on each loadImages.
   */
  private ChoiceMenu choiceMenu = new ChoiceMenu("", 1);
  public boolean choiceMenuOpen;
  public boolean fontPickerOpen;
  private Image checkIcons[];
  private int optionCursor = 0;
  /**
   * Height of each font picker row, used both for the highlight box and for stepping to the next
   * row.
   */
  private int rowHeight = 25;
  /**
   * Key state for update: heldKey is down and counting, queuedKey awaits one handling, releasedKey
   * marks a short press, repeatKey repeats every tick and holdTicks counts the ticks held.
   */
  private int heldKey;
  private int queuedKey;
  private int releasedKey;
  private int repeatKey;
  private int lastAction;
  private int holdTicks;
  private Image markIcons[];
  private Image whiteSelectBackground;
  private Image radioIcons[];
  private int previousScreen;
  /**
   * Pixel frames recoloured by applyTheme, freed by releaseImages and reloaded by loadImages.
   */
  private ImageFrame radioBackground;
  private ImageFrame titleBackground;
  private ImageFrame listBackground;
  private ImageFrame topBackground;
  private ImageFrame selectBackground;
  private ImageFrame selectBlackBackground;
  private ScrollablePanel dialog;
  private Image helpTopIcons[];
  private Image toggleIcons[];
  private Image pointerIcons[];
  private int screenWidth;
  private int screenHeight;
  /**
   * 1 is the main list and 2 to 7 are the pages; -1 after applySettings forces the next setMenu to
   * rebuild.
   */
  private int menuId;
}
