/*
 * Builds a square photo collage from a template and handles the user's edits to it. Each template
 * is a list of string maps giving every frame's position, size, angle and layout rules, plus a
 * parallel list describing the dividers between frames. onCreateView keeps the templates whose
 * frame count matches the number of picked images, and buildLayout turns the chosen one into frame
 * and divider views. The picked photos are then decoded into the frames through LoadImageTask. The
 * tool methods act on the frame whose id equals selectedFrameId (-1 for none), and the effect
 * methods replace each frame's background drawable, so the last effect applied is the one that
 * shows.
 */
package net.nornefen.beautyb621c.collage.gallery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

import net.nornefen.beautyb621c.R;
import net.nornefen.beautyb621c.collage.Collage_MainActivity;
import net.nornefen.beautyb621c.collage.CollageFragment;
import net.nornefen.beautyb621c.collage.view.CollageCache;
import net.nornefen.beautyb621c.collage.view.CollageFrameView;
import net.nornefen.beautyb621c.utils.BitmapHolder;
import net.nornefen.beautyb621c.utils.BitmapLoader;

@SuppressLint("NewApi")
public class CollageFrameFragment extends ImageSaveFragment
{
	/**
	 * Holds the frame and divider views. Being static, it points at the layout of whichever
	 * instance last ran onCreateView.
	 */
	public static RelativeLayout addViewLayout;
	public ArrayList<CollageFrameView> frameViews;
	RelativeLayout baseLayout;
	ImageView currentDivider = null;
	/**
	 * Scales the divider margins along each axis. They equal baseScale until setInsets or
	 * setInsetsAlt gives the layout a different width and height.
	 */
	float horizontalScale;
	float verticalScale;
	public float savedScale;
	public int savedRoundLevel;
	public int savedInnerLevel;
	/** Which of the inner (222) or round (111) design bars was moved last. */
	public int adjustMode;
	private int screenWidth;
	RelativeLayout.LayoutParams layoutParams;
	CollageFragment collageFragment;
	/**
	 * The touch-down gap between the raw touch coordinate and the divider's margin. Keeping it
	 * fixed stops the divider from jumping to the finger when a drag starts.
	 */
	int dragCount;
	int dragStartX;
	int dragStartY;
	public int pendingIndex;
	// Template info
	ArrayList<HashMap<String, String>> frameDetails;
	/**
	 * One map per gap between consecutive frames, read by the same index as frameDetails; a
	 * direction of "null" means that gap has no divider.
	 */
	ArrayList<HashMap<String, String>> dividerInfo;
	/**
	 * templateGroups and dividerGroups are filled in the same order, so one index selects a
	 * matching template and divider list.
	 */
	ArrayList<ArrayList<HashMap<String, String>>> templateGroups;
	ArrayList<ArrayList<HashMap<String, String>>> dividerGroups;
	/**
	 * Holds only the real dividers, in creation order, so its indices can differ from template
	 * indices; the max-margin methods address it by this order.
	 */
	ArrayList<ImageView> dividerViews;
	/**
	 * Indexed by template gap position, with "null" and 0 filled in for gaps without a divider.
	 */
	ArrayList<String> dividerDirections;
	ArrayList<Integer> dividerOffsets;
	// General
	public int selectedFrameId = -1;
	boolean customSize = false, hasDividers = false;
	DisplayMetrics displayMetrics;
	/**
	 * Converts template units (700 across the layout) to pixels; for example, a 1080-pixel screen
	 * gives 1080 / 700 ≈ 1.543.
	 */
	float baseScale;
	/**
	 * Shared by every effect method and every instance, so the most recent call to applyShadow or
	 * applyStroke decides whether the drawn outlines appear.
	 */
	private static boolean strokeEnabled = false;
	int strokeWidth = 0;

	/**
	 * Decodes one photo off the UI thread and shows it in the frame whose index was passed in.
	 */
	class LoadImageTask extends AsyncTask<String, Void, Bitmap>
	{
		private int frameId;

		public LoadImageTask(int frameId)
		{
			this.frameId = frameId;
		}

		@Override
		protected Bitmap doInBackground(String... params)
		{
			// Only the first parameter, the image path, is used.
			return decodeScaledBitmap(params[0]);
		}

		@Override
		protected void onPostExecute(Bitmap result)
		{
			super.onPostExecute(result);
			// A photo that could not be read leaves its frame empty.
			if (result == null)
				return;
			// Bitmaps are appended in the order their loads finish, so a list position need not
			// match a frame index.
			BitmapHolder holder = new BitmapHolder(result, frameId);
			selectedBitmaps.add(holder);
			CollageFrameView frame = frameViews.get(frameId);
			frame.showBitmap(result, frame.getLeft(), frame.getTop());
			selectedFrameId = -1;
		}
	}

