/*
 * Shows the progress of offline RSS downloads run by RssDownloadService. initData starts the
 * service, registers it with the application, and loads the logged-in user's settings, falling
 * back to defaults when none are stored. It then binds with flag 0, and onResume binds again.
 * onServiceConnected takes the offline list and task manager from the binder, hands over the
 * settings and a listener, starts the manager if it is idle, and shows either an empty view or the
 * progress. onPause clears the listener and unbinds. The listener's callbacks drive a progress bar
 * worth 100 per item and close the host activity when downloads finish.
 */
package com.gartetor.ui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.other.util.ConstantModule;
import com.gartetor.BaseRoboApplication;
import com.gartetor.dao.SqliteUserSettingDao;
import com.gartetor.document.RssDownloadCollectionsInfo;
import com.gartetor.document.UserSettingInfo;
import com.gartetor.logic.RssDownloadService;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.util.L;
import com.superlib.R;

import java.util.List;

public class RssDownloadFragment extends Fragment implements ServiceConnection{

	private static final String TAG = RssDownloadFragment.class
			.getSimpleName();
	Button btnCancle;
	RelativeLayout layoutDownLoad;
	LinearLayout noDownLoadContent, layoutContent;
	ProgressBar pbProcess;
	TextView tvDowningName, tvDowningProcess;
	private Context context;
	private UserSettingInfo userSettingInfo;
	private SqliteUserSettingDao userSettingDao;
	private Button btnNoContentAction;
	private ImageView ivNoContentImg;
	private TextView tvNoContentTitle;
	private TextView tvNoContentDescrip;
	ListView lvReadOffline;
	private RssDownloadService.RssDownloadBinder binder;
	private RssDownloadService.DownloadTaskManager downloadTaskManager;
	private List<RssDownloadCollectionsInfo> readOfflineList;
	private DownLoadAdapter downloadAdapter;
	/**
	 * Views are looked up here rather than in onCreateView because injectViews searches the
	 * activity's hierarchy, which contains this fragment's layout only once it is attached.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		L.i(TAG, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		this.context = getActivity();
		injectViews();
		initData();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.rss_download_fragment, null);
	}
	
	/**
	 * Every lookup goes through getActivity().findViewById, so each id must be unique within the
	 * whole activity layout.
	 */
	private void injectViews() {
		layoutContent = (LinearLayout) getActivity().findViewById(R.id.layout_downLoadContent);
		noDownLoadContent=(LinearLayout) getActivity().findViewById(R.id.view_no_content);
		btnNoContentAction=(Button)getActivity().findViewById(R.id.btnAction);
		
		tvNoContentTitle=(TextView)getActivity().findViewById(R.id.tvText);
		tvNoContentDescrip=(TextView)getActivity().findViewById(R.id.tvTips);
		ivNoContentImg=(ImageView)getActivity().findViewById(R.id.iv_item);
		
		
		btnCancle=(Button)getActivity().findViewById(R.id.btn_cancleDownLoad);
		pbProcess=(ProgressBar)getActivity().findViewById(R.id.pb_downingProgress);
		
		tvDowningName=(TextView)getActivity().findViewById(R.id.tvDowningName);
		tvDowningProcess=(TextView)getActivity().findViewById(R.id.tv_downingProcess);
		
		lvReadOffline=(ListView)getActivity().findViewById(R.id.lv_downLoadList);
		layoutDownLoad=(RelativeLayout)getActivity().findViewById(R.id.layout_downLoad);
	}
	
	private void initData(){
		BaseRoboApplication fzApp = (BaseRoboApplication) getActivity().getApplication();
        // Started explicitly so the service keeps running apart from any binding; the bindService
        // calls use flag 0, which does not create the service.
        context.startService(new Intent(context, RssDownloadService.class));
        fzApp.addService(ConstantModule.RSSDownloadServiceAction);                
        final String userName=SaveLoginInfo.getUsername(context);
        userSettingDao=SqliteUserSettingDao.getInstance(context.getApplicationContext());
        userSettingInfo=userSettingDao.get(userName);
        // No stored settings for this user produces a fresh record with the username and a
        // wifi-only value of 0.
        if(userSettingInfo==null){
        	userSettingInfo=new UserSettingInfo();
        	userSettingInfo.setUsername(userName);
        	userSettingInfo.setWifiOnly(0);
        }
        context.bindService(new Intent(context, RssDownloadService.class), this, 0);
        // One listener handles both buttons and tells them apart by view identity.
        MClickListener clickListener=new MClickListener();
        btnNoContentAction.setOnClickListener(clickListener);
        btnCancle.setOnClickListener(clickListener);
	}
	
