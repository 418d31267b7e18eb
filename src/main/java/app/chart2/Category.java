/*
 * Keeps one category's ordered function ids, an on/off state and its panels keyed by string, and
 * turns them into JSON. attach stores the host, the profile index and the sort comparator, then
 * passes host and index to every panel so later changes report against the right profile. Mutators
 * call ProfileStore.persistAndNotify with source code 2. A state change may still be saved but
 * does not notify observers.
 */
package app.chart2;

import android.text.TextUtils;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Category {
    private ConcurrentHashMap<String, Panel> panels = new ConcurrentHashMap<>();
    private ArrayList<Integer> functions = new ArrayList<>();
    private int state = 0;
    public Host host = null;
    public int index = 0;
    /**
     * While null, Collections.sort falls back to natural integer order.
     */
    private Comparator<Integer> comparator = null;

    private void notifyChanged(boolean isDataChange) {
        ProfileStore.getInstance().persistAndNotify(2, this.index, isDataChange);
    }

    public void addFunction(Integer function) {
        // A duplicate id is skipped, but a change is still reported.
        if (!this.functions.contains(function)) {
            this.functions.add(function);
        }
        notifyChanged(true);
    }

    public Panel getPanel(int fn) {
        return this.panels.get(String.valueOf(fn));
    }

    public int getState() {
        return this.state;
    }

    /**
     * Sorts the live list in place and returns it, so callers see and can modify the internal
     * list.
     */
    public ArrayList<Integer> getFunctions() {
        Collections.sort(this.functions, this.comparator);
        return this.functions;
    }

    /**
     * Unlike setFunctionsAndNotify, this reports no change; a null argument empties the current
     * list instead of replacing it.
     */
    public void setFunctions(ArrayList<Integer> functions) {
        if (functions == null) {
            this.functions.clear();
        } else {
            Collections.sort(this.functions, this.comparator);
            this.functions = functions;
        }
    }

    public void putPanel(String key, Panel panel) {
        if (!TextUtils.isEmpty(key) && panel != null) {
            panel.attach(this.host, this.index);
            this.panels.put(key, panel);
        }
    }

    public void attach(Host host, int index, Comparator<Integer> comparator) {
        this.host = host;
        this.index = index;
        this.comparator = comparator;
        // Walks a snapshot of the panels taken before the loop.
        for (Panel panel : new ArrayList<>(this.panels.values())) {
            panel.attach(this.host, this.index);
        }
    }

    public void setState(int state) {
        this.state = state;
        notifyChanged(false);
    }

    public void setFunctionsAndNotify(ArrayList<Integer> list) {
        if (list == null) {
            this.functions.clear();
        } else {
            Collections.sort(this.functions, this.comparator);
            this.functions = list;
        }
        notifyChanged(true);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        JSONArray arr = new JSONArray();
        Iterator<Integer> it = this.functions.iterator();
        while (it.hasNext()) {
            arr.put(it.next().intValue());
        }
        json.put("func", arr);
        json.put("on", this.state);
        // Each panel goes under its own key beside "func" and "on", e.g.
        // {"func":[3,1],"on":1,"5":{...}}.
        for (String key : ((AbstractMap<String, Panel>) this.panels).keySet()) {
            json.put(key, this.panels.get(key).toJson());
        }
        return json;
    }
}
