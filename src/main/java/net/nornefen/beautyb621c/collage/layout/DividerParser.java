/*
 * Loads a JSON asset and turns its "Divider" array into a list of groups, each a list of string
 * maps with one map per entry in that element's "divides" array. readAsset supplies the text to
 * parseDividers, which copies thirteen named fields per entry under the same keys, and the first
 * exception ends parsing with the finished groups.
 */
package net.nornefen.beautyb621c.collage.layout;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DividerParser {
    private Context context;
    /**
     * Holds the group currently being built; parseDividers gives it a new list for each "Divider"
     * element.
     */
    private ArrayList<HashMap<String, String>> rows;
    public DividerParser(Context context){
        this.context=context;
    }
    /**
     * Reads the whole asset into a byte buffer sized by available() and decodes it as UTF-8; on
     * IOException it prints the stack trace and returns null.
     */
    public String readAsset(String fileName){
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
    /**
     * Result order follows the JSON: index i is the i-th "Divider" element, and within it index j
     * is the j-th divide.
     */
    public ArrayList<ArrayList<HashMap<String,String>>> parseDividers(String fileName){
        ArrayList<ArrayList<HashMap<String,String>>> dividerArray= new ArrayList<>();
        try{
            // A missing "Divider" or "divides" array, or any missing field, throws here or below
            // and is caught.
            JSONObject jsonObject=new JSONObject(readAsset(fileName));
            JSONArray dividerArr=jsonObject.getJSONArray("Divider");
            for(int i=0;i<dividerArr.length();i++){
                // A fresh list per group keeps groups already added to the result from being
                // changed by later entries.
                rows = new ArrayList<HashMap<String,String>>();
                JSONObject details = dividerArr.getJSONObject(i);
                JSONArray divdeArr=details.getJSONArray("divides");
                for(int j=0;j<divdeArr.length();j++){
                    JSONObject childDetails=divdeArr.getJSONObject(j);
                    String id=childDetails.getString("dividerId");
                    String margin_top=childDetails.getString("margin_top");
                    String margin_left=childDetails.getString("margin_left");
                    String margin_bottom=childDetails.getString("margin_bottom");
                    String margin_right=childDetails.getString("margin_right");
                    String direction=childDetails.getString("direction");
                    String width=childDetails.getString("width");
                    String height=childDetails.getString("height");
                    String above=childDetails.getString("above");
                    String below=childDetails.getString("below");
                    String toLeftOf=childDetails.getString("toLeftOf");
                    String toRightOf=childDetails.getString("toRightOf");
                    String maxDividerMargin=childDetails.getString("maxDividerMargin");
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("dividerId", id);
                    map.put("margin_top", margin_top);
                    map.put("margin_left", margin_left);
                    map.put("margin_bottom", margin_bottom);
                    map.put("margin_right", margin_right);
                    map.put("direction",direction);
                    map.put("width",width);
                    map.put("height",height);
                    map.put("above",above);
                    map.put("below",below);
                    map.put("toLeftOf",toLeftOf);
                    map.put("toRightOf",toRightOf);
                    map.put("maxDividerMargin",maxDividerMargin);
                    rows.add(map);
                }
                dividerArray.add(rows);
            }
        }
        catch (Exception e){
            // Only groups finished before the failure are returned and the group in progress is
            // dropped, so a bad entry in the third group leaves the caller two groups.
            return dividerArray;
        }
        return dividerArray;
    }
}
