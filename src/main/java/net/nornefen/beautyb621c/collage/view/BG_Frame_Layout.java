/*
 * Frame picker panel for the collage: once inflated, it fills its horizontal list with
 * FrameIconAdapter icons sized from the screen width. A tap decodes the frame resource at that
 * position and hands it to the current CollageFragment.
 */
package net.nornefen.beautyb621c.collage.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import net.nornefen.beautyb621c.R;
import net.nornefen.beautyb621c.collage.CollageFragment;
import net.nornefen.beautyb621c.collage.picker.FrameIconAdapter;
import net.nornefen.beautyb621c.utils.HorizontalListView;

/**
 * The frame-background layer of the grid collage. It lists FrameIconAdapter's icons, and a pick
 * puts the matching full-size frame behind the collage through CollageFragment.applyDrawable.
 */
public class BG_Frame_Layout extends FrameLayout {

	public BG_Frame_Layout(Context context) {
		super(context);
	}

	public BG_Frame_Layout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		// Runs after the children have been inflated, which findViewById needs in order to find
		// the list.
		super.onFinishInflate();
		HorizontalListView frameList = (HorizontalListView) findViewById(R.id.bg_frame_list);
		frameList.setAdapter(new FrameIconAdapter(getContext(), getResources().getDisplayMetrics().widthPixels));
		frameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With no CollageFragment in content_frame the tap does nothing; the position must
				// index FrameIconAdapter.frames in the same order the adapter shows them.
				CollageFragment fragment = BG_Layout.findCollageFragment(getContext());
				if (fragment != null) {
					fragment.applyDrawable(new BitmapDrawable(getResources(),
							BitmapFactory.decodeResource(getResources(), FrameIconAdapter.frames[position])));
				}
			}
		});
	}
}
