/*
 * Builds a Profile of chart groups from JSON text, read either from an app asset or from a file,
 * depending on the profile's source type. loadConfig reads that text. When the text is empty, it
 * first copies stored SharedPreferences values into the passed profile through migratePreferences,
 * then reads the bundled default user data instead. parseConfig, parseGroup, parseEntry and
 * parseLines then turn the JSON, level by level, into groups, panels and style maps. Group 0 takes
 * main-chart indicators and group 1 sub-chart indicators, and each panel is stored under its
 * indicator id written as a string.
 */
package app.chart2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.log.DebugLog;
import fileio.FileUtils;
import melreRen.fragment.MBkTa.IndicatorConfig;

/** Loads chart profiles from JSON data, migrating SharedPreferences values when no profile data is found. */
public class ChartConfigLoader {
    /**
     * Asset path of the default user data, which loadConfig reads whenever the profile's own
     * source yields empty text.
     */
    private final String userDataPath = "Tas/UserCustom.data";

    /**
     * Decides, per indicator id, whether migratePreferences copies that indicator; the filter is
     * asked once for each id that migratePreferences handles.
     */
    public interface ConfigFilter {
        boolean shouldLoad(int index);
    }

    public ChartConfigLoader() { }

    /** If the preferences are not empty, migrate their data into the profile.
     * @return {@code true} if migrated, {@code false} if not. */
    private boolean migratePreferences(Profile profile, SharedPreferences sharedPreferences, ConfigFilter filter) {
        // getAll is used only for its size; with no entries, nothing is touched, not even the
        // groups, and false is returned.
        if (sharedPreferences.getAll().size() <= 0) return false;

        Category mainChartCategory = null;
        // Group 0 must exist before applyKChart, applyBollingerPrefs and applySarChart run,
        // because they fetch it with getGroup(0) and never create it.
        if (!profile.hasGroup(0)) {
            mainChartCategory = new Category();
            profile.putGroup(String.valueOf(0), mainChartCategory);
        } else {
            mainChartCategory = profile.getGroup(0);
        }

        if (filter.shouldLoad(1))
            applyKChart(profile, sharedPreferences);
        if (filter.shouldLoad(2))
            applyBollingerPrefs(profile, sharedPreferences);
        if (filter.shouldLoad(3))
            applySarChart(profile, sharedPreferences);
        // Ids handled with addFunction alone get only an entry in the group's function list, with
        // no panel or styles; each apply method adds both a panel and its function id.
        if (filter.shouldLoad(30))
            mainChartCategory.addFunction(30);

        Category subChartCategory = null;
        // Group 1 is set up the same way, and it must exist before the sub-chart apply calls below
        // fetch it with getGroup(1).
        if (!profile.hasGroup(1)) {
            subChartCategory = new Category();
            profile.putGroup(String.valueOf(1), subChartCategory);
        } else {
            subChartCategory = profile.getGroup(1);
        }

        if (filter.shouldLoad(4))
            applyVolChart(profile, sharedPreferences);
        if (filter.shouldLoad(25))
            subChartCategory.addFunction(25);
        if (filter.shouldLoad(26))
            subChartCategory.addFunction(26);
        if (filter.shouldLoad(27))
            subChartCategory.addFunction(27);
        // applyMaChart reads no preferences, so when the filter accepts id 28 the panel always
        // gets its fixed 20-period line.
        if (filter.shouldLoad(28))
            applyMaChart(profile);
        if (filter.shouldLoad(29))
            subChartCategory.addFunction(29);
        if (filter.shouldLoad(6))
            applyKdChart(profile, sharedPreferences);
        if (filter.shouldLoad(7))
            applyMacdChart(profile, sharedPreferences);
        if (filter.shouldLoad(8))
            applyRsiChart(profile, sharedPreferences);
        if (filter.shouldLoad(9))
            applyBiasPrefs(profile, sharedPreferences);
        if (filter.shouldLoad(10))
            applyWmsrChart(profile, sharedPreferences);
        if (filter.shouldLoad(12))
            applyMtmChart(profile, sharedPreferences);
        if (filter.shouldLoad(11))
            applyPsyChart(profile, sharedPreferences);
        if (filter.shouldLoad(15))
            subChartCategory.addFunction(15);
        if (filter.shouldLoad(16))
            subChartCategory.addFunction(16);
        if (filter.shouldLoad(17))
            subChartCategory.addFunction(17);
        if (filter.shouldLoad(18))
            subChartCategory.addFunction(18);
        if (filter.shouldLoad(19))
            subChartCategory.addFunction(19);
        if (filter.shouldLoad(20))
            subChartCategory.addFunction(20);
        if (filter.shouldLoad(21))
            subChartCategory.addFunction(21);
        if (filter.shouldLoad(22))
            subChartCategory.addFunction(22);
        if (filter.shouldLoad(23))
            subChartCategory.addFunction(23);
        if (filter.shouldLoad(24))
            subChartCategory.addFunction(24);
        if (filter.shouldLoad(14))
            subChartCategory.addFunction(14);
        if (filter.shouldLoad(13))
            applyOiChart(profile, sharedPreferences);

        // Migrated profiles are marked version 7, the same value parseConfig uses as the fallback
        // for vs.
        profile.setVersion(7);

        return true;
    }

