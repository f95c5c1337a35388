/*
 * Screen with a title bar and a four-page pager of library fragments: new, ranking, publish and
 * the user's own entries. The activity hosts BestBeautifulLibsFragment and adjusts the title bar
 * in changeItem whenever the fragment reports a page change through OpenCourseChangeItemCallback.
 * It also forwards submit, back and activity results into the fragment. It binds to LoginService,
 * and once connected passes the binder to the fragment, which uses it to block the publish and
 * mine tabs when a login is needed. Child fragments call back through
 * OnBestBeautifulLibsNotifyCallback to refresh the mine page, jump to publish or mark the ranking
 * for refresh.
 */
package com.gartetor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnoren.core.DefaultFragmentActivity;
import com.gartetor.fragment.abstractFragment.AbstractViewPagerAndRadioGroupFragment;
import com.gartetor.fragment.bestbeautiful.BestBeautifulLibsNewFragment;
import com.gartetor.fragment.bestbeautiful.BestBeautifulLibsNotifyCallback;
import com.gartetor.fragment.bestbeautiful.BestBeautifulLibsPublishFragment;
import com.gartetor.fragment.bestbeautiful.BestLibsRankingFragment2;
import com.gartetor.fragment.bestbeautiful.MyBestLibsFragment;
import com.gartetor.fragment.opencourse.OpenCourseRecommendFragment;
import com.gartetor.school.LoginService;
import com.gartetor.util.ToastManager;
import com.superlib.R;

