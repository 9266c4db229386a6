/*
 * Turns touches into glitch patches over the displayed photo. setImageBitmap makes the glitched
 * copy once and clears the shapes. Each touch-down appends a new shape centred on the finger, and
 * later moves in that gesture shift only that shape. onDraw then repaints the glitched copy
 * clipped to each shape in stamping order, using the ImageView's own image matrix so the patch
 * lines up with the photo beneath it. current is shared by drags, alpha changes and undo, and
 * always points at the last shape in the list, or is null when the list is empty.
 */
package net.nornefen.beautyb621c.magiceffects.glitchtriangle.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import net.nornefen.beautyb621c.sticker.model.StickerShape;

import java.util.ArrayList;

/**
 * Shows a photo; each touch stamps the chosen shape on it, and inside the shape the photo is shown
 * glitched (red and blue channels pulled apart) at the chosen alpha. Dragging moves the shape just
 * stamped. Shape ids: 0 triangle, 1 triangle down, 2 square, 3 circle, 4 star, 5 rhombus,
 * 6 hexagon, 7 heart, 8 line, 9 rectangle, 10 cross, 11 plus, 12 oval, 13 diamond.
 */
public class GlitchImageView extends ImageView {

    /**
     * Same size as the photo; while null, touches are refused and nothing is drawn over the photo.
     */
    private Bitmap glitchBitmap;
    /**
     * Kept in stamping order with paths in view coordinates; later shapes are drawn over earlier
     * ones.
     */
    private final ArrayList<StickerShape> shapes = new ArrayList<StickerShape>();
    private int shapeId = 0;
    private int alphaValue = 255;
    /**
     * The shape that drags and alpha changes act on; undo moves it back to the shape before.
     */
    private StickerShape current;
    /**
     * Finger position of the previous event, so each move offsets the shape by only the change
     * since then.
     */
    private float lastX, lastY;
    /**
     * Reused on every draw to avoid allocating a matrix per frame.
     */
    private final Matrix drawMatrix = new Matrix();

    public GlitchImageView(Context context) {
        super(context);
    }

