/*
 * Stand-in for the old Dropbox "client2" SDK (not served by any registry). Sign-in is not rebuilt:
 * startOAuth2Authentication opens the local AuthActivity stand-in, which grants a local token.
 */
package com.dropbox.client2.android;

import android.content.Context;
import android.content.Intent;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;

public class AndroidAuthSession {
    private final AppKeyPair appKeyPair;
    private String oauth2AccessToken;
    private AccessTokenPair accessTokenPair;

    public AndroidAuthSession(AppKeyPair appKeyPair) {
        this.appKeyPair = appKeyPair;
    }

    public AppKeyPair getAppKeyPair() {
        return appKeyPair;
    }

    public void setOAuth2AccessToken(String token) {
        oauth2AccessToken = token;
    }

    public String getOAuth2AccessToken() {
        return oauth2AccessToken;
    }

    public void setAccessTokenPair(AccessTokenPair pair) {
        accessTokenPair = pair;
    }

    public AccessTokenPair getAccessTokenPair() {
        return accessTokenPair;
    }

    public boolean isLinked() {
        return oauth2AccessToken != null || accessTokenPair != null;
    }

    public void startOAuth2Authentication(Context context) {
        AuthActivity.result = null;
        Intent intent = new Intent(context, AuthActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public boolean authenticationSuccessful() {
        return AuthActivity.result != null;
    }

    public void finishAuthentication() throws IllegalStateException {
        if (AuthActivity.result == null) {
            throw new IllegalStateException("no authentication to finish");
        }
        oauth2AccessToken = AuthActivity.result;
        AuthActivity.result = null;
    }

    public void unlink() {
        oauth2AccessToken = null;
        accessTokenPair = null;
    }
}
