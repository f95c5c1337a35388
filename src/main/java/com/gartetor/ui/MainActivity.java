/*
 * Shows the subscriptions fragment beside a menu list that toggle shows and hides. Menu taps open
 * the favorites, message center or feedback screens, or load borrowing links in the background and
 * hand them to MainHandler as a returned result. Activity results go first to MainHandler and,
 * when it does not take them, to the subscriptions fragment; the back key closes the menu, then
 * lets the fragment handle it, and otherwise asks the fragment to confirm exit.
 */
package com.gartetor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elnoren.core.DefaultFragmentActivity;
import com.gartetor.WebInterfaces;
import com.gartetor.document.PersonalCenterInfo;
import com.gartetor.messagecenter.MessageCenterActivity;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.task.RunInBackgroundTask;
import com.gartetor.ui.settings.FeedbackActivity;
import com.gartetor.ui.settings.RssFavoriteActivity;
import com.gartetor.util.JsonParser;
import com.gartetor.util.ToastManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.superlib.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The main screen of the Superlib build: the subscriptions grid, with a menu at its side that
 * toggle() opens and closes. Links from outside (shares) and the results of the screens started
 * from here go through MainHandler.
 */
public class MainActivity extends DefaultFragmentActivity implements AdapterView.OnItemClickListener {

	/**
	 * Lets the fragment added earlier be found again after the activity is recreated, so no second
	 * copy is added.
	 */
	private static final String TAG_SUBSCRIPTION = "subscription";

	private SlidingMenu slidingMenu;
	private ListView lvMenu;
	private MenuAdapter menuAdapter;
	private SubscriptionFragment subscriptionFragment;
	private MainHandler mainHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		slidingMenu = (SlidingMenu) findViewById(R.id.slidingMenu);
		lvMenu = (ListView) findViewById(R.id.lvMenu);
		// Copied into an ArrayList because Arrays.asList returns a fixed-size list.
		List<String> menuItems = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.menu_list)));
		menuAdapter = new MenuAdapter(this, menuItems);
		lvMenu.setAdapter(menuAdapter);
		lvMenu.setOnItemClickListener(this);

		// After recreation the fragment manager has restored the fragment under this tag; only
		// when none is found is a new one created and added.
		subscriptionFragment = (SubscriptionFragment) getSupportFragmentManager().findFragmentByTag(TAG_SUBSCRIPTION);
		if (subscriptionFragment == null) {
			subscriptionFragment = SubscriptionFragment.getInstance();
			getSupportFragmentManager().beginTransaction().add(R.id.flContent, subscriptionFragment, TAG_SUBSCRIPTION)
					.commit();
		}
		// Set on every creation, whether the fragment was found or newly added.
		subscriptionFragment.setSlidingMenu(slidingMenu);

		mainHandler = new MainHandler(this);
		mainHandler.getIntentData();
	}

	/**
	 * Opens the menu when it is closed, closes it when it is open.
	 */
	public void toggle() {
		if (lvMenu.getVisibility() == View.VISIBLE) {
			lvMenu.setVisibility(View.GONE);
		} else {
			// The adapter redraws its rows each time the menu is shown.
			menuAdapter.notifyDataSetChanged();
			lvMenu.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Items are matched by their text against string resources, so entries of menu_list must
		// equal these strings exactly; an unmatched item only closes the menu.
		String item = (String) parent.getItemAtPosition(position);
		toggle();
		Intent intent = null;
		if (getString(R.string.setting_my_favorites).equals(item)) {
			intent = new Intent(this, RssFavoriteActivity.class);
		} else if (getString(R.string.setting_message_center).equals(item)) {
			intent = new Intent(this, MessageCenterActivity.class);
		} else if (getString(R.string.setting_feedback).equals(item)) {
			intent = new Intent(this, FeedbackActivity.class);
		} else if (getString(R.string.setting_borrow_info).equals(item)) {
			// No intent is built for this item; the loaded links go to MainHandler instead.
			loadBorrowingInformation();
		}
		if (intent != null) {
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
		}
	}

	/**
	 * Loads the library's borrowing-information links; one link opens at once, several are listed
	 * (MainHandler routes the result as it routes that of a loading screen).
	 */
	private void loadBorrowingInformation() {
		// Filled by the callback on a pool thread and read in onPostExecute on the main thread,
		// after that work has ended.
		final ArrayList<PersonalCenterInfo> links = new ArrayList<PersonalCenterInfo>();
		RunInBackgroundTask task = new RunInBackgroundTask();
		task.setRunCallBack(new RunInBackgroundTask.RunCallBack() {
			@Override
			public void run() {
				JsonParser.getPersonalCenterUrl(WebInterfaces.PERSONAL_CENTER_URL, links);
			}
		});
		task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
			@Override
			public void onPostExecute(Object result) {
				// The activity may be closing by the time the links arrive; then nothing is shown.
				if (isFinishing()) {
					return;
				}
				if (links.isEmpty()) {
					ToastManager.showTextToast(MainActivity.this, R.string.loading_failed);
				} else if (links.size() == 1) {
					Intent data = new Intent();
					data.putExtra("url", links.get(0).getOpaclendurl());
					data.putExtra("title", links.get(0).getShowName());
					mainHandler.onActivityResult(MainHandler.LOADING_BORROWING_INFORMATION, 1, data);
				} else {
					Intent data = new Intent();
					data.putParcelableArrayListExtra("pcInfo", links);
					mainHandler.onActivityResult(MainHandler.LOADING_BORROWING_INFORMATION, 2, data);
				}
			}
		});
		task.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The support library puts a fragment's index in the bits above the low 16 of its request
		// codes, so only activity-level codes are routed here: 0x10005 >> 16 is 1 and is skipped,
		// 5 >> 16 is 0 and is handled. The fragment sees a result only when MainHandler returns
		// false.
		if ((requestCode >> 16) == 0 && !mainHandler.onActivityResult(requestCode, resultCode, data)) {
			// scanning and logging in were started by the subscriptions fragment through this activity
			subscriptionFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// An open menu is closed first; with it closed the fragment gets the key, and only if it
		// does not handle it is exit confirmed.
		if (lvMenu.getVisibility() == View.VISIBLE) {
			toggle();
		} else if (!subscriptionFragment.onBackPressed()) {
			subscriptionFragment.sureToExit();
		}
	}
}
