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

public final class SettingsScreen implements ResultListener
{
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
  
  public final void show(int i)
  {
    switch(GlobalState.playOrder)
    {
    case 0:
      playModeIndex = 1;
      sleepWhileCharging = false;
      break;

    case 1:
      playModeIndex = 2;
      sleepWhileCharging = false;
      break;

    case 2:
      playModeIndex = 0;
      sleepWhileCharging = false;
      break;

    case 3:
      playModeIndex = 0;
      sleepWhileCharging = true;
      break;

    case 4:
      playModeIndex = 2;
      sleepWhileCharging = true;
      break;

    case 5:
      playModeIndex = 1;
      sleepWhileCharging = true;
      break;
    }
    autoStart = GlobalState.playOnStart;
    apnIndex = GlobalState.accessPoint;
    textsAndWallpaper = GlobalState.autoDownload;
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
    for(int k = 0; k < storageRoots.length; k++)
      storageRoots[k] = storageRoots[k] + "KuGou";

    eqMode = GlobalState.eqPreset;
    themeIndex = GlobalState.colorScheme;
    highlightMode = GlobalState.backlightMode;
    switch (GlobalState.backlightTimeout)
    {
    case 0:
      highlightTimeIndex = 4;
      break;

    case 5000:
      highlightTimeIndex = 0;
      break;

    case 10000:
      highlightTimeIndex = 1;
      break;

    case 20000:
      highlightTimeIndex = 2;
      break;

    case 30000:
      highlightTimeIndex = 3;
      break;
    }
    connectOption = GlobalState.backgroundMode == 0;
    switch (GlobalState.lyricFormat)
    {
    case 0:
      textMode = 1;
      break;

    case 1:
      textMode = 2;
      break;

    case 2:
      textMode = 0;
      break;
    }
    sleepTimerEnabled = GlobalState.sleepTimerOn;
    hideControls = GlobalState.controlsAlwaysShown;
    previousScreen = i;
    SkinLoader.customBackground = null;
    SkinLoader.defaultBackground = null;
    GlobalState.backgroundMode = 2;
    GlobalState.singerImageLoader.reset(false);
    loadImages();
    applyTheme(GlobalState.colorScheme);
    selectedIndex = 0;
    mainMenuCursor = 0;
    setMenu(1);
    resetKeys();
  }

