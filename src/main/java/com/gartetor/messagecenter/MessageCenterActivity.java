/*
 * Shows a tabbed message screen: a row of category tabs above a swipeable pager holding one
 * message-list fragment per category. Categories are read first from the local database and then
 * fetched from the server on a worker thread, whose result is posted to the handler on the main
 * thread. A changed server list replaces the stored one and purges messages of dropped categories.
 * After the tabs are inflated, their measured widths decide whether they sit evenly in a fixed row
 * or scroll horizontally, and the fragments are rebuilt. Page changes and tab taps keep the
 * highlighted tab, the scroll offset and the delete-count label in step, and the adapter pushes
 * edit mode to every fragment.
 */
package com.gartetor.messagecenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetor.school.SaveLoginInfo;
import com.gartetor.util.NetUtil;
import com.gartetor.widget.ExtViewPager;
import com.superlib.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.activity.RoboFragmentActivity;

/**
 * 消息中心页面
 * 
 */
public class MessageCenterActivity extends RoboFragmentActivity{
	private static final String TAG = MessageCenterActivity.class.getSimpleName();

	/**
	 * Preference key set to true each time this screen is created, so code reading the same
	 * preferences file can tell the screen was opened.
	 */
	public static final String SP_KEY_MESSAGE_CENTER_READ_STATE_CHANGED = "message_center_read_state_changed";

	/** 指示器所在的HorizontalScrollView */
	private HorizontalScrollView mHsvIndicator;
	/** 标题指示图标所在的LinearLayout */
	private LinearLayout mLlIndication;
	/** 标题图标所在的LinearLayout */
	private LinearLayout mLlIndication2;
	/** 指示器中标签 */
	private List<View> mIndicatorList;
	/** 指示器中title */
	private List<TextView> mIndicatorTitleList;
	/** 指示器父布局宽度 */
	private int mIndicatorParentWidth = 0;
	/** 指示器宽度列表 */
	private List<Integer> mIndicatorWidthList;
	/** 布局文件填充器 */
	private LayoutInflater mInflater;
	/** ViewPager */
	private ExtViewPager mVpMessage;
	/** 消息内容的Fragment列表 */
	private List<MessageListFragment> mFragmentList;

	private Button mBtnBack;
	/** 编辑按钮 */
	private Button mBtnEdit;
	/** 取消编辑按钮 */
	private Button mBtnCancel;
	/** 删除按钮 */
	private Button mBtnDel;
	/** 加载提示图标 */
	private View mPbLoading;

	/** 刷新按钮 */
	private View mRefresh;

