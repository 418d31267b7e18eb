/*
 * Answers package and permission questions against a Context, mostly by calling that Context's
 * PackageManager. The methods share only the Context and keep no state, and each one fetches the
 * PackageManager again. NameNotFoundException from a lookup is passed to the caller unchanged.
 * Instant-app status of the process itself is delegated to the cached InstantAppChecker.
 */
package app.permission;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Process;

import com.google.errorprone.annotations.ResultIgnorabilityUnspecified;

import compat.BuildVersion;

import util.Pair;

public class PackagePermissionChecker {
    protected final Context context;

    public PackagePermissionChecker(Context context) {
        this.context = context;
    }

    /**
     * Checks both the Binder caller and this process. The result is
     * PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
     */
    public int checkSelfPermission(String permission) {
        return this.context.checkCallingOrSelfPermission(permission);
    }

    @ResultIgnorabilityUnspecified
    public int checkPermission2(String permission2, String packageName) {
        return this.context.getPackageManager().checkPermission(permission2, packageName);
    }

    @ResultIgnorabilityUnspecified
    public ApplicationInfo getApplicationInfo2(String packageName, int flags) throws NameNotFoundException {
        return this.context.getPackageManager().getApplicationInfo(packageName, flags);
    }

    /**
     * Looks up ApplicationInfo with flags 0 and then asks for its label. A missing package throws
     * NameNotFoundException.
     */
    public CharSequence getApplicationLabel2(String packageName) throws NameNotFoundException {
        return this.context.getPackageManager().getApplicationLabel(this.context.getPackageManager().getApplicationInfo(packageName, 0));
    }

    @ResultIgnorabilityUnspecified
    public Pair<CharSequence, Drawable> getApplicationLabelAndIcon(String packageName) throws NameNotFoundException {
        ApplicationInfo applicationInfo = this.context.getPackageManager().getApplicationInfo(packageName, 0);
        return Pair.create(this.context.getPackageManager().getApplicationLabel(applicationInfo), this.context.getPackageManager().getApplicationIcon(applicationInfo));
    }

    @ResultIgnorabilityUnspecified
    public PackageInfo getPackageInfo2(String packageName, int flags) throws NameNotFoundException {
        return this.context.getPackageManager().getPackageInfo(packageName, flags);
    }

    /**
     * When the Binder caller is this same process, the cached self-check is used. Otherwise, on O
     * and later, the caller's uid is resolved to a package name and PackageManager is asked about
     * that name. A null name or an older platform gives false.
     */
    public boolean isCallerInstantApp() {
        String instantAppPackageName;
        if (Binder.getCallingUid() == Process.myUid()) {
            return InstantAppChecker.isInstantApp2(this.context);
        }
        if (BuildVersion.isAtLeastO() && (instantAppPackageName = this.context.getPackageManager().getNameForUid(Binder.getCallingUid())) != null) {
            return this.context.getPackageManager().isInstantApp(instantAppPackageName);
        }

        return false;
    }

    @TargetApi(19)
    public final boolean isPackageOfUid(int uid, String packageName) {
        if (BuildVersion.isAtLeastKitKat()) {
            try {
                AppOpsManager appOpsManager = (AppOpsManager) this.context.getSystemService("appops");
                if (appOpsManager == null) {
                    throw new NullPointerException("context.getSystemService(Context.APP_OPS_SERVICE) is null");
                }
                appOpsManager.checkPackage(uid, packageName);
                return true;
            } catch (SecurityException ignored) {
                return false;
            }
        }

        String[] packagesForUid = this.context.getPackageManager().getPackagesForUid(uid);
        if (packageName != null && packagesForUid != null) {
            for (int i = 0; i < packagesForUid.length; i++) {
                if (packageName.equals(packagesForUid[i])) {
                    return true;
                }
            }
        }

        return false;
    }

}
