package javax.microedition.amms.control;

import javax.microedition.media.Control;

/** Stand-in for the AMMS (JSR-234) effect control: an effect that can be switched on and off. */
public interface EffectControl extends Control {
    void setEnabled(boolean enable);
}
