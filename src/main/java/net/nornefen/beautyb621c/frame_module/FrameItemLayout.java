/*
 * A single cell of a photo-frame screen: it inflates a placeholder for adding a photo, a zoomable
 * image view, a companion copy image view and a tick mark, and works with its FrameActivity by
 * frame id. Tapping the placeholder asks the activity for a picker when no image is attached;
 * showBitmap, showEditedBitmap and flipBitmap scale a bitmap to cover the size given by
 * setFrameParams and put it into both image views. Tapping the image toggles selection and the
 * tick and reports the state to the activity. A long press records this cell in DragSwapState and
 * starts a system drag, and a drop on another cell swaps both the displayed drawable and the copy
 * bitmap between the two cells. openEditor hands the copy bitmap to the editor through
 * BitmapStore, and showEditedBitmap reads BitmapStore.previewBitmap back.
 */
package net.nornefen.beautyb621c.frame_module;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bramerel.basic.BitmapStore;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import net.nornefen.beautyb621c.ChangeActivityOther;
import net.nornefen.beautyb621c.R;
import net.nornefen.beautyb621c.collage.layout.BitmapFlipper;

@SuppressLint("NewApi")
public class FrameItemLayout extends FrameLayout {
    ImageView tickView;
    public float rotation;
    ImageViewTouch imageView;
    /**
     * Mirrors the bitmap shown in imageView; flipBitmap, the drag swap and openEditor read their
     * bitmap from here, so it must hold a BitmapDrawable when they run.
     */
    ImageView copyImageView;
    ImageView addPhotoImage;
    FrameLayout addPhotoLayout;
    float scaleX, scaleY;
    /**
     * Stays -1 until the first onMeasure pass.
     */
    int measuredWidth = -1;
    int measuredHeight = -1;
    boolean selected = false;

    private Bitmap bitmap;

    Activity activity;

    private int frameId;

    /**
     * Size set by setFrameParams that the cover-fit scaling fills; it is 0 before then, which
     * makes the computed scale 0.
     */
    private float frameWidth;
    private float frameHeight;
    /**
     * Set through setImageAttach and cleared by reset; the placeholder opens the picker only while
     * this is false.
     */
    private boolean imageAttached = false;

