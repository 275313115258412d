/*
 * Image helpers for the skin. They scale ARGB buffers by nearest neighbour, either plainly or with
 * a 2-pixel frame kept at its original thickness. They also draw nine-slice images by repeating
 * the edges and middle, tile an image inside a clip, and color the theme. applyTheme builds a
 * translucent tint tile from the palette and recolors the SkinLoader images in place through
 * shiftHue. shiftHue swaps each pixel's hue and shifts its HSL lightness and saturation. palette
 * and hueAdjustments are indexed by the same theme number, 0 to 7, and both drawing methods
 * restore the caller's clip before returning.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageUtils {

    /**
     * 预定义的颜色主题调色板。
     * <p>
     * 顺序与 {@code hueAdjustments} 索引一致。
     * </p>
     */
    public static final int[] palette = {
        0x2BB2DE, 0x373737, 0x6F4A9F, 0x415625,
        0xC96B3F, 0x85271D, 0xC95C80, 0x101C32
    };

    /**
     * 每个主题对应的 HSL 微调参数 [色相, 饱和度偏移, 亮度偏移]。
     * <p>
     * 数组索引与 {@code palette} 对齐。
     * </p>
     */
    public static final float[][] hueAdjustments = {
        {195f, 0.730f, 0.521f},
        {240f, -1.00f, 0.2375f},
        {265.5f, 0.370f, 0.458f},
        {85.5f, 0.400f, 0.242f},
        {19.5f, 0.5625f, 0.517f},
        {6f, 0.642f, 0.317f},
        {340.5f, 0.504f, 0.575f},
        {219f, 0.517f, 0.129f}
    };

    /**
     * 将指定彩色图片拉伸为指定大小。
     *
     * @param source 拉伸的原始图片
     * @param targetWidth 拉伸的目标宽度
     * @param targetHeight 拉伸的目标高度
     * @param paddingColor 未使用
     * @return 拉伸后的图像, 为32位argb的图片。
     */
    public static Image stretchImage(final Image source, final int targetWidth, final int targetHeight, final int paddingColor) {
        // Reads the whole source as ARGB ints in row-major order, with the scan length equal to
        // the width.
        final int srcWidth = source.getWidth();
        final int srcHeight = source.getHeight();
        final int totalSrcPixels = srcWidth * srcHeight;
        final int[] sourcePixels = new int[totalSrcPixels];
        source.getRGB(sourcePixels, 0, srcWidth, 0, 0, srcWidth, srcHeight);

        // The border buffers here are zero length, so the top and bottom copies move nothing and
        // the scaled border arrays are empty.
        int[] borderRows = new int[0];
        System.arraycopy(sourcePixels, 0, borderRows, 0, borderRows.length);

        final int[] scaledTopRows = resamplePixels(borderRows, srcWidth, 0, targetWidth, 0);

        borderRows = new int[0];
        System.arraycopy(sourcePixels, totalSrcPixels - borderRows.length, borderRows, 0, borderRows.length);

        final int[] scaledBottomRows = resamplePixels(borderRows, srcWidth, 0, targetWidth, 0);

        int[] leftPixels = new int[0];
        int leftIndex = 0;
        int[] rightPixels = new int[0];
        int rightIndex = 0;

        int[] centerPixels = new int[srcWidth * srcHeight];
        int centerIndex = 0;
        // With no border rows the loop covers every pixel. Since i % srcWidth always lies between
        // 0 and srcWidth - 1, each pixel goes to centerPixels, and the result is the whole image
        // scaled by resamplePixels.
        for (int i = borderRows.length; i < totalSrcPixels - borderRows.length; i++) {
            if (i % srcWidth < 0) {
                leftPixels[leftIndex++] = sourcePixels[i];
            } else if (i % srcWidth >= srcWidth) {
                rightPixels[rightIndex++] = sourcePixels[i];
            } else {
                centerPixels[centerIndex++] = sourcePixels[i];
            }
        }

        final int[] scaledLeft = resamplePixels(leftPixels, 0, srcHeight, 0, targetHeight);
        final int[] scaledRight = resamplePixels(rightPixels, 0, srcHeight, 0, targetHeight);
        final int[] scaledCenter = resamplePixels(centerPixels, srcWidth, srcHeight, targetWidth, targetHeight);

        final int[] scaledPixels = new int[targetWidth * targetHeight];
        System.arraycopy(scaledTopRows, 0, scaledPixels, 0, scaledTopRows.length);

        int scaledLeftIndex = 0;
        int scaledRightIndex = 0;
        int scaledCenterIndex = 0;

        for (int i = scaledTopRows.length; i < scaledPixels.length - scaledBottomRows.length; i++) {
            if (i % targetWidth < 0) {
                scaledPixels[i] = scaledLeft[scaledLeftIndex++];
            } else if (i % targetWidth >= targetWidth) {
                scaledPixels[i] = scaledRight[scaledRightIndex++];
            } else {
                scaledPixels[i] = scaledCenter[scaledCenterIndex++];
            }
        }

        System.arraycopy(scaledBottomRows, 0, scaledPixels, scaledPixels.length - scaledBottomRows.length, scaledBottomRows.length);

        return Image.createRGBImage(scaledPixels, targetWidth, targetHeight, true);
    }



    /**
     * 保留 2 像素宽的边框，拉伸像素缓冲到指定大小。
     *
     * @param sourceFrame 拉伸的原始图片
     * @param targetWidth 拉伸的目标宽度
     * @param targetHeight 拉伸的目标高度
     * @param paddingColor 未使用
     * @return 拉伸后的图像, 为32位argb的图片。
     */
    public static Image stretchPixelBuffer(final ImageFrame sourceFrame, final int targetWidth, final int targetHeight, final int paddingColor) {
        final int srcWidth = sourceFrame.getWidth();
        final int srcHeight = sourceFrame.getHeight();
        final int totalSrcPixels = srcWidth * srcHeight;
        final int[] sourcePixels = sourceFrame.getPixels();

        // The top border is the first two rows (srcWidth << 1 pixels), scaled only horizontally,
        // with height 2 in and 2 out.
        int[] borderRows = new int[srcWidth << 1];
        System.arraycopy(sourcePixels, 0, borderRows, 0, borderRows.length);

        final int[] scaledTopRows = resamplePixels(borderRows, srcWidth, 2, targetWidth, 2);

        borderRows = new int[srcWidth << 1];
        // The bottom border is the last two rows, copied from the end of the buffer.
        System.arraycopy(sourcePixels, totalSrcPixels - borderRows.length, borderRows, 0, borderRows.length);

        final int[] scaledBottomRows = resamplePixels(borderRows, srcWidth, 2, targetWidth, 2);

        // Source and target are expected to be at least 4 by 4. Below that, some of these lengths
        // can go negative and the allocation throws NegativeArraySizeException.
        int[] leftPixels = new int[(srcHeight - 4) << 1];
        int leftIndex = 0;
        int[] rightPixels = new int[(srcHeight - 4) << 1];
        int rightIndex = 0;

        int[] centerPixels = new int[(srcWidth - 4) * (srcHeight - 4)];
        int centerIndex = 0;
        // Walks the rows between the borders in row-major order. Each side buffer therefore fills
        // as a 2-wide column strip, and the center as a block srcWidth - 4 wide, which is the
        // layout resamplePixels expects.
        for (int i = borderRows.length; i < totalSrcPixels - borderRows.length; i++) {
            if (i % srcWidth < 2) {
                leftPixels[leftIndex++] = sourcePixels[i];
            } else if (i % srcWidth >= srcWidth - 2) {
                rightPixels[rightIndex++] = sourcePixels[i];
            } else {
                centerPixels[centerIndex++] = sourcePixels[i];
            }
        }

        // The sides keep their 2-pixel width and stretch only vertically; the center stretches
        // both ways. For example, a 10x10 source scaled to 20x30 gives 2x26 sides and a 16x26
        // center.
        final int[] scaledLeft = resamplePixels(leftPixels, 2, srcHeight - 4, 2, targetHeight - 4);
        final int[] scaledRight = resamplePixels(rightPixels, 2, srcHeight - 4, 2, targetHeight - 4);
        final int[] scaledCenter = resamplePixels(centerPixels, srcWidth - 4, srcHeight - 4, targetWidth - 4, targetHeight - 4);

        final int[] scaledPixels = new int[targetWidth * targetHeight];
        System.arraycopy(scaledTopRows, 0, scaledPixels, 0, scaledTopRows.length);

        int scaledLeftIndex = 0;
        int scaledRightIndex = 0;
        int scaledCenterIndex = 0;

        // Reassembles the image row by row with the same column split. In the 20x30 example it
        // fills the 520 pixels between the 40-pixel top and bottom strips, taking 2 left, 16
        // center and 2 right pixels per row.
        for (int i = scaledTopRows.length; i < scaledPixels.length - scaledBottomRows.length; i++) {
            if (i % targetWidth < 2) {
                scaledPixels[i] = scaledLeft[scaledLeftIndex++];
            } else if (i % targetWidth >= targetWidth - 2) {
                scaledPixels[i] = scaledRight[scaledRightIndex++];
            } else {
                scaledPixels[i] = scaledCenter[scaledCenterIndex++];
            }
        }

        System.arraycopy(scaledBottomRows, 0, scaledPixels, scaledPixels.length - scaledBottomRows.length, scaledBottomRows.length);

        // Created with alpha processing on, so the source's transparency is kept.
        return Image.createRGBImage(scaledPixels, targetWidth, targetHeight, true);
    }

    /**
     * 缩放指定的源像素缓冲。
     *
     * @return 缩放后的像素缓冲。
     */
    private static int[] resamplePixels(final int[] source,
                                        final int sourceWidth,
                                        final int sourceHeight,
                                        final int targetWidth,
                                        final int targetHeight)
    {
        // Nearest neighbour: target (x, y) takes source column x * sourceWidth / targetWidth and
        // source row y * sourceHeight / targetHeight, both floored by integer division. For
        // example, scaling a width of 4 to 8, x = 5 picks column 5 * 4 / 8 = 2. The row is floored
        // before it is multiplied by sourceWidth, so every index falls on a row start plus a
        // column. The source must hold sourceWidth * sourceHeight pixels, and a zero target size
        // yields an empty array.
        final int[] target = new int[targetWidth * targetHeight];
        for (int y = 0; y < targetHeight; y++) {
            for (int x = 0; x < targetWidth; x++) {
                target[x + y * targetWidth] = source[x * sourceWidth / targetWidth + y * sourceHeight / targetHeight * sourceWidth];
            }
        }
        return target;
    }

    /**
     * Draws img over the rectangle (x, y, width, height) as nine slices, with borders of
     * leftWidth, rightWidth, topHeight and bottomHeight image pixels. The middle and edge slices
     * are repeated rather than stretched, and the last repeat is cut off by the clip. Each piece
     * resets the caller's clip and narrows it to the piece's cell and its band. The whole image is
     * then drawn, offset so the wanted slice lands in that cell.
     */
    public static void drawNineSlice(
        Image img,
        int leftWidth, int rightWidth, int topHeight, int bottomHeight,
        int x, int y, int width, int height,
        Graphics g)
    {
        int oldx = g.getClipX();
        int oldy = g.getClipY();
        int oldw = g.getClipWidth();
        int oldh = g.getClipHeight();

        int imgw = img.getWidth();
        int imgh = img.getHeight();

        int midImgW = imgw - leftWidth - rightWidth;
        int midImgH = imgh - topHeight - bottomHeight;
        int midPosX = x + leftWidth;
        int midPosY = y + topHeight;
        int midW = width - leftWidth - rightWidth;
        int midH = height - topHeight - bottomHeight;

        // Repeat counts are rounded up: a 50-pixel middle with a 16-pixel slice gives 3 + 1 = 4
        // tiles, the last showing 2 columns. A middle slice of zero width or height makes this
        // division throw ArithmeticException.
        int midCountH = midH / midImgH + (midH % midImgH == 0 ? 0 : 1);
        int midCountW = midW / midImgW + (midW % midImgW == 0 ? 0 : 1);


        for (int i = 0, x2 = midPosX, y2 = midPosY; i < midCountH; ++i, y2 += midImgH, x2 = midPosX) {
            for (int j = 0; j < midCountW; ++j, x2 += midImgW) {
                // setClip comes first because clipRect only narrows the clip. Without it, each
                // tile would also be clipped by the previous one.
                g.setClip(oldx, oldy, oldw, oldh);
                g.clipRect(x2, y2, midImgW, midImgH);
                g.clipRect(midPosX, midPosY, midW, midH);
                // The image is shifted left and up by the border sizes so that its middle slice
                // starts at (x2, y2).
                g.drawImage(img, x2 - leftWidth, y2 - topHeight, Graphics.LEFT|Graphics.TOP);
            }
        }


        //左右切图
        for (int i = 0, x2 = x, y2 = midPosY, y3 = y; i < midCountH; ++i, y2 += midImgH, y3 += midImgH) {
            g.setClip(oldx, oldy, oldw, oldh);
            // Left edge: the image is drawn at the frame's left with y3 = y2 - topHeight, so its
            // left middle strip lines up with each row cell.
            g.clipRect(x2, y2, leftWidth, midImgH);
            g.clipRect(x, midPosY, width, midH);
            g.drawImage(img, x2, y3, Graphics.LEFT | Graphics.TOP);


            //右侧
            x2 = x + width - rightWidth;
            // Right edge: placing the image at x + width - imgw lines its right border up with the
            // frame. x2 is moved here and set back to x at the end of each pass.
            int x3 = x + width - imgw;
            g.setClip(oldx, oldy, oldw, oldh);
            g.clipRect(x2, y2, rightWidth, midImgH);
            g.clipRect(x, midPosY, width, midH);
            g.drawImage(img, x3, y3, Graphics.LEFT | Graphics.TOP);

            //重置状态
            x2 = x;
        }

        //上下切图
        for (int i = 0, x2 = midPosX, x3 = x, y2 = y, y3 = y + height - bottomHeight, y4 = y + height - imgh; i < midCountW; ++i, x2 += midImgW, x3 += midImgW) {
            // 上边
            g.setClip(oldx, oldy, oldw, oldh);
            // The top and bottom edges repeat across the middle width. The bottom copy is drawn at
            // y + height - imgh so the image's bottom rows meet the frame's bottom.
            g.clipRect(x2, y2, midImgW, topHeight);
            g.clipRect(midPosX, y, midW, height);
            g.drawImage(img, x3, y2, Graphics.LEFT | Graphics.TOP);

            // 下边
            g.setClip(oldx, oldy, oldw, oldh);
            g.clipRect(x2, y3, midImgW, bottomHeight);
            g.clipRect(midPosX, y, midW, height);
            g.drawImage(img, x3, y4, Graphics.LEFT | Graphics.TOP);

        }


        // 画4个角
        int[][] cornerClips = {
            {x, y, leftWidth, topHeight},
            {x + width - rightWidth, y, rightWidth, topHeight},
            {x, y + height - bottomHeight, leftWidth, bottomHeight},
            {x + width - rightWidth, y + height - bottomHeight, rightWidth, bottomHeight}
        };

        int[][] cornerImagePos = {
            {x, y},
            {x + width - imgw, y},
            {x, y + height - imgh},
            {x + width - imgw, y + height - imgh}
        };

        // Each corner is clipped to its own box and drawn from an image placed so that its
        // matching corner meets the frame's corner.
        for (int i = 0; i < 4; ++i) {
            g.setClip(oldx, oldy, oldw, oldh);
            g.clipRect(cornerClips[i][0], cornerClips[i][1], cornerClips[i][2], cornerClips[i][3]);
            g.drawImage(img, cornerImagePos[i][0], cornerImagePos[i][1], Graphics.LEFT | Graphics.TOP);
        }


        // Restores the caller's clip, which every piece replaced.
        g.setClip(oldx, oldy, oldw, oldh);
    }

    /**
     * 在裁剪区域内平铺图片，水平步长固定为 16 像素，垂直步长为 rowStep。
     */
    public static void tileImage(
            final Graphics g,
            final Image image,
            final int posX, final int posY,
            final int rows, final int columns,
            final int columnStep,
            final int rowStep,

            final int clipX, final int clipY, final int clipWidth, final int clipHeight
    ) {
        final int oldx = g.getClipX();
        final int oldy = g.getClipY();
        final int oldw = g.getClipWidth();
        final int oldh = g.getClipHeight();

        // Draws rows x columns copies from (posX, posY), stepping 16 pixels across and rowStep
        // down. The clip given here replaces the caller's clip instead of intersecting with it,
        // and the caller's clip is put back at the end.
        g.setClip(clipX, clipY, clipWidth, clipHeight);

        int nposx = posX;
        int nposy = posY;
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {

                g.drawImage(image, nposx, nposy, Graphics.LEFT | Graphics.TOP);
                nposx += 16;
            }
            nposx = posX;
            nposy += rowStep;
        }

        g.setClip(oldx, oldy, oldw, oldh);
    }

    /**
     * 更新当前的应用主题色，并对背景图像重新着色。
     */
    public static final void applyTheme(int themeIndex) {
        // An index outside 0 to 7 returns at once, leaving every image and appliedColorScheme
        // unchanged.
        if (themeIndex < 0 || themeIndex > 7) {
            return;
        }

        // Any exception while building the tile is swallowed, and the earlier tint fields stay in
        // place.
        try {
            final int themeColor = ImageUtils.palette[themeIndex];
            // The tint tile is a 16x20 block of the theme color at alpha 100 out of 255. For theme
            // 0, 0x2BB2DE becomes 0x642BB2DE.
            final int alpha = 100;
            final int height = 20;
            final int width = 16;
            final Image image = Image.createImage(width, height);
            final int[] source = new int[width * height];

            image.getRGB(source, 0, width, 0, 0, width, height);

            int fillColor = (themeColor & 0x00FFFFFF) | (alpha << 24);

            for (int i = 0; i < source.length; i++) {
                source[i] = fillColor;
            }

            GlobalState.tintTile = Image.createRGBImage(source, width, height, true);
            // Tile counts round up so that partial tiles still cover the area. A 240-wide display
            // needs 240 / 16 = 15 columns; a 330-high one needs 16 rows plus 1 for the remainder,
            // 17. The mask area's size comes from SkinLoader.maskValues[4] and [5].
            GlobalState.maskTileCols = SkinLoader.maskValues[4] / 16 + ((SkinLoader.maskValues[4] % 16) == 0? 0 : 1);
            GlobalState.maskTileRows = SkinLoader.maskValues[5] / 20 + ((SkinLoader.maskValues[5] % 20) == 0? 0 : 1);
            GlobalState.screenTileRows = GlobalState.displayHeight / 20 + ((GlobalState.displayHeight % 20) == 0? 0 : 1);
            GlobalState.screenTileCols = GlobalState.displayWidth / 16 + ((GlobalState.displayWidth % 16) == 0? 0 : 1);
        } catch (final Exception ignored) {
        }

        // shiftHue rewrites pixels in place and adds offsets to them. So once a recoloring scheme
        // has been applied, the bar images are reloaded from the skin directory before being
        // recolored again. Scheme 7 is skipped because that theme leaves the images untouched, and
        // -1 is skipped as well.
        if (GlobalState.appliedColorScheme != -1 && GlobalState.appliedColorScheme != 7) {
            SkinLoader.loadBarImages(GlobalState.skinDir);
        }

        // Theme 7 keeps the skin's own colors. Every other theme recolors the bar, menu, pointer,
        // checkbox and dialog images.
        if (themeIndex != 7) {
            /*底图变色*/
            final float hReplace = hueAdjustments[themeIndex][0];
            // The lightness offset is a third of the table value, for example 0.521 / 3 ≈ 0.174
            // for theme 0. The table stores saturation at [1] and lightness at [2].
            final float lReplace = hueAdjustments[themeIndex][2] / 3f;
            final float sReplace = hueAdjustments[themeIndex][1];

            SkinLoader.statebarBg.setPixels(shiftHue(SkinLoader.statebarBg.getPixels(), hReplace, lReplace, sReplace), SkinLoader.statebarBg.getWidth(), SkinLoader.statebarBg.getHeight());
            SkinLoader.bottombarBg.setPixels(shiftHue(SkinLoader.bottombarBg.getPixels(), hReplace, lReplace, sReplace), SkinLoader.bottombarBg.getWidth(), SkinLoader.bottombarBg.getHeight());
            SkinLoader.menuBg.setPixels(shiftHue(SkinLoader.menuBg.getPixels(), hReplace, lReplace, sReplace), SkinLoader.menuBg.getWidth(), SkinLoader.menuBg.getHeight());
            SkinLoader.pointer.setPixels(shiftHue(SkinLoader.pointer.getPixels(), hReplace, lReplace, sReplace), SkinLoader.pointer.getWidth(), SkinLoader.pointer.getHeight());
            for (int i = 0; i < SkinLoader.checkboxes.length; i++) {
                SkinLoader.checkboxes[i].setPixels(shiftHue(SkinLoader.checkboxes[i].getPixels(), hReplace, lReplace, sReplace), SkinLoader.checkboxes[i].getWidth(), SkinLoader.checkboxes[i].getHeight());

            }

            SkinLoader.dialogBg.setPixels(shiftHue(SkinLoader.dialogBg.getPixels(), hReplace, lReplace, sReplace), SkinLoader.dialogBg.getWidth(), SkinLoader.dialogBg.getHeight());
            SkinLoader.playbarBg.setPixels(shiftHue(SkinLoader.playbarBg.getPixels(), hReplace, lReplace, sReplace), SkinLoader.playbarBg.getWidth(), SkinLoader.playbarBg.getHeight());
            SkinLoader.listbarBg.setPixels(shiftHue(SkinLoader.listbarBg.getPixels(), hReplace, lReplace, sReplace), SkinLoader.listbarBg.getWidth(), SkinLoader.listbarBg.getHeight());
            SkinLoader.volumebarBg.setPixels(shiftHue(SkinLoader.volumebarBg.getPixels(), hReplace, lReplace, sReplace), SkinLoader.volumebarBg.getWidth(), SkinLoader.volumebarBg.getHeight());
        }

        // Records GlobalState.colorScheme, not themeIndex, as the applied scheme; the reload check
        // on the next call reads it.
        GlobalState.appliedColorScheme = GlobalState.colorScheme;
    }

    /** 将像素的色相替换为指定值，并按偏移调整亮度与饱和度（HSL）。 */
    public static int[] shiftHue(int[] pixels, float hue, float lightOff, float satOff) {
        // 999 marks the cache as empty. lastColor and lastResult hold the previous input pixel and
        // its output, so a run of equal neighbouring pixels is converted only once.
        int lastColor = 999; int lastResult = 999; int[] rgb = new int[3];

        // Works in place from the last pixel to the first, and returns the same array.
        for (int i = pixels.length - 1; i >= 0; --i) {
            // 与上一个像素颜色相同时直接复用上次的结果
            if (lastColor == pixels[i] && lastResult != 999) {pixels[i] = lastResult;continue;}

            rgb[0] = pixels[i]>>16 & 255;
            rgb[1] = pixels[i]>>8 & 255;
            rgb[2] = pixels[i] & 255;
            lastColor = pixels[i];

            //核心HSL转换过程
            int red = rgb[0];
            int green = rgb[1];
            int blue = rgb[2];
            float h = 0f;
            float s;
            float l;

            float[] hsl = new float[3];

            float var_R = (float)(red/255.0); //RGB from 0 to 255
            float var_G = (float)(green/255.0);
            float var_B = (float)(blue/255.0);
            float var_Min = Math.min(var_R, Math.min(var_G, var_B)); //Min. value of RGB
            float var_Max = Math.max(var_R, Math.max(var_G, var_B)); //Max. value of RGB
            float del_Max = var_Max - var_Min; //Delta RGB value
            // Standard RGB to HSL conversion. Lightness is the mean of the largest and smallest
            // channel, and saturation is their spread scaled by lightness. Hue, in degrees from 0
            // to 360, comes from which channel is largest. A gray pixel, with all channels equal,
            // gets hue and saturation 0.
            l = (var_Max + var_Min) / 2.0f;

            if (var_Max == var_Min) {
                h = s = 0.0f;
            } else {
                if (l < 0.5) {
                    s = (var_Max - var_Min) / (var_Max + var_Min);
                } else {
                    s = (var_Max - var_Min) / (2.0f - var_Max - var_Min);
                }

                if (var_R == var_Max) {
                    h = (var_G - var_B) / del_Max;
                } else if (var_G == var_Max) {
                    h = 2.0f + (var_B - var_R) / del_Max;
                } else if (var_B == var_Max) {
                    h = 4.0f + (var_R - var_G) / del_Max;
                }

                h = (float)(h*60.0);
                if ( h < 0 ) {
                    h += 360.0;
                } else if (h > 360) {
                    h -= 360.0;
                }
            }

            hsl[0] = h;
            hsl[1] = l;
            hsl[2] = s;

            //替换HSL
            hsl[0] = hue; //值直接替换
            // Lightness and saturation are shifted and then clamped to 0..1 below. A saturation
            // offset of -1.00, as in theme 1, therefore turns every pixel gray.
            hsl[1] += lightOff;
            hsl[2] += satOff;

            //限制到 0~1
            hsl[1] = clamp(hsl[1], 0.0f, 1.0f);
            hsl[2] = clamp(hsl[2], 0.0f, 1.0f);

            //核心HSL转RGB过程
            float h2 = hsl[0];
            float light = hsl[1];
            float sat = hsl[2];
            float temp2;
            // HSL back to RGB. Example, theme 0 on gray 0x808080: lightness is 0.502 + 0.174 =
            // 0.676 and saturation 0 + 0.73, so temp2 = 0.912 and temp1 = 0.439. That gives about
            // red 111, green 202 and blue 232.
            if (light <= 0.5)
            {
                temp2 = light * (1 + sat);
            }
            else
            {
                temp2 = (light + sat) - (light * sat);
            }
            float temp1 = light * 2f - temp2;

            // Each channel is truncated to an int, not rounded, before being clamped to 0..255.
            red = (int)(hueToChannel(temp1, temp2, h2 + 120f)*255.0);
            green = (int)(hueToChannel(temp1, temp2, h2)*255.0);
            blue = (int)(hueToChannel(temp1, temp2, h2 - 120f)*255.0);

            rgb[0] = (int)clamp(red, 0.0f, 255.0f);
            rgb[1] = (int)clamp(green, 0.0f, 255.0f);
            rgb[2] = (int)clamp(blue, 0.0f, 255.0f);

            // The input's alpha byte is kept; only the RGB bytes are replaced.
            pixels[i] = (pixels[i] & 0xff000000) | ((rgb[0] & 0xff) << 16) | ((rgb[1] & 0xff) << 8) | (rgb[2] & 0xff); // ARGB
            lastResult = pixels[i];
        }
        return pixels;
    }

    private static final float clamp(float value, float min, float max) {
        return value<min?min:(value>max?max:value);
    }

    /**
     * Wraps hue into 0..360 once, which is enough because callers pass h - 120 to h + 120 with h
     * within 0..360. The channel rises from temp1 to temp2 over 0..60, stays at temp2 up to 180,
     * falls back over 180..240 and stays at temp1 beyond that.
     */
    private static final float hueToChannel(float temp1, float temp2, float hue) {
        if (hue > 360.0) { // 超过360则减去360
            hue = (float)(hue - 360.0);
        } else if (hue < 0.0) {
            hue = (float)(hue + 360.0);
        }
        float color = 0;
        if (hue < 60) {
            color = temp1 + ((temp2 - temp1) * hue / 60);
        } else if (hue < 180) {
            color = temp2;
        } else if (hue < 240) {
            color = temp1 + ((temp2 - temp1) * (240 - hue) / 60);
        } else {
            color = temp1;
        }
        return color;
    }

    /**
     * Loads /name.png from the application's resources through the String class; an IOException
     * yields null.
     */
    public static Image loadImage(final String name) {
        Image img = null;

        try {
            img = Image.createImage("酷".getClass().getResourceAsStream("/" + name + ".png"));
        } catch (IOException ignored) {}

        return img;
    }

    /**
     * Copies the loaded image's ARGB pixels, in row-major order, into a new ImageFrame of the same
     * size.
     */
    public static ImageFrame loadPixels(final String name) {
        final Image image = ImageUtils.loadImage(name);
        final int width = image.getWidth();
        final int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getRGB(pixels, 0, width, 0, 0, width, height);
        ImageFrame frame = new ImageFrame();
        frame.setPixels(pixels, width, height);
        return frame;
    }

}
