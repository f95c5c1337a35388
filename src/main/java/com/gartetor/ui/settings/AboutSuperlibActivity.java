/*
 * Shows the app's about screen and runs an on-demand update check. injectView wires the buttons
 * and contact rows according to ApplicationConfig flags, and onClick sends each tap to calling,
 * emailing, sharing, the update check or closing. The update check runs its network call on a
 * worker thread. It reports start and finish through updateVersionHandler, which sets isStarted
 * and then calls updateVersion on the handler's thread. updateVersion compares the fetched
 * Global.verName with the installed version name. A right fling anywhere on the screen closes the
 * activity through the gesture detector fed by dispatchTouchEvent.
 */
package com.gartetor.ui.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.gartetor.util.StringUtil;
import com.elnoren.other.document.Global;
import com.elnoren.other.util.ConstantModule;
import com.elnoren.share.document.ShareBean;
import com.elnoren.share.util.ShareUtil;
import com.gartetor.ApplicationConfig;
import com.gartetor.WebInterfaces;
import com.gartetor.dao.RssSharedData;
import com.gartetor.util.AnimationHelper;
import com.gartetor.util.JsonParser;
import com.gartetor.util.L;
import com.gartetor.util.MyGestureListener;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.ToastManager;
import com.superlib.R;

public class AboutSuperlibActivity extends DefaultActivity implements View.OnClickListener {
	
	private static final String TAG = AboutSuperlibActivity.class.getSimpleName();
	
	private static final int UPDATE_VERSION_START = 0;
	private static final int UPDATE_VERSION_FINISH = 1;

	/**
	 * Holds this activity so that the click listeners and the handler can show toasts.
	 */
	private Context context;

	/**
	 * Set in onPause and cleared in onResume, so a version check that finishes while the screen is
	 * hidden produces no toast or dialog.
	 */
	private boolean isPaused;
	
	private TextView mTvContent;
	private TextView tvVersion;
	
	/**
	 * True from the START message to the FINISH message, so that repeated taps on the check button
	 * show a "checking" toast instead of starting a second thread.
	 */
	private boolean isStarted = false;
	
	private GestureDetector gestureDetector;
	
	/**
	 * Created with the no-argument Handler constructor while the activity is built on the main
	 * thread, so both messages run there and updateVersion can touch views and dialogs.
	 */
	private Handler updateVersionHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_VERSION_START:
				isStarted = true;
				break;
				
