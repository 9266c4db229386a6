/*
 * Sticker editor screen: decodes the image at the "path" argument, downsampled to about screen
 * width, sizes a container to its aspect ratio, and places sticker layers over it. The add button
 * clears selectedSticker and opens the picker; when the fragment resumes with a URL set there,
 * Glide loads it and addSticker centres it as a new layer. Saving hides the controls, renders the
 * container with its layers in save mode into a bitmap, and writes that bitmap off the UI thread
 * before FinalSaveActivity opens.
 */
package net.nornefen.beautyb621c.collage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;

import net.nornefen.beautyb621c.R;
import net.nornefen.beautyb621c.editor.EditorItem;
import net.nornefen.beautyb621c.stickerapihhitter.StickerAPIcaller;
import net.nornefen.beautyb621c.utils.BitmapSaver;

/**
 * The sticker editor that StickerActivity hosts. It shows the image at the argument "path",
 * opens the sticker picker (StickerAPIcaller), and puts the sticker picked there
 * (selectedSticker, set by StickerGridFragment) on the image as a movable layer when it
 * resumes. saveImage writes the result and opens FinalSaveActivity with it.
 */
public class CollageScreen extends Fragment {

    /** The image URL of the sticker picked in StickerGridFragment, taken on the next resume. */
    public static String selectedSticker;

