/*
 * Holds the lightness, page mode, screen timeout and zoom state that the reader sets, checks the
 * matching controls from them in initViews, and reports each user change to the listener. The
 * setters only take effect on the next initViews, so they must be called before it.
 */
package com.elnoren.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

/** The reader's settings panel: lightness, day or night, page mode, screen timeout and font zoom. */
public class ReadSettingsPopupWindow extends ReaderPopupWindow {
	private static final String[] PAGE_MODE_IDS = { "pm_hor", "pm_page", "pm_ver" };
	private static final String[] CLOSE_MODE_IDS = { "close_default", "close_5", "close_10", "close_30", "close_never" };
	/**
	 * These are the values reported for the timeout buttons, paired by index with CLOSE_MODE_IDS;
	 * the never button reports 100.
	 */
	private static final int[] CLOSE_MODES = { 0, 1, 2, 3, 100 };

	private int mPageMode;
	private int mLightness;
	private int mScreenCloseMode;
	private int mZoomState;

	public ReadSettingsPopupWindow(Context context, View anchor, View popupView) {
		super(context, anchor, popupView);
	}

	public void setPageMode(int pageMode) {
		mPageMode = pageMode;
	}

	/** @param alpha the alpha of the dimming layer, 0..200 */
	public void setLightnessValue(int alpha) {
		mLightness = alpha;
	}

	public void setScreenCloseMode(int mode) {
		mScreenCloseMode = mode;
	}

	/** @param zoomState 1: the font is at its largest, -1: at its smallest */
	public void setZoomBtnEnable(int zoomState) {
		mZoomState = zoomState;
	}

	@Override
	public void initViews() {
		SeekBar lightness = (SeekBar) find("lightness_bar");
		// The bar runs opposite to the dimming alpha: alpha 0 puts the thumb at 200, the brightest
		// end, and alpha 150 puts it at 50.
		lightness.setMax(200);
		lightness.setProgress(200 - mLightness);
		lightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags are reported, so setting the starting progress sends nothing;
				// the value sent is the bar's progress, not the alpha.
				if (fromUser && mListener != null)
					mListener.onLightnessValueChange(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (mListener != null)
					mListener.onLightnessChangeEnd();
			}
		});

		RadioGroup readMode = (RadioGroup) find("read_mode_group");
		((RadioButton) find(mReadMode == 1 ? "read_mode_night" : "read_mode_day")).setChecked(true);
		readMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked button other than the night one means day mode 0.
				int mode = checkedId == find("read_mode_night").getId() ? 1 : 0;
				// Only a real change is reported and the background switched; updating mReadMode
				// here means a repeat of the same mode is ignored.
				if (mListener != null && mode != mReadMode) {
					mReadMode = mode;
					mListener.onReadModeChange(mode);
					changeBackground(mode);
				}
			}
		});

		// The page mode sent is the button's index in PAGE_MODE_IDS, so the order of that array
		// decides the values.
		for (int i = 0; i < PAGE_MODE_IDS.length; i++) {
			final int mode = i;
			RadioButton b = (RadioButton) find(PAGE_MODE_IDS[i]);
			b.setChecked(mode == mPageMode);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mode != mPageMode && mListener != null) {
						// The panel closes before the change is reported, and only when the mode
						// actually differs.
						dismiss();
						mListener.onPageModeChange(mode);
					}
				}
			});
		}

		for (int i = 0; i < CLOSE_MODE_IDS.length; i++) {
			final int mode = CLOSE_MODES[i];
			RadioButton b = (RadioButton) find(CLOSE_MODE_IDS[i]);
			b.setChecked(mode == mScreenCloseMode);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The choice is stored even when there is no listener, and every click is
					// reported, even for the mode already set.
					mScreenCloseMode = mode;
					if (mListener != null)
						mListener.onScreenCloseModeChange(mode);
				}
			});
		}

		final ImageButton zoomIn = (ImageButton) find("zoom_font_in");
		final ImageButton zoomOut = (ImageButton) find("zoom_font_out");
		// Any zoom state other than 1 or -1 leaves both buttons enabled.
		zoomIn.setEnabled(mZoomState != 1);
		zoomOut.setEnabled(mZoomState != -1);
		View.OnClickListener zoom = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Zoom in sends 1 and zoom out sends 0. After either, both buttons are enabled
				// again until the next initViews applies a new zoom state.
				if (mListener != null)
					mListener.onActionZoom(v == zoomIn ? 1 : 0);
				zoomIn.setEnabled(true);
				zoomOut.setEnabled(true);
			}
		};
		zoomIn.setOnClickListener(zoom);
		zoomOut.setOnClickListener(zoom);
	}
}
