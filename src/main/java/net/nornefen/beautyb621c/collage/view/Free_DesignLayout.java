package net.nornefen.beautyb621c.collage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The free-collage design layer of CollageFragment: the outer (scale) and inner (corner) seek bars and btn_Hide_free_design.
 * Its children come from fragment_collagenew; CollageFragment wires their listeners.
 */
public class Free_DesignLayout extends FrameLayout {

	public Free_DesignLayout(Context context) {
		// Layout inflation of fragment_collagenew uses the two-argument constructor; this one
		// serves creation in code only.
		super(context);
	}

	public Free_DesignLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
