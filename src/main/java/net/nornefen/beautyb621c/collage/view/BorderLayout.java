package net.nornefen.beautyb621c.collage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The grid border layer of CollageFragment: the border and shadow seek bars and btn_Hide_border.
 * Its children come from fragment_collagenew; CollageFragment wires their listeners.
 */
public class BorderLayout extends FrameLayout {

	public BorderLayout(Context context) {
		// Layout inflation of fragment_collagenew uses the two-argument constructor; this one
		// serves creation in code.
		super(context);
	}

	public BorderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
