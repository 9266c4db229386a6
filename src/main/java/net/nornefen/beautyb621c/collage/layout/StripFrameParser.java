/*
 * Parses the "StripFrame" array of a JSON asset into a list of frame groups, each a list of maps
 * with id, width, height and position copied as strings from the element's "frame" array.
 * readAsset supplies the text, and any exception in parseStripFrames yields the groups completed
 * so far.
 */
package net.nornefen.beautyb621c.collage.layout;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class StripFrameParser {
    private Context context;
    /**
     * Scratch list that is reset for each "StripFrame" element and then handed to the result.
     */
    private ArrayList<HashMap<String,String>> rows;
    public StripFrameParser(Context context){
        this.context=context;
    }
    /**
     * Returns the asset as a UTF-8 string from a single read into a buffer of available() bytes,
     * or null after printing the stack trace on IOException.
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
    public ArrayList<ArrayList<HashMap<String,String>>> parseStripFrames(String fileName){
        ArrayList<ArrayList<HashMap<String,String>>> stripframeArray= new ArrayList<>();

        try{
            // If the text lacks a "StripFrame" array, parsing fails here and an empty list is
            // returned.
            JSONObject jsonObject=new JSONObject(readAsset(fileName));
            JSONArray StripframeArr=jsonObject.getJSONArray("StripFrame");
            for(int i=0;i<StripframeArr.length();i++){
                rows = new ArrayList<HashMap<String,String>>();
                JSONObject details = StripframeArr.getJSONObject(i);
                JSONArray frameArr=details.getJSONArray("frame");
                for(int j=0;j<frameArr.length();j++) {
                    JSONObject childDetails = frameArr.getJSONObject(j);
                    String id = childDetails.getString("id");
                    String width = childDetails.getString("width");
                    String height = childDetails.getString("height");
                    String position=childDetails.getString("position");
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("id", id);
                    map.put("width", width);
                    map.put("height", height);
                    map.put("position",position);

                    rows.add(map);
                }
                stripframeArray.add(rows);
            }
        }
        catch (Exception e){
            // Three elements with a missing "position" in the second yield one group.
            return stripframeArray;
        }
        return stripframeArray;
    }
}
