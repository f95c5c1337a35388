/*
 * Hosts a book store screen made of three fragments (a cover flow, a hot-book list and an OPDS
 * library) and turns their callbacks into launches of other activities. On a fresh start onCreate
 * adds all three fragments. On recreation it only looks up the OPDS fragment again, because the
 * fragment manager restores the saved fragments itself. A LoginService binding lasts from onCreate
 * to onDestroy, and its binder, once connected, decides whether the upload button opens the upload
 * screen. The pbContentWait overlay is hidden only after both the hot-book callback and OnLoadOver
 * have fired, tracked by two flags that start false.
 */
package com.gartetor.opds;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.upload.entity.UploadFileInfo;
import com.gartetor.WebInterfaces;
import com.gartetor.coverFlow.BookCoverFlowFragment;
import com.gartetor.coverFlow.CoverFlowFragment;
import com.gartetor.document.BaseBookInfo;
import com.gartetor.document.BookInfo;
import com.gartetor.document.HotBookInfo;
import com.gartetor.document.SeriesBookInfo;
import com.gartetor.school.LoginService;
import com.gartetor.upload.FileUploadActivity;
import com.superlib.R;

/**
 * HotBookFragment casts its host activity to HotBookListener in onAttach, so this class must keep
 * implementing that interface or attaching the fragment throws ClassCastException.
 */
