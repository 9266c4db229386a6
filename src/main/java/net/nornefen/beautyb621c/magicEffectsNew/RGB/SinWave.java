/*
 * Draws a grid with a curve that starts as a diagonal, lets the user add and drag one middle
 * control point, and applies the result to an image. The first onDraw (while right is 0) measures
 * the view and runs initGeometry. Later draws paint the grid, in some modes the other two
 * channels' curves read from RgbState, the point handles and wavePath. A down touch grows points
 * from two rows to three through setValueInArray, after which only row 1 is dragged; each accepted
 * move resets wavePath and rebuilds it in updateCurve. On release the dragged point becomes a
 * level that RGBColorChangeR.a applies from RgbBitmaps.sourceBitmap into workingBitmap.
 */
package net.nornefen.beautyb621c.magicEffectsNew.RGB;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.example.colorrgb_ndk.RGBColorChangeR;

import java.util.Arrays;

public class SinWave extends View {

    Paint wavePaint;
    Path curvePath;
    Path gridPath;
    Path wavePath;
    /**
     * Rows of [x, y] in view pixels. initGeometry puts the raw bottom-left corner in row 0 and the
     * top-right corner in row 1, and drawing shifts the outer ends 15 px inward onto the grid's
     * margin.
     */
    public float[][] points;
    /**
     * left and top stay 0, so the grid formulas assume the view's own origin. right also serves as
     * the "not yet measured" flag that onDraw tests.
     */
    float touchX = 0, touchY = 0, left = 0, bottom = 0, right = 0, top = 0, scale;
    /**
     * Row being dragged; the move handler acts only when it is 1.
     */
    int dragIndex;
    int level;
    /**
     * Width plus height, fixed on the first measured draw; scale is this divided by 255.
     */
    float diagonal;


    public SinWave(Context context, AttributeSet attrs) {
        super(context, attrs);
        points = new float[2][2];
    }

    /**
     * Returns to the two-row state. Zeroing right makes the next onDraw rerun initGeometry, which
     * rebuilds the grid and diagonal and writes the corners into the fresh array. It needs
     * wavePath, which exists only once the first onDraw has run initGeometry.
     */
    public void reset() {
        points = null;
        points = new float[2][2];
        wavePath.reset();
        right = 0;
        invalidate();

    }

    /**
     * Grows points by one row. index is the current length, the old values are copied into fresh
     * rows and the touch position fills the new last row, so 2 rows become 3 with the touch at row
     * 2 before CurveUtils.sortPointsByX runs. dragIndex is then looked up from the touch
     * coordinates.
     */
    @SuppressLint("NewApi")
    void setValueInArray(int index) {
        float[][] temp = Arrays.copyOf(points, index);
        points = new float[index + 1][2];
        for (int i = 0; i < points.length - 1; i++) {
            points[i][0] = temp[i][0];
            points[i][1] = temp[i][1];
        }
        points[points.length - 1][0] = touchX;
        points[points.length - 1][1] = touchY;
        CurveUtils.sortPointsByX(points);
        dragIndex = CurveUtils.findPointIndex(touchX, touchY, points);
    }


    /**
     * Appends to wavePath, so callers reset it first. Only the segments 0→1 and 1→2 are emitted,
     * and each quadTo uses its start point as control, so each segment is straight. Row 0 is drawn
     * 15 px right and up from its stored spot, and row 2 is drawn 15 px left and down.
     */
    void updateCurve(float x, float y) {

        for (int i = 0; i < points.length; i++) {
            int j = i + 1;
            if (j != points.length) {
                if (i == 0) {
                    wavePath.moveTo(points[i][0] + 15, points[i][1] - 15);
                    wavePath.quadTo(points[i][0] + 15, points[i][1] - 15, points[j][0], points[j][1]);
                } else if (i == 1) {
                    wavePath.moveTo(points[i][0], points[i][1]);
                    wavePath.quadTo(points[i][0], points[i][1], points[j][0] - 15, points[j][1] + 15);
                }
            }
        }
        invalidate();


    }