public class BestBeatifulLibActivity extends DefaultFragmentActivity implements
		OpenCourseChangeItemCallback, View.OnClickListener, BestBeautifulLibsPublishFragment.OnShowToast {

	private TextView tvTitle = null;
	private View titleBar = null;
	private Button btnCancel = null;
	private Button btnSubmit = null;
	private Button btnHome = null;
	private ImageView ivAbout = null;
	private String Tag = getClass().getName().toString();
	private int currentPage = 0;
	private BestBeautifulLibsFragment fragment = null;
	private LoginServiceConnection loginServiceConn;
	private LoginService.LoginServiceBinder loginServiceBinder;
	private BestBeautifulLibsPublishFragment.OnBackFragmentListener onBackFragmentListener = null;
	private ImageView ivWinning;
	private FragmentTransaction ft = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_most_beautiful_library);
		findViews();
		FragmentManager fm = getSupportFragmentManager();
		// On recreation the fragment manager has already restored the fragment, so it is looked up
		// by tag instead of adding a second copy. The tag string must match the one used in the
		// add call below.
		if (savedInstanceState != null) {
			fragment = (BestBeautifulLibsFragment) fm.findFragmentByTag("BestBeatifulLibActivity");
		} else {
			fragment = new BestBeautifulLibsFragment();
			ft = fm.beginTransaction();
			ft.add(R.id.fragmentContainer, fragment,"BestBeatifulLibActivity").commit();
		}
		// Sets the title bar for page 0 directly, since no page-selected event has arrived yet.
		changeItem(0);
		loginServiceConn = new LoginServiceConnection();
		// With flags 0 the binding does not create LoginService itself, so onServiceConnected runs
		// only while the service is running. Until then the fragment's binder stays null and
		// canCheck allows every tab.
		bindService(new Intent(this, LoginService.class), loginServiceConn, 0);		
	}

	/**
	 * Pager fragment whose children are built in MyPagerAdapter. Page changes are reported to the
	 * hosting activity through callback, which onAttach sets only when the activity implements
	 * OpenCourseChangeItemCallback.
	 */
	@SuppressLint("ValidFragment")
	public static class BestBeautifulLibsFragment extends AbstractViewPagerAndRadioGroupFragment{
		private LoginService.LoginServiceBinder loginServiceBinder;
		private View bottomBar = null;
		private BestBeautifulLibsNewFragment newFragment = null;
		private BestBeautifulLibsPublishFragment  mBeautifulLibsPublishFragment = null;
		private BestLibsRankingFragment2 rankingFragment = null;
		private MyBestLibsFragment myBestLibsFragment = null;
		private OpenCourseChangeItemCallback callback;
		private boolean reFreshRanking = false;//发布成功后是刷新排行榜，退出时直接返回页面不刷新排行榜

		@Override
		public AbstractPagerAdapter newPagerAdapter(Fragment fragment) {
			return new MyPagerAdapter(fragment.getFragmentManager());
		}

		/**
		 * onBack and onSubmit require that getItem(2) has already created the publish fragment;
		 * before that, mBeautifulLibsPublishFragment is null.
		 */
		public void onBack() {
			mBeautifulLibsPublishFragment.onback();
		};

		public void onSubmit() {
			mBeautifulLibsPublishFragment.onSubmit();
		};

		public void setCurrent(int page) {
			vpContent.setCurrentItem(page, true);
		};

		class MyPagerAdapter extends AbstractPagerAdapter {

			public MyPagerAdapter(FragmentManager fm) {
				super(fm);
			}

			
			/**
			 * Empty body, so the base adapter's destroyItem is not called for pages leaving the
			 * offscreen window.
			 */
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
			}
			
			/**
			 * Only the ranking page is cached and reused. Every other position builds a new
			 * fragment on each call and overwrites the matching field, so the fields point at the
			 * latest instance. Publish and mine each get a fresh notify callback, and positions
			 * above 3 fall back to OpenCourseRecommendFragment.
			 */
			@Override
			public Fragment getItem(int position) {
				Fragment fragment = null;
				if (position == 0) {
					newFragment = BestBeautifulLibsNewFragment.newInstance();
					fragment = newFragment;
				} else if (position == 1) {
					if(rankingFragment == null){
						rankingFragment = BestLibsRankingFragment2.getInstance();
					}	
					fragment = rankingFragment;
				} else if (position == 2) {
					mBeautifulLibsPublishFragment = BestBeautifulLibsPublishFragment
							.newInstance();
					mBeautifulLibsPublishFragment.setmNotifyCallback(new OnBestBeautifulLibsNotifyCallback());
					fragment = mBeautifulLibsPublishFragment;
				} else if(position == 3){
					myBestLibsFragment = MyBestLibsFragment.getInstance();
					myBestLibsFragment.setmNotifyCallback(new OnBestBeautifulLibsNotifyCallback());
					fragment = myBestLibsFragment;
				}else {
					fragment = OpenCourseRecommendFragment.newInstance();
				}
				return fragment;
			}
			
			class OnBestBeautifulLibsNotifyCallback implements BestBeautifulLibsNotifyCallback{

				@Override
				public void publishSuccess2RefreshMyBestLibs() {
					if (myBestLibsFragment != null) {
						myBestLibsFragment.aysnGetdata(true);
					}
					 
				}
				@Override
				public void noInfoSwitchToPublish() {
					setCurrent(2);
				}


				/**
				 * The flag makes onPageSelected call the no-argument reFreshRanking once the user
				 * next lands on page 1. rankingFragment must already exist when this is called.
				 */
				@Override
				public void reFreshRanking(int position) {
					reFreshRanking = true;
					rankingFragment.reFreshRanking(position);
				}		
				
			}	

		}

		@Override
		public int getLayoutResourceId() {
			return R.layout.fragment_best_beautiful;
		}

		/**
		 * The two pager settings here are set again by changeCurViewPagerIsScrollable on every
		 * page selection and scroll.
		 */
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			vpContent.setForbidenScroll(true);
			vpContent.setExpenseOnTouch(true);
			vpContent.setOffscreenPageLimit(1);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = super.onCreateView(inflater, container,
					savedInstanceState);
			return view;
		}

		/**
		 * Reports the page to the activity first so the title bar updates. Then, if a publish
		 * marked the ranking stale, it refreshes the ranking once on arrival at page 1 and clears
		 * the flag.
		 */
		@Override
		public void onPageSelected(int item) {
			super.onPageSelected(item);
			if (callback != null) {
				callback.changeItem(item);
			}
			if(item == 1&&reFreshRanking){
				rankingFragment.reFreshRanking();
				reFreshRanking = false;
			}
			changeCurViewPagerIsScrollable(item);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			super.onPageScrolled(arg0, arg1, arg2);
			changeCurViewPagerIsScrollable(arg0);
		}

		/**
		 * Ignores its argument and sets the same two values as onActivityCreated, so every
		 * selection and scroll resets them.
		 */
		private void changeCurViewPagerIsScrollable(int arg0) {
			vpContent.setForbidenScroll(true);
			vpContent.setExpenseOnTouch(true);
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			if (activity instanceof OpenCourseChangeItemCallback) {
				callback = (OpenCourseChangeItemCallback) activity;
			}
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			super.onCheckedChanged(group, checkedId);
		}

		/**
		 * Returns false only when the target is the publish or mine button, a binder is present
		 * and checkNeedLogin reports that a login is needed. For example, before the binder
		 * arrives any tab is allowed.
		 */
		@Override
		protected boolean canCheck(int checkedId) {
			return (checkedId == R.id.rbtnPublish || checkedId == R.id.rbtnMine)
					&& loginServiceBinder != null
					&& loginServiceBinder.checkNeedLogin(getActivity()) ? false
					: true;
		}

		@Override
		public int uncheckedRadioButtonColor() {
			return 0;
		}

		@Override
		public int checkedRadioButtonColor() {
			return 0;
		}

		public void setLoginServiceBinder(LoginService.LoginServiceBinder loginServiceBinder) {
			this.loginServiceBinder = loginServiceBinder;
		}
		
		/**
		 * Routes the result only to the child on the current page, and only if that child has been
		 * created; a child on another page does not receive it.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			int nowPage = vpContent.getCurrentItem();
			if (nowPage == 0&&newFragment != null) {
				newFragment.onActivityResult(requestCode, resultCode, data);
			}else if(nowPage == 1&&rankingFragment != null){
				rankingFragment.onActivityResult(requestCode, resultCode, data);
			}else if (nowPage == 2 && mBeautifulLibsPublishFragment != null) {
				mBeautifulLibsPublishFragment.onActivityResult(requestCode, resultCode,
						data);
			}else if (nowPage == 3 && myBestLibsFragment!= null){
				myBestLibsFragment.onActivityResult(requestCode, resultCode, data);
			}
		}

	}

	/**
	 * Cancel, submit, home, about and winning all share this activity's onClick.
	 */
	private void findViews() {
		titleBar = findViewById(R.id.titleBar);
		btnCancel = (Button) findViewById(R.id.btnCancal);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnHome = (Button) findViewById(R.id.btnHome);
		ivAbout = (ImageView) findViewById(R.id.ivAbout);
		this.ivWinning = (ImageView) findViewById(R.id.ivWinning);
		tvTitle = (TextView) findViewById(R.id.tvTitle);

		btnHome.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		ivAbout.setOnClickListener(this);
		ivWinning.setOnClickListener(this);
	}

	/**
	 * hideAll never hides titleBar, so page 2, which does not show it, keeps whatever visibility
	 * it already had. Pages 0 and 1 share one layout; page 3 adds the winning icon and then falls
	 * through to default.
	 */
	@Override
	public void changeItem(int curItem) {
		hideAll();
		currentPage = curItem;
		Log.i("wsg", "currentPage >>>>>>>>>> :" + currentPage);
		switch (curItem) {
		case 0:
		case 1:// 现在页面
			showView(titleBar);
			showView(btnHome);
			showView(tvTitle);
			showView(ivAbout);
			tvTitle.setText(R.string.title_best_beautful);
			break;
		case 2:// 发布
			showView(btnSubmit);
			showView(btnHome);
			showView(tvTitle);
			tvTitle.setText(R.string.title_best_beautful);
			break;
		case 3:// 我发布的
			showView(titleBar);
			showView(btnHome);
			showView(tvTitle);
			showView(ivWinning);
			tvTitle.setText(R.string.title_best_beautful);
		default:
			break;
		}
	}

	private void hideAll() {
		hideView(btnCancel);
		hideView(btnSubmit);
		hideView(btnHome);
		hideView(ivAbout);
		hideView(ivAbout);
		hideView(tvTitle);
		hideView(ivWinning);
	}

	/**
	 * Request code 2457 ties the about screen to the check in onActivityResult below.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnHome) {
			this.finish();
		} else if (id == R.id.btnSubmit) {
			fragment.onSubmit();
		} else if (id == R.id.btnCacel) {
			fragment.onBack();
		} else if (id == R.id.btnHome) {
			this.finish();
		} else if (id == R.id.ivWinning) {
			startActivity(new Intent(this,BestBeautifulLibWinningActivity.class));
			this.overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
		} else if (id == R.id.ivAbout) {
			Intent intent = new Intent(this, BestBeautifulLibsAbout.class);
			startActivityForResult(intent, 2457);
			this.overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
		}
	}

	/**
	 * Applies the exit animation on every finish, including the one from the home button.
	 */
	@Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}
	/**
	 * 关于返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The about screen can return isAction=true to switch the pager to the publish page.
		// Results with any other request code go to the fragment, which routes them to the visible
		// child.
		if (requestCode == 2457) {
			if (data != null) {
				boolean isAction = data.getBooleanExtra("isAction", false);
				if (isAction) {
					fragment.setCurrent(2);
				}
			}
		}else{
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Both helpers change visibility only when it differs from the current value.
	 */
	private void hideView(View view) {
		if (view.getVisibility() != View.GONE) {
			view.setVisibility(View.GONE);
		}
	}

	private void showView(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hands the binder to the fragment on connect; a disconnect leaves the old binder in place.
	 */
	class LoginServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			loginServiceBinder = (LoginService.LoginServiceBinder) service;
			fragment.setLoginServiceBinder(loginServiceBinder);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	}

	/**
	 * Releases the binding made in onCreate before the activity is torn down.
	 */
	@Override
	protected void onDestroy() {
		unbindService(loginServiceConn);
		super.onDestroy();
	}

	@Override
	public void onshowToast(int stringId) {
		ToastManager.showTextToast(this, stringId);
	}
}
