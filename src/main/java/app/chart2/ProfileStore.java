/*
 * A singleton that owns the profile list, finds the profile, category and panel for a key
 * recorder, and saves and broadcasts changes. firstKey picks the profile by list position,
 * secondKey picks the category and thirdKey picks the panel. A missing panel is built from
 * IndicatorConfig default items. Bits of each profile's version select its active extra
 * categories. Category, Panel, Profile and Style call persistAndNotify on change. Once ready, it
 * writes an enabled type-1 profile that has a file path, and it notifies observers with the source
 * code.
 */
package app.chart2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Observable;
import java.util.concurrent.ConcurrentHashMap;

import melreRen.fragment.MBkTa.IndicatorConfig;
import melreRen.fragment.MBkTa.MBkTaSetting.MBkTaSettingData.MBkTaSettingDataKeyRecorder;
import melreRen.fragment.MBkTa.MBkTaSetting.MBkTaSettingData.MBkTaSettingItem;

import org.json.JSONException;

import fileio.FileUtils;
import app.log.DebugLog;

public class ProfileStore extends Observable implements Host {
    private static final ProfileStore instance = new ProfileStore();
    /**
     * Until setReady(true), persistAndNotify writes no files but still notifies observers.
     */
    boolean ready = false;
    ArrayList<Profile> sources = new ArrayList<>();

    public static ProfileStore getInstance() {
        return instance;
    }

    // Packs the flags into an int, first element as the most significant bit.
    private int packBits(boolean[] bits) {
        // E.g. {true,false,true} gives 5.
        int v = 0;
        for (boolean b : bits) {
            v = (v << 1) | (b ? 1 : 0);
        }
        return v;
    }

    /**
     * Builds a type-1 panel with nine style groups, one per period key from
     * getMaKeyForPeriod(1..9). Each group holds its own fresh Style for every setting item.
     */
    private Panel buildFullPanel(MBkTaSettingDataKeyRecorder recorder) {
        Category group = getGroupFor(recorder);
        ArrayList<MBkTaSettingItem> items = IndicatorConfig.buildSettingItems(recorder.thirdKey);
        Panel panel = new Panel(null);
        for (int i = 1; i <= 9; i++) {
            ConcurrentHashMap<String, Style> styles = new ConcurrentHashMap<>();
            for (MBkTaSettingItem item : items) {
                Style s = new Style();
                if (item.getColor() != null) {
                    // Keeps only the low 24 bits and prints six hex digits, e.g. 0xFF336699
                    // becomes "#336699".
                    s.setColor(String.format("#%06X", Integer.valueOf(16777215 & item.getColor().intValue())));
                }
                if (item.getEnabled() != null) {
                    s.setEnabled(item.getEnabled());
                }
                if (item.defaultValue != null) {
                    // defaultValue must print as an integer, or parseInt throws
                    // NumberFormatException.
                    s.setValue(Integer.parseInt(String.valueOf(item.defaultValue)));
                }
                if (recorder.firstKey != null) {
                    s.attach(this, recorder.firstKey);
                }
                styles.put(item.key, s);
            }
            panel.putGroupStyles(IndicatorConfig.getMaKeyForPeriod(i), styles);
        }
        if (recorder.firstKey != null) {
            panel.attach(this, recorder.firstKey);
        }
        if (group != null) {
            group.putPanel(String.valueOf(recorder.thirdKey), panel);
        }
        return panel;
    }

    /**
     * Uses the same defaults as buildFullPanel, but as one flat set of plain styles. It assumes
     * firstKey and the category are present.
     */
    private Panel buildCompactPanel(MBkTaSettingDataKeyRecorder recorder) {
        Category group = getGroupFor(recorder);
        ArrayList<MBkTaSettingItem> items = IndicatorConfig.buildSettingItems(recorder.thirdKey);
        Panel panel = new Panel(null);
        for (MBkTaSettingItem item : items) {
            Style s = new Style();
            if (item.getColor() != null) {
                s.setColor(String.format("#%06X", Integer.valueOf(16777215 & item.getColor().intValue())));
            }
            if (item.getEnabled() != null) {
                s.setEnabled(item.getEnabled());
            }
            if (item.defaultValue != null) {
                s.setValue(Integer.parseInt(String.valueOf(item.defaultValue)));
            }
            s.attach(this, recorder.firstKey);
            panel.putStyle(item.key, s);
        }
        panel.attach(this, recorder.firstKey);
        group.putPanel(String.valueOf(recorder.thirdKey), panel);
        return panel;
    }

    // Unpacks the low three bits of the profile version, most significant bit first.
    public boolean[] getFlags(MBkTaSettingDataKeyRecorder recorder) {
        // Example: version 5 gives {true,false,true}.
        int vs = getProfileFor(recorder).getVersion();
        boolean[] boolArr = new boolean[3];
        boolArr[2] = (vs & 1) != 0;
        boolArr[1] = (vs & 2) != 0;
        boolArr[0] = (vs & 4) != 0;
        return boolArr;
    }