    /** Parse a JSON array to an ArrayList of Integers without duplicates, return null if jsonArray == null */
    private ArrayList<Integer> parseIntList(JSONArray jsonArray) {
        // Keeps the first occurrence of each value, e.g. [3, 5, 3] gives [3, 5]; optInt turns
        // entries that cannot be read as numbers into 0.
        if (jsonArray == null) return null;
        ArrayList<Integer> ids = new ArrayList<>();
        int id;

        for (int i = 0, length = jsonArray.length(); i < length; i++) {
            id = jsonArray.optInt(i);
            // contains scans the kept list, so each value is compared against every value already
            // added.
            if (ids.contains(id)) continue;
            ids.add(id);
        }

        return ids;
    }

    /** Parse JSON data to a Category, return null if data == null */
    private Category parseGroup(JSONObject data) {
        if (data == null) return null;

        Iterator<String> keys = data.keys();
        Category group = new Category();
        while (keys.hasNext()) {
            String key = keys.next();
            // A new Panel is built from the whole group object for every key, including func and
            // on; only digit-keyed entries hand it on, through parseEntry.
            Panel panel = new Panel(data);
            // Digit-only keys are indicator ids; each one's object becomes a panel stored under
            // that same key string, or null if parseEntry rejects it.
            if (true == TextUtils.isDigitsOnly(key)) {
                /* entry */
                group.putPanel(key, parseEntry(key, panel, data.optJSONObject(key)));
            } else if (key.equals("func")) {
                // func lists the group's active indicator ids, with duplicates dropped; a missing
                // or non-array value passes null.
                group.setFunctionsAndNotify(parseIntList(data.optJSONArray(key)));
            } else if (key.equals("on")) {
                // optInt gives 0 when the on value is not a number.
                group.setState(data.optInt(key));
            } else {
                // Any other key is logged under the RDLog tag and otherwise ignored, so an unknown
                // field does not stop parsing.
                DebugLog.debug("RDLog", "預期之外的key: " + key);
            }
        }

        return group;
    }

    /** Parse indicator data to Panel, return null if data == null */
    private Panel parseEntry(String key, Panel panel, JSONObject data) {
        if (data == null) return null;
        if (true == TextUtils.isEmpty(key)) return null;
        int id;
        // Keys from parseGroup are digits only, but one too long for int, e.g. "99999999999",
        // throws NumberFormatException, and that entry becomes null.
        try { id = Integer.parseInt(key); } catch (NumberFormatException e) { return null; }

        // Enabled indicators keep styles per sub-group: every child object becomes its own style
        // map, keyed by the child's name, while non-object values such as mov and show are
        // skipped; other indicators read data itself as one flat map of styles.
        if (true == IndicatorConfig.isEnabledIndicator(id)) {
            // optBoolean yields false when mov or show is absent or cannot be read as a boolean.
            boolean movable = data.optBoolean("mov");
            boolean visible = data.optBoolean("show");

            Iterator<String> subKeys = data.keys();

            while (subKeys.hasNext()) {
                String subKey = subKeys.next();
                JSONObject subData = data.optJSONObject(subKey);
                if (subData != null)
                    panel.putGroupStyles(subKey, parseLines(subData));
                // These setters run once per sub-key with the same values; when data has no keys
                // at all, they are not called and the panel keeps the flags it was built with.
                panel.setMovable(movable);
                panel.setVisible(visible);
            }
        } else {
            panel.setStyles(parseLines(data));
        }

        return panel;
    }

