/*
 * Public settings of a slider-like control; setLevel resizes the fill image to match the level.
 */
import javax.microedition.lcdui.Image;

public final class ButtonStyle {
	public int originX;
	
	public int originY;
	
	public int trackLength = 220;
	
	public int level = 50;
	
	public int levelRange = 100;
	
	public int offset = 0;
	
	public boolean selected = false;
	
	public Image selectedKnobImage = null;
	
	public Image knobImage = null;
	
	public Image trackImage = null;
	
	public Image fillImage = null;
	
	public boolean fillVisible = true;
	
	public ButtonStyle() {
	}
	
	/**
	 * Level 50, trackLength 220 and levelRange 100 give a fill length of 110; a level of 0 or less
	 * only hides the fill and never touches fillImage.
	 */
	public final void setLevel(int level) {
		this.level = level;
		if (this.level <= 0) {
			this.fillVisible = false;
			return;
		}
		this.fillImage = ImageUtils.stretchImage(this.fillImage, this.fillImage.getWidth(), level * this.trackLength / this.levelRange, 0);
		this.fillVisible = true;
	}
}
