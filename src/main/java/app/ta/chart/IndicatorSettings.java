/*
 * Builds the editable parameter rows for every technical-analysis chart and indicator, and writes
 * them back to SharedPreferences. The constructor reads each stored integer, falling back to a
 * built-in default, into ChartLine objects grouped into one list per chart. Each list is
 * registered in linesByKey under the same key strings listed in chartKeys and indicatorKeys. A
 * settings screen is expected to edit a list's value and checked fields and pass it to the
 * matching save method. That method parses every value and writes them, plus any on/off switch
 * digits, in one Editor commit.
 */
package app.ta.chart;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;

import com.midero.aBkManager.dataobj.SymbolObj;

import java.util.ArrayList;
import java.util.HashMap;

import app.log.DebugLog;
import melreRen.fragment.technical.TaChartConstants;

public class IndicatorSettings {

	/**
	 * One list per chart, filled by the matching init method; criticalKLines stays null unless the
	 * constructor gets isStk, and oiLines stays null unless the OI branch runs.
	 */
	public ArrayList<ChartLine> kLines, bbandLines, sarLines, volLines, kdLines, macdLines, rsiLines, biasLines, wmsrLines, mtmLines, psyLines, criticalKLines;
	/**
	 * Maps each chart or indicator key string to the same list object held in the matching field,
	 * so edits made through either reference are the same edit.
	 */
	public HashMap<String, ArrayList<ChartLine>> linesByKey = null;
	/**
	 * chartTitles and chartKeys are parallel by index, as are chartTitlesWithCritical and
	 * chartKeysWithCritical; the critical variants put the critical-K chart first.
	 */
	public String[] chartTitles = new String[]{"K線圖", "布林通道", "SAR-拋物線轉向系統"}; 
	public String[] chartTitlesWithCritical = new String[]{"關鍵K", "K線圖", "布林通道", "SAR-拋物線轉向系統"}; 
	public String[] chartKeys = new String[]{"TA_IDCT_K_CHART", "TA_IDCT_BBAND_CHART", "TA_IDCT_SAR_CHART"};
	public String[] chartKeysWithCritical = new String[]{"TA_IDCT_CRITICAL_K_CHART","TA_IDCT_K_CHART", "TA_IDCT_BBAND_CHART", "TA_IDCT_SAR_CHART"};
	/**
	 * Parallel by index with indicatorKeys; the constructor may replace both arrays with
	 * nine-entry versions or relabel entry 0, so neither should be cached before construction
	 * ends.
	 */
	public  String[] indicatorNames = {"VOL 成交量", "KD,J 隨機KD", "MACD 平滑異同移動平均", "RSI 相對強弱指標",
		"BIAS 乖離率", "WMSR 威廉指標", "MTM 動量指標", "PSY 心理線"};
	
	public String[] indicatorKeys = {"TA_IDCT_VOL_CHART", "TA_IDCT_KD_CHART", "TA_IDCT_MACD_CHART", "TA_IDCT_RSI_CHART", 
			"TA_IDCT_BIAS_CHART", "TA_IDCT_WMSR_CHART", "TA_IDCT_MTM_CHART", "TA_IDCT_PSY_CHART"};
	
	/**
	 * Backing store for every read and write; the save methods reuse the instance given to the
	 * constructor.
	 */
	private SharedPreferences prefs = null;
	
	public ArrayList<ChartLine> oiLines;
		
	/**
	 * The list for the critical-K chart is built only when isStk is true, so its key is absent
	 * from linesByKey otherwise.
	 */
	public IndicatorSettings(SymbolObj so, SharedPreferences prefs, boolean isStk) {

		linesByKey = new HashMap<String, ArrayList<ChartLine>>();
		this.prefs = prefs;
		
		if (isStk) {
			initCriticalKLines();
		}
		
		initKLines();
		initBbandLines();
		initSarLines();
		initVolLines();
		initKdLines();
		initMacdLines();
		initRsiLines();
		initBiasLines();
		initWmsrLines();
		initMtmLines();
		initPsyLines();
		
		// For service ids 1 and 8 both arrays are replaced together so they stay parallel, gaining
		// a ninth OI entry whose lines initOiLines then registers.
		if (so.getServiceId() == 1 || so.getServiceId() == 8) {
			this.indicatorKeys = new String[]{"TA_IDCT_VOL_CHART", "TA_IDCT_KD_CHART", "TA_IDCT_MACD_CHART", "TA_IDCT_RSI_CHART", 
					"TA_IDCT_BIAS_CHART", "TA_IDCT_WMSR_CHART", "TA_IDCT_MTM_CHART", "TA_IDCT_PSY_CHART", "TA_IDCT_OI_CHART"};
			this.indicatorNames = new String[]{"VOL 成交量", "KD,J 隨機KD", "MACD 平滑異同移動平均", "RSI 相對強弱指標",
					"BIAS 乖離率", "WMSR 威廉指標", "MTM 動量指標", "PSY 心理線", "OI 未平倉量"};
			initOiLines();
		}
		
		// Runs after any array replacement, so it relabels index 0 of whichever names array is
		// current; the array is created per instance by the field initializer, so other instances
		// keep the VOL label.
		if (so.getSymbolId().startsWith("#")) {
			indicatorNames[0] = "AMT 成交金額";
		}
	}
	
