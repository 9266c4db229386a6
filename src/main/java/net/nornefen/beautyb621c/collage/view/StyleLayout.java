/*
 * Builds the grid style picker and rebuilds it when the layer is inflated and each time it goes
 * from hidden to visible. refreshStyles climbs the context chain to the hosting activity and keeps
 * only the templates whose frame count equals the number of picked photos. It hands that list to a
 * StyleAdapter on styleListView, so a list position is an index into the filtered templates. The
 * adapter sketches each template with drawThumbnail when its row is shown.
 */
package net.nornefen.beautyb621c.collage.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;

import net.nornefen.beautyb621c.R;
import net.nornefen.beautyb621c.collage.Collage_MainActivity;
import net.nornefen.beautyb621c.utils.HorizontalListView;

import org.lucasr.twowayview.TwoWayView;

/**
 * The grid style layer. styleListView shows one thumbnail per template of
 * Collage_MainActivity.multiFrameTemplates with as many frames as there are picked photos, in
 * the order CollageFrameFragment.selectTemplate indexes them. CollageFragment handles the clicks.
 */
public class StyleLayout extends FrameLayout {

	/**
	 * Side in pixels of the sketch bitmap; the row's ImageView then scales it into its 72dp box,
	 * so this value sets only the sketch's detail.
	 */
	private static final int THUMB_SIZE = 96;

	public StyleLayout(Context context) {
		super(context);
	}

	public StyleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs once the inflated children exist; before that, findViewById would not find
		// styleListView.
		refreshStyles();
	}

	@Override
	public void setVisibility(int visibility) {
		// The old visibility is read before super changes it, so only a hidden-to-visible change
		// rebuilds the list, for example after the photo count has changed. Repeated VISIBLE calls
		// skip the work.
		if (visibility == View.VISIBLE && getVisibility() != View.VISIBLE) {
			refreshStyles();
		}
		super.setVisibility(visibility);
	}

	/** Rebuilds the thumbnails for the current number of picked photos. */
	public void refreshStyles() {
		HorizontalListView styleListView = (HorizontalListView) findViewById(R.id.styleListView);
		if (styleListView == null) {
			// A layer without styleListView among its children builds nothing.
			return;
		}
		ArrayList<ArrayList<HashMap<String, String>>> styles = new ArrayList<>();
		Context context = getContext();
		// Unwraps ContextWrapper layers, such as a themed wrapper, until it reaches an Activity or
		// a context that wraps nothing. Without this, the instanceof check below could miss the
		// host activity.
		while (context instanceof ContextWrapper && !(context instanceof Activity)) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		// Outside Collage_MainActivity the adapter gets an empty list, so the strip stays blank.
		// With zero picked photos, only templates with zero frames would match.
		if (context instanceof Collage_MainActivity) {
			int count = Collage_MainActivity.selectedImagePaths.size();
			for (ArrayList<HashMap<String, String>> template : ((Collage_MainActivity) context).multiFrameTemplates) {
				if (template.size() == count) {
					styles.add(template);
				}
			}
		}
		styleListView.setAdapter(new StyleAdapter(styles));
	}

	/** Draws a template's frames as grey rectangles on white, scaled from the 700-unit square. */
	static Bitmap drawThumbnail(ArrayList<HashMap<String, String>> template) {
		Bitmap bitmap = Bitmap.createBitmap(THUMB_SIZE, THUMB_SIZE, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setColor(Color.GRAY);
		// Worked example: 96 / 700 is about 0.137, so a frame at posX 350 with width 350 spans 48
		// to 96, the right half of the sketch.
		float scale = THUMB_SIZE / 700F;
		for (HashMap<String, String> frame : template) {
			// Each frame map must hold integer strings under posX, posY, width and height; a
			// missing key or a non-number makes parseInt throw.
			float left = Integer.parseInt(frame.get("posX")) * scale;
			float top = Integer.parseInt(frame.get("posY")) * scale;
			float right = left + Integer.parseInt(frame.get("width")) * scale;
			float bottom = top + Integer.parseInt(frame.get("height")) * scale;
			// The 2-pixel inset on every side leaves a white gap between neighbouring frames, so
			// the cells read as separate.
			canvas.drawRect(left + 2, top + 2, right - 2, bottom - 2, paint);
		}
		return bitmap;
	}

	/**
	 * Holds the filtered list given at construction; the item id is simply the position.
	 */
	class StyleAdapter extends BaseAdapter {
		private final ArrayList<ArrayList<HashMap<String, String>>> styles;

		StyleAdapter(ArrayList<ArrayList<HashMap<String, String>>> styles) {
			this.styles = styles;
		}

		@Override
		public int getCount() {
			return styles.size();
		}

		@Override
		public Object getItem(int position) {
			return styles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled ImageView is reused as is; only a new one gets its size and padding. The
			// sketch bitmap is drawn again on every call.
			ImageView thumbnail = (ImageView) convertView;
			if (thumbnail == null) {
				thumbnail = new ImageView(getContext());
				// A 72dp square, so a density of 2.0 gives 144 pixels; the padding of 6 is in raw
				// pixels.
				int size = (int) (72 * getResources().getDisplayMetrics().density);
				thumbnail.setLayoutParams(new TwoWayView.LayoutParams(size, size));
				thumbnail.setPadding(6, 6, 6, 6);
			}
			thumbnail.setImageBitmap(drawThumbnail(styles.get(position)));
			return thumbnail;
		}
	}
}
