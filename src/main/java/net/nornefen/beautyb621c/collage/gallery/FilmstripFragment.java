/*
 * Builds a photo strip collage from the images in Collage_MainActivity.selectedImagePaths, in two
 * arrangements: a vertical column and a horizontal row. onCreateView picks size templates by photo
 * count and starts LoadBitmapsTask, which decodes, downsizes and rotates each image off the UI
 * thread and then calls layoutPhotos to fill both strips. Users swap photos by long-press drag and
 * resize neighbours by dragging splitters. showVerticalLayout and showHorizontalLayout rebuild the
 * strips and switch which one is visible. saveCollage captures the visible layout as a bitmap,
 * writes it as a JPEG in the app directory and opens StickerActivity on it.
 */
package net.nornefen.beautyb621c.collage.gallery;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.DragShadowBuilder;
import android.view.View.OnDragListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.nornefen.beautyb621c.HomeFragment;
import net.nornefen.beautyb621c.R;
import net.nornefen.beautyb621c.collage.CollageTouchView;
import net.nornefen.beautyb621c.collage.Collage_MainActivity;
import net.nornefen.beautyb621c.collage.StickerActivity;
import net.nornefen.beautyb621c.collage.view.CollageCache;
import net.nornefen.beautyb621c.utils.BitmapLoader;
import net.nornefen.beautyb621c.utils.BitmapSaver;

public class FilmstripFragment extends Fragment{
	
	/**
	 * verticalStrip and horizontalStrip receive the photo views and splitters built by
	 * layoutPhotos. The two layouts below carry the background and are what SaveCollageTask
	 * captures.
	 */
	public RelativeLayout verticalStrip,horizontalStrip;
	RelativeLayout verticalLayout,horizontalLayout;
	/**
	 * Exactly one of these is true after onCreateView and after each show call. SaveCollageTask
	 * reads them to choose which layout to capture.
	 */
	public boolean verticalMode=false,horizontalMode=false;
	/**
	 * Copied onto every photo view of the strip being shown by showVerticalLayout and
	 * showHorizontalLayout. Nothing in this class writes it, so it holds whatever outside code
	 * last assigned, or 0 by default.
	 */
	public int cornerRadius;
	int backgroundColor;
	BitmapDrawable backgroundDrawable;
	/**
	 * Chooses which background the show methods reapply: true after applyBackground, false after
	 * applyBackgroundColor.
	 */
	boolean hasBackgroundDrawable = false;
	
	private File outputDir;
	String savedPath;
	/**
	 * Set by SaveCollageTask on the background thread and read in its finally block and in
	 * onPostExecute. savedPath holds the absolute path of the JPEG being written.
	 */
	Boolean saveSucceeded;
	
	
	private void scanMediaFile(String photoPath) {
		MediaScannerConnection.scanFile(getActivity(), new String[] { photoPath },
				null, null);
	}
	
	/**
	 * Names the output after the current time in milliseconds, so successive saves get distinct
	 * files. Returns null when the app directory is unset or absent, and SaveCollageTask then
	 * reports a failed save.
	 */
	private File createImageFile() {
		if (outputDir != null && outputDir.exists()) {
			String name = "aviary_" + System.currentTimeMillis() + ".jpg";
			File file = new File(outputDir, name);
			return file;
		}
		return null;
	}


	DisplayMetrics displayMetrics;
	private int screenWidth,screenHeight;
	/**
	 * Template sizes are given in a 700 by 700 unit space, and these factors turn them into
	 * pixels. For example, a 1080 px wide screen gives widthScale 1080/700 ≈ 1.543, so a template
	 * width of 350 becomes 540 px.
	 */
	float widthScale,heightScale;
	/**
	 * Each map is one template entry whose string values are parsed as ints. Photo entries use id,
	 * width, height and position; splitter entries use id, widthORheight and margin.
	 */
	ArrayList<HashMap<String, String>> photoInfos, splitterInfos;

	/**
	 * Indexed in template order: the photo at index i sits above or left of splitter i, and the
	 * photo at i+1 sits below or right of it. The splitter listeners and the offset methods depend
	 * on this pairing.
	 */
	public ArrayList<CollageTouchView> verticalTouchViews, horizontalTouchViews;
	ArrayList<ImageView> verticalSplitters, horizontalSplitters;
	RelativeLayout.LayoutParams verticalParams;
	RelativeLayout.LayoutParams stripParams;
	/**
	 * Scratch references reused on every loop pass in layoutPhotos. The listeners capture the
	 * final locals touchView and index instead, because the next pass overwrites these fields.
	 */
	CollageTouchView currentTouchView;
	ImageView currentSplitter;
	Collage_MainActivity collageActivity;
	
