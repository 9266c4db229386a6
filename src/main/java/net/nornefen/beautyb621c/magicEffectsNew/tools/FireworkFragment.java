/*
 * Lets the user place firework images over a base picture taken from BitmapHolder, fade or tint
 * each one, crop the picture, and save the combined result. onCreateView stacks previewImage,
 * fireworkView and cropView at the same size inside canvasLayout, and routes the buttons and lists
 * to this fragment. onClick switches which tool panel is visible, and onItemClick adds fireworks,
 * recolors them, or replaces this screen with another effect fragment. Many views are static
 * fields, so they are shared across instances. Saving snapshots canvasLayout, writes a PNG on a
 * background task and then opens FinalSaveActivity.
 */
package net.nornefen.beautyb621c.magicEffectsNew.tools;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.nornefen.beautyb621c.R;
import net.nornefen.beautyb621c.bitmapstore.holder.BitmapHolder;
import net.nornefen.beautyb621c.utils.HorizontalListView;
import net.nornefen.beautyb621c.collage.FinalSaveActivity;
import net.nornefen.beautyb621c.glitch.ui.GlitchFragment;
import net.nornefen.beautyb621c.magicEffectsNew.RGB.RgbEffectFragment;
import com.bramerel.basic.tl.cr.v.CropImageView;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

@SuppressLint("NewApi")
public class FireworkFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, DiscreteSeekBar.OnProgressChangeListener {

	ColorAdapter colorAdapter;
    EffectListAdapter effectAdapter;
    public static HorizontalListView colorList;
	public static HorizontalListView fireworkList;
	public static HorizontalListView effectList;
    public RelativeLayout canvasLayout;
	public static Bitmap resultBitmap;
	Bitmap selectedBitmap;
	/**
	 * Together these fix the seek bar range. The max is (255 - 50) / 1 = 205, and progress p maps
	 * to alpha 50 + p, so 0 gives 50 and 205 gives 255.
	 */
	int progressStep = 1;
	int maxOpacity = 255;
    int minOpacity = 50;
	public static Bitmap baseBitmap;
	public static ImageView backButton;
	public static ImageView doneButton;
	public static DiscreteSeekBar opacitySeekBar;
	public static ConstraintLayout cropRatioLayout;
	public static CropImageView cropView;
    public static RelativeLayout zoomContainer;
	public static ImageView fireworkButton;
    public static ConstraintLayout effectListLayout;
    TextView twoByThree;
    TextView originalText;
	TextView sixteenByNine;
	TextView square;
	TextView threeByFour;
	public static ImageView opacityButton;
	public static ImageView deleteButton;
	public static ImageView magicButton;
	public static ImageView colorButton;
	public static ImageView previewImage;
	public static ImageView applyButton;

	public static ImageView cropButton;
	public static FireworkView fireworkView;
	FireworkAdapter fireworkAdapter;

	/**
	 * Parallel to fireworkView.items by index. bitmaps holds the current (tinted) image and
	 * originalBitmaps the untinted one, so every add or remove must touch both lists at the same
	 * index.
	 */
	ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
    ArrayList<Bitmap> originalBitmaps = new ArrayList<Bitmap>();
	/**
	 * Index into fireworkView.items, bitmaps and originalBitmaps that opacity, color and
	 * delete act on.
	 */
	static int selectedIndex;
	/**
	 * Becomes true the first time a color is picked while fireworkView has a selected item.
	 * Nothing in this class sets it back to false, so later color picks tint at selectedIndex even
	 * when no item is tapped.
	 */
	private boolean firework_applied = false;
	/**
	 * Full-size images placed on the canvas, indexed by the same list position as
	 * FireworkAdapter's thumbnails. Both arrays must keep the same 13 entries in the same order.
	 */
	public int[] fireworkDrawables = {
            R.drawable.firework_set_01,
            R.drawable.firework_set_02,
            R.drawable.firework_set_03,
            R.drawable.firework_set_04,
            R.drawable.firework_set_05,
            R.drawable.firework_set_06,
            R.drawable.firework_set_07,
            R.drawable.firework_set_08,
            R.drawable.firework_set_09,
            R.drawable.firework_set_10,
            R.drawable.firework_set_11,
            R.drawable.firework_set_12,
            R.drawable.firework_set_13
    };

