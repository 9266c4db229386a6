package net.nornefen.beautyb621c.magzine_module.item;

import android.app.Activity;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.nornefen.beautyb621c.R;
import net.nornefen.beautyb621c.magzine_module.database.MagazineDatabase;
import net.nornefen.beautyb621c.pip_module.image.PipImageLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The magazine's effects: its bundled set, the rows of MagazineDatabase and the pages of its
 * online feed. The XML is read as PipImageLoader reads the PIP feed.
 */
public class MagazineLoader extends PipImageLoader {
    public static int[] MASK_DRAWABLES = {R.drawable.mag_1a, R.drawable.mag_2a, R.drawable.mag_3a, R.drawable.mag_4a, R.drawable.mag_5a};
    public static int[] DRAWABLES = {R.drawable.mag_1, R.drawable.mag_2, R.drawable.mag_3, R.drawable.mag_4, R.drawable.mag_5};
    public static int[] THUMB_DRAWABLES = {R.drawable.mag_1t, R.drawable.mag_2t, R.drawable.mag_3t, R.drawable.mag_4t, R.drawable.mag_5t};
    public static String[] COORDINATES = {"60:130:660:680", "100:100:620:620", "40:180:440:680", "280:120:680:600", "80:200:640:560"};

    public ArrayList<MagazineImage> fetchPage(int pageNumber) {
        ArrayList<MagazineImage> allImages = new ArrayList<MagazineImage>();
        try {
            String webPage = "http://pip-api.example/pip/api/xml_imagebycategoryid.aspx?cid=2&pnumber=" + pageNumber + "&imgperpage=15";
            InputStream is = new URL(webPage).openStream();
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = db.parse(new InputSource(is));
            doc.getDocumentElement().normalize();
            NodeList nodeImage = doc.getElementsByTagName("Image");
            for (int i = 0; i < nodeImage.getLength(); i++) {
                Element nImage = (Element) nodeImage.item(i);
                if (getTagValue(nImage, "Message").contains("Error")) {
                    break;
                }
                MagazineImage image = new MagazineImage();
                image.setImageId(getTagValue(nImage, "ImageId"));
                image.setCategoryId(getTagValue(nImage, "CategoryId"));
                image.setThumbnail(getTagValue(nImage, "Thumbnail"));
                image.setImageName(getTagValue(nImage, "ImageName"));
                image.setMaskImage(getTagValue(nImage, "MaskImage"));
                image.coordinates = getTagValue(nImage, "Coordinates");
                allImages.add(image);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return allImages;
    }

    /** The downloaded effects, newest first, then the bundled ones. */
    public ArrayList<MagazineItem> loadItems(Activity activity) {
        ArrayList<MagazineItem> items = new ArrayList<MagazineItem>();
        for (HashMap<String, String> row : new MagazineDatabase(activity).getAllImages()) {
            MagazineItem item = new MagazineItem();
            item.setImageId(row.get("ImageId"));
            item.setThumbUrl(row.get("thumburl"));
            item.coordinates = row.get("cordinate");
            items.add(item);
        }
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