	private List<MessageCategory> mCategoryList;
	private MessageCenterAdapter mMessageCenterAdapter;
	/** Message Center DAO */
	private MessageCenterDao mMessageCenterDao;
	/** 当前指示器索引 */
	private int mCurrentIndicatorIndex = 0;
	/** Handler */
	private Handler mHandler;
	/** 单位ID */
	private int mUnitId;
	/** 阴影背景弹出层 */
    private PopupWindow mPwMaskLayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_center);

        // Written with commit before any loading starts, so the flag already holds true when the
        // first load begins.
        SharedPreferences sp = getSharedPreferences("gartetor", Context.MODE_PRIVATE);
        sp.edit().putBoolean(SP_KEY_MESSAGE_CENTER_READ_STATE_CHANGED, true).commit();

		mHandler = new MessageCenterHandler();
		mUnitId = SaveLoginInfo.getSchoolId(this);
		mMessageCenterDao = new MessageCenterDao(this);
		mInflater = LayoutInflater.from(this);
		mCategoryList = new ArrayList<MessageCategory>();
		mIndicatorList = new ArrayList<View>();
		mIndicatorTitleList = new ArrayList<TextView>();
		mIndicatorWidthList = new ArrayList<Integer>();
		mFragmentList = new ArrayList<MessageListFragment>();

		// The adapter keeps the same list object as mFragmentList, so pages change only by
		// clearing or refilling that list and calling notifyDataSetChanged; assigning a new list
		// to the field would leave the adapter on the old one.
		mMessageCenterAdapter = new MessageCenterAdapter(getSupportFragmentManager(), mFragmentList);

		// Order matters: views must exist before loadLocalCategory builds tabs, and the cached
		// list must be filled before loadCategory decides on the spinner and before its result is
		// compared against it.
		initView();
		loadLocalCategory();
		loadCategory();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.setting_message_center);
		mBtnBack = (Button) findViewById(R.id.btnBack);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageCenterActivity.this.onBackPressed();
			}
		});

		mBtnCancel = (Button) findViewById(R.id.btnCancel);
		mBtnCancel.setOnClickListener(new ClickListener());

		mBtnEdit = (Button) findViewById(R.id.btnEdit);
		mBtnEdit.setOnClickListener(new ClickListener());

		// Edit is hidden for users who are not logged in; onResume repeats this check because the
		// login state can change while the screen is in the background.
		if(SaveLoginInfo.getMode(this) == SaveLoginInfo.UNLOGIN) {
			mBtnEdit.setVisibility(View.GONE);
		}

		mBtnDel = (Button) findViewById(R.id.btnDel);
		mBtnDel.setOnClickListener(new ClickListener());

		mHsvIndicator = (HorizontalScrollView) findViewById(R.id.hsvIndicator);
		mLlIndication = (LinearLayout) findViewById(R.id.llIndication);
		mLlIndication2 = (LinearLayout) findViewById(R.id.llIndication2);
		mPbLoading = findViewById(R.id.pbLoading);
		mRefresh = findViewById(R.id.refresh);
		mRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadCategory();
			}
		});

		mVpMessage = (ExtViewPager) findViewById(R.id.vpMessage);
		mVpMessage.setSupportGestures(true);
		// Keeps up to five pages on each side of the current one alive, so fragments keep their
		// state when swiping between nearby categories.
		mVpMessage.setOffscreenPageLimit(5);
		mVpMessage.setAdapter(mMessageCenterAdapter);
	}

    /**
     * 处理界面遮罩层的弹出（阻止用户操作）
     */
    public void popUpMaskLayer() {
        View popUpCircleWithText = mInflater.inflate(R.layout.wait_circle_bar_with_text, null);
        TextView tvLoading = (TextView) popUpCircleWithText.findViewById(R.id.tvLoading);
        tvLoading.setText(R.string.loading);
        // The popup is focusable and outside-touchable with a background set, so a tap outside
        // dismisses it; isCanceled detects that.
        mPwMaskLayer = new PopupWindow(popUpCircleWithText, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        mPwMaskLayer.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        mPwMaskLayer.setOutsideTouchable(true);
        mPwMaskLayer.showAtLocation((View) findViewById(R.id.parent), Gravity.CENTER, 0, 0);
    }

    /**
     * 隐藏蒙版背景弹出层
     */
    public void dismissMaskLayer() {
        if(mPwMaskLayer != null && mPwMaskLayer.isShowing()){
            mPwMaskLayer.dismiss();
        }
    }

    /**
     * 遮罩层是否被人为关闭
     */
    public boolean isCanceled() {
        // True when the mask was never shown or is gone, whether dismissMaskLayer closed it or the
        // user tapped outside.
        return mPwMaskLayer == null || !mPwMaskLayer.isShowing();
    }

    /**
     * 加载本地数据
     */
    private void loadLocalCategory() {
        // A null or empty result leaves mCategoryList empty, so the server result later takes the
        // "nothing in memory" branch of the handler.
        List<MessageCategory> categoryList = mMessageCenterDao.findAllCategory(mUnitId);
        if (categoryList != null && !categoryList.isEmpty()) {
            mCategoryList.clear();
            mCategoryList.addAll(categoryList);
            initCategory();
        }
    }

    /**
	 * 加载分类信息
	 */
	private void loadCategory() {
		// The refresh control stays hidden during the request and comes back only when loading
		// fails with no categories on screen.
		mRefresh.setVisibility(View.GONE);
		// The spinner appears only when there is nothing to show; with cached tabs the server
		// refresh runs without a visible indicator.
		if (mCategoryList == null || mCategoryList.isEmpty()) {
			mPbLoading.setVisibility(View.VISIBLE);
		}
		new Thread(new Runnable() {
			@SuppressLint("DefaultLocale")
			@Override
			public void run() {
				try {
					int unitId = SaveLoginInfo.getSchoolId(MessageCenterActivity.this);
					String url = String.format(Locale.getDefault(), "http://mc.m.library.example/apis/message/menus.jspx?unitid=%d&clientType=android", unitId);
					String result = NetUtil.getString(url);
					if (result != null && !result.trim().equals("")) {
						JSONObject joResult = new JSONObject(result);
						// Only a result of 1 counts as success; a missing field defaults to 0 and
						// goes to the error branch.
						int _result = joResult.optInt("result", 0);
						if (_result == 1) {
							JSONObject joMsg = joResult.optJSONObject("msg");
							// page, pageSize and totalCount come from the outer msg object and are
							// copied into every category, so all categories carry the same values.
							int page = joMsg.optInt("page", 0);
							int pageSize = joMsg.optInt("pageSize", 0);
							int totalCount = joMsg.optInt("totalCount", 0);
							// If msg or results is missing, the following access throws and the
							// catch below reports failure with no message text.
							JSONArray jaResult = joMsg.optJSONArray("results");
							List<MessageCategory> categoryList = new ArrayList<MessageCategory>();
							for (int i = 0; i < jaResult.length(); i++) {
								JSONObject joCategory = jaResult.optJSONObject(i);
								if (joCategory != null) {
									MessageCategory category = new MessageCategory();
									category.setPage(page);
									category.setPageSize(pageSize);
									category.setTotalCount(totalCount);
									category.setId(joCategory.optInt("id", 0));
									category.setName(joCategory.optString("name", null));
									category.setNeedLogin(joCategory.optInt("needLogin", 0));
									category.setUnitId(mUnitId);
									// Entries with id 0 or no name are dropped; for example
									// {"id":0,"name":"A"} is skipped.
									if (category.getId() != 0 && category.getName() != null) {
										categoryList.add(category);
									}
								}
							}
							// The list is handed to the main thread; an empty list still counts as
							// success, and the handler then changes nothing but the spinner.
							mHandler.obtainMessage(MessageCenterHandler.WHAT_LOAD_CATEGORY_SUCCESS, categoryList).sendToTarget();
						} else {
							// Shows the server's errorMsg when present, otherwise the generic
							// loading-failed text.
							String errorMsg = joResult.optString("errorMsg", getString(R.string.loading_failed));
							mHandler.obtainMessage(MessageCenterHandler.WHAT_LOAD_CATEGORY_FAILED, errorMsg).sendToTarget();
						}
					} else {
						mHandler.obtainMessage(MessageCenterHandler.WHAT_LOAD_CATEGORY_FAILED, getString(R.string.loading_failed)).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Sent with no obj, so the handler shows no toast but still reveals the
					// refresh control.
					mHandler.sendEmptyMessage(MessageCenterHandler.WHAT_LOAD_CATEGORY_FAILED);
				}
			}
		}).start();
	}

	/**
	 * 初始化分类列表信息
	 */
	private void initCategory() {
		// clean drops all tabs, width measurements and fragments, so a rebuild never mixes old and
		// new categories.
		clean();
		if (mCategoryList != null && !mCategoryList.isEmpty()) {
			fillView(mLlIndication);
            // Deferred to a later turn of the main message loop so the newly added tabs can be
            // laid out and report real widths before they are measured.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    computeCategoryContainer();
                }
            });
		}
	}

	/**
	 * 将数据填充至布局
	 * 
	 */
	private void fillView(LinearLayout llIndication) {
		// Both containers are emptied whichever one is filled, so the tab views live in one
		// container only, and mIndicatorList always points at the views on screen.
		mLlIndication.removeAllViews();
		mLlIndication2.removeAllViews();
		mIndicatorList.clear();
		mIndicatorTitleList.clear();
		for (int i = 0; i < mCategoryList.size(); i++) {
			MessageCategory category = mCategoryList.get(i);
			View indicator = mInflater.inflate(R.layout.message_center_indicator, null);
			TextView tvIndicator = (TextView) indicator.findViewById(R.id.tvIndicator);
			// The first tab starts highlighted, matching mCurrentIndicatorIndex being reset to 0.
			if (i == 0) {
				indicator.setBackgroundResource(R.drawable.bg_message_center_category_selector);
				tvIndicator.setTextAppearance(this, R.style.message_center_indicator_selected);
			}
			tvIndicator.setText(category.getName());
			mIndicatorList.add(indicator);
			mIndicatorTitleList.add(tvIndicator);
			indicator.setOnClickListener(new IndicatorOnClickListener(i));
			llIndication.addView(indicator);
		}
		llIndication.postInvalidate();
	}

	/**
	 * 计算分类容器的大小、宽度，图标布局的方式
	 */
	private void computeCategoryContainer() {
		mIndicatorWidthList.clear();
		mIndicatorParentWidth = mHsvIndicator.getWidth();
		// Each tab's even share of the container, rounded up; for example a 720 px container with
		// 5 tabs gives 144.
		int folioWidth = (int) Math.ceil((double) mIndicatorParentWidth / mIndicatorList.size());
		int maxWidth = 0;
		for (View view : mIndicatorList) {
			maxWidth = Math.max(maxWidth, view.getWidth());
			mIndicatorWidthList.add(view.getWidth());
		}
		// Uses the widest tab times the count; widths 100, 130 and 90 in a 720 px container give a
		// share of 240 and a total of 390, so the fixed row is chosen.
		int totalWidth = maxWidth * mIndicatorList.size();
		// 小于等于1/n且所有图标长度之和小于容器长宽时,将显示方式改成LinearLayout横排,否则，HorizontalScrollView横向滑动
		if (maxWidth <= folioWidth && totalWidth <= mHsvIndicator.getWidth()) {
			mHsvIndicator.setVisibility(View.GONE);
			mLlIndication2.setWeightSum(mIndicatorList.size());
			// Re-inflates fresh tab views into the fixed row, replacing the scroll-container views
			// in mIndicatorList; mIndicatorWidthList keeps the widths measured before.
			fillView(mLlIndication2);
			for (View view : mIndicatorList) {
				LinearLayout.LayoutParams vlp = (LinearLayout.LayoutParams) view.getLayoutParams();
				// Zero width with weight 1, against a weight sum equal to the tab count, gives
				// every tab an equal slice of the row.
				vlp.width = 0;
				vlp.weight = 1;
				view.setLayoutParams(vlp);
			}
			mLlIndication2.setVisibility(View.VISIBLE);
			mLlIndication2.invalidate();
		} else {
			mLlIndication2.setVisibility(View.GONE);
			mHsvIndicator.setVisibility(View.VISIBLE);
			mHsvIndicator.invalidate();
		}
		// Fragments are rebuilt on both paths, once the tab layout is settled, one per tab.
		initFragment();
	}

	private void initFragment() {
		// Reset to match the first-tab highlight, so the next page change measures scroll
		// direction from index 0.
		mCurrentIndicatorIndex = 0;
		mFragmentList.clear();
		for (int i = 0; i < mIndicatorList.size(); i++) {
			MessageListFragment fragment = new MessageListFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("category", mCategoryList.get(i));
			fragment.setArguments(bundle);
			fragment.setOnMessageSelectedChangeListener(new MessageListFragment.OnMessageSelectedChangeListener() {
				
				@Override
				public void onSelectedChanged() {
					// Uses the pager's current fragment, not necessarily the one that raised the
					// event, to refresh the delete-count label.
					onMsgSelectedChanged(mFragmentList.get(mVpMessage.getCurrentItem()));
				}
				
				@Override
				public void onCancel() {
					onCancelDel();
				}
			});
			mFragmentList.add(fragment);
		}
		mMessageCenterAdapter.notifyDataSetChanged();
		// 顶部的indicators变化监听
		mVpMessage.setOnPageChangeListener(new MessagePageOnChangeListener());
	}

	/**
	 * Each field is null-checked, so this can run before initView or before the lists are created.
	 */
	@SuppressWarnings("deprecation")
	private void clean() {
		if (mLlIndication != null) {
			mLlIndication.removeAllViews();
		}
		if (mLlIndication2 != null) {
			mLlIndication2.removeAllViews();
		}
		if (mIndicatorList != null) {
			mIndicatorList.clear();
		}
		if (mIndicatorTitleList != null) {
			mIndicatorTitleList.clear();
		}
		if (mIndicatorWidthList != null) {
			mIndicatorWidthList.clear();
		}
		if (mFragmentList != null) {
			mFragmentList.clear();
			if (mVpMessage != null) {
				mMessageCenterAdapter.notifyDataSetChanged();
			}
		}
		mCurrentIndicatorIndex = 0;
	}

	@SuppressLint("HandlerLeak")
	private class MessageCenterHandler extends Handler {
		public static final int WHAT_LOAD_CATEGORY_SUCCESS = 1;
		public static final int WHAT_LOAD_CATEGORY_FAILED = 2;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_LOAD_CATEGORY_SUCCESS:
				// Holds the activity's monitor while the category list is compared and replaced.
				synchronized (MessageCenterActivity.this) {
					mPbLoading.setVisibility(View.GONE);
					List<MessageCategory> categoryList = (List<MessageCategory>) msg.obj;
					if (categoryList != null && !categoryList.isEmpty()) {
						if (mCategoryList.isEmpty()) {
							// 如果当前内存中不存在数据，则直接添加
							mCategoryList.addAll(categoryList);
							// initCategory defers measuring and fragment creation, so the database
							// inserts below complete before the pages are rebuilt.
							initCategory();
							// 并且将分类信息添加至数据库
							for (MessageCategory category : mCategoryList) {
								mMessageCenterDao.insertCategory(category);
							}
						} else {
							// 首先看当前获取到的分类信息如果与内存中存在的不一致，则将其加入到数据库(注意更新，添加)
							boolean consistent = true;
                            // The comparison is order-sensitive: the same categories in a
                            // different order count as changed and cause a full rebuild.
                            if(mCategoryList.size() == categoryList.size()) {
                                for (int i = 0; i < mCategoryList.size(); i++) {
                                    MessageCategory mCategory = mCategoryList.get(i);
                                    MessageCategory category = categoryList.get(i);
                                    if (!categoryComparat(mCategory, category)) {
                                        consistent = false;
                                        break;
                                    }
                                }
                            } else {
                                consistent = false;
                            }
							if (!consistent) {
								// 将旧的分类信息清空，并将新的分类信息添加进去
								mMessageCenterDao.deleteAllCategory(mUnitId);
								for (MessageCategory category : categoryList) {
									mMessageCenterDao.insertCategory(category);
								}
								// 并将内容资讯数据库中不存在于服务器返回的分类ID的资讯信息从数据库中清楚出去
								for (int i = 0; i < mCategoryList.size(); i++) {
									MessageCategory mCategory = mCategoryList.get(i);
									// existent ends true only when an equal id breaks the loop;
									// for old ids {3,5} and new ids {5,7}, 3 never matches, so its
									// bodies and profiles are deleted while 5 keeps its messages.
									boolean existent = true;
									for (int j = 0; j < categoryList.size(); j++) {
										MessageCategory category = categoryList.get(j);
										if (mCategory.getId() == category.getId()) {
											existent = true;
											break;
										}
										existent = false;
									}
									if (!existent) {// 数据库中存在的分类ID，在服务器返回的分类ID中不存在，所强制性清楚分类下面的内容 
										mMessageCenterDao.deleteMessageBodyByCategoryId(mCategory.getId());
										mMessageCenterDao.deleteMessageProfileByCategoryId(mCategory.getId());
									}
								}
								mCategoryList.clear();
								mCategoryList.addAll(categoryList);
								// Rebuilds tabs and fragments; when the list is unchanged this is
								// skipped, so the current page and selection stay as they are.
								initCategory();
							}
						}
					}
				}
				break;
			case WHAT_LOAD_CATEGORY_FAILED:
				mPbLoading.setVisibility(View.GONE);
				// With tabs already shown, a failure is silent: no toast and no refresh control.
				if (mCategoryList != null && !mCategoryList.isEmpty()) {
					return;
				}
				if (msg.obj != null) {
					Toast.makeText(MessageCenterActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				}
				mRefresh.setVisibility(View.VISIBLE);
				break;
			}
		}

	}

	/**
	 * 比较消息分类是否一致
	 * 
	 * @param category1
	 *            消息分类1
	 * @param category2
	 *            消息分类2
	 * @return 比较结果
	 */
	@SuppressLint("DefaultLocale")
	private boolean categoryComparat(MessageCategory category1, MessageCategory category2) {
		// Compares only id, name and needLogin; the paging values copied from the response are
		// ignored.
		return category1.getId() == category2.getId() && category1.getName().equals(category2.getName()) && category1.getNeedLogin() == category2.getNeedLogin();
	}

	/**
	 * Holds the tab index fixed at creation; a tap moves the pager, and the resulting
	 * onPageSelected does the highlighting and scrolling.
	 */
	private class IndicatorOnClickListener implements View.OnClickListener{
		private int mPosition;
		IndicatorOnClickListener(int position) {
			mPosition = position;
		}
		@Override
		public void onClick(View v) {
			mVpMessage.setCurrentItem(mPosition, true);
		}
	}
	
	private class MessagePageOnChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@SuppressLint("DefaultLocale")
		@Override
		public void onPageSelected(int position) {
			// Ignores positions outside the current tabs, such as an event arriving while the
			// lists are being rebuilt.
			if (position < 0 || position >= mIndicatorList.size()) {
				return;
			}
			// Measures the tabs here if the width list is empty, so the scroll maths below always
			// has one width per tab.
			if (mIndicatorWidthList == null || mIndicatorWidthList.isEmpty()) {
				mIndicatorParentWidth = mHsvIndicator.getWidth();
				mIndicatorWidthList = new ArrayList<Integer>();
				for (int i = 0; i < mIndicatorList.size(); i++) {
					mIndicatorWidthList.add(mIndicatorList.get(i).getWidth());
				}
			}
			int px = 0;
			// Moving right: px is the right edge of the selected tab plus half the next one; with
			// 200 px tabs and a 720 px container, selecting index 3 gives 800 + 100 = 900, so the
			// strip scrolls to 180 and that point sits at the right edge.
			if (position > mCurrentIndicatorIndex) {
				for (int i = 0; i <= position; i++) {
					px += mIndicatorWidthList.get(i);
				}
				if (position < mIndicatorList.size() - 1) {
					px += mIndicatorWidthList.get(position + 1) / 2;
				}
				if (px > mIndicatorParentWidth) {
					mHsvIndicator.smoothScrollTo(px - mIndicatorParentWidth, 0);
				}
			} else {
				// Moving left or staying: px is the selected tab's left edge minus half the
				// previous tab; for index 2 with 200 px tabs, 400 - 100 = 300, so the strip
				// scrolls to 300.
				for (int i = 0; i < position; i++) {
					px += mIndicatorWidthList.get(i);
				}
				if (position > 0) {
					px -= (mIndicatorWidthList.get(position - 1)) / 2;
				}
				if (px < mIndicatorParentWidth) {
					mHsvIndicator.smoothScrollTo(px, 0);
				}
			}
			// Every tab is reset to the normal look before the selected one is highlighted, so
			// exactly one tab stands out.
			for (int i = 0; i < mIndicatorList.size(); i++) {
                mIndicatorList.get(i).setBackgroundResource(R.drawable.bg_message_center_category_normal);
                mIndicatorTitleList.get(i).setTextAppearance(MessageCenterActivity.this, R.style.message_center_indicator_default);
			}
            mIndicatorList.get(position).setBackgroundResource(R.drawable.bg_message_center_category_selector);
			mIndicatorTitleList.get(position).setTextAppearance(MessageCenterActivity.this, R.style.message_center_indicator_selected);
			mCurrentIndicatorIndex = position;
			// Refreshes the delete label with the new page's selection count.
			onMsgSelectedChanged(mFragmentList.get(position));
		}
		
	}
	
	private final class ClickListener implements View.OnClickListener {
		@SuppressLint("SetTextI18n")
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			if (viewId == R.id.btnEdit) {
				mBtnBack.setVisibility(View.GONE);
				mBtnCancel.setVisibility(View.VISIBLE);
				mBtnEdit.setVisibility(View.GONE);
				// The label starts without a count until the current fragment reports a selection
				// change.
				mBtnDel.setText("删除");
				mBtnDel.setVisibility(View.VISIBLE);
				mMessageCenterAdapter.setEditMode(true);
			} else if (viewId == R.id.btnDel) {
				if(mFragmentList == null || mVpMessage == null) {
					return;
				}
				// Deletion is delegated to the fragment on the current page only.
				MessageListFragment fragment = mFragmentList.get(mVpMessage.getCurrentItem());
				if(fragment == null) {
					return;
				}
				fragment.deleteItems();
			} else if (viewId == R.id.btnCancel) {
				onCancelDel();
			}
		}
	}

	/**
	 * 编辑中取消(Cancel)
	 */
	private void onCancelDel() {
		mBtnCancel.setVisibility(View.GONE);
		mBtnBack.setVisibility(View.VISIBLE);
		mBtnDel.setVisibility(View.GONE);
		mBtnEdit.setVisibility(View.VISIBLE);
		mMessageCenterAdapter.setEditMode(false);
	}
	
	class MessageCenterAdapter extends FragmentPagerAdapter{
		private List<MessageListFragment> mFragmentList;
		private boolean editMode;
		
		public MessageCenterAdapter(FragmentManager fm,  List<MessageListFragment> fragmentList) {
			super(fm);
			mFragmentList = fragmentList;
		}

		@Override
		public Fragment getItem(int position) {
			return mFragmentList.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// Fragments no longer in the list return POSITION_NONE, so notifyDataSetChanged drops
			// their pages after a rebuild.
			int index = mFragmentList.indexOf(object);
			return index >= 0 ? index : POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// FragmentPagerAdapter only detaches pages and later reattaches a fragment it finds by
			// tag; removing fragments that are no longer listed lets the same positions be built
			// from the new list instead.
			if (!mFragmentList.contains(object)) {
				getSupportFragmentManager().beginTransaction().remove((Fragment) object).commitAllowingStateLoss();
			}
		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}

		public boolean isEditMode() {
			return editMode;
		}

		/**
		 * The mode is stored for isEditMode and pushed to each fragment currently in the list.
		 */
		public void setEditMode(boolean editMode) {
			this.editMode = editMode;
			
			for(AbsMessageListFragment fragment : mFragmentList) {
				fragment.setEditMode(editMode);
			}
		}
	}
	
	private void onMsgSelectedChanged(MessageListFragment fragment) {
		if(fragment != null) {
			int selectedCount = fragment.getSelectedCount();
			// Shows the current page's selected count; for example 3 selected messages give a
			// label ending in "(3)".
			mBtnDel.setText("删除("+selectedCount+")");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super so the slide-out animation applies to this finishing screen.
		overridePendingTransition(R.anim.hold,R.anim.slide_out_bottom);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rechecked on each resume: edit stays hidden when the user is logged out or the screen is
		// already in edit mode.
		if(SaveLoginInfo.getMode(this) == SaveLoginInfo.UNLOGIN) {
			if(mBtnEdit != null) {
				mBtnEdit.setVisibility(View.GONE);
			}
		}else {
			if(mBtnEdit != null) {
				if(mMessageCenterAdapter != null && mMessageCenterAdapter.isEditMode()) {
					mBtnEdit.setVisibility(View.GONE);
				}else {
					mBtnEdit.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
