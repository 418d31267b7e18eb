/*
 * Holds a panel's optional movable and visible flags plus two style sets: plain styles keyed by
 * name, and grouped styles keyed by group and then by name. On a miss, lookups return a fresh
 * Style that is not stored, instead of null. attach passes host and profile index to every grouped
 * style, but it does not touch plain styles. Changes report to ProfileStore with source code 3.
 * toJson flattens both sets into one object.
 */
package app.chart2;

import android.text.TextUtils;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Panel {
    private ConcurrentHashMap<String, Style> styles = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, ConcurrentHashMap<String, Style>> groupedStyles = new ConcurrentHashMap<>();
    public Host host = null;
    public int index = 0;
    /**
     * Null means the flag was never set. It reads as false and is left out of the JSON.
     */
    private Boolean movable;
    private Boolean visible;

    public Panel() {
    }

    /**
     * Reads only "mov" and "show"; styles are added afterwards through putStyle or putGroupStyles.
     * A null object leaves both flags unset.
     */
    public Panel(JSONObject obj) {
        if (obj == null) {
            return;
        }
        if (obj.has("mov")) {
            this.movable = Boolean.valueOf(obj.optBoolean("mov"));
        }
        if (obj.has("show")) {
            this.visible = Boolean.valueOf(obj.optBoolean("show"));
        }
    }

    private JSONObject styleMapToJson(ConcurrentHashMap<String, Style> map) throws JSONException {
        JSONObject json = new JSONObject();
        for (String key : ((AbstractMap<String, Style>) map).keySet()) {
            json.put(key, map.get(key).toJson());
        }
        return json;
    }

    private void notifyChanged() {
        ProfileStore.getInstance().persistAndNotify(3, this.index, true);
    }

    public boolean isMovable() {
        if (this.movable == null) {
            return false;
        }
        return this.movable.booleanValue();
    }

    public boolean isVisible() {
        if (this.visible == null) {
            return false;
        }
        return this.visible.booleanValue();
    }

    /**
     * The copy shares both style maps with this panel, so a style added through either one is seen
     * by both.
     */
    @Override
    protected Panel clone() {
        Panel res = new Panel();
        res.movable = this.movable;
        res.visible = this.visible;
        res.styles = this.styles;
        res.host = this.host;
        res.groupedStyles = this.groupedStyles;
        res.index = this.index;
        return res;
    }

    public Style getStyle(String key) {
        if (this.styles.containsKey(key)) {
            return this.styles.get(key);
        }
        // The new Style is not put in the map, so later changes to it do not reach this panel's
        // JSON.
        return new Style();
    }

    public Style getGroupedStyle(String group, String key) {
        // An empty or null group or key yields a default Style that belongs to no panel.
        if (true == TextUtils.isEmpty(group) || true == TextUtils.isEmpty(key)) {
            return new Style();
        }
        if (true == this.groupedStyles.containsKey(group)) {
            ConcurrentHashMap<String, Style> groups = this.groupedStyles.get(group);
            if (true == groups.containsKey(key)) {
                return groups.get(key);
            }
        }
        return new Style();
    }

    public void setMovable(boolean movable) {
        this.movable = Boolean.valueOf(movable);
        notifyChanged();
    }

    public void setVisible(boolean visible) {
        this.visible = Boolean.valueOf(visible);
        notifyChanged();
    }

    public void attach(Host host, int index) {
        this.host = host;
        this.index = index;
        // Walks snapshots of both map levels.
        for (ConcurrentHashMap<String, Style> group : new ArrayList<>(this.groupedStyles.values())) {
            for (Style style : new ArrayList<>(group.values())) {
                style.attach(this.host, this.index);
            }
        }
    }

    /**
     * An existing group is merged key by key, and incoming styles replace same-named ones. A new
     * group stores the given map itself. A change is reported even when the arguments are
     * rejected.
     */
    public void putGroupStyles(String key, ConcurrentHashMap<String, Style> styles) {
        if (!TextUtils.isEmpty(key) && styles != null) {
            if (this.groupedStyles.get(key) != null) {
                ConcurrentHashMap<String, Style> exists = this.groupedStyles.get(key);
                for (String sk : ((AbstractMap<String, Style>) styles).keySet()) {
                    exists.put(sk, styles.get(sk));
                }
            } else {
                this.groupedStyles.put(key, styles);
            }
        }
        notifyChanged();
    }

    public void putStyle(String key, Style style) {
        if (!TextUtils.isEmpty(key) && style != null) {
            this.styles.put(key, style);
        }
        notifyChanged();
    }

    /**
     * Replaces the map without reporting a change; null clears the current map instead.
     */
    public void setStyles(ConcurrentHashMap<String, Style> styles) {
        if (styles == null) {
            this.styles.clear();
        } else {
            this.styles = styles;
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        if (this.movable != null) {
            json.put("mov", this.movable);
        }
        if (this.visible != null) {
            json.put("show", this.visible);
        }
        if (this.styles.size() != 0) {
            for (String key : ((AbstractMap<String, Style>) this.styles).keySet()) {
                json.put(key, this.styles.get(key).toJson());
            }
        }
        // Each group becomes a nested object, e.g. {"mov":true,"g":{"k":{...}}}.
        if (this.groupedStyles.size() != 0) {
            for (String key2 : ((AbstractMap<String, ConcurrentHashMap<String, Style>>) this.groupedStyles).keySet()) {
                json.put(key2, styleMapToJson(this.groupedStyles.get(key2)));
            }
        }
        return json;
    }
}
