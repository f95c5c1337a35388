/*
 * Measures the display's diagonal in inches and picks EPUB page margins from it. EpubMarginParam
 * is an inner class whose constructor calls isLargeInche on the enclosing instance. It must
 * therefore be created after _screenInche is set, which the constructor's order ensures.
 */
package com.elnoren.widget.readerex;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.gartetor.util.DisplayUtil;

public class ScreenParam
{
	private final double _screenInche;
	private EpubMarginParam epubMrginParam;

	public ScreenParam(Activity context)
	{
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Diagonal = sqrt((w/xdpi)^2 + (h/ydpi)^2). For example, 1080 by 1920 px at 420 dpi gives
		// 2.571 and 4.571 inches, and a diagonal of about 5.25.
		_screenInche = Math.sqrt(Math.pow(dm.widthPixels / dm.xdpi, 2)
				+ Math.pow(dm.heightPixels / dm.ydpi, 2));
		this.epubMrginParam = new EpubMarginParam(context);
	}

	public boolean isLargeInche()
	{
		// The test is strict, so a screen of exactly 7.0 inches counts as small.
		return _screenInche > 7.0;
	}

	public double getScreenInche()
	{
		return _screenInche;
	}

	public int getScreenStyle()
	{
		return isLargeInche() ? 1 : 0;
	}

	public EpubMarginParam getEpubMrginParam()
	{
		return epubMrginParam;
	}
	
	/**
	 * @param epubMrginParam the epubMrginParam to set
	 */
	public void setEpubMrginParam(EpubMarginParam epubMrginParam)
	{
		this.epubMrginParam = epubMrginParam;
	}

	public class EpubMarginParam
	{
		public final int left;
		public final int top;
		public final int right;
		public final int bottom;

		
		public EpubMarginParam(Context context)
		{
			// Margins are given in dp and converted to pixels for the current display density.
			if (!isLargeInche())
			{
				left = DisplayUtil.dp2px(context, 20);
				top = DisplayUtil.dp2px(context, 45);
				right = DisplayUtil.dp2px(context, 20);
				bottom = DisplayUtil.dp2px(context, 36);

			}
			else
			{
				left = DisplayUtil.dp2px(context, 30);
				top = DisplayUtil.dp2px(context, 50);
				right = DisplayUtil.dp2px(context, 30);
				bottom = DisplayUtil.dp2px(context, 61);
			}
		}

	}

}
