package com.cisco.veop.sf_ui.style;

/**
 * Two-colour linear gradient: from the start colour at the top (or the left) to the end colour at
 * the bottom (or the right).
 */
public class GradientBackground {
    public enum Direction {
        VERTICAL,
        HORIZONTAL
    }

    private final Direction direction;
    private final int startColor;
    private final int endColor;

    public GradientBackground(Direction direction, int startColor, int endColor) {
        this.direction = direction;
        this.startColor = startColor;
        this.endColor = endColor;
    }

    public Direction getDirection() {
        return direction;
    }

    public int getStartColor() {
        return startColor;
    }

    public int getEndColor() {
        return endColor;
    }
}
