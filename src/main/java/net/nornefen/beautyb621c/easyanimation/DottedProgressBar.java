/*
 * Draws a row of equal dots across its width with one dot marked active, and moves the mark one
 * dot right on each timer tick, wrapping at the end. Colors or drawables for both kinds of dot,
 * the dot size, spacing, start dot and tick delay are read once from XML attributes in the
 * constructor. onMeasure fixes the height to one dot plus padding and sets dotCount and the
 * centering offset from the width. start and stop run and cancel a Handler loop that reposts
 * tickRunnable, and onDraw reads dotCount, offset, currentDot and running to place the dots.
 */
package net.nornefen.beautyb621c.easyanimation;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import net.nornefen.beautyb621c.R;
import net.nornefen.beautyb621c.Styleables;

public class DottedProgressBar extends View {
    /**
     * Set in onMeasure; 0 before the first measure, when the inactive loop draws nothing.
     */
    private int dotCount;
    /**
     * Left shift in pixels that centers the dots in the width left over.
     */
    private int offset;

    /**
     * Created on the constructing thread, so ticks run on that thread's looper.
     */
    private Handler handler;
    private boolean running;

    private int activeColor;
    private Drawable activeDrawable;
    private boolean activeIsDrawable = false;
    private int inactiveColor;
    private Drawable inactiveDrawable;
    private boolean inactiveIsDrawable = false;

    private Paint paint;

    // customizables
    private final float dotSize;
    private final float dotSpacing;
    /**
     * Index of the active dot; start sets it to -1 so the first tick lands on 0.
     */
    private int currentDot;
    /**
     * Milliseconds between ticks, 300 when the attribute is absent.
     */
    private final int delayMillis;

    public DottedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
                attrs, Styleables.DottedProgressBar, 0, 0);
        running = false;
        handler = new Handler();
        
        TypedValue typedValue;
        try {
            // colors vs. drawables
        	typedValue = new TypedValue();
            // active dot
            styledAttributes.getValue(R.styleable.DottedProgressBar_dpbActiveDot, typedValue);
            // Attribute 0 may be a color, given as a value or a resource, or a string resource. A
            // string is loaded as a drawable. Any other type leaves activeColor at 0 with no drawable.
            if( typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT ) {
                activeIsDrawable = false;
                activeColor = typedValue.data;
            } else if( typedValue.type == TypedValue.TYPE_STRING ) {
                activeIsDrawable = true;
                activeDrawable = getResources().getDrawable(typedValue.resourceId);
            }
            // inactive dots
            styledAttributes.getValue(R.styleable.DottedProgressBar_dpbInactiveDot, typedValue);
            if( typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT ) {
                inactiveIsDrawable = false;
                inactiveColor = typedValue.data;
            } else if( typedValue.type == TypedValue.TYPE_STRING ) {
                inactiveIsDrawable = true;
                inactiveDrawable = getResources().getDrawable(typedValue.resourceId);
            }

            // dot size
            dotSize = styledAttributes.getDimensionPixelSize(
                    R.styleable.DottedProgressBar_dpbDotSize, 5);

            // dot spacing
            dotSpacing = styledAttributes.getDimensionPixelSize(
                    R.styleable.DottedProgressBar_dpbSpacing, 5);

            // default start position
            currentDot = styledAttributes.getInteger(
                    R.styleable.DottedProgressBar_dpbCurrentDot, 0);

            // timing
            delayMillis = styledAttributes.getInt(
                    R.styleable.DottedProgressBar_dpbJumpingSpeed, 300);

            // Anti-aliased fill paint shared by both kinds of dot; onDraw sets its color before
            // each circle.
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
        } finally {
            // Typed attributes must be recycled after reading, even if a lookup throws, hence the
            // finally block.
            styledAttributes.recycle();
        }
    }

    /**
     * Computes how many dots you get given the available width. Sets the offset for centering the
     * dots as a side effect.
     *
     * @param width available area
     *
     * @return count
     */
    private int computeDotCount(int width) {
        // Example: width 107 with dotSize 5 and dotSpacing 5 gives 107 / 10 = 10 dots and offset
        // (107 % 10) / 2 = 3.5, truncated to 3.
        offset = (int) ((width % (dotSize + dotSpacing)) / 2f);
        return (int) (width / (dotSize + dotSpacing));
    }

    public void start() {
        running = true;
        // -1 so that the first tick moves to dot 0.
        currentDot = -1;
        // Removing first keeps a second start from running two tick loops at once. Posting at once
        // shows the first dot without waiting delayMillis.
        handler.removeCallbacks(tickRunnable);
        handler.post(tickRunnable);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tickRunnable);
        // Redraws so that the active dot, drawn only while running, disappears.
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the tick loop when the view leaves its window; running keeps its value.
        handler.removeCallbacks(tickRunnable);
    }

    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // Guards the modulo against a zero count before the first measure; with no dots the
            // index stays where it is.
            if (dotCount != 0) {
                currentDot = (currentDot + 1) % dotCount;
            }

            invalidate();

            // The tick reposts itself until stop, or the view leaving its window, removes it.
            handler.postDelayed(tickRunnable, delayMillis);
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // draw the static dots
        for (int i = 0; i < dotCount; i++) {
            // Left edge of dot i: padding, offset, half a spacing, then one size-plus-spacing step
            // per dot. With padding 0, offset 3 and size and spacing 5, dot 0 starts at 5 (5.5
            // truncated) and dot 1 at 15.
            int x = (int) (((getPaddingLeft() + offset) + (dotSpacing / 2f)) + (i * (dotSpacing + dotSize)));

            // A drawable fills a dotSize square at the top padding; a color is drawn as a circle
            // in that same square.
            if( inactiveIsDrawable ) {
                inactiveDrawable.setBounds(
                        x,
                        getPaddingTop(),
                        (int) (x + dotSize),
                        getPaddingTop() + (int) dotSize);
                inactiveDrawable.draw(canvas);
            } else {
                paint.setColor(inactiveColor);
                canvas.drawCircle(x + (dotSize / 2), getPaddingTop() + (dotSize / 2), dotSize / 2, paint);
            }

        }

        // draw the active dot
        if (running) {
            // Same position formula applied to currentDot and painted over the inactive dot there;
            // drawn only while running.
            int x = (int) ((((getPaddingLeft() + offset)) + (dotSpacing / 2f)) + (currentDot * (dotSpacing + dotSize)));

            if( activeIsDrawable ) {
                activeDrawable.setBounds(
                        x,
                        getPaddingTop(),
                        (int) (x + dotSize),
                        getPaddingTop() + (int) dotSize);
                activeDrawable.draw(canvas);
            } else {
                paint.setColor(activeColor);
                canvas.drawCircle(x + (dotSize / 2), getPaddingTop() + (dotSize / 2), dotSize / 2, paint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Padding is taken off before counting, so the dots fit inside it.
        int availWidth = widthSize - getPaddingLeft() - getPaddingRight();

        int width;
        int height;

        // Width takes the spec size whatever its mode; height is one dot plus the vertical
        // padding.
        width = widthSize;
        height = getPaddingTop() + getPaddingBottom() + (int) dotSize;

        // hand off the decision on where to place the actual ticks
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // super.onMeasure runs first, and this call then replaces the size it set.
        setMeasuredDimension(width, height);

        // place the ticks
        dotCount = computeDotCount(availWidth);
    }
}
