/*
 * Shows one row per platform in the order of PLATFORMS, built from the saved account names.
 * Tapping a row either starts the weibo sign-in or asks the user to confirm unbinding. After each
 * change the preference is written, a stat event is logged and the rows are rebuilt.
 */
package com.gartetor.weibo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.core.DefaultActivity;
import com.gartetor.util.StatWrapper;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.superlib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The weibo accounts bound for sharing (Sina and Tencent weibo): shows whether each is bound, binds
 * an unbound one by the weibo sign-in and unbinds a bound one. A binding is the account name kept under
 * the platform's key in the preferences "weibo_accounts".
 */
public class WeiboManagerActivity extends DefaultActivity implements AdapterView.OnItemClickListener {

	public static final String PREFERENCES = "weibo_accounts";
	public static final String SINA = "sina";
	public static final String TENCENT = "tencent";
	/**
	 * The rows follow this array's order, so a clicked position indexes it directly.
	 */
	private static final String[] PLATFORMS = { SINA, TENCENT };

	private SharedPreferences accounts;
	/**
	 * Backing list of the adapter; it is refilled in place so the adapter keeps the same list
	 * object.
	 */
	private final List<String> rows = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weibo_manager);
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		accounts = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
		ListView lvAccounts = (ListView) findViewById(R.id.lvAccounts);
		lvAccounts.setAdapter(adapter);
		lvAccounts.setOnItemClickListener(this);
		showAccounts();
	}

	private String platformName(String platform) {
		// Any platform other than SINA is shown with the Tencent name.
		return getString(SINA.equals(platform) ? R.string.weibo_sina : R.string.weibo_tencent);
	}

	/**
	 * Each platform gives one "name: account" row, with the not-bound text shown when its
	 * preference key is absent.
	 */
	private void showAccounts() {
		rows.clear();
		for (String platform : PLATFORMS) {
			String account = accounts.getString(platform, null);
			rows.add(platformName(platform) + ": "
					+ (account == null ? getString(R.string.weibo_not_bound) : account));
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final String platform = PLATFORMS[position];
		// An absent key means unbound, so the tap starts sign-in; a present key leads to the
		// unbind dialog.
		if (accounts.getString(platform, null) == null) {
			WeiboAuth.authorize(this, platform, new WeiboAuth.AuthListener() {
				@Override
				public void onComplete(String account) {
					// commit writes before returning, and the rows are rebuilt from the
					// preferences right after.
					accounts.edit().putString(platform, account).commit();
					if (SINA.equals(platform)) {
						StatWrapper.onBindSinaWeibo(WeiboManagerActivity.this);
					} else {
						StatWrapper.onBindTencentWeibo(WeiboManagerActivity.this);
					}
					showAccounts();
				}

				// Cancelling the sign-in leaves the preferences and the rows unchanged.
				@Override
				public void onCancel() {
				}
			});
			// Returning here keeps a sign-in that has just started from also opening the unbind
			// dialog.
			return;
		}
		// Only the yes button removes the key; no just closes the dialog.
		new AlertDialog.Builder(this).setMessage(getString(R.string.weibo_sure_to_unbind, platformName(platform)))
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						accounts.edit().remove(platform).commit();
						if (SINA.equals(platform)) {
							StatWrapper.onUnbindSinaWeibo(WeiboManagerActivity.this);
						} else {
							StatWrapper.onUnbindTencentWeibo(WeiboManagerActivity.this);
						}
						showAccounts();
					}
				}).setNegativeButton(R.string.no, null).show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Pairs the back navigation with a slide-out-to-bottom exit animation.
		overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
	}
}
