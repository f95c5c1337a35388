package com.elnoren.widget;

import android.content.Context;
import android.view.View;

/** The pen colours of the note tools: picking one sets the colour of the notes drawn next (0xAARRGGBB, half see-through). */
public class NoteColorPopupWindow extends ReaderPopupWindow {
	private static final String[] IDS = { "note_color_blue", "note_color_red", "note_color_green", "note_color_yellow", "note_color_black" };
	private static final int[] COLORS = { 0x800000ff, 0x80ff0000, 0x8000ff00, 0x80ffff00, 0x80000000 };

	public NoteColorPopupWindow(Context context, View anchor, View popupView) {
		super(context, anchor, popupView);
	}

	@Override
	public void initViews() {
		for (int i = 0; i < IDS.length; i++) {
			final int color = COLORS[i];
			View b = find(IDS[i]);
			b.setBackgroundColor(0xff000000 | color);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null)
						mListener.onNoteAttrChange(1, color);
					dismiss();
				}
			});
		}
	}
}
