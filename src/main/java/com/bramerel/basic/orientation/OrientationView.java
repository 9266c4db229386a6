/*
 * Lets the user rotate an image in 90-degree steps and flip it horizontally or vertically. The
 * current transform is held in targetView's rotation and scale, not in the bitmap. After each
 * button press, renderTransform rebuilds the shown image from the untouched source bitmap using
 * that state, so repeated presses never resample an already transformed image. The apply button
 * passes the transformed copy to the hosting BasicActivity, so the context must be that activity.
 * setBitmap must run before any button is pressed.
 */
package com.bramerel.basic.orientation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bramerel.basic.BasicActivity;
import com.bramerel.basic.IdRes;
import com.bramerel.basic.LayoutRes;

public class OrientationView extends FrameLayout {
    private final Context context;
    private Bitmap bitmap;
    private Matrix matrix = new Matrix();
    private ImageView imageView;
    private View targetView;

    public OrientationView(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(LayoutRes.b_layout_orientation, this, true);
        this.context = context;
        Activity activity = (Activity) context;
        setupControls();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupControls() {
        ProgressBar progressBar = findViewById(IdRes.progress_bar);
        targetView = findViewById(IdRes.view_value);
        imageView = findViewById(IdRes.iv_user);

        ImageView applyButton = findViewById(IdRes.iv_apply);
        ImageView rotateLeft = findViewById(IdRes.iv_left);
        ImageView rotateRight = findViewById(IdRes.iv_right);
        ImageView flipHorizontal = findViewById(IdRes.iv_horizontal);
        ImageView flipVertical = findViewById(IdRes.iv_vertical);

        applyButton.setOnClickListener(v -> ((BasicActivity) context).setBitmap(exportBitmap()));
        rotateLeft.setOnClickListener(v -> {
            // Rotation keeps adding up without wrapping. For example, four left presses give -360,
            // which postRotate treats the same as 0.
            targetView.setRotation(targetView.getRotation() - 90);
            imageView.setImageBitmap(renderTransform());
        });
        rotateRight.setOnClickListener(v -> {
            targetView.setRotation(targetView.getRotation() + 90);
            imageView.setImageBitmap(renderTransform());
        });
        flipHorizontal.setOnClickListener(v -> {
            // Multiplying the scale by -1 toggles the mirror, so a second press restores the
            // original.
            targetView.setScaleX(targetView.getScaleX() * -1);
            imageView.setImageBitmap(renderTransform());
        });
        flipVertical.setOnClickListener(v -> {
            targetView.setScaleY(targetView.getScaleY() * -1);
            imageView.setImageBitmap(renderTransform());
        });
    }

    /**
     * The flip is applied first, then the rotation, both about the origin. createBitmap then
     * places the result into a bitmap of the rotated size, with filtering on. For example, scaleX
     * -1 with rotation 90 mirrors the image and then rotates it a quarter turn.
     */
    private Bitmap renderTransform() {
        matrix.reset();
        matrix.preScale(targetView.getScaleX(), targetView.getScaleY());
        matrix.postRotate(targetView.getRotation());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private Bitmap getBitmap() {
        // The export is a mutable ARGB_8888 copy of the freshly rendered image.
        return renderTransform().copy(Bitmap.Config.ARGB_8888, true);
    }

    public void setBitmap(Bitmap bitmap) {
        // targetView's rotation and scale are not reset here, so the next button press applies the
        // existing transform to the new image as well.
        this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        imageView.setImageBitmap(this.bitmap);
    }

    public boolean handleBack() {
        return true;
    }

    public Bitmap exportBitmap() {
        handleBack();
        return getBitmap();
    }

    @Override
    public boolean callOnClick() {
        return true;
    }
}
