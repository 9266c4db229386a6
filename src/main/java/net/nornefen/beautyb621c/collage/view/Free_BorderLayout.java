package net.nornefen.beautyb621c.collage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The free-collage border layer of CollageFragment: seekBar_free_border and btn_Hide_freeborder.
 * Its children come from fragment_collagenew; CollageFragment wires their listeners.
 */
public class Free_BorderLayout extends FrameLayout {

	public Free_BorderLayout(Context context) {
		// Layout inflation of fragment_collagenew uses the two-argument constructor; this one
		// serves creation in code.
		super(context);
	}

	public Free_BorderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
