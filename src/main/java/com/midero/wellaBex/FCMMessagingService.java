/*
 * Receives Firebase Cloud Messaging pushes and turns each data payload into a NotifyItem. If
 * PushManager is enabled and has a callback, the item goes to that callback; otherwise a system
 * notification is posted whose tap opens a screen chosen by notify type. parseNotifyItem reads the
 * "alert" text and the JSON "ext" field, whose nested "UD" command sets the type (7 to 11), the
 * title and the ids. buildLaunchIntent maps that type to an activity, or to this app's launcher
 * entry when PushManager is disabled. AppSettings holds the shared state: the badge, the push
 * token and a rising notification number. onNewToken stores each new token and passes it to
 * PushManager.
 */
package com.midero.wellaBex;

import wellaBex.activity.Alert.AlertDailyMsg.AlertBulletStoryActivity;
import wellaBex.activity.Alert.AlertNews.NewAlertNewsStoryActivity;
import wellaBex.activity.IM.ImMessageTalk.ImMessageTalkActivity;
import wellaBex.activity.Main.MainActivity;
import wellaBex.activity.Start.RestartActivity;
import wellaBex.activity.StockOverview.StockOverviewActivity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.AppSettings;
import app.constants.ImUtils;
import app.log.DebugLog;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import melreRen.tools.StringCloudMessage.response.UsersInfo.SingleUsersInfo;
import melreRen.ui.component.NotifyItem;
import melreRen.ui.component.NotifyItemAlert;

import org.json.JSONObject;

public class FCMMessagingService extends FirebaseMessagingService {

