package net.nornefen.beautyb621c.collage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The grid design layer of CollageFragment: the outer seek bar, bottom_constraint with the inner and round seek bars, and btn_hide.
 * Its children come from fragment_collagenew; CollageFragment wires their listeners.
 */
public class DesignLayout extends FrameLayout {

	public DesignLayout(Context context) {
		// Layout inflation of fragment_collagenew uses the two-argument constructor; this one
		// serves creation in code only.
		super(context);
	}

	public DesignLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
