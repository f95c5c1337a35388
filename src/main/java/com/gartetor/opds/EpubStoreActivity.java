/*
 * Shows a book list filtered by category: a category menu (SelectCateMenu) above a
 * BookListFragment. On create it reuses or adds the fragment, configured with the
 * search-by-category URL, and then runs a task that streams the categories. When the task
 * finishes, the first category is selected, which makes the fragment load, and every category is
 * added to the menu. Picking a menu entry later goes through the same onCataSelected path. A right
 * fling on the content area or the back button closes the screen, and the search button opens a
 * keyword search.
 */
package com.gartetor.opds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.core.DefaultFragmentActivity;
import com.gartetor.WebInterfaces;
import com.gartetor.document.OpdsLibraryInfo;
import com.gartetor.document.RssCataInfo;
import com.gartetor.logic.EpubLibCategoryLoadTask;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.ui.ContentSearchActivity;
import com.gartetor.util.MyGestureListener;
import com.gartetor.widget.GestureRelativeLayout;
import com.gartetor.widget.SelectCateMenu;
import com.superlib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered with the menu through setmCallback in initListener, so menu picks arrive in
 * onCataSelected.
 */
public class EpubStoreActivity extends DefaultFragmentActivity implements
        View.OnClickListener, SelectCateMenu.OnCataSelectedListener{

	 private BookListFragment bookListFragment;
    private SelectCateMenu mSelectCateMenu;//栏目选择菜单
    private Context mContext = this;
    private ImageView btnBack;
    private ImageView btnSearch;
    private GestureDetector gestureDetector;
    private GestureRelativeLayout subscriptionContentConter;
    
    private TextView tvTitle;

    /**
     * Filled one item at a time by task progress and cleared when a load starts; onPostExecute
     * reads only this list.
     */
    private List<RssCataInfo> cataList;
    private FragmentManager fm;
    private String categoryUrl;// 分类导航地址
    private String searchByCategoryUrl;// 根据类别搜索
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.epub_book_store);

        // Views are looked up first because initListener uses them; initDate runs last because its
        // task callbacks touch the menu and the fragment.
        injectView();
        initListener();
        initDate();
    }
    
    private void injectView() {
        tvTitle = (TextView) findViewById(R.id.title);
        btnBack = (ImageView) findViewById(R.id.btnBack);
        btnSearch = (ImageView) findViewById(R.id.btnSearch);
        mSelectCateMenu = (SelectCateMenu) findViewById(R.id.llmenuBar);

        btnSearch.setVisibility(View.VISIBLE);
    }
    
    private void initListener(){
        mSelectCateMenu.setmCallback(this);
        btnBack.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        subscriptionContentConter = (GestureRelativeLayout) findViewById(R.id.libContentConter);
        // A right fling anywhere on the content layout closes the screen.
        gestureDetector = new GestureDetector(this, new MyGestureListener(this) {
                @Override
                public void onFling2RightDetected() {
                        finish();
                        overridePendingTransition(R.anim.scale_in_left,
                                        R.anim.slide_out_right);
                }
        });
        // The gesture detector only gets touches from the content area, through
        // GestureRelativeLayout.
        subscriptionContentConter.setGestureDetector(gestureDetector);
    }
    
    private void initDate() {
        categoryUrl = WebInterfaces.SHU_KU_CATEGORY;
        searchByCategoryUrl = WebInterfaces.SHU_KU_Search_CATEGORY;
        tvTitle.setText(R.string.shuku);
        cataList = new ArrayList<RssCataInfo>();
        fm = getSupportFragmentManager();
        // Reusing a fragment restored by the manager avoids stacking a second list after
        // recreation.
        bookListFragment = (BookListFragment) fm.findFragmentById(R.id.nFrangentContainer);
        if (bookListFragment == null) {
        bookListFragment = new BookListFragment();
        Bundle bundle = new Bundle();
        // The fragment receives the category search URL, with isSearch false.
        bundle.putString("searchUrl", searchByCategoryUrl);
        bundle.putBoolean("isSearch", false);
        bookListFragment.setArguments(bundle);
        fm.beginTransaction().add(R.id.nFrangentContainer, bookListFragment)
                        .commit();
        }
        // The categories are reloaded on every onCreate, recreation included.
        getNavList(categoryUrl);    
    }
    
    private void getNavList(String categoryUrl) {
        EpubLibCategoryLoadTask epubLibCategoryLoadTask = new EpubLibCategoryLoadTask(
                        new AsyncTaskListenerImpl() {
                                @Override
                                public void onPreExecute() {
                                        // Clearing the menu and the list first means a reload does
                                        // not duplicate entries.
                                        mSelectCateMenu.getContainer().removeAllViews();
                                        cataList.clear();
                                }

                                @Override
                                public void onPostExecute(Object result) {
                                        // The task result is ignored; success means at least one
                                        // category arrived through progress updates. When none
                                        // arrived, the fragment's wait bar is dismissed and a
                                        // short toast is shown.
                                        if (cataList.size() > 0) {
                                                // With categories A, B and C, the fragment first
                                                // gets A's cataId as keyword and starts loading, and
                                                // then the menu receives A, B and C in arrival
                                                // order.
                                                onCataSelected(cataList.get(0).getCataId());
                                                for (RssCataInfo cata : cataList) {
                                                        mSelectCateMenu.addChild(cata);
                                                }
                                        } else {
                                                BookListFragment f = (BookListFragment)getSupportFragmentManager().findFragmentById(R.id.nFrangentContainer);
                                                if (null != f) {
                                                        f.dismissWaitBar();
                                                }
                                                Toast.makeText(mContext, "数据加载失败",
                                                                Toast.LENGTH_SHORT).show();

                                        }
                                }

                                @Override
                                public void onUpdateProgress(Object data) {
                                        // Each progress item is one RssCataInfo, appended in the
                                        // order the task reports it.
                                        cataList.add((RssCataInfo) data);
                                }
                        });
    epubLibCategoryLoadTask.execute(categoryUrl);
    }
    
    @Override
    public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btnBack) {
                this.finish();
            } else if (id == R.id.btnSearch) {
            	//单独搜索
                Intent intent = new Intent(this, ContentSearchActivity.class);
                // The channel extra is fixed at 8 for this search.
                intent.putExtra("channel", 8);
                String bookSourceName = getString(R.string.shuku);
                String searchByKeyUrl = WebInterfaces.SHUKU_KEY_SEARCH;
                // Builds a library description on the spot, titled with the shuku string and
                // pointing at the keyword search URL, and passes it under "lib".
                OpdsLibraryInfo libInfo = new OpdsLibraryInfo();
                libInfo.setTitle(bookSourceName);
                libInfo.setSearchUrl(searchByKeyUrl);
                intent.putExtra("lib", libInfo);
                startActivity(intent);
                overridePendingTransition(R.anim.alpha_in, R.anim.hold);
            }
    }
    
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.scale_in_left,
                        R.anim.slide_out_right);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onCataSelected(String cataKey) {//当栏目被选中
            // Does nothing if the fragment is not in the container; otherwise it sets the category
            // as the keyword and reloads.
            BookListFragment f = (BookListFragment) getSupportFragmentManager().findFragmentById(R.id.nFrangentContainer);
            if (null != f) {
                    f.setKeyWord(cataKey);
                    f.loadData(false);
            }
    }
}
