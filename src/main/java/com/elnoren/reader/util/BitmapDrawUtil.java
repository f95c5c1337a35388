/*
 * Draws a reading page's title centered at the top and its page text centered at the bottom of a
 * Canvas, in day or night colors. Overloads without width or height take them from the canvas and
 * delegate. Each drawing method builds a fresh Paint sized from a dp constant, centers the text at
 * width / 2 and places the baseline from the font height that measureTextHeight derives. Empty
 * text draws nothing.
 */
package com.elnoren.reader.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;

import com.gartetor.util.DisplayUtil;
import com.gartetor.util.StringUtil;

public class BitmapDrawUtil {

	/**
	 * Margins and font sizes are in dp and are turned into pixels with DisplayUtil.dp2px at draw
	 * time, so they scale with screen density.
	 */
	private static int headerMarginTop = 20;
	private static int footerMarginBottom = 0;
	private static int headerFontSize = 15;
	private static int footerFontSize = 14;
	private static int headerFontColor = Color.rgb(111,110,106);
	private static int footerFontColor = Color.BLACK;
	
	private static int headerFontColorNight = Color.rgb(87, 87, 87);
	private static int footerFontColorNight = Color.rgb(87, 87, 87);

	/**
	 * 绘制页眉和页脚
	 * 
	 * @param context
	 * @param canvas
	 * @param title
	 * @param page
	 * @param isNightModel
	 */
	public static void drawPageHeadAndFoot(Context context, Canvas canvas,
			String title, String page, boolean isNightModel) {
		// The canvas size is read on each call, so this matches the explicit-size overload only
		// when the page fills the whole canvas.
		drawPageHeadAndFoot(context, canvas, canvas.getWidth(), canvas
				.getHeight(), title, page, isNightModel);
	}

	/**
	 * 绘制页眉和页脚
	 * 
	 * @param context
	 * @param canvas
	 * @param width
	 * @param height
	 * @param title
	 * @param page
	 * @param isNightModel
	 */
	public static void drawPageHeadAndFoot(Context context, Canvas canvas,
			int width, int height, String title, String page,
			boolean isNightModel) {
		drawPageHeader(context, canvas, width, title, isNightModel);
		drawPageFooter(context, canvas, width, height, page, isNightModel);
	}

	/**
	 * 绘制帙名
	 * 
	 * @param context
	 * @param canvas
	 * @param txt
	 * @param isNightModel
	 */
	public static void drawPageHeader(Context context, Canvas canvas,
			String txt, boolean isNightModel) {
		drawPageHeader(context, canvas, canvas.getWidth(), txt, isNightModel);
	}

	/**
	 * 绘制帙名
	 * 
	 * @param context
	 * @param canvas
	 * @param width
	 * @param txt
	 * @param isNightModel
	 */
	public static void drawPageHeader(Context context, Canvas canvas,
			int width, String txt, boolean isNightModel) {
		if (!StringUtil.isEmpty(txt)) {
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setSubpixelText(true);
			// With CENTER alignment the x passed to drawText is the text's midpoint, which is why
			// width / 2 centers it.
			paint.setTextAlign(Align.CENTER);
			paint.setTextSize(DisplayUtil.dp2px(context, headerFontSize));
			if (isNightModel) {
				paint.setColor(headerFontColorNight);
			} else {
				paint.setColor(headerFontColor);
			}
			paint.setTextAlign(Align.CENTER);
			paint.setTypeface(Typeface.DEFAULT);

			int fontHeight = measureTextHeight(paint);
			// drawText takes a baseline y, so the baseline sits half a font height below the top
			// margin; for example, a 40 px margin and a 30 px font height give y = 55.
			int textY = DisplayUtil.dp2px(context, headerMarginTop)
					+ fontHeight / 2;
			canvas.drawText(txt, width / 2, textY, paint);
		}
	}

	/**
	 * 绘制页数
	 * 
	 * @param context
	 * @param canvas
	 * @param txt
	 * @param isNightModel
	 */
	public static void drawPageFooter(Context context, Canvas canvas,
			String txt, boolean isNightModel) {
		drawPageFooter(context, canvas, canvas.getWidth(), canvas.getHeight(),
				txt, isNightModel);
	}

	/**
	 * 绘制页数
	 * 
	 * @param context
	 * @param canvas
	 * @param width
	 * @param height
	 * @param txt
	 * @param isNightModel
	 */
	public static void drawPageFooter(Context context, Canvas canvas,
			int width, int height, String txt, boolean isNightModel) {
		if (!StringUtil.isEmpty(txt)) {
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setSubpixelText(true);
			paint.setTextAlign(Align.CENTER);
			paint.setTextSize(DisplayUtil.dp2px(context, footerFontSize));
			if (isNightModel) {
				paint.setColor(footerFontColorNight);
			} else {
				paint.setColor(footerFontColor);
			}
			paint.setTextAlign(Align.CENTER);
			paint.setTypeface(Typeface.DEFAULT);
			
			int fontHeight = measureTextHeight(paint);
			// The baseline is measured up from the bottom edge; for a height of 800 px, a 0 margin
			// and a 28 px font height, y = 786, leaving the descent space below it.
			int textY = height
					- DisplayUtil.dp2px(context, footerMarginBottom)
					- fontHeight / 2;
			canvas.drawText(txt, width / 2, textY, paint);
		}
	}

	/**
	 * Ascent is negative and descent positive, so descent - ascent is the full line height; for
	 * example, ascent -22.3 and descent 5.9 give 28.2 + 1 = 29.2, cut to 29.
	 */
	private static int measureTextHeight(Paint paint) {
		int fontheight = (int) (paint.getFontMetrics().descent
				- paint.getFontMetrics().ascent + 1);
		return fontheight;
	}
}
