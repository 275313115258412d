/*
 * Drives a platform-wide audio equalizer obtained through the AMMS global manager, and draws one
 * vertical slider for each band. The constructor fetches the control and its band limits, and
 * setScreenSize picks the layout. initBands then builds the ButtonStyle sliders that draw,
 * adjustBand, applyPreset, setBandLevels and getBandLevels all index, so it must run before any of
 * them. Each level change is applied to both the slider and the hardware band, using one linear
 * mapping from the slider range to the control's minimum-to-maximum range. The slider images are
 * static, so once loaded they are shared by every instance.
 */
import java.io.IOException;

import javax.microedition.amms.GlobalManager;
import javax.microedition.amms.control.audioeffect.EqualizerControl;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Equalizer {
    /**
     * Seven presets of five slider levels each. applyPreset selects a row by index, so the valid
     * indices are 0 to 6.
     */
    private int[][] presets = { { 50, 50, 50, 50, 50 }, { 25, 20, 60, 45, 20 },
            { 20, 50, 50, 50, 80 }, { 20, 70, 60, 80, 30 },
            { 70, 60, 50, 60, 70 }, { 70, 80, 60, 20, 80 },
            { 100, 50, 50, 50, 80 } };

    private Image background = null;
    private int bandCount = 0;
    private int selectedBand = 0;
    private EqualizerControl equalizer = null;
    private int maxLevel = 0;
    private int minLevel = 0;
    private ButtonStyle[] bands = null;
    /**
     * The defaults match the 240x320 layout. initBands treats any height other than 320 as the
     * smaller layout.
     */
    private int displayHeight = 320;
    private int displayWidth = 240;

    /**
     * Loaded once by initBands and kept for later instances. A failed load leaves null, which draw
     * skips, and the next initBands call tries to load it again.
     */
    private static Image selectedKnobImage = null;
    private static Image knobImage = null;
    private static Image trackImage = null;
    private static Image fillImage = null;

    public Equalizer() {
        // When no equalizer control is available, bandCount stays 0 and bands stays null, so the
        // band loops elsewhere do nothing.
        if (this.equalizer == null) {
            this.equalizer = ((EqualizerControl) GlobalManager
                    .getControl("javax.microedition.amms.control.audioeffect.EqualizerControl"));
        }
        if (this.equalizer != null) {
            this.equalizer.setEnabled(true);
            this.bandCount = this.equalizer.getNumberOfBands();
            this.maxLevel = this.equalizer.getMaxBandLevel();
            this.minLevel = this.equalizer.getMinBandLevel();
            this.bands = new ButtonStyle[this.bandCount];
        }
    }

    public final void setScreenSize(int displayWidth, int displayHeight) {
        this.displayWidth = displayWidth;
        this.displayHeight = displayHeight;
    }

    public final void initBands() {
        if (selectedKnobImage == null)
            selectedKnobImage = loadImage("/240_320/1.png");

        if (knobImage == null)
            knobImage = loadImage("/240_320/2.png");

        // The track image is the only one with a variant for each screen size. Because it is
        // cached statically, the first instance's displayHeight decides it for all later ones, so
        // setScreenSize has to be called before this.
        if (trackImage == null)
            if (this.displayHeight == 320)
                trackImage = loadImage("/240_320/3.png");
            else {
                trackImage = loadImage("/176_220/3.png");
            }

        if (fillImage == null)
            fillImage = loadImage("/240_320/4.png");
        // The bands are spread evenly with equal gaps at both edges. A width of 240 with 5 bands
        // gives a spacing of 40, so the band centres fall at x = 40, 80, 120, 160 and 200.
        int bandSpacing = this.displayWidth / (this.bandCount + 1);
        for (int i = 0; i < this.bandCount; i++) {
            ButtonStyle band = new ButtonStyle();
            if (this.displayHeight == 320) {
                band.originX = (bandSpacing * (i + 1));
                band.originY = 35;
                band.trackLength = 220;
                band.selectedKnobImage = selectedKnobImage;
                band.knobImage = knobImage;
                band.trackImage = trackImage;
                band.fillImage = fillImage;
                // Each slider starts in the middle of its range. This sets only the slider, not
                // the hardware band level.
                band.setLevel(band.levelRange / 2);
            } else {
                band.originX = (bandSpacing * (i + 1));
                band.originY = 25;
                band.trackLength = 168;
                band.selectedKnobImage = selectedKnobImage;
                band.knobImage = knobImage;
                band.trackImage = trackImage;
                band.fillImage = fillImage;
                band.setLevel(band.levelRange / 2);
            }
            this.bands[i] = band;
        }
    }

    /**
     * Returns null, after printing the stack trace, when the resource cannot be read.
     */
    private static Image loadImage(String path) {
        Image image = null;
        try {
            image = Image.createImage(path);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return image;
    }

    public final void draw(Graphics g) {
        // The selected flag is recomputed on every draw, so only the band at selectedBand shows
        // the selected knob, and a change of selectedBand appears at the next repaint.
        for (int i = 0; i < this.bandCount; i++) {
            if (i == this.selectedBand) {
                this.bands[i].selected = true;
            } else {
                this.bands[i].selected = false;
            }

            ButtonStyle band = this.bands[i];
            if (band.trackImage != null) {
                g.drawImage(band.trackImage, band.originX, band.originY, Graphics.TOP | Graphics.HCENTER);
            }

            if ((band.fillImage != null) && (band.fillVisible)) {
                // Knob y is originY + trackLength - level * trackLength / levelRange, multiplied
                // before dividing to keep precision. With originY 35, trackLength 220, levelRange
                // 100 and level 50, that gives 35 + 220 - 110 = 145. The fill is top-anchored one
                // pixel above the knob centre, so it extends downward from there.
                g.drawImage(band.fillImage, band.originX, band.originY
                        + band.trackLength - (band.level * band.trackLength)
                        / band.levelRange - 1, Graphics.TOP | Graphics.HCENTER);
            }

            if (band.selected) {
                if (band.selectedKnobImage != null) {
                    g.drawImage(band.selectedKnobImage, band.originX, band.originY
                            + band.trackLength - (band.level * band.trackLength)
                            / band.levelRange, Graphics.VCENTER | Graphics.HCENTER);
                }

            } else if (band.knobImage != null) {
                g.drawImage(band.knobImage, band.originX, band.originY
                        + band.trackLength - (band.level * band.trackLength)
                        / band.levelRange, Graphics.VCENTER | Graphics.HCENTER);
            }
        }
    }

    public final void setEnabled(boolean state) {
        if (this.equalizer != null)
            this.equalizer.setEnabled(state);
    }

    /**
     * Key code -2 lowers the selected band by one slider step and -1 raises it. -3 and -4 move the
     * selection down or up the band list, wrapping at either end. Any other code is ignored.
     */
    protected final void adjustBand(int keyCode) {
        switch (keyCode) {
            case -2:
                // This bounds check also covers bandCount 0, where -3 can leave selectedBand at
                // -1.
                if ((this.selectedBand >= 0)
                        && (this.selectedBand < this.bandCount)
                        && (this.bands[this.selectedBand].level > 0)) {
                    ButtonStyle band;
                    (band = this.bands[this.selectedBand]).setLevel(band.level - 1);
                    // Hardware level = level * (max - min) / levelRange + min. For example, with
                    // min -1200, max 1200, levelRange 100 and level 51, this gives 51 * 2400 / 100
                    // - 1200 = 24.
                    if (this.equalizer != null)
                        this.equalizer
                                .setBandLevel(
                                        this.bands[this.selectedBand].level * (this.maxLevel - this.minLevel)
                                                / this.bands[this.selectedBand].levelRange
                                                + this.minLevel,
                                        this.selectedBand);
                }
                break;
            case -1:
                if ((this.selectedBand >= 0)
                        && (this.selectedBand < this.bandCount)
                        && (this.bands[this.selectedBand].level < this.bands[this.selectedBand]
                                .levelRange)) {
                	ButtonStyle band;
                    (band = this.bands[this.selectedBand]).setLevel(band.level + 1);
                    if (this.equalizer != null)
                        this.equalizer
                                .setBandLevel(
                                        this.bands[this.selectedBand].level * (this.maxLevel - this.minLevel)
                                                / this.bands[this.selectedBand].levelRange
                                                + this.minLevel,
                                        this.selectedBand);
                }
                break;
            // From band 0, the selection wraps to the last band, and case -4 wraps from the last
            // band back to 0.
            case -3:
                if (this.selectedBand > 0)
                    this.selectedBand -= 1;
                else
                    this.selectedBand = (this.bandCount - 1);
                break;
            case -4:
                if (this.selectedBand < this.bandCount - 1)
                    this.selectedBand += 1;
                else
                    this.selectedBand = 0;
                break;
        }
    }

    public final void applyPreset(int preset) {
        // At most five bands are set, because each preset row has five entries. Without a control,
        // bandCount is 0, so the loop, including the equalizer call that has no null check, is
        // skipped.
        for (int i = 0; i < Math.min(5, this.bandCount); i++) {
            this.bands[i].setLevel(this.presets[preset][i]);
            this.equalizer.setBandLevel(this.presets[preset][i] * (this.maxLevel - this.minLevel)
                    / this.bands[i].levelRange + this.minLevel, i);
        }
    }

    /**
     * levels must hold at least min(5, bandCount) entries. Each entry sets the slider level and,
     * through the same mapping as adjustBand, the hardware level.
     */
    public final void setBandLevels(int[] levels) {
        for (int i = 0; i < Math.min(5, this.bandCount); i++) {
            this.bands[i].setLevel(levels[i]);
            this.equalizer.setBandLevel(levels[i] * (this.maxLevel - this.minLevel)
                    / this.bands[i].levelRange + this.minLevel, i);
        }
    }

    public final int[] getBandLevels() {
        // Always has five entries, and any slots past bandCount stay 0.
        int[] levels = new int[5];
        for (int i = 0; i < Math.min(5, this.bandCount); i++)
            levels[i] = this.bands[i].level;
        return levels;
    }
}
