// Stand-in for Google Play services' auth.api.credentials.IdToken (play-services-auth is served by no registry reachable here).
package com.google.android.gms.auth.api.credentials;

/** An id token and the account type it was issued for. */
public final class IdToken {
    private final String accountType;
    private final String idToken;

    public IdToken(String accountType, String idToken) {
        this.accountType = accountType;
        this.idToken = idToken;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getIdToken() {
        return idToken;
    }
}
