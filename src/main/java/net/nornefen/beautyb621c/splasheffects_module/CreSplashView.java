/*
 * Lets the user paint over an image so that strokes reveal one of two stacked bitmaps, with
 * two-finger zoom and pan and an optional magnifier. onTouch maps each point into image
 * coordinates through displayBounds, builds one smoothed BrushPath per stroke into pathList, and
 * keeps the segment not yet drawn in pendingPath. onDraw clears those segments from resultBitmap,
 * an editable copy of the upper layer, then composites the path's layer over it with DST_ATOP so
 * the chosen bitmap shows through; a reverse or full redraw replays all of pathList instead. Pinch
 * and pan change pendingScale and translation, which applyScale folds into displayMatrix and
 * displayBounds, the state that drawing and touch mapping share.
 */
package net.nornefen.beautyb621c.splasheffects_module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import net.nornefen.beautyb621c.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * initView installs the view as its own touch listener, and onTouch returns true for every event,
 * so it consumes each gesture.
 */
public class CreSplashView extends ImageView implements View.OnTouchListener {
    Canvas previewCanvas = null; // 预览界面的canvas
    StateListener stateListener; // 控件状态的监听类
    // 画笔类
    public Paint paint;
    ArrayList<BrushPath> pathList = new ArrayList<BrushPath>(); // 保存画笔路径的集合
    ArrayList<BrushPath> undoHistory = new ArrayList<BrushPath>(); // 以历史记录的方式保存画笔路径的集合（超过最大值时，每次增加一条就删除头部的记录）
    private boolean reversing = false; // 是否反向标志
    private int maxHistory = 2; // 历史记录的最大条数
    Bitmap lowerBmp; // 下层图像
    Bitmap upperBmp; // 上层图像
    Bitmap magnifierBitmap; // 放大尺图
    Bitmap resultBitmap; // 结果图像
    Canvas resultCanvas; // 用户画图的canvas
    Canvas magnifierCanvas; // 放大尺图画图的canvas
    // 画笔路径变量
    private BrushPath currentPath = null; // 当前画笔路径
    /**
     * Holds only the segments added since the last onDraw; onDraw clears through it and then
     * restarts it at lastPoint, so strokes are composited a piece at a time instead of replaying
     * currentPath.
     */
    private BrushPath pendingPath = new BrushPath(); // 尚未画到结果图上的路径段
    // 画笔宽度
    private int brushWidth = 30; // 画笔宽度
    // 画笔颜色
    private int paintColor = 8355711; // 绘制路径画笔的颜色
    // 预览图像尺寸
    private int previewZoom = 10; // 预览图像尺寸
    // 放大尺边距
    private int brushPadding = 30; // 放大尺边距
    private boolean eraseEnabled = true; // 新路径的擦除标志
    private int edgeStyle = 1; // 边缘样式（1: 无模糊, 2: 模糊）
    /**
     * Values used: 1 right after a finger goes down, 2 after a stroke segment is added, 3 after a
     * finger lifts, and 0 after the first magnifier frame that follows a touch down; onDraw shows
     * the magnifier only in states 1 and 2.
     */
    private int touchState = 3; // 触摸状态（默认无）
    private int backgroundMode = 1; // 新路径的类型（1: 下层图, 2: 上层图）
    private boolean redrawAll = false; // 是否整个画布重画
    private boolean pinching = false; // 是否双指操作标志(变焦)
    /**
     * lastPoint is in image coordinates and also centres the magnifier crop, while lastTouch keeps
     * raw screen coordinates for measuring pan steps.
     */
    PointF lastPoint = new PointF(); // 上一次当前点
    PointF lastTouch = new PointF(); // 上一次当前点(双指操作时用)
    private PointListener pointListener; // 当前点监听类
    private boolean visible = true; // 是否绘制
    Matrix displayMatrix; // 图形变换矩阵类
    PointF pinchMidpoint = new PointF(); // 双指操作时，两个手指的中心点
    float pinchDistance = 0.0f; // 双指操作时，两个手指的距离
    float zoomScale = 1.0f; // 图形放大缩小倍数
    float origin[] = {.0f, .0f}; // 初始平移点
    float translation[] = {.0f, .0f}; // 图形平移点
    /**
     * Left, top, right and bottom of the view rectangle after mapping through displayMatrix;
     * onTouch divides by their width and height to turn screen points into image points.
     */
    public float displayBounds[] = new float[4]; // 一次图形四个点值
    float defaultScale = 1.f; // 默认缩放比率
    float currentScale = 1.0f; // 当前一次缩放比率
    boolean needsInit = true; // 是否初始化矩阵
    /**
     * A move event whose pointer count differs from this value is dropped, which avoids a jump
     * when fingers are added or lifted.
     */
    int lastPointerCount = 0; // 上一次事件的手指数
    private boolean panning = false; // 平移操作标记
    boolean panNotified = false; // 平移操作只通知一次
    boolean startNotified = false; // 开始按钮只有第一次做操作时才可点击
    boolean undoNotified = false; // 撤销按钮状态
    boolean drawNotified = false; // 重画按钮状态只通知一次
    /**
     * applyScale adds this to zoomScale without storing the sum; ACTION_DOWN and
     * ACTION_POINTER_DOWN fold it into zoomScale and reset it to zero, so zoomScale + pendingScale
     * is the scale in effect.
     */
    float pendingScale = 0.0f; // 等待中的放大倍数（正数：放大，负数缩小）

