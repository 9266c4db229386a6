/* Stand-in for the old Dropbox "client2" SDK (not served by any registry): an OAuth1 access token and secret. */
package com.dropbox.client2.session;

public class AccessTokenPair {
    public final String key;
    public final String secret;

    public AccessTokenPair(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
