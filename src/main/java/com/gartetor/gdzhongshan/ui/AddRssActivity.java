/*
 * Lets the user submit an RSS feed URL to the server under the category id from the launching
 * intent. It then stores the returned channel locally and tells RssCloudService about it. Clicking
 * add runs addRssUrl on a worker thread, which posts either a failure text or the raw JSON reply
 * to AddRssHandler. On the main thread the handler parses the reply into an RssChannelInfo and
 * calls addSubscription. That method either finds the channel already saved for the current school
 * and user, or runs AddSubscriptionTask and then tells the service binder; onAddRssStateChanged
 * toggles the button and progress bar around this sequence.
 */
package com.gartetor.gdzhongshan.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetor.ApplicationConfig;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.gdzhongshan.R;
import com.gartetor.gdzhongshan.WebInterfacesZS;
import com.gartetor.logic.AddSubscriptionTask;
import com.gartetor.logic.RssCloudService;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.school.SchoolDistrictActivity;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.ui.LoginActivity;
import com.gartetor.ui.RightFlingFinishActivity;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ProductConfig;
import com.gartetor.util.StringUtil;

import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：添加RSS页面
 */
public class AddRssActivity extends RightFlingFinishActivity implements ServiceConnection {

	public static final String		TAG				= AddRssActivity.class.getSimpleName();
	/**
	 * Request code for the login or school-selection screen that pleaseLoginFirst launches.
	 */
	public static final int			LOGIN_REQUEST_CODE	= 0x3e0;

	/**
	 * Created in onCreate, so it handles messages on the main thread; the worker thread only posts
	 * to it.
	 */
	private Handler				mHandler;
	private SqliteCollectionsDao	collectionsDao;
	/**
	 * Null until onServiceConnected runs; addSubscription skips the binder call while it is null.
	 */
	private RssCloudService.RssCloudBinder	rssCloudBinder;
	/**
	 * Category id from the intent extra cataId; when it is null or blank, every add attempt fails
	 * before any network call.
	 */
	private String					mCataId;

