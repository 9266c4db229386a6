/*
 * Shows one category's stickers as a grid and hands the chosen sticker back to the collage or
 * frame screen. onCreate gets the category's XML listing, either from the shared cache map keyed
 * by request URL, or through a Volley request whose response is stored there. parseStickers reads
 * the XML on a background thread. For each Image element it builds a StickerItem and a square
 * thumbnail view, and adds both to the fragment's lists on the UI thread, where Picasso fills the
 * image. The adapter serves those prebuilt views, a layout listener sizes them to the grid's
 * width, and a tap stores the choice in a static field and closes the activity.
 */
package net.nornefen.beautyb621c.stickerapihhitter;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import androidx.collection.ArrayMap;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.nornefen.beautyb621c.Controller;
import net.nornefen.beautyb621c.collage.CollageScreen;
import net.nornefen.beautyb621c.collage.picker.StickerAdapter;
import net.nornefen.beautyb621c.frame_module.FrameActivity;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class StickerGridFragment extends Fragment implements AdapterView.OnItemClickListener {

    GridView gridView;
    /**
     * Column sizing inputs in pixels for the layout listener: each cell is itemWidth wide plus a
     * columnPadding gap.
     */
    protected int columnPadding = 4;
    protected int itemWidth = 30;
    /**
     * Views built by parseStickers; the adapter returns these same objects rather than inflating
     * or recycling any.
     */
    public ArrayList<View> stickerViews = new ArrayList<View>();
    StickerGridAdapter gridAdapter;
    /**
     * Parsed items in arrival order, added alongside stickerViews, and handed to StickerAdapter on
     * a tap.
     */
    ArrayList<StickerItem> stickers = new ArrayList<StickerItem>();
    /**
     * densityDpi of the display, set in onCreateView and 0 until then.
     */
    int screenDensity = 0;
    ImageView loadingImage;
    RotateAnimation spinAnimation;
    /**
     * Set when the listing came from the cache, so onResume reveals the grid even though
     * onResponse never runs.
     */
    private boolean loadedFromCache = false;
    private String categoryId;
    /**
     * Shared map from request URL to raw XML response, supplied by newInstance.
     */
    private ArrayMap<String, String> cache;

    /**
     * Values go into plain fields, not the argument bundle, so only a fragment made here has a
     * cache to load from.
     */
    public static StickerGridFragment newInstance(String categoryId, final ArrayMap<String, String> cache) {
        StickerGridFragment myFragment = new StickerGridFragment();
        myFragment.categoryId = categoryId;
        myFragment.cache = cache;
        return myFragment;
    }

    /** Loading starts once the fragment is attached to its activity (none is given to one the system restores). */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (cache != null) {
            loadStickers(categoryId, cache);
        }
    }

    /**
     * Returns the text of the first child of the first sTag element, e.g.
     * <ImageName>star.png</ImageName> gives "star.png". A missing tag or an empty element throws
     * NullPointerException, which the outer catch in parseStickers takes, ending the parse.
     */
    private static String getTagValue(String sTag, Element eElement) {
        NodeList nlList = eElement.getElementsByTagName(sTag).item(0).getChildNodes();
        Node nValue = nlList.item(0);
        return nValue.getNodeValue();
    }

    private void loadStickers(final String categoryId, final ArrayMap<String, String> cache) {
        // The full request URL is the cache key, so each category is fetched once per cache map.
        if (cache.get("http://stickers.example/api/xml_imagebycategoryid.aspx?cid=" + categoryId) == null) {
            Log.d("abcd", "inner");
            StringRequest request
                    = new StringRequest("http://stickers.example/api/xml_imagebycategoryid.aspx?cid=" + categoryId,
                    new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Volley delivers responses on the main thread, so views can be changed here;
                    // the raw XML is stored under the same URL key before parsing.
                    spinAnimation.cancel();
                    loadingImage.setVisibility(View.INVISIBLE);
                    gridView.setVisibility(View.VISIBLE);
                    cache.put("http://stickers.example/api/xml_imagebycategoryid.aspx?cid=" + categoryId,
                            response);
                    parseStickers(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the whole sticker activity closes; getActivity is null once the
                    // fragment has detached.
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });

            Controller.getInstance().addToRequestQueue(request, "XML_REQUEST");
        } else {
            // A cached listing is parsed straight away, and the flag lets onResume show the grid.
            loadedFromCache = true;
            parseStickers(cache.get("http://stickers.example/api/xml_imagebycategoryid.aspx?cid=" + categoryId));
        }
    }

    /**
     * Parses on a new background-priority thread; every change to views, stickers and stickerViews
     * is posted to the UI thread, so those lists are only touched there.
     */
    private void parseStickers(final String xml) {
        Thread thread = new Thread(new Runnable() {
            Document document;

            @Override
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                try {
                    InputSource source = new InputSource();
                    source.setCharacterStream(new StringReader(xml));

                    DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                    // External entities resolve to empty input
                    builder.setEntityResolver(new EntityResolver() {
                        @Override
                        public InputSource resolveEntity(String publicId, String systemId) {
                            return new InputSource(new StringReader(""));
                        }
                    });
                    document = builder.parse(source);
                    // Each Image element is one sticker, read in document order.
                    NodeList nList = document.getElementsByTagName("Image");

                    for (int i = 0; i < nList.getLength(); i++) {
                        Node nNode = nList.item(i);
                        if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                            final StickerItem sticker
                                    = new StickerItem(getTagValue("ImageId", (Element) nNode),
                                    getTagValue("CategoryId", (Element) nNode),
                                    getTagValue("Thumbnail", (Element) nNode),
                                    getTagValue("ImageName", (Element) nNode));
                            final SquareImageView squareView;
                            try {
                                // If the fragment has detached, getActivity is null and the
                                // resulting NullPointerException is logged by the inner catch, so
                                // that sticker is dropped and the loop goes on.
                                squareView = new SquareImageView(StickerGridFragment.this.getActivity());
                                squareView.setBackgroundResource(net.nornefen.beautyb621c.R.drawable.border_image_circle);
                                squareView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                squareView.setPadding(40, 40, 40, 40);
                                // getView replaces these layout params with the adapter's shared
                                // ones, so this size holds only until the view is first shown.
                                squareView.setLayoutParams(new AbsListView.LayoutParams(30 * screenDensity,
                                        30 * screenDensity));
                                // The tag carries the item so onItemClick can read its image name
                                // from the tapped view.
                                squareView.setTag(sticker);
                                // the sticker joins the grid's lists on the UI thread
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        stickers.add(sticker);
                                        if (stickerViews != null) {
                                            stickerViews.add(squareView);
                                        }
                                        // Picasso.get returns the shared instance; the placeholder
                                        // shows until the thumbnail address loads.
                                        Picasso imageLoader = Picasso.get();
                                        RequestCreator imageRequest = imageLoader
                                                .load(sticker.getThumbnail());
                                        imageRequest.placeholder(net.nornefen.beautyb621c.R.drawable.pe_circle);
                                        imageRequest.into(squareView == null ? new ImageView
                                                (StickerGridFragment.this.getActivity()) :
                                                squareView);
                                    }
                                });
                            } catch (NullPointerException e) {
                                Log.e("abcd", e.toString());
                            }

                            // A second post refreshes the adapter; posts run in order, so it runs
                            // after the add above.
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // gridAdapter is null until onCreateView, which a cache
                                        // hit in onCreate can precede.
                                        if (gridAdapter != null) {
                                            gridAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any parse failure, a missing tag included, stops the remaining elements;
                    // stickers already posted stay in the grid.
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }


    /**
     * Serves the prebuilt views in stickerViews by position and ignores convertView; getItem and
     * getItemId both return the position.
     */
    public class StickerGridAdapter extends BaseAdapter {

        private AbsListView.LayoutParams itemLayoutParams;
        private int itemSize = 0;

        public StickerGridAdapter(Activity baseActivity) {
        }

        public void setItemSize(int size) {
            // An unchanged size returns early, since notifyDataSetChanged causes a new layout pass
            // that calls back here and would otherwise repeat without end.
            if (size == itemSize) {
                return;
            }
            itemSize = size;
            // A new size builds fresh shared params, full width and size pixels high.
            itemLayoutParams = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, itemSize);
            notifyDataSetChanged();
        }

        public void setColumnCount(int columnCount) {

        }

        @Override
        public int getCount() {
            return stickerViews.size();
        }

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

            // Before the first layout callback itemSize is 0, so cells get zero height until
            // setItemSize runs.
            if (itemLayoutParams == null) {
                itemLayoutParams = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, itemSize);
            }
            // One params object is shared by every cell, so all cells have the same height.
            stickerViews.get(position).setLayoutParams(itemLayoutParams);
            return stickerViews.get(position);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(net.nornefen.beautyb621c.R.layout.grid_frag_layout, container, false);
        // Spinner turns once every 500 ms about its own centre and repeats until cancelled.
        spinAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        spinAnimation.setInterpolator(new LinearInterpolator());
        spinAnimation.setRepeatCount(Animation.INFINITE);
        spinAnimation.setDuration(500);
        loadingImage = rootView.findViewById(net.nornefen.beautyb621c.R.id.pb);
        loadingImage.startAnimation(spinAnimation);
        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        // densityDpi is a dots-per-inch value such as 480, not a scale factor.
        screenDensity = metrics.densityDpi;
        gridView = rootView.findViewById(net.nornefen.beautyb621c.R.id.gridView_bckgrndChsr);
        gridAdapter = new StickerGridAdapter(getActivity());
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(this);
        gridView.setVerticalScrollBarEnabled(false);
        try {
            // Runs on each layout pass, e.g. width 300 px with 30 + 4 per cell gives 300 / 34 = 8
            // columns, 300 / 8 = 37 px each, less 4 padding, so 33 px cells.
            gridView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int viewWidth = gridView.getWidth();
                            int numColumns = (int) Math.floor(
                                    viewWidth / (itemWidth + columnPadding));
                            // A grid narrower than one cell, including width 0 before measurement,
                            // gives zero columns; returning here avoids dividing by zero.
                            if (numColumns == 0) return;
                            int itemWidthWithPadding = gridView.getWidth()
                                    / numColumns;
                            int itemW = itemWidthWithPadding - columnPadding;
                            gridAdapter.setColumnCount(numColumns);
                            gridAdapter.setItemSize(itemW);
                        }
                    });
        } catch (ArithmeticException e) {
            Log.e("abcd", "ArithmeticException", e);
        }

        gridView.setOnItemClickListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Views already exist when returning to a page whose listing loaded earlier, so the
        // spinner is hidden here as well as in onResponse.
        if (stickerViews.size() > 0) {
            spinAnimation.cancel();
            loadingImage.setVisibility(View.INVISIBLE);
            gridView.setVisibility(View.VISIBLE);
        }
        // A cache hit never reaches onResponse, so the grid is revealed here even before any view
        // has been built.
        if (loadedFromCache) {
            spinAnimation.cancel();
            loadingImage.setVisibility(View.INVISIBLE);
            gridView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped view's tag names the sticker, and FrameActivity.openedFromFrame picks which
        // screen's static field receives it.
        if (FrameActivity.openedFromFrame) {
            FrameActivity.selectedSticker =
                    ((StickerItem) view.getTag()).getImageName();
        } else {
            CollageScreen.selectedSticker = ((StickerItem) view.getTag()).getImageName();
        }


        // The full item list is handed to StickerAdapter before the host activity closes.
        StickerAdapter.stickers = stickers;
        getActivity().finish();
    }
}