    /** Parse JSON to ConcurrentHashMap<String, Style>, return null if lines == null */
    private ConcurrentHashMap<String, Style> parseLines(JSONObject lines) {
        if (lines == null) return null;
        ConcurrentHashMap<String, Style> styles = new ConcurrentHashMap<>();

        Iterator<String> subKeys = lines.keys();

        while (subKeys.hasNext()) {
            String subKey = subKeys.next();
            JSONObject value = lines.optJSONObject(subKey);
            // Only object values become styles, so {"ma1": {...}, "mov": true} yields a single
            // style, ma1.
            if (value != null) {
                styles.put(subKey, new Style(value));
            }
        }

        return styles;
    }

    /** Apply bollinger preference data to main chart group in profile, return none. Note: 5 lines. */
    private void applyBollingerPrefs(Profile profile, SharedPreferences sharedPreferences) {
        // Uses group 0, which migratePreferences creates beforehand; the panel goes under key 2
        // and id 2 is added to the group's functions.
        Category category = profile.getGroup(0);

        Panel panel = new Panel();
        ConcurrentHashMap<String, Style> styles = new ConcurrentHashMap<>();

        Style style1 = new Style();
        // Masking with 0xFFFFFF drops the alpha byte, and %06X writes the rest as six upper-case
        // hex digits, e.g. 0xFF00FF00 becomes #00FF00.
        style1.setColor(String.format("#%06X", 0xFFFFFF & IndicatorConfig.BollingerColors.ma1Color));
        // Preferences supply the band period (default 20) and the upper and lower widths (default
        // 2 each); ma1 and ma2 have no preference keys and are stored disabled at 5 and 10.
        style1.setValue(sharedPreferences.getInt("TA_IDCT_BBAND_CHART", 20));
        styles.put("bb", style1);

        Style style2 = new Style();
        style2.setColor(String.format("#%06X", 0xFFFFFF & IndicatorConfig.BollingerColors.ma2Color));
        style2.setValue(sharedPreferences.getInt("TA_IDCT_BBAND_CHART_UB", 2));
        styles.put("ub", style2);

        Style style3 = new Style();
        style3.setColor(String.format("#%06X", 0xFFFFFF & IndicatorConfig.BollingerColors.ma3Color));
        style3.setValue(sharedPreferences.getInt("TA_IDCT_BBAND_CHART_LB", 2));
        styles.put("lb", style3);

        Style style4 = new Style();
        // This line gets no color, unlike the other four.
        style4.setValue(5);
        style4.setEnabled(false);
        styles.put("ma1", style4);

        Style style5 = new Style();
        style5.setColor(String.format("#%06X", 0xFFFFFF & IndicatorConfig.BollingerColors.ma4Color));
        style5.setValue(10);
        style5.setEnabled(false);
        styles.put("ma2", style5);

        panel.setStyles(styles);

        category.putPanel(String.valueOf(2), panel);
        category.addFunction(2);
    }

    /** Apply bias preference data to sub chart group in profile, return none. Note: only 3 lines. */
    private void applyBiasPrefs(Profile profile, SharedPreferences sharedPreferences) {
        // Two periods come from preferences, defaulting to 5 and 10; the third line is fixed at 20
        // and has no preference key.
        Category category = profile.getGroup(1);

        Panel panel = new Panel();
        ConcurrentHashMap<String, Style> styles = new ConcurrentHashMap<>();

        Style style1 = new Style();
        style1.setValue(sharedPreferences.getInt("TA_IDCT_BIAS_CHART1", 5));
        styles.put("ma1", style1);

        Style style2 = new Style();
        style2.setValue(sharedPreferences.getInt("TA_IDCT_BIAS_CHART2", 10));
        styles.put("ma2", style2);

        Style style3 = new Style();
        style3.setValue(20);
        styles.put("ma3", style3);

        panel.setStyles(styles);

        category.putPanel(String.valueOf(9), panel);
        category.addFunction(9);
    }

    /** Apply ma chart preference data to sub chart group in profile, return none. Note: only 1 line. */
    private void applyMaChart(Profile profile) {
        // Takes no preferences argument; the single line is always period 20 in the cyan color.
        Category category = profile.getGroup(1);
        Panel panel = new Panel();
        ConcurrentHashMap<String, Style> styles = new ConcurrentHashMap<>();

        Style style1 = new Style();
        style1.setValue(20);
        style1.setColor(String.format("#%06X", 0xFFFFFF & IndicatorConfig.CyanColorHolder.cyanColor));
        styles.put("ma1", style1);

        panel.setStyles(styles);

        category.putPanel(String.valueOf(28), panel);
        category.addFunction(28);
    }

