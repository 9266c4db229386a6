/*
 * Checks for three runtime permissions: read storage, camera and write storage. It returns true
 * only when the device is below API 23 or all three are already granted. Otherwise it starts a
 * request, either directly or after a yes/no dialog, and returns false right away. The user's
 * answer arrives later through the activity's permission-result callback with request code 123, so
 * callers must check again there rather than trust this return value.
 */
package net.nornefen.beautyb621c.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import net.nornefen.beautyb621c.R;

public class PermissionHelper {

    /**
     * context is used only for the grant checks. activity supplies the resources, the rationale
     * check, the dialog and the request. Passing isCancel as true skips the dialog and requests
     * directly.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean requestStoragePermissions(final Context context, final Activity activity, boolean isCancel) {
        String permissionMessage = activity.getResources().getString(R.string.permission_message);
        // Below API 23 permissions are granted at install time, so the method reports success
        // without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }

            // shouldShowRequestPermissionRationale is true for a permission the user denied
            // earlier without choosing not to be asked again. The dialog appears if any one of the
            // three is in that state.
            if ((ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                    || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)
                    || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    && !isCancel) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setCancelable(true);
                    // The later setCancelable call is the one that applies. The dialog cannot be
                    // closed with back or an outside tap, so the user must press yes or no.
                    builder.setCancelable(false);
                    builder.setMessage(permissionMessage+"?");
                    builder.setNegativeButton(R.string.no,
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        final DialogInterface dialog,
                                        final int id) {
                                    // Declining closes the calling activity.
                                    activity.finish();
                                }
                            });
                    builder.setPositiveButton(R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        final DialogInterface dialog,
                                        final int id) {
                                    // The same three permissions and the request code 123 are used
                                    // here as in the direct request below. Either path therefore
                                    // reaches the same result handler.
                                    ActivityCompat.requestPermissions(activity,
                                            new String[]{
                                                    Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            123);
                                }
                            });


                    final AlertDialog permissionDialog = builder.create();
                    permissionDialog.show();

            } else {
                // Prompt the user to grant the permissions

                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        123);

            }
            // A request or dialog is now pending and no grant is known yet, so false is returned.
            return false;
        } else {
            return true;
        }
    }
}