	/**
	 * Set to true only by the opacity button, and only when at least one firework exists. Every
	 * other tool button clears it, and onStopTrackingTouch checks it before applying alpha.
	 */
	private boolean opacityMode=false;
	View rootView;


	/**
	 * Multiplies every pixel of the given bitmap in place by color, so the bitmap must be mutable,
	 * and the same instance is returned. With MULTIPLY the pixel's alpha is kept, so a white pixel
	 * becomes the color, a black pixel stays black, and transparent areas stay transparent.
	 */
	private Bitmap tintBitmap(int color, Bitmap original) {
		Canvas canvas = new Canvas(original);
		canvas.drawColor(color, PorterDuff.Mode.MULTIPLY);
		return original;
	}

	/**
	 * Asks the media scanner to index the saved file so that gallery apps list it. No completion
	 * callback is passed.
	 */
	private void scanMedia(String path) {

		MediaScannerConnection.scanFile(getActivity(), new String[]{path}, null, null);


	}

	/**
	 * Returns a new bitmap and leaves original unchanged. An alpha of 255 keeps full opacity and
	 * 128 roughly halves it.
	 */
	public Bitmap applyAlpha(Bitmap original, int alpha) {
		// Draws the bitmap onto a new transparent bitmap with the given alpha
		Bitmap bitmap = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawARGB(0, 0, 0, 0);
		Paint paint = new Paint();
		paint.setAlpha(alpha);
		canvas.drawBitmap(original, 0, 0, paint);
		return bitmap;
	}

