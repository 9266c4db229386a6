/*
 * Grid of frame thumbnails for one subcategory. onCreate fetches the subcategory's image XML with
 * Volley, unless the shared map already holds it under the request URL; then the stored text is
 * parsed directly and the fragment is marked loaded. parseImages runs on a background thread and
 * turns each Image element into a SubCategoryImage and a square thumbnail view tagged with it. It
 * then posts to the UI thread to add the view to thumbViews, start its Picasso load and refresh
 * the adapter. The adapter serves those prebuilt views directly, and a tap copies the tagged item
 * into FrameActivity's static fields and closes the activity.
 */
package net.nornefen.beautyb621c.frameapihitter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Process;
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
import net.nornefen.beautyb621c.R;
import net.nornefen.beautyb621c.frame_module.FrameActivity;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class FrameGridFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * spacing and columnWidth feed the column count in onGlobalLayout; columnWidth is also
     * multiplied by density for each thumbnail's first layout params.
     */
    protected int spacing = 4;
    protected int columnWidth = 30;
    /**
     * Prebuilt thumbnail views that act as the adapter's data, so their count is the grid's item
     * count; views are added only inside runOnUiThread.
     */
    public ArrayList<View> thumbViews = new ArrayList<>();
    GridView gridView;
    FrameAdapter adapter;
    RotateAnimation spinAnimation;
    ImageView progressView;
    /**
     * Holds displayMetrics.densityDpi from onCreateView. The size built from it is replaced in
     * getView by the adapter's shared params, so only the row height decides the size on screen.
     */
    int density = 0;
    ArrayList<SubCategoryImage> frameItems = new ArrayList<>();
    /**
     * Set only when the XML came from the shared map, so onResume can show the grid without
     * waiting for a response callback.
     */
    private boolean loaded = false;
    private String categoryId;
    private ArrayMap<String, String> imagesMap;

    /**
     * Both values go into plain fields; every page receives the same imagesMap instance, so an
     * entry one fragment stores is visible to the others.
     */
    public static FrameGridFragment newInstance(String id, ArrayMap<String, String> imagesMap) {
        FrameGridFragment fragment = new FrameGridFragment();
        fragment.categoryId = id;
        fragment.imagesMap = imagesMap;
        return fragment;
    }

    /** Loading starts once the fragment is attached to its activity (none is given to one the system restores). */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (imagesMap != null) {
            fetchImages(categoryId, imagesMap);
        }
    }

    /**
     * Returns the value of the first child node of the first element with that tag. A missing tag
     * or an empty element throws NullPointerException, which the outer catch in parseImages
     * handles by ending the parse.
     */
    private static String readTagText(String tagName, Element element) {
        return element.getElementsByTagName(tagName).item(0).getChildNodes().item(0).getNodeValue();
    }

    private void fetchImages(final String id, final ArrayMap<String, String> xmlDataMap) {

        // The full request URL is the cache key: a miss sends a network request, and a hit parses
        // the stored XML at once.
        if (xmlDataMap.get("http://frames.example/pip/api/xml_getsubcategoryimages.aspx?subcid=" + id) == null) {
            Log.d("abcd", "inner");
            StringRequest xmlRequest = new StringRequest("http://frames.example/pip/api/xml_getsubcategoryimages.aspx?subcid=" + id, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Volley delivers this on the main thread, so views can be changed directly.
                    // The response is stored under its URL before parsing, so later fragments with
                    // the same id skip the request.
                    spinAnimation.cancel();
                    progressView.setVisibility(View.INVISIBLE);
                    gridView.setVisibility(View.VISIBLE);
                    xmlDataMap.put("http://frames.example/pip/api/xml_getsubcategoryimages.aspx?subcid=" + id, response);
                    parseImages(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any request failure closes the hosting activity; the null check covers a
                    // fragment that is no longer attached.
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });
            Controller.getInstance().addToRequestQueue(xmlRequest, "XML_REQUEST");
        } else {
            // loaded only affects onResume; parsing is still asynchronous, so thumbnails arrive
            // after the grid is already visible.
            loaded = true;
            parseImages(xmlDataMap.get("http://frames.example/pip/api/xml_getsubcategoryimages.aspx?subcid=" + id));
        }
    }

    private void parseImages(final String xml) {


        // Each call starts its own background-priority thread, and every finished item is posted
        // to the UI thread on its own, so thumbnails appear one at a time.
        new Thread(new Runnable() {
            Document document;

            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                try {
                    InputSource inputSource = new InputSource();
                    inputSource.setCharacterStream(new StringReader(xml));
                    DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                    document = builder.parse(inputSource);
                    NodeList categoryNodeList = document.getElementsByTagName("Image");

                    for (int a = 0; a < categoryNodeList.getLength(); a++) {
                        Node itemNode = categoryNodeList.item(a);

                        if (itemNode.getNodeType() == Node.ELEMENT_NODE) {
                            Element itemElement = (Element) itemNode;


                            final SubCategoryImage subCategoryImage = new SubCategoryImage(readTagText("SubCatImageId", itemElement),
                                    readTagText("SubCatId", itemElement), readTagText("SubThumbnail", itemElement),
                                    readTagText("SubCatImage", itemElement), readTagText("Coordinates", itemElement));
                            frameItems.add(subCategoryImage);
                            try {
                                // getActivity() is null once the fragment is detached;
                                // constructing the view or calling runOnUiThread then throws
                                // NullPointerException, which is caught below.
                                final SquareImageView thumbView = new SquareImageView(getActivity());
                                thumbView.setBackgroundResource(R.drawable.border_image_rect);

                                thumbView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                thumbView.setPadding(10, 10, 10, 10);
                                thumbView.setLayoutParams(new AbsListView.LayoutParams(density * columnWidth, density * columnWidth));
                                // The tag carries the item so that onItemClick can read it back
                                // from the tapped view.
                                thumbView.setTag(subCategoryImage);
                                // the thumbnail joins the grid's list and is loaded on the UI thread
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Adding on the UI thread keeps thumbViews and the
                                        // adapter's count consistent with the notifyDataSetChanged
                                        // calls made on that thread.
                                        if (thumbViews != null) {
                                            thumbViews.add(thumbView);
                                        }
                                        // Picasso shows the placeholder until the thumbnail URL
                                        // has loaded into the view.
                                        RequestCreator imageRequest = Picasso.get().load(subCategoryImage.getThumbnailUrl());
                                        imageRequest.placeholder(R.drawable.pe_circle);
                                        ImageView view = thumbView;
                                        imageRequest.into(view != null ? view : new ImageView(getActivity()));
                                    }
                                });
                            } catch (NullPointerException ne) {
                                ne.printStackTrace();
                                Log.e("abcd", ne.getMessage());
                            }

                            // Both runnables are posted from this thread in order, so the view is
                            // added before this refresh runs.
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (adapter != null) {
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e) {
                    // A parse error or missing tag ends the loop here, and items already posted
                    // stay in the grid.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.grid_frag_layout, container, false);

        // Spins about the view's own centre once every 500 ms, repeating until it is cancelled
        // when data arrives.
        spinAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setInterpolator(new LinearInterpolator());
        spinAnimation.setRepeatCount(Animation.INFINITE);
        spinAnimation.setDuration(500);

        progressView = v.findViewById(R.id.pb);
        progressView.startAnimation(spinAnimation);
        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        density = metrics.densityDpi;
        gridView = v.findViewById(R.id.gridView_bckgrndChsr);
        adapter = new FrameAdapter(getActivity());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridView.setVerticalScrollBarEnabled(false);
        try {
            // The listener runs after each layout pass, once the grid's width is known. Example:
            // width 1080 gives 1080 / (30 + 4) = 31 columns, item width 1080 / 31 = 34, and row
            // height 34 - 4 = 30.
            gridView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int width = gridView.getWidth();
                            int columnCount = (int) Math.floor(width / (columnWidth + spacing));
                            // Any width under 34, such as 0 before the first real layout, gives
                            // zero columns; returning here avoids dividing by zero on the next
                            // line.
                            if (columnCount == 0) return;
                            int itemWidth = gridView.getWidth() / columnCount;
                            int itemHeight = itemWidth - spacing;
                            adapter.setColumnCount(columnCount);
                            adapter.setRowHeight(itemHeight);
                        }
                    });
        } catch (ArithmeticException exception) {
            Log.e("abcd", "ArithmeticException", exception);
        }
        gridView.setOnItemClickListener(this);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When views were already built or the XML was cached, no response callback will stop the
        // spinner, so it is stopped here.
        if (thumbViews.size() > 0) {
            spinAnimation.cancel();
            progressView.setVisibility(View.INVISIBLE);
            gridView.setVisibility(View.VISIBLE);
        }
        if (loaded) {
            spinAnimation.cancel();
            progressView.setVisibility(View.INVISIBLE);
            gridView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Serves the views stored in thumbViews themselves and ignores convertView, so each position
     * always shows its own prebuilt thumbnail.
     */
    public class FrameAdapter extends BaseAdapter {

        private int rowHeight = 0;
        private AbsListView.LayoutParams itemLayoutParams;

        public FrameAdapter(Activity mContext) {

        }

        /**
         * An unchanged height returns early, so repeated layout passes at the same width cause no
         * refresh; a new height rebuilds the shared params and refreshes the grid so getView
         * applies them.
         */
        public void setRowHeight(int rowHeight) {
            if ((rowHeight == this.rowHeight)) {
                return;
            }
            this.rowHeight = rowHeight;
            itemLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, FrameAdapter.this.rowHeight);
            notifyDataSetChanged();
        }

        public void setColumnCount(int columnCount) {
        }

        public int getCount() {
            return thumbViews.size();
        }

        /**
         * Item and id are both just the position; onItemClick reads the real data from the view's
         * tag.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Before the first layout pass rowHeight is 0, so items get zero height until
            // setRowHeight supplies a value.
            if (itemLayoutParams == null) {
                itemLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rowHeight);
            }
            // One params object is shared by every view; setRowHeight replaces that object, and
            // the refresh that follows makes getView apply it to every row.
            thumbViews.get(position).setLayoutParams(itemLayoutParams);
            return thumbViews.get(position);
        }
    }

    /**
     * With API frames enabled, the tapped view's SubCategoryImage is copied into FrameActivity's
     * static fields, several of them as strings, and each value is logged.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (FrameActivity.apiFramesEnabled) {
            FrameActivity.selectedImage = ((SubCategoryImage) view.getTag()).imageUrl;
            FrameActivity.selectedCoordinates = ((SubCategoryImage) view.getTag()).coordinates;
            FrameActivity.imageLink = ((SubCategoryImage) view.getTag()).imageUrl.toString();
            FrameActivity.thumbnailUrl = ((SubCategoryImage) view.getTag()).thumbnailUrl.toString();
            FrameActivity.coordinateText = ((SubCategoryImage) view.getTag()).coordinates.toString();
            FrameActivity.imageId = ((SubCategoryImage) view.getTag()).id.toString();
            Log.e("abcd", "link is:" + FrameActivity.imageLink);
            Log.e("abcd", "thumbnailURL is:" + FrameActivity.thumbnailUrl);
            Log.e("abcd", "coordinate is:" + FrameActivity.coordinateText);
            Log.e("abcd", "ID is:" + FrameActivity.imageId);
        }

        // Finishing happens whether or not API frames are enabled, so any tap closes the hosting
        // activity.
        getActivity().finish();
    }

}
