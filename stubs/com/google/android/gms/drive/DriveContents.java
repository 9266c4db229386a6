/* Stand-in for Google Drive (not served by any registry): contents held in memory. */
package com.google.android.gms.drive;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public class DriveContents {
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();

    public OutputStream getOutputStream() {
        return data;
    }

    byte[] toByteArray() {
        return data.toByteArray();
    }
}