	/**
	 * Hides every tool panel and overlay. Each tool button calls this first and then shows only
	 * its own views. applyButton and backButton are not touched here.
	 */
	public void hideViews() {
		doneButton.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);
		previewImage.setVisibility(View.GONE);
		fireworkView.setVisibility(View.GONE);
		cropView.setVisibility(View.GONE);
        effectListLayout.setVisibility(View.GONE);
		colorList.setVisibility(View.GONE);
		fireworkList.setVisibility(View.GONE);
		opacitySeekBar.setVisibility(View.GONE);
		cropRatioLayout.setVisibility(View.GONE);
	}


	/**
	 * Opacity is applied only when the finger lifts, not on each progress step. The faded image is
	 * built from bitmaps, which holds the unfaded (possibly tinted) image, so repeated fades do
	 * not stack.
	 */
	@Override
	public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
		if(opacityMode) {
			// For example, progress 100 gives 50 + 100 * 1 = 150.
			int opacity = minOpacity + (seekBar.getProgress() * progressStep);
			float x = fireworkView.items.get(selectedIndex).getCenterX();
			float y = fireworkView.items.get(selectedIndex).getCenterY();
			float scaleX = fireworkView.items.get(selectedIndex).getScaleX();
			float scaleY = fireworkView.items.get(selectedIndex).getScaleY();
			float rotation = fireworkView.items.get(selectedIndex).getRotation();

			// The new image keeps the old item's centre, scale and rotation. It is inserted at
			// selectedIndex, and the entry at selectedIndex + 1 is then removed, the same replace
			// pattern the color picker uses.
			fireworkView.insertImage(rootView.getContext(), applyAlpha(bitmaps.get(selectedIndex), opacity), x, y, scaleX, scaleY, rotation, selectedIndex);
			fireworkView.items.remove(selectedIndex + 1);
		}else{
			Toast.makeText(rootView.getContext(),"Please Select Firework",Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Intentionally empty; see onStopTrackingTouch for where opacity changes take effect.
	 */
	@Override
	public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {

	}



	@Override
	public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			getActivity().onBackPressed();
			break;
			// Resizes all three stacked views to the cropped image's size and shows the crop as
			// the new preview, so the firework layer and the saved snapshot match the cropped
			// picture.
			case R.id.done_btn:
				hideViews();
				RelativeLayout.LayoutParams prms = new RelativeLayout.LayoutParams(cropView.getCroppedImage().getWidth(),cropView.getCroppedImage().getHeight());
				prms.addRule(RelativeLayout.CENTER_IN_PARENT);
				fireworkView.setLayoutParams(prms);
				cropView.setLayoutParams(prms);
				previewImage.setLayoutParams(prms);
				previewImage.setImageBitmap(cropView.getCroppedImage());
				applyButton.setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.VISIBLE);
				previewImage.setVisibility(View.VISIBLE);
				fireworkView.setVisibility(View.VISIBLE);
				opacityMode=false;
				cropButton.setClickable(true);
				break;
			case R.id.opacity_btn:
				// Resets the bar to full opacity each time the tool opens. The panel opens only
				// when at least one firework is on the canvas.
				opacitySeekBar.setProgress(opacitySeekBar.getMax());
				if(fireworkView.items.size()>0){
					hideViews();
					applyButton.setVisibility(View.VISIBLE);
					deleteButton.setVisibility(View.VISIBLE);
					opacitySeekBar.setVisibility(View.VISIBLE);
					fireworkView.setVisibility(View.VISIBLE);
					previewImage.setVisibility(View.VISIBLE);
					opacityMode=true;
					cropButton.setClickable(true);
				}else{
					Toast.makeText(rootView.getContext(),"Please Select FireWork First",Toast.LENGTH_SHORT).show();
				}
				break;


			case R.id.delete_btn:
				// fireworkView.selectedIndex is -1 when no sticker is tapped.
				if (fireworkView.selectedIndex != -1) {
					fireworkView.removeSelected();
					// Both bitmap lists drop the entry at selectedIndex together, so they keep the
					// same length as each other.
					bitmaps.remove(selectedIndex);
                    originalBitmaps.remove(selectedIndex);
                    opacitySeekBar.setVisibility(View.GONE);
                    colorList.setVisibility(View.GONE);
				}else{
					Toast.makeText(rootView.getContext(),"Please Tap On Firework First",Toast.LENGTH_SHORT).show();
				}
				break;
			// Each ratio button locks the crop frame to the number pair it passes, and
			// OriginalText unlocks it.
			case R.id.twobythree:
				cropView.setAspectRatio(3,2);
				cropView.setFixedAspectRatio(true);
				break;
			case R.id.threebyfour:
				cropView.setAspectRatio(4,3);
				cropView.setFixedAspectRatio(true);
				break;
			case R.id.squarre:
				cropView.setAspectRatio(1,1);
				cropView.setFixedAspectRatio(true);
				break;
			case R.id.sixteenbynine:
				cropView.setAspectRatio(9,16);
				cropView.setFixedAspectRatio(true);
				break;
			case R.id.OriginalText:
				cropView.setFixedAspectRatio(false);
				break;
			// Shows the list of other effects. Choosing one goes through onItemClick.
			case R.id.magic_btn:
				hideViews();
				applyButton.setVisibility(View.VISIBLE);
				effectListLayout.setVisibility(View.VISIBLE);
				fireworkView.setVisibility(View.VISIBLE);
				previewImage.setVisibility(View.VISIBLE);
				opacityMode=false;
				cropButton.setClickable(true);

				break;
			case R.id.color_btn:
				// Colors can only be chosen once at least one firework is on the canvas.
				if(fireworkView.items.size()>0 ){
					hideViews();
					deleteButton.setVisibility(View.VISIBLE);
					applyButton.setVisibility(View.VISIBLE);
					colorList.setVisibility(View.VISIBLE);
					fireworkView.setVisibility(View.VISIBLE);
					previewImage.setVisibility(View.VISIBLE);

					opacityMode=false;
					cropButton.setClickable(true);
				}else{
					Toast.makeText(rootView.getContext(),"Please Select FireWork First",Toast.LENGTH_SHORT).show();
				}


				break;
			case R.id.firework_btn:
				hideViews();
				applyButton.setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.VISIBLE);
				fireworkList.setVisibility(View.VISIBLE);
				fireworkView.setVisibility(View.VISIBLE);
				previewImage.setVisibility(View.VISIBLE);
				opacityMode=false;
				cropButton.setClickable(true);

				break;
			// The snapshot comes from previewImage alone, so placed fireworks are not part of the
			// image being cropped. The crop button stays unclickable until another tool is chosen.
			case R.id.crop_btn:
				hideViews();
				applyButton.setVisibility(View.INVISIBLE);
				doneButton.setVisibility(View.VISIBLE);
				previewImage.setDrawingCacheEnabled(true);
				// The drawing cache is copied into a new bitmap before the cache is disabled on
				// the next line.
				Bitmap screen= Bitmap.createBitmap(previewImage.getDrawingCache());
				previewImage.setDrawingCacheEnabled(false);
				cropView.setImageBitmap(screen);
				cropView.setVisibility(View.VISIBLE);
				cropRatioLayout.setVisibility(View.VISIBLE);
				opacityMode=false;
				cropButton.setClickable(false);

				break;

			case R.id.apply_btn:
					canvasLayout.setDrawingCacheEnabled(true);
					canvasLayout.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
					// Captures what canvasLayout shows, meaning the preview plus the firework
					// layer. It is copied because the cache is released when caching is turned off
					// right after.
					resultBitmap = canvasLayout.getDrawingCache().copy(Bitmap.Config.ARGB_8888,true);
					canvasLayout.setDrawingCacheEnabled(false);
					new SaveImageTask(resultBitmap,true).execute();


				break;
			default:
			
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// size is filled with the display dimensions here but is not read later in this method.
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);


		rootView =  inflater.inflate(R.layout.magic_frag_fireworknew, container, false);
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The base picture must already be in BitmapHolder, because its width and height size the
		// canvas views below.
		baseBitmap = BitmapHolder.getBitmap();
		doneButton = ((ImageView) rootView.findViewById(R.id.done_btn));
		cropRatioLayout = ((ConstraintLayout) rootView.findViewById(R.id.cropRatioLAyout));
        opacityButton = ((ImageView) rootView.findViewById(R.id.opacity_btn));
        deleteButton = ((ImageView) rootView.findViewById(R.id.delete_btn));
        backButton = ((ImageView) rootView.findViewById(R.id.back_btn));
        applyButton = ((ImageView) rootView.findViewById(R.id.apply_btn));
		zoomContainer = ((RelativeLayout) rootView.findViewById(R.id.zoom_container));
		effectListLayout = ((ConstraintLayout) rootView.findViewById(R.id.EffectlistLayout));
        magicButton = ((ImageView) rootView.findViewById(R.id.magic_btn));
        colorButton = ((ImageView) rootView.findViewById(R.id.color_btn));
        fireworkButton = ((ImageView) rootView.findViewById(R.id.firework_btn));
        cropButton = ((ImageView) rootView.findViewById(R.id.crop_btn));


		opacitySeekBar = ((DiscreteSeekBar) rootView.findViewById(R.id.opacitySeek));
        // 205 steps for the default values, one per alpha level from 50 to 255.
        opacitySeekBar.setMax((maxOpacity-minOpacity)/progressStep);
		opacitySeekBar.setProgress(opacitySeekBar.getMax());
		opacitySeekBar.setThumbColor(Color.parseColor("#ff0099cc"), Color.parseColor("#ff0099cc"));
		opacitySeekBar.setScrubberColor(Color.parseColor("#ff0099cc"));
		opacitySeekBar.invalidate();
		opacitySeekBar.setOnProgressChangeListener(this);
		// Stays hidden until the opacity tool is opened.
		opacitySeekBar.setVisibility(View.INVISIBLE);




		// These views are created in code. They are added later in z-order: preview at the bottom,
		// fireworks above it, and the cropper on top.
		fireworkView = new FireworkView(rootView.getContext());
		previewImage = new ImageView(rootView.getContext());
		canvasLayout = new RelativeLayout(rootView.getContext());
        cropView = new CropImageView(rootView.getContext());

		//binding Cropper
        RelativeLayout.LayoutParams canvasParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        canvasParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        canvasLayout.setLayoutParams(canvasParams);
        zoomContainer.addView(canvasLayout);
        // All three layers share the base bitmap's pixel size so that firework positions line up
        // with the picture beneath them.
        RelativeLayout.LayoutParams prms = new RelativeLayout.LayoutParams(baseBitmap.getWidth(), baseBitmap.getHeight());
        prms.addRule(RelativeLayout.CENTER_IN_PARENT);
        previewImage.setLayoutParams(prms);
        fireworkView.setLayoutParams(prms);
        cropView.setLayoutParams(prms);
        previewImage.setImageBitmap(baseBitmap);
        canvasLayout.addView(previewImage);
        canvasLayout.addView(fireworkView);
        canvasLayout.addView(cropView);





		twoByThree = (TextView) rootView.findViewById(R.id.twobythree);
		originalText = (TextView) rootView.findViewById(R.id.OriginalText);
		square = (TextView) rootView.findViewById(R.id.squarre);
		threeByFour = (TextView) rootView.findViewById(R.id.threebyfour);
		sixteenByNine = (TextView) rootView.findViewById(R.id.sixteenbynine);

		twoByThree.setOnClickListener(this);
		originalText.setOnClickListener(this);
		square.setOnClickListener(this);
		threeByFour.setOnClickListener(this);
		sixteenByNine.setOnClickListener(this);
		doneButton.setOnClickListener(this);
		opacityButton.setOnClickListener(this);

		fireworkList = (HorizontalListView) rootView.findViewById(R.id.fireListView);
		colorList = (HorizontalListView) rootView.findViewById(R.id.colorSelector);
		effectList = (HorizontalListView) rootView.findViewById(R.id.listviewEffect);

        fireworkAdapter = new FireworkAdapter(rootView.getContext());
        colorAdapter = new ColorAdapter(rootView.getContext());
        effectAdapter = new EffectListAdapter(rootView.getContext());

		fireworkList.setAdapter(fireworkAdapter);
		colorList.setAdapter(colorAdapter);
        effectList.setAdapter(effectAdapter);

		colorList.setOnItemClickListener(this);
		fireworkList.setOnItemClickListener(this);
        effectList.setOnItemClickListener(this);

		fireworkView.setup();

		deleteButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
		applyButton.setOnClickListener(this);
		magicButton.setOnClickListener(this);
		colorButton.setOnClickListener(this);
		fireworkButton.setOnClickListener(this);
		cropButton.setOnClickListener(this);




		return rootView;
	}



	/**
	 * All three lists share this listener. The adapter's class tells which list was tapped.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(parent.getAdapter().getClass() == fireworkAdapter.getClass()) {
			fireworkAdapter.selectedPosition=position;
			fireworkAdapter.notifyDataSetChanged();



				// The full drawable is decoded and scaled to 200x200, then placed at the centre of
				// canvasLayout with no scale or rotation.
				selectedBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), fireworkDrawables[position]), 200, 200, true);
				float x = canvasLayout.getWidth() / 2;
				float y = canvasLayout.getHeight() / 2;
				float scaleX = 1.0f;
				float scaleY = 1.0f;
				float angle = 0.0f;
				fireworkView.addImage(rootView.getContext(), selectedBitmap, x, y, scaleX, scaleY, angle);



				// Both branches append, so the new bitmap lands at the same index as the new
				// fireworkView item. The same instance goes into both lists, and tinting works on
				// a copy, so originalBitmaps stays untinted.
				if (bitmaps.size() == 0) {
					bitmaps.add(0, selectedBitmap);
                    originalBitmaps.add(0,selectedBitmap);
				} else {
					if (bitmaps.size() > 0) {
						bitmaps.add(selectedBitmap);
                        originalBitmaps.add(selectedBitmap);

					}
				}
			}

        if(parent.getAdapter().getClass() == colorAdapter.getClass()) {

			if(fireworkView.items.size()>0 ){
				if (fireworkView.selectedIndex != -1) {
					firework_applied = true;
				}
				if (firework_applied) {
					// Tinting always starts from the untinted source, so successive picks replace
					// each other instead of multiplying together. Red then blue gives blue, not a
					// near-black mix.
					Bitmap bitmap = originalBitmaps.get(selectedIndex);
					float x = fireworkView.items.get(selectedIndex).getCenterX();
					float y = fireworkView.items.get(selectedIndex).getCenterY();
					float scaleX = fireworkView.items.get(selectedIndex).getScaleX();
					float scaleY = fireworkView.items.get(selectedIndex).getScaleY();
					float rotation = fireworkView.items.get(selectedIndex).getRotation();

                    int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
                    bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

					// Entries 0, 1 and 2 of parseHexColor's result are used as red, green and
					// blue.
					int color = Color.rgb(ColorAdapter.parseHexColor(ColorAdapter.colors[position])[0], ColorAdapter.parseHexColor(ColorAdapter.colors[position])[1], ColorAdapter.parseHexColor(ColorAdapter.colors[position])[2]);

					// A mutable copy is needed because tintBitmap draws into the bitmap it is
					// given.
					Bitmap newBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
					tintBitmap(color, newBitmap);
					fireworkView.insertImage(rootView.getContext(), newBitmap, x, y, scaleX, scaleY, rotation, selectedIndex);
					fireworkView.items.remove(selectedIndex + 1);




					// Only bitmaps is replaced; originalBitmaps keeps the untinted source. A later
					// fade reads bitmaps, so it keeps the tint.
					bitmaps.add(selectedIndex, newBitmap);
					bitmaps.remove(selectedIndex + 1);
				}else{
					Toast.makeText(rootView.getContext(),"Please Select Firework First",Toast.LENGTH_SHORT).show();
				}
			}
        }







        // Positions 0 to 6 each open a fragment in place of this one. Position 7 hits default and
        // returns without committing, and positions 8 and above do nothing. Position 6 builds a
        // fresh FireworkFragment, which reloads the picture from BitmapHolder.
        if(parent.getAdapter().getClass() == new EffectListAdapter(rootView.getContext()).getClass()) {

                if (position < 8) {

                    FragmentTransaction transaction = getFragmentManager().beginTransaction();

                    Fragment newFragment = null;
                    switch (position) {
                        case 0:
                            newFragment = new RgbEffectFragment();
                            break;
                        case 1:
                            newFragment = new PixelEditFragment();
                            break;
                        case 2:
                            newFragment = new EffectFragmentR();
                            break;
                        case 3:
                            newFragment = new GlitchFragment();
                            break;
                        case 4:
                            newFragment = new BlurEffectFragment();
                            break;
                        case 5:
                            newFragment = new MagicEffectsFragment();
                            break;
                        case 6:
                            newFragment = new FireworkFragment();
                            break;


                        default:
                            return;
                    }
                    // Replaces whatever fragment is in fragFrames, which is this screen, with the
                    // chosen effect.
                    transaction.replace(R.id.fragFrames, newFragment, "NewFragmentTag");
                    transaction.commit();
                }

        }
	}


	/**
	 * The progress dialog is shown when the task object is constructed, because it is a field
	 * initializer. It is closed in onPostExecute.
	 */
	class SaveImageTask extends AsyncTask<Void, Void, Void> {

		private ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "Please Wait", "Saving your picture", true);

		Bitmap bitmapToSave = null;
		String savedPath = null;


		public SaveImageTask(Bitmap origbitmap, boolean fullImage) {
			// The task keeps its own mutable copy of the bitmap it was given.
			this.bitmapToSave = origbitmap.copy(Bitmap.Config.ARGB_8888, true);


		}


		@Override
		protected Void doInBackground(Void... arg0) {

			// Files go into a Temp folder named after the app under external storage. The folder
			// is created if missing.
			File saveFolder = new File(Environment.getExternalStorageDirectory()
					.toString() + "/" + getResources().getString(R.string.app_name)+""
					+ "/Temp");
			if (!saveFolder.exists()) {
				saveFolder.mkdirs();
			}

			try {
				// The file name has one-second precision, so two saves within the same second get
				// the same path.
				SimpleDateFormat s = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
				Date date = new Date();
				String fileName = saveFolder.getAbsolutePath() + "/"
						+ s.format(date) + ".png";
				savedPath = fileName;
			} catch (Exception e) {
			}
			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(savedPath);
				// A false return from compress clears savedPath, which onPostExecute reads as a
				// failure. PNG is lossless, so the quality value has no effect.
				if (!bitmapToSave.compress(Bitmap.CompressFormat.PNG, 100, fOut)) savedPath = null;


			} catch (Exception e) {
				e.printStackTrace();
				savedPath = null;
			} finally {
				try {
					fOut.close();
				} catch (Throwable localThrowable) {
				}
			}
			return null;
		}


		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Re-created while saving, this screen is detached and its dialog's window gone.
			if (getActivity() == null) return;
			progressDialog.dismiss();
			if (savedPath == null) {
				Toast.makeText(rootView.getContext(),"Picture Not Saved",Toast.LENGTH_SHORT).show();
				return;
			}
			// The file is indexed first, and then its path is handed to FinalSaveActivity under
			// the key FILE_NAME.
			scanMedia(savedPath);

				Intent intent = new Intent(getActivity(), FinalSaveActivity.class);
				intent.putExtra("FILE_NAME", savedPath);
				startActivity(intent);
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}



}
