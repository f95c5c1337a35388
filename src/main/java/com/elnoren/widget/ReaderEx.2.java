package com.elnoren.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import com.elnoren.core.Res;
import com.elnoren.document.MuluElement;
import com.elnoren.document.bookCert;
import com.elnoren.other.document.Book;
import com.elnoren.pathserver.PathResponse;
import com.elnoren.reader.ReaderViewActionListener;
import com.elnoren.reader.ReaderViewEx;
import com.elnoren.reader.ScreenProvider;
import com.elnoren.reader.curl.BitmapProvider;
import com.elnoren.reader.curl.CurlView;
import com.elnoren.reader.curl.GridInputProcessorCurl;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.note.BookNoteLineSizeAdapter;
import com.elnoren.reader.note.NoteContainer;
import com.elnoren.reader.note.NoteListPopupWindow;
import com.elnoren.reader.note.NoteView;
import com.elnoren.reader.note.PdfNoteView;
import com.elnoren.reader.util.BitmapManager;
import com.elnoren.reader.util.NoteXmlParser;
import com.elnoren.reader.util.NoteXmlParserPdf;
import com.elnoren.reader.util.UsersUtil;
import com.elnoren.util.StatWrapper;
import com.elnoren.util.pdzParser;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.activity.RoboActivity;

