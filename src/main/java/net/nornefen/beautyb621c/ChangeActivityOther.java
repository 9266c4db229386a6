package net.nornefen.beautyb621c;

import android.graphics.Bitmap;

import com.bramerel.basic.BasicActivity;
import com.bramerel.basic.BitmapStore;

/**
 * The photo editor started for a result by the other modules: the edited image goes back in
 * BitmapStore.previewBitmap with RESULT_OK.
 */
public class ChangeActivityOther extends BasicActivity {

	@Override
	protected void onEditingDone(Bitmap result) {
		// Set before setResult and finish, so the caller can read it when it gets RESULT_OK.
		BitmapStore.previewBitmap = result;
		setResult(RESULT_OK);
		finish();
	}
}
