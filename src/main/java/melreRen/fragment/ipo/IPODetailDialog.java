/*
 * Shows one IPO entry's sixteen formatted fields in a title-less dialog. The constructor copies
 * list entries 0 to 15 into string fields. onCreate later inflates the layout, looks up sixteen
 * label views, sixteen value views and the close button, scales their text and copies the stored
 * strings into the value views. The strings are held between construction and onCreate because the
 * views only exist after setContentView.
 */
package melreRen.fragment.ipo;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.midero.wellaBex.R;

import java.util.ArrayList;

import layout.ScreenAdapter;

/**
 * IPO 項目點下後顯示的詳細內容
 */
class IPODetailDialog extends Dialog {
	
	/**
	 * Kept so applyLabelTextSize can obtain the ScreenAdapter instance for the host activity.
	 */
	private Activity activity = null;
	/**
	 * Label and value views stay null until onCreate looks them up through the matching
	 * ipo_detail_label and ipo_detail_value ids.
	 */
	private TextView labelView0 = null;
	private TextView valueView0 = null;
	private TextView valueView1 = null;
	private TextView labelView1 = null;
	private TextView labelView2 = null;
	private TextView labelView3 = null;
	private TextView labelView4 = null;
	private TextView labelView5 = null;
	private TextView valueView2 = null;
	private TextView valueView3 = null;
	private TextView valueView4 = null;
	private TextView valueView5 = null;
	private TextView labelView6 = null;
	private TextView labelView7 = null;
	private TextView labelView8 = null;
	private TextView labelView9 = null;
	private TextView labelView10 = null;
	private TextView labelView11 = null;
	private TextView valueView6 = null;
	private TextView valueView7 = null;
	private TextView valueView8 = null;
	private TextView valueView9 = null;
	private TextView valueView10 = null;
	private TextView valueView11 = null;
	private TextView labelView12 = null;
	private TextView labelView13 = null;
	private TextView labelView14 = null;
	private TextView labelView15 = null;
	private TextView valueView12 = null;
	private TextView valueView13 = null;
	private TextView valueView14 = null;
	private TextView valueView15 = null;
	private ImageButton closeButton = null;
	/**
	 * Shared click handler for the close button: it dismisses the dialog first, then passes the
	 * view to the SensorsData helper for click tracking.
	 */
	private View.OnClickListener dismissListener = new View.OnClickListener() {
		@SensorsDataInstrumented
		@Override
		public void onClick(View v) {
			IPODetailDialog.this.dismiss();
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};
	
	/**
	 * Hold list entries 0 to 15 in order; they stay null when the constructor receives a null
	 * list, so the value views end up blank.
	 */
	private String value0;
	private String value1;
	private String value2;
	private String value3;
	private String value4;
	private String value5;
	private String value6;
	private String value7;
	private String value8;
	private String value9;
	private String value10;
	private String value11;
	private String value12;
	private String value13;
	private String value14;
	private String value15;	
	
	/**
	 * A non-null list must hold at least sixteen entries, because a shorter one makes get throw
	 * IndexOutOfBoundsException; entries after index 15 are ignored.
	 */
	public IPODetailDialog(Activity a, ArrayList<String> strList) {
		super(a);
		activity = a;
        // Must come before setContentView in onCreate, because Android rejects window features
        // requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (strList != null) {
			value0 = strList.get(0);
			value1 = strList.get(1);
			value2 = strList.get(2);
			value3 = strList.get(3);
			value4 = strList.get(4);
			value5 = strList.get(5);
			value6 = strList.get(6);
			value7 = strList.get(7);
			value8 = strList.get(8);
			value9 = strList.get(9);
			value10 = strList.get(10);
			value11 = strList.get(11);
			value12 = strList.get(12);
			value13 = strList.get(13);
			value14 = strList.get(14);
			value15 = strList.get(15);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every findViewById below and both helper calls depend on this inflation running first.
		setContentView(R.layout.dialog_ipo_detail);
		
		//欄位名
		labelView0 = (TextView) findViewById(R.id.ipo_detail_label0);
		labelView1 = (TextView) findViewById(R.id.ipo_detail_label1);
		labelView2 = (TextView) findViewById(R.id.ipo_detail_label2);
		labelView3 = (TextView) findViewById(R.id.ipo_detail_label3);
		labelView4 = (TextView) findViewById(R.id.ipo_detail_label4);
		labelView5 = (TextView) findViewById(R.id.ipo_detail_label5);
		labelView6 = (TextView) findViewById(R.id.ipo_detail_label6);
		labelView7 = (TextView) findViewById(R.id.ipo_detail_label7);
		labelView8 = (TextView) findViewById(R.id.ipo_detail_label8);
		labelView9 = (TextView) findViewById(R.id.ipo_detail_label9);
		labelView10 = (TextView) findViewById(R.id.ipo_detail_label10);
		labelView11 = (TextView) findViewById(R.id.ipo_detail_label11);
		labelView12 = (TextView) findViewById(R.id.ipo_detail_label12);
		labelView13 = (TextView) findViewById(R.id.ipo_detail_label13);
		labelView14 = (TextView) findViewById(R.id.ipo_detail_label14);
		labelView15 = (TextView) findViewById(R.id.ipo_detail_label15);
		
		//對應數值
		valueView0 = (TextView) findViewById(R.id.ipo_detail_value0);
		valueView1 = (TextView) findViewById(R.id.ipo_detail_value1);
		valueView2 = (TextView) findViewById(R.id.ipo_detail_value2);
		valueView3 = (TextView) findViewById(R.id.ipo_detail_value3);
		valueView4 = (TextView) findViewById(R.id.ipo_detail_value4);
		valueView5 = (TextView) findViewById(R.id.ipo_detail_value5);
		valueView6 = (TextView) findViewById(R.id.ipo_detail_value6);
		valueView7 = (TextView) findViewById(R.id.ipo_detail_value7);
		valueView8 = (TextView) findViewById(R.id.ipo_detail_value8);
		valueView9 = (TextView) findViewById(R.id.ipo_detail_value9);
		valueView10 = (TextView) findViewById(R.id.ipo_detail_value10);
		valueView11 = (TextView) findViewById(R.id.ipo_detail_value11);
		valueView12 = (TextView) findViewById(R.id.ipo_detail_value12);
		valueView13 = (TextView) findViewById(R.id.ipo_detail_value13);
		valueView14 = (TextView) findViewById(R.id.ipo_detail_value14);
		valueView15 = (TextView) findViewById(R.id.ipo_detail_value15);
		
		//關閉鍵
		closeButton = (ImageButton) findViewById(R.id.ipo_detail_close);
		// Tapping close dismisses the dialog through the shared listener.
		closeButton.setOnClickListener(dismissListener);
		applyLabelTextSize();
		
		// Runs last because it writes into the value views that were just looked up; before
		// onCreate those fields are null.
		bindValues();
	}
	
	/**
	 * Scales label and value text to a 14.0 base size through the ScreenAdapter for the activity
	 * given at construction.
	 */
	private void applyLabelTextSize() {
		ScreenAdapter screenAdapter = ScreenAdapter.getInstance(activity);
		screenAdapter.adaptTextViewText(14.0, labelView0);
		screenAdapter.adaptTextViewText(14.0, labelView1);
		screenAdapter.adaptTextViewText(14.0, labelView2);
		screenAdapter.adaptTextViewText(14.0, labelView3);
		screenAdapter.adaptTextViewText(14.0, labelView4);
		screenAdapter.adaptTextViewText(14.0, labelView5);
		screenAdapter.adaptTextViewText(14.0, labelView6);
		screenAdapter.adaptTextViewText(14.0, labelView7);
		screenAdapter.adaptTextViewText(14.0, labelView8);
		screenAdapter.adaptTextViewText(14.0, labelView9);
		screenAdapter.adaptTextViewText(14.0, labelView10);
		screenAdapter.adaptTextViewText(14.0, labelView11);
		screenAdapter.adaptTextViewText(14.0, labelView12);
		screenAdapter.adaptTextViewText(14.0, labelView13);
		screenAdapter.adaptTextViewText(14.0, labelView14);
		screenAdapter.adaptTextViewText(14.0, labelView15);
		
		screenAdapter.adaptTextViewText(14.0, valueView0);
		screenAdapter.adaptTextViewText(14.0, valueView1);
		screenAdapter.adaptTextViewText(14.0, valueView2);
		screenAdapter.adaptTextViewText(14.0, valueView3);
		screenAdapter.adaptTextViewText(14.0, valueView4);
		screenAdapter.adaptTextViewText(14.0, valueView5);
		screenAdapter.adaptTextViewText(14.0, valueView6);
		screenAdapter.adaptTextViewText(14.0, valueView7);
		screenAdapter.adaptTextViewText(14.0, valueView8);
		screenAdapter.adaptTextViewText(14.0, valueView9);
		screenAdapter.adaptTextViewText(14.0, valueView10);
		screenAdapter.adaptTextViewText(14.0, valueView11);
		screenAdapter.adaptTextViewText(14.0, valueView13);
		screenAdapter.adaptTextViewText(14.0, valueView14);
		screenAdapter.adaptTextViewText(14.0, valueView15);
	}	
	
	/**
	 * Copies the strings captured by the constructor into the views, value n into valueView n,
	 * after onCreate has looked them up.
	 */
	private void bindValues() {		
		valueView0.setText(value0);
		valueView1.setText(value1);
		valueView2.setText(value2);
		valueView3.setText(value3);
		valueView4.setText(value4);
		valueView5.setText(value5);
		valueView6.setText(value6);
		valueView7.setText(value7);
		valueView8.setText(value8);
		valueView9.setText(value9);
		valueView10.setText(value10);
		valueView11.setText(value11);
		valueView12.setText(value12);
		valueView13.setText(value13);
		valueView14.setText(value14);
		valueView15.setText(value15);		
	}
}
