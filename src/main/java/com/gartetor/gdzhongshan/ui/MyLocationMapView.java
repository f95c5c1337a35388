package com.gartetor.gdzhongshan.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.mapapi.map.MapView;

/** 地图控件（布局 activity_library_map 的 bmapView） */
public class MyLocationMapView extends MapView {

	public MyLocationMapView(Context context) {
		super(context);
	}

	public MyLocationMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyLocationMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