    /** Apply k chart preference data to main chart group in profile, return none. Note: only 6 line. */
    private void applyKChart(Profile profile, SharedPreferences sharedPreferences) {
        // Each decimal digit of the switch turns one moving average on if nonzero, ma1 at the
        // ten-thousands digit down to ma5 at the units; the default 11100 turns on ma1, ma2 and
        // ma3 and leaves ma4 and ma5 off.
        int switchValue = sharedPreferences.getInt("TA_IDCT_K_CHART_SWITCH", 11100);

        Category category = profile.getGroup(0);
        Panel panel = new Panel();
        ConcurrentHashMap<String, Style> styles = new ConcurrentHashMap<>();

        Style style1 = new Style();
        style1.setColor(String.format("#%06X", 0xFFFFFF & IndicatorConfig.MaSixColors.ma1Color));
        style1.setEnabled(switchValue / 10000 != 0);
        style1.setValue(sharedPreferences.getInt("TA_IDCT_K_CHART_MA1", 5));
        styles.put("ma1", style1);

        Style style2 = new Style();
        style2.setColor(String.format("#%06X", 0xFFFFFF & IndicatorConfig.MaSixColors.ma2Color));
        // With 11100: 11100 / 1000 = 11, and 11 % 10 = 1, so ma2 is on.
        style2.setEnabled(switchValue / 1000 % 10 != 0);
        style2.setValue(sharedPreferences.getInt("TA_IDCT_K_CHART_MA2", 10));
        styles.put("ma2", style2);

        Style style3 = new Style();
        style3.setColor(String.format("#%06X", 0xFFFFFF & IndicatorConfig.MaSixColors.ma3Color));
        style3.setEnabled(switchValue / 100 % 10 != 0);
        style3.setValue(sharedPreferences.getInt("TA_IDCT_K_CHART_MA3", 20));
        styles.put("ma3", style3);

        Style style4 = new Style();
        style4.setColor(String.format("#%06X", 0xFFFFFF & IndicatorConfig.MaSixColors.ma4Color));
        // With 11100: 11100 / 10 = 1110, and 1110 % 10 = 0, so ma4 is off.
        style4.setEnabled(switchValue / 10 % 10 != 0);
        style4.setValue(sharedPreferences.getInt("TA_IDCT_K_CHART_MA4", 30));
        styles.put("ma4", style4);

        Style style5 = new Style();
        style5.setColor(String.format("#%06X", 0xFFFFFF & IndicatorConfig.MaSixColors.ma5Color));
        style5.setEnabled(switchValue % 10 != 0);
        style5.setValue(sharedPreferences.getInt("TA_IDCT_K_CHART_MA5", 60));
        styles.put("ma5", style5);

        // ma6 has no preference key and is always stored as a disabled 120-period line.
        Style style6 = new Style();
        style6.setColor(String.format("#%06X", 0xFFFFFF & IndicatorConfig.MaSixColors.ma6Color));
        style6.setEnabled(false);
        style6.setValue(120);
        styles.put("ma6", style6);

        // The same styles map object is passed for each key that getMaKeyForPeriod returns for
        // periods 1 through 9, and each pass sets the panel hidden and not movable.
        for (int i = 1; i <= 9; i++) {
            panel.putGroupStyles(IndicatorConfig.getMaKeyForPeriod(i), styles);
            panel.setVisible(false);
            panel.setMovable(false);
        }
        // The panel is stored under key 1 in group 0, and function 1 is added.
        category.putPanel(String.valueOf(1), panel);
        category.addFunction(1);
    }

    /** Apply kd chart preference data to sub chart group in profile, return none. Note: only 3 line. */
    private void applyKdChart(Profile profile, SharedPreferences sharedPreferences) {
        Category category = profile.getGroup(1);
        Panel panel = new Panel();
        ConcurrentHashMap<String, Style> styles = new ConcurrentHashMap<>();

        Style style1 = new Style();
        // Defaults are 9 for rsv and 3 each for k and d1.
        style1.setValue(sharedPreferences.getInt("TA_IDCT_KD_CHART1", 9));
        styles.put("rsv", style1);

        Style style2 = new Style();
        style2.setValue(sharedPreferences.getInt("TA_IDCT_KD_CHART2", 3));
        styles.put("k", style2);

        Style style3 = new Style();
        style3.setValue(sharedPreferences.getInt("TA_IDCT_KD_CHART3", 3));
        styles.put("d1", style3);

        panel.setStyles(styles);

        category.putPanel(String.valueOf(6), panel);
        category.addFunction(6);
    }