			case UPDATE_VERSION_FINISH:
				isStarted = false;
				updateVersion();
				break;
			}
		};	
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.setting_about);
		injectView();
		
		setGestureDetector();
	}
	
	/**
	 * The check-update button gets its listener only when ApplicationConfig.isUpdateVersion is
	 * set, so btnCheckUpdate can reach onClick only in that case. The email row gets its listener
	 * even when it is hidden.
	 */
	private void injectView() {
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("关于我们");
		findViewById(R.id.btnDone).setVisibility(View.GONE);
		if (ApplicationConfig.isUpdateVersion) {
			Button btnCheckVersion = (Button) findViewById(R.id.btnCheckUpdate);
			btnCheckVersion.setVisibility(View.VISIBLE);
			btnCheckVersion.setOnClickListener(this);	
		}
		
		mTvContent = (TextView) findViewById(R.id.tvContent);
		
		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		
		tvVersion = (TextView) findViewById(R.id.tvVersion);
	    // The version label shows Global.localVerName, while updateVersion compares against the
	    // installed package's versionName from getLocalVersion.
	    tvVersion.setText(getString(R.string.showversion, Global.localVerName));

	    View contactUsPhone = findViewById(R.id.contactUsPhone);
	    contactUsPhone.setOnClickListener(this);
	    
	    View contactUsEmail = findViewById(R.id.contactUsEmail);
	    contactUsEmail.setOnClickListener(this);
	    if (!ApplicationConfig.isVisibleContactUsEmail) {
	    	contactUsEmail.setVisibility(View.GONE);
	    }
	    
	    if (ApplicationConfig.isVisibleContactUsWeibo) {
	    	findViewById(R.id.ivSina).setOnClickListener(this);
		    findViewById(R.id.ivTencent).setOnClickListener(this);
	    } else {
	    	findViewById(R.id.contactUsShare).setVisibility(View.GONE);
	    }
	    
	    if (ApplicationConfig.isVisibleContactUsAddress) {
	    	findViewById(R.id.contactUsAddress).setVisibility(View.VISIBLE);
	    } else {
	    	findViewById(R.id.contactUsAddress).setVisibility(View.GONE);
	    }
	}
	
	/**
	 * An empty Global.verName means the fetch produced no version, so the user sees
	 * Global.updateInfo if it holds text, or otherwise the no-network message. The ignored version
	 * name appears only in the log line and does not affect which branch runs.
	 */
	private void updateVersion() {
		if (isPaused) {
			return;
		}
		
		String localVersion = getLocalVersion();
		if (StringUtil.isEmpty(Global.verName)) {
			if(StringUtil.isEmpty(Global.updateInfo)) {
				ToastManager.showTextToast(context, R.string.no_network);
			} else {
				ToastManager.showTextToast(context, Global.updateInfo);
			}
		} else {
			L.i(TAG, "version local:" + localVersion + ", remote:" + Global.verName + ", ignore:" + RssSharedData.getIgnoreVersionName(context));
			// Versions that are equal, or where the remote is not larger, both end in the same "no
			// need to update" toast. The dialog appears only when isRemoteVerLargerThanLocal
			// returns true.
			if(Global.verName.equals(localVersion)) {
				ToastManager.showTextToast(context, R.string.no_need_to_update);
			} else if(isRemoteVerLargerThanLocal(localVersion)) {
				showUpdateVersionDialog();
			} else {
				ToastManager.showTextToast(context, R.string.no_need_to_update);
			}
		}
	}
	
	/**
	 * The positive button opens Global.downloadUrl with ACTION_VIEW. The neutral button saves
	 * Global.verName as the ignored version, and the negative button only dismisses the dialog.
	 */
	private void showUpdateVersionDialog() {
		String updateInfo = new StringBuilder()
		.append(getString(R.string.update_tip1))
		.append(Global.verName)
		.append("\n\n")
		.append(getString(R.string.update_tip2))
		.append("\n")
		.append(Global.updateInfo)
		.toString();
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.update_title)).setMessage(updateInfo).setPositiveButton(getString(R.string.update_ok), 
				new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				Intent updateIntent = new Intent();
				updateIntent.setAction(Intent.ACTION_VIEW);
				updateIntent.setData(Uri.parse(Global.downloadUrl));
				startActivity(updateIntent);
			}
		}).setNegativeButton(getString(R.string.update_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setNeutralButton(getString(R.string.update_ignore), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				RssSharedData.saveIgnoreVersionName(AboutSuperlibActivity.this, Global.verName);
				dialog.dismiss();
			}
		});
		alert.create().show();
	}

	/**
	 * Compares the dot-separated parts as integers, so "2.10" counts as larger than "2.9". When
	 * every shared part is equal, the version with more parts is larger: for example, remote
	 * "2.1.3" against local "2.1" matches on two parts, leaves index at -1 and returns true. A
	 * part that is not a number makes Integer.parseInt throw NumberFormatException, which is not
	 * caught here.
	 */
	private boolean isRemoteVerLargerThanLocal(String localVersion) {
		boolean isLarger = false;
		
		String[] localNums  = localVersion.split("\\.");
		String[] remoteServiceNums = Global.verName.split("\\.");
		
		//验证前n个数字是否相等
		int length = Math.min(remoteServiceNums.length, localNums.length);
		int index = -1;
		// The loop stops at the first part that differs, and index records that a decision was
		// made so that the length rule below is skipped.
		for (int i = 0; i < length; i++) {
			if (Integer.parseInt(remoteServiceNums[i]) > Integer.parseInt(localNums[i])) {
				index = i;
				isLarger = true;
				break;
			} else if (Integer.parseInt(remoteServiceNums[i]) < Integer.parseInt(localNums[i])) {
				index = i;
				isLarger = false;
				break;
			}
		}
		
		//如果前n个数字全部相等，且远程的数字比本地多，则远程的版本号较大
		if (index == -1) {
			if (remoteServiceNums.length > localNums.length) {
				isLarger = true;
			} else {
				isLarger = false;
			}
		}
		
		return isLarger;
	}
	
	/**
	 * 获取当前应用安装包的版本号
	 */
	private String getLocalVersion() {
		// Keeps only the text before the first space of versionName, so "3.2 beta" becomes "3.2".
		// If the package lookup throws, the method returns "". Splitting "" on "." gives [""], so
		// isRemoteVerLargerThanLocal would then fail to parse it.
		String localVersion = "";
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			localVersion = packageInfo.versionName;
			localVersion = localVersion.split(" ")[0];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return localVersion;
	}
	
	protected void onPause() {
		super.onPause();
		isPaused = true;
	};
	
	protected void onResume() {
		super.onResume();
		isPaused = false;
	};
	
	/**
	 * Clears Global.updateInfo and Global.verName before the fetch, so a fetch that fills neither
	 * reaches updateVersion as an empty result instead of reusing an older one.
	 */
	private void startCheckVersionThread() {
		if(!isStarted) {
			new Thread() {
				public void run() {
					updateVersionHandler.obtainMessage(UPDATE_VERSION_START).sendToTarget();
					Global.updateInfo = "";
					Global.verName = "";
					JsonParser.getUpdateVersion(String.format(WebInterfaces.UPDATE_VERSION_URL, ConstantModule.packageName));
					updateVersionHandler.obtainMessage(UPDATE_VERSION_FINISH).sendToTarget();									
				};
			}.start();
		} else {
			ToastManager.showTextToast(context, R.string.checking_version);
		}
	}
	
	private void setGestureDetector() {
		gestureDetector = new GestureDetector(this, 
				new MyGestureListener(this) {
					@Override
					public void onFling2RightDetected() {
						AnimationHelper.finishWithAnimation(AboutSuperlibActivity.this);				
					}					
			});
	}
	
	/**
	 * Every touch passes through the gesture detector first and then goes on to normal dispatch,
	 * so a fling is detected even over buttons while taps still reach them.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(gestureDetector != null) {
			gestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	};
	
	/**
	 * Finishes the activity, sets the exit animation with overridePendingTransition, and then lets
	 * the superclass run its own back handling.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Uses R.string.contact_us_phone_call when it has text and falls back to contact_us_phone.
		// ACTION_CALL dials directly, so any exception, such as one caused by a missing call
		// permission, ends in the permission-denied toast, and the call statistic is recorded only
		// after startActivity succeeds.
		if (id == R.id.contactUsPhone) {
			try {
				String url = getString(R.string.contact_us_phone_call);
				if (StringUtil.isEmpty(url)) {
					url = getString(R.string.contact_us_phone);
				}
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + url));
				startActivity(intent);
				StatWrapper.onCallUs(AboutSuperlibActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
				ToastManager.showTextToast(context, R.string.message_phone_permission_denied);
			}
		} else if (id == R.id.contactUsEmail) {
			// ACTION_SENDTO with a mailto: URI is wrapped in a chooser, so the user picks among
			// the installed apps that can send mail.
			Uri uri = Uri.parse("mailto:"+getString(R.string.contact_us_email));
			Intent it = new Intent(Intent.ACTION_SENDTO);
			it.setData(uri);
			startActivity(Intent.createChooser(it, getResources().getString(R.string.send_email)));
			StatWrapper.onEmailUs(AboutSuperlibActivity.this);
		} else if (id == R.id.ivSina) {
			// Both share icons send the same text from getShareBean and differ only in the
			// platform code passed to ShareUtil.
			ShareBean shareBean = getShareBean();
			shareBean.setPlatform(1);
			ShareUtil.shareByShareBean(context, shareBean);
		} else if (id == R.id.ivTencent) {
			ShareBean shareBean = getShareBean();
			shareBean.setPlatform(2);
			ShareUtil.shareByShareBean(context, shareBean);
		} else if (id == R.id.btnCheckUpdate) {
			startCheckVersionThread();
			StatWrapper.onCheckUpdate(context);
		} else if (id == R.id.btnBack) {
			onBackPressed();
		}
	}
	
	public ShareBean getShareBean() {
		ShareBean shareBean = new ShareBean();
		shareBean.setContent(new StringBuilder().append(getString(R.string.contact_us_weibo_detail)).append(" ").toString());
		return shareBean;
	}
	
}