	/**
	 * Builds the period row plus upper and lower band rows; none has an on/off switch, so checked
	 * is null.
	 */
	private void initBbandLines() {
		bbandLines = new ArrayList<ChartLine>();
		
		ChartLine cl = new ChartLine();
		cl.value = "" + prefs.getInt("TA_IDCT_BBAND_CHART", 20);
		cl.defaultValue = 20;
		cl.minValue = 5;
		cl.maxValue = 240;
		cl.title = "B.Band";
		// Appends the allowed range to the label, so the row reads "B.Band(5-240)".
		cl.title = String.format("%s(%s-%s)", cl.title, cl.minValue, cl.maxValue); 
		cl.checked = null;
		cl.color = TaChartConstants.yellowColor;
		bbandLines.add(cl);
		
		ChartLine cl2 = new ChartLine();
		// The band widths use their own keys with suffixes _UB and _LB, read and written
		// separately from the period stored under the base key.
		cl2.value = "" + prefs.getInt("TA_IDCT_BBAND_CHART_UB", 2);
		cl2.defaultValue = 2;
		cl2.minValue = 1;
		cl2.maxValue = 5;
		cl2.title = "U.B.";
		cl2.title = String.format("%s(STD,%s-%s)", cl2.title, cl2.minValue, cl2.maxValue);
		cl2.checked = null;
		cl2.color = TaChartConstants.orangeColor;
		bbandLines.add(cl2);

		ChartLine cl3 = new ChartLine();
		cl3.value = "" + prefs.getInt("TA_IDCT_BBAND_CHART_LB", 2);
		cl3.defaultValue = 5;
		cl3.minValue = 1;
		cl3.maxValue = 5;
		cl3.title = "L.B.";
		cl3.title = String.format("%s(STD,%s-%s)", cl3.title, cl3.minValue, cl3.maxValue);
		cl3.checked = null;
		cl3.color = TaChartConstants.cyanColor;
		bbandLines.add(cl3);
		
		// saveBbandLines reads this list back by position, so the order period, upper, lower must
		// be kept.
		this.linesByKey.put("TA_IDCT_BBAND_CHART", bbandLines);
	}

	/**
	 * Two moving-average periods, stored under keys ending in 1 and 2; saveBiasLines rebuilds
	 * those keys from list position, so position 0 maps to TA_IDCT_BIAS_CHART1.
	 */
	private void initBiasLines() {
		biasLines = new ArrayList<ChartLine>();
		ChartLine cl = new ChartLine();
		cl.value = "" + prefs.getInt("TA_IDCT_BIAS_CHART1", 5);
		cl.defaultValue = 5;
		cl.minValue = 1;
		cl.maxValue = 240;
		cl.title = "MA1";
		cl.title = String.format("%s(%s-%s)", cl.title, cl.minValue, cl.maxValue); 
		cl.checked = null;
		cl.color = TaChartConstants.yellowColor;
		biasLines.add(cl);
		
		ChartLine cl2 = new ChartLine();
		cl2.value = "" + prefs.getInt("TA_IDCT_BIAS_CHART2", 10);
		cl2.defaultValue = 10;
		cl2.minValue = 1;
		cl2.maxValue = 240;
		cl2.title = "MA2";
		cl2.title = String.format("%s(%s-%s)", cl2.title, cl2.minValue, cl2.maxValue);
		cl2.checked = null;
		cl2.color = TaChartConstants.orangeColor;
		biasLines.add(cl2);
		this.linesByKey.put("TA_IDCT_BIAS_CHART", biasLines);
	}
	