    public GlitchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GlitchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Both the glitched copy and the old shapes belong to the previous photo, so they are
        // replaced together.
        glitchBitmap = bm == null ? null : glitch(bm);
        shapes.clear();
        current = null;
        invalidate();
    }

    /**
     * Alpha (0..255) of the glitch inside new shapes and the shape stamped last.
     */
    public void setAlphaValue(int alpha) {
        alphaValue = alpha;
        // Only the last shape's paint changes; earlier shapes keep the alpha they were stamped
        // with.
        if (current != null) {
            current.getPaint().setAlpha(alpha);
            invalidate();
        }
    }

    public void setShapeId(int id) {
        shapeId = id;
    }

    /**
     * Removes every stamped shape.
     */
    public void reset() {
        shapes.clear();
        current = null;
        invalidate();
    }

    /**
     * Removes the shape stamped last; returns false when there was none.
     */
    public boolean undo() {
        if (shapes.isEmpty()) {
            return false;
        }
        shapes.remove(shapes.size() - 1);
        // After an undo, a following alpha change edits the shape that is now last.
        current = shapes.isEmpty() ? null : shapes.get(shapes.size() - 1);
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (glitchBitmap == null || shapes.isEmpty()) {
            return;
        }
        // The image matrix maps bitmap pixels to the content area, and adding the padding gives
        // view coordinates, the same space as the touch points stored in the paths.
        drawMatrix.set(getImageMatrix());
        drawMatrix.postTranslate(getPaddingLeft(), getPaddingTop());
        for (StickerShape shape : shapes) {
            canvas.save();
            // The save and restore pair limits each clip to one shape, so shapes do not narrow
            // each other's area.
            canvas.clipPath(shape.getPath());
            // The paint carries the shape's alpha, so a patch at 128 shows the glitch half blended
            // over the photo, and overlapping patches stack.
            canvas.drawBitmap(glitchBitmap, drawMatrix, shape.getPaint());
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Refusing the down means the rest of this gesture is not sent here either.
                if (glitchBitmap == null) {
                    return false;
                }
                current = new StickerShape();
                // The index is the shape's position at the time it is stamped.
                current.setIndex(shapes.size());
                current.setMode(shapeId);
                current.setPoint(new Point((int) x, (int) y));
                // The radius is a quarter of the smaller view side: in a 1080 by 1440 view r is
                // 270, so most shapes are about 540 px across.
                current.setPath(shapePath(shapeId, x, y, Math.min(getWidth(), getHeight()) / 4f));
                // Each shape gets its own paint so later alpha changes can target one shape.
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                paint.setAlpha(alphaValue);
                current.setPaint(paint);
                shapes.add(current);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    // The path moves by the exact float change, while the stored point moves by
                    // the change truncated to whole pixels.
                    current.getPath().offset(x - lastX, y - lastY);
                    current.getPoint().offset((int) (x - lastX), (int) (y - lastY));
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting the finger leaves the shape where it is.
                return true;
        }
        // Any other action, such as a second finger going down, falls through to ImageView.
        return super.onTouchEvent(event);
    }

    /**
     * The photo with its red channel taken from a few pixels to the left and its blue channel from
     * a few pixels to the right.
     */
    private static Bitmap glitch(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        // The shift is one fortieth of the width with a floor of 2: an 800 px wide photo shifts by
        // 20, and a 60 px one by 2.
        int shift = Math.max(2, width / 40);
        int[] in = new int[width * height];
        source.getPixels(in, 0, width, 0, 0, width, height);
        int[] out = new int[in.length];
        for (int y = 0; y < height; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++) {
                // Near the edges the read column is clamped, so the first shift columns all take
                // their red from column 0.
                int red = in[row + Math.max(0, x - shift)];
                int blue = in[row + Math.min(width - 1, x + shift)];
                int c = in[row + x];
                // Alpha and green stay from the pixel itself, red comes from shift pixels to the
                // left, and blue from shift pixels to the right.
                out[row + x] = (c & 0xff00ff00) | (red & 0x00ff0000) | (blue & 0x000000ff);
            }
        }
        // The result is a new ARGB_8888 bitmap; the source is only read.
        return Bitmap.createBitmap(out, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * The outline of shape id centred at (cx, cy), about 2 * r across.
     */
    private static Path shapePath(int id, float cx, float cy, float r) {
        Path path = new Path();
        switch (id) {
            case 0: // triangle
                path.moveTo(cx, cy - r);
                path.lineTo(cx + r, cy + r * 0.8f);
                path.lineTo(cx - r, cy + r * 0.8f);
                path.close();
                break;
            case 1: // triangle down
                path.moveTo(cx - r, cy - r * 0.8f);
                path.lineTo(cx + r, cy - r * 0.8f);
                path.lineTo(cx, cy + r);
                path.close();
                break;
            case 2: // square
                path.addRect(cx - r, cy - r, cx + r, cy + r, Path.Direction.CW);
                break;
            case 3: // circle
                path.addCircle(cx, cy, r, Path.Direction.CW);
                break;
            case 4: // star
                for (int i = 0; i < 10; i++) {
                    // Ten points alternate between radius r and 0.45 r in 36 degree steps,
                    // starting straight above the centre, which gives a five-pointed star.
                    double a = -Math.PI / 2 + i * Math.PI / 5;
                    float rr = i % 2 == 0 ? r : r * 0.45f;
                    float px = cx + (float) (rr * Math.cos(a));
                    float py = cy + (float) (rr * Math.sin(a));
                    if (i == 0) {
                        path.moveTo(px, py);
                    } else {
                        path.lineTo(px, py);
                    }
                }
                path.close();
                break;
            case 5: // rhombus
                path.moveTo(cx - r * 0.4f, cy - r * 0.7f);
                path.lineTo(cx + r, cy - r * 0.7f);
                path.lineTo(cx + r * 0.4f, cy + r * 0.7f);
                path.lineTo(cx - r, cy + r * 0.7f);
                path.close();
                break;
            case 6: // hexagon
                for (int i = 0; i < 6; i++) {
                    // Vertices are 60 degrees apart, starting at the right, so the top and bottom
                    // edges are flat.
                    double a = i * Math.PI / 3;
                    float px = cx + (float) (r * Math.cos(a));
                    float py = cy + (float) (r * Math.sin(a));
                    if (i == 0) {
                        path.moveTo(px, py);
                    } else {
                        path.lineTo(px, py);
                    }
                }
                path.close();
                break;
            case 7: // heart
                path.moveTo(cx, cy + r);
                // Two mirrored curves run from the bottom tip to a dip 0.45 r above the centre,
                // bulging out to 1.6 r on each side.
                path.cubicTo(cx - r * 1.6f, cy - r * 0.1f, cx - r * 0.7f, cy - r * 1.3f, cx, cy - r * 0.45f);
                path.cubicTo(cx + r * 0.7f, cy - r * 1.3f, cx + r * 1.6f, cy - r * 0.1f, cx, cy + r);
                path.close();
                break;
            case 8: // line
                // The line is 4 r long and 0.16 r thick.
                path.addRect(cx - r * 2, cy - r * 0.08f, cx + r * 2, cy + r * 0.08f, Path.Direction.CW);
                break;
            case 9: // rectangle
                path.addRect(cx - r * 1.4f, cy - r * 0.7f, cx + r * 1.4f, cy + r * 0.7f, Path.Direction.CW);
                break;
            case 10: // cross (x)
                // t is the width cut from each arm end; the twelve vertices trace the outline of
                // two crossed diagonal bars.
                float t = r * 0.25f;
                path.moveTo(cx - r, cy - r + t);
                path.lineTo(cx - r + t, cy - r);
                path.lineTo(cx, cy - t);
                path.lineTo(cx + r - t, cy - r);
                path.lineTo(cx + r, cy - r + t);
                path.lineTo(cx + t, cy);
                path.lineTo(cx + r, cy + r - t);
                path.lineTo(cx + r - t, cy + r);
                path.lineTo(cx, cy + t);
                path.lineTo(cx - r + t, cy + r);
                path.lineTo(cx - r, cy + r - t);
                path.lineTo(cx - t, cy);
                path.close();
                break;
            case 11: // plus
                float w = r * 0.3f;
                path.addRect(cx - w, cy - r, cx + w, cy + r, Path.Direction.CW);
                path.addRect(cx - r, cy - w, cx + r, cy + w, Path.Direction.CW);
                // Both bars are clockwise, so their overlap has winding 2 and is still filled;
                // under even-odd it would be a hole.
                path.setFillType(Path.FillType.WINDING);
                break;
            case 12: // oval
                path.addOval(new RectF(cx - r * 1.3f, cy - r * 0.75f, cx + r * 1.3f, cy + r * 0.75f), Path.Direction.CW);
                break;
            case 13: // diamond (gem)
            // Any id outside 0 to 12 gets the gem shape.
            default:
                path.moveTo(cx - r * 0.5f, cy - r * 0.6f);
                path.lineTo(cx + r * 0.5f, cy - r * 0.6f);
                path.lineTo(cx + r, cy - r * 0.1f);
                path.lineTo(cx, cy + r);
                path.lineTo(cx - r, cy - r * 0.1f);
                path.close();
                break;
        }
        return path;
    }
}
