package net.nornefen.beautyb621c.collage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The tool bar of the selected free-collage layer: effect and crop.
 * Its children come from fragment_collagenew; CollageFragment wires their listeners.
 */
public class FrameLayout_FreeOptions extends FrameLayout {

	public FrameLayout_FreeOptions(Context context) {
		// Layout inflation of fragment_collagenew uses the two-argument constructor; this one
		// serves creation in code.
		super(context);
	}

	public FrameLayout_FreeOptions(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
