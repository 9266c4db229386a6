/*
 * Builds the frame list for the user. Rows saved in the local frame database come first, in the
 * newest-first order the query returns them, followed by the fourteen bundled frames. The three
 * static arrays run in parallel, so index i of thumbResIds, frameResIds and coordinates describes
 * one bundled frame. They must keep equal lengths, because loadFrames loops over
 * frameResIds.length and reads the other two arrays at the same index.
 */
package net.nornefen.beautyb621c.frame_module.model;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

import net.nornefen.beautyb621c.R;
import net.nornefen.beautyb621c.frameapihitter.FrameDbHelper;

public class FrameLoader {

    FrameDbHelper dbHelper;
    ArrayList<HashMap<String, String>> rows;
    static int[] thumbResIds = {R.drawable.frame_1t, R.drawable.frame_2t, R.drawable.frame_3t, R.drawable.frame_4t,
            R.drawable.frame_5t, R.drawable.frame_6t, R.drawable.frame_7t, R.drawable.frame_8t, R.drawable.frame_9t,
            R.drawable.frame_10t, R.drawable.frame_11t, R.drawable.frame_12t, R.drawable.frame_13t, R.drawable.frame_14t,};

    static int[] frameResIds = {R.drawable.frame1, R.drawable.frame2, R.drawable.frame3, R.drawable.frame4, R.drawable.frame5,
            R.drawable.frame6, R.drawable.frame7, R.drawable.frame8, R.drawable.frame9, R.drawable.frame10,
            R.drawable.frame11, R.drawable.frame12, R.drawable.frame13, R.drawable.frame14,};


    /**
     * Each entry is one or more comma-separated groups of four colon-separated numbers; entry 3
     * holds two groups and entry 12 holds three.
     */
    public static String[] coordinates = {"226:31:584:569", "438:119:785:629",
            "119:129:668:681", "16:18:396:470,427:151:768:564", "98:192:701:605", "259:12:765:466",
            "172:102:621:662",

            "107:171:706:629", "71:30:434:432,450:165:779:526", "18:317:530:789", "112:2:682:556",
            "305:46:767:502",
            "3:3:390:397,384:3:798:402,394:402:796:795", "16:471:366:773,399:358:786:690"};

    public ArrayList<FrameItem> loadFrames(Activity activity) {
        ArrayList<FrameItem> items = new ArrayList<>();

        // A fresh helper and query are made on every call, so frames inserted since the last call
        // show up here.
        dbHelper = new FrameDbHelper(activity);
        rows = new ArrayList<>();
        rows = dbHelper.getAllFrames();
        if (rows.size() > 0 || rows != null) {
            for (int i = 0; i < rows.size(); i++) {
                FrameItem item = new FrameItem();
                item.setImageId(rows.get(i).get("ImageId"));
                item.setThumbUrl(rows.get(i).get("thumburl"));
                // These keys must match the ones FrameDbHelper.getAllFrames writes, including the
                // spelling "cordinate"; any other key returns null from the map.
                item.coordinates = rows.get(i).get("cordinate");
                items.add(item);
            }
        }

        for (int i = 0; i < frameResIds.length; i++) {
            FrameItem item = new FrameItem();
            item.thumbResId = thumbResIds[i];
            item.frameResId = frameResIds[i];
            item.coordinates = coordinates[i];
            items.add(item);
        }
        return items;
    }
}
