/*
 * Stand-in for Google Drive (not served by any registry; the Drive service is not rebuilt): the file
 * creator it opens is the local CreateFileActivity stand-in, which keeps the file on this machine.
 */
package com.google.android.gms.drive;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.common.api.GoogleApiClient;

public class CreateFileActivityBuilder {
    private MetadataChangeSet metadata;
    private DriveContents contents;

    public CreateFileActivityBuilder setInitialMetadata(MetadataChangeSet metadata) {
        this.metadata = metadata;
        return this;
    }

    public CreateFileActivityBuilder setInitialDriveContents(DriveContents contents) {
        this.contents = contents;
        return this;
    }

    public IntentSender build(GoogleApiClient client) {
        Intent intent = new Intent(client.getContext(), CreateFileActivity.class)
                .putExtra(CreateFileActivity.EXTRA_TITLE, metadata.getTitle())
                .putExtra(CreateFileActivity.EXTRA_CONTENTS, contents.toByteArray());
        return PendingIntent.getActivity(client.getContext(), 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT).getIntentSender();
    }
}