    /**
     * Builds the grid with a 15 px margin. Pass 0 draws the left edge, the top edge and the
     * bottom-left to top-right diagonal. Passes 1–4 add lines every quarter: width 430 gives (430
     * − 30) / 4 = 100, so x = 115, 215, 315 and 415, the last being the right edge. The horizontal
     * lines follow the same rule, and the last one lands on bottom − 15.
     */
    void initGeometry() {
        gridPath = new Path();
        for (int i = 0; i < 5; i++) {

            if (i == 0) {
                gridPath.moveTo(left + 15, top + 15);
                gridPath.lineTo(left + 15, bottom - 15);

                gridPath.moveTo(left + 15, top + 15);
                gridPath.lineTo(right - 15, top + 15);

                gridPath.moveTo(left + 15, bottom - 15);
                gridPath.lineTo(right - 15, top + 15);

            } else {

                gridPath.moveTo(((right - 30) / 4) * i + 15, top + 15);
                gridPath.lineTo(((right - 30) / 4) * i + 15, bottom - 15);

                gridPath.moveTo(left + 15, ((bottom - 30) / 4) * i + 15);
                gridPath.lineTo(right - 15, ((bottom - 30) / 4) * i + 15);
            }
        }

        curvePath = new Path();
        wavePath = new Path();
        wavePath.moveTo(left + 15, bottom - 15);
        wavePath.lineTo(right - 15, top + 15);

        points[0][0] = left;
        points[0][1] = bottom;
        points[1][0] = right;
        points[1][1] = top;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rebuilt on every draw. Its colour follows RgbState.colorMode (1 red, 2 green, 3 blue, 4
        // white), and any other mode keeps Paint's default black.
        wavePaint = new Paint() {
            {
                setStyle(Paint.Style.STROKE);
                setStrokeCap(Paint.Cap.ROUND);
                setStrokeWidth(2);
                setAntiAlias(true);
                switch (RgbState.colorMode) {
                    case 1:
                        setColor(Color.RED);
                        break;
                    case 2:
                        setColor(Color.GREEN);
                        break;
                    case 3:
                        setColor(Color.BLUE);
                        break;
                    case 4:
                        setColor(Color.WHITE);
                        break;
                }
            }
        };

        // right is 0 only before the first draw and after reset, so the geometry is sized from the
        // laid-out view. For example, 1080 × 1080 gives diagonal 2160 and scale ≈ 8.47.
        if (right == 0) {
            bottom = getHeight();
            right = getWidth();
            initGeometry();
            diagonal = getHeight() + getWidth();
            scale = diagonal / 255;

        }

        canvas.drawPath(gridPath, new Paint() {
            {
                setStyle(Paint.Style.STROKE);
                setStrokeCap(Paint.Cap.ROUND);
                setStrokeWidth(2);
                setAntiAlias(true);
                setColor(Color.parseColor("#AA000000"));
            }
        });

        // With selectedIndex 100, the other two channels' curves are drawn in orange for
        // reference: mode 1 shows green and blue, mode 2 shows red and blue, mode 3 shows red and
        // green. Each follows updateCurve's two-segment, 15 px-inset rule but uses lineTo. While a
        // channel still has only two rows, it falls back to the inset diagonal. Both channels go
        // into one freshly reset path that is drawn once.
        if (RgbState.colorMode == 1 && RgbState.selectedIndex == 100) {
            curvePath.reset();
            if (RgbState.greenPoints.length > 2) {
                for (int i = 0; i < RgbState.greenPoints.length; i++) {
                    int j = i + 1;
                    if (j != RgbState.greenPoints.length) {
                        if (i == 0) {
                            curvePath.moveTo(RgbState.greenPoints[i][0] + 15, RgbState.greenPoints[i][1] - 15);
                            curvePath.lineTo(RgbState.greenPoints[j][0], RgbState.greenPoints[j][1]);
                        } else if (i == 1) {
                            curvePath.moveTo(RgbState.greenPoints[i][0], RgbState.greenPoints[i][1]);
                            curvePath.lineTo(RgbState.greenPoints[j][0] - 15, RgbState.greenPoints[j][1] + 15);
                        }

                    }
                }
            } else {
                curvePath.moveTo(left + 15, bottom - 15);
                curvePath.lineTo(right - 15, top + 15);
            }
            if (RgbState.bluePoints.length > 2) {
                for (int i = 0; i < RgbState.bluePoints.length; i++) {
                    int j = i + 1;
                    if (j != RgbState.bluePoints.length) {
                        if (i == 0) {
                            curvePath.moveTo(RgbState.bluePoints[i][0] + 15, RgbState.bluePoints[i][1] - 15);
                            curvePath.lineTo(RgbState.bluePoints[j][0], RgbState.bluePoints[j][1]);
                        } else if (i == 1) {
                            curvePath.moveTo(RgbState.bluePoints[i][0], RgbState.bluePoints[i][1]);
                            curvePath.lineTo(RgbState.bluePoints[j][0] - 15, RgbState.bluePoints[j][1] + 15);
                        }
                    }
                }
            } else {
                curvePath.moveTo(left + 15, bottom - 15);
                curvePath.lineTo(right - 15, top + 15);
            }
            canvas.drawPath(curvePath, new Paint() {
                {
                    setStyle(Paint.Style.STROKE);
                    setStrokeCap(Paint.Cap.ROUND);
                    setStrokeWidth(2);
                    setAntiAlias(true);
                    setColor(Color.parseColor("#ffa500"));
                }
            });
        } else if (RgbState.colorMode == 2 && RgbState.selectedIndex == 100) {
            curvePath.reset();
            if (RgbState.redPoints.length > 2) {
                for (int i = 0; i < RgbState.redPoints.length; i++) {
                    int j = i + 1;
                    if (j != RgbState.redPoints.length) {
                        if (i == 0) {
                            curvePath.moveTo(RgbState.redPoints[i][0] + 15, RgbState.redPoints[i][1] - 15);
                            curvePath.lineTo(RgbState.redPoints[j][0], RgbState.redPoints[j][1]);
                        } else if (i == 1) {
                            curvePath.moveTo(RgbState.redPoints[i][0], RgbState.redPoints[i][1]);
                            curvePath.lineTo(RgbState.redPoints[j][0] - 15, RgbState.redPoints[j][1] + 15);
                        }

                    }
                }
            } else {
                curvePath.moveTo(left + 15, bottom - 15);
                curvePath.lineTo(right - 15, top + 15);
            }
            if (RgbState.bluePoints.length > 2) {
                for (int i = 0; i < RgbState.bluePoints.length; i++) {
                    int j = i + 1;
                    if (j != RgbState.bluePoints.length) {
                        if (i == 0) {
                            curvePath.moveTo(RgbState.bluePoints[i][0] + 15, RgbState.bluePoints[i][1] - 15);
                            curvePath.lineTo(RgbState.bluePoints[j][0], RgbState.bluePoints[j][1]);
                        } else if (i == 1) {
                            curvePath.moveTo(RgbState.bluePoints[i][0], RgbState.bluePoints[i][1]);
                            curvePath.lineTo(RgbState.bluePoints[j][0] - 15, RgbState.bluePoints[j][1] + 15);
                        }
                    }
                }
            } else {
                curvePath.moveTo(left + 15, bottom - 15);
                curvePath.lineTo(right - 15, top + 15);
            }
            canvas.drawPath(curvePath, new Paint() {
                {
                    setStyle(Paint.Style.STROKE);
                    setStrokeCap(Paint.Cap.ROUND);
                    setStrokeWidth(2);
                    setAntiAlias(true);
                    setColor(Color.parseColor("#ffa500"));
                }
            });

        } else if (RgbState.colorMode == 3 && RgbState.selectedIndex == 100) {
            curvePath.reset();
            if (RgbState.redPoints.length > 2) {
                for (int i = 0; i < RgbState.redPoints.length; i++) {
                    int j = i + 1;
                    if (j != RgbState.redPoints.length) {
                        if (i == 0) {
                            curvePath.moveTo(RgbState.redPoints[i][0] + 15, RgbState.redPoints[i][1] - 15);
                            curvePath.lineTo(RgbState.redPoints[j][0], RgbState.redPoints[j][1]);
                        } else if (i == 1) {
                            curvePath.moveTo(RgbState.redPoints[i][0], RgbState.redPoints[i][1]);
                            curvePath.lineTo(RgbState.redPoints[j][0] - 15, RgbState.redPoints[j][1] + 15);
                        }

                    }
                }
            } else {
                curvePath.moveTo(left + 15, bottom - 15);
                curvePath.lineTo(right - 15, top + 15);
            }
            if (RgbState.greenPoints.length > 2) {
                for (int i = 0; i < RgbState.greenPoints.length; i++) {
                    int j = i + 1;
                    if (j != RgbState.greenPoints.length) {
                        if (i == 0) {
                            curvePath.moveTo(RgbState.greenPoints[i][0] + 15, RgbState.greenPoints[i][1] - 15);
                            curvePath.lineTo(RgbState.greenPoints[j][0], RgbState.greenPoints[j][1]);
                        } else if (i == 1) {
                            curvePath.moveTo(RgbState.greenPoints[i][0], RgbState.greenPoints[i][1]);
                            curvePath.lineTo(RgbState.greenPoints[j][0] - 15, RgbState.greenPoints[j][1] + 15);
                        }
                    }
                }
            } else {
                curvePath.moveTo(left + 15, bottom - 15);
                curvePath.lineTo(right - 15, top + 15);
            }
            canvas.drawPath(curvePath, new Paint() {
                {
                    setStyle(Paint.Style.STROKE);
                    setStrokeCap(Paint.Cap.ROUND);
                    setStrokeWidth(2);
                    setAntiAlias(true);
                    setColor(Color.parseColor("#ffa500"));
                }
            });

        }

        // Handles have radius 15. The end handles are shifted 16 px inward to sit inside the
        // margin, and middle points are filled in the channel colour at their exact position.
        for (int i = 0; i < points.length; i++) {
            if (i == 0) {
                canvas.drawCircle(points[i][0] + 16, points[i][1] - 16, 15, wavePaint);
            } else if (i == points.length - 1) {
                canvas.drawCircle(points[i][0] - 16, points[i][1] + 16, 15, wavePaint);
            } else {
                canvas.drawCircle(points[i][0], points[i][1], 15, new Paint() {
                    {
                        setStyle(Paint.Style.FILL);
                        setStrokeCap(Paint.Cap.ROUND);
                        setStrokeWidth(2);
                        setAntiAlias(true);
                        switch (RgbState.colorMode) {
                            case 1:
                                setColor(Color.RED);
                                break;
                            case 2:
                                setColor(Color.GREEN);
                                break;
                            case 3:
                                setColor(Color.BLUE);
                                break;
                            case 4:
                                setColor(Color.WHITE);
                                break;
                        }

                    }
                });
            }
        }

        canvas.drawPath(wavePath, wavePaint);

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        float x = event.getX();
        float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchX = x;
                touchY = y;
                // Any length other than 3 adds the touch as a new point, so the first tap on a
                // fresh curve turns two rows into three. A curve that already has three rows is
                // only re-grabbed. After adding, rows 1 and 2 are tested against a box of ±50 px
                // around each, and the first hit becomes the drag target.
                if (points.length != 3) {
                    setValueInArray(points.length);
                    for (int i = 1; i <= 2; i++) {
                        float sx = points[i][0] - 50;
                        float gx = points[i][0] + 50;
                        float sy = points[i][1] - 50;
                        float gy = points[i][1] + 50;
                        if (x >= sx && x <= gx && y >= sy && y <= gy) {
                            dragIndex = i;
                            wavePath.reset();
                            updateCurve(x, y);
                            break;
                        }
                    }
                }
                // Only row 1 can be grabbed here. A touch within 50 px of it on both axes selects
                // it and redraws the curve.
                for (int i = 0; i < points.length; i++) {
                    float sx = points[i][0] - 50;
                    float gx = points[i][0] + 50;
                    float sy = points[i][1] - 50;
                    float gy = points[i][1] + 50;
                    if (i == 1) {
                        if (x >= sx && x <= gx && y >= sy && y <= gy) {
                            dragIndex = i;
                            wavePath.reset();
                            updateCurve(x, y);
                        }
                    }
                }


                break;
            case MotionEvent.ACTION_MOVE:

                touchX = x;
                touchY = y;
                // Each branch needs dragIndex 1, and points[2] is read only after that check, once
                // the down handler has grown points to at least three rows. This branch moves both
                // coordinates while x stays more than 15 px clear of both neighbours and y stays
                // inside the inset band.
                if (dragIndex == 1 && ((x + 15 < points[2][0]) && (x > points[0][0] + 15)) && (y <= bottom - 15 && y >= top + 15)) {


                    wavePath.reset();
                    points[dragIndex][0] = x;
                    points[dragIndex][1] = y;
                    updateCurve(x, y);
                } else if (dragIndex == 1 && ((y >= bottom || y <= top)) && ((x + 15 < points[2][0]) && (x > points[0][0] + 15))) {

                    // Reached when the finger is at or beyond the top or bottom edge while x is
                    // still in range.
                    wavePath.reset();
                    points[dragIndex][0] = x;
                    y = points[dragIndex][1];
                    //We allow only x axis drag for those points and no y drag
                    updateCurve(x, y);


                } else if (dragIndex == 1 && (y <= bottom - 15 && y >= top + 15)) {

                    // Reached when y is in the band but x is too close to a neighbour, so only y
                    // follows the finger. A finger inside the 15 px strip just within the top or
                    // bottom edge matches none of the three branches and leaves the point where it
                    // is.
                    wavePath.reset();
                    x = points[dragIndex][0];
                    points[dragIndex][1] = y;
                    updateCurve(x, y);

                }

                break;
            case MotionEvent.ACTION_UP:
                // The level comes from the dragged row, using the scale and diagonal measured in
                // onDraw. The image is recomputed only while points has fewer than four rows,
                // which after a down touch means exactly three.
                level = CurveUtils.computeLevel(points[dragIndex][0], points[dragIndex][1], scale, diagonal);
                if (points.length < 4) {
                    RGBColorChangeR.a(RgbBitmaps.sourceBitmap, RgbBitmaps.workingBitmap, level);
                    // Shows the edit at once; the screen may still be showing the original.
                    RgbEffectFragment.mainImage.setImageBitmap(RgbBitmaps.workingBitmap);
                }
                break;
        }
        // Consuming every event keeps the move and up events of each gesture coming to this view.
        return true;
    }

}
