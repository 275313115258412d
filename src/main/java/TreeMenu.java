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
    private Image[] icons = new Image[3];
	
	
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
        root = new NamedNode(name);
        current = root;
        path = new Vector();
        index = 0;
        enabled = false;
    }
    
    
    /**
     * @~Russian Добавляет пункты меню.
     * @~English Adds tree menu lines.
     * @param artists
     *            @~Russian Названия пунктов, добавляемых в ветки с кодом 100.
     * @~English Names of the nodes added to branches with code 100.
     * @param songs
     *            @~Russian Номера пунктов верхнего уровня.
     * @~English Root-level node numbers.
     * @param records
     *            @~Russian Не используется.
     * @~English Unused.
     * @param index
     *            @~Russian Индекс шрифта.
     * @~English Font index.
     */
    public final void buildMenu(final String[] artists, final byte[] songs, final int records, final int index) {
    	clear();
    	
		Font font;
		{
			font = SkinLoader.fonts[index];
		}

    	this.font = font;
		this.rowHeight = SkinLoader.fontHeights[index];
    	
    	boolean editable = false;
    	
    	for (int i = 0; i < songs.length; i++) { /// строим дерево меню
    		MenuNode artistNode;
    		/// создаем новую опцию в меню
    		NamedNode artistTrack;
    		
    		final int icon = Math.abs(GlobalState.menuNodeIds[songs[i]]);
    		boolean selected = containsCode(icon); /// выделен ли элемент
    		if (GlobalState.menuNodeIds[songs[i]] < 0) { /// флаг разрешения редактирования
				editable = true;
			}
    		
			artistNode = new MenuNode(icon, null, selected, this.root);
			artistTrack = artistNode.getSubtree();
			artistTrack.ready = editable;
			
			if (GlobalState.menuNodeIds[songs[i]] == 100) { /// опция со списком названий
				for (int j = 0; j < artists.length; j++) {
					final MenuNode node = new MenuNode(artists[j], null, false, artistTrack);
					node.setBranch(artistTrack);
					artistTrack.addChild(node);
				}
			}
			
			for (int j = 0; j < GlobalState.menuChildIds[songs[i]].length; j++) { /// то же самое на уровень ниже
				MenuNode treeAlbum;
				NamedNode treeTrack;
				
				final int icon2 = Math.abs(GlobalState.menuChildIds[songs[i]][j]);
				selected = containsCode(icon2);
				if (GlobalState.menuChildIds[songs[i]][j] < 0) { /// если редактирование меню разрешено
					editable = true;
				}
				
				treeAlbum = new MenuNode(icon2, null, selected, this.root); 
				treeAlbum.setBranch(artistTrack);
				treeTrack = treeAlbum.getSubtree();
				treeTrack.ready = editable;

				if (GlobalState.menuChildIds[songs[i]][j] == 100) {
					for (int k = 0; k < artists.length; k++) {
						final MenuNode trackNode = new MenuNode(artists[k], null, false, artistTrack);
						trackNode.setBranch(treeTrack);
						syncItem(trackNode);
						treeTrack.addChild(trackNode);
					}
				}
				
				for (int k = 0; k < GlobalState.menuGrandchildIds[songs[i]][j].length; k++) { /// аналогично для подпунктов
					MenuNode audioNode;
					
					final int icon3 = Math.abs(GlobalState.menuGrandchildIds[songs[i]][j][k]);
					selected = containsCode(icon3);
					
					audioNode = new MenuNode(icon3, null, selected, artistTrack); 
					audioNode.setBranch(treeTrack);
					
					syncItem(audioNode);
					treeTrack.addChild(audioNode);
				}
				
				syncItem(treeAlbum);
				artistTrack.addChild(treeAlbum);
			}
			
			syncItem(artistNode);
			this.root.addChild(artistNode);
    	}

		path.removeAllElements();
		this.current = this.root;
		this.index = 0;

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
     * @param index
     *            @~Russian Индекс шрифта.
     * @~English Font index.
     */
    public final void loadData(final byte[] data, final int index) {
        this.data = data;
        
        clear();
        
		Font font;
		{
			font = SkinLoader.fonts[index];
		}

    	this.font = font;
		this.rowHeight = SkinLoader.fontHeights[index];
		
		boolean ready;

		for (int i = 0; i < this.data.length; i++) {
    		MenuNode artistNode;
    		NamedNode artistTrack;
    		
    		final int icon = Math.abs(GlobalState.menuNodeIds[this.data[i]]);
    		boolean selected = containsCode(icon); 
    		ready = false;
    		if (GlobalState.menuNodeIds[data[i]] < 0) { ready = true; }
    		
    		artistNode = new MenuNode(icon, null, selected, this.root); 
    		artistTrack = artistNode.getSubtree();
			artistTrack.ready = ready;
    		
    		for (int j = 0; j < GlobalState.menuChildIds[this.data[i]].length; j++) {
            	MenuNode treeAlbum;
            	NamedNode treeTrack;
            	
            	ready = false;
            	
            	final int icon2 = Math.abs(GlobalState.menuChildIds[this.data[i]][j]);
            	selected = containsCode(icon2);
            	if (GlobalState.menuChildIds[this.data[i]][j] < 0) { ready = true; } 
            	
            	treeAlbum = new MenuNode(icon2, null, selected, this.root); 
            	treeAlbum.setBranch(artistTrack);
            	treeTrack = treeAlbum.getSubtree();
            	treeTrack.ready = ready;

            	for (int k = 0; k < GlobalState.menuGrandchildIds[this.data[i]][j].length; k++) {
            		MenuNode audioNode;
            		
            		final int icon3 = Math.abs(GlobalState.menuGrandchildIds[this.data[i]][j][k]);
            		
					selected = containsCode(icon3);
            		audioNode = new MenuNode(icon3, null, selected, artistTrack);
            		audioNode.setBranch(treeTrack);
            		syncItem(audioNode);
            		treeTrack.addChild(audioNode);
            	}
            	
            	syncItem(treeAlbum);
            	artistTrack.addChild(treeAlbum);
    		}
    		
    		syncItem(artistNode);
    		this.root.addChild(artistNode);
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
				while (GlobalState.toggleItemStates[i] != item.isChecked()) {
					item.toggleChecked();
				}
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
     * @param prefWidth
     *            Дополнительный интервал между строками.
     * @param offset
     *            Не используется.
     */
    public final void paint(final Graphics g, final int width, final int height, final int prefWidth, final int offset) {
    	final int y;
    	{
    		y = height - (root.getChildCount() * prefWidth);
    	}
    	
        final Font oldFont = g.getFont();
        g.setFont(this.font);
        
		final int shift;
		{
			shift = prefWidth < 0 ? 0 : prefWidth;
		}
        
        drawColumn(g, 0, y, shift + rowHeight, root, 0);
        g.setFont(oldFont);
    }
    
    
    /**
     * @~Russian Отрисовывает фон.
     * @~English Renders the node background.
     * @param offset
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
    private void drawBackground(final int offset, final int x, final int y, final int width, final int height, final Graphics g) {
		ImageUtils.tileImage(g, SkinLoader.shadeImage,
				0, 0, 
				GlobalState.displayHeight / 16 + 1,
				GlobalState.displayWidth / 16 + 1,
				16, 16,
				0, 0,
				GlobalState.displayWidth,
				GlobalState.displayHeight - SkinLoader.bottombarBg.getHeight());

    	if (icons[offset] == null || icons[offset].getWidth() != width || icons[offset].getHeight() != height) { 
    		icons[offset] = ImageUtils.stretchPixelBuffer(SkinLoader.menuBg, width, height, 2);
    	}
    	g.drawImage(icons[offset], x, y, Graphics.TOP | Graphics.LEFT);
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
     * @param shift
     *            @~Russian Высота строки с интервалом.
     * @~English Row step.
     * @param column
     *            @~Russian Колонка.
     * @~English Column.
     * @param offset
     *            @~Russian Уровень вложенности колонки.
     * @~English Column depth.
     */
    private void drawColumn(final Graphics g, final int x, final int y, final int shift, final NamedNode column, final int offset) {
		if (!enabled) {
			return;
		}

        if (offset > path.size()) {
            return;
        }
        
		final Vector nodes;
		final int count;
		final int width;
		final int height;
		final int top;
		final int Y;
		{
			nodes = column.getChildren();
			count = nodes.size();
			width = columnWidths[offset];
			height = shift * count + 8;
			top = GlobalState.displayHeight - SkinLoader.bottombarBg.getHeight() - height;
			Y = offset == 0 ? top : y;
		}
        int dy = offset == 0 ? top + 5 : y + 5; // вертикальная координата отрисовки
        
        final int item = offset == path.size() ? index : ((Integer) path.elementAt(offset)).intValue();
        final int dx = offset == 0 ? x : x + columnOffsets[path.size()];
        
        if (offset == 0)
            drawBackground(offset, dx, top, width + 5, height, g);
        else
            drawBackground(offset, dx, Y, width + 5, height, g);
        
        Image image;
        MenuNode node;
        String title;
        
        for (int i = 0; i < count; i++) {
            node = (MenuNode) nodes.elementAt(i);
            int tx = dx + indent; // горизонтальная координата текста

            if (node.getIcon() != null) {
            	image = node.getIcon();
    			g.drawImage(image, tx, dy + ((shift - image.getHeight()) / 2), Graphics.TOP | Graphics.LEFT);
    			tx += image.getWidth() + 2;
    		}
    		
            if (item == i) {
    			g.setColor(SkinLoader.popMenuValues[2]);
    		}
    		else {
    			g.setColor(SkinLoader.popMenuValues[1]);
    		}
            
            title = node.getTitle();
            
            if (column.getName().equals(GlobalState.menuTexts[31]))
            { /// часть с '[' выравнивается по правому краю
            	final int j = title.lastIndexOf('[');
            	final String title2 = title.substring(0, j);
            	final String title1 = title.substring(j);
            	g.drawString(title2, tx, dy + ((shift - rowHeight) >> 1), Graphics.LEFT | Graphics.TOP);
            	g.drawString(title1, tx - indent + width - font.stringWidth(title1), dy + ((shift - rowHeight) >> 1), Graphics.LEFT | Graphics.TOP);
            }
            else {
            	 g.drawString(title, tx, dy + ((shift - rowHeight) >> 1), Graphics.LEFT | Graphics.TOP);
            }
    		
    		if (node.hasChildren()) { /// стрелка подменю
    			g.drawImage(SkinLoader.arrowIcon, dx + width - SkinLoader.arrowIcon.getWidth() - 2, dy + ((shift - SkinLoader.arrowIcon.getHeight()) / 2), Graphics.TOP | Graphics.LEFT);

    			if (path.size() > offset) {
    				if (i == item) {
    					CommonUtils.drawImage(SkinLoader.pointer, dx + width
    										+ columnOffsets[path.size()] - 9 - SkinLoader.pointer.getWidth(), dy
    										+ ((shift - SkinLoader.pointer.getHeight()) / 2), g);
    				}
    			}
    		}

    		if (node.isCheckable()) { /// состояние чекбокса
    			if (node.isChecked()) {
    				CommonUtils.drawImage(SkinLoader.checkboxes[1], dx + width
    									- SkinLoader.checkboxes[1].getWidth(), dy
    									+ ((shift - SkinLoader.checkboxes[1].getHeight()) / 2), g);
    			} 
    			else {
    				CommonUtils.drawImage(SkinLoader.checkboxes[0], dx + width
    									- SkinLoader.checkboxes[0].getWidth(), dy
    									+ ((shift - SkinLoader.checkboxes[0].getHeight()) / 2), g);
    			}
    		}
    		
    		dy += shift;
    	}
    	
    	/* следующая колонка прижимается к нижней границе, если не помещается */
    	final NamedNode subtree = column.getChild(item).getSubtree();
    	final int n = subtree.getChildCount();
    	final int dn = shift * n + 8;
    	final int y2;
    	if (Y + item * shift + dn >= GlobalState.displayHeight - SkinLoader.bottombarBg.getHeight()) {
    		y2 = GlobalState.displayHeight - SkinLoader.bottombarBg.getHeight() - dn;
    	} else {
    		y2 = Y + item * shift;
    	}
    	try {
    		drawColumn(g, dx + width - columnGap, y2, shift, subtree, offset + 1);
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
            listener.onResult("into", current.getChild(index));
        }
        
        if (current.getChild(index).hasChildren()) { /// если есть куда спускаться
            current = current.getChild(index).getSubtree();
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
            current = current.getChild(index).getParentBranch();
            index = ((Integer) path.lastElement()).intValue();

            path.removeElementAt(path.size() - 1);
            if (listener != null) {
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
		if (!enabled) { /// дерево выключено
			/// clean up all images
			for (int i = 0; i < 3; i++) {
				icons[i] = null;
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
        int cbw = SkinLoader.checkboxes[0].getWidth();
        int arrowWidth = SkinLoader.arrowIcon.getWidth();
        columnWidths[path.size()] = 0;
        
        for (int i = 0; i < current.getChildCount(); i++) {
        	MenuNode node = current.getChild(i);
        	String title = node.getTitle();
            boolean arrow = node.hasChildren();
            boolean checkbox = node.isCheckable();
            int width = font.stringWidth(title)
            			+ (arrow ? arrowWidth : 5)
            			+ (checkbox ? cbw : 5) + indent;
            if (width > columnWidths[path.size()]) {
                columnWidths[path.size()] = width;
            }
        }
        
        columnOffsets = new int[3];
        for (int i = 0, width = 0; i <= path.size(); i++) {
            width += columnWidths[i] - (i == 0 ? 0 : columnGap);
            if (width > GlobalState.displayWidth) {
                columnOffsets[i] = (GlobalState.displayWidth - width - i * 3) / i;
            }
        }
    }
}
