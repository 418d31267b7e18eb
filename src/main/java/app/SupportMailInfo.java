/*
 * Prepares the recipients, subject and body of a customer-support email, all filled once in the
 * constructor. initFields first collects the login id, login type, app version, device maker and
 * model, OS release and connection type. It then takes recipients and subject from string
 * resources and writes the body as labelled lines followed by a blank line. The getters return
 * empty values instead of null, so callers can pass them on directly.
 */
package app;

import wellaBex.object.MLink.MLinkLogin.MLinkLoginReqEnumType;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.midero.wellaBex.R;

public class SupportMailInfo {
    private final Context context;

    /**
     * Null only until initFields runs in the constructor; the getters still guard against null.
     */
    private String[] recipients = null;
    private String subject = null;
    private String body = null;

    //=== 以下欄位供回報客服問題使用
    private String userId = "";
    /**
     * All of these are overwritten by collectDeviceInfo before the body is built; they exist only
     * to feed that text.
     */
    private String loginType = "";
    private String appVersion = "";
    private String manufacturer = "";
    private String deviceModel = "";
    private String osVersion = "";
    private String networkType = "";

    public SupportMailInfo(Context context) {
        this.context = context;

        initFields();
    }

    @NonNull
    public String getBody() {
        if(null != this.body) {
            return this.body;
        }
        return "";
    }

    @NonNull
    public String[] getRecipients() {
        if(null != this.recipients) {
            return this.recipients;
        }
        return new String[0];
    }

    @NonNull
    public String getSubject() {
        if(null != this.subject) {
            return this.subject;
        }
        return "";
    }

    private void collectDeviceInfo() {
        this.userId = AppSettings.getInstance2(context).getLoginId();
        this.loginType = getLoginTypeName();
        // Joins three resource strings with single spaces; the leading empty string makes the
        // whole expression a String concatenation from the start.
        this.appVersion = "" + context.getString(R.string.mbroker_app_name)
                        + " " + context.getString(R.string.mbroker_app_version_name)
                        + " " + context.getString(R.string.mbroker_app_develop_name);
        this.manufacturer = Build.MANUFACTURER;
        this.deviceModel = Build.MODEL;
        this.osVersion = "Android " + Build.VERSION.RELEASE;
        this.networkType = getNetworkTypeName();
    }

    private String getLoginTypeName() {
        String typeName = "";

        MLinkLoginReqEnumType.LOGIN loginType = AppSettings.getInstance2(context).getLoginType();
        // loginType must not be null, since switching on a null enum throws NullPointerException;
        // any constant not listed leaves the name empty.
        switch (loginType) {
            case Trial:
                typeName = "略過登入";
                break;
            case Iw_MoneyLink:
                typeName = "富聯網";
                break;
            case Iw_Google:
                typeName = "Google";
                break;
            case Iw_Facebook:
                typeName = "FB";
                break;
        }

        return typeName;
    }

    private String getNetworkTypeName() {
        String typeName = "";

        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == connectivityManager) {
            return typeName; //空字串
        }

        // Holds the active network, whatever its type; null means no active connection and yields
        // an empty string.
        NetworkInfo mWifi = connectivityManager.getActiveNetworkInfo();
        if(null == mWifi) {
            return typeName; //空字串
        }

        // 如果是 WIFI
        if (mWifi.getType() == ConnectivityManager.TYPE_WIFI) {
            typeName = "WIFI";
        }

        // 如果是行動數據(先檢查權限)
        else if (mWifi.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Only mobile connections reach the generation lookup; any other connection type falls
            // through with an empty string.
            TelephonyManager phoneManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            if(null == phoneManager) {
                return typeName; //空字串
            }

            // 檢查權限
            if (PackageManager.PERMISSION_GRANTED
                != ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                // The permission is checked first because getNetworkType needs READ_PHONE_STATE;
                // without it the label stays empty.
                return typeName; //空字串
            }
            int networkType = phoneManager.getNetworkType(); //↑READ_PHONE_STATE
            // Maps the radio type to a generation label; e.g. LTE gives 4G and HSPA gives 3G,
            // while a type not listed hits default and stays empty.
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    typeName = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    typeName = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    typeName = "4G";
                    break;
                case TelephonyManager.NETWORK_TYPE_NR:
                    typeName = "5G";
                    break;
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    typeName = "未知的網路";
                    break;
                default:
                    break;
            }
        }

        return typeName;
    }

    private void initFields() {
        // Must run first: the body below concatenates the fields it fills.
        collectDeviceInfo();

        this.recipients = new String[] { context.getString(R.string.mbkapp_string_email_contact_us_recipient) };
        this.subject = context.getString(R.string.mbkapp_string_email_contact_us_subject);

        // Each value follows its label on its own line; e.g. a Wi-Fi connection makes the last
        // line the connection label with WIFI, followed by a blank line.
        this.body = "(以下為系統自動帶入之資訊，請勿刪除)"
                + "\n登入ID：" + this.userId
                + "\n登入方式：" + this.loginType
                + "\n程式版本：" + this.appVersion
                + "\n裝置開發商：" + this.manufacturer
                + "\n裝置名稱：" + this.deviceModel
                + "\n作業系統：" + this.osVersion
                + "\n連線方式：" + this.networkType
                + "\n\n";
    }
}
