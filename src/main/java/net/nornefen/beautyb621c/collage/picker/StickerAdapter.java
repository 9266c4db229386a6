/*
 * Shows sticker thumbnails from a static list shared by all instances, loading each image with
 * Glide and showing a circle placeholder until it arrives. A row's position indexes that list for
 * both the thumbnail and getStickerName. Each row's child views are found through ViewCache, which
 * keeps them in the row's tag so recycled rows skip findViewById.
 */
package net.nornefen.beautyb621c.collage.picker;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import net.nornefen.beautyb621c.R;
import net.nornefen.beautyb621c.stickerapihhitter.StickerItem;

public class StickerAdapter extends BaseAdapter {
	LayoutInflater inflater;
    /**
     * Static and shared: the constructor empties it, so stickers must be added after each adapter
     * is created and the adapter notified for them to show.
     */
    public static ArrayList<StickerItem> stickers = new ArrayList<>();
    Context context;


    /**
     * -1 means nothing selected; getView does not use it to change the row.
     */
    public int selectedIndex = -1;

    /**
     * Throws IndexOutOfBoundsException for an index outside the list.
     */
    public static String getStickerName(int index){
    	return stickers.get(index).getImageName();
	}

    public StickerAdapter(Context c){
        Log.d("abcd", "Constructor");
        stickers.clear();
        context = c;
		inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

	@Override
	public int getCount() {
        return stickers.size();
	}

	@Override
	public Object getItem(int index) {
		return index;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent)
    {
		if (convertView == null) {
            // Inflating against the parent without attaching gives the row the parent's layout
            // params.
            convertView = LayoutInflater.from(context).inflate(R.layout.inflate_imageview_and, parent, false);
		}

        ImageView imageDraw = ViewCache.findCachedView(convertView, R.id.image_inflate_sticker);
        ImageView bg = ViewCache.findCachedView(convertView, R.id.icon_background);
        // The background child is hidden on every bind in this adapter.
        bg.setVisibility(View.GONE);
        if (imageDraw != null)
            Glide.with(context).load(stickers.get(index).getThumbnail()).placeholder(R.drawable.pe_circle).into(imageDraw);

		return convertView;		
	}

    // Caches looked-up child views in the parent's tag, keyed by view id
    public static class ViewCache
    {

        /**
         * The parent's tag must be unset or already this SparseArray, since any other tag object
         * makes the cast fail. A null lookup result is stored too, so a missing id is searched
         * again on each call. The result is cast unchecked to whatever type the caller assigns.
         */
        public static <T extends View> T findCachedView(View parent, int id) {
            SparseArray<View> cache = (SparseArray<View>) parent.getTag();
            if (cache == null) {
                cache = new SparseArray<>();
                parent.setTag(cache);
            }

            View cachedView = cache.get(id);
            if (cachedView == null) {
                cachedView = parent.findViewById(id);
                cache.put(id, cachedView);
            }

            return (T) cachedView;
        }
    }
}
