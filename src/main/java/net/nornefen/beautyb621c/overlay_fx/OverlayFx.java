package net.nornefen.beautyb621c.overlay_fx;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.bramerel.basic.BasicActivity;
import com.bramerel.basic.BitmapStore;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.nornefen.beautyb621c.R;
import net.nornefen.beautyb621c.collage.FinalSaveActivity;
import net.nornefen.beautyb621c.utils.SharedState;

/**
 * The "Insta" overlays: the editor's overlay tool (OverlayView with the overlays of
 * OverlayAdapter) on the photo picked on the home screen (SharedState's first bitmap). Applying an
 * overlay saves the result to <ext>/<app_name>/Temp/yyyy_MM_dd_HH_mm_ss.png and opens
 * FinalSaveActivity with it.
 */
public class OverlayFx extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        BitmapStore.sourceBitmap = SharedState.getFirstBitmap();
        super.onCreate(savedInstanceState);
        if (!isFinishing()) {
            onCategorySelected("Overlays");
        }
    }

    /** The overlay tool's apply: the result is the finished picture. */
    @Override
    public void setBitmap(Bitmap bitmap) {
        super.setBitmap(bitmap);
        onEditingDone(bitmap);
    }

    @Override
    protected void onEditingDone(Bitmap result) {
        File albumFile = new File(Environment.getExternalStorageDirectory().toString() + "/"
                + getResources().getString(R.string.app_name) + "/" + "Temp");
        if (!albumFile.exists()) {
            albumFile.mkdirs();
        }
        String filePath = albumFile.getAbsolutePath() + "/"
                + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date()) + ".png";
        try (FileOutputStream out = new FileOutputStream(filePath)) {
            result.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Log.e("OverlayFx", "saving " + filePath, e);
            Toast.makeText(this, "Could not save the picture", Toast.LENGTH_SHORT).show();
            return;
        }
        MediaScannerConnection.scanFile(this, new String[]{filePath}, null, null);
        Intent intent = new Intent(this, FinalSaveActivity.class);
        intent.putExtra("FILE_NAME", filePath);
        startActivity(intent);
        finish();
    }

    /** Leaving the overlay tool leaves the screen. */
    @Override
    public void onBackPressed() {
        finish();
    }
}