	/**
	 * Same five moving-average layout as initKLines but with its own key prefix and a switch
	 * default of 0, so every line starts unchecked.
	 */
	private void initCriticalKLines() {
		// one decimal digit per line, first line in the highest digit
		int switches = prefs.getInt("TA_IDCT_CRITICAL_K_CHART_SWITCH", 0);		
		criticalKLines = new ArrayList<ChartLine>();

		ChartLine cl = new ChartLine();
		cl.value = "" + prefs.getInt("TA_IDCT_CRITICAL_K_CHART_MA1", 5);
		cl.defaultValue = 5;
		cl.minValue = 1;
		cl.maxValue = 240;
		cl.title = "均線一";
		cl.title = String.format("%s(%s-%s)", cl.title, cl.minValue, cl.maxValue); 
		// switches / 10000 keeps the top digit and anything above it; any nonzero result turns the
		// first line on, so 21000 still reads as on.
		cl.checked = switches / 10000 != 0; 															
		cl.color = TaChartConstants.yellowColor;
		criticalKLines.add(cl);
		
		ChartLine cl2 = new ChartLine();
		cl2.value = "" + prefs.getInt("TA_IDCT_CRITICAL_K_CHART_MA2", 10);
		cl2.defaultValue = 10;
		cl2.minValue = 1;
		cl2.maxValue = 240;
		cl2.title = "均線二";
		cl2.title = String.format("%s(%s-%s)", cl2.title, cl2.minValue, cl2.maxValue);
		cl2.checked = switches / 1000 % 10 != 0;																
		cl2.color = TaChartConstants.orangeColor;
		criticalKLines.add(cl2);

		ChartLine cl3 = new ChartLine();
		cl3.value = "" + prefs.getInt("TA_IDCT_CRITICAL_K_CHART_MA3", 20);
		cl3.defaultValue = 20;
		cl3.minValue = 1;
		cl3.maxValue = 240;
		cl3.title = "均線三";
		cl3.title = String.format("%s(%s-%s)", cl3.title, cl3.minValue, cl3.maxValue);
		cl3.checked = switches / 100 % 10 != 0;
		cl3.color = TaChartConstants.cyanColor;
		criticalKLines.add(cl3);

		ChartLine cl4 = new ChartLine();
		cl4.value = "" + prefs.getInt("TA_IDCT_CRITICAL_K_CHART_MA4", 30);
		cl4.defaultValue = 30;
		cl4.minValue = 1;
		cl4.maxValue = 240;
		cl4.title = "均線四";
		cl4.title = String.format("%s(%s-%s)", cl4.title, cl4.minValue, cl4.maxValue);
		cl4.checked = switches / 10 % 10 != 0;															
		cl4.color = Color.MAGENTA;
		criticalKLines.add(cl4);

		ChartLine cl5 = new ChartLine();
		cl5.value = "" + prefs.getInt("TA_IDCT_CRITICAL_K_CHART_MA5", 60);
		cl5.defaultValue = 60;
		cl5.minValue = 1;
		cl5.maxValue = 240;
		cl5.title = "均線五";
		cl5.title = String.format("%s(%s-%s)", cl5.title, cl5.minValue, cl5.maxValue);
		cl5.checked = switches % 10 != 0;																
		cl5.color = TaChartConstants.periwinkleColor;
		criticalKLines.add(cl5);
		
		this.linesByKey.put("TA_IDCT_CRITICAL_K_CHART", criticalKLines);
	}

	/**
	 * Five price moving averages whose on/off state comes from a single packed integer instead of
	 * one key per line.
	 */
	private void initKLines() {
		// one decimal digit per line, first line in the highest digit
		int switches = prefs.getInt("TA_IDCT_K_CHART_SWITCH", 11100);		
		kLines = new ArrayList<ChartLine>();

		ChartLine cl = new ChartLine();
		cl.value = "" + prefs.getInt("TA_IDCT_K_CHART_MA1", 5);
		cl.defaultValue = 5;
		cl.minValue = 1;
		cl.maxValue = 240;
		cl.title = "均線一";
		cl.title = String.format("%s(%s-%s)", cl.title, cl.minValue, cl.maxValue); 
		cl.checked = switches / 10000 != 0; 															
		cl.color = TaChartConstants.yellowColor;
		kLines.add(cl);
		
		ChartLine cl2 = new ChartLine();
		cl2.value = ""+prefs.getInt("TA_IDCT_K_CHART_MA2", 10);
		cl2.defaultValue = 10;
		cl2.minValue = 1;
		cl2.maxValue = 240;
		cl2.title = "均線二";
		cl2.title = String.format("%s(%s-%s)", cl2.title, cl2.minValue, cl2.maxValue);
		cl2.checked = switches / 1000 % 10 != 0;																
		cl2.color = TaChartConstants.orangeColor;
		kLines.add(cl2);

		ChartLine cl3 = new ChartLine();
		cl3.value = ""+prefs.getInt("TA_IDCT_K_CHART_MA3", 20);
		cl3.defaultValue = 20;
		cl3.minValue = 1;
		cl3.maxValue = 240;
		cl3.title = "均線三";
		cl3.title = String.format("%s(%s-%s)", cl3.title, cl3.minValue, cl3.maxValue);
		cl3.checked = switches / 100 % 10 != 0;
		cl3.color = TaChartConstants.cyanColor;
		kLines.add(cl3);

		ChartLine cl4 = new ChartLine();
		cl4.value = ""+prefs.getInt("TA_IDCT_K_CHART_MA4", 30);
		cl4.defaultValue = 30;
		cl4.minValue = 1;
		cl4.maxValue = 240;
		cl4.title = "均線四";
		cl4.title = String.format("%s(%s-%s)", cl4.title, cl4.minValue, cl4.maxValue);
		cl4.checked = switches / 10 % 10 != 0;															
		cl4.color = Color.MAGENTA;
		kLines.add(cl4);

		ChartLine cl5 = new ChartLine();
		cl5.value = ""+prefs.getInt("TA_IDCT_K_CHART_MA5", 60);
		cl5.defaultValue = 60;
		cl5.minValue = 1;
		cl5.maxValue = 240;
		cl5.title = "均線五";
		cl5.title = String.format("%s(%s-%s)", cl5.title, cl5.minValue, cl5.maxValue);
		cl5.checked = switches % 10 != 0;																
		cl5.color = TaChartConstants.periwinkleColor;
		kLines.add(cl5);
		
		this.linesByKey.put("TA_IDCT_K_CHART", kLines);
	}
	
