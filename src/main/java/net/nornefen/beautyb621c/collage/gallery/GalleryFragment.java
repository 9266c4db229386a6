/*
 * Shows the device's images in a grid and lets the user build a selection of up to five photos for
 * a collage. A tap on an image cell adds its path to Collage_MainActivity.selectedImagePaths and
 * asks Glide for the bitmap. bitmapTarget then scales that bitmap, wraps it in an inflated tile
 * with a remove cross and appends it to the "toadd" strip; the cross later removes both the tile
 * and the path. The first two grid cells pass control to the activity's picker and chooser
 * instead. Selection state lives in static fields (galleryView, progressDialog, selectedCount,
 * selectedPath) that the listeners share, so onCreateView must run before any tap or load.
 */
package net.nornefen.beautyb621c.collage.gallery;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import net.nornefen.beautyb621c.R;
import net.nornefen.beautyb621c.collage.Collage_MainActivity;

public class GalleryFragment extends Fragment implements View.OnClickListener {
    GalleryAdapter adapter;
    GridView gridView;
    LayoutInflater inflater;
    ImageView nextButton;
    ImageView noMediaView;
    /**
     * Static so that the anonymous listeners and bitmapTarget can reach the "toadd" strip and the
     * count label; assigned in onCreateView.
     */
    static View galleryView;
    /**
     * Number of photos picked so far, kept at 5 or below by multiPickListener and lowered by
     * removals and failed loads.
     */
    public static int selectedCount;
    /**
     * Path of the image Glide is loading now; bitmapTarget stores it as the new tile's tag and
     * then clears it.
     */
    String currentPath = null;
    private ImageLoader imageLoader;
    String pickAction = "example.ACTION_MULTIPLE_PICK";
    public static String selectedPath;
    /**
     * Receives each bitmap that loadSelectedImage requests and turns it into a tile in the
     * selection strip; both callbacks dismiss the dialog that the request showed.
     */
    SimpleTarget<Bitmap> bitmapTarget = new SimpleTarget<Bitmap>() {

        @Override // com.bumptech.glide.request.target.Target
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            int basePadding = 150;
            // The density is truncated to an int before scaling, so a density of 2.75 gives 2 *
            // 150 = 300 pixels.
            int padding = ((int) GalleryFragment.this.getActivity().getResources().getDisplayMetrics().density) * basePadding;
            Log.e("abcd", "entered");
            // The tile is 20 pixels narrower than that width, e.g. 280 for a padding of 300, and
            // fills the strip's height.
            RelativeLayout.LayoutParams tileParams = new RelativeLayout.LayoutParams(padding - 20, RelativeLayout.LayoutParams.MATCH_PARENT);
            tileParams.setMargins(5, 5, 0, 5);
            tileParams.addRule(RelativeLayout.CENTER_VERTICAL);
            View tileView = GalleryFragment.this.inflater.inflate(R.layout.inflate_view, null);
            RelativeLayout tileLayout = (RelativeLayout) tileView.findViewById(R.id.rl_inflateView);
            tileLayout.setLayoutParams(tileParams);
            tileLayout.setBackgroundColor(Color.parseColor("#414141"));
            ImageView toAddImage = (ImageView) tileView.findViewById(R.id.image_inflateView);
            toAddImage.setLayoutParams(tileParams);
            toAddImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageView removeSelection = (ImageView) tileView.findViewById(R.id.cross_inflateView);
            RelativeLayout.LayoutParams crossParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            crossParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            crossParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            crossParams.setMargins(0, 0, 0, 0);
            removeSelection.setLayoutParams(crossParams);
            removeSelection.setEnabled(true);
            removeSelection.setClickable(true);
            removeSelection.setOnClickListener(GalleryFragment.this.removeClickListener);
            // The tag carries the image path so removeClickListener can drop the matching entry
            // from selectedImagePaths.
            removeSelection.setTag(GalleryFragment.this.currentPath);
            // The id is the strip's child count before this tile is added, so the first tile gets
            // 0 and the second gets 1.
            removeSelection.setId(((LinearLayout) GalleryFragment.galleryView.findViewById(R.id.toadd)).getChildCount());
            int width = resource.getWidth();
            int height = resource.getHeight();
            // The longer side is fitted to 816 pixels and integer division keeps the aspect ratio:
            // a 4000x3000 image becomes 816x612, a 3000x4000 one becomes 612x816, and a square one
            // takes the else branch and stays 816x816.
            int newWidth = 816;
            int newHeight = 816;
            if (width > height) {
                newHeight = (height * 816) / width;
            } else {
                newWidth =  (width * 816) / height;
            }

            toAddImage.setImageBitmap(Bitmap.createScaledBitmap(resource, newWidth, newHeight, false));
            ((RelativeLayout) tileLayout.getParent()).removeAllViews();
            ((LinearLayout) GalleryFragment.galleryView.findViewById(R.id.toadd)).addView(tileLayout);
            ((LinearLayout) GalleryFragment.galleryView.findViewById(R.id.toadd)).invalidate();
            ((TextView) GalleryFragment.galleryView.findViewById(R.id.btn_noOfPics)).setText(((LinearLayout) GalleryFragment.galleryView.findViewById(R.id.toadd)).getChildCount() + "/5 Photos Selected");
            GalleryFragment.this.currentPath = null;
            GalleryFragment.progressDialog .dismiss();
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            super.onLoadFailed(errorDrawable);
            Toast.makeText(GalleryFragment.this.getActivity(), "Failed", Toast.LENGTH_SHORT).show();
            // Undoes the path and count that multiPickListener added, since no tile was made for
            // them.
            GalleryFragment.this.removeLastSelection();
            GalleryFragment.progressDialog.dismiss();
        }
    };
    /**
     * Grid cell 0 opens the activity's image picker, cell 1 opens its chooser, and cells from 2 on
     * map to adapter item position - 2.
     */
    AdapterView.OnItemClickListener multiPickListener = new AdapterView.OnItemClickListener() {

        @Override // android.widget.AdapterView.OnItemClickListener
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            if (position > 1) {
                // The count is raised first and rolled back once it passes 5: with 5 already
                // chosen, a tap makes it 6, it is set back to 5, and nothing is added.
                GalleryFragment.selectedCount++;
                int i = GalleryFragment.selectedCount;
                if(i <= 5){
                    GalleryFragment.selectedPath = GalleryFragment.this.adapter.getItemAsList(position - 2).get(0).path;
                    Collage_MainActivity.selectedImagePaths.add(GalleryFragment.selectedPath);
                    GalleryFragment.this.loadSelectedImage();
                }
                else{ GalleryFragment.selectedCount = i - 1;}
            } else if (position != 0) {
                if (position == 1) {
                    // Stores this fragment on the activity before the chooser opens.
                    Collage_MainActivity.galleryFragment = GalleryFragment.this;
                    Collage_MainActivity.openImageChooser();
                    return;
                }
                return;
            }
            else
            {
                Collage_MainActivity.galleryFragment = GalleryFragment.this;
                Collage_MainActivity.openImagePicker();
            }
        }
    };

    public void loadSelectedImage() {
        // Stays up until bitmapTarget's ready or failure callback dismisses it; the dialog is not
        // cancelable, so it blocks the screen while Glide loads.
        progressDialog.show();


        ((TextView) galleryView.findViewById(R.id.btn_noOfPics)).setText(((LinearLayout) galleryView.findViewById(R.id.toadd)).getChildCount() + "/5 Photos Selected");
        // selectedPath is static and the next tap overwrites it, so its value is copied here for
        // bitmapTarget to tag the tile with.
        this.currentPath = selectedPath;
        RequestBuilder<Bitmap> glideRequest = Glide.with(getActivity()).asBitmap();
        glideRequest.load(selectedPath);
        glideRequest.placeholder(R.drawable.place_holder).into(this.bitmapTarget);
    }

    /**
     * Removes the last entry of selectedImagePaths by index, which needs at least one entry, and
     * lowers selectedCount to match.
     */
    public void removeLastSelection() {
        Collage_MainActivity.selectedImagePaths.remove(Collage_MainActivity.selectedImagePaths.size() - 1);
        selectedCount--;
    }

    AdapterView.OnItemClickListener singlePickListener = new AdapterView.OnItemClickListener() {

        @Override // android.widget.AdapterView.OnItemClickListener
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            GalleryFragment.this.adapter.getItem(position);
        }
    };
    /**
     * Attached to each tile's cross button; v's parent is the tile, and v's tag holds the tile's
     * image path.
     */
    View.OnClickListener removeClickListener = new View.OnClickListener() {

        @Override // android.view.View.OnClickListener
        public void onClick(View v) {
            GalleryFragment.selectedCount--;
            ((TextView) GalleryFragment.galleryView.findViewById(R.id.btn_noOfPics)).setText((((LinearLayout) GalleryFragment.galleryView.findViewById(R.id.toadd)).getChildCount() - 1) + "/5 Photos Selected");
            ((LinearLayout) ((RelativeLayout) v.getParent()).getParent()).removeView((RelativeLayout) v.getParent());
            ((LinearLayout) GalleryFragment.galleryView.findViewById(R.id.toadd)).removeView(v);
            ((LinearLayout) GalleryFragment.galleryView.findViewById(R.id.toadd)).invalidate();
            // Removes the path by value, using the tag that bitmapTarget set.
            Collage_MainActivity.selectedImagePaths.remove(v.getTag().toString());

        }
    };

    {
        // Created but never attached to any view
        new View.OnClickListener() {

            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                ArrayList<ItemInfo> selectedItems = GalleryFragment.this.adapter.getSelectedItems();
                String[] allPath = new String[selectedItems.size()];
                for (int i = 0; i < allPath.length; i++) {
                    allPath[i] = selectedItems.get(i).path;
                }
            }
        };
    }

    static ProgressDialog progressDialog;

    /**
     * Shows the no-media image only when the adapter has no items, e.g. when loadImages returned
     * an empty list.
     */
    private void updateNoMediaVisibility() {
        this.noMediaView.setVisibility(this.adapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads the file path column of every external image, ordered by _id ascending, then reverses
     * the list so the highest _id comes first.
     */
    private ArrayList<ItemInfo> loadImages() {
        ArrayList<ItemInfo> temp = new ArrayList<>();
        try {
            Cursor cursor = getActivity().managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "_id"}, null, null, "_id");
            // A null or empty cursor leaves the list empty.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ItemInfo item = new ItemInfo();
                    item.path = cursor.getString(cursor.getColumnIndex("_data"));
                    temp.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Collections.reverse(temp);
        return temp;
    }

    /**
     * Sets up the shared Universal Image Loader instance that the grid adapter uses, with disc
     * caching, exact scaling and RGB_565 bitmaps, which take half the memory per pixel of
     * ARGB_8888.
     */
    private void initImageLoader() {
        // If any step throws, the exception is dropped and imageLoader keeps its earlier value.
        try {
            String CACHE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.temp_tmp";
            new File(CACHE_DIR).mkdirs();
            StorageUtils.getOwnCacheDirectory(getActivity().getBaseContext(), CACHE_DIR);
            DisplayImageOptions.Builder cb = new DisplayImageOptions.Builder();
            cb.cacheOnDisc(true);
            cb.imageScaleType(ImageScaleType.EXACTLY);
            cb.bitmapConfig(Bitmap.Config.RGB_565);
            DisplayImageOptions defaultOptions = cb.build();
            ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(getActivity().getBaseContext());
            configBuilder.defaultDisplayImageOptions(defaultOptions);
            configBuilder.memoryCache(new WeakMemoryCache());
            ImageLoaderConfiguration config = configBuilder.build();
            this.imageLoader = ImageLoader.getInstance();
            this.imageLoader.init(config);
        } catch (Exception ignored) {
        }
    }

    /**
     * The arguments built here are handed to Collage_MainActivity.showHomeFragment when the next
     * button is tapped.
     */
    public static GalleryFragment newInstance() {
        GalleryFragment f = new GalleryFragment();
        Bundle args = new Bundle();
        args.putInt("id", R.id.btn_grid);
        args.putString("from", "gallery");
        args.putString("do", "insert");
        f.setArguments(args);
        return f;
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The static dialog and galleryView are assigned first because the listeners and
        // bitmapTarget read them.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("Please Wait...");
        progressDialog.setMessage("Adding View ....");
        progressDialog.setCancelable(false);
        galleryView = inflater.inflate(R.layout.gallery, container, false);
        initImageLoader();
        this.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.nextButton = (ImageView) galleryView.findViewById(R.id.btn_next);
        this.nextButton.setOnClickListener(this);
        this.gridView = (GridView) galleryView.findViewById(R.id.gridGallery);
        this.gridView.setFastScrollEnabled(true);
        this.adapter = new GalleryAdapter(getActivity(), this.imageLoader);
        // The two true flags pause image loading while the grid scrolls and while it flings.
        PauseOnScrollListener listener = new PauseOnScrollListener(this.imageLoader, true, true);
        this.gridView.setOnScrollListener(listener);
        // pickAction is fixed to the multiple-pick value at its declaration, so this branch sets
        // the multi-pick listener and turns on the selection display.
        if (this.pickAction.equalsIgnoreCase("example.ACTION_MULTIPLE_PICK")) {
            this.gridView.setOnItemClickListener(this.multiPickListener);
            this.adapter.setShowSelected(true);
        } else if (this.pickAction.equalsIgnoreCase("example.ACTION_PICK")) {
            this.gridView.setOnItemClickListener(this.singlePickListener);
            this.adapter.setShowSelected(false);
        }
        this.noMediaView = (ImageView) galleryView.findViewById(R.id.imgNoMedia);
        // Items are set before updateNoMediaVisibility so that its isEmpty check sees the loaded
        // list.
        this.adapter.setItems(loadImages());
        updateNoMediaVisibility();
        this.gridView.setAdapter(this.adapter);
        return galleryView;
    }

    @Override // androidx.fragment.app.Fragment
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        if (v.getId() == R.id.btn_next) {
            // Resets the shared counter; selectedImagePaths is left unchanged here.
            selectedCount = 0;
            getFragmentManager().beginTransaction().hide(this);
            ((Collage_MainActivity) getActivity()).showHomeFragment(this.getArguments());
        }
    }
}
