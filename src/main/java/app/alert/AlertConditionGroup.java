/*
 * Keeps an ordered, size-limited list of AlertCondition objects, built empty or from a JSON object
 * whose "Conditions" entry holds an array of condition objects. Every addition goes through
 * insertAt, which refuses it once the group is full or when an equal condition (per
 * AlertCondition.equals) is already present. replaceConditions swaps out the conditions of one
 * service and symbol. availableSlots counts room as if that swap were done. toJson writes the list
 * back under "Conditions".
 */
package app.alert;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.log.DebugLog;
import app.market.MarketCodes;

public class AlertConditionGroup {

	private ArrayList<AlertCondition> conditions = new ArrayList<AlertCondition>();

	/**
	 * Maximum number of conditions; -2 disables the limit.
	 */
	private int capacity = 0;

	/**
	 * Alert condition group constructor
	 */
	public AlertConditionGroup(final int capacity) {
        this.capacity = capacity;
	}

    public AlertConditionGroup(JSONObject jsonObject, final int capacity) {
        this.capacity = capacity;
        try {
            JSONArray jsonArray = new JSONArray(jsonObject.getString("Conditions"));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject conditionObject = jsonArray.getJSONObject(i);

                // Standardize service id.
                int serviceId = normalizeServiceId(conditionObject.optInt("ServiceID"));

                // Only conditions whose normalized service id is 122 or 16 are kept, under that id;
                // every other entry in the file is dropped.
                if (serviceId == 122 || serviceId == 16) {
                    AlertCondition condition = new AlertCondition(conditionObject);
                    condition.setServiceId((byte) serviceId);
                    add(condition);
                }
            }
        }
        catch (JSONException e)
        {
            // A JSON error ends the loop, and conditions added before it remain in the group.
            DebugLog.logException("RDLog:", e);
        }
	}

	/**
	 * Add a condition into group.
	 * 
	 * @return true:Success false:The group is full or the condition already exists
	 */
	public boolean add(AlertCondition myConditon)
	{
		return insertAt(conditions.size(), myConditon);
	}

	private boolean insertAt(int index, AlertCondition myConditon)
	{
		if (isFull())
			return false;

		if (contains(myConditon))
			return false;

		conditions.add(index, myConditon);
		return true;
	}

	public int availableSlots(byte ServiceId,String szSymbol) {
		if(null==conditions)
			return 0;
		
		// Counts free slots plus the slots held by the given service and symbol, since replacing
		// them frees those too. Capacity 100 with 40 stored, 5 of them for this symbol, gives 65.
		return capacity - conditions.size() + findConditions(ServiceId,szSymbol).size();
	}
	
	/**
	 * Find the conditions of a service and symbol.
	 */
	public ArrayList<AlertCondition> findConditions(byte ServiceId,String m_szSymbol) {

		ArrayList<AlertCondition> matchedConditions = new ArrayList<AlertCondition>();

		for (AlertCondition aCondition : conditions)
		{
			// Symbol ids match case-sensitively here, unlike AlertCondition.equals.
			if (aCondition.getServiceId()==ServiceId && aCondition.getSymbolId().equals(m_szSymbol))
				matchedConditions.add(aCondition);
		}

		return matchedConditions;
	}


	private int normalizeServiceId(int serviceId) {
        if (MarketCodes.isSupportedMarket((byte) serviceId)) {
            serviceId = MarketCodes.toStandardCode((byte) serviceId);
        }

        return serviceId;
	}
	/**
	 * Check if the conditions are full
	 */
	public boolean isFull() {

		// -2 means no limit.
		if(-2 == capacity)
			return false;
		
		// At exactly capacity the group counts as full, so capacity 0 rejects every addition.
		return conditions.size() >= capacity;
	}

	public boolean contains(AlertCondition myConditon) {
		return conditions.contains(myConditon);
	}

	/**
	 * Serialization group into JSON data
	 */
	JSONObject toJson() {
        JSONObject jsonObj = new JSONObject();
        try {
            final JSONArray jsonAlarmArray = new JSONArray();
            for (final AlertCondition condition : conditions) {
                jsonAlarmArray.put(condition.toJson());
            }
            jsonObj.put("Conditions", jsonAlarmArray);
            // Logs the whole serialized group at error level on each call.
            DebugLog.error("RDLog", jsonObj.toString());
        } catch (JSONException e) {
            DebugLog.logException("RDLog:", e);
        }
        return jsonObj;
	}
	
	

	/**
	 * The given list is stored itself, not copied, and bypasses the capacity and duplicate checks.
	 * Clearing first also empties any list returned earlier by getConditions.
	 */
	public void setConditions(ArrayList<AlertCondition> alarmOptions) {
		this.conditions.clear();
		this.conditions = alarmOptions;
	}

    public ArrayList<AlertCondition> getConditions() {
        return conditions;
    }

	public void replaceConditions(byte serviceId, String symbolId, ArrayList<AlertCondition> newConditions) {
		// Step 1: remove old conditions of {serviceId, symbolId}.
		ArrayList<AlertCondition> alertConditions = new ArrayList<>();
		// Kept conditions are copied into a new list rather than removed in place, so the loop
		// never changes the list it iterates.
		for (final AlertCondition condition : conditions) {
			if (condition.getServiceId() == serviceId && condition.getSymbolId().equals(symbolId)) {
				continue;
			}
			alertConditions.add(condition);
		}
		conditions = alertConditions;

		// With null new conditions the call only removes. New ones go through add, so any beyond
		// capacity, or equal to a kept condition, are dropped without notice.
		if (newConditions == null)
			return;

		// Step 2: add new conditions into group.
		for (final AlertCondition condition: newConditions)
			add(condition);
	}
}
