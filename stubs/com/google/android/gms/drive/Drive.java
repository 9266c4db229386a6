/* Stand-in for Google Drive (not served by any registry). */
package com.google.android.gms.drive;

public class Drive {
    public static final DriveApi DriveApi = new DriveApi();
}
