package net.nornefen.beautyb621c.collage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The strips stroke layer of CollageFragment: the outer (scale) and inner (stroke) seek bars and btn_Hide_strip_stroke.
 * Its children come from fragment_collagenew; CollageFragment wires their listeners.
 */
public class Strip_StrokeLayout extends FrameLayout {

	public Strip_StrokeLayout(Context context) {
		// Layout inflation of fragment_collagenew uses the two-argument constructor; this one
		// serves creation in code only.
		super(context);
	}

	public Strip_StrokeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
