/*
 * Background picker panel for the collage modes: after inflation it fills one list with colour
 * swatches and another with tiled pattern previews. A tap looks up the CollageFragment in the
 * activity's content_frame and sends it either a parsed colour or a freshly decoded tiled pattern,
 * and does nothing when no CollageFragment is shown.
 */
package net.nornefen.beautyb621c.collage.view;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import net.nornefen.beautyb621c.R;
import net.nornefen.beautyb621c.collage.CollageFragment;
import net.nornefen.beautyb621c.collage.picker.ColorAdapter;
import net.nornefen.beautyb621c.collage.picker.DrawableListAdapter;
import net.nornefen.beautyb621c.utils.HorizontalListView;

/**
 * The background layer shared by the grid, free and strips modes. It lists the colours of
 * ColorAdapter and the tiled patterns, and sends a pick to the CollageFragment in content_frame:
 * a colour through applyBackgroundColor, a pattern through applyDrawable.
 */
public class BG_Layout extends FrameLayout {

	/** Pattern tiles, drawn REPEAT-tiled like the grid and free fragments build tile_1. */
	public static final int[] PATTERNS = {R.drawable.tile_1, R.drawable.tile_2, R.drawable.tile_3};

	public BG_Layout(Context context) {
		super(context);
	}

	public BG_Layout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		HorizontalListView colorList = (HorizontalListView) findViewById(R.id.bg_color_list);
		colorList.setAdapter(new ColorAdapter(getContext()));
		colorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CollageFragment fragment = findCollageFragment(getContext());
				if (fragment != null) {
					// Colour strings are parsed on each tap, so every entry of ColorAdapter.colors
					// must be in a form Color.parseColor accepts, such as #RRGGBB; the position
					// indexes that array.
					fragment.applyBackgroundColor(Color.parseColor(ColorAdapter.colors[position]));
				}
			}
		});

		// These decoded copies serve only the list previews; a tap decodes the pattern again, so
		// the fragment gets its own drawable.
		final ArrayList<BitmapDrawable> patterns = new ArrayList<>();
		for (int pattern : PATTERNS) {
			patterns.add(tiled(BitmapFactory.decodeResource(getResources(), pattern)));
		}
		HorizontalListView patternList = (HorizontalListView) findViewById(R.id.bg_pattern_list);
		patternList.setAdapter(new DrawableListAdapter(getContext(), patterns));
		patternList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CollageFragment fragment = findCollageFragment(getContext());
				if (fragment != null) {
					// PATTERNS[position] relies on the list showing PATTERNS in order, as the loop
					// above builds it.
					fragment.applyDrawable(tiled(BitmapFactory.decodeResource(getResources(), PATTERNS[position])));
				}
			}
		});
	}

	/**
	 * REPEAT on both axes tiles the bitmap across whatever bounds it gets instead of stretching
	 * it.
	 */
	BitmapDrawable tiled(Bitmap bitmap) {
		BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
		drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		return drawable;
	}

	/** The CollageFragment shown in the activity's content_frame, or null. */
	static CollageFragment findCollageFragment(Context context) {
		// Unwraps wrapper contexts, such as a theme wrapper around the activity, until a
		// FragmentActivity turns up; a chain without one yields null.
		while (context instanceof ContextWrapper && !(context instanceof FragmentActivity)) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		if (!(context instanceof FragmentActivity)) {
			return null;
		}
		Fragment fragment = ((FragmentActivity) context).getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// Any other fragment in content_frame also yields null.
		return fragment instanceof CollageFragment ? (CollageFragment) fragment : null;
	}
}
