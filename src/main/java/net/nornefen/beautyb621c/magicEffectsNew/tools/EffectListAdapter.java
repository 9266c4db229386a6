/*
 * Shows a fixed strip of effect thumbnails, one drawable resource per position, in the order of
 * thumbIds. Each row view is inflated once and reused through a holder kept in its tag, so only
 * the image resource changes from one position to the next.
 */
package net.nornefen.beautyb621c.magicEffectsNew.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import net.nornefen.beautyb621c.R;

public class EffectListAdapter extends BaseAdapter {

	Context context;

	public EffectListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * The index in this array is the position the list shows, and the list's count follows its
	 * length.
	 */
	public int[] thumbIds = {
			R.drawable.banner_thumb_curve,
			R.drawable.banner_thumb_pixelization,
			R.drawable.banner_thumb_prespective,
			R.drawable.glitchthumb,
			R.drawable.banner_thumb_mirroreffect,
			R.drawable.banner_thumb_lightpainting,
			R.drawable.banner_thumb_fireworks
	};

	@Override
	public int getCount() {
		return thumbIds.length;
	}


	@Override
	public Object getItem(int position) {
		return thumbIds.length;
	}

	@Override
	public long getItemId(int position) {
		return thumbIds.length;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		BannerViewHolder bannerViewHolder = null;

		// Without a recycled view, a new one is inflated and its image view is cached; otherwise
		// the cached holder is reused.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.smallbanner_adapter, null);

			bannerViewHolder = new BannerViewHolder();

			bannerViewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.img_vw);
			convertView.setTag(bannerViewHolder);
		} else {
			bannerViewHolder = (BannerViewHolder) convertView.getTag();
		}
		bannerViewHolder.imageView.setImageResource(thumbIds[position]);
		return convertView;
	}

	private class BannerViewHolder {
		ImageView imageView;
	}

}
