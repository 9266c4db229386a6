/*
 * Runs a photo splash editor: the picked image is copied from shared state, saved as a JPEG temp
 * file, and shown in an effect view with a randomly chosen shape from the splash toolbar. The
 * integer mode decides what fills the content frame. In shape mode it holds an EffectView. After
 * the eraser, redraw or toolbar reset it holds a SplashPreviewView brush view fed with a pair of
 * bitmaps, and each switch clears the frame first. The temp file is the shared reference image:
 * loadOriginal, grayscale and updateEffectView re-read it, and the filter screen's result
 * overwrites it before an async reload. Bottom tabs toggle the toolbar, a border slider that
 * scales the content, and two shape lists; saving captures the whole main layout to a timestamped
 * PNG and opens the final screen.
 */
package net.nornefen.beautyb621c.splasheffects_module;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.bramerel.basic.BitmapStore;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.nornefen.beautyb621c.ChangeActivityOther;
import net.nornefen.beautyb621c.Controller;
import net.nornefen.beautyb621c.R;
import net.nornefen.beautyb621c.collage.FinalSaveActivity;
import net.nornefen.beautyb621c.utils.SharedState;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.lucasr.twowayview.TwoWayView;

public class SplashEffectActivity extends Activity implements SplashToolbar.SplashBarChangeListener, android.view.View.OnClickListener{

	private FrameLayout toolbarLayout;
	RelativeLayout mainLayout;
	private FrameLayout contentLayout;
	private ConstraintLayout bottomLayout;
	protected ImageView	bottomEffectButton;
	private ImageView filterButton,borderButton,textButton;
	private RelativeLayout borderLayout;

	private ImageView	backButton, saveButton;
	private ImageView	eraserButton, redrawButton;
	// 2561: splash shape mode, 2562: toolbar brush mode, 2564/2565: brush mode after erase/redraw
	private int 		mode = 2561;
	/**
	 * reversed flips each time onBarReset repeats in mode 2562, and the eraser and redraw buttons
	 * read it to pick which background mode the brush view uses, so the two tools stay mirrored.
	 */
	private boolean	 	eraserVisible = true, redrawVisible = true,	reversed = false;

	private EffectView effectView = null;
	private SplashToolbar	splashBar = null;
	/**
	 * Pixel size given to the effect view, fitted inside the canvas by computeScale; displayScale
	 * maps image pixels onto this size.
	 */
	private float		displayWidth,displayHeight;
	private float 	displayScale;
	private int 	imageHeight	= 0;
	private int 	imageWidth		= 0;
	/**
	 * Both are set to the screen width in onCreate, so the canvas is square and computeScale
	 * compares the image ratio against 1.
	 */
	private float	canvasWidth,canvasHeight;

	private SplashPreviewView brushView;

	private ImageView whiteButton,blackButton;
	private ImageView changerButton;
	private String tempPath;
	EffectListAdapter effectAdapter;
	/**
	 * Its parity decides which shape list the changer button shows next; item clicks in the text
	 * tab's number list also increment it.
	 */
	private int clickCount = 0;
	private FirebaseAnalytics analytics;
	private DiscreteSeekBar borderSeekBar;


	Bitmap	backgroundBitmap = null;
	/**
	 * Replaced through setOriginalBitmap, which recycles the previous bitmap, so no other code may
	 * keep using an old reference.
	 */
	public Bitmap	originalBitmap;
	/**
	 * Second bitmap handed to the brush view alongside originalBitmap; it is also recycled when
	 * replaced.
	 */
	Bitmap	sourceBitmap = null;


