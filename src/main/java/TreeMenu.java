import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * @~Russian Дерево меню.
 * @~English Menu tree.
 * @see NamedNode
 * @see MenuNode
 */
public final class TreeMenu {

	/**
	 * @~Russian Корень меню.
	 * @~English Root menu.
	 */
	private NamedNode root;
    
	
	/**
	 * @~Russian Текущий выделенный пункт.
	 * @~English Current selection.
	 */
	private int index;

	
	/**
	 * @~Russian Путь к текущей ветке.
	 * @~English Path to the current branch.
	 */
    private Vector path;

    
    /**
     * @~Russian Текущая ветка.
     * @~English Current branch.
     */
    private NamedNode current;
    
    
    /**
     * @~Russian Флаг активности.
     * @~English Activity flag.
     */
    private boolean enabled;
    
    
    /**
     * @~Russian Слушатель событий.
     * @~English Event listener.
     */
    private ResultListener listener;
    
    
	/**
	 * @~Russian Шрифт текста.
	 * @~English Text font.
	 */
	private Font font;

	
	/**
	 * @~Russian Высота строки.
	 * @~English Line height.
	 */
	private int rowHeight;
    
    
    /**
     * @~Russian Список размеров колонок меню.
     * @~English Tree menu cell widths.
     */
    private int[] columnWidths = new int[3];
    
    
    /**
     * @~Russian Горизонтальные сдвиги колонок.
     * @~English Horizontal column offsets.
     */
    private int[] columnOffsets;
    
    
    /**
     * @~Russian Интервал между колонками.
     * @~English Gap between columns.
     */
    private int columnGap = 12;
    
    
    /**
     * @~Russian Отступ текста.
     * @~English Indent.
     */
    private int indent = 10;
						
    
    /**
     * @~Russian Кэш фоновых изображений колонок.
     * @~English Cached column backgrounds.
     *
     */
    private Image[] columnBackgrounds = new Image[3];
	
	
	/**
	 * @~Russian Массив данных.
	 * @~English Data array.
	 */
	private byte[] data;
	
	
	/**
	 * @~Russian Создание дерева меню.
	 * @~English Creates a tree menu instance.
	 * @param name
	 *            @~Russian Наименование меню.
	 * @~English Name.
	 */
    public TreeMenu(final String name) {
        // path holds the selected index for each level above current; current is the branch at
        // depth path.size(). The tree starts disabled and draws nothing until setEnabled(true).
        root = new NamedNode(name);
        current = root;
        path = new Vector();
        index = 0;
        enabled = false;
    }
    
    
    /**
     * @~Russian Добавляет пункты меню.
     * @~English Adds tree menu lines.
     * @param playlistNames
     *            @~Russian Названия пунктов, добавляемых в ветки с кодом 100.
     * @~English Names of the nodes added to branches with code 100.
     * @param entries
     *            @~Russian Номера пунктов верхнего уровня.
     * @~English Root-level node numbers.
     * @param records
     *            @~Russian Не используется.
     * @~English Unused.
     * @param fontIndex
     *            @~Russian Индекс шрифта.
     * @~English Font index.
     */
    public final void buildMenu(final String[] playlistNames, final byte[] entries, final int records, final int fontIndex) {
    	// clear sends "remove all" to the listener and disables the tree. Navigation and drawing
    	// need setEnabled(true) again.
    	clear();
    	
    	this.font = SkinLoader.fonts[fontIndex];
		this.rowHeight = SkinLoader.fontHeights[fontIndex];
    	
    	boolean multiSelect = false;
    	
    	for (int i = 0; i < entries.length; i++) { /// строим дерево меню
    		MenuNode entryNode;
    		/// создаем новую опцию в меню
    		NamedNode entryBranch;
    		
    		// A negative entry in menuNodeIds marks a multi-select branch, and its absolute value
    		// is the node id: -7 gives id 7, multi-select.
    		final int id = Math.abs(GlobalState.menuNodeIds[entries[i]]);
    		// A node is checkable only if its id appears in toggleItemIds.
    		boolean checkable = containsCode(id); /// пункт с отметкой (checkable item)
    		if (GlobalState.menuNodeIds[entries[i]] < 0) { /// ветка с множественным выбором (multi-select branch)
				multiSelect = true;
			}
    		
			entryNode = new MenuNode(id, null, checkable, this.root);
			entryBranch = entryNode.getSubtree();
			entryBranch.multiSelect = multiSelect;
			
			// The signed value is compared, so only a positive 100 gets playlist names; -100
			// yields a multi-select id 100 without them.
			if (GlobalState.menuNodeIds[entries[i]] == 100) { /// опция со списком названий
				for (int j = 0; j < playlistNames.length; j++) {
					final MenuNode listNode = new MenuNode(playlistNames[j], null, false, entryBranch);
					listNode.setBranch(entryBranch);
					entryBranch.addChild(listNode);
				}
			}
			
			// menuChildIds[e] and menuGrandchildIds[e] must have the same length. Every child j
			// needs a grandchild array, possibly empty.
			for (int j = 0; j < GlobalState.menuChildIds[entries[i]].length; j++) { /// то же самое на уровень ниже
				MenuNode subNode;
				NamedNode subBranch;
				
				final int subId = Math.abs(GlobalState.menuChildIds[entries[i]][j]);
				checkable = containsCode(subId);
				if (GlobalState.menuChildIds[entries[i]][j] < 0) { /// ветка с множественным выбором (multi-select branch)
					multiSelect = true;
				}
				
				subNode = new MenuNode(subId, null, checkable, this.root); 
				subNode.setBranch(entryBranch);
				subBranch = subNode.getSubtree();
				subBranch.multiSelect = multiSelect;

				if (GlobalState.menuChildIds[entries[i]][j] == 100) {
					for (int k = 0; k < playlistNames.length; k++) {
						final MenuNode listNode = new MenuNode(playlistNames[k], null, false, entryBranch);
						listNode.setBranch(subBranch);
						syncItem(listNode);
						subBranch.addChild(listNode);
					}
				}
				
				for (int k = 0; k < GlobalState.menuGrandchildIds[entries[i]][j].length; k++) { /// аналогично для подпунктов
					MenuNode leafNode;
					
					final int leafId = Math.abs(GlobalState.menuGrandchildIds[entries[i]][j][k]);
					checkable = containsCode(leafId);
					
					leafNode = new MenuNode(leafId, null, checkable, entryBranch); 
					leafNode.setBranch(subBranch);
					
					syncItem(leafNode);
					subBranch.addChild(leafNode);
				}
				
				// The node's check mark is synced and its children are filled before the node is
				// added to its parent branch.
				syncItem(subNode);
				entryBranch.addChild(subNode);
			}
			
			syncItem(entryNode);
			this.root.addChild(entryNode);
    	}

		// After a rebuild, navigation restarts at the root's first item.
		path.removeAllElements();
		this.current = this.root;
		this.index = 0;

        // Only a hint to reclaim the discarded tree.
        System.gc();
    }
    
    
    /**
     * @~Russian Получает данные.
     * @~English Gets data.
     * @return
     *            @~Russian Массив данных.
     * @~English Data array.
     */
    public final byte[] getData() {
        return this.data;
    }
    
    
    /**
     * @~Russian Загружает данные.
     * @~English Load data.
     * @param data
     *            @~Russian Массив данных.
     * @~English Data array.
     * @param fontIndex
     *            @~Russian Индекс шрифта.
     * @~English Font index.
     */
    public final void loadData(final byte[] data, final int fontIndex) {
        // Each byte indexes menuNodeIds, menuChildIds and menuGrandchildIds, so only values 0..127
        // are valid entries.
        this.data = data;
        
        clear();
        
    	this.font = SkinLoader.fonts[fontIndex];
		this.rowHeight = SkinLoader.fontHeights[fontIndex];
		
		boolean multiSelect;

		for (int i = 0; i < this.data.length; i++) {
    		MenuNode entryNode;
    		NamedNode entryBranch;
    		
    		final int id = Math.abs(GlobalState.menuNodeIds[this.data[i]]);
    		boolean checkable = containsCode(id); 
    		// Reset for each node, so a multi-select flag affects only the branch whose id is
    		// negative.
    		multiSelect = false;
    		if (GlobalState.menuNodeIds[data[i]] < 0) { multiSelect = true; }
    		
    		entryNode = new MenuNode(id, null, checkable, this.root); 
    		entryBranch = entryNode.getSubtree();
			entryBranch.multiSelect = multiSelect;
    		
    		for (int j = 0; j < GlobalState.menuChildIds[this.data[i]].length; j++) {
            	MenuNode subNode;
            	NamedNode subBranch;
            	
            	multiSelect = false;
            	
            	final int subId = Math.abs(GlobalState.menuChildIds[this.data[i]][j]);
            	checkable = containsCode(subId);
            	if (GlobalState.menuChildIds[this.data[i]][j] < 0) { multiSelect = true; } 
            	
            	subNode = new MenuNode(subId, null, checkable, this.root); 
            	subNode.setBranch(entryBranch);
            	subBranch = subNode.getSubtree();
            	subBranch.multiSelect = multiSelect;

            	for (int k = 0; k < GlobalState.menuGrandchildIds[this.data[i]][j].length; k++) {
            		MenuNode leafNode;
            		
            		final int leafId = Math.abs(GlobalState.menuGrandchildIds[this.data[i]][j][k]);
            		
					checkable = containsCode(leafId);
            		leafNode = new MenuNode(leafId, null, checkable, entryBranch);
            		leafNode.setBranch(subBranch);
            		syncItem(leafNode);
            		subBranch.addChild(leafNode);
            	}
            	
            	syncItem(subNode);
            	entryBranch.addChild(subNode);
    		}
    		
    		syncItem(entryNode);
    		this.root.addChild(entryNode);
    	}
    	
		path.removeAllElements();
		this.current = this.root;
		this.index = 0;
		
    	System.gc();
    }


    
    /**
     * @~Russian Определяет, есть ли код в таблице кодов.
     * @~English Checks whether the specified code is contained within the
     *           <code>toggleItemIds</code> table of the <code>GlobalState</code>
     *           class.
     * @param code
     *            @~Russian Код.
     * @~English Code to search for.
     * @return
     *            @~Russian {@code true} -- код в таблице, {@code false} --
     *                     нет.
     * @~English {@code true} -- present, {@code false} -- absent.
     * @see GlobalState#toggleItemIds
     */
    private static boolean containsCode(final int code) {
    	// Linear scan over the toggle table; returns on the first equal id.
    	for(int i = GlobalState.toggleItemIds.length - 1; i >= 0; i--) {
    		if (code == GlobalState.toggleItemIds[i]) {
    			return true;
    		}
    	}
		
		return false;
	}
    
    
    /**
     * @~Russian Синхронизирует отметку пункта с сохраненным состоянием.
     * @~English Synchronizes the node check mark with the stored state.
     * @param item
     *            @~Russian Пункт меню.
     * @~English User interface option.
     * @see GlobalState#toggleItemIds
     * @see GlobalState#toggleItemStates
     * @see MenuNode
     */
    private static void syncItem(final MenuNode item) {
		final int index = item.getId();
		
		for (int i = 0; i < GlobalState.toggleItemIds.length; i++) {
			if (index == GlobalState.toggleItemIds[i]) {
				// Flips through toggleChecked until isChecked equals toggleItemStates[i]. Ids
				// absent from toggleItemIds leave the node as built.
				while (GlobalState.toggleItemStates[i] != item.isChecked()) {
					item.toggleChecked();
				}
				// Only the first matching entry in toggleItemIds counts.
				return;
			}
		}
	}

    
    /**
     * @~Russian Очищает меню.
     * @~English Clears the menu.
     */
    private void clear() {
        if (listener != null) {
            listener.onResult("remove all", null);
        }
        // Only the root's children are dropped. The callers reset path, current and index
        // afterwards.
        root.getChildren().removeAllElements();
        enabled = false;
    }

    
    /**
     * @~Russian Отображает дерево меню на экране.
     * @~English Renders the menu on the screen.
     * @param g
     *            @~Russian Экран.
     * @~English Rendering area surface.
     * @param width
     *            Не используется.
     * @param height
     *            Базовая вертикальная координата.
     * @param rowSpacing
     *            Дополнительный интервал между строками.
     * @param offset
     *            Не используется.
     */
    public final void paint(final Graphics g, final int width, final int height, final int rowSpacing, final int offset) {
        final Font oldFont = g.getFont();
        g.setFont(this.font);
        
        // Row step is rowHeight plus rowSpacing, with a negative spacing treated as 0: height 20,
        // spacing 4 gives 24. The level-0 column ignores the y passed here.
        drawColumn(g, 0, height - (root.getChildCount() * rowSpacing), (rowSpacing < 0 ? 0 : rowSpacing) + rowHeight, root, 0);
        g.setFont(oldFont);
    }
    
    
    /**
     * @~Russian Отрисовывает фон.
     * @~English Renders the node background.
     * @param level
     *            @~Russian Уровень колонки.
     * @~English Column level.
     * @param x
     *            @~Russian x-координата сдвига фона.
     * @~English x-value.
     * @param y
     *            @~Russian y-координата сдвига фона.
     * @~English y-value.
     * @param width
     *            @~Russian Ширина фона.
     * @~English Background width.
     * @param height
     *            @~Russian Высота фона.
     * @~English Background height.
     * @param g
     *            Канвас.
     */
    private void drawBackground(final int level, final int x, final int y, final int width, final int height, final Graphics g) {
		// Each column first shades the whole screen above the bottom bar, so deeper columns dim
		// the ones drawn before them. The tile counts cover the display in 16 px steps, e.g.
		// 320/16+1 = 21 and 240/16+1 = 16.
		ImageUtils.tileImage(g, SkinLoader.shadeImage,
				0, 0, 
				GlobalState.displayHeight / 16 + 1,
				GlobalState.displayWidth / 16 + 1,
				16, 16,
				0, 0,
				GlobalState.displayWidth,
				GlobalState.displayHeight - SkinLoader.bottombarBg.getHeight());

    	// One stretched background is cached per level and rebuilt only when its size changes.
    	// setEnabled(false) drops the cache.
    	if (columnBackgrounds[level] == null || columnBackgrounds[level].getWidth() != width || columnBackgrounds[level].getHeight() != height) { 
    		columnBackgrounds[level] = ImageUtils.stretchPixelBuffer(SkinLoader.menuBg, width, height, 2);
    	}
    	g.drawImage(columnBackgrounds[level], x, y, Graphics.TOP | Graphics.LEFT);
    }

    
    /**
     * @~Russian Отображает колонку с пунктами на экране.
     * @~English Renders a menu column on the screen.
     * @param g
     *            @~Russian Экран.
     * @~English Rendering area surface.
     * @param x
     *            @~Russian Горизонтальная координата.
     * @~English x-value.
     * @param y
     *            @~Russian Вертикальная координата.
     * @~English y-value.
     * @param rowStep
     *            @~Russian Высота строки с интервалом.
     * @~English Row step.
     * @param column
     *            @~Russian Колонка.
     * @~English Column.
     * @param level
     *            @~Russian Уровень вложенности колонки.
     * @~English Column depth.
     */
    private void drawColumn(final Graphics g, final int x, final int y, final int rowStep, final NamedNode column, final int level) {
		if (!enabled) {
			return;
		}

        // Recursion ends after the column at depth path.size(), which is the current branch.
        if (level > path.size()) {
            return;
        }
        
		final Vector nodes;
		final int count;
		final int width;
		final int height;
		final int top;
		final int columnY;
		{
			nodes = column.getChildren();
			count = nodes.size();
			width = columnWidths[level];
			// 8 px padding: 5 rows at step 24 give 128 px.
			height = rowStep * count + 8;
			// The root column sits directly above the bottom bar.
			top = GlobalState.displayHeight - SkinLoader.bottombarBg.getHeight() - height;
			columnY = level == 0 ? top : y;
		}
        int rowY = level == 0 ? top + 5 : y + 5; // вертикальная координата отрисовки
        
        // Ancestor columns highlight the index stored in path; the current column highlights
        // index.
        final int selectedRow = level == path.size() ? index : ((Integer) path.elementAt(level)).intValue();
        // columnOffsets is filled by computeColumnOffsets on setEnabled(true) and enter. The same
        // depth shift moves every non-root column left when the columns together are too wide.
        final int columnX = level == 0 ? x : x + columnOffsets[path.size()];
        
        if (level == 0)
            drawBackground(level, columnX, top, width + 5, height, g);
        else
            drawBackground(level, columnX, columnY, width + 5, height, g);
        
        Image image;
        MenuNode node;
        String title;
        
        for (int i = 0; i < count; i++) {
            node = (MenuNode) nodes.elementAt(i);
            int textX = columnX + indent; // горизонтальная координата текста

            if (node.getIcon() != null) {
            	image = node.getIcon();
    			g.drawImage(image, textX, rowY + ((rowStep - image.getHeight()) / 2), Graphics.TOP | Graphics.LEFT);
    			textX += image.getWidth() + 2;
    		}
    		
            if (selectedRow == i) {
    			g.setColor(SkinLoader.popMenuValues[2]);
    		}
    		else {
    			g.setColor(SkinLoader.popMenuValues[1]);
    		}
            
            title = node.getTitle();
            
            // Titles in the column named menuTexts[31] must contain '['. The text from the last
            // '[' on is drawn right-aligned.
            if (column.getName().equals(GlobalState.menuTexts[31]))
            { /// часть с '[' выравнивается по правому краю
            	final int bracketPos = title.lastIndexOf('[');
            	final String label = title.substring(0, bracketPos);
            	final String keyHint = title.substring(bracketPos);
            	g.drawString(label, textX, rowY + ((rowStep - rowHeight) >> 1), Graphics.LEFT | Graphics.TOP);
            	g.drawString(keyHint, textX - indent + width - font.stringWidth(keyHint), rowY + ((rowStep - rowHeight) >> 1), Graphics.LEFT | Graphics.TOP);
            }
            else {
            	 g.drawString(title, textX, rowY + ((rowStep - rowHeight) >> 1), Graphics.LEFT | Graphics.TOP);
            }
    		
    		if (node.hasChildren()) { /// стрелка подменю
    			g.drawImage(SkinLoader.arrowIcon, columnX + width - SkinLoader.arrowIcon.getWidth() - 2, rowY + ((rowStep - SkinLoader.arrowIcon.getHeight()) / 2), Graphics.TOP | Graphics.LEFT);

    			// Only ancestor columns draw the pointer, next to the row whose submenu is open.
    			if (path.size() > level) {
    				if (i == selectedRow) {
    					CommonUtils.drawImage(SkinLoader.pointer, columnX + width
    										+ columnOffsets[path.size()] - 9 - SkinLoader.pointer.getWidth(), rowY
    										+ ((rowStep - SkinLoader.pointer.getHeight()) / 2), g);
    				}
    			}
    		}

    		if (node.isCheckable()) { /// состояние чекбокса
    			if (node.isChecked()) {
    				CommonUtils.drawImage(SkinLoader.checkboxes[1], columnX + width
    									- SkinLoader.checkboxes[1].getWidth(), rowY
    									+ ((rowStep - SkinLoader.checkboxes[1].getHeight()) / 2), g);
    			} 
    			else {
    				CommonUtils.drawImage(SkinLoader.checkboxes[0], columnX + width
    									- SkinLoader.checkboxes[0].getWidth(), rowY
    									+ ((rowStep - SkinLoader.checkboxes[0].getHeight()) / 2), g);
    			}
    		}
    		
    		rowY += rowStep;
    	}
    	
    	/* следующая колонка прижимается к нижней границе, если не помещается */
    	final NamedNode subtree = column.getChild(selectedRow).getSubtree();
    	final int subHeight = rowStep * subtree.getChildCount() + 8;
    	final int subY;
    	// A submenu that would reach the bottom bar is moved up to end exactly at it. Otherwise it
    	// starts level with the selected row.
    	if (columnY + selectedRow * rowStep + subHeight >= GlobalState.displayHeight - SkinLoader.bottombarBg.getHeight()) {
    		subY = GlobalState.displayHeight - SkinLoader.bottombarBg.getHeight() - subHeight;
    	} else {
    		subY = columnY + selectedRow * rowStep;
    	}
    	try {
    		drawColumn(g, columnX + width - columnGap, subY, rowStep, subtree, level + 1);
    	} 
    	catch (Exception e) {
    	}
    }

    
    /**
     * @~Russian Перемещает указатель на один пункт вверх.
     * @~English Moves the selection box one line up.
     */
    public final void moveUp() {
    	if (!enabled) {
            return;
        }
        // Wraps from the first row to the last; moveDown wraps from the last to the first.
        index--;
        if (index < 0) {
            index = current.getChildCount() - 1;
        }
    }

    
    /**
     * @~Russian Перемещает указатель на один пункт вниз.
     * @~English Moves the selection box one line down.
     */
    public final void moveDown() {
    	if (!enabled) {
            return;
        }
        index++;
        if (index >= current.getChildCount()) {
            index = 0;
        }
    }

    
    /**
     * @~Russian Переходит в выбранное подменю.
     * @~English Enters the selected submenu.
     * @return
     *            @~Russian {@code true} -- удалось перейти, {@code false} --
     *                     нет.
     * @~English {@code true} -- switched to submenu, {@code false} -- failed.
     */
    public final boolean enter() {
    	if (!enabled) {
            return false;
        }
        if (listener != null) {
            // The listener gets "into" before the child check, so it is also told about leaves,
            // where enter returns false.
            listener.onResult("into", current.getChild(index));
        }
        
        if (current.getChild(index).hasChildren()) { /// если есть куда спускаться
            current = current.getChild(index).getSubtree();
            // path is pushed before computeColumnOffsets so the width lands in the new depth's
            // slot. The built tree has three levels, so path.size() stays at most 2, matching the
            // 3-slot arrays.
            path.addElement(new Integer(index));
            computeColumnOffsets();
            index = 0;
            return true;
        } else {
            return false;
        }
    }

    
    /**
     * @~Russian Возвращается в объемлющее меню.
     * @~English Returns to the containing menu.
     * @return
     *            @~Russian {@code true} -- успешная операция, {@code false} --
     *                     нет.
     * @~English Operation result; {@code true} -- successful, {@code false} --
     *           unsuccessful.
     */
    public final boolean back() {
    	if (!enabled) {
            return false;
        }
        if (current != root) { /// не в корне
            // The parent is reached through the selected child's parent branch, so current must
            // have at least one child. The parent's selection is then restored from path.
            current = current.getChild(index).getParentBranch();
            index = ((Integer) path.lastElement()).intValue();

            path.removeElementAt(path.size() - 1);
            if (listener != null) {
                // "backto" reports the item that is selected again in the parent branch.
                listener.onResult("backto", current.getChild(index));
            }

            return true;
        }
        return false; /// уже в корне
    }

    
    /**
     * @~Russian Отмечает/снимает отметку с настройки.
     * @~English Invert the check mark.
     */
    public final void toggleMark() {
    	MenuNode leaf;
        // Items that are not checkable are ignored, and the listener is not called.
        if ((leaf = getCurrent()).isCheckable()) {
            leaf.toggleChecked();
            if (listener != null) {
                listener.onResult("toggle mark", leaf);
            }
        }
    }

    
    /**
     * @~Russian Возвращает выделенный пункт меню.
     * @~English Gets current selection.
     * @return
     *            @~Russian Пункт.
     * @~English Selected node.
     */
    public final MenuNode getCurrent() {
		return current.getChild(index);
	}

    
    /**
     * @~Russian Возвращает значение флага активности.
     * @~English Checks whether the tree is enabled.
     * @return
     *            @~Russian Значение флага активности.
     * @~English Enabled state flag.
     */
    public final boolean isEnabled() {
        return enabled;
    }

    
    /**
     * @~Russian Устанавливает значение флага активности.
     * @~English Updates the enabled flag.
     * @param enabled
     *            @~Russian Значение флага активности.
     * @~English Updated enabled state flag.
     */
    public final void setEnabled(final boolean enabled) {
		// Disabling drops the cached backgrounds and requests a full repaint. Enabling returns to
		// the root and recomputes widths.
		if (!enabled) { /// дерево выключено
			/// clean up all images
			for (int i = 0; i < columnBackgrounds.length; i++) {
				columnBackgrounds[i] = null;
			}
			GlobalState.contentInBuffer = false;
			GlobalState.frameDirty = true;
			GlobalState.fullRepaint = true;
		} 
		else { /// дерево возвращается из выключенного состояния, чистим состояние
			path.removeAllElements();
			current = root;
			computeColumnOffsets();
		}

		this.enabled = enabled;
		// The selection goes back to the first row in both cases.
		index = 0;
	}

    
    /**
     * Надстройка, которая срабатывает на каждом действии.
     * 
     * @param listener Слушатель событий.
     */
    public final void setListener(final ResultListener listener) {
        this.listener = listener;
    }

    
    /**
     * @~Russian Определяет ширину текущей колонки и сдвиг каждой из колонок дерева меню.
     * @~English Calculates the current cell width and the offsets of the tree menu cells.
     */
    private void computeColumnOffsets() {
        /* Get checkbox icon width. */
        int checkboxWidth = SkinLoader.checkboxes[0].getWidth();
        int arrowWidth = SkinLoader.arrowIcon.getWidth();
        // Only the width of the column at the current depth is recomputed; shallower levels keep
        // the widths from when they were entered.
        columnWidths[path.size()] = 0;
        
        for (int i = 0; i < current.getChildCount(); i++) {
        	MenuNode node = current.getChild(i);
            boolean arrow = node.hasChildren();
            boolean checkbox = node.isCheckable();
            // Text width plus the arrow or 5 px, plus the checkbox or 5 px, plus the indent. Text
            // 60 with an 8 px arrow and no checkbox gives 60+8+5+10 = 83.
            int width = font.stringWidth(node.getTitle())
            			+ (arrow ? arrowWidth : 5)
            			+ (checkbox ? checkboxWidth : 5) + indent;
            if (width > columnWidths[path.size()]) {
                columnWidths[path.size()] = width;
            }
        }
        
        // A fresh array each time, so offsets are 0 unless the columns together exceed the
        // display.
        columnOffsets = new int[columnWidths.length];
        for (int i = 0, width = 0; i <= path.size(); i++) {
            // The columns overlap by columnGap. For a 240 px display, widths 150 and 120 give
            // 150+120-12 = 258 at i = 1, so the offset is (240-258-3)/1 = -21.
            width += columnWidths[i] - (i == 0 ? 0 : columnGap);
            if (width > GlobalState.displayWidth) {
                columnOffsets[i] = (GlobalState.displayWidth - width - i * 3) / i;
            }
        }
    }
}
