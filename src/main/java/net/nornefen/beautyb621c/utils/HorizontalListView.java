package net.nornefen.beautyb621c.utils;

import android.content.Context;
import android.util.AttributeSet;

import org.lucasr.twowayview.TwoWayView;

/**
 * The app's one horizontal list: a TwoWayView laid out left to right.
 */
public class HorizontalListView extends TwoWayView {

	public HorizontalListView(Context context) {
		super(context);
		setOrientation(Orientation.HORIZONTAL);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(Orientation.HORIZONTAL);
	}

	public void setDividerWidth(int width) {
		// TwoWayView's item margin, in pixels, is used as the gap between items.
		setItemMargin(width);
	}
}
