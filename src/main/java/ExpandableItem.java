/*
 * A header label with an optional list below it, drawn as one group that can be collapsed and
 * expanded. focusSide records which child has focus (1 for the header, 2 for the list). While
 * expanded, keys go to that child; while collapsed, they go to the header. Each child reports back
 * through onEvent, where reaching its first or last entry moves focus to the other child or is
 * passed up through fireEvent. The "over_screen" event carries the pixel shift the parent needs to
 * bring the focused part into view. paint sets each child's originY on every frame, so the bounds
 * checks in selectSide use the positions from the last paint.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ExpandableItem extends BaseComponent implements ActionListener {

	  /**
	   * Nine-slice background drawn behind the whole item while expanded; when null, no background
	   * is drawn.
	   */
	  private Image expandedImage;

	  /**
	   * Nine-slice background drawn behind the header alone while collapsed.
	   */
	  private Image collapsedImage;

	  private LabelItem topItem;

	  private ListPanel2 bottomList;

	  private boolean expanded;

	  private boolean expandable;

	  /**
	   * 1 means the header has focus and 2 means the list has focus; it starts at 0, and any other
	   * value sends keys to the default branch of handleKey.
	   */
	  private int focusSide;

	  /**
	   * Arrow images shared by every instance and reloaded by each constructor call: index 0 is
	   * drawn while expanded, index 1 while collapsed.
	   */
	  private static Image[] pointerImages;

	  /**
	   * Makes this item the listener of both children, so their edge events arrive in onEvent, and
	   * clears their focus. The starting height is the sum of the child heights: a 30 px header
	   * and a 120 px list give extentY 150.
	   */
	  public ExpandableItem(LabelItem top, ListPanel2 bottom, int width, int height) {
	    if (top != null) {
	      top.setBounds(boundsX, boundsY, boundsWidth, boundsHeight);
	      topItem = top;
	      topItem.setFocused(false);
	      topItem.setListener(this);
	    }
	    if (bottom != null) {
	      bottom.setBounds(boundsX, boundsY, boundsWidth, boundsHeight);
	      bottomList = bottom;
	      bottomList.setFocused(false);
	      bottomList.setListener(this);
	    }
	    extentX = width;
	    extentY = (top == null ? 0 : top.extentY)
	        + (bottom == null ? 0 : bottom.extentY);
	    // Prefers the header; with no header, setFocus accepts the list only if it has items,
	    // otherwise focusSide stays 0.
	    setFocus((top == null) ? 2 : 1);
	    // expandable is set before expandIfAllowed, so a new item always starts expanded; a later
	    // setExpandable(false) freezes whatever state it is in at that point.
	    expandable = true;
	    expandIfAllowed();
	    setFocused(false);

	    pointerImages = new Image[2];
	    pointerImages[0] = ImageUtils.loadImage("imgs/upPointer");
	    pointerImages[1] = ImageUtils.loadImage("imgs/downPointer");

	  }

	  /**
	   * Changes focusSide only when the requested child exists, and for side 2 only when the list
	   * has at least one item; every other request leaves focusSide as it was.
	   */
	  public final void setFocus(int side) {
	    switch (side) {
	    case 1:
	      if (topItem != null) {
	        focusSide = side;
	        return;
	      }
	      break;
	    case 2:
	       if(bottomList != null && bottomList.items.size()>0) {
	        focusSide = side;
	        return;
	       }
	    }
	  }

	  public final void setImages(Image expandedImage, Image collapsedImage) {
	    this.expandedImage = expandedImage;
	    this.collapsedImage = collapsedImage;
	  }

	  /**
	   * While false, the toggle event and the select key both leave expanded unchanged, and paint
	   * draws no arrow.
	   */
	  public final void setExpandable(boolean expandable) {
	    this.expandable = expandable;
	  }

	  /**
	   * The clip is the shared bounds intersected with this item's own rectangle, so children
	   * cannot draw outside either one.
	   */
	  public final void paint(Graphics g) {
	    g.setClip(boundsX, boundsY, boundsWidth, boundsHeight);
	    g.clipRect(originX, originY, extentX, extentY);
	    // The expanded background height comes from computeHeight, which also stores the new
	    // extentY as a side effect.
	    if (expanded) {
	      if (expandedImage != null)
	        ImageUtils.drawNineSlice(expandedImage, 5, 5, 5, 5, originX, originY,
	            extentX, computeHeight(), g);

	    } else if (collapsedImage != null)
	      ImageUtils.drawNineSlice(collapsedImage, 5, 5, 5, 5, originX, originY,
	          extentX, topItem.extentY, g);

	    // top is a running y cursor: each child is placed at the cursor, and the cursor then moves
	    // down by that child's height.
	    int top = originY;
	    if (topItem != null) {
	      topItem.originY = top;

	      // The header is highlighted with the selector icon and yellow text only when this item
	      // has focus and focusSide is 1.
	      if (isFocused() && focusSide == 1) {
	        topItem.setIcon(SkinLoader.selectorImage);
	        topItem.setTextColor(0xffff00);
	        topItem.setFocused(true);
	      } else {
	        topItem.setIcon(SkinLoader.titleBg);
	        topItem.setTextColor(0xffffff);
	        topItem.setFocused(false);
	      }
	      topItem.paint(g);

	      // draw arrow
	      if (expandable) {
	        // The arrow sits 30 px left of the header's right edge and is centred vertically: a 40
	        // px header with a 10 px arrow puts it 15 px below the header top.
	        if (expanded) {
	          g.drawImage(pointerImages[0], topItem.originX + topItem.extentX
	              - 30, topItem.originY
	              + (topItem.extentY - pointerImages[0].getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
	                  }
	        else
	          g.drawImage(pointerImages[1], topItem.originX + topItem.extentX
	              - 30, topItem.originY
	              + (topItem.extentY - pointerImages[1].getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
	      }
	      
	      top += topItem.extentY;
	    } else {
	      // With no header, the list starts 5 px below the item origin.
	      top += 5;
	    }

	    // The list is positioned and painted only while expanded, so a collapsed item shows just
	    // its header.
	    if (expanded && bottomList != null) {
	      bottomList.originY = top;
	      if (isFocused() && focusSide == 2)
	        bottomList.setFocused(true);
	      else
	        bottomList.setFocused(false);
	      bottomList.paint(g);
	    }
	  }

	  /**
	   * Recomputes and stores extentY. Expanded, it is header plus list plus 2 px (30 + 120 + 2 =
	   * 152); collapsed, it is the header alone (30).
	   */
	  public final int computeHeight() {
	    return extentY = expanded ?
	        (topItem == null ? 0 : topItem.extentY)
	            + (bottomList == null ? 0 : bottomList.extentY)
	            + 2 :
	        (topItem == null ? 0 : topItem.extentY);
	  }

	  /**
	   * Keys go to the focused child. With no valid side, only the up and down codes produce an
	   * event, so the parent can move past this item.
	   */
	  public final void handleKey(int keyCode) {
	    if (expanded) {
	      switch (focusSide) {
	      case 1:
	        if (topItem != null)
	          topItem.onKey(keyCode);
	        break;

	      case 2:
	        if (bottomList != null)
	          bottomList.onKey(keyCode);
	        break;
	        
	      default:
		      // raw key codes of the up and down keys
		      if (keyCode == -1) {
		        fireEvent("none_prev", null);
		      }
		      else if (keyCode == -2)
			        fireEvent("none_next", null);
		      
		  }
	    } else {
	      // When collapsed, the header sees the key before the select code triggers expansion.
	      if (topItem != null)
	        topItem.onKey(keyCode);
	      // raw key code of the select key
	      if (keyCode == -5)
	        expandIfAllowed();
	    }
	  }

	  /**
	   * Does nothing unless the requested child exists. Otherwise it moves focus there and fires
	   * over_screen if that part sticks out of the bounds. For example, with bounds ending at 300
	   * and the header spanning 280 to 330, the parameter is 300 - (330 + 5) = -35.
	   */
	  private void selectSide(int nextSide) {
	    if ((nextSide == 1 && topItem != null)
	        || (nextSide == 2 && bottomList != null)) {
	      focusSide = nextSide;
	      switch (focusSide) {
	      case 1:
	        if (topItem != null) {
	          if (topItem.originY + topItem.extentY > boundsY + boundsHeight) {
	            fireEvent("over_screen", new Integer(boundsY + boundsHeight
	                - (topItem.originY + topItem.extentY + 5)));
	          } else if (topItem.originY < boundsY) {
	            fireEvent("over_screen", new Integer(boundsY - topItem.originY
	                - 5));
	          }
	        }
	        break;

	      case 2:
	        checkSelectedBounds();
	        break;
	      }
	    }
	  }

	  /**
	   * Same check as selectSide, for the list's selected entry, using the list gap as the margin
	   * instead of 5 px.
	   */
	  private void checkSelectedBounds() {
		    if (bottomList != null) {
		    	// An empty list has no selected entry to measure, so the check stops here.
		    	if (bottomList.items.size()==0) return;
		      BaseComponent item = bottomList.getItem(bottomList.getSelected());
		      if (item.originY + item.extentY > boundsY + boundsHeight) {
		        fireEvent("over_screen", new Integer(boundsY + boundsHeight
		            - (item.originY + item.extentY + bottomList.gap)));
		      } else if (item.originY < boundsY) {
		        fireEvent("over_screen", new Integer(boundsY - item.originY
		            - bottomList.gap));
		      }
		    }
		  }

	  /**
	   * Focus arriving on this item lands on the list's last entry when the item is expanded and
	   * has a list, as if entered from below; otherwise it lands on the header.
	   */
	  public final void activate() {
	    setFocused(true);
	    if (bottomList != null && expanded) {
	      focusSide = 2;
	      bottomList.setSelected(bottomList.items.size() - 1);
	      bottomList.setFocused(true);
	      if(topItem != null)
	    	  topItem.setFocused(false);
	    } else if (topItem != null) {
	      focusSide = 1;
	      topItem.setFocused(true);
	    }
	    checkSelectedBounds();
	  }

	  /**
	   * Only ever sets expanded to true; collapsing happens only through the toggle event in
	   * onEvent.
	   */
	  private void expandIfAllowed() {
	    if (expandable) {
	      expanded = true;
	    }

	  }

	  /**
	   * Events from any source other than the two children are ignored. Unhandled events are
	   * passed up with the child as the parameter, except over_screen, which keeps its offset.
	   */
	  public final void onEvent(BaseComponent source, String event, Object parameter) {
	    if (source == topItem) {
	      if (event.equals("none_prev"))
	        fireEvent("none_prev", null);
	      else if (event.equals("none_next")) {
	        if (expanded) {
	          if (bottomList != null && bottomList.items.size() != 0) {
	            selectSide(2);
	          } else {
	            fireEvent("none_next", null);

	          }
	        } else
	          fireEvent("none_next", null);
	      } else if (event.equals("toogle")) {
	        // The event name is matched exactly as "toogle"; collapsing needs expandable,
	        // expanding goes through expandIfAllowed.
	        if (expanded) {
	          if (expandable)
	            expanded = false;
	        } else {
	          expandIfAllowed();
	        }
	      } else
	        fireEvent(event, topItem);
	    } else if (source == bottomList) {
	      if (event.equals("none_prev")) {
	        if (topItem != null) {
	          selectSide(1);
	        } else
	          fireEvent("none_prev", null);
	      } else if (event.equals("none_next")) {
	        fireEvent("none_next", null);
	      } else if (event.equals("over_screen")) {
	        fireEvent(event, parameter);
	      } else
	        fireEvent(event, bottomList);
	    }
	  }

	  /**
	   * Returns 0 whenever the header has focus or no side does.
	   */
	  public final int getSelectedIndex() {
	    switch (focusSide) {
	    case 2:
	      return bottomList.getSelected();
	    default:
	      return 0;
	    }
	  }

	  public final ListPanel2 getBottomList() {
	    return bottomList;
	  }

	  /**
	   * The list selection changes only while the list has focus; otherwise the call is ignored.
	   */
	  public final void selectBottom(int index) {
	    switch (focusSide) {
	    case 1:
	      return;
	    case 2:
	      bottomList.setSelected(index);
	      break;
	    }
	  }

	  /**
	   * Returns null when focusSide is neither 1 nor 2.
	   */
	  public final LabelItem getSelectedItem() {
	    switch (focusSide) {
	    case 1:
	      return topItem;
	    case 2:
	      return bottomList.getItem(bottomList.getSelected());
	    default:
	      return null;
	    }
	  }
	  
	  /**
	   * Both children get the same clip rectangle as this item, so their painting and the
	   * over_screen checks use one shared area.
	   */
	  public final void setBounds(int x, int y, int width, int height) {
		    super.setBounds(x, y, width, height);
		    if (topItem != null)
		      topItem.setBounds(x, y, width, height);
		    if (bottomList != null)
		      bottomList.setBounds(x, y, width, height);
		  }
	  public final int getFocusSide(){
		  return focusSide;
	  }

	}
