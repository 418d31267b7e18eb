/*
 * Holds X and Y scale factors for subclasses to change, plus an animator update listener supplied
 * at construction. Both factors start at 1, meaning unscaled.
 */
package app.animation.scale;

import android.animation.ValueAnimator;

public class AnimatedScale {

    protected float scaleX = 1f;
    protected float scaleY = 1f;

    private ValueAnimator.AnimatorUpdateListener updateListener;

    public AnimatedScale(ValueAnimator.AnimatorUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    public float getScaleY() {
        return this.scaleY;
    }

    public float getScaleX() {
        return this.scaleX;
    }
}
