package com.gartetor.gdzhongshan.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.elnoren.core.DefaultFragment;
import com.elnoren.core.DefaultFragmentActivity;
import com.gartetor.BaseRoboApplication;
import com.gartetor.GarteTorRoboApplication;
import com.gartetor.WebInterfaces;
import com.gartetor.gdzhongshan.R;
import com.gartetor.gdzhongshan.abs.OnBackPressedInterface;
import com.gartetor.gdzhongshan.widget.RadioButtonExt;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.ui.SubscriptionFragment;
import com.gartetor.ui.contentcenter.ContentCenterResourceFragment;
import com.gartetor.util.NetUtil;

import org.json.JSONObject;

/**
 * The main screen: a tab bar at the bottom (home, search, personal centre) over the fragment of the
 * chosen tab. The fragments of the tabs are kept (hidden) while another tab is shown; a fragment
 * broadcasts ACTION_BR_REMOVE_STATIC_FRAGMENT with a tab's tag to have that tab's fragment made anew.
 * The home grid's "+" (ACTION_BR_FORWARD_CONTENT_CENTER) shows the content centre in place of the tabs.
 */
public class MainActivity extends DefaultFragmentActivity implements View.OnClickListener {

	public static final String ACTION_BR_REMOVE_STATIC_FRAGMENT = "action_br_remove_static_fragment";
	public static final String ACTION_BR_SWITCH_TO_HOME = "action_br_switch_to_home";
	public static final String ACTION_BR_REFERSH_UNREAD_MSG_HINT = "action_br_refersh_unread_msg_hint";
	public static final String ACTION_BR_FORWARD_CONTENT_CENTER = "action_br_forward_ContentCenterResourceFragment";

	public static final String TAG_HOME = "home";
	public static final String TAG_SEARCH = "search";
	public static final String TAG_PERSONAL_CENTER = "personal_center";
	public static final String TAG_CONTENT_CENTER = "subscription";
	private static final String[] TAGS = { TAG_HOME, TAG_SEARCH, TAG_PERSONAL_CENTER, TAG_CONTENT_CENTER };
	private static final String KEY_CURRENT_TAG = "currentTag";

