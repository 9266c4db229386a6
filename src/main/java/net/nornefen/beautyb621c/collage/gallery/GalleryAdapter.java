/*
 * Feeds a grid of gallery images that starts with two fixed cells for the camera and gallery
 * buttons, so list positions are offset by two from the item list. Items are replaced through
 * setItems, and thumbnails are loaded from file paths by the shared ImageLoader.
 */
package net.nornefen.beautyb621c.collage.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import net.nornefen.beautyb621c.R;

public class GalleryAdapter extends BaseAdapter {
	ImageLoader imageLoader;
	/**
	 * The adapter keeps its own list; setItems copies entries into it, so later changes to the
	 * caller's list do not affect it.
	 */
	private ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
	private LayoutInflater inflater;

	public GalleryAdapter(Context context, ImageLoader imageLoader) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageLoader = imageLoader;
	}

	public ArrayList<ItemInfo> getSelectedItems() {

		// Returns a new list of the items whose selected flag is set, in adapter order; it is
		// empty when none are selected.
		ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
		for (int i = 0; i < this.items.size(); i++)
			if (this.items.get(i).selected)
				items.add(this.items.get(i));

		return items;
	}

	/*
	 * This method takes single items from gallery
	 */
	public ArrayList<ItemInfo> getItemAsList(int position) {
		ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
		// The position indexes the item list directly, without the two-cell button offset used by
		// getItem.
		items.add(this.items.get(position));
		return items;
	}

	public void setItems(ArrayList<ItemInfo> items) {
		try {
			// If items is null, addAll throws, the exception is printed, and the list stays empty,
			// but the grid is still refreshed.
			this.items.clear();
			this.items.addAll(items);
		} catch (Exception e) {
			e.printStackTrace();
		}
		notifyDataSetChanged();
	}

	public void setShowSelected(boolean b) {

	}

	@Override
	public int getCount() {
		// Two extra cells come first: the camera and gallery buttons.
		return items.size() + 2;
	}

	@Override
	public ItemInfo getItem(int position) {
		// Positions 0 and 1 are the button cells and have no item; the images follow them.
		if (position > 1)
			return items.get(position - 2);
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Recycled cells reuse their ViewHolder from the tag instead of searching the layout
		// again.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gallery_item, null);
			holder = new ViewHolder();
			holder.queueImage = (ImageView) convertView.findViewById(R.id.imgQueue);
			holder.blankImage = (ImageView) convertView.findViewById(R.id.imgBlank);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		// The position is stored on the image view on every call, so a recycled cell carries its
		// current position.
		holder.queueImage.setTag(position);
		// the first two cells are the camera and gallery buttons
		if (position > 1) {
			try {
				holder.blankImage.setVisibility(View.INVISIBLE);
				final ViewHolder finalHolder = holder;
				// Paths are loaded as file URIs; the listener shows a placeholder while each load
				// starts.
				imageLoader.displayImage(
						"file://" + items.get(position - 2).path,
						holder.queueImage, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								finalHolder.queueImage
										.setImageResource(R.drawable.place_holder);
								super.onLoadingStarted(imageUri, view);
							}
						});

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (position < 2) {
			switch (position) {
			case 0:
				holder.blankImage.setImageResource(R.drawable.collage_camera);
				break;
			case 1:
				holder.blankImage.setImageResource(R.drawable.collage_gallery);
				break;
			default:
				break;
			}
			// The icon overlay is shown only on the two button cells and hidden on image cells,
			// because recycled cells can move between the two kinds.
			holder.blankImage.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	public class ViewHolder {

		ImageView queueImage, blankImage;

		public ViewHolder() {
		}

	}

}
