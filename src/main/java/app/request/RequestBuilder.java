/*
 * Builds the JSON request bodies the app sends, using the appId and appVersion held by one shared
 * instance plus per-call values such as the device account, the app GUID and phone numbers.
 * Callers get the instance through getInstance and then call one build method per request. Each
 * build method fills a fresh JSONObject and returns null when a required field is empty or a put
 * throws JSONException. Device fields come from DeviceTokenProvider, and time windows come from
 * the local clock or from StockLabels' Taipei date. The Content text of robot requests is
 * assembled by StockLabels.
 */
package app.request;

import android.content.Context;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

import layout.DeviceTokenProvider;

import melreRen.tools.StringCloudMessage.response.UsersInfo.SingleUsersInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.constants.ImUtils;
import app.device.DeviceInfo;
import app.info.BaseAppInfo;
import app.log.DebugLog;

public class RequestBuilder
{
    /**
     * Created lazily by getInstance and never reset, so the appId and appVersion from the first
     * call stay in effect for the whole process.
     */
    private static RequestBuilder instance;
    private String appId;
    private String appVersion;

    public RequestBuilder(String appId, String appVersion)
    {
        this.appId = appId;
        this.appVersion = appVersion;
    }

    /**
     * Returns the shared builder and creates it only on the first call. Arguments passed on later
     * calls are only written to the debug log; they do not replace the stored values. There is no
     * synchronization around the null check.
     */
    public static RequestBuilder getInstance(String appId, String appVersion)
    {
        if (instance == null)
            instance = new RequestBuilder(appId, appVersion);
        DebugLog.debug("RDLog", String.format("APPID is %s ,Version is %s", new Object[] { appId, appVersion }));
        return instance;
    }

