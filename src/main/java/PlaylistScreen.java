import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class PlaylistScreen implements ResultListener {
   private int previousPage;
   public boolean inSelection;
   private boolean awaitingJoin;
   SongEditForm editor;
   boolean restorePlayback = false;
   ListPanel songList;
   private MusicLibrary model;
   private int width;
   private int height;
   private int currentPage;
   private ListView mainList;
   private ListView subList;
   private String currentKey;
   private boolean inArtistView;
   private boolean inPlaylistView;
   private boolean inAlbumView;
   private PathNavigator dialog;
   private ChoiceMenu menu;
   private static String[] menuTitles;
   private int[] history;
   private int historyCount;
   private int pendingCommand;
   private int commandCode;
   private int lastCommand;
   private int heldCommand;
   private int releasedCommand;
   private int holdTicks;
   private boolean scrolling;
   private boolean scrollLeft;
   private int scrollOffset;
   private boolean flashing;
   private int flashCount;
   private int flashTicks;
   private boolean hintShown;

   public PlaylistScreen(MusicLibrary model) {
      this.model = model;
      this.width = Globals.selectedIndex;
      this.height = Globals.listIndex;
   }

   public final void show() {
      if(menuTitles == null) {
         menuTitles = Skin.readDelimitedLines("lang/list.txt", '\r');
      }

      Globals.songList.attach(this);
      if(this.currentPage == 0) {
         this.mainList = new ListView(Skin.listItemValues[8], Skin.listItemValues[9], Skin.listItemValues[10]);
         if(this.songList == null) {
            this.songList = new ListPanel(Skin.listItemValues[8], Skin.listItemValues[9], Skin.listItemValues[10]);
         }

         this.mainList.startScroll(10, 2);
         this.songList.startScroll(10, 2);
         this.history = new int[3];
         this.setPage(1);
      } else {
         this.loadPage(this.currentPage, false);
      }

      Globals.taskDone = true;
      this.updateSelection();
      this.resetState();
   }

   private void showPrompt(int page) {
      if(page != 1) {
         if(this.mainList.getSelected() == 0) {
            if(page == 2) {
               Globals.songList.show(Globals.glyphDataB, Skin.popMenuValues[0]);
               return;
            }

            if(page == 3) {
               Globals.songList.show(Globals.payloadBytes, Skin.popMenuValues[0]);
               return;
            }

            if(page == 9) {
               Vector names = this.model.getPlaylistNames();
               int count = 1;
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
                  Globals.songList.showMenu(titles, Globals.extraBytesB, 100, Skin.popMenuValues[0]);
                  return;
               }

               if(this.previousPage == 5 || this.previousPage == 3) {
                  Globals.songList.showMenu(titles, Globals.extraBytesA, 100, Skin.popMenuValues[0]);
                  return;
               }

               Globals.songList.showMenu(titles, Globals.controlCodesC, 100, Skin.popMenuValues[0]);
               return;
            }

            Globals.songList.show(Globals.glyphDataA, Skin.popMenuValues[0]);
            return;
         }

         if(page == 5) {
            if(this.inPlaylistView) {
               Globals.songList.show(Globals.chunkBytes, Skin.popMenuValues[0]);
               return;
            }

            if(!this.mainList.getSelectedItem().getName().equals(Globals.songNames[0])) {
               Globals.songList.show(Globals.frameBytes, Skin.popMenuValues[0]);
               return;
            }

            Globals.songList.show(Globals.glyphDataA, Skin.popMenuValues[0]);
            return;
         }

         if(page == 7) {
            Globals.songList.show(Globals.blockBytes, Skin.popMenuValues[0]);
         } else if(page == 8) {
            Globals.songList.show(Globals.signatureBytes, Skin.popMenuValues[0]);
         } else if(page == 3) {
            Globals.songList.show(Globals.tagBytes, Skin.popMenuValues[0]);
         } else if(page == 2) {
            Globals.songList.show(Globals.footerBytes, Skin.popMenuValues[0]);
         } else if(page == 9) {
            Vector names = this.model.getPlaylistNames();
            int count = 1;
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
               Globals.songList.showMenu(titles, Globals.extraBytesB, 100, Skin.popMenuValues[0]);
               return;
            }

            if(this.previousPage == 5 || this.previousPage == 3) {
               Globals.songList.showMenu(titles, Globals.extraBytesA, 100, Skin.popMenuValues[0]);
               return;
            }

            Globals.songList.showMenu(titles, Globals.controlCodesC, 100, Skin.popMenuValues[0]);
            return;
         } else {
            if(!this.inArtistView && !this.inPlaylistView && !this.inAlbumView) {
               Globals.songList.show(Globals.glyphDataA, Skin.popMenuValues[0]);
               return;
            }

            Globals.songList.show(Globals.nestedListMenu, Skin.popMenuValues[0]);
         }
      } else {
         Globals.songList.show(Globals.glyphDataA, Skin.popMenuValues[0]);
      }

   }

   public final void hide() {
      this.resetState();
      Globals.songList.setOpen(false);
   }

   public final void paintBackground(Graphics graphics, boolean overlayTile) {
      if(Globals.scrollOffset == 0) {
         if(Globals.playerScreen.getImage() != null) {
            graphics.drawImage(Globals.playerScreen.getImage(), 0, 0, 20);
         } else if(Skin.currentBackground != null) {
            graphics.drawImage(Skin.currentBackground, 0, 0, 20);
         } else if(Skin.backgroundImage != null) {
            graphics.drawImage(Skin.backgroundImage, this.width, this.height, 40);
         }
      } else if(Skin.backgroundImage != null) {
         graphics.drawImage(Skin.backgroundImage, this.width, this.height, 40);
      }

      if(!overlayTile && Globals.backgroundImage != null) {
         ImageUtils.tileImage(graphics, Globals.backgroundImage, Skin.maskValues[2], Skin.maskValues[3], Globals.itemWidth, Globals.itemHeight, 16, 20, Skin.maskValues[2], Skin.maskValues[3], Skin.maskValues[4], Skin.maskValues[5]);
      }

   }

   public final void paintContent(Graphics graphics, boolean overlayTile) {
      graphics.setClip(0, 0, this.width, this.height);
      if(overlayTile && Globals.backgroundImage != null) {
         ImageUtils.tileImage(graphics, Globals.backgroundImage, Skin.maskValues[2], Skin.maskValues[3], Globals.itemWidth, Globals.itemHeight, 16, 20, Skin.maskValues[2], Skin.maskValues[3], Skin.maskValues[4], Skin.maskValues[5]);
      }

      if(this.scrolling) {
         graphics.translate(this.scrollOffset, 0);
         if(this.subList != null) {
            this.subList.paint(graphics, Skin.listItemValues[5], Skin.listItemValues[6], Skin.listItemValues[7], Skin.listItemValues[8], true, this.model);
         }

         // the incoming list is drawn one screen width beside the outgoing one
         int listX;
         if(this.scrollLeft) {
            listX = Skin.listItemValues[5] - Globals.selectedIndex;
         } else {
            listX = Globals.selectedIndex + Skin.listItemValues[5];
         }

         if(this.currentPage == 9) {
            this.songList.paint(graphics, listX, Skin.listItemValues[6], Skin.listItemValues[7], Skin.listItemValues[8]);
         } else {
            this.mainList.paint(graphics, listX, Skin.listItemValues[6], Skin.listItemValues[7], Skin.listItemValues[8], true, this.model);
         }

         graphics.translate(-graphics.getTranslateX(), 0);
      } else if(this.currentPage == 9) {
         this.songList.paint(graphics, Skin.listItemValues[5], Skin.listItemValues[6], Skin.listItemValues[7], Skin.listItemValues[8]);
      } else {
         this.mainList.paint(graphics, Skin.listItemValues[5], Skin.listItemValues[6], Skin.listItemValues[7], Skin.listItemValues[8], Globals.taskDone, this.model);
      }

   }

   public final void paintDialog(Graphics graphics) {
      if(this.dialog != null) {
         this.dialog.paint(graphics, Skin.fileSelectBoxValues[4], Skin.fileSelectBoxValues[5], Skin.fileSelectBoxValues[13]);
      }

   }

   public final void paintMenu(Graphics graphics) {
      CommonUtils.drawImage(Skin.dialogBg, Skin.fileSelectBoxValues[4], Skin.fileSelectBoxValues[5], graphics);
      if(this.menu != null) {
         graphics.setColor(Skin.fileSelectBoxValues[1]);
         graphics.drawString(this.menu.getTitle(), Skin.fileSelectBoxValues[6], Skin.fileSelectBoxValues[7], Skin.fileSelectBoxValues[8]);
         this.menu.paint(Skin.fileSelectBoxValues[9], Skin.fileSelectBoxValues[10], Skin.fileSelectBoxValues[11], Skin.fileSelectBoxValues[12], graphics);
      }

      graphics.setClip(0, 0, Globals.selectedIndex, Globals.listIndex);
      graphics.drawImage(Skin.toolbarIcons[1], Skin.bottombarMenuIconValues[0], Skin.bottombarMenuIconValues[1], 20);
      graphics.drawImage(Skin.toolbarIcons[2], this.width - Skin.toolbarIcons[2].getWidth() - Skin.bottombarMenuIconValues[0], Skin.bottombarMenuIconValues[1], 20);
   }

   public final void updateSelection() {
      if(this.currentPage != 1 && isCurrentPlaylist(this.currentKey, this.currentPage - 2)) {
         this.mainList.setSelected(this.model.getCurrentIndex() + 1);
      }

   }

   public final void setSelection(int index) {
      this.mainList.setSelected(index);
   }

   public final void update() {
      if(this.releasedCommand != 0) {
         this.hintShown = false;
         this.releasedCommand = 0;
      }

      if(this.commandCode != 0) {
         int key = this.commandCode;
         if(!Globals.songList.isMenuOpen()) {
            this.awaitingJoin = false;
         }

         if(Globals.exitRequested) {
            if(key == -1) {
               this.menu.scrollUp();
            } else if(key == -2) {
               this.menu.scrollDown();
            } else if(key == -7) {
               this.menu = null;
               Globals.exitRequested = false;
               Globals.taskDone = true;
            } else if(key == -6 || key == -5) {
               Globals.exitRequested = false;
               Globals.taskDone = true;
               int chosen;
               if((chosen = this.menu.getSelectedIndex()) == this.menu.getCount() - 1) {
                  this.resetState();
                  KuGouPlayer.mainCanvas.showTextInput(Globals.songNames[1], this.songAt(this.mainList.getSelected() - 1));
               } else {
                  String playlist;
                  if(chosen == 0) {
                     playlist = Globals.emptyText + "KuGou/mybestlist/" + Globals.formText;
                  } else {
                     playlist = this.menu.getValue(chosen);
                  }

                  this.model.addToPlaylist(this.songAt(this.mainList.getSelected() - 1), playlist);
                  Globals.retryCount = 3;
                  (new Thread(new AddToPlaylistTask(this, playlist))).start();
               }
            }
         } else if(Globals.hasError) {
            if(key == -1) {
               this.dialog.scrollUp();
            } else if(key == -2) {
               this.dialog.scrollDown();
            } else if(key == -4) {
               this.dialog.enter();
            } else if(key == -3) {
               if(!this.dialog.goBack()) {
                  this.dialog = null;
                  Globals.hasError = false;
                  Globals.taskDone = true;
               }
            } else if(key == -5) {
               if(Globals.formCancelled) {
                  Globals.formCancelled = false;
                  Globals.hasError = false;
                  Globals.taskDone = true;
                  Globals.selectedPath = this.dialog.getPath();
                  (new Thread(new FolderPickTask(this))).start();
               } else {
                  Globals.hasError = false;
                  Globals.taskDone = true;
                  Globals.selectedPath = this.dialog.getPath();
                  Globals.retryCount = 1;
                  this.setPage(1);
                  (new Thread(new ScanFolderTask(this))).start();
               }
            } else if(key == -6) {
               this.dialog.selectCurrent();
            } else if(key == -7) {
               Globals.taskDone = true;
               Globals.screenHeight = 3;
            }
         } else if(key == -1) {
            if(Globals.songList.isMenuOpen()) {
               Globals.songList.selectPrevious();
            } else if(this.currentPage == 9) {
               this.songList.selectPrevious();
            } else {
               if(this.currentPage == 2 || this.currentPage == 3 || this.currentPage == 7 || this.currentPage == 8 || this.currentPage == 4 || this.currentPage == 5 || this.currentPage == 6 || this.currentPage == 9) {
                  ++this.flashCount;
                  this.flashing = true;
                  this.flashTicks = 0;
               }

               this.mainList.selectPrevious();
            }
         } else if(key == -2) {
            if(Globals.songList.isMenuOpen()) {
               Globals.songList.selectNext();
            } else if(this.currentPage == 9) {
               this.songList.selectNext();
            } else {
               if(this.currentPage == 2 || this.currentPage == 3 || this.currentPage == 7 || this.currentPage == 8 || this.currentPage == 4 || this.currentPage == 5 || this.currentPage == 6 || this.currentPage == 9) {
                  ++this.flashCount;
                  this.flashing = true;
                  this.flashTicks = 0;
               }

               this.mainList.selectNext();
            }
         } else if(key == 49) {
            // key '1' jumps one page up
            if(!Globals.songList.isMenuOpen()) {
               if(this.currentPage == 9) {
                  int half = this.songList.getVisibleCount() >> 1;
                  int selected;
                  if((selected = this.songList.getSelectedIndex()) > half) {
                     int target = selected >= this.songList.getCount() - half ? this.songList.getCount() - half - 1 : selected;
                     this.songList.setSelectedIndex(Math.max(half, target - this.songList.getVisibleCount()));
                     this.flashing = true;
                     this.flashTicks = 0;
                  } else {
                     this.songList.setSelectedIndex(0);
                     this.flashing = true;
                     this.flashTicks = 0;
                  }
               }

               if(this.currentPage == 2 || this.currentPage == 3 || this.currentPage == 7 || this.currentPage == 8 || this.currentPage == 4 || this.currentPage == 5 || this.currentPage == 6) {
                  int half = this.mainList.getVisibleCount() >> 1;
                  int selected;
                  if((selected = this.mainList.getSelected()) > half) {
                     int target = selected >= this.mainList.size() - half ? this.mainList.size() - half - 1 : selected;
                     this.mainList.setSelected(Math.max(half, target - this.mainList.getVisibleCount()));
                     this.flashing = true;
                     this.flashTicks = 0;
                  } else {
                     this.mainList.setSelected(0);
                     this.flashing = true;
                     this.flashTicks = 0;
                  }
               }
            }
         } else if(key == 51) {
            // key '3' jumps one page down
            if(!Globals.songList.isMenuOpen()) {
               if(this.currentPage == 9) {
                  int half = this.songList.getVisibleCount() >> 1;
                  int selected;
                  if((selected = this.songList.getSelectedIndex()) < this.songList.getCount() - half - 1) {
                     int target = selected < half ? half : selected;
                     this.songList.setSelectedIndex(Math.min(this.songList.getCount() - half - 1, target + this.songList.getVisibleCount()));
                     this.flashing = true;
                     this.flashTicks = 0;
                  } else {
                     this.songList.setSelectedIndex(this.songList.getCount() - 1);
                     this.flashing = true;
                     this.flashTicks = 0;
                  }
               }

               if(this.currentPage == 2 || this.currentPage == 3 || this.currentPage == 7 || this.currentPage == 8 || this.currentPage == 4 || this.currentPage == 5 || this.currentPage == 6) {
                  int half = this.mainList.getVisibleCount() >> 1;
                  int selected;
                  if((selected = this.mainList.getSelected()) < this.mainList.size() - half - 1) {
                     int target = selected < half ? half : selected;
                     this.mainList.setSelected(Math.min(this.mainList.size() - half - 1, target + this.mainList.getVisibleCount()));
                     this.flashing = true;
                     this.flashTicks = 0;
                  } else {
                     this.mainList.setSelected(this.mainList.size() - 1);
                     this.flashing = true;
                     this.flashTicks = 0;
                  }
               }
            }
         } else if(key == -8) {
            if(!Globals.songList.isMenuOpen() && (this.currentPage == 2 || this.currentPage == 3 || this.currentPage == 7 || this.currentPage == 8 || this.currentPage == 4 || this.currentPage == 5 || this.currentPage == 6 || this.currentPage == 9) && this.mainList.getSelected() > 0) {
               this.removeSong();
            }
         } else if(key == -6 && !Globals.songList.isMenuOpen()) {
            this.showPrompt(this.currentPage);
            KuGouPlayer.mainCanvas.resetInput();
            Globals.menuShown = true;
            Globals.songList.setOpen(true);
         } else if(!Globals.songList.isMenuOpen()) {
            switch(this.currentPage) {
            case 1:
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
                     KuGouPlayer.mainCanvas.switchScreen(5);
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
               if(key == -7) {
                  this.setPage(1);
                  this.popHistory();
                  break;
               }

               if(key == -5) {
                  if(this.hasItemSelected()) {
                     this.selectPlaylistItem(this.currentKey, 0);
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
                     this.selectPlaylistItem(this.currentKey, 1);
                     break;
                  }

                  this.setPage(1);
                  this.popHistory();
               }
               break;
            case 4:
            case 6:
               if(!this.inArtistView && !this.inAlbumView) {
                  if(key == -5) {
                     if(this.hasItemSelected()) {
                        if(this.currentPage == 4) {
                           this.inArtistView = true;
                        } else {
                           this.inAlbumView = true;
                        }

                        this.currentKey = this.mainList.getSelectedItem().getTitle();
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

               if(key == -7) {
                  if(this.currentPage == 4) {
                     this.inArtistView = false;
                  } else {
                     this.inAlbumView = false;
                  }

                  this.reloadPage();
                  this.popHistory();
                  break;
               }

               if(key == -5) {
                  if(this.hasItemSelected()) {
                     this.selectPlaylistItem(this.currentKey, this.currentPage == 4 ? 2 : 4);
                     break;
                  }

                  if(this.currentPage == 4) {
                     this.inArtistView = false;
                  } else {
                     this.inAlbumView = false;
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
                        this.selectPlaylistItem(this.currentKey, 3);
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
                        Globals.settingsScreen.showPanel(new ScrollablePanel("\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f", "\u041f\u043b\u0435\u0439\u043b\u0438\u0441\u0442", "\u041e\u043f\u0440\u0435\u0434\u0435\u043b\u0438\u0442\u044c", null, 26));
                        break;
                     }

                     this.resetState();
                     KuGouPlayer.mainCanvas.showTextInput(Globals.songNames[1], (MediaFile)null);
                  }
                  break;
               }

               if(key == -5) {
                  if(this.hasItemSelected()) {
                     this.inPlaylistView = true;
                     this.currentKey = this.mainList.getSelectedItem().getTitle();
                     if(!this.currentKey.startsWith(Globals.emptyText + "KuGou/kugouplaylist/")) {
                        this.currentKey = Globals.emptyText + "KuGou/kugouplaylist/" + this.currentKey;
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
                     this.selectPlaylistItem(this.currentKey, 5);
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
                     this.selectPlaylistItem(this.currentKey, 6);
                     break;
                  }

                  this.setPage(1);
                  this.popHistory();
               }
               break;
            case 9:
               if(key == -5) {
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
            if(key == -4 && Globals.songList.getSelectedNode().getChildCount() > 0) {
               Globals.songList.expandSelected();
            } else if(key == -3) {
               Globals.songList.collapse();
            }
         } else {
            MenuNode node = Globals.songList.getSelectedNode();
            if(!Globals.songList.expandSelected() && node.isEnabled()) {
               Globals.songList.activateSelected();
            }
         }

         this.commandCode = 0;
      }

      // a key held longer than the repeat delay turns into a repeating command
      if(this.pendingCommand != 0) {
         if(this.holdTicks++ > Globals.repeatDelay) {
            this.heldCommand = this.pendingCommand;
            this.pendingCommand = 0;
         }
      } else if(this.lastCommand != 0) {
         this.lastCommand = 0;
      } else if(this.heldCommand != 0) {
         int key = this.heldCommand;
         if(Globals.exitRequested) {
            if(key == -1) {
               this.menu.scrollUp();
            } else if(key == -2) {
               this.menu.scrollDown();
            }
         } else if(Globals.hasError) {
            if(key == -1) {
               this.dialog.scrollUp();
            } else if(key == -2) {
               this.dialog.scrollDown();
            }
         } else if(key == -1) {
            if(Globals.songList.isMenuOpen()) {
               Globals.songList.selectPrevious();
            } else {
               if(this.currentPage == 2 || this.currentPage == 3 || this.currentPage == 7 || this.currentPage == 8 || this.currentPage == 4 || this.currentPage == 5 || this.currentPage == 6 || this.currentPage == 9) {
                  this.flashing = true;
                  this.flashTicks = 0;
                  if(!this.hintShown) {
                     this.hintShown = true;
                     Notifier.show(Globals.songUrls[12]);
                  }
               }

               this.mainList.selectPrevious();
            }
         } else if(key == -2) {
            if(Globals.songList.isMenuOpen()) {
               Globals.songList.selectNext();
            } else {
               if(this.currentPage == 2 || this.currentPage == 3 || this.currentPage == 7 || this.currentPage == 8 || this.currentPage == 4 || this.currentPage == 5 || this.currentPage == 6 || this.currentPage == 9) {
                  this.flashing = true;
                  this.flashTicks = 0;
                  if(!this.hintShown) {
                     this.hintShown = true;
                     Notifier.show(Globals.songUrls[12]);
                  }
               }

               this.mainList.selectNext();
            }
         } else if(key == 49) {
            if(!Globals.songList.isMenuOpen()) {
               if(this.currentPage == 9) {
                  int half = this.songList.getVisibleCount() >> 1;
                  int selected;
                  if((selected = this.songList.getSelectedIndex()) > half) {
                     int target = selected >= this.songList.getCount() - half ? this.songList.getCount() - half - 1 : selected;
                     this.songList.setSelectedIndex(Math.max(half, target - this.songList.getVisibleCount()));
                     this.flashing = true;
                     this.flashTicks = 0;
                  } else {
                     this.songList.setSelectedIndex(0);
                     this.flashing = true;
                     this.flashTicks = 0;
                  }
               }

               if(this.currentPage == 2 || this.currentPage == 3 || this.currentPage == 7 || this.currentPage == 8 || this.currentPage == 4 || this.currentPage == 5 || this.currentPage == 6) {
                  int half = this.mainList.getVisibleCount() >> 1;
                  int selected;
                  if((selected = this.mainList.getSelected()) > half) {
                     int target = selected >= this.mainList.size() - half ? this.mainList.size() - half - 1 : selected;
                     this.mainList.setSelected(Math.max(half, target - this.mainList.getVisibleCount()));
                     this.flashing = true;
                     this.flashTicks = 0;
                  } else {
                     this.mainList.setSelected(0);
                     this.flashing = true;
                     this.flashTicks = 0;
                  }
               }
            }
         } else if(key == 51 && !Globals.songList.isMenuOpen()) {
            if(this.currentPage == 9) {
               int half = this.songList.getVisibleCount() >> 1;
               int selected;
               if((selected = this.songList.getSelectedIndex()) < this.songList.getCount() - half - 1) {
                  int target = selected < half ? half : selected;
                  this.songList.setSelectedIndex(Math.min(this.songList.getCount() - half - 1, target + this.songList.getVisibleCount()));
                  this.flashing = true;
                  this.flashTicks = 0;
               } else {
                  this.songList.setSelectedIndex(this.songList.getCount() - 1);
                  this.flashing = true;
                  this.flashTicks = 0;
               }
            }

            if(this.currentPage == 2 || this.currentPage == 3 || this.currentPage == 7 || this.currentPage == 8 || this.currentPage == 4 || this.currentPage == 5 || this.currentPage == 6) {
               int half = this.mainList.getVisibleCount() >> 1;
               int selected;
               if((selected = this.mainList.getSelected()) < this.mainList.size() - half - 1) {
                  int target = selected < half ? half : selected;
                  this.mainList.setSelected(Math.min(this.mainList.size() - half - 1, target + this.mainList.getVisibleCount()));
                  this.flashing = true;
                  this.flashTicks = 0;
               } else {
                  this.mainList.setSelected(this.mainList.size() - 1);
                  this.flashing = true;
                  this.flashTicks = 0;
               }
            }
         }
      }

      while(this.scrolling) {
         int barWidth = Skin.listbarBg.getWidth();
         if(this.scrollLeft) {
            this.scrollOffset += barWidth / Globals.colorTheme;
            if(this.scrollOffset >= barWidth) {
               Globals.routeReady = true;
               this.scrolling = false;
               this.scrollOffset = barWidth;
            }
         } else {
            this.scrollOffset -= barWidth / Globals.colorTheme;
            if(this.scrollOffset <= -barWidth) {
               Globals.routeReady = true;
               this.scrolling = false;
               this.scrollOffset = -barWidth;
            }
         }

         Globals.taskDone = true;
         ((Canvas)KuGouPlayer.mainCanvas).repaint();
         ((Canvas)KuGouPlayer.mainCanvas).serviceRepaints();
      }

      if(this.subList != null) {
         this.subList.clear();
         this.subList = null;
      }

      if(this.flashing) {
         ++this.flashTicks;
         if(this.flashTicks > 4) {
            this.flashing = false;
            this.flashCount = 0;
            this.flashTicks = 0;
         }
      }

      if(this.flashCount >= 6) {
         Notifier.show(Globals.songUrls[12]);
         this.flashing = true;
         this.flashCount = 0;
         this.flashTicks = 0;
      }

   }

   private void selectPlaylistItem(String key, int listType) {
      MediaFile current = this.model.getCurrentSong();
      if(isCurrentPlaylist(key, listType)) {
         if(current != null && current.equals(this.songAt(this.mainList.getSelected() - 1))) {
            this.model.resume();
            return;
         }

         this.model.playAt(this.mainList.getSelected() - 1);
      } else {
         if(current != null && current.equals(this.songAt(this.mainList.getSelected() - 1)) && this.model.isStarted()) {
            this.model.resume();
            return;
         }

         this.model.selectList(key, listType);
         this.model.playAt(this.mainList.getSelected() - 1);
      }

   }

   protected final void queueCommand(int command) {
      this.commandCode = command;
      this.pendingCommand = command;
      this.holdTicks = 0;
      this.heldCommand = 0;
   }

   protected final void commitCommand() {
      if(this.holdTicks < Globals.repeatDelay) {
         this.lastCommand = this.pendingCommand;
      }

      this.releasedCommand = this.heldCommand;
      this.heldCommand = 0;
      this.holdTicks = 0;
      this.pendingCommand = 0;
   }

   public final void setPage(int page) {
      if(page != this.currentPage) {
         this.loadPage(page, true);
         Globals.songList.attach(this);
         this.showPrompt(page);
         this.currentPage = page;
         Globals.taskDone = true;
      }

   }

   public final void reloadPage() {
      this.loadPage(this.currentPage, true);
   }

   private void loadPage(int page, boolean animate) {
      if(animate) {
         switch(page) {
         case 1:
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
            } else if(this.inAlbumView) {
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

      this.mainList.setNumbered(false);
      int listType = 0;
      this.model.setPlaylistName(Globals.emptyText + "KuGou/mybestlist/" + Globals.formText);
      Vector favourites = (Vector)this.model.playlists.get(Globals.emptyText + "KuGou/mybestlist/" + Globals.formText);
      switch(page) {
      case 1:
         this.inArtistView = false;
         this.inPlaylistView = false;
         this.inAlbumView = false;
         this.mainList.clear();

         for(int index = 0; index < menuTitles.length; ++index) {
            StringBuffer buffer = new StringBuffer();
            switch(index) {
            case 0:
               buffer.append(Globals.songNames[4]);
               buffer.append(Globals.heightPx);
               buffer.append(Globals.songNames[5]);
               break;
            case 1:
               buffer.append(Globals.songNames[4]);
               buffer.append(favourites == null?0:favourites.size());
               buffer.append(Globals.songNames[5]);
               break;
            case 2:
               buffer.append(Globals.songNames[4]);
               buffer.append(Globals.marginX);
               buffer.append(Globals.songNames[5]);
               break;
            case 3: {
               int artistCount = this.model.getArtistIndex() == null?0:this.model.getArtistIndex().size();
               buffer.append(Globals.songNames[4]);
               buffer.append(artistCount);
               buffer.append(Globals.songNames[6]);
               break;
            }
            case 4:
               buffer.append(Globals.songNames[4]);
               buffer.append(Globals.marginY);
               buffer.append(Globals.songNames[7]);
               break;
            case 5:
               buffer.append(Globals.songNames[8]);
               break;
            case 6:
               buffer.append(Globals.songNames[9]);
               break;
            case 7: {
               int recentCount = this.model.getRecentSongs() == null?0:this.model.getRecentSongs().size();
               buffer.append(Globals.songNames[4]);
               buffer.append(recentCount);
               buffer.append(Globals.songNames[5]);
               break;
            }
            default:
               break;
            }

            this.mainList.add(new ListItem(menuTitles[index], buffer.toString(), null, null, null, null, null, null));
         }
         break;
      case 2:
         listType = 0;
         this.currentKey = "allmusic*";
         fillList(this.model.getAllSongs(), this.mainList);
         this.addBackItem();
         break;
      case 3:
         listType = 1;
         this.currentKey = Globals.emptyText + "KuGou/mybestlist/" + Globals.formText;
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
            boolean hasHintEntry = false;
            int hintCount = 0;
            int size = entries.size();

            // the hint entry is moved to the end of the list
            for(int index = 0; index < size; ++index) {
               String artist = (String)entries.elementAt(index);
               int songCount = ((Vector)artists.get(artist)).size();
               if(artist.equals(Globals.keyHint)) {
                  hasHintEntry = true;
                  hintCount = songCount;
               } else {
                  this.mainList.add(new ListItem(artist, Globals.songNames[4] + ":" + songCount + Globals.songNames[5], null, null, null, null, null, null));
               }
            }

            if(hasHintEntry) {
               this.mainList.add(new ListItem(Globals.keyHint, Globals.songNames[4] + ":" + hintCount + Globals.songNames[5], null, null, null, null, null, null));
            }
         } else {
            entries = (Vector)artists.get(this.currentKey);
            fillList(entries, this.mainList);
         }

         this.addBackItem();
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

            for(int index = count - 1; index >= 0; --index) {
               String name = (String)names.elementAt(index);
               int songCount = ((Vector)playlists.get(name)).size();
               this.mainList.add(new ListItem(CommonUtils.getBaseName(name), Globals.songNames[4] + ":" + songCount + Globals.songNames[5], name, null, null, null, null, null));
            }

            this.mainList.add(new ListItem(Globals.songNames[0], null, null, null, null, null, null, null));
         } else {
            fillList((Vector)playlists.get(this.currentKey), this.mainList);
         }

         this.addBackItem();
         break;
      }
      case 6: {
         listType = 4;
         Hashtable folders = this.model.getFolderIndex();
         Vector entries;
         if(!this.inAlbumView) {
            this.mainList.clear();
            int size = (entries = CommonUtils.getKeys(folders)).size();

            for(int index = 0; index < size; ++index) {
               String folder = (String)entries.elementAt(index);
               int songCount = ((Vector)folders.get(folder)).size();
               this.mainList.add(new ListItem(folder, Globals.songNames[4] + ":" + songCount + Globals.songNames[5], null, null, null, null, null, null));
            }
         } else {
            entries = (Vector)folders.get(this.currentKey);
            fillList(entries, this.mainList);
         }

         this.addBackItem();
         if(!this.inAlbumView) {
            entries.removeAllElements();
         }
         break;
      }
      case 7:
         listType = 5;
         this.currentKey = "rings*";
         fillList(this.model.getShortSongs(), this.mainList);
         this.addBackItem();
         break;
      case 8:
         listType = 6;
         this.currentKey = "auditions*";
         fillList(this.model.getRecentSongs(), this.mainList);
         this.addBackItem();
         break;
      case 9:
         listType = 7;
         break;
      default:
         break;
      }

      if(page != 1 && isCurrentPlaylist(this.currentKey, listType)) {
         this.mainList.setSelected(Math.max(1, this.model.getCurrentIndex() + 1));
      }

      System.gc();
   }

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
            (buffer = new StringBuffer()).append(CommonUtils.formatDuration(song.getPosition(), 1));
            buffer.append(' ');
            buffer.append(extension);
            list.add(new ListItem(name, buffer.toString(), path, null, null, null, null, null));
         }
      }

      list.setNumbered(true);
   }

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
            (buffer = new StringBuffer()).append(CommonUtils.formatDuration(song.getPosition(), 1));
            buffer.append(' ');
            buffer.append(extension);
            list.addItem(new NamedEntry(name, buffer.toString(), path));
         }

      }
   }

   public final void onResult(String command, MenuNode node) {
      this.resetState();
      if(!command.equals("backto root")) {
         if(command.equals("backto")) {
            this.awaitingJoin = false;
            return;
         }

         if(command.equals("toggle mark")) {
            BitmapFont.toggleSelection(node);
            return;
         }

         if(command.equals("into")) {
            if(this.awaitingJoin) {
               Globals.songList.setOpen(false);
               this.awaitingJoin = false;
               if(!node.getTitle().equals("\u0421\u043e\u0437\u0434\u0430\u0442\u044c \u0441\u043f\u0438\u0441\u043e\u043a")) {
                  String playlist;
                  if(node.getIndex() == 0) {
                     playlist = Globals.emptyText + "KuGou/mybestlist/" + Globals.formText;
                  } else {
                     playlist = Globals.emptyText + "KuGou/kugouplaylist/" + node.getTitle() + ".m3u";
                  }

                  int count = this.songList.getCount();

                  for(int index = count - 1; index >= 0; --index) {
                     if(this.songList.getItem(index).isSelected()) {
                        this.model.addToPlaylist(this.songAt(index), playlist);
                     }
                  }

                  (new Thread(new SavePlaylistTask2(this, playlist))).start();
               } else {
                  Form form = new Form("\u041e\u0441\u043e\u0431\u044b\u0439 \u0441\u043f\u0438\u0441\u043e\u043a");
                  TextField field = new TextField(Globals.songNames[51], Globals.songNames[52], 30, 0);
                  field.addCommand(new Command(Globals.songNames[17], 4, 0));
                  field.addCommand(new Command(Globals.songNames[53], 2, 0));
                  field.setItemCommandListener(new PlaylistNameListener(this, field));
                  form.append(field);
                  KuGouPlayer.mainCanvas.clearKeys();
                  KuGouPlayer.display.setCurrent(form);
               }
            }

            if(node.getTitle().equals("\u041f\u0440\u0438\u0441\u043e\u0435\u0434\u0438\u043d\u0438\u0442\u044c\u0441\u044f \u043a \u0441\u043f\u0438\u0441\u043a\u0443")) {
               this.awaitingJoin = true;
            }

            switch(node.getActionId()) {
            case 7: {
               Globals.songList.setOpen(false);
               MediaFile song;
               if((song = this.songAt(this.mainList.getSelected() - 1)) == null) {
                  return;
               }

               DownloadMenu.fillMetadata(song);
               if(this.model.getCurrentSong() == song) {
                  Globals.menuScreen.open(song, this.model.getCachedDuration(), Globals.focusIndex, 1);
                  return;
               }

               Globals.menuScreen.open(song, song.getPosition(), Globals.focusIndex, 2);
               return;
            }
            case 11:
               Globals.songList.setOpen(false);
               this.model.releasePlayer();
               Globals.menuScreen.hide();
               Globals.playerScreen.hide();
               Globals.menuScreen.setActive(false);
               Globals.playerScreen.setActive(true);
               Globals.retryCount = 1;
               this.setPage(1);
               (new Thread(new RefreshTask(this))).start();
               return;
            case 15:
               this.resetState();
               Globals.songList.setOpen(false);
               KuGouPlayer.mainCanvas.showEditField(Globals.songNames[11], this.mainList.getSelectedItem().getTitle());
               return;
            case 16: {
               Globals.songList.setOpen(false);
               String title = this.mainList.getSelectedItem().getTitle();
               Globals.retryCount = 4;
               (new Thread(new RenameTask(this, title))).start();
               return;
            }
            case 22: {
               Globals.songList.setOpen(false);
               if(this.mainList.getSelected() - 1 < 0) {
                  return;
               }

               MediaFile song = this.songAt(this.mainList.getSelected() - 1);
               MediaFile copy;
               (copy = new MediaFile(song.getPath())).setPosition(song.getPosition());
               this.restorePlayback = false;
               if(this.model.getCurrentSong() != null && copy.equals(this.model.getCurrentSong()) && Globals.scrollSpeed != 1) {
                  this.restorePlayback = this.model.isStarted();
                  this.model.pause();
               }

               DownloadMenu.readTags(copy, true, false, true, false);
               song.dirty = true;
               song.tagEncodingName = copy.getTitle();
               song.tagEncodingLabel = copy.getArtist();
               this.editor = new SongEditForm("- \u0420\u0435\u0434\u0430\u043a\u0442\u043e\u0440 -", new AlertCommandListener(this, copy, song));
               this.editor.fillForm(copy);
               this.editor.show(KuGouPlayer.display);
               return;
            }
            case 28:
               Globals.songList.setOpen(false);
               Globals.hasError = true;
               Globals.taskDone = true;
               this.dialog = new PathNavigator(Globals.songNames[3]);
               Notifier.show(Globals.songUrls[13]);
               Globals.screenWidth = Skin.dialogBg.getWidth() - 20;
               Globals.screenHeight = 1;
               return;
            case 33: {
               Globals.songList.setOpen(false);
               this.menu = new ChoiceMenu(Globals.songNames[13], 3);
               this.menu.addItem("\u0418\u0437\u0431\u0440\u0430\u043d\u043d\u043e\u0435", null, null);
               Vector names = this.model.getPlaylistNames();
               int count = 0;
               if(names != null) {
                  count = names.size();
               }

               for(int index = count - 1; index >= 0; --index) {
                  String name = (String)names.elementAt(index);
                  this.menu.addItem(CommonUtils.getBaseName(name), name, null);
               }

               this.menu.addItem(Globals.songNames[14], null, null);
               this.menu.setActive(true);
               Globals.exitRequested = true;
               Globals.taskDone = true;
               return;
            }
            case 34:
               if(this.model.playlists.size() >= 50) {
                  Globals.settingsScreen.showPanel(new ScrollablePanel("\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f", "\u041f\u043b\u0435\u0439\u043b\u0438\u0441\u0442", "\u041e\u043f\u0440\u0435\u0434\u0435\u043b\u0438\u0442\u044c", null, 26));
                  return;
               }

               this.resetState();
               Globals.songList.setOpen(false);
               KuGouPlayer.mainCanvas.showTextInput(Globals.songNames[1], (MediaFile)null);
               return;
            case 38:
               Globals.songList.setOpen(false);
               this.model.sortByArtist();
               Globals.retryCount = 3;
               (new Thread(new PlaybackResetTaskAlt(this))).start();
               this.reloadPage();
               return;
            case 39:
               Globals.songList.setOpen(false);
               this.model.sortByTitle();
               Globals.retryCount = 3;
               (new Thread(new PlaybackResetTask(this))).start();
               this.reloadPage();
               return;
            case 40: {
               if(!Globals.connected) {
                  Globals.settingsScreen.openPage(6);
                  return;
               }

               MediaFile song = this.songAt(this.mainList.getSelected() - 1);
               this.resetState();
               KuGouPlayer.mainCanvas.showInputForm(Globals.songNames[10], song);
               return;
            }
            case 45:
               Globals.songList.setOpen(false);
               Globals.hasError = true;
               Globals.taskDone = true;
               this.dialog = new PathNavigator(Globals.songNames[20]);
               Notifier.show(Globals.songUrls[13]);
               Globals.screenWidth = Skin.dialogBg.getWidth() - 20;
               Globals.screenHeight = 1;
               return;
            case 47: {
               Globals.songList.setOpen(false);
               String name = this.mainList.getSelectedItem().getName();
               if(this.mainList.getSelected() - 1 < 0) {
                  return;
               }

               this.model.removeFromPlaylist((MediaFile)this.model.getPlaylistSongs(this.currentKey).elementAt(this.mainList.getSelected() - 1), this.currentKey);
               this.mainList.remove(this.mainList.getSelected());
               String listName = CommonUtils.getBaseName(this.currentKey);
               if(listName.endsWith("\u0441\u043f\u0438\u0441\u043e\u043a")) {
                  listName = "\u0418\u0437\u0431\u0440\u0430\u043d\u043d\u043e\u0435";
               }

               Globals.settingsScreen.showPanel(new ScrollablePanel(Globals.songNames[15], name + "\n" + Globals.songNames[16] + listName, Globals.songNames[17], null, Skin.messageBoxValues[0]));
               return;
            }
            case 48:
               this.removeSong();
               return;
            case 55:
               Globals.songList.setOpen(false);
               Globals.listScreen.open(this.songAt(this.mainList.getSelected() - 1), this.model);
               return;
            case 93: {
               Globals.songList.setOpen(false);
               MediaFile song = this.songAt(this.mainList.getSelected() - 1);
               this.model.removeRecentSong(song);
               new FileUtil();
               String name = song.getName();
               String extension = song.getExtension();
               String tempDir = Globals.tempFileName;
               String target = Globals.emptyText + tempDir + FileUtil.uniqueFileName(Globals.emptyText + tempDir, name, extension) + "." + extension;
               DownloadRecord record = new DownloadRecord(song.getPath(), target, true);
               record.setDetails(song.getExtra(), song.getLabel(), "0", song.getFileSize());
               CommonUtils.handleSelectResult(Globals.lyricsScreen, new DownloadRecord(song.getPath(), target, true));
               this.reloadPage();
               return;
            }
            case 96:
               Globals.songList.setOpen(false);
               fillSongList(this.listForPage(this.currentPage), this.songList);
               Globals.savedListKey = this.currentKey;
               this.previousPage = this.currentPage;
               this.currentPage = 9;
               this.currentKey = Globals.savedListKey;
               return;
            case 97:
               Globals.songList.setOpen(false);
               this.songList.getSelectedItem().setSelected(true);
               return;
            case 98:
               Globals.songList.setOpen(false);
               this.songList.setAllChecked(true);
               return;
            case 99:
               Globals.songList.setOpen(false);
               this.songList.setAllChecked(false);
               return;
            case 101: {
               Globals.songList.setOpen(false);
               int count = this.songList.getCount();

               for(int index = count - 1; index >= 0; --index) {
                  if(this.songList.getItem(index).isSelected()) {
                     MediaFile song = this.songAt(index);
                     Globals.songList.setOpen(false);
                     if(this.model.getCurrentSong() == song) {
                        Globals.menuScreen.hide();
                        Globals.playerScreen.hide();
                        Globals.menuScreen.setActive(false);
                        Globals.playerScreen.setActive(true);
                     }

                     if(this.currentKey == "rings*") {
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
                           this.inAlbumView = false;
                        }

                        this.reloadPage();
                     } else {
                        this.songList.setSelectedIndex(0);
                     }

                     Globals.routeReady = true;
                  }
               }

               this.setPage(this.previousPage);
               return;
            }
            case 108: {
               Globals.songList.setOpen(false);
               int count = this.songList.getCount();

               for(int index = count - 1; index >= 0; --index) {
                  if(this.songList.getItem(index).isSelected()) {
                     this.model.removeFromPlaylist((MediaFile)this.model.getPlaylistSongs(this.currentKey).elementAt(index), this.currentKey);
                     this.songList.removeItem(index);
                  }
               }

               this.setPage(this.previousPage);
               return;
            }
            case 110:
               Globals.songList.setOpen(false);
               this.inSelection = true;
               this.previousPage = 3;
               fillSongList(this.listForPage(2), this.songList);
               this.setPage(9);
               return;
            case 111:
               Globals.songList.setOpen(false);
               Globals.hasError = true;
               Globals.taskDone = true;
               Globals.formCancelled = true;
               this.dialog = new PathNavigator(Globals.songNames[3]);
               Notifier.show(Globals.songUrls[13]);
               Globals.screenWidth = Skin.dialogBg.getWidth() - 20;
               Globals.screenHeight = 1;
               return;
            case 120: {
               Globals.songList.setOpen(false);
               int count = this.songList.getCount();
               String playlist = Globals.emptyText + "KuGou/mybestlist/" + Globals.formText;

               for(int index = count - 1; index >= 0; --index) {
                  if(this.songList.getItem(index).isSelected()) {
                     this.model.addToPlaylist((MediaFile)this.model.getAllSongs().elementAt(index), playlist);
                  }
               }

               (new Thread(new ExportTask(this, playlist))).start();
               return;
            }
            default:
               BitmapFont.handleMenuAction(node, this.model);
               break;
            }
         }
      }
   }

   private MediaFile songAt(int index) {
      if(index >= 0) {
         switch(this.currentPage) {
         case 2:
            return (MediaFile)this.model.getAllSongs().elementAt(index);
         case 3:
            return (MediaFile)this.model.getPlaylistSongs(Globals.emptyText + "KuGou/mybestlist/" + Globals.formText).elementAt(index);
         case 4:
            return (MediaFile)this.model.getArtistSongs(this.currentKey).elementAt(index);
         case 5:
            return (MediaFile)this.model.getPlaylistSongs(this.currentKey).elementAt(index);
         case 6:
            return (MediaFile)this.model.getFolderSongs(this.currentKey).elementAt(index);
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

   private Vector listForPage(int page) {
      switch(page) {
      case 2:
         return this.model.getAllSongs();
      case 3:
         return this.model.getPlaylistSongs(Globals.emptyText + "KuGou/mybestlist/" + Globals.formText);
      case 4:
         return this.model.getArtistSongs(this.currentKey);
      case 5:
         return this.model.getPlaylistSongs(this.currentKey);
      case 6:
         return this.model.getFolderSongs(this.currentKey);
      case 7:
         return this.model.getShortSongs();
      case 8:
         return this.model.getRecentSongs();
      default:
         return null;
      }
   }

   private boolean hasItemSelected() {
      return this.mainList.size() <= 0 || this.mainList.getSelectedItem().getName().equals(Globals.songNames[18])?false:true;
   }

   private void addBackItem() {
      IconLabel backIcon = new IconLabel(Skin.backListIcon);
      this.mainList.insert(new ListItem(Globals.songNames[18], null, null, null, null, null, backIcon, null), 0);
      this.mainList.setSelected(1);
   }

   private void pushHistory(int index) {
      if(this.historyCount < 3) {
         this.history[this.historyCount++] = index;
      }

   }

   private void popHistory() {
      if(this.historyCount > 0) {
         this.mainList.setSelected(this.history[--this.historyCount]);
         this.history[this.historyCount] = 0;
      } else {
         this.historyCount = 0;
      }

   }

   private static boolean isCurrentPlaylist(String key, int listType) {
      return Globals.songLabel.equals(key) && Globals.keyLabelIndex == listType;
   }

   private void startSlide(boolean toLeft) {
      Globals.routeReady = true;
      if(Globals.scrollSpeed != 2) {
         ListView current = this.mainList;
         this.subList = new ListView(current);
      }

      this.scrollOffset = 0;
      this.scrolling = true;
      this.scrollLeft = toLeft;
   }

   public final int getPage() {
      return this.currentPage;
   }

   public final ListView getMainList() {
      return this.mainList;
   }

   private void removeSong() {
      MediaFile song = this.songAt(this.mainList.getSelected() - 1);
      Globals.songList.setOpen(false);
      if(this.model.getCurrentSong() == song) {
         Globals.menuScreen.hide();
         Globals.playerScreen.hide();
         Globals.menuScreen.setActive(false);
         Globals.playerScreen.setActive(true);
      }

      if(this.currentKey == "rings*") {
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
         this.inAlbumView = false;
      }

      this.reloadPage();
      Globals.routeReady = true;
      Globals.settingsScreen.showPanel(new ScrollablePanel(Globals.songNames[15], song.getName() + "\n" + Globals.songNames[19], Globals.songNames[17], null, Skin.messageBoxValues[0]));
   }

   private void resetState() {
      this.holdTicks = 0;
      this.heldCommand = 0;
      this.lastCommand = 0;
      this.commandCode = 0;
      this.pendingCommand = 0;
      this.flashing = false;
      this.flashCount = 0;
      this.flashTicks = 0;
   }

   static MusicLibrary modelOf(PlaylistScreen screen) {
      return screen.model;
   }

   static ListView listOf(PlaylistScreen screen) {
      return screen.mainList;
   }

   static void fillListFor(PlaylistScreen screen, Vector songs, ListView list) {
      fillList(songs, list);
   }

   static void loadDefault(PlaylistScreen screen) {
      screen.addBackItem();
   }

   static PathNavigator dialogOf(PlaylistScreen screen) {
      return screen.dialog;
   }

   static void resetHistory(PlaylistScreen screen, int index) {
      screen.historyCount = 1;
   }

   static MediaFile songOf(PlaylistScreen screen, int index) {
      return screen.songAt(index);
   }

   static int pageOf(PlaylistScreen screen) {
      return screen.previousPage;
   }
}
