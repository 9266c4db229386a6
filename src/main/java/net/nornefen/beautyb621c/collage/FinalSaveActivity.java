/*
 * Shows a finished image whose path arrives in the "FILE_NAME" intent extra, and offers actions on
 * it: save a PNG copy to external storage, share a JPEG through MediaStore, set it as wallpaper,
 * upload the file to Dropbox, rate the app, and push it to Google Drive. The bitmap decoded once
 * in onCreate is the shared state that the wallpaper, share, save and Drive paths all read.
 * Dropbox tokens persist in the "prefs" SharedPreferences: restoreSession loads them when the
 * session is built, and saveSession writes them after OAuth completes in onResume. The Google API
 * client is built in the first onResume, connected on every resume and disconnected on pause, and
 * each successful connection runs saveToGoogleDrive.
 */
package net.nornefen.beautyb621c.collage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.CreateFileActivityBuilder;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.nornefen.beautyb621c.Controller;
import net.nornefen.beautyb621c.MainActivityFragment;
import net.nornefen.beautyb621c.R;

/**
 * Receives GoogleApiClient connection callbacks and view clicks; onClick dispatches on the clicked
 * view's id.
 */
public class FinalSaveActivity extends Activity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {
    /**
     * API wrapper around dropboxSession; onResume re-reads its session to detect a completed OAuth
     * flow.
     */
    DropboxAPI<AndroidAuthSession> dropboxManager;
    /**
     * Path read from the "FILE_NAME" extra in onCreate, and also written to saved state under
     * "mCameraFileName".
     */
    String fileName;
    /**
     * App-wide "MyPref" store; onCreate sets its "key_purchase" flag to true through prefsEditor.
     */
    SharedPreferences myPrefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Decoded once in onCreate and left null if decoding fails; the wallpaper, share, save and
     * Drive paths all read this field.
     */
    private Bitmap bitmap;
    ImageView savedImageView;
    /**
     * Delays the wallpaper success toast and the dismissal of its dialog.
     */
    private Handler handler;
    /**
     * Progress dialog for the wallpaper action only; SaveImageTask keeps its own dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * File built from fileName; this file is what gets uploaded to Dropbox.
     */
    File file;
    AndroidAuthSession dropboxSession;
    // whether the user wants to share or not
    private boolean shareRequested = false;
    /**
     * Starts false on every creation and is set true only in onResume after OAuth finishes. A
     * Dropbox tap therefore starts OAuth even when restoreSession already loaded stored tokens.
     */
    private boolean dropboxAuthenticated;
    /**
     * Built lazily in onResume so the same client is reused across pause/resume cycles.
     */
    private GoogleApiClient apiClient;
    private FirebaseAnalytics analytics;

    public FinalSaveActivity() {
    }

    /**
     * Loads stored Dropbox credentials into the session. If either value is missing or empty, the
     * session is left unauthenticated.
     */
    private void restoreSession(AndroidAuthSession session) {

        SharedPreferences prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        String storedKey = prefs.getString("ACCESS_KEY", null);
        String storedSecret = prefs.getString("ACCESS_SECRET", null);
        if (storedKey != null && storedSecret != null && storedKey.length() != 0 && storedSecret.length() != 0) {
            // The marker "oauth2:" in the key slot means the secret slot holds an OAuth2 token;
            // any other key is treated as half of an OAuth1 key/secret pair.
            if (storedKey.equals("oauth2:")) {
                session.setOAuth2AccessToken(storedSecret);

            } else {
                session.setAccessTokenPair(new AccessTokenPair(storedKey, storedSecret));
            }
        }
    }

    /**
     * Mirror of restoreSession: an OAuth2 token is preferred and stored with the "oauth2:" marker,
     * otherwise the OAuth1 pair is stored, and if the session has neither, nothing is written.
     * commit() writes synchronously.
     */
    private void saveSession(AndroidAuthSession session) {

        String oauth2AccessToken = session.getOAuth2AccessToken();
        if (oauth2AccessToken != null) {
            SharedPreferences prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("ACCESS_KEY", "oauth2:");
            edit.putString("ACCESS_SECRET", oauth2AccessToken);
            edit.commit();
            return;
        } else {

            AccessTokenPair tokenPair = session.getAccessTokenPair();
            if (tokenPair != null) {
                SharedPreferences prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("ACCESS_KEY", tokenPair.key);
                edit.putString("ACCESS_SECRET", tokenPair.secret);
                edit.commit();
            }
        }
    }

