/*
 * Builds image lists from three sources: an XML web service read one page at a time, the local
 * PipDatabase, and five images bundled as drawables. fetchImages downloads and parses one page
 * into PipImage objects. loadImages returns MagazineItem objects, with saved database rows first
 * and the bundled entries after them. The four static arrays are parallel, so index i in each
 * describes the same bundled image.
 */
package net.nornefen.beautyb621c.pip_module.image;

import android.app.Activity;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.nornefen.beautyb621c.R;
import net.nornefen.beautyb621c.magzine_module.item.MagazineItem;
import net.nornefen.beautyb621c.pip_module.database.PipDatabase;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class PipImageLoader {
    /**
     * loadImages indexes all four arrays by the same i, looping over imageIds.length, so every
     * array needs at least that many entries.
     */
    public static int[] maskImageIds={R.drawable.pip_2a,R.drawable.pip_5a,R.drawable.pip_6a,R.drawable.pip_12a,R.drawable.pip_15a};
    public static int[] imageIds={R.drawable.pip_2,R.drawable.pip_5,R.drawable.pip_6,R.drawable.pip_12,R.drawable.pip_15};
    public static int[] thumbImageIds={R.drawable.pip_2t,R.drawable.pip_5t,R.drawable.pip_6t,R.drawable.pip_12t,R.drawable.pip_15t};
    /**
     * Each entry is four colon-separated numbers, passed on unparsed as an item's coordinates.
     */
    public static String[] coordinates={"150:236:369:472","210:276:584:572","159:260:456:491","117:201:408:478","201:185:442:418"};
    PipDatabase database;
    ArrayList<HashMap<String, String>> savedRows;

    /**
     * Reads the text of the first descendant named tagName, or an empty string when there is none.
     */
    public String getTagValue(Element parent, String tagName) {
        return getNodeText(parent.getElementsByTagName(tagName).item(0));
    }

    /**
     * Returns the first text node directly under node, skipping other child types, or an empty
     * string when there is none.
     */
    public final String getNodeText(Node node) {
        if (node == null || !node.hasChildNodes())
            return "";
        Node child = node.getFirstChild();
        while (child != null) {
            int type = child.getNodeType();
            if (type == Node.TEXT_NODE)
                return child.getNodeValue();
            child = child.getNextSibling();
        }
        return "";
    }

    public ArrayList<PipImage> fetchImages(int pageNumber){
        ArrayList<PipImage> allImages = new ArrayList<PipImage>();
        try {
            // Each call asks for one page of category 1 at 15 images per page, with pageNumber
            // inserted as given.
            String webPage ="http://pip-api.example/pip/api/xml_imagebycategoryid.aspx?cid=1&pnumber="+pageNumber+"&imgperpage=15";
            URL url = new URL(webPage);
            InputStream is = url.openStream();
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(new InputSource(is));
            // normalize merges adjacent text nodes, so getNodeText sees each tag's text as a
            // single node instead of only its first piece.
            doc.getDocumentElement().normalize();
            NodeList nodeImage = doc.getElementsByTagName("Image");
            for (int i = 0; i < nodeImage.getLength(); i++)
            {
                Element nImage = (Element) nodeImage.item(i);
                PipImage pipImage = new PipImage();
                String message = getTagValue(nImage, "Message");
                // A Message containing Error ends the loop and keeps the images already added; an
                // Image with no Message tag yields an empty string and is kept.
                if(message.contains("Error"))
                {
                    break;
                }
                pipImage.setImageId(getTagValue(nImage, "ImageId"));
                pipImage.setCategoryId(getTagValue(nImage, "CategoryId"));
                pipImage.setThumbnail(getTagValue(nImage, "Thumbnail"));
                pipImage.setImageName(getTagValue(nImage, "ImageName"));
                pipImage.setMaskImage(getTagValue(nImage, "MaskImage"));
                pipImage.coordinates=getTagValue(nImage, "Coordinates");
                allImages.add(pipImage);
            }

        } catch (Exception e) {
            // Any network or parse failure is only printed, and the images gathered so far are
            // returned, which may be an empty list.
            e.printStackTrace();
        }
        return allImages;
    }

    public ArrayList<MagazineItem> loadImages(Activity activity){
        ArrayList<MagazineItem> images=new ArrayList<MagazineItem>();
        //check database for saved images
        database=new PipDatabase(activity);
        savedRows = new ArrayList<HashMap<String, String>>();
        savedRows = database.getAllImages();
        if(savedRows.size()>0 || savedRows != null)
        {
            // Saved rows are copied in the database's order, newest first, mapping the row keys
            // ImageId, thumburl and cordinate onto the item.
            for(int i = 0 ;i < savedRows.size(); i++)
            {
                MagazineItem image=new MagazineItem();
                image.setImageId(savedRows.get(i).get("ImageId"));
                image.setThumbUrl(savedRows.get(i).get("thumburl"));
                image.coordinates=savedRows.get(i).get("cordinate");
                images.add(image);
            }
        }
        // The bundled images are appended after the saved ones, so they always end the list; they
        // carry drawable resource ids in place of an image id or thumbnail URL.
        for(int i=0;i<imageIds.length;i++){
            MagazineItem image=new MagazineItem();
            image.thumbDrawable=thumbImageIds[i];
            image.imageDrawable=imageIds[i];
            image.maskDrawable=maskImageIds[i];
            image.coordinates=coordinates[i];
            images.add(image);
        }

        return images;
    }
}