    /** Apply macd chart preference data to sub chart group in profile, return none. Note: only 3 line. */
    private void applyMacdChart(Profile profile, SharedPreferences sharedPreferences) {
        Category category = profile.getGroup(1);
        Panel panel = new Panel();
        ConcurrentHashMap<String, Style> styles = new ConcurrentHashMap<>();

        Style style1 = new Style();
        // Preference suffixes do not follow style order: CHART3 (default 9) feeds d1, CHART1 (12)
        // feeds ema1 and CHART2 (26) feeds ema2.
        style1.setValue(sharedPreferences.getInt("TA_IDCT_MACD_CHART3", 9));
        styles.put("d1", style1);

        Style style2 = new Style();
        style2.setValue(sharedPreferences.getInt("TA_IDCT_MACD_CHART1", 12));
        styles.put("ema1", style2);

        Style style3 = new Style();
        style3.setValue(sharedPreferences.getInt("TA_IDCT_MACD_CHART2", 26));
        styles.put("ema2", style3);

        panel.setStyles(styles);

        category.putPanel(String.valueOf(7), panel);
        category.addFunction(7);
    }

    /** Apply mtm chart preference data to sub chart group in profile, return none. Note: only 2 line. */
    private void applyMtmChart(Profile profile, SharedPreferences sharedPreferences) {
        Category category = profile.getGroup(1);
        Panel panel = new Panel();
        ConcurrentHashMap<String, Style> styles = new ConcurrentHashMap<>();

        Style style1 = new Style();
        // Both the momentum period and its moving-average period default to 10.
        style1.setValue(sharedPreferences.getInt("TA_IDCT_MTM_CHART", 10));
        styles.put("mtm", style1);

        Style style2 = new Style();
        style2.setValue(sharedPreferences.getInt("TA_IDCT_MTM_CHART_MA", 10));
        styles.put("mtmma", style2);

        panel.setStyles(styles);

        category.putPanel(String.valueOf(12), panel);
        category.addFunction(12);
    }

    /** Apply oi chart preference data to sub chart group in profile, return none. Note: only 3 line. */
    private void applyOiChart(Profile profile, SharedPreferences sharedPreferences) {
        Category category = profile.getGroup(1);
        Panel panel = new Panel();
        ConcurrentHashMap<String, Style> styles = new ConcurrentHashMap<>();

        // Three-digit switch: hundreds for ma1, tens for ma2, units for ma3; the default 110
        // enables ma1 and ma2 and disables ma3.
        int switchValue = sharedPreferences.getInt("TA_IDCT_OI_CHART_SWITCH", 110);

        Style style1 = new Style();
        style1.setValue(sharedPreferences.getInt("TA_IDCT_OI_CHART_MA1", 5));
        style1.setColor(String.format("#%06X", 0xFFFFFF & IndicatorConfig.MaThreeColorsAlt.ma1Color));
        style1.setEnabled(switchValue / 100 != 0);
        styles.put("ma1", style1);

        Style style2 = new Style();
        style2.setValue(sharedPreferences.getInt("TA_IDCT_OI_CHART_MA2", 10));
        style2.setColor(String.format("#%06X", 0xFFFFFF & IndicatorConfig.MaThreeColorsAlt.ma2Color));
        style2.setEnabled(switchValue / 10 % 10 != 0);
        styles.put("ma2", style2);

        Style style3 = new Style();
        style3.setValue(sharedPreferences.getInt("TA_IDCT_OI_CHART_MA3", 20));
        style3.setColor(String.format("#%06X", 0xFFFFFF & IndicatorConfig.MaThreeColorsAlt.ma3Color));
        style3.setEnabled(switchValue % 10 != 0);
        styles.put("ma3", style3);

        panel.setStyles(styles);

        category.putPanel(String.valueOf(13), panel);
        category.addFunction(13);
    }

