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

	public final int stringWidth(String s) {
		if (s == null)
			return 0 ;

		int len = s.length() ;
		int w = 0 ;

		for (int i = len - 1 ; i >= 0 ; --i)
			w += charWidth(s.charAt(i)) ;

		return w ;
	}

	public final int charWidth(char cc) {
		// characters above U+4DFF are all given the width of a CJK glyph
		if (cc > 0x4DFF)
		return wideCharWidth ;

		if (widthCache == null)
			widthCache = new Hashtable() ;

		Character c = new Character(cc) ;
		Integer w = (Integer) widthCache.get(c) ;

		if (w == null) {
			int cw = font.charWidth(cc) ;
			widthCache.put(c, new Integer(cw)) ;

			return cw ;
		}
		return w ;
	}

	public GlyphWidthCache(Font f) {
		this.font = f ;
		this.wideCharWidth = this.font.charWidth('\u9177');
		this.font.getHeight();
	}

	private Hashtable widthCache ;
	private Font font ;
    private int wideCharWidth;
}
