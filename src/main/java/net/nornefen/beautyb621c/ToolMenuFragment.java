/*
 * Shows six tool buttons. Edit, picture-in-picture and splash each set a pending flag and open an
 * import dialog that lets the user take a photo or choose one from the gallery through
 * ImagePicker. onActivityResult then sends the picture to the tool whose flag is set. Collage,
 * frame and magic start their activities directly. Every button also shows the shared interstitial
 * ad once per feature key, and only when an ad is loaded, recording this in the static
 * featureFlags map. The pending flags are cleared when a result is used, when the picker is
 * cancelled, or when back is pressed in the dialog.
 */
package net.nornefen.beautyb621c;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.bramerel.basic.BitmapStore;

import net.nornefen.beautyb621c.collage.Collage_MainActivity;
import net.nornefen.beautyb621c.collage.gallery.GalleryFragment;
import net.nornefen.beautyb621c.easyanimation.HideAnimator;
import net.nornefen.beautyb621c.easyanimation.RevealAnimator;
import net.nornefen.beautyb621c.frame_module.FrameActivity;
import net.nornefen.beautyb621c.picker.ImagePicker;
import net.nornefen.beautyb621c.magicEffectsNew.tools.Magic_MainActivity;
import net.nornefen.beautyb621c.pip_module.PIPActivity;
import net.nornefen.beautyb621c.splasheffects_module.SplashEffectActivity;
import net.nornefen.beautyb621c.utils.SharedState;

@SuppressWarnings("deprecation")
public class ToolMenuFragment extends Fragment {
	ImageView editButton,collageButton,pipButton,splashButton,frameButton,magicButton;
	/**
	 * Record which tool is waiting for a picture. onActivityResult checks edit first, then pip,
	 * then splash.
	 */
	Boolean editPending = false;
	Boolean pipPending = false;
	Boolean splashPending = false;
	public static ToolMenuFragment newInstance(int position) {
		ToolMenuFragment f = new ToolMenuFragment();
		Bundle b = new Bundle();
		b.putInt("position", position);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.mag_tool_a, container, false);

		editButton = v.findViewById(R.id.editLayout_iv);
		collageButton = v.findViewById(R.id.collageLayout_iv);
		pipButton = v.findViewById(R.id.pipLayout_iv);
		splashButton = v.findViewById(R.id.splashEffectLayout_iv);
		frameButton = v.findViewById(R.id.frameLayout_iv);
		magicButton = v.findViewById(R.id.magicEffectLayout_iv);

		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
// Disable buttons
				disableButtons();
				editPending = true;
				Log.e("new","enter click");
				enableButtons();
				showImportDialog(getActivity());
				// The ad is shown only while this feature's flag is false and an ad is loaded.
				// Setting the flag afterwards makes later clicks skip the ad.
				if(MainActivityFragment.featureFlags.get("Edit") ==false && MainActivityFragment.interstitialAd.isLoaded()) {
					MainActivityFragment.interstitialAd.show();
					MainActivityFragment.featureFlags.put("Edit", true);
				}
				Log.e("new","entered in handler");
			}
		});

		magicButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// Unlike the other tools, this opens the activity without disabling the
					// buttons.
					Intent intent1 = new Intent(getActivity(), Magic_MainActivity.class);
					startActivity(intent1);
				if(MainActivityFragment.featureFlags.get("Magic") ==false && MainActivityFragment.interstitialAd.isLoaded()) {
					MainActivityFragment.interstitialAd.show();
					MainActivityFragment.featureFlags.put("Magic",true);
				}

			}
		});


		collageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
// Disable buttons
				disableButtons();
				enableButtons();
				// The collage gallery's selection count is reset before the collage activity opens
				// with the extra "doit" set to 1111.
				GalleryFragment.selectedCount = 0;

				Intent intent = new Intent(getActivity(), Collage_MainActivity.class);
				intent.putExtra("doit", 1111);
				startActivity(intent);
				if(MainActivityFragment.featureFlags.get("Collage") ==false && MainActivityFragment.interstitialAd.isLoaded()) {
					MainActivityFragment.interstitialAd.show();
					MainActivityFragment.featureFlags.put("Collage",true);
				}
			}
		});

		pipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
// Disable buttons
				disableButtons();

				pipPending = true;
				enableButtons();
				showImportDialog(getActivity());
				if(MainActivityFragment.featureFlags.get("Pip") ==false && MainActivityFragment.interstitialAd.isLoaded()) {
					MainActivityFragment.interstitialAd.show();
					MainActivityFragment.featureFlags.put("Pip",true);
				}
			}
		});

		splashButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
// Disable buttons
				disableButtons();

				splashPending = true;
				// Here the dialog is requested before the buttons are re-enabled. Both happen
				// within the same click.
				showImportDialog(getActivity());
				enableButtons();
				if(MainActivityFragment.featureFlags.get("Splash") ==false && MainActivityFragment.interstitialAd.isLoaded()) {
					MainActivityFragment.interstitialAd.show();
					MainActivityFragment.featureFlags.put("Splash",true);
				}

			}
		});
		frameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