	/**
	 * Distance between the finger's raw screen coordinate and the splitter's margin at touch-down.
	 * During a move the margin keeps that same distance to the finger instead of jumping to it.
	 */
	int verticalDragOffset, horizontalDragOffset;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.collage_filmstrip_fragment, container, false);

		// Read once here. createImageFile later returns null if this is null or the directory does
		// not exist.
		outputDir = HomeFragment.getAppDirectory();
		
		verticalStrip = (RelativeLayout)root.findViewById(R.id.stripViewVertical);
		horizontalStrip = (RelativeLayout)root.findViewById(R.id.stripViewHorizontal);
		verticalLayout = (RelativeLayout)root.findViewById(R.id.verticalLayout);
		horizontalLayout = (RelativeLayout)root.findViewById(R.id.horizontalLayout);

		// The vertical arrangement is shown first. The mode flags must stay in step with the
		// visibility, because saving relies on them.
		verticalLayout.setVisibility(View.VISIBLE);
		verticalMode = true;
		horizontalLayout.setVisibility(View.GONE);
		horizontalMode = false;
		
		
		displayMetrics = getActivity().getResources().getDisplayMetrics();
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		widthScale = screenWidth/700f;
		heightScale = screenHeight/700f;
		
		if(getActivity() instanceof Collage_MainActivity)
			collageActivity = ((Collage_MainActivity)getActivity());
		
		// Templates are indexed by photo count: the list for n photos is at n-1 and the splitter
		// list at n-2. With a single photo no splitter templates are loaded. That causes no
		// problem, because layoutPhotos creates count-1 splitters, which is none in that case.
		photoInfos = collageActivity.stripFrameTemplates.get(Collage_MainActivity.selectedImagePaths.size()-1);
		if(Collage_MainActivity.selectedImagePaths.size() > 1)
			splitterInfos = collageActivity.stripDividerTemplates.get(Collage_MainActivity.selectedImagePaths.size()-2);
		
		verticalSplitters = new ArrayList<ImageView>();
		horizontalSplitters = new ArrayList<ImageView>();
		
		
		// The strips stay empty until the task finishes, since layoutPhotos runs in its
		// onPostExecute on the UI thread.
		new LoadBitmapsTask().execute();
		return root;
	}
	ArrayList<Bitmap> collageBitmaps;
	@SuppressLint("NewApi")
	public void applyBackground(BitmapDrawable drawable)
	{
		// Both layouts get the drawable so the choice survives a switch. The stored drawable and
		// the flag let the show methods restore it after layoutPhotos resets the background to
		// white.
		backgroundDrawable = drawable;
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN)
		{
			verticalLayout.setBackgroundDrawable(drawable);
			horizontalLayout.setBackgroundDrawable(drawable);
		}
		else
		{
			verticalLayout.setBackground(drawable);
			horizontalLayout.setBackground(drawable);
		}
		hasBackgroundDrawable = true;
	}
	
	
	/**
	 * Rebuilds both strips from scratch from the given bitmaps and the templates. Existing views
	 * are removed and backgrounds reset to white. For each bitmap a CollageTouchView with
	 * drag-swap listeners is added, followed by count-1 draggable splitters. New views start from
	 * the template sizes and the original bitmaps, so each run replaces earlier splitter moves and
	 * swaps. Photo i uses template entry i, so the template list must have at least as many
	 * entries as there are bitmaps.
	 */
	@SuppressLint("NewApi")
	public void layoutPhotos(ArrayList<Bitmap> collageBitmaps)
	{
			verticalStrip.removeAllViews();
			verticalSplitters.clear();		
			// The vertical strip is as wide as the first photo's template width and as tall as the
			// screen, because 700 units times heightScale equals screenHeight.
			stripParams = new RelativeLayout.LayoutParams((int)(Integer.parseInt(photoInfos.get(0).get("width"))*widthScale), (int)(700*heightScale));
			verticalLayout.setLayoutParams(stripParams);	
			verticalLayout.setBackgroundColor(Color.WHITE);

			verticalStrip.setLayoutParams(stripParams);
			verticalTouchViews = new ArrayList<CollageTouchView>();
			for(int i=0; i<collageBitmaps.size(); i++)
			{
				currentTouchView = new CollageTouchView(getActivity());
				// The template id becomes the view id, so other entries' "position" values can
				// refer to this view in their BELOW or RIGHT_OF rule.
				currentTouchView.setId(Integer.parseInt(photoInfos.get(i).get("id")));
				verticalParams = new RelativeLayout.LayoutParams((int)(Integer.parseInt(photoInfos.get(i).get("width"))*widthScale), (int)(Integer.parseInt(photoInfos.get(i).get("height"))*heightScale));				
				// Each photo is placed BELOW the view whose id is in the template's "position"
				// field. That id must match one assigned by setId above or to a splitter for the chain to
				// hold.
				verticalParams.addRule(RelativeLayout.BELOW, Integer.parseInt(photoInfos.get(i).get("position")));
				currentTouchView.setLayoutParams(verticalParams);
				currentTouchView.setImageBitmap(collageBitmaps.get(i));
				
				verticalStrip.addView(currentTouchView);
				verticalTouchViews.add(i, currentTouchView);
				final CollageTouchView touchView=currentTouchView;
				
				// a long click starts dragging this photo; dropping it on another photo swaps the two
				touchView.setOnLongClickListener(new OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {																		
						Log.e("abcd","Perform LongClickListener");
						// The dragged view and its picture go into shared static fields because a
						// different view's listener handles the drop, and that drop handler reads
						// them.
						CollageCache.cachedTouchView=touchView;
						CollageCache.cachedDrawable = touchView.getDrawable();
				        DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(
				        		touchView);
				        // The view itself is passed as local state, while the cached fields carry
				        // what the drop needs; no clip data is sent.
				        v.startDrag(null, shadowBuilder, v, 0);
						return false;
					}
				});
				touchView.setOnDragListener(new OnDragListener() {
					
					@Override
					public boolean onDrag(View v, DragEvent event) {
						int action = event.getAction();
				        switch (action) {
				        case DragEvent.ACTION_DRAG_STARTED:
				           
				            break;
				        case DragEvent.ACTION_DRAG_ENTERED:

				            break;
				        case DragEvent.ACTION_DRAG_EXITED:

				            break;
				        case DragEvent.ACTION_DROP:
				        	Log.e("abcd","Perform DROPListener");
				            
				            // Swap order matters: the target's picture goes to the source first,
				            // then the target gets the picture cached at drag start. Dropping a
				            // photo on itself just sets its own picture back. Both views are then
				            // switched to CENTER_CROP and redrawn.
				            CollageCache.cachedTouchView.setImageDrawable(touchView.getDrawable());	
				            touchView.setImageDrawable(CollageCache.cachedDrawable);
				            CollageCache.cachedTouchView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				            CollageCache.cachedTouchView.invalidate();
				            touchView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				            touchView.invalidate();
				            
				            break;
				        case DragEvent.ACTION_DRAG_ENDED:
				        	
				            break;
				        default:
				            break;
				        }
				        // Returning true for every event, including ACTION_DRAG_STARTED, keeps
				        // this view registered for the rest of the drag. It needs that to receive
				        // ACTION_DROP.
				        return true;
					}
				});
				
			}
			
			for(int i=0; i<collageBitmaps.size()-1; i++)
			{
				currentSplitter =new ImageView(getActivity());
				currentSplitter.setId(Integer.parseInt(splitterInfos.get(i).get("id")));
				// Vertical splitters span the strip width. Their thickness and top margin come
				// from the template, scaled by heightScale.
				verticalParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(Integer.parseInt(splitterInfos.get(i).get("widthORheight"))*heightScale));
				verticalParams.topMargin = (int)(Integer.parseInt(splitterInfos.get(i).get("margin"))*heightScale);
				currentSplitter.setLayoutParams(verticalParams);
				currentSplitter.setImageResource(R.drawable.veri);

				final int index=i;
				// dragging a splitter resizes the two photos next to it
				currentSplitter.setOnTouchListener(new View.OnTouchListener() {
													public boolean onTouch(View v, MotionEvent event) {
														final int Y = (int) event.getRawY();
														switch (event.getAction()) 
														{
														case MotionEvent.ACTION_DOWN:
															RelativeLayout.LayoutParams splitterParams = (RelativeLayout.LayoutParams )v.getLayoutParams();
															// Example: touching down at raw Y 900 on a splitter
															// whose topMargin is 400 stores an offset of 500.
															verticalDragOffset= Y - splitterParams.topMargin;
														
															break;	
															
														case MotionEvent.ACTION_MOVE:												
															RelativeLayout.LayoutParams splitterParam = (RelativeLayout.LayoutParams )v.getLayoutParams();
															float oldSplitterMargin = splitterParam.topMargin;
															// Moves outside the range given by the min and max
															// offset methods are ignored, so the splitter and
															// both photos keep their sizes. The unchanged params
															// are still reapplied below.
															if((Y-verticalDragOffset >= getVerticalMinOffset(index)) && (Y-verticalDragOffset <= getVerticalMaxOffset(index)))
															{														
																splitterParam.topMargin =  Y - verticalDragOffset;																																
																// Continuing the example, moving to raw Y 950 sets
																// topMargin to 450 and diff to 50. The photo above
																// grows by 50 px and the one below shrinks by 50 px,
																// so their combined height stays the same.
																float diff = Y - verticalDragOffset - oldSplitterMargin;																																																																		
																
																RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams)verticalTouchViews.get(index).getLayoutParams();
																params1.height = (int)(params1.height+diff);															
																verticalTouchViews.get(index).setLayoutParams(params1);																							

																RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)verticalTouchViews.get(index+1).getLayoutParams();
																params2.height =(int)( params2.height-diff);																														
																verticalTouchViews.get(index+1).setLayoutParams(params2);																						
															}	
															v.setLayoutParams(splitterParam);																													
															break;
														case MotionEvent.ACTION_UP:
															
															break;
														default:
															break;
														}
														return true;
													}
											});
				
				verticalStrip.addView(currentSplitter);
				verticalSplitters.add(i, currentSplitter);
				
			}				
			
			//////now horizontal strip/////////////				
				horizontalStrip.removeAllViews();
				horizontalSplitters.clear();	
				// The horizontal strip mirrors the vertical one: it spans the full screen width
				// and is as tall as the first photo's template height.
				stripParams = new RelativeLayout.LayoutParams((int)(700*widthScale), (int)(Integer.parseInt(photoInfos.get(0).get("height"))*heightScale));
				horizontalLayout.setLayoutParams(stripParams);	
				horizontalLayout.setBackgroundColor(Color.WHITE);

				horizontalStrip.setLayoutParams(stripParams);							
				
				horizontalTouchViews = new ArrayList<CollageTouchView>();
				for(int i=0; i<collageBitmaps.size(); i++)
				{
					currentTouchView = new CollageTouchView(getActivity());
					currentTouchView.setId(Integer.parseInt(photoInfos.get(i).get("id")));					
					verticalParams = new RelativeLayout.LayoutParams((int)(Integer.parseInt(photoInfos.get(i).get("width"))*widthScale), (int)(Integer.parseInt(photoInfos.get(i).get("height"))*heightScale));				
					// Same chaining as the vertical strip, with RIGHT_OF in place of BELOW, so
					// photos run left to right.
					verticalParams.addRule(RelativeLayout.RIGHT_OF, Integer.parseInt(photoInfos.get(i).get("position")));
					currentTouchView.setLayoutParams(verticalParams);
					currentTouchView.setImageBitmap(collageBitmaps.get(i));				
					horizontalStrip.addView(currentTouchView);
					horizontalTouchViews.add(i, currentTouchView);
					
					
					final CollageTouchView touchView = currentTouchView;
					
					touchView.setOnLongClickListener(new OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {														
							Log.e("abcd","Perform LongClickListener");
							CollageCache.cachedTouchView=touchView;
							CollageCache.cachedDrawable = touchView.getDrawable();
					        DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(
					        		touchView);
					        v.startDrag(null, shadowBuilder, v, 0);
							return false;
						}
					});
					touchView.setOnDragListener(new OnDragListener() {
						
						@Override
						public boolean onDrag(View v, DragEvent event) {
							int action = event.getAction();
					        switch (action) {
					        case DragEvent.ACTION_DRAG_STARTED:
					           
					            break;
					        case DragEvent.ACTION_DRAG_ENTERED:

					            break;
					        case DragEvent.ACTION_DRAG_EXITED:

					            break;
					        case DragEvent.ACTION_DROP:
					        	Log.e("abcd","Perform DROPListener");
					            
					            CollageCache.cachedTouchView.setImageDrawable(touchView.getDrawable());
					            touchView.setImageDrawable(CollageCache.cachedDrawable);

					            CollageCache.cachedTouchView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					            CollageCache.cachedTouchView.invalidate();

					            touchView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					            touchView.invalidate();

					            break;
					        case DragEvent.ACTION_DRAG_ENDED:

					            break;
					        default:
					            break;
					        }
					        return true;
						}
					});
					 
				}				
				for(int i=0; i<collageBitmaps.size()-1; i++)
				{
					currentSplitter =new ImageView(getActivity());
					currentSplitter.setId(Integer.parseInt(splitterInfos.get(i).get("id")));				
					// Horizontal splitters span the strip height. Their thickness and left margin
					// come from the same template entries, scaled by widthScale instead.
					verticalParams = new RelativeLayout.LayoutParams((int)(Integer.parseInt(splitterInfos.get(i).get("widthORheight"))*widthScale),RelativeLayout.LayoutParams.MATCH_PARENT);
					verticalParams.leftMargin = (int)(Integer.parseInt(splitterInfos.get(i).get("margin"))*widthScale);
					currentSplitter.setLayoutParams(verticalParams);
					currentSplitter.setImageResource(R.drawable.horizon);

					final int index=i;
					currentSplitter.setOnTouchListener(new View.OnTouchListener() {
														public boolean onTouch(View v, MotionEvent event) {
															final int X = (int) event.getRawX();
															switch (event.getAction()) 
															{
															case MotionEvent.ACTION_DOWN:
																RelativeLayout.LayoutParams splitterParams = (RelativeLayout.LayoutParams )v.getLayoutParams();
																horizontalDragOffset= X - splitterParams.leftMargin;															
																break;														
															case MotionEvent.ACTION_MOVE:												
																RelativeLayout.LayoutParams splitterParam = (RelativeLayout.LayoutParams )v.getLayoutParams();
																float oldSplitterMargin = splitterParam.leftMargin;
																// Same drag logic as the vertical splitter, on the X
																// axis: a move of +d px widens the left photo by d
																// and narrows the right one by d.
																if((X-horizontalDragOffset >= getHorizontalMinOffset(index)) && (X-horizontalDragOffset <= getHorizontalMaxOffset(index)))
																{														
																	splitterParam.leftMargin =  X - horizontalDragOffset;
																	float diff = X - horizontalDragOffset - oldSplitterMargin;
															
																	RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams)horizontalTouchViews.get(index).getLayoutParams();
																	params1.width = (int)(params1.width+diff);															
																	horizontalTouchViews.get(index).setLayoutParams(params1);															
																											
																	RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)horizontalTouchViews.get(index+1).getLayoutParams();
																	params2.width =(int)( params2.width-diff);																														
																	horizontalTouchViews.get(index+1).setLayoutParams(params2);																						
																}	
																v.setLayoutParams(splitterParam);																													
																break;
															case MotionEvent.ACTION_UP:																					
																break;
															default:
																break;
															}
															return true;
														}
												});
					horizontalStrip.addView(currentSplitter);
					horizontalSplitters.add(i, currentSplitter);
				}			
		
	}

	
	/**
	 * Upper limit for the left margin of splitter index: the left photo's current left edge plus
	 * both photos' widths, less 60 px. Example: a left edge of 100 and widths of 300 and 300 give
	 * 100 + 600 - 60 = 640. It reads getLeft, so it reflects the last layout pass.
	 */
	public int getHorizontalMaxOffset(int index)
	{
		RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams )horizontalTouchViews.get(index).getLayoutParams();
		RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams )horizontalTouchViews.get(index+1).getLayoutParams();
		
		int leftOffset = horizontalTouchViews.get(index).getLeft();
		int maxOffset = leftOffset+leftParams.width+rightParams.width-2*30;
		
		return maxOffset;
	}
	
	/**
	 * Vertical counterpart of getHorizontalMaxOffset, using getTop and heights. With top 0 and
	 * heights 400 and 500 the limit is 840.
	 */
	public int getVerticalMaxOffset(int index)
	{
		RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams )verticalTouchViews.get(index).getLayoutParams();
		RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams )verticalTouchViews.get(index+1).getLayoutParams();
		
		int topOffset = verticalTouchViews.get(index).getTop();
		int maxOffset = topOffset+topParams.height+bottomParams.height-2*30;
		
		return maxOffset;
	}
	
	/**
	 * Lower limit: 30 px past the left edge of the photo to the left of the splitter, e.g. 130
	 * when that photo starts at 100.
	 */
	public int getHorizontalMinOffset(int index)
	{
		int leftOffset = horizontalTouchViews.get(index).getLeft();
		int minOffset = leftOffset+30;
		
		return minOffset;
	}
	
	/**
	 * Lower limit: 30 px below the top of the photo above the splitter, e.g. 30 when that photo
	 * starts at 0.
	 */
	public int getVerticalMinOffset(int index)
	{
		int topOffset = verticalTouchViews.get(index).getTop(); 
		int minOffset = topOffset+30;
		
		return minOffset;
	}
	

	public void applyBackgroundColor(int color)
	{
		// Clears the drawable flag so the show methods reapply this color rather than a previously
		// chosen drawable. Both layouts get it so the choice survives a switch.
		backgroundColor = color;
		verticalLayout.setBackgroundColor(color);
		horizontalLayout.setBackgroundColor(color);
		hasBackgroundDrawable = false;
	}
	/**
	 * Rebuilds both strips, reapplies the chosen background and corner radius to the horizontal
	 * one, then shows it. It relies on collageBitmaps, which is set only once LoadBitmapsTask has
	 * run its background step.
	 */
	@SuppressLint("NewApi") 
	public void showHorizontalLayout()
	{	
		layoutPhotos(collageBitmaps);

		// layoutPhotos has just painted the layout white, so the saved background is put back. The
		// drawable wins when flagged; otherwise the color is applied only when non-zero, so a
		// color value of 0 leaves the white in place.
		if(hasBackgroundDrawable && backgroundDrawable != null)
		{
			if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN)
				horizontalLayout.setBackgroundDrawable(backgroundDrawable);
			else
				horizontalLayout.setBackground(backgroundDrawable);
		}
		else if(backgroundColor != 0)
		{
			horizontalLayout.setBackgroundColor(backgroundColor);
		}
		

		for(int i=0; i<horizontalTouchViews.size(); i++)
		{
			// Views created by the rebuild start without the current corner setting, so cornerRadius
			// is copied onto each one.
			horizontalTouchViews.get(i).cornerRadius = cornerRadius;
			horizontalTouchViews.get(i).invalidate();
		}	
		
		// The flags change together with the visibility so that SaveCollageTask captures the
		// layout on screen.
		verticalLayout.setVisibility(View.GONE);
		verticalMode = false;
		horizontalLayout.setVisibility(View.VISIBLE);
		horizontalMode = true;
	}
	
	/**
	 * Same steps as showHorizontalLayout for the vertical layout, ending with it visible and
	 * horizontalMode false.
	 */
	@SuppressLint("NewApi") 
	public void showVerticalLayout()
	{
		layoutPhotos(collageBitmaps);
		
		if(hasBackgroundDrawable && backgroundDrawable != null)
		{
			if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN)
				verticalLayout.setBackgroundDrawable(backgroundDrawable);
			else
				verticalLayout.setBackground(backgroundDrawable);
		}
		else if(backgroundColor != 0)
		{
			verticalLayout.setBackgroundColor(backgroundColor);
		}
			

		for(int i=0; i<verticalTouchViews.size(); i++)
		{
			verticalTouchViews.get(i).cornerRadius = cornerRadius;
			verticalTouchViews.get(i).invalidate();
		}	
		
		verticalLayout.setVisibility(View.VISIBLE);
		verticalMode = true;
		horizontalLayout.setVisibility(View.GONE);
		horizontalMode = false;
	}
	 
	
	/**
	 * Decodes the selected images on a background thread, stores them in collageBitmaps and lays
	 * them out when done, with a progress dialog shown meanwhile. The dialog is created when the
	 * task object is built, so the task must be constructed while the fragment is attached.
	 */
	class LoadBitmapsTask extends AsyncTask<String, Void, ArrayList<Bitmap>> {
		private ProgressDialog progressDialog = ProgressDialog.show(getActivity(), getString(R.string.saving_title), getString(R.string.saving_to_sd), true);
		/**
		 * Resolves a content URI to a file path through the content resolver. The result may be
		 * null, and decodeBitmaps then falls back to the string as given.
		 */
		@SuppressWarnings("deprecation")
		private String getRealPathFromURI(String contentUri) {
			Uri uri = Uri.parse(contentUri);
			@SuppressWarnings({ "rawtypes", "deprecation" })
			Cursor cursor = (getActivity()).getContentResolver().query(uri, null, null, null, null);
			// When the resolver returns no cursor, the path part of the URI is used directly.
			// Otherwise the DATA column of the first row is used, and null without a row or column.
			if (cursor == null) {
			   return uri.getPath();
			} else {
			   if (!cursor.moveToFirst())
				   return null;
			   int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			   return idx == -1 ? null : cursor.getString(idx);
			}
		}
		/**
		 * For each path: reads the image size, computes a target size no larger than 612 by 816,
		 * and decodes with a sample size derived from that target. It then draws the decoded image
		 * scaled into a new bitmap of the target size and applies the EXIF rotation. The returned
		 * list can be shorter than paths when images are skipped, so its indexes may not line up
		 * with selectedImagePaths.
		 */
		public ArrayList<Bitmap> decodeBitmaps(ArrayList<String> paths) {
			ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
			for (int i = 0; i < paths.size(); i++) {
				String fPath=getRealPathFromURI(paths.get(i));
				if(fPath==null)
					fPath=paths.get(i);
				Log.e("FILE_PATH", ""+fPath);
				Bitmap src = null;
				Bitmap result = null;
				int imageHeight = 0, imageWidth = 0;
				BitmapFactory.Options bfOptions = new BitmapFactory.Options();
				// With inJustDecodeBounds set, only outWidth and outHeight are filled and no
				// pixels are loaded. The same options object is reused for the real decode below.
				bfOptions.inJustDecodeBounds = true;
				src = BitmapFactory.decodeFile(fPath, bfOptions);

				imageHeight = bfOptions.outHeight;
				imageWidth = bfOptions.outWidth;
				// A photo that could not be read has no size and is left out.
				if (imageWidth <= 0 || imageHeight <= 0)
					continue;
				
				float aspectRatio = imageWidth / imageHeight;

				float maxWidth = 612;
				float maxHeight = 816;

				// When either side exceeds the 612 by 816 box, one side is capped and the other is
				// scaled by the same factor. For example, a 1000 by 2000 image takes the first
				// branch and becomes 408 by 816, since (816/2000)*1000 = 408.
				if (imageHeight > maxHeight || imageWidth > maxWidth) {
					if (aspectRatio < 0.75) {
						imageWidth = (int) ((maxHeight / imageHeight) * imageWidth);
						imageHeight = (int) maxHeight;
					} else if (aspectRatio > 0.75) {
						imageHeight = (int) ((maxWidth / imageWidth) * imageHeight);
						imageWidth = (int) maxWidth;
					} else {
						imageHeight = (int) maxHeight;
						imageWidth = (int) maxWidth;
					}
				}					

				BitmapLoader loader = new BitmapLoader(getActivity());

				// The target size, not the original, is passed, so
				// BitmapLoader.calculateInSampleSize picks the sample size for the real decode;
				// its rule lives in BitmapLoader.
				bfOptions.inSampleSize = loader.calculateInSampleSize(
						bfOptions, imageWidth, imageHeight);
				bfOptions.inJustDecodeBounds = false;
				bfOptions.inDither = false;
				bfOptions.inPurgeable = true;
				bfOptions.inInputShareable = true;
				bfOptions.inTempStorage = new byte[16 * 1024];

				try {
					// After this decode, bfOptions.outWidth and outHeight hold the sampled size,
					// which the scale ratios below use.
					src = BitmapFactory.decodeFile(fPath, bfOptions);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}

				try {
					result = Bitmap.createBitmap(imageWidth, imageHeight,
							Bitmap.Config.ARGB_8888);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}

				// Scale factors from the sampled bitmap to the target size. The matrix scales
				// about the target's center and the source is drawn centered on it, so the image
				// fills the target bitmap. Example: a sampled 500 by 1000 image drawn into 408 by
				// 816 gives ratios of 0.816 both ways.
				float ratioX = imageWidth / ((float) bfOptions.outWidth);
				float ratioY = imageHeight / ((float) bfOptions.outHeight);

				float middleX = imageWidth / 2.0f;
				float middleY = imageHeight / 2.0f;

				Matrix scaleMatrix = new Matrix();
				scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

				Canvas canvas = new Canvas(result);
				canvas.setMatrix(scaleMatrix);
				
				canvas.drawBitmap(src, middleX - src.getWidth() / 2,
						middleY - src.getHeight() / 2, new Paint(
								Paint.FILTER_BITMAP_FLAG));

				// rotate according to the EXIF orientation
					try {
						ExifInterface exif = new ExifInterface(fPath);
						
						
						// With no orientation tag, the default ORIENTATION_UNDEFINED matches no
						// branch and the matrix stays identity, so the bitmap keeps its
						// orientation. Rotations by 90 or 270 swap its width and height.
						int exifOrientation = exif.getAttributeInt(
										ExifInterface.TAG_ORIENTATION,
										ExifInterface.ORIENTATION_UNDEFINED);
						
						Log.d("EXIF", "Exif: " + exifOrientation);
						Matrix matrix = new Matrix();
						if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
							matrix.postRotate(90);
							Log.d("EXIF", "Exif: " + exifOrientation);
						} 
						else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
							matrix.postRotate(180);									
							Log.d("EXIF", "Exif: " + exifOrientation);
						}
						else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
							matrix.postRotate(270);									
							Log.d("EXIF", "Exif: " + exifOrientation);
						}
						result = Bitmap.createBitmap(result, 0, 0,
								result.getWidth(), result.getHeight(), matrix, true);	
						
					} catch (IOException e) {
						// If the EXIF data cannot be read, the unrotated bitmap is kept and still
						// added to the list.
						e.printStackTrace();
					}							
				
				
				bitmaps.add(result);

			}
			return bitmaps;
		}
		@Override
		protected ArrayList<Bitmap> doInBackground(String... arg0) {
			// The field is assigned here on the background thread and read later by the show
			// methods to rebuild the strips.
			collageBitmaps = decodeBitmaps(Collage_MainActivity.selectedImagePaths);								

			return collageBitmaps;
		}
	
		@Override
		protected void onPostExecute(ArrayList<Bitmap> collageBitmaps) {
			super.onPostExecute(collageBitmaps);	
			progressDialog.dismiss();		
			// Builds both strips on the UI thread once decoding has finished.
			layoutPhotos(collageBitmaps);						
		}
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}
	
	}


	/**
	 * Starts the save. The task captures the visible layout in onPreExecute and writes it in the
	 * background.
	 */
	public void saveCollage() {		
		new SaveCollageTask().execute();
	}
		
	
	/**
	 * onPreExecute runs on the UI thread and grabs the visible layout's drawing cache into
	 * snapshot. doInBackground writes snapshot to a new file and asks the media scanner to index
	 * it. onPostExecute then either reports the failure or opens StickerActivity with the saved
	 * path.
	 */
	class SaveCollageTask extends AsyncTask<Void, Void, Void> {
		private ProgressDialog progressDialog = ProgressDialog.show(getActivity(), getString(R.string.saving_title), getString(R.string.saving_to_sd), true);
		/**
		 * Filled in onPreExecute on the UI thread and read only in doInBackground, which runs
		 * after it.
		 */
		Bitmap snapshot=null;
		
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// Starting at false means an exception or a null file from createImageFile leaves
				// the save marked as failed.
				saveSucceeded = false;
				File fileImage = createImageFile();
				
				if(fileImage!=null){
					savedPath=fileImage.getAbsolutePath();
					// The outcome is whatever BitmapSaver.saveBitmap returns for this path and
					// snapshot.
					saveSucceeded = BitmapSaver.saveBitmap(savedPath, snapshot);
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
			
			// Only a written file is scanned.
			if (saveSucceeded)
				scanMediaFile(savedPath);
			
			}
			
			return null;
		}	
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);	
			progressDialog.dismiss();		
			// The failure is told here, on the UI thread, and the sticker screen is not opened.
			if (!saveSucceeded) {
				Toast.makeText(getActivity(), "Failed to create the file", Toast.LENGTH_LONG).show();
				return;
			}
			
			Intent intent = new Intent(getActivity(),StickerActivity.class);
			intent.putExtra("path", savedPath);
			// Passes on the "doit" value the hosting activity was started with, or 1111 when it
			// has none.
			intent.putExtra("doit", getActivity().getIntent().getIntExtra("doit", 1111));
			startActivity(intent);
		}
	
		@Override 
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressDialog.show();
				// hide the splitters while the layout is captured
				if(verticalMode)
				{
					for(int i=0; i< verticalSplitters.size(); i++)
					{
						verticalSplitters.get(i).setVisibility(View.INVISIBLE);
					}					
					// The drawing cache is enabled only for the capture. The bitmap is copied as a
					// mutable ARGB_8888 bitmap before the cache is disabled, so snapshot stays
					// usable after the cache is released.
					verticalLayout.setDrawingCacheEnabled(true);					
					verticalLayout.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
					snapshot = verticalLayout.getDrawingCache().copy(
							Bitmap.Config.ARGB_8888, true);
					verticalLayout.setDrawingCacheEnabled(false);
					
					// Splitters are shown again right after the capture so they stay draggable on
					// screen.
					for(int i=0; i< verticalSplitters.size(); i++)
					{
						verticalSplitters.get(i).setVisibility(View.VISIBLE);
					}
				}
				else if(horizontalMode)
				{
					for(int i=0; i< horizontalSplitters.size(); i++)
					{
						horizontalSplitters.get(i).setVisibility(View.INVISIBLE);
					}
	
					// Same capture for the horizontal layout when it is the visible one.
					horizontalLayout.setDrawingCacheEnabled(true);					
					horizontalLayout.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
					snapshot = horizontalLayout.getDrawingCache().copy(
							Bitmap.Config.ARGB_8888, true);
					horizontalLayout.setDrawingCacheEnabled(false);
					
					for(int i=0; i< horizontalSplitters.size(); i++)
					{
						horizontalSplitters.get(i).setVisibility(View.VISIBLE);
					}
				}	

			  		
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
	}

}
