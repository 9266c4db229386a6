/*
 * Shows each Drawable of a caller-given list in the icon of an inflated list item, with one row
 * per list element.
 */
package net.nornefen.beautyb621c.collage.picker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import net.nornefen.beautyb621c.R;

public class DrawableListAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Raw list: getView casts each element to Drawable, so any other element type throws
	 * ClassCastException when its row is shown.
	 */
	private List drawables;
	private static ViewHolder holder;

	public DrawableListAdapter(Context c, List list){
		context = c;
		drawables = list;

		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return drawables.size();
	}

	/**
	 * getItem gives null and getItemId gives 0 for every row, so callers work from the position.
	 */
	@Override
	public Object getItem(int index) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int index, View inView, ViewGroup parent)
	{
		// A new row stores its holder in the view tag, so a recycled row finds its icon without
		// another findViewById.
		if (inView == null) {
			inView = inflater.inflate(R.layout.collage_bg_listitem, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) inView.findViewById(R.id.icon);
			inView.setTag(holder);
		} else {			
			holder = (ViewHolder) inView.getTag();
		}
		holder.icon.setImageDrawable((Drawable) drawables.get(index));
		return inView;		
	}
	
	private static class ViewHolder {
		ImageView icon;
	}		
}
