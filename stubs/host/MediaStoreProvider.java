/*
 * The host's stand-in for the device's media store: a content provider (authority "media") over a
 * folder of images, registered by the app's start (AppHost) and by the tests. It answers queries of
 * MediaStore.Images.Media with _id, _data, _display_name, mime_type and date_added, opens an
 * image by its content Uri (to write too), and files an inserted image's row. As a device's store
 * after its scan, it also holds the image files that the app asked the media scanner to scan.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    /** The folder whose images the gallery holds; the device's Pictures folder when not set. */
    public static File folder;

    public static File folder() {
        File dir = folder != null ? folder
                : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return dir;
    }

    /**
     * The gallery's images, those of the folder and those scanned, oldest first; an image's _id is
     * its place in this list, from 1.
     */
    static List<File> images() {
        List<File> images = new ArrayList<>();
        List<File> files = new ArrayList<>(Arrays.asList(folder().listFiles()));
        for (String path : ShadowMediaScannerConnection.getSavedPaths()) {
            if (!files.contains(new File(path))) {
                files.add(new File(path));
            }
        }
        files.sort((a, b) -> a.lastModified() != b.lastModified()
                ? Long.compare(a.lastModified(), b.lastModified()) : a.getName().compareTo(b.getName()));
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isFile() && (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg"))) {
                images.add(file);
            }
        }
        return images;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection
                : new String[]{"_id", "_data", "_display_name", "mime_type", "date_added"};
        MatrixCursor cursor = new MatrixCursor(columns);
        List<File> images = images();
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            order.add(i);
        }
        if (sortOrder != null && sortOrder.toUpperCase().endsWith("DESC")) {
            java.util.Collections.reverse(order);
        }
        long wanted = uri.getPathSegments().size() > 3 ? ContentUris.parseId(uri) : -1;
        for (int i : order) {
            if (wanted != -1 && wanted != i + 1) {
                continue;
            }
            File file = images.get(i);
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                switch (columns[c]) {
                    // Ids follow the date order here, so a file older than the others shifts their
                    // ids; a device's store keeps each id fixed.
                    case "_id": row[c] = (long) (i + 1); break;
                    case "_data": row[c] = file.getAbsolutePath(); break;
                    case "_display_name": row[c] = file.getName(); break;
                    case "mime_type": row[c] = file.getName().toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg"; break;
                    case "date_added": row[c] = file.lastModified() / 1000; break;
                    default: row[c] = null;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int index = (int) ContentUris.parseId(uri) - 1;
        List<File> images = images();
        if (index < 0 || index >= images.size()) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(images.get(index), mode.contains("w")
                ? ParcelFileDescriptor.parseMode(mode) : ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    /**
     * Files an image that is already written into the folder, or (with no _data) a new empty one
     * that the caller then writes through its Uri; returns its content Uri.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String path = values.getAsString("_data");
        if (path == null) {
            File file = new File(folder(), "image_" + System.currentTimeMillis() + ".jpg");
            try {
                file.createNewFile();
            } catch (java.io.IOException e) {
                return null;
            }
            path = file.getAbsolutePath();
        }
        List<File> images = images();
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).getAbsolutePath().equals(path)) {
                return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, i + 1);
            }
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
