/*
 * Fetches the sticker category list as XML through the app's shared Volley queue and appends one
 * StickerCategory per Category element to the caller's list. Both the response listener and the
 * error listener call hideProgress, so the caller's progress ends however the request ends, and
 * the list is filled before that call.
 */
package net.nornefen.beautyb621c.stickerapihhitter;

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
 * Loads the online sticker categories (one tab each in StickerAPIcaller) into the given list and
 * then hides the caller's progress on the UI thread.
 */
public class StickerPreloader {

    public static final String CATEGORIES_URL = "http://stickers.example/api/xml_getcategories.aspx";

    /**
     * The list is appended to and never cleared, so calling this twice adds every category twice.
     */
    public static void loadCategories(final List<StickerCategory> categories, final ProgressController progress) {
        StringRequest request = new StringRequest(CATEGORIES_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    XmlParser parser = new XmlParser();
                    Document document = parser.parseXml(response);
                    NodeList nodes = document.getElementsByTagName("Category");
                    for (int i = 0; i < nodes.getLength(); i++) {
                        Node node = nodes.item(i);
                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            Element element = (Element) node;
                            // Each category takes its CategoryId, CategoryName, Thumbnail and
                            // ImageCount child tags, in that order.
                            categories.add(new StickerCategory(parser.getTagValue(element, "CategoryId"),
                                    parser.getTagValue(element, "CategoryName"), parser.getTagValue(element, "Thumbnail"),
                                    parser.getTagValue(element, "ImageCount")));
                        }
                    }
                } catch (Exception e) {
                    // A parse failure is only logged, and categories added before it stay in the
                    // list.
                    Log.e("abcd", "sticker categories", e);
                }
                // Volley delivers responses on the UI thread.
                progress.hideProgress();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("abcd", "sticker categories: " + error);
                // On a network or server error the list is left as it was.
                progress.hideProgress();
            }
        });
        Controller.getInstance().addToRequestQueue(request, "XML_REQUEST");
    }
}