	/**
	 * Reloads the image after the filter screen returns. Decoding runs off the UI thread, and the
	 * original, its size and the view are updated in onPostExecute, since the editor may crop or
	 * turn the image. A null result leaves the current image in place.
	 */
	class LoadImageTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {
			// The path comes from SharedState, which onActivityResult has just pointed at the
			// re-saved temp file; if that save failed the path is null and decodeFile returns
			// null.
			tempPath = SharedState.getPath();
			return decodeFile(tempPath);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			if (bitmap != null) {
				// The original gets a copy because setOriginalBitmap recycles it on the next
				// replacement, while the decoded bitmap itself stays with the effect view.
				setOriginalBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, true));
				imageWidth = bitmap.getWidth();
				imageHeight = bitmap.getHeight();
				// computeScale reads originalBitmap, so it must run after the new original is set
				// and before the view is sized with displayWidth and displayHeight.
				computeScale();
				effectView.setImage(bitmap, displayScale);
				effectView.setLayoutParams(new FrameLayout.LayoutParams((int) displayWidth, (int) displayHeight, Gravity.CENTER));
				effectView.invalidate();
			}
		}
	}

	/**
	 * Shows red icons and blocks clicks on the filter and text tabs while a brush tool is active;
	 * enableFilterButtons reverses both.
	 */
	protected void disableFilterButtons() {
		filterButton.setClickable(false);
		filterButton.setImageResource(R.drawable.edit_red);
		textButton.setClickable(false);
		textButton.setImageResource(R.drawable.text_icon_red);
	}

	protected void enableFilterButtons() {
		filterButton.setClickable(true);
		filterButton.setImageResource(R.drawable.edit_icon);
		textButton.setClickable(true);
		textButton.setImageResource(R.drawable.text_icon);
	}

	/**
	 * The tapped tab gets the opaque highlight #ffce76, and the other three get the same colour
	 * with alpha 00, which is fully transparent. Any other view, such as the eraser or redraw
	 * button, falls to the default and clears all four.
	 */
	protected void highlightTab(View view) {
		switch (view.getId()) {
			case R.id.ly_bottom_effect:
				findViewById(R.id.ly_bottom_effect).setBackgroundColor(Color.parseColor("#ffce76"));
				findViewById(R.id.filter).setBackgroundColor(Color.parseColor("#00ffce76"));
				findViewById(R.id.border).setBackgroundColor(Color.parseColor("#00ffce76"));
				findViewById(R.id.text).setBackgroundColor(Color.parseColor("#00ffce76"));
				break;
			case R.id.filter:
				findViewById(R.id.ly_bottom_effect).setBackgroundColor(Color.parseColor("#00ffce76"));
				findViewById(R.id.filter).setBackgroundColor(Color.parseColor("#ffce76"));
				findViewById(R.id.border).setBackgroundColor(Color.parseColor("#00ffce76"));
				findViewById(R.id.text).setBackgroundColor(Color.parseColor("#00ffce76"));
				break;
			case R.id.border:
				findViewById(R.id.ly_bottom_effect).setBackgroundColor(Color.parseColor("#00ffce76"));
				findViewById(R.id.filter).setBackgroundColor(Color.parseColor("#00ffce76"));
				findViewById(R.id.border).setBackgroundColor(Color.parseColor("#ffce76"));
				findViewById(R.id.text).setBackgroundColor(Color.parseColor("#00ffce76"));
				break;
			case R.id.text:
				findViewById(R.id.ly_bottom_effect).setBackgroundColor(Color.parseColor("#00ffce76"));
				findViewById(R.id.filter).setBackgroundColor(Color.parseColor("#00ffce76"));
				findViewById(R.id.border).setBackgroundColor(Color.parseColor("#00ffce76"));
				findViewById(R.id.text).setBackgroundColor(Color.parseColor("#ffce76"));
				break;
			default:
				findViewById(R.id.ly_bottom_effect).setBackgroundColor(Color.parseColor("#00ffce76"));
				findViewById(R.id.filter).setBackgroundColor(Color.parseColor("#00ffce76"));
				findViewById(R.id.border).setBackgroundColor(Color.parseColor("#00ffce76"));
				findViewById(R.id.text).setBackgroundColor(Color.parseColor("#00ffce76"));
		}
	}


	@Override
	public void onBarChanged(int type) {
		if (mode != 2561) {
			mode = 2561;
			clearEffectView();
			setOriginalBitmap(loadOriginal());
			addEffectView();
			updateEffectView(type);
		}
		if(effectView != null)
			effectView.setShape(type);

		// Tells the toolbar it is in shape mode; onBarReset sets the opposite flag.
		splashBar.setOriginalImage(true);
	}

	@Override
	public void onBarReset() {
		if (mode != 2562) {
			mode = 2562;
			clearEffectView();
			// grayscale and loadOriginal both read the temp file rather than originalBitmap, so
			// the order of these two setters does not change the result.
			setSourceBitmap(grayscale());
			setOriginalBitmap(loadOriginal());
			addBrushView();
			brushView.setImages(sourceBitmap, originalBitmap);

			recordAction(2818);
		} else {
			brushView.setReverse(reversed);
			brushView.applySplash();
			reversed = !reversed;
		}
		splashBar.setOriginalImage(false);
	}

	public void recordAction(int action)
	{

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
			case R.id.iv_black:
				mainLayout.setBackgroundColor(Color.parseColor("#000000"));
				whiteButton.setBackgroundColor(Color.parseColor("#ffffff"));
				blackButton.setBackgroundColor(Color.parseColor("#ffce76"));
				break;

			case R.id.iv_white:
				mainLayout.setBackgroundColor(Color.parseColor("#ffffff"));
				blackButton.setBackgroundColor(Color.parseColor("#000000"));
				whiteButton.setBackgroundColor(Color.parseColor("#ffce76"));
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10005 && resultCode == RESULT_OK) {
			// The edited image replaces the saved original, so later mode switches keep the filter.
			SharedState.setPath(saveBitmap("xsplash_ori_img", BitmapStore.previewBitmap));
			// Decoding runs in LoadImageTask off the UI thread, and the view updates in its
			// onPostExecute.
			new LoadImageTask().execute();
		}
	}

	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(getResources().getString(R.string.duwte));
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.setNegativeButton("No", null);
		builder.show();
	}

	/**
	 * Returns null for a null path or when decoding runs out of memory; otherwise BitmapFactory
	 * decodes the file. The string is first passed through resolveFilePath, and when that yields
	 * null the given string is used as it is.
	 */
	public Bitmap decodeFile(String path) {
		if (path == null)
			return null;
		String file_path = resolveFilePath(path);

		if (file_path != null)
			path = file_path;

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;

		try {
			return BitmapFactory.decodeFile(path);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Queries the content resolver with the string as a URI. With no cursor, the string is treated
	 * as a file URI and its path part is returned. With a cursor, the first row's MediaStore DATA
	 * column is returned, or null when there are no rows or no such column.
	 */
	private String resolveFilePath(String url) {
		Uri uri  = Uri.parse(url);

		Cursor cursor = getContentResolver().query(uri, null, null, null, null);

		if (cursor == null) {
			// url is already a file url
			return uri.getPath();
		} else {
			// A fresh cursor sits before the first row, so it has to be moved before getString can
			// read.
			cursor.moveToFirst();  
			int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);  

			return cursor.getCount() > 0 && idx >= 0 ? cursor.getString(idx) : null;
		} 
	}

	/**
	 * Sets up the first image: its size, the fit scale, and the JPEG temp file that loadOriginal,
	 * grayscale and updateEffectView read from then on. It must run after canvasWidth and
	 * canvasHeight are set, because computeScale divides by them.
	 */
	private void initImage(Bitmap bitmap) {
		originalBitmap = bitmap;
		imageWidth = bitmap.getWidth();
		imageHeight = bitmap.getHeight();
		computeScale();
		saveBitmap("xsplash_ori_img", originalBitmap);
		// randomIndex gives 1 to 11; the same value goes to the effect view and to the toolbar, so
		// the highlighted shape matches what is drawn.
		int random_index = randomIndex();
		updateEffectView(random_index);
		if (splashBar != null) {
			splashBar.setShapeImage(random_index);
			splashBar.scrollToShape(random_index);
		}
	}

	/**
	 * Looks up the views and wires every tab and tool; it must run after setContentView and before
	 * anything that touches contentLayout or toolbarLayout.
	 */
	private void bindViews() {
		changerButton	= (ImageView) findViewById(R.id.changer);
		toolbarLayout	= (FrameLayout) findViewById(R.id.toolbar);
		contentLayout	= (FrameLayout) findViewById(R.id.ly_content);
		mainLayout	= (RelativeLayout) findViewById(R.id.main_layout);
		bottomLayout	= (ConstraintLayout)	findViewById(R.id.relative_bottom);
		backButton	= (ImageView)	findViewById(R.id.back_btn);
		saveButton	= (ImageView)	findViewById(R.id.save_btn);
		bottomEffectButton	= (ImageView) findViewById(R.id.ly_bottom_effect);
		whiteButton	= (ImageView) findViewById(R.id.iv_white);
		blackButton	= (ImageView) findViewById(R.id.iv_black);
		borderLayout	= (RelativeLayout) findViewById(R.id.rl_changeBorder);

		eraserButton	= (ImageView) findViewById(R.id.eraser_btn);
		redrawButton	= (ImageView) findViewById(R.id.redraw_btn);

		filterButton = (ImageView) findViewById(R.id.filter);
		borderButton = (ImageView) findViewById(R.id.border);

		textButton = (ImageView) findViewById(R.id.text);


		whiteButton.setOnClickListener(this);
		blackButton.setOnClickListener(this);

		// 0.97 matches the border seek bar's start value of 11, which gives (100 - 11 / 3) / 100 =
		// 0.97 with integer division.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			
			contentLayout.setScaleX(0.97f);
			contentLayout.setScaleY(0.97f);
		}

		changerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Odd counts show the number shapes and even counts the alpha shapes; the first
				// tap makes the count 1 and so shows the number list.
				clickCount++;
				if (clickCount % 2 == 0) {
					changerButton.setImageResource(R.drawable.a1_normal);

					ArrayList<Integer> effectItems = new ArrayList<Integer>();
					effectItems.add(Integer.valueOf(R.drawable.splash_alpha_1));
					effectItems.add(Integer.valueOf(R.drawable.splash_alpha_2));
					effectItems.add(Integer.valueOf(R.drawable.splash_alpha_3));
					effectItems.add(Integer.valueOf(R.drawable.splash_alpha_4));
					effectItems.add(Integer.valueOf(R.drawable.splash_alpha_5));
					effectItems.add(Integer.valueOf(R.drawable.splash_alpha_6));
					effectItems.add(Integer.valueOf(R.drawable.splash_alpha_7));
					effectItems.add(Integer.valueOf(R.drawable.splash_alpha_8));
					effectItems.add(Integer.valueOf(R.drawable.splash_alpha_9));
					effectItems.add(Integer.valueOf(R.drawable.splash_alpha_10));
					effectItems.add(Integer.valueOf(R.drawable.splash_alpha_11));
					effectItems.add(Integer.valueOf(R.drawable.splash_alpha_12));
					effectItems.add(Integer.valueOf(R.drawable.splash_alpha_13));
					effectItems.add(Integer.valueOf(R.drawable.splash_alpha_14));
					effectItems.add(Integer.valueOf(R.drawable.splash_alpha_15));
					effectItems.add(Integer.valueOf(R.drawable.splash_alpha_16));
					effectItems.add(Integer.valueOf(R.drawable.splash_alpha_17));
					effectItems.add(Integer.valueOf(R.drawable.splash_alpha_18));
					effectItems.add(Integer.valueOf(R.drawable.splash_alpha_19));
					effectItems.add(Integer.valueOf(R.drawable.splash_alpha_20));
					effectItems.add(Integer.valueOf(R.drawable.splash_alpha_21));
					effectItems.add(Integer.valueOf(R.drawable.splash_alpha_22));
					effectItems.add(Integer.valueOf(R.drawable.splash_alpha_23));
					effectItems.add(Integer.valueOf(R.drawable.splash_alpha_24));
					effectItems.add(Integer.valueOf(R.drawable.splash_alpha_25));
					effectItems.add(Integer.valueOf(R.drawable.splash_alpha_26));

					ArrayList<Integer> selectedEffectItems = new ArrayList<Integer>();
					selectedEffectItems.add(Integer.valueOf(R.drawable.splash_alpha_s_1));
					selectedEffectItems.add(Integer.valueOf(R.drawable.splash_alpha_s_2));
					selectedEffectItems.add(Integer.valueOf(R.drawable.splash_alpha_s_3));
					selectedEffectItems.add(Integer.valueOf(R.drawable.splash_alpha_s_4));
					selectedEffectItems.add(Integer.valueOf(R.drawable.splash_alpha_s_5));
					selectedEffectItems.add(Integer.valueOf(R.drawable.splash_alpha_s_6));
					selectedEffectItems.add(Integer.valueOf(R.drawable.splash_alpha_s_7));
					selectedEffectItems.add(Integer.valueOf(R.drawable.splash_alpha_s_8));
					selectedEffectItems.add(Integer.valueOf(R.drawable.splash_alpha_s_9));
					selectedEffectItems.add(Integer.valueOf(R.drawable.splash_alpha_s_10));
					selectedEffectItems.add(Integer.valueOf(R.drawable.splash_alpha_s_11));
					selectedEffectItems.add(Integer.valueOf(R.drawable.splash_alpha_s_12));
					selectedEffectItems.add(Integer.valueOf(R.drawable.splash_alpha_s_13));
					selectedEffectItems.add(Integer.valueOf(R.drawable.splash_alpha_s_14));
					selectedEffectItems.add(Integer.valueOf(R.drawable.splash_alpha_s_15));
					selectedEffectItems.add(Integer.valueOf(R.drawable.splash_alpha_s_16));
					selectedEffectItems.add(Integer.valueOf(R.drawable.splash_alpha_s_17));
					selectedEffectItems.add(Integer.valueOf(R.drawable.splash_alpha_s_18));
					selectedEffectItems.add(Integer.valueOf(R.drawable.splash_alpha_s_19));
					selectedEffectItems.add(Integer.valueOf(R.drawable.splash_alpha_s_20));
					selectedEffectItems.add(Integer.valueOf(R.drawable.splash_alpha_s_21));
					selectedEffectItems.add(Integer.valueOf(R.drawable.splash_alpha_s_22));
					selectedEffectItems.add(Integer.valueOf(R.drawable.splash_alpha_s_23));
					selectedEffectItems.add(Integer.valueOf(R.drawable.splash_alpha_s_24));
					selectedEffectItems.add(Integer.valueOf(R.drawable.splash_alpha_s_25));
					selectedEffectItems.add(Integer.valueOf(R.drawable.splash_alpha_s_26));


					effectAdapter = new EffectListAdapter(getApplicationContext(), effectItems, selectedEffectItems);
					TwoWayView hlvCustomList = (TwoWayView) findViewById(R.id.lvItems);
					hlvCustomList.setAdapter(effectAdapter);

					hlvCustomList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							if (effectView != null) {
								// Alpha items map to shapes 39 to 64; for example position 3 gives
								// shape 42. Setting selectedIndex makes the adapter swap in the
								// highlighted drawable for that row.
								effectView.setShape(position + 39);
								effectAdapter.selectedIndex = position;
								effectAdapter.notifyDataSetChanged();
							}
						}
					});

				} else {

					changerButton.setImageResource(R.drawable.a1_hover);

					ArrayList<Integer> effectItems = new ArrayList<Integer>();
					effectItems.add(Integer.valueOf(R.drawable.splash_num_0));
					effectItems.add(Integer.valueOf(R.drawable.splash_num_1));
					effectItems.add(Integer.valueOf(R.drawable.splash_num_2));
					effectItems.add(Integer.valueOf(R.drawable.splash_num_3));
					effectItems.add(Integer.valueOf(R.drawable.splash_num_4));
					effectItems.add(Integer.valueOf(R.drawable.splash_num_5));
					effectItems.add(Integer.valueOf(R.drawable.splash_num_6));
					effectItems.add(Integer.valueOf(R.drawable.splash_num_7));
					effectItems.add(Integer.valueOf(R.drawable.splash_num_8));
					effectItems.add(Integer.valueOf(R.drawable.splash_num_9));


					ArrayList<Integer> selectedEffectItems = new ArrayList<Integer>();
					selectedEffectItems.add(Integer.valueOf(R.drawable.splash_num_s_0));
					selectedEffectItems.add(Integer.valueOf(R.drawable.splash_num_s_1));
					selectedEffectItems.add(Integer.valueOf(R.drawable.splash_num_s_2));
					selectedEffectItems.add(Integer.valueOf(R.drawable.splash_num_s_3));
					selectedEffectItems.add(Integer.valueOf(R.drawable.splash_num_s_4));
					selectedEffectItems.add(Integer.valueOf(R.drawable.splash_num_s_5));
					selectedEffectItems.add(Integer.valueOf(R.drawable.splash_num_s_6));
					selectedEffectItems.add(Integer.valueOf(R.drawable.splash_num_s_7));
					selectedEffectItems.add(Integer.valueOf(R.drawable.splash_num_s_8));
					selectedEffectItems.add(Integer.valueOf(R.drawable.splash_num_s_9));

					effectAdapter = new EffectListAdapter(getApplicationContext(), effectItems, selectedEffectItems);
					TwoWayView hlvCustomList = (TwoWayView) findViewById(R.id.lvItems);
					hlvCustomList.setAdapter(effectAdapter);

					hlvCustomList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							if (effectView != null) {
								// Number items map to shapes 29 to 38; for example position 0
								// gives shape 29.
								effectView.setShape(position + 29);
								effectAdapter.selectedIndex = position;
								effectAdapter.notifyDataSetChanged();
							}
						}
					});
				}
			}
		});



		filterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				highlightTab(filterButton);

				// The editor gets a copy because setOriginalBitmap recycles originalBitmap when it
				// is replaced; the result comes back through onActivityResult with code 10005.
				BitmapStore.sourceBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
				Intent intent = new Intent(SplashEffectActivity.this, ChangeActivityOther.class);
				startActivityForResult(intent, 10005);

			}
		});

		borderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				highlightTab(borderButton);

				// Hides the shape list and the toolbar so only the border slider shows; INVISIBLE
				// keeps the toolbar's space, while GONE frees the bottom list's space.
				bottomLayout.setVisibility(View.GONE);
				toolbarLayout.setVisibility(View.INVISIBLE);
				borderLayout.setVisibility(View.VISIBLE);

			}
		});

		textButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				highlightTab(textButton);

				// Shows the number list in the bottom area, the same list the changer button shows
				// on odd counts.
				changerButton.setVisibility(View.VISIBLE);
				borderLayout.setVisibility(View.GONE);
				toolbarLayout.setVisibility(View.INVISIBLE);
				bottomLayout.setVisibility(View.VISIBLE);



				ArrayList<Integer> effectItems = new ArrayList<Integer>();
				effectItems.add(Integer.valueOf(R.drawable.splash_num_0));
				effectItems.add(Integer.valueOf(R.drawable.splash_num_1));
				effectItems.add(Integer.valueOf(R.drawable.splash_num_2));
				effectItems.add(Integer.valueOf(R.drawable.splash_num_3));
				effectItems.add(Integer.valueOf(R.drawable.splash_num_4));
				effectItems.add(Integer.valueOf(R.drawable.splash_num_5));
				effectItems.add(Integer.valueOf(R.drawable.splash_num_6));
				effectItems.add(Integer.valueOf(R.drawable.splash_num_7));
				effectItems.add(Integer.valueOf(R.drawable.splash_num_8));
				effectItems.add(Integer.valueOf(R.drawable.splash_num_9));


				ArrayList<Integer> selectedEffectItems = new ArrayList<Integer>();
				selectedEffectItems.add(Integer.valueOf(R.drawable.splash_num_s_0));
				selectedEffectItems.add(Integer.valueOf(R.drawable.splash_num_s_1));
				selectedEffectItems.add(Integer.valueOf(R.drawable.splash_num_s_2));
				selectedEffectItems.add(Integer.valueOf(R.drawable.splash_num_s_3));
				selectedEffectItems.add(Integer.valueOf(R.drawable.splash_num_s_4));
				selectedEffectItems.add(Integer.valueOf(R.drawable.splash_num_s_5));
				selectedEffectItems.add(Integer.valueOf(R.drawable.splash_num_s_6));
				selectedEffectItems.add(Integer.valueOf(R.drawable.splash_num_s_7));
				selectedEffectItems.add(Integer.valueOf(R.drawable.splash_num_s_8));
				selectedEffectItems.add(Integer.valueOf(R.drawable.splash_num_s_9));

				effectAdapter = new EffectListAdapter(getApplicationContext(), effectItems, selectedEffectItems);
				TwoWayView hlvCustomList = (TwoWayView) findViewById(R.id.lvItems);
				hlvCustomList.setAdapter(effectAdapter);

				hlvCustomList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// This increment shifts the changer's parity, so the next changer tap may
						// show either list.
						clickCount++;
						if (effectView != null) {
							effectView.setShape(position + 29);
							effectAdapter.selectedIndex = position;
							effectAdapter.notifyDataSetChanged();
						}
					}
				});

			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Captures the whole main layout, including the background colour and the border
				// scaling, and writes it as a PNG off the UI thread.
				new SaveImageTask(true).execute();
			}
		});
		bottomEffectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				highlightTab(bottomEffectButton);
				// The filter and text tabs come back only when AppState.restoreFilterButtons is
				// set; the brush tools disable them.
				if (AppState.restoreFilterButtons)
					enableFilterButtons();
				bottomLayout.setVisibility(View.GONE);

				borderLayout.setVisibility(View.GONE);

				toolbarLayout.setVisibility(View.VISIBLE);
				// Not forced, so the effect view is rebuilt with a new random shape only when
				// coming back from a brush mode other than 2562; in 2561 or 2562 nothing is
				// rebuilt.
				setMode(false);
			}
		});

		eraserButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				highlightTab(eraserButton);
				disableFilterButtons();
				setButtonVisibility(true, true);
				recordAction(2817);

				// When a brush view already exists, only its background mode changes. 2562 picks
				// by reversed, 2564 and 2566 use mode one, and 2565 and 2567 use mode two, the
				// reverse of what redraw picks for the same modes.
				if (mode == 2562) {
					if (reversed) {
						brushView.setBackgroundModeOne();
					} else {
						brushView.setBackgroundModeTwo();
					}
				} else if (mode == 2564) {
					brushView.setBackgroundModeOne();
				} else if (mode == 2566) {
					brushView.setBackgroundModeOne();
				} else if (mode == 2565 || mode == 2567) {
					brushView.setBackgroundModeTwo();
				} else if (mode == 2561) { // current effect mode

					// The effect must be rendered into sourceBitmap before clearEffectView,
					// because renderEffect draws through effectView and clearEffectView nulls it.
					// Here the original becomes the grayscale copy.
					setOriginalBitmap(grayscale());
					setSourceBitmap(renderEffect());
					clearEffectView();
					addBrushView();
					brushView.setImages(sourceBitmap, originalBitmap);
					brushView.setBackgroundModeOne();
					mode = 2564;
				}
			}
		});

		redrawButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				highlightTab(redrawButton);
				disableFilterButtons();
				recordAction(2818);

				if (mode == 2562) {
					if (reversed) {
						brushView.setBackgroundModeTwo();
					} else
						brushView.setBackgroundModeOne();
				} else if (mode == 2564) {
					brushView.setBackgroundModeTwo();
				} else if (mode == 2566) {
					brushView.setBackgroundModeTwo();
				} else if (mode == 2565 || mode == 2567) {
					brushView.setBackgroundModeOne();
				} else if (mode == 2561) {
					// Same steps as the eraser, but the original stays in colour, and mode 2565
					// records that redraw built the brush view.
					setOriginalBitmap(loadOriginal());
					setSourceBitmap(renderEffect());
					clearEffectView();
					addBrushView();
					brushView.setImages(sourceBitmap, originalBitmap);
					brushView.setBackgroundModeOne();
					mode = 2565;
				}
			}
		});
	}


	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating; for example 110 dp at density
	 * 2.75 gives 302.5 + 0.5 = 303.
	 */
	public int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG into the temp directory under the given name,
	 * replacing any earlier file. It returns the full path, or null when anything throws. The lock
	 * on the bitmap serialises this with any other code that synchronises on the same bitmap.
	 */
	public String saveBitmap(String file, Bitmap bm) {
		try {
			synchronized(bm) {
				FileOutputStream fos;

				String tmp_path = getTempDir() + "/" + file;
				fos = new FileOutputStream(tmp_path);
				bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
				return tmp_path;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	
	/**
	 * Recycles the old original first, so callers must hand over a new bitmap rather than the one
	 * already held.
	 */
	public void setOriginalBitmap(Bitmap bitmap) {
		recycleBitmap(originalBitmap);
		originalBitmap = bitmap;
	}

	/**
	 * Rebuilds shape mode with a fresh toolbar, a fresh effect view and a random shape. forced is
	 * used at start-up; otherwise it acts only from modes other than 2561 and 2562.
	 */
	public void setMode(boolean forced) {
		if (forced || (mode != 2561 && mode != 2562)) {
			int random_index;
			addSplashBar();
			clearEffectView();
			addEffectView();
			random_index = randomIndex();
			updateEffectView(random_index);
			if(splashBar != null){
				splashBar.setShapeImage(random_index);
				splashBar.scrollToShape(random_index);
			}
			mode = 2561;
		}
	}

	/**
	 * Touches a button only when its wanted state differs from the cached flag; hidden buttons use
	 * INVISIBLE, so the layout keeps their place.
	 */
	public void setButtonVisibility(boolean erase_show, boolean draw_show) {
		if (eraserVisible != erase_show) {
			eraserVisible = erase_show;
			if (eraserVisible) {
				eraserButton.setVisibility(View.VISIBLE);
			} else {
				eraserButton.setVisibility(View.INVISIBLE);
			}
		}

		if (redrawVisible != draw_show) {
			redrawVisible = draw_show;
			if (redrawVisible) {
				redrawButton.setVisibility(View.VISIBLE);
			} else {
				redrawButton.setVisibility(View.INVISIBLE);
			}
		}
	}


	/**
	 * Each call creates a new brush view, and each caller clears the content frame first, so one
	 * view sits there. It is sized as a square of screen width, matching the canvas, and uses
	 * brush style 4.
	 */
	private void addBrushView() {
		brushView = new SplashPreviewView(this);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) brushView.getLayoutParams();
		if (params == null) {
			params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		}
		params.gravity = Gravity.CENTER;
		brushView.setLayoutParams(params);
		contentLayout.addView(brushView);
		
		// The size is set after addView on the same params object, which the view reads at its
		// next layout pass.
		brushView.getLayoutParams().width		= screenWidth();	
		brushView.getLayoutParams().height		= screenWidth();
		brushView.setPaintBrushStyle(4);
	}
	
	public void setSourceBitmap(Bitmap bitmap) {
		recycleBitmap(sourceBitmap);
		sourceBitmap = bitmap;
	}

	/**
	 * Because it reloads the image from the temp file, the effect view shows the colour image even
	 * when originalBitmap holds the eraser's grayscale copy. It then sizes the view to the fitted
	 * display size, and does nothing when there is no effect view.
	 */
	public void updateEffectView(int shape) {
		if (effectView != null) {
			effectView.setImage(loadOriginal(), displayScale);
			effectView.setShape(shape);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)displayWidth, (int)displayHeight);
			params.gravity = Gravity.CENTER;
			effectView.setLayoutParams(params);
		}
	}

	/**
	 * inScaled false decodes at the file's own pixel size without density scaling; the result is
	 * null when the file is missing or unreadable.
	 */
	public Bitmap loadTempBitmap(String file) {
		String tmp_path = getTempDir() + "/" + file;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inScaled = false;
		return BitmapFactory.decodeFile(tmp_path,opt);
	}

	/**
	 * Clears toolbarLayout first, so one toolbar exists at a time; the new one slides up from 110
	 * dp below its place over 200 ms.
	 */
	public void addSplashBar() {
		removeSplashBar();
		splashBar = new SplashToolbar(this);
		splashBar.setOnSplashBarChangeListener(this);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) splashBar.getLayoutParams();
		if (params == null) {
			params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		}
		params.gravity = Gravity.CENTER;
		if (toolbarLayout.indexOfChild(splashBar) < 0)
			toolbarLayout.addView(splashBar, params);
		TranslateAnimation slideUpAnimation = new TranslateAnimation(0, 0, dpToPx(this , 110) , 0);
		slideUpAnimation.setDuration(200);
		splashBar.startAnimation(slideUpAnimation);
	}

	/**
	 * Hidden .tmpb directory at the external storage root; mkdir creates only that one level.
	 */
	public String getTempDir() {
		File IMAGES_CACHE_DIR = new File(Environment.getExternalStorageDirectory().getPath() + "/.tmpb/");
		if (!IMAGES_CACHE_DIR.exists())
			IMAGES_CACHE_DIR.mkdir();
		return IMAGES_CACHE_DIR.getAbsolutePath();
    }

	/**
	 * Draws the current effect at full image size rather than display size, so the result has the
	 * same dimensions as the temp image. It needs a live effectView.
	 */
	public Bitmap renderEffect() {
		Bitmap bm = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
		if (bm != null && !bm.isRecycled()) {
			Canvas canvas = new Canvas(bm);
			effectView.drawEffect(canvas);
		}
		return bm;
	}

	/**
	 * Saturation 0 removes all colour; the output has the source's size and config. Returns null
	 * when the temp image cannot be loaded.
	 */
	public Bitmap grayscale() {
		Bitmap src = loadOriginal();
		if (src != null && !src.isRecycled()) {
			// create output bitmap
			Bitmap bmOut = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
			Canvas canvas = new Canvas(bmOut);
			Paint paint = new Paint();
			ColorMatrix colorMatrix = new ColorMatrix();
			colorMatrix.setSaturation(0);
			ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
			paint.setColorFilter(colorMatrixColorFilter);
			canvas.drawBitmap(src, 0, 0, paint);
			return bmOut;
		}
		return null;
	}

	public Bitmap loadOriginal() {
		return loadTempBitmap("xsplash_ori_img");
	}

	/**
	 * Math.random() * 100 truncates to 0..99, % 11 gives 0..10, and +1 gives 1..11; for example 57
	 * gives 57 % 11 = 2, so shape 3.
	 */
	public int randomIndex() {
		return ((int)(Math.random() * 100) % 11) + 1;
	}

	/**
	 * Empties the toolbar frame and drops the toolbar reference, so addSplashBar starts clean.
	 */
	public void removeSplashBar() {
		toolbarLayout.removeAllViews();
		if (splashBar != null) {
			splashBar.removeAllViews();
			splashBar = null;
		}
	}

	/**
	 * Removes every child of the content frame, the brush view included, then releases the effect
	 * view and nulls it; addEffectView relies on that null to create a new one.
	 */
	public void clearEffectView() {
		contentLayout.removeAllViews();
		if (effectView != null) {
			effectView.setImage(null, 0);
			effectView.release();
			effectView = null;
		}
	}

	/**
	 * Skips null and already recycled bitmaps, so it may be called repeatedly on the same
	 * reference.
	 */
	private void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.splash_activity);
		AppState.activity = this;
		// A mutable copy, so recycling originalBitmap later leaves the shared first bitmap intact.
		originalBitmap = SharedState.getFirstBitmap().copy(Bitmap.Config.ARGB_8888, true);
		canvasWidth = screenWidth();
		canvasHeight = screenWidth();
		bindViews();
		addEffectView();
		setMode(true);
		initImage(originalBitmap);

		borderSeekBar = (DiscreteSeekBar) findViewById(R.id.seekBar_Border);
		borderSeekBar.setMax(100);
		borderSeekBar.setProgress(11);

		borderSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
			@Override
			public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
				// value / 3 is integer division, so the scale drops one percent for every three
				// steps: 0 gives 1.0, 11 gives 0.97 and 100 gives 0.67.
				float scale = (100 - value / 3) / 100.0f;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					contentLayout.setScaleX(scale);
					contentLayout.setScaleY(scale);
				}
			}

			@Override
			public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

			}
		});

		// Reports a screen view to the app's analytics tracker.
		Tracker tracker = ((Controller) getApplication()).getTracker(Controller.TrackerType.APP_TRACKER);
		tracker.enableAdvertisingIdCollection(true);
		tracker.setScreenName("New Splash Effects Screen");
		tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

		// Logs the same screen to Firebase as a select_content event.
		analytics = FirebaseAnalytics.getInstance(this);
		Bundle params = new Bundle();
		params.putString("item_name", "New Splash Effects Screen");
		analytics.logEvent("select_content", params);
	}

	/**
	 * Creates the effect view only when none exists; it starts at full frame size, and
	 * updateEffectView resizes it.
	 */
	private void addEffectView() {
		if (effectView == null) {
			effectView = new EffectView(this);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) effectView.getLayoutParams();
			if (params == null) {
				params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			}
			params.gravity = Gravity.CENTER;
			effectView.setLayoutParams(params);

			contentLayout.addView(effectView);
		}
	}

	public int screenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Fits the image inside the canvas while keeping its aspect ratio. With a 1080 canvas and a
	 * 4000x3000 image, ratio2 is 1.33, above 1, so the view is 1080x810 at scale 0.27. A 3000x4000
	 * image takes the other branch and gives 810x1080 at the same scale. Does nothing when there
	 * is no live original.
	 */
	public void computeScale() {
		float ratio1 = canvasWidth / canvasHeight;
		if (originalBitmap != null && !originalBitmap.isRecycled()) {
			float ratio2 = (float) originalBitmap.getWidth() / originalBitmap.getHeight();

			if (ratio1 < ratio2) {
				displayWidth = (int) canvasWidth;
				displayHeight = (int) (canvasWidth / ratio2);
				displayScale = canvasWidth / originalBitmap.getWidth();
			} else {
				displayWidth = (int) (ratio2 * canvasHeight);
				displayHeight = (int) canvasHeight;
				displayScale = canvasHeight / originalBitmap.getHeight();
			}
		}
	}

	/**
	 * Lists drawable resource ids in a horizontal list; the row at selectedIndex shows the
	 * matching entry from itemsSelected, which needs an entry for every position of items. -1
	 * means no row is selected.
	 */
	public class EffectListAdapter extends BaseAdapter {
		private int selectedIndex = -1;
		private ArrayList<Integer> items;
		private ArrayList<Integer> itemsSelected;
		LayoutInflater inflater;

		public EffectListAdapter(Context context, ArrayList<Integer> items, ArrayList<Integer> itemsSelected) {
			this.items = items;
			this.itemsSelected = itemsSelected;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		/**
		 * Returns the position itself; the click listeners work from the position directly.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			ViewHolder holder;

			// Rows are reused: a new row is inflated, and its image view cached in a holder, only
			// when no recycled view is given.
			if (v == null) {
				holder = new ViewHolder();
				v = inflater.inflate(R.layout.simple_list_item, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) v.findViewById(R.id.iv1);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			// Both branches set an image, so a reused row never keeps the previous row's icon.
			if (selectedIndex == position) {
				holder.imageView.setImageResource(itemsSelected.get(position));
			}
			else holder.imageView.setImageResource(items.get(position));

			return v;
		}

		private class ViewHolder {
			ImageView imageView;
		}
	}

	/**
	 * onPreExecute grabs the layout bitmap on the UI thread, doInBackground writes it to storage,
	 * and onPostExecute reports the outcome and moves on.
	 */
	class SaveImageTask extends AsyncTask<Void, Void, Void> {

		ProgressDialog progressDialog;
		Bitmap savedBitmap = null;
		String filePath = null;

		public SaveImageTask(boolean b) {

		}

		@SuppressLint("SimpleDateFormat")
		@Override
		protected Void doInBackground(Void... params) {
			FileOutputStream out = null;
			File savedDir = new File(Environment.getExternalStorageDirectory().toString() + "/"
					+ getResources().getString(R.string.app_name) + "/Temp");

			if (!savedDir.exists()) {
				savedDir.mkdirs();
			}
			try {
				final SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
				final Date now = new Date();
				// The name is a timestamp to the second, so two saves within the same second write
				// the same file.
				filePath = savedDir.getAbsolutePath() + "/" + sdf.format(now) + ".png";
			} catch (Exception e) {
			}
			try {
				out = new FileOutputStream(filePath);
				// PNG is lossless, so the 90 has no effect. If the capture failed and savedBitmap
				// is null, compress throws, the catch nulls filePath, and onPostExecute shows the
				// failure toast.
				savedBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			} catch (Exception e) {
				e.printStackTrace();
				filePath = null;
			} finally {
				// When the stream never opened, close throws and the error is swallowed here.
				try {
					out.close();
				} catch (Throwable ignore) {
				}
			}
			return null;
		}

		/**
		 * Asks the media scanner to index the new file so it appears in media queries.
		 */
		void scanFile(String filePath) {

			MediaScannerConnection.scanFile(SplashEffectActivity.this, new String[]{filePath},
					null, null);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The failure path dismisses the dialog and stays on this screen.
			if (filePath == null) {
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), "Could not save the picture", Toast.LENGTH_SHORT).show();
				return;
			}
			Toast.makeText(getApplicationContext(), "Picture Is Saved!", Toast.LENGTH_SHORT).show();
			scanFile(filePath);
			progressDialog.dismiss();
			// On success, opens the final screen with the saved path under FILE_NAME.
			Intent intent = new Intent(SplashEffectActivity.this, FinalSaveActivity.class);
			intent.putExtra("FILE_NAME", filePath);
			startActivity(intent);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(SplashEffectActivity.this);
			progressDialog.setTitle("Please Wait:");
			progressDialog.setMessage("Your Image is Saving.......");
			progressDialog.show();
			try {
				mainLayout.setDrawingCacheEnabled(true);
				mainLayout.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
				// The cache is copied because disabling the drawing cache releases it; the capture
				// includes the background colour and the scaled content frame.
				savedBitmap = (mainLayout.getDrawingCache()).copy(Bitmap.Config.ARGB_8888, true);
				mainLayout.setDrawingCacheEnabled(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		removeSplashBar();
		clearEffectView();
		recycleBitmap(backgroundBitmap);
		recycleBitmap(originalBitmap);
		recycleBitmap(sourceBitmap);
		super.onDestroy();
	}
}
