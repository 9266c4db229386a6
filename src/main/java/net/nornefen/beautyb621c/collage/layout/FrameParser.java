/*
 * Turns the "Frames" array of a JSON asset into one list of string maps per frame, with one map
 * per image in that frame's "images" array. Every map carries position, size and angle, while the
 * tag argument and the angle text decide whether layout links and four corner points are added
 * too. readAsset feeds parseFrames, and any exception ends parsing with only the frames already
 * complete.
 */
package net.nornefen.beautyb621c.collage.layout;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FrameParser {
    private Context context;
    /**
     * Holds the images of the frame currently being parsed; parseFrames gives it a new list for
     * each frame.
     */
    private ArrayList<HashMap<String, String>> rows;
    public FrameParser(Context context){
        this.context=context;
    }
    /**
     * Returns the asset text decoded as UTF-8, read in one call into a buffer sized by
     * available(), or null after printing the stack trace on IOException.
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
     * tag must be non-null, since a null tag throws inside the try and ends parsing early.
     */
    public ArrayList<ArrayList<HashMap<String,String>>> parseFrames(String fileName,String tag){
        ArrayList<ArrayList<HashMap<String,String>>> frameArray= new ArrayList<>();
        try{
            JSONObject jsonObject=new JSONObject(readAsset(fileName));
            JSONArray frameArr=jsonObject.getJSONArray("Frames");
            for(int i=0;i<frameArr.length();i++){

                rows = new ArrayList<HashMap<String,String>>();
                JSONObject details = frameArr.getJSONObject(i);
                // getString on a nested object yields its JSON text, so the log shows the whole
                // frame before it is parsed.
                Log.d("Details-->", details.getString("frame"));
                JSONObject imageGrand = details.getJSONObject("frame");
                JSONArray images=imageGrand.getJSONArray("images");
                for (int j = 0; j < images.length(); j++) {
                    JSONObject image = images.getJSONObject(j);
                    JSONObject detail = image.getJSONObject("image");
                    String posX=detail.getString("posX");
                    String posY=detail.getString("posY");
                    String width=detail.getString("width");
                    String height=detail.getString("height");
                    String angle=detail.getString("angle");

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("posX", posX);
                    map.put("posY", posY);
                    map.put("width", width);
                    map.put("height", height);
                    map.put("angle", angle);
                    // Only the exact tag "pageList" adds the seven relation and margin keys,
                    // giving twelve keys instead of five.
                    if(tag.equals("pageList")){
                        String frameId=detail.getString("frameId");
                        String above=detail.getString("above");
                        String below=detail.getString("below");
                        String toLeftOf=detail.getString("toLeftOf");
                        String toRightOf=detail.getString("toRightOf");
                        String bottomMargin=detail.getString("bottomMargin");
                        String rightMargin=detail.getString("rightMargin");
                        map.put("frameId",frameId);
                        map.put("above",above);
                        map.put("below",below);
                        map.put("toLeftOf",toLeftOf);
                        map.put("toRightOf",toRightOf);
                        map.put("bottomMargin",bottomMargin);
                        map.put("rightMargin",rightMargin);
                    }
                    // rotated images also carry their four corner points
                    if(angle.contains("1")) {
                        // contains matches any angle text with a 1 in it, such as "1" or "10",
                        // while "0" or "45" skips the corners; a pageList image with angle "1"
                        // ends with twenty keys.
                        String Ax=detail.getString("Ax");
                        String Ay=detail.getString("Ay");
                        String Bx=detail.getString("Bx");
                        String By=detail.getString("By");
                        String Cx=detail.getString("Cx");
                        String Cy=detail.getString("Cy");
                        String Dx=detail.getString("Dx");
                        String Dy=detail.getString("Dy");
                        map.put("Ax",Ax);
                        map.put("Ay",Ay);
                        map.put("Bx",Bx);
                        map.put("By",By);
                        map.put("Cx",Cx);
                        map.put("Cy",Cy);
                        map.put("Dx",Dx);
                        map.put("Dy",Dy);
                    }
                    rows.add(map);
                }
                frameArray.add(rows);
            }
        }
        catch (Exception e){
            // A missing key in any image drops that whole frame and all later ones, and only
            // earlier frames are returned.
            return frameArray;
        }
        return frameArray;
    }
}
