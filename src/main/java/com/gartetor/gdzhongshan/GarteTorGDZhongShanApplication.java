package com.gartetor.gdzhongshan;

import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.elnoren.core.DroidApplication;
import com.gartetor.ApplicationConfig;
import com.gartetor.GarteTorRoboApplication;
import com.gartetor.gdzhongshan.ui.MainActivity;
import com.gartetor.util.L;
import com.gartetor.util.ProductConfig;

/**
 * The Zhongshan Library app: GarteTorRoboApplication plus the Baidu map manager,
 * which the library map creates on first use.
 */
public class GarteTorGDZhongShanApplication extends GarteTorRoboApplication {

	private static final String TAG = GarteTorGDZhongShanApplication.class.getSimpleName();

	static {
		// the personal centre starts the login screen by this action
		ApplicationConfig.LoginAction = "com.gartetor.gdzhongshan.LoginActivity";
		// the home buttons of the screens return to the main activity's home tab
		ProductConfig.homeAction = "com.gartetor.gdzhongshan.ui.MainActivity";
		ProductConfig.homeBroadcastAction = MainActivity.ACTION_BR_SWITCH_TO_HOME;
	}

	public BMapManager mBMapManager = null;

	/** Reports network and key errors of the map manager. */
	public static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int error) {
			if (error != 0) {
				L.e(TAG, "map network error " + error);
				Toast.makeText(DroidApplication.getContext(), "网络出错，地图无法加载", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onGetPermissionState(int error) {
			if (error != 0) {
				L.e(TAG, "map key check failed " + error);
				Toast.makeText(DroidApplication.getContext(), "地图授权失败", Toast.LENGTH_LONG).show();
			}
		}
	}
}
