/*
 * Shows one calendar-event detail for a stock symbol in a dialog, and the integer m_eventType
 * chooses the layout, the bound views, the request and the rendering. The overridden hooks pick
 * the layout, bind views and scale text. onResume then registers the symbol and calls regetData,
 * which sends the mode's request with the shared m_recordset and at once renders whatever rows it
 * already holds. When a reply arrives, OnSQLRecovery matches its subType to the mode and calls
 * regetData again to redraw. Modes 6 and 9 also drive a Guli_ChartView, which is started on resume
 * and stopped on pause or dismiss.
 */
package melreRen.fragment.stockAnalysis;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.format.Time;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.stock.query.CalendarData;

import com.midero.wellaBex.R;

import app.log.DebugLog;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import melreRen.base.QuoteRequestQueue;
import melreRen.fragment.tendencyview.Guli_ChartView;
import melreRen.ui.dialog.WellabexBaseContentDialog;

import app.model.Slot;

import request.ReplyPacket;

import layout.ScreenAdapter;
import layout.ScaledScreenAdapter;

/**
 * Dialog that shows one calendar detail view for a symbol. m_eventType picks the view (2, 3, 4, 5, 6, 7,
 * 8 or 9), and that code must match in getLayoutResourceId, initialLayoutComponent,
 * setTextSizeAndLayoutParams, regetData and OnSQLRecovery. Any other value gets layout id 0 and no
 * views bound.
 */
