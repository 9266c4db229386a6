/*
 * Supplies a list or grid with a fixed palette of hex colours, one swatch per entry, each filled
 * with its colour at full opacity. Row views are inflated once and reused through a view holder
 * stored in each view's tag, so only the background colour changes per position.
 */
package net.nornefen.beautyb621c.magicEffectsNew.tools;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import net.nornefen.beautyb621c.R;

public class ColorAdapter extends BaseAdapter {

	Context context;

	public ColorAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Reads a "#RRGGBB" string as three base-16 pairs; for "#FF7A33" it returns {255, 122, 51}. A
	 * string shorter than seven characters throws StringIndexOutOfBoundsException, and a pair that
	 * is not hex throws NumberFormatException.
	 */
	public static int[] parseHexColor(String hexColor){
		int[] rgb=new int[3];
		rgb[0]=Integer.parseInt(hexColor.substring(1,3),16);
		rgb[1]=Integer.parseInt(hexColor.substring(3,5),16);
		rgb[2]=Integer.parseInt(hexColor.substring(5,7),16);
		return rgb;
	}

	/**
	 * Each entry must keep the "#RRGGBB" form, because getView parses it with parseHexColor.
	 */
	public static String[] colors = {"#FFFFFF", "#D9D9D9", "#A8A8A8",
			"#545454", "#262626", "#000000", "#AC1919", "#FF422D", "#FF7A33",
			"#FF9311", "#FBB334", "#FFDE7D", "#FFCF69", "#FFFF00", "#FFFFA3",
			"#DCFF5A", "#8BFF16", "#23D70D", "#1AA437", "#248325", "#06583C",
			"#6BD6A1", "#7CE0FF", "#27CCFF", "#3BA4FF", "#1673FF", "#0244CC",
			"#0D2D94", "#5B1EE5", "#5727A2", "#BC54F0", "#CB78FF", "#BE00E7",
			"#D430B3", "#F571DA", "#FF4E89", "#FF7FA0", "#FFA1C5", "#796947",
			"#683300", "#381B00" };

	@Override
	public int getCount() {
		return colors.length;
	}

	@Override
	public Object getItem(int position) {
		return colors.length;
	}

	@Override
	public long getItemId(int position) {
		return colors.length;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ColorViewHolder colorViewHolder = null;

		// A null convertView means there is no recycled row, so one is inflated and its image view
		// is cached in the tag; a recycled row hands back the cached holder instead.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.magic_adapter_colorimage, null);

			colorViewHolder = new ColorViewHolder();

			colorViewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView1);

			convertView.setTag(colorViewHolder);
		} else {
			colorViewHolder = (ColorViewHolder) convertView.getTag();
		}

		// Alpha is fixed at 255, so every swatch is opaque.
		colorViewHolder.imageView.setBackgroundColor(Color.argb(255,parseHexColor(colors[position])[0],parseHexColor(colors[position])[1],parseHexColor(colors[position])[2]));

		return convertView;
	}

	private class ColorViewHolder {
		ImageView imageView;
	}

}