    /** Apply psy chart preference data to sub chart group in profile, return none. Note: only 2 line. */
    private void applyPsyChart(Profile profile, SharedPreferences sharedPreferences) {
        Category category = profile.getGroup(1);
        Panel panel = new Panel();
        ConcurrentHashMap<String, Style> styles = new ConcurrentHashMap<>();

        Style style1 = new Style();
        // Defaults are 6 for psy1 and 13 for psy2, each with its own fixed color.
        style1.setValue(sharedPreferences.getInt("TA_IDCT_PSY_CHART1", 6));
        style1.setColor(String.format("#%06X", 0xFFFFFF & IndicatorConfig.PsyColors.psy1Color));
        styles.put("psy1", style1);

        Style style2 = new Style();
        style2.setValue(sharedPreferences.getInt("TA_IDCT_PSY_CHART2", 13));
        style2.setColor(String.format("#%06X", 0xFFFFFF & IndicatorConfig.PsyColors.psy2Color));
        styles.put("psy2", style2);

        panel.setStyles(styles);

        category.putPanel(String.valueOf(11), panel);
        category.addFunction(11);
    }

    /** Apply rsi chart preference data to sub chart group in profile, return none. Note: only 2 line. */
    private void applyRsiChart(Profile profile, SharedPreferences sharedPreferences) {
        Category category = profile.getGroup(1);
        Panel panel = new Panel();
        ConcurrentHashMap<String, Style> styles = new ConcurrentHashMap<>();

        Style style1 = new Style();
        // Defaults are 5 for d1 and 10 for d2.
        style1.setValue(sharedPreferences.getInt("TA_IDCT_RSI_CHART1", 5));
        style1.setColor(String.format("#%06X", 0xFFFFFF & IndicatorConfig.DayLineColors.dayOneColor));
        styles.put("d1", style1);

        Style style2 = new Style();
        style2.setValue(sharedPreferences.getInt("TA_IDCT_RSI_CHART2", 10));
        style2.setColor(String.format("#%06X", 0xFFFFFF & IndicatorConfig.DayLineColors.dayTwoColor));
        styles.put("d2", style2);

        panel.setStyles(styles);

        category.putPanel(String.valueOf(8), panel);
        category.addFunction(8);
    }

    /** Apply sar chart preference data to main chart group in profile, return none. Note: 4 values. */
    private void applySarChart(Profile profile, SharedPreferences sharedPreferences) {
        Category category = profile.getGroup(0);
        Panel panel = new Panel();
        ConcurrentHashMap<String, Style> styles = new ConcurrentHashMap<>();

        Style style1 = new Style();
        style1.setValue(sharedPreferences.getInt("TA_IDCT_SAR_CHART", 6));
        styles.put("n", style1);

        Style style2 = new Style();
        // start has no preference key and is always 2; n, st and mx come from preferences with
        // defaults 6, 2 and 20.
        style2.setValue(2);
        styles.put("start", style2);

        Style style3 = new Style();
        style3.setValue(sharedPreferences.getInt("TA_IDCT_SAR_CHART_STEP", 2));
        styles.put("st", style3);

        Style style4 = new Style();
        style4.setValue(sharedPreferences.getInt("TA_IDCT_SAR_CHART_MAX", 20));
        styles.put("mx", style4);

        panel.setStyles(styles);

        category.putPanel(String.valueOf(3), panel);
        category.addFunction(3);
    }

    /** Apply vol chart preference data to sub chart group in profile, return none. Note: only 3 line. */
    private void applyVolChart(Profile profile, SharedPreferences sharedPreferences) {
        Category category = profile.getGroup(1);
        Panel panel = new Panel();
        ConcurrentHashMap<String, Style> styles = new ConcurrentHashMap<>();

        // Same digit scheme as the OI switch, e.g. a stored 101 gives 101 / 100 = 1 (ma1 on), 101
        // / 10 % 10 = 0 (ma2 off) and 101 % 10 = 1 (ma3 on).
        int switchValue = sharedPreferences.getInt("TA_IDCT_VOL_CHART_SWITCH", 110);

        Style style1 = new Style();
        style1.setValue(sharedPreferences.getInt("TA_IDCT_VOL_CHART_MA1", 5));
        style1.setEnabled(switchValue / 100 != 0);
        style1.setColor(String.format("#%06X", 0xFFFFFF & IndicatorConfig.MaThreeColors.ma1Color));
        styles.put("ma1", style1);

        Style style2 = new Style();
        style2.setValue(sharedPreferences.getInt("TA_IDCT_VOL_CHART_MA2", 10));
        style2.setEnabled(switchValue / 10 % 10 != 0);
        style2.setColor(String.format("#%06X", 0xFFFFFF & IndicatorConfig.MaThreeColors.ma2Color));
        styles.put("ma2", style2);

        Style style3 = new Style();
        style3.setValue(sharedPreferences.getInt("TA_IDCT_VOL_CHART_MA3", 20));
        style3.setEnabled(switchValue % 10 != 0);
        style3.setColor(String.format("#%06X", 0xFFFFFF & IndicatorConfig.MaThreeColors.ma3Color));
        styles.put("ma3", style3);

        panel.setStyles(styles);

        category.putPanel(String.valueOf(4), panel);
        category.addFunction(4);
    }

