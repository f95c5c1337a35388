/*
 * Builds the settings screen: rows for offline download, download settings, cache clearing, a push
 * toggle, account binding, rating and about, plus a brightness slider and a row of theme radio
 * buttons. While resumed it binds ClearCacheService; once connected it registers itself as the
 * service's listener and asks for the cache size, and the service callbacks update the size label
 * and the progress text. Brightness is previewed while the slider is dragged and saved when the
 * touch ends, and picking a theme writes MyStyle.MY_STYLE and stores it. On leaving, if the theme
 * differs from the one at creation, RESULT_OK is returned with "isUpdate" set.
 */
package com.gartetor.ui.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.elnoren.core.util.AppGlobalConfig;
import com.elnoren.other.dao.IShelfDao;
import com.elnoren.bookshelf.imports.FileManager;
import com.gartetor.dao.RssSharedData;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.dao.SqliteSiteDao;
import com.gartetor.document.MyStyle;
import com.gartetor.push.PushProxy;
import com.gartetor.push.PushSharedPreferences;
import com.gartetor.util.AnimationHelper;
import com.gartetor.util.DisplayUtil;
import com.gartetor.util.L;
import com.gartetor.util.MyGestureListener;
import com.elnoren.core.util.ScreenBrightnessTool;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.ToastManager;
import com.gartetor.weibo.WeiboManagerActivity;
import com.gartetor.widget.RadioButtonCenter;
import com.gartetor.gdzhongshan.widget.SettingsItemView;
import com.google.inject.Inject;
import com.superlib.R;

//设置界面
public class SettingsActivity extends DefaultActivity implements android.view.View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, ServiceConnection, ClearCacheService.ClearCacheListener {

	private final String TAG = SettingsActivity.class.getSimpleName();

	private Context context;

	private TextView tvTitle;
	private ImageView ibtnDone;//设置完成
	private ScrollView svSetting;

	public SqliteSiteDao siteDao;// 站点信息数据库操作类
	public SqliteCollectionsDao collectionsDao;// 更多---资源收藏数据库操作类


	@Inject	protected IShelfDao shelfDao;
	


	private SettingsItemView sivOfflineDownload;// 离线下载
	private SettingsItemView sivOfflineDownloadSetting;//离线下载设置
	private SettingsItemView sivCleanCache;//清除缓存

	private ClearCacheService.ClearCacheBinder clearCacheBinder;
	
	private SettingsItemView sivOpenPush;
	
	private SettingsItemView sivAccountBind;	
	private SettingsItemView sivRating;//去评分
	private SettingsItemView sivAbout;//关于

	private SeekBar sbBrightness;

	private GestureDetector gestureDetector;
	/**
	 * True when the top of the scroll content sits at or below the bottom of the title bar;
	 * recomputed on every touch event.
	 */
	private boolean isOnTop = true;// 是否滚动条最上方

