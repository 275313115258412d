import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One line of text inside a window. If the text is wider than the window, it scrolls left SPACE px
 * per frame as two copies gap px apart; otherwise it is centred.
 */
public final class ScrollingText {

	/** Текущий шрифт. */
	private Font font;
	
	/** Высота шрифта. */
	private int fontHeight;
	
	/** Текущий цвет. */
	private int color;
	
	/** Отображаемое сообщение. */
	private String str;
	
    /** Ширина сообщения. */
    private int strWidth;
	
	/** Горизонтальная позиция сообщения. */
	private int x;

	/** Вертикальная позиция сообщения. */
	private int y;
	
	/** Ширина окна. */
	private int width;
	
	/** Высота окна. */
	private int height;

	/** Сдвиг строки. */
	private int scrolling;
	
    /** Счетчик показываемых кадров. */
    private int frames;
	
    /** Время показа строки в кадрах. */
    private int time;
    
    /** Режим прокрутки. */
	private boolean scroll;
	
	/** Шаг прокрутки за кадр. */
	private static int SPACE = 2;
	
    /** Интервал разрыва между повторениями текста. */
    private int gap = 10;
    
    
	public ScrollingText(final int x, final int y, final int width, final int height) {


		setFont(SkinLoader.fonts[26]);

		this.color = 0;

		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		
		// The gap is a third of the window width, e.g. a 240 px window gives an 80 px gap.
		this.gap = this.width / 3;
		
		reset();
	}

	/**
	 * Устанавливает текст.
	 * 
	 * @param string Текст.
	 * @param f Шрифт текста.
	 * @param mode Не используется.
	 * @param timeout Время показа.
	 */
	public final void setText(final String string, final Font f,
			final int mode, final int timeout) {

		this.str = string;
		this.strWidth = font.stringWidth(str);

		reset();
		
		// A null font keeps the previous font.
		setFont(f);
		
		this.color = 0xffffff;

		this.time = timeout;
	}

	/**
	 * Устанавливает шрифт.
	 * 
	 * @param f Новый шрифт.
	 */
	private void setFont(final Font f) {
		if (f != null) {
			this.font = f;
			fontHeight = this.font.getHeight();	
			
			reset();
		}
	}
	
	/**
	 * Изменяет время показа текста.
	 * 
	 * @param time Время показа текста.
	 */
	public final void setDisplayTime(final int time) {
		this.time = time;
	}
	
	/**
	 * Отрисовывает текст.
	 * 
	 * @param g Экран.
	 * @param dx Не используется.
	 * @param dy Вертикальный сдвиг отрисовки.
	 */
	public final void paint(final Graphics g, final int dx, final int dy) {
		if (str == null) { /// текста нет
			return;
		}
		
		g.translate(0, dy);

		g.setColor(color);
		g.setFont(font);

		if (strWidth > this.width) { /// двухчастная строка
			g.drawString(this.str, this.x + scrolling, this.y + (this.height - fontHeight) / 2, Graphics.LEFT | Graphics.TOP);
			// The second copy starts strWidth + gap to the right of the first, so it takes the
			// first copy's place when the loop wraps.
			g.drawString(this.str, this.x + scrolling + strWidth + gap, this.y + (this.height - fontHeight) / 2, Graphics.LEFT | Graphics.TOP);
		}
		else {
			g.drawString(this.str, this.x + (this.width - strWidth) / 2, this.y + (this.height - fontHeight) / 2, Graphics.LEFT | Graphics.TOP);
		}

		// Resets translation to the origin, which also clears any translation the caller had set
		// before paint.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
	}

	/**
	 * Двигает текст на кадр.
	 * 
	 * @return {@code true} - текст пора менять; {@code false} - текст еще
	 *         активен.
	 */
	public final boolean advance() {
		if (scroll && strWidth > width) {
			// Wraps once the first copy and its gap have left the window, i.e. scrolling <=
			// -(strWidth + gap). reset also zeroes frames, so each full pass restarts the
			// display-time count.
			if (scrolling + strWidth + gap > 0) {
				scrolling -= SPACE;
			} else {
				reset();
			}
		}

		// Post-increment: with time 3 the fifth call returns true. From then on the text stops
		// scrolling.
		if ((frames++) > time) {
			scroll = false;
			return true;
		}

		return false;
	}

	/**
	 * Получает сообщение.
	 * 
	 * @return Строка.
	 */
	public final String getText() {
		return this.str;
	}
	
	/**
	 * Перевод всей информации на начальную позицию.
	 */
	private void reset() {		
		this.scrolling = gap;
		this.frames = 0;
		this.scroll = true;
	}

	/**
	 * Получает ширину окна.
	 * 
	 * @return Ширину окна.
	 */
	public final int getWidth() {
		return this.width;
	}

	/**
	 * Получает высоту окна.
	 * 
	 * @return Высоту окна.
	 */
	public final int getHeight() {
		return this.height;
	}
}