	private RadioButtonExt rbHome, rbSearch, rbPersonalCenter;
	private String currentTag;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_BR_REMOVE_STATIC_FRAGMENT.equals(intent.getAction())) {
				removeStaticFragment(intent.getStringExtra("tag"));
			} else if (ACTION_BR_SWITCH_TO_HOME.equals(intent.getAction())) {
				showTab(TAG_HOME);
			} else if (ACTION_BR_FORWARD_CONTENT_CENTER.equals(intent.getAction())) {
				showTab(TAG_CONTENT_CENTER);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_zs);

		int normalColor = getResources().getColor(R.color.tab_text_normal);
		int checkedColor = getResources().getColor(R.color.tab_text_checked);
		rbHome = (RadioButtonExt) findViewById(R.id.rbHome);
		rbHome.initRadioButton(R.drawable.tab_home_normal, R.drawable.tab_home_checked, normalColor, checkedColor,
				R.string.tab_home);
		rbSearch = (RadioButtonExt) findViewById(R.id.rbSearch);
		rbSearch.initRadioButton(R.drawable.tab_search_normal, R.drawable.tab_search_checked, normalColor,
				checkedColor, R.string.tab_search);
		rbPersonalCenter = (RadioButtonExt) findViewById(R.id.rbPersonalCenter);
		rbPersonalCenter.initRadioButton(R.drawable.tab_personal_center_normal, R.drawable.tab_personal_center_checked,
				normalColor, checkedColor, R.string.tab_personal_center);
		rbHome.setOnClickListener(this);
		rbSearch.setOnClickListener(this);
		rbPersonalCenter.setOnClickListener(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_BR_REMOVE_STATIC_FRAGMENT);
		filter.addAction(ACTION_BR_SWITCH_TO_HOME);
		filter.addAction(ACTION_BR_FORWARD_CONTENT_CENTER);
		registerReceiver(mReceiver, filter);

		showTab(savedInstanceState == null ? TAG_HOME : savedInstanceState.getString(KEY_CURRENT_TAG, TAG_HOME));
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadUnreadMsgHint();
		loadUnreadMsgCount();
	}

	/** Asks the message centre how many of its messages this device and user have not read, then shows the hint. */
	private void loadUnreadMsgCount() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int areaId = SaveLoginInfo.getAreaId(MainActivity.this);
				int schoolId = SaveLoginInfo.getSchoolId(MainActivity.this);
				String uid = SaveLoginInfo.getUid(MainActivity.this);
				try {
					long firstLaunchTime = ((GarteTorRoboApplication) getApplication()).getFirstLaunchTime();
					String url = String.format(WebInterfaces.MESSAGE_CENTER_UNREAD_MSG_COUNT, BaseRoboApplication.UNIQUE_ID,
							firstLaunchTime, areaId <= 0 ? "" : String.valueOf(areaId),
							schoolId <= 0 ? "" : String.valueOf(schoolId), uid == null ? "" : uid);
					JSONObject answer = new JSONObject(NetUtil.getString(url));
					if (firstLaunchTime > 0 && answer.optInt("result") == 1) {
						SaveLoginInfo.saveMessageCenterUnReadCount(MainActivity.this, answer.optInt("msg"));
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loadUnreadMsgHint();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CURRENT_TAG, currentTag);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == rbHome) {
			showTab(TAG_HOME);
		} else if (v == rbSearch) {
			showTab(TAG_SEARCH);
		} else if (v == rbPersonalCenter) {
			showTab(TAG_PERSONAL_CENTER);
		}
	}

	/**
	 * Shows the fragment of the tab (made when it is not there yet) and hides the others.
	 */
	public void showTab(String tag) {
		if (TAG_CONTENT_CENTER.equals(currentTag) && !TAG_CONTENT_CENTER.equals(tag)) {
			removeStaticFragment(TAG_HOME); // the home grid is made anew with what the content centre added
		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (String t : TAGS) {
			Fragment f = fm.findFragmentByTag(t);
			if (f != null && !t.equals(tag)) {
				ft.hide(f);
			}
		}
		Fragment fragment = fm.findFragmentByTag(tag);
		if (fragment == null) {
			ft.add(R.id.flContainer, newTabFragment(tag), tag);
		} else {
			ft.show(fragment);
		}
		ft.commitAllowingStateLoss();
		currentTag = tag;
		rbHome.setChecked(TAG_HOME.equals(tag));
		rbSearch.setChecked(TAG_SEARCH.equals(tag));
		rbPersonalCenter.setChecked(TAG_PERSONAL_CENTER.equals(tag));
	}

	private Fragment newTabFragment(String tag) {
		if (TAG_SEARCH.equals(tag)) {
			return SearchFragment.newInstance();
		} else if (TAG_PERSONAL_CENTER.equals(tag)) {
			return PersonalCenterFragment2.newInstance();
		} else if (TAG_CONTENT_CENTER.equals(tag)) {
			return ContentCenterResourceFragment.newInstance();
		}
		return MainFragment.newInstance();
	}

	/**
	 * Drops the kept fragment of the tab, so that it is made anew when shown (at once when it is
	 * the tab shown now).
	 */
	private void removeStaticFragment(String tag) {
		if (tag == null) {
			return;
		}
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentByTag(tag);
		if (fragment != null) {
			fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
			fm.executePendingTransactions();
			if (tag.equals(currentTag)) {
				showTab(tag);
			}
		}
	}

	private Fragment getCurrentFragment() {
		return currentTag == null ? null : getSupportFragmentManager().findFragmentByTag(currentTag);
	}

	/**
	 * Shows the number of unread messages (message centre and feedback) on the personal centre tab
	 * and tells the personal centre to refresh its hints.
	 */
	public void loadUnreadMsgHint() {
		int count = SaveLoginInfo.getMessageCenterUnReadCount(this) + SaveLoginInfo.getFeedbackUnReadCount(this);
		if (count > 0) {
			rbPersonalCenter.setBtnHintText(String.valueOf(Math.min(count, 99)));
			rbPersonalCenter.setBtnHintVisibility(View.VISIBLE);
		} else {
			rbPersonalCenter.setBtnHintVisibility(View.GONE);
		}
		sendBroadcast(new Intent(ACTION_BR_REFERSH_UNREAD_MSG_HINT));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// results of activities the fragments started through this activity go to the fragment shown
		if ((requestCode >> 16) == 0) {
			Fragment fragment = getCurrentFragment();
			if (fragment != null) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onBackPressed() {
		Fragment fragment = getCurrentFragment();
		if (fragment instanceof DefaultFragment && ((DefaultFragment) fragment).canGoBack()) {
			((DefaultFragment) fragment).onBackPressed();
		} else if (fragment instanceof ContentCenterResourceFragment
				&& ((ContentCenterResourceFragment) fragment).backPressed()) {
			return;
		} else if (fragment instanceof OnBackPressedInterface && ((OnBackPressedInterface) fragment).onBackPressed()) {
			return;
		} else if (!TAG_HOME.equals(currentTag)) {
			showTab(TAG_HOME);
		} else if (fragment instanceof SubscriptionFragment) {
			((SubscriptionFragment) fragment).sureToExit();
		} else {
			super.onBackPressed();
		}
	}
}
