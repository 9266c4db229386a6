package net.nornefen.beautyb621c.frameapihitter;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import net.nornefen.beautyb621c.Controller;
import net.nornefen.beautyb621c.parse.XmlParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.List;

/**
 * Loads the online frame categories (one tab each in FrameAPIcaller). Each category becomes a
 * FrameCategory whose subCategoryId is the key of its frame list and whose title is the tab title;
 * the listener is told on the UI thread once the list is filled.
 */
public class FrameCategoryLoader {

    public static final String CATEGORIES_URL = "http://frames.example/pip/api/xml_getsubcategories.aspx";

    /**
     * Appends to categories and never clears them. The listener is called exactly once, whether
     * the request succeeds, fails or returns XML that cannot be parsed, so a caller waiting on it
     * is always released.
     */
    public static void loadCategories(final List<FrameCategory> categories, final FrameListener listener) {
        StringRequest request = new StringRequest(CATEGORIES_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    XmlParser parser = new XmlParser();
                    Document document = parser.parseXml(response);
                    NodeList nodes = document.getElementsByTagName("SubCategory");
                    for (int i = 0; i < nodes.getLength(); i++) {
                        Node node = nodes.item(i);
                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            Element element = (Element) node;
                            String subCatId = parser.getTagValue(element, "SubCatId");
                            // SubCatId is passed both as subCategoryId and as the id argument.
                            categories.add(new FrameCategory(subCatId, parser.getTagValue(element, "SubCatName"),
                                    subCatId, parser.getTagValue(element, "CategoryId")));
                        }
                    }
                } catch (Exception e) {
                    // A parse error stops the loop. Categories added before it stay in the list,
                    // and the listener is still called below.
                    Log.e("abcd", "frame categories", e);
                }
                // Volley delivers responses on the UI thread.
                listener.onFramesLoaded();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request leaves categories as they were; the listener is told anyway.
                Log.e("abcd", "frame categories: " + error);
                listener.onFramesLoaded();
            }
        });
        Controller.getInstance().addToRequestQueue(request, "XML_REQUEST");
    }
}
