package com.elnoren.widget;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.elnoren.core.Res;
import com.elnoren.reader.ReaderViewActionListener;
import com.elnoren.reader.ReaderViewEx;
import com.elnoren.reader.ScreenProvider;
import com.elnoren.reader.curl.BitmapProvider;
import com.elnoren.reader.curl.CurlView;
import com.elnoren.reader.curl.GridInputProcessorCurl;
import com.elnoren.reader.curl.NoteDrawView;
import com.elnoren.reader.document.CurPageNotes;
import com.elnoren.reader.document.NoteInfo;
import com.elnoren.reader.document.WordInfo;
import com.elnoren.reader.note.NoteListPopupWindow;
import com.elnoren.reader.note.PdfNoteView;
import com.elnoren.reader.util.BitmapManager;
import com.elnoren.reader.util.NoteXmlParser;
import com.elnoren.reader.util.NoteXmlParserEpub;
import java.io.File;
import java.io.FilenameFilter;

import roboguice.activity.RoboActivity;

public class ReaderEx<MainActivity> extends RoboActivity implements
		SeekBar.OnSeekBarChangeListener,View.OnTouchListener,
		ReaderViewActionListener,ScreenProvider {
	
	public static int screenWidth;
	private ImageButton bookmarksButton;
	private ImageButton categoryButton;
	private Context mContext;
	private NoteXmlParserEpub mEpubNoteXmlParser;
	private ImageButton mNoteActvBtn;
	private ImageButton mNoteCloseBtn;
	private LinearLayout mNoteColorPaint;// 笔颜色选项:LinearLayout
	private ImageButton mNoteHighLtBtn;
	private ImageButton mNoteLiberalBtn;
	private ImageButton mNoteLineBtn;
	private LinearLayout mNoteLinePaint; // 笔宽选项的 LinearLayout
	private ImageButton mNoteListBtn;
	private NoteListPopupWindow mNoteListPopupWindow;
	private ImageButton mNoteRectBtn;
	private ImageButton mNoteTagBtn;
	//===============笔记模式工具辊==============
	private RelativeLayout mNoteToolsBar;
	private ImageButton mNoteUndoBtn;
	private NoteDrawView mNoteViewEp;
	protected NoteXmlParser mNoteXmlParser;
	private PdfNoteView mPdfNoteView;
	private RelativeLayout mReadBackgroundLayout;
	private ImageButton mReadSettingsBtn;
	private ImageButton nextPageButton;
	protected String nowUserNotePath;
	protected String nowUserOldNotePath;
	private ImageButton prevPageButton;
	private TextView readPageTip;
	private SeekBar seekBar;
	private SeekBar seekBarNight;
	private TextView textBookName;
	private RelativeLayout toolBarBottom_bg;
	private LinearLayout toolBarTop;
	private int mScreenType;
	protected ReaderViewEx mReaderViewEx;
	private CurlView mCurlView;
	private GridInputProcessorCurl mInputProcessorCurl;
	protected BitmapProvider mBitmapProvider;
	private BitmapManager bmManager;
	private int mBookType;
	protected int mState;
	private int share_note;
	private boolean isMyNote;
	private int mReadMode;
	private boolean isShowGotopageItem;
	private boolean showTwoPages;

	//日夜模式切换
	private void changeToNight() {
		mPdfNoteView.setReadMode(mReadMode);
        if(mBookType == 101||mBookType == 102){
			if(mState == 1||mState == 0||mState == 2){
				nightMode();
			}else if(mScreenType==101){
				nightMode();
			}
		}else{			
           nightMode();
		}
	}
	
	private void changeToNormal() {
		mPdfNoteView.setReadMode(mReadMode);
		if(mBookType == 101||mBookType == 102){
			if(mState == 1||mState == 0||mState == 2){
				normalMode();
			}else if(mScreenType==101){
				normalMode();
			}
		}else{			
			normalMode();
		}
	}
	
	/**
	 * 夜间模式
	 */
	private void nightMode() {
		mReadBackgroundLayout.setBackgroundColor(getResources().getColor(Res.getResourceId(mContext, "color", "read_mode_night_bg")));
		if(mBookType != 101 && mBookType != 102){
			categoryButton.setImageResource(Res.getResourceId(mContext, "drawable", "go_category_button_new_night"));
			bookmarksButton.setImageResource(Res.getResourceId(mContext, "drawable", "bookmarks_list_night"));

			mReadSettingsBtn.setImageResource(Res.getResourceId(mContext, "drawable", "btn_read_settings_night"));
			//笔记
			mNoteListBtn.setImageResource(Res.getResourceId(mContext, "drawable", "note_list_night"));
			mNoteActvBtn.setImageResource(Res.getResourceId(mContext, "drawable", "note_open_night"));
			toolBarTop.setBackgroundResource(Res.getResourceId(mContext, "drawable", "reader_toolbar_bg_night"));
			toolBarBottom_bg.setBackgroundResource(Res.getResourceId(mContext, "drawable", "reader_toolbar_bg_bottom_night"));
			prevPageButton.setImageResource(Res.getResourceId(mContext, "drawable", "reader_view_prev_night"));
			nextPageButton.setImageResource(Res.getResourceId(mContext, "drawable", "reader_view_next_night"));
		}
		
		if(mBookType == 101 || mBookType == 102){
			if(mState == 1||mState == 0||mState == 2){
				setSeekBarVisble(1);	
				setBottomBarStyle(1);
			}else{
				seekBarNight.setVisibility(View.VISIBLE);
				seekBar.setVisibility(View.GONE);	
			}
		}else{			
			seekBarNight.setVisibility(View.VISIBLE);
			seekBar.setVisibility(View.GONE);
		}
		
		//=========================笔记模式制作工具条(日夜模式)========
		//笔记模式制作工具条
		mNoteToolsBar.setBackgroundResource(Res.getResourceId(
				mContext, "drawable", "reader_toolbar_bg_night"));
		//笔记 - 自由线/直线/高亮/矩形/注释文字		
		mNoteLiberalBtn.setImageResource(
				Res.getResourceId(mContext, "drawable", "note_freeline_night"));
		mNoteLineBtn.setImageResource(
				Res.getResourceId(mContext, "drawable", "note_line_night"));	
		mNoteHighLtBtn.setImageResource(
				Res.getResourceId(mContext, "drawable", "note_highlt_night"));	
		mNoteRectBtn.setImageResource(
				Res.getResourceId(mContext, "drawable", "note_rect_night"));	
		mNoteTagBtn.setImageResource(
				Res.getResourceId(mContext, "drawable", "note_tag_night"));
		
		int txtColor = getResources().getColor(Res.getResourceId(mContext, "color", "night_mode_text_color")); 
		textBookName.setTextColor(txtColor);
		
		mNoteUndoBtn.setImageResource(
				Res.getResourceId(mContext, "drawable", "note_undo_night"));
		mNoteCloseBtn.setImageResource(
				Res.getResourceId(mContext, "drawable", "note_retn_night"));	
		mNoteLinePaint.setBackgroundResource(
				Res.getResourceId(mContext, "drawable", "note_clr_bg_night"));	
		mNoteColorPaint.setBackgroundResource(
				Res.getResourceId(mContext, "drawable", "note_clr_bg_night"));	
		

		readPageTip.setBackgroundResource(
				Res.getResourceId(mContext, "drawable", "btn_normal_bg_night"));	
		readPageTip.setTextColor(txtColor); 
	}
	
	/**
	 * 正常模式
	 */
	private void normalMode() {
		mReadBackgroundLayout.setBackgroundColor(getResources().getColor(Res.getResourceId(mContext, "color", "read_mode_normal_bg")));
		if(mBookType != 101 && mBookType != 102){
			categoryButton.setImageResource(Res.getResourceId(mContext, "drawable", "go_category_button_new"));
			bookmarksButton.setImageResource(Res.getResourceId(mContext, "drawable", "bookmarks_list"));
	
			mReadSettingsBtn.setImageResource(Res.getResourceId(mContext, "drawable", "btn_read_settings"));
			
			mNoteListBtn.setImageResource(Res.getResourceId(mContext, "drawable", "note_list"));
			mNoteActvBtn.setImageResource(Res.getResourceId(mContext, "drawable", "note_open"));
			
			toolBarTop.setBackgroundResource(Res.getResourceId(mContext, "drawable", "reader_toolbar_bg"));
			toolBarBottom_bg.setBackgroundResource(Res.getResourceId(mContext, "drawable", "reader_toolbar_bg_bottom"));
			prevPageButton.setImageResource(Res.getResourceId(mContext, "drawable", "reader_view_prev"));
			nextPageButton.setImageResource(Res.getResourceId(mContext, "drawable", "reader_view_next"));
		}
		
		if(mBookType == 101 || mBookType == 102){
			if(mState == 1||mState == 0||mState == 2){
				setSeekBarVisble(0);		
				setBottomBarStyle(0);
			}else{
				seekBarNight.setVisibility(View.GONE);
				seekBar.setVisibility(View.VISIBLE);	
			}	
		}else{			
			seekBarNight.setVisibility(View.GONE);
			seekBar.setVisibility(View.VISIBLE);
		}	
		
		//=========================笔记模式制作工具条(日夜模式)========
		//笔记模式制作工具条
		mNoteToolsBar.setBackgroundResource(Res.getResourceId(
				mContext, "drawable", "reader_toolbar_bg"));
		//笔记 - 自由线/直线/高亮/矩形/注释文字		
		mNoteLiberalBtn.setImageResource(
				Res.getResourceId(mContext, "drawable", "note_freeline"));
		mNoteLineBtn.setImageResource(
				Res.getResourceId(mContext, "drawable", "note_line"));	
		mNoteHighLtBtn.setImageResource(
				Res.getResourceId(mContext, "drawable", "note_highlt"));	
		mNoteRectBtn.setImageResource(
				Res.getResourceId(mContext, "drawable", "note_rect"));	
		mNoteTagBtn.setImageResource(
				Res.getResourceId(mContext, "drawable", "note_tag"));
		
		int txtColor = getResources().getColor(Res.getResourceId(mContext, "color", "read_set_text_color")); 
		textBookName.setTextColor(txtColor);
		
		mNoteUndoBtn.setImageResource(
				Res.getResourceId(mContext, "drawable", "note_undo"));
		mNoteCloseBtn.setImageResource(
				Res.getResourceId(mContext, "drawable", "note_retn"));	
		mNoteLinePaint.setBackgroundResource(
				Res.getResourceId(mContext, "drawable", "note_clr_bg"));	
		mNoteColorPaint.setBackgroundResource(
				Res.getResourceId(mContext, "drawable", "note_clr_bg"));
		
		
		readPageTip.setBackgroundResource(
				Res.getResourceId(mContext, "drawable", "btn_normal_bg"));	
		
		readPageTip.setTextColor(getResources().getColor(Res.getResourceId(mContext, "color", "page_tip_text_color"))); 
		

	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		 super.onPrepareOptionsMenu(menu);
		 if(!isShowGotopageItem){
			 menu.findItem(Res.getResourceId(mContext,"id", "gotopage")).setVisible(false);
		 }else{
			 menu.findItem(Res.getResourceId(mContext,"id", "gotopage")).setVisible(true);
		 }
		 return true;
	}
	
	@Override
	public Bitmap getScreenBitmap() {
		return mCurlView.getViewBitmap();
	}
	
	@Override
	public int getPageMode() {
		return mState;
	}
	
	@Override
	public boolean onScreenTapUp(MotionEvent e) {
		if(mState == 1){
			if(mBookType == 51 || mBookType == 2 || mBookType == 100){
				setInputProcessorNoteMode(false);
			}			
		}
		return false;
	}
	
	@Override
	public NoteInfo isTouchEpubPageNote(int x, int y) {
		NoteInfo pn = null;
		if(bmManager != null && (mBookType==101 || mBookType == 102)){
			CurPageNotes cpns = null;
			if(mState == 1){
				if(showTwoPages && x>screenWidth/2){
					mNoteViewEp.setPageInfo(mBitmapProvider.getNextPageInfo(false));
					mNoteViewEp.setMarginLeft(mBitmapProvider.getMarginRight() + screenWidth/2);
					mBitmapProvider.setShowNextNote(true);
				}else{
					mNoteViewEp.setPageInfo(mBitmapProvider.getCurrentPageInfo(false));
					mNoteViewEp.setMarginLeft(mBitmapProvider.getMarginRight());
					mBitmapProvider.setShowNextNote(false);
				}

				cpns = mBitmapProvider.getCurPageNotes();
			}else{
				mNoteViewEp.setPageInfo(mReaderViewEx.getCurPageWordInfo());			
			}
			if(cpns == null)
			{
				cpns = bmManager.getCurPageNotes();
			}

			WordInfo wi = mNoteViewEp.verifyTouchPointWord(x, y);
			if(wi != null){
				for(NoteInfo pni : cpns.Notes){
					Log.d("ReaderEx", "getBookNotes:" + pni.toString());
					if(pni.isContainWordInfo(wi)){
						pn = pni;
						break;
					}
				}
			}
		}
		return pn;
	}
	
	@Override
	public void onTouchEpubPageNote(NoteInfo pn) {
		if(mState == 1){
			mInputProcessorCurl.setNoteMode(2);
		}else{
			mReaderViewEx.setNoteMode(2);
		}
		mEpubNoteXmlParser.getNoteTag(pn);
		mNoteViewEp.editNode(pn);
	}

	@Override
	public void onSaveComplete(boolean saved,int sleepNum) {
		if(saved){
			cloudUserData(3);
		}else{
			if(sleepNum < 5){
				try {
					Thread.sleep(100);
					mNoteXmlParser.asychronousSave(sleepNum+1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public NoteXmlParser getNoteXmlParser() {
		return mNoteXmlParser;
	}
	
	@Override
	public void showInterImage(String path) {
	}

	private class ButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				if(v.getId() == Res.getResourceId(mContext, "id", "go_bookmarks_button")){
					ShowBookmarks(v);
				}else if(v.getId() == Res.getResourceId(mContext, "id", "go_category_button")){
					ShowCatalog(v);
				}else if(v.getId() == Res.getResourceId(mContext, "id", "read_page_tip")){
					showDialog(2);
				}else if(v.getId() == Res.getResourceId(mContext, "id", "btn_prev")){
					goPrevPage();
				}else if(v.getId() == Res.getResourceId(mContext, "id", "btn_next")){
					goNextPage();
				}
			} catch (Exception e) {
				Log.e("ReaderEx", e.toString());
			}
		}
	}

	// 接收云端同步通知: 1 书签, 2 共享用户列表, 5 共享状态, 其他为笔记文件
	class CloudNotifyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			int cloudNotifyType = bundle.getInt("cloud_notify_type", 0);
			if(cloudNotifyType == 1){
				if(mBookType != 101 && mBookType != 102){
					getDefaultBookmark();
				}
			}else if(cloudNotifyType == 2){
				String shareList = bundle.getString("share_list");
				if(shareList != null && shareList.length() > 0 && mNoteListPopupWindow != null){
					mNoteListPopupWindow.setUserList(shareList);
				}
			}else if(cloudNotifyType != 3 && cloudNotifyType != 4){
				if(cloudNotifyType == 5){
					int share_status = bundle.getInt("share_status", 0);
					share_note = share_status;
				}else{
					String noteFile = bundle.getString("note_file");
					int dshare = bundle.getInt("dshare", 0);
					if(noteFile != null && noteFile.length() > 0
							&& (isMyNote && dshare == 0 || !isMyNote && dshare == 1)){
						if(mBookType != 51 && mBookType != 2 && mBookType != 100){
							reloadNoteFile(noteFile);
						}else{
							String noteFile_ex = bundle.getString("note_ex_file");
							if(noteFile_ex != null && noteFile_ex.length() > 0){
								reloadNoteFile(noteFile_ex);
							}
							reloadPdfNoteFile(noteFile);
						}
						if(mNoteListPopupWindow != null){
							mNoteListPopupWindow.refreshNoteList();
						}
					}
				}
			}
		}
	}

	private class EpubContentMarginParam {
		public final int left;
		public final int top;
		public final int right;
		public final int bottom;

		public EpubContentMarginParam(int left, int top, int right, int bottom) {
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
		}
	}

	class NoteHandler implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				shareMyNote(msg.arg1);
				break;
			case 1:
			{
				int pageType = msg.arg1;
				int pageNo = msg.arg2;
				gotoPage(pageType, pageNo);
				break;
			}
			case 2:
			{
				isMyNote = false;
				if(mPdfNoteView != null){
					mPdfNoteView.setMyNote(isMyNote);
				}
				String userName = (String) msg.obj;
				getUserSharedNote(userName);
				break;
			}
			case 3:
				if(!isMyNote){
					isMyNote = true;
					if(mPdfNoteView != null){
						mPdfNoteView.setMyNote(isMyNote);
					}
					if(mBookType != 51 && mBookType != 2 && mBookType != 100){
						reloadNoteFile(nowUserNotePath);
					}else{
						reloadPdfNoteFile(nowUserNotePath);
						reloadNoteFile(nowUserOldNotePath);
					}
				}
				mNoteListPopupWindow.refreshNoteList();
				break;
			case 4:
			{
				cloudUserData(4);
				String selUserName = (String) msg.obj;
				if(selUserName != null && selUserName.length() > 0){
					getShareNoteFromCloud(selUserName);
				}
				break;
			}
			default:
				break;
			}
			return true;
		}
	}

	class PdgFilter implements FilenameFilter {
		public boolean isPdg(String filename) {
			return filename.toLowerCase().endsWith(".pdg");
		}

		@Override
		public boolean accept(File dir, String filename) {
			return isPdg(filename);
		}
	}
    
	private class SizeChangedObserver implements CurlView.SizeChangedObserver {
    	@Override
    	public void onSizeChanged(int w, int h) {
    		if(showTwoPages){
    			mCurlView.setViewMode(2);
				mCurlView.setMargins(0.00001f,0.00001f,0.00001f,0.00001f);
				setEpubOutputSize(w/2, h);
    		}else{
    			mCurlView.setViewMode(1);
				mCurlView.setMargins(0.00001f,0.00001f,0.00001f,0.00001f);
    			setEpubOutputSize(w, h);
    		}
    		setEpubOutputSize(w, h);
    	}
	}
}
