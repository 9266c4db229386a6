/*
 * Reads a JSON asset and collects its "StripDivider" array as a list of groups, each holding one
 * map per entry of the element's "divider" array with the keys id, widthORheight, margin and
 * frameID. Any exception stops parsing and returns the groups completed so far.
 */
package net.nornefen.beautyb621c.collage.layout;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class StripDividerParser {
    private Context context;
    /**
     * Group under construction; reassigned for every array element before its entries are added.
     */
    private ArrayList<HashMap<String, String>> rows;

    public StripDividerParser(Context context) {
        this.context = context;
    }

    /**
     * Decodes the full asset as UTF-8 from one read into a buffer sized by available(); returns
     * null after printing the stack trace if opening or reading fails.
     */
    public String readAsset(String fileName) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    public ArrayList<ArrayList<HashMap<String, String>>> parseStripDividers(String fileName) {
        ArrayList<ArrayList<HashMap<String, String>>> stripdividerArray = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(readAsset(fileName));
            JSONArray StripDividerArr = jsonObject.getJSONArray("StripDivider");
            for (int i = 0; i < StripDividerArr.length(); i++) {
                // Without a new list here, every group added to the result would be the same list
                // holding every entry.
                rows = new ArrayList<HashMap<String, String>>();
                JSONObject details = StripDividerArr.getJSONObject(i);
                JSONArray divdeArr = details.getJSONArray("divider");
                for (int j = 0; j < divdeArr.length(); j++) {
                    JSONObject childDetails = divdeArr.getJSONObject(j);
                    String id = childDetails.getString("id");
                    String widthORheight = childDetails.getString("widthORheight");
                    String margin = childDetails.getString("margin");
                    String frameID = childDetails.getString("frameID");
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("id", id);
                    map.put("widthORheight", widthORheight);
                    map.put("margin", margin);
                    map.put("frameID", frameID);
                    rows.add(map);
                }
                stripdividerArray.add(rows);
            }
        } catch (Exception e) {
            // A group whose entries fail is not added, so the caller can get fewer groups than the
            // asset lists.
            return stripdividerArray;
        }
        return stripdividerArray;
    }
}
