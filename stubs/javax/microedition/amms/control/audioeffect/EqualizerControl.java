package javax.microedition.amms.control.audioeffect;

import javax.microedition.amms.control.EffectControl;

/** Stand-in for the AMMS (JSR-234) equalizer: bands whose levels lie between a min and a max. */
public interface EqualizerControl extends EffectControl {
    int getNumberOfBands();

    int getMinBandLevel();

    int getMaxBandLevel();

    void setBandLevel(int level, int band);
}