    /**
     * Returns {top, left}. The float array is newly allocated, so its translation entries are 0;
     * the result is padding plus margin when includeMargins is true (paddingTop 4 and topMargin 6
     * give offsets[0] = 10) and {0, 0} otherwise. The parent's layout params must be
     * MarginLayoutParams, and a null includeMargins throws when it is unboxed.
     */
    public static int[] computeOffset(View parent, Boolean includeMargins) {
        int[] offsets = new int[2];
        float[] mymatrix = new float[9];
        offsets[0] = (int) mymatrix[Matrix.MTRANS_Y];
        offsets[1] = (int) mymatrix[Matrix.MTRANS_X];

        if (includeMargins) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) parent.getLayoutParams();
            int topPadding = parent.getPaddingTop();
            int leftPadding = parent.getPaddingLeft();
            offsets[0] += topPadding + p.topMargin;
            offsets[1] += leftPadding + p.leftMargin;
        }

        return offsets;
    }
    /**
     * Cover-fit uses the larger of the two ratios so the image fills the frame in both directions:
     * a 300x200 frame and a 600x300 bitmap give 0.5 and 0.667, so 0.667 is used and the result is
     * 400x200. The flip is applied before scaling, and both views get the same result so they stay
     * in step.
     */
    public void flipBitmap() {

        Bitmap originalBitmap = ((BitmapDrawable)copyImageView.getDrawable()).getBitmap();
        float scaleX1 = frameWidth/originalBitmap.getWidth();
        float scaleY1 = frameHeight /originalBitmap.getHeight();
        Matrix m = new Matrix();
        if (scaleX1 > scaleY1) {
            m.setScale(scaleX1, scaleX1);
        } else {
            m.setScale(scaleY1, scaleY1);
        }
        Bitmap flipped = BitmapFlipper.flip(originalBitmap, 2);
        Bitmap bitmapCopy = Bitmap.createBitmap(flipped, 0, 0, flipped.getWidth(), flipped.getHeight(), m, true);
        imageView.setImageBitmap(bitmapCopy);
        copyImageView.setImageBitmap(bitmapCopy);
        imageView.invalidate();
    }

    /**
     * Stores only the size and rotation; it has to be called before any of the bitmap-showing
     * methods, because they divide frameWidth and frameHeight by the bitmap size.
     */
    public void setFrameParams(int left, int top, float width, float height, float rotation) {

        this.frameWidth = width;
        this.frameHeight = height;
        this.rotation = rotation;
    }

    public void showBitmap(Bitmap pathBitmap, int left, int top) {
        int[] offsets = computeOffset(FrameItemLayout.this, true);
        addPhotoImage.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        // Same cover-fit as flipBitmap; frame size must be set first or the scale is zero.
        scaleX = this.frameWidth/pathBitmap.getWidth();
        scaleY = this.frameHeight/pathBitmap.getHeight();
        Matrix m = new Matrix();
        if (scaleX > scaleY) {
            m.setScale(scaleX, scaleX);
        } else {
            m.setScale(scaleY, scaleY);
        }
        // Filtering is on for the scaled copy, and the copy is also kept in the bitmap field.
        Bitmap bitmapCopy = Bitmap.createBitmap(pathBitmap, 0, 0, pathBitmap.getWidth(), pathBitmap.getHeight(), m, true);
        bitmap = bitmapCopy;
        imageView.setImageBitmap(bitmapCopy);
        copyImageView.setImageBitmap(bitmapCopy);
    }

    /**
     * The activity argument is stored as a plain Activity, while the listeners call FrameActivity
     * methods through the final parameter.
     */
    public FrameItemLayout(Context context, final FrameActivity activity) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.frame_custom_fl, this, true);

        this.activity = activity;

        addPhotoLayout = (FrameLayout) findViewById(R.id.add_photo_layout);
        addPhotoImage = (ImageView) findViewById(R.id.image_add_photo);
        tickView = (ImageView) findViewById(R.id.iv_tick);
        copyImageView = (ImageView) findViewById(R.id.copyimage);
        imageView = (ImageViewTouch) findViewById(R.id.image);
        // With display type NONE, ImageViewTouch does not fit the image to the view, so the
        // pre-scaled cover-fit bitmap is shown at its own size.
        imageView.setDisplayType(ImageViewTouchBase.DisplayType.NONE);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        addPhotoLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isImageAttached())
                    activity.openImagePicker(getFrame_id());
            }
        });



        // Acts only on ACTION_DOWN and returns false, so ImageViewTouch still gets every event for
        // zooming, panning and long-click detection.
        imageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The first tap selects the frame with the activity and shows the tick, and
                    // the next tap clears both; the resulting state is reported either way.
                    if(!selected){
                        activity.selectFrame(getFrame_id());
                        showTick();
                        selected = true;
                    }
                    else {
                        selected = false;
                        hideTick();
                    }
                    activity.setFrameSelected(selected);
                }

                return false;
            }
        });

        imageView.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // These slots must be filled before startDrag, because the drop handler of the
                // target cell reads them.
                DragSwapState.dragSourceView = imageView;
                DragSwapState.dragDrawable = DragSwapState.dragSourceView.getDrawable();

                DragSwapState.dragTargetView = copyImageView;
                // If copyImageView has no drawable yet, getDrawable returns null and this
                // cast-and-call throws.
                DragSwapState.dragBitmap = ((BitmapDrawable) DragSwapState.dragTargetView.getDrawable()).getBitmap();

                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(
                        imageView);
                v.startDrag(null, shadowBuilder, v, 0);

                return false;
            }
        }
        );

        // Returning true for every event, including ACTION_DRAG_STARTED, keeps this view receiving
        // the later drag events, the drop among them.
        imageView.setOnDragListener(new OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                int action = event.getAction();
                switch (action) {
                    case DragEvent.ACTION_DRAG_STARTED:
                        Log.d("abcd","Drag event started");
                        break;
                    case DragEvent.ACTION_DRAG_ENTERED:
                        Log.d("abcd","Drag event entered into "+v.toString());
                        break;
                    case DragEvent.ACTION_DRAG_EXITED:
                        Log.d("abcd","Drag event exited from "+v.toString());
                        break;
                    case DragEvent.ACTION_DROP:
                        Log.d("abcd","Dropped");
                        // The source drawable was captured at long press, so overwriting the
                        // source view first does not lose it; dropping on the cell the drag
                        // started from puts back the same drawables.
                        DragSwapState.dragSourceView.setImageDrawable(imageView.getDrawable());
                        imageView.setImageDrawable(DragSwapState.dragDrawable);

                        // The copy views are swapped in the same order, so each cell's copy keeps
                        // matching what it shows.
                        DragSwapState.dragTargetView.setImageBitmap(((BitmapDrawable)copyImageView.getDrawable()).getBitmap());
                        copyImageView.setImageBitmap(DragSwapState.dragBitmap);
                        // falls through to log the end of the drag
                    case DragEvent.ACTION_DRAG_ENDED:
                        Log.d("abcd","Drag ended");
                    default:
                        break;
                }
                return true;
            }
        });
    }

    public void hideTick() {
        tickView.setVisibility(View.GONE);
    }

    public boolean isImageAttached() {
        return imageAttached;
    }

    /**
     * Returns the cell to its placeholder state: image hidden, selection and tick cleared, and the
     * picker enabled again.
     */
    public void reset() {
        imageView.setVisibility(View.GONE);
        addPhotoImage.setVisibility(View.VISIBLE);
        hideTick();
        selected = false;
        imageAttached = false;
        invalidate();
    }

    /**
     * View.setRotation takes degrees, so each call turns both views 0.3° anticlockwise; ten calls
     * give -3°.
     */
    public void rotateLeft() {
        rotation = rotation - 0.3f;
        imageView.setRotation(rotation);
        copyImageView.setRotation(rotation);
    }

    public void rotateRight() {
        rotation = rotation + 0.3f;
        imageView.setRotation(rotation);
        copyImageView.setRotation(rotation);
    }

    /**
     * Makes a mutable ARGB_8888 copy of BitmapStore.previewBitmap, which must be non-null, then
     * cover-fits it like showBitmap and shows it in both views.
     */
    public void showEditedBitmap() {
        Bitmap pathBitmap = BitmapStore.previewBitmap.copy(Bitmap.Config.ARGB_8888, true);
        float scaleX1 = frameWidth/pathBitmap.getWidth();
        float scaleY1 = frameHeight /pathBitmap.getHeight();
        Matrix m = new Matrix();
        if (scaleX1 > scaleY1) {
            m.setScale(scaleX1, scaleX1);
        } else {
            m.setScale(scaleY1, scaleY1);
        }
        Bitmap bitmapCopy = Bitmap.createBitmap(pathBitmap, 0, 0, pathBitmap.getWidth(), pathBitmap.getHeight(), m, true);
        imageView.setImageBitmap(bitmapCopy);
        copyImageView.setImageBitmap(bitmapCopy);
    }

    /**
     * A copy is handed over, so the editor works on its own bitmap rather than the one shown; the
     * result comes back to the activity under REQUEST_EDIT.
     */
    public void openEditor() {
        BitmapStore.sourceBitmap = ((BitmapDrawable) this.copyImageView.getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
        activity.startActivityForResult(new Intent(getContext(), ChangeActivityOther.class), FrameActivity.REQUEST_EDIT);
    }

    public int getFrame_id() {
        return frameId;
    }

    public void showTick() {
        tickView.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps the measured size in fields after the normal FrameLayout measurement and reports the
     * same dimensions again.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = this.getMeasuredWidth();
        measuredHeight = this.getMeasuredHeight();
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public void setFrame_id(int frame_id) {
        this.frameId = frame_id;
    }

    public void setImageAttach(boolean attached) {
        imageAttached = attached;
        invalidate();
    }

}