    /** Apply wmsr chart preference data to sub chart group in profile, return none. Note: only 1 line. */
    private void applyWmsrChart(Profile profile, SharedPreferences sharedPreferences) {
        Category category = profile.getGroup(1);
        Panel panel = new Panel();
        ConcurrentHashMap<String, Style> styles = new ConcurrentHashMap<>();

        Style style1 = new Style();
        // The single line is stored under ma1, with a default period of 9.
        style1.setValue(sharedPreferences.getInt("TA_IDCT_WMSR_CHART", 9));
        style1.setColor(String.format("#%06X", 0xFFFFFF & IndicatorConfig.MaOneColor.wmsrColor));
        styles.put("ma1", style1);

        panel.setStyles(styles);

        category.putPanel(String.valueOf(10), panel);
        category.addFunction(10);
    }

    /** Reads the profile's data (source 0: asset, 1: file); when it is empty, migrates the preferences and falls back to the default user data. */
    public Profile loadConfig(Context ctx, Profile profile, SharedPreferences sharedPreferences, ConfigFilter filter) {
        // Returns null without reading anything when the profile or context is null or the file
        // path is empty.
        if (profile == null || ctx == null || true == TextUtils.isEmpty(profile.getFilePath()))
            return null;

        String data = "";
        JSONObject jsonObject = null;
        Profile config = null;
        // Source type 0 reads an app asset and 1 a file path; any other value leaves data empty
        // and takes the fallback branch below.
        if (profile.getSourceType() == 0) {
            data = FileUtils.readAsset(ctx, profile.getFilePath());
        } else if (1 == profile.getSourceType()) {
            data = FileUtils.readFile(profile.getFilePath());
        }
        // Empty text triggers migration into the passed profile; filter must be non-null whenever
        // the preferences hold entries, since migratePreferences calls it directly.
        if (true == TextUtils.isEmpty(data)) {
            if (sharedPreferences != null)
                migratePreferences(profile, sharedPreferences, filter);
            // After migration, data is replaced by the default user data asset, so the JSON parsed
            // below comes from that asset.
            data = FileUtils.readAsset(ctx, userDataPath);
        }
        try {
            // Invalid JSON is caught and leaves jsonObject null, which parseConfig turns into a
            // null result.
            jsonObject = new JSONObject(data);
        } catch (JSONException e) {
            jsonObject = null;
        }

        config = parseConfig(jsonObject);
        // copyFrom is called on the freshly parsed config, with the passed profile as argument;
        // the object returned is the new config, not the caller's profile.
        if (config != null)
            config.copyFrom(profile);
        return config;
    }

    /**
     * Builds a new Profile from top-level JSON: digit-only keys become groups through parseGroup,
     * pn, et and vs set the name, enabled flag and version, and other keys are logged and skipped.
     */
    public Profile parseConfig(JSONObject data) {
        if (data == null) return null;

        Iterator<String> keys = data.keys();
        Profile profile = new Profile();
        while (keys.hasNext()) {
            String key = keys.next();
            if (true == TextUtils.isDigitsOnly(key)) {
                /* group */
                profile.putGroup(key, parseGroup(data.optJSONObject(key)));
            } else if (key.equals("pn")) {
                // Only keys present in the JSON reach these setters, so each fallback (- for pn,
                // false for et, 7 for vs) applies only when the stored value cannot be read as the
                // expected type.
                profile.setProfileName(data.optString(key, "-"));
            } else if (key.equals("et")) {
                profile.setEnabled(data.optBoolean(key, false));
            } else if (key.equals("vs")) {
                profile.setVersion(data.optInt(key, 7));
            } else {
                DebugLog.debug("RDLog", "預期之外的key: " + key);
            }
        }

        return profile;
    }
}
