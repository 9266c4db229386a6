/*
 * Handles the end of editing when the editor was opened from home: writes the result as a JPEG
 * into a Temp folder named after the app on external storage, registers it with the media scanner
 * and opens FinalSaveActivity with its path. A failed write stops with a message, so no scan or
 * screen change follows.
 */
package net.nornefen.beautyb621c;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.widget.Toast;

import com.bramerel.basic.BasicActivity;

import net.nornefen.beautyb621c.collage.FinalSaveActivity;
import net.nornefen.beautyb621c.utils.BitmapSaver;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The photo editor started from home: the edited image is saved under
 * <external storage>/<app name>/Temp and shown in FinalSaveActivity, like the other modules do.
 */
public class ChangeActivity extends BasicActivity {

	@Override
	protected void onEditingDone(Bitmap result) {
		File savedDir = new File(Environment.getExternalStorageDirectory().toString() + "/"
				+ getResources().getString(R.string.app_name) + "/Temp");
		if (!savedDir.exists()) {
			savedDir.mkdirs();
		}
		// Names are timestamps to the second, formatted in the US locale so the digits stay ASCII;
		// two saves in the same second write to the same file.
		String filePath = savedDir.getAbsolutePath() + "/"
				+ new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US).format(new Date()) + ".jpg";
		if (!BitmapSaver.saveBitmap(filePath, result)) {
			Toast.makeText(this, "Could not save the picture", Toast.LENGTH_SHORT).show();
			return;
		}
		MediaScannerConnection.scanFile(this, new String[]{filePath}, null, null);
		Toast.makeText(this, "Picture Is Saved!", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(this, FinalSaveActivity.class);
		intent.putExtra("FILE_NAME", filePath);
		startActivity(intent);
	}
}
