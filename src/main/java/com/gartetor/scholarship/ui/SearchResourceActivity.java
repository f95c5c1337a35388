/*
 * Lets the user pick a resource channel on a select bar, type a keyword and hand the search to the
 * matching results screen. Taps on the bar update selectedChannel and the field's hint. The search
 * icon, the search area, the keyboard action or Enter then run onSearchButtonPressed, which
 * GBK-encodes the text, and doSearch, which builds an Intent for that channel. Every exit, whether
 * after a search, on back or on a tap below the search area, goes through setFinish, which returns
 * RESULT_OK with an isFinish flag the caller reads.
 */
package com.gartetor.scholarship.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.widget.SelectBar;
import com.gartetor.util.DisplayUtil;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.ToastManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SearchResourceActivity extends DefaultActivity implements View.OnClickListener, TextView.OnEditorActionListener, View.OnTouchListener {
	protected EditText etSearch;
	private SelectBar selectBar;
	private ImageView ivDelete, ivSearch;
	private LinearLayout llSearch, llNull;
	/**
	 * Height in dp of the search area; the touch handlers convert it to pixels and treat an
	 * ACTION_DOWN below it as a dismissal.
	 */
	private int usedHeight = 170;
    
	private String searchPath;
    //默认值
	private int selectedChannel = CHANNEL_BOOK;
	private Intent intent;
	
    /**
     * Channel codes switched on in doSearch; the select bar listener is the only place that
     * assigns them to selectedChannel.
     */
    public static final int CHANNEL_CHAPTER = 0;		//章节
    public static final int CHANNEL_BOOK = 1;			//图书
    public static final int CHANNEL_JOURNAL = 2;		//期刊
    public static final int CHANNEL_NEWSPAPER = 3;		//报纸
    public static final int CHANNEL_VIDEO = 4;			//视频
    public static final int CHANNEL_THESIS = 5;			//论文
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_channel_resource);
		initView();
		//选择条移动动画
		selectBar.post(new Runnable() {
        	// Runs once the bar is laid out and scrolls it fully right; the delayed runnable below
        	// scrolls it back left a second later.
        	public void run() {
        		selectBar.fullScroll(View.FOCUS_RIGHT);
        	}
        });
    	selectBar.postDelayed(new Runnable() {
            public void run() {
                selectBar.fullScroll(View.FOCUS_LEFT);
            }
    	}, 1000);
    	
    	//搜索
    	ivSearch.setOnClickListener(this);
    	// Gives the keyboard a search key; onEditorAction still also accepts done, next and Enter.
    	etSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    	etSearch.setOnEditorActionListener(this);
    	//deleteIcon
    	ivDelete.setOnClickListener(this);
    	//searchButton
    	llSearch.setOnClickListener(this);
    	//selectBar点击事件
    	selectBar.setSelectedViewOnClickListener(viewOnClickListener);
    	//取消
    	llNull.setOnClickListener(this);
	}

	private void initView() {
		etSearch = (EditText) findViewById(R.id.etSearch);
		ivDelete = (ImageView) findViewById(R.id.ivDelete);
		ivSearch = (ImageView) findViewById(R.id.ivSearch);
		llSearch = (LinearLayout) findViewById(R.id.llSearch);
		selectBar = (SelectBar) findViewById(R.id.selectBar);
		llNull = (LinearLayout) findViewById(R.id.llNull);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ivSearch) {
			//search
			onSearchButtonPressed();
		} else if (id == R.id.ivDelete) {
			//delete text
			etSearch.setText("");
		} else if (id == R.id.llSearch) {
			//search
			onSearchButtonPressed();
		} else if (id == R.id.llNull) {
			// false tells the caller that only this screen closed and no search was started.
			setFinish(false);
		}
	}

	/**
	 * Empty input shows a toast and stops. Otherwise the text is percent-encoded as GBK before
	 * doSearch, so "a b" becomes "a+b" and non-ASCII characters become %XX byte sequences.
	 */
	protected void onSearchButtonPressed() {
		String keyWord = etSearch.getText().toString();
		
		if (keyWord == null || keyWord.equals("")) {
			ToastManager.showTextToast(this, "请输入搜索内容");
			return;
		} else {
			try {
				keyWord = URLEncoder.encode(keyWord, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// On failure the keyword becomes null, and doSearch still runs with it.
				keyWord = null;
			}
		}
		// 执行搜索
		doSearch(keyWord);
	}

	/**
	 * Each channel sends the encoded keyword differently: chapter and thesis format it into a
	 * search URL passed as "searchPath", book and newspaper pass the bare keyword as "searchPath",
	 * journal adds "type" 0 next to it, and video uses the "keywords" extra. Every branch then
	 * closes this screen with setFinish(true).
	 */
	private void doSearch(String keyWord) {
		switch (selectedChannel) {
		case CHANNEL_CHAPTER:
			//章节
            intent = new Intent(this, SearchChapterActivity.class);
            searchPath = String.format(ScholarshipWebInterfaces.URL_SEARCH_CHAPTER, keyWord);
            startActivityWithAnim(intent, searchPath);
            StatWrapper.onSearchChapter(this);
			break;
		case CHANNEL_BOOK:
			//图书
			intent = new Intent(this, SearchBookActivity.class);
			startActivityWithAnim(intent, keyWord);
			StatWrapper.onSearchBook(this);
			break;
		case CHANNEL_JOURNAL:
			//期刊
			intent = new Intent(this, SearchJournalActivity.class);
			intent.putExtra("searchPath",keyWord);
			intent.putExtra("type", 0);
			startActivity(intent);
            setFinish(true);
			StatWrapper.onSearchJournal(this);
			break;
		case CHANNEL_NEWSPAPER:
			//报纸
			intent = new Intent(this, SearchNewspaperActivity.class);
			startActivityWithAnim(intent, keyWord);
			StatWrapper.onSearchNewspaper(this);
			break;
		case CHANNEL_VIDEO:
			//视频
			intent = new Intent(this, SearchVideoActivity.class);
			intent.putExtra("keywords", keyWord);
			startActivity(intent);
            setFinish(true);
			StatWrapper.onSearchVideo(this);
			break;
		case CHANNEL_THESIS:
			//论文
			intent = new Intent(this, SearchThesisActivity.class);
			searchPath = String.format(ScholarshipWebInterfaces.URL_SEARCH_THESIS, keyWord);
			startActivityWithAnim(intent, searchPath);
			StatWrapper.onSearchDissertation(this);
			break;

		default:
			break;
		}
	}

	/**
	 * 跳转页面
	 */
    private void startActivityWithAnim(Intent intent, String searchPath){
    	intent.putExtra("searchPath", searchPath);
    	startActivity(intent);
		setFinish(true);
    }
	
	/**
     * 点击事件
     */
    SelectBar.SelectedViewOnClickListener viewOnClickListener = new SelectBar.SelectedViewOnClickListener() {

		// Maps the tapped bar item to its channel and swaps in that channel's hint; an id that
		// matches no item leaves the current channel as it is.
		@Override
		public void OnClick(View v) {
			if(v.getId()==R.id.llChapter){
				selectedChannel = CHANNEL_CHAPTER;
				etSearch.setHint(R.string.please_input_chapter_keyword);
			}else if(v.getId()==R.id.llBook){
				selectedChannel = CHANNEL_BOOK;
				etSearch.setHint(R.string.please_input_book_keyword);
			}else if(v.getId()==R.id.llJournal){
				selectedChannel = CHANNEL_JOURNAL;
				etSearch.setHint(R.string.please_input_journal_keyword);
			}else if(v.getId()==R.id.llNewspaper){
				selectedChannel = CHANNEL_NEWSPAPER;
				etSearch.setHint(R.string.please_input_newspaper_keyword);
			}else if(v.getId()==R.id.llVideo){
				selectedChannel = CHANNEL_VIDEO;
				etSearch.setHint(R.string.please_input_video_keyword);
			}else if(v.getId()==R.id.llThesis){
				selectedChannel = CHANNEL_THESIS;
				etSearch.setHint(R.string.please_input_thesis_keyword);
			}
		}
		@Override
		public void moveAnimationOver() {
			
		}
    	
    };
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Enter is matched only on ACTION_UP, so a hardware key press, which sends both down and
		// up, starts one search.
		if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
        		|| actionId == EditorInfo.IME_ACTION_NEXT || (event != null && 
        		event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			onSearchButtonPressed();
        }
		// Always consumes the action, so the editor's default handling of it does not run.
		return true;
	}
	
	/**
	 * Back closes through setFinish(false) instead of the default finish, so the caller still
	 * receives a result and the fade-out transition plays.
	 */
	@Override
    public void onBackPressed(){
		setFinish(false);
	}

	/**
	 * 点击搜索区域下方的界面，结束该Activity 
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean touchResult;
		// Only an ACTION_DOWN below usedHeight, converted from dp to pixels, closes the screen;
		// moves, ups and touches inside the search area go to the default handling.
		if(event.getAction() == MotionEvent.ACTION_DOWN && event.getY() > DisplayUtil.dp2px(this, usedHeight)){
			setFinish(false);
			touchResult = true;
		} else {
			touchResult = super.onTouchEvent(event);
		}
    	return touchResult;  
	}
	
	/**
	 * Applies the same below-usedHeight rule as onTouchEvent, but returns true for every event,
	 * consuming all touches on the view it is attached to.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			if(event.getY() > DisplayUtil.dp2px(this, usedHeight)){
				setFinish(false);
			}
		}
		return true;
	}

	/**
	 * 
	 * @param isFinish		通过结果返回给调用方的是否关闭标志
	 */
	public void setFinish(boolean isFinish){
		// RESULT_OK is sent even when no search was made, so the caller must read the isFinish
		// flag rather than the result code. The transition override must follow finish so that
		// hold and alpha_out replace the default close animation.
		Intent intent = new Intent();
		intent.putExtra("isFinish", isFinish);
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.hold, R.anim.alpha_out);
	}
	
}