    /**
     * Parses the payload, stores the badge and builds the launch intent, then either hands the
     * item to PushManager's callback or posts a system notification; a null intent ends handling
     * with neither.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        if(remoteMessage != null) {

            Map<String, String> data = remoteMessage.getData();
            NotifyItem notifyItem =  parseNotifyItem(data, remoteMessage.getNotification());

            // The badge travels as a data field; a message without one passes null to setBadge.
            AppSettings.getInstance2(FCMMessagingService.this).setBadge(data.get("badge"));

            // This bundle is used only by the callback path below; the notification path carries
            // the item inside the launch intent instead.
            Bundle extras = new Bundle();
            extras.putSerializable("NotifyItem", notifyItem);

            if(notifyItem == null) {

                DebugLog.debug("RDLog", "notifiItem is null");

            } else {

                // 產生顯示訊息所需intent
                Intent notificationIntent = buildLaunchIntent(FCMMessagingService.this, notifyItem);

                if (null == notificationIntent) {

                    DebugLog.debug("RDLog", "intent is null");

                } else {

                    // The test reduces to enabled with a callback set; when disabled, or enabled
                    // without a callback, control goes to the system notification branch.
                    if (PushManager.getInstance(FCMMessagingService.this).getEnabled() && (!PushManager.getInstance(FCMMessagingService.this).getEnabled() || PushManager.getInstance(FCMMessagingService.this).getNotifyCallback() != null)) {

                        if (PushManager.getInstance(FCMMessagingService.this).getNotifyCallback() != null) {

                            // For types 7 and 9, content of exactly two lines is split into title
                            // and body, e.g. "T\nB" gives title T and body B; content of one line
                            // or of three lines is left whole.
                            if(notifyItem.m_nNotifyType == 7 || notifyItem.m_nNotifyType == 9) {
                                DebugLog.debug("RDLog", "" + notifyItem.m_strContent);
                                String[] alertContent = notifyItem.m_strContent.split("\\n");
                                if (alertContent.length == 2) {
                                    notifyItem.m_strTitle = alertContent[0];
                                    notifyItem.m_strContent = alertContent[1];
                                }
                            }
                            // The callback receives both the bundle and the item, after any title
                            // split above.
                            PushManager.getInstance(FCMMessagingService.this).getNotifyCallback().onNotifyClick(extras, notifyItem);
                        }

                    } else {

                        DebugLog.info("RDTest", "[GCMIntentService][onMessage]  AppisAlive == false");

                        Context oContext = getApplicationContext();

                        if( oContext == null ) {

                            DebugLog.error("RDLOG", "[GCMIntentService][onMessage] oAppContext NULL");

                        } else {

                            // 產生唯一識別的遞增的訊息編號
                            final int snGcm = AppSettings.getInstance2(FCMMessagingService.this).getSnGcm();

                            // FLAG_IMMUTABLE exists from API 23, hence the version check;
                            // FLAG_ONE_SHOT lets the intent fire once, and FLAG_UPDATE_CURRENT
                            // refreshes the extras of a matching pending intent with the same
                            // request code.
                            int intentFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                    ? PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                                    : PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT;
                            // The analytics push helper is told of the getActivity call with the
                            // same arguments before it runs and of its result afterwards.
                            PushAutoTrackHelper.hookIntentGetActivity(oContext, snGcm, notificationIntent, intentFlag);
                            PendingIntent contentIntent = PendingIntent.getActivity(oContext, snGcm, notificationIntent, intentFlag);
                            PushAutoTrackHelper.hookPendingIntentGetActivity(contentIntent, oContext, snGcm, notificationIntent, intentFlag);

                            // The builder below posts to channel "channel_push", which must match
                            // the channel created for API 26 and above; its title is the item's
                            // title for type 10 and the app name for every other type.
                            NotificationManager mNotificationMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                            // setSmallIcon 設置之圖片透明圖層會被改為白色
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(FCMMessagingService.this, "channel_push")
                                    .setAutoCancel(true)
                                    .setContentTitle( 10 == notifyItem.m_nNotifyType ? notifyItem.m_strTitle : getResources().getString(R.string.mbroker_app_name) )
                                    .setContentText(notifyItem.m_strContent)
                                    // 放置在通知最左側的大圖示
                                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.mbkapp_icon))
                                    // 如果沒有設定notification bar icon, 則看起來會空空的
                                    .setSmallIcon( getNotificationIconId() )
                                    .setDefaults(Notification.DEFAULT_ALL);

                            // Notification channels exist from API 26; this step runs before each
                            // notify, so the channel exists when the notification is posted.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                CharSequence name = "訊息";
                                String description = getResources().getString(R.string.mbroker_app_name);
                                // IMPORTANCE_HIGH lets notifications on this channel make sound
                                // and appear as heads-up.
                                NotificationChannel mChannel = new NotificationChannel("channel_push", name, NotificationManager.IMPORTANCE_HIGH);
                                mChannel.setDescription(description);
                                mChannel.enableLights(true);
                                mChannel.enableVibration(true);
                                mNotificationMgr.createNotificationChannel(mChannel);
                            }

                            // The expanded view shows the full content, with the same title rule
                            // as the collapsed view.
                            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                            bigTextStyle.setBigContentTitle( 10 == notifyItem.m_nNotifyType ? notifyItem.m_strTitle : getResources().getString(R.string.mbroker_app_name) );
                            bigTextStyle.bigText(notifyItem.m_strContent);

                            builder.setStyle(bigTextStyle);
                            builder.setContentIntent(contentIntent);
                            Notification notify = builder.build();
                            mNotificationMgr.notify(snGcm, notify);
                            // The tracking helper is told of the posted notification under the
                            // same id.
                            PushAutoTrackHelper.onNotify(mNotificationMgr, snGcm, notify);

                            // 遞增通知訊息編號
                            AppSettings.getInstance2(FCMMessagingService.this).setSnGcm(snGcm + 1);
                        }
                    }
                }
            }
        }

    }

    /**
     * Saves the refreshed token in AppSettings, then passes it to PushManager with this service as
     * context.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.e("RDLog", "Token received");
        AppSettings.getInstance2(FCMMessagingService.this).setPushToken(s);
        PushManager.getInstance(FCMMessagingService.this).dispatchAccount( FCMMessagingService.this, s);
    }

    /**
     * When PushManager is enabled, picks the target activity from m_nNotifyType; when it is
     * disabled, starts from this app's launcher entry with RestartActivity as the class. Returns
     * null only when a class lookup throws ClassNotFoundException. Otherwise the chosen class, the
     * NotifyItem and the AppRunning flag are set on the intent at the end.
     */
    private Intent buildLaunchIntent(Context context, NotifyItem notifyItem) {

        Intent intent = new Intent();
        Bundle extras = new Bundle();
        Class<?> oClass = null;
        DebugLog.debug("RDLog", "" + context.getPackageName());

        try {

            if (PushManager.getInstance(context).getEnabled()) {

                DebugLog.debug("RDLog", "app 已經開啟");

                switch (notifyItem.m_nNotifyType) {

                    case 10: {

                        // Class.forName on the class's own name resolves the same activity; a
                        // failure is caught below and yields null.
                        oClass = Class.forName(ImMessageTalkActivity.class.getName());
                        intent.setClass(context, oClass);
                        // CLEAR_TOP closes activities stacked above an existing chat screen in its
                        // task instead of adding another one above them.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The entry-point extra is 1 here and 7 for type 7 alerts; Target carries
                        // the ID read from ext.
                        intent.putExtra("啟始進入點", 1);
                        intent.putExtra("Target", notifyItem.getID());


                    }
                    break;
                    case 9: {

                        oClass = Class.forName(AlertBulletStoryActivity.class.getName());
                        intent.setClass(context, oClass);

                        // For type 9, m_strExt holds the MI value from ext, which is passed on as
                        // the message id when it is not empty.
                        if (!TextUtils.isEmpty(notifyItem.m_strExt)) {
                            intent.putExtra("KEY_MessageID", notifyItem.m_strExt);
                        }

                        // CODE_201 messages carry their function number; SYMBOL_GROUP_KEY messages
                        // switch the target to MainActivity, and the final setClass uses that
                        // changed class.
                        if (notifyItem.getCMD().equals(ImUtils.CODE_201)) {

                            intent.putExtra("KEY_FunctionNo", notifyItem.getFunNo());

                        } else if (notifyItem.getCMD().equals(ImUtils.SYMBOL_GROUP_KEY)) {

                            oClass = Class.forName(MainActivity.class.getName());
                            intent.putExtra("KEY_MessageID", notifyItem.m_strExt);
                            intent.setClass(context, oClass);
                        }

                        // CI : Chat ID 的縮寫
                        if (!TextUtils.isEmpty(notifyItem.getCI())) {
                            intent.putExtra("KEY_ContentType", "KEY_PersonalMessage");
                            intent.putExtra("KEY_ChatID", notifyItem.getCI());
                        }
                    }
                    break;
                    // Type 11 opens MainActivity; its function number reaches that activity only
                    // inside the NotifyItem extra.
                    case 11: {

                        oClass = Class.forName(MainActivity.class.getName());
                        intent.setClass(context, oClass);
                    }
                    break;
                    // No setClass is called here; the class is applied at the end. NotifyItemAlert
                    // derives the symbol's service id, symbol id and alert count from the item.
                    case 7: {

                        NotifyItemAlert alertItem = new NotifyItemAlert(notifyItem);
                        oClass = Class.forName(StockOverviewActivity.class.getName());
                        intent.putExtra("啟始進入點", 7);
                        intent.putExtra("當前商品ServiceID", alertItem.m_SymbolObj.getServiceId());
                        intent.putExtra("當前商品SymbolID", alertItem.m_SymbolObj.getSymbolId());
                        intent.putExtra("價量警示次數", alertItem.m_iAlertCount);
                    }
                    break;
                    case 8: {

                        oClass = Class.forName(NewAlertNewsStoryActivity.class.getName());
                        intent.setClass(context, oClass);
                    }
                    break;
                    // Any other type value opens MainActivity through the final setClass.
                    default: {

                        oClass = Class.forName(MainActivity.class.getName());

                    }
                    break;
                }

            } else {

                // With PushManager disabled the target class is RestartActivity. The intent is
                // then replaced by a launcher query, and the final setClass puts RestartActivity
                // back as its component.
                oClass = Class.forName(RestartActivity.class.getName());
                intent.setClass(context, oClass);

                DebugLog.debug("RDLog", "APP 未開啟");

                intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                // 根據指定條件取得符合 Intent 的 ResolveInfo
                List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(intent, 0);

                Intent startIntent;
                // Takes the first entry whose package equals this app's package, ignoring case,
                // and builds a NEW_TASK launcher intent for it; with no match, the query intent
                // flagged NO_ANIMATION is kept.
                for (ResolveInfo info : resolveInfos) {
                    boolean isMatched = info.activityInfo.packageName.equalsIgnoreCase(getAppPackageName());
                    if (isMatched) {
                        startIntent = new Intent(Intent.ACTION_MAIN);
                        startIntent.setComponent(new ComponentName(getAppPackageName(), info.activityInfo.name));
                        startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent = startIntent;
                        break;
                    }
                }
            }
        }
        catch(ClassNotFoundException e) {

            DebugLog.logException("RDLog", e);
            oClass = null;
        }

        if (null == oClass)
            return null;

        // setClass overrides any component set earlier. In the disabled path, the launcher
        // activity found above is replaced by RestartActivity, while that intent's action,
        // category and flags stay.
        intent.setClass(context, oClass);
        extras.putSerializable("NotifyItem", notifyItem);
        intent.putExtras(extras);
        // AppRunning is PushManager's enabled state, read again at this point.
        intent.putExtra("AppRunning", PushManager.getInstance(context).getEnabled());

        return intent;
    }

