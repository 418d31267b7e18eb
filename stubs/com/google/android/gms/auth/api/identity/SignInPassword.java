// Stand-in for Google Play services' auth.api.identity.SignInPassword (play-services-auth is served by no registry reachable here).
package com.google.android.gms.auth.api.identity;

/** A saved user id and password. */
public final class SignInPassword {
    private final String id;
    private final String password;

    public SignInPassword(String id, String password) {
        this.id = id;
        this.password = password;
    }

    public String getId() {
        return id;
    }

    public String getPassword() {
        return password;
    }
}
