/*
 * Lists frame choices as preview icons, where a row's position indexes both the frames and
 * frameIcons arrays.
 */
package net.nornefen.beautyb621c.collage.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import net.nornefen.beautyb621c.R;

public class FrameIconAdapter extends BaseAdapter {
    
    /**
     * frames and frameIcons are parallel by index: the count comes from frames while getView reads
     * frameIcons, so both hold ten entries and must stay the same length.
     */
    public static Integer[] frames = {
            R.drawable.bg_frame_1, R.drawable.bg_frame_2, R.drawable.bg_frame_3, R.drawable.bg_frame_4,
            R.drawable.bg_frame_5, R.drawable.bg_frame_6, R.drawable.bg_frame_7, R.drawable.bg_frame_8,
            R.drawable.bg_frame_9, R.drawable.bg_frame_10
          };
    
    public static Integer[] frameIcons = {
        R.drawable.bg_frame_icon_1, R.drawable.bg_frame_icon_2, R.drawable.bg_frame_icon_3, R.drawable.bg_frame_icon_4,
        R.drawable.bg_frame_icon_5, R.drawable.bg_frame_icon_6, R.drawable.bg_frame_icon_7, R.drawable.bg_frame_icon_8,
        R.drawable.bg_frame_icon_9, R.drawable.bg_frame_icon_10
      };
    

    LayoutInflater inflater;

    public FrameIconAdapter(Context context, int backgroundWidth){
    	inflater = LayoutInflater.from(context);
    }

	@Override
	public int getCount() {
		return frames.length;
	}

	/**
	 * The position is returned as both item and id, so a click handler can look up
	 * frames[position] directly.
	 */
	@Override
	public Object getItem(int index) {
		return index;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View inView, ViewGroup parent)
	{
		ViewHolder viewHolder;
		// A recycled row already carries its holder in the tag, so only the image resource and
		// scale mode are set again.
		if (inView == null) {
			inView = inflater.inflate(R.layout.collage_bg_listitem, null);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) inView.findViewById(R.id.icon);
			inView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) inView.getTag();
		}
		viewHolder.icon.setImageResource(frameIcons[index]);
		// FIT_XY stretches the icon over the whole ImageView and ignores its aspect ratio.
		viewHolder.icon.setScaleType(ImageView.ScaleType.FIT_XY);

		return inView;
	}	
	
	private static class ViewHolder {
		ImageView icon;
	}		
}
