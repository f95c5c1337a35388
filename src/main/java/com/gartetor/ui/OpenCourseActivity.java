/*
 * Hosts the open-course screen: a pager fragment with four pages (0 recommended, 1 category list,
 * 2 downloads, 3 records) and a header whose controls change with the page. A background task
 * loads the course categories into cataInfos through this activity's task callbacks. Tapping the
 * header shows those categories in a grid popup over a dimmed layer, and picking one reloads the
 * list page for that category. Page changes flow from the fragment's onPageSelected into
 * changeItem, which updates the header and sets currentItem. Edit, Done, Delete and Back then use
 * currentItem to act on the download or record page.
 */
package com.gartetor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.DefaultFragmentActivity;
import com.gartetor.document.NamedInfo;
import com.gartetor.fragment.abstractFragment.AbstractViewPagerAndRadioGroupFragment;
import com.gartetor.fragment.opencourse.OpenCourseDownloadFragment;
import com.gartetor.fragment.opencourse.OpenCourseListFragment;
import com.gartetor.fragment.opencourse.OpenCourseRecommendFragment;
import com.gartetor.fragment.opencourse.OpenCourseRecordAdapter;
import com.gartetor.fragment.opencourse.OpenCourseRecordFragment;
import com.gartetor.logic.OpenCourseCataLoadTask;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.widget.AnimationListenerImpl;
import com.gartetor.util.L;
import com.gartetor.util.ProductConfig;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastManager;
import com.superlib.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One instance receives calls from the fragment (changeItem), the grid (onItemClick), the views
 * (onClick) and the category task, so currentItem, isEditMode and cataInfos are shared across all
 * of them.
 */