    public ArrayList<Category> getEnabledGroups(MBkTaSettingDataKeyRecorder recorder) {
        ArrayList<Category> res = new ArrayList<>();
        boolean[] flags = getFlags(recorder);
        // Position 0 is always included. Positions 1, 2 and 3 are gated by flags[2], flags[1] and
        // flags[0], which are version bits 1, 2 and 4, and map to group keys 1, 2 and 4. E.g.
        // version 5 yields groups 0, 1 and 4.
        for (int i = 0; i < 4; i++) {
            if (i == 0 || flags[(4 - i) - 1]) {
                // Overwrites the caller's recorder, which keeps the last included group key.
                recorder.secondKey = mapIndex(i);
                res.add(getGroupFor(recorder));
            }
        }
        return res;
    }

    public Profile getProfile(int index) {
        // A negative index is not caught here, and ArrayList.get throws.
        if (index >= getProfileCount()) {
            return null;
        }
        return this.sources.get(index);
    }

    public Profile getProfileFor(MBkTaSettingDataKeyRecorder recorder) {
        int index = recorder.firstKey;
        if (index >= getProfileCount()) {
            return null;
        }
        return this.sources.get(index);
    }

    /**
     * Returns the stored panel, or builds a default one when the category or the panel is missing.
     */
    public Panel getPanel(MBkTaSettingDataKeyRecorder recorder) {
        Category group = getGroupFor(recorder);
        if (group == null) {
            if (isOwnType(recorder)) {
                return buildFullPanel(recorder);
            }
            return buildCompactPanel(recorder);
        }
        Panel panel = group.getPanel(recorder.thirdKey);
        if (panel == null) {
            if (isOwnType(recorder)) {
                return buildFullPanel(recorder);
            }
            return buildCompactPanel(recorder);
        }
        return panel;
    }

    public Category getGroupFor(MBkTaSettingDataKeyRecorder recorder) {
        if (recorder == null || recorder.firstKey == null || recorder.secondKey == null) {
            return null;
        }
        return getProfile(recorder.firstKey).getGroup(recorder.secondKey);
    }

    public void setFlag(MBkTaSettingDataKeyRecorder recorder, boolean enabled) {
        boolean[] array = getFlags(recorder);
        Profile profile = getProfileFor(recorder);
        // Maps a group key to its flag slot: key 1 goes to slot 2, key 2 to slot 1, and key 4 to
        // max(-1,0)=0, matching getEnabledGroups. E.g. secondKey 2 with enabled true on version 5
        // gives {true,true,true}, so the version becomes 7.
        array[Math.max(array.length - recorder.secondKey.intValue(), 0)] = enabled;
        profile.setVersion(packBits(array));
    }

    public boolean isReady() {
        return this.ready;
    }

    public boolean isOwnType(MBkTaSettingDataKeyRecorder recorder) {
        return recorder.thirdKey.intValue() == 1;
    }

    /**
     * Returns an empty string if turning the profile into JSON fails.
     */
    public String profileJson(int index) {
        try {
            return getProfile(index).toJson().toString();
        } catch (JSONException e) {
            DebugLog.logException("RDLog", e);
            return "";
        }
    }

    // Maps a position 0..3 to its group key; position 3 maps to key 4.
    public int mapIndex(int source) {
        if (source == 0) {
            return 0;
        }
        if (source == 1) {
            return 1;
        }
        if (source == 2) {
            return 2;
        }
        if (source != 3) {
            // Any position outside 0..3 gives -1.
            return -1;
        }
        return 4;
    }

    public int getProfileCount() {
        return this.sources.size();
    }

    /**
     * source names the level that changed: 1 profile, 2 category, 3 panel, 4 style, as passed by
     * their notifyChanged methods. setChanged must come before notifyObservers, or Observable
     * skips the broadcast.
     */
    public void persistAndNotify(int source, int profileIndex, boolean isDataChange) {
        Profile pf = getProfile(profileIndex);
        if (isReady() && 1 == pf.getType() && !TextUtils.isEmpty(pf.getFilePath())) {
            if (pf.isEnabled()) {
                try {
                    FileUtils.writeFile(pf.getFilePath(), pf.toJson().toString());
                } catch (JSONException e) {
                    DebugLog.logException("RDLog", e);
                }
            }
        }
        if (isDataChange) {
            setChanged();
            notifyObservers(Integer.valueOf(source));
        }
    }

    public void addProfile(Context ctx, Profile seed, SharedPreferences sp, int type, ChartConfigLoader.ConfigFilter filter) {
        ChartConfigLoader loader = new ChartConfigLoader();
        Profile profile = loader.loadConfig(ctx, seed, sp, filter);
        if (profile == null) {
            return;
        }
        // The index is the list size before insertion, while the profile goes to position type.
        // type must lie between 0 and the current size, or ArrayList.add throws.
        profile.setIndex(this.sources.size());
        // setHost attaches the loaded categories using the index just set.
        profile.setHost(this);
        this.sources.add(type, profile);
    }

    public void clearProfiles() {
        this.sources.clear();
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }
}
