/*
 * Drives the music library browser: it builds paged lists from a MusicLibrary, turns key presses
 * into navigation and playback, answers popup menu actions, and paints the lists with a sliding
 * page transition. show() must run first; it creates the lists and enters the home page, and later
 * calls reload the current page. Keys are recorded by queueKey/releaseKey and acted on once per
 * tick in update(), which routes them to the playlist chooser, the folder dialog, the popup menu
 * or the current page. setPage/loadPage rebuild mainList from the model. Row 0 of every song list
 * is a back row, so song i sits at row i + 1. Much state is shared through GlobalState flags such
 * as popupMenu, playlistChoiceOpen, folderDialogOpen and fullRepaint.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class PlaylistScreen implements ResultListener {
   /**
    * Page to return to when the check-box page 9 is left; songAt and listForPage read this page's
    * source while page 9 is shown.
    */
   private int previousPage;
   /**
    * Set by menu action 110 while songs are being picked for favourites; loadPageMenu then offers
    * favouritesPickMenu on page 9, and the 9-page back key clears it.
    */
   public boolean inSelection;
   /**
    * Armed when a popup node with one fixed title is entered; the next "into" result then adds
    * every checked song to the playlist named by the chosen node. Any key that arrives while the
    * popup is closed disarms it.
    */
   private boolean awaitingJoin;
   SongEditForm editor;
   /**
    * Records whether playback was running before the tag editor paused the current song, so the
    * editor's listener can tell whether to resume.
    */
   boolean restorePlayback = false;
   /**
    * Check-box list shown on page 9; it is created once in show() and kept across later show()
    * calls.
    */
   ListPanel songList;
   private MusicLibrary model;
   private int width;
   private int height;
   /**
    * Stays 0 until the first show(), which is how show() tells a first call from a return to this
    * screen.
    */
   private int currentPage;
   private ListView mainList;
   /**
    * Snapshot of mainList taken when a slide starts, painted beside the incoming list and cleared
    * at the end of the update() that finishes the slide.
    */
   private ListView outgoingList;
   /**
    * Key of the list on screen: a playlist path on page 5 and favourites, an artist or folder name
    * on pages 4 and 6, or a marker string for all, short and recent songs. It is compared with
    * GlobalState.currentListName to find whether the player uses this list.
    */
   private String currentListKey;
   /**
    * Set while page 4 shows one artist's songs instead of the artist index; inPlaylistView and
    * inFolderView do the same for pages 5 and 6.
    */
   private boolean inArtistView;
   private boolean inPlaylistView;
   private boolean inFolderView;
   private PathNavigator folderDialog;
   private ChoiceMenu playlistChoice;
   /**
    * Home page row titles, read once per process from the language file and shared by all
    * instances.
    */
   private static String[] homeTitles;
   /**
    * Selected rows saved on each drill-in, at most three deep, so going back restores the earlier
    * highlight.
    */
   private int[] history;
   private int historyCount;
   /**
    * Key still held since queueKey; once it has been held longer than GlobalState.longPressTicks
    * ticks it moves to repeatKey.
    */
   private int heldKey;
   /**
    * Press waiting for the next update() tick; cleared after it is handled so each press acts
    * exactly once.
    */
   private int queuedKey;
   private int releasedKey;
   private int repeatKey;
   /**
    * Repeat key that was active at the last release; update() uses it to re-arm the page tip for
    * the next long hold.
    */
   private int lastRepeatKey;
   private int holdTicks;
   private boolean sliding;
   private boolean slideFromLeft;
   private int slideOffset;
   /**
    * Quick-press tracking: recentPress and ticksSincePress form a window of a few ticks, and
    * quickPressCount counts presses inside it.
    */
   private boolean recentPress;
   private int quickPressCount;
   private int ticksSincePress;
   private boolean pageTipShown;

   /**
    * Copies the display size at construction, so later changes to GlobalState.displayWidth or
    * displayHeight do not change width or height here.
    */
   public PlaylistScreen(MusicLibrary model) {
      this.model = model;
      this.width = GlobalState.displayWidth;
      this.height = GlobalState.displayHeight;
   }

   /**
    * The first call builds mainList and songList, starts their text scrolling and enters page 1;
    * later calls rebuild the current page without a slide. Both paths then force a full repaint,
    * highlight the playing song and drop any half-handled key state.
    */
   public final void show() {
      if(homeTitles == null) {
         // Loaded lazily and kept in a static field, so the file is read at most once even if
         // several screens exist.
         homeTitles = SkinLoader.readDelimitedLines("lang/list.txt", '\r');
      }

      // The popup menu is shared; re-registering here makes sure menu results reach this screen
      // rather than the one shown before.
      GlobalState.popupMenu.setListener(this);
      if(this.currentPage == 0) {
         this.mainList = new ListView(SkinLoader.listItemValues[8], SkinLoader.listItemValues[9], SkinLoader.listItemValues[10]);
         if(this.songList == null) {
            this.songList = new ListPanel(SkinLoader.listItemValues[8], SkinLoader.listItemValues[9], SkinLoader.listItemValues[10]);
         }

         this.mainList.startScroll(10, 2);
         this.songList.enableTextScroll(10, 2);
         this.history = new int[3];
         // currentPage is still 0 here, so setPage sees a different page and loads it; loadPage
         // skips the slide because the old page is 0.
         this.setPage(1);
      } else {
         // A later show() keeps the page and drill-in flags and only rebuilds the rows, with no
         // slide animation.
         this.loadPage(this.currentPage, false);
      }

      GlobalState.fullRepaint = true;
      this.updateSelection();
      this.resetInput();
   }

   /**
    * Chooses the popup menu for a page. Home always gets libraryMenu. When the back row (index 0)
    * is highlighted, only pages 2, 3 and 9 get their own page-level menus. Otherwise the choice
    * follows the page and, on pages 4 to 6, whether a sublist is open. Page 9 builds its menu from
    * playlist titles.
    */
   private void loadPageMenu(int page) {
      if(page != 1) {
         if(this.mainList.getSelected() == 0) {
            if(page == 2) {
               GlobalState.popupMenu.loadData(GlobalState.allSongsMenu, SkinLoader.popMenuValues[0]);
               return;
            }

            if(page == 3) {
               GlobalState.popupMenu.loadData(GlobalState.favouritesMenu, SkinLoader.popMenuValues[0]);
               return;
            }

            if(page == 9) {
               Vector names = this.model.getPlaylistNames();
               int count = 0;
               int slot = 1;
               if(names != null) {
                  count = names.size();
               }

               // One title per playlist plus a fixed first entry; onResult maps branch index 0 to
               // the favourites file. Names are added newest-last first, so names [a, b] give
               // titles [first, b, a].
               String[] titles = new String[count + 1];
               titles[0] = "\u0418\u0437\u0431\u0440\u0430\u043d\u043d\u043e\u0435";

               for(int index = count - 1; index >= 0; --index) {
                  titles[slot++] = CommonUtils.getBaseName((String)names.elementAt(index));
               }

               // Page 9 has three menu variants: picking for favourites, multi-select that came
               // from favourites or a playlist (pages 3 or 5, which offer removal from a list),
               // and multi-select from any other page.
               if(this.inSelection) {
                  GlobalState.popupMenu.buildMenu(titles, GlobalState.favouritesPickMenu, 100, SkinLoader.popMenuValues[0]);
                  return;
               }

               if(this.previousPage == 5 || this.previousPage == 3) {
                  GlobalState.popupMenu.buildMenu(titles, GlobalState.listMultiSelectMenu, 100, SkinLoader.popMenuValues[0]);
                  return;
               }

               GlobalState.popupMenu.buildMenu(titles, GlobalState.multiSelectMenu, 100, SkinLoader.popMenuValues[0]);
               return;
            }

            GlobalState.popupMenu.loadData(GlobalState.libraryMenu, SkinLoader.popMenuValues[0]);
            return;
         }

         if(page == 5) {
            if(this.inPlaylistView) {
               GlobalState.popupMenu.loadData(GlobalState.playlistSongMenu, SkinLoader.popMenuValues[0]);
               return;
            }

            // On the playlist overview the last row is the create-new entry titled basicTexts[0];
            // every other row is an existing playlist and gets myListsMenu.
            if(!this.mainList.getSelectedItem().getTitle().equals(GlobalState.basicTexts[0])) {
               GlobalState.popupMenu.loadData(GlobalState.myListsMenu, SkinLoader.popMenuValues[0]);
               return;
            }

            GlobalState.popupMenu.loadData(GlobalState.libraryMenu, SkinLoader.popMenuValues[0]);
            return;
         }

         if(page == 7) {
            GlobalState.popupMenu.loadData(GlobalState.shortSongsMenu, SkinLoader.popMenuValues[0]);
         } else if(page == 8) {
            GlobalState.popupMenu.loadData(GlobalState.recentSongsMenu, SkinLoader.popMenuValues[0]);
         } else if(page == 3) {
            GlobalState.popupMenu.loadData(GlobalState.favouritesSongMenu, SkinLoader.popMenuValues[0]);
         } else if(page == 2) {
            GlobalState.popupMenu.loadData(GlobalState.allSongsSongMenu, SkinLoader.popMenuValues[0]);
         } else if(page == 9) {
            Vector names = this.model.getPlaylistNames();
            int count = 0;
            int slot = 1;
            if(names != null) {
               count = names.size();
            }

            String[] titles = new String[count + 1];
            titles[0] = "\u0418\u0437\u0431\u0440\u0430\u043d\u043d\u043e\u0435";

            for(int index = count - 1; index >= 0; --index) {
               titles[slot++] = CommonUtils.getBaseName((String)names.elementAt(index));
            }

            if(this.inSelection) {
               GlobalState.popupMenu.buildMenu(titles, GlobalState.favouritesPickMenu, 100, SkinLoader.popMenuValues[0]);
               return;
            }

            if(this.previousPage == 5 || this.previousPage == 3) {
               GlobalState.popupMenu.buildMenu(titles, GlobalState.listMultiSelectMenu, 100, SkinLoader.popMenuValues[0]);
               return;
            }

            GlobalState.popupMenu.buildMenu(titles, GlobalState.multiSelectMenu, 100, SkinLoader.popMenuValues[0]);
            return;
         } else {
            // Pages 4 and 6 land here. At the top level, the artist or folder index gets
            // libraryMenu; inside an artist, playlist or folder it gets nestedListMenu.
            if(!this.inArtistView && !this.inPlaylistView && !this.inFolderView) {
               GlobalState.popupMenu.loadData(GlobalState.libraryMenu, SkinLoader.popMenuValues[0]);
               return;
            }

            GlobalState.popupMenu.loadData(GlobalState.nestedListMenu, SkinLoader.popMenuValues[0]);
         }
      } else {
         GlobalState.popupMenu.loadData(GlobalState.libraryMenu, SkinLoader.popMenuValues[0]);
      }

   }

   /**
    * Clears pending key state and closes the popup, so no key or open menu carries over when this
    * screen returns.
    */
   public final void hide() {
      this.resetInput();
      GlobalState.popupMenu.setEnabled(false);
   }

   /**
    * Picks one background in priority order: singer image, custom skin image, default skin image
    * anchored to the bottom-right corner. When backgroundMode is not 0 only the default image is
    * used. The tint tile is drawn here only when overlayTile is false; paintContent draws it when
    * true, so one call per frame with the same flag draws it exactly once.
    */
   public final void paintBackground(Graphics graphics, boolean overlayTile) {
      if(GlobalState.backgroundMode == 0) {
         if(GlobalState.singerImageLoader.getImage() != null) {
            graphics.drawImage(GlobalState.singerImageLoader.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
         } else if(SkinLoader.customBackground != null) {
            graphics.drawImage(SkinLoader.customBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
         } else if(SkinLoader.defaultBackground != null) {
            graphics.drawImage(SkinLoader.defaultBackground, this.width, this.height, Graphics.BOTTOM | Graphics.RIGHT);
         }
      } else if(SkinLoader.defaultBackground != null) {
         graphics.drawImage(SkinLoader.defaultBackground, this.width, this.height, Graphics.BOTTOM | Graphics.RIGHT);
      }

      if(!overlayTile && GlobalState.tintTile != null) {
         ImageUtils.tileImage(graphics, GlobalState.tintTile, SkinLoader.maskValues[2], SkinLoader.maskValues[3], GlobalState.maskTileRows, GlobalState.maskTileCols, 16, 20, SkinLoader.maskValues[2], SkinLoader.maskValues[3], SkinLoader.maskValues[4], SkinLoader.maskValues[5]);
      }

   }

   /**
    * Resets the clip to the full screen first, so clipping left by the background or dialog
    * painters does not cut the lists.
    */
   public final void paintContent(Graphics graphics, boolean overlayTile) {
      graphics.setClip(0, 0, this.width, this.height);
      if(overlayTile && GlobalState.tintTile != null) {
         ImageUtils.tileImage(graphics, GlobalState.tintTile, SkinLoader.maskValues[2], SkinLoader.maskValues[3], GlobalState.maskTileRows, GlobalState.maskTileCols, 16, 20, SkinLoader.maskValues[2], SkinLoader.maskValues[3], SkinLoader.maskValues[4], SkinLoader.maskValues[5]);
      }

      // During a slide both lists are painted under one horizontal translation of slideOffset. The
      // outgoing list stays at its usual x and the incoming list sits one display width to the
      // left or right of it, so moving the offset carries one out and the other in.
      if(this.sliding) {
         graphics.translate(this.slideOffset, 0);
         if(this.outgoingList != null) {
            this.outgoingList.paint(graphics, SkinLoader.listItemValues[5], SkinLoader.listItemValues[6], SkinLoader.listItemValues[7], SkinLoader.listItemValues[8], true, this.model);
         }

         // the incoming list is drawn one screen width beside the outgoing one
         int listX;
         if(this.slideFromLeft) {
            listX = SkinLoader.listItemValues[5] - GlobalState.displayWidth;
         } else {
            listX = GlobalState.displayWidth + SkinLoader.listItemValues[5];
         }

         // Page 9 shows the check-box songList in place of mainList, both while sliding and at
         // rest.
         if(this.currentPage == 9) {
            this.songList.paint(graphics, listX, SkinLoader.listItemValues[6], SkinLoader.listItemValues[7], SkinLoader.listItemValues[8]);
         } else {
            this.mainList.paint(graphics, listX, SkinLoader.listItemValues[6], SkinLoader.listItemValues[7], SkinLoader.listItemValues[8], true, this.model);
         }

         // Cancels the whole horizontal translation, not just slideOffset, so later painting
         // starts again at x = 0.
         graphics.translate(-graphics.getTranslateX(), 0);
      } else if(this.currentPage == 9) {
         this.songList.paint(graphics, SkinLoader.listItemValues[5], SkinLoader.listItemValues[6], SkinLoader.listItemValues[7], SkinLoader.listItemValues[8]);
      } else {
         // At rest, mainList repaints fully only when GlobalState.fullRepaint is set; while
         // sliding it is always painted in full because every row moves.
         this.mainList.paint(graphics, SkinLoader.listItemValues[5], SkinLoader.listItemValues[6], SkinLoader.listItemValues[7], SkinLoader.listItemValues[8], GlobalState.fullRepaint, this.model);
      }

   }

   public final void paintDialog(Graphics graphics) {
      if(this.folderDialog != null) {
         this.folderDialog.paint(graphics, SkinLoader.fileSelectBoxValues[4], SkinLoader.fileSelectBoxValues[5], SkinLoader.fileSelectBoxValues[13]);
      }

   }

   /**
    * Draws the dialog background and, if the playlist chooser is open, its title and entries. The
    * clip is then reset to the full screen so the two toolbar icons at the bottom are not cut. The
    * right icon is placed with the same margin from the right edge as the left icon has from the
    * left.
    */
   public final void paintMenu(Graphics graphics) {
      CommonUtils.drawImage(SkinLoader.dialogBg, SkinLoader.fileSelectBoxValues[4], SkinLoader.fileSelectBoxValues[5], graphics);
      if(this.playlistChoice != null) {
         graphics.setColor(SkinLoader.fileSelectBoxValues[1]);
         graphics.drawString(this.playlistChoice.getTitle(), SkinLoader.fileSelectBoxValues[6], SkinLoader.fileSelectBoxValues[7], SkinLoader.fileSelectBoxValues[8]);
         this.playlistChoice.paint(SkinLoader.fileSelectBoxValues[9], SkinLoader.fileSelectBoxValues[10], SkinLoader.fileSelectBoxValues[11], SkinLoader.fileSelectBoxValues[12], graphics);
      }

      graphics.setClip(0, 0, GlobalState.displayWidth, GlobalState.displayHeight);
      graphics.drawImage(SkinLoader.toolbarIcons[1], SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], Graphics.TOP | Graphics.LEFT);
      graphics.drawImage(SkinLoader.toolbarIcons[2], this.width - SkinLoader.toolbarIcons[2].getWidth() - SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], Graphics.TOP | Graphics.LEFT);
   }

   /**
    * Highlights the playing song's row when the page shows the list the player is using.
    * currentPage - 2 gives the list type used by loadPage: page 2 → 0, 3 → 1, 8 → 6. The player's
    * index 4 becomes row 5 because of the back row.
    */
   public final void updateSelection() {
      if(this.currentPage != 1 && isCurrentPlaylist(this.currentListKey, this.currentPage - 2)) {
         this.mainList.setSelected(this.model.getCurrentIndex() + 1);
      }

   }

   public final void setSelection(int index) {
      this.mainList.setSelected(index);
   }

   /**
    * Called once per tick. It handles at most one queued press, then long-press repeat, then runs
    * any pending slide to its end, then ages the quick-press window. A queued press goes, in
    * order, to the playlist chooser, the folder dialog, up/down and paging keys, delete, the menu
    * key, the page handler when the popup is closed, and popup navigation when it is open.
    */
   public final void update() {
      // A long hold ended since the last tick, so the page tip may be shown again on the next long
      // hold.
      if(this.lastRepeatKey != 0) {
         this.pageTipShown = false;
         this.lastRepeatKey = 0;
      }

      if(this.queuedKey != 0) {
         int key = this.queuedKey;
         // A press made while the popup is closed means the join step was abandoned, so the next
         // "into" result is handled normally.
         if(!GlobalState.popupMenu.isEnabled()) {
            this.awaitingJoin = false;
         }

         if(GlobalState.playlistChoiceOpen) {
            if(key == -1) {
               this.playlistChoice.scrollUp();
            } else if(key == -2) {
               this.playlistChoice.scrollDown();
            } else if(key == -7) {
               this.playlistChoice = null;
               GlobalState.playlistChoiceOpen = false;
               GlobalState.fullRepaint = true;
            } else if(key == -6 || key == -5) {
               GlobalState.playlistChoiceOpen = false;
               GlobalState.fullRepaint = true;
               int chosen;
               // The chooser's last entry is the create-new one added by menu action 33, so it
               // opens the new-playlist form seeded with the highlighted song. Entry 0 stands for
               // favourites, and any other entry carries its playlist path as its value.
               if((chosen = this.playlistChoice.getSelectedIndex()) == this.playlistChoice.getCount() - 1) {
                  this.resetInput();
                  KuGouPlayer.mainCanvas.showNewPlaylistForm(GlobalState.basicTexts[1], this.songAt(this.mainList.getSelected() - 1));
               } else {
                  String playlist;
                  if(chosen == 0) {
                     playlist = GlobalState.storageRoot + "KuGou/mybestlist/" + GlobalState.favouritesFileName;
                  } else {
                     playlist = this.playlistChoice.getValue(chosen);
                  }

                  // Row - 1 gives the song index under the back row. The addition is made in
                  // memory first; busyDialog 3 shows the busy state while FileActionTask runs on
                  // its own thread for that playlist.
                  this.model.addToPlaylist(this.songAt(this.mainList.getSelected() - 1), playlist);
                  GlobalState.busyDialog = 3;
                  (new Thread(new FileActionTask(this, playlist))).start();
               }
            }
         } else if(GlobalState.folderDialogOpen) {
            if(key == -1) {
               this.folderDialog.scrollUp();
            } else if(key == -2) {
               this.folderDialog.scrollDown();
            } else if(key == -4) {
               this.folderDialog.enter();
            } else if(key == -3) {
               // goBack returns false once there is no level left to go back to, and only then is
               // the dialog closed and dropped.
               if(!this.folderDialog.goBack()) {
                  this.folderDialog = null;
                  GlobalState.folderDialogOpen = false;
                  GlobalState.fullRepaint = true;
               }
            } else if(key == -5) {
               // One confirm key serves two dialogs. When the folder was opened to add to
               // favourites, the chosen path is handed to LoadBestListTask. Otherwise the folder
               // is handed to PlayTask, the screen returns home and busyDialog 1 shows the busy
               // state.
               if(GlobalState.addFolderToFavourites) {
                  GlobalState.addFolderToFavourites = false;
                  GlobalState.folderDialogOpen = false;
                  GlobalState.fullRepaint = true;
                  GlobalState.chosenFolder = this.folderDialog.getSelectedPath();
                  (new Thread(new LoadBestListTask(this))).start();
               } else {
                  GlobalState.folderDialogOpen = false;
                  GlobalState.fullRepaint = true;
                  GlobalState.chosenFolder = this.folderDialog.getSelectedPath();
                  GlobalState.busyDialog = 1;
                  this.setPage(1);
                  (new Thread(new PlayTask(this))).start();
               }
            } else if(key == -6) {
               this.folderDialog.selectCurrent();
            } else if(key == -7) {
               // This key only moves the dialog to phase 3 and asks for a full repaint; it does
               // not close the dialog or drop folderDialog here.
               GlobalState.fullRepaint = true;
               GlobalState.folderDialogPhase = 3;
            }
         } else if(key == -1) {
            if(GlobalState.popupMenu.isEnabled()) {
               GlobalState.popupMenu.moveUp();
            } else if(this.currentPage == 9) {
               this.songList.scrollUp();
            } else {
               if(this.currentPage == 2 || this.currentPage == 3 || this.currentPage == 7 || this.currentPage == 8 || this.currentPage == 4 || this.currentPage == 5 || this.currentPage == 6 || this.currentPage == 9) {
                  ++this.quickPressCount;
                  this.recentPress = true;
                  this.ticksSincePress = 0;
               }

               this.mainList.movePrevious();
            }
         } else if(key == -2) {
            if(GlobalState.popupMenu.isEnabled()) {
               GlobalState.popupMenu.moveDown();
            } else if(this.currentPage == 9) {
               this.songList.scrollDown();
            } else {
               if(this.currentPage == 2 || this.currentPage == 3 || this.currentPage == 7 || this.currentPage == 8 || this.currentPage == 4 || this.currentPage == 5 || this.currentPage == 6 || this.currentPage == 9) {
                  ++this.quickPressCount;
                  this.recentPress = true;
                  this.ticksSincePress = 0;
               }

               this.mainList.moveNext();
            }
         } else if(key == Canvas.KEY_NUM1) {
            // key '1' jumps one page up
            if(!GlobalState.popupMenu.isEnabled()) {
               // Paging up on page 9 with half = visibleCount / 2. If the selection is past half,
               // the start point is clamped to count - half - 1 near the end, then moved up one
               // screen but not above half. Example: visible 7, count 30: 20 → 13, 28 → 26 - 7 =
               // 19, 5 → max(3, -2) = 3. A selection at or above half jumps to row 0.
               if(this.currentPage == 9) {
                  int half = this.songList.getVisibleCount() >> 1;
                  int selected;
                  if((selected = this.songList.getSelectedIndex()) > half) {
                     int target = selected >= this.songList.getCount() - half ? this.songList.getCount() - half - 1 : selected;
                     this.songList.setSelectedIndex(Math.max(half, target - this.songList.getVisibleCount()));
                     this.recentPress = true;
                     this.ticksSincePress = 0;
                  } else {
                     this.songList.setSelectedIndex(0);
                     this.recentPress = true;
                     this.ticksSincePress = 0;
                  }
               }

               // The same page-up rule for mainList on pages 2 to 8; the back row counts as a row,
               // so jumping to the top highlights it.
               if(this.currentPage == 2 || this.currentPage == 3 || this.currentPage == 7 || this.currentPage == 8 || this.currentPage == 4 || this.currentPage == 5 || this.currentPage == 6) {
                  int half = this.mainList.getVisibleCount() >> 1;
                  int selected;
                  if((selected = this.mainList.getSelected()) > half) {
                     int target = selected >= this.mainList.size() - half ? this.mainList.size() - half - 1 : selected;
                     this.mainList.setSelected(Math.max(half, target - this.mainList.getVisibleCount()));
                     this.recentPress = true;
                     this.ticksSincePress = 0;
                  } else {
                     this.mainList.setSelected(0);
                     this.recentPress = true;
                     this.ticksSincePress = 0;
                  }
               }
            }
         } else if(key == Canvas.KEY_NUM3) {
            // key '3' jumps one page down
            if(!GlobalState.popupMenu.isEnabled()) {
               // Paging down with half = visibleCount / 2: a selection below half is first raised
               // to half, then moved one screen down but not past count - half - 1. Example:
               // visible 7, count 30: 0 → 3 + 7 = 10, 24 → min(26, 31) = 26. A selection already
               // at or past 26 jumps to the last row, 29.
               if(this.currentPage == 9) {
                  int half = this.songList.getVisibleCount() >> 1;
                  int selected;
                  if((selected = this.songList.getSelectedIndex()) < this.songList.getCount() - half - 1) {
                     int target = selected < half ? half : selected;
                     this.songList.setSelectedIndex(Math.min(this.songList.getCount() - half - 1, target + this.songList.getVisibleCount()));
                     this.recentPress = true;
                     this.ticksSincePress = 0;
                  } else {
                     this.songList.setSelectedIndex(this.songList.getCount() - 1);
                     this.recentPress = true;
                     this.ticksSincePress = 0;
                  }
               }

               // The same page-down rule applied to mainList on pages 2 to 8.
               if(this.currentPage == 2 || this.currentPage == 3 || this.currentPage == 7 || this.currentPage == 8 || this.currentPage == 4 || this.currentPage == 5 || this.currentPage == 6) {
                  int half = this.mainList.getVisibleCount() >> 1;
                  int selected;
                  if((selected = this.mainList.getSelected()) < this.mainList.size() - half - 1) {
                     int target = selected < half ? half : selected;
                     this.mainList.setSelected(Math.min(this.mainList.size() - half - 1, target + this.mainList.getVisibleCount()));
                     this.recentPress = true;
                     this.ticksSincePress = 0;
                  } else {
                     this.mainList.setSelected(this.mainList.size() - 1);
                     this.recentPress = true;
                     this.ticksSincePress = 0;
                  }
               }
            }
         } else if(key == -8) {
            // Deletes the highlighted song only on list pages with the popup closed, and never
            // when the back row (row 0) is highlighted.
            if(!GlobalState.popupMenu.isEnabled() && (this.currentPage == 2 || this.currentPage == 3 || this.currentPage == 7 || this.currentPage == 8 || this.currentPage == 4 || this.currentPage == 5 || this.currentPage == 6 || this.currentPage == 9) && this.mainList.getSelected() > 0) {
               this.removeSong();
            }
         } else if(key == -6 && !GlobalState.popupMenu.isEnabled()) {
            // The menu is loaded and the frame redrawn before the popup is enabled;
            // contentInBuffer marks the page as already drawn behind the menu.
            this.loadPageMenu(this.currentPage);
            KuGouPlayer.mainCanvas.redraw();
            GlobalState.contentInBuffer = true;
            GlobalState.popupMenu.setEnabled(true);
         } else if(!GlobalState.popupMenu.isEnabled()) {
            switch(this.currentPage) {
            case 1:
               // Home rows map to pages by position: 0 all songs (2), 1 favourites (3), 2 short
               // songs (7), 3 artists (4), 4 playlists (5), 5 folders (6), 7 recent (8). Row 6
               // switches the canvas to screen 5. The row is saved first so coming back highlights
               // it again.
               if(key == -5) {
                  this.pushHistory(this.mainList.getSelected());
                  switch(this.mainList.getSelected()) {
                  case 0:
                     this.setPage(2);
                     break;
                  case 1:
                     this.setPage(3);
                     break;
                  case 2:
                     this.setPage(7);
                     break;
                  case 3:
                     this.setPage(4);
                     break;
                  case 4:
                     this.setPage(5);
                     break;
                  case 5:
                     this.setPage(6);
                     break;
                  case 6:
                     KuGouPlayer.mainCanvas.setScreen(5);
                     break;
                  case 7:
                     this.setPage(8);
                     break;
                  default:
                     break;
                  }
               }
               break;
            case 2:
               // Back returns home and restores the home row saved when this page was entered.
               if(key == -7) {
                  this.setPage(1);
                  this.popHistory();
                  break;
               }

               if(key == -5) {
                  // hasItemSelected is false on the back row or an empty list, so confirming there
                  // acts as back. Otherwise the song plays from list type 0.
                  if(this.hasItemSelected()) {
                     this.playSelectedSong(this.currentListKey, 0);
                     break;
                  }

                  this.setPage(1);
                  this.popHistory();
               }
               break;
            case 3:
               if(key == -7) {
                  this.setPage(1);
                  this.popHistory();
                  break;
               }

               if(key == -5) {
                  if(this.hasItemSelected()) {
                     this.playSelectedSong(this.currentListKey, 1);
                     break;
                  }

                  this.setPage(1);
                  this.popHistory();
               }
               break;
            case 4:
            case 6:
               // Pages 4 and 6 have two levels. At the index level, confirming stores the artist
               // or folder name as the list key and reloads; since the page number stays the same,
               // loadPage picks the slide from the drill-in flag.
               if(!this.inArtistView && !this.inFolderView) {
                  if(key == -5) {
                     if(this.hasItemSelected()) {
                        if(this.currentPage == 4) {
                           this.inArtistView = true;
                        } else {
                           this.inFolderView = true;
                        }

                        this.currentListKey = this.mainList.getSelectedItem().getTitle();
                        this.pushHistory(this.mainList.getSelected());
                        this.reloadPage();
                        break;
                     }

                     this.setPage(1);
                     this.popHistory();
                     break;
                  }

                  if(key == -7) {
                     this.setPage(1);
                     this.popHistory();
                  }
                  break;
               }

               // Inside an artist or folder, back clears the flag so reloadPage rebuilds the
               // index, then restores the highlighted index row.
               if(key == -7) {
                  if(this.currentPage == 4) {
                     this.inArtistView = false;
                  } else {
                     this.inFolderView = false;
                  }

                  this.reloadPage();
                  this.popHistory();
                  break;
               }

               if(key == -5) {
                  if(this.hasItemSelected()) {
                     // Artist songs play as list type 2 and folder songs as list type 4, matching
                     // the types set in loadPage.
                     this.playSelectedSong(this.currentListKey, this.currentPage == 4 ? 2 : 4);
                     break;
                  }

                  if(this.currentPage == 4) {
                     this.inArtistView = false;
                  } else {
                     this.inFolderView = false;
                  }

                  this.reloadPage();
                  this.popHistory();
               }
               break;
            case 5:
               if(this.inPlaylistView) {
                  if(key == -7) {
                     this.inPlaylistView = false;
                     this.reloadPage();
                     this.popHistory();
                     break;
                  }

                  if(key == -5) {
                     if(this.hasItemSelected()) {
                        this.playSelectedSong(this.currentListKey, 3);
                        break;
                     }

                     this.inPlaylistView = false;
                     this.reloadPage();
                     this.popHistory();
                  }
                  break;
               }

               if(key == -7) {
                  this.setPage(1);
                  this.popHistory();
                  break;
               }

               // the last entry of the playlist overview creates a new playlist
               if(this.mainList.getSelected() == this.mainList.size() - 1) {
                  if(key == -5) {
                     if(this.model.playlists.size() >= 50) {
                        GlobalState.noticeQueue.addItem(new ScrollablePanel("\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f", "\u041f\u043b\u0435\u0439\u043b\u0438\u0441\u0442", "\u041e\u043f\u0440\u0435\u0434\u0435\u043b\u0438\u0442\u044c", null, 26));
                        break;
                     }

                     this.resetInput();
                     KuGouPlayer.mainCanvas.showNewPlaylistForm(GlobalState.basicTexts[1], null);
                  }
                  break;
               }

               if(key == -5) {
                  if(this.hasItemSelected()) {
                     this.inPlaylistView = true;
                     // The row's id holds the playlist's full name from loadPage. A name without
                     // the storage root and playlist directory prefix is given it, so the key
                     // matches the model's playlist keys.
                     this.currentListKey = this.mainList.getSelectedItem().getId();
                     if(!this.currentListKey.startsWith(GlobalState.storageRoot + "KuGou/kugouplaylist/")) {
                        this.currentListKey = GlobalState.storageRoot + "KuGou/kugouplaylist/" + this.currentListKey;
                     }

                     this.pushHistory(this.mainList.getSelected());
                     this.reloadPage();
                     break;
                  }

                  this.setPage(1);
                  this.popHistory();
               }
               break;
            case 7:
               if(key == -7) {
                  this.setPage(1);
                  this.popHistory();
                  break;
               }

               if(key == -5) {
                  if(this.hasItemSelected()) {
                     this.playSelectedSong(this.currentListKey, 5);
                     break;
                  }

                  this.setPage(1);
                  this.popHistory();
               }
               break;
            case 8:
               if(key == -7) {
                  this.setPage(1);
                  this.popHistory();
                  break;
               }

               if(key == -5) {
                  if(this.hasItemSelected()) {
                     this.playSelectedSong(this.currentListKey, 6);
                     break;
                  }

                  this.setPage(1);
                  this.popHistory();
               }
               break;
            case 9:
               if(key == -5) {
                  // On page 9 confirm toggles the highlighted check box; back leaves selection
                  // mode for the page that opened it.
                  this.songList.getSelectedItem().setSelected(!this.songList.getSelectedItem().isSelected());
                  break;
               }

               if(key == -7) {
                  this.inSelection = false;
                  this.setPage(this.previousPage);
               }
               break;
            default:
               break;
            }
         } else if(key != -5 && key != -6) {
            // With the popup open, one key enters a submenu only when the node has children, and
            // another steps back one level.
            if(key == -4 && GlobalState.popupMenu.getCurrent().getChildCount() > 0) {
               GlobalState.popupMenu.enter();
            } else if(key == -3) {
               GlobalState.popupMenu.back();
            }
         } else {
            MenuNode node = GlobalState.popupMenu.getCurrent();
            // Confirm first tries to enter the node; only when enter() returns false and the node
            // is checkable is its mark toggled.
            if(!GlobalState.popupMenu.enter() && node.isCheckable()) {
               GlobalState.popupMenu.toggleMark();
            }
         }

         this.queuedKey = 0;
      }

      // a key held longer than the repeat delay turns into a repeating command
      if(this.heldKey != 0) {
         if(this.holdTicks++ > GlobalState.longPressTicks) {
            this.repeatKey = this.heldKey;
            this.heldKey = 0;
         }
      } else if(this.releasedKey != 0) {
         this.releasedKey = 0;
      } else if(this.repeatKey != 0) {
         int key = this.repeatKey;
         if(GlobalState.playlistChoiceOpen) {
            if(key == -1) {
               this.playlistChoice.scrollUp();
            } else if(key == -2) {
               this.playlistChoice.scrollDown();
            }
         } else if(GlobalState.folderDialogOpen) {
            if(key == -1) {
               this.folderDialog.scrollUp();
            } else if(key == -2) {
               this.folderDialog.scrollDown();
            }
         } else if(key == -1) {
            if(GlobalState.popupMenu.isEnabled()) {
               GlobalState.popupMenu.moveUp();
            } else {
               if(this.currentPage == 2 || this.currentPage == 3 || this.currentPage == 7 || this.currentPage == 8 || this.currentPage == 4 || this.currentPage == 5 || this.currentPage == 6 || this.currentPage == 9) {
                  this.recentPress = true;
                  this.ticksSincePress = 0;
                  if(!this.pageTipShown) {
                     this.pageTipShown = true;
                     Notifier.show(GlobalState.tipTexts[12]);
                  }
               }

               this.mainList.movePrevious();
            }
         } else if(key == -2) {
            if(GlobalState.popupMenu.isEnabled()) {
               GlobalState.popupMenu.moveDown();
            } else {
               if(this.currentPage == 2 || this.currentPage == 3 || this.currentPage == 7 || this.currentPage == 8 || this.currentPage == 4 || this.currentPage == 5 || this.currentPage == 6 || this.currentPage == 9) {
                  this.recentPress = true;
                  this.ticksSincePress = 0;
                  if(!this.pageTipShown) {
                     this.pageTipShown = true;
                     Notifier.show(GlobalState.tipTexts[12]);
                  }
               }

               this.mainList.moveNext();
            }
         } else if(key == Canvas.KEY_NUM1) {
            if(!GlobalState.popupMenu.isEnabled()) {
               if(this.currentPage == 9) {
                  int half = this.songList.getVisibleCount() >> 1;
                  int selected;
                  if((selected = this.songList.getSelectedIndex()) > half) {
                     int target = selected >= this.songList.getCount() - half ? this.songList.getCount() - half - 1 : selected;
                     this.songList.setSelectedIndex(Math.max(half, target - this.songList.getVisibleCount()));
                     this.recentPress = true;
                     this.ticksSincePress = 0;
                  } else {
                     this.songList.setSelectedIndex(0);
                     this.recentPress = true;
                     this.ticksSincePress = 0;
                  }
               }

               if(this.currentPage == 2 || this.currentPage == 3 || this.currentPage == 7 || this.currentPage == 8 || this.currentPage == 4 || this.currentPage == 5 || this.currentPage == 6) {
                  int half = this.mainList.getVisibleCount() >> 1;
                  int selected;
                  if((selected = this.mainList.getSelected()) > half) {
                     int target = selected >= this.mainList.size() - half ? this.mainList.size() - half - 1 : selected;
                     this.mainList.setSelected(Math.max(half, target - this.mainList.getVisibleCount()));
                     this.recentPress = true;
                     this.ticksSincePress = 0;
                  } else {
                     this.mainList.setSelected(0);
                     this.recentPress = true;
                     this.ticksSincePress = 0;
                  }
               }
            }
         } else if(key == Canvas.KEY_NUM3 && !GlobalState.popupMenu.isEnabled()) {
            if(this.currentPage == 9) {
               int half = this.songList.getVisibleCount() >> 1;
               int selected;
               if((selected = this.songList.getSelectedIndex()) < this.songList.getCount() - half - 1) {
                  int target = selected < half ? half : selected;
                  this.songList.setSelectedIndex(Math.min(this.songList.getCount() - half - 1, target + this.songList.getVisibleCount()));
                  this.recentPress = true;
                  this.ticksSincePress = 0;
               } else {
                  this.songList.setSelectedIndex(this.songList.getCount() - 1);
                  this.recentPress = true;
                  this.ticksSincePress = 0;
               }
            }

            if(this.currentPage == 2 || this.currentPage == 3 || this.currentPage == 7 || this.currentPage == 8 || this.currentPage == 4 || this.currentPage == 5 || this.currentPage == 6) {
               int half = this.mainList.getVisibleCount() >> 1;
               int selected;
               if((selected = this.mainList.getSelected()) < this.mainList.size() - half - 1) {
                  int target = selected < half ? half : selected;
                  this.mainList.setSelected(Math.min(this.mainList.size() - half - 1, target + this.mainList.getVisibleCount()));
                  this.recentPress = true;
                  this.ticksSincePress = 0;
               } else {
                  this.mainList.setSelected(this.mainList.size() - 1);
                  this.recentPress = true;
                  this.ticksSincePress = 0;
               }
            }
         }
      }

      // The slide runs to its end inside this call. Each step moves barWidth / slideSteps pixels
      // and repaints at once. For example, width 240 and 8 steps move 30 pixels per frame over 8
      // frames. The offset is clamped to ±barWidth on the last step and frameDirty is set.
      while(this.sliding) {
         int barWidth = SkinLoader.listbarBg.getWidth();
         if(this.slideFromLeft) {
            this.slideOffset += barWidth / GlobalState.slideSteps;
            if(this.slideOffset >= barWidth) {
               GlobalState.frameDirty = true;
               this.sliding = false;
               this.slideOffset = barWidth;
            }
         } else {
            this.slideOffset -= barWidth / GlobalState.slideSteps;
            if(this.slideOffset <= -barWidth) {
               GlobalState.frameDirty = true;
               this.sliding = false;
               this.slideOffset = -barWidth;
            }
         }

         GlobalState.fullRepaint = true;
         KuGouPlayer.mainCanvas.repaint();
         KuGouPlayer.mainCanvas.serviceRepaints();
      }

      // Once the slide is finished the snapshot list is emptied and released.
      if(this.outgoingList != null) {
         this.outgoingList.clear();
         this.outgoingList = null;
      }

      // A press opens or renews a window. When more than 4 ticks pass with no new press, the
      // window closes and the count starts over.
      if(this.recentPress) {
         ++this.ticksSincePress;
         if(this.ticksSincePress > 4) {
            this.recentPress = false;
            this.quickPressCount = 0;
            this.ticksSincePress = 0;
         }
      }

      // Six quick presses inside one window, for example six downward presses with fewer than five
      // ticks between them, show the paging tip. The count then restarts with the window kept
      // open.
      if(this.quickPressCount >= 6) {
         Notifier.show(GlobalState.tipTexts[12]);
         this.recentPress = true;
         this.quickPressCount = 0;
         this.ticksSincePress = 0;
      }

   }

   /**
    * Plays the highlighted song, at index row - 1. When this list is already the player's list,
    * picking the playing song toggles play/pause and any other song plays by index. From another
    * list, the playing song only toggles if playback has started; otherwise the player is switched
    * to this list and type before playAt.
    */
   private void playSelectedSong(String key, int listType) {
      MediaFile current = this.model.getCurrentSong();
      if(isCurrentPlaylist(key, listType)) {
         if(current != null && current.equals(this.songAt(this.mainList.getSelected() - 1))) {
            this.model.togglePlayback();
            return;
         }

         this.model.playAt(this.mainList.getSelected() - 1);
      } else {
         if(current != null && current.equals(this.songAt(this.mainList.getSelected() - 1)) && this.model.isStarted()) {
            this.model.togglePlayback();
            return;
         }

         this.model.selectList(key, listType);
         this.model.playAt(this.mainList.getSelected() - 1);
      }

   }

   /**
    * Called on key press: the key is queued for one action, hold timing starts from zero, and any
    * running repeat is cancelled.
    */
   protected final void queueKey(int keyCode) {
      this.queuedKey = keyCode;
      this.heldKey = keyCode;
      this.holdTicks = 0;
      this.repeatKey = 0;
   }

   /**
    * A release before the long-press delay is treated as a short press. lastRepeatKey keeps the
    * repeat that was active so update() can re-arm the tip, and all hold state is cleared.
    */
   protected final void releaseKey() {
      if(this.holdTicks < GlobalState.longPressTicks) {
         this.releasedKey = this.heldKey;
      }

      this.lastRepeatKey = this.repeatKey;
      this.repeatKey = 0;
      this.holdTicks = 0;
      this.heldKey = 0;
   }

   /**
    * Does nothing when the page is already shown. loadPage runs before currentPage changes because
    * it compares the old page with the new one to pick the slide direction. The menu is chosen
    * from the new page number passed in.
    */
   public final void setPage(int page) {
      if(page != this.currentPage) {
         this.loadPage(page, true);
         GlobalState.popupMenu.setListener(this);
         this.loadPageMenu(page);
         this.currentPage = page;
         GlobalState.fullRepaint = true;
      }

   }

   /**
    * Rebuilds the same page. loadPage then slides by the drill-in flag on pages 4 to 6, or from
    * the left on other list pages.
    */
   public final void reloadPage() {
      this.loadPage(this.currentPage, true);
   }

   /**
    * With animate set, it picks a slide direction: away from home or into a sublist, the new list
    * comes in from the right (startSlide(false)); back home or out of a sublist, from the left. No
    * slide starts on the first show or for page 9. Then it rebuilds mainList for the page and
    * records which list type the page plays from.
    */
   private void loadPage(int page, boolean animate) {
      if(animate) {
         switch(page) {
         case 1:
            // No slide when coming from page 0 (first show) or when home reloads itself.
            if(this.currentPage != 0 && this.currentPage != 1) {
               this.startSlide(true);
            }
            break;
         case 2:
            if(this.currentPage != 2) {
               if(this.currentPage == 1) {
                  this.startSlide(false);
               } else {
                  this.startSlide(true);
               }
            }
            break;
         case 3:
            if(this.currentPage != 3) {
               if(this.currentPage == 1) {
                  this.startSlide(false);
               } else {
                  this.startSlide(true);
               }
            }
            break;
         case 4:
            if(this.currentPage != 4) {
               if(this.currentPage == 1) {
                  this.startSlide(false);
               } else {
                  this.startSlide(true);
               }
            } else if(this.inArtistView) {
               this.startSlide(false);
            } else {
               this.startSlide(true);
            }
            break;
         case 5:
            if(this.currentPage != 5) {
               if(this.currentPage == 1) {
                  this.startSlide(false);
               } else {
                  this.startSlide(true);
               }
            } else if(this.inPlaylistView) {
               this.startSlide(false);
            } else {
               this.startSlide(true);
            }
            break;
         case 6:
            if(this.currentPage != 6) {
               if(this.currentPage == 1) {
                  this.startSlide(false);
               } else {
                  this.startSlide(true);
               }
            } else if(this.inFolderView) {
               this.startSlide(false);
            } else {
               this.startSlide(true);
            }
            break;
         case 7:
            if(this.currentPage != 7) {
               if(this.currentPage == 1) {
                  this.startSlide(false);
               } else {
                  this.startSlide(true);
               }
            }
            break;
         case 8:
            if(this.currentPage != 8) {
               if(this.currentPage == 1) {
                  this.startSlide(false);
               } else {
                  this.startSlide(true);
               }
            }
            break;
         default:
            break;
         }
      }

      // Numbering is switched off here; fillList turns it back on for song lists, so index pages
      // and home stay unnumbered.
      this.mainList.setNumbered(false);
      int listType = 0;
      // The favourites playlist is passed to createPlaylist before it is looked up. Both the home
      // count and page 3 use this vector, and a null result counts as zero songs.
      this.model.createPlaylist(GlobalState.storageRoot + "KuGou/mybestlist/" + GlobalState.favouritesFileName);
      Vector favourites = (Vector)this.model.playlists.get(GlobalState.storageRoot + "KuGou/mybestlist/" + GlobalState.favouritesFileName);
      switch(page) {
      case 1:
         this.inArtistView = false;
         this.inPlaylistView = false;
         this.inFolderView = false;
         this.mainList.clear();

         // Each home row gets a subtitle matching its row: song counts for all, favourites, short
         // and recent songs, the artist and playlist counts, or a fixed text for rows 5 and 6.
         for(int index = 0; index < homeTitles.length; ++index) {
            StringBuffer buffer = new StringBuffer();
            switch(index) {
            case 0:
               buffer.append(GlobalState.basicTexts[4]);
               buffer.append(GlobalState.allSongCount);
               buffer.append(GlobalState.basicTexts[5]);
               break;
            case 1:
               buffer.append(GlobalState.basicTexts[4]);
               buffer.append(favourites == null?0:favourites.size());
               buffer.append(GlobalState.basicTexts[5]);
               break;
            case 2:
               buffer.append(GlobalState.basicTexts[4]);
               buffer.append(GlobalState.shortSongCount);
               buffer.append(GlobalState.basicTexts[5]);
               break;
            case 3: {
               int artistCount = this.model.getArtistIndex() == null?0:this.model.getArtistIndex().size();
               buffer.append(GlobalState.basicTexts[4]);
               buffer.append(artistCount);
               buffer.append(GlobalState.basicTexts[6]);
               break;
            }
            case 4:
               buffer.append(GlobalState.basicTexts[4]);
               buffer.append(GlobalState.playlistCount);
               buffer.append(GlobalState.basicTexts[7]);
               break;
            case 5:
               buffer.append(GlobalState.basicTexts[8]);
               break;
            case 6:
               buffer.append(GlobalState.basicTexts[9]);
               break;
            case 7: {
               int recentCount = this.model.getRecentSongs() == null?0:this.model.getRecentSongs().size();
               buffer.append(GlobalState.basicTexts[4]);
               buffer.append(recentCount);
               buffer.append(GlobalState.basicTexts[5]);
               break;
            }
            default:
               break;
            }

            this.mainList.add(new ListItem(homeTitles[index], buffer.toString(), null, null, null, null, null, null));
         }
         break;
      case 2:
         listType = 0;
         // Marker keys like this one name the built-in lists so isCurrentPlaylist can match them
         // against the player's current list name.
         this.currentListKey = "allmusic*";
         fillList(this.model.getAllSongs(), this.mainList);
         this.addBackItem();
         break;
      case 3:
         listType = 1;
         this.currentListKey = GlobalState.storageRoot + "KuGou/mybestlist/" + GlobalState.favouritesFileName;
         fillList(favourites, this.mainList);
         this.addBackItem();
         break;
      case 4: {
         listType = 2;
         Hashtable artists = this.model.getArtistIndex();
         Vector entries;
         if(!this.inArtistView) {
            this.mainList.clear();
            entries = CommonUtils.getKeys(artists);
            boolean hasUnknownArtist = false;
            int unknownArtistCount = 0;
            int size = entries.size();

            // the unknown-artist entry is moved to the end of the list
            for(int index = 0; index < size; ++index) {
               String artist = (String)entries.elementAt(index);
               int songCount = ((Vector)artists.get(artist)).size();
               if(artist.equals(GlobalState.unknownArtist)) {
                  hasUnknownArtist = true;
                  unknownArtistCount = songCount;
               } else {
                  this.mainList.add(new ListItem(artist, GlobalState.basicTexts[4] + ":" + songCount + GlobalState.basicTexts[5], null, null, null, null, null, null));
               }
            }

            if(hasUnknownArtist) {
               this.mainList.add(new ListItem(GlobalState.unknownArtist, GlobalState.basicTexts[4] + ":" + unknownArtistCount + GlobalState.basicTexts[5], null, null, null, null, null, null));
            }
         } else {
            // Inside an artist the rows are that artist's songs, taken from the same index by the
            // stored name.
            entries = (Vector)artists.get(this.currentListKey);
            fillList(entries, this.mainList);
         }

         this.addBackItem();
         // At the index level the key vector from CommonUtils.getKeys is emptied once its rows are
         // built. In the drilled-in case, entries is the artist's own song vector and is left
         // alone.
         if(!this.inArtistView) {
            entries.removeAllElements();
         }
         break;
      }
      case 5: {
         listType = 3;
         Hashtable playlists = this.model.playlists;
         if(!this.inPlaylistView) {
            this.mainList.clear();
            Vector names = this.model.getPlaylistNames();
            int count = 0;
            if(names != null) {
               count = names.size();
            }

            // Playlists are listed newest-last first, the same order as the chooser and page 9
            // menus, and each row keeps the full playlist name as its id for drill-in and rename.
            for(int index = count - 1; index >= 0; --index) {
               String name = (String)names.elementAt(index);
               int songCount = ((Vector)playlists.get(name)).size();
               this.mainList.add(new ListItem(CommonUtils.getBaseName(name), GlobalState.basicTexts[4] + ":" + songCount + GlobalState.basicTexts[5], name, null, null, null, null, null));
            }

            // The create-new row goes after all playlists; addBackItem inserts at 0, so this row
            // stays last.
            this.mainList.add(new ListItem(GlobalState.basicTexts[0], null, null, null, null, null, null, null));
         } else {
            fillList((Vector)playlists.get(this.currentListKey), this.mainList);
         }

         this.addBackItem();
         break;
      }
      case 6: {
         listType = 4;
         Hashtable folders = this.model.getFolderIndex();
         Vector entries;
         if(!this.inFolderView) {
            this.mainList.clear();
            int size = (entries = CommonUtils.getKeys(folders)).size();

            for(int index = 0; index < size; ++index) {
               String folder = (String)entries.elementAt(index);
               int songCount = ((Vector)folders.get(folder)).size();
               this.mainList.add(new ListItem(folder, GlobalState.basicTexts[4] + ":" + songCount + GlobalState.basicTexts[5], null, null, null, null, null, null));
            }
         } else {
            entries = (Vector)folders.get(this.currentListKey);
            fillList(entries, this.mainList);
         }

         this.addBackItem();
         if(!this.inFolderView) {
            entries.removeAllElements();
         }
         break;
      }
      case 7:
         listType = 5;
         this.currentListKey = "rings*";
         fillList(this.model.getShortSongs(), this.mainList);
         this.addBackItem();
         break;
      case 8:
         listType = 6;
         this.currentListKey = "auditions*";
         fillList(this.model.getRecentSongs(), this.mainList);
         this.addBackItem();
         break;
      case 9:
         // Page 9 only sets list type 7; songList is filled by the menu actions that enter
         // selection mode, and mainList keeps its old rows.
         listType = 7;
         break;
      default:
         break;
      }

      // After a rebuild the playing song is highlighted if the page shows the player's list.
      // max(1, …) keeps the highlight off the back row: a current index of -1 gives row 1.
      if(page != 1 && isCurrentPlaylist(this.currentListKey, listType)) {
         this.mainList.setSelected(Math.max(1, this.model.getCurrentIndex() + 1));
      }

      System.gc();
   }

   /**
    * Rebuilds a ListView with one row per MediaFile, titled with the name and ids set to the path.
    * The subtitle is the formatted duration, a space and the upper-cased extension. A null vector
    * leaves the list empty but still numbered.
    */
   private static void fillList(Vector songs, ListView list) {
      list.clear();
      if(songs != null) {
         int size = songs.size();

         for(int index = 0; index < size; ++index) {
            MediaFile song = (MediaFile)songs.elementAt(index);
            String name = song.getName();
            String path = song.getPath();
            String extension = song.getExtension().toUpperCase();
            StringBuffer buffer;
            (buffer = new StringBuffer()).append(CommonUtils.formatDuration(song.getDuration(), 1));
            buffer.append(' ');
            buffer.append(extension);
            list.add(new ListItem(name, buffer.toString(), path, null, null, null, null, null));
         }
      }

      list.setNumbered(true);
   }

   /**
    * The same row format as fillList, but for the check-box ListPanel used on page 9, and without
    * numbering.
    */
   private static void fillSongList(Vector songs, ListPanel list) {
      list.clear();
      if(songs != null) {
         int size = songs.size();

         for(int index = 0; index < size; ++index) {
            MediaFile song = (MediaFile)songs.elementAt(index);
            String name = song.getName();
            String path = song.getPath();
            String extension = song.getExtension().toUpperCase();
            StringBuffer buffer;
            (buffer = new StringBuffer()).append(CommonUtils.formatDuration(song.getDuration(), 1));
            buffer.append(' ');
            buffer.append(extension);
            list.addItem(new NamedEntry(name, buffer.toString(), path));
         }

      }
   }

   /**
    * Receives popup menu results. Pending keys are dropped first so a key held through the menu
    * does not act on the page. "backto root" does nothing, "backto" disarms the join step, and
    * "toggle mark" is passed to BitmapFont. "into" may finish a join or open the name form; it
    * then runs the action chosen by the node id.
    */
   public final void onResult(String action, MenuNode node) {
      this.resetInput();
      if(!action.equals("backto root")) {
         if(action.equals("backto")) {
            this.awaitingJoin = false;
            return;
         }

         if(action.equals("toggle mark")) {
            BitmapFont.toggleSelection(node);
            return;
         }

         if(action.equals("into")) {
            // In join mode the chosen node picks the target: branch index 0 is favourites, and any
            // other node names a playlist file built from its title plus ".m3u". Checked songs are
            // added from the last row up, then SavePlaylistTask2 runs on its own thread.
            if(this.awaitingJoin) {
               GlobalState.popupMenu.setEnabled(false);
               this.awaitingJoin = false;
               if(!node.getTitle().equals("\u0421\u043e\u0437\u0434\u0430\u0442\u044c \u0441\u043f\u0438\u0441\u043e\u043a")) {
                  String playlist;
                  if(node.indexInBranch() == 0) {
                     playlist = GlobalState.storageRoot + "KuGou/mybestlist/" + GlobalState.favouritesFileName;
                  } else {
                     playlist = GlobalState.storageRoot + "KuGou/kugouplaylist/" + node.getTitle() + ".m3u";
                  }

                  int count = this.songList.getCount();

                  for(int index = count - 1; index >= 0; --index) {
                     if(this.songList.getItem(index).isSelected()) {
                        this.model.addToPlaylist(this.songAt(index), playlist);
                     }
                  }

                  (new Thread(new SavePlaylistTask2(this, playlist))).start();
               } else {
                  // A node with this fixed title instead opens a form for naming a new list; key
                  // state on the main canvas is cleared before the form takes the display.
                  Form form = new Form("\u041e\u0441\u043e\u0431\u044b\u0439 \u0441\u043f\u0438\u0441\u043e\u043a");
                  TextField field = new TextField(GlobalState.basicTexts[51], GlobalState.basicTexts[52], 30, TextField.ANY);
                  form.addCommand(new Command(GlobalState.basicTexts[17], Command.OK, 0));
                  form.addCommand(new Command(GlobalState.basicTexts[53], Command.BACK, 0));
                  form.setCommandListener(new PlaylistNameListener(this, field));
                  form.append(field);
                  KuGouPlayer.mainCanvas.clearKeys();
                  KuGouPlayer.display.setCurrent(form);
               }
            }

            // After the join check, the same node still falls through to the id switch below.
            if(node.getTitle().equals("\u041f\u0440\u0438\u0441\u043e\u0435\u0434\u0438\u043d\u0438\u0442\u044c\u0441\u044f \u043a \u0441\u043f\u0438\u0441\u043a\u0443")) {
               this.awaitingJoin = true;
            }

            switch(node.getId()) {
            // Fetches lyrics for the highlighted song, returning if the back row is highlighted.
            // The playing song uses the model's cached duration and mode 1, any other song its own
            // duration and mode 2.
            case 7: {
               GlobalState.popupMenu.setEnabled(false);
               MediaFile song;
               if((song = this.songAt(this.mainList.getSelected() - 1)) == null) {
                  return;
               }

               DownloadMenu.fillMetadata(song);
               if(this.model.getCurrentSong() == song) {
                  GlobalState.lyricView.fetchLyric(song, this.model.getCachedDuration(), GlobalState.lyricFormat, 1);
                  return;
               }

               GlobalState.lyricView.fetchLyric(song, song.getDuration(), GlobalState.lyricFormat, 2);
               return;
            }
            case 11:
               // Releases the player and stops lyric and singer-image work before RefreshTask runs
               // on its own thread, with the screen sent home and busyDialog 1 shown.
               GlobalState.popupMenu.setEnabled(false);
               this.model.releasePlayer();
               GlobalState.lyricView.stop();
               GlobalState.singerImageLoader.stop();
               GlobalState.lyricView.setEnabled(false);
               GlobalState.singerImageLoader.reset(true);
               GlobalState.busyDialog = 1;
               this.setPage(1);
               (new Thread(new RefreshTask(this))).start();
               return;
            case 15:
               this.resetInput();
               GlobalState.popupMenu.setEnabled(false);
               KuGouPlayer.mainCanvas.showRenamePlaylistForm(GlobalState.basicTexts[11], this.mainList.getSelectedItem().getId());
               return;
            case 16: {
               GlobalState.popupMenu.setEnabled(false);
               String playlistPath = this.mainList.getSelectedItem().getId();
               GlobalState.busyDialog = 4;
               (new Thread(new RenameTask(this, playlistPath))).start();
               return;
            }
            // Opens the tag editor on a fresh MediaFile built from the path and duration, so edits
            // go to the copy. When the copy equals the playing song and deviceProfile is not 1,
            // playback is paused and its started state saved in restorePlayback. The original
            // keeps the read title and artist in its lookup fields.
            case 22: {
               GlobalState.popupMenu.setEnabled(false);
               if(this.mainList.getSelected() - 1 < 0) {
                  return;
               }

               MediaFile song = this.songAt(this.mainList.getSelected() - 1);
               MediaFile copy;
               (copy = new MediaFile(song.getPath())).setDuration(song.getDuration());
               this.restorePlayback = false;
               if(this.model.getCurrentSong() != null && copy.equals(this.model.getCurrentSong()) && GlobalState.deviceProfile != 1) {
                  this.restorePlayback = this.model.isStarted();
                  this.model.pause();
               }

               DownloadMenu.readTags(copy, true, false, true, false);
               song.lookupNamesSet = true;
               song.lookupTitle = copy.getTitle();
               song.lookupArtist = copy.getArtist();
               this.editor = new SongEditForm("- \u0420\u0435\u0434\u0430\u043a\u0442\u043e\u0440 -", new AlertCommandListener(this, copy, song));
               this.editor.fillForm(copy);
               this.editor.show(KuGouPlayer.display);
               return;
            }
            // Opens the folder dialog in the plain mode, in which confirming a folder starts
            // PlayTask in update().
            case 28:
               GlobalState.popupMenu.setEnabled(false);
               GlobalState.folderDialogOpen = true;
               GlobalState.fullRepaint = true;
               this.folderDialog = new PathNavigator(GlobalState.basicTexts[3]);
               Notifier.show(GlobalState.tipTexts[13]);
               GlobalState.folderDialogOffset = SkinLoader.dialogBg.getWidth() - 20;
               GlobalState.folderDialogPhase = 1;
               return;
            case 33: {
               GlobalState.popupMenu.setEnabled(false);
               // The chooser lists favourites first, then playlists newest-last first with their
               // full names as values, then the create-new entry last; update() relies on this
               // order.
               this.playlistChoice = new ChoiceMenu(GlobalState.basicTexts[13], 3);
               this.playlistChoice.addItem("\u0418\u0437\u0431\u0440\u0430\u043d\u043d\u043e\u0435", null, null);
               Vector names = this.model.getPlaylistNames();
               int count = 0;
               if(names != null) {
                  count = names.size();
               }

               for(int index = count - 1; index >= 0; --index) {
                  String name = (String)names.elementAt(index);
                  this.playlistChoice.addItem(CommonUtils.getBaseName(name), name, null);
               }

               this.playlistChoice.addItem(GlobalState.basicTexts[14], null, null);
               this.playlistChoice.setActive(true);
               GlobalState.playlistChoiceOpen = true;
               GlobalState.fullRepaint = true;
               return;
            }
            case 34:
               // The same 50-playlist limit as the create-new row on page 5.
               if(this.model.playlists.size() >= 50) {
                  GlobalState.noticeQueue.addItem(new ScrollablePanel("\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f", "\u041f\u043b\u0435\u0439\u043b\u0438\u0441\u0442", "\u041e\u043f\u0440\u0435\u0434\u0435\u043b\u0438\u0442\u044c", null, 26));
                  return;
               }

               this.resetInput();
               GlobalState.popupMenu.setEnabled(false);
               KuGouPlayer.mainCanvas.showNewPlaylistForm(GlobalState.basicTexts[1], null);
               return;
            case 38:
               // Sorts the model by artist, then starts PlaybackResetTaskAlt on its own thread and
               // reloads the page; case 39 does the same by title with PlaybackResetTask.
               GlobalState.popupMenu.setEnabled(false);
               this.model.sortByArtist();
               GlobalState.busyDialog = 3;
               (new Thread(new PlaybackResetTaskAlt(this))).start();
               this.reloadPage();
               return;
            case 39:
               GlobalState.popupMenu.setEnabled(false);
               this.model.sortByTitle();
               GlobalState.busyDialog = 3;
               (new Thread(new PlaybackResetTask(this))).start();
               this.reloadPage();
               return;
            case 40: {
               // Song renaming is offered only when unicodeFileNames is set; otherwise preset
               // notice 6 is queued.
               if(!GlobalState.unicodeFileNames) {
                  GlobalState.noticeQueue.addPreset(6);
                  return;
               }

               MediaFile song = this.songAt(this.mainList.getSelected() - 1);
               this.resetInput();
               KuGouPlayer.mainCanvas.showRenameSongForm(GlobalState.basicTexts[10], song);
               return;
            }
            case 45:
               GlobalState.popupMenu.setEnabled(false);
               GlobalState.folderDialogOpen = true;
               GlobalState.fullRepaint = true;
               this.folderDialog = new PathNavigator(GlobalState.basicTexts[20]);
               Notifier.show(GlobalState.tipTexts[13]);
               GlobalState.folderDialogOffset = SkinLoader.dialogBg.getWidth() - 20;
               GlobalState.folderDialogPhase = 1;
               return;
            // Removes the highlighted song from the open playlist by index row - 1 and drops its
            // row. The notice names the list by its base name; a name ending in a fixed suffix is
            // shown with the same fixed label that titles favourites elsewhere.
            case 47: {
               GlobalState.popupMenu.setEnabled(false);
               String name = this.mainList.getSelectedItem().getTitle();
               if(this.mainList.getSelected() - 1 < 0) {
                  return;
               }

               this.model.removeFromPlaylist((MediaFile)this.model.getPlaylistSongs(this.currentListKey).elementAt(this.mainList.getSelected() - 1), this.currentListKey);
               this.mainList.remove(this.mainList.getSelected());
               String listName = CommonUtils.getBaseName(this.currentListKey);
               if(listName.endsWith("\u0441\u043f\u0438\u0441\u043e\u043a")) {
                  listName = "\u0418\u0437\u0431\u0440\u0430\u043d\u043d\u043e\u0435";
               }

               GlobalState.noticeQueue.addItem(new ScrollablePanel(GlobalState.basicTexts[15], name + "\n" + GlobalState.basicTexts[16] + listName, GlobalState.basicTexts[17], null, SkinLoader.messageBoxValues[0]));
               return;
            }
            case 48:
               this.removeSong();
               return;
            case 55:
               GlobalState.popupMenu.setEnabled(false);
               GlobalState.ringSearchPanel.loadFromSong(this.songAt(this.mainList.getSelected() - 1), this.model);
               return;
            case 93: {
               // Drops the song from the recent list and queues a download to a unique file name
               // in the download folder under the storage root, keeping the original extension;
               // the page is then rebuilt without it.
               GlobalState.popupMenu.setEnabled(false);
               MediaFile song = this.songAt(this.mainList.getSelected() - 1);
               this.model.removeRecentSong(song);
               new FileUtil();
               String name = song.getName();
               String extension = song.getExtension();
               String downloadFolder = GlobalState.downloadDir;
               String target = GlobalState.storageRoot + downloadFolder + FileUtil.uniqueFileName(GlobalState.storageRoot + downloadFolder, name, extension) + "." + extension;
               DownloadRecord record = new DownloadRecord(song.getPath(), target, true);
               record.setDetails(song.getSongName(), song.getSingerName(), "0", song.getFileSize());
               CommonUtils.addDownload(GlobalState.downloadManager, new DownloadRecord(song.getPath(), target, true));
               this.reloadPage();
               return;
            }
            case 96:
               // Enters multi-select on the current list without setPage, so there is no slide and
               // no menu reload. The page's songs fill songList, the page is saved as
               // previousPage, and the list key passes through GlobalState.savedListKey unchanged.
               GlobalState.popupMenu.setEnabled(false);
               fillSongList(this.listForPage(this.currentPage), this.songList);
               GlobalState.savedListKey = this.currentListKey;
               this.previousPage = this.currentPage;
               this.currentPage = 9;
               this.currentListKey = GlobalState.savedListKey;
               return;
            case 97:
               GlobalState.popupMenu.setEnabled(false);
               this.songList.getSelectedItem().setSelected(true);
               return;
            case 98:
               GlobalState.popupMenu.setEnabled(false);
               this.songList.setAllChecked(true);
               return;
            case 99:
               GlobalState.popupMenu.setEnabled(false);
               this.songList.setAllChecked(false);
               return;
            case 101: {
               GlobalState.popupMenu.setEnabled(false);
               // Deletes every checked song, walking from the last row up so removals do not shift
               // rows not yet visited. songAt reads the source of previousPage, so the row index
               // and list index line up. A playing song has its lyric and image work stopped
               // first. Afterwards the page that opened selection mode is shown again.
               int count = this.songList.getCount();

               for(int index = count - 1; index >= 0; --index) {
                  if(this.songList.getItem(index).isSelected()) {
                     MediaFile song = this.songAt(index);
                     GlobalState.popupMenu.setEnabled(false);
                     if(this.model.getCurrentSong() == song) {
                        GlobalState.lyricView.stop();
                        GlobalState.singerImageLoader.stop();
                        GlobalState.lyricView.setEnabled(false);
                        GlobalState.singerImageLoader.reset(true);
                     }

                     if(this.currentListKey == "rings*") {
                        this.model.removeShortSong(song);
                        this.songList.removeItem(index);
                     } else {
                        this.model.removeSong(song);
                        this.songList.removeItem(index);
                        if(this.currentPage == 4) {
                           this.model.getArtistIndex();
                        } else if(this.currentPage == 6) {
                           this.model.getFolderIndex();
                        }
                     }

                     if(this.songList.getCount() <= 0) {
                        if(this.currentPage == 4) {
                           this.inArtistView = false;
                        } else if(this.currentPage == 6) {
                           this.inFolderView = false;
                        }

                        this.reloadPage();
                     } else {
                        this.songList.setSelectedIndex(0);
                     }

                     GlobalState.frameDirty = true;
                  }
               }

               this.setPage(this.previousPage);
               return;
            }
            case 108: {
               GlobalState.popupMenu.setEnabled(false);
               int count = this.songList.getCount();

               // Removes checked songs from the open playlist, last row first, so each index still
               // matches the playlist vector while earlier items remain.
               for(int index = count - 1; index >= 0; --index) {
                  if(this.songList.getItem(index).isSelected()) {
                     this.model.removeFromPlaylist((MediaFile)this.model.getPlaylistSongs(this.currentListKey).elementAt(index), this.currentListKey);
                     this.songList.removeItem(index);
                  }
               }

               this.setPage(this.previousPage);
               return;
            }
            case 110:
               // Starts picking songs for favourites: the check list is filled from all songs,
               // previousPage is set to favourites, and page 9 is shown with the pick menu.
               GlobalState.popupMenu.setEnabled(false);
               this.inSelection = true;
               this.previousPage = 3;
               fillSongList(this.listForPage(2), this.songList);
               this.setPage(9);
               return;
            case 111:
               GlobalState.popupMenu.setEnabled(false);
               GlobalState.folderDialogOpen = true;
               GlobalState.fullRepaint = true;
               GlobalState.addFolderToFavourites = true;
               this.folderDialog = new PathNavigator(GlobalState.basicTexts[3]);
               Notifier.show(GlobalState.tipTexts[13]);
               GlobalState.folderDialogOffset = SkinLoader.dialogBg.getWidth() - 20;
               GlobalState.folderDialogPhase = 1;
               return;
            case 120: {
               // Adds each checked row's song, by the same index in the all-songs vector, to
               // favourites, then starts ExportTask on its own thread for that file.
               GlobalState.popupMenu.setEnabled(false);
               int count = this.songList.getCount();
               String playlist = GlobalState.storageRoot + "KuGou/mybestlist/" + GlobalState.favouritesFileName;

               for(int index = count - 1; index >= 0; --index) {
                  if(this.songList.getItem(index).isSelected()) {
                     this.model.addToPlaylist((MediaFile)this.model.getAllSongs().elementAt(index), playlist);
                  }
               }

               (new Thread(new ExportTask(this, playlist))).start();
               return;
            }
            default:
               // Any other node id is handed to BitmapFont.handleMenuAction together with the
               // model.
               BitmapFont.handleMenuAction(node, this.model);
               break;
            }
         }
      }
   }

   /**
    * Maps a list index to a MediaFile from the current page's source. Page 9 reads the page it was
    * opened from. A negative index, such as row 0 minus one on the back row, gives null, as do
    * home and unknown pages.
    */
   private MediaFile songAt(int index) {
      if(index >= 0) {
         switch(this.currentPage) {
         case 2:
            return (MediaFile)this.model.getAllSongs().elementAt(index);
         case 3:
            return (MediaFile)this.model.getPlaylistSongs(GlobalState.storageRoot + "KuGou/mybestlist/" + GlobalState.favouritesFileName).elementAt(index);
         case 4:
            return (MediaFile)this.model.getArtistSongs(this.currentListKey).elementAt(index);
         case 5:
            return (MediaFile)this.model.getPlaylistSongs(this.currentListKey).elementAt(index);
         case 6:
            return (MediaFile)this.model.getFolderSongs(this.currentListKey).elementAt(index);
         case 7:
            return (MediaFile)this.model.getShortSongs().elementAt(index);
         case 8:
            return (MediaFile)this.model.getRecentSongs().elementAt(index);
         case 9:
            return (MediaFile)this.listForPage(this.previousPage).elementAt(index);
         default:
            break;
         }
      }

      return null;
   }

   /**
    * Returns the song vector shown on a page; home and page 9 have no source of their own and give
    * null.
    */
   private Vector listForPage(int page) {
      switch(page) {
      case 2:
         return this.model.getAllSongs();
      case 3:
         return this.model.getPlaylistSongs(GlobalState.storageRoot + "KuGou/mybestlist/" + GlobalState.favouritesFileName);
      case 4:
         return this.model.getArtistSongs(this.currentListKey);
      case 5:
         return this.model.getPlaylistSongs(this.currentListKey);
      case 6:
         return this.model.getFolderSongs(this.currentListKey);
      case 7:
         return this.model.getShortSongs();
      case 8:
         return this.model.getRecentSongs();
      default:
         return null;
      }
   }

   /**
    * False for an empty list or when the back row, titled basicTexts[18], is highlighted; callers
    * treat that as a request to go back.
    */
   private boolean hasItemSelected() {
      return this.mainList.size() <= 0 || this.mainList.getSelectedItem().getTitle().equals(GlobalState.basicTexts[18])?false:true;
   }

   /**
    * Puts the back row at index 0 and highlights row 1, the first song; this is why song indices
    * are row - 1 throughout.
    */
   private void addBackItem() {
      IconLabel backIcon = new IconLabel(SkinLoader.backListIcon);
      this.mainList.insert(new ListItem(GlobalState.basicTexts[18], null, null, null, null, null, backIcon, null), 0);
      this.mainList.setSelected(1);
   }

   /**
    * Saves a row for restoring later; a fourth or later push is dropped while three are held.
    */
   private void pushHistory(int index) {
      if(this.historyCount < 3) {
         this.history[this.historyCount++] = index;
      }

   }

   /**
    * Restores the last saved row and clears its slot; with nothing saved, the selection is left as
    * is.
    */
   private void popHistory() {
      if(this.historyCount > 0) {
         this.mainList.setSelected(this.history[--this.historyCount]);
         this.history[this.historyCount] = 0;
      } else {
         this.historyCount = 0;
      }

   }

   /**
    * True only when both the list key and the list type match the player's current list, so a
    * folder and an artist with the same name do not match each other.
    */
   private static boolean isCurrentPlaylist(String key, int listType) {
      return GlobalState.currentListName.equals(key) && GlobalState.currentListType == listType;
   }

   /**
    * Starts a slide; update() runs it. On deviceProfile 2 no snapshot of the outgoing list is
    * taken, and paintContent then paints only the incoming list.
    */
   private void startSlide(boolean fromLeft) {
      GlobalState.frameDirty = true;
      if(GlobalState.deviceProfile != 2) {
         this.outgoingList = new ListView(this.mainList);
      }

      this.slideOffset = 0;
      this.sliding = true;
      this.slideFromLeft = fromLeft;
   }

   public final int getPage() {
      return this.currentPage;
   }

   public final ListView getMainList() {
      return this.mainList;
   }

   /**
    * Deletes the highlighted song. A playing song has its lyric and image work stopped first.
    * Short songs use removeShortSong; others are removed from the library. On pages 4 and 6 the
    * page goes back to its index level, then the page is rebuilt and a notice names the song.
    */
   private void removeSong() {
      MediaFile song = this.songAt(this.mainList.getSelected() - 1);
      GlobalState.popupMenu.setEnabled(false);
      if(this.model.getCurrentSong() == song) {
         GlobalState.lyricView.stop();
         GlobalState.singerImageLoader.stop();
         GlobalState.lyricView.setEnabled(false);
         GlobalState.singerImageLoader.reset(true);
      }

      if(this.currentListKey == "rings*") {
         this.model.removeShortSong(song);
         this.mainList.remove(this.mainList.getSelected());
      } else {
         this.model.removeSong(song);
         this.mainList.remove(this.mainList.getSelected());
         if(this.currentPage == 4) {
            this.model.getArtistIndex();
         } else if(this.currentPage == 6) {
            this.model.getFolderIndex();
         }
      }

      if(this.currentPage == 4) {
         this.inArtistView = false;
      } else if(this.currentPage == 6) {
         this.inFolderView = false;
      }

      this.reloadPage();
      GlobalState.frameDirty = true;
      GlobalState.noticeQueue.addItem(new ScrollablePanel(GlobalState.basicTexts[15], song.getName() + "\n" + GlobalState.basicTexts[19], GlobalState.basicTexts[17], null, SkinLoader.messageBoxValues[0]));
   }

   /**
    * Forgets every pending, held or repeating key and the quick-press window, so input from before
    * a menu, form or screen change does not act afterwards.
    */
   private void resetInput() {
      this.holdTicks = 0;
      this.repeatKey = 0;
      this.releasedKey = 0;
      this.queuedKey = 0;
      this.heldKey = 0;
      this.recentPress = false;
      this.quickPressCount = 0;
      this.ticksSincePress = 0;
   }

   /**
    * Static accessors give code outside the class access to the model, lists, dialog and helpers
    * without making them public members.
    */
   static MusicLibrary modelOf(PlaylistScreen screen) {
      return screen.model;
   }

   static ListView listOf(PlaylistScreen screen) {
      return screen.mainList;
   }

   static void fillListFor(PlaylistScreen screen, Vector songs, ListView list) {
      fillList(songs, list);
   }

   static void addBackItemOf(PlaylistScreen screen) {
      screen.addBackItem();
   }

   static PathNavigator folderDialogOf(PlaylistScreen screen) {
      return screen.folderDialog;
   }

   /**
    * Sets the history depth to 1, so the next popHistory restores the row held in history[0].
    */
   static void resetHistory(PlaylistScreen screen, int index) {
      screen.historyCount = 1;
   }

   static MediaFile songOf(PlaylistScreen screen, int index) {
      return screen.songAt(index);
   }

   static int previousPageOf(PlaylistScreen screen) {
      return screen.previousPage;
   }
}