    public CreSplashView(Context context) {
        super(context);
        this.initView();
    }

    public CreSplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }

    /**
     * Euclidean distance between pointers 0 and 1; callers use it only while at least two pointers
     * are down.
     */
    private float pointerDistance(MotionEvent ev) {
        float x = ev.getX(0) - ev.getX(1);
        float y = ev.getY(0) - ev.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void midpoint(PointF point, MotionEvent ev) {
        float x = ev.getX(0) + ev.getX(1);
        float y = ev.getY(0) + ev.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Null and already recycled bitmaps are skipped, so it can be called whatever state the field
     * is in.
     */
    private void recycleBitmap(Bitmap bmp) {
        if ((bmp != null) && !bmp.isRecycled()) {
            bmp.recycle();
        }
    }

    /**
     * Replaces the magnifier with a square ARGB_8888 bitmap of the given side, raised to at least
     * 50; for example size 40 becomes 50x50. The old canvas is dropped before its bitmap is
     * recycled, so no canvas is left pointing at a recycled bitmap.
     */
    private void recreateMagnifier(int size) {
        if (magnifierBitmap != null) {
            magnifierCanvas = null;
            recycleBitmap(magnifierBitmap);
        }
        // 最小放大尺，直径为50
        if (size < 50) {
            size = 50;
        }
        magnifierBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        if (magnifierBitmap != null && !magnifierBitmap.isRecycled()) {
            magnifierCanvas = new Canvas(magnifierBitmap);
        }
    }

    /**
     * Sets up the stroke paint with the CLEAR transfer mode: strokes paint no colour but make
     * resultBitmap transparent along the path, and the layer drawn later with DST_ATOP shows
     * through those pixels. The first magnifier side is brushPadding + 30 = 60.
     */
    private void initView() {
        paint = new Paint();
        paint.setColor(0X00000000);
        paint.setAlpha(255);
        paint.setStrokeWidth(brushWidth); // 画笔宽度
        paint.setDither(true); // 防抖动
        paint.setStrokeJoin(Paint.Join.ROUND); // 设置外边缘(圆滑)
        paint.setStyle(Paint.Style.STROKE); // 空心笔
        paint.setStrokeCap(Paint.Cap.ROUND); // 笔头形状（正圆）
        paint.setAntiAlias(true); // 抗锯齿
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR)); // 设置清除所绘制的内容
        this.setOnTouchListener(this);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);

        this.setScaleType(ImageView.ScaleType.MATRIX);
        recreateMagnifier(brushPadding + 30); // 放大尺图
        // onDraw draws resultBitmap with this matrix, and applyScale rewrites it in place.
        displayMatrix = this.getImageMatrix();
    }

    /**
     * Rebuilds the display matrix scaled about the view centre, with the current translation.
     */
    public void refreshMatrix() {
        applyScale(true, 0, 0);
    }

    /**
     * Replaces the whole zoom with scale and drops any pending pinch change before redrawing.
     */
    public void setDefaultScale(float scale) {
        // 设置缩放值
        defaultScale = scale;
        // 当前图像缩放值清零
        pendingScale = 0.0f;
        // 图像最终缩放值按最新缩放值对待
        zoomScale = defaultScale;
        refreshMatrix();
        invalidate();
    }

    /**
     * Sets absolute pan offsets in screen pixels; applyScale applies them after scaling.
     */
    public void setTranslation(float x, float y) {
        translation[0] = origin[0] = x;
        translation[1] = origin[1] = y;
        refreshMatrix();
    }

    public void setBackgroundMode(int mode) {
        if (backgroundMode != mode) {
            backgroundMode = mode;
        }
    }

    /**
     * Order matters: both layers are stored first, then resultBitmap starts as an editable copy of
     * upper, so strokes change the copy and never the upper bitmap itself.
     */
    public void setBitmaps(Bitmap upper, Bitmap lower) {
        setUpperBmp(upper);
        setLowerBmp(lower);
        setBaseBitmap(upper);
    }

    /**
     * A previous lower bitmap that is still live is recycled before the new one is kept, so the
     * view takes ownership of the bitmap it is given.
     */
    public void setLowerBmp(Bitmap bmp) {
        if (lowerBmp != null && !lowerBmp.isRecycled()) {
            lowerBmp.recycle();
            lowerBmp = null;
        }
        lowerBmp = bmp;
    }

    public void setUpperBmp(Bitmap bmp) {
        if (upperBmp != null && !upperBmp.isRecycled()) {
            upperBmp.recycle();
            upperBmp = null;
        }
        upperBmp = bmp;
    }

    /**
     * bitmap must be non-null; the old result bitmap is recycled and replaced by a mutable
     * ARGB_8888 copy, and resultCanvas draws into that copy.
     */
    public void setBaseBitmap(Bitmap bitmap) {
        resultCanvas = null;
        if ((resultBitmap != null) && !resultBitmap.isRecycled()) {
            resultBitmap.recycle();
            resultBitmap = null;
        }
        resultBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        resultCanvas = new Canvas(resultBitmap);
    }

    /**
     * previewZoom is the width in pixels that the magnifier is scaled to when drawn onto
     * previewCanvas.
     */
    public void setPreviewCanvas(Canvas previewCanvas, int previewZoom) {
        this.previewCanvas = previewCanvas;
        this.previewZoom = previewZoom;
    }

    /**
     * Swaps the two layers and sets reversing, so the next onDraw replays every stored path onto a
     * fresh copy of the new upper layer.
     */
    public void setReverse(boolean val) {
        reversing = true;
        Bitmap temp = upperBmp;
        upperBmp = lowerBmp;
        lowerBmp = temp;
        this.invalidate();
    }

    /**
     * Stores size + 4 as the brush width, so 10 gives a 14 pixel stroke; new paths divide it by
     * the current scale.
     */
    public void setPaintBruseSize(int size) {
        brushWidth = size + 4;
        paint.setStrokeWidth(brushWidth);
    }

    /**
     * Changes the mask filter only when style differs from edgeStyle: 1 removes it and 2 adds a
     * normal blur of radius 10 that softens stroke edges; other values only record the style.
     */
    public void setPaintEdgeStyle(int style) {
        if (edgeStyle != style) {
            edgeStyle = style;
            switch (edgeStyle) {
                case 1:
                    // 自然边缘
                    paint.setMaskFilter(null);
                    break;
                case 2:
                    // 模糊边缘
                    paint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Maps a style to blur and erase flags: 1 blurred erase, 2 sharp erase, 3 blurred non-erase, 4
     * sharp non-erase. edgeStyle is set directly here, so the filter below is applied without the
     * equality check in setPaintEdgeStyle; unknown styles reapply the current filter.
     */
    public void setPaintBrushStyle(int style) {
        switch (style) {
            case 1:
                edgeStyle = 2;
                eraseEnabled = true;
                break;
            case 2:
                edgeStyle = 1;
                eraseEnabled = true;
                break;
            case 3:
                edgeStyle = 2;
                eraseEnabled = false;
                break;
            case 4:
                edgeStyle = 1;
                eraseEnabled = false;
                break;
            default:
                break;
        }
        switch (edgeStyle) {
            case 1:
                paint.setMaskFilter(null);
                break;
            case 2:
                paint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds displayMatrix as a scale of zoomScale + pendingScale about the view centre or the
     * given pivot, then the pan translation, and maps the view rectangle through it into
     * displayBounds. For example a 1000x800 view at scale 2 about its centre with no pan gives
     * bounds -500, -400, 1500, 1200.
     */
    public void applyScale(boolean center, float pivotX, float pivotY) {
        displayBounds[0] = 0;
        displayBounds[1] = 0;
        displayBounds[2] = this.getWidth();
        displayBounds[3] = this.getHeight();

        // 整个放大倍率 = 已经放大倍率 + 等待放大倍率
        float effectiveScale = zoomScale + pendingScale;
        // Scales under 0.2 are clamped and folded into zoomScale, so pinching in further cannot go
        // below 0.2.
        if (effectiveScale < 0.2f) {
            zoomScale = 0.2f;
            pendingScale = 0.0f;
            effectiveScale = 0.2f;
        }

        // zoom at center of view
        if (center) {
            displayMatrix.setScale(effectiveScale, effectiveScale,
                    displayBounds[2] / 2, displayBounds[3] / 2);
        }
        // zoom at touch point
        else {
            displayMatrix.setScale(effectiveScale, effectiveScale, pivotX,
                    pivotY);
        }

        // apply pan translation
        displayMatrix.postTranslate(translation[0], translation[1]);
        // update current view bounds using new display matrix
        displayMatrix.mapPoints(displayBounds);
        currentScale = effectiveScale;
    }

    /**
     * Returns the live list, not a copy; changing it changes what a replay in onDraw draws.
     */
    public ArrayList<BrushPath> getPathList() {
        return pathList;
    }

    public Canvas getPreviewCanvas() {
        return this.previewCanvas;
    }

    public Bitmap getResultBitmap() {
        return resultBitmap;
    }

    /**
     * Switches the layer used by new strokes between 1 and 2; any other value becomes 1.
     */
    public void toggleBackgroundMode() {
        if (backgroundMode == 1) {
            backgroundMode = 2;
        } else {
            backgroundMode = 1;
        }
    }

    /**
     * Each frame fills the background and stops unless both layers are live. During a pinch or pan
     * only the cached result is drawn with the new matrix. A reverse or full redraw replays every
     * path onto a fresh copy of the upper layer; otherwise only pendingPath is composited. Last
     * the result is drawn and, with a point listener and touch state 1 or 2, the magnifier.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!visible) {
            return;
        }
        canvas.drawColor(getResources().getColor(R.color.main_bg));
        // 初始化矩阵
        if (needsInit) {
            needsInit = false;
            refreshMatrix();
        }
        if ((lowerBmp == null) || (lowerBmp.isRecycled())) {
            return;
        }
        if ((upperBmp == null) || (upperBmp.isRecycled())) {
            return;
        }
        // 判断 resultBitmap 是否要重新加载
        if ((resultBitmap == null) || (resultBitmap.isRecycled())) {
            setBaseBitmap(upperBmp);
        }
        // 平移或放大时，避免多次重画
        if (pinching || panning) {
            canvas.drawBitmap(resultBitmap, displayMatrix, null);
            return;
        }
        // 屏幕重绘（反向或整个重画）
        int oldStyle = edgeStyle;
        if (reversing || redrawAll) {
            Iterator<BrushPath> iterator = pathList.iterator();
            BrushPath p = null;
            setBaseBitmap(upperBmp);
            // A full redraw draws every path with the blurred edge and ignores each path's own
            // style.
            if (redrawAll) {
                setPaintEdgeStyle(2);
            }
            while (true) {
                // 上一轮中断连续绘制的路径（没有时为null）
                BrushPath next = null;
                // p is null on the first pass and after a group ends with no leftover path; it is
                // non-null when the inner loop stopped on a path that did not match, and that path
                // then starts the next group.
                if (p == null) {
                    if (!iterator.hasNext()) {
                        reversing = false;
                        if (stateListener != null) {
                            stateListener.onDrawFinished();
                        }
                        break;
                    }
                    p = iterator.next();
                }
                // 跳过空路径
                if (p != null && !p.isEmpty()) {
                    // 路径类型
                    int targetMode = p.getBackgroundMode();
                    // 画笔大小
                    paint.setStrokeWidth(p.getBrushSize());
                    if (!redrawAll) {
                        setPaintEdgeStyle(p.getPathStyle());
                    }
                    // 不是擦除功能
                    if (!p.isErase()) {
                        // Paths with the erase flag skip this stroke and the grouping loop below,
                        // yet drawEdgeLayer still runs for them.
                        resultCanvas.drawPath(p, paint); // 画线
                    }
                    // 连续画相同类型、样式和颜色的上层路径
                    while (iterator.hasNext() && !p.isErase()) {
                        // Consecutive upper-layer (mode 2) paths with the same style and colour
                        // are stroked one after another and then composited with a single
                        // drawEdgeLayer; the first path that does not match stays in next.
                        next = iterator.next();
                        if (next == null || next.getBackgroundMode() != targetMode ||
                                next.getPathStyle() != p.getPathStyle() ||
                                targetMode != 2 ||
                                p.getColor() != next.getColor()) {
                            break;
                        }
                        paint.setStrokeWidth(next.getBrushSize());
                        if (!redrawAll) {
                            setPaintEdgeStyle(p.getPathStyle());
                        }
                        // 不是擦除功能
                        if (!p.isErase()) {
                            resultCanvas.drawPath(next, paint); // 画线
                        }
                        // Clearing next marks the path as used, so when the iterator runs out p
                        // becomes null and the outer loop finishes.
                        next = null;
                    }
                    // 用已经准备好了的图片划线
                    drawEdgeLayer(resultCanvas, p);
                }
                // For example, paths A and B of one mode 2 group followed by C of mode 1: A and B
                // are drawn and composited together, C breaks the inner loop and is drawn on the
                // next outer pass.
                p = next;
            }
        } else {
            // Only the segment gathered since the last frame is cleared from the result, then the
            // current path's layer is composited, and pendingPath restarts at lastPoint so the
            // next segment joins on.
            if (pendingPath != null && !pendingPath.isEmpty()) {
                if (currentPath != null && !currentPath.isEmpty()) {
                    // 最后，按实时数据重画局部边缘
                    paint.setStrokeWidth(currentPath.getBrushSize());
                    setPaintEdgeStyle(currentPath.getPathStyle());
                    resultCanvas.drawPath(pendingPath, paint);
                    drawEdgeLayer(resultCanvas, currentPath);
                    pendingPath.reset();
                    pendingPath.moveTo(lastPoint.x, lastPoint.y);

                }
            }
        }
        // 恢复原始的边缘样式
        if (redrawAll) {
            redrawAll = false;
        }
        // setPaintEdgeStyle acts only on a change, so this restores the mask filter as well as the
        // style.
        setPaintEdgeStyle(oldStyle);
        canvas.drawBitmap(resultBitmap, displayMatrix, null);
        // 画放大尺图
        if (pointListener == null) {
            return;
        }
        if (touchState == 1 || touchState == 2) {
            if (previewCanvas != null && magnifierBitmap != null &&
                    !magnifierBitmap.isRecycled()) {
                BrushPath targetPath = currentPath;
                if (targetPath == null || targetPath.isEmpty()) {
                    int size = pathList.size();
                    if (size <= 0) {
                        return;
                    }
                    targetPath = pathList.get(size - 1);
                }
                int previewSize = magnifierBitmap.getWidth();
                // The crop side is the magnifier width divided by zoomScale, at least 50; a 60
                // pixel magnifier at zoom 2 gives 30, raised to 50. The crop is centred on
                // lastPoint in result-bitmap coordinates.
                float cropSize = magnifierBitmap.getWidth() * 1f / zoomScale;
                if (cropSize < 50) {
                    cropSize = 50;
                }
                int sourceLeft = (int) (lastPoint.x - cropSize * 1f / 2.0f);
                int sourceTop = (int) (lastPoint.y - cropSize * 1f / 2.0f);
                Rect srcRect = new Rect(sourceLeft, sourceTop,
                        sourceLeft + (int) cropSize, (int) cropSize + sourceTop);

                RectF destRect = new RectF(0, 0, previewSize, previewSize);
                magnifierCanvas.drawColor(0xFF000000);	// 超出图像的部分涂成黑色
                magnifierCanvas.drawBitmap(resultBitmap, srcRect, destRect, null);

                if (previewCanvas != null && magnifierBitmap != null &&
                        !magnifierBitmap.isRecycled()) {
                    // sizeFactor shrinks the magnifier to previewZoom pixels wide, for example 10
                    // / 60, about 0.167, with the defaults.
                    float sizeFactor = previewZoom * 1f /
                            (magnifierBitmap.getWidth() * 1f);
                    int targetSize = (int) (targetPath.getBrushSize() *
                            sizeFactor);
                    int targetPadding = (magnifierBitmap.getWidth() -
                            targetSize) / 2;
                    Matrix mMatrix = new Matrix();
                    mMatrix.setScale(sizeFactor, sizeFactor);
                    previewCanvas.drawBitmap(magnifierBitmap, mMatrix, null);
                }
                // State 1 shows the magnifier for one frame after a touch down; a drawing move
                // sets state 2 again.
                if (touchState == 1) {
                    touchState = 0;
                }
            }
        }
    }

    /**
     * Composites a whole layer onto the result: mode 1 uses the lower bitmap, mode 2 the upper,
     * and other modes draw nothing.
     */
    private void drawEdgeLayer(Canvas canvas, BrushPath p) {
        switch (p.getBackgroundMode()) {
            case 1:
                drawWithXfermode(canvas, lowerBmp,
                        new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
                break;
            case 2:
                drawWithXfermode(canvas, upperBmp,
                        new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
                break;
            default:
                break;
        }
    }

    /**
     * DST_ATOP keeps result pixels where the result is opaque and shows the layer where strokes
     * cleared it, with output alpha taken from the layer. The ColorMatrix is the identity, so
     * colours pass unchanged. The layer is drawn at 0,0, so it lines up with the result only when
     * both share the same pixel grid.
     */
    private void drawWithXfermode(Canvas canvas, Bitmap bmp, Xfermode mode) {
        Paint pt = new Paint();
        pt.setXfermode(mode);

        ColorMatrix cMatrix = new ColorMatrix();
        ColorMatrixColorFilter cmcf = new ColorMatrixColorFilter(cMatrix);
        pt.setColorFilter(cmcf);

        canvas.drawBitmap(bmp, 0, 0, pt);
    }

    /**
     * Maps each event point into image coordinates, then dispatches: one finger draws, while two
     * fingers zoom and pan together.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int pointerCount = motionEvent.getPointerCount();
        // 获取绘制路径时，系统真正的点
        float x = motionEvent.getX() - displayBounds[0];
        x = x / (displayBounds[2] - displayBounds[0]) * this.getWidth();
        float y = motionEvent.getY() - displayBounds[1];
        y = y / (displayBounds[3] - displayBounds[1]) * this.getHeight();

        switch (motionEvent.getActionMasked()) {
            // 第一根手指按下
            case MotionEvent.ACTION_DOWN:
                lastPoint.set(x, y); // 绘图坐标中的点
                lastTouch.set(motionEvent.getX(), motionEvent.getY()); // 系统真实的当前点
                pinching = false; // 是否双指操作标志
                // 整个放大倍率 = 已经放大倍率 + 等待放大倍率
                zoomScale += pendingScale;
                // 等待放大清零
                pendingScale = 0.0f;
                // 触摸状态变成从没有触摸变成触摸
                touchState = 1;	// 1,2态时必须预览，3态时不预览
                // 只有放大尺图宽度为第一次或者手触宽度发生变化的时候，放大尺图重画
                if (magnifierBitmap == null || (magnifierBitmap != null && magnifierBitmap.getWidth() != brushWidth + brushPadding)) {
                    recreateMagnifier(brushWidth + brushPadding);
                }
                lastPointerCount = 1;
                // A new touch starts with no current path; the first drawing move creates one.
                currentPath = null;
                refreshMatrix();
                break;
            // 第一个手指抬起
            case MotionEvent.ACTION_UP:
                touchState = 3;	// 1,2态时必须预览，3态时不预览
                if (pointListener != null) {
                    pointListener.onPointReleased(lastPoint);
                }
                lastTouch.set(motionEvent.getX(), motionEvent.getY());
                break;
            // 已经有其它手指按下
            case MotionEvent.ACTION_POINTER_DOWN:
                if (pointerCount < 1) {
                    break;
                }
                pinchDistance = 0.0f;	// 重新依据手指的位置计算距离
                midpoint(pinchMidpoint, motionEvent);
                pinching = true;
                // 整个放大倍率 = 已经放大倍率 + 等待放大倍率
                zoomScale += pendingScale;
                pendingScale = 0.0f;
                lastPointerCount = pointerCount;
                break;
            // 其它手指抬起
            case MotionEvent.ACTION_POINTER_UP:
                // lastPointerCount is left unchanged here, so the next ACTION_MOVE with fewer
                // fingers is dropped and only records the new count.
                touchState = 3;
                if (pointListener != null) {
                    pointListener.onPointReleased(lastPoint);
                }
                break;
            // 有任一手指移动
            case MotionEvent.ACTION_MOVE:
                if (lastPointerCount != pointerCount) { // 手指数变化时丢掉本次Move事件
                    lastPointerCount = pointerCount;
                    break;
                }
                // Once pinching is set, moves do not draw until the next ACTION_DOWN; with one
                // finger left only onPointReleased is sent.
                if (pinching) { // 双指变焦
                    if (pointListener != null) {
                        pointListener.onPointReleased(lastPoint);
                    }
                    // 双指操作
                    if (pointerCount > 1) {
                        if (pinchDistance == 0.0f) {
                            pinchDistance = pointerDistance(motionEvent); // 重新依据手指的位置计算距离
                            lastTouch.set(motionEvent.getX(), motionEvent.getY());
                        }
                        float distance = pointerDistance(motionEvent);	//当前两个手指之间距离
                        // The scale change is additive: fingers going from 200 to 220 pixels apart
                        // add 0.1 to pendingScale. On the first move after a new pointer,
                        // pinchDistance has just been measured, so the ratio is 1 and nothing is
                        // added.
                        pendingScale += ((distance / pinchDistance) - 1.0f);	// 放大倍率计算
                        pinchDistance = distance;	// 放大比率计算结束

                        float dx = motionEvent.getX() - lastTouch.x; // 获取手指移动的X轴方向的数据
                        float dy = motionEvent.getY() - lastTouch.y; // 获取手指移动的Y轴方向的数据
                        // The pan follows pointer 0 only, since getX() and getY() read the first
                        // pointer.
                        translation[0] += dx; // 图像按手移动方向沿X轴平移
                        translation[1] += dy; // 图像按手移动方向沿Y轴平移
                        lastTouch.set(motionEvent.getX(), motionEvent.getY());

                        refreshMatrix(); // 矩阵赋值
                        // 重画按钮状态，只通知一次
                        if (!drawNotified) {
                            drawNotified = true;	// 重画按钮可以被点击
                            if (stateListener != null) {
                                stateListener.onDrawingChanged(drawNotified);
                            }
                        }
                        // 平移操作，只通知一次
                        if (!panNotified) {
                            panNotified = true;	// 平移按钮可以被点击
                            if (stateListener != null) {
                                stateListener.onPanChanged(panNotified);
                            }
                        }
                        this.invalidate();
                    }
                } else {
                    if (panning) {	// 平移
                        float dx = motionEvent.getX() - lastTouch.x; // 获取手指移动的X轴方向的数据
                        float dy = motionEvent.getY() - lastTouch.y; // 获取手指移动的Y轴方向的数据
                        translation[0] += dx; // 图像按手移动方向沿X轴平移
                        translation[1] += dy; // 图像按手移动方向沿Y轴平移
                        // 重置
                        lastTouch.set(motionEvent.getX(), motionEvent.getY());

                        refreshMatrix(); // 刷新矩阵
                        // 重画按钮状态，只通知一次
                        if (!drawNotified) {
                            drawNotified = true;	// 重画按钮可以被点击
                            if (stateListener != null) {
                                stateListener.onDrawingChanged(drawNotified);
                            }
                        }
                        // 平移操作，只通知一次
                        if (!panNotified) {
                            panNotified = true;	// 平移按钮可以被点击
                            if (stateListener != null)
                                stateListener.onPanChanged(panNotified);
                        }
                        this.invalidate();
                    } else {
                        // 绘制路径
                        if (currentPath == null) {
                            currentPath = new BrushPath();
                            currentPath.reset(); // 清除path中的内容
                            currentPath.setBackgroundMode(backgroundMode); // 路径类型
                            // Dividing by currentScale keeps the on-screen width: 30 at scale 2 is
                            // stored as 15 in image coordinates, which the matrix draws 30 wide.
                            currentPath.setBrushSize(brushWidth / currentScale); // 笔刷大小
                            currentPath.setColor(paintColor); // 笔刷颜色
                            currentPath.setPathStyle(edgeStyle); // 画笔边缘样式
                            currentPath.setErase(eraseEnabled); // 是否擦除
                            // 加入全部路径的集合
                            pathList.add(currentPath);
                            // 将数据赋给局部撤销集合
                            undoHistory.add(currentPath);
                            // 超过定义的撤销最大次数在删除头部的一个数据
                            if (undoHistory.size() >= maxHistory) {
                                // With maxHistory 2 the list is trimmed when it reaches two
                                // entries, so after each add it holds just the newest path.
                                undoHistory.remove(0);
                            }
                            currentPath.moveTo(x, y);
                            // 临时路径赋值
                            pendingPath.reset();
                            pendingPath.moveTo(x, y);
                            // 开始按钮只有第一次做操作时才可点击
                            if (!startNotified) {
                                startNotified = true;
                                if (stateListener != null) {
                                    stateListener.onStartChanged(startNotified);
                                }
                            }
                            if (!drawNotified) {
                                drawNotified = true; // 更改重画按键状态
                                if (stateListener != null) {
                                    stateListener.onDrawingChanged(drawNotified);
                                }
                            }
                            if (undoNotified) {
                                undoNotified = false; // 更改清除按键状态
                                if (stateListener != null) {
                                    stateListener.onUndoChanged(undoNotified);
                                }
                            }
                            refreshMatrix();
                        }
                        // 移动距离达到3像素时才画
                        boolean overLong = (Math.abs(lastPoint.x - x) >= 3 || Math.abs(lastPoint.y - y) >= 3);
                        // Distances are in image coordinates; lastPoint does not move on smaller
                        // steps, so they add up until the gap reaches 3.
                        if (overLong) {
                            if (pointListener != null) {
                                // onPointMoved receives raw screen coordinates, while
                                // onPointReleased receives lastPoint in image coordinates.
                                pointListener.onPointMoved(new PointF(motionEvent.getX(), motionEvent.getY()));
                            }
                            // The control point is the midpoint of the previous and new points and
                            // the curve ends at the new point; pendingPath gets the same segment
                            // so onDraw can clear just that part.
                            float nextMiddlePointX = (lastPoint.x + x) / 2;
                            float nextMiddlePointY = (lastPoint.y + y) / 2;
                            // 相邻两点做平滑处理
                            currentPath.quadTo(nextMiddlePointX, nextMiddlePointY, x, y);
                            pendingPath.quadTo(nextMiddlePointX, nextMiddlePointY, x, y);
                            // 重置放大尺座标
                            lastPoint.set(x, y);
                            touchState = 2;	//本状态必须预览
                            lastTouch.set(motionEvent.getX(), motionEvent.getY());
                            this.invalidate();
                        }
                        pendingPath.expandBounds(x, y);
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Stores the colour given to new paths instead of changing the view background; onDraw
     * compares path colours only to group paths during a replay.
     */
    @Override
    public void setBackgroundColor(int color) {
        paintColor = color;
    }

    /**
     * The paint's stroke width is not changed here; replay and stroke drawing set it from each
     * path's own size.
     */
    public void setStrokeWidth(int strokeWidth) {
        // Also changes the current path (the last stroke until the next touch), and does not add
        // the +4 applied by setPaintBruseSize.
        this.brushWidth = strokeWidth;
        if (currentPath != null)
            currentPath.setBrushSize(strokeWidth);
    }

    public void setMoveMode(boolean val) {
    }

    public void setChanged(boolean val) {
    }

    public void setControlEnableListener(StateListener listener) {
    }

    // 接口
    public static interface StateListener {
        /**
         * Sent with true the first time a stroke starts.
         */
        public void onStartChanged(boolean val);

        /**
         * Sent with false when a new stroke starts while undoNotified is set.
         */
        public void onUndoChanged(boolean val);

        /**
         * Sent with true once, on the first stroke, pinch or pan.
         */
        public void onDrawingChanged(boolean val);

        /**
         * Sent with true once, on the first pinch or pan move.
         */
        public void onPanChanged(boolean val);

        /**
         * Sent when a reverse or full redraw has replayed every path.
         */
        public void onDrawFinished();
    }

    // 点的接口
    public static interface PointListener {
        public void onPointMoved(PointF pt);

        public void onPointReleased(PointF pt);
    }

    /**
     * Without a point listener onDraw returns before drawing the magnifier.
     */
    public void setCreSplashViewOnTouchListener(PointListener listener) {
        pointListener = listener;
    }
}
