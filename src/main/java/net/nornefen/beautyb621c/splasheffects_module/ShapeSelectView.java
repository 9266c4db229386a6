package net.nornefen.beautyb621c.splasheffects_module;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * One shape of the splash toolbar. The first tap selects it (onSplashSelect) and shows its
 * selected image; a tap on the selected shape reports onSplashClick.
 */
public class ShapeSelectView extends ImageView {

	public enum ShapeStyle {
		STYLE_1, STYLE_2
	}

	public interface OnSplashClickListener {
		void onSplashClick();

		void onSplashSelect();
	}

	private int normalImage;
	private int selectedImage;
	private ShapeStyle shapeStyle = ShapeStyle.STYLE_1;
	private OnSplashClickListener splashClickListener;

	public ShapeSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// A tap on the shape that is already selected reports a click. The first tap only
				// selects it.
				if (shapeStyle == ShapeStyle.STYLE_2) {
					if (splashClickListener != null)
						splashClickListener.onSplashClick();
				} else {
					// The listener restyles every shape first, so the selected image is set after it.
					if (splashClickListener != null)
						splashClickListener.onSplashSelect();
					setShapeStyle(ShapeStyle.STYLE_2);
				}
			}
		});
	}

	public void setShapeImages(int normal, int selected) {
		normalImage = normal;
		selectedImage = selected;
		// Re-applies the current style so the new images show at once.
		setShapeStyle(shapeStyle);
	}

	/** STYLE_1 shows the normal image, STYLE_2 the selected one. */
	public void setShapeStyle(ShapeStyle style) {
		shapeStyle = style;
		int image = style == ShapeStyle.STYLE_2 ? selectedImage : normalImage;
		// Zero means no image is set yet, and the view keeps what it showed.
		if (image != 0)
			setImageResource(image);
	}

	public void setOnSplashClickListener(OnSplashClickListener listener) {
		splashClickListener = listener;
	}
}
