/*
 * Static helpers for small icons. One maps a level number to a badge drawable; the other sizes a
 * square long or short label icon. Both do nothing for a null view.
 */
package ui;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.midero.wellaBex.R;

public class ViewStyles {
	
/**
 * ---------------------------------------------------------------------
 * 							setLevelBackground
 * ---------------------------------------------------------------------
 */
	public static void setLevelBackground(ImageView img, int level) 
	{
		int iLevel;
		if (img != null) 
		{
			img.setVisibility(View.VISIBLE);
			switch (level) {
			// Levels outside 0 to 9 fall back to the level_0 drawable.
			default:
				iLevel = R.drawable.level_0;
				break;
			// Level 0 hides the icon but keeps its layout space, leaving any previous background
			// in place.
			case 0:
				img.setVisibility(View.INVISIBLE);
				return;
			case 9:
				iLevel = R.drawable.level_9;
				break;
			case 1:
				iLevel = R.drawable.level_1;
				break;
			case 2:
				iLevel = R.drawable.level_2;
				break;
			case 3:
				iLevel = R.drawable.level_3;
				break;
			case 4:
				iLevel = R.drawable.level_4;
				break;
			case 5:
				iLevel = R.drawable.level_5;
				break;
			case 6:
				iLevel = R.drawable.level_6;
				break;
			case 7:
				iLevel = R.drawable.level_7;
				break;
			case 8:
				iLevel = R.drawable.level_8;
				break;
			}
			img.setBackgroundResource(iLevel);
		}
	}
	
/**
 * ---------------------------------------------------------------------
 * 						label
 * ---------------------------------------------------------------------
 */
	public static void applyLabel(ImageView img, int col_width, String label) 
	{
		LinearLayout.LayoutParams params = null;
		if (img != null) 
		{
			if (TextUtils.isEmpty(label)) {
				return;
			}
			
			// The cast requires the image to sit in a LinearLayout.
			params = (LinearLayout.LayoutParams) img.getLayoutParams();
			// The left margin is a quarter column, and the icon is a column-wide square. For
			// example, width 80 gives margin 20 and an 80x80 icon.
			params.setMargins(col_width / 4, 0, 0, 0);
			params.gravity = Gravity.CENTER;
			
			// Labels other than L or S keep their old background but are still sized and shown.
			if (label.equals("L"))
				img.setBackgroundResource(R.drawable.ic_long_label);
			else if (label.equals("S"))
				img.setBackgroundResource(R.drawable.ic_short_label);
			
			img.getLayoutParams().height = col_width;
			img.getLayoutParams().width = col_width;
			img.setLayoutParams(params);
			img.setVisibility(View.VISIBLE);
		}
	}
}