	/**
	 * Three KD periods with no switch and no color; K and D are limited to 2–10 while the RSV
	 * period allows up to 240.
	 */
	private void initKdLines() {
		kdLines = new ArrayList<ChartLine>();
		
		ChartLine cl = new ChartLine();
		cl.value = "" + prefs.getInt("TA_IDCT_KD_CHART1", 9);
		cl.defaultValue = 9;
		cl.minValue = 1;
		cl.maxValue = 240;
		cl.title = "RSV";
		cl.title = String.format("%s(%s-%s)", cl.title, cl.minValue, cl.maxValue); 
		cl.checked = null;
		cl.color = null;
		kdLines.add(cl);
		
		ChartLine cl2 = new ChartLine();
		cl2.value = "" + prefs.getInt("TA_IDCT_KD_CHART2", 3);
		cl2.defaultValue = 3;
		cl2.minValue = 2;
		cl2.maxValue = 10;
		cl2.title = "K";
		cl2.title = String.format("%s(%s-%s)", cl2.title, cl2.minValue, cl2.maxValue);
		cl2.checked = null;
		cl2.color = null;
		kdLines.add(cl2);
	
		ChartLine cl3 = new ChartLine();
		cl3.value = ""+prefs.getInt("TA_IDCT_KD_CHART3", 3);
		cl3.defaultValue = 3;
		cl3.minValue = 2;
		cl3.maxValue = 10;
		cl3.title = "D";
		cl3.title = String.format("%s(%s-%s)", cl3.title, cl3.minValue, cl3.maxValue);
		cl3.checked = null;
		cl3.color = null;
		kdLines.add(cl3);
		
		this.linesByKey.put("TA_IDCT_KD_CHART", kdLines);
	}
	
	/**
	 * List order is Day, EMA1, EMA2, but the keys are CHART3, CHART1 and CHART2, so list position
	 * and key suffix differ; saveMacdLines relies on this exact mapping.
	 */
	private void initMacdLines() {
		macdLines = new ArrayList<ChartLine>();
		
		ChartLine cl = new ChartLine();
		cl.value = "" + prefs.getInt("TA_IDCT_MACD_CHART3", 9);
		cl.defaultValue = 9;
		cl.minValue = 1;
		cl.maxValue = 240;
		cl.title = "Day";
		cl.title = String.format("%s(%s-%s)", cl.title, cl.minValue, cl.maxValue); 
		cl.checked = null;
		cl.color = null;
		macdLines.add(cl);
		
		ChartLine cl2 = new ChartLine();
		cl2.value = "" + prefs.getInt("TA_IDCT_MACD_CHART1", 12);
		cl2.defaultValue = 12;
		cl2.minValue = 1;
		cl2.maxValue = 240;
		cl2.title = "EMA1";
		cl2.title = String.format("%s(%s-%s)", cl2.title, cl2.minValue, cl2.maxValue);
		cl2.checked = null;
		cl2.color = TaChartConstants.yellowColor;
		macdLines.add(cl2);
	
		ChartLine cl3 = new ChartLine();
		cl3.value = ""+prefs.getInt("TA_IDCT_MACD_CHART2", 26);
		cl3.defaultValue = 26;
		cl3.minValue = 1;
		cl3.maxValue = 240;
		cl3.title = "EMA2";
		cl3.title = String.format("%s(%s-%s)", cl3.title, cl3.minValue, cl3.maxValue);
		cl3.checked = null;
		cl3.color = TaChartConstants.orangeColor;
		macdLines.add(cl3);
		
		this.linesByKey.put("TA_IDCT_MACD_CHART", macdLines);
	}
	
	/**
	 * The momentum period and its moving average use separate keys, and saveMtmLines writes them
	 * by fixed position 0 and 1.
	 */
	private void initMtmLines() {
		mtmLines = new ArrayList<ChartLine>();
		
		ChartLine cl = new ChartLine();
		cl.value = "" + prefs.getInt("TA_IDCT_MTM_CHART", 10);
		cl.defaultValue = 10;
		cl.minValue = 1;
		cl.maxValue = 240;
		cl.title = "MTM";
		cl.title = String.format("%s(%s-%s)", cl.title, cl.minValue, cl.maxValue); 
		cl.checked = null;
		cl.color = null;
		mtmLines.add(cl);
		
		ChartLine cl2 = new ChartLine();
		cl2.value = "" + prefs.getInt("TA_IDCT_MTM_CHART_MA", 10);
		cl2.defaultValue = 10;
		cl2.minValue = 1;
		cl2.maxValue = 240;
		cl2.title = "MTM_MA";
		cl2.title = String.format("%s(%s-%s)", cl2.title, cl2.minValue, cl2.maxValue);
		cl2.checked = null;
		cl2.color = TaChartConstants.yellowColor;
		mtmLines.add(cl2);
	
		this.linesByKey.put("TA_IDCT_MTM_CHART", mtmLines);
	}
	
