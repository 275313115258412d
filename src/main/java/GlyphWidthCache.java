/*
 * Measures text widths in pixels for one Font by summing per-character widths and memoizing each
 * character's width in a Hashtable. The table is created lazily on first lookup and dropped by
 * clear(). Characters above U+4DFF skip the table and share one width, measured once in the
 * constructor from a single CJK character.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Font;

public final class GlyphWidthCache
{
	public final void clear() {
		if (widthCache != null) {
			widthCache.clear() ;
			widthCache = null ;
		}
	}

	public final int stringWidth(String text) {
		if (text == null)
			return 0 ;

		int len = text.length() ;
		int width = 0 ;

		// Summation order does not matter, and an empty string yields 0, the same as null.
		for (int i = len - 1 ; i >= 0 ; --i)
			width += charWidth(text.charAt(i)) ;

		return width ;
	}

	public final int charWidth(char ch) {
		// characters above U+4DFF are all given the width of a CJK glyph
		if (ch > 0x4DFF)
		return wideCharWidth ;

		if (widthCache == null)
			widthCache = new Hashtable() ;

		Character key = new Character(ch) ;
		Integer cachedWidth = (Integer) widthCache.get(key) ;

		if (cachedWidth == null) {
			int width = font.charWidth(ch) ;
			widthCache.put(key, new Integer(width)) ;

			return width ;
		}
		return cachedWidth ;
	}

	public GlyphWidthCache(Font font) {
		this.font = font ;
		this.wideCharWidth = this.font.charWidth('\u9177');
		this.font.getHeight();
	}

	private Hashtable widthCache ;
	private Font font ;
    private int wideCharWidth;
}
