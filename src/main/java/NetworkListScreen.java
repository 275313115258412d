import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// Category list screen whose entries are fetched over the network
public final class NetworkListScreen {
   private int screenWidth = GlobalState.displayWidth;
   private int screenHeight = GlobalState.displayHeight;
   private ListView listWidget;
   private ListView slidePanel;
   private CategoryLoader dataSource;
   private static final int MODE_TOP = 1;
   private static final int MODE_CATEGORY = 2;
   private int mode;
   private int[] stack;
   private int stackTop;
   private boolean loaded;
   private int frameIndex;
   private int pendingAction;
   private int queuedAction;
   private int savedPending;
   private int lastPending;
   private int pendingTicks;
   private int loadState;
   private Thread worker;
   private boolean sliding;
   private boolean slideLeft;
   private int slideOffset;

   public NetworkListScreen() {
      dataSource = new CategoryLoader();
      loadState = -2;
   }

   public final void init() {
      if (mode == 0) {
         listWidget = new ListView(SkinLoader.listItemValues[8], SkinLoader.listItemValues[9], SkinLoader.listItemValues[10]);
         listWidget.startScroll(10, 2);
         stack = new int[3];
         loaded = dataSource.loadCache();
         setMode(MODE_TOP);
      }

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

   public final void drawBackground(Graphics graphics, boolean hasBackground) {
      if (GlobalState.backgroundMode == 0) {
         if (GlobalState.singerImageLoader.getImage() != null) {
            graphics.drawImage(GlobalState.singerImageLoader.getImage(), 0, 0, 20);
         } else if (SkinLoader.customBackground != null) {
            graphics.drawImage(SkinLoader.customBackground, 0, 0, 20);
         } else if (SkinLoader.defaultBackground != null) {
            graphics.drawImage(SkinLoader.defaultBackground, screenWidth, screenHeight, 40);
         }
      } else if (SkinLoader.defaultBackground != null) {
         graphics.drawImage(SkinLoader.defaultBackground, screenWidth, screenHeight, 40);
      }

      if (!hasBackground && GlobalState.tintTile != null) {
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

   public final void drawScreen(Graphics graphics, boolean hasBackground) {
      graphics.setClip(0, 0, screenWidth, screenHeight);
      if (hasBackground && GlobalState.tintTile != null) {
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

      if (sliding) {
         graphics.translate(slideOffset, 0);
         if (slidePanel != null) {
            slidePanel.paint(graphics, SkinLoader.listItemValues[5], SkinLoader.listItemValues[6], SkinLoader.listItemValues[7], SkinLoader.listItemValues[8], true, null);
         }

         int translateX = slideLeft ? SkinLoader.listItemValues[5] - GlobalState.displayWidth : SkinLoader.listItemValues[5] + GlobalState.displayWidth;
         listWidget.paint(graphics, translateX, SkinLoader.listItemValues[6], SkinLoader.listItemValues[7], SkinLoader.listItemValues[8], true, null);
         graphics.translate(-graphics.getTranslateX(), 0);
      } else {
         listWidget.paint(graphics, SkinLoader.listItemValues[5], SkinLoader.listItemValues[6], SkinLoader.listItemValues[7], SkinLoader.listItemValues[8], GlobalState.fullRepaint, null);
      }

      // Loading / error dialog overlay
      int modalX = 0;
      int modalY = 0;
      int iconY = 0;
      int iconGap = 0;
      String loadingText = "";
      modalX = screenWidth - SkinLoader.dialogBg.getWidth() >> 1;
      modalY = screenHeight - SkinLoader.dialogBg.getHeight() >> 1;
      if (loadState == -1) {
         loadingText = "联网获取列表...";
         CommonUtils.drawImage(SkinLoader.dialogBg, modalX, modalY, graphics);
         graphics.setColor(16777215);
         graphics.setFont(SkinLoader.fonts[SkinLoader.messageBoxValues[0]]);
         graphics.drawString(loadingText, screenWidth / 2, modalY + 60, 33);
         iconY = 45;
         if (frameIndex > 17) {
            frameIndex = 0;
         }

         for (iconGap = 0; iconGap < 8; iconGap++) {
            graphics.drawImage(
               GlobalState.loadingIcons[Integer.parseInt(GlobalState.loadingFrames[frameIndex / 2].substring(iconGap, iconGap + 1))],
               iconY,
               modalY + 90,
               17
            );
            iconY += 22;
         }

         frameIndex++;
      } else if (loadState == -3) {
         frameIndex = 0;
         loadingText = "获取数据失败!";
      } else {
         frameIndex = 0;
      }

      if (loadState != -2 && loadState != -1) {
         CommonUtils.drawImage(SkinLoader.dialogBg, modalX, modalY, graphics);
         graphics.setColor(16777215);
         graphics.setFont(SkinLoader.fonts[SkinLoader.messageBoxValues[0]]);
         graphics.drawString(loadingText, screenWidth / 2, screenHeight / 2, 33);
      }
   }

   public final void update() {
      if (queuedAction != 0) {
         handleKey(queuedAction);
         queuedAction = 0;
      }

      if (pendingAction != 0) {
         if (pendingTicks++ > GlobalState.longPressTicks) {
            lastPending = pendingAction;
            pendingAction = 0;
         }
      } else if (savedPending != 0) {
         savedPending = 0;
      } else if (lastPending != 0) {
         if (lastPending == -1) {
            listWidget.movePrevious();
         } else if (lastPending == -2) {
            listWidget.moveNext();
         }
      }

      for(; sliding; ) {
         int width = SkinLoader.listbarBg.getWidth();
         if (slideLeft) {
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
         ((Canvas)KuGouPlayer.mainCanvas).repaint();
         ((Canvas)KuGouPlayer.mainCanvas).serviceRepaints();
      }

      if (slidePanel != null) {
         slidePanel.clear();
         slidePanel = null;
      }

      if (!isIdle()) {
         GlobalState.fullRepaint = true;
      }
   }

   private void handleKey(int key) {
      if (loadState == -1) {
         if (key == -7) {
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
         if (key == -6) {
            loadState = -2;
            GlobalState.fullRepaint = true;
         }
      } else if (key == -1) {
         listWidget.movePrevious();
      } else if (key == -2) {
         listWidget.moveNext();
      } else {
         int selectedContent;
         switch(mode) {
            case MODE_TOP:
               if (key != -6 && key != -5) {
                  if (key == -7) {
                     GlobalState.onlineListsShown = false;
                     stack = new int[3];
                     stackTop = 0;
                     KuGouPlayer.mainCanvas.setScreen(4);
                  }
               } else if (hasSelection()) {
                  selectedContent = listWidget.getSelected();
                  if (stackTop < 3) {
                     stack[stackTop++] = selectedContent;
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
               if (key != -6 && key != -5) {
                  if (key == -7) {
                     setMode(MODE_TOP);
                     popStack();
                  }
               } else if (hasSelection()) {
                  try {
                     if (GlobalState.askBeforeConnect) {
                        GlobalState.pendingConnectAction = 0;
                        GlobalState.pendingAdTarget = listWidget.getSelectedItem().getId();
                        GlobalState.noticeQueue.addPreset(14);
                        return;
                     }

                     ApiUrls.openAdUrl(listWidget.getSelectedItem().getId());
                  } catch (Exception e) {
                     GlobalState.noticeQueue.addPreset(9);
                  }
               } else {
                  setMode(MODE_TOP);
                  popStack();
               }
         }
      }

   }

   protected final void setPending(int k) {
      queuedAction = k;
      pendingAction = k;
      pendingTicks = 0;
      lastPending = 0;
   }

   protected final void commitPending() {
      if (pendingTicks < GlobalState.longPressTicks) {
         savedPending = pendingAction;
      }

      lastPending = pendingTicks = pendingAction = 0;
   }

   public final void setMode(int e) {
      if (e != mode) {
         rebuildList(e);
         mode = e;
         GlobalState.fullRepaint = true;
      }
   }

   private void rebuildList(int i) {
      switch(i) {
         case MODE_TOP:
            startSlide(true);
            break;
         case MODE_CATEGORY:
            startSlide(false);
      }

      listWidget.setNumbered(true);
      switch(i) {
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
              int selectedIndex = listWidget.getSelected() - 1;
              listWidget.clear();
              String[] names = dataSource.getSubNames(selectedIndex);
              String[] values = dataSource.getSubValues(selectedIndex);
              if (names != null && values != null) {
                  int count = names.length;
                  for (int i1 = 0; i1 < count; ++i1) {
                      String label = names[i1];
                      String key;
                      int sep = label.indexOf(':');
                      if (sep < 0) {
                          key = label;
                          label = "";
                      } else {
                          key = label.substring(0, sep);
                          label = label.substring(sep + 1);
                      }
                      listWidget.add(new ListItem(key, label, values[i1]));
                  }
              }
              break;
      }

      listWidget.insert(new ListItem(GlobalState.basicTexts[18], null, null, null, null, null, new IconLabel(SkinLoader.backListIcon), null), 0);
      listWidget.setSelected(1);
   }

   private boolean hasSelection() {
      return listWidget.size() > 0 && !listWidget.getSelectedItem().getTitle().equals(GlobalState.basicTexts[18]) ? true : false;
   }

   private void popStack() {
      if (stackTop > 0) {
         listWidget.setSelected(stack[--stackTop]);
         stack[stackTop] = 0;
      } else {
         stackTop = 0;
      }

   }

   private void startSlide(boolean p) {
      GlobalState.frameDirty = true;
      if (GlobalState.deviceProfile != 2) {
         slidePanel = new ListView(listWidget);
      }

      sliding = true;
      slideOffset = 0;
      slideLeft = p;
   }

   public final ListView getWidget() {
      return listWidget;
   }

   private void clearState() {
      lastPending = savedPending = queuedAction = pendingAction = pendingTicks = 0;
   }

   public final void startLoading(boolean z1) {
      if (z1) {
         loadState = -1;
      }

      worker = new Thread(new ConnectTask(this, z1));
      if (worker != null) {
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