  private void loadImages()
  {
    releaseImages();
    pointerIcons = (new Image[] {ImageUtils.loadImage("imgs/upPointer"), ImageUtils.loadImage("imgs/downPointer")});
    toggleIcons = (new Image[] {ImageUtils.loadImage(GlobalState.skinDir + "/Off_sc"), ImageUtils.loadImage(GlobalState.skinDir + "/On_sc")});
    markIcons = (new Image[] {ImageUtils.loadImage(GlobalState.skinDir + "/markOff_sc"), ImageUtils.loadImage(GlobalState.skinDir + "/markOn_sc")});
    helpTopIcons = (new Image[] {ImageUtils.loadImage(GlobalState.skinDir + "/helpTop_l"), ImageUtils.loadImage(GlobalState.skinDir + "/helpTop_r")});
    whiteSelectBackground = ImageUtils.loadImage(GlobalState.skinDir + "/selectBgWhite_sc");
    textEditor = new ChoiceMenu("", 1);
    textEditor.setCursorBackground(whiteSelectBackground);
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

  private static void showHeader(int i)
  {
    if(i == 1)
    {
      GlobalState.popupMenu.loadData(GlobalState.settingsRootMenu, 26);
    } else
    {
      GlobalState.popupMenu.loadData(GlobalState.settingsPageMenu, 26);
    }
  }

  private void applySettings()
  {
    menuId = -1;
    resetKeys();
    GlobalState.popupMenu.setEnabled(false);
    releaseImages();
    if (connectOption)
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
    textEditor = null;
    System.gc();
  }

  public final void paintBackground(Graphics g)
  {
    if(eqActive)
    {
      g.setColor(0xff);
    } else
    {
      g.setColor(0xffffff);
    }
    g.fillRect(0, 0, screenWidth, screenHeight);
  }

  public final void paintMenu(Graphics g)
  {
    if (eqActive)
    {
      GlobalState.equalizer.draw(g);
      return;
    }
    int k = 0;

    if (menuId != 1)
    {
      CommonUtils.drawImage(topBackground, 0, 0, g);
      g.drawImage(titleImage, screenWidth / 2, topBackground.getHeight() / 2 - 8, 3);
      k = 10;
      int i1 = (screenWidth - (markIcons[0].getWidth() + 10) * mainMenuNames.length + 10) >> 1;
      int j1 = 0;
      do
      {
        if (j1 >= mainMenuNames.length)
          break;
        if (menuId <= 5 || GlobalState.equalizerSupported)
          g.drawImage(markIcons[menuId - 2 == j1 ? 1 : 0], i1, topBackground.getHeight() - k, 20);
        else
          g.drawImage(markIcons[menuId - 3 == j1 ? 1 : 0], i1, topBackground.getHeight() - k, 20);
        i1 += markIcons[0].getWidth() + k;
        j1++;
      } while(true);
      if (menuId != 2)
        g.drawImage(helpTopIcons[0], GlobalState.screenLayout == 2 ? 5 : 20, topBackground.getHeight() / 2 - 8, 6);
      if (menuId != 7)
        g.drawImage(helpTopIcons[1], screenWidth - (GlobalState.screenLayout == 2 ? 5 : 20), topBackground.getHeight() / 2 - 8, 10);
    } else
    {
      CommonUtils.drawImage(titleBackground, 0, 0, g);
      g.drawImage(titleImage, screenWidth / 2, titleBackground.getHeight() / 2, 3);
    }
    int i = 0;
    int j = 0;
    if (GlobalState.screenLayout == 1)
    {
      i = 55;
      j = 35;
    } else
    if (GlobalState.screenLayout == 2)
    {
      i = 40;
      j = 25;
    }
    g.setClip(0, 0, screenWidth, screenHeight - j);
    int k2;
    int j2 = i;
    Font font = Font.getDefaultFont();
    g.setFont(font);
    for(int i2 = firstVisibleIndex; i2 < menuItems.size(); i2++)
    {
      ListItem2 menuitem = (ListItem2)menuItems.elementAt(i2);
      switch (menuitem.type)
      {
      case 0:
        k2 = 0 + (screenWidth - listBackground.getWidth()) / 2;
        if(selectedIndex == i2)
        {
          CommonUtils.drawImage(listBackground, k2, j2, g);
          g.setColor(0xffffff);
        } else
        {
          g.setColor(0);
        }
        g.drawString(menuitem.label, 0 + screenWidth / 2, j2 + (listBackground.getHeight() - font.getHeight()) / 2, 17);
        j2 += listBackground.getHeight();
        break;

      case 1:
        k2 = 0 + (screenWidth - selectBackground.getWidth()) / 2;
        if(selectedIndex == i2)
        {
          CommonUtils.drawImage(selectBackground, k2, j2, g);
          g.setColor(0xffffff);
        } else
        {
          g.setColor(0);
        }
        g.drawString(menuitem.label, k2 + 5, j2 + (selectBackground.getHeight() / 2 - font.getHeight()) / 2, 20);
        j2 += selectBackground.getHeight() / 2;
        k2 = k2 + selectBackground.getWidth();
        k2 -= 5;
        g.drawString(menuitem.flag ? "\u0412\u043a\u043b" : "\u041e\u0442\u043a", k2, j2 + (selectBackground.getHeight() / 2 - font.getHeight()) / 2, 24);
        k2 -= font.stringWidth("\u0412\u043a\u043b");
        g.drawImage(toggleIcons[menuitem.flag ? 1 : 0], k2, j2 + (selectBackground.getHeight() / 2 - toggleIcons[menuitem.flag ? 1 : 0].getHeight()) / 2, 24);
        j2 += selectBackground.getHeight() / 2;
        break;

      case 2:
        k2 = 0 + (screenWidth - selectBackground.getWidth()) / 2;
        // The highlight time row is greyed out while highlight mode 1 is chosen
        if (menuId == 6 && highlightMode == 1 && i2 == 2)
        {
          g.setColor(0xcccccc);
        } else
        if (selectedIndex == i2)
        {
          CommonUtils.drawImage(selectBackground, k2, j2, g);
          g.setColor(0xffffff);
        } else
        {
          g.setColor(0);
        }
        g.drawString(menuitem.label, k2 + 5, j2 + (selectBackground.getHeight() / 2 - font.getHeight()) / 2, 20);
        j2 += selectBackground.getHeight() / 2;
        CommonUtils.drawImage(selectBlackBackground, 0 + (screenWidth - selectBlackBackground.getWidth()) / 2, j2 + (selectBackground.getHeight() / 2 - selectBlackBackground.getHeight()) / 2, g);
        if (menuitem.items != null && menuitem.count < menuitem.items.length)
        {
          g.drawString(menuitem.items[menuitem.count], 0 + screenWidth / 2, j2 + (selectBackground.getHeight() / 2 - font.getHeight()) / 2, 17);
        }
        j2 += selectBackground.getHeight() / 2;
        break;

      case 3:
        k2 = 0 + (screenWidth - selectBackground.getWidth()) / 2;
        if(selectedIndex == i2)
        {
          CommonUtils.drawImage(selectBackground, k2, j2, g);
          g.setColor(0xffffff);
        } else
        {
          g.setColor(0);
        }
        g.drawString(menuitem.label, k2 + 5, j2 + (selectBackground.getHeight() / 2 - font.getHeight()) / 2, 20);
        j2 += selectBackground.getHeight() / 2;
        CommonUtils.drawImage(selectBlackBackground, 0 + (screenWidth - selectBlackBackground.getWidth()) / 2, j2 + (selectBackground.getHeight() / 2 - selectBlackBackground.getHeight()) / 2, g);
        if (menuitem.items != null && menuitem.count < menuitem.items.length)
          if (GlobalState.lyricFontBold)
          {
            g.drawString(menuitem.items[GlobalState.lyricFontSize - 1] + "(\u0416\u0438\u0440\u043d\u044b\u0439)", 0 + screenWidth / 2, j2 + (selectBackground.getHeight() / 2 - font.getHeight()) / 2, 17);
          } else
          {
            g.drawString(menuitem.items[GlobalState.lyricFontSize - 1], 0 + screenWidth / 2, j2 + (selectBackground.getHeight() / 2 - font.getHeight()) / 2, 17);
          }
        j2 += selectBackground.getHeight() / 2;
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
      int l2 = 0 + (screenWidth - radioBackground.getWidth()) / 2;
      int k1 = 0 + (screenHeight - radioBackground.getHeight()) / 2;
      CommonUtils.drawImage(radioBackground, l2, k1, g);
      g.setColor(0xffffff);
      g.drawString(textEditor.getTitle(), screenWidth / 2, k1 + 5, 17);
      k1 += 32;
      if(textEditor.getScrollPosition() != 0)
      {
        g.drawImage(pointerIcons[0], screenWidth / 2, k1, 17);
      }
      k1 += 10;
      int j1 = radioBackground.getHeight() - (GlobalState.screenLayout != 1 ? 50 : 55);
      textEditor.paint(l2, k1, radioBackground.getWidth(), j1, g);
      k1 += j1;
      g.setClip(0, 0, screenWidth, screenHeight - j);
      if(textEditor.getScrollPosition() < textEditor.getTotalRows() - textEditor.getVisibleRows())
      {
        g.drawImage(pointerIcons[1], screenWidth / 2, k1, 17);
      }
    } else
    if(fontPickerOpen)
    {
      int k1 = 0 + (screenWidth - radioBackground.getWidth()) / 2;
      int i2 = 0 + (screenHeight - radioBackground.getHeight()) / 2;
      CommonUtils.drawImage(radioBackground, k1, i2, g);
      g.setColor(0xffffff);
      ListItem2 menuitem1 = (ListItem2)menuItems.elementAt(selectedIndex);
      g.drawString(menuitem1.label, screenWidth / 2, i2 + 5, 17);
      i2 += 32;
      for(int row = 0; row < menuitem1.values.length; row++)
      {
        if(row == optionCursor)
          g.drawRect(k1 + 5, i2, radioBackground.getWidth() - 10, rowHeight);
        if(menuitem1.checked[row])
        {
          g.drawImage(checkIcons[1], k1 + 30, i2 + 12, 3);
        } else
        {
          g.drawImage(checkIcons[0], k1 + 30, i2 + 12, 3);
        }
        g.drawString(menuitem1.values[row], screenWidth / 2, i2 + (30 - g.getFont().getHeight()) / 2, 17);
        i2 += rowHeight;
      }

      for(int l1 = 0; l1 < menuitem1.items.length; l1++)
      {
        if(l1 + menuitem1.values.length == optionCursor)
          g.drawRect(k1 + 5, i2, radioBackground.getWidth() - 10, rowHeight);
        if(menuitem1.count == l1)
        {
          g.drawImage(radioIcons[1], k1 + 30, i2 + 12, 3);
        } else
        {
          g.drawImage(radioIcons[0], k1 + 30, i2 + 12, 3);
        }
        g.drawString(menuitem1.items[l1], screenWidth / 2, i2 + (30 - g.getFont().getHeight()) / 2, 17);
        i2 += rowHeight;
      }

    }
    if(resetPending)
      dialog.paint(g, SkinLoader.messageBoxValues[3], SkinLoader.messageBoxValues[4], SkinLoader.dialogBg.getWidth(), SkinLoader.dialogBg.getHeight());
  }

  // Called every tick; repeats a held key once it has been down long enough
  public final void update()
  {
    if(lastAction != 0)
      lastAction = 0;
    if(queuedKey != 0)
    {
      handleKey(queuedKey);
      queuedKey = 0;
    }
    if(heldKey != 0)
    {
      if(holdTicks++ > GlobalState.longPressTicks)
      {
        pendingAction = heldKey;
        heldKey = 0;
      }
      return;
    }
    if(releasedKey != 0)
    {
      releasedKey = 0;
      return;
    }
    if(pendingAction != 0)
    {
      int keycode = pendingAction;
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
          int i = 0;
          switch(digitIndex)
          {
          case 0:
            i = 2;
            break;
          case 1:
            if(timeDigits[0] < 2)
              i = 9;
            else
              i = 3;
            break;
          case 2:
            i = 5;
            break;
          case 3:
            i = 9;
            break;
          }
          timeDigits[digitIndex] = Math.min(i, timeDigits[digitIndex] + 1);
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
            textEditor.scrollUp();
          else
          if(keycode == -2)
            textEditor.scrollDown();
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
          if(eqActive)
          {
            GlobalState.equalizer.adjustBand(keycode);
          } else
          if(keycode == -1)
          {
            selectedIndex--;
            if(selectedIndex < 0)
            {
              selectedIndex = menuItems.size() - 1;
              int k = 0;
              for(int k1 = selectedIndex; k1 >= 0; k1--)
              {
                switch(((ListItem2)menuItems.elementAt(k1)).type)
                {
                case 0:
                  k += listBackground.getHeight();
                  break;
                case 1:
                  k += selectBackground.getHeight();
                  break;
                case 2:
                  k += selectBackground.getHeight();
                  break;
                }
                if(k >= screenHeight - (GlobalState.screenLayout != 2 ? 90 : 70))
                {
                  firstVisibleIndex = k1 + 1;
                  break;
                }
              }

            }
            if(selectedIndex < firstVisibleIndex)
              firstVisibleIndex = Math.max(0, firstVisibleIndex - 1);
            if(menuId == 6 && highlightMode == 1 && selectedIndex == 2)
            {
              selectedIndex--;
              if(selectedIndex < firstVisibleIndex)
                firstVisibleIndex = Math.max(0, firstVisibleIndex - 1);
            }
          } else
          if(keycode == -2)
          {
            selectedIndex++;
            if(selectedIndex >= menuItems.size())
            {
              firstVisibleIndex = 0;
              selectedIndex = 0;
            }
            if(menuId == 6 && highlightMode == 1 && selectedIndex == 2)
            {
              selectedIndex++;
              if(selectedIndex >= menuItems.size())
              {
                firstVisibleIndex = 0;
                selectedIndex = 0;
              }
            }
            int l = 0;
            for(int i1 = firstVisibleIndex; i1 <= selectedIndex; i1++)
            {
              switch(((ListItem2)menuItems.elementAt(i1)).type)
              {
              case 0:
                l += listBackground.getHeight();
                break;
              case 1:
                l += selectBackground.getHeight();
                break;
              case 2:
                l += selectBackground.getHeight();
                break;
              }
            }

            if(l >= screenHeight - (GlobalState.screenLayout != 2 ? 90 : 70))
              firstVisibleIndex = Math.min(menuItems.size() - 1, firstVisibleIndex + 1);
          }
        }
      }
    }
  }