public class OpenCourseActivity extends DefaultFragmentActivity implements View.OnClickListener,
		OpenCourseChangeItemCallback, AdapterView.OnItemClickListener, AsyncTaskListener {

	private static final String TAG = OpenCourseActivity.class.getSimpleName();

	/**
	 * Matched in onActivityResult so that only the search screen's result is read as a keyword.
	 */
	private static final int SEARCH_REQUEST_CODE = 0;

	private ImageView ivSearch;
	private GridView gvAllClass;
	/**
	 * Backs the grid popup; once onPreExecute has run, index 0 is the default entry with id -1, so
	 * a size above 1 means at least one real category arrived.
	 */
	private List<NamedInfo> cataInfos = new ArrayList<NamedInfo>();
	private MyAllClassAdapter gvAdapter;
	/**
	 * Decides what onPostExecute does: after the initial load it only marks completion, while a
	 * retry from the header also opens the popup or shows a failure toast.
	 */
	private boolean isFromInitialLoad; // initial load or replaced load
	/**
	 * Set in onPostExecute and cleared before a retry; while it is false, header taps only show a
	 * please-wait toast.
	 */
	private boolean cataInfosLoadingFinished = false;
	private ImageView ivTransBlack;
	private TextView tvClassroom;
	/**
	 * Set at the start of show and hide rather than when the animation ends, so the guards in both
	 * methods ignore repeated taps during an animation.
	 */
	private boolean isShowing = false;
	private TextView tvTitle;
	private Button btnEdit, btnDelete, btnDone, btnBack;
	private View llClassroom;
	private RelativeLayout rlEdit;

	/**
	 * Read by onBackPressed, so Back leaves edit mode instead of closing the screen.
	 */
	private boolean isEditMode = false; // whether the download or record fragment is in edit mode.

	private OpenCourseFragment openCourseFragment;
	/**
	 * Page index last reported through changeItem; it stays 0 until the first page change.
	 */
	private int currentItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opencourse);
		initViews();
		FragmentManager fm = getSupportFragmentManager();
		// Reuses a fragment already registered under its tag instead of adding a second copy; the
		// reference must exist before any click handler delegates to it.
		openCourseFragment = OpenCourseFragment.getInstanceAndCommit(fm, R.id.fragmentContainer);
		// Set before loadCata so that onPostExecute does not open the popup on startup.
		isFromInitialLoad = true;
		loadCata();
		L.d(TAG, "onCreate");
	}

	private void initViews() {
		mIvHome = (ImageView) findViewById(R.id.ivHome);
		mIvHome.setVisibility(View.VISIBLE);
		mIvHome.setOnClickListener(this);
		gvAllClass = (GridView) findViewById(R.id.gvAllClass);
		gvAdapter = new MyAllClassAdapter();
		gvAllClass.setAdapter(gvAdapter);
		gvAllClass.setOnItemClickListener(this);
		findViewById(R.id.ivTransBlack).setOnClickListener(this);
		ivTransBlack = (ImageView) findViewById(R.id.ivTransBlack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("公开课");

		ivSearch = (ImageView) findViewById(R.id.ivSearch);
		ivSearch.setOnClickListener(this);

		btnEdit = (Button) findViewById(R.id.btnEdit);
		btnEdit.setOnClickListener(this);
		llClassroom = findViewById(R.id.llAll);
		llClassroom.setOnClickListener(this);
		tvClassroom = (TextView) findViewById(R.id.tvAll);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);

		rlEdit = (RelativeLayout) findViewById(R.id.rlEdit);
		btnDelete = (Button) findViewById(R.id.btnDelete);
		// Starts the delete label with a count of 0.
		updateBtnDelete(0);
		btnDone = (Button) findViewById(R.id.btnDone);

		btnDelete.setOnClickListener(this);
		btnDone.setOnClickListener(this);

		// Turns the header text white on every non-UP event and back to black on ACTION_UP;
		// returning false lets onClick still receive the tap.
		llClassroom.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (llClassroom.getVisibility() == View.VISIBLE) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						tvClassroom.setTextColor(getResources().getColor(R.color.normal_black));
					} else {
						tvClassroom.setTextColor(getResources().getColor(R.color.white));
					}
				}
				return false;
			}
		});
	}

	/**
	 * Cancels any running task first, so only one task fills cataInfos at a time; the new task
	 * reports to this activity through onPreExecute, onUpdateProgress and onPostExecute.
	 */
	private void loadCata() {
		L.d(TAG, "loadCata " + new Date().toLocaleString());
		cancelLoadCata();
		cataLoadTask = new OpenCourseCataLoadTask();
		cataLoadTask.setAsyncTaskListener(this);
		cataLoadTask.execute();
	}

	@Override
	protected void onDestroy() {
		if (openCourseFragment != null) {
			// commitAllowingStateLoss avoids the exception a plain commit throws once the
			// activity's state has been saved.
			getSupportFragmentManager().beginTransaction().remove(openCourseFragment).commitAllowingStateLoss();
		}
		super.onDestroy();
		L.d(TAG, "onDestroy");
		cancelLoadCata();
	}

	@Override
	protected void onPause() {
		super.onPause();
		L.d(TAG, "onPause");
	}

	@Override
	protected void onResume() {
		super.onResume();
		L.d(TAG, "onResume");
	}

	private OpenCourseCataLoadTask cataLoadTask;

	/**
	 * cancel(true) may interrupt the worker thread; the listener is cleared and the reference
	 * dropped so the next loadCata starts from a fresh task.
	 */
	private void cancelLoadCata() {
		if (cataLoadTask != null) {
			if (!cataLoadTask.isCancelled()) {
				cataLoadTask.cancel(true);
			}
			cataLoadTask.setAsyncTaskListener(null);
			cataLoadTask = null;
		}
	}

	@Override
	public void onClick(View v) {
		// Only read in the header branch below.
		boolean isLoadSucess = true;
		int viewId = v.getId();
		if (viewId == R.id.ivHome) {
			// Starts the configured home action with CLEAR_TOP and SINGLE_TOP, which reuses a home
			// activity already on the stack, and sends the configured broadcast; each step is
			// skipped when its action string is empty.
			if (!StringUtil.isEmpty(ProductConfig.homeAction)) {
				Intent intent = new Intent(ProductConfig.homeAction);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
			if (!StringUtil.isEmpty(ProductConfig.homeBroadcastAction)) {
				sendBroadcast(new Intent(ProductConfig.homeBroadcastAction));
			}
		} else if (viewId == R.id.btnBack) {
			hidePopupIfNeed();
			finish();
		} else if (viewId == R.id.llAll) {
			// If only the default entry is present (size 1), the tap retries the load as a
			// non-initial load so a successful result opens the popup; for example, 1 entry
			// retries and 5 entries toggle the popup.
			if (cataInfosLoadingFinished) {
				isLoadSucess = cataInfos.size() > 1;
				if (isLoadSucess) {
					if (isShowing) {
						hidePopupIfNeed();
					} else {
						showPopupIfNeed();
					}
				} else {
					cataInfosLoadingFinished = false;
					isFromInitialLoad = false;
					loadCata();
				}
			} else {
				ToastManager.showTextToast(this, R.string.loading_data_please_wait);
			}
		} else if (viewId == R.id.ivSearch) {
			hidePopupIfNeed();
			L.i(TAG, "btnSearch onclick");
			Intent intent = new Intent(this, OpenCourseSearchActivity.class);
			intent.putExtra("channel", 6);
			// The keyword comes back through onActivityResult under SEARCH_REQUEST_CODE.
			startActivityForResult(intent, SEARCH_REQUEST_CODE);
		} else if (viewId == R.id.btnEdit) {
			// Edit mode starts only when the download page allows it; the callback that keeps the
			// delete label's count current is set only while the download page is showing.
			if (openCourseFragment.canEdit()) {
				setDownloadFragmentInEditMode(true);
				if (currentItem == 2) {
					openCourseFragment.setDownloadSelectedCallBack(new OpenCourseRecordAdapter.OnSelectedCallBack() {

						@Override
						public void onSelectedNum(int num) {
							updateBtnDelete(num);
						}
					});
				}
			}
		} else if (viewId == R.id.ivTransBlack) {
			hidePopupIfNeed();
		} else if (viewId == R.id.btnDone) {
			// Done and Delete act only on page 2 or 3; on other pages they do nothing.
			if (currentItem == 2) {
				setDownloadFragmentInEditMode(false);
			} else if (currentItem == 3) {
				setRecordFragmentInEditMode(false);
			}
		} else if (viewId == R.id.btnDelete) {
			if (currentItem == 2) {
				openCourseFragment.deleteSelectedDownload();
			} else if (currentItem == 3) {
				openCourseFragment.deleteSelectedRecord();
			}
		}
	}

	/**
	 * Entering edit mode hides the edit button, Back and the title and shows the edit bar; leaving
	 * restores them. It shares isEditMode with record edit mode.
	 */
	private void setDownloadFragmentInEditMode(boolean b) {
		isEditMode = b;
		openCourseFragment.setDownloadFragmentInEditMode(b);
		btnEdit.setVisibility(b ? View.GONE : View.VISIBLE);
		rlEdit.setVisibility(b ? View.VISIBLE : View.GONE);
		btnBack.setVisibility(b ? View.GONE : View.VISIBLE);
		tvTitle.setVisibility(b ? View.GONE : View.VISIBLE);
	}

	/**
	 * The record list enters edit mode itself, which it signals through the -1 callback, so only
	 * leaving is pushed down to the fragment; on leaving, the home icon returns only if page 0 is
	 * current.
	 */
	private void setRecordFragmentInEditMode(boolean b) {
		isEditMode = b;
		if (!b) {
			openCourseFragment.setRecordFragmentInEditMode(b);
		}
		rlEdit.setVisibility(b ? View.VISIBLE : View.GONE);
		btnBack.setVisibility(b ? View.GONE : View.VISIBLE);
		tvTitle.setVisibility(b ? View.GONE : View.VISIBLE);
		if (b) {
			mIvHome.setVisibility(View.GONE);
		} else {
			if (currentItem == 0) {
				mIvHome.setVisibility(View.VISIBLE);
			} else {
				mIvHome.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns the shared isEditMode flag, which download edit mode also sets.
	 */
	private boolean getRecordFragmentInEditMode() {
		return isEditMode;
	}

	private void updateBtnDelete(int num) {
		// Fills the delete_num format string with the selected count; for example, 3 puts 3 into
		// the label.
		btnDelete.setText(String.format(getResources().getString(R.string.delete_num), num));
	}

	/**
	 * Fades in the dim layer and slides the grid down from the top; does nothing if the grid is
	 * already showing.
	 */
	private void showPopupIfNeed() {
		if (!isShowing) {
			showTranBlackLayer(true);
			isShowing = true;
			gvAllClass.setVisibility(View.VISIBLE);
			gvAllClass.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_top));
		}
	}

	private void hidePopupIfNeed() {
		if (isShowing) {
			isShowing = false;
			showTranBlackLayer(false);
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_top);
			animation.setAnimationListener(new AnimationListenerImpl() {
				@Override
				public void onAnimationEnd(Animation animation) {
					// The grid becomes GONE only after the slide-out ends, so it stays visible
					// while it animates.
					gvAllClass.setVisibility(View.GONE);
				}
			});
			gvAllClass.startAnimation(animation);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result that carries data is treated as a search keyword.
		if (requestCode == SEARCH_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
			openCourseFragment.setSearchKeyword(data.getStringExtra("keyWord"));
		}
	}

	private void showTranBlackLayer(boolean show) {
		// Both fades take 500 ms. The layer becomes VISIBLE and is brought to the front when the
		// fade-in starts, and becomes GONE only after the fade-out ends.
		int durationMillis = 500;
		if (show) {
			AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
			anim.setDuration(durationMillis);
			anim.setAnimationListener(new AnimationListenerImpl() {
				@Override
				public void onAnimationStart(Animation animation) {
					ivTransBlack.setVisibility(View.VISIBLE);
					ivTransBlack.bringToFront();
				}

				@Override
				public void onAnimationEnd(Animation animation) {

				}
			});
			ivTransBlack.startAnimation(anim);
		} else {
			AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
			anim.setDuration(durationMillis);
			anim.setAnimationListener(new AnimationListenerImpl() {
				@Override
				public void onAnimationEnd(Animation animation) {
					ivTransBlack.setVisibility(View.GONE);
				}
			});
			ivTransBlack.startAnimation(anim);
		}

	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish so this transition replaces the default exit animation.
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onBackPressed() {
		// In edit mode, Back only leaves edit mode on the current page; outside edit mode it
		// closes the screen as usual.
		if (isEditMode) {
			if (currentItem == 2) {
				setDownloadFragmentInEditMode(false);
			} else if (currentItem == 3) {
				setRecordFragmentInEditMode(false);
			}
		} else {
			super.onBackPressed();
		}
	}

	private ImageView mIvHome;

	@Override
	public void changeItem(int curItem) {
		currentItem = curItem;
		if (currentItem == 0 || currentItem == 3) {
			if (currentItem == 3 && getRecordFragmentInEditMode()) {
				mIvHome.setVisibility(View.GONE);
			} else {
				mIvHome.setVisibility(View.VISIBLE);
			}
		} else {
			mIvHome.setVisibility(View.GONE);
		}

		boolean isCurItemClassRoom = curItem == 1;

		tvTitle.setVisibility(isCurItemClassRoom ? View.GONE : View.VISIBLE);
		llClassroom.setVisibility(isCurItemClassRoom ? View.VISIBLE : View.GONE);
		ivSearch.setVisibility(isCurItemClassRoom ? View.VISIBLE : View.GONE);

		boolean isCurItemDownload = curItem == 2;
		btnEdit.setVisibility(isCurItemDownload ? View.VISIBLE : View.GONE);

		// Leaving the record page while it is editing ends record edit mode. That call shows the
		// title again, so page 1 hides it once more because its category header takes the title's
		// place.
		if (curItem != 3) {
			if (openCourseFragment.isRecordFragmentInEditMode()) {
				setRecordFragmentInEditMode(false);
				if (curItem == 1) {
					tvTitle.setVisibility(View.GONE);
				}
			}
		}
		if (curItem == 3) {
			// Set again each time page 3 is selected; apart from -1, each count goes straight to
			// the delete label.
			openCourseFragment.setSelectedCallBack(new OpenCourseRecordAdapter.OnSelectedCallBack() {

				@Override
				public void onSelectedNum(int num) {
					// -1 signals that the record list entered edit mode
					if (num == -1) {
						setRecordFragmentInEditMode(true);
						// The label starts at 0 when edit mode begins.
						num = 0;
					}
					updateBtnDelete(num);
				}
			});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Shows the chosen name in the header, closes the popup, highlights the cell and reloads
		// the list; the default entry's id -1 reloads with no category.
		NamedInfo namedInfo = (NamedInfo) gvAdapter.getItem(position);
		tvClassroom.setText(namedInfo.getName());
		hidePopupIfNeed();
		gvAdapter.setSelectedItem(position);
		openCourseFragment.setCurCataId(namedInfo.getId());
	}

	public interface CataSelectedCallback {
		public void onCataSelected(String cata);
	}

	/**
	 * Grid adapter that reads cataInfos directly; each item's id is its position.
	 */
	class MyAllClassAdapter extends BaseAdapter {

		/**
		 * Position highlighted in the grid; 0 is the default entry until the user picks another,
		 * and setSelectedItem redraws the grid.
		 */
		private int selectedItem = 0;

		public void setSelectedItem(int selectedItem) {
			this.selectedItem = selectedItem;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return cataInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return cataInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.opencourse_popup_item, parent, false);
			}
			TextView tvItem = (TextView) convertView.findViewById(R.id.tvItem);
			tvItem.setText(cataInfos.get(position).getName());

			// The selected state and colour are set on every bind because recycled views keep
			// whatever state they had before.
			if (position == selectedItem) {
				tvItem.setSelected(true);
				tvItem.setTextColor(getResources().getColor(R.color.white));
			} else {
				tvItem.setSelected(false);
				tvItem.setTextColor(getResources().getColor(R.color.normal_gray));
			}
			return convertView;
		}
	}

	/**
	 * Pager fragment whose public methods pass the activity's requests to the page fragments held
	 * by its adapter; page changes are reported back through the callback captured in onAttach.
	 */
	public static class OpenCourseFragment extends AbstractViewPagerAndRadioGroupFragment {

		private static final String TAG = OpenCourseFragment.class.getSimpleName();

		public static OpenCourseFragment getInstanceAndCommit(FragmentManager fm, int containerId) {
			// If a fragment with this tag already exists, replace puts it back in the container;
			// otherwise a new one is added. The commit is asynchronous, so the fragment is not
			// attached when this returns.
			OpenCourseFragment openCourseFragment = (OpenCourseFragment) fm.findFragmentByTag(TAG);
			if (openCourseFragment == null) {
				openCourseFragment = new OpenCourseFragment();
				L.d(TAG, "onCreate new OpenCourseFragment");
				fm.beginTransaction().add(containerId, openCourseFragment, TAG).commit();
			} else {
				L.d(TAG, "onCreate replaces OpenCourseFragment");
				fm.beginTransaction().replace(containerId, openCourseFragment, TAG).commit();
			}
			return openCourseFragment;
		}

		@Override
		public int uncheckedRadioButtonColor() {
			return 0;
		}

		@Override
		public int checkedRadioButtonColor() {
			return 0;
		}

		@Override
		public int getLayoutResourceId() {
			return R.layout.fragment_opencourse;
		}

		@Override
		public AbstractPagerAdapter<Object> newPagerAdapter(Fragment fragment) {
			// Kept so the delegating methods below can reach the page fragments.
			myPagerAdapter = new MyPagerAdapter(fragment.getFragmentManager());
			return myPagerAdapter;
		}

		class MyPagerAdapter extends AbstractPagerAdapter<Object> {
			private OpenCourseListFragment cataListFragment;
			private OpenCourseDownloadFragment downloadFragment;
			private OpenCourseRecordFragment recordFragment;

			public MyPagerAdapter(FragmentManager fm) {
				super(fm);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				super.destroyItem(container, position, object);
			}

			@Override
			public Fragment getItem(int position) {
				L.d(TAG, "getItem " + position + ", " + new Date().toLocaleString());
				if (position == 0) {
					return OpenCourseRecommendFragment.newInstance();
				} else if (position == 2) {
					downloadFragment = (OpenCourseDownloadFragment) OpenCourseDownloadFragment.newInstance(1);
					return downloadFragment;
				} else if (position == 3) {
					if (recordFragment == null) {
						recordFragment = new OpenCourseRecordFragment();
					}
					return recordFragment;
				}
				cataListFragment = (OpenCourseListFragment) OpenCourseListFragment.newInstance("", 0);
				return cataListFragment;
			}

			/**
			 * Each getter returns null until the pager has built that page, so the delegating
			 * methods below need the page to exist first.
			 */
			public OpenCourseListFragment getCataListFragment() {
				return cataListFragment;
			}

			public OpenCourseDownloadFragment getDownloadFragment() {
				return downloadFragment;
			}

			public OpenCourseRecordFragment getRecordFragment() {
				return recordFragment;
			}
		}

		private MyPagerAdapter myPagerAdapter;

		public void setSearchKeyword(String keyword) {
			myPagerAdapter.getCataListFragment().reloadData("", 0);
		}

		public void setCurCataId(int id) {
			// -1 means all categories and becomes an empty id string; any other id is passed as
			// decimal text, for example 12 becomes "12".
			if (id == -1) {
				myPagerAdapter.getCataListFragment().reloadData("", 0);
			} else {
				myPagerAdapter.getCataListFragment().reloadData(id + "", 0);
			}
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			vpContent.setForbidenScroll(true);
			vpContent.setExpenseOnTouch(true);
			L.d(TAG, "onActivityCreated");
		}

		@Override
		public void onPause() {
			super.onPause();
			L.d(TAG, "onPause " + new Date().toLocaleString());
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			L.d(TAG, "onDestroy " + new Date().toLocaleString());
		}

		@Override
		public void onResume() {
			super.onResume();
			L.d(TAG, "onResume " + new Date().toLocaleString());
		}

		@Override
		public void onPageSelected(int position) {
			super.onPageSelected(position);
			// Forwards the page index to changeItem when the activity implements the callback.
			if (callback != null) {
				callback.changeItem(position);
			}
			changeCurViewPagerIsScrollable(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			super.onPageScrolled(position, positionOffset, positionOffsetPixels);
			changeCurViewPagerIsScrollable(position);
		}

		private void changeCurViewPagerIsScrollable(int position) {
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			// If the activity does not implement the interface, callback stays null, which
			// onPageSelected checks.
			if (activity instanceof OpenCourseChangeItemCallback) {
				callback = (OpenCourseChangeItemCallback) activity;
			}
			L.d(TAG, "onAttach");
		}

		private OpenCourseChangeItemCallback callback;

		public boolean canEdit() {
			return myPagerAdapter.getDownloadFragment().canEdit();
		}

		public void setDownloadFragmentInEditMode(boolean editMode) {
			myPagerAdapter.getDownloadFragment().setInEditMode(editMode);
		}

		public void setRecordFragmentInEditMode(boolean editMode) {
			myPagerAdapter.getRecordFragment().setInEditMode(editMode);
		}

		public boolean isReRecordFragmentInEditMode() {
			return myPagerAdapter.getRecordFragment().isInEditMode();
		}

		public boolean isRecordFragmentInEditMode() {
			// The null check lets changeItem ask before the record page has been built.
			return myPagerAdapter.getRecordFragment() == null ? false : myPagerAdapter.getRecordFragment()
					.isInEditMode();
		}

		public void setSelectedCallBack(OpenCourseRecordAdapter.OnSelectedCallBack selectedCallBack) {
			myPagerAdapter.getRecordFragment().setSelectedCallBack(selectedCallBack);
		}

		public void setDownloadSelectedCallBack(OpenCourseRecordAdapter.OnSelectedCallBack selectedCallBack) {
			myPagerAdapter.getDownloadFragment().setSelectedCallBack(selectedCallBack);
		}

		public void deleteSelectedDownload() {
			myPagerAdapter.getDownloadFragment().delete();
		}

		public void deleteSelectedRecord() {
			myPagerAdapter.getRecordFragment().delete();
		}

		public void deleteAllRecord() {
			myPagerAdapter.getRecordFragment().deleteAll();
		}
	}

	@Override
	public void onPreExecute() {
		// Clearing the list and adding the default entry first resets the size to 1 and keeps the
		// id -1 entry at index 0 before any results arrive.
		cataInfos.clear();
		addDefaultCataInfo();
	}

	private void addDefaultCataInfo() {
		NamedInfo allCataInfo = new NamedInfo();
		allCataInfo.setId(-1);
		allCataInfo.setName("全部");
		cataInfos.add(allCataInfo);
	}

	@Override
	public void onPostExecute(Object obj) {
		boolean isLoadSucess = true;
		// The flag is set whatever the result; only a retry load checks the size, opening the
		// popup if more than one entry exists and otherwise showing a failure toast.
		cataInfosLoadingFinished = true;
		if (!isFromInitialLoad) {
			isLoadSucess = cataInfos.size() > 1;
			if (isLoadSucess) {
				showPopupIfNeed();
			} else {
				ToastManager.showTextToast(this, "获取讲堂分类信息失败");
			}
		}
	}

	@Override
	public void onUpdateProgress(Object obj) {
		// Entries are appended in the order they arrive; the cast needs the task to report
		// NamedInfo objects.
		NamedInfo cataInfo = (NamedInfo) obj;
		cataInfos.add(cataInfo);
	}

}
