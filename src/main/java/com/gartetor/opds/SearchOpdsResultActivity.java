/*
 * Shows library search results or a titled book listing in a BookListFragment. onCreate sets the
 * layout, wires the back button and a right fling to close with a slide-out animation, then calls
 * setData. setData reads the intent extras, picks the title, and adds the fragment with its
 * arguments unless one already exists.
 */
package com.gartetor.opds;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.DefaultFragmentActivity;
import com.gartetor.document.OpdsLibraryInfo;
import com.gartetor.util.MyGestureListener;
import com.gartetor.widget.GestureRelativeLayout;
import com.superlib.R;

/**
 *  图书馆搜索结果页
 *
 */
public class SearchOpdsResultActivity extends DefaultFragmentActivity implements View.OnClickListener {
    private TextView tvTitle;
    private ImageView btnBack;
    private FragmentManager fm;
    private BookListFragment bookListFragment;
    private GestureDetector gestureDetector;
    private GestureRelativeLayout subscriptionContentConter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_store_search);
        injectView();
        setData();

    }

    private void injectView() {
        tvTitle = (TextView) findViewById(R.id.title);
        btnBack = (ImageView) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        subscriptionContentConter = (GestureRelativeLayout) findViewById(R.id.libContentConter);
        // A right fling on the content area closes the screen with the same animation as the back
        // button.
        gestureDetector = new GestureDetector(this,
                new MyGestureListener(this) {

                    @Override
                    public void onFling2RightDetected() {
                        finish();
                        overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
                    }
                });
        subscriptionContentConter.setGestureDetector(gestureDetector);
    }

    private void setData() {
        OpdsLibraryInfo libInfo = getIntent().getParcelableExtra("lib");
        String keyWord = getIntent().getStringExtra("keyWord");
        // The default of -1 means no series; only non-negative ids reach the fragment.
        int seriesId = getIntent().getIntExtra("seriesId", -1);
        // The presence of the "lib" extra alone decides search mode and the title source.
        boolean search = libInfo != null;
        if(search) {
            tvTitle.setText(libInfo.getTitle());
        }
        else {
            String booktitle = getIntent().getStringExtra("title");
            tvTitle.setText(booktitle);
        }
        fm = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the fragment, so it is reused
        // instead of adding a second copy.
        if (fm.findFragmentById(R.id.nFragContainer) != null) {
            bookListFragment = (BookListFragment) fm.findFragmentById(R.id.nFragContainer);
            return;
        }
        bookListFragment = new BookListFragment();
        Bundle bundle = new Bundle();
        // The "searchPath" extra is passed on under the key "searchUrl"; the keyword is added only
        // when present.
        bundle.putString("searchUrl", getIntent().getStringExtra("searchPath"));
        bundle.putBoolean("isSearch", search);
        if(keyWord != null) {
            bundle.putString("keyWord", keyWord);
        }
        if(seriesId > -1) {
            bundle.putInt("seriesId", seriesId);
        }
        bookListFragment.setArguments(bundle);
        fm.beginTransaction().add(R.id.nFragContainer, bookListFragment).commit();
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.btnBack) {
            finish();
            overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
        }
    }

    /**
     * A back press closes the screen with the same animation as the back button.
     */
    @Override
    public void onBackPressed() {
            finish();
            overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
    }
}