	  /**
	   * Every ordering of the indices 0..selectedCount-1, filled by permute on a background
	   * thread; there are n! of them, for example 6 for three images.
	   */
	  ArrayList<int[]> permutations = new ArrayList<>();
	  ArrayList<BitmapHolder> selectedBitmaps = new ArrayList<>();
	  static int selectedCount;
	  /**
	   * Starts at 1 because ordering 0 is the identity [0, 1, ..., n-1], which is the order images
	   * were first placed in.
	   */
	  int arrangementIndex = 1;

	/**
	 * Builds the collage frames for the selected template
	 */
		private void buildLayout() {

			// Rebuilds everything from scratch, so any earlier frame backgrounds and divider
			// positions are lost; selectTemplate reapplies the saved style afterwards.
			addViewLayout.removeAllViews();
            frameViews = new ArrayList<>();
			// Calculate base scaling factors if not predetermined
			if (!customSize) {
				// A fixed-size layout keeps the scales set by setInsets; otherwise all three are
				// taken from the screen width.
				baseScale = screenWidth / 700F;
				horizontalScale = screenWidth / 700F;
				verticalScale = screenWidth / 700F;
			}

			CollageCache.clearCache();
			dividerDirections = new ArrayList<String>();
			dividerViews = new ArrayList<ImageView>();
			dividerOffsets = new ArrayList<Integer>();

			// Create the frame views
		    int i = 0;
			while (i < frameDetails.size()) {
				CollageFrameView frame = new CollageFrameView(getActivity(), this);
				frame.setId(Integer.parseInt(frameDetails.get(i).get("frameId")));
				frameViews.add(frame);
				i++;
			}

			// Create and position dividers
			i = 0;
            // A template with n frames has n - 1 gaps, so dividerInfo must hold at least that many
            // entries.
            while (i < frameDetails.size() - 1) {
                if (!dividerInfo.get(i).get("direction").equals("null")) {
                    currentDivider = new ImageView(getActivity());
                    currentDivider.setId(Integer.parseInt(dividerInfo.get(i).get("dividerId")));

                    if (dividerInfo.get(i).get("direction").equals("vertical")) {
                        currentDivider.setImageResource(R.drawable.veri);
                        // A "vertical" divider is a full-width bar, 25 template units tall (38 px
                        // at a scale of about 1.543), that is dragged up and down; its offset is
                        // its scaled top margin.
                        layoutParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                (int) (25F * baseScale));
                        dividerDirections.add(i,"vertical");
                        dividerOffsets.add(
                            i,
                            (int) (Integer.parseInt(dividerInfo.get(i).get("margin_top")) * baseScale));
                    } else {
                        currentDivider.setImageResource(R.drawable.horizon);
                        layoutParams = new RelativeLayout.LayoutParams(
                            (int) (25F * baseScale),
                            RelativeLayout.LayoutParams.MATCH_PARENT
                        );
                        dividerDirections.add(i,"horizontal");
                        dividerOffsets.add(
                                i,
                                (int) (Integer.parseInt(dividerInfo.get(i).get("margin_left")) * baseScale));
                    }

                    // Margins use the per-axis scales, while the bar's thickness and stored offset
                    // use baseScale.
                    layoutParams.setMargins(
                            (int) (Integer.parseInt(dividerInfo.get(i).get("margin_left")) * horizontalScale),
                            (int) (Integer.parseInt(dividerInfo.get(i).get("margin_top")) * verticalScale),
                            (int) (Integer.parseInt(dividerInfo.get(i).get("margin_right")) * horizontalScale),
                            (int) (Integer.parseInt(dividerInfo.get(i).get("margin_bottom")) * verticalScale));

                    // The rule targets are view ids taken from the template, so they must match
                    // ids given to frames or dividers.
                    layoutParams.addRule(RelativeLayout.ABOVE,
                            Integer.parseInt(dividerInfo.get(i).get("above")));
                    layoutParams.addRule(RelativeLayout.BELOW,
                            Integer.parseInt(dividerInfo.get(i).get("below")));
                    layoutParams.addRule(RelativeLayout.LEFT_OF,
                            Integer.parseInt(dividerInfo.get(i).get("toLeftOf")));
                    layoutParams.addRule(RelativeLayout.RIGHT_OF,
                            Integer.parseInt(dividerInfo.get(i).get("toRightOf")));

                    currentDivider.setLayoutParams(layoutParams);

                    // Copied into a final local so each listener keeps the index of its own
                    // divider.
                    final int dividerIndex = i;
                    if(dividerDirections.get(i)=="vertical")
						currentDivider.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                final int X = (int) event.getRawX();
                                final int Y = (int) event.getRawY();

                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) v
                                                .getLayoutParams();
                                        // For example, with a top margin of 300 and a touch at raw
                                        // Y 900, dragStartY is 600; a move to 950 then asks for a
                                        // margin of 350.
                                        dragStartY = Y - lParams.topMargin;
                                        break;
                                    case MotionEvent.ACTION_MOVE:
                                        dragCount = selectedBitmaps.size();

                                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v
                                                .getLayoutParams();

                                        // The divider moves only if the new margin is at least 70
                                        // px and no more than getMaxTopMargin allows; otherwise it
                                        // stays where it was.
                                        if((Y - dragStartY)>=70) {
											if ((Y - dragStartY) <= getMaxTopMargin(dividerIndex)) {
												layoutParams.topMargin = Y - dragStartY;
											}
										}
                                        // Setting the params again asks the layout to reposition
                                        // the divider.
                                        v.setLayoutParams(layoutParams);
                                        break;
                                    case MotionEvent.ACTION_UP:
                                        break;
                                }
                                return true;
                            }
                        });
					else if(dividerDirections.get(i)=="horizontal")
						currentDivider.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								final int X = (int) event.getRawX();
								final int Y = (int) event.getRawY();

								switch (event.getAction()) {
									case MotionEvent.ACTION_DOWN:
										RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) v
												.getLayoutParams();
										// Same offset scheme as the vertical case, along X and the
										// left margin.
										dragStartX = X - lParams.leftMargin;
										break;
									case MotionEvent.ACTION_MOVE:
										dragCount = selectedBitmaps.size();
										RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v
												.getLayoutParams();

										// Bounded below by 70 px and above by getMaxLeftMargin,
										// the same way as the vertical drag.
										if((X - dragStartX)>=70) {
											if ((X - dragStartX) <= getMaxLeftMargin(dividerIndex)) {
												layoutParams.leftMargin = X - dragStartX;
											}
										}
										v.setLayoutParams(layoutParams);
										break;
									case MotionEvent.ACTION_UP:
										break;
								}

								return true;
							}
						});

                    dividerViews.add(currentDivider);
                    addViewLayout.addView(currentDivider);
                    hasDividers = true;
                } else {
                    // Keeps the direction and offset lists at the template's indices.
                    dividerDirections.add(i, "null");
                    dividerOffsets.add(i, 0);
                    hasDividers = false;
                }

				i++;
			}

            // Places each frame in template units scaled to pixels, and gives it its index as the
            // frame id.
            for(i = 0; i < frameDetails.size(); i++)
            {
                int posX = Integer.parseInt(frameDetails.get(i).get("posX"));
                int posY = Integer.parseInt(frameDetails.get(i).get("posY"));
                int width = Integer.parseInt(frameDetails.get(i).get("width"));
                int height = Integer.parseInt(frameDetails.get(i).get("height"));
                float angle = Float.parseFloat(frameDetails.get(i).get("angle"));

                // For example, posX 100 at a scale of about 1.543 becomes 154 px.
                frameViews.get(i).setFrameGeometry((int)(posX * baseScale),
                        (int)(posY * baseScale), (int)(width * baseScale),
                        (int)(height * baseScale), angle);
                frameViews.get(i).setFrame_id(i);
                // Relative rules are attached only when the last gap handled had a divider, so
                // frames are laid out against the dividers' ids.
                if(hasDividers) {
                    layoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT
                    );
                    layoutParams.addRule(RelativeLayout.ABOVE,
                            Integer.parseInt(frameDetails.get(i).get("above")));
                    layoutParams.addRule(RelativeLayout.BELOW,
                            Integer.parseInt(frameDetails.get(i).get("below")));
                    layoutParams.addRule(RelativeLayout.LEFT_OF,
                            Integer.parseInt(frameDetails.get(i).get("toLeftOf")));
                    layoutParams.addRule(RelativeLayout.RIGHT_OF,
                            Integer.parseInt(frameDetails.get(i).get("toRightOf")));

                    layoutParams.bottomMargin = (int) (Integer.parseInt(frameDetails.get(i).get("bottomMargin")) * baseScale);
                    layoutParams.rightMargin = (int) (Integer.parseInt(frameDetails.get(i).get("rightMargin")) * baseScale);

                    frameViews.get(i).setLayoutParams(layoutParams);
                }
                addViewLayout.addView(frameViews.get(i));
            }



			// Refills the new frames with bitmaps already decoded, taken from the end of the list:
			// with three bitmaps, frame 0 gets list item 2, frame 1 gets item 1, and frame 2 gets
			// item 0. Frames beyond the bitmap count stay empty.
			if(selectedBitmaps.size()>0){
				CollageFrameView frame;
				int frameIndex = selectedBitmaps.size();

				for (int n = 0; n < frameViews.size(); n++) {
					if(frameIndex>0) {
						frameIndex--;
						frame = frameViews.get(n);
						selectedBitmaps.get(frameIndex).setPageIndex(n);
						frame.showBitmap(selectedBitmaps.get(frameIndex).getBitmap(),frame.getLeft(), frame.getTop());
						selectedFrameId = -1;
						frame.invalidate();
					}
				}

			}
		}
	/**
	 * Reloads the stored image into the frame whose id equals selectedFrameId.
	 */
	public void refreshSelectedFrame() {
		for (CollageFrameView frameView : frameViews) {
			if (frameView.getFrame_id() == selectedFrameId) {
				frameView.loadStoredImage();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(
				R.layout.collage_multi_layout, container, false);
		// The collage fragment in the content frame owns the tool bars that this class shows and
		// hides.
		collageFragment = (CollageFragment) getActivity()
				.getSupportFragmentManager()
				.findFragmentById(R.id.content_frame);
		displayMetrics = this.getActivity().getResources().getDisplayMetrics();
		screenWidth = displayMetrics.widthPixels;

		BitmapLoader bmpLoader = new BitmapLoader(this.getActivity());
		baseLayout = (RelativeLayout) rootView.findViewById(R.id.base_layout);
		addViewLayout = (RelativeLayout) rootView.findViewById(R.id.addview);

		Bitmap bmpDrawable = BitmapFactory.decodeResource(getResources(), R.drawable.tile_1);
		BitmapDrawable drawable = new BitmapDrawable(bmpDrawable);
		drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		baseLayout.setBackgroundColor(Color.WHITE);

		// Both layouts start as a square the width of the screen.
		baseLayout.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth,
				screenWidth));
		addViewLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				screenWidth, screenWidth));

		// Project the permutation for layout arrangement
		if (getActivity() instanceof Collage_MainActivity) {
			Collage_MainActivity mainActivity = (Collage_MainActivity) getActivity();

			// Read by the permutation thread, so it is set before that thread starts.
			selectedCount = Collage_MainActivity.selectedImagePaths.size();

			// The permutations are computed on their own thread, at background priority; only
			// nextArrangement reads them.
			new Thread(
					new Runnable()
					{
						@Override
						public void run()
						{
							android.os.Process
									.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

							int[] a = new int[selectedCount];
							for (int i = 0; i < selectedCount; i++) {
								a[i] = i;
							}
							permute(a, 0);
						}
					}).start();

			// Keeps only the templates whose frame count equals the number of picked images; the
			// first of these becomes the initial layout.
			templateGroups = new ArrayList<ArrayList<HashMap<String, String>>>();
			for (int i = 0; i < mainActivity.multiFrameTemplates
					.size(); i++) {
				if (mainActivity.multiFrameTemplates
						.get(i).size() == selectedCount) {
					templateGroups
							.add(mainActivity.multiFrameTemplates
									.get(i));
				}
			}
			if (templateGroups.size() > 0) {
				frameDetails = templateGroups.get(0);
			}
			// Taken from the same positions as templateGroups, so both lists stay aligned.
			dividerGroups = new ArrayList<ArrayList<HashMap<String, String>>>();
			for (int i = 0; i < mainActivity.multiFrameTemplates
					.size(); i++) {
				if (mainActivity.multiFrameTemplates
						.get(i).size() == selectedCount) {
				dividerGroups
							.add(mainActivity.dividerDetails.get(i));
				}
			}
			dividerInfo = dividerGroups.get(0);
		}

		buildLayout();

		// Default style
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			savedScale = 0.95F;
			addViewLayout.setScaleX(0.95F);
			addViewLayout.setScaleY(0.95F);
			applyRoundCorners(2);
			savedRoundLevel = 2;
		}

		if (getActivity() instanceof Collage_MainActivity) {
			// loadSelectedImages overwrites this with the id of each frame it fills.
			selectedFrameId = 0;
			loadSelectedImages();
		}
		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result reloads the selected frame's stored image.
		if (resultCode == Activity.RESULT_OK) {
			for (CollageFrameView frameView : frameViews) {
				if (frameView.getFrame_id() == selectedFrameId) {
					frameView.loadStoredImage();
				}
			}
		}
	}

	public void setLayoutBackground(BitmapDrawable bmp)
	{
		baseLayout.setBackgroundDrawable(bmp);
	}

	/**
	 * Dividers are hidden while the save task is created and started, then shown again.
	 */
	public void saveCollage()
	{
		for (int i = 0; i < dividerViews.size(); i++) {
			dividerViews.get(i).setVisibility(View.INVISIBLE);
		}
        new SaveTask(baseLayout).execute();
		for (int i = 0; i < dividerViews.size(); i++) {
			dividerViews.get(i).setVisibility(View.VISIBLE);
		}
	}

	public void nextArrangement() {

		// Every picked image has to be decoded, as the orderings index all of them.
		if(selectedBitmaps.size()>1 && selectedBitmaps.size() == frameViews.size()) {
			// Needs every picked image decoded and every frame filled, because the ordering
			// indexes all of selectedBitmaps. With two images, the first call uses [1, 0], the
			// index wraps to 0, and the next call restores [0, 1].
			int[] a = permutations.get(arrangementIndex);
			arrangementIndex++;
			if (arrangementIndex >= permutations.size()) {
				arrangementIndex = 0;
			}
			CollageFrameView frame;

			for (int i = 0; i < frameViews.size(); i++) {
				frame = frameViews.get(i);
				selectedBitmaps.get(a[i]).setPageIndex(i);
				frame.showBitmap(selectedBitmaps.get(a[i]).getBitmap(),frame.getLeft(), frame.getTop());
				selectedFrameId = -1;
				frame.invalidate();
			}
		}

	}

	/**
	 * Builds orderings by swapping each remaining element into position k, recursing, then
	 * swapping it back so a is unchanged for the next choice. For [0,1,2] it produces [0,1,2],
	 * [0,2,1], [1,0,2], [1,2,0], [2,1,0], [2,0,1]; each result is copied because a keeps changing.
	 */
	void permute(int[] a, int k) {
		if (k == a.length) {
			int[] newArray = new int[a.length];
			for (int i = 0; i < a.length; i++) {
				newArray[i] = a[i];
			}
			permutations.add(newArray);
		} else {
			for (int i = k; i < a.length; i++) {
				int temp = a[k];
				a[k] = a[i];
				a[i] = temp;
				permute(a, k + 1);
				temp = a[k];
				a[k] = a[i];
				a[i] = temp;
			}
		}
	}

	/**
	 * Set or change the layout inset
	 */
	public void setInsets(int bottom, int right)
	{
		// 150 is taken off the bottom inset before it is stored and used.
		bottom = bottom - 150;
		verticalInset = bottom;
		horizontalInset = right;
		baseLayout.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth
				- right, screenWidth - bottom));
		addViewLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				screenWidth - right, screenWidth - bottom));
		// The sum is halved with integer division. For example, a screen width of 1080 with
		// setInsets(350, 60) gives bottom 200, a baseScale of (1080 - 130) / 700 ≈ 1.357, a
		// horizontalScale of 1020 / 700 ≈ 1.457, and a verticalScale of 880 / 700 ≈ 1.257.
		baseScale = (screenWidth - (bottom + right) / 2) / 700F;
		horizontalScale = (screenWidth - right) / 700F;
		verticalScale = (screenWidth - bottom) / 700F;
		customSize = true;
		buildLayout();
	}

	/**
	 * The last insets applied, which the max-margin methods subtract from the screen width.
	 */
	int horizontalInset = 0,verticalInset = 0;
	/**
	 * Same as setInsets, with the arguments in the order right, bottom.
	 */
	public void setInsetsAlt(int right, int bottom) {
		bottom = bottom - 150;
		verticalInset = bottom;
		horizontalInset = right;
		baseLayout.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth
				- right, screenWidth - bottom));
		addViewLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				screenWidth - right, screenWidth - bottom));
		baseScale = (screenWidth - (right + bottom) / 2) / 700F;
		horizontalScale = (screenWidth - right) / 700F;
		verticalScale = (screenWidth - bottom) / 700F;
		customSize = true;
		buildLayout();
	}
	int shadowRadius = 0;
	/**
	 * Bitmap effect tools
	 */
	public void applyShadow(int width)
	{

		// A width of 0 turns the shadow off for every effect that reads strokeEnabled.
		strokeEnabled = width != 0;

		for (final CollageFrameView frameView : frameViews) {
			frameView.setBackgroundDrawable((new Drawable()
			{

				@Override
				public void setAlpha(int alpha)
				{
				}

				@Override
				public void setColorFilter(ColorFilter cf)
				{
				}

				@Override
				public int getOpacity()
				{

					return 0;
				}

				@Override
				public void draw(Canvas canvas)
				{
					Path outerPath = new Path();

					float outerRadius = 0;
					// The path is inset by half the width and the clip by the full width. For
					// example, a width of 10 gives a path of (5, 5, w-5, h-5) and a clip of (10,
					// 10, w-10, h-10).
					float halfWidth = width / 2.0F;
					// Drawing is skipped while a frame's zoom is exactly 1.0F. In that case
					// only the clipping in the effects that clip outside this check still applies.
					if (frameView.zoom != 1.0F) {
						// Drawing a frame with a changed zoom also makes the design bar visible.
						if (collageFragment.designBottomLayout
								.getVisibility() == View.GONE) {
							collageFragment.designBottomLayout
									.setVisibility(View.VISIBLE);
						}
						int w = frameView.getWidth();
						int h = frameView.getHeight();
						RectF outerRect = new RectF(halfWidth,
								halfWidth, w - halfWidth, h
										- halfWidth);
						outerPath.addRoundRect(outerRect, outerRadius,
								outerRadius, Path.Direction.CW);

						if (strokeEnabled) {
							final Paint mPaint = new Paint(
									Paint.ANTI_ALIAS_FLAG);
							shadowRadius = width;
							mPaint.setShadowLayer(shadowRadius, 0.0F, 0.0F, Color.BLACK);
							canvas.drawPath(outerPath, mPaint);
						}
						RectF sRect = new RectF(halfWidth * 2,
								halfWidth * 2, w - halfWidth
										* 2, h - halfWidth * 2);
						canvas.clipRect(sRect);
					}
				}
			}));
		}
	}
	public void applyStroke(int width)
	{

		// A width of 0 turns the outline off, and with it the clip below, which is applied only
		// when the outline is drawn.
		strokeEnabled = width != 0;

		for (final CollageFrameView frameView : frameViews) {
			frameView.setBackgroundDrawable((new Drawable()
			{

				@Override
				public void setAlpha(int alpha)
				{
				}

				@Override
				public void setColorFilter(ColorFilter cf)
				{
				}

				@Override
				public int getOpacity()
				{

					return 0;
				}

				@Override
				public void draw(Canvas canvas)
				{
					Path outerPath = new Path();

					float outerRadius = 0;
					// The stroke is centred on the path, so insetting by half the width keeps the
					// whole line inside the frame.
					float inset = width / 2.0F;
					if (frameView.zoom != 1.0F) {
						if (collageFragment.designBottomLayout
								.getVisibility() == View.GONE) {
							collageFragment.designBottomLayout
									.setVisibility(View.VISIBLE);
						}
						int w = frameView.getWidth();
						int h = frameView.getHeight();
						RectF outerRect = new RectF(inset,
								inset, w - inset, h
										- inset);
						outerPath.addRoundRect(outerRect, outerRadius,
								outerRadius, Path.Direction.CW);

						if (strokeEnabled) {
							final Paint mPaint = new Paint(
									Paint.ANTI_ALIAS_FLAG);
							strokeWidth = width;
							mPaint.setStyle(Paint.Style.STROKE);
							mPaint.setStrokeWidth(strokeWidth);
							canvas.drawPath(outerPath, mPaint);
							RectF sRect = new RectF(inset * 2,
									inset * 2, w - inset
											* 2, h - inset * 2);
							canvas.clipRect(sRect);
						}
					}
				}
			}));
		}
	}

	/**
	 * Upper limit for a horizontal divider's left margin: 570/700 of the usable width, minus the
	 * left margins of the dividers listed in the template's comma-separated "maxDividerMargin".
	 * For example, 1080 px with no inset gives 879, and listing "1" with that divider at 300
	 * leaves 579.
	 */
	public int getMaxLeftMargin(int index){
		int maxMargin = (screenWidth-horizontalInset) * 570 / 700;
		String[] marginArray = dividerInfo.get(index).get("maxDividerMargin").split(",");
		int sum = 0;
		for(int i=0;i<marginArray.length;i++){
			int divIndex=-1;
			// Tokens "1" to "4" name dividerViews 0 to 3; any other token adds nothing.
			switch(marginArray[i]){
				case "1": divIndex=0;
					break;
				case "2": divIndex=1;
					break;
				case "3": divIndex=2;
					break;
				case "4": divIndex=3;
					break;
			}
			switch(divIndex){
				case 0: sum += ((RelativeLayout.LayoutParams)(dividerViews.get(0)).getLayoutParams()).leftMargin;
					break;
				case 1: sum += ((RelativeLayout.LayoutParams)(dividerViews.get(1)).getLayoutParams()).leftMargin;
					break;
				case 2: sum += ((RelativeLayout.LayoutParams)(dividerViews.get(2)).getLayoutParams()).leftMargin;
					break;
				case 3: sum += ((RelativeLayout.LayoutParams)(dividerViews.get(3)).getLayoutParams()).leftMargin;
					break;
			}
		}
		return maxMargin - sum;
	}

	public int getMaxTopMargin(int index){
		// Same as getMaxLeftMargin with 600/700 of the usable height and top margins; for example,
		// 1080 px with no inset gives 925.
		int maxMargin = (screenWidth-verticalInset) * 600 / 700;
		String[] marginArray = dividerInfo.get(index).get("maxDividerMargin").split(",");
		int sum = 0;
		for(int i=0;i<marginArray.length;i++){
			int divIndex=-1;
			switch(marginArray[i]){
				case "1": divIndex=0;
					break;
				case "2": divIndex=1;
					break;
				case "3": divIndex=2;
					break;
				case "4": divIndex=3;
					break;
			}
			switch(divIndex){
				case 0: sum += ((RelativeLayout.LayoutParams)(dividerViews.get(0)).getLayoutParams()).topMargin;
					break;
				case 1: sum += ((RelativeLayout.LayoutParams)(dividerViews.get(1)).getLayoutParams()).topMargin;
					break;
				case 2: sum += ((RelativeLayout.LayoutParams)(dividerViews.get(2)).getLayoutParams()).topMargin;
					break;
				case 3: sum += ((RelativeLayout.LayoutParams)(dividerViews.get(3)).getLayoutParams()).topMargin;
					break;
			}
		}
		return maxMargin - sum;
	}

	/**
	 * Switches to the matching template and divider list, then reapplies the saved scale and
	 * corner radius, because buildLayout creates fresh frames without backgrounds.
	 */
	public void selectTemplate(int index) {
		frameDetails = templateGroups.get(index);
		dividerInfo = dividerGroups.get(index);
		buildLayout();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			addViewLayout.setScaleX(savedScale);
			addViewLayout.setScaleY(savedScale);
			applyRoundCorners(savedRoundLevel);
			if(index<2 && index>5)applyCornerStroke(savedInnerLevel);
		}
	}

	/**
	 * Clips each frame to a rounded rectangle and, when strokeEnabled is set, outlines it with a
	 * line half the radius wide.
	 */
	public void applyRoundCorners(final int radius) {
		for (final CollageFrameView frameView : frameViews) {
			frameView.setBackgroundDrawable((new Drawable() {
				@Override
				public void setAlpha(int alpha) {
				}

				@Override
				public void setColorFilter(ColorFilter cf) {
				}

				@Override
				public int getOpacity() {
					return 0;
				}

				@Override
				public void draw(Canvas canvas) {
					Path outerPath = new Path();

					float outerRadius = radius;
					// Integer division: a radius of 2 gives an inset of 1, and a radius of 5 gives
					// 2.
					float inset = radius / 2;
					if (frameView.zoom != 1.0F) {
						if (collageFragment.designBottomLayout
								.getVisibility() == View.GONE) {
							collageFragment.designBottomLayout
									.setVisibility(View.VISIBLE);
						}
						int w = frameView.getWidth();
						int h = frameView.getHeight();
						RectF outerRect = new RectF(inset,
								inset, w - inset, h
								- inset);
						outerPath.addRoundRect(outerRect, outerRadius,
								outerRadius, Path.Direction.CW);

						if (strokeEnabled) {
							final Paint mPaint = new Paint(
									Paint.ANTI_ALIAS_FLAG);
							mPaint.setStyle(Paint.Style.STROKE);
							mPaint.setStrokeWidth(radius/2);
							canvas.drawPath(outerPath, mPaint);
						}
					}
					canvas.clipPath(outerPath);
				}
			}));
		}
	}

	/**
	 * Unlike the other effects, this one draws regardless of zoom and invalidates each
	 * frame so the change shows at once.
	 */
	public void applyCornerStroke(final int width) {
		for (final CollageFrameView frameView : frameViews) {
			frameView.setBackgroundDrawable((new Drawable()
			{

				@Override
				public void setAlpha(int alpha)
				{
				}

				@Override
				public void setColorFilter(ColorFilter cf)
				{
				}

				@Override
				public int getOpacity()
				{
					return 0;
				}

				@Override
				public void draw(Canvas canvas)
				{
					Path outerPath = new Path();

					float outerRadius = 0;
					// The inset is half the width, while the stroke is width / 2 with integer
					// division; for example, a width of 7 gives an inset of 3.5 and a 3 px line.
					float inset = width / 2.0F;

					int w = frameView.getWidth();
					int h = frameView.getHeight();
					RectF outerRect = new RectF(inset,
							inset, w - inset, h
							- inset);
					outerPath.addRoundRect(outerRect, outerRadius,
							outerRadius, Path.Direction.CW);

					if (strokeEnabled) {
						final Paint mPaint = new Paint(
								Paint.ANTI_ALIAS_FLAG);
						mPaint.setStyle(Paint.Style.STROKE);
						mPaint.setStrokeWidth(width/2);
						canvas.drawPath(outerPath, mPaint);
					}
					canvas.clipPath(outerPath);
				}
			}));
			frameView.invalidate();
		}
	}

	/**
	 * Replaces any drawable background with a plain color.
	 */
	public void setLayoutBackgroundColor(int color){
		baseLayout.setBackgroundColor(color);
	}

	/**
	 * Sets the selected frame ID
	 */
	public void showFrameTools(int frameId) {

		// Reset the frame tool bar
		hideToolBars();

		// Hide the main tool bars and show the grid settings
		collageFragment.ratioLayout.setVisibility(View.INVISIBLE);
		collageFragment.styleLayout.setVisibility(View.INVISIBLE);
		collageFragment.borderLayout.setVisibility(View.INVISIBLE);
		collageFragment.designLayout.setVisibility(View.INVISIBLE);
		CollageFragment.bgBar.setVisibility(View.INVISIBLE);
		collageFragment.bgFrameBar.setVisibility(View.INVISIBLE);
		collageFragment.topLayoutBar.setVisibility(View.INVISIBLE);
		collageFragment.toolClose.setVisibility(View.INVISIBLE);
		collageFragment.gridToolSetting.setVisibility(View.VISIBLE);

		// Set the selected frame id
		selectedFrameId = frameId;
	}

	public void onFrameCreated() {
	}

	/**
	 * Turns the selected frame's image by 90 degrees. Nothing happens while no frame is selected.
	 */
	public void rotateImage() {
		for (CollageFrameView frameView : frameViews) {
			if (frameView.getFrame_id() == selectedFrameId) {
				frameView.rotate90();
				break;
			}
		}
	}

	/**
	 * Mirrors the selected frame's image horizontally. Nothing happens while no frame is selected.
	 */
	public void flipImage() {
		for (CollageFrameView frameView : frameViews) {
			if (frameView.getFrame_id() == selectedFrameId) {
				frameView.flipImage();
				break;
			}
		}
	}

	/**
	 * Hands the selected frame to its own editor; nothing happens while no frame is selected.
	 */
	public void editImage(){
		for (CollageFrameView frameView : frameViews) {
			if (frameView.getFrame_id() == selectedFrameId) {
				frameView.openEditor();
				break;
			}
		}
	}

	/**
	 * Clear the selected frame
	 */
	public void clearSelectedFrame() {
		// Unlike rotate and flip, this does not stop at the first match.
		for (CollageFrameView frameView : frameViews) {
			if (frameView.getFrame_id() == selectedFrameId) {
				frameView.clearImage();
			}
		}
	}

	/**
	 * Walks frames up to the smaller of the frame count and the pick count. Each frame that is not
	 * yet loaded gets the next unused path, so paths go to empty frames in order.
	 */
	public void loadSelectedImages() {
		// Image filling code
		int pickCount = Collage_MainActivity.selectedImagePaths
				.size();
		CollageFrameView frameView;
		int selectedFiles = 0;
		for (int i = 0;i < frameViews.size() && i < pickCount; i++) {
			frameView = frameViews.get(i);
			if(!frameView.isLoaded()) {
				selectedFrameId = frameView.getFrame_id();
				// The two parameters are the same path, as a string and as the stored element;
				// only the first is read.
				new LoadImageTask(selectedFrameId).execute(
						Collage_MainActivity.selectedImagePaths.get(
								selectedFiles).toString(),
						Collage_MainActivity.selectedImagePaths.get(selectedFiles)
				);
				selectedFiles++;
			}
		}
	}

	/**
	 * Also resets selectedFrameId to -1, which is why showFrameTools calls this before storing the
	 * new id.
	 */
	public void hideToolBars()
	{
		collageFragment.topLayoutBar.setVisibility(View.GONE);
		collageFragment.toolClose.setVisibility(View.GONE);
		collageFragment.gridToolSetting.setVisibility(View.GONE);
		selectedFrameId = -1;
	}

	 /**
	  * Clears the add-photo hint and the selected flag on every frame.
	  */
	 public void resetFrames() {
		for (CollageFrameView frameView : frameViews) {
			frameView.hideAddPhoto();
            frameView.selected = false;
		}
	}
}
