/**
 * An ARGB pixel buffer of a skin frame, kept as pixels so that its hue can be
 * shifted with the colour theme; drawn with {@code Graphics.drawRGB}.
 */
public final class ImageFrame {
    private int[] pixels;
    private int width;
    private int height;

    public final void setPixels(int[] pixels, int width, int height) {
        this.pixels = pixels;
        this.width = width;
        this.height = height;
    }

    public final int[] getPixels() {
        return this.pixels;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }
}
