/*
 * Maps an input in [0, 1] to an output by linear interpolation between samples spaced evenly
 * across that range; subclasses supply the samples.
 */
package app.animation;

import android.view.animation.Interpolator;

abstract class PiecewiseInterpolator implements Interpolator {

    private final float[] values;
    private final float stepSize;

    protected PiecewiseInterpolator(float[] values) {
        this.values = values;
        this.stepSize = 1f / (values.length - 1);
    }

    @Override public float getInterpolation(float input) {
        if (input >= 1.0f) { return 1.0f; }
        if (input <= 0f)   { return 0f;   }
        // With three samples and input 0.75, position is 1 and the fraction is 0.5, so the result
        // lies halfway between values[1] and values[2].
        int position = Math.min((int) (input * (values.length - 1)), values.length - 2);
        float quantizedValue = stepSize * position;
        return values[position] + ((input - quantizedValue) / stepSize) * (values[position + 1] - values[position]);
    }
}
