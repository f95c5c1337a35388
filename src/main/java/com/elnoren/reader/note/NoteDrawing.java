package com.elnoren.reader.note;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.elnoren.reader.util.NoteXmlParser;

/** Draws a page note on a canvas, its fraction points mapped onto the page image at left, top, width, height. */
final class NoteDrawing {
	private NoteDrawing() {
	}

	static final int STYLE_HIGHLIGHT = 1;
	static final int STYLE_TAG = 2;
	static final int STYLE_LINE = 3;
	static final int STYLE_RECT = 4;
	static final int STYLE_FREE = 5;
	static final int STYLE_LINK = 6;

	static void draw(Canvas c, NoteXmlParser.Note n, float left, float top, float width, float height, Paint p) {
		float[] pt = n.points;
		if (pt.length < 2)
			return;
		p.setColor(n.color);
		p.setStrokeWidth(n.style == STYLE_HIGHLIGHT ? 20f : n.width);
		p.setStyle(n.style == STYLE_RECT ? Paint.Style.FILL : Paint.Style.STROKE);
		p.setStrokeCap(n.style == STYLE_HIGHLIGHT ? Paint.Cap.SQUARE : Paint.Cap.ROUND);
		float x0 = left + pt[0] * width, y0 = top + pt[1] * height;
		float x1 = left + pt[pt.length - 2] * width, y1 = top + pt[pt.length - 1] * height;
		switch (n.style) {
		case STYLE_TAG:
			p.setStyle(Paint.Style.FILL);
			c.drawRect(tagRect(x0, y0), p);
			break;
		case STYLE_RECT:
			c.drawRect(new RectF(Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1), Math.max(y0, y1)), p);
			break;
		case STYLE_FREE: {
			Path path = new Path();
			path.moveTo(x0, y0);
			for (int i = 2; i + 1 < pt.length; i += 2)
				path.lineTo(left + pt[i] * width, top + pt[i + 1] * height);
			c.drawPath(path, p);
			break;
		}
		default:
			c.drawLine(x0, y0, x1, y1, p);
			break;
		}
	}

	/** The square marker of a text tag whose point is x, y. */
	static RectF tagRect(float x, float y) {
		return new RectF(x - 16, y - 16, x + 16, y + 16);
	}

	/** Whether screen point x, y is on note n (near its line, in its box or on its tag). */
	static boolean hit(NoteXmlParser.Note n, float x, float y, float left, float top, float width, float height) {
		float[] pt = n.points;
		if (pt.length < 2)
			return false;
		float x0 = left + pt[0] * width, y0 = top + pt[1] * height;
		float x1 = left + pt[pt.length - 2] * width, y1 = top + pt[pt.length - 1] * height;
		if (n.style == STYLE_TAG)
			return tagRect(x0, y0).contains(x, y);
		RectF r = new RectF(Math.min(x0, x1) - 20, Math.min(y0, y1) - 20, Math.max(x0, x1) + 20, Math.max(y0, y1) + 20);
		if (n.style == STYLE_FREE) {
			for (int i = 0; i + 1 < pt.length; i += 2) {
				float px = left + pt[i] * width, py = top + pt[i + 1] * height;
				if (Math.abs(px - x) < 20 && Math.abs(py - y) < 20)
					return true;
			}
			return false;
		}
		return r.contains(x, y);
	}
}
