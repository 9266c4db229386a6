/*
 * Shows one collage cell whose picture is kept in three image views: mainImage is drawn and
 * touched, duplicateImage holds the working copy that flips, rotations and the editor read, and
 * originalImage holds the base bitmap. showBitmap, loadStoredImage and flipImage scale their
 * bitmap by the larger of the width and height ratios against the size stored by setDimensions or
 * setFrameGeometry, so the image covers the cell. A tap toggles the cell's selection and the
 * fragment's tool bars. A long press starts a drag, and dropping it on another cell swaps all
 * three images between the two cells through the static CollageCache fields.
 */
package net.nornefen.beautyb621c.collage.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bramerel.basic.BitmapStore;

import net.nornefen.beautyb621c.ChangeActivityOther;
import net.nornefen.beautyb621c.R;
import net.nornefen.beautyb621c.collage.CollageTouchView;
import net.nornefen.beautyb621c.collage.Collage_MainActivity;
import net.nornefen.beautyb621c.collage.gallery.CollageFrameFragment;
import net.nornefen.beautyb621c.collage.layout.BitmapFlipper;

/**
 * A collage cell with three stacked image views. mainImage is shown and touched, duplicateImage
 * holds the working bitmap that flipImage, rotate90 and openEditor read, and originalImage
 * holds the base bitmap that getOriginalBitmap returns.
 */
@SuppressLint("NewApi")
public class CollageFrameView extends FrameLayout{
		
	/**
	 * Set only through setDimensions; setFrameGeometry passes the current value back in unchanged.
	 */
	public float zoom;
	/**
	 * Ratios of the cell size to the bitmap size from the last showBitmap call.
	 */
	float scaleWidth, scaleHeight;
	Bitmap baseBitmap;
	private Bitmap scaledBitmap;
	private int frameId;
	private String bitmapPath;
	ImageView addPhotoImage;
	public CollageTouchView mainImage;
	public ImageView originalImage ;
	public ImageView duplicateImage;
	Context context ;
	/**
	 * Stay -1 until onMeasure runs.
	 */
	int measuredWidth = -1, measuredHeight=-1;
	/**
	 * Cell size read by every scaling step in this class; 0 until setDimensions or
	 * setFrameGeometry sets it.
	 */
	private float viewWidth;
	private float viewHeight;
	/**
	 * Flipped on each tap release on mainImage; true while the add-photo icon and this frame's
	 * tools are shown.
	 */
	public boolean selected=false;
	/**
	 * Holds the quarter turns done by rotate90, in degrees: 90, 180, 270, 360, then back to 90.
	 */
	private int rotationAngle=0;
	private boolean loaded=false;
	
	public CollageFrameView(Context context,final CollageFrameFragment fragment) {
		super(context);

		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.collage_custom_framelayout, this, true);
		this.context = context ;
		
		fragment.onFrameCreated();
		
		addPhotoImage = (ImageView) findViewById(R.id.image_add_photo);
		mainImage = (CollageTouchView) findViewById(R.id.image);
		duplicateImage = (ImageView) findViewById(R.id.duplicateimage);
		originalImage = (ImageView) findViewById(R.id.originalimage);
		
