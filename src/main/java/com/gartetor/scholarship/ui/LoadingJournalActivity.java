/*
 * Opens a journal for reading: it fetches the journal's details for the "dxid" extra, derives a
 * page count from its page numbers, and launches the reader action with a PathResponse, the page
 * list and a Book. The book row is written through bookDao only when its ssid is not already
 * stored. Failures are posted to handler h, which shows a toast and finishes the activity. The
 * isFinished flag, set by a back press or onStop, stops the work and keeps the reader from being
 * launched after the user has left.
 */
package com.gartetor.scholarship.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.elnoren.other.dao.IBookDao;
import com.elnoren.other.document.Book;
import com.elnoren.other.util.ConstantModule;
import com.elnoren.pathserver.LoadingActivity;
import com.elnoren.pathserver.PathResponse;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.document.JournalDetailInfo;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.util.ToastManager;
import com.google.inject.Inject;

import java.util.ArrayList;

public class LoadingJournalActivity extends LoadingActivity {
	protected String JOURNAL_INFO_REQUEST_URL = ScholarshipWebInterfaces.JOURNAL_INFO_REQUEST_URL;
	
	private static final int PARSER_ERROR = 0;
	private static final int PAGE_TYPE_ERROR = 1;
	// 默认请求标识号
	protected static final int ACTIVITY_PATH_REQUEST             = 0x000faa01;
	
	@Inject
	private IBookDao bookDao;
	
	private boolean isFinished=false;
	/**
	 * Turns error codes into a toast followed by finish(); other codes are ignored.
	 */
	private Handler h=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case PARSER_ERROR:
					ToastManager.showTextToast(LoadingJournalActivity.this, "获取文件失败");
					finish();
					break;
				case PAGE_TYPE_ERROR:
					ToastManager.showTextToast(LoadingJournalActivity.this, "解析页码失败，暂不支持该页类型");
					finish();
					break;
				default:
					break;
			}
		};
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loading();
	}

	@Override
	protected int process(Intent parent) {
			String dxid=getIntent().getStringExtra("dxid");
			openPicBook(dxid);
		return 0;
		
	}
	
	/**
	 * 获取期刊信息并打开阅读
	 * @param dxid
	 */
	private void openPicBook(String dxid){
		JournalDetailInfo jourInfo = JsonParser.getJourDetailInfo(String.format(JOURNAL_INFO_REQUEST_URL, dxid));
		// Checked after the request returns, since the user may have left while it ran.
		if(isFinished)
			return;
		if(jourInfo == null || jourInfo.getPage()==null || jourInfo.getPage().equals("")){
			h.obtainMessage(PARSER_ERROR).sendToTarget();
			return;
		}
		ArrayList<Integer> pageNums = null;
		try{
			pageNums = jourInfo.getPageNums();
		}catch (NumberFormatException e) {
			e.printStackTrace();
		}finally{
			// This runs in finally, so a NumberFormatException from getPageNums leaves pageNums
			// null and ends here with PAGE_TYPE_ERROR instead of propagating.
			if(pageNums == null){
				h.obtainMessage(PAGE_TYPE_ERROR).sendToTarget();
				return;
			}
		}
		PathResponse resData = new PathResponse();
		resData.setSSId(jourInfo.getSsnum());
		// Page count spans first to last entry inclusive: with entries 12 first and 20 last this
		// gives 20-12+1 = 9.
		int pages = pageNums.get(pageNums.size()-1)-pageNums.get(0)+1;
		resData.setPages(pages);
		// Keys 1 to 9 start at 0; key 6 is then replaced by the page count.
		for(int i=1;i<=9;i++)
			resData.pageInfo.put(i, 0);
		resData.pageInfo.put(6, pages);
		
		//将书籍写入数据库
		Book book = new Book();
		book.ssid = resData.getSSId();
		// Metadata is filled only for a book not yet stored; fromType is set afterwards, so it
		// reaches the intent but not the insert.
		if(!bookDao.exist(book.ssid)){
			book.title = jourInfo.getKname();
			book.author = jourInfo.getAuthor();
			book.publisher = jourInfo.getAuthorUnit();
			book.publishdate = jourInfo.getPublishDate();
			book.pageNum = resData.getPages();
			bookDao.insertIfNotExist(book);
		}
		book.fromType = 3;
		
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.setAction(ConstantModule.ReaderExAction);
		Bundle bundle = new Bundle();
		bundle.putString("title", jourInfo.getKname());
		bundle.putSerializable("pageNums", pageNums);
		bundle.putInt("fromType", 3);
		bundle.putSerializable("resdata", resData);
		bundle.putInt("startPage", pageNums.get(0));
		intent.putExtra("bookInfo", book);
		intent.putExtras(bundle);
		// Checked again because the user may have left during the fetch or the database write.
		if(!isFinished){
			startActivity(intent);
			this.setResult(RESULT_OK, intent);
		}
		
	}
	
	@Override
	public void onBackPressed() {
		isFinished = true;
		finish();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		isFinished = true;
	}
	
	
}
