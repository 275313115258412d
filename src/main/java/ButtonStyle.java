import javax.microedition.lcdui.Image;

public final class ButtonStyle {
	public int originX;
	
	public int originY;
	
	public int baseWidth = 220;
	
	public int height = 50;
	
	public int baseHeight = 100;
	
	public int offset = 0;
	
	public boolean visible = false;
	
	public Image normalImage = null;
	
	public Image pressedImage = null;
	
	public Image disabledImage = null;
	
	public Image scaledImage = null;
	
	public boolean enabled = true;
	
	public ButtonStyle() {
	}
	
	public final void setHeight(int h) {
		this.height = h;
		if (this.height <= 0) {
			this.enabled = false;
			return;
		}
		this.scaledImage = ImageUtils.stretchImage(this.scaledImage, this.scaledImage.getWidth(), h * this.baseWidth / this.baseHeight, 0);
		this.enabled = true;
	}
}
