/*
 * Keeps a view-sized bitmap layer that finger strokes edit, and draws that layer over whatever
 * lies beneath it in the layout. onSizeChanged allocates the layer and its canvas and resets the
 * paints. onTouchEvent extends the current stroke path and a short trail of recent touch points,
 * then invalidates. onDraw paints the whole stroke into the layer with brushPaint, paints the
 * trail with guidePaint, and draws the layer to the screen. By default the brush clears layer
 * pixels; after useBitmapBrush it copies the matching pixels of sourceBitmap into the layer
 * instead.
 */
package net.nornefen.beautyb621c.magicEffectsNew.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

public class DrawingView extends ImageView {
   Path strokePath;
    Path backupPath;
    public Bitmap canvasBitmap;

    Canvas canvas;
    public Bitmap sourceBitmap;
    /**
     * Static, so every DrawingView instance reads and writes this same trail; it is cleared on
     * ACTION_UP.
     */
    public  static ArrayList<PointF> points = new ArrayList<PointF>();
    /**
     * While firstFrame is set, the next onDraw skips the stroke and trail passes and only shows
     * the layer; PixelEditFragment sets it after a crop.
     */
    public  boolean firstFrame = false;public Paint brushPaint;
    public  Paint guidePaint;
    //set up drawing device
    public DrawingView(Context context, Bitmap source) {
        super(context);

        guidePaint= new Paint();
        brushPaint= new Paint();
        strokePath = new Path();
        backupPath = new Path();
        firstFrame=true;
        // useBitmapBrush samples this mutable ARGB_8888 copy, so later changes to the caller's
        // bitmap do not reach the brush.
        sourceBitmap = source.copy(Bitmap.Config.ARGB_8888, true);

    }
    /**
     * Also called from onSizeChanged, so the brush returns to this state whenever the view is
     * resized. CLEAR makes strokes set layer pixels to transparent, so the black colour never
     * shows. The guide is 2 px narrower and translucent grey.
     */
    public void setupPaints ()
    {
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeWidth(25);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setAntiAlias(true);
        brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        brushPaint.setColor(Color.BLACK);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(23);
        guidePaint.setAntiAlias(true);
        guidePaint.setStrokeCap(Paint.Cap.ROUND);
        guidePaint.setStrokeJoin(Paint.Join.ROUND);
        guidePaint.setColor(Color.argb(75, 170, 170, 170));
    }
    /**
     * Builds the shader from sourceBitmap as it is at call time; reassigning sourceBitmap later
     * needs another call. SRC replaces layer pixels under the stroke with source pixels at the
     * same coordinates, and CLAMP repeats edge pixels past the bitmap's bounds.
     */
    public void useBitmapBrush ()
    {
        BitmapShader shader = new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        brushPaint.setShader(shader);
        brushPaint.setAntiAlias(true);
        brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

    }
    /**
     * Each call replays the entire stroke since the last ACTION_DOWN into the layer, not just the
     * newest segment, then draws the trail into that same layer bitmap.
     */
    @SuppressLint("NewApi")
    //draw view
    @Override
    protected void onDraw(Canvas canvas) {
        if (firstFrame)
        {
            firstFrame=false;
        }
        else {
            Path currentPath;
            this.canvas.save();

            this.canvas.drawPath(strokePath,brushPaint);

            currentPath = new Path();
            // Index 0 gets a moveTo before its lineTo, so the path starts at the oldest trail
            // point; with a single point the path is a zero-length line.
            for (int i = 0; i < points.size(); i++)
            {
                if (i == 0)
                {
                    currentPath.moveTo(points.get(0).x, points.get(0).y);
                }
                currentPath.lineTo(points.get(i).x, points.get(i).y);
            }

            this.canvas.drawPath(currentPath,guidePaint);
            this.canvas.restore();
        }
        // The layer is placed with the ImageView's image matrix, whether or not the stroke pass
        // ran.
        canvas.drawBitmap(canvasBitmap, this.getImageMatrix(), null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d("abcd","onSizeChange");
        // A fresh transparent bitmap of the new size: anything drawn before the resize is dropped,
        // and setupPaints puts the brush back to clearing.
        canvasBitmap = Bitmap.createBitmap(w,h,Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
        canvas = new Canvas(canvasBitmap);
        setupPaints();
    }

    float lastX,lastY;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // New Path objects start each touch, so onDraw replays only the stroke begun by
                // this touch.
                strokePath.reset();
                backupPath.reset();
                strokePath = new Path();
                backupPath = new Path();
                strokePath.moveTo(event.getX(), event.getY());
                backupPath.moveTo(event.getX(), event.getY());
                lastX = event.getX();
                lastY  = event.getY();

                break;
            case MotionEvent.ACTION_MOVE:
            {
                // Moves are recorded only while ZoomView.drawingEnabled is set, which lets other gestures go
                // through without drawing.
                if (ZoomView.drawingEnabled)
                {
                    // keep only the latest 15 points of the stroke guide
                    if (points.size() < 15)
                    {
                        points.add(new PointF(event.getX(), event.getY()));
                    }
                    else
                    {
                        // Example with 15 stored points: entries 1..14 move down to 0..13, which
                        // drops the oldest point, and the new touch is written to index 14.
                        for (int i = 0; i < points.size() - 1; i++)
                        {
                            points.set(i, points.get(i + 1));
                        }
                        points.set (points.size() -1, new PointF(event.getX(), event.getY()));
                    }

                    // The control point is the previous touch, which is also the path's current
                    // point, so each segment runs straight from the old position to the new one.
                    strokePath.quadTo(lastX, lastY, event.getX(), event.getY());
                    backupPath.quadTo(lastX, lastY, event.getX(), event.getY());

                    lastX = event.getX();
                    lastY= event.getY();
                }
            }
                break;
            case MotionEvent.ACTION_UP:
                points.clear();
        }
        // Returning true keeps this view receiving the MOVE and UP events of the same gesture.
        this.invalidate();
        return true;
    }
}
