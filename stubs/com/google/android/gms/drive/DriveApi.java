/* Stand-in for Google Drive (not served by any registry; the Drive service is not rebuilt): new contents are refused unless the client is connected. */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class DriveApi {
    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        boolean connected = client != null && client.isConnected();
        return new PendingResult<>(new DriveContentsResult(new Status(connected), connected ? new DriveContents() : null));
    }

    public CreateFileActivityBuilder newCreateFileActivityBuilder() {
        return new CreateFileActivityBuilder();
    }

    public static class DriveContentsResult {
        private final Status status;
        private final DriveContents contents;

        public DriveContentsResult(Status status, DriveContents contents) {
            this.status = status;
            this.contents = contents;
        }

        public Status getStatus() {
            return status;
        }

        public DriveContents getDriveContents() {
            return contents;
        }
    }
}
