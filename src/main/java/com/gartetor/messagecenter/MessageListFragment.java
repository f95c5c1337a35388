/*
 * Shows the messages of one category, first from the local database and then from a paged HTTP
 * API, and lets the user open, select and delete them. onActivityCreated reads the "category"
 * argument and wires the views, then either shows the login prompt or starts loading; onResume
 * repeats that check. Network calls run on plain background threads and post their outcome to
 * MessageListHandler, which caches new items in MessageCenterDao, merges pages into mMessageList
 * (the list the adapter displays) and switches pull-to-refresh and load-more on or off. Each
 * category's last successful refresh time is kept in SharedPreferences.
 */
package com.gartetor.messagecenter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetor.ApplicationConfig;
import com.gartetor.GarteTorRoboApplication;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.school.SchoolDistrictActivity;
import com.gartetor.ui.LoginActivity;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StringUtil;
import com.gartetor.widget.ExtListView;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.superlib.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListFragment extends AbsMessageListFragment {
	public static final String TAG = MessageListFragment.class.getSimpleName();
	/**
	 * Key prefix; saveRefreshTime and getLastRefreshTime append "_category_id_" and the category
	 * id, so each category keeps its own refresh time.
	 */
	public static final String SP_KEY_LAST_REFRESH_TIME = "message_center_last_refresh_time";
	/**
	 * Sent as pageSize in the list URL; onLoadMore also divides the current list size by it to
	 * pick the next page.
	 */
	private static final int MSG_PAGE_SIZE = 20;

	/**
	 * Request code that pleaseLoginFirst passes to startActivityForResult for the login or school
	 * screen.
	 */
	public static final int REQUEST_CODE_MESSAGE_CENTER_LOGIN = 0xFF01;

	private View mContainer;

	private ExtListView mElvMessage;
	private View mUnLoginView;
	private Button mBtnLogin;
	private RelativeLayout mRlLoading;

	private Handler mHandler;

	private MessageCenterDao mMessageCenterDao;

	private MessageCategory mCategory;
	/**
	 * The adapter displays this same list object, so later code changes it in place with
	 * clear/addAll; only startLoading assigns a new one.
	 */
	private List<MessageProfile> mMessageList;
	private MessageListAdapter mMessageListAdapter;	
	/**
	 * Set by onRefresh and cleared by the handler after a successful load, which tells the handler
	 * to save the refresh time and replace the list rather than append a page.
	 */
	private boolean mIsRefresh;

	/**
	 * Page numbers start at 1.
	 */
	private int mCurrentLoadPage = 1;
	/**
	 * Id of the item being opened; a click on the same id is ignored while it is set, and it is
	 * reset to 0 right after the open is dispatched.
	 */
	private int mClickedItemId;
	/**
	 * First visible row, kept by the scroll listener so onActivityCreated can restore the position
	 * when an existing adapter is reattached.
	 */
	private int mLastVisible;

	private Activity mActivity;
	private OpenMessageDelegate openMessageDelegate;

	private OnMessageSelectedChangeListener onMessageSelectedChangeListener;
	/**
	 * Injected client identifier, sent as clientid in the list and delete URLs and handed to
	 * OpenMessageDelegate.
	 */
	@Inject
	@Named("uniqueId")
	public String uniqueId;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContainer = inflater.inflate(R.layout.fragment_message_list, container, false);
		return mContainer;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mHandler = new MessageListHandler();
		mMessageCenterDao = new MessageCenterDao(getActivity());
		// The arguments must hold a MessageCategory under "category"; code below uses mCategory
		// without a null check.
		mCategory = (MessageCategory) getArguments().getSerializable("category");
		initView();
		// A category whose needLogin is 1 shows the login prompt instead of loading while no user
		// is logged in.
		if(mCategory.getNeedLogin()==1&&SaveLoginInfo.getMode(mActivity)==SaveLoginInfo.UNLOGIN){
			mUnLoginView.setVisibility(View.VISIBLE);
		}else{
			// An existing adapter means the list was already loaded; it is reattached, the scroll
			// position restored, and load-more enabled only while fewer items are held than the
			// totalCount stored on the first item.
			if (mMessageListAdapter == null) {
				startLoading();
			} else {
				mElvMessage.setAdapter(mMessageListAdapter);
				mElvMessage.setSelection(mLastVisible);
				if (mMessageList.size() > 0) {
					if (mMessageList.size() < mMessageList.get(0).getTotalCount()) {
						mElvMessage.setPullLoadEnable(true);
					} else {
						mElvMessage.setPullLoadEnable(false);
					}
				}
			}
		}
		
		// The listener hides the mask layer that the item click listener showed before calling
		// openMessage.
		openMessageDelegate = new OpenMessageDelegate(getMCActivity());
		openMessageDelegate.setUniqueId(uniqueId);
		openMessageDelegate.setOpenMessageListener(new OpenMessageDelegate.OpenMessageListener() {
			@Override
			public void onMessageOpend() {
				hideLoading();
			}
		});
	}

	private void initView() {
		mRlLoading=(RelativeLayout) mContainer.findViewById(R.id.rlLoading);
		mUnLoginView=mContainer.findViewById(R.id.unloginView);
		mBtnLogin=(Button) mContainer.findViewById(R.id.btnLogin);
		mBtnLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pleaseLoginFirst();
			}
		});
		mElvMessage = (ExtListView) mContainer.findViewById(R.id.elvMessage);
		mElvMessage.setPullRefreshEnable(true);
		mElvMessage.setPullLoadEnable(false);
		mElvMessage.setOnItemClickListener(new MessageItemClickListener());
		
		mElvMessage.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				mLastVisible = firstVisibleItem;
			}
		});
		
		// Refresh and load-more each disable the other gesture while a request runs; only a
		// successful load switches pull-to-refresh back on.
		mElvMessage.setListViewListener(new ExtListView.ExtListViewListener() {
			@Override
			public void onRefresh() {
				mElvMessage.setPullLoadEnable(false);
				mIsRefresh = true;
				mCurrentLoadPage = 1;
				loadMessageList(mCurrentLoadPage);
			}

			@Override
			public void onLoadMore() {
				mElvMessage.setPullRefreshEnable(false);
				if (mMessageList == null || mMessageList.isEmpty()) {
					mCurrentLoadPage = 1;
				} else {
					// Example: with 40 items held, 40 / 20 + 1 = 3, so page 3 is requested.
					mCurrentLoadPage = (mMessageList.size() / MSG_PAGE_SIZE) + 1;
				}
				loadMessageList(mCurrentLoadPage);
			}

			@Override
			public void updateRefreshTime(final TextView tvTime) {
				final String lastRefreshTimeStr = getLastRefreshTimeStr();
				tvTime.setText(lastRefreshTimeStr);
			}
		});
	}
	
	/**
	 * Creates the list and adapter, fills them from the cache, then asks the list view to begin
	 * its refresh.
	 */
	private void startLoading() {
		mMessageList = new ArrayList<MessageProfile>();
		mMessageListAdapter = new MessageListAdapter(getActivity(), mMessageList);
		mElvMessage.setAdapter(mMessageListAdapter);
		mMessageListAdapter.setOnMessageCheckedChangeListener(new OnMessageItemCheckedChangeListener());
		loadLocalMsg();
		mElvMessage.startRelresh();
	}
	
	/**
	 * Replaces the shown list with every cached message for this category and uid; an empty cache
	 * leaves the list as it is. Load-more is turned off because the cache is shown in full.
	 */
	private void loadLocalMsg(){
		String uid=getUid();
		List<MessageProfile> msgList=mMessageCenterDao.findAllMessageProfile(mCategory.getId(),uid);
		if(msgList!=null&&!msgList.isEmpty()){
			for(MessageProfile msg:msgList){
				msg.setCategory(mCategory);
			}
			mMessageList.clear();
			mMessageList.addAll(msgList);
			mMessageListAdapter.notifyDataSetChanged();
		}
		mElvMessage.setPullLoadEnable(false);
	}
	
	private String getLastRefreshTimeStr() {
		final String lastRefreshTimeStr;
		final long lastRefreshTime = getLastRefreshTime();
		// A stored -1 is the default returned by getLastRefreshTime when no time was saved.
		if (lastRefreshTime < 0) { // 无效时间，从未成功加载过
			lastRefreshTimeStr = "未加载";
		} else {
			// Integer division truncates; e.g. 5,400,000 ms (90 minutes) falls in the under-a-day
			// branch and gives 5,400,000 / 3,600,000 = 1, shown as "1小时前".
			final long intervalTime = System.currentTimeMillis() - lastRefreshTime;
			if (intervalTime < 1000 * 60 * 2) { // 2分钟以下
				lastRefreshTimeStr = "刚刚";
			} else if (intervalTime < 1000 * 60 * 60) { // 1小时以下
				final int m = (int) (intervalTime / (1000 * 60));
				lastRefreshTimeStr = m + "分钟前";
			} else if (intervalTime < 1000 * 60 * 60 * 24) { // 1天以下
				final int h = (int) (intervalTime / (1000 * 60 * 60));
				lastRefreshTimeStr = h + "小时前";
			} else { // 1天以上
				final int day = (int) (intervalTime / (1000 * 60 * 60 * 24));
				lastRefreshTimeStr = day + "天前";
			}
		}
		return lastRefreshTimeStr;
	}

	/**
	 * Every outcome is posted to mHandler: failure with a toast text, success with a list, or
	 * success with no object when the server reports a total of 0.
	 */
	private void loadMessageList(final int page) {
		mContainer.findViewById(R.id.unloginView).setVisibility(View.GONE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// getMessageListUrl returns null when no first launch time is recorded, which
					// is handled here as a load failure.
					String url=getMessageListUrl(mCategory.getId(),page);
					if(url==null||url.trim().equals("")){
						mHandler.obtainMessage(MessageListHandler.WHAT_LOAD_MESSAGE_LIST_FAILED, getActivity().getString(R.string.loading_failed))
						.sendToTarget();
						return;
					}
					String result = NetUtil.getString(url);
					if (result == null || result.trim().equals("")) {
						mHandler.obtainMessage(MessageListHandler.WHAT_LOAD_MESSAGE_LIST_FAILED, getActivity().getString(R.string.loading_failed))
							.sendToTarget();
				
					} else {
						JSONObject joResult = new JSONObject(result);
						// A result of 0, or a missing result, is a failure; the server's errorMsg
						// becomes the toast text when present.
						int state = joResult.optInt("result", 0);
						if (state == 0) {			
							String errorMsg = joResult.optString("errorMsg", getActivity().getString(R.string.loading_failed));
							mHandler.obtainMessage(MessageListHandler.WHAT_LOAD_MESSAGE_LIST_FAILED, errorMsg).sendToTarget();														
					 	}
					 	else {
							JSONObject joMsg = joResult.optJSONObject("msg");
							final int totalCount = joMsg.optInt("totalCount", 0);
							// A total of 0 posts success with a null object, which the handler
							// treats like an empty page.
							if (totalCount > 0) {
								JSONArray jaMessage = joMsg.optJSONArray("results");
								List<MessageProfile> msgList = new ArrayList<MessageProfile>();
								for (int i = 0; i < jaMessage.length(); ++i) {
									JSONObject joMessage = jaMessage.optJSONObject(i);
									if (null != joMessage) {
										MessageProfile msg = new MessageProfile();
										msg.setCategory(mCategory);
										String uid=getUid();
										msg.setUid(uid);
										msg.setId(joMessage.optInt("id"));
										msg.setCataid(joMessage.optInt("cataid"));
										msg.setTypeid(joMessage.optInt("typeid"));
										msg.setTypename(joMessage.optString("typename"));
										msg.setTitle(joMessage.optString("title"));
										msg.setSender(joMessage.optString("sender"));
										msg.setSendername(joMessage.optString("sendername"));
										msg.setSendtime(joMessage.optLong("sendtime"));
										msg.setEndtime(joMessage.optLong("endtime"));
										msg.setUpdatetime(joMessage.optLong("updatetime"));
										msg.setDescription(joMessage.optString("description"));
										msg.setBody(joMessage.optString("body"));
										msg.setLogoimg(joMessage.optString("logoimg"));
										msg.setInvaild(joMessage.optInt("invaild"));
										msg.setUnread(joMessage.optInt("unread"));
										// Each item carries the response total so the handler can
										// compare list sizes against the first item's count.
										msg.setTotalCount(totalCount);
										msgList.add(msg);
									}
								}										
								mHandler.obtainMessage(MessageListHandler.WHAT_LOAD_MESSAGE_LIST_SUCCESS, msgList).sendToTarget();
							} else {
								mHandler.obtainMessage(MessageListHandler.WHAT_LOAD_MESSAGE_LIST_SUCCESS).sendToTarget();														
							}										
					 	}
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.obtainMessage(MessageListHandler.WHAT_LOAD_MESSAGE_LIST_FAILED, mActivity.getString(R.string.loading_failed)).sendToTarget();										
				}
			}
		}).start();
	}
	
	private MessageCenterActivity getMCActivity(){
		return (MessageCenterActivity)getActivity();
	}

	/**
	 * Area and school ids of 0 or below are sent as empty strings; time carries the first launch
	 * time. Returns null when that time is 0 or below.
	 */
	private String getMessageListUrl(int categoryId,int page) throws Exception{
		long firstLaunchTime=((GarteTorRoboApplication)getActivity().getApplication()).getFirstLaunchTime();
		if(firstLaunchTime<=0)return null;
		String areaId=SaveLoginInfo.getAreaId(mActivity)<=0?"":String.valueOf(SaveLoginInfo.getAreaId(mActivity));
		String schoolId=SaveLoginInfo.getSchoolId(mActivity)<=0?"":String.valueOf(SaveLoginInfo.getSchoolId(mActivity));
		String uId=getUid();
		return String.format(Locale.getDefault(),"http://mc.portal.example/apis/message/messageList.jspx"
+"?cataid=%d&clientid=%s&areaid=%s&unitid=%s&uid=%s&time=%s&cpage=%d&pageSize=%d&clientType=android",
				categoryId,uniqueId,areaId,schoolId,uId,firstLaunchTime,page,MSG_PAGE_SIZE);
	}

	private void saveRefreshTime(long time) {
		SharedPreferences sp = getActivity().getSharedPreferences("gartetor",
				Activity.MODE_PRIVATE);
		// commit writes synchronously, so the time is stored before the handler goes on.
		sp.edit().putLong(
				SP_KEY_LAST_REFRESH_TIME + "_category_id_"
						+ mCategory.getId(), time).commit();
	}

	private long getLastRefreshTime() {
		SharedPreferences sp = getActivity().getSharedPreferences("gartetor",
				Activity.MODE_PRIVATE);
		return sp.getLong(SP_KEY_LAST_REFRESH_TIME + "_category_id_"
				+ mCategory.getId(), -1);
	}

	/**
	 * Goes to school selection when no school is stored (-1), otherwise to login; a configured
	 * action, when not null, is used instead of the built-in activity.
	 */
	public void pleaseLoginFirst() {
		Intent intent = new Intent();
		if(SaveLoginInfo.getSchoolId(mActivity)==-1){
			if (ApplicationConfig.SelectSchoolAction != null) {
				intent.setAction(ApplicationConfig.SelectSchoolAction);
			}else{
				intent.setClass(mActivity, SchoolDistrictActivity.class);
			}
		}else{
			if (ApplicationConfig.LoginAction != null) {
				intent.setAction(ApplicationConfig.LoginAction);
			} else {
				intent.setClass(mActivity, LoginActivity.class);
			}
		}
		
	    startActivityForResult(intent, REQUEST_CODE_MESSAGE_CENTER_LOGIN);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Repeats the gate in onActivityCreated so that coming back logged in starts loading; the
		// adapter null check keeps later resumes from reloading.
		if(mCategory!=null){
			if(mCategory.getNeedLogin()==1){
				if(SaveLoginInfo.getMode(mActivity)==SaveLoginInfo.UNLOGIN){
					mUnLoginView.setVisibility(View.VISIBLE);
				}else{
					if (mMessageListAdapter == null) {
						startLoading();
					}
				}
			}else{
				if (mMessageListAdapter == null) {
					startLoading();
				}
			}
		}
	}
	
	/**
	 * With nothing selected only onCancel is reported; otherwise the overlay is shown and the
	 * delete runs on a background thread.
	 */
	public void deleteItems() {
		final List<MessageProfile> msgList = new ArrayList<MessageProfile>();
		if (mMessageList != null) {
			for (MessageProfile item : mMessageList) {
				if (item.isSelected()) {
					msgList.add(item);
				}
			}
		}
		if (msgList.isEmpty()) {
			if (onMessageSelectedChangeListener != null) {
				onMessageSelectedChangeListener.onCancel();
			}
		} else {
			mRlLoading.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {
				@Override
				public void run() {
					String uId=SaveLoginInfo.getUid(mActivity)==null?"":SaveLoginInfo.getUid(mActivity);
					String ids = "";
					// Builds a comma-separated id list; e.g. ids 3, 7 and 9 give "3,7,9".
					for (int i=0; i<msgList.size(); i++) {
						MessageProfile item = msgList.get(i);
						if(i<msgList.size()-1){
							ids += item.getId() + ",";
						}else{
							ids += item.getId();
						}
						
					}
					String url = String.format(Locale.getDefault(),"http://mc.portal.example/apis/message/deleteMessage.jspx"
							+ "?clientid=%s&receiver=%s&msgids=%s&clientType=android",
							uniqueId,uId,ids);
					
					String result = NetUtil.getString(url);
					if (StringUtil.isEmpty(result)) {
						mHandler.obtainMessage(MessageListHandler.WHAT_DEL_MSG_FAILED, "删除失败").sendToTarget();
					} else {
						try {
							JSONObject joResult = new JSONObject(result);
							int code = joResult.optInt("result");
							String errorMsg = joResult.optString("msg");
							errorMsg = joResult.optString("errorMsg");
							// On success the same id string removes the rows from the local
							// database before the list is updated, so the cache and the screen
							// agree.
							if (code == 1) {
								mMessageCenterDao.deleteMessageProfileByIds(ids,uId);
								mHandler.obtainMessage(MessageListHandler.WHAT_DEL_MSG_SUCCESS, msgList).sendToTarget();
							} else {
								if (StringUtil.isEmpty(errorMsg)) {
									errorMsg = "删除失败";
								}
								mHandler.obtainMessage(MessageListHandler.WHAT_DEL_MSG_FAILED, errorMsg).sendToTarget();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mHandler.obtainMessage(MessageListHandler.WHAT_DEL_MSG_FAILED, "删除失败").sendToTarget();
						}
					}
				}
			}).start();
		}
	}

	private void showLoading(){
		MessageCenterActivity mcActivity = getMCActivity();
		if(mcActivity != null){
			mcActivity.popUpMaskLayer();
		}
	}
	
	private void hideLoading(){
		MessageCenterActivity mcActivity = getMCActivity();
		if(mcActivity != null){
			mcActivity.dismissMaskLayer();
		}
	}
	
	private String getUid(){
		return SaveLoginInfo.getUid(mActivity)==null?"":SaveLoginInfo.getUid(mActivity);
	}
	
	class MessageItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Clicks do nothing in edit mode, where rows are selected instead of opened.
			if (!mEditMode){
				MessageProfile item = (MessageProfile) parent.getItemAtPosition(position);
				int itemId = item.getId();
				if (itemId != mClickedItemId) {
					mClickedItemId = item.getId();
					
					int typeId = item.getTypeid();
					// Types 1 to 8 are opened through the delegate behind the mask layer; any
					// other type only shows a toast.
					switch (typeId) {
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:{
							showLoading();
							openMessageDelegate.openMessage(item);
							mClickedItemId = 0;
							break;
						}
					default: {
							mClickedItemId = 0;
							Toast.makeText(getActivity(), "亲，此类信息(TYPE_ID = " + typeId + ")暂且无法打开", Toast.LENGTH_SHORT).show();
							break;
						}
					}	
					
					mMessageListAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	class OnMessageItemCheckedChangeListener implements MessageListAdapter.OnMessageCheckedChangeListener {
		@Override
		public void onCheckedChanged() {
			if (onMessageSelectedChangeListener != null) {
				onMessageSelectedChangeListener.onSelectedChanged();
			}
		}
	}
	
	public interface OnMessageSelectedChangeListener {
		public void onCancel();

		public void onSelectedChanged();
	}
	
	/**
	 * Created in onActivityCreated, so it handles messages on the main thread; messages that
	 * arrive when the fragment has no activity are dropped.
	 */
	private class MessageListHandler extends Handler {
		public static final int WHAT_LOAD_MESSAGE_LIST_SUCCESS = 1;
		public static final int WHAT_LOAD_MESSAGE_LIST_FAILED = 2;		
		public static final int WHAT_DEL_MSG_SUCCESS = 5;
		public static final int WHAT_DEL_MSG_FAILED = 6;
		
		@Override
		public void handleMessage(Message msg) {			
			Activity activity = getActivity();
			if (activity != null){
				switch (msg.what) {
				case WHAT_LOAD_MESSAGE_LIST_SUCCESS:
					mElvMessage.stopRefresh();
					mElvMessage.stopLoadMore();
					mElvMessage.setPullRefreshEnable(true);
					@SuppressWarnings("unchecked")
					List<MessageProfile> messageList = (List<MessageProfile>) msg.obj;
					// Only messages not yet cached for the same id and uid are inserted; existing
					// rows are left as they are.
					if (messageList != null && !messageList.isEmpty()) {
						for(MessageProfile messageProfile:messageList){
							if(mMessageCenterDao.findMessageProfileById(messageProfile.getId(), messageProfile.getUid())==null){
								mMessageCenterDao.insertMessageProfile(messageProfile);
							}
						}
					}
					
					// After a refresh, a first page smaller than the total is shown and load-more
					// enabled; e.g. 20 of 35 shows 20. If the whole set fit in one page, it is
					// shown from the cache, which now holds it. An empty result leaves the list
					// unchanged.
					if (mIsRefresh) {
						saveRefreshTime(System.currentTimeMillis());
						mIsRefresh = false;
						if(messageList!=null&&!messageList.isEmpty()){
							if(messageList.size()<messageList.get(0).getTotalCount()){
								mMessageList.clear();
								mMessageList.addAll(messageList);
								mMessageListAdapter.notifyDataSetChanged();
								mElvMessage.setPullLoadEnable(true);
							}else{
								mElvMessage.setPullLoadEnable(false);
								loadLocalMsg();
							}
						}							
					} else {		
						// A page is appended only while the combined size stays under the total;
						// e.g. 20 held plus 20 new with total 60 gives 40 and appends. Otherwise,
						// as with 20 plus 15 of 35, load-more stops and the list is reloaded from
						// the cache.
						if(messageList!=null&&!messageList.isEmpty()){
							int totalSize=mMessageList.size()+messageList.size();
							if(mMessageList.size()>0&&totalSize<mMessageList.get(0).getTotalCount()){
								mMessageList.addAll(messageList);
								mMessageListAdapter.notifyDataSetChanged();
								mElvMessage.setPullLoadEnable(true);	
							}else{
								mElvMessage.setPullLoadEnable(false);
								loadLocalMsg();
							}
						}else{
							mElvMessage.setPullLoadEnable(false);
							loadLocalMsg();
						}															
					}								
					break;					
				case WHAT_LOAD_MESSAGE_LIST_FAILED:
					mElvMessage.stopRefresh();
					mElvMessage.stopLoadMore();
					if (msg.obj != null) {
						Toast.makeText(activity, (String)msg.obj, Toast.LENGTH_SHORT).show();
					}
					break;
				case WHAT_DEL_MSG_SUCCESS:
					mRlLoading.setVisibility(View.GONE);
					@SuppressWarnings("unchecked")
					List<MessageProfile> msgList = (List<MessageProfile>) msg.obj;
					if (msgList != null) {
						// Keeps every item whose id is not in the deleted list, then refills the
						// shared list in place and reports onCancel.
						List<MessageProfile> tMsgList = new ArrayList<MessageProfile>();
						for (MessageProfile mItem : mMessageList) {
							boolean isDel = false;
							for (MessageProfile item : msgList) {
								if (mItem.getId() == item.getId()) {
									isDel = true;
									break;
								} 
							}
							
							if (!isDel) {
								tMsgList.add(mItem);
							}
						}
						
						mMessageList.clear();
						mMessageList.addAll(tMsgList);
						mMessageListAdapter.notifyDataSetChanged();
						if (onMessageSelectedChangeListener != null) {
							onMessageSelectedChangeListener.onCancel();
						}
					}
					break;
				case WHAT_DEL_MSG_FAILED:
					mRlLoading.setVisibility(View.GONE);
					// Failure texts are either the server's errorMsg or the fixed "删除失败".
					String delFailedMsg = (String) msg.obj;
					if (delFailedMsg != null) {
						Toast.makeText(mActivity, delFailedMsg, Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}				
			}						
		}
	}
	
	@Override
	public void setEditMode(boolean editMode) {
		mEditMode = editMode;
		if (!editMode && mMessageList != null) {
			for (MessageProfile item : mMessageList) {
				item.setSelected(editMode);
			}
		}
		
		if (mMessageListAdapter != null) {
			mMessageListAdapter.setEditMode(editMode);
			mMessageListAdapter.notifyDataSetChanged();
		}
	}
			
	/**
	 * Counts the items currently marked selected; 0 when the list has not been created.
	 */
	public int getSelectedCount() {
		int count = 0;
		if (mMessageList != null) {
			for (MessageProfile item : mMessageList) {
				if (item.isSelected()) {
					count++;
				}
			}
		}
		
		return count;
	}
	
	public void setOnMessageSelectedChangeListener(OnMessageSelectedChangeListener onMessageSelectedChangeListener) {
		this.onMessageSelectedChangeListener = onMessageSelectedChangeListener;
	}
}
