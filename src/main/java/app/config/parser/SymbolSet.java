/*
 * Keeps two insertion-ordered string lists without duplicates, exchanges and commodities, plus an
 * inited flag and a status byte that are only set from outside. Callers add items, query
 * membership and log the whole state. reset empties both lists and clears inited but leaves status
 * unchanged.
 */
package app.config.parser;

import android.text.TextUtils;

import app.log.DebugLog;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class SymbolSet {

    /**
     * -1 logs as FF, since %X formats a negative byte as its unsigned value.
     */
    private byte status = -1;
    private ArrayList<String> exchanges = new ArrayList<String>();
    private ArrayList<String> commodities = new ArrayList<String>();
    private boolean inited = false;

    /**
     * Each item is followed by ", ", so [A, B] gives "A, B, ", and a null or empty list gives an
     * empty string.
     */
    private String joinList(ArrayList<String> list)
    {
        String str = "";
        if ((list != null) && (list.size() > 0))
        {
            for (String exchange : list)
            {
                str = str + exchange;
                str = str + ", ";
            }
        }
        return str;
    }

    public boolean isInited() {
        return inited;
    }

    public void reset() {
        exchanges.clear();
        commodities.clear();
        inited = false;
    }

    public void addCommodity(String instr) {
        if (true == TextUtils.isEmpty(instr))
        {
            return;
        }
        if (!commodities.contains(instr))
        {
            commodities.add(instr);
        }
    }

    /**
     * Merged lists keep first-seen order: [A, B] plus [B, C] becomes [A, B, C]. Unlike
     * addCommodity, empty strings are not filtered here.
     */
    public void addCommodities(ArrayList<String> instrToAdd)
    {
        if ((instrToAdd != null) && (instrToAdd.size() > 0))
        {
            ArrayList<String> old = new ArrayList<String>(commodities);
            commodities = null;
            old.addAll(instrToAdd);
            Set<String> unique = new LinkedHashSet<>(old);
            commodities = new ArrayList<String>(unique);
        }
    }

    public void addExchanges(ArrayList<String> exchangesToAdd)
    {
        if ((exchangesToAdd != null) && (exchangesToAdd.size() > 0))
        {
            // A new list replaces the field, so a list obtained earlier from getExchanges does not
            // show later additions.
            ArrayList<String> old = new ArrayList<String>(exchanges);
            exchanges = null;
            old.addAll(exchangesToAdd);
            Set<String> unique = new LinkedHashSet<>(old);
            exchanges = new ArrayList<String>(unique);
        }
    }

    public boolean hasCommodity(String instrument) {
        if(true == TextUtils.isEmpty(instrument))
        {
            return false;
        }
        return commodities.contains(instrument);
    }

    public boolean hasExchange(String exchange) {
        if(true == TextUtils.isEmpty(exchange))
        {
            return false;
        }
        return exchanges.contains(exchange);
    }

    /**
     * Returns the field itself, not a copy, so changes made through it alter this set.
     */
    public ArrayList<String> getExchanges() {
        return exchanges;
    }

    public void logState() {
        DebugLog.debug("RDLog",
                String.format("[%X]inited: %s, exchange size: %d, commodity size: %d ", status, inited, exchanges.size(), commodities.size()));
        DebugLog.debug("RDLog", "Exchanges : " + joinList(exchanges));
        DebugLog.debug("RDLog", "Commodity : " + joinList(commodities));
    }

    public void setInited(boolean inited) {
        this.inited = inited;
    }

    public void setStatus(byte status) {
        this.status = status;
    }
}
