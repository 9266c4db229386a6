/*
 * Draws a TextView's text twice on each frame: first as a black stroke with rounded joins, then
 * filled in the view's own color on top of it. The result is a dark outline around each glyph
 * whose width grows with the text size.
 */
package com.bramerel.basic.outline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that draws its text with a black outline.
 */
public class OutlinedTextView extends TextView {

    public OutlinedTextView (Context context) {
        super(context);
    }

    public OutlinedTextView (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OutlinedTextView (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw (Canvas canvas) {

        int currentTextColor = getCurrentTextColor();
        TextPaint paint = getPaint();
        paint.setStrokeJoin(Paint.Join.ROUND);

        paint.setStyle(Paint.Style.STROKE);
        this.setTextColor(Color.BLACK);
        textSize = this.getTextSize();
        // The outline is about 7% of the text size, so 28 px text gets a stroke of 28 × 0.0715 ≈ 2
        // px.
        paint.setStrokeWidth(textSize * 0.0715f);
        super.onDraw(canvas);

        // The saved color goes back on before the fill pass, so the inner glyphs keep their own
        // color over the black stroke.
        this.setTextColor(currentTextColor);
        paint.setStyle(Paint.Style.FILL);
        super.onDraw(canvas);
    }

    private float textSize;
}