    /**
     * Shortcut to set up a Dropbox session
     */
    private AndroidAuthSession createDropboxSession() {
        // App key pair used to authenticate with Dropbox
        AppKeyPair appKeys = new AppKeyPair("YOUR_APP_KEY", "YOUR_APP_SECRET");
        AndroidAuthSession session = new AndroidAuthSession(appKeys);
        // Restoring before returning lets the DropboxAPI built in onCreate start out with any
        // stored tokens.
        restoreSession(session);
        return session;
    }

    /**
     * Shortcut to show quick toast message
     */
    private void showToast(String msg) {
        Toast error = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        error.show();
    }

    /**
     * Shortcut to updating media file to current state
     */
    private void scanMediaFile(String path) {

        // Called from SaveImageTask's background thread after a successful PNG write, so the new
        // file becomes visible in media listings.
        Log.i("LOG_TAG", "updateMedia: " + path);
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{path}, null, null);
    }

    /**
     * Shortcut to upload our private File to selected dropbox account
     */
    private void uploadToDropbox() {
        // Called from onResume right after OAuth completes, so an upload starts on return from
        // authentication. It does the same work as the authenticated dropbox_iv branch and targets
        // the "/Photo Editor Pro/" folder.
        if (dropboxAuthenticated) {
            if (file != null) {
                new DropboxUploadTask(this, dropboxManager, "/Photo Editor Pro/", file).execute();
            } else {
                Log.w("Photo-Editor-Pro", "Unknown Activity Result from mediaImport");
            }
        }
    }

    /**
     * Closes the activity when the Dropbox callback scheme is not registered in the manifest
     */
    private void checkDropboxScheme() {
        // Builds a VIEW intent using the Dropbox callback scheme. If no activity resolves it,
        // OAuth could not return here, so the screen shows a toast and closes. finish() only
        // schedules closing, so onCreate continues after this call.
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        testIntent.setData(Uri.parse("db-YOUR_APP_KEY" + "://" + 1 + "/test"));
        if (getPackageManager().queryIntentActivities(testIntent, 0).size() == 0) {
            showToast("URL scheme in your app's manifest is not set up correctly. You should have a com.dropbox.client2.android.AuthActivity with the scheme: "
                    + "db-YOUR_APP_KEY");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 comes from the Drive create-file picker started in saveToGoogleDrive.
        // Other codes, including 3 from a connection resolution, are ignored here.
        if (requestCode == 2 && resultCode == RESULT_OK) {

            Log.i("Photo-Editor-Pro", "Image successfully saved.");
            //Processing result after sending image to the google Drive
            Toast.makeText(getApplicationContext(), "Image Successfully Uploaded", Toast.LENGTH_SHORT).show();
        }
    }

    /***
     *Back Button Pressed handler
     */
    @Override
    public void onBackPressed() {

        // Back asks for confirmation. "No" only dismisses the dialog, while "Yes" unlinks Dropbox
        // and returns to the main screen.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // Setting Dialog Icon
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        // Setting Dialog Message
        alertDialogBuilder.setMessage(getResources().getString(R.string.duwte));
        // Setting Positive "Yes" Button
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Unlink clears the in-memory session; nothing here removes the tokens
                        // stored in "prefs", so restoreSession can load them again on the next
                        // creation.
                        dropboxSession.unlink();
                        // CLEAR_TOP drops activities above an existing main-screen instance
                        // instead of stacking a new one on top.
                        startActivity(new Intent(getApplicationContext(), MainActivityFragment.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                });

        // Setting Negative "NO" Button
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.no),
                null);

        // Showing Alert Message
        alertDialogBuilder.show();

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.dropbox_iv:
                // Without authentication, the tap only starts OAuth; the actual upload happens in
                // onResume through uploadToDropbox once the user returns.
                if (dropboxAuthenticated) {
                    if (file != null) {
                        new DropboxUploadTask(FinalSaveActivity.this, dropboxManager, "/Photo Editor Pro/", file).execute();
                    } else {
                        Log.w("Photo-Editor-Pro", "Unknown Activity Result from mediaImport");
                    }
                } else {
                    dropboxManager.getSession().startOAuth2Authentication(FinalSaveActivity.this);
                }
                break;
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.wall_iv:
                // setBitmap runs synchronously on the UI thread with a mutable ARGB_8888 copy. The
                // dialog is dismissed after a fixed 2000 ms delay that does not depend on how long
                // setBitmap took.
                WallpaperManager myWallpaperManager = WallpaperManager
                        .getInstance(getApplicationContext());
                try {
                    progressDialog = ProgressDialog.show(FinalSaveActivity.this, "Please wait", "Setting as a wallpaper...", false);
                    if (bitmap != null) {
                        myWallpaperManager.setBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, true));
                    }
                    handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Wallpaper has been set successfully...", Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        }
                    }, 2000);

                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.rate_iv:

                String appName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                            + appName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("http://play.google.com/store/apps/details?id=" + appName)));
                }
                break;
            case R.id.save_iv:

                // The task's constructor shows its progress dialog on the UI thread before
                // execute() starts the background write.
                new SaveImageTask().execute();

                break;
            case R.id.share_iv:
                // The image is written as JPEG at quality 100 into a new MediaStore row, and that
                // row's Uri is attached as EXTRA_STREAM. The text extra carries a store link built
                // from the package name.
                shareRequested = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");
                share.putExtra(Intent.EXTRA_TEXT, "I love " + getApplicationContext().getString(R.string.app_name) + " App. Try it \n https://play.google.com/store/apps/details?id=" + getPackageName());

                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, "title");
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                try {
                    OutputStream outstream = getContentResolver().openOutputStream(uri);
                    // An immutable ARGB_8888 copy is compressed, so the shared bitmap field is
                    // only read here.
                    Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                    copy.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
                    outstream.close();
                } catch (Exception e) {
                    System.err.println(e.toString());
                }
                share.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(share, "Share Image"));
                // Shared here: a later save does not share again.
                shareRequested = false;

                break;
            default:
                break;
        }
    }

    /**
     * Order matters: the Dropbox session and API are created before checkDropboxScheme and before
     * any click can use dropboxManager. The image is then loaded, a media scan is requested for
     * it, and "key_purchase" is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        dropboxSession = createDropboxSession();
        dropboxManager = new DropboxAPI<>(dropboxSession);


        setContentView(R.layout.save_activitynew);
        myPrefs = this.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);

        myPrefs.getBoolean("key_purchase", false);
        prefsEditor = myPrefs.edit();

        checkDropboxScheme();


        ConstraintLayout leftLayout = (ConstraintLayout) findViewById(R.id.leftLayout);

        // A missing extras bundle or FILE_NAME lands in the catch block, which logs the error and
        // leaves bitmap null.
        try {
            Intent mIntent = getIntent();
            Bundle mBundle = mIntent.getExtras();
            fileName = mBundle.getString("FILE_NAME");
            file = new File(fileName);
            BitmapFactory.Options simpleoptions = new BitmapFactory.Options();

            bitmap = BitmapFactory.decodeFile(
                    file.getAbsolutePath(), simpleoptions);
            BitmapFactory.decodeFile(file.getAbsolutePath(),
                    simpleoptions);
        } catch (Exception e) {

            e.printStackTrace();
        }
        // ask the media scanner to refresh the file's entry

        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, FileProvider.getUriForFile(this, this.getString(R.string.file_provider_authority), file)));
        // Set to true on every creation of this screen.
        prefsEditor.putBoolean("key_purchase", true);
        prefsEditor.commit();
        AnimationUtils.loadAnimation(this, R.anim.shake);

        savedImageView = (ImageView) findViewById(R.id.iv_saved);

        TextView mTextView = (TextView) findViewById(R.id.mTextView);
        TextView recommend = (TextView) findViewById(R.id.recommend);

        savedImageView.setImageBitmap(bitmap);
        // Get tracker.

        Tracker t = ((Controller) getApplication()).getTracker(Controller.TrackerType.APP_TRACKER);
        // Set screen name.

        t.enableAdvertisingIdCollection(true);
        t.setScreenName("Save Page Screen");
        // Send a screen view.

        t.send(new HitBuilders.ScreenViewBuilder().build());
        // Firebase counterpart of the screen view, logged as a "select_content" event with the
        // screen name as item name.
        analytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Save Page Screen");
        analytics.logEvent("select_content", bundle);
    }

    @Override
    protected void onPause() {

        // Disconnect from API onPause()
        if (apiClient != null) {
            // Disconnecting here and reconnecting in onResume means every return to this screen,
            // including from the Drive picker, triggers onConnected and saveToGoogleDrive again.
            apiClient.disconnect();
        }
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(this).addApi(Drive.API).addScope(Drive.SCOPE_FILE)
                    .addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
        }
        apiClient.connect();

        // authenticationSuccessful() is true when the user is returning from the Dropbox OAuth
        // activity; finishAuthentication() then completes the token exchange. An
        // IllegalStateException from that exchange is reported with a toast.
        dropboxSession = dropboxManager.getSession();
        // Check if we are already authenticated (i.e. we are returning from oauth)
        if (dropboxSession.authenticationSuccessful()) {
            try {
                dropboxSession.finishAuthentication();

                // Mark the session as authenticated
                dropboxAuthenticated = true;
                saveSession(dropboxSession);
                // If an image is waiting, upload it now
                uploadToDropbox();
            } catch (IllegalStateException e) {
                showToast("Couldn't authenticate with Dropbox:" + e.getLocalizedMessage());
                Log.i("Photo-Editor-Pro", "Error authenticating", e);
            }
        }
    }

    /**
     * With no resolution, Play services shows its own error dialog. Otherwise the resolution
     * activity is started with request code 3; the client reconnects in onResume once that
     * activity returns.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        if (!connectionResult.hasResolution()) {
            GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), this, 0).show();
            return;
        }
        try {
            connectionResult.startResolutionForResult(this, 3);
        } catch (IntentSender.SendIntentException e) {
            Log.e("Photo-Editor-Pro", "Exception while starting resolution activity", e);
        }
    }

    /**
     * Opens the store page of the lite package using the same market-then-web fallback as rate_iv.
     */
    public void bannerClick(View v) {
        final String appPackageName = "net.nornefen.beautyb621clite"; // package name of the lite app
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id="
                            + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + appPackageName)));
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i("Photo-Editor-Pro", "GoogleApiClient connection suspended");

    }

    @Override
    public void onConnected(Bundle connectionHint) {

        Log.i("Photo-Editor-Pro", "API client connected.");
        saveToGoogleDrive();
    }

    /**
     * onCreate reads the path from the launching intent, not from this saved entry.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("mCameraFileName", fileName);

        super.onSaveInstanceState(outState);
    }

    /**
     * Saves image to the Google Drive
     */
    private void saveToGoogleDrive() {

        Log.e("Tag", "");
        //We are going to create a new contents

        Log.i("Photo-Editor-Pro", "Creating new contents.");
        // Captures the bitmap as it is now into a final local so the asynchronous callback can use
        // it.
        final Bitmap image = bitmap;
        Drive.DriveApi
                .newDriveContents(apiClient).setResultCallback(new ResultCallback<DriveApi.DriveContentsResult>() {
            @Override
            public void onResult(
                    DriveApi.DriveContentsResult result) {

                // On failure the callback only logs, and no picker is shown.
                if (!result.getStatus().isSuccess()) {
                    Log.i("Photo-Editor-Pro", "Failed to create new contents.");
                    return;
                }
                Log.i("Photo-Editor-Pro", "New contents created.");
                // Get an output stream for the contents.
                OutputStream outputStream = result.getDriveContents().getOutputStream();
                // Write the bitmap data from it.
                ByteArrayOutputStream bitmapStream = new ByteArrayOutputStream();
                // The image is compressed fully into memory first, then written to the Drive
                // stream in a single write call.
                image.compress(Bitmap.CompressFormat.PNG, 100, bitmapStream);
                try {
                    outputStream.write(bitmapStream.toByteArray());
                } catch (IOException e1) {
                    Log.i("Photo-Editor-Pro", "Unable to write file contents.");
                }
                // Create the initial metadata - MIME type and title.
                MetadataChangeSet.Builder metadataBuilder = new MetadataChangeSet.Builder();
                metadataBuilder.setMimeType("image/jpeg");
                metadataBuilder.setTitle(generateFileName());
                MetadataChangeSet metadataChangeSet = metadataBuilder.build();
                // Build the file creator from the metadata and the written contents.
                CreateFileActivityBuilder fileBuilder = Drive.DriveApi.newCreateFileActivityBuilder();
                fileBuilder.setInitialMetadata(metadataChangeSet);
                fileBuilder.setInitialDriveContents(result.getDriveContents());
                // The picker must be built with the connected client, which is why this whole path
                // runs from onConnected.
                IntentSender intentSender = fileBuilder.build(apiClient);
                // Start the picker to save the file; its result comes back to onActivityResult with request code 2.
                try {
                    startIntentSenderForResult(intentSender, 2, null, 0, 0, 0);
                } catch (IntentSender.SendIntentException e) {
                    Log.i("Photo-Editor-Pro", "Failed to launch file chooser.");
                }
            }
        });
    }

    /**
     * Generates file name for the image to be saved onGoogleDrive, based on the current timeStamp
     *
     * @return file name
     */
    public String generateFileName() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        Date date = new Date();
        String timeStamp = formatter.format(date);
        return timeStamp + ".jpeg";
    }

    /**
     * Runs in order: the constructor on the UI thread shows a dialog, onPreExecute copies the
     * bitmap, doInBackground writes the PNG and scans it, and onPostExecute dismisses the dialog
     * and reports the outcome.
     */
    class SaveImageTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;
        /**
         * Taken in onPreExecute on the UI thread; the background write reads only this copy, not
         * the shared field.
         */
        Bitmap bitmapCopy = null;
        /**
         * Holds the written file's path, or null after any failure; onPostExecute branches on it.
         */
        String savedPath = null;

        SaveImageTask() {
            progressDialog = ProgressDialog.show(FinalSaveActivity.this, getString(R.string.saving_title), getString(R.string.saving_to_sd), true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Target folder is named after app_name under the external storage root; the result of
            // mkdirs is not checked.
            File myDir = new File(Environment.getExternalStorageDirectory().toString() + "/" +
                    getResources().getString(R.string.app_name));
            if (!myDir.exists()) {
                myDir.mkdirs();
            }
            try {
                // Timestamped name with one-second resolution; a second save in the same second
                // opens the same path, and FileOutputStream overwrites it.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
                Date date = new Date();
                String timeStamp = formatter.format(date);
                savedPath = myDir.getAbsolutePath()
                        + "/" + timeStamp + ".png";
            } catch (Exception e) {

            }
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(savedPath);

                // If the bitmap copy failed, bitmapCopy is null; the resulting exception is caught
                // below and clears savedPath. compress returning false also clears it.
                if (bitmapCopy.compress(Bitmap.CompressFormat.PNG, 100, out))
                    scanMediaFile(savedPath);
                else
                    savedPath = null;

            } catch (Exception e) {
                e.printStackTrace();
                savedPath = null;
            } finally {
                try {
                    // out is still null when opening the stream threw; catching Throwable also
                    // absorbs that NullPointerException.
                    out.close();
                } catch (Throwable ignore) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // A write that failed leaves savedPath null: the user is told so, and nothing is shared.
            if (savedPath == null) {
                showToast("Failed to create the file");
                return;
            }
            Toast.makeText(getApplicationContext(), "Saved in Gallery", Toast.LENGTH_SHORT).show();
            // Flag is cleared before sharing so a later save does not share again. The file is
            // exposed through the FileProvider authority with a read grant for the receiving app.
            if (shareRequested) {
                shareRequested = false;
                Uri uri = FileProvider.getUriForFile(FinalSaveActivity.this, getString(R.string.file_provider_authority), new File(savedPath));

                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.setType("image/*");
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, "Share Image"));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // A failed copy only logs, leaving bitmapCopy null for doInBackground to hit.
                bitmapCopy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            } catch (Exception er) {
                er.printStackTrace();
            }
        }
    }
}
