/*
 * Holds static drawing settings shared by the technical-analysis chart panes. These are packed
 * ARGB colour ints and colour arrays, a font-size helper that scales through ScreenAdapter, and
 * string tables of chart keys with their display labels. The string tables are parallel arrays, so
 * entries at the same index belong together and must be edited in step.
 */
package melreRen.fragment.technical;

import android.app.Activity;
import android.graphics.Color;

import layout.ScreenAdapter;

public class TaChartConstants {
	
	/**
	 * Each line-colour pair repeats one colour, so reading either index gives the same value.
	 */
	public static final int[] redLineColors = new int[] { Color.rgb(255, 0, 0) , Color.rgb(255, 0, 0) };
	public static final int[] greenLineColors = new int[] { Color.rgb(0, 239, 0) , Color.rgb(0, 239, 0) };
	public static final int[] whiteLineColors = new int[] { Color.WHITE , Color.WHITE };
	
	/**
	 * Never assigned in this class; it is the fallback in scaleFontSize and the value
	 * getDefaultFontSize returns.
	 */
	private static int defaultFontSize = 24;
	
	/**
	 * Returns the adapter's scaled font size for the size and falls back to defaultFontSize (24)
	 * when no ScreenAdapter instance is available.
	 */
	public static int scaleFontSize(Activity activity, double size) {
		ScreenAdapter adapter = ScreenAdapter.getInstance(activity);
		if(adapter != null){
			return adapter.scaleFontSize(size);
		}
		return defaultFontSize;
	}
	
	/**
	 * Returns the fixed 24 with no screen scaling, unlike scaleFontSize.
	 */
	public static int getDefaultFontSize(){
		return defaultFontSize;
	}

       public static final int darkGrayColor = Color.rgb(90, 90, 90);
	public static final int lightGrayColor = Color.rgb(171, 174, 183);
	public static final int yellowColor = Color.rgb(255, 255, 0);

	public static final int orangeColor = Color.rgb(242, 103, 0);
	public static final int cyanColor = Color.rgb(0, 255, 255);
	public static final int periwinkleColor = Color.rgb(128, 128, 255);
	public static final int greenColor = Color.rgb(36, 196, 126);

	/**
	 * Alpha 128 of 255 makes this about half opaque, over the same RGB as the first
	 * blueShadeColors entry.
	 */
	public static final int translucentBlueColor = Color.argb(128, 0, 100, 150);
	public static final int whiteColor = Color.argb(255, 255, 255, 255);
	/**
	 * Three blues stepping from lighter to darker; blueShadeColorsAlt holds identical values.
	 */
	public static final int[] blueShadeColors = new int[] {
		Color.rgb(0, 100, 150), Color.rgb(0, 60, 100), Color.rgb(0, 30, 50)
	};
	public static final int[] blueShadeColorsAlt = new int[] {
		Color.rgb(0, 100, 150), Color.rgb(0, 60, 100), Color.rgb(0, 30, 50)
	};
	public static final int[] tealColors = new int[] {
		Color.rgb(65, 193, 202), Color.rgb(46, 114, 119), Color.rgb(25, 25, 25)
	};
	public static final int[] navyColors = new int[] {
		Color.rgb(0, 120, 150), Color.rgb(0, 80, 100), Color.rgb(0, 0, 0)
	};
	public static final int[] redWhiteColors = new int[] {
		Color.rgb(255, 0, 0), Color.rgb(255, 255, 255)
	};
	public static final int[] greenWhiteColors = new int[] {
		Color.rgb(0, 255, 0), Color.rgb(255, 255, 255)
	};
	
	/**
	 * blackGrayColor and nearBlackColor share RGB(25, 25, 25), which is also the last tealColors
	 * entry.
	 */
	public static final int blackGrayColor = Color.rgb(25, 25, 25);
	public static final int nearBlackColor = Color.rgb(25, 25, 25);
	public static final int deepNavyColor = Color.rgb(5, 17, 26);
	public static final int[] blueFillColors = new int[] {
		Color.argb(255, 0, 82, 225), Color.argb(255, 0, 82, 225),
		Color.argb(255, 0, 82, 225)
	};
	/**
	 * chartKeys and chartTitles are parallel, so index 0 pairs TA_IDCT_K_CHART with the first
	 * title, through index 2.
	 */
	public static final String[] chartKeys = new String[] {
		"TA_IDCT_K_CHART",
		"TA_IDCT_BBAND_CHART",
		"TA_IDCT_SAR_CHART"
	};
	/**
	 * Same keys as chartKeys with one extra key in front, so each shared key sits one index later
	 * here; chartTitlesWithCritical carries the same shift.
	 */
	public static final String[] chartKeysWithCritical = new String[] {
		"TA_IDCT_CRITICAL_K_CHART",
		"TA_IDCT_K_CHART",
		"TA_IDCT_BBAND_CHART",
		"TA_IDCT_SAR_CHART"
	};
	public static final String[] chartTitles = new String[] {
		"K線圖",
		"布林通道",
		"SAR"
	};
	public static final String[] chartTitlesWithCritical = new String[] {
		"關鍵K",
		"K線圖",
		"布林通道",
		"SAR"
	};
	/**
	 * Twenty identifiers paired by index with the twenty chartLabels entries; VolumeChart passes
	 * the index-0 pair and WmsrChart the index-5 pair to their superclass constructor.
	 */
	public static final String[] chartIdentifiers = new String[] {
		"TA_IDCT_VOL_CHART",
		"TA_IDCT_KD_CHART",
		"TA_IDCT_MACD_CHART",
		"TA_IDCT_RSI_CHART",
		"TA_IDCT_BIAS_CHART",
		"TA_IDCT_WMSR_CHART",
		"TA_IDCT_MTM_CHART",
		"TA_IDCT_PSY_CHART",
		"TA_IDCT_FOREIGN_BUY_SELL_CHART",
		"TA_IDCT_INVESTMENT_BUY_SELL_CHART",
		"TA_IDCT_DEALER_BUY_SELL_CHART",
		"TA_IDCT_FINANCE_BUY_SELL_CHART",
		"TA_IDCT_FINANCEBILL_BUY_SELL_CHART",
		"TA_IDCT_FINANCE_REMAIN_CHART", 
		"TA_IDCT_FINANCEBILL_REMAIN_CHART",
		"TA_IDCT_TRUST_RATIO_CHART",
		"TA_IDCT_OFS_CHART",
		"TA_IDCT_OFS_RATIO_CHART",
		"TA_IDCT_INDEX_MARGIN_REMAIN_CHART",
		"TA_IDCT_OI_CHART"  
	};
	/**
	 * Keep the same length and order as chartIdentifiers so each label stays at the index of its
	 * identifier.
	 */
	public static final String[] chartLabels = new String[] {
		"VOL",
		"KD,J",
		"MACD",
		"RSI",
		"BIAS",
		"WMSR",
		"MTM",
		"PSY",
		"外資買賣",
		"投信買賣",
		"自營商買賣",
		"融資買賣",
		"融券買賣",
		"融資餘額",
		"融券餘額",
		"券資比",
		"當沖張數",
		"當沖比",
		"大盤融資餘額",
		"OI"
	}; 
}
