package com.cisco.veop.sf_ui.utils;

/**
 * The progress of an animation as a property, so an ObjectAnimator can run it ("fraction", 0 to 1).
 */
public class AnimationFraction {
    private float fraction = 0.0f;

    public void setFraction(float fraction) {
        this.fraction = fraction;
    }

    public float getFraction() {
        return fraction;
    }
}
