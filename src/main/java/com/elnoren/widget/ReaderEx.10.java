package com.elnoren.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.elnoren.core.Res;
import com.elnoren.other.dao.IBookDao;
import com.elnoren.other.dao.IRecentBookDao;
import com.elnoren.other.dao.SqliteBookDao;
import com.elnoren.other.document.Book;
import com.elnoren.pathserver.PathResponse;
import com.elnoren.reader.ReaderViewActionListener;
import com.elnoren.reader.ReaderViewEx;
import com.elnoren.reader.ScreenProvider;
import com.elnoren.reader.curl.BitmapProvider;
import com.elnoren.reader.curl.CurlView;
import com.elnoren.reader.curl.GridInputProcessorCurl;
import com.elnoren.reader.curl.NoteDrawView;
import com.elnoren.reader.document.BookPagesInfo;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.note.NotePopViewContainer;
import com.elnoren.reader.note.NoteView;
import com.elnoren.reader.note.PdfNoteView;
import com.elnoren.reader.util.BitmapManager;
import com.elnoren.reader.util.NoteXmlParser;
import com.elnoren.util.EpubParser;
import com.elnoren.util.Util;
import com.google.inject.Inject;
import java.io.File;

import roboguice.activity.RoboActivity;

public class ReaderEx<MainActivity> extends RoboActivity implements SeekBar.OnSeekBarChangeListener,
		View.OnTouchListener, ReaderViewActionListener, ScreenProvider {

	private boolean toolBarView;
	private boolean mStopPreWait;
	public static int screenWidth;
	public static int screenHeight;
	protected boolean mIsNextPage;
	protected ReaderViewEx mReaderViewEx;
	private CurlView mCurlView;
	private GridInputProcessorCurl mInputProcessorCurl;

	protected BitmapProvider mBitmapProvider;
	private BitmapManager bmManager;
	protected int mTotalPage;
	private int mBookType;
	protected int mState;
	protected boolean mPause;
	private boolean mPageModeChanged;

	private String extraUserName;
	private String extraCloudSvr;
	protected boolean extraRead;
	private int mExtraPageType;
	private int mExtraPageNo;
	public Book metaData;
	private boolean showTwoPages;
	protected String ssId;
	protected int bookFromType;

	@Inject
	protected IBookDao bookDao;

	@Inject
	private IRecentBookDao recentBookDao;

	private Context mContext;
	private EpubParser epubParser;
	protected NoteXmlParser mNoteXmlParser;
	private NotePopViewContainer mNotePopViewContainer;
	private NoteView mNoteView;
	private NoteDrawView mNoteViewEp;
	private PdfNoteView mPdfNoteView;

	private String searchKey;
	private RelativeLayout mNoteToolsBar;
	private LinearLayout toolBarTop;
	private LinearLayout toolBarBottom;

	protected void noteCompleted() {
		mNoteView.setVisibility(View.GONE);
		mNoteView.destoryOverlayBitmap();
		mNoteView.mNoteStyle = 0;
		mNoteView.clearExactModel();
		mNoteToolsBar.setVisibility(View.GONE);
		toolBarTop.setVisibility(View.VISIBLE);
		toolBarBottom.setVisibility(View.VISIBLE);
		
		mNotePopViewContainer.setSelectedNote(null);
		mNoteXmlParser.asychronousSave(0);
	}

	private void stopDownload() {
		while (bmManager.isWorking()) {
			bmManager.cancel();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void gotoPage(int pageType, int pageNum) {
		int totalPage = bmManager.getCount();
		setSeekBar(pageType, pageNum, totalPage);
		if (mState == 0 || mState == 2) {
			mReaderViewEx.setDisplayedViewIndex(pageType, pageNum);
		} else if (mState == 1) {
			BookPagesInfo bpi = null;
			mCurlView.gotoPage(pageType, pageNum, false, bpi, "gotoPages");
		}
	}

	public void onSingleTapConfirmedCurl(MotionEvent event) {
		int ret = mNoteViewEp.getSelectedHandle();
		if ((mBookType == 101 || mBookType == 102) && ret == 0) {

			if (mInputProcessorCurl.getNoteMode() != 0) {
				cancelNoteMode();
			}
		}
	}

	public void onSingleTapConfirmed(MotionEvent event) {
		int ret = mNoteViewEp.getSelectedHandle();
		if ((mBookType == 101 || mBookType == 102) && ret == 0) {

			if (mReaderViewEx.getNoteMode() != 0) {
				cancelNoteMode();
			}
		}
	}

	private void cancelNoteMode() {
		setInputProcessorNoteMode(false);
		mNoteViewEp.clearView();
		mNoteViewEp.setDrawNoteMode(false);
	}

	private void setInputProcessorNoteMode(boolean noteMode) {
		if ((mState == 1)) {
			mInputProcessorCurl.setNoteMode(noteMode ? 1 : 0);
		} else if (mReaderViewEx != null) {
			mReaderViewEx.setNoteMode(noteMode ? 1 : 0);
		}
	}

	// 工具栏是否可见
	public boolean getToolBarVisible() {
		return toolBarView;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		rebuildReaderExActivity();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) { // 创建菜单，点击MENU键时触发
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(Res.getResourceId(mContext, "menu", "menu_mod"), menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {// 菜单可见时候，点击时候触发，并实现菜单功能
		boolean ret = true;
		if (item.getItemId() == Res.getResourceId(mContext, "id", "book_detail")) {
			showDialog(1); // 书籍详情
		} else if (item.getItemId() == Res.getResourceId(mContext, "id", "gotopage")) {
			showDialog(2); // 跳转到指定页
		} else {
			ret = false;
		}
		return ret;
	}

	private void SaveConfig(String name, int value) {
		SharedPreferences share = getSharedPreferences("ss_Config", 0);
		SharedPreferences.Editor editor = share.edit();
		editor.putInt(name, value);
		editor.commit();
	}

	private int GetConfig(String name) {
		SharedPreferences share = getSharedPreferences("ss_Config", 0);
		int value = share.getInt(name, 0);
		return value;
	}

	private int getConfigOfKey(String name) {
		SharedPreferences share = getSharedPreferences("ss_Config", 0);
		int value = share.getInt(name, -1);
		return value;
	}

	public void setIsNextPage(boolean np) {
		mIsNextPage = np;
	}

	private void setRecentRead(PageInfo pi) {
		if (ssId == null) {
			Log.d("ReaderEx", "ssId is null! function return!");
			return;

		}
		Intent intent = getIntent();
		int fromType = intent.getIntExtra("fromType", 0);
		String extInfo = "";
		if (fromType == 2) {
			extInfo = intent.getStringExtra("extInfo");
		} else if (fromType == 1) {
			extInfo = intent.getStringExtra("bookProtocal");
		}

		Book book = new Book();
		book.ssid = ssId;
		book.pageType = pi.pageType;
		book.pageNo = pi.pageNo;
		book.fromType = fromType;
		book.extInfo = extInfo;
		book.pageNum = mTotalPage;
		onInsertRecentBook(book);

	}

	protected void onInsertRecentBook(Book book) {
		recentBookDao.insertOrUpdate(book);
		if(mBookType == 101 || mBookType == 102) {
			onUpdateRecentBookTotalPage(ssId, mTotalPage);
		}

	}
	
	protected void onUpdateRecentBookTotalPage(String ssid, int pageNum) {
		recentBookDao.updatePageNum(ssid, pageNum);
	}

	public int epubOutputSizeChanged() {
		int ret;
		int width = screenWidth;
		if (showTwoPages && (mState == 1)) {
			width = screenWidth / 2;
		}
		ret = epubOutputSizeChanged(width, screenHeight);
		return ret;

	}

	public int epubOutputSizeChanged(int w, int h) {

		int ret = -100;
		if (epubParser != null) {
			int vWidth = w;
			int vHeight = h;

			if (mState == 0 || mState == 2) {
				int ileft = 0;
				vWidth = w - ileft;

			} else if (mState == 1) {
				int iright = mBitmapProvider.getMarginRight();
				vWidth = w - iright * 2;

				int itop = mBitmapProvider.getMarginTop();
				vHeight = h - itop * 2;
			}
			ret = epubParser.outputSizeChaged(vWidth, vHeight);

		}
		return ret;
	}

	// 设置阅读器grid大小
	public void setEpubOutputSize() {
		Log.d("ReaderEx", "screenWidth:" + screenWidth + "" + ";screenHeight:" + screenHeight + ";mState:" + mState);

		int width = screenWidth;
		if (showTwoPages && (mState == 1)) {
			width = screenWidth / 2;
		}
		setEpubOutputSize(width, screenHeight);
	}

	// 设置阅读器grid大小
	public void setEpubOutputSize(int w, int h) {
		if (epubParser != null) {
			int vWidth = w;
			int vHeight = h;

			if (mState == 0 || mState == 2) {
				int ileft = 0;
				vWidth = w - ileft;

			} else if (mState == 1) {
				int iright = mBitmapProvider.getMarginRight();
				vWidth = w - iright * 2;

				int itop = mBitmapProvider.getMarginTop();
				vHeight = h - itop * 2;
			}
			epubParser.setOutputWidth(vWidth);
			epubParser.setOutputHeight(vHeight);
		}
	}

	public Bitmap getCurlViewBmp() {
		Bitmap bmp = null;
		bmp = mCurlView.getViewBitmap();
		return bmp;
	}

	/** 搜索关键字输入框 */
	EditText edtSearchKey;

	private void viewBookInfo(View view) {
		if (ssId == null || ssId.length() < 0) {
			return;
		}
		TextView bkName = (TextView) view.findViewById(Res.getResourceId(mContext, "id", "book_name_detail"));
		TextView bkAuthor = (TextView) view.findViewById(Res.getResourceId(mContext, "id", "author_detail"));
		TextView bkPublisher = (TextView) view.findViewById(Res.getResourceId(mContext, "id", "publisher_detail"));
		TextView bkPublishDate = (TextView) view.findViewById(Res.getResourceId(mContext, "id", "publish_date_detail"));
		TextView bkPages = (TextView) view.findViewById(Res.getResourceId(mContext, "id", "total_pages_detail"));
		TextView bkBookType = (TextView) view.findViewById(Res.getResourceId(mContext, "id", "book_type_detail"));
		TextView bkFilePath = (TextView) view.findViewById(Res.getResourceId(mContext, "id", "file_path_detail"));

		if (extraRead) {
			if (metaData != null) {
				bkName.setText(metaData.getTitle());
				bkAuthor.setText(metaData.getAuthor());
				bkPublisher.setText(metaData.getPublisher());
				bkPublishDate.setText(metaData.getPublishdate());
				int pageNum = metaData.getPageNum();
				if (pageNum == 0) {
					pageNum = mTotalPage;
				}
				bkPages.setText(String.valueOf(pageNum));
			}
		} else {
			Book book = bookDao.get(ssId, SqliteBookDao.BOOK_INFO_MAPPER);
			File bookFile = Util.getBookFile(book);

			bkName.setText(book.getTitle());
			bkAuthor.setText(book.getAuthor());
			bkPublisher.setText(book.getPublisher());
			bkPublishDate.setText(book.getPublishdate());
			int pageNum = book.getPageNum();
			if (pageNum == 0) {
				pageNum = mTotalPage;
			}
			bkPages.setText(String.valueOf(pageNum));

			switch (book.bookType) {
			case 0:
				bkBookType.setText("pdz");
				break;
			case 1:
				bkBookType.setText("epub");
				break;
			case 2:
			case 12:
				bkBookType.setText("pdf");
				break;
			case 3:
				bkBookType.setText("pdg");
				break;
			}

			// 如果是online
			if (bookFromType == 1) {
				bkBookType.setText("pdg");
				bkFilePath.setText(getString(Res.getResourceId(mContext, "string", "read_online")));
			} else {
				bkFilePath.setText(bookFile.getAbsolutePath());
			}
		}

	}

	protected EditText inputPageNo;

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		switch (id) {
		case 2: {
			int curPage;
			if (mState == 1) {
				curPage = mBitmapProvider.getCurrentPageNo();
			} else {
				curPage = mReaderViewEx.getCurrentPageNo();
			}
			String strCurPage = String.valueOf(curPage);
			inputPageNo.setText(strCurPage);
			inputPageNo.setSelection(strCurPage.length());
		}
			break;
		}
		super.onPrepareDialog(id, dialog, args);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			dialog = alertBookInfoView();
			break;
		case 2:
			dialog = alertGotoPageView();
			break;
		case 3:
			dialog = new AlertDialog.Builder(ReaderEx.this)
					.setTitle(getString(Res.getResourceId(mContext, "string", "book_read_mode")))
					.setSingleChoiceItems(new String[] {
							getString(Res.getResourceId(mContext, "string", "book_read_flip")),
							getString(Res.getResourceId(mContext, "string", "book_read_curl")) }, mState,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									boolean isChangeMode = false;
									if (which == 0) {
										if (mState == 1) {
											isChangeMode = true;
										}
									} else if (which == 1) {
										if (mState == 0 || mState == 2) {
											isChangeMode = true;
										}
									}

									if (isChangeMode) {
										if ((mBookType == 101) || (mBookType == 102)) {
											SaveConfig("ReadModeEp", which);
										} else {
											SaveConfig("ReadMode", which);
										}
										rebuildReaderExActivity();
									}
									dialog.dismiss();
								}
							})
					.setNegativeButton(getString(Res.getResourceId(mContext, "string", "book_read_cancel")), null)
					.show();
			break;
		case 4:
			LayoutInflater factorySearch = LayoutInflater.from(this);
			final View textEntryViewSearch = factorySearch.inflate(Res.getResourceId(this, "layout", "search_text"),
					null);
			edtSearchKey = (EditText) textEntryViewSearch
					.findViewById(Res.getResourceId(mContext, "id", "search_key"));
			dialog = new AlertDialog.Builder(ReaderEx.this).setTitle(Res.getResourceId(mContext, "string", "search"))
					.setView(textEntryViewSearch)
					.setPositiveButton(Res.getResourceId(mContext, "string", "yes"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							Editable et = edtSearchKey.getText();
							if (et != null) {
								searchKey = et.toString().trim();
								if (mPdfNoteView != null) {
									mPdfNoteView.searchBook(searchKey);
								}
							}
						}
					}).setNegativeButton(Res.getResourceId(mContext, "string", "no"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
			break;
		}
		return dialog;
	}

	protected Dialog alertBookInfoView() {
		Dialog dialog;
		LayoutInflater factory_detail = LayoutInflater.from(this);
		final View detailView = factory_detail.inflate(Res.getResourceId(this, "layout", "book_info_detail"), null);

		viewBookInfo(detailView);
		dialog = new AlertDialog.Builder(ReaderEx.this)
				.setTitle(Res.getResourceId(mContext, "string", "book_detail_title"))
				.setView(detailView)
				.setPositiveButton(Res.getResourceId(mContext, "string", "close"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();

		return dialog;
	}

	// 转到指定页对话框
	protected Dialog alertGotoPageView() {
		Dialog dialog;
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(Res.getResourceId(this, "layout", "goto_page"), null);
		TextView pageTip = (TextView) textEntryView.findViewById(Res.getResourceId(mContext, "id", "page_tip"));
		String strPageTip = getString(Res.getResourceId(mContext, "string", "page_no_range"));
		strPageTip = strPageTip.replace("{1}", getPageRange());
		pageTip.setText(strPageTip);
		inputPageNo = (EditText) textEntryView.findViewById(Res.getResourceId(mContext, "id", "page_no"));
		inputPageNo.addTextChangedListener(mTextWatcher);

		dialog = new AlertDialog.Builder(ReaderEx.this)
				.setTitle(Res.getResourceId(mContext, "string", "goto_page_title")).setView(textEntryView)
				.setPositiveButton(Res.getResourceId(mContext, "string", "yes"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						goPageNumOKClick();
					}
				}).setNegativeButton(Res.getResourceId(mContext, "string", "no"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
		return dialog;
	}

	protected TextWatcher mTextWatcher;

	protected String getPageRange() {
		String strRange = new StringBuilder(String.valueOf(startPage)).append("-").append(mTotalPage).toString();

		return strRange;
	}

	private int startPage;

	protected void goPageNumOKClick() {
		Editable et = inputPageNo.getText();
		// 输入框求有效
		if (et != null) {
			String pageno = et.toString().trim();
			if (pageno != null && pageno.length() > 0) {
				int pageNo = Integer.parseInt(pageno);
				if (pageNo > mTotalPage || pageNo < startPage) {
					Toast.makeText(ReaderEx.this, getString(Res.getResourceId(mContext, "string", "input_page_no_error")), 0)
							.show();
				} else {
					if (mState == 0 || mState == 2) {
						mReaderViewEx.setDisplayedViewIndex(6, pageNo);
					} else {
						BookPagesInfo bpi = null;
						mCurlView.gotoPage(6, pageNo, false, bpi, "DIALOG_GOTO_PAGE");
					}
				}
			}
		}
	}

	@Override
	public int onActionZoom(int type) {
		if (mState == 1) {
			if (type == 1) {
				bookFontZoomIn();
			} else if (type == 0) {
				bookFontZoomOut();
			}

		} else if ((mBookType == 101) || (mBookType == 102)) {

			mStopPreWait = true;
			try {
				Thread.sleep(110);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			mReaderViewEx.setDoneCalculatingPages(false);

			int ret = mReaderViewEx.zoomEpub(type);
			if (type == 0) {
				type = -1;
			}
			showZoomFontHint(type, ret);
			loadTotalPageThread();
			mReaderViewEx.resetDisplayedViewIndex();
		}

		return 0;
	}

	public void rebuildReaderExActivity() // 结束当前 activity 并重新打开书籍
	{

		if (!mPause)
		{
			setDefaultBookmark();
		}
		destroyBitmapProvider();

		closeEpubParser();
		mPageModeChanged = true;
		Intent intentParent = getIntent();
		final Book bookInfo = (Book) intentParent.getSerializableExtra("bookInfo");
		onGetExtraUserInfo(intentParent);
		PathResponse pr = null;
		if (bookInfo != null) {
			if (bookInfo.fromType == 1) {
				pr = (PathResponse) intentParent.getSerializableExtra("resdata");
			}
		}
		finish();
		if (bookInfo != null) {
			if (bookInfo.fromType == 1) {
				if (pr != null) {
					gotoBookReader(bookInfo.getBookProtocol(), pr);
				}
			} else {

				Intent intent = getOpenIntent(bookInfo);

				if (intent != null) {
					if (bookInfo.bookType != 1) {

						Rect frame = new Rect();
						getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

						intent.putExtra("statustop", frame.top);

					}
					intent.putExtra("extra_user_name", extraUserName);
					intent.putExtra("extra_cloud_svr", extraCloudSvr);
					intent.putExtra("page_type", mExtraPageType);
					intent.putExtra("page_no", mExtraPageNo);
					intent.putExtra("fromJCXT", fromOut);

					intent = addExtraInfo(intent);
					startActivity(intent);
					overridePendingTransition(Res.getResourceId(mContext, "anim", "reaeviewfadein"),
							Res.getResourceId(mContext, "anim", "readviewfadeout"));
				}
			}
		}
	}

	private boolean fromOut;
}
