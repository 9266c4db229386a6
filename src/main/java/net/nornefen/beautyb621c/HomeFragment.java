/*
 * Builds the home screen: a two-page pager holding the tool menu and the import page, with dot
 * indicators that follow the selected page, and a preview that cycles through gallery pictures
 * with a blurred copy set as the layout background. It also fills a message-count badge from a
 * background download and opens the editor for an image shared into the app. onCreate must run
 * before onCreateView, because it fills imagePaths, which onCreateView and the preview's click
 * handler index into. The count task's result is applied on the main thread only after
 * onCreateView returns, so prefs is set by then.
 */
package net.nornefen.beautyb621c;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.bramerel.basic.BitmapStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import net.nornefen.beautyb621c.collage.layout.GalleryLoader;
import net.nornefen.beautyb621c.parse.XmlParser;
import net.nornefen.beautyb621c.utils.BitmapLoader;
import net.nornefen.beautyb621c.utils.BitmapSaver;
import net.nornefen.beautyb621c.utils.MessageCountStore;
import net.nornefen.beautyb621c.utils.StackBlur;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@SuppressWarnings("deprecation")
public class HomeFragment extends Fragment {
	HomePagerAdapter pagerAdapter;
	ViewPager toolPager;
	private ImageView upBanner;
	ImageView miniCircle1;
	ImageView miniCircle2;
	TextView notificationText;
	/**
	 * The Column1 value of the first Count element in the last download, set by
	 * CountLoadTask.onPostExecute.
	 */
	String count;
	/**
	 * Set each time the adapter builds page 0, so it holds the most recently created tool menu.
	 */
	ToolMenuFragment toolFragment;
    /**
     * Gallery image paths with null entries removed, filled in onCreate.
     */
    ArrayList<String> imagePaths;
    Bitmap currentBitmap;
    MessageCountStore prefs;
    /**
     * Index into imagePaths of the picture in the preview. The click handler advances it and wraps
     * it to 0.
     */
    int imageIndex = 0;
    ConstraintLayout baseLayout;
	private FirebaseAnalytics analytics;
    /**
     * Stores the page position in the arguments. Nothing in this class reads it back.
     */
    public static HomeFragment newInstance(int position) {
        HomeFragment f = new HomeFragment();
        Bundle b = new Bundle();
        b.putInt("position", position);
        f.setArguments(b);
        return f;
    }


