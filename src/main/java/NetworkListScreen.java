/*
 * Shows a two-level list of online categories and their links, with slide transitions, a loading
 * overlay and key handling. The main loop calls update each tick and drawBackground and drawScreen
 * each frame. Keys arrive through queueKey and releaseKey and are handled on the next update, and
 * up and down repeat after a long press. Entering a category pushes the selected top row onto a
 * three-slot stack so going back restores it. startLoading runs a ConnectTask thread given this
 * screen, and static accessors at the end expose private state to other classes.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;

// Category list screen whose entries are fetched over the network
public final class NetworkListScreen {
   private int screenWidth = GlobalState.displayWidth;
   private int screenHeight = GlobalState.displayHeight;
   private ListView listWidget;
   private ListView outgoingList;
   private CategoryLoader dataSource;
   private static final int MODE_TOP = 1;
   private static final int MODE_CATEGORY = 2;
   /**
    * 0 until init first runs, then MODE_TOP or MODE_CATEGORY.
    */
   private int mode;
   /**
    * Top-level rows saved on entering a category, at most three deep; stackTop is the next free
    * slot.
    */
   private int[] stack;
   private int stackTop;
   private boolean loaded;
   private int frameIndex;
   /**
    * Key state read by update: queuedKey is handled once on the next tick; heldKey is still
    * pressed while holdTicks counts; repeatKey takes over after a long press and repeats up or
    * down every tick; releasedKey marks a short press and is cleared one tick later.
    */
   private int heldKey;
   private int queuedKey;
   private int releasedKey;
   private int repeatKey;
   private int holdTicks;
   /**
    * -2 idle, -1 loading with the progress overlay, -3 failed with an error dialog.
    */
   private int loadState;
   private Thread worker;
   private boolean sliding;
   private boolean slideFromLeft;
   /**
    * Horizontal shift during a slide, moving from 0 toward plus or minus the list bar background
    * width.
    */
   private int slideOffset;

   public NetworkListScreen() {
      dataSource = new CategoryLoader();
      loadState = -2;
   }

   public final void init() {
      // The list and stack are built only on the first call, while mode is still 0, and setMode
      // then fills the top list from cached data.
      if (mode == 0) {
         listWidget = new ListView(SkinLoader.listItemValues[8], SkinLoader.listItemValues[9], SkinLoader.listItemValues[10]);
         listWidget.startScroll(10, 2);
         stack = new int[3];
         loaded = dataSource.loadCache();
         setMode(MODE_TOP);
      }

      // Any call made while nothing is loaded posts notice preset 28.
      if (!loaded) {
         GlobalState.noticeQueue.addPreset(28);
      }

      GlobalState.onlineListsShown = true;
      clearState();
   }

   public final void reset() {
      clearState();
      GlobalState.popupMenu.setEnabled(false);
   }

   public final void drawBackground(Graphics graphics, boolean screenSliding) {
      // In background mode 0 the singer image wins, then the custom skin background, then the
      // default one anchored to the bottom-right corner; other modes use only the default.
      if (GlobalState.backgroundMode == 0) {
         if (GlobalState.singerImageLoader.getImage() != null) {
            graphics.drawImage(GlobalState.singerImageLoader.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
         } else if (SkinLoader.customBackground != null) {
            graphics.drawImage(SkinLoader.customBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
         } else if (SkinLoader.defaultBackground != null) {
            graphics.drawImage(SkinLoader.defaultBackground, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
         }
      } else if (SkinLoader.defaultBackground != null) {
         graphics.drawImage(SkinLoader.defaultBackground, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
      }

      // The tint tiles are drawn here only when not sliding, and drawScreen draws them only when
      // sliding, so a frame that passes the same flag to both paints them once.
      if (!screenSliding && GlobalState.tintTile != null) {
         ImageUtils.tileImage(
            graphics,
            GlobalState.tintTile,
            SkinLoader.maskValues[2],
            SkinLoader.maskValues[3],
            GlobalState.maskTileRows,
            GlobalState.maskTileCols,
            16,
            20,
            SkinLoader.maskValues[2],
            SkinLoader.maskValues[3],
            SkinLoader.maskValues[4],
            SkinLoader.maskValues[5]
         );
      }
   }

   public final void drawScreen(Graphics graphics, boolean screenSliding) {
      graphics.setClip(0, 0, screenWidth, screenHeight);
      if (screenSliding && GlobalState.tintTile != null) {
         ImageUtils.tileImage(
            graphics,
            GlobalState.tintTile,
            SkinLoader.maskValues[2],
            SkinLoader.maskValues[3],
            GlobalState.maskTileRows,
            GlobalState.maskTileCols,
            16,
            20,
            SkinLoader.maskValues[2],
            SkinLoader.maskValues[3],
            SkinLoader.maskValues[4],
            SkinLoader.maskValues[5]
         );
      }

      // The outgoing copy is painted at its usual x and the new list one display width to the left
      // or right, so the shared translation moves one out as the other comes in; the last
      // translate resets the x offset to 0.
      if (sliding) {
         graphics.translate(slideOffset, 0);
         if (outgoingList != null) {
            outgoingList.paint(graphics, SkinLoader.listItemValues[5], SkinLoader.listItemValues[6], SkinLoader.listItemValues[7], SkinLoader.listItemValues[8], true, null);
         }

         int translateX = slideFromLeft ? SkinLoader.listItemValues[5] - GlobalState.displayWidth : SkinLoader.listItemValues[5] + GlobalState.displayWidth;
         listWidget.paint(graphics, translateX, SkinLoader.listItemValues[6], SkinLoader.listItemValues[7], SkinLoader.listItemValues[8], true, null);
         graphics.translate(-graphics.getTranslateX(), 0);
      } else {
         listWidget.paint(graphics, SkinLoader.listItemValues[5], SkinLoader.listItemValues[6], SkinLoader.listItemValues[7], SkinLoader.listItemValues[8], GlobalState.fullRepaint, null);
      }

      // Loading / error dialog overlay
      int modalX = 0;
      int modalY = 0;
      int iconX = 0;
      int iconIndex = 0;
      String message = "";
      // Centers the dialog background on the screen.
      modalX = screenWidth - SkinLoader.dialogBg.getWidth() >> 1;
      modalY = screenHeight - SkinLoader.dialogBg.getHeight() >> 1;
      if (loadState == -1) {
         message = "联网获取列表...";
         CommonUtils.drawImage(SkinLoader.dialogBg, modalX, modalY, graphics);
         graphics.setColor(16777215);
         graphics.setFont(SkinLoader.fonts[SkinLoader.messageBoxValues[0]]);
         graphics.drawString(message, screenWidth / 2, modalY + 60, Graphics.BOTTOM | Graphics.HCENTER);
         iconX = 45;
         // frameIndex runs from 0 to 17 and each loadingFrames entry is shown for two draws, so
         // entries 0 to 8 are used. Each of an entry's 8 characters is a digit selecting one of
         // loadingIcons, drawn 22 pixels apart starting at x 45.
         if (frameIndex > 17) {
            frameIndex = 0;
         }

         for (iconIndex = 0; iconIndex < 8; iconIndex++) {
            graphics.drawImage(
               GlobalState.loadingIcons[Integer.parseInt(GlobalState.loadingFrames[frameIndex / 2].substring(iconIndex, iconIndex + 1))],
               iconX,
               modalY + 90,
               Graphics.TOP | Graphics.HCENTER
            );
            iconX += 22;
         }

         frameIndex++;
      } else if (loadState == -3) {
         frameIndex = 0;
         message = "获取数据失败!";
      } else {
         frameIndex = 0;
      }

      // Any state other than idle and loading draws the dialog with a centered message, which is
      // the failure text for -3 and empty for other values.
      if (loadState != -2 && loadState != -1) {
         CommonUtils.drawImage(SkinLoader.dialogBg, modalX, modalY, graphics);
         graphics.setColor(16777215);
         graphics.setFont(SkinLoader.fonts[SkinLoader.messageBoxValues[0]]);
         graphics.drawString(message, screenWidth / 2, screenHeight / 2, Graphics.BOTTOM | Graphics.HCENTER);
      }
   }

   public final void update() {
      // A queued key is handled exactly once, here on the thread that calls update.
      if (queuedKey != 0) {
         handleKey(queuedKey);
         queuedKey = 0;
      }

      if (heldKey != 0) {
         // After longPressTicks ticks of holding, the key moves to repeatKey; for up (-1) or down
         // (-2) it then moves the selection on every later tick until releaseKey.
         if (holdTicks++ > GlobalState.longPressTicks) {
            repeatKey = heldKey;
            heldKey = 0;
         }
      } else if (releasedKey != 0) {
         releasedKey = 0;
      } else if (repeatKey != 0) {
         if (repeatKey == -1) {
            listWidget.movePrevious();
         } else if (repeatKey == -2) {
            listWidget.moveNext();
         }
      }

      // Runs the whole slide inside this call. Each pass moves by width / slideSteps and forces a
      // synchronous repaint; for example width 240 with 8 steps gives 30 pixels per pass and 8
      // passes, and the offset ends clamped at plus or minus width.
      for(; sliding; ) {
         int width = SkinLoader.listbarBg.getWidth();
         if (slideFromLeft) {
            slideOffset += width / GlobalState.slideSteps;
            if (slideOffset >= width) {
               GlobalState.frameDirty = true;
               sliding = false;
               slideOffset = width;
            }
         } else {
            slideOffset -= width / GlobalState.slideSteps;
            if (slideOffset <= -width) {
               GlobalState.frameDirty = true;
               sliding = false;
               slideOffset = -width;
            }
         }

         GlobalState.fullRepaint = true;
         KuGouPlayer.mainCanvas.repaint();
         KuGouPlayer.mainCanvas.serviceRepaints();
      }

      // The outgoing copy is needed only while sliding, so it is dropped once the slide is done.
      if (outgoingList != null) {
         outgoingList.clear();
         outgoingList = null;
      }

      // Keeps repainting the whole screen while loading or showing an error so the overlay stays
      // current.
      if (!isIdle()) {
         GlobalState.fullRepaint = true;
      }
   }

   private void handleKey(int keyCode) {
      // While loading, only -7 has an effect: it resets and cancels the loader, drops the worker
      // reference and returns to idle. While failed, only -6 has an effect, and it dismisses the
      // error.
      if (loadState == -1) {
         if (keyCode == -7) {
            if (dataSource != null) {
               dataSource.reset();
               dataSource.cancel();
            }

            if (worker != null) {
               worker = null;
            }

            loadState = -2;
            GlobalState.fullRepaint = true;
         }
      } else if (loadState == -3) {
         if (keyCode == -6) {
            loadState = -2;
            GlobalState.fullRepaint = true;
         }
      } else if (keyCode == -1) {
         listWidget.movePrevious();
      } else if (keyCode == -2) {
         listWidget.moveNext();
      } else {
         int selectedRow;
         switch(mode) {
            case MODE_TOP:
               // In the top list, -6 or -5 on a real entry saves its row and opens that category.
               // On the back row, or with -7, the stack is cleared and the canvas switches to
               // screen 4.
               if (keyCode != -6 && keyCode != -5) {
                  if (keyCode == -7) {
                     GlobalState.onlineListsShown = false;
                     stack = new int[3];
                     stackTop = 0;
                     KuGouPlayer.mainCanvas.setScreen(4);
                  }
               } else if (isEntrySelected()) {
                  selectedRow = listWidget.getSelected();
                  // A full stack skips the push without an error.
                  if (stackTop < 3) {
                     stack[stackTop++] = selectedRow;
                  }

                  setMode(MODE_CATEGORY);
               } else {
                  GlobalState.onlineListsShown = false;
                  stack = new int[3];
                  stackTop = 0;
                  KuGouPlayer.mainCanvas.setScreen(4);
               }
               break;
            case MODE_CATEGORY:
               if (keyCode != -6 && keyCode != -5) {
                  if (keyCode == -7) {
                     // setMode rebuilds the list and selects row 1 first, so popStack must run
                     // after it to restore the saved row.
                     setMode(MODE_TOP);
                     popStack();
                  }
               } else if (isEntrySelected()) {
                  try {
                     // With askBeforeConnect set, the selected id is stored and notice preset 14
                     // asks first. Otherwise the id goes straight to ApiUrls.openAdUrl, and any
                     // exception posts notice preset 9.
                     if (GlobalState.askBeforeConnect) {
                        GlobalState.pendingConnectAction = 0;
                        GlobalState.pendingAdTarget = listWidget.getSelectedItem().getId();
                        GlobalState.noticeQueue.addPreset(14);
                        return;
                     }

                     ApiUrls.openAdUrl(listWidget.getSelectedItem().getId());
                  } catch (Exception ex) {
                     GlobalState.noticeQueue.addPreset(9);
                  }
               } else {
                  setMode(MODE_TOP);
                  popStack();
               }
         }
      }

   }

   protected final void queueKey(int keyCode) {
      // Queues the key for a single handling, starts timing a possible long press and cancels any
      // running repeat.
      queuedKey = keyCode;
      heldKey = keyCode;
      holdTicks = 0;
      repeatKey = 0;
   }

   protected final void releaseKey() {
      // A release before the long-press threshold counts as a short press; all hold state is
      // cleared either way.
      if (holdTicks < GlobalState.longPressTicks) {
         releasedKey = heldKey;
      }

      repeatKey = holdTicks = heldKey = 0;
   }

   public final void setMode(int newMode) {
      // The list is rebuilt before mode changes, and rebuildList reads the old list's selection
      // when opening a category.
      if (newMode != mode) {
         rebuildList(newMode);
         mode = newMode;
         GlobalState.fullRepaint = true;
      }
   }

   private void rebuildList(int newMode) {
      switch(newMode) {
         case MODE_TOP:
            // The top list slides in from the left, a category from the right.
            startSlide(true);
            break;
         case MODE_CATEGORY:
            startSlide(false);
      }

      listWidget.setNumbered(true);
      switch(newMode) {
         case MODE_TOP:
            listWidget.clear();
            String[] categories = dataSource.getCategories();
            int categoryCount = categories.length;

            for(int index = 0; index < categoryCount; ++index) {
               String category = categories[index];
               listWidget.add(new ListItem(category, null));
            }
            break;
          case MODE_CATEGORY:
              // The first row is the "back" entry, so the category index is one less
              int categoryIndex = listWidget.getSelected() - 1;
              listWidget.clear();
              // Names and urls are parallel arrays for that category; if either is null the list
              // holds only the back row.
              String[] names = dataSource.getLinkNames(categoryIndex);
              String[] urls = dataSource.getLinkUrls(categoryIndex);
              if (names != null && urls != null) {
                  int count = names.length;
                  for (int index = 0; index < count; ++index) {
                      String label = names[index];
                      String title;
                      // Each name splits at its first colon into a title and a second label, so
                      // "Pop:New hits" gives "Pop" and "New hits"; without a colon the label is
                      // empty.
                      int sep = label.indexOf(':');
                      if (sep < 0) {
                          title = label;
                          label = "";
                      } else {
                          title = label.substring(0, sep);
                          label = label.substring(sep + 1);
                      }
                      listWidget.add(new ListItem(title, label, urls[index]));
                  }
              }
              break;
      }

      // Both levels put the back row at index 0, which is why selection starts at 1 and the
      // category index is the selected row minus 1.
      listWidget.insert(new ListItem(GlobalState.basicTexts[18], null, null, null, null, null, new IconLabel(SkinLoader.backListIcon), null), 0);
      listWidget.setSelected(1);
   }

   private boolean isEntrySelected() {
      // False on an empty list or when the selected row's title equals the back text, which the
      // key handler then treats as going back.
      return listWidget.size() > 0 && !listWidget.getSelectedItem().getTitle().equals(GlobalState.basicTexts[18]) ? true : false;
   }

   private void popStack() {
      if (stackTop > 0) {
         // Restores the saved row, then clears its slot.
         listWidget.setSelected(stack[--stackTop]);
         stack[stackTop] = 0;
      } else {
         stackTop = 0;
      }

   }

   private void startSlide(boolean fromLeft) {
      GlobalState.frameDirty = true;
      // Copies the current list so it can be painted sliding out, except on device profile 2,
      // where only the new list slides.
      if (GlobalState.deviceProfile != 2) {
         outgoingList = new ListView(listWidget);
      }

      sliding = true;
      slideOffset = 0;
      slideFromLeft = fromLeft;
   }

   public final ListView getWidget() {
      return listWidget;
   }

   private void clearState() {
      repeatKey = releasedKey = queuedKey = heldKey = holdTicks = 0;
   }

   public final void startLoading(boolean showProgress) {
      // Without showProgress, loadState is left as it was, so no loading overlay appears.
      if (showProgress) {
         loadState = -1;
      }

      worker = new Thread(new ConnectTask(this, showProgress));
      if (worker != null) {
         // 10 is Thread.MAX_PRIORITY.
         worker.setPriority(10);
         worker.start();
      }

   }

   public final boolean isIdle() {
      return loadState != -2 ? false : true;
   }

   public final boolean isFailed() {
      return loadState == -3 ? true : false;
   }

   /**
    * Static accessors that let other classes reach this screen's private state.
    */
   static CategoryLoader getDataSource(NetworkListScreen screen) {
      return screen.dataSource;
   }

   static void setLoaded(NetworkListScreen screen, boolean loaded) {
      screen.loaded = loaded;
   }

   static void setLoadState(NetworkListScreen screen, int loadState) {
      screen.loadState = loadState;
   }

   static int getMode(NetworkListScreen screen) {
      return screen.mode;
   }

   static void setListWidget(NetworkListScreen screen, ListView listWidget) {
      screen.listWidget = listWidget;
   }

   static ListView getListWidget(NetworkListScreen screen) {
      return screen.listWidget;
   }

   static void setStack(NetworkListScreen screen, int[] stack) {
      screen.stack = stack;
   }

   static void resetStackTop(NetworkListScreen screen, int stackTop) {
      screen.stackTop = 0;
   }

   static void showTopList(NetworkListScreen screen, int mode) {
      screen.rebuildList(MODE_TOP);
   }

   static Thread getWorker(NetworkListScreen screen) {
      return screen.worker;
   }

}
