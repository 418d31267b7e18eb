/*
 * A drawable that wraps a MaterialShapeState and forwards bounds, state, alpha, color filter, tint
 * and shape-model changes to it, but draws the shape only while a drawable-state check marks it as
 * pressed. The wrapped shape and the pressed flag both live in a ShapeState, which also serves as
 * the ConstantState. newDrawable and mutate both go through the ShapeState copy constructor, which
 * replaces the shape with one made from the shape's own constant state.
 */
package app.material.shape;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.TintAwareDrawable;

import v7.MaterialShapeState;
import v7.ShapeAppearanceModel;
import v7.ShapeAwareDrawable;

public class MaterialShapeDrawable extends Drawable implements ShapeAwareDrawable, TintAwareDrawable {

    private ShapeState state;

    private MaterialShapeDrawable(ShapeState state) {
        this.state = state;
    }

    public MaterialShapeDrawable(ShapeAppearanceModel shapeAppearanceModel) {
        this(new ShapeState(new MaterialShapeState(shapeAppearanceModel)));
    }

    /**
     * This replaces the state on every call, even one already mutated, so each call produces a new
     * shape instance.
     */
    public MaterialShapeDrawable mutate() {
        this.state = new ShapeState(this.state);
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        // While not pressed nothing is drawn, although the shape's bounds and state keep updating.
        if (this.state.pressed) {
            this.state.shape.draw(canvas);
        }
    }

    public Drawable.ConstantState getConstantState() {
        return this.state;
    }

    public int getOpacity() {
        return this.state.shape.getOpacity();
    }

    /**
     * Returning true makes the framework deliver onStateChange, which is what drives the pressed
     * flag.
     */
    public boolean isStateful() {
        return true;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        this.state.shape.setBounds(bounds);
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean changed = super.onStateChange(state);

        // The state goes to the shape first so its state-dependent appearance stays current even
        // when the pressed flag doesn't change.
        if (this.state.shape.setState(state)) {
            changed = true;
        }

        // DrawableStateUtil decides from the state array whether to draw. The method returns true
        // whenever that verdict flips, so the drawable is redrawn; otherwise it returns the
        // combined result from super and the shape.
        boolean pressed = DrawableStateUtil.shouldDrawForState(state);

        if (this.state.pressed != pressed) {
            this.state.pressed = pressed;
        } else {
            return changed;
        }

        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        this.state.shape.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.state.shape.setColorFilter(colorFilter);
    }

    @Override
    public void setShapeAppearanceModel(ShapeAppearanceModel shapeAppearanceModel) {
        this.state.shape.setShapeAppearanceModel(shapeAppearanceModel);
    }

    @Override
    public void setTint(int tint) {
        this.state.shape.setTint(tint);
    }

    @Override
    public void setTintList(ColorStateList tintList) {
        this.state.shape.setTintList(tintList);
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        this.state.shape.setTintMode(tintMode);
    }

    /**
     * Shared state for this drawable. getChangingConfigurations returns 0, so no configuration
     * change is declared as affecting it.
     */
    final static class ShapeState extends ConstantState {

        MaterialShapeState shape;

        boolean pressed;

        /**
         * Copy constructor used by newDrawable and mutate. It rebuilds the shape from the shape's
         * own constant state and carries the pressed flag over.
         */
        public ShapeState(ShapeState state) {
            this.shape = (MaterialShapeState) state.shape.getConstantState().newDrawable();
            this.pressed = state.pressed;
        }

        public ShapeState(MaterialShapeState materialShapeState) {
            this.shape = materialShapeState;
            this.pressed = false;
        }

        @Override
        public int getChangingConfigurations() {
            return 0;
        }

        @Override
        public MaterialShapeDrawable newDrawable() {
            return new MaterialShapeDrawable(new ShapeState(this));
        }
    }
}