public class StockCalendarDialog extends WellabexBaseContentDialog implements
		GestureDetector.OnGestureListener {
	/**
	 * Unscaled minimum row height for the six sale-month value cells; SetTextSize_Sale_Month
	 * passes it through scaleY before applying it.
	 */
	private final static int WEIGHT_itemMinHeight = 25;
	/**
	 * Mode code fixed at construction; every dispatching method compares it against 2 to 9, and no
	 * other value selects a layout, views or request.
	 */
	private int m_eventType = 0;
	/**
	 * Event date as a yyyymmdd integer; showData_Sale_Month divides it by 100 to get yyyymm, and
	 * the other modes pass it unchanged to their request.
	 */
	private int m_eventDate = 0;
	/**
	 * Service id and symbol below are starting values only; onResume overwrites both before
	 * registering and requesting, and unRegSymbol uses whatever they hold at that moment.
	 */
	private byte m_byServiceID = 16;
	private String m_strSymbolID = "6214";
	/**
	 * One record set is handed to every request in regetData and read by every showData method, so
	 * only the mode's own reply shape should be interpreted from it.
	 */
	private CalendarData m_recordset = new CalendarData();

	/**
	 * Value cells shared by all modes; each initLayoutComponent_* binds only as many of them as
	 * its layout has, so the rest stay null for that mode.
	 */
	private TextView m_tv1 = null;
	private TextView m_tv2 = null;
	private TextView m_tv3 = null;
	private TextView m_tv4 = null;
	private TextView m_tv5 = null;
	private TextView m_tv6 = null;
	private TextView m_tv7 = null;
	private TextView m_tv8 = null;
	private TextView m_tv9 = null;
	private TextView m_tv10 = null;
	private TextView m_tv11 = null;
	private TextView m_tv12 = null;
	private TextView m_tv13 = null;
	private TextView m_tv14 = null;
	private TextView m_tv15 = null;
	private TextView m_tv16 = null;
	private TextView m_tv17 = null;
	private TextView m_tv18 = null;
	
	/**
	 * Header labels per layout; they are bound and then only scaled by the SetTextSize_* methods,
	 * never written by the showData methods.
	 */
	private TextView textView_title_cm_dat;
	private TextView textView_title_cm_adr;
	private TextView textView_title_cm_so;
	private TextView textView_title_cm_dates;
	private TextView textView_title_cm_stop1;
	private TextView textView_title_cm_stop2;
	private TextView textView_title_cm_stop3;
	private TextView textView_title_cm_last1;
	private TextView textView_title_cm_last2;
	private TextView textView_title_cm_cash;
	private TextView textView_title_cm_sotck;
	private TextView textView_title_cm_inc;
	private TextView textView_title_cm_price;
	private TextView textView_title_cm_re;
	private TextView textView_title_cm_rer;
	private TextView textView_title_cm_chang1;
	private TextView textView_title_cm_chang2;
	private TextView textView_title_cm_remark;
	private TextView textView_title_buyback_date;
	private TextView textView_title_buyback_goal;
	private TextView textView_title_buyback_limt;
	private TextView textView_title_buyback_page;
	private TextView textView_title_buyback_in;
	private TextView textView_title_buyback_height;
	private TextView textView_title_buyback_low;
	private TextView textView_title_buyback_pages;
	private TextView textView_title_buyback_rate1;
	private TextView textView_title_buyback_rate2;
	private TextView textView_title_buyback_rate3;
	private TextView textView_title_buyback_rate4;
	private TextView textView_title_buyback_rate5;
	
	private TextView textView_title_calendar1;
	private TextView textView_title_calendar2;
	private TextView textView_title_calendar3;
	private TextView textView_title_calendar4;
	private TextView textView_title_calendar5;
	private TextView textView_title_calendar6;
	
	private TextView textView_title_incr_date;
	private TextView textView_title_incr_item;
	private TextView textView_title_incr_page;
	private TextView textView_title_cmp1;
	private TextView textView_title_cmp2;
	private TextView textView_title_cmp3;
	private TextView textView_title_cmp4;
	private TextView textView_title_cmp5;
	private TextView textView_title_cmp6;
	private TextView textView_title_cmp7;
	private TextView textView_title_cmp8;
	
	private TextView textView_title_co1;
	private TextView textView_title_co2;
	private TextView textView_title_co3;
	private TextView textView_title_co4;
	private TextView textView_title_div_day;
	private TextView textView_title_div_send;
	private TextView textView_title_div_cash;
	private TextView textView_title_div_stock;
	private TextView textView_title_div_acc;
	private TextView textView_title_div_capital;

	private TextView textView_title_incr_sale;

	/**
	 * Chart container bound only in modes 6 and 9, and scaled by adaptView in their SetTextSize
	 * methods.
	 */
	private LinearLayout m_linearLayout_ChartView;
	/**
	 * Stays null outside modes 6 and 9, which is why the lifecycle methods and showData methods
	 * null-check it.
	 */
	private Guli_ChartView m_GuliView = null;
	/**
	 * Request queue supplied by the caller; used for symbol registration, every data request and
	 * unregistration, so it must be non-null before onResume, onPause or dismiss.
	 */
	protected QuoteRequestQueue m_mbkQuoteServiceTask = null;

	public StockCalendarDialog(Activity context, int eventType, int eventDate,
			QuoteRequestQueue m_mbkQuoteServiceTask) {
		super(context);
		this.m_mbkQuoteServiceTask = m_mbkQuoteServiceTask;
		this.m_eventType = eventType;
		this.m_eventDate = eventDate;
	}

	/**
	 * Turns one Slot into display text from its width flags: a text field returns its text, a date
	 * field becomes yyyy-mm-dd, and anything else is a number rounded to slot.kind decimals. A
	 * zero date or a number that rounds to zero gives "-".
	 */
	@SuppressLint("DefaultLocale")
	private String GetString(Slot slot) {
		String str = "-";
		// 0x0100: text field, 0x0040: date stored as yyyymmdd, otherwise a number
		if ((slot.width & 0x0100) != 0) {
			str = slot.text;
		} else if ((slot.width & 0x0040) != 0) {
			// Example: 19991231 gives 1999, 12 and 31, printed as "1999-12-31"; 0 leaves the "-"
			// placeholder.
			int d = (int) slot.value;
			if (d != 0)
				str = String.format("%04d-%02d-%02d", d / 10000, d / 100 % 100,
						d % 100);
		} else {
			// slot.kind is read as a count of decimal places for both rounding and formatting, so
			// min and max fraction digits equal it and trailing zeros are kept.
			byte decimal = slot.kind;
			BigDecimal bd = BigDecimal.valueOf(slot.value);
			double dvalue = bd.setScale(decimal, BigDecimal.ROUND_HALF_UP)
					.doubleValue();
			// Example with kind 2: 3.456 rounds half-up to 3.46 and prints "3.46", and 1.5 prints
			// "1.50"; with kind 0, 2.5 rounds to 3 and prints "3".
			NumberFormat nf = new DecimalFormat("#.#");
			nf.setMaximumFractionDigits(decimal);
			nf.setMinimumFractionDigits(decimal);

			// The comparison is made after rounding, so with kind 2 a value of 0.004 rounds to 0
			// and shows "-".
			if (dvalue != 0)
				str = nf.format(dvalue);
		}
		return str;
	}

	/**
	 * Reads column nColumn of row nRow. Any exception, such as a missing row, a column past the
	 * slot array or a null slot, yields an empty string rather than the "-" placeholder.
	 */
	private String GetString(int nRow, int nColumn) {
		try {
			return GetString(m_recordset.groupValues.get(nRow).slots[nColumn]);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Fills cells 1 to 6 from the row whose column 0 equals Month, a yyyymm value; columns 2, 3
	 * and 5 get a " %" suffix. With no matching row the cells keep their previous text.
	 */
	private void showData_Sale_Month_OnMonth(int Month) {
		int i;
		String temp = "";
		// Walks from the last row to the first and writes every match, so if two rows carry the
		// same month the one with the lower index is shown last.
		for (i = m_recordset.groupValues.size() - 1; i >= 0; i--) {
			if (Month == (int) m_recordset.groupValues.get(i).slots[0].value) {

				m_tv1.setText(GetString(i, 0));

				m_tv2.setText(GetString(i, 1));

				temp = GetString(i, 2) + " %";

				m_tv3.setText(temp);

				temp = GetString(i, 3) + " %";

				m_tv4.setText(temp);

				m_tv5.setText(GetString(i, 4));

				temp = GetString(i, 5) + " %";
				m_tv6.setText(temp);
			}
		}

	}

	/**
	 * Shows the month before m_eventDate's month in the six cells and hands that same month to the
	 * chart.
	 */
	private void showData_Sale_Month() {
		if (m_recordset == null) {
			return;
		}
		if (m_recordset.groupValues == null || m_recordset.groupValues.size() <= 0) {
			return;
		}

		// Drops the last two digits of m_eventDate, e.g. 20240115 -> 202401.
		int Month = m_eventDate / 100;

		// previous month; wraps to December of the previous year
		Month = Month - 1;
		// Example: 20240115 gives 202401, minus one is 202400, and 202400 - 100 + 12 = 202312. A
		// month such as 202405 just becomes 202404.
		if (Month % 100 == 0) {
			Month = Month - 100 + 12;
		}

		showData_Sale_Month_OnMonth(Month);

		// The chart gets the whole record set plus the selected month, not only the matching row.
		if (m_GuliView != null)
			m_GuliView.setData(m_byServiceID, m_strSymbolID, m_recordset,
					Month);

	}

	/**
	 * Fills the dividend layout from row 0: columns 2, 3, 4, 5 and 6 go to cells 1, 2, 3, 5 and 6,
	 * and cell 4 shows the sum of columns 5 and 6.
	 */
	private void showData_Dividend() {

		if (m_recordset == null) {
			return;
		}
		if (m_recordset.groupValues == null || m_recordset.groupValues.size() <= 0) {
			return;
		}

		int i;

		m_tv1.setText(GetString(0, 2));

		m_tv2.setText(GetString(0, 3));

		m_tv3.setText(GetString(0, 4));

		m_tv5.setText(GetString(0, 5));

		m_tv6.setText(GetString(0, 6));

		// The list order maps column i to index i - 2, so columns 2 to 6 land on cells 1, 2, 3, 5
		// and 6, the same cells the direct calls above write.
		ArrayList<TextView> results = new ArrayList<TextView>();
		results.add(m_tv1);
		results.add(m_tv2);
		results.add(m_tv3);
		results.add(m_tv5);
		results.add(m_tv6);

		for (i = 2; i <= 6; i++) {
			results.get(i - 2).setText(GetString(0, i));
		}
		results.clear();

		// Builds a synthetic numeric Slot whose kind is copied from column 5, so the sum is
		// rounded to column 5's decimals. These direct reads are not wrapped like GetString(int,
		// int), so row 0 must hold at least seven slots.
		Slot sl = new Slot();
		sl.kind = m_recordset.groupValues.get(0).slots[5].kind;
		sl.value = m_recordset.groupValues.get(0).slots[5].value
				+ m_recordset.groupValues.get(0).slots[6].value;

		m_tv4.setText(GetString(sl));

	}

	/**
	 * Maps row 0 of the company-meeting reply onto 18 cells. Columns 2 to 15 are used in order
	 * (some in pairs), while cells 10 to 18 take columns 18, 19, 22 to 25, 16, 17 and 26 in that
	 * order.
	 */
	private void showData_Company_Meeting() {
		if (m_recordset == null) {
			return;
		}
		if (m_recordset.groupValues == null || m_recordset.groupValues.size() <= 0) {
			return;
		}

		String temp;

		// Two columns joined with two spaces in one cell.
		temp = GetString(0, 2) + "  " + GetString(0, 3);

		m_tv1.setText(temp);

		m_tv2.setText(GetString(0, 4));

		m_tv3.setText(GetString(0, 5));

		// These pairs are joined with <br> and parsed by Html.fromHtml so the two values stack on
		// two lines; any markup characters in the values are parsed as HTML too.
		temp = GetString(0, 6) + "<br>" + GetString(0, 7);

		m_tv4.setText(Html.fromHtml(temp));

		temp = GetString(0, 8) + "<br>" + GetString(0, 9);

		m_tv5.setText(Html.fromHtml(temp));

		temp = GetString(0, 10) + "<br>" + GetString(0, 11);

		m_tv6.setText(Html.fromHtml(temp));

		temp = GetString(0, 12) + "<br>" + GetString(0, 13);

		m_tv7.setText(Html.fromHtml(temp));

		m_tv8.setText(GetString(0, 14));

		m_tv9.setText(GetString(0, 15));

		// Columns 20 and 21 are skipped here, and columns 16 and 17 are placed later, in cells 16
		// and 17.
		m_tv10.setText(GetString(0, 18));

		m_tv11.setText(GetString(0, 19));

		m_tv12.setText(GetString(0, 22));

		m_tv13.setText(GetString(0, 23));

		m_tv14.setText(GetString(0, 24));

		m_tv15.setText(GetString(0, 25));

		m_tv16.setText(GetString(0, 16));

		m_tv17.setText(GetString(0, 17));

		m_tv18.setText(GetString(0, 26));
	}

	/**
	 * Fills the thirteen buy-back cells from row 0, column n + 1 into cell n, except that cell 5
	 * joins columns 6 and 7 and later cells shift by one.
	 */
	private void showData_Buy_Back() {
		if (m_recordset == null) {
			return;
		}
		if (m_recordset.groupValues == null || m_recordset.groupValues.size() <= 0) {
			return;
		}

		String temp1;
		String temp2;

		m_tv1.setText(GetString(0, 2));

		m_tv2.setText(GetString(0, 3));

		m_tv3.setText(GetString(0, 4));

		m_tv4.setText(GetString(0, 5));

		temp1 = GetString(0, 6);
		temp2 = GetString(0, 7);
		m_tv5.setText(temp1 + "  " + temp2);

		m_tv6.setText(GetString(0, 8));

		m_tv7.setText(GetString(0, 9));

		m_tv8.setText(GetString(0, 10));

		m_tv9.setText(GetString(0, 11));

		m_tv10.setText(GetString(0, 12));

		m_tv11.setText(GetString(0, 13));

		m_tv12.setText(GetString(0, 14));

		m_tv13.setText(GetString(0, 15));

		// Passes 0 as the month argument, where the sale-month view passes its selected yyyymm.
		if (m_GuliView != null)
			m_GuliView.setData(m_byServiceID, m_strSymbolID, m_recordset, 0);
	}

	/**
	 * Conference modes 7 and 8 share this view: columns 3 to 6 of row 0 go to cells 1 to 4, and
	 * column 2 is not displayed.
	 */
	private void showData_Conference() {
		if (m_recordset == null) {
			return;
		}
		if (m_recordset.groupValues == null || m_recordset.groupValues.size() <= 0) {
			return;
		}

		int i;

		ArrayList<TextView> results = new ArrayList<TextView>();
		results.add(m_tv1);
		results.add(m_tv2);
		results.add(m_tv3);
		results.add(m_tv4);

		// Index i - 3 maps column 3 to the first cell.
		for (i = 3; i <= 6; i++) {
			results.get(i - 3).setText(GetString(0, i));
		}
		results.clear();

	}

	/**
	 * Columns 2 to 7 of row 0 go to cells 1 to 6, and columns 8 and 9 are shown with a percent
	 * sign in cells 7 and 8.
	 */
	private void showData_Drt_Cmp_Set() {
		if (m_recordset == null) {
			return;
		}
		if (m_recordset.groupValues == null || m_recordset.groupValues.size() <= 0) {
			return;
		}

		int i;

		ArrayList<TextView> results = new ArrayList<TextView>();
		results.add(m_tv1);
		results.add(m_tv2);
		results.add(m_tv3);
		results.add(m_tv4);
		results.add(m_tv5);
		results.add(m_tv6);

		for (i = 2; i <= 7; i++) {
			results.get(i - 2).setText(GetString(0, i));
		}

		results.clear();

		// Unlike the sale-month cells, the percent sign is appended with no space.
		m_tv7.setText(GetString(0, 8) + "%");

		m_tv8.setText(GetString(0, 9) + "%");
	}

	/**
	 * Columns 2 to 5 of row 0 go to cells 1 to 4.
	 */
	private void showData_Increase_Stock() {

		if (m_recordset == null) {
			return;
		}
		if (m_recordset.groupValues == null || m_recordset.groupValues.size() <= 0) {
			return;
		}

		int i;

		ArrayList<TextView> results = new ArrayList<TextView>();
		results.add(m_tv1);
		results.add(m_tv2);
		results.add(m_tv3);
		results.add(m_tv4);

		for (i = 2; i <= 5; i++) {
			results.get(i - 2).setText(GetString(0, i));
		}
		results.clear();

	}

	/**
	 * Binds the sale-month layout. The chart is looked up and configured without a null check, so
	 * this layout must contain guli_ChartView.
	 */
	private void initLayoutComponent_Sale_Month(View view) {
		m_linearLayout_ChartView = (LinearLayout) view
				.findViewById(R.id.BFChart);

		m_tv1 = (TextView) view.findViewById(R.id.item1c1);
		m_tv2 = (TextView) view.findViewById(R.id.item1c2);
		m_tv3 = (TextView) view.findViewById(R.id.item1c3);
		m_tv4 = (TextView) view.findViewById(R.id.item1c4);
		m_tv5 = (TextView) view.findViewById(R.id.item1c5);
		m_tv6 = (TextView) view.findViewById(R.id.item1c6);

		textView_title_calendar1 = (TextView) view.findViewById(R.id.textView_title_calendar1);
		textView_title_calendar2 = (TextView) view.findViewById(R.id.textView_title_calendar2);
		textView_title_calendar3 = (TextView) view.findViewById(R.id.textView_title_calendar3);
		textView_title_calendar4 = (TextView) view.findViewById(R.id.textView_title_calendar4);
		textView_title_calendar5 = (TextView) view.findViewById(R.id.textView_title_calendar5);
		textView_title_calendar6 = (TextView) view.findViewById(R.id.textView_title_calendar6);

		m_GuliView = (Guli_ChartView) view.findViewById(R.id.guli_ChartView);
		// Chart mode 3 gets m_Handler, whose handleMessage ignores every message.
		m_GuliView.setMode((byte) 3, m_Handler);
	}
	/**
	 * Binds six value cells and six headers for the dividend layout; cells 7 to 18 stay as they
	 * were.
	 */
	private void initLayoutComponent_Dividend(View view) {
		m_tv1 = (TextView) view.findViewById(R.id.item1c1);
		m_tv2 = (TextView) view.findViewById(R.id.item1c2);
		m_tv3 = (TextView) view.findViewById(R.id.item1c3);
		m_tv4 = (TextView) view.findViewById(R.id.item1c4);
		m_tv5 = (TextView) view.findViewById(R.id.item1c5);
		m_tv6 = (TextView) view.findViewById(R.id.item1c6);

		textView_title_div_day = (TextView) view.findViewById(R.id.textView_title_div_day);
		textView_title_div_send = (TextView) view.findViewById(R.id.textView_title_div_send);
		textView_title_div_cash = (TextView) view.findViewById(R.id.textView_title_div_cash);
		textView_title_div_stock = (TextView) view.findViewById(R.id.textView_title_div_stock);
		textView_title_div_acc = (TextView) view.findViewById(R.id.textView_title_div_acc);
		textView_title_div_capital = (TextView) view
				.findViewById(R.id.textView_title_div_capital);
	}
	private void initLayoutComponent_Company_Meeting(View view) {

		m_tv1 = (TextView) view.findViewById(R.id.item1c1);
		m_tv2 = (TextView) view.findViewById(R.id.item1c2);
		m_tv3 = (TextView) view.findViewById(R.id.item1c3);
		m_tv4 = (TextView) view.findViewById(R.id.item1c4);
		m_tv5 = (TextView) view.findViewById(R.id.item1c5);
		m_tv6 = (TextView) view.findViewById(R.id.item1c6);
		m_tv7 = (TextView) view.findViewById(R.id.item1c7);
		m_tv8 = (TextView) view.findViewById(R.id.item1c8);
		m_tv9 = (TextView) view.findViewById(R.id.item1c9);
		m_tv10 = (TextView) view.findViewById(R.id.item1c10);
		m_tv11 = (TextView) view.findViewById(R.id.item1c11);
		m_tv12 = (TextView) view.findViewById(R.id.item1c12);
		m_tv13 = (TextView) view.findViewById(R.id.item1c13);
		m_tv14 = (TextView) view.findViewById(R.id.item1c14);
		m_tv15 = (TextView) view.findViewById(R.id.item1c15);
		m_tv16 = (TextView) view.findViewById(R.id.item1c16);
		m_tv17 = (TextView) view.findViewById(R.id.item1c17);
		m_tv18 = (TextView) view.findViewById(R.id.item1c18);

		textView_title_cm_dat = (TextView) view.findViewById(R.id.textView_title_cm_dat);
		textView_title_cm_adr = (TextView) view.findViewById(R.id.textView_title_cm_adr);
		textView_title_cm_so = (TextView) view.findViewById(R.id.textView_title_cm_so);
		textView_title_cm_dates = (TextView) view.findViewById(R.id.textView_title_cm_dates);
		textView_title_cm_stop1 = (TextView) view.findViewById(R.id.textView_title_cm_stop1);
		textView_title_cm_stop2 = (TextView) view.findViewById(R.id.textView_title_cm_stop2);
		textView_title_cm_stop3 = (TextView) view.findViewById(R.id.textView_title_cm_stop3);
		textView_title_cm_last1 = (TextView) view.findViewById(R.id.textView_title_cm_last1);
		textView_title_cm_last2 = (TextView) view.findViewById(R.id.textView_title_cm_last2);
		textView_title_cm_cash = (TextView) view.findViewById(R.id.textView_title_cm_cash);
		textView_title_cm_sotck = (TextView) view.findViewById(R.id.textView_title_cm_sotck);
		textView_title_cm_inc = (TextView) view.findViewById(R.id.textView_title_cm_inc);
		textView_title_cm_price = (TextView) view.findViewById(R.id.textView_title_cm_price);
		textView_title_cm_re = (TextView) view.findViewById(R.id.textView_title_cm_re);
		textView_title_cm_rer = (TextView) view.findViewById(R.id.textView_title_cm_rer);
		textView_title_cm_chang1 = (TextView) view.findViewById(R.id.textView_title_cm_chang1);
		textView_title_cm_chang2 = (TextView) view.findViewById(R.id.textView_title_cm_chang2);
		textView_title_cm_remark = (TextView) view.findViewById(R.id.textView_title_cm_remark);
	}

	private void initLayoutComponent_Conference(View view) {
		m_tv1 = (TextView) view.findViewById(R.id.item1c1);
		m_tv2 = (TextView) view.findViewById(R.id.item1c2);
		m_tv3 = (TextView) view.findViewById(R.id.item1c3);
		m_tv4 = (TextView) view.findViewById(R.id.item1c4);

		textView_title_co1 = (TextView) view.findViewById(R.id.textView_title_co1);
		textView_title_co2 = (TextView) view.findViewById(R.id.textView_title_co2);
		textView_title_co3 = (TextView) view.findViewById(R.id.textView_title_co3);
		textView_title_co4 = (TextView) view.findViewById(R.id.textView_title_co4);
	}


	/**
	 * Binds the buy-back layout, including the chart container and chart view that this mode's
	 * sizing and rendering use.
	 */
	private void initLayoutComponent_Buy_Back(View view) {
		m_linearLayout_ChartView = (LinearLayout) view
				.findViewById(R.id.BFChart);

		m_tv1 = (TextView) view.findViewById(R.id.item1c1);
		m_tv2 = (TextView) view.findViewById(R.id.item1c2);
		m_tv3 = (TextView) view.findViewById(R.id.item1c3);
		m_tv4 = (TextView) view.findViewById(R.id.item1c4);
		m_tv5 = (TextView) view.findViewById(R.id.item1c5);
		m_tv6 = (TextView) view.findViewById(R.id.item1c6);
		m_tv7 = (TextView) view.findViewById(R.id.item1c7);
		m_tv8 = (TextView) view.findViewById(R.id.item1c8);
		m_tv9 = (TextView) view.findViewById(R.id.item1c9);
		m_tv10 = (TextView) view.findViewById(R.id.item1c10);
		m_tv11 = (TextView) view.findViewById(R.id.item1c11);
		m_tv12 = (TextView) view.findViewById(R.id.item1c12);
		m_tv13 = (TextView) view.findViewById(R.id.item1c13);

		textView_title_buyback_date = (TextView) view
				.findViewById(R.id.textView_title_buyback_date);
		textView_title_buyback_goal = (TextView) view
				.findViewById(R.id.textView_title_buyback_goal);
		textView_title_buyback_limt = (TextView) view
				.findViewById(R.id.textView_title_buyback_limt);
		textView_title_buyback_page = (TextView) view
				.findViewById(R.id.textView_title_buyback_page);
		textView_title_buyback_in = (TextView) view.findViewById(R.id.textView_title_buyback_in);
		textView_title_buyback_height = (TextView) view
				.findViewById(R.id.textView_title_buyback_height);
		textView_title_buyback_low = (TextView) view.findViewById(R.id.textView_title_buyback_low);
		textView_title_buyback_pages = (TextView) view
				.findViewById(R.id.textView_title_buyback_pages);
		textView_title_buyback_rate1 = (TextView) view
				.findViewById(R.id.textView_title_buyback_rate1);
		textView_title_buyback_rate2 = (TextView) view
				.findViewById(R.id.textView_title_buyback_rate2);
		textView_title_buyback_rate3 = (TextView) view
				.findViewById(R.id.textView_title_buyback_rate3);
		textView_title_buyback_rate4 = (TextView) view
				.findViewById(R.id.textView_title_buyback_rate4);
		textView_title_buyback_rate5 = (TextView) view
				.findViewById(R.id.textView_title_buyback_rate5);

		m_GuliView = (Guli_ChartView) view.findViewById(R.id.guli_ChartView);
		// Chart mode 2 gets no handler, unlike the sale-month chart.
		m_GuliView.setMode((byte) 2, null);
	}
	private void initLayoutComponent_Increase_Stock(View view) {
		m_tv1 = (TextView) view.findViewById(R.id.item1c1);
		m_tv2 = (TextView) view.findViewById(R.id.item1c2);
		m_tv3 = (TextView) view.findViewById(R.id.item1c3);
		m_tv4 = (TextView) view.findViewById(R.id.item1c4);

		textView_title_incr_date = (TextView) view.findViewById(R.id.textView_title_incr_date);
		textView_title_incr_item = (TextView) view.findViewById(R.id.textView_title_incr_item);
		textView_title_incr_page = (TextView) view.findViewById(R.id.textView_title_incr_page);
		textView_title_incr_sale = (TextView) view.findViewById(R.id.textView_title_incr_sale);
	}
	private void initLayoutComponent_Drt_Cmp_Set(View view) {
		m_tv1 = (TextView) view.findViewById(R.id.item1c1);
		m_tv2 = (TextView) view.findViewById(R.id.item1c2);
		m_tv3 = (TextView) view.findViewById(R.id.item1c3);
		m_tv4 = (TextView) view.findViewById(R.id.item1c4);
		m_tv5 = (TextView) view.findViewById(R.id.item1c5);
		m_tv6 = (TextView) view.findViewById(R.id.item1c6);
		m_tv7 = (TextView) view.findViewById(R.id.item1c7);
		m_tv8 = (TextView) view.findViewById(R.id.item1c8);

		textView_title_cmp1 = (TextView) view.findViewById(R.id.textView_title_cmp1);
		textView_title_cmp2 = (TextView) view.findViewById(R.id.textView_title_cmp2);
		textView_title_cmp3 = (TextView) view.findViewById(R.id.textView_title_cmp3);
		textView_title_cmp4 = (TextView) view.findViewById(R.id.textView_title_cmp4);
		textView_title_cmp5 = (TextView) view.findViewById(R.id.textView_title_cmp5);
		textView_title_cmp6 = (TextView) view.findViewById(R.id.textView_title_cmp6);
		textView_title_cmp7 = (TextView) view.findViewById(R.id.textView_title_cmp7);
		textView_title_cmp8 = (TextView) view.findViewById(R.id.textView_title_cmp8);
	}
	/**
	 * Left empty; this dialog binds its views in initialLayoutComponent instead.
	 */
	@Override
	protected void setContent(View view) {

	}

	/**
	 * Sends the request for the current mode and draws whatever m_recordset holds right away. The
	 * showData_* methods return early while there are no blocks, and OnSQLRecovery calls this
	 * again when the matching reply arrives. Mode 9 is checked on its own, and the else-if chain
	 * below covers the other modes.
	 */
	public void regetData() {

		// Mode 9 sits outside the else-if chain, so when it matches, no branch below it can also
		// match.
		if (m_eventType == 9) {
			Time t = new Time();
			t.setToNow();

			// Builds a year * 100 + month value from Time's fields; m - 200 is the same month
			// value two years earlier. Example: year 2000 and month 5 give 200005, so the
			// requested range is 199805 to 200005.
			int m = t.month + t.year * 100;

			// Renders right after sending; the reply is drawn later, when OnSQLRecovery sees
			// subType 80 and calls this method again.
			m_mbkQuoteServiceTask.regRange(m_recordset, m_byServiceID,
					m_strSymbolID, m - 200, m);

			setTitle(m_context.getString(R.string.title_calendar_sale_month));
			showData_Sale_Month();
		}

		// Each branch uses a different request method on the queue, and the reply subType that
		// triggers a redraw for it is listed in OnSQLRecovery.
		if (m_eventType == 3) {
			m_mbkQuoteServiceTask.regDetail(m_recordset, m_byServiceID,
					m_strSymbolID, m_eventDate);
			setTitle(m_context.getString(R.string.title_calendar_dividend));
			showData_Dividend();
		} else if (m_eventType == 4) {
			m_mbkQuoteServiceTask.regBook(m_recordset, m_byServiceID,
					m_strSymbolID, m_eventDate);
			setTitle(m_context.getString(R.string.title_calendar_increase_stock));
			showData_Increase_Stock();
		} else if (m_eventType == 6) {
			m_mbkQuoteServiceTask.regAggregate(m_recordset, m_byServiceID,
					m_strSymbolID, m_eventDate);
			setTitle(m_context.getString(R.string.title_calendar_buy_back));
			showData_Buy_Back();
		} else if (m_eventType == 5) {
			m_mbkQuoteServiceTask.regSummary(m_recordset, m_byServiceID,
					m_strSymbolID, m_eventDate);
			setTitle(m_context.getString(R.string.title_calendar_drt_cmp_set));
			showData_Drt_Cmp_Set();
		} else if (m_eventType == 7) {
			// Modes 7 and 8 send the same extended request and differ only in the byte flag, 0x01
			// or 0x02, and in the title.
			m_mbkQuoteServiceTask.regExtended(m_recordset, m_byServiceID,
					m_strSymbolID, (byte) 0x01, m_eventDate);
			setTitle(m_context.getString(R.string.title_calendar_conference));
			showData_Conference();
		} else if (m_eventType == 8) {
			m_mbkQuoteServiceTask.regExtended(m_recordset, m_byServiceID,
					m_strSymbolID, (byte) 0x02, m_eventDate);
			// Unlike the other modes, this title is a literal string rather than a string
			// resource.
			setTitle("國外法說會");
			showData_Conference();
		} else if (m_eventType == 2) {
			m_mbkQuoteServiceTask.regQuote(m_recordset, m_byServiceID,
					m_strSymbolID, m_eventDate);
			setTitle(m_context.getString(R.string.title_calendar_company_meeting));
			showData_Company_Meeting();
		}

	}

	/**
	 * Binds the value cells and headers for the current mode. Any other code binds nothing, and
	 * getLayoutResourceId returns 0 for the same codes.
	 */
	@Override
	protected void initialLayoutComponent(View contentView) {

		if (m_eventType == 9) {

			initLayoutComponent_Sale_Month(contentView);

		} else if (m_eventType == 3) {

			initLayoutComponent_Dividend(contentView);

		} else if (m_eventType == 2) {

			initLayoutComponent_Company_Meeting(contentView);

		} else if (m_eventType == 6) {

			initLayoutComponent_Buy_Back(contentView);

		} else if (m_eventType == 4) {

			initLayoutComponent_Increase_Stock(contentView);

		} else if (m_eventType == 5) {

			initLayoutComponent_Drt_Cmp_Set(contentView);

		} else if (m_eventType == 7 || m_eventType == 8) {
			initLayoutComponent_Conference(contentView);
		}
	}

	/**
	 * Handler given only to the sale-month chart; it discards every message.
	 */
	@SuppressLint("HandlerLeak")
	Handler m_Handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		}
	};

	@Override
	protected int getContentViewWidth() {
		return LayoutParams.MATCH_PARENT;
	}

	@Override
	protected int getContentViewHeight() {
		return LayoutParams.WRAP_CONTENT;
	}

	/**
	 * Layout per mode; modes 7 and 8 share the conference layout, and any other code returns 0.
	 */
	@Override
	protected int getLayoutResourceId() {
		if (m_eventType == 9) {
			return R.layout.fragment_stockanalysis_calendar;
		}
		if (m_eventType == 3) {
			return R.layout.fragment_stockanalysis_calendar_dividend_send;
		}
		if (m_eventType == 2) {
			return R.layout.fragment_stockanalysis_calendar_company_meeting;
		}
		if (m_eventType == 6) {
			return R.layout.fragment_stockanalysis_calendar_buy_back;
		}
		if (m_eventType == 4) {
			return R.layout.fragment_stockanalysis_calendar_increase_stock;
		}
		if (m_eventType == 5) {
			return R.layout.fragment_stockanalysis_calendar_drt_cmp_set;
		}
		if (m_eventType == 7 || m_eventType == 8) {
			return R.layout.fragment_stockanalysis_calendar_conference;
		}
		return 0;
	}

	/**
	 * Separate ifs instead of else-if, but the mode codes exclude each other, so at most one
	 * sizing method runs and it only touches views its mode bound.
	 */
	@Override
	protected void setTextSizeAndLayoutParams(View contentView,
			ScaledScreenAdapter mScreenAdapter) {
		if (m_eventType == 9) {
			SetTextSize_Sale_Month(mScreenAdapter);
		}
		if (m_eventType == 3) {
			SetTextSize_Dividend(mScreenAdapter);
		}
		if (m_eventType == 2) {
			SetTextSize_Company_Meeting(mScreenAdapter);
		}
		if (m_eventType == 6) {
			SetTextSize_Buy_Back(mScreenAdapter);
		}
		if (m_eventType == 4) {
			SetTextSize_Increase_Stock(mScreenAdapter);
		}
		if (m_eventType == 5) {
			SetTextSize_Drt_Cmp_Set(mScreenAdapter);
		}
		if (m_eventType == 7 || m_eventType == 8) {
			SetTextSize_Conference(mScreenAdapter);
		}
	}
	
	/**
	 * Scales the chart container, the six headers and the six value cells, then gives each value
	 * cell a minimum height scaled from WEIGHT_itemMinHeight.
	 */
	private void SetTextSize_Sale_Month(ScreenAdapter mScreenAdapter){
		mScreenAdapter.adaptView(m_linearLayout_ChartView);
		mScreenAdapter.adaptTextView(textView_title_calendar1);
		mScreenAdapter.adaptTextView(textView_title_calendar2);
		mScreenAdapter.adaptTextView(textView_title_calendar3);
		mScreenAdapter.adaptTextView(textView_title_calendar4);
		mScreenAdapter.adaptTextView(textView_title_calendar5);
		mScreenAdapter.adaptTextView(textView_title_calendar6);
		
		mScreenAdapter.adaptTextView(m_tv1);
		mScreenAdapter.adaptTextView(m_tv2);
		mScreenAdapter.adaptTextView(m_tv3);
		mScreenAdapter.adaptTextView(m_tv4);
		mScreenAdapter.adaptTextView(m_tv5);
		mScreenAdapter.adaptTextView(m_tv6);
		
		// scaleY converts the unscaled 25 into the screen's vertical scale so rows keep their
		// proportion across devices.
		m_tv1.setMinimumHeight(mScreenAdapter.scaleY(WEIGHT_itemMinHeight));
		m_tv2.setMinimumHeight(mScreenAdapter.scaleY(WEIGHT_itemMinHeight));
		m_tv3.setMinimumHeight(mScreenAdapter.scaleY(WEIGHT_itemMinHeight));
		m_tv4.setMinimumHeight(mScreenAdapter.scaleY(WEIGHT_itemMinHeight));
		m_tv5.setMinimumHeight(mScreenAdapter.scaleY(WEIGHT_itemMinHeight));
		m_tv6.setMinimumHeight(mScreenAdapter.scaleY(WEIGHT_itemMinHeight));
	}
	private void SetTextSize_Dividend(ScreenAdapter mScreenAdapter) {
		mScreenAdapter.adaptTextView(textView_title_div_day);
		mScreenAdapter.adaptTextView(textView_title_div_send);
		mScreenAdapter.adaptTextView(textView_title_div_cash);
		mScreenAdapter.adaptTextView(textView_title_div_stock);
		mScreenAdapter.adaptTextView(textView_title_div_acc);
		mScreenAdapter.adaptTextView(textView_title_div_capital);

		mScreenAdapter.adaptTextView(m_tv1);
		mScreenAdapter.adaptTextView(m_tv2);
		mScreenAdapter.adaptTextView(m_tv3);
		mScreenAdapter.adaptTextView(m_tv4);
		mScreenAdapter.adaptTextView(m_tv5);
		mScreenAdapter.adaptTextView(m_tv6);

	}
	private void SetTextSize_Company_Meeting(ScreenAdapter mScreenAdapter) {
		mScreenAdapter.adaptTextView(textView_title_cm_dat);
		mScreenAdapter.adaptTextView(textView_title_cm_adr);
		mScreenAdapter.adaptTextView(textView_title_cm_so);
		mScreenAdapter.adaptTextView(textView_title_cm_dates);
		mScreenAdapter.adaptTextView(textView_title_cm_stop1);
		mScreenAdapter.adaptTextView(textView_title_cm_stop2);
		mScreenAdapter.adaptTextView(textView_title_cm_stop3);
		mScreenAdapter.adaptTextView(textView_title_cm_last1);
		mScreenAdapter.adaptTextView(textView_title_cm_last2);
		mScreenAdapter.adaptTextView(textView_title_cm_cash);
		mScreenAdapter.adaptTextView(textView_title_cm_sotck);
		mScreenAdapter.adaptTextView(textView_title_cm_inc);
		mScreenAdapter.adaptTextView(textView_title_cm_price);
		mScreenAdapter.adaptTextView(textView_title_cm_re);
		mScreenAdapter.adaptTextView(textView_title_cm_rer);
		mScreenAdapter.adaptTextView(textView_title_cm_chang1);
		mScreenAdapter.adaptTextView(textView_title_cm_chang2);
		mScreenAdapter.adaptTextView(textView_title_cm_remark);

		mScreenAdapter.adaptTextView(m_tv1);
		mScreenAdapter.adaptTextView(m_tv2);
		mScreenAdapter.adaptTextView(m_tv3);
		mScreenAdapter.adaptTextView(m_tv4);
		mScreenAdapter.adaptTextView(m_tv5);
		mScreenAdapter.adaptTextView(m_tv6);
		mScreenAdapter.adaptTextView(m_tv7);
		mScreenAdapter.adaptTextView(m_tv8);
		mScreenAdapter.adaptTextView(m_tv9);
		mScreenAdapter.adaptTextView(m_tv10);
		mScreenAdapter.adaptTextView(m_tv11);
		mScreenAdapter.adaptTextView(m_tv12);
		mScreenAdapter.adaptTextView(m_tv13);
		mScreenAdapter.adaptTextView(m_tv14);
		mScreenAdapter.adaptTextView(m_tv15);
		mScreenAdapter.adaptTextView(m_tv16);
		mScreenAdapter.adaptTextView(m_tv17);
		mScreenAdapter.adaptTextView(m_tv18);
	}

	private void SetTextSize_Conference(ScreenAdapter mScreenAdapter) {
		mScreenAdapter.adaptTextView(textView_title_co1);
		mScreenAdapter.adaptTextView(textView_title_co2);
		mScreenAdapter.adaptTextView(textView_title_co3);
		mScreenAdapter.adaptTextView(textView_title_co4);

		mScreenAdapter.adaptTextView(m_tv1);
		mScreenAdapter.adaptTextView(m_tv2);
		mScreenAdapter.adaptTextView(m_tv3);
		mScreenAdapter.adaptTextView(m_tv4);
	}

	private void SetTextSize_Buy_Back(ScreenAdapter mScreenAdapter) {
		mScreenAdapter.adaptView(m_linearLayout_ChartView);
		mScreenAdapter.adaptTextView(textView_title_buyback_date);
		mScreenAdapter.adaptTextView(textView_title_buyback_goal);
		mScreenAdapter.adaptTextView(textView_title_buyback_limt);
		mScreenAdapter.adaptTextView(textView_title_buyback_page);
		mScreenAdapter.adaptTextView(textView_title_buyback_in);
		mScreenAdapter.adaptTextView(textView_title_buyback_height);
		mScreenAdapter.adaptTextView(textView_title_buyback_low);
		mScreenAdapter.adaptTextView(textView_title_buyback_pages);
		mScreenAdapter.adaptTextView(textView_title_buyback_rate1);
		mScreenAdapter.adaptTextView(textView_title_buyback_rate2);
		mScreenAdapter.adaptTextView(textView_title_buyback_rate3);
		mScreenAdapter.adaptTextView(textView_title_buyback_rate4);
		mScreenAdapter.adaptTextView(textView_title_buyback_rate5);

		mScreenAdapter.adaptTextView(m_tv1);
		mScreenAdapter.adaptTextView(m_tv2);
		mScreenAdapter.adaptTextView(m_tv3);
		mScreenAdapter.adaptTextView(m_tv4);
		mScreenAdapter.adaptTextView(m_tv5);
		mScreenAdapter.adaptTextView(m_tv6);
		mScreenAdapter.adaptTextView(m_tv7);
		mScreenAdapter.adaptTextView(m_tv8);
		mScreenAdapter.adaptTextView(m_tv9);
		mScreenAdapter.adaptTextView(m_tv10);
		mScreenAdapter.adaptTextView(m_tv11);
		mScreenAdapter.adaptTextView(m_tv12);
		mScreenAdapter.adaptTextView(m_tv13);
		
	}
	private void SetTextSize_Increase_Stock(
			ScreenAdapter mScreenAdapter) {
		mScreenAdapter.adaptTextView(textView_title_incr_date);
		mScreenAdapter.adaptTextView(textView_title_incr_item);
		mScreenAdapter.adaptTextView(textView_title_incr_page);
		mScreenAdapter.adaptTextView(textView_title_incr_sale);

		mScreenAdapter.adaptTextView(m_tv1);
		mScreenAdapter.adaptTextView(m_tv2);
		mScreenAdapter.adaptTextView(m_tv3);
		mScreenAdapter.adaptTextView(m_tv4);
	}
	private void SetTextSize_Drt_Cmp_Set(ScreenAdapter mScreenAdapter) {
		mScreenAdapter.adaptTextView(textView_title_cmp1);
		mScreenAdapter.adaptTextView(textView_title_cmp2);
		mScreenAdapter.adaptTextView(textView_title_cmp3);
		mScreenAdapter.adaptTextView(textView_title_cmp4);
		mScreenAdapter.adaptTextView(textView_title_cmp5);
		mScreenAdapter.adaptTextView(textView_title_cmp6);
		mScreenAdapter.adaptTextView(textView_title_cmp7);
		mScreenAdapter.adaptTextView(textView_title_cmp8);

		mScreenAdapter.adaptTextView(m_tv1);
		mScreenAdapter.adaptTextView(m_tv2);
		mScreenAdapter.adaptTextView(m_tv3);
		mScreenAdapter.adaptTextView(m_tv4);
		mScreenAdapter.adaptTextView(m_tv5);
		mScreenAdapter.adaptTextView(m_tv6);
		mScreenAdapter.adaptTextView(m_tv7);
		mScreenAdapter.adaptTextView(m_tv8);
	}

	/**
	 * Closes the dialog first, then releases the symbol registration and stops the chart if this
	 * mode created one.
	 */
	@Override
	public void dismiss() {

		super.dismiss();
		m_mbkQuoteServiceTask.unRegSymbol(m_byServiceID, m_strSymbolID);
		if (m_GuliView != null)
			m_GuliView.stop();
	}

	@Override
	protected void onClickPositiveButton() {

	}

	/**
	 * Releases the symbol and stops the chart, the same cleanup dismiss does, without closing the
	 * dialog.
	 */
	protected void onPause() {
		m_mbkQuoteServiceTask.unRegSymbol(m_byServiceID, m_strSymbolID);

		if (m_GuliView != null)
			m_GuliView.stop();

	}

	/**
	 * Starts a session for the given symbol: the fields are set before regSymbol and regetData so
	 * both use the new service id and symbol.
	 */
	protected void onResume(byte sid, String symbolID) {

		DebugLog.error("RDTest", "resetonResume " + sid + " " + symbolID);

		m_byServiceID = sid;
		m_strSymbolID = symbolID;

		m_mbkQuoteServiceTask.regSymbol(sid, symbolID);
		regetData();

		// The chart is started only after the data request has been issued.
		if (m_GuliView != null)
			m_GuliView.start6(m_mbkQuoteServiceTask);

	}

	/**
	 * Redraws only when the reply's subType belongs to this dialog's mode: 80 for 9, 74 for 3, 77
	 * for 4, 79 for 5, 76 for 6, 75 for both 7 and 8, and 73 for 2. Other replies are ignored.
	 */
	protected void OnSQLRecovery(ReplyPacket reply) {

		DebugLog.error("RDTest", "resetSQL");
		if ((m_eventType == 9 && reply.subType == 80)
				|| (m_eventType == 3 && reply.subType == 74)
				|| (m_eventType == 4 && reply.subType == 77)
				|| (m_eventType == 5 && reply.subType == 79)
				|| (m_eventType == 6 && reply.subType == 76)
				|| (m_eventType == 7 && reply.subType == 75)
				|| (m_eventType == 8 && reply.subType == 75)
				|| (m_eventType == 2 && reply.subType == 73)) {
			regetData();
		}

	}

	/**
	 * Forwards history reloads to the chart; modes without a chart ignore them.
	 */
	protected void onHistoryRecovery(byte sid, String symbolID, int endDate) {

		if (m_GuliView != null)
			m_GuliView.reload(sid, symbolID, endDate);

	}

	/**
	 * After a reconnect, regetData sends the current mode's request again and redraws from the
	 * record set.
	 */
	protected void onReconnectOccurred() {
		regetData();
	}

	/**
	 * Gesture callbacks below are no-ops, and each boolean one returns false, so no gesture is
	 * consumed.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