	// UI CONTROL
	private TextView				mTvTitle;
	private ImageView				mIvHome;
	private Button					mBtnBack, mBtnAdd;
	private ProgressBar				mPbLoading;
	private EditText				mEtRssUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_rss);

		mHandler = new AddRssHandler();
		mCataId = getIntent().getStringExtra("cataId");
		findViews();
		// Flags of 0 bind without auto-creating the service, so rssCloudBinder is set only if the
		// service is running.
		bindService(new Intent(this, RssCloudService.class), this, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the bindService call in onCreate.
		unbindService(this);
	}

	private void findViews() {
		findViewById(R.id.btnDone).setVisibility(View.GONE);
		mIvHome = (ImageView) findViewById(R.id.ivHome);
		mIvHome.setVisibility(View.VISIBLE);
        mIvHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each home mechanism is used only when its configured action is non-empty; both
                // may fire on one click.
                if(!StringUtil.isEmpty(ProductConfig.homeAction)) {
                    Intent home = new Intent(ProductConfig.homeAction);
                    // CLEAR_TOP with SINGLE_TOP returns to an existing home instance instead of
                    // stacking a new one.
                    home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    home.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(home);
                }

                if(!StringUtil.isEmpty(ProductConfig.homeBroadcastAction)) {
                    sendBroadcast(new Intent(ProductConfig.homeBroadcastAction));
                }
            }
        });
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mTvTitle.setText(R.string.add_rss_youself);
        mBtnBack = (Button) findViewById(R.id.btnBack);
		mBtnBack.setVisibility(View.VISIBLE);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		mPbLoading = (ProgressBar) findViewById(R.id.pbLoading);
		mEtRssUrl = (EditText) findViewById(R.id.etRssUrl);
		mBtnAdd = (Button) findViewById(R.id.btnAdd);
		mBtnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String rssUrl = mEtRssUrl.getText().toString();
				// Whitespace-only input is rejected, but a non-blank value is passed on untrimmed.
				if (rssUrl.trim().equals("")) {
					Toast.makeText(AddRssActivity.this, R.string.msg_rss_url_is_empty, Toast.LENGTH_SHORT).show();
				} else {
					addRssUrl(rssUrl);
				}
			}
		});
	}

	private void addRssUrl(final String rssUrl) {
		// Disables add and shows the spinner; only the ADD_RSS_FAILED and ADD_RSS_SUCCESS messages
		// restore the idle state.
		onAddRssStateChanged(1);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (mCataId == null || mCataId.trim().equals("")) {
						mHandler.obtainMessage(AddRssHandler.ADD_RSS_FAILED, getString(R.string.msg_add_rss_failed)).sendToTarget();
						return;
					}

					String tempRssUrl;
					if (!rssUrl.startsWith("http")) {
						tempRssUrl = "http://" + rssUrl;
					} else {
						tempRssUrl = rssUrl;
					}
					// The ADD_RSS template is filled with the category id first, then the UTF-8
					// URL-encoded feed address.
					String addRssUrl = String.format(Locale.getDefault(), WebInterfacesZS.ADD_RSS, mCataId, URLEncoder.encode(tempRssUrl, "UTF-8"));
					String result = NetUtil.getString(addRssUrl);
					if (result == null || result.trim().equals("")) {
						mHandler.obtainMessage(AddRssHandler.ADD_RSS_FAILED, getString(R.string.msg_add_rss_failed)).sendToTarget();
					} else {
						JSONObject joResult = new JSONObject(result);
						// A missing or zero result counts as failure, since optInt defaults to 0;
						// errorMsg falls back to the generic failure text.
						int state = joResult.optInt("result");
						if (state == 0) {
							String errorMsg = joResult.optString("errorMsg", getString(R.string.msg_add_rss_failed));
							mHandler.obtainMessage(AddRssHandler.ADD_RSS_FAILED, errorMsg).sendToTarget();
						} else {
							JSONObject joMsg = joResult.optJSONObject("msg");
							String uuid = joMsg.optString("uuid");
							if (joMsg == null || uuid == null || uuid.trim().equals("")) {
								mHandler.obtainMessage(AddRssHandler.ADD_RSS_FAILED, getString(R.string.msg_add_rss_failed)).sendToTarget();
							} else {
								// Only a reply with a non-blank msg.uuid goes on; the whole JSON
								// string is handed to the main thread to be parsed again there.
								mHandler.obtainMessage(AddRssHandler.ADD_SUBSCRIPTION, result).sendToTarget();
							}
						}
					}
				} catch (Exception e) {
					// Any exception, whether from encoding, the network or JSON, ends in the
					// generic failure message.
					e.printStackTrace();
					mHandler.obtainMessage(AddRssHandler.ADD_RSS_FAILED, getString(R.string.msg_add_rss_failed)).sendToTarget();
				}
			}
		}).start();
	}

	private void addSubscription(final RssChannelInfo channelInfo) {
		// The duplicate check passes the uuid, school id and username to exist; when it returns
		// true, success is reported without writing again.
		collectionsDao = SqliteCollectionsDao.getInstance(AddRssActivity.this.getApplicationContext());
		if (collectionsDao.exist(channelInfo.getUuid(), SaveLoginInfo.getSchoolId(getApplicationContext()),
				SaveLoginInfo.getUsername(getApplicationContext()))) {
			mHandler.obtainMessage(AddRssHandler.ADD_RSS_SUCCESS,
					AddRssActivity.this.getString(R.string.msg_add_rss_success)).sendToTarget();
		} else {
			AddSubscriptionTask task = new AddSubscriptionTask(AddRssActivity.this, collectionsDao);
			task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
				@Override
				public void onPostExecute(Object obj) {
					// The cloud service is told only if it is already bound; either way success is
					// posted and the home fragment removal is broadcast.
					if (rssCloudBinder != null) {
						rssCloudBinder.addSubscription(channelInfo.getCataId(), channelInfo.getUuid(), channelInfo.getChannel(), channelInfo
								.getResourceType());
					}
					mHandler.obtainMessage(AddRssHandler.ADD_RSS_SUCCESS,
							AddRssActivity.this.getString(R.string.msg_add_rss_success)).sendToTarget();
					Toast.makeText(AddRssActivity.this, R.string.msg_add_rss_success, Toast.LENGTH_SHORT).show();
					sendBroadcast(new Intent("action_br_remove_static_fragment").putExtra("tag", "home"));
				}
			});
			task.executeSync(channelInfo);
		}
	}

	/**
	 * State 1 means busy: the button is unclickable and the spinner shown; any other value
	 * restores the idle state.
	 */
	private void onAddRssStateChanged(int state) {
		if (state == 1) {
			mBtnAdd.setClickable(false);
			mPbLoading.setVisibility(View.VISIBLE);
		} else {
			mBtnAdd.setClickable(true);
			mPbLoading.setVisibility(View.GONE);
		}
	}

	/**
	 * Always returns a non-null object; if parsing fails or msg is absent, its fields keep their
	 * defaults, and resource type 17 is set only when msg exists.
	 */
	private RssChannelInfo parserChannelInfo(String jsonStr) {
		RssChannelInfo channelInfo = new RssChannelInfo();
		try {
			JSONObject jobj = new JSONObject(jsonStr);
			if (jobj != null) {
				JSONObject jmsg = jobj.optJSONObject("msg");
				if (jmsg != null) {
					channelInfo.setResourceType(17);
					channelInfo.setCataName(jmsg.optString("cataName"));
					channelInfo.setCataId(jmsg.optString("cataid"));
					channelInfo.setChannel(jmsg.optString("name"));
					channelInfo.setUuid(jmsg.optString("uuid"));
					channelInfo.setUrl(jmsg.optString("url"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return channelInfo;
	}

	@SuppressLint("HandlerLeak")
	private class AddRssHandler extends Handler {
		public static final int	ADD_SUBSCRIPTION	= 3;
		public static final int	ADD_RSS_FAILED		= 1;
		public static final int	ADD_RSS_SUCCESS		= 2;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ADD_RSS_FAILED:
				onAddRssStateChanged(0);
				String msgStr = (String) msg.obj;
				// A null text only resets the busy state, without a toast.
				if (msgStr != null) {
					Toast.makeText(AddRssActivity.this, msgStr, Toast.LENGTH_SHORT).show();
				}
				break;
			case ADD_RSS_SUCCESS:
				onAddRssStateChanged(0);
				break;
			case ADD_SUBSCRIPTION:
				String result = (String) msg.obj;
				RssChannelInfo channelInfo = parserChannelInfo(result);
				addSubscription(channelInfo);
				break;
			default:
				break;
			}
		}
	}

	// 登录业务处理
	public boolean pleaseLoginFirst() {
		// 判断是否已经加载的用户信息
		if (SaveLoginInfo.getMode(this) == SaveLoginInfo.UNLOGIN) {
			// Shows a confirm dialog and returns false at once without waiting for the answer;
			// returns true only when the mode is not UNLOGIN.
			new AlertDialog.Builder(this).setTitle(R.string.please_login).setMessage(R.string.please_login_msg)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						// 当确定登录，跳转到登录或选择学校界面
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							Intent intent = new Intent();
							// A configured action takes priority; otherwise a school id of -1 goes
							// to school selection first, and any other id goes to login.
							if (ApplicationConfig.SelectSchoolOrLogin != null) {
								intent.setAction(ApplicationConfig.SelectSchoolOrLogin);
							} else {
								if (SaveLoginInfo.getSchoolId(AddRssActivity.this) == -1) {
									intent.setClass(AddRssActivity.this, SchoolDistrictActivity.class);
								} else {
									intent.setClass(AddRssActivity.this, LoginActivity.class);
								}
							}
							AddRssActivity.this.startActivityForResult(intent, LOGIN_REQUEST_CODE);
							AddRssActivity.this.overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
						}
					}).setNegativeButton(R.string.no, null).create().show();
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Placed in finish so that each close going through finish uses these exit animations.
		AddRssActivity.this.overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The cast requires the bound service to return an RssCloudBinder from onBind.
		rssCloudBinder = (RssCloudService.RssCloudBinder) service;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}
}
