package javax.microedition.amms;

import javax.microedition.amms.control.audioeffect.EqualizerControl;
import javax.microedition.media.Control;

/**
 * Stand-in for the AMMS (JSR-234) global manager, a device that MicroEmulator does not have:
 * it hands out one equalizer whose band levels it keeps.
 */
public class GlobalManager {
    private static EqualizerControl equalizer;

    public static synchronized Control getControl(String type) {
        if (!EqualizerControl.class.getName().equals(type))
            return null;
        if (equalizer == null)
            equalizer = new Equalizer(5, -1200, 1200);
        return equalizer;
    }

    /** A few bands whose levels stay between a min and a max. */
    static final class Equalizer implements EqualizerControl {
        private final int[] levels;
        private final int min;
        private final int max;
        private boolean enabled;

        Equalizer(int bands, int min, int max) {
            this.levels = new int[bands];
            this.min = min;
            this.max = max;
        }

        public void setEnabled(boolean enable) {
            this.enabled = enable;
        }

        public int getNumberOfBands() {
            return levels.length;
        }

        public int getMinBandLevel() {
            return min;
        }

        public int getMaxBandLevel() {
            return max;
        }

        public void setBandLevel(int level, int band) {
            if (band < 0 || band >= levels.length || level < min || level > max)
                throw new IllegalArgumentException("band " + band + " level " + level);
            levels[band] = level;
        }
    }
}
