/*
 * Holds the reader's three page modes as static state built once when the class loads. init looks
 * up each mode's text, icon and selected-icon resources by name through Res and gives each mode a
 * readInfoState. When DroidApplication has no context at class load, the list stays null, selId
 * and selNightId stay 0, and init does not run again. getPosByState maps a state back to its list
 * position.
 */
package com.elnoren.reader.util;

import android.content.Context;

import com.elnoren.core.DroidApplication;
import com.elnoren.core.Res;
import com.elnoren.reader.PageMode;

import java.util.ArrayList;
import java.util.List;

public final class PageModeUtil {
	private static List<PageMode> listPageMode;
	private static int selId;
	private static int selNightId;
	
	static{
		init();
	}
	
	private static void init(){
		Context context = DroidApplication.getContext();
		if(null != context){
			listPageMode = new ArrayList<PageMode>();
			PageMode pm = new PageMode();
			pm.setTextId(Res.getResourceId(context, "string", "page_mode_txt_book"));
			pm.setIconId(Res.getResourceId(context, "drawable", "pm_page"));
			pm.setNightIconId(Res.getResourceId(context, "drawable",
					"pm_page"));
			pm.setSelIconId(Res.getResourceId(context, "drawable", "pm_sel"));
			pm.setSelNightIconId(Res.getResourceId(context, "drawable",
					"pm_sel_night"));
			// States go 1, 0, 2 for positions 0, 1, 2, so state and position differ; for example,
			// getPosByState(0) returns 1.
			pm.setReadInfoState(1);
			listPageMode.add(pm);
			
			pm = new PageMode();
			pm.setTextId(Res.getResourceId(context, "string", "page_mode_txt_hor"));
			pm.setIconId(Res.getResourceId(context, "drawable", "pm_hor"));
			pm.setNightIconId(Res.getResourceId(context, "drawable", "pm_hor"));
			pm.setSelIconId(Res.getResourceId(context, "drawable", "pm_sel"));
			pm.setSelNightIconId(Res.getResourceId(context, "drawable",
					"pm_sel_night"));
			pm.setReadInfoState(0);
			listPageMode.add(pm);
			
			pm = new PageMode();
			pm.setTextId(Res.getResourceId(context, "string", "page_mode_txt_ver"));
			pm.setIconId(Res.getResourceId(context, "drawable", "pm_ver"));
			pm.setNightIconId(Res.getResourceId(context, "drawable", "pm_ver"));
			pm.setSelIconId(Res.getResourceId(context, "drawable", "pm_sel"));
			pm.setSelNightIconId(Res.getResourceId(context, "drawable",
					"pm_sel_night"));
			pm.setReadInfoState(2);
			listPageMode.add(pm);
			
			selId = Res.getResourceId(context, "drawable", "pm_sel");
			selNightId = Res.getResourceId(context, "drawable", "pm_sel_night");
		}
	}
	
	public static List<PageMode> getListPageMode(){
		return listPageMode;
	}
	
	public static int getSelId() {
		return selId;
	}

	public static int getSelNightId() {
		return selNightId;
	}

	public static int getPosByState(int state){
		for (int i = 0; i < listPageMode.size(); i++) {
			PageMode pm = listPageMode.get(i);
			if(state == pm.getReadInfoState()){
				return i;
			}
		}
		// A state matching no mode falls back to the first position.
		return 0;
	}
}