	/**
	 * Three-line moving-average layout for open interest; only called for the service ids handled
	 * in the constructor.
	 */
	private void initOiLines() {
		// A three-digit switch: default 110 gives 110/100=1 on, 110/10%10=1 on, 110%10=0 off.
		int switches = prefs.getInt("TA_IDCT_OI_CHART_SWITCH", 110);
		oiLines = new ArrayList<ChartLine>();

		ChartLine cl = new ChartLine();
		cl.value = "" + prefs.getInt("TA_IDCT_OI_CHART_MA1", 5);
		cl.defaultValue = 5;
		cl.minValue = 1;
		cl.maxValue = 240;
		cl.title = "均線一";
		cl.title = String.format("%s(%s-%s)", cl.title, cl.minValue, cl.maxValue); 
		cl.checked = switches / 100 != 0; 															
		cl.color = TaChartConstants.yellowColor;
		oiLines.add(cl);
		
		ChartLine cl2 = new ChartLine();
		cl2.value = "" + prefs.getInt("TA_IDCT_OI_CHART_MA2", 10);
		cl2.defaultValue = 10;
		cl2.minValue = 1;
		cl2.maxValue = 240;
		cl2.title = "均線二";
		cl2.title = String.format("%s(%s-%s)", cl2.title, cl2.minValue, cl2.maxValue);
		cl2.checked = switches / 10 % 10 != 0;																
		cl2.color = TaChartConstants.orangeColor;
		oiLines.add(cl2);

		ChartLine cl3 = new ChartLine();
		cl3.value = "" + prefs.getInt("TA_IDCT_OI_CHART_MA3", 20);
		cl3.defaultValue = 20;
		cl3.minValue = 1;
		cl3.maxValue = 240;
		cl3.title = "均線三";
		cl3.title = String.format("%s(%s-%s)", cl3.title, cl3.minValue, cl3.maxValue);
		cl3.checked = switches % 10 != 0;
		cl3.color = TaChartConstants.cyanColor;
		oiLines.add(cl3);
		
		this.linesByKey.put("TA_IDCT_OI_CHART", oiLines);
	}
	
	/**
	 * Two PSY periods stored under keys ending in 1 and 2, written back by position in
	 * savePsyLines.
	 */
	private void initPsyLines() {
		psyLines = new ArrayList<ChartLine>();

		ChartLine cl = new ChartLine();
		cl.value = "" + prefs.getInt("TA_IDCT_PSY_CHART1", 6);
		cl.defaultValue = 6;
		cl.minValue = 1;
		cl.maxValue = 240;
		cl.title = "PSY1";
		cl.title = String.format("%s(%s-%s)", cl.title, cl.minValue, cl.maxValue); 
		cl.checked = null;
		cl.color = TaChartConstants.yellowColor;
		psyLines.add(cl);
		
		ChartLine cl2 = new ChartLine();
		cl2.value = "" + prefs.getInt("TA_IDCT_PSY_CHART2", 13);
		cl2.defaultValue = 13;
		cl2.minValue = 1;
		cl2.maxValue = 240;
		cl2.title = "PSY2";
		cl2.title = String.format("%s(%s-%s)", cl2.title, cl2.minValue, cl2.maxValue);
		cl2.checked = null;
		cl2.color = TaChartConstants.cyanColor;
		psyLines.add(cl2);

		this.linesByKey.put("TA_IDCT_PSY_CHART", psyLines);
	}
	
	/**
	 * Two RSI periods whose keys end in 1 and 2 and match list positions 0 and 1 used by
	 * saveRsiLines.
	 */
	private void initRsiLines() {
		rsiLines = new ArrayList<ChartLine>();

		ChartLine cl = new ChartLine();
		cl.value = "" + prefs.getInt("TA_IDCT_RSI_CHART1", 5);
		cl.defaultValue = 5;
		cl.minValue = 1;
		cl.maxValue = 240;
		cl.title = "Day1";
		cl.title = String.format("%s(%s-%s)", cl.title, cl.minValue, cl.maxValue); 
		cl.checked = null;
		cl.color = TaChartConstants.yellowColor;
		rsiLines.add(cl);
		
		ChartLine cl2 = new ChartLine();
		cl2.value = "" + prefs.getInt("TA_IDCT_RSI_CHART2", 10);
		cl2.defaultValue = 10;
		cl2.minValue = 1;
		cl2.maxValue = 240;
		cl2.title = "Day2";
		cl2.title = String.format("%s(%s-%s)", cl2.title, cl2.minValue, cl2.maxValue);
		cl2.checked = null;
		cl2.color = TaChartConstants.orangeColor;
		rsiLines.add(cl2);

		this.linesByKey.put("TA_IDCT_RSI_CHART", rsiLines);
	}