    /**
     * Builds a NotifyItem from the data map and the optional notification part. The result is
     * never null: any exception is logged, and the item is returned with whatever fields were set
     * before it.
     */
    private NotifyItem parseNotifyItem(Map<String, String> parmData, RemoteMessage.Notification oBody)
    {
        NotifyItem notifyItem = new NotifyItem();
        Map<String, String> data = new HashMap<String, String>();

        try {
            String notifyContent    = "";
            String strExt           = "";

            data.clear();

            // GCM 訊息取得個別關鍵值
            if(parmData != null) {

                // alert supplies the content, which types 7 and 10 may later replace or split.
                if( parmData.containsKey( "alert" ) )
                {
                    notifyContent = parmData.get("alert");

                    DebugLog.info("RDLog", "AA alert=" + notifyContent);

                    notifyItem.m_strContent = notifyContent;
                }

                // "ext" : { "GT":GT, "ID",ID, "MI":MI }
                if( parmData.containsKey( "ext" ) )
                {
                    JSONObject Json;

                    // Quotes around embedded objects are dropped, so a nested object sent as text,
                    // e.g. "UD":"{...}", becomes "UD":{...} and parses as JSON.
                    strExt = parmData.get("ext").replaceAll("\"\\{","{").replaceAll("\\}\"","}");

                    DebugLog.info("RDLog", "AA strExt=" + strExt);

                    // The whole cleaned ext string is kept first; the type 9 paths below overwrite
                    // it with the MI value.
                    notifyItem.m_strExt = strExt;

                    // An empty ext skips parsing and leaves only m_strExt set.
                    if( strExt != null &&  strExt.length() > 0 ) {

                        Json = new JSONObject(strExt);
                        // optString gives an empty string for a missing key, so these ids are
                        // empty rather than null.
                        notifyItem.setGT(Json.optString("GT"));
                        notifyItem.setID(Json.optString("ID"));
                        notifyItem.setCI(Json.optString("CI"));
                        notifyItem.setMI(Json.optString("MI"));

                        // A present, non-null UD selects a command type; otherwise the sender ID
                        // decides below.
                        if(Json.has("UD") && !Json.isNull("UD")) {

                            String strUD = Json.getString("UD");

                            if(strUD != null &&  strUD.length() > 0) {

                                JSONObject udJson = new JSONObject(strUD);
                                // cmd stays empty when missing, so no branch matches and the type
                                // stays as the item was created.
                                String cmd = "";

                                if(udJson.has("cmd") && !udJson.isNull("cmd")) {

                                    cmd = udJson.getString("cmd");
                                }

                                // Each known command maps to a type: CODE_1000 to 7, CODE_2000 to
                                // 8, CODE_100 to 10, CODE_200 to 11, and both CODE_201 and
                                // SYMBOL_GROUP_KEY to 9.
                                if(true == cmd.equals(ImUtils.CODE_1000)) {

                                    // Alert motion
                                    notifyItem.m_nNotifyType = 7;
                                    notifyItem.m_strTitle = "價量警示通知";

                                    // For this alert type, the notification body replaces the
                                    // alert text as content when a notification part is present.
                                    if( oBody != null ) {
                                        notifyItem.m_strContent = oBody.getBody();
                                    }

                                } else if(true == cmd.equals(ImUtils.CODE_2000)) {

                                    // Alert news story
                                    notifyItem.m_nNotifyType = 8;
                                    notifyItem.m_strTitle = "推播新聞";

                                } else if(true == cmd.equals(ImUtils.CODE_100)) {

                                    // Chat
                                    notifyItem.m_nNotifyType = 10;
                                    // Chat content of exactly two lines splits into sender and
                                    // text: "X\nhi" gives title X and content hi.
                                    String[] contentText = notifyItem.m_strContent.split("\\n");
                                    if (contentText.length == 2) {
                                        notifyItem.m_strTitle = contentText[0];
                                        notifyItem.m_strContent = contentText[1];
                                    }

                                } else if(true == cmd.equals(ImUtils.CODE_200)) {

                                    // Type 11 keeps the function number, which is empty when the
                                    // key is missing or JSON null.
                                    notifyItem.m_nNotifyType = 11;
                                    String functionNo = "";
                                    if(udJson.has("functionNo") && !udJson.isNull("functionNo")) {

                                        functionNo = udJson.getString("functionNo");
                                    }
                                    notifyItem.setFunNo(functionNo);

                                } else if(true == cmd.equals(ImUtils.CODE_201)) {

                                    // Alert daily message
                                    notifyItem.m_nNotifyType = 9;
                                    // 以原始代號取得使用者暱稱
                                    String userParam = Json.optString("ID");
                                    // 判斷 userParam 是否有暱稱資料，有暱稱則顯示暱稱
                                    LinkedHashMap<String, SingleUsersInfo> usersInfo = AppSettings.getInstance2(getBaseContext()).getUsersInfo();
                                    if (usersInfo != null && usersInfo.containsKey(userParam)) {
                                        String name = usersInfo.get(userParam).m_strNickname;
                                        if (!TextUtils.isEmpty(name)) {
                                            notifyItem.m_strTitle = name;
                                        }
                                    }
                                    String functionNo = "";
                                    if(udJson.has("functionNo") && !udJson.isNull("functionNo")) {

                                        functionNo = udJson.getString("functionNo");
                                    }
                                    // CMD marks this item as CODE_201, so buildLaunchIntent adds
                                    // the function number; m_strExt becomes the MI value, which
                                    // buildLaunchIntent passes on as the message id.
                                    notifyItem.setCMD(ImUtils.CODE_201);
                                    notifyItem.setFunNo(functionNo);
                                    notifyItem.m_strExt = Json.optString("MI");


                                } else if (true == cmd.equals(ImUtils.SYMBOL_GROUP_KEY)) {

                                    // Custom content routing
                                    notifyItem.setIsContentRoute(udJson.optBoolean("contentRoute", false));
                                    notifyItem.setCMD(ImUtils.SYMBOL_GROUP_KEY);
                                    notifyItem.m_nNotifyType = 9;

                                    notifyItem.m_strExt = Json.optString("MI");
                                }

                            }
                        } else {

                            // Without UD, a non-empty sender other than _robot_stock makes a type
                            // 9 item, titled with the sender's nickname when one is stored; a
                            // robot or empty sender leaves the type as created.
                            String SenderID = Json.optString("ID");

                            if(!TextUtils.isEmpty(SenderID) && !SenderID.equals("_robot_stock")) {

                                notifyItem.m_nNotifyType = 9;
                                // 判斷發送者是否有暱稱資料，有暱稱則顯示暱稱
                                LinkedHashMap<String, SingleUsersInfo> usersInfo = AppSettings.getInstance2(getBaseContext()).getUsersInfo();
                                if (usersInfo != null && usersInfo.containsKey(SenderID)) {
                                    String name = usersInfo.get(SenderID).m_strNickname;
                                    if (!TextUtils.isEmpty(name)) {
                                        notifyItem.m_strTitle = name;
                                    }
                                }

                                notifyItem.m_strExt = Json.optString("MI");
                            }
                        }
                    }
                }
            }
        }
        catch(Exception exception) {

            DebugLog.logException("RDLog", exception);
        }

        return notifyItem;
    }

    private int getNotificationIconId() {
        return R.drawable.mbroker_app_notification;
    }

    /**
     * Package name matched against launcher entries in buildLaunchIntent.
     */
    private String getAppPackageName() {
        return "com.midero.wellaBex";
    }

}
