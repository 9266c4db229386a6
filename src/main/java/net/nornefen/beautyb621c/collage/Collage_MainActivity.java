/*
 * Runs the collage flow. onCreate parses the template JSON assets, puts a GalleryFragment in
 * content_frame and loads a banner ad. Images picked through ImagePicker are collected as URI
 * strings in the static selectedImagePaths, capped at five. showHomeFragment then swaps in a
 * CollageFragment on the back stack. The static instance and selectedView let fragments and views
 * call the static helpers, which need onCreate to have run first. onActivityResult routes results
 * by request code, and back handling asks for confirmation before leaving the collage screen.
 */
package net.nornefen.beautyb621c.collage;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import net.nornefen.beautyb621c.R;
import net.nornefen.beautyb621c.collage.gallery.CollageFrameFragment;
import net.nornefen.beautyb621c.collage.gallery.FreeCollageFragment;
import net.nornefen.beautyb621c.collage.gallery.GalleryFragment;
import net.nornefen.beautyb621c.collage.layout.DividerParser;
import net.nornefen.beautyb621c.collage.layout.FrameParser;
import net.nornefen.beautyb621c.collage.layout.StripDividerParser;
import net.nornefen.beautyb621c.collage.layout.StripFrameParser;
import net.nornefen.beautyb621c.collage.view.CollageFrameView;
import net.nornefen.beautyb621c.picker.ImagePicker;

public class Collage_MainActivity extends FragmentActivity {
	
	/**
	 * Static, so it outlives a single activity instance. It is cleared in onCreate and whenever
	 * the collage screen is left.
	 */
	public static ArrayList<String> selectedImagePaths=new ArrayList<>();
	
	public static ProgressDialog progressDialog;
	static Collage_MainActivity instance;
	public static GalleryFragment galleryFragment;
	CollageFragment homeFragment;
	static View selectedView;
	/**
	 * Set by setDeletedView once the last free-collage item is gone, so onBackPressed skips the
	 * confirmation dialog.
	 */
	static boolean finishOnBack;
	String pendingFilePath;
	/**
	 * Each template list holds groups of key-value maps and is filled by loadTemplates.
	 */
	public ArrayList<ArrayList<HashMap<String, String>>> multiFrameTemplates=new ArrayList<>();
	public ArrayList<ArrayList<HashMap<String, String>>> freeFrameTemplates=new ArrayList<>();
	public ArrayList<ArrayList<HashMap<String, String>>> dividerDetails=new ArrayList<>();
	public ArrayList<ArrayList<HashMap<String, String>>> stripFrameTemplates=new ArrayList<>();
	public ArrayList<ArrayList<HashMap<String, String>>> stripDividerTemplates=new ArrayList<>();
	AdView adView;
	private String imageUri;


	/**
	 * Returns true only when the file existed and was deleted. A null path makes the File
	 * constructor throw NullPointerException, which is caught and gives false.
	 */
	private boolean deleteFileAtPath(String path){
		boolean result = false;
		try{
			File file = new File(path);

			if (file.exists()) {
				result = file.delete();
			}
		}catch(NullPointerException npe){
			result = false;
		}
		return result;
	}

	public static void openImagePicker(){
		ImagePicker.start(instance, "Select your image:");
	}

	public static void openImageChooser() {
		ImagePicker.start(instance, "Select your image:");
	}

	/**
	 * Uses the public Pictures directory, or the storage root below API 8, and creates the
	 * subfolder in it. The exists check comes first because mkdirs returns false for a folder that
	 * is already there. If there is no base folder or creation fails, it falls back to the storage
	 * root.
	 */
	public static File getPhotoFolder() {
		File photoFolder=null;
		File baseFolder=null;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			baseFolder=Environment.getExternalStorageDirectory();
		} else {
			baseFolder=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		}

		if (baseFolder == null)
			return Environment.getExternalStorageDirectory();
		