	/**
	 * Set only between start and stop of a slider touch, so the setProgress call in injectViews
	 * does not trigger a brightness preview.
	 */
	private boolean touchingBrightness = false;//是否触摸亮度SeekBar
	private TextView tvClearCacheProgress;
	/**
	 * Captured in onCreate and compared in setFinish to decide whether the caller is told the
	 * theme changed.
	 */
	private int oldStyle;//原来样式



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		oldStyle = MyStyle.MY_STYLE;
		setContentView(R.layout.activity_setting);
		setGestureDetector();
		injectViews();
		// Posted so it runs after layout; initSelectStyleRadioGroup needs the group's measured
		// width, which is still 0 during onCreate.
		rgSelectStyle.post(new Runnable() {
			@Override
			public void run() {
				initSelectStyleRadioGroup();
			}
		});
	}

	private void injectViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.setting);
		ibtnDone = (ImageView) findViewById(R.id.btnDone);
		ibtnDone.setOnClickListener(this);
		svSetting = (ScrollView) findViewById(R.id.svSetting);
		sivOfflineDownload = (SettingsItemView) findViewById(R.id.sivOfflineDownload);
		sivOfflineDownload.setTitle(R.string.offline_download);
		sivOfflineDownload.setRightArrowVisibility(View.VISIBLE);
		sivOfflineDownload.setOnClickListener(this);
		sivOfflineDownloadSetting = (SettingsItemView)findViewById(R.id.sivOfflineDownloadSetting);
		sivOfflineDownloadSetting.setTitle(R.string.offline_download_setting);
		sivOfflineDownloadSetting.setRightArrowVisibility(View.VISIBLE);
		sivOfflineDownloadSetting.setOnClickListener(this);

		sivCleanCache = (SettingsItemView) findViewById(R.id.sivCleanCache);
		sivCleanCache.setTitle(R.string.clear_cache);
		// Placeholder shown until the service reports the real size through onCalcCacheFinished.
		sivCleanCache.setRightTitle("(0.00B)");
		sivCleanCache.setRightTitleVisibility(View.VISIBLE);
		sivCleanCache.setOnClickListener(this);
		
		sivOpenPush = (SettingsItemView) findViewById(R.id.sivOpenPush);
		sivOpenPush.setTitle(R.string.show_push_msg);
		sivOpenPush.setSwitchVisibility(View.VISIBLE);
		sivOpenPush.setSwitchCheckChangedListener(new SwitchCheckChangedListener());
		sivOpenPush.setSwitchChecked(PushSharedPreferences.getBoolean(context, "accept_push_msg"));

		sivAccountBind = (SettingsItemView) findViewById(R.id.sivAccountBind);
		sivAccountBind.setTitle(R.string.account_bind);
		sivAccountBind.setRightArrowVisibility(View.VISIBLE);
		sivAccountBind.setOnClickListener(this);
		
		sivRating = (SettingsItemView) findViewById(R.id.sivRating);
		sivRating.setTitle(R.string.go_rating);
		sivRating.setRightArrowVisibility(View.VISIBLE);
		sivRating.setOnClickListener(this);
		
		sivAbout = (SettingsItemView) findViewById(R.id.sivAbout);
		sivAbout.setTitle(R.string.about);
		sivAbout.setRightArrowVisibility(View.VISIBLE);
		sivAbout.setOnClickListener(this);

		sbBrightness = (SeekBar) findViewById(R.id.sbBrightness);
		sbBrightness.setOnSeekBarChangeListener(this);
		
		float brightness = AppGlobalConfig.getScreenBrightness(context);
		
		// -1 means no brightness has been saved, so the system value on its 0–255 scale is turned
		// into a fraction; a system value of 51 gives 0.2.
		if ( brightness == -1 ){//未设置
			brightness = (float)ScreenBrightnessTool.Builder(context).getSystemBrightness() / 255;
		}
		// The fraction is mapped onto the slider range; with a max of 100 and brightness 0.2 the
		// progress is 20.
		sbBrightness.setProgress( (int)( sbBrightness.getMax() * brightness));

		rgSelectStyle = (RadioGroup) findViewById(R.id.rgSelectStyle);
		tvClearCacheProgress = (TextView) findViewById(R.id.tvClearCacheProgress);
	}
	
	private RadioGroup rgSelectStyle;
	private void initSelectStyleRadioGroup(){
		int width = rgSelectStyle.getWidth();
		int childCount = rgSelectStyle.getChildCount();

		int childWidth = DisplayUtil.dp2px(this, 24);

		// Spreads the buttons across the full width: at 600px wide with 6 buttons of 48px, 312px
		// are left, giving a gap of 312 / 5 = 62.4, cast to 62px.
		int childsMargin = width - childCount * childWidth;

		float childMargin = (float)childsMargin / (childCount - 1);

		// Buttons are looked up by style index, so rbtnIds needs at least as many entries as there
		// are styles.
		for (int i = 0; i < MyStyle.getStylesLenght(); i++) {
			RadioButtonCenter radioButton = (RadioButtonCenter) findViewById(rbtnIds[i]);
			radioButton.setCenterDrawable(getResources().getDrawable(R.drawable.btn_select_style));
			
			RadioGroup.LayoutParams params = (RadioGroup.LayoutParams) radioButton.getLayoutParams();
			// The first button stays flush left; each later one is pushed right by the computed
			// gap.
			params.leftMargin = i == 0?0:(int)childMargin;
			radioButton.setLayoutParams(params);
			
			if (MyStyle.MY_STYLE == i) {
				radioButton.setChecked(true);
			} else {
				radioButton.setChecked(false);
			}
		}
		// Attached only after the initial check states are set, so restoring the current style
		// does not count as a change or save it again.
		rgSelectStyle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < rbtnIds.length; i++) {
					if (checkedId == rbtnIds[i]) {
						// A button's index in rbtnIds is the style number stored.
						MyStyle.MY_STYLE = i;
						StatWrapper.onChangeThemeStyle(SettingsActivity.this);//统计
						RssSharedData.saveMyStyle(context, MyStyle.MY_STYLE);
						break;
					}
				}
			}
		});
	}

	 /**
	  * Order matches style indices: entry i is the button for style i.
	  */
	 private final int[] rbtnIds = {
			 R.id.rbBlueStyle, R.id.rbGreenStyle, R.id.rbYellowStyle, R.id.rbRedStyle, R.id.rbPurpleStyle, R.id.rbPinkStyle
	 };	
	

	// 设置手势检测
	private void setGestureDetector() {
		gestureDetector = new GestureDetector(this, new MyGestureListener(this) {
			@Override
			public void onFling2DownDetected() {

			}
		});
	}

	// 处理手势并记录滚动视图是否位于最上方
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureDetector != null) {
			gestureDetector.onTouchEvent(ev);
		}
		// The scroll content's window position is compared with the bottom edge of the title; once
		// the content is scrolled up it lies above that edge.
		if (svSetting != null && svSetting.getChildAt(0) != null && tvTitle != null) {
			int[] scrollViewLocation = new int[2];
			svSetting.getChildAt(0).getLocationInWindow(scrollViewLocation);
			int[] titleLocation = new int[2];
			tvTitle.getLocationInWindow(titleLocation);
			int scrollViewInitTop = tvTitle.getHeight() + titleLocation[1];
			if (scrollViewLocation[1] >= scrollViewInitTop) {
				isOnTop = true;
			} else {
				isOnTop = false;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 返回时结束Activity
	 */
	public void onBackPressed() {
		setFinish();
	}

	public void setFinish() {
		Intent data = new Intent();
		// When the theme is unchanged no result is set, so the caller gets the default
		// RESULT_CANCELED.
		if(oldStyle != MyStyle.MY_STYLE){
			data.putExtra("isUpdate", true);
			setResult(RESULT_OK, data);
		}
		// The exit animation is applied after finish so the screen slides out downward.
		finish();

		// 关闭动画
		overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.sivOfflineDownload) {
			Intent downLoad = new Intent(this, RssDownloadActivity.class);
			startActivity(downLoad);
			// 进入动画
			overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
		} else if (v.getId() == R.id.sivOfflineDownloadSetting){
			showRssDownloadSettings();
		} else if(v.getId() == R.id.sivCleanCache){
			// The binder is null until the service connects, so an early tap only records the
			// statistic.
			if( clearCacheBinder!= null ){
				clearCacheBinder.clearCache();
			}
			StatWrapper.onClearCache(this);//统计
		} else if(v.getId() == R.id.sivAccountBind){
			//绑定账号
			Intent intent = new Intent(this, WeiboManagerActivity.class);
			intent.putExtra("from", "SettingActivity");
			startActivity( intent );
			// 进入动画
			overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
		
			StatWrapper.onOpenBindAccount(this);//统计
		} else if(v.getId() == R.id.sivRating){
			// 评分暂无操作

		} else if(v.getId() == R.id.sivAbout){
			startActivity( new Intent(this, AboutSuperlibActivity.class ) );
			overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
		} else if(v.getId() == R.id.btnDone){
			setFinish();
		}
	}

	public void onContentChanged(){
		L.i(TAG, "onContentChanged!");
		super.onContentChanged();
	}

	
	public void showRssDownloadSettings() {
		Intent intent = new Intent(this, RssDownloadSettingsActivity.class);
		startActivity(intent);
		//打开动画
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}

	protected void onPause() {
		super.onPause();
		// Binding lasts only while the screen is resumed; each onResume binds again, and the
		// reconnection recalculates the cache size.
		unbindService(this);
		StatWrapper.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		bindService( new Intent(this, ClearCacheService.class), this, Context.BIND_AUTO_CREATE);
		StatWrapper.onResume(this);//统计
	}
	
	//手势滑动亮度调节进度
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (touchingBrightness) {
			// Progress is turned into a 0–1 fraction, e.g. 30 of 100 gives 0.3, and is only
			// previewed here, not saved.
			float brightness = (float) progress / seekBar.getMax();
			ScreenBrightnessTool.brightnessPreviewFromPercent(SettingsActivity.this, brightness);
			StatWrapper.onChangeLightness(this);//统计
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		touchingBrightness = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The final position is saved once, when the finger lifts, rather than on every step of
		// the drag.
		int progress = seekBar.getProgress();
		float brightness = (float) progress / seekBar.getMax();
		AppGlobalConfig.saveScreenBrightness(context, brightness);
		touchingBrightness = false;
	}
	
	@Override
	public void onCalcCacheNotFinished() {
		ToastManager.showTextToast(SettingsActivity.this, R.string.message_remove_cache_not_finished);
	}

	@Override
	public void onCalcCacheFinished(long cacheSize) {
		// Replaces the "(0.00B)" placeholder with the formatted size in parentheses.
		sivCleanCache.setRightTitle("(" + FileManager.formatFileSize(cacheSize) + ")");
	}

	@Override
	public void onClearCacheStart() {
		tvClearCacheProgress.setVisibility(View.VISIBLE);
		tvClearCacheProgress.setText(R.string.message_remove_cache_start);
	}

	@Override
	public void onClearCacheFinished() {
		tvClearCacheProgress.setText(R.string.message_remove_cache_complete);
		// The completion text stays visible while the label fades out.
		AnimationHelper.viewOutWithAnimation(tvClearCacheProgress, R.anim.alpha_out);
	}

	@Override
	public void onClearCacheProgress(int progress) {
		// The progress value fills the format argument of the progress string.
		tvClearCacheProgress.setText(getString(R.string.message_remove_cache_progress, progress));
	}

	//服务连接Sevice返回
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Expects the service to return a ClearCacheBinder; registering this activity before the
		// size calculation lets the size callback reach it.
		clearCacheBinder = (ClearCacheService.ClearCacheBinder) service;
		clearCacheBinder.setClearCacheListener(this);
		clearCacheBinder.calculateCacheSize();
	}

	//服务断开连接
	@Override
	public void onServiceDisconnected(ComponentName name) {

	}
	
	/**
	 * Saves the push choice and binds or unbinds the push proxy to match it.
	 */
	class SwitchCheckChangedListener implements CompoundButton.OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// 保存是否接收推送消息
			PushSharedPreferences.saveBoolean(context, "accept_push_msg", isChecked);
			if (isChecked) {
				PushProxy.getInstance().bind(context);
			} else {
				PushProxy.getInstance().unbind(context);
			}
		}
	}
}
