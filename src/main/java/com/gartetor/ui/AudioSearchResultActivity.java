/*
 * Lists audio albums found for a keyword and loads further pages as the user scrolls to the end.
 * loadPage fetches one page on a new thread and sends the page info and albums to the handler,
 * which on the main thread appends them, records the current and total page, and clears the
 * loading flag. That flag keeps at most one fetch in flight; tapping a row opens the player with
 * that album.
 */
package com.gartetor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.elnoren.video.document.AudioChannelInfo;
import com.elnoren.video.player.AudioPlayerActivity3;
import com.gartetor.document.RssPageInfo;
import com.gartetor.util.JsonParser;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastManager;
import com.superlib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 音频搜索结果：按关键字（extra "keyWord"，已编码）分页取回音频专辑（extra "searchPath" 为带 %s 关键字、%d 页码的地址），
 * 点击一项进入播放。
 */
public class AudioSearchResultActivity extends DefaultActivity implements AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener {

	/**
	 * Message carrying a fetched page: arg1 is the page number, obj the array built in loadPage.
	 */
	private static final int MSG_PAGE_READY = 1;

	private ListView lvContent;
	private View pbWait;
	private final List<AudioChannelInfo> audioList = new ArrayList<AudioChannelInfo>();
	private ArrayAdapter<AudioChannelInfo> adapter;
	private String searchPath;
	private String keyWord;
	/**
	 * 0 means no page has loaded yet; totalPage stays 1 until the first reply replaces it.
	 */
	private int currentPage = 0;
	private int totalPage = 1;
	/**
	 * Set when a fetch starts and cleared when its page arrives, both only on the main thread.
	 */
	private boolean loading;

	private final Handler handler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (msg.what == MSG_PAGE_READY) {
				loading = false;
				pbWait.setVisibility(View.GONE);
				// Index 0 holds the page info, index 1 the albums of that page.
				RssPageInfo pageInfo = (RssPageInfo) ((Object[]) msg.obj)[0];
				List<AudioChannelInfo> page = (List<AudioChannelInfo>) ((Object[]) msg.obj)[1];
				currentPage = msg.arg1;
				totalPage = pageInfo.getTotalPage();
				audioList.addAll(page);
				adapter.notifyDataSetChanged();
				// The toast appears only while no album has loaded at all, not when a later page
				// adds nothing.
				if (audioList.isEmpty()) {
					ToastManager.showTextToast(AudioSearchResultActivity.this, R.string.no_search_result_try_other_keyword);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_search_result);
		keyWord = getIntent().getStringExtra("keyWord");
		searchPath = getIntent().getStringExtra("searchPath");
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.audio_search_result_title);
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		pbWait = findViewById(R.id.pbWait);
		lvContent = (ListView) findViewById(R.id.lvContent);
		// Uses the two-line system row: album name on top, author below, or an empty string when
		// StringUtil reports the author empty.
		adapter = new ArrayAdapter<AudioChannelInfo>(this, android.R.layout.simple_list_item_2, android.R.id.text1,
				audioList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				AudioChannelInfo info = getItem(position);
				((TextView) view.findViewById(android.R.id.text1)).setText(info.getName());
				((TextView) view.findViewById(android.R.id.text2)).setText(StringUtil.isEmpty(info.getAuthor()) ? ""
						: info.getAuthor());
				return view;
			}
		};
		lvContent.setAdapter(adapter);
		lvContent.setOnItemClickListener(this);
		lvContent.setOnScrollListener(this);
		// Only the first page is requested here; later ones come from onScroll.
		loadPage(1);
	}

	private void loadPage(final int page) {
		// Calls during a fetch, or with no search path, do nothing, so the many scroll events at
		// the end of the list start only one fetch.
		if (loading || StringUtil.isEmpty(searchPath)) {
			return;
		}
		loading = true;
		pbWait.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				List<AudioChannelInfo> list = new ArrayList<AudioChannelInfo>();
				// The template takes the keyword for %s and the page for %d; e.g. "q=%s&p=%d" with
				// keyword "abc" and page 2 becomes "q=abc&p=2".
				RssPageInfo pageInfo = JsonParser.getAudioChannelList(String.format(searchPath, keyWord, page), list);
				// The message is sent even when the fetch found nothing, so the loading flag is
				// cleared either way.
				handler.obtainMessage(MSG_PAGE_READY, page, 0, new Object[] { pageInfo, list }).sendToTarget();
			}
		}.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, AudioPlayerActivity3.class);
		intent.putExtra("audioInfo", audioList.get(position));
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: 20 rows, first visible 12, 8 visible; 12 + 8 >= 20, so page currentPage + 1 is
		// requested while currentPage is below totalPage.
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && currentPage < totalPage) {
			loadPage(currentPage + 1);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}
}
