/*
 * Uploads one file to Dropbox on a background thread. onPreExecute announces the start,
 * doInBackground streams the file with putFile and keeps any exception's message, and
 * onPostExecute reports success or that message, all as toasts on the given activity.
 */
package net.nornefen.beautyb621c.collage;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;

import java.io.File;
import java.io.FileInputStream;

/**
 * Uploads one file into a Dropbox folder off the UI thread, then tells the user how it went.
 */
public class DropboxUploadTask extends AsyncTask<Void, Long, Boolean> {
    private final FinalSaveActivity activity;
    private final DropboxAPI<AndroidAuthSession> api;
    private final String path;
    private final File file;
    private String error;

    public DropboxUploadTask(FinalSaveActivity activity, DropboxAPI<AndroidAuthSession> api, String path, File file) {
        this.activity = activity;
        this.api = api;
        this.path = path;
        this.file = file;
    }

    @Override
    protected void onPreExecute() {
        Toast.makeText(activity, "Uploading to Dropbox...", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                // path is joined to the file name with no separator added, so a folder path needs
                // its trailing slash, e.g. "/Photos/" + "a.jpg".
                api.putFile(path + file.getName(), in, file.length(), null, null);
            } finally {
                // Closed in finally so that the stream is released whether or not putFile throws.
                in.close();
            }
            return true;
        } catch (Exception e) {
            Log.e("Photo-Editor-Pro", "Dropbox upload failed", e);
            error = e.getMessage();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean uploaded) {
        if (uploaded) {
            Toast.makeText(activity, "Image successfully uploaded to Dropbox", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity, "Dropbox upload failed: " + error, Toast.LENGTH_LONG).show();
        }
    }
}
