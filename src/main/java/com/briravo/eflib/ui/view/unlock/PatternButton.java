/*
 * Holds the state of one circular pattern-unlock button: a center and radius that layout sets
 * together, a selection flag, and a byte value. visible tests whether a point falls within that
 * circle.
 */
package com.briravo.eflib.ui.view.unlock;

import androidx.annotation.Keep;

@Keep
public final class PatternButton {
    private float centerX;
    private float centerY;
    private boolean isSelected;
    private float radius;
    private byte value;

    public final float getCenterX() {
        return this.centerX;
    }

    public final float getCenterY() {
        return this.centerY;
    }

    public final float getRadius() {
        return this.radius;
    }

    public final byte getValue() {
        return this.value;
    }

    public final boolean isSelected() {
        return this.isSelected;
    }

    /**
     * Sets the geometry only; the selection flag and the value keep whatever they held before.
     */
    public final void layout(float centerX, float centerY, float radius) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
    }

    public final void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public final void setValue(byte value) {
        this.value = value;
    }

    // True when the point lies inside the button's circle.
    public final boolean visible(float x, float y) {
        // The test is strictly less-than, so a point exactly on the edge counts as outside. For
        // example, with center (10,10) and radius 5, the point (13,14) is at distance 5 and
        // returns false.
        return ((float) Math.hypot(x - this.centerX, y - this.centerY)) < this.radius;
    }
}