public class BookStoreActivity extends DefaultFragmentActivity implements View.OnClickListener,
              CoverFlowFragment.OnCoverItemClickListener,HotBookFragment.HotBookListener,OpdsLibraryFragment.OnShowpbWaitListener{
  
        private TextView tvTitle = null;
        private ImageView btnBack = null;
        private ImageView btnUpload = null;
        private OpdsLibraryFragment opdsFragment;
        private LinearLayout llall;
        /**
         * The activity itself, used as the Context for intents and for the login check.
         */
        private Context mContext = this;
        
        private LoginServiceConnection loginServiceConn;
        /**
         * Stays null until onServiceConnected runs, so every use of it must check for null first.
         */
        private LoginService.LoginServiceBinder loginServiceBinder;

        private View pbContentWait;
        private TextView tvLoading;
        /**
         * Set by OnLoadOver; together with isHotBookLoaded it decides when the wait overlay can be
         * hidden.
         */
        private boolean isBookRecommnetLoaded;
        private boolean isHotBookLoaded;
        
        @Override
        public void onClick(View v) {
                // Dispatches on the clicked view's id; injectView registers this activity as the
                // listener for btnBack, btnUpload and llall.
                int viewId = v.getId();
                if (viewId == R.id.btnBack) {
                        this.finish();
                        overridePendingTransition(R.anim.scale_in_left,
                                        R.anim.slide_out_right);
                } else if (viewId == R.id.btnUpload) {
                        // Until the login service connects, upload clicks are silently ignored.
                        if (loginServiceBinder == null) {
                                return;
                        }
                        // The upload screen opens only when checkNeedLogin returns false.
                        if (!loginServiceBinder.checkNeedLogin(mContext)) {
                                Intent intent = new Intent(this, FileUploadActivity.class);
                                intent.putExtra("uploadType", UploadFileInfo.bookType);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
                        } 
                } else if (viewId == R.id.llall) {
                        // A click on llall opens EpubStoreActivity with the same slide-in
                        // transition used for the other forward screens.
                        Intent intent = new Intent(mContext, EpubStoreActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
                }                
         
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_book_store);
                injectView();
                // Both flags are reset so the overlay waits for two fresh load signals from this
                // instance.
                isHotBookLoaded = false;
                isBookRecommnetLoaded = false;

                Intent intentService = new Intent(this, LoginService.class);
                loginServiceConn = new LoginServiceConnection();
                // Flags of 0 mean the bind does not create the service, so onServiceConnected
                // fires only once LoginService is actually running.
                this.bindService(intentService, loginServiceConn, 0);
               
                // Adding the fragments again after a restore would duplicate them, since the
                // fragment manager re-adds the saved ones.
                if (savedInstanceState == null) {
                        initCoverFlowData();
                        initHotBookData();
                        initOpdsLib();
                } else {
                        // Recovers the restored OPDS fragment so that onBackPressed can still
                        // delegate to it.
                        opdsFragment = (OpdsLibraryFragment) getSupportFragmentManager()
                                        .findFragmentById(R.id.fragment_opdsLibrary);
                }
        }

        /**
         * Stores the binder on connect and leaves the field unchanged on disconnect.
         */
        class LoginServiceConnection implements ServiceConnection {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                        // Runs on the main thread; the cast assumes LoginService hands out a
                        // LoginServiceBinder.
                        loginServiceBinder = (LoginService.LoginServiceBinder) service;
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
        }

        /**
         * @see 注入View并设置初始数据
         */
        private void injectView() {
                btnBack = (ImageView) findViewById(R.id.btnBack);
                btnUpload = (ImageView) findViewById(R.id.btnUpload);
                llall = (LinearLayout) findViewById(R.id.llall);
                tvTitle = (TextView)findViewById(R.id.title);
                // The title text comes from the shucheng string resource.
                tvTitle.setText(R.string.shucheng);
                // The upload button is made visible explicitly on this screen.
                btnUpload.setVisibility(View.VISIBLE);
                btnBack.setOnClickListener(this);
                btnUpload.setOnClickListener(this);
                llall.setOnClickListener(this);

                pbContentWait = findViewById(R.id.pbContentWait);
                tvLoading = (TextView) findViewById(R.id.tvLoading);
                // Default overlay text; show() replaces it with whatever message it receives.
                tvLoading.setText(R.string.loading_data_please_wait);
        }
        
        /**
         * Each init method adds a new fragment into its own container and runs only on a fresh
         * start.
         */
        private void initCoverFlowData() {
                Fragment fragment = BookCoverFlowFragment.newInstance();
                getSupportFragmentManager().beginTransaction().add(
                                R.id.fragment_coverflow, fragment).commit();
        }

        private void initHotBookData() {
                Fragment fragment = HotBookFragment.newInstance();
                getSupportFragmentManager().beginTransaction().add(
                                R.id.fragment_bookList, fragment).commit();
        }
        
        private void initOpdsLib(){
                // The reference is kept because back navigation is routed through this fragment.
                opdsFragment = OpdsLibraryFragment.newInstance();
                getSupportFragmentManager().beginTransaction().add(
                                R.id.fragment_opdsLibrary, opdsFragment).commit();        	
        }        
    
        /**
         * Opens the search result screen in series mode, passing the series URL, the series title
         * and its id.
         */
        private void gotoSeriesBooks(SeriesBookInfo seriesBookInfo) {
                Intent intent = new Intent(mContext, SearchOpdsResultActivity.class);
                intent.putExtra("searchPath", WebInterfaces.SERIES_BOOK_URL);
                intent.putExtra("title", seriesBookInfo.getTitle());
                intent.putExtra("seriesId", seriesBookInfo.id);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
        }

        /**
         * Routes by runtime type: BookInfo goes to the detail screen, SeriesBookInfo to the series
         * list, and null or any other subclass is ignored.
         */
        public void OnOpenBook(BaseBookInfo bookInfo) {
                if (bookInfo != null) {
                        if (bookInfo instanceof BookInfo) {
                                gotoBookDetailActivity((BookInfo)bookInfo);
                        } else if (bookInfo instanceof SeriesBookInfo){
                                gotoSeriesBooks((SeriesBookInfo)bookInfo);
                        }
                }
        }
        
        
        /**
         * @see 跳转到书籍详情页面
         */
        private void gotoBookDetailActivity(BookInfo bookInfo){
                Intent intent = new Intent(mContext, OpdsBookDetailActivity.class);
                // The extra "type" is always 4 for detail screens launched from this activity.
                intent.putExtra("type", 4);
                intent.putExtra(OpdsBookDetailActivity.BOOK_INFO, bookInfo);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right,
                                R.anim.scale_out_left);
        }
        @Override
        public void onPause() {
                super.onPause();
        }

        @Override
        public void onResume() {
                super.onResume();
        }

        @Override
        public void onBackPressed() {
        // While the OPDS fragment can go back, the back press only navigates inside that fragment;
        // after that it leaves the screen with the reverse transition.
        if (opdsFragment != null && opdsFragment.canGoBack()) {
            opdsFragment.onBackPressed();
        } else {
            this.finish();
            overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
            super.onBackPressed();
        }
    }

        @Override
        public void onDestroy() {
                // Matches the bindService call that onCreate always makes, so a connection always
                // exists to unbind.
                unbindService(loginServiceConn);
                super.onDestroy();
        }

        @Override
        public void goDetail(BookInfo bookInfo) {
                // Called by HotBookFragment when a book in a hot row is tapped; a null book is
                // ignored.
                if(null!=bookInfo){
                        gotoBookDetailActivity(bookInfo);
                }
        }

        @Override
        public void onOpenMore(HotBookInfo hotBookInfo) {
             if (null != hotBookInfo) {
                   // Reuses the search result screen with the hot-more path, and passes the
                   // group's cataId under the seriesId key.
                   Intent intent = new Intent(mContext,
                                   SearchOpdsResultActivity.class);
                   intent.putExtra("searchPath", WebInterfaces.BOOK_STORE_HOT_MORE);
                   intent.putExtra("title", hotBookInfo.name);
                   intent.putExtra("seriesId", hotBookInfo.cataId);
                   startActivity(intent);
                   overridePendingTransition(R.anim.slide_in_right,
                                   R.anim.scale_out_left);
           }
        }

        @Override
        public void OnCoverItemClick(Object obj) {
                // The instanceof check also filters out null, so only book items reach OnOpenBook.
                if(obj instanceof BaseBookInfo ){
                        BaseBookInfo bookInfo = (BaseBookInfo) obj;
                        OnOpenBook(bookInfo);
                }
        }

        @Override
        public void onHotBookFinishLoad() {
                // The two load callbacks can arrive in either order. If the hot list finishes
                // first, only its flag is set and the overlay stays. The later OnLoadOver then
                // sees isHotBookLoaded true and hides the overlay.
                isHotBookLoaded = true;
                if (isBookRecommnetLoaded) {
                        pbContentWait.setVisibility(View.GONE);
                }
        }

        @Override
        public void OnLoadOver() {
                isBookRecommnetLoaded = true;
                if (isHotBookLoaded) {
                        pbContentWait.setVisibility(View.GONE);
                }
        }

        @Override
        public void finish() {
                super.finish();
        }

        @Override
        public void show(boolean show, String msg) {
                // bringToFront keeps the overlay above the fragment containers. Hiding does not
                // touch the load flags, so a later load callback can hide it again.
                if (show) {
                        tvLoading.setText(msg);
                        pbContentWait.setVisibility(View.VISIBLE);
                        pbContentWait.bringToFront();
                } else {
                        pbContentWait.setVisibility(View.GONE);
                }
        }
}
