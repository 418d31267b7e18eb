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
    private static RequestBuilder instance;
    private String appId;
    private String appVersion;

    public RequestBuilder(String paramString1, String paramString2)
    {
        this.appId = paramString1;
        this.appVersion = paramString2;
    }

    public static RequestBuilder getInstance(String paramString1, String paramString2)
    {
        if (instance == null)
            instance = new RequestBuilder(paramString1, paramString2);
        DebugLog.debug("RDLog", String.format("APPID is %s ,Version is %s", new Object[] { paramString1, paramString2 }));
        return instance;
    }

    private String formatLastYear()
    {
        SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.TAIWAN);
        Calendar localCalendar = Calendar.getInstance();
        localCalendar.add(1, -1);
        return localSimpleDateFormat.format(Long.valueOf(localCalendar.getTimeInMillis()));
    }

    private String formatNow()
    {
        SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.TAIWAN);
        return localSimpleDateFormat.format(Long.valueOf(Calendar.getInstance().getTimeInMillis()));
    }

    // Upper-case hex MD5 of the string's low bytes, or "" for empty input
    private String md5Upper(String paramString)
    {
        if ((paramString != null) && (paramString.length() > 0))
        {
            MessageDigest localMessageDigest = null;
            try
            {
                localMessageDigest = MessageDigest.getInstance("MD5");
            }
            catch (Exception localException)
            {
                DebugLog.logException("RDLog", localException);
            }
            if (localMessageDigest == null)
                return "";
            char[] arrayOfChar = paramString.toCharArray();
            byte[] arrayOfByte1 = new byte[arrayOfChar.length];
            for (int i = 0; i < arrayOfChar.length; i++)
                arrayOfByte1[i] = ((byte)arrayOfChar[i]);
            byte[] arrayOfByte2 = localMessageDigest.digest(arrayOfByte1);
            StringBuffer localStringBuffer = new StringBuffer();
            for (int j = 0; j < arrayOfByte2.length; j++)
            {
                int k = 0xFF & arrayOfByte2[j];
                if (k < 16)
                    localStringBuffer.append("0");
                localStringBuffer.append(Integer.toHexString(k));
            }
            return localStringBuffer.toString().toUpperCase();
        }
        return "";
    }

    public JSONObject buildBaseJson(Context paramContext, BaseAppInfo paramBaseAppInfo, String paramString)
    {
        JSONObject localJSONObject1 = new JSONObject();
        String str = new DeviceTokenProvider().getAccount(paramContext, paramBaseAppInfo);
        try
        {
            localJSONObject1.put("AppId", this.appId);
            localJSONObject1.put("MachineNo", str);
            localJSONObject1.put("MessageID", paramString);
            return localJSONObject1;
        }
        catch (JSONException localJSONException)
        {
            DebugLog.logException("RDLog:", localJSONException);
            return null;
        }
    }

    public JSONObject buildMessageQuery(Context paramContext, BaseAppInfo paramBaseAppInfo, String paramString1, String paramString2, int paramInt1, int paramInt2)
    {
        JSONObject localJSONObject1 = new JSONObject();
        String str = new DeviceTokenProvider().getAccount(paramContext, paramBaseAppInfo);
        try
        {
            localJSONObject1.put("AppId", this.appId);
            localJSONObject1.put("MachineNo", str);
            if (!TextUtils.isEmpty(paramString2))
                localJSONObject1.put("ViaAccount", paramString2);
            localJSONObject1.put("MessageID", paramString1);
            if (paramInt2 > 0)
                localJSONObject1.put("MaxCount", paramInt2);
            localJSONObject1.put("BeginTime", formatLastYear());
            localJSONObject1.put("EndTime", formatNow());
            localJSONObject1.put("Dir", paramInt1);
            return localJSONObject1;
        }
        catch (JSONException localJSONException)
        {
            DebugLog.logException("RDLog:", localJSONException);
            return null;
        }
    }

    public JSONObject buildUniqueRequest(Context paramContext, BaseAppInfo paramBaseAppInfo, String paramString1, String paramString2)
    {
        JSONObject localJSONObject1 = new JSONObject();
        String str = paramBaseAppInfo.getAppGuid();
        try
        {
            localJSONObject1.put("UniqueId", ImUtils.chatUniqueId);
            localJSONObject1.put("AppId", this.appId);
            localJSONObject1.put("Guid", str);
            localJSONObject1.put("ToPhone", paramString1);
            localJSONObject1.put("ChatID", paramString2);
            return localJSONObject1;
        }
        catch (JSONException localJSONException)
        {
            DebugLog.logException("RDLog:", localJSONException);
            return null;
        }
    }

    public JSONObject buildAppUpdate(Context paramContext, BaseAppInfo paramBaseAppInfo, String paramString)
    {
        JSONObject localJSONObject1 = new JSONObject();
        String str = paramBaseAppInfo.getAppGuid();
        try
        {
            localJSONObject1.put("UniqueId", ImUtils.versionUniqueId);
            localJSONObject1.put("AppId", this.appId);
            if (!TextUtils.isEmpty(paramString))
                localJSONObject1.put("ToPhone", paramString);
            localJSONObject1.put("Guid", str);
            localJSONObject1.put("AppVersion", this.appVersion);
            return localJSONObject1;
        }
        catch (JSONException localJSONException)
        {
            DebugLog.logException("RDLog:", localJSONException);
            return null;
        }
    }

    public JSONObject buildStockQuery(String paramString1, String paramString2, String paramString3)
    {
        JSONObject localJSONObject1 = null;
        if (true == TextUtils.isEmpty(paramString1))
            return null;
        JSONObject localJSONObject2 = new JSONObject();
        try
        {
            localJSONObject2.put("Guid", paramString2);
            localJSONObject2.put("SayPhone", "_robot_stock");
            localJSONObject2.put("ToPhone", paramString1);
            localJSONObject2.put("AppId", this.appId);
            localJSONObject2.put("ChatID", paramString3);
            String str = StockLabels.getTaipeiDate();
            localJSONObject2.put("BeginTime", String.format("%s 00:00:00", new Object[] { str }));
            localJSONObject2.put("EndTime", String.format("%s 23:59:59", new Object[] { str }));
            localJSONObject2.put("ChatWay", "1");
            localJSONObject2.put("MaxCount", 1000);
            localJSONObject1 = localJSONObject2;
        }
        catch (JSONException localJSONException)
        {
            DebugLog.logException("RDLog", localJSONException);
        }
        return localJSONObject1;
    }

    public JSONObject buildUsersJson(ArrayList<SingleUsersInfo> paramArrayList)
    {
        JSONObject localJSONObject1 = new JSONObject();
        try
        {
            localJSONObject1.put("AppId", this.appId);
            localJSONObject1.put("HaveImg", "1");
            JSONArray localJSONArray = new JSONArray();
            Iterator localIterator = paramArrayList.iterator();
            while (localIterator.hasNext())
            {
                SingleUsersInfo localSingleUsersInfo = (SingleUsersInfo)localIterator.next();
                localJSONArray.put(localSingleUsersInfo.getJSONObject());
            }
            localJSONObject1.put("Users", localJSONArray);
            return localJSONObject1;
        }
        catch (JSONException localJSONException)
        {
            DebugLog.logException("RDLog:", localJSONException);
            return null;
        }
    }

    public JSONObject buildLoginJson(String paramString1, String paramString2, String paramString3)
    {
        JSONObject localJSONObject1 = null;
        if (true == TextUtils.isEmpty(paramString2))
            return null;
        JSONObject localJSONObject2 = new JSONObject();
        try
        {
            localJSONObject2.put("Account", paramString2);
            localJSONObject2.put("AppId", this.appId);
            localJSONObject2.put("Guid", paramString1);
            localJSONObject2.put("Token", paramString3);
            localJSONObject1 = localJSONObject2;
        }
        catch (JSONException localJSONException)
        {
            DebugLog.logException("RDLog", localJSONException);
        }
        return localJSONObject1;
    }

    public JSONObject buildSendMessage(int paramInt1, Context paramContext, BaseAppInfo paramBaseAppInfo, String paramString, int paramInt2)
    {
        JSONObject localJSONObject1 = null;
        if (true == TextUtils.isEmpty(paramString))
            return null;
        JSONObject localJSONObject2 = new JSONObject();
        String str1 = paramBaseAppInfo.getAppGuid();
        String str2;
        if (5000 == paramInt1)
            str2 = StockLabels.buildSetLabel(paramContext, paramBaseAppInfo.getQuoteServer().getConditionGroup().getConditions(), paramInt2);
        else if (5002 == paramInt1)
            str2 = StockLabels.joinSymbols(paramBaseAppInfo.getSymbolGroupFile().getNewsSymbols());
        else if (5001 == paramInt1)
            str2 = StockLabels.getQppSetName();
        else if (5003 == paramInt1)
            str2 = StockLabels.getPriceFilterLabel();
        else if (5004 == paramInt1)
            str2 = StockLabels.getNewsSetLabel();
        else
            str2 = "";
        try
        {
            localJSONObject2.put("SayPhone", paramString);
            localJSONObject2.put("Guid", str1);
            localJSONObject2.put("AppId", this.appId);
            localJSONObject2.put("ToPhone", "_robot_stock");
            localJSONObject2.put("Content", str2);
            localJSONObject2.put("UniqueId", String.valueOf(paramInt1));
            localJSONObject1 = localJSONObject2;
        }
        catch (JSONException localJSONException)
        {
            DebugLog.logException("RDLog", localJSONException);
        }
        return localJSONObject1;
    }

    public JSONObject buildRegisterJson(Context paramContext, BaseAppInfo paramBaseAppInfo, String paramString1, String paramString2)
    {
        JSONObject localJSONObject1 = null;
        if (true == TextUtils.isEmpty(paramString1))
            return null;
        DeviceTokenProvider localDeviceTokenProvider = new DeviceTokenProvider();
        JSONObject localJSONObject2 = new JSONObject();
        String str1 = localDeviceTokenProvider.getScreenType(paramContext);
        String str2 = DeviceInfo.getOsVersion();
        String str3 = localDeviceTokenProvider.getModel();
        String str4 = localDeviceTokenProvider.getBrand();
        String str5 = localDeviceTokenProvider.getAccount(paramContext, paramBaseAppInfo);
        String str6 = localDeviceTokenProvider.getPackageAccountKey(paramContext, paramBaseAppInfo);
        String str7 = String.format("%s_SYSTEX", new Object[] { paramString1 });
        try
        {
            localJSONObject2.put("Phone", paramString1);
            localJSONObject2.put("Token", paramString2);
            localJSONObject2.put("TradeMark", str4);
            localJSONObject2.put("AppId", this.appId);
            localJSONObject2.put("AppVersion", this.appVersion);
            localJSONObject2.put("ApKey", str6);
            localJSONObject2.put("DeviceVersion", str2);
            localJSONObject2.put("MachineNo", str5);
            localJSONObject2.put("Model", str1);
            localJSONObject2.put("CodeName", str3);
            localJSONObject2.put("Password", md5Upper(str7.toUpperCase()));
            localJSONObject1 = localJSONObject2;
        }
        catch (JSONException localJSONException)
        {
            DebugLog.logException("RDLog", localJSONException);
        }
        return localJSONObject1;
    }
}
