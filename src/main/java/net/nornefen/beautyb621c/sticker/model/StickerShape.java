/*
 * Mutable holder pairing a Path, Paint and Point with an int index and mode. Setters store the
 * given references as they are and getters return the same objects, so changes to a returned Path
 * or Paint reach the stored shape. Fields never set stay null or 0.
 */
package net.nornefen.beautyb621c.sticker.model;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

public class StickerShape {
    private int index;
    private Path path;
    private Point point;
    private Paint paint;
    private int mode;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public void setPoint(Point point) {
        this.point = point;
    }

    public Paint getPaint() {
        return this.paint;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Path getPath() {
        return this.path;
    }

    public int getIndex() {
        return this.index;
    }

    public Point getPoint() {
        return this.point;
    }
}
