package net.nornefen.beautyb621c.collage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The grid ratio layer of CollageFragment: the portrait and landscape seek bars and btn_Hide_ratio.
 * Its children come from fragment_collagenew; CollageFragment wires their listeners.
 */
public class RatioLayout extends FrameLayout {

	public RatioLayout(Context context) {
		// Layout inflation of fragment_collagenew uses the two-argument constructor; this one
		// serves creation in code.
		super(context);
	}

	public RatioLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
