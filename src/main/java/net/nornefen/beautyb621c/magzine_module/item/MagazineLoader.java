/*
 * Builds the magazine's effect lists. fetchPage turns a page of the inherited PIP feed into
 * MagazineImage records, one field at a time, and loadItems merges the effects saved in
 * MagazineDatabase with the five bundled ones. The four static arrays are parallel: index i of
 * each describes the same bundled effect, so they must keep one length and one order.
 */
package net.nornefen.beautyb621c.magzine_module.item;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

import net.nornefen.beautyb621c.R;
import net.nornefen.beautyb621c.magzine_module.database.MagazineDatabase;
import net.nornefen.beautyb621c.pip_module.image.PipImage;
import net.nornefen.beautyb621c.pip_module.image.PipImageLoader;

/**
 * The magazine's effects: its bundled set, the rows of MagazineDatabase and the pages of the
 * online feed, which is PipImageLoader's.
 */
public class MagazineLoader extends PipImageLoader {
    public static int[] MASK_DRAWABLES = {R.drawable.mag_1a, R.drawable.mag_2a, R.drawable.mag_3a, R.drawable.mag_4a, R.drawable.mag_5a};
    public static int[] DRAWABLES = {R.drawable.mag_1, R.drawable.mag_2, R.drawable.mag_3, R.drawable.mag_4, R.drawable.mag_5};
    public static int[] THUMB_DRAWABLES = {R.drawable.mag_1t, R.drawable.mag_2t, R.drawable.mag_3t, R.drawable.mag_4t, R.drawable.mag_5t};
    public static String[] COORDINATES = {"60:130:660:680", "100:100:620:620", "40:180:440:680", "280:120:680:600", "80:200:640:560"};

    /** A page of the online feed: the PIP feed that fetchImages reads, as magazine images. */
    public ArrayList<MagazineImage> fetchPage(int pageNumber) {
        ArrayList<MagazineImage> allImages = new ArrayList<MagazineImage>();
        for (PipImage pipImage : fetchImages(pageNumber)) {
            MagazineImage image = new MagazineImage();
            // Each field is copied by hand, so a field added to PipImage is not carried over
            // unless it is copied here too.
            image.setImageId(pipImage.getImageId());
            image.setThumbnail(pipImage.getThumbnail());
            image.setImageName(pipImage.getImageName());
            image.setMaskImage(pipImage.getMaskImage());
            image.coordinates = pipImage.coordinates;
            allImages.add(image);
        }
        return allImages;
    }

    /** The downloaded effects, newest first, then the bundled ones. */
    public ArrayList<MagazineItem> loadItems(Activity activity) {
        ArrayList<MagazineItem> items = new ArrayList<MagazineItem>();
        for (HashMap<String, String> row : new MagazineDatabase(activity).getAllImages()) {
            MagazineItem item = new MagazineItem();
            // The keys must match the ones in the maps that MagazineDatabase's getAllImages
            // returns, and a missing key gives null. The drawable ids stay 0, which marks the item
            // as downloaded.
            item.setImageId(row.get("ImageId"));
            item.setThumbUrl(row.get("thumburl"));
            item.coordinates = row.get("cordinate");
            items.add(item);
        }
        // Loops over the length of DRAWABLES and reads the other three arrays at the same index,
        // so each of them must be at least that long.
        for (int i = 0; i < DRAWABLES.length; i++) {
            MagazineItem item = new MagazineItem();
            item.thumbDrawable = THUMB_DRAWABLES[i];
            item.imageDrawable = DRAWABLES[i];
            item.maskDrawable = MASK_DRAWABLES[i];
            item.coordinates = COORDINATES[i];
            items.add(item);
        }
        return items;
    }
}
