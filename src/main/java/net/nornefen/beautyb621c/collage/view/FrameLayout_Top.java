package net.nornefen.beautyb621c.collage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The per-frame tool bar of the grid collage: effect, rotate, flip and the shuffle row.
 * Its children come from fragment_collagenew; CollageFragment wires their listeners.
 */
public class FrameLayout_Top extends FrameLayout {

	public FrameLayout_Top(Context context) {
		// Layout inflation of fragment_collagenew uses the two-argument constructor; this one
		// serves creation in code.
		super(context);
	}

	public FrameLayout_Top(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