    /**
     * Holds the base image and every sticker layer; its size, set by fitContainer, decides where
     * stickers are placed and the size of the saved picture.
     */
    private RelativeLayout container;
    private ImageView baseImage;
    private Bitmap baseBitmap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.collage_sticker_screen, parent, false);
        container = (RelativeLayout) view.findViewById(R.id.sticker_container);
        baseImage = (ImageView) view.findViewById(R.id.sticker_base_image);
        // A touch on the bare image deselects every sticker; returning true consumes the whole
        // gesture.
        baseImage.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideAllControls();
                }
                return true;
            }
        });
        view.findViewById(R.id.sticker_add_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared first so that a sticker picked on an earlier visit is not added again
                // when the picker comes back without a pick.
                selectedSticker = null;
                startActivity(new Intent(getActivity(), StickerAPIcaller.class));
            }
        });

        String path = getArguments() != null ? getArguments().getString("path") : null;
        if (path != null) {
            baseBitmap = decodeForWidth(path, getResources().getDisplayMetrics().widthPixels);
        }
        // Covers both a missing argument and a file that could not be decoded; in that case the
        // container keeps its layout size.
        if (baseBitmap != null) {
            baseImage.setImageBitmap(baseBitmap);
            fitContainer(view);
        } else {
            Toast.makeText(getActivity(), "Image not available", Toast.LENGTH_SHORT).show();
        }
        return view;
    }

    /** Sizes the container to the image's aspect ratio within the screen width and work-area height. */
    private void fitContainer(View root) {
        int maxWidth = getResources().getDisplayMetrics().widthPixels;
        int maxHeight = getResources().getDisplayMetrics().heightPixels
                - (int) (160 * getResources().getDisplayMetrics().density);
        // The work area is the screen height minus 160 dp. Example: a 1080x1920 screen at density
        // 3 gives 1080x1440, and a 2000x1500 image scales by min(0.54, 0.96) = 0.54 to 1080x810.
        float scale = Math.min((float) maxWidth / baseBitmap.getWidth(), (float) maxHeight / baseBitmap.getHeight());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        params.width = Math.max(1, (int) (baseBitmap.getWidth() * scale));
        params.height = Math.max(1, (int) (baseBitmap.getHeight() * scale));
        container.setLayoutParams(params);
    }

    /**
     * Reads only the bounds first, then doubles the sample while half of the current width still
     * reaches the target, so the sample is a power of two and the image is never halved below the
     * target. Example: a 4000 px image for 1080 gives 2000 ≥ 1080, so the sample becomes 2; at
     * 1000 < 1080 it stops, and the image is decoded 2000 px wide.
     */
    private static Bitmap decodeForWidth(String path, int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The URL is copied and cleared before the asynchronous load starts, so each pick is added
        // only once, even if the fragment resumes again before Glide finishes.
        if (selectedSticker != null) {
            String url = selectedSticker;
            selectedSticker = null;
            Glide.with(this).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    addSticker(resource);
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    // The load can finish after the fragment has left its activity; in that case
                    // the message is skipped.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "Sticker not available", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /** Adds a sticker in the middle of the image, a third of the image wide, with its controls shown. */
    public void addSticker(Bitmap sticker) {
        hideAllControls();
        // Uses the layout-param size that fitContainer set, not the measured size. Example:
        // 1080x810 gives a 270 px square at (405, 270).
        int size = Math.max(1, Math.min(container.getLayoutParams().width, container.getLayoutParams().height) / 3);
        int x = (container.getLayoutParams().width - size) / 2;
        int y = (container.getLayoutParams().height - size) / 2;
        StickerLayer layer = new StickerLayer(getActivity(), size, size, getActivity(), x, y);
        layer.imageView.setImageBitmap(sticker);
        container.addView(layer);
        // The controls of the older layers were hidden first, so only the new layer shows its
        // controls.
        layer.setControlItemsHidden(false);
    }

    /**
     * Hides the controls of every EditorItem child and reports whether any of them were showing;
     * the back handling relies on this result.
     */
    private boolean hideAllControls() {
        boolean hidden = false;
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof EditorItem && !((EditorItem) child).isControlItemsHidden()) {
                ((EditorItem) child).setControlItemsHidden(true);
                hidden = true;
            }
        }
        return hidden;
    }

    /**
     * Back first closes the controls of a selected sticker. Returns false when there was nothing
     * to close, so the activity finishes.
     */
    public boolean handleBackPressed() {
        // A null container means the view was never created, so there is nothing to close.
        return container != null && hideAllControls();
    }

    /** Writes the image with its stickers to Pictures/Temp and opens FinalSaveActivity with it. */
    public void saveImage() {
        if (baseBitmap == null) {
            return;
        }
        hideAllControls();
        // Each layer is in save mode only for the capture and is switched back right after it, so
        // the render below is taken in that mode while the screen stays in edit mode.
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof EditorItem) {
                ((EditorItem) container.getChildAt(i)).updateSaveMode(true);
            }
        }
        // Uses the container's laid-out size, at least 1x1, so the picture matches what is on
        // screen rather than the resolution of the source image.
        Bitmap result = Bitmap.createBitmap(Math.max(1, container.getWidth()), Math.max(1, container.getHeight()),
                Bitmap.Config.ARGB_8888);
        container.draw(new Canvas(result));
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof EditorItem) {
                ((EditorItem) container.getChildAt(i)).updateSaveMode(false);
            }
        }
        new SaveTask(result).execute();
    }

    class SaveTask extends AsyncTask<Void, Void, String> {
        private final Bitmap bitmap;
        /**
         * Taken when the task is built on the UI thread, so onPostExecute still has it even if the
         * fragment has left the activity by then.
         */
        private final Activity activity = getActivity();

        SaveTask(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        protected String doInBackground(Void... params) {
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Temp");
            dir.mkdirs();
            // Millisecond timestamps keep the names of separate saves apart; a false from
            // saveBitmap becomes a null path, which onPostExecute reports.
            String path = new File(dir, "aviary_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
            return BitmapSaver.saveBitmap(path, bitmap) ? path : null;
        }

        @Override
        protected void onPostExecute(String path) {
            if (path == null) {
                Toast.makeText(activity, "Failed to create the file", Toast.LENGTH_LONG).show();
                return;
            }
            Intent intent = new Intent(activity, FinalSaveActivity.class);
            intent.putExtra("FILE_NAME", path);
            activity.startActivity(intent);
        }
    }

    /** A sticker layer: the picked sticker image, movable and resizable over the base image. */
    static class StickerLayer extends EditorItem {
        ImageView imageView;

        StickerLayer(Context context, int width, int height, Activity activity, int x, int y) {
            super(context, width, height, activity, x, y);
        }

        /**
         * Creates the view on the first call and returns that same instance afterwards, and
         * addSticker later fills it through imageView.
         */
        @Override
        public View getMainView() {
            if (imageView == null) {
                imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            return imageView;
        }
    }
}
