/*
 * Derives account identifiers for the device: the account from BaseAppInfo, or the Android ID when
 * none is given, plus keys built by passing it to DeviceInfo.md5.
 */
package layout;

import android.content.Context;

import app.device.DeviceInfo;
import app.info.BaseAppInfo;

public class DeviceTokenProvider extends DeviceInfo {

    public String getAccount(Context context, BaseAppInfo baseAppInfo) {
        String account;

        if (baseAppInfo != null) {
            account = baseAppInfo.getDeviceAccount();
        } else {
            account = DeviceInfo.getAndroidId(context);
        }
        return account;
    }

    public String getPackageAccountKey(Context context, BaseAppInfo baseAppInfo) {
        // The key input is the account followed by the app package name; a null account is
        // formatted as the text null.
        return DeviceInfo.md5(String.format("%s%s", getAccount(context, baseAppInfo),
                context.getApplicationContext().getPackageName()));
    }

    public String getHashedAccount(Context context, BaseAppInfo baseAppInfo) {
        String account = getAccount(context, baseAppInfo);
        return DeviceInfo.md5(account);
    }
}