public class ReaderEx<MainActivity> extends RoboActivity implements
		SeekBar.OnSeekBarChangeListener, View.OnTouchListener, ReaderViewActionListener,
		ScreenProvider {

	private final String TAG = "ReaderEx";
	//屏幕显示模式
	private int mScreenType = 101;
	private int mScreenIches = 0;
	
	protected ReaderViewEx mReaderViewEx = null;
	private CurlView mCurlView = null;
	private GridInputProcessorCurl mInputProcessorCurl = null;
	protected BitmapProvider mBitmapProvider = null;
	private BitmapManager bmManager = null;
	private Context mContext;
	private List<Map<String, Object>> lineSizeList;
	private int mReadType = 0;
	private int mBookType = 0;
	private PathResponse resData = null;
	private BookmarkAdapterEx bookmarkAdapter = null;
	private MuluAdapter muluAdapter = null;
	private ArrayList<MuluElement> mPdfOutlinesCount = new ArrayList<MuluElement>();
	private ArrayList<MuluElement> mPdfOutlines = new ArrayList<MuluElement>();
	public Book metaData = null;
	public bookCert certData = null;
	private HashMap<Integer, Integer> pageInfo;
	private SeekBar seekBar;
	private SeekBar seekBarEp;
	private SeekBar seekBarNight;
	private int startPage;
	protected int mTotalPage;
	private boolean mPageModeChanged = false;
	private boolean mStopPreWait = false;
	protected int mState = 0;
	private int mFontSize = 6;
	protected boolean mDrawToolbarInPage = false;
	protected boolean mStop = false;
	protected boolean mPause = false;
	private int mAlpha = 0;
	protected boolean mIsNextPage = false;
	private File infoRuleFile;
	private pdzParser pdfparser;
	private boolean fromOut = false;
	private int share_note = 0;
	private String queryUserName = "";
	private boolean isMyNote = true;
	private String extraUserName = "";
	private String extraCloudSvr = "";
	protected boolean extraRead = false;
	private List<Map<String, Object>> oldNoteList;
	private double limit = 7.0;
	private int mScreenCloseMode = 0;
	private int mZoomFontState = 100;
	private int oldScreenTimeout = -1;
	private int mReadMode = 0;
	private boolean mReadModeChanged = false;
	private int mExtraPageType = 0;
	private int mExtraPageNo = 0;
	private int[] lineSizes = new int[] { 2, 5, 10 };
	private boolean mViewNote = true;
	private boolean isShowGotopageItem = true;
	private boolean showTwoPages = false;

	private NoteListPopupWindow mNoteListPopupWindow;
	// 标注笔记
	private NoteContainer mNoteContainer;
	private NoteView mNoteView;
	private RelativeLayout mNoteToolsBar;
	private LinearLayout mNoteLinePaint;
	private LinearLayout mNoteColorPaint;
	private ImageButton mNoteLineBtn;
	private ImageButton mNoteHighLtBtn;
	private ImageButton mNoteRectBtn;
	private ImageButton mNoteTagBtn;
	private ImageButton mNoteColorBtn;
	private ImageButton mNoteLineSizeBtn;
	private ImageButton mNoteLiberalBtn;
	private ImageButton mNoteLinkBtn;
	protected NoteXmlParser mNoteXmlParser;

	private PdfNoteView mPdfNoteView;
	private NoteXmlParserPdf mPdfNoteXmlParser;

	private ImageButton categoryButton;

	protected EditText inputPageNo;

	private Handler noteHandler = new Handler(new NoteHandler());

	private LinearLayout toolBarTop;

	public final Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 100:
				getBookInfo();
				break;
			// 所有书籍信息
			case 101:
				if (mState == 1) {
					mBitmapProvider.initBookPageCount();
				}
				int totalPage = bmManager.getCount();
				if (mBookType == 101
						|| mBookType == 102) {
					seekBarEp.setMax(totalPage - startPage);
				} else {
					seekBar.setMax(totalPage - startPage);
					seekBarNight.setMax(totalPage - startPage);
				}

				if (mBookType == 101
						|| mBookType == 102)
					setSeekBar(6, 1, totalPage);

				if (!mStop) {
					getDefaultBookmark();
					downloadCat();
				}
				break;
			// 当前阅读书籍信息
			case 102:
				if (mState == 1) {
					int pt = (Integer) msg.obj;

					mTotalPage = msg.arg2;

					// 使用seekBar显示总页数
					setSeekBar(pt, msg.arg1, msg.arg2);

					if (mBookType != 101
							&& mBookType != 102) {
						if (mPdfNoteView != null)
							mPdfNoteView.setCurrentPageTypeInfo(pt, msg.arg1);
						updatePdfNoteView(pt, msg.arg1, false);
					}
				} else {
					int pt = (Integer) msg.obj;
					setSeekBar(pt, msg.arg1, msg.arg2);
					seekBar.setEnabled(true);
				}

				break;
			// 加载loading状态
			case 104:
				viewLoadingBar(msg.arg1);
				break;

			case 105:
				if (!mStop && mState == 1) {
					mCurlView.onDrawView();
					if (mReadModeChanged) {
						mReadModeChanged = false;
						setSeekBarVisble(mReadMode);
						setImageButtonBmp();
					}
				}
				break;

			// 书籍错误
			case 106:
				viewLoadingBar(0);
				String tip = getString(Res.getResourceId(mContext, "string",
						"book_load_error"));
				tip = tip.replace("{1}", msg.arg1 + "");
				Toast.makeText(ReaderEx.this, tip, Toast.LENGTH_SHORT).show();
				ReaderEx.this.finish();
				break;
			case 107:
				String sMsg = (String) msg.obj;
				Toast.makeText(ReaderEx.this, sMsg, Toast.LENGTH_SHORT).show();
				break;
			case 108:
				if (mPdfNoteView != null) {
					mPdfNoteView.setImgPos(msg.arg1, msg.arg2);
				}
				break;
			case 109:
				String notePath = (String) msg.obj;
				reloadNoteFile(notePath);
				break;
			case 110:
				if (mState == 1) {
					if (mBookType == 101
							|| mBookType == 102) {
						if (seekBarEp != null) {
							seekBarEp.setMax(msg.arg2);
						}
					} else {
						if (seekBar != null) {
							seekBar.setMax(msg.arg2);
							seekBarNight.setMax(msg.arg2);
						}
					}
				} else {
					if (mBookType == 101
							|| mBookType == 102) {
						setSeekBar(6, msg.arg1, msg.arg2);
					}
				}
				break;

			case 111:
				if (mPdfNoteView != null) {
					// 获得PDF当前图片的尺寸
					PageInfo pi = (PageInfo) msg.obj;
					if (pi != null) {
						final int width = msg.arg1;
						final int height = msg.arg2;
						mPdfNoteView.setImgInfo(width, height);
						mPdfNoteView.update(pi.pageType, pi.pageNo);
					}
				}
				break;
			case 113:
				if (mReadType == 1
						&& mBookType == 51) {
					if (infoRuleFile != null && infoRuleFile.exists()) {
						int[] pageInfoEx = pdfparser
								.getPdgPageInfo(infoRuleFile.getAbsolutePath());
						int size = pageInfoEx.length;
						for (int i = 1; i < size; i++) {
							Integer pages = resData.pageInfo.get(i);
							int page = pageInfoEx[i];
							if (pages == null && page > 0)
								page = 0;
							pageInfo.put(i, page);
						}
						mTotalPage = pageInfo.get(6);
					}
				}
				break;

			case 115:
				categoryButton.setEnabled(true);
				initViewButton();
				seekBar.setEnabled(true);
				seekBarNight.setEnabled(true);
				isShowGotopageItem = true;
				break;
			}
		}
	};

	private View.OnClickListener mZoomIn = new View.OnClickListener() {
		public void onClick(View v) {
			mReaderViewEx.zoomIn();
		}
	};

	private View.OnClickListener mZoomOut = new View.OnClickListener() {
		public void onClick(View v) {
			mReaderViewEx.zoomOut();
		}
	};

	private View.OnClickListener mNoteListener = new View.OnClickListener() {
		@Override
		public void onClick(final View btn) {
			final int id = btn.getId();
			if (id == Res.getResourceId(mContext, "id", "go_note_button")) {
				if (!isMyNote)
					Toast.makeText(ReaderEx.this,
							Res.getResourceId(mContext, "string",
									"switch_note_tip"), Toast.LENGTH_SHORT)
							.show();
				else if (!mViewNote)
					Toast.makeText(ReaderEx.this,
							Res.getResourceId(mContext, "string",
									"view_note_tip"), Toast.LENGTH_SHORT)
							.show();
				else {
					mNoteView.setVisibility(View.VISIBLE);
					mNoteView.createOverlayBitmap();
					toolBarTop.setVisibility(View.GONE);
					mNoteToolsBar.setVisibility(View.VISIBLE);
					setNoteConfig();
					mNoteContainer.setVisibility(View.VISIBLE);
				}
			} else if (id == Res.getResourceId(mContext, "id", "mNoteCloseBtn")) {
				noteCompleted();
			} else if (id == Res.getResourceId(mContext, "id", "mNoteUndoBtn")) {
				mNoteContainer.undo();
				mNoteView.clearExactModel();
			} else if (id == Res.getResourceId(mContext, "id", "mNoteLine")) {
				StatWrapper.onAnnoLine(ReaderEx.this);
				noteLineBtnSelected();
				mNoteView.clearExactModel();
			} else if (id == Res.getResourceId(mContext, "id",
					"mNoteLiberalLine")) {
				StatWrapper.onAnnoLiberaline(ReaderEx.this);
				noteLiberalLineSelected();
				mNoteView.clearExactModel();
			} else if (id == Res.getResourceId(mContext, "id", "mNoteRect")) {
				StatWrapper.onAnnoHighlight(ReaderEx.this);
				noteRectSelected();
				mNoteView.clearExactModel();
			} else if (id == Res.getResourceId(mContext, "id", "mNoteLink")) {
				StatWrapper.onAnnohLink(ReaderEx.this);
				noteLinkSelected();
				mNoteView.clearExactModel();
			} else if (id == Res.getResourceId(mContext, "id", "mNoteTag")) {
				StatWrapper.onAnnoNote(ReaderEx.this);
				noteTagSelected();
				mNoteView.clearExactModel();
			} else if (id == Res.getResourceId(mContext, "id", "mNoteHighLt")) {
				StatWrapper.onAnnoBrush(ReaderEx.this);
				noteHighLtSelected();
				mNoteView.clearExactModel();
			} else if (id == Res.getResourceId(mContext, "id", "mNoteColor")) {
				StatWrapper.onAnnoChangeColor(ReaderEx.this);
				showNoteColorPopup(btn);
			} else if (id == Res.getResourceId(mContext, "id", "mNoteLineSize")) {
				StatWrapper.onAnnoChangeLine(ReaderEx.this);
				showNoteLineSizePopup(btn);
			}
		}

		private void setNoteConfig() {
			int noteStyle = GetConfig("noteStyle");
			if (noteStyle != 0) {
				switch (noteStyle) {
				case 1:
					noteHighLtSelected();
					break;
				case 2:
					noteTagSelected();
					break;
				case 3:
					noteLineBtnSelected();
					break;
				case 4:
					noteRectSelected();
					break;
				case 5:
					noteLiberalLineSelected();
					break;
				case 6:
					noteLinkSelected();
					break;
				default:
					break;
				}
			} else
				noteLineBtnSelected();

			int noteColor = GetConfig("noteColor");
			if (noteColor != 0)
				setNoteColorSelected(noteColor);
			else
				noteColorBluSelected();

			int noteLineSize = GetConfig("noteLineSize");
			if (noteLineSize != 0)
				setNoteLineSize(noteLineSize);
			else
				noteDefaultLineSize();
		}

		private void noteHighLtSelected() {
			setBtnsDefaultBg();
			mNoteColorPaint.setVisibility(View.VISIBLE);
			mNoteView.paintChooser(Paint.Style.STROKE, Paint.Cap.SQUARE, 20f);
			mNoteView.mNoteStyle = 1;
			int resId = Res.getResourceId(mContext, "drawable",
					"note_highlt_down");
			if (mReadMode == 1)
				resId = Res.getResourceId(mContext, "drawable",
						"note_highlt_down_night");
			mNoteHighLtBtn.setImageResource(resId);
			mNoteLinePaint.setVisibility(View.GONE);
			SaveConfig("noteStyle", 1);
		}

		private void noteTagSelected() {
			setBtnsDefaultBg();
			mNoteColorPaint.setVisibility(View.VISIBLE);
			mNoteView.mNoteStyle = 2;
			int resId = Res.getResourceId(mContext, "drawable", "note_tag_down");
			if (mReadMode == 1)
				resId = Res.getResourceId(mContext, "drawable",
						"note_tag_down_night");
			mNoteTagBtn.setImageResource(resId);
			mNoteLinePaint.setVisibility(View.GONE);
			SaveConfig("noteStyle", 2);
		}

		private void noteLinkSelected() {
			setBtnsDefaultBg();
			int resId = Res
					.getResourceId(mContext, "drawable", "note_link_down");
			if (mReadMode == 1)
				resId = Res.getResourceId(mContext, "drawable",
						"note_link_down_night");
			mNoteLinkBtn.setImageResource(resId);
			mNoteColorPaint.setVisibility(View.VISIBLE);
			mNoteLinePaint.setVisibility(View.GONE);
			mNoteView.paintChooser(Paint.Style.STROKE, Paint.Cap.ROUND,
					mNoteView.getmPenWidth());
			mNoteView.mNoteStyle = 6;
			SaveConfig("noteStyle", 6);
		}

		private void noteRectSelected() {
			setBtnsDefaultBg();
			mNoteColorPaint.setVisibility(View.VISIBLE);
			mNoteView.paintChooser(Paint.Style.FILL, Paint.Cap.ROUND,
					mNoteView.getmPenWidth());
			mNoteView.mNoteStyle = 4;
			int resId = Res
					.getResourceId(mContext, "drawable", "note_rect_down");
			if (mReadMode == 1)
				resId = Res.getResourceId(mContext, "drawable",
						"note_rect_down_night");
			mNoteRectBtn.setImageResource(resId);
			mNoteLinePaint.setVisibility(View.GONE);
			SaveConfig("noteStyle", 4);
		}

		private void noteLiberalLineSelected() {
			mNoteLinePaint.setVisibility(View.VISIBLE);
			setBtnsDefaultBg();
			mNoteColorPaint.setVisibility(View.VISIBLE);
			mNoteLinePaint.setVisibility(View.VISIBLE);
			mNoteView.paintChooser(Paint.Style.STROKE, Paint.Cap.ROUND,
					mNoteView.getmPenWidth());
			mNoteView.mNoteStyle = 5;
			int resId = Res.getResourceId(mContext, "drawable",
					"note_freeline_down");
			if (mReadMode == 1)
				resId = Res.getResourceId(mContext, "drawable",
						"note_freeline_down_night");
			mNoteLiberalBtn.setImageResource(resId);
			SaveConfig("noteStyle", 5);

		}

		private void showNoteColorPopup(View v) {
			LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popupView = mLayoutInflater.inflate(Res.getResourceId(
					ReaderEx.this, "layout", "note_color_dlg"), null);
			NoteColorPopupWindow ncw = new NoteColorPopupWindow(ReaderEx.this,
					v, popupView);
			ncw.setReaderViewActionListener(ReaderEx.this);
			ncw.changeBackground(mReadMode);
			ncw.setReadMode(mReadMode);
			ncw.initViews();
			ncw.show();
		}

		private void showNoteLineSizePopup(View v) {
			LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popupView = mLayoutInflater.inflate(Res.getResourceId(
					ReaderEx.this, "layout", "note_line_size_dlg"), null);

			lineSizeList = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < lineSizes.length; i++) {
				Map<String, Object> line = new HashMap<String, Object>();
				line.put("lineSize", lineSizes[i]);
				lineSizeList.add(line);
			}
			BookNoteLineSizeAdapter adapter = new BookNoteLineSizeAdapter(
					ReaderEx.this, lineSizeList);
			NoteLineSizePopupWindow nlsw = new NoteLineSizePopupWindow(
					ReaderEx.this, v, popupView);
			nlsw.setReaderViewActionListener(ReaderEx.this);
			nlsw.setNoteLineSizeAdapter(adapter);
			nlsw.changeBackground(mReadMode);
			nlsw.setReadMode(mReadMode);
			nlsw.initViews();
			nlsw.show();
		}

		// 设置笔记颜色，0xAARRGGBB，按钮背景使用不透明色
		private void setNoteColorSelected(int color) {
			mNoteColorBtn.setBackgroundColor(0xff000000 | color);
			mNoteView.mColorStyle = color;
			mNoteView.mPaint.setColor(color);
		}

		private void noteColorBluSelected() {
			mNoteColorBtn.setBackgroundColor(Color.BLUE);
			mNoteView.mColorStyle = 0x800000ff;
			mNoteView.mPaint.setColor(0x800000ff);
			SaveConfig("noteColor", 0x800000ff);
		}

		private void noteDefaultLineSize() {
			mNoteView.setmPenWidth(lineSizes[1]);
			if (mReadMode == 1)
				mNoteLineSizeBtn.setBackgroundResource(Res.getResourceId(
						mContext, "drawable", "note_line_size2_night"));
			else
				mNoteLineSizeBtn.setBackgroundResource(Res.getResourceId(
						mContext, "drawable", "note_line_size2"));
			SaveConfig("noteLineSize", lineSizes[1]);
		}

		private void setNoteLineSize(int size) {
			mNoteView.setmPenWidth(size);
			if (size == lineSizes[0]) {
				if (mReadMode == 1)
					mNoteLineSizeBtn.setBackgroundResource(Res.getResourceId(
							mContext, "drawable", "note_line_size1_night"));
				else
					mNoteLineSizeBtn.setBackgroundResource(Res.getResourceId(
							mContext, "drawable", "note_line_size1"));
			} else if (size == lineSizes[1]) {
				if (mReadMode == 1)
					mNoteLineSizeBtn.setBackgroundResource(Res.getResourceId(
							mContext, "drawable", "note_line_size2_night"));
				else
					mNoteLineSizeBtn.setBackgroundResource(Res.getResourceId(
							mContext, "drawable", "note_line_size2"));
			} else {
				if (mReadMode == 1)
					mNoteLineSizeBtn.setBackgroundResource(Res.getResourceId(
							mContext, "drawable", "note_line_size3_night"));
				else
					mNoteLineSizeBtn.setBackgroundResource(Res.getResourceId(
							mContext, "drawable", "note_line_size3"));
			}
		}

		private void noteLineBtnSelected() {
			mNoteLinePaint.setVisibility(View.VISIBLE);
			setBtnsDefaultBg();
			mNoteColorPaint.setVisibility(View.VISIBLE);
			mNoteLinePaint.setVisibility(View.VISIBLE);
			mNoteView.paintChooser(Paint.Style.STROKE, Paint.Cap.ROUND,
					mNoteView.getmPenWidth());
			mNoteView.mNoteStyle = 3;
			int resId = Res
					.getResourceId(mContext, "drawable", "note_line_down");
			if (mReadMode == 1)
				resId = Res.getResourceId(mContext, "drawable",
						"note_line_down_night");
			mNoteLineBtn.setImageResource(resId);
			SaveConfig("noteStyle", 3);
		}

		private void setBtnsDefaultBg() {
			int resId = Res.getResourceId(mContext, "drawable", "note_line");
			if (mReadMode == 1)
				resId = Res.getResourceId(mContext, "drawable",
						"note_line_night");
			mNoteLineBtn.setImageResource(resId);

			resId = Res.getResourceId(mContext, "drawable", "note_highlt");
			if (mReadMode == 1)
				resId = Res.getResourceId(mContext, "drawable",
						"note_highlt_night");
			mNoteHighLtBtn.setImageResource(resId);

			resId = Res.getResourceId(mContext, "drawable", "note_rect");
			if (mReadMode == 1)
				resId = Res.getResourceId(mContext, "drawable",
						"note_rect_night");
			mNoteRectBtn.setImageResource(resId);

			resId = Res.getResourceId(mContext, "drawable", "note_tag");
			if (mReadMode == 1)
				resId = Res.getResourceId(mContext, "drawable", "note_tag_night");
			mNoteTagBtn.setImageResource(resId);

			resId = Res.getResourceId(mContext, "drawable", "note_freeline");
			if (mReadMode == 1)
				resId = Res.getResourceId(mContext, "drawable",
						"note_freeline_night");
			mNoteLiberalBtn.setImageResource(resId);

			resId = Res.getResourceId(mContext, "drawable", "note_link");
			if (mReadMode == 1)
				resId = Res.getResourceId(mContext, "drawable",
						"note_link_night");
			mNoteLinkBtn.setImageResource(resId);

		}
	};

	private View.OnClickListener mNoteListListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mNoteListPopupWindow == null) {
				mNoteListPopupWindow = new NoteListPopupWindow(ReaderEx.this,
						noteHandler, mNoteXmlParser);
				mNoteListPopupWindow.setPdfNoteXmlParser(mPdfNoteXmlParser);
				mNoteListPopupWindow.setNoteShared(share_note == 1);
				mNoteListPopupWindow.setBookType(mBookType);
				mNoteListPopupWindow.setPdfNoteView(mPdfNoteView);

				oldNoteList = new ArrayList<Map<String, Object>>();
				mNoteXmlParser.getNoteList(oldNoteList, null);
				if (oldNoteList != null && oldNoteList.size() > 0)
					mNoteListPopupWindow.setHasOldNote(true);
			}
			mNoteListPopupWindow.setReadMode(mReadMode);
			mNoteListPopupWindow.setReaderViewActionListener(ReaderEx.this);
			mNoteListPopupWindow.setViewNote(mViewNote);
			StatWrapper.onAnnoList(ReaderEx.this);
			cloudUserData(4);
			String userName = UsersUtil.getCurUserName();
			mNoteListPopupWindow.setUserName(userName);
			if (userName != null && userName.length() > 0
					&& !userName.equalsIgnoreCase("unRegister"))
				mNoteListPopupWindow.showShareMyNoteButton(View.VISIBLE);
			else
				mNoteListPopupWindow.showShareMyNoteButton(View.GONE);
			mNoteListPopupWindow.showNoteList(v);
		}
	};

	private ReaderViewEx.OnGoToPageListener gotoPageListener = new ReaderViewEx.OnGoToPageListener() {
		@Override
		public void showGotoPageDialog() {
			showDialog(2);
		}

	};

	protected TextWatcher mTextWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s != null) {
				editStart = inputPageNo.getSelectionStart();
				editEnd = inputPageNo.getSelectionEnd();
				String tempValue = s.toString().trim();

				if (tempValue == null || tempValue.length() <= 0)
					return;

				int pageNo = 0;
				try {
					pageNo = Integer.parseInt(tempValue);
				} catch (NumberFormatException e) {
					Toast.makeText(
							ReaderEx.this,
							getString(Res.getResourceId(mContext, "string",
									"input_page_no_error")),
							Toast.LENGTH_SHORT).show();
					return;
				}

				if ((pageNo > mTotalPage || pageNo <= 0) && editStart > 1
						&& editEnd >= editStart) {
					s.delete(editStart - 1, editEnd);
					int tempSelection = editStart;
					inputPageNo.setText(s);
					inputPageNo.setSelection(tempSelection);
					Toast.makeText(
							ReaderEx.this,
							getString(Res.getResourceId(mContext, "string",
									"input_page_no_error")),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	private View.OnClickListener mReadSettingsClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			showReadSettingsView(v);
		}

	};
	
}