// Disable buttons
				disableButtons();
				enableButtons();
				Intent intent = new Intent(getActivity(), FrameActivity.class);
				startActivity(intent);
				if(MainActivityFragment.featureFlags.get("Frame"  ) ==false && MainActivityFragment.interstitialAd.isLoaded()) {
					MainActivityFragment.interstitialAd.show();
					MainActivityFragment.featureFlags.put("Frame",true );
				}
			}
		});
		return v;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Activity activity = getActivity();
		// ImagePicker turns the camera or gallery result into a bitmap. A tool is opened only for
		// RESULT_OK together with a non-null bitmap.
		Bitmap bitmap = ImagePicker.getBitmapFromResult(getActivity(),
				requestCode, resultCode, data);
		if (resultCode == activity.RESULT_OK && bitmap != null) {
			if(editPending) {
				editPending=false;
				// Edit receives a mutable ARGB_8888 copy through BitmapStore. The other tools
				// receive the same bitmap as both the first and second shared bitmap.
				BitmapStore.sourceBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
				Intent intent = new Intent(getActivity(),ChangeActivity.class);
				startActivity(intent);
			}else {
SharedState.setFirstBitmap(bitmap);
			SharedState.setSecondBitmap(bitmap);
			Intent intent;
			if(pipPending)
			{
				pipPending=false;
			intent = new Intent(getActivity(),PIPActivity.class);
			}
			else {
				if(splashPending)
				{
					splashPending =false;
				intent = new Intent(getActivity(),SplashEffectActivity.class);
				}else {
				// No tool was pending, so the picture is dropped without starting anything.
				return;
				}
			}
			startActivity(intent);
		}} else {
			// The picker was cancelled, or its picture can't be read: the tool that opened it is no
			// longer waiting for a picture.
			editPending = false;
			pipPending = false;
			splashPending = false;
		}

	}

	public void showImportDialog(final Activity activity) {
		// The dialog is full screen with no title, uses a transparent background and plays a
		// reveal animation. Because it is not cancelable, only the key listener and the two
		// choices close it.
		final Dialog dialog = new Dialog(getActivity());


		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Including the bg layout
		dialog.setContentView(R.layout.import_home);
		final View mPhoneImportView = dialog
				.findViewById(R.id.mPhoneImport);
		final RevealAnimator mPhoneImportViewAnimator = new RevealAnimator(
				mPhoneImportView);
		mPhoneImportViewAnimator.start();

		dialog.setCancelable(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		lp.copyFrom(window.getAttributes());
		window.setAttributes(lp);

		LinearLayout camera = (LinearLayout) dialog
				.findViewById(R.id.camera);
		LinearLayout galley = (LinearLayout) dialog
				.findViewById(R.id.galley);

		dialog.setOnKeyListener(new Dialog.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
								 KeyEvent arg2) {
				// Back clears every pending flag, plays the hide animation and dismisses the
				// dialog after 500 ms so the animation can be seen. onKey returns true for every
				// key, so no key reaches the dialog's default handling.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					editPending =false;
					pipPending =false;
					splashPending=false;
					final HideAnimator mPhoneImportViewHideAnimator = new HideAnimator(
							dialog.findViewById(R.id.mPhoneImport));
					mPhoneImportViewHideAnimator.start();
					new Handler().postDelayed(new Runnable() {

						public void run() {
							dialog.dismiss();
						}
					}, 500);
				}
				return true;
			}
		});

		camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(editPending)
				{

				}
				else {
				}
				dialog.dismiss();
				// The pending flag stays set. Passing this fragment makes the picker's result
				// arrive in onActivityResult above.
				ImagePicker.startCamera(ToolMenuFragment.this);
			}
		});
		galley.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(editPending)
				{

				}
				else
				{

				}
				dialog.dismiss();
				// The gallery path works like the camera path: the dialog closes, the flag stays
				// set, and the result returns to this fragment.
				ImagePicker.startGallery(ToolMenuFragment.this, "Select your image:" );

			}
		});
		dialog.show();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	/**
	 * Used as a pair with enableButtons around the click handlers. Both touch all six buttons.
	 */
	void disableButtons(){
		editButton.setEnabled(false);
		collageButton.setEnabled(false);
		splashButton.setEnabled(false);
		pipButton.setEnabled(false);
		frameButton.setEnabled(false);
		magicButton.setEnabled(false);
	}
	void enableButtons(){
		editButton.setEnabled(true);
		collageButton.setEnabled(true);
		splashButton.setEnabled(true);
		pipButton.setEnabled(true);
		frameButton.setEnabled(true);
		magicButton.setEnabled(true);
	}

}
