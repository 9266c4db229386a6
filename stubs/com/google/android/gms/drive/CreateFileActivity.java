/*
 * Stand-in for Google Drive's file creator (the Drive service is not rebuilt): it stores the file in a
 * local folder (system property "drive.standin.dir", by default <java.io.tmpdir>/drive-standin) under
 * its title and answers RESULT_OK, as the creator does once the user has saved.
 */
package com.google.android.gms.drive;

import android.app.Activity;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CreateFileActivity extends Activity {
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_CONTENTS = "contents";

    public static File getLocalRoot() {
        String dir = System.getProperty("drive.standin.dir");
        return dir != null ? new File(dir) : new File(System.getProperty("java.io.tmpdir"), "drive-standin");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File root = getLocalRoot();
        root.mkdirs();
        // A file with the same title is overwritten here; Drive keeps files with equal titles side
        // by side.
        try (FileOutputStream out = new FileOutputStream(new File(root, getIntent().getStringExtra(EXTRA_TITLE)))) {
            out.write(getIntent().getByteArrayExtra(EXTRA_CONTENTS));
            setResult(RESULT_OK);
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