  final void handleKey(int keyCode)
  {
    if(resetPending)
    {
      if(keyCode == -6)
      {
        sleepWhileCharging = false;
        playModeIndex = 2;
        applyPlaybackMode();
        autoStart = false;
        GlobalState.playOnStart = false;
        apnIndex = 0;
        GlobalState.accessPoint = 0;
        textsAndWallpaper = true;
        GlobalState.autoDownload = true;
        for(int j = 0; j < storageRoots.length; j++)
          if(GlobalState.storageRoot.startsWith(CommonUtils.getParentPath(storageRoots[j])))
          {
            selectStorage(j);
            break;
          }

        eqMode = 0;
        GlobalState.eqPreset = 0;
        applyEqualizer();
        highlightMode = 0;
        highlightTimeIndex = 4;
        applyHighlight();
        connectOption = true;
        GlobalState.visualizerOn = true;
        GlobalState.toggleItemStates[2] = GlobalState.visualizerOn;
        if(textMode != 0)
        {
          textMode = 0;
          applyTextMode();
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
        int i = 0;
        switch(digitIndex)
        {
        case 0:
          i = 2;
          break;
        case 1:
          if(timeDigits[0] < 2)
            i = 9;
          else
            i = 3;
          break;
        case 2:
          i = 5;
          break;
        case 3:
          i = 9;
          break;
        }
        timeDigits[digitIndex] = Math.min(i, timeDigits[digitIndex] + 1);
        if(timeDigits[0] == 2)
          timeDigits[1] = Math.min(3, timeDigits[1]);
      } else
      if(keyCode == -2)
        timeDigits[digitIndex] = Math.max(0, timeDigits[digitIndex] - 1);
      else
      if(keyCode == -6 || keyCode == -5)
      {
        int l = 0;
        int i2 = 0;
        l = timeDigits[0] * 10 + timeDigits[1];
        l *= 3600;
        i2 = timeDigits[2] * 10 + timeDigits[3];
        i2 *= 60;
        GlobalState.sleepTime = l + i2;
        if(GlobalState.sleepTime <= CommonUtils.getSecondsOfDay())
          GlobalState.sleepTimeTomorrow = true;
        else
          GlobalState.sleepTimeTomorrow = false;
        sleepTimerEnabled = true;
        GlobalState.sleepTimerOn = true;
        GlobalState.toggleItemStates[1] = sleepTimerEnabled;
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
          ((ListItem2)menuItems.elementAt(selectedIndex)).flag = false;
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
        int j = 0;
        switch(digitIndex)
        {
        case 0:
          j = 2;
          break;
        case 1:
          if(timeDigits[0] < 2)
            j = 9;
          else
            j = 3;
          break;
        case 2:
          j = 5;
          break;
        case 3:
          j = 9;
          break;
        }
        timeDigits[digitIndex] = Math.min(j, timeDigits[digitIndex] + 1);
        if(timeDigits[0] == 2)
          timeDigits[1] = Math.min(3, timeDigits[1]);
      } else
      if(keyCode == -2)
        timeDigits[digitIndex] = Math.max(0, timeDigits[digitIndex] - 1);
      else
      if(keyCode == -6 || keyCode == -5)
      {
        int k2 = timeDigits[0] * 10 + timeDigits[1];
        int j3 = timeDigits[2] * 10 + timeDigits[3];
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        int k3 = calendar.get(11) * 60 * 60 + calendar.get(12) * 60 + calendar.get(13);
        int l3 = k2 * 60 * 60 + j3 * 60 - k3;
        if(l3 > 1)
        {
          GlobalState.alarmTime = System.currentTimeMillis() + l3 * 1000;
          GlobalState.alarmHour = k2;
          GlobalState.alarmMinute = j3;
          GlobalState.alarmOn = true;
          SaveStore savestore = new SaveStore("alarmClock");
          savestore.save(GlobalState.alarmOn, GlobalState.alarmTime, GlobalState.alarmHour, GlobalState.alarmMinute);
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
          ((ListItem2)menuItems.elementAt(selectedIndex)).flag = true;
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
        alarmEditing = false;
        GlobalState.fullRepaint = true;
        GlobalState.alarmOn = false;
        GlobalState.alarmTime = 0L;
        SaveStore savestore1 = new SaveStore("alarmClock");
        savestore1.save(GlobalState.alarmOn, GlobalState.alarmTime, GlobalState.alarmHour, GlobalState.alarmMinute);
        ((ListItem2)menuItems.elementAt(selectedIndex)).flag = false;
      } else
      {
        enterDigit(keyCode);
      }
    } else
    if(choiceMenuOpen)
    {
      if(keyCode == -1)
      {
        textEditor.scrollUp();
      } else
      if(keyCode == -2)
      {
        textEditor.scrollDown();
      } else
      if(keyCode == -5 || keyCode == -6)
      {
        choiceMenuOpen = false;
        ListItem2 menuitem = (ListItem2)menuItems.elementAt(selectedIndex);
        menuitem.count = textEditor.getSelectedIndex();
        switch (menuId)
        {
        case 1:
          break;
        case 2:
          if (selectedIndex == 1)
          {
            playModeIndex = menuitem.count;
            applyPlaybackMode();
          }
          break;
        case 4:
          if (selectedIndex == 0)
          {
            apnIndex = menuitem.count;
            GlobalState.accessPoint = apnIndex;
          } else
          if (selectedIndex == 3)
            if (storageIndex != menuitem.count)
              selectStorage(menuitem.count);
            else
              storageIndex = menuitem.count;
          break;
        case 5:
          if (selectedIndex == 0)
          {
            eqMode = menuitem.count;
            GlobalState.eqPreset = eqMode;
            applyEqualizer();
          }
          break;
        case 6:
          if (selectedIndex == 0)
          {
            if (themeIndex != menuitem.count)
            {
              themeIndex = menuitem.count;
              GlobalState.colorScheme = themeIndex;
              ((Canvas) KuGouPlayer.mainCanvas).repaint();
              ((Canvas) KuGouPlayer.mainCanvas).serviceRepaints();
              GlobalState.themeToastPending = true;
              ((Canvas) KuGouPlayer.mainCanvas).repaint();
              ((Canvas) KuGouPlayer.mainCanvas).serviceRepaints();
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
              themeIndex = menuitem.count;
            }
          } else
          if (selectedIndex == 1)
          {
            if (highlightMode != menuitem.count)
            {
              highlightMode = menuitem.count;
              applyHighlight();
            } else
            {
              highlightMode = menuitem.count;
            }
          }
          else if (selectedIndex == 2)
          {
            if (highlightTimeIndex != menuitem.count)
            {
              highlightTimeIndex = menuitem.count;
              applyHighlight();
            } else
            {
              highlightTimeIndex = menuitem.count;
            }
          }
          else if (selectedIndex == 4)
          {
            if (textMode != menuitem.count)
            {
              textMode = menuitem.count;
              applyTextMode();
            } else
            {
              textMode = menuitem.count;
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
        fontPickerOpen = false;
        GlobalState.lyricFontBold = ((ListItem2) menuItems.elementAt(selectedIndex)).checked[0];
        GlobalState.lyricFontSize = ((ListItem2) menuItems.elementAt(selectedIndex)).count + 1;
        applyFont();
        MediaFile mediafile = musicLib.getCurrentSong();
        GlobalState.lyricView.fetchLyric(mediafile, mediafile == null ? 0L : mediafile.getPosition(), GlobalState.lyricFormat, 1);
        SaveStore settingsstore = new SaveStore("font");
        boolean bold = GlobalState.lyricFontBold;
        int size = GlobalState.lyricFontSize;
        try
        {
          RecordStore store = RecordStore.openRecordStore(settingsstore.storeName, false);
          ByteArrayOutputStream stream = new ByteArrayOutputStream();
          DataOutputStream output = new DataOutputStream(stream);
          output.writeBoolean(bold);
          output.writeInt(size);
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
        if (optionCursor < 3)
          optionCursor++;
      } else
      if (keyCode == -5)
      {
        if (optionCursor == 0)
          ((ListItem2) menuItems.elementAt(selectedIndex)).checked[0] = !((ListItem2) menuItems.elementAt(selectedIndex)).checked[0];
        else
          ((ListItem2) menuItems.elementAt(selectedIndex)).count = optionCursor - 1;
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
        if(GlobalState.popupMenu.getCurrent().getChildCount() > 0)
          GlobalState.popupMenu.enter();
      } else
      if(keyCode == -3)
        GlobalState.popupMenu.back();
    } else
    if(eqActive)
    {
      if(keyCode == -6)
      {
        GlobalState.popupMenu.setEnabled(true);
      } else
      if(keyCode == -7)
      {
        KuGouPlayer.mainCanvas.customEqLevels = GlobalState.equalizer.getBandLevels();
        showHeader(menuId);
        GlobalState.frameDirty = true;
        eqActive = false;
      } else
      {
        GlobalState.equalizer.adjustBand(keyCode);
      }
    } else
    {
      if(menuId != 1)
      {
        if(keyCode == -3)
        {
          int i1;
          if((i1 = Math.max(2, menuId - 1)) == 5 && !GlobalState.equalizerSupported)
            i1 = Math.max(2, menuId - 2);
          setMenu(i1);
          return;
        }
        if(keyCode == -4)
        {
          int i1;
          if((i1 = Math.min(7, menuId + 1)) == 5 && !GlobalState.equalizerSupported)
            i1 = Math.min(7, menuId + 2);
          setMenu(i1);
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
          int k = 0;
          for(int i3 = selectedIndex; i3 >= 0; i3--)
          {
            switch(((ListItem2)menuItems.elementAt(i3)).type)
            {
            case 0:
              k += listBackground.getHeight();
              break;
            case 1:
              k += selectBackground.getHeight();
              break;
            case 2:
              k += selectBackground.getHeight();
              break;
            case 3:
              k += selectBackground.getHeight();
              break;
            }
            if(k >= screenHeight - (GlobalState.screenLayout != 2 ? 90 : 70))
            {
              firstVisibleIndex = i3 + 1;
              break;
            }
          }

        }
        if(selectedIndex < firstVisibleIndex)
          firstVisibleIndex = Math.max(0, firstVisibleIndex - 1);
        if(menuId == 6 && highlightMode == 1 && selectedIndex == 2)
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
        if(menuId == 6 && highlightMode == 1 && selectedIndex == 2)
        {
          selectedIndex++;
          if(selectedIndex >= menuItems.size())
          {
            firstVisibleIndex = 0;
            selectedIndex = 0;
          }
        }
        int i2 = 0;
        for(int l3 = firstVisibleIndex; l3 <= selectedIndex; l3++)
        {
          switch(((ListItem2)menuItems.elementAt(l3)).type)
          {
          case 0:
            i2 += listBackground.getHeight();
            break;
          case 1:
            i2 += selectBackground.getHeight();
            break;
          case 2:
            i2 += selectBackground.getHeight();
            break;
          case 3:
            i2 += selectBackground.getHeight();
            break;
          }
        }

        if(i2 >= screenHeight - (GlobalState.screenLayout != 2 ? 90 : 70))
          firstVisibleIndex = Math.min(menuItems.size() - 1, firstVisibleIndex + 1);
      } else
      if(keyCode == -5)
      {
        ListItem2 menuitem1 = (ListItem2)menuItems.elementAt(selectedIndex);
        switch (menuitem1.type)
        {
        case 1:
          menuitem1.flag = !menuitem1.flag;
          switch (menuId)
          {
          case 2:
            if (selectedIndex == 0)
            {
              sleepWhileCharging = menuitem1.flag;
              applyPlaybackMode();
            }
            break;

          case 7:
            if (selectedIndex == 0)
            {
              sleepTimerEnabled = menuitem1.flag;
              if (sleepTimerEnabled)
                openSleepTimer();
              else
                GlobalState.sleepTimerOn = GlobalState.toggleItemStates[1] = false;
            } else
            if (selectedIndex == 1)
            {
              GlobalState.alarmOn = menuitem1.flag;
              SaveStore savestore2 = new SaveStore("alarmClock");
              savestore2.save(GlobalState.alarmOn, GlobalState.alarmTime, GlobalState.alarmHour, GlobalState.alarmMinute);
              if (GlobalState.alarmOn)
              {
                digitIndex = 0;
                openAlarmPicker();
              }
            }
            break;

          case 3:
            if (selectedIndex == 0)
            {
              autoStart = menuitem1.flag;
              GlobalState.playOnStart = autoStart;
            }
            break;

          case 6:
            if (selectedIndex == 3)
            {
              connectOption = menuitem1.flag;
            } else
            if (selectedIndex == 5)
            {
              GlobalState.visualizerOn = menuitem1.flag;
              GlobalState.toggleItemStates[2] = GlobalState.visualizerOn;
              GlobalState.visualizer.resetHeights();
            } else
            if (selectedIndex == 7)
            {
              hideControls = !menuitem1.flag;
              GlobalState.controlsAlwaysShown = hideControls;
            }
            break;

          case 4:
            if (selectedIndex == 1)
            {
              textsAndWallpaper = menuitem1.flag;
              if ((GlobalState.autoDownload = textsAndWallpaper) && !GlobalState.networkEnabled)
              {
                GlobalState.networkEnabled = true;
                if (menuId == 4 && selectedIndex == 1)
                  ((ListItem2) menuItems.elementAt(2)).flag = true;
              }
            } else
            if (selectedIndex == 2)
              if (!menuitem1.flag)
              {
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
          choiceMenuOpen = true;
          String s = "";
          switch (menuId)
          {
          case 1:
            s = "\u041c\u0435\u043d\u044e";
            break;

          case 4:
            if (selectedIndex == 0)
              s = "\u0412\u044b\u0431\u043e\u0440";
            else
            if (selectedIndex == 3)
              s = "\u0421\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u0438\u0435 \u0442\u0435\u043a\u0441\u0442\u0430";
            break;

          case 5:
            s = "\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0430 \u0437\u0432\u0443\u043a\u0430";
            break;

          case 6:
            if (selectedIndex == 0)
            {
              String title = "\u0422\u0435\u043c\u0430";
              SkinLoader.loadColorImages();
              textEditor.setTitle(title);
              textEditor.setItems(menuitem1.items, null, SkinLoader.colorIcons);
              textEditor.setSelected(menuitem1.count, true);
              return;
            }
            if (selectedIndex == 1)
            {
              s = "\u041f\u043e\u0434\u0441\u0432\u0435\u0442\u043a\u0430 \u043f\u043b\u0435\u0435\u0440\u0430:";
            } else
            if (selectedIndex == 2)
            {
              s = "\u0412\u0440\u0435\u043c\u044f \u043f\u043e\u0434\u0441\u0432\u0435\u0442\u043a\u0438";
            } else
            if (selectedIndex == 4)
              s = "\u0420\u0435\u0436\u0438\u043c \u0442\u0435\u043a\u0441\u0442\u0430";
            break;
             
          case 2:
            if (selectedIndex == 1)
              s = "\u0412\u044b\u0431\u043e\u0440";
            break;

          case 3:
          default:
            break;
          }
          textEditor.setTitle(s);
          textEditor.setItems(menuitem1.items, null, null);
          textEditor.setSelected(menuitem1.count, true);
          break;

        case 0:
          if (menuId == 1)
          {
            mainMenuCursor = selectedIndex;
            int l = selectedIndex + 2;
            if (l >= 5 && !GlobalState.equalizerSupported)
              l++;
            setMenu(l);
          }
          break;

        case 3:
          fontPickerOpen = true;
          ListItem2 menuitem2 = (ListItem2) menuItems.elementAt(selectedIndex);
          menuitem2.checked = (new boolean[] {GlobalState.lyricFontBold});
          menuitem2.count = GlobalState.lyricFontSize - 1;
          optionCursor = 0;
          break;
        }
      } else
      if (keyCode == -7)
      {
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

  public final void restoreNetworkToggle()
  {
    if(menuId == 4 && selectedIndex == 2)
    {
      ((ListItem2)menuItems.elementAt(2)).flag = true;
    }
  }

  public final void setNetworkEnabled(boolean flag)
  {
    GlobalState.networkEnabled = flag;
    if (flag)
    {
      GlobalState.autoDownload = true;
      ((ListItem2) menuItems.elementAt(1)).flag = true;
    } else
    {
      GlobalState.autoDownload = false;
      ((ListItem2) menuItems.elementAt(1)).flag = false;
    }
  }

  private void applyTextMode()
  {
    switch (textMode)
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

  private void applyHighlight()
  {
    GlobalState.backlightMode = highlightMode;
    if(highlightMode != 2 && highlightMode == 1)
      highlightTimeIndex = 4;
    switch (highlightTimeIndex)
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

  private void selectStorage(int i)
  {
    String s = CommonUtils.listDriveRoots()[i];
    new FileUtil();
    boolean flag = true;
    if(s.toLowerCase().equals("c:/"))
    {
      switch (GlobalState.phoneModel)
      {
      case 4:
        s = "c:/";
        break;

      case 3:
      case 2:
        String property;
        if((property = System.getProperty("fileconn.dir.tones")) != null)
        {
          s = GlobalState.driveRoots[0].substring(8);
        } else
        {
          s = "C:/\u5176\u4ed6/";
        }
        break;

      case 1:
        s = "c:/other/";
        break;
      }
      if(!FileUtil.createDirectory(s))
        flag = false;
    }
    if(!FileUtil.createDirectory(s + "KuGou/"))
      flag = false;
    if(!FileUtil.createDirectory(s + "KuGou/lyrics/"))
      flag = false;
    if(!FileUtil.createDirectory(s + "KuGou/singerres/"))
      flag = false;
    if(flag)
    {
      storageIndex = i;
      GlobalState.lyricsRoot = s;
    }
  }

  public final void applyEqualizer()
  {
    if(GlobalState.equalizerSupported)
    {
      System.out.println("EqModeIndex=" + eqMode);
      switch(eqMode)
      {
      case 0:
        GlobalState.equalizer.setEnabled2(false);
        break;
      case 1:
        GlobalState.equalizer.setEnabled2(true);
        GlobalState.equalizer.applyPreset(1);
        break;
      case 2:
        GlobalState.equalizer.setEnabled2(true);
        GlobalState.equalizer.applyPreset(2);
        break;
      case 3:
        GlobalState.equalizer.setEnabled2(true);
        GlobalState.equalizer.applyPreset(3);
        break;
      case 4:
        GlobalState.equalizer.setEnabled2(true);
        GlobalState.equalizer.applyPreset(4);
        break;
      case 5:
        GlobalState.equalizer.setEnabled2(true);
        GlobalState.equalizer.applyPreset(5);
        break;
      case 6:
        GlobalState.equalizer.setEnabled2(true);
        GlobalState.equalizer.applyPreset(6);
        break;
      case 7:
        GlobalState.equalizer.setEnabled2(true);
        if(KuGouPlayer.mainCanvas.customEqLevels == null)
          GlobalState.equalizer.applyPreset(0);
        else
          GlobalState.equalizer.setBandLevels(KuGouPlayer.mainCanvas.customEqLevels);
        GlobalState.popupMenu.loadData(GlobalState.eqPresetMenu, 26);
        GlobalState.frameDirty = true;
        eqActive = true;
        break;
      }
    }
  }

  private void applyPlaybackMode()
  {
    if(sleepWhileCharging)
    {
      switch(playModeIndex)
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
      switch(playModeIndex)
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

  private void enterDigit(int keyCode)
  {
    switch(digitIndex)
    {
    case 0:
      if(keyCode == 48)
        timeDigits[digitIndex] = 0;
      else
      if(keyCode == 49)
        timeDigits[digitIndex] = 1;
      else
      if(keyCode == 50)
        timeDigits[digitIndex] = 2;
      if(timeDigits[digitIndex] == 2 && timeDigits[digitIndex + 1] > 3)
        timeDigits[digitIndex + 1] = 3;
      break;

    case 1:
      if(keyCode == 48)
        timeDigits[digitIndex] = 0;
      else
      if(keyCode == 49)
        timeDigits[digitIndex] = 1;
      else
      if(keyCode == 50)
        timeDigits[digitIndex] = 2;
      else
      if(keyCode == 51)
        timeDigits[digitIndex] = 3;
      else
      if(timeDigits[0] < 2)
      {
        if(keyCode == 52)
          timeDigits[digitIndex] = 4;
        else
        if(keyCode == 53)
          timeDigits[digitIndex] = 5;
        else
        if(keyCode == 54)
          timeDigits[digitIndex] = 6;
        else
        if(keyCode == 55)
          timeDigits[digitIndex] = 7;
        else
        if(keyCode == 56)
          timeDigits[digitIndex] = 8;
        else
        if(keyCode == 57)
          timeDigits[digitIndex] = 9;
      }
      break;

    case 2:
      if(keyCode == 48)
        timeDigits[digitIndex] = 0;
      else
      if(keyCode == 49)
        timeDigits[digitIndex] = 1;
      else
      if(keyCode == 50)
        timeDigits[digitIndex] = 2;
      else
      if(keyCode == 51)
        timeDigits[digitIndex] = 3;
      else
      if(keyCode == 52)
        timeDigits[digitIndex] = 4;
      else
      if(keyCode == 53)
        timeDigits[digitIndex] = 5;
      break;

    case 3:
      if(keyCode == 48)
        timeDigits[digitIndex] = 0;
      else
      if(keyCode == 49)
        timeDigits[digitIndex] = 1;
      else
      if(keyCode == 50)
        timeDigits[digitIndex] = 2;
      else
      if(keyCode == 51)
        timeDigits[digitIndex] = 3;
      else
      if(keyCode == 52)
        timeDigits[digitIndex] = 4;
      else
      if(keyCode == 53)
        timeDigits[digitIndex] = 5;
      else
      if(keyCode == 54)
        timeDigits[digitIndex] = 6;
      else
      if(keyCode == 55)
        timeDigits[digitIndex] = 7;
      else
      if(keyCode == 56)
        timeDigits[digitIndex] = 8;
      else
      if(keyCode == 57)
        timeDigits[digitIndex] = 9;
      break;
    }
  }

  protected final void queueKey(int keyCode)
  {
    queuedKey = keyCode;
    heldKey = keyCode;
    holdTicks = 0;
    pendingAction = 0;
  }

  protected final void releaseKey()
  {
    // A short press is remembered so that update skips one tick
    if (holdTicks < GlobalState.longPressTicks)
    {
      releasedKey = heldKey;
    }
    lastAction = pendingAction;
    pendingAction = 0;
    holdTicks = 0;
    heldKey = 0;
  }

  private void setMenu(int i)
  {
    if(i != menuId)
    {
      selectedIndex = 0;
      firstVisibleIndex = 0;
      switch (i)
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
      buildItems(i);
      menuId = i;
      GlobalState.fullRepaint = true;
    }
  }

  private void applyTheme(int i)
  {
    if(i != 7)
    {
      float r = ImageUtils.hueAdjustments[i][0];
      float s = ImageUtils.hueAdjustments[i][2] / 3F;
      float b = ImageUtils.hueAdjustments[i][1];
      titleBackground.setPixels(ImageUtils.shiftHue(titleBackground.getPixels(), r, s, b), titleBackground.getWidth(), titleBackground.getHeight());
      listBackground.setPixels(ImageUtils.shiftHue(listBackground.getPixels(), r, s, b), listBackground.getWidth(), listBackground.getHeight());
      topBackground.setPixels(ImageUtils.shiftHue(topBackground.getPixels(), r, s, b), topBackground.getWidth(), topBackground.getHeight());
      selectBackground.setPixels(ImageUtils.shiftHue(selectBackground.getPixels(), r, s, b), selectBackground.getWidth(), selectBackground.getHeight());
      selectBlackBackground.setPixels(ImageUtils.shiftHue(selectBlackBackground.getPixels(), r, s, b), selectBlackBackground.getWidth(), selectBlackBackground.getHeight());
      radioBackground.setPixels(ImageUtils.shiftHue(radioBackground.getPixels(), r, s, b), radioBackground.getWidth(), radioBackground.getHeight());
    }
  }

  private void buildItems(int i)
  {
    GlobalState.popupMenu.setListener(this);
    showHeader(i);
    menuItems.removeAllElements();
    selectedIndex = 0;
    switch(i)
    {
    case 1:
      for(int j = 0; j < mainMenuNames.length; j++)
      {
        String menuTitle = mainMenuNames[j];
        menuItems.addElement(new ListItem2(menuTitle, 0));
      }

      selectedIndex = mainMenuCursor;
      break;

    case 2:
      menuItems.addElement(ListItem2.createFlagged(
          playOrderNames[0], sleepWhileCharging));
      menuItems.addElement(ListItem2.createList(
          playOrderNames[1], repeatModeNames, playModeIndex));
      break;

    case 3:
      menuItems.addElement(ListItem2.createFlagged("\u0410\u0432\u0442\u043e-\u0441\u0442\u0430\u0440\u0442", autoStart));
      break;

    case 4:
      menuItems.addElement(ListItem2.createList(
          connectionMenuNames[0], apnNames, apnIndex));
      menuItems.addElement(ListItem2.createFlagged(
          connectionMenuNames[1], textsAndWallpaper));
      menuItems.addElement(ListItem2.createFlagged("\u0422\u0435\u043a\u0441\u0442\u044b \u0438 \u043e\u0431\u043e\u0438", GlobalState.networkEnabled));
      menuItems.addElement(ListItem2.createList(
          connectionMenuNames[2], storageRoots, storageIndex));
      break;

    case 5:
      menuItems.addElement(ListItem2.createList("\u0412\u044b\u0431\u043e\u0440 \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438", eqPresetNames, eqMode));
      break;

    case 7:
      menuItems.addElement(ListItem2.createFlagged("\u0421\u043f\u044f\u0449\u0438\u0439 \u0440\u0435\u0436\u0438\u043c", sleepTimerEnabled));
      menuItems.addElement(ListItem2.createFlagged("\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0430 \u0431\u0443\u0434\u0438\u043b\u044c\u043d\u0438\u043a\u0430", GlobalState.alarmOn));
      break;

    case 6:
      menuItems.addElement(ListItem2.createList(displayItemNames[0], colorNames, themeIndex));
      menuItems.addElement(ListItem2.createList(displayItemNames[1], lyricModeNames, highlightMode));
      menuItems.addElement(ListItem2.createList(displayItemNames[2], lyricTimeNames, highlightTimeIndex));
      menuItems.addElement(ListItem2.createFlagged(displayItemNames[3], connectOption));
      menuItems.addElement(ListItem2.createList(displayItemNames[4], lyricReadModes, textMode));
      menuItems.addElement(ListItem2.createFlagged(displayItemNames[5], GlobalState.visualizerOn));
      boolean aflag[] = {GlobalState.lyricFontBold};
      String as[] = displayItemNames;
      int k = 6;
      String s2 = as[k];
      String as1[] = fontStyleNames;
      String as2[] = fontSizeNames;
      int i2 = GlobalState.lyricFontSize - 1;
      ListItem2 menuitem1 = new ListItem2(s2, 3);
      menuitem1.values = as1;
      menuitem1.checked = aflag;
      menuitem1.items = as2;
      menuitem1.count = i2;
      
      menuItems.addElement(menuitem1);
      menuItems.addElement(ListItem2.createFlagged(displayItemNames[7], !hideControls));
      break;
    }
  }

  public final void onResult(String s, MenuNode menunode)
  {
    resetKeys();
    if(s.equals("backto root"))
      ;
    else
    if(s.equals("toggle mark"))
      BitmapFont.toggleSelection(menunode);
    else
    if(s.equals("into"))
    {
      GlobalState.popupMenu.setEnabled(false);
      switch(menunode.getId())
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
    pendingAction = 0;
    releasedKey = 0;
    queuedKey = 0;
    heldKey = 0;
  }

  public final void openSleepTimer()
  {
    sleepEditing = true;
    GlobalState.sleepSavedMenu = GlobalState.popupMenu.getData();
    GlobalState.fullRepaint = true;
    if(!GlobalState.toggleItemStates[1])
    {
      Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
      timeDigits = new int[4];
      int i = calendar.get(11);
      if(i < 10)
      {
        timeDigits[0] = 0;
        timeDigits[1] = i;
      } else
      {
        timeDigits[0] = i / 10;
        timeDigits[1] = i % 10;
      }
      i = calendar.get(12);
      if(i < 10)
      {
        timeDigits[2] = 0;
        timeDigits[3] = i;
      } else
      {
        timeDigits[2] = i / 10;
        timeDigits[3] = i % 10;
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

  public final void paintSleepEditor(Graphics g, Font font)
  {
    g.setFont(font);
    if(radioBackground == null)
      radioBackground = ImageUtils.loadPixels(GlobalState.skinDir + "/radioBg");
    int j = 0 + (screenWidth - radioBackground.getWidth()) / 2;
    int i = 0 + (screenHeight - radioBackground.getHeight()) / 2;
    
    CommonUtils.drawImage(radioBackground, j, i, g);
    g.setColor(0xffffff);
    g.drawString(GlobalState.basicTexts[56], screenWidth >> 1, i + font.getHeight() + 5, 33);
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
      g.drawString(timeDigits[k] + "", digitBounds[k][0] + (digitBounds[k][2] - font.stringWidth(timeDigits[k] + "")) / 2, digitBounds[k][1] + (digitBounds[k][3] - font.getHeight()) / 2, 20);
    }
    

    g.setColor(0xffffff);
    switch (GlobalState.screenLayout)
    {
    case 1:
      g.drawString(":", screenWidth / 2, 165, 33);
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
      g.drawString(":", screenWidth / 2, 130, 33);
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

  private void openAlarmPicker()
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

  private void paintAlarmEditor(Graphics g, Font font)
  {
    g.setFont(font);
    int j = 0 + (screenWidth - radioBackground.getWidth()) / 2;
    int i = 0 + (screenHeight - radioBackground.getHeight()) / 2;
    CommonUtils.drawImage(radioBackground, j, i, g);
    g.setColor(0xffffff);
    g.drawString("\u0423\u0441\u0442\u0430\u043d\u043e\u0432\u043a\u0430 \u0431\u0443\u0434\u0438\u043b\u044c\u043d\u0438\u043a\u0430", screenWidth >> 1, i + font.getHeight() + 5, 33);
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
      g.drawString(timeDigits[k] + "", digitBounds[k][0] + (digitBounds[k][2] - font.stringWidth(timeDigits[k] + "")) / 2, digitBounds[k][1] + (digitBounds[k][3] - font.getHeight()) / 2, 20);
    }

    g.setColor(0xffffff);
    switch (GlobalState.screenLayout)
    {
    case 1:
      g.drawString(":", screenWidth / 2, 165, 33);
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
      g.drawString(":", screenWidth / 2, 130, 33);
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

  public final void clearAlarmToggle()
  {
    if(menuId == 7 && menuItems.size() > 1)
    {
      ((ListItem2)menuItems.elementAt(1)).flag = false;
    }
  }

  public boolean resetPending;
  public boolean sleepEditing;
  private int timeDigits[];
  private int digitBounds[][] = new int[4][4];
  private int digitIndex;
  public boolean alarmEditing;
  private static String mainMenuNames[] = null;
  private int mainMenuCursor;
  private static String playOrderNames[] = {"\u0421\u043b\u0443\u0447\u0430\u0439\u043d\u043e",
      "\u041f\u043e\u0432\u0442\u043e\u0440"};
  private int playModeIndex;
  private boolean sleepWhileCharging = false;
  private static String repeatModeNames[] = {"\u041f\u043e \u043a\u0440\u0443\u0433\u0443",
      "\u041e\u0434\u0438\u043d\u043e\u0447\u043d\u043e",
      "\u0421\u0442\u0430\u043d\u0434\u0430\u0440\u0442\u043d\u043e"};
  private static String connectionMenuNames[] = {"\u0422\u043e\u0447\u043a\u0430 \u0434\u043e\u0441\u0442\u0443\u043f\u0430",
      "\u0422\u0435\u043a\u0441\u0442\u044b",
      "\u0421\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u0438\u0435 \u0442\u0435\u043a\u0441\u0442\u0430"};
  private static String apnNames[] = {"CMWAP", "CMNET"};
  private boolean autoStart;
  private boolean textsAndWallpaper;
  private static String eqPresetNames[] = {"\u0421\u0442\u0430\u043d\u0434\u0430\u0440\u0442\u043d\u043e",
      "\u041a\u043b\u0430\u0441\u0441\u0438\u043a\u0430", "\u0414\u0436\u0430\u0437",
      "\u041c\u0435\u0442\u0430\u043b\u043b", "\u041f\u043e\u043f", "\u0420\u043e\u043a", "\u0411\u0430\u0441",
      "\u041d\u0430\u0441\u0442\u0440\u043e\u0438\u0442\u044c"};
  public int eqMode;
  private boolean sleepTimerEnabled;
  private int apnIndex;
  private static String storageRoots[];
  private int storageIndex;
  private boolean eqActive;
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
  private static String lyricTimeNames[] = {"5\u0441\u0435\u043a", "10\u0441\u0435\u043a", "20\u0441\u0435\u043a",
      "30\u0441\u0435\u043a", "\u0421\u0442\u0430\u043d\u0434\u0430\u0440\u0442\u043d\u043e"};
  private int highlightTimeIndex;
  private static String lyricModeNames[] = {"\u0418\u043d\u0442\u0435\u0440\u0444\u0435\u0439\u0441 \u0442\u0435\u043a\u0441\u0442\u0430",
      "\u0412\u0435\u0441\u044c \u0438\u043d\u0442\u0435\u0440\u0444\u0435\u0439\u0441",
      "\u0421\u0442\u0430\u043d\u0434\u0430\u0440\u0442\u043d\u043e"};
  private int highlightMode;
  private static String lyricReadModes[] = {"\u0421\u0442\u0430\u043d\u0434\u0430\u0440\u0442\u043d\u043e",
      "\u0427\u0442\u0435\u043d\u0438\u0435KRC", "\u0427\u0438\u0442\u0430\u0442\u044cLRC"};
  private boolean connectOption;
  private int textMode;
  private static String fontSizeNames[] = {"\u041c\u0430\u043b\u044b\u0439", "\u0421\u0440\u0435\u0434\u043d\u0438\u0439",
      "\u0411\u043e\u043b\u044c\u0448\u043e\u0439"};
  private static String fontStyleNames[] = {"\u041f\u043e\u043b\u0443\u0436\u0438\u0440\u043d\u044b\u0439"};
  private boolean hideControls;
  private ListItem2 defaultItem = ListItem2.getInstance();
  private Vector menuItems = new Vector();
  private int selectedIndex;
  private int firstVisibleIndex;
  private Image titleImage;
  private ChoiceMenu textEditor = new ChoiceMenu("", 1);
  public boolean choiceMenuOpen;
  public boolean fontPickerOpen;
  private Image checkIcons[];
  private int optionCursor = 0;
  private int rowHeight = 25;
  private int heldKey;
  private int queuedKey;
  private int releasedKey;
  private int pendingAction;
  private int lastAction;
  private int holdTicks;
  private Image markIcons[];
  private Image whiteSelectBackground;
  private Image radioIcons[];
  private int previousScreen;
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
  private int menuId;
}
