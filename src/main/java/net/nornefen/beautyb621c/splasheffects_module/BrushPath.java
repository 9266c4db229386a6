/*
 * Path subclass that records one stroke along with its brush settings: style, size, color, erase
 * flag and background mode. It also keeps a list of the end points the stroke passes through and a
 * running bounding box of those points. moveTo and quadTo draw on the path and update the list and
 * the box together. reset returns the path, the list and the box to their starting values.
 */
package net.nornefen.beautyb621c.splasheffects_module;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class BrushPath extends Path {

	// Default brush style 
	private int pathStyle = 1;
	private boolean erase = false;

	/**
	 * minX and minY use -1 to mean unset, so the first point fills them in; maxX and maxY start at
	 * 0.
	 */
	float maxX = 0, maxY = 0, minX = -1, minY = -1;
	private int color = 0xFFFFFF;
	private int backgroundMode = 1;
	private List<PointF> points = new ArrayList<>();
	private float brushSize = 30.f;

	public int getPathStyle()
	{
		return pathStyle;
	}

	public void setBrushSize(float brushSize)
	{
		this.brushSize = brushSize;
	}

	public void expandBounds(float x, float y)
	{
		// Only non-negative coordinates can lower a minimum, and a value is compared with the
		// maximum only when it did not lower the minimum.
		if (x < minX && x >= 0) {
			minX = x;
		} else if (x > maxX) {
			maxX = x;
		}

		if (y < minY && y >= 0) {
			minY = y;
		} else if (y > maxY) {
			maxY = y;
		}
	}
	
	public void setPathStyle(int pathStyle)
	{
		this.pathStyle = pathStyle;
	}

	public void setErase(boolean erase)
	{
		this.erase = erase;
	}

	public int getColor()
	{
		return color;
	}

	public void setColor(int color)
	{
		this.color = color;
	}

	public int getBackgroundMode()
	{
		return backgroundMode;
	}

	public void setBackgroundMode(int mode)
	{
		this.backgroundMode = mode;
	}

	public float getBrushSize()
	{
		return brushSize;
	}

	public boolean isErase()
	{
		return erase;
	}

	@Override
	public void moveTo(float x, float y)
	{
		super.moveTo(x, y);

		points.add(new PointF(x, y));

		// The first point after construction or reset seeds the minimums. For example, moveTo(40,
		// 70) sets minX to 40 and minY to 70, and the checks that follow raise maxX to 40 and maxY
		// to 70.
		if (minX == -1)
			minX = x;

		if (minY == -1)
			minY = y;

		if (x < minX)
			minX = x;
		else if (x > maxX)
			maxX = x;

		if (y < minY)
			minY = y;
		else if (y > maxY)
			maxY = y;
	}

	@Override
	public void quadTo(float x1, float y1, float x2, float y2)
	{
		super.quadTo(x1, y1, x2, y2);

		// Only the end point is recorded; the control point x1,y1 enters neither the point list
		// nor the bounds.
		points.add(new PointF(x2, y2));

		if (minX == -1)
			minX = x2;

		if (minY == -1)
			minY = y2;

		if (x2 < minX)
			minX = x2;
		else if (x2 > maxX)
			maxX = x2;

		if (y2 < minY)
			minY = y2;
		else if (y2 > maxY)
			maxY = y2;
	}

	@Override
	public void reset()
	{
		super.reset();
		points.clear();

		// Restores the unset markers so that the next moveTo seeds the box again.
		minX = -1;
		minY = -1;
		maxX = 0;
		maxY = 0;
	}
}
