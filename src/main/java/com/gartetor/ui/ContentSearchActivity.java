/*
 * A search screen that sends a keyword to one of three result screens, chosen by selectedChannel.
 * doSearch URL-encodes the keyword as UTF-8 and dispatches it; getHintText picks the input hint
 * for the same channel. For channel 8, a library with a uuid returns the formatted search URL to
 * the caller as a result; otherwise OPDS search results open.
 */
package com.gartetor.ui;

import android.content.Intent;
import android.os.Bundle;

import com.gartetor.WebInterfaces;
import com.gartetor.document.OpdsLibraryInfo;
import com.gartetor.opds.SearchOpdsResultActivity;
import com.gartetor.scholarship.ui.AbstractSearchChannelActivity;
import com.gartetor.ui.contentcenter.NPCommonListFragmentActivity;
import com.superlib.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ContentSearchActivity extends AbstractSearchChannelActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
	}

	@Override
	public void doSearch(String keyWord) {
		super.doSearch(keyWord);
		
		// If encoding fails, the keyword stays null and is passed on as null. Channels other than
		// 8, 9 and 10 do nothing.
		String encodeKeyword=null;
		try {
			encodeKeyword = URLEncoder.encode(keyWord, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// 9:报纸 8:图书 10:音频
		if(selectedChannel==9){
			searchNp(encodeKeyword, WebInterfaces.RSS_NP_SEARCH_URL);
		}else if(selectedChannel==8){				
			searchBook(encodeKeyword);
		}else if(selectedChannel==10){		
			searchAudio(encodeKeyword);
		}
	}
	
	private void searchNp(String encodeKeyword,String searchPath){
		Intent intent=new Intent(this, NPCommonListFragmentActivity.class);
		Bundle bundle=new Bundle();
		// The bundle uses the newspaper search URL directly; searchPath is only passed to
		// startActivityWithAnim.
		bundle.putString("requestUrl", WebInterfaces.RSS_NP_SEARCH_URL);
		bundle.putString("keyWord", encodeKeyword);
		bundle.putBoolean("isSearch", true);
		intent.putExtra("bundle", bundle);
		this.startActivityWithAnim(intent, searchPath);
	}
	
	private void searchBook(String keyWord){
		Intent intent = new Intent(this, SearchOpdsResultActivity.class);
		intent.putExtra("channel", selectedChannel);
		// Requires a "lib" extra. With a uuid, the library's search URL is treated as a format
		// with one slot for the encoded keyword, for example "…q=%s". It is returned with
		// RESULT_OK and this screen finishes.
		OpdsLibraryInfo lib = getIntent().getParcelableExtra("lib");		
		String searchPath = lib.getSearchUrl();
		if(lib.getUuid() != null){
			searchPath = String.format(searchPath, keyWord);
			intent.putExtra("searchPath", searchPath);
			setResult(RESULT_OK, intent);
			finish();	
		} else {
			intent.putExtra("lib", lib);
			intent.putExtra("keyWord", keyWord);
			// Without a uuid, the library and keyword go to the results screen, and the
			// unformatted search URL is passed to startActivityWithAnim.
			startActivityWithAnim(intent, searchPath);
		}
	}
	
	private void searchAudio(String encodeKeyword){
		Intent intent = new Intent(this,AudioSearchResultActivity.class);
		intent.putExtra("keyWord", encodeKeyword);
		String searchPath=WebInterfaces.AUDIO_SEARCH_URL;
		startActivityWithAnim(intent, searchPath);
	}

	@Override
	protected String getHintText() {
		// The book hint is the default, used for channel 8 and any other channel not named here.
		int res=R.string.please_input_book_keyword;
		if(selectedChannel==9){
			res=R.string.please_input_rss_newspaper_name;
		}else if(selectedChannel==10){
			res=R.string.please_input_audio_keywords;
		}
		return getString(res);
	}
	
}
