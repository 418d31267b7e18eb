/*
 * Represents one chart profile: an enabled flag, a custom name, a version number, and categories
 * keyed by the string form of their int key. getGroup builds a missing category from
 * IndicatorConfig defaults on first access and attaches it. Host, index and comparator flow down
 * through Category.attach. Because children copy the index when attached, setIndex has to run
 * before setHost or putGroup. Setters report with source code 1.
 */
package app.chart2;

import android.text.TextUtils;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.ta.chart.ProfileBase;
import melreRen.fragment.MBkTa.IndicatorConfig;

public class Profile extends ProfileBase {
    public Host host = null;
    private int index = 0;
    private boolean enabled = false;
    private Comparator<Integer> comparator = null;
    private String profileName = "";
    /**
     * Its low three bits also select which extra categories are active; see ProfileStore.getFlags.
     */
    private int version = 0;
    private ConcurrentHashMap<String, Category> groups = new ConcurrentHashMap<>();

    public Profile() {
    }

    public Profile(String key, String defaultName, int type, boolean enabled, Comparator<Integer> comparator) {
        this.key = key;
        this.defaultName = defaultName;
        this.type = type;
        this.enabled = enabled;
        this.comparator = comparator;
    }

    private void notifyChanged() {
        ProfileStore.getInstance().persistAndNotify(1, this.index, true);
    }

    @Override
    public void copyFrom(ProfileBase profile) {
        super.copyFrom(profile);
        // For any other ProfileBase type only super.copyFrom runs, and nothing is reported.
        if (!(profile instanceof Profile)) {
            return;
        }
        Profile pf = (Profile) profile;
        this.comparator = pf.comparator;
        // Categories are shared by reference and are not re-attached, so they keep the source
        // profile's host and index.
        for (String key : ((AbstractMap<String, Category>) pf.groups).keySet()) {
            this.groups.put(key, pf.groups.get(key));
        }
        notifyChanged();
    }

    public boolean hasGroup(int key) {
        return this.groups.containsKey(String.valueOf(key));
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public Category getGroup(int key) {
        if (!this.groups.containsKey(String.valueOf(key))) {
            Category group = IndicatorConfig.buildIndicatorConfig(key);
            group.attach(this.host, this.index, this.comparator);
            this.groups.put(String.valueOf(key), group);
        }
        return this.groups.get(String.valueOf(key));
    }

    /**
     * An empty or null custom name falls back to defaultName.
     */
    public String getName() {
        if (!TextUtils.isEmpty(this.profileName)) {
            return this.profileName;
        }
        return this.defaultName;
    }

    public int getVersion() {
        return this.version;
    }

    public void assignFrom(Profile pf) {
        this.enabled = pf.enabled;
        this.version = pf.version;
        this.profileName = pf.profileName;
        // Keys missing from pf are kept; matching keys take pf's category objects.
        for (String key : ((AbstractMap<String, Category>) pf.groups).keySet()) {
            this.groups.put(key, pf.groups.get(key));
        }
        notifyChanged();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyChanged();
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void putGroup(String name, Category group) {
        if (group == null) {
            return;
        }
        group.attach(this.host, this.index, this.comparator);
        this.groups.put(name, group);
    }

    public void setHost(Host host) {
        this.host = host;
        for (Category group : new ArrayList<>(this.groups.values())) {
            group.attach(this.host, this.index, this.comparator);
        }
    }

    public void setProfileName(String name) {
        this.profileName = name;
        notifyChanged();
    }

    public void setVersion(int version) {
        this.version = version;
        notifyChanged();
    }

    /**
     * Example output: {"et":true,"pn":"","vs":5,"0":{...}}.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("et", this.enabled);
        json.put("pn", this.profileName);
        json.put("vs", this.version);
        for (String key : ((AbstractMap<String, Category>) this.groups).keySet()) {
            json.put(key, this.groups.get(key).toJson());
        }
        return json;
    }
}