	/**
	 * Three SAR parameters kept as integers with their own ranges: the period 1–100, the step 1–20
	 * and the max 10–100.
	 */
	private void initSarLines() {
		sarLines = new ArrayList<ChartLine>();

		ChartLine cl = new ChartLine();
		cl.value = "" + prefs.getInt("TA_IDCT_SAR_CHART", 6);
		cl.defaultValue = 6;
		cl.minValue = 1;
		cl.maxValue = 100;
		cl.title = "區間N";
		cl.title = String.format("%s(%s-%s)", cl.title, cl.minValue, cl.maxValue); 
		cl.checked = null;
		cl.color = TaChartConstants.yellowColor;
		sarLines.add(cl);
		
		ChartLine cl2 = new ChartLine();
		cl2.value = "" + prefs.getInt("TA_IDCT_SAR_CHART_STEP", 2);
		cl2.defaultValue = 2;
		cl2.minValue = 1;
		cl2.maxValue = 20;
		cl2.title = "Step";
		cl2.title = String.format("%s(%s-%s)", cl2.title, cl2.minValue, cl2.maxValue);
		cl2.checked = null;
		cl2.color = TaChartConstants.yellowColor;
		sarLines.add(cl2);
	
		ChartLine cl3 = new ChartLine();
		cl3.value = ""+prefs.getInt("TA_IDCT_SAR_CHART_MAX", 20);
		cl3.defaultValue = 20;
		cl3.minValue = 10;
		cl3.maxValue = 100;
		cl3.title = "Max";
		cl3.title = String.format("%s(%s-%s)", cl3.title, cl3.minValue, cl3.maxValue);
		cl3.checked = null;
		cl3.color = TaChartConstants.yellowColor;
		sarLines.add(cl3);
		
		this.linesByKey.put("TA_IDCT_SAR_CHART", sarLines);
	}

	/**
	 * Must run after initKLines because it reads the K list from linesByKey; called before it, the
	 * lookup returns null.
	 */
	private void initVolLines() {
		ArrayList<ChartLine> klines = this.linesByKey.get("TA_IDCT_K_CHART");
		
		// Same three-digit scheme as the OI switch; 110 turns on the first two volume averages and
		// leaves the third off.
		int switches = prefs.getInt("TA_IDCT_VOL_CHART_SWITCH", 110);
		volLines = new ArrayList<ChartLine>();

		ChartLine cl = new ChartLine();
		cl.value = "" + prefs.getInt("TA_IDCT_VOL_CHART_MA1", 5);
		cl.defaultValue = 5;
		cl.minValue = 1;
		cl.maxValue = 240;
		cl.title = "均線一";
		cl.title = String.format("%s(%s-%s)", cl.title, cl.minValue, cl.maxValue); 
		cl.checked = switches / 100 != 0; 															
		cl.color = TaChartConstants.yellowColor;
		volLines.add(cl);
		
		ChartLine cl2 = new ChartLine();
		cl2.value = "" + prefs.getInt("TA_IDCT_VOL_CHART_MA2", 10);
		cl2.defaultValue = 10;
		cl2.minValue = 1;
		cl2.maxValue = 240;
		cl2.title = "均線二";
		cl2.title = String.format("%s(%s-%s)", cl2.title, cl2.minValue, cl2.maxValue);
		cl2.checked = switches / 10 % 10 != 0;																
		cl2.color = TaChartConstants.orangeColor;
		volLines.add(cl2);

		ChartLine cl3 = new ChartLine();
		cl3.value = "" + prefs.getInt("TA_IDCT_VOL_CHART_MA3", 20);
		cl3.defaultValue = 20;
		cl3.minValue = 1;
		cl3.maxValue = 240;
		cl3.title = "均線三";
		cl3.title = String.format("%s(%s-%s)", cl3.title, cl3.minValue, cl3.maxValue);
		cl3.checked = switches % 10 != 0;
		cl3.color = TaChartConstants.cyanColor;
		volLines.add(cl3);
		
		this.linesByKey.put("TA_IDCT_VOL_CHART", volLines);

	}

	/**
	 * A single period row; saveWmsrLines writes only position 0.
	 */
	private void initWmsrLines() {
		wmsrLines = new ArrayList<ChartLine>();

		ChartLine cl = new ChartLine();
		cl.value = "" + prefs.getInt("TA_IDCT_WMSR_CHART", 9);
		cl.defaultValue = 9;
		cl.minValue = 1;
		cl.maxValue = 240;
		cl.title = "WMSR";
		cl.title = String.format("%s(%s-%s)", cl.title, cl.minValue, cl.maxValue); 
		cl.checked = null;
		cl.color = TaChartConstants.yellowColor;
		wmsrLines.add(cl);
		
		this.linesByKey.put("TA_IDCT_WMSR_CHART", wmsrLines);
	}

	/**
	 * Each save method parses every row first and returns on the first value that is not an
	 * integer, before any Editor is opened, so a failed save leaves all stored values untouched.
	 */
	public void saveBbandLines(ArrayList<ChartLine> lines) {
		int values[] = new int[lines.size()];		
		
		for (int i = 0; i < lines.size(); i++) {
			try {
				values[i] = Integer.parseInt(lines.get(i).value);
			} catch(Exception e) {
				DebugLog.logException("RDLog:", e);
				return;
			}
		}
		
		// Indexes 0, 1 and 2 directly, so the list must hold at least the three rows built by
		// initBbandLines in that order.
		Editor edit = this.prefs.edit();
		edit.putInt("TA_IDCT_BBAND_CHART", values[0]);
		edit.putInt("TA_IDCT_BBAND_CHART_UB", values[1]);
		edit.putInt("TA_IDCT_BBAND_CHART_LB", values[2]);
		edit.commit();
	}
	