		// setLayerType exists only from Honeycomb on, so older devices skip the software layer.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		mainImage.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the release toggles selection, so one tap changes the state once. Selecting
				// first calls resetFrames on the fragment, then shows this frame's tools.
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(!selected){
						fragment.resetFrames();
						fragment.showFrameTools(frameId);
						addPhotoImage.setVisibility(View.VISIBLE);
						selected= true;
					}
					else{
						selected = false;
						addPhotoImage.setVisibility(View.INVISIBLE);
						fragment.hideToolBars();
					}
				}
				// Returning false lets the view's own touch handling run as well, which long-click
				// detection relies on.
				return false;
			}
		});
		mainImage.setOnLongClickListener(new OnLongClickListener() {

			
			@Override
			public boolean onLongClick(View v) {
				
				// Parks this cell's three views and their current contents in static fields, so
				// the cell it is dropped on can swap with them. The preview entry is a mutable
				// ARGB_8888 copy of the base bitmap.
				CollageCache.cachedTouchView = mainImage;
				CollageCache.cachedDrawable = mainImage.getDrawable();
				
				CollageCache.cachedImageView = duplicateImage;
				CollageCache.cachedBitmap = ((BitmapDrawable)duplicateImage.getDrawable()).getBitmap();
				
				CollageCache.cachedPreviewView = originalImage;
				CollageCache.cachedPreviewBitmap = CollageFrameView.this.getOriginalBitmap().copy(Bitmap.Config.ARGB_8888, true);
				
				
				// The dragged view is passed as the local state, and the shadow is drawn from
				// mainImage.
				v.startDrag(null, new View.DragShadowBuilder(CollageFrameView.this.mainImage), v, 0);
				
				
				
				return false;
			}
		});
		mainImage.setOnDragListener(new OnDragListener() {
			
			@Override
			public boolean onDrag(View v, DragEvent event) {
				switch (event.getAction()) 
            	{
            	case DragEvent.ACTION_DRAG_STARTED:
            		Log.d("abcd", "Drag event started");
            		break;

            	case DragEvent.ACTION_DRAG_ENTERED:
            		Log.d("abcd", "Drag event entered into "+v.toString());
            		break;

            	case DragEvent.ACTION_DRAG_EXITED:
            		Log.d("abcd", "Drag event exited from "+v.toString());
            		break;

            	case DragEvent.ACTION_DROP:
            		Log.d("abcd", "Dropped");
            		
            		// Swap: the source cell from CollageCache gets this cell's contents, and this
            		// cell gets the cached ones. Each of this cell's values is read before it is
            		// overwritten, so neither side is lost.
            		CollageCache.cachedTouchView.setImageDrawable(mainImage.getDrawable());
            		mainImage.setImageDrawable(CollageCache.cachedDrawable);
            		
            		
            		CollageCache.cachedImageView.setImageBitmap(((BitmapDrawable)duplicateImage.getDrawable()).getBitmap() );
            		duplicateImage.setImageBitmap(CollageCache.cachedBitmap) ;
            		
            		
            		CollageCache.cachedPreviewView.setImageBitmap(CollageFrameView.this.getOriginalBitmap().copy(Bitmap.Config.ARGB_8888, true));
            		originalImage.setImageBitmap( CollageCache.cachedPreviewBitmap);
            		
            		// Both cells go back to CENTER_CROP after the swap and are redrawn.
            		CollageCache.cachedTouchView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            		CollageCache.cachedTouchView.invalidate();
            		
            		mainImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            		mainImage.invalidate();
            		
            		// Clears the selection state and tool bars once the swap is done.
            		fragment.resetFrames() ;
            		fragment.hideToolBars() ;
            		Log.d("abcd", "Drag ended");
            		break;

            	case DragEvent.ACTION_DRAG_ENDED:
            		Log.d("abcd", "Drag ended");
            		break;

                default:
                    break;
            	}
				// Returning true for every action, ACTION_DRAG_STARTED included, keeps this view
				// receiving the later events of the drag.
				return true;
			}
		});
	}
	
	/**
	 * Returns {top, left}. v is a fresh array, so both start at 0; with accountForViewLocation the
	 * layout margin and padding on each side are added, e.g. topMargin 10 and paddingTop 4 give
	 * val[0] = 14. The layout params must be MarginLayoutParams, or the cast throws.
	 */
	public static int[] computeOffsets(View view, Boolean accountForViewLocation) {
        float[] v = new float[9];
        int[] val = new int[2];
        val[0] = (int) v[Matrix.MTRANS_Y];
        val[1] = (int) v[Matrix.MTRANS_X];
        if (accountForViewLocation) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            val[0] += p.topMargin + view.getPaddingTop();
            val[1] += p.leftMargin + view.getPaddingLeft();
        }
        return val;
	}
	/**
	 * Flips the working bitmap and the base bitmap with BitmapFlipper, then rescales both with one
	 * matrix built from the working bitmap's size. mainImage and duplicateImage then share the
	 * working result.
	 */
	public void flipImage(){
		
		Bitmap originalBitmap = ((BitmapDrawable) duplicateImage.getDrawable()).getBitmap();
		float scaleWidth = 	(viewWidth)/originalBitmap.getWidth();
		float scaleHeight = (viewHeight)/originalBitmap.getHeight();
		Matrix m = new Matrix();
		// Same cover rule as showBitmap: the larger ratio wins, so the scaled image fills both
		// sides of the cell.
		if(scaleWidth>scaleHeight)
			m.setScale(scaleWidth, scaleWidth);
		else
			m.setScale(scaleHeight, scaleHeight);
		
		originalBitmap = BitmapFlipper.flip(originalBitmap, 2);
		originalBitmap =  Bitmap.createBitmap(originalBitmap, 0, 0,originalBitmap.getWidth(), originalBitmap.getHeight(), m, true);
		mainImage.setImageBitmap(originalBitmap);
		duplicateImage.setImageBitmap(originalBitmap);	
		
		mainImage.invalidate();
		
		// The base bitmap gets the same flip and the same matrix, so getOriginalBitmap stays
		// flipped in step with what is shown.
		baseBitmap = ((BitmapDrawable) originalImage.getDrawable()).getBitmap();
		baseBitmap = BitmapFlipper.flip(baseBitmap, 2);
		baseBitmap =  Bitmap.createBitmap(baseBitmap, 0, 0,baseBitmap.getWidth(), baseBitmap.getHeight(), m, true);
		originalImage.setImageBitmap(baseBitmap);
	}
	/**
	 * The scale comes from the stored viewWidth and viewHeight fields, so setDimensions or
	 * setFrameGeometry must run first. One scaled bitmap goes into all three views, making it the
	 * working image and the base image at once.
	 */
	public void showBitmap(Bitmap bitmap, int viewWidth, int viewHeight){

		CollageFrameView.computeOffsets(this, true);
		
		mainImage.setVisibility(View.VISIBLE);
		scaleWidth = 	(this.viewWidth)/bitmap.getWidth();
		scaleHeight = (this.viewHeight)/bitmap.getHeight();
		Matrix m = new Matrix();
		// Example: a 300x200 cell with a 600x600 bitmap gives ratios 0.5 and 0.333. The larger,
		// 0.5, yields 300x300, which fills the width and overflows the height.
		if(scaleWidth>scaleHeight)
			m.setScale(scaleWidth, scaleWidth);
		else
			m.setScale(scaleHeight, scaleHeight);
		scaledBitmap =  Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(), m, true);
		
		mainImage.setImageBitmap(scaledBitmap);
		duplicateImage.setImageBitmap(scaledBitmap);
		originalImage.setImageBitmap(scaledBitmap);
		
	}
	/**
	 * Keeps only the view size and zoom; the measured sizes are not stored.
	 */
	public void setDimensions(int measuredWidth, int measuredHeight,float viewWidth,float  viewHeight,float zoom){

		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		this.zoom = zoom;
	}
	
	/**
	 * Places the cell at (x, y) of its RelativeLayout with the given size and rotation, and keeps
	 * that size for scaling the bitmaps shown in it.
	 */
	public void setFrameGeometry(int x, int y, int width, int height, float angle){
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.leftMargin = x;
		params.topMargin = y;
		setLayoutParams(params);
		setRotation(angle);
		setDimensions(width, height, width, height, zoom);
	}

	/**
	 * Empties the cell, so the next fill gives it an image again.
	 */
	public void clearImage(){
		// After this, getOriginalBitmap, flipImage, rotate90 and openEditor find a null drawable
		// and fail until an image is set again.
		mainImage.setImageDrawable(null);
		duplicateImage.setImageDrawable(null);
		originalImage.setImageDrawable(null);
		loaded = false;
	}

	public void hideAddPhoto(){
		addPhotoImage.setVisibility(View.INVISIBLE);
	}
	public boolean isLoaded(){
		return loaded;
	}
	/**
	 * Turns the working bitmap and the base bitmap a quarter turn clockwise with one matrix.
	 * mainImage and duplicateImage get the working result, and originalImage gets the base.
	 */
	public void rotate90(){
		
		Bitmap originalBitmap = ((BitmapDrawable) duplicateImage.getDrawable()).getBitmap();
		
	    // The counter is reset before 90 is added, so it runs 90, 180, 270, 360 and never goes
	    // past 360.
	    if(rotationAngle == 360 )
	    	rotationAngle = 0 ;
		rotationAngle+=90 ;
		
		float scaleWidth = 	(viewWidth)/originalBitmap.getWidth();
		float scaleHeight = (viewHeight)/originalBitmap.getHeight();
		Matrix m = new Matrix();
		if(scaleWidth>scaleHeight)
			m.setScale(scaleWidth, scaleWidth);
		else
			m.setScale(scaleHeight, scaleHeight);
		
		m.setRotate(90f);
		originalBitmap =  Bitmap.createBitmap(originalBitmap, 0, 0,originalBitmap.getWidth(), originalBitmap.getHeight(), m, true);
		mainImage.setImageBitmap(originalBitmap);
		duplicateImage.setImageBitmap(originalBitmap) ;
		
		baseBitmap = ((BitmapDrawable) originalImage.getDrawable()).getBitmap();
		baseBitmap =  Bitmap.createBitmap(baseBitmap, 0, 0,baseBitmap.getWidth(), baseBitmap.getHeight(), m, true);
		originalImage.setImageBitmap(baseBitmap);
		
	}
	/**
	 * Copies BitmapStore.previewBitmap as a mutable ARGB_8888 bitmap, which must be non-null. It
	 * is scaled by the cover rule and set in all three views, replacing the working and base
	 * images alike.
	 */
	public void loadStoredImage(){
		
		Bitmap originalBitmap = BitmapStore.previewBitmap.copy(Bitmap.Config.ARGB_8888, true);
		
		float scaleWidth = 	(viewWidth)/originalBitmap.getWidth();
		float scaleHeight = (viewHeight)/originalBitmap.getHeight();
		Matrix m = new Matrix();
		if(scaleWidth>scaleHeight)
			m.setScale(scaleWidth, scaleWidth);
		else
			m.setScale(scaleHeight, scaleHeight);
		originalBitmap =  Bitmap.createBitmap(originalBitmap, 0, 0,originalBitmap.getWidth(), originalBitmap.getHeight(), m, true);
		
		mainImage.setImageBitmap(originalBitmap);
		duplicateImage.setImageBitmap(originalBitmap) ;
		originalImage.setImageBitmap(originalBitmap) ;
	}
	
	/**
	 * Hands a mutable copy of the working bitmap to BitmapStore.sourceBitmap, then starts
	 * ChangeActivityOther for a result with request code 10005. The constructor's context must be
	 * a Collage_MainActivity, or the cast throws.
	 */
	public String openEditor(){
		Bitmap currentBitmap = ((BitmapDrawable) duplicateImage.getDrawable()).getBitmap() ;
		BitmapStore.sourceBitmap = currentBitmap.copy(Bitmap.Config.ARGB_8888, true) ;
		Intent intent=new Intent(getContext(),ChangeActivityOther.class);
		((Collage_MainActivity)context).startActivityForResult(intent, 10005);
		return bitmapPath;
	}

	/**
	 * Replaces the shown and working bitmaps as given, without scaling, and leaves originalImage
	 * and its base bitmap untouched.
	 */
	public void setBitmap(Bitmap bitmap){
		mainImage.setImageBitmap(bitmap);
		duplicateImage.setImageBitmap(bitmap);
	}
	public int getFrame_id(){
		return frameId;
	}
	public void setFrame_id(int frame_id){
		this.frameId = frame_id;
	}
	/**
	 * Requires originalImage to hold a BitmapDrawable.
	 */
	public Bitmap getOriginalBitmap(){
		return ((BitmapDrawable) originalImage.getDrawable()).getBitmap();
	}
	
	/**
	 * Records the size from FrameLayout's default measuring in measuredWidth and measuredHeight.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    measuredWidth = getMeasuredWidth();
	    measuredHeight = getMeasuredHeight();
	    setMeasuredDimension(measuredWidth, measuredHeight);
	}

}
