/* Stand-in for Google Play services (not served by any registry). */
package com.google.android.gms.common.api;

public class Status {
    private final boolean success;

    /**
     * Play services builds a Status from a status code; this one keeps only the success flag.
     */
    public Status(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
