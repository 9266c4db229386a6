/* Stand-in for Google Play services (not served by any registry): names an API for GoogleApiClient.Builder. */
package com.google.android.gms.common.api;

public final class Api {
}
