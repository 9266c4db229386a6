/* Stand-in for the old Dropbox "client2" SDK (not served by any registry): an app's key and secret. */
package com.dropbox.client2.session;

public class AppKeyPair {
    public final String key;
    public final String secret;

    public AppKeyPair(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
