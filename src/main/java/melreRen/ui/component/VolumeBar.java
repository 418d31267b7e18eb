/*
 * A horizontal level bar built from one of four inflated layouts, chosen by two XML attributes:
 * color style and gravity. Its fill view's width is set to a fraction of the track's measured
 * width. Construction reads the attributes, inflates the layout into the bar itself, binds the
 * container, track and fill views by ID, and scales them through ScaledScreenAdapter. setValue is
 * then used to show a level.
 */
package melreRen.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.midero.wellaBex.R;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

public class VolumeBar extends FrameLayout
{
	/** <p><b>Description:</b> LEFT or RIGHT gravity for VolumeBar. */
	public enum VolumeGravity
	{
		/**
		 * Integers read from the volumeGravity attribute are matched to these constants through
		 * attrValue.
		 */
		RIGHT(0), LEFT(1);

		final int attrValue;

		private VolumeGravity(final int value)
        {
			this.attrValue = value;
		}

		/**
		 * Linear search over the constants. A value matching none of them returns null.
		 */
		public static VolumeGravity getVolumeGravity(final int value)
        {
			for (final VolumeGravity volumeGravity : values())
            {
				if (value == volumeGravity.attrValue)
                {
                    return volumeGravity;
                }
            }
			return null; // Not found.
		}
	}

	/** <p><b>Description:</b> Different color style for VolumeBar. */
	public enum ColorStyle
	{
		/**
		 * Integers read from the colorStyle attribute are matched to these constants through
		 * attrValue.
		 */
		BLUE(0), DARK_BLUE(1);

		final int attrValue;

		private ColorStyle(final int value)
        {
			this.attrValue = value;
		}

		public static ColorStyle getColorStyle(final int value)
        {
			for (final ColorStyle colorStyle : values())
            {
				if (value == colorStyle.attrValue)
                {
                    return colorStyle;
                }
            }
			return null;
		}
	}

	private static final VolumeGravity DEFAULT_GRAVITY = VolumeGravity.LEFT;
	private static final ColorStyle DEFAULT_COLOR_STYLE = ColorStyle.BLUE;

	private FrameLayout container;
	private TextView track;
	private TextView fill;

	public VolumeBar(Context context, AttributeSet attrs)
    {
		super(context, attrs);

		applyAttributes(attrs);
	}

	public VolumeBar(Context context, AttributeSet attrs, int defStyle)
    {
		super(context, attrs, defStyle);

		applyAttributes(attrs);
	}

	/**
	 * Each listed style and gravity pair has its own layout. The final return is only reached if
	 * neither switch returns.
	 */
	private int resolveLayout(ColorStyle colorStyle, VolumeGravity gravity)
    {
		switch (colorStyle)
		{
			case BLUE:
				switch (gravity)
				{
					case RIGHT:
						return R.layout.VOLUME_BLUE_RIGHT;
					case LEFT:
						return R.layout.VOLUME_BLUE_LEFT;
				}
				break;
			case DARK_BLUE:
				switch (gravity)
				{
					case RIGHT:
						return R.layout.VOLUME_DARK_BLUE_RIGHT;
					case LEFT:
						return R.layout.VOLUME_DARK_BLUE_LEFT;
				}
				break;
		}
		return R.layout.VOLUME_BLUE_LEFT;
	}

	private void applyAttributes(AttributeSet attrs)
    {
		// When an attribute is absent, the default's attrValue is used: BLUE and LEFT, giving the
		// blue left layout. The array is recycled once both values have been read into locals.
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.VolumeBar);
		ColorStyle colorStyle = ColorStyle.getColorStyle(typedArray.getInt(R.styleable.VolumeBar_colorStyle, DEFAULT_COLOR_STYLE.attrValue));
		VolumeGravity volumeGravity = VolumeGravity.getVolumeGravity(typedArray.getInt(R.styleable.VolumeBar_volumeGravity, DEFAULT_GRAVITY.attrValue));
		typedArray.recycle();
		// Inflating with this as the root attaches the layout's views as children, which is what
		// lets bindViews find them by ID.
		inflate(getContext(), resolveLayout(colorStyle, volumeGravity), this);

		bindViews();
		applyTheme();
	}

	/**
	 * Must run after inflation, because the IDs only exist in the inflated layout.
	 */
	protected void bindViews()
    {
		container = (FrameLayout)findViewById(R.id.VOLUME_CONTAINER);
		track = (TextView)findViewById(R.id.VOLUME_TRACK);
		fill = (TextView)findViewById(R.id.VOLUME_FILL);
	}

	/**
	 * Scales the three bound views for the current screen, so it depends on bindViews having found
	 * them.
	 */
	protected void applyTheme()
    {
		final ScreenAdapter screenAdapter = ScaledScreenAdapter.getScaledInstance(getContext());
		screenAdapter.adaptSize(container);
		screenAdapter.adaptSize(track);
		screenAdapter.adaptSize(fill);
	}

	/** 
	 * <p><b>Description:</b> Set the value of VolumeBar.
	 *
	 * @param value the value of VolumeBar to set.
	 */
	public void setValue(final double value)
    {
		// The value is a fraction of the track width: 0.25 on a 400 px track gives a 100 px fill,
		// and values are used unclamped, so 1.5 gives 600 px. Zero or negative values hide the
		// fill. The width is set in a posted runnable so that the track has been measured by then.
		if (0 < value)
		{
			fill.setVisibility(View.VISIBLE);
			fill.post(new Runnable() {

					@Override
					public void run()
                    {
						fill.setWidth((int)(track.getMeasuredWidth() * value));
					}
				});
		}
		else
		{
			fill.setVisibility(View.GONE);
		}
	}
}
