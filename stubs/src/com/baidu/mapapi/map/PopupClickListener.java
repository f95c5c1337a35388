/* Stand-in for the Baidu Map SDK's PopupClickListener (the real SDK can't be had here). */
package com.baidu.mapapi.map;

public interface PopupClickListener {
	void onClickedPopup(int index);
}