	/**
	 * Key suffixes are list positions plus one, so a list of n rows writes TA_IDCT_BIAS_CHART1
	 * through TA_IDCT_BIASCHARTn with no check against the two keys initBiasLines reads.
	 */
	public void saveBiasLines(ArrayList<ChartLine> lines) {
		int values[] = new int[lines.size()];		
		
		for (int i = 0; i < lines.size(); i++) {
			try {
				values[i] = Integer.parseInt(lines.get(i).value);
			} catch(Exception e) {
				DebugLog.logException("RDLog:", e);
				return;
			}
		}
		
		Editor edit = prefs.edit();
		for (int j = 1; j <= values.length; j++) {
			edit.putInt("TA_IDCT_BIAS_CHART"+j, values[j-1]);
		}

		edit.commit();
	}
	
	/**
	 * Packs each checked flag into one decimal digit, mirroring the decoding in
	 * initCriticalKLines; every row's checked must be set because it is unboxed here.
	 */
	public void saveCriticalKLines(ArrayList<ChartLine> lines) {
		int values[] = new int[lines.size()];		
		int switches = 0;
		
		for (int i = 0; i < lines.size(); i++) {
			
			if (lines.get(i).checked) {
				// The double from Math.pow is narrowed back to int by the compound assignment;
				// checking rows 0 and 2 gives 10000 + 100 = 10100, which decodes back to lines one
				// and three on.
				switches += 10000/Math.pow(10, i);
			}
			
			try {
				values[i] = Integer.parseInt(lines.get(i).value);
			} catch(Exception e) {
				DebugLog.logException("RDLog:", e);
				return;
			}
		}
		
		// The switch and all periods go into one Editor and one commit, so they are stored
		// together.
		Editor edit = this.prefs.edit();
		edit.putInt("TA_IDCT_CRITICAL_K_CHART_SWITCH", switches);
		
		for (int j = 1; j <= values.length; j++) {
			edit.putInt("TA_IDCT_CRITICAL_K_CHART_MA"+j, values[j-1]);
		}

		edit.commit();
		
		
	}
	
	/**
	 * Encodes and stores the five K-chart rows the same way as the critical-K save, under the
	 * TA_IDCT_K_CHART prefix.
	 */
	public void saveKLines(ArrayList<ChartLine> lines) {
		int values[] = new int[lines.size()];		
		int switches = 0;

		for (int i = 0; i < lines.size(); i++) {
			
			// Row i adds 10^(4-i); with the default rows one to three checked the total is 11100,
			// the same as the read default.
			if (lines.get(i).checked) {
				switches += 10000/Math.pow(10, i);
			}
			
			try {
				values[i] = Integer.parseInt(lines.get(i).value);
			} catch(Exception e) {
				DebugLog.logException("RDLog:", e);
				return;
			}
		}

		Editor edit = this.prefs.edit();
		edit.putInt("TA_IDCT_K_CHART_SWITCH", switches);

		for (int j = 1; j <= values.length; j++) {
			edit.putInt("TA_IDCT_K_CHART_MA"+j, values[j-1]);
		}

		edit.commit();
	}
	
	/**
	 * Writes the three KD periods to keys 1 to 3 by list position, matching the keys initKdLines
	 * reads.
	 */
	public void saveKdLines(ArrayList<ChartLine> lines) {
		int values[] = new int[lines.size()];		
		
		for (int i = 0; i < lines.size(); i++) {
			try {
				values[i] = Integer.parseInt(lines.get(i).value);
			} catch(Exception e) {
				DebugLog.logException("RDLog:", e);
				return;
			}
		}
		
		Editor edit = prefs.edit();
		for (int j = 1; j <= values.length; j++) {
			edit.putInt("TA_IDCT_KD_CHART"+j, values[j-1]);
		}

		edit.commit();
	}
	
	/**
	 * Reverses the index shuffle of initMacdLines: row 0 (Day) goes to values[2] and so to key
	 * TA_IDCT_MACD_CHART3, while rows 1 and 2 go to keys 1 and 2; the array is sized from the
	 * list, so it must hold at least three rows.
	 */
	public void saveMacdLines(ArrayList<ChartLine> lines) {
		int values[] = new int[lines.size()];		
		
		try {
			values[2] = Integer.parseInt(lines.get(0).value);			//macd
			values[0] = Integer.parseInt(lines.get(1).value);			//short
			values[1] = Integer.parseInt(lines.get(2).value);			//long
		} catch(Exception e) {
			DebugLog.logException("RDLog:", e);
			return;
		}
		
		Editor edit = prefs.edit();
		for (int j = 1; j <= values.length; j++) {
			edit.putInt("TA_IDCT_MACD_CHART"+j, values[j-1]);
		}

		edit.commit();
	}
	
