/* Stand-in for Google Drive (not served by any registry). */
package com.google.android.gms.drive;

public class MetadataChangeSet {
    private final String mimeType;
    private final String title;

    MetadataChangeSet(String mimeType, String title) {
        this.mimeType = mimeType;
        this.title = title;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getTitle() {
        return title;
    }

    public static class Builder {
        private String mimeType;
        private String title;

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(mimeType, title);
        }
    }
}
