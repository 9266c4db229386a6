/*
 * Fills a horizontal list with one plain tile per hex color in the static colors array, where a
 * row's position is its index into that array.
 */
package net.nornefen.beautyb621c.collage.picker;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import org.lucasr.twowayview.TwoWayView;

public class ColorAdapter extends BaseAdapter
{
	/**
	 * Every entry must be a #RRGGBB string that Color.parseColor accepts, and the tile count
	 * follows this array's length.
	 */
	public static String[] colors = new String[] {
			"#FFFFFF", "#D9D9D9", "#A8A8A8", "#545454", "#262626", "#000000", 
	        "#AC1919", "#FF422D", "#FF7A33", "#FF9311", "#FBB334", "#FFDE7D", 
	        "#FFCF69", "#FFFF00", "#FFFFA3", "#DCFF5A", "#8BFF16", "#23D70D", 
	        "#1AA437", "#248325", "#06583C", "#6BD6A1", "#7CE0FF", "#27CCFF", 
	        "#3BA4FF", "#1673FF", "#0244CC", "#0D2D94", "#5B1EE5", "#5727A2",
	        "#BC54F0", "#CB78FF", "#BE00E7","#D430B3", "#F571DA", "#FF4E89", 
	        "#FF7FA0", "#FFA1C5", "#796947", "#683300", "#381B00"
		  };
	
	Context context;
	
    public ColorAdapter(Context c){
        context = c;
    }

	@Override
	public int getCount() {
		return colors.length;
	}

	/**
	 * Returns null here and id 0 below for every row, so callers map a clicked position to colors
	 * themselves.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout layout = null;
		// New tiles get fixed 55x80 TwoWayView layout params; a recycled tile keeps its size and
		// only has its color reset, since it still shows its earlier row's color.
		if (convertView == null) {
			layout = new RelativeLayout(context);
			layout.setLayoutParams(new TwoWayView.LayoutParams(55, 80));
		} else {
			layout = (RelativeLayout) convertView;
		}
		layout.setBackgroundColor(Color.parseColor(colors[position]));

		return layout;
	}		
}