		photoFolder=new File(baseFolder, "CRE_Photo_Editor");
		if (photoFolder.exists()) {
			return photoFolder;
		} else if(photoFolder.mkdirs())  {
			return photoFolder;
		} else {
			return Environment.getExternalStorageDirectory();
		}
	}

	public static View getSelectedView() {
		return selectedView;
	}

	public static void setDeletedView(View deletedView) {
		// itemViews and stickerItems are parallel lists, so the same index is removed from both to
		// keep them aligned.
		int itemIndex=FreeCollageFragment.itemViews.indexOf(deletedView) ;
		FreeCollageFragment.itemViews.remove(itemIndex);
		FreeCollageFragment.stickerItems.remove(itemIndex);
		// Deleting the last item clears the selection and goes back without the confirmation
		// dialog.
		if(FreeCollageFragment.itemViews.size()==0){
			selectedView=null;   
			selectedImagePaths.clear();
			finishOnBack=true;
			instance.onBackPressed();
		}
		
	}

	public static void setSelectedView(View selectedView) {
		Collage_MainActivity.selectedView = selectedView;
		FreeCollageFragment.moveSelectedToTop();
	}

	public void showHomeFragment(Bundle savedInstanceState) {
		// The collage screen opens only when at least one image is selected. It is put on the back
		// stack so back returns to the gallery, but the ad is shown either way.
		if(selectedImagePaths.size()>0){
		homeFragment=new CollageFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.content_frame, homeFragment);
		fragmentTransaction.addToBackStack("tag");
		fragmentTransaction.commit();
		}
		adView.setVisibility(View.VISIBLE);
	}

	public void refreshCollageFrame(int pos) {
		((CollageFrameFragment)getSupportFragmentManager().findFragmentById(R.id.collage_frame)).selectTemplate(pos);
											
	}
	

	public void loadTemplates(){
		FrameParser frameFileParser=new FrameParser(getApplicationContext());
		multiFrameTemplates=frameFileParser.parseFrames("collages/multi_frame.json", "pageList");
		freeFrameTemplates=frameFileParser.parseFrames("collages/free_frame.json", "freeFrameList");
		frameFileParser.parseFrames("collages/single_frame.json", "singleFrameList");
		
		DividerParser dividerDetailsParser=new DividerParser(getApplicationContext());
		dividerDetails=dividerDetailsParser.parseDividers("collages/divider_details.json");
		
		StripFrameParser stripFrameParser=new StripFrameParser(getApplicationContext());
		stripFrameTemplates=stripFrameParser.parseStripFrames("collages/strip_frame.json");
		
		StripDividerParser stripDividerParser=new StripDividerParser(getApplicationContext());
		stripDividerTemplates=stripDividerParser.parseStripDividers("collages/strip_divider.json");
	}
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Request 10005 reloads the stored image into the frame view whose id matches the
		// fragment's selected frame.
		if  (resultCode == RESULT_OK && requestCode==10005) {
			CollageFrameFragment collageFragment=(CollageFrameFragment)getSupportFragmentManager().findFragmentById(R.id.collage_frame);

			for (CollageFrameView freeFrameView : collageFragment.frameViews) {
				if (freeFrameView.getFrame_id() == collageFragment.selectedFrameId) {
					freeFrameView.loadStoredImage();
				}
			}
		} else if(resultCode == RESULT_OK && requestCode==10006) {
			FreeCollageFragment freeCollageFragment=(FreeCollageFragment)getSupportFragmentManager().findFragmentById(R.id.collage_frame);
			freeCollageFragment.applyEditedImage();
		}
		else if (resultCode == RESULT_OK) {
			Uri imageUriFromPicker = ImagePicker.getResult(instance, requestCode, resultCode, intent);
			imageUri = imageUriFromPicker.toString();
			Log.e("Image Uri", imageUri+"");
            Log.e("Image New Uri", Uri.parse(imageUri)+"");
			try {
				if(selectedImagePaths.size()<5) {
					selectedImagePaths.add(imageUri);
				}
				// The count goes up even when the path list is full. Past 5 it is wound back, so
				// for example 5 becomes 6 and then 5 again, and no image is loaded.
				GalleryFragment.selectedCount += 1;
				if (GalleryFragment.selectedCount <= 5) {
					GalleryFragment.selectedPath=imageUri;
					galleryFragment.loadSelectedImage();
				} else {
					GalleryFragment.selectedCount -= 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}  else if (resultCode == RESULT_CANCELED && requestCode == 100 ) {
			Toast.makeText(this, "Canceled", Toast.LENGTH_SHORT).show();
			if (pendingFilePath != null) {
				deleteFileAtPath(pendingFilePath);
				pendingFilePath = null;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// On the collage screen back asks for confirmation, after a last-item delete it leaves at
		// once, and anywhere else it falls back to the default behaviour.
		if (getSupportFragmentManager().findFragmentById(R.id.content_frame)instanceof CollageFragment && !finishOnBack) {
			AlertDialog.Builder alert=new AlertDialog.Builder(this);
			alert.setIcon(android.R.drawable.ic_dialog_alert);
			alert.setMessage(getResources().getString(R.string.duwte));
			alert.setPositiveButton(getResources().getString(R.string.yes),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					selectedImagePaths.clear();
					adView.setVisibility(View.GONE);
					// Collage_MainActivity.super is needed to reach the activity's own super
					// method from inside the anonymous listener.
					Collage_MainActivity.super.onBackPressed();
				}
			});
			alert.setNegativeButton(getResources().getString(R.string.no), null);
			alert.show();
		} else if(finishOnBack){
			// The flag is reset so that the next back press on the collage screen asks again.
			finishOnBack=false;
			selectedImagePaths.clear();
			adView.setVisibility(View.GONE);
			super.onBackPressed();
		}else {
			super.onBackPressed();
		}
	}
	
	
	@SuppressWarnings("all")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		loadTemplates();
		getPhotoFolder();
		instance = this;

		// Drops paths left over in the static list from an earlier instance.
		selectedImagePaths.clear();

		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// The gallery is added without a back stack entry, so it is the root screen and back from
		// it uses the default behaviour.
		fragmentTransaction.add(R.id.content_frame, GalleryFragment.newInstance());
		fragmentTransaction.commit();
		adView=((AdView) findViewById(R.id.adView));
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	@Override
    protected void onPause() {
        super.onPause();
        adView.pause();
    }
	
	@Override
    protected void onResume() {
        super.onResume();
        adView.resume();
        FragmentManager fragmentManager = getSupportFragmentManager();
    	Fragment fragment=fragmentManager.findFragmentById(R.id.content_frame);
    	// Keeps the ad visible on the collage screen and hidden on the gallery when the activity
    	// returns.
    	if(fragment instanceof CollageFragment) {
   		 adView.setVisibility(View.VISIBLE);
        } else if(fragment instanceof GalleryFragment) {
    		 adView.setVisibility(View.GONE);
    	}
    }

}
