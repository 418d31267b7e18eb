/*
 * Holds four speech preferences with their defaults and converts them to and from a flat
 * JSONObject. Both directions use the same key constants, so toJson output reads back through
 * fromJson. Both methods print a JSONException instead of throwing it.
 */
package settings;

import org.json.JSONException;
import org.json.JSONObject;

public class Settings2 {
    private static final String KEY_Speech_Voice_On = "KEY_Speech_Voice_On";
    private static final String KEY_Portfolio_Speech_Type = "KEY_Portfolio_Speech_Type";
    private static final String KEY_OverView_Speech_Type = "KEY_OverView_Speech_Type";
    private static final String KEY_Rate_Speech = "KEY_Rate_Speech";

    private boolean voiceOn = true;
    private int portfolioSpeechType = 0;
    private int overviewSpeechType = 0;
    private double rateSpeech = 1.0;

    public Settings2() {
    }

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            // If rateSpeech is NaN or infinite, its put, the last one, throws, and the object is
            // returned with only the other three keys.
            obj.put(KEY_Speech_Voice_On, voiceOn);
            obj.put(KEY_Portfolio_Speech_Type, portfolioSpeechType);
            obj.put(KEY_OverView_Speech_Type, overviewSpeechType);
            obj.put(KEY_Rate_Speech, rateSpeech);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;

    }

    public int getOverviewSpeechType() {
        return overviewSpeechType;
    }

    public int getPortfolioSpeechType() {
        return portfolioSpeechType;
    }

    public double getRateSpeech() {
        return rateSpeech;
    }

    public boolean isVoiceOn() {
        return voiceOn;
    }

    public void setOverviewSpeechType(int value) {
        overviewSpeechType = value;
    }

    public void setPortfolioSpeechType(int value) {
        portfolioSpeechType = value;
    }

    public void setRateSpeech(double value) {
        rateSpeech = value;
    }

    public void setVoiceOn(boolean value) {
        voiceOn = value;
    }


    public void fromJson(JSONObject obj) {
        // Keys are read in this order, and the first missing or mistyped one stops the rest. For
        // example, without KEY_Portfolio_Speech_Type, voiceOn is updated while both speech types
        // and rateSpeech keep their previous values.
        try {
            voiceOn = obj.getBoolean(KEY_Speech_Voice_On);
            portfolioSpeechType = obj.getInt(KEY_Portfolio_Speech_Type);
            overviewSpeechType = obj.getInt(KEY_OverView_Speech_Type);
            rateSpeech = obj.getDouble(KEY_Rate_Speech);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
