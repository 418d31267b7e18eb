// Stand-in for Google Play services' common.api.CommonStatusCodes (play-services-base is served by no registry reachable here).
package com.google.android.gms.common.api;

/** Status codes the stand-ins answer with. */
public class CommonStatusCodes {
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int API_NOT_CONNECTED = 17;

    protected CommonStatusCodes() {
    }
}
