/* Stand-in for Google Play services (not served by any registry): names an OAuth scope. */
package com.google.android.gms.common.api;

public final class Scope {
    private final String uri;

    public Scope(String uri) {
        // No check here; Play services' Scope refuses a null or empty uri.
        this.uri = uri;
    }

    public String getScopeUri() {
        return uri;
    }
}