    /**
     * Supplies two pages, one per title, so getCount is 2 and the positions are 0 and 1.
     */
    public class HomePagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        private final String[] titles = { "HOME", "INTERESTING" };

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public androidx.fragment.app.Fragment getItem(int position) {
            // Any position other than 1, which here means page 0, gets a new ToolMenuFragment that
            // is also kept in toolFragment. Page 1 gets an ImportFragment.
            if (position != 1) {
                toolFragment = ToolMenuFragment.newInstance(position);
                return toolFragment;
            } else {
				return ImportFragment.newInstance(position);
            }
        }
    }


	/**
	 * On API 8 and up this uses the public Pictures directory, and below that the external storage
	 * root. It returns a Photo_Editor folder inside it and calls mkdirs when the folder is absent.
	 */
	public static File getAppDirectory() {
		File storageDir;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			storageDir = Environment.getExternalStorageDirectory();//API<8
		} else {

			storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		}
		// If the directory is null, the storage root itself is returned, without the Photo_Editor
		// folder.
		if (storageDir == null) {
			return Environment.getExternalStorageDirectory();
		}
		File f = new File(storageDir, "Photo_Editor");
		if (f.exists() == true)
			return f;

		else {
			f.mkdirs();
			return f;
		}
	}


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mag_home,container,false);
		miniCircle1 = (ImageView) v.findViewById(R.id.miniCircle1);
		miniCircle2 = (ImageView) v.findViewById(R.id.miniCircle2);
		upBanner = (ImageView) v.findViewById(R.id.up_banner);
		upBanner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// This tries the store app through the market: scheme. If no activity handles
					// it, the catch opens the same listing over http in a browser.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=YOUR_APP_PACKAGE")));
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=YOUR_APP_PACKAGE")));
				}
			}
		});
		pagerAdapter = new HomePagerAdapter(getChildFragmentManager());
        toolPager = (ViewPager) v.findViewById(R.id.pagerToolA);
        toolPager.setAdapter(pagerAdapter);
		toolPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// Page 0 fills the first dot and any other page fills the second.
				if(position==0){
					miniCircle1.setImageResource(R.drawable.dot_fill);
					miniCircle2.setImageResource(R.drawable.dot_empty);
				}else{
					miniCircle2.setImageResource(R.drawable.dot_fill);
					miniCircle1.setImageResource(R.drawable.dot_empty);
				}
			}
		});
		notificationText = (TextView) v.findViewById(R.id.tv_notificationnumber);
		try {
			// This runs the download off the main thread. Its onPostExecute needs prefs and
			// notificationText, and both are assigned in this method before it returns.
			new CountLoadTask().execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
		 prefs = new MessageCountStore(getActivity());
		 final ImageView imgDoge = (ImageView) v.findViewById(R.id.imgDoge);

		ImageView ivMenu = (ImageView) v.findViewById(R.id.iv_menu);
		ivMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivityFragment.drawerLayout.openDrawer(Gravity.START);
			}
		});
		baseLayout = v.findViewById(R.id.baselayout);

		// The cast requires the application object to be a Controller. A screen-view hit is sent
		// each time the view is created.
		Tracker t = ((Controller) getActivity().getApplication())
				.getTracker(Controller.TrackerType.APP_TRACKER);
		t.enableAdvertisingIdCollection(true);
		t.setScreenName("Home Screen");
		t.send(new HitBuilders.ScreenViewBuilder().build());



		analytics = FirebaseAnalytics.getInstance(getActivity());
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Home Screen");
		analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);


		// Shows the first gallery picture and uses a copy blurred with radius 40 as the
		// background. If decoding returns null, the launcher icon is blurred instead. With no
		// pictures the icon is shown and the background is left as it is.
		if(imagePaths.size()>0) {
			currentBitmap = loadScreenBitmap(imagePaths.get(0));
			imgDoge.setImageDrawable(new BitmapDrawable(getResources(),currentBitmap));
			BitmapDrawable background = null;
			if (currentBitmap != null) {
				background = new BitmapDrawable(getResources(), StackBlur.blur(currentBitmap, 40));
			} else {
				background = new BitmapDrawable(getResources(), StackBlur.blur(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher), 40));
			}

			baseLayout.setBackgroundDrawable(background);
		}else{
			imgDoge.setImageResource(R.drawable.ic_launcher);
		}
		imgDoge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click shows the next picture. Past the end, imageIndex is set to -1 and
                // onClick runs again, which raises it to 0. Example with 3 paths at index 2: the
                // index becomes 3, which is not less than 3, so it is set to -1 and the repeat
                // call shows index 0. With an empty list the click does nothing.
                if(imagePaths.size()>0) {
                    imageIndex++;
                    if(imageIndex<imagePaths.size()) {
                        currentBitmap = loadScreenBitmap(imagePaths.get(imageIndex));
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(),currentBitmap);
                        imgDoge.setImageDrawable(bitmapDrawable);
                        BitmapDrawable background = null;
                        if (currentBitmap != null){
                            background = new BitmapDrawable(getResources(), StackBlur.blur(currentBitmap, 40));
                        } else {
                            background = new BitmapDrawable(getResources(), StackBlur.blur(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher), 40));
                        }

                        baseLayout.setBackgroundDrawable(background);
                    }else{
                        imageIndex = -1;
                        onClick(v);
                    }
                }

            }
        });
		try {
			// A null action or missing extras throw, and the outer catch logs the exception. The
			// view is still returned in that case.
			String action = getActivity().getIntent().getAction();
			if (action.equalsIgnoreCase("android.intent.action.SEND")) {
				Uri selectedImage = Uri.parse(getActivity().getIntent().getExtras().get("android.intent.extra.STREAM").toString());
				Log.d("selectedimage", "selectedimage =" + selectedImage);

				if (selectedImage == null) {
					Toast.makeText(getActivity(), "Impossible to find image.",
							Toast.LENGTH_SHORT).show();
					return null;
				}
				String selectedImagePath = "";
				if (selectedImage.toString().startsWith("file://"))
					selectedImagePath = Uri.decode(selectedImage.toString())
							.replace("file://", "");
				else
					selectedImagePath = BitmapSaver.getRealPath(selectedImage,
							getActivity());
				Log.d("image path", "image path= " + selectedImagePath);
				File selectedImageFile = new File(selectedImagePath);
				// If the shared file is missing, a toast is shown and null is returned instead of
				// the inflated view.
				if (!selectedImageFile.exists()) {
					Toast.makeText(getActivity(), "Impossible to find image.",
							Toast.LENGTH_SHORT).show();
					return null;

				}

				Uri inputUri = Uri.parse(selectedImagePath);

				if (inputUri != null) {

					// The picture is decoded at full size and copied into a mutable ARGB_8888
					// bitmap in BitmapStore.sourceBitmap before ChangeActivity is started. A
					// failed decode returns null, so copy throws and the catch below handles it.
					BitmapStore.sourceBitmap = loadBitmap(selectedImagePath)
							.copy(Bitmap.Config.ARGB_8888, true);

					Intent intent = new Intent(getActivity(),
							ChangeActivity.class);
					startActivity(intent);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // HONEYCOMB and later use loadGalleryImages, and older versions use the legacy loader.
        // Removing nulls lets each entry go straight to decodeFile.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
            imagePaths = GalleryLoader.loadGalleryImages(getActivity());
        }else{
            imagePaths = GalleryLoader.loadGalleryImagesLegacy(getActivity());
        }
        imagePaths.removeAll(Collections.singleton(null));
    }

    /**
     * Decodes at full size. Any exception is logged and null is returned, as it is when decodeFile
     * cannot read the file.
     */
    private Bitmap loadBitmap(String path)
    {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return bitmap;
    }

    /** The picture sampled down to about the screen's size, as home shows and blurs it. */
    private Bitmap loadScreenBitmap(String path)
    {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass fills only the image's width and height into options. Those, together
		// with the display's pixel width and height, set inSampleSize, and the second pass decodes
		// the reduced bitmap.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		options.inSampleSize = BitmapLoader.calculateInSampleSize(options, metrics.widthPixels, metrics.heightPixels);
		options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
	/**
	 * Downloads an XML document and turns each Count element into a map holding its Column1 value.
	 * Only the first map is used by onPostExecute.
	 */
	class CountLoadTask extends AsyncTask<Void, String, ArrayList<HashMap<String, String>>> {
		/**
		 * Starts empty and is replaced by the parsed list once a first element is read. No Count
		 * elements, or any exception, therefore yields an empty list.
		 */
		ArrayList<HashMap<String, String>> results = new ArrayList<HashMap<String, String>>();

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			try {
				ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
				XmlParser parser = new XmlParser();
				String xml = parser.fetchUrlLine("http://messages.example/PhotoEditorMessage/api/xml_count.aspx");
				if (xml.equals(null))
				return results;
Document doc = parser.parseXml(xml);
				NodeList nl = doc.getElementsByTagName("Count");
				// looping through all item nodes <Element>
				for (int i = 0; i < nl.getLength(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					Element e = (Element) nl.item(i);
					map.put("Column1", parser.getTagValue(e, "Column1"));
					list.add(map);
					results = list;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return results;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> list) {
			try {
				// An empty list leaves the badge as it is.
				if (list==null||list.size()==0)
					return;
				HashMap<String, String> map = list.get(0);
				count = map.get("Column1");
				// With a saved count equal to the new one, the badge is hidden. With a different
				// one it shows the difference: saved "5" and new "8" show "3". With no saved count
				// it shows the full count. A non-numeric value throws NumberFormatException, which
				// is logged. This method never writes to prefs.
				if(prefs.hasCount()){
					String savedCount = (String) prefs.getSavedValues().get("count");
					if(savedCount.equals(count)){
						notificationText.setVisibility(View.GONE);
						notificationText.setText(count);
					}else{
						// show how many messages arrived since the saved count
						notificationText.setVisibility(View.VISIBLE);
						int currentCount = Integer.parseInt(count);
						int number  = currentCount - Integer.parseInt(savedCount);
						notificationText.setText(Integer.toString(number));
					}
				}else{
					notificationText.setVisibility(View.VISIBLE);
					notificationText.setText(count);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