    /**
     * Gives the same clock time one calendar year back, in the device's default time zone. It
     * supplies BeginTime for buildMessageQuery.
     */
    private String formatLastYear()
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.TAIWAN);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -1);
        return dateFormat.format(Long.valueOf(calendar.getTimeInMillis()));
    }

    /**
     * Uses the same pattern as formatLastYear, so BeginTime and EndTime share one format.
     */
    private String formatNow()
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.TAIWAN);
        return dateFormat.format(Long.valueOf(Calendar.getInstance().getTimeInMillis()));
    }

    // Upper-case hex MD5 of the string's low bytes, or "" for empty input
    private String md5Upper(String text)
    {
        if ((text != null) && (text.length() > 0))
        {
            MessageDigest digest = null;
            try
            {
                digest = MessageDigest.getInstance("MD5");
            }
            catch (Exception e)
            {
                DebugLog.logException("RDLog", e);
            }
            if (digest == null)
                return "";
            // Each char is cast to a byte, which keeps only its low 8 bits, so for ASCII input the
            // bytes equal the ASCII encoding.
            char[] chars = text.toCharArray();
            byte[] bytes = new byte[chars.length];
            for (int i = 0; i < chars.length; i++)
                bytes[i] = ((byte)chars[i]);
            byte[] hash = digest.digest(bytes);
            StringBuffer hex = new StringBuffer();
            for (int j = 0; j < hash.length; j++)
            {
                // Masking with 0xFF maps the signed byte to 0..255. A leading zero is added below
                // 16, so every byte takes exactly two hex digits: 0x0A gives "0a", not "a". A
                // 16-byte digest therefore always yields 32 characters.
                int k = 0xFF & hash[j];
                if (k < 16)
                    hex.append("0");
                hex.append(Integer.toHexString(k));
            }
            return hex.toString().toUpperCase();
        }
        return "";
    }

    /**
     * Returns only the app id, the device account and the message id, or null if a put throws.
     */
    public JSONObject buildBaseJson(Context context, BaseAppInfo appInfo, String messageId)
    {
        JSONObject json = new JSONObject();
        String account = new DeviceTokenProvider().getAccount(context, appInfo);
        try
        {
            json.put("AppId", this.appId);
            json.put("MachineNo", account);
            json.put("MessageID", messageId);
            return json;
        }
        catch (JSONException e)
        {
            DebugLog.logException("RDLog:", e);
            return null;
        }
    }

    /**
     * Optional keys are omitted instead of sent empty: ViaAccount only when it is non-empty, and
     * MaxCount only when it is positive, so 0 or a negative value leaves it out. The time window
     * always runs from one year ago to now. The direction is sent in Dir unchanged.
     */
    public JSONObject buildMessageQuery(Context context, BaseAppInfo appInfo, String messageId, String viaAccount, int direction, int maxCount)
    {
        JSONObject json = new JSONObject();
        String account = new DeviceTokenProvider().getAccount(context, appInfo);
        try
        {
            json.put("AppId", this.appId);
            json.put("MachineNo", account);
            if (!TextUtils.isEmpty(viaAccount))
                json.put("ViaAccount", viaAccount);
            json.put("MessageID", messageId);
            if (maxCount > 0)
                json.put("MaxCount", maxCount);
            json.put("BeginTime", formatLastYear());
            json.put("EndTime", formatNow());
            json.put("Dir", direction);
            return json;
        }
        catch (JSONException e)
        {
            DebugLog.logException("RDLog:", e);
            return null;
        }
    }

    /**
     * Takes the GUID from appInfo, not the account from DeviceTokenProvider. UniqueId is whatever
     * ImUtils.chatUniqueId holds at call time.
     */
    public JSONObject buildUniqueRequest(Context context, BaseAppInfo appInfo, String toPhone, String chatId)
    {
        JSONObject json = new JSONObject();
        String guid = appInfo.getAppGuid();
        try
        {
            json.put("UniqueId", ImUtils.chatUniqueId);
            json.put("AppId", this.appId);
            json.put("Guid", guid);
            json.put("ToPhone", toPhone);
            json.put("ChatID", chatId);
            return json;
        }
        catch (JSONException e)
        {
            DebugLog.logException("RDLog:", e);
            return null;
        }
    }

    /**
     * Has the same shape as buildUniqueRequest, but is keyed by ImUtils.versionUniqueId and also
     * carries the stored appVersion. ToPhone is left out when it is empty.
     */
    public JSONObject buildAppUpdate(Context context, BaseAppInfo appInfo, String toPhone)
    {
        JSONObject json = new JSONObject();
        String guid = appInfo.getAppGuid();
        try
        {
            json.put("UniqueId", ImUtils.versionUniqueId);
            json.put("AppId", this.appId);
            if (!TextUtils.isEmpty(toPhone))
                json.put("ToPhone", toPhone);
            json.put("Guid", guid);
            json.put("AppVersion", this.appVersion);
            return json;
        }
        catch (JSONException e)
        {
            DebugLog.logException("RDLog:", e);
            return null;
        }
    }

    /**
     * Returns null when toPhone is empty, before any JSON is built. The window covers the whole
     * current Taipei calendar day, from 00:00:00 to 23:59:59 of the date StockLabels.getTaipeiDate
     * gives, capped at 1000 messages. Here the robot is SayPhone and the user is ToPhone, the
     * reverse of buildSendMessage.
     */
    public JSONObject buildStockQuery(String toPhone, String guid, String chatId)
    {
        JSONObject result = null;
        if (true == TextUtils.isEmpty(toPhone))
            return null;
        JSONObject json = new JSONObject();
        try
        {
            json.put("Guid", guid);
            json.put("SayPhone", "_robot_stock");
            json.put("ToPhone", toPhone);
            json.put("AppId", this.appId);
            json.put("ChatID", chatId);
            String date = StockLabels.getTaipeiDate();
            json.put("BeginTime", String.format("%s 00:00:00", new Object[] { date }));
            json.put("EndTime", String.format("%s 23:59:59", new Object[] { date }));
            json.put("ChatWay", "1");
            json.put("MaxCount", 1000);
            result = json;
        }
        catch (JSONException e)
        {
            DebugLog.logException("RDLog", e);
        }
        return result;
    }

    /**
     * users must not be null: only JSONException is caught, so a null list throws from iterator().
     * Each user's getJSONObject output becomes one array element, in list order. An empty list
     * yields an empty Users array.
     */
    public JSONObject buildUsersJson(ArrayList<SingleUsersInfo> users)
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("AppId", this.appId);
            json.put("HaveImg", "1");
            JSONArray userArray = new JSONArray();
            Iterator iterator = users.iterator();
            while (iterator.hasNext())
            {
                SingleUsersInfo user = (SingleUsersInfo)iterator.next();
                userArray.put(user.getJSONObject());
            }
            json.put("Users", userArray);
            return json;
        }
        catch (JSONException e)
        {
            DebugLog.logException("RDLog:", e);
            return null;
        }
    }

    /**
     * Returns null when account is empty. guid and token are put as given.
     */
    public JSONObject buildLoginJson(String guid, String account, String token)
    {
        JSONObject result = null;
        if (true == TextUtils.isEmpty(account))
            return null;
        JSONObject json = new JSONObject();
        try
        {
            json.put("Account", account);
            json.put("AppId", this.appId);
            json.put("Guid", guid);
            json.put("Token", token);
            result = json;
        }
        catch (JSONException e)
        {
            DebugLog.logException("RDLog", e);
        }
        return result;
    }

    /**
     * Returns null when sayPhone is empty. requestType selects the Content text and is also sent
     * as the UniqueId string; for example, 5002 sends the joined news symbols with UniqueId
     * "5002". Any unlisted type sends empty content.
     */
    public JSONObject buildSendMessage(int requestType, Context context, BaseAppInfo appInfo, String sayPhone, int digits)
    {
        JSONObject result = null;
        if (true == TextUtils.isEmpty(sayPhone))
            return null;
        JSONObject json = new JSONObject();
        String guid = appInfo.getAppGuid();
        String content;
        // Content is built before the try block, so exceptions from the StockLabels helpers or the
        // appInfo getters reach the caller uncaught.
        if (5000 == requestType)
            content = StockLabels.buildSetLabel(context, appInfo.getQuoteServer().getConditionGroup().getConditions(), digits);
        else if (5002 == requestType)
            content = StockLabels.joinSymbols(appInfo.getSymbolGroupFile().getNewsSymbols());
        else if (5001 == requestType)
            content = StockLabels.getQppSetName();
        else if (5003 == requestType)
            content = StockLabels.getPriceFilterLabel();
        else if (5004 == requestType)
            content = StockLabels.getNewsSetLabel();
        else
            content = "";
        try
        {
            json.put("SayPhone", sayPhone);
            json.put("Guid", guid);
            json.put("AppId", this.appId);
            json.put("ToPhone", "_robot_stock");
            json.put("Content", content);
            json.put("UniqueId", String.valueOf(requestType));
            result = json;
        }
        catch (JSONException e)
        {
            DebugLog.logException("RDLog", e);
        }
        return result;
    }

    /**
     * Returns null when phone is empty. Every device value is read before the try block, so a
     * failure in DeviceTokenProvider or DeviceInfo reaches the caller uncaught.
     */
    public JSONObject buildRegisterJson(Context context, BaseAppInfo appInfo, String phone, String token)
    {
        JSONObject result = null;
        if (true == TextUtils.isEmpty(phone))
            return null;
        DeviceTokenProvider tokenProvider = new DeviceTokenProvider();
        JSONObject json = new JSONObject();
        String screenType = tokenProvider.getScreenType(context);
        String osVersion = DeviceInfo.getOsVersion();
        String model = tokenProvider.getModel();
        String brand = tokenProvider.getBrand();
        String account = tokenProvider.getAccount(context, appInfo);
        String apKey = tokenProvider.getPackageAccountKey(context, appInfo);
        // The Password field is the phone plus a fixed suffix, upper-cased as a whole and then
        // hashed by md5Upper. The server-side value therefore depends on both the casing and the
        // suffix.
        String password = String.format("%s_SYSTEX", new Object[] { phone });
        try
        {
            json.put("Phone", phone);
            json.put("Token", token);
            json.put("TradeMark", brand);
            json.put("AppId", this.appId);
            json.put("AppVersion", this.appVersion);
            json.put("ApKey", apKey);
            json.put("DeviceVersion", osVersion);
            json.put("MachineNo", account);
            // Model receives the screen type and CodeName receives the device model, so these keys
            // do not match the getters that feed them.
            json.put("Model", screenType);
            json.put("CodeName", model);
            json.put("Password", md5Upper(password.toUpperCase()));
            result = json;
        }
        catch (JSONException e)
        {
            DebugLog.logException("RDLog", e);
        }
        return result;
    }
}