	private class MClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(v.equals(btnNoContentAction)){
				showDownloadSetting();
			}else if(v.equals(btnCancle)){
				// Any running download is stopped first, then the host activity is closed in
				// either case.
				if(downloadTaskManager!=null)
				{
					//中途停止
					downloadTaskManager.stop();
				}
				((Activity) context).finish();
			}
		}
		
	}
	private void showDownloadSetting() {
        Intent intent = new Intent(context, RssDownloadSettingsActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
    }
	@Override
	public void onDestroy() {
		// The service is stopped only when the manager reports a cancel; otherwise downloads go on
		// after this fragment is destroyed.
		if (downloadTaskManager != null && downloadTaskManager.isCanceled()) {
			context.stopService(new Intent(context,
					RssDownloadService.class));
		}
		L.i(TAG, "onDestroy");
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		L.i(TAG, "onResume");
		super.onResume();
		context.bindService(new Intent(context,
				RssDownloadService.class), this, 0);
	}
	
	@Override
	public void onPause() {
		// The listener is cleared before unbinding so service callbacks stop reaching this paused
		// fragment's views.
		if (binder != null) {
			binder.setDownloadListener(null);
		}
		context.unbindService(this);
		L.i(TAG, "onPause");
		super.onPause();
	}
	
	@Override
	public void onStart() {
		L.i(TAG, "onStart");
		super.onStart();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		L.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
	}
	
	private class MyRssDownloadListener implements RssDownloadService.RssDownloadListener{
		
		@Override
		public void onWifiOnlyDownload() {
			new AlertDialog.Builder(context)
			.setTitle(R.string.title_error)
			.setMessage(
					R.string.current_wifi_only_go_setting)
			.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(
								DialogInterface dialog,
								int which) {
							showDownloadSetting();
						}
					})
			.setNegativeButton(R.string.no, null)
			.create().show();
		}

		@Override
		public void onReadOfflineListChanged() {			
			if (downloadAdapter!=null) {
				downloadAdapter.notifyDataSetChanged();
			}
			// The maximum is 100 per item, so three items give a bar of 0 to 300.
			pbProcess.setMax(readOfflineList.size() * 100);
			tvDowningProcess.setText(String.format(
					"%d/%d" ,  downloadTaskManager.getIndex()+1 ,
					readOfflineList.size()));
			// An index of -1 means no item has started. Otherwise the last item finishes the run,
			// e.g. index 2 of a 3-item list.
			if (downloadTaskManager.getIndex() + 1 == readOfflineList
					.size() && downloadTaskManager.getIndex() != -1) {
				downloadDone();
			}
		}
		
		@Override
		public void onDownloadProgress(int index, String title, int progress) {
			if (downloadAdapter!=null) {
				downloadAdapter.notifyDataSetChanged();
			}
			pbProcess.setProgress(progress);
			// Below 100 the label names the item with a one-based counter, e.g. index 0 of 3 reads
			// (1/3). At 100 on the last item the label is cleared.
			if (progress != 100) {
				tvDowningName.setText("正在离线 " + title+String.format(
						"(%d/%d)", index + 1,
						readOfflineList.size()));
			} else if(index + 1 == readOfflineList
					.size()) {
				tvDowningName.setText("");
			}
			tvDowningProcess.setText(String.format(
					"%d/%d", index + 1,
					readOfflineList.size()));
		}
		
		@Override
		public void onDownloadDone() {
			downloadDone();
		}
		
		/**
		 * The activity closes only when at least one item was downloaded and the fragment is still
		 * attached; otherwise the screen stays open.
		 */
		public void downloadDone(){
			if (downloadTaskManager
					.getDownloadCount() > 0
					&& getActivity() != null) {
				((Activity) context).finish();
			}
		}
		
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		L.i(TAG, "onServiceConnected");
		// Assumes the service's onBind returns its RssDownloadBinder; any other binder type throws
		// ClassCastException here.
		binder = (RssDownloadService.RssDownloadBinder) service;
				
		if (binder != null) {
			// The list is refreshed before it is read, so the adapter starts from the service's
			// current entries.
			binder.refreshOfflineList();
			readOfflineList = binder.getReadOfflineList();
			downloadAdapter = new DownLoadAdapter(context, readOfflineList);
			lvReadOffline.setAdapter(downloadAdapter);
			downloadTaskManager = binder.getDownloadTaskManager();
			binder.setUserSettingInfo(userSettingInfo);
			binder.setDownloadListener(new MyRssDownloadListener());
			// The manager is reset and started only when idle, so reopening the screen
			// mid-download shows the running job instead of restarting it.
			if (downloadTaskManager != null
					&& !downloadTaskManager.isRunning()) {
				downloadTaskManager.init();
				downloadTaskManager.resetDownloadList();
				downloadTaskManager.start();
			}
			// An empty list swaps in the no-content view, whose button opens the download
			// settings.
			if (readOfflineList.size() <= 0 ) {	
				layoutContent.setVisibility(View.GONE);
				noDownLoadContent.setVisibility(View.VISIBLE);
				ivNoContentImg.setImageResource(R.drawable.iv_no_download_task);
				tvNoContentTitle.setText(R.string.no_download_task);
				tvNoContentDescrip.setText(R.string.no_download_task_tips);
				btnNoContentAction.setText(R.string.off_line_setting);
				btnNoContentAction.setVisibility(View.VISIBLE);
			} else {		
				layoutContent.setVisibility(View.VISIBLE);
				noDownLoadContent.setVisibility(View.GONE);
				pbProcess.setMax(readOfflineList.size() * 100);
				// Restores the accumulated progress, so a rebind during a download shows the bar
				// where it stands.
				pbProcess.setProgress(downloadTaskManager.getTotalItemProgress());
				tvDowningProcess.setText(String.format(
						"%d/%d",
						downloadTaskManager.getIndex() + 1,
						readOfflineList.size()));
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		L.i(TAG, "onServiceDisconnected");
		if (binder != null) {
			binder.setDownloadListener(null);
		}
	}
}