	/**
	 * Stores the period and its moving average under the two distinct keys read by initMtmLines,
	 * by fixed position.
	 */
	public void saveMtmLines(ArrayList<ChartLine> lines) {
		int values[] = new int[lines.size()];		
		
		for (int i = 0; i < lines.size(); i++) {
			try {
				values[i] = Integer.parseInt(lines.get(i).value);
			} catch(Exception e) {
				DebugLog.logException("RDLog:", e);
				return;
			}
		}
		
		Editor edit = prefs.edit();
		edit.putInt("TA_IDCT_MTM_CHART", values[0]);
		edit.putInt("TA_IDCT_MTM_CHART_MA", values[1]);
		edit.commit();
	}
	
	/**
	 * Uses a three-digit switch, so row i adds 10^(2-i); checking only row 1 stores 10, which
	 * decodes as line two on.
	 */
	public void saveOiLines(ArrayList<ChartLine> lines) {
		int values[] = new int[lines.size()];		
		int switches = 0;
		
		for (int i = 0; i < lines.size(); i++) {
			
			if (lines.get(i).checked) {
				switches += 100/Math.pow(10, i);
			}
			
			try {
				values[i] = Integer.parseInt(lines.get(i).value);
			} catch(Exception e) {
				DebugLog.logException("RDLog:", e);
				return;
			}
		}
		
		Editor edit = prefs.edit();
		edit.putInt("TA_IDCT_OI_CHART_SWITCH", switches);
		
		for (int j = 1; j <= values.length; j++) {
			edit.putInt("TA_IDCT_OI_CHART_MA"+j, values[j-1]);
		}

		edit.commit();
	}
	
	/**
	 * Writes PSY periods to keys ending in 1 and 2 by list position, the same keys initPsyLines
	 * reads.
	 */
	public void savePsyLines(ArrayList<ChartLine> lines) {
		int values[] = new int[lines.size()];		
		
		for (int i = 0; i < lines.size(); i++) {
			try {
				values[i] = Integer.parseInt(lines.get(i).value);
			} catch(Exception e) {
				DebugLog.logException("RDLog:", e);
				return;
			}
		}
		
		Editor edit = prefs.edit();
		for (int j = 1; j <= values.length; j++) {
			edit.putInt("TA_IDCT_PSY_CHART"+j, values[j-1]);
		}

		edit.commit();
	}
	
	/**
	 * Writes RSI periods to keys ending in 1 and 2 by list position, matching initRsiLines.
	 */
	public void saveRsiLines(ArrayList<ChartLine> lines) {
		int values[] = new int[lines.size()];		
		
		for (int i = 0; i < lines.size(); i++) {
			try {
				values[i] = Integer.parseInt(lines.get(i).value);
			} catch(Exception e) {
				DebugLog.logException("RDLog:", e);
				return;
			}
		}
		
		Editor edit = prefs.edit();
		for (int j = 1; j <= values.length; j++) {
			edit.putInt("TA_IDCT_RSI_CHART"+j, values[j-1]);
		}

		edit.commit();
	}
	
	/**
	 * Each parameter goes to its named key by fixed position, so the list must keep the order
	 * period, step, max built by initSarLines.
	 */
	public void saveSarLines(ArrayList<ChartLine> lines) {
		int values[] = new int[lines.size()];		
		
		for (int i = 0; i < lines.size(); i++) {
			try {
				values[i] = Integer.parseInt(lines.get(i).value); 	// N, step, max
			} catch(Exception e) {
				DebugLog.logException("RDLog:", e);
				return;
			}
		}
		
		Editor edit = this.prefs.edit();
		edit.putInt("TA_IDCT_SAR_CHART", values[0]);
		edit.putInt("TA_IDCT_SAR_CHART_STEP", values[1]);
		edit.putInt("TA_IDCT_SAR_CHART_MAX", values[2]);
		edit.commit();
	}
	
	/**
	 * Packs the three volume averages with the same three-digit scheme as saveOiLines; 100 for row
	 * 0 plus 10 for row 1 gives the 110 default.
	 */
	public void saveVolLines(ArrayList<ChartLine> lines) {
		int values[] = new int[lines.size()];		
		int switches = 0;
		
		for (int i = 0; i < lines.size(); i++) {
			
			if (lines.get(i).checked) {
				switches += 100/Math.pow(10, i);
			}
			
			try {
				values[i] = Integer.parseInt(lines.get(i).value);
			} catch(Exception e) {
				DebugLog.logException("RDLog:", e);
				return;
			}
		}
		
		Editor edit = this.prefs.edit();
		edit.putInt("TA_IDCT_VOL_CHART_SWITCH", switches);
		
		for (int j = 1; j <= values.length; j++) {
			edit.putInt("TA_IDCT_VOL_CHART_MA"+j, values[j-1]);
		}

		edit.commit();

	}

	/**
	 * Only the first row is written, under the same key initWmsrLines reads; any extra rows are
	 * parsed but ignored.
	 */
	public void saveWmsrLines(ArrayList<ChartLine> lines) {
		int values[] = new int[lines.size()];		
		
		for (int i = 0; i < lines.size(); i++) {
			try {
				values[i] = Integer.parseInt(lines.get(i).value);
			} catch(Exception e) {
				DebugLog.logException("RDLog:", e);
				return;
			}
		}
		
		Editor edit = this.prefs.edit();
		edit.putInt("TA_IDCT_WMSR_CHART", values[0]);
		edit.commit();
	}

}
