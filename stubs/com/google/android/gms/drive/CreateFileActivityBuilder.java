/* Stand-in for Google Drive (not served by any registry; the Drive service is not rebuilt): there is no file picker to open. */
package com.google.android.gms.drive;

import android.content.IntentSender;

import com.google.android.gms.common.api.GoogleApiClient;

public class CreateFileActivityBuilder {
    public CreateFileActivityBuilder setInitialMetadata(MetadataChangeSet metadata) {
        return this;
    }

    public CreateFileActivityBuilder setInitialDriveContents(DriveContents contents) {
        return this;
    }

    public IntentSender build(GoogleApiClient client) {
        throw new IllegalStateException("Google Drive is not available");
    }
}
