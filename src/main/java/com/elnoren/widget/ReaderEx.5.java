package com.elnoren.widget;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdf.MuPDFCore;
import com.elnoren.core.Res;
import com.elnoren.document.PdgInfo;
import com.elnoren.document.ULibInfo;
import com.elnoren.document.bookCert;
import com.elnoren.other.dao.IBookDao;
import com.elnoren.other.dao.SqliteBookDao;
import com.elnoren.other.document.Book;
import com.elnoren.reader.ReaderViewActionListener;
import com.elnoren.reader.ReaderViewEx;
import com.elnoren.reader.ScreenProvider;
import com.elnoren.reader.curl.BitmapProvider;
import com.elnoren.reader.curl.GridInputProcessorCurl;
import com.elnoren.reader.document.BookCertInfo;
import com.elnoren.reader.document.PageTypeInfo;
import com.elnoren.reader.note.NoteContainer;
import com.elnoren.reader.note.NotePopViewContainer;
import com.elnoren.reader.note.NoteView;
import com.elnoren.reader.note.PdfNoteView;
import com.elnoren.reader.util.BitmapManager;
import com.elnoren.reader.util.CheckBookCert;
import com.elnoren.reader.util.PdgNameUtil;
import com.elnoren.reader.util.UsersUtil;
import com.elnoren.util.LauncherProvider;
import com.elnoren.util.PdgParserEx;
import com.elnoren.util.StatWrapper;
import com.elnoren.util.UserLibInfoHandler;
import com.elnoren.util.UsersDbHelper;
import com.elnoren.util.Util;
import com.elnoren.util.pdzParser;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import roboguice.activity.RoboActivity;

public class ReaderEx<MainActivity> extends RoboActivity implements SeekBar.OnSeekBarChangeListener, View.OnTouchListener, ReaderViewActionListener, ScreenProvider {

    private HashMap<Integer, PageTypeInfo> mMapPageTypeInfos;

    protected ReaderViewEx mReaderViewEx;

    private GridInputProcessorCurl  mInputProcessorCurl;

    public static int               screenWidth;

    public static int               screenHeight;

    protected BitmapProvider        mBitmapProvider;

    private BitmapManager           bmManager;

    private int                     mReadType;

    // 文档的类型
    private int                     mBookType;

    public Book                     metaData;

    public bookCert                 certData;

    protected int                   mState;

    // 文档的工作目录
    private String                  workSpace;

    // 内容的解析器
    private PdgParserEx             parser;
    private pdzParser               pdfparser;

    private PdgInfo                 pdgInfo;

    private int[]                   libIds;

    private int[]                   libBindingNums;

    private File                    infoRuleFile;

    private HashMap<Integer, Integer> pageInfo;

    private boolean                 fromOut;
    private NoteContainer           mNoteContainer;
    private NoteView                mNoteView;
    private NotePopViewContainer    mNotePopViewContainer;

    private File                    homeFolder;
    private String                  extraUserName;
    private String                  extraCloudSvr;

    private ImageButton             mNoteActvBtn;
    private ImageButton             mNoteListBtn;
    private PdfNoteView             mPdfNoteView;
    private int                     mReadMode;

    @Inject
    @Named("uniqueId")
    private String                           uniqueId;
    @Inject
    protected IBookDao                       bookDao;
    protected int                            bookFromType;
    protected String                         ssId;
    private TextView                         textBookName;
    private int                              mExtraPageType;
    private int                              mExtraPageNo;
    protected boolean                        extraRead;
    private String                           openBookNoteMd5;
    private String pdfCacheFile;

    public final Handler handler;

    private boolean showTwoPages;
    protected String                   mFontFilePath;
    private String                     mBookPath;
    protected int mTotalPage;
    private int startPage;
    
    private Context                    mContext;
    private static MuPDFCore mupdfCore;
    
	class PdgFilter implements FilenameFilter{

		
		/**
		 * 根据给出的文件名，判断是不是 PDG文件
		 * @param filename 文件名
		 * @return true－ 是 ; false － 不是
		 */
		public boolean isPdg(String filename){
			// 转为小写
			filename = filename.toLowerCase();
			// 判断是不是PDG文件
			if(filename.endsWith(".pdg")){
				return true;
			}else{
				return false;
			}
		}
		
		public boolean accept(File dir, String filename) {
			return isPdg(filename);
		}
		
	}
	
	private void mupdf(String bookPath) {
	    mBookPath = bookPath;

        mBookType = 100;
        
        try {
            Log.d("ReaderEx", "mupdfCore:" + mupdfCore);
            if (mupdfCore == null) {
                mupdfCore = new MuPDFCore(bookPath);
            }
            MuPDFCore.setFontFilePath(mFontFilePath);
            
            mTotalPage = mupdfCore.countPages();
    
            this.bmManager.setCount(mTotalPage);
            this.bmManager.setMupdfCore(mupdfCore);
    
            this.bmManager.setBookType(mBookType);
            if (mState == 1) {
                this.mBitmapProvider.setBookType(mBookType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

	}
	
	private void openPdzCommon(String bookPath) {
	    BookCertInfo ci = null;
        ci = parser.getCertEx(bookPath, "1", onGetCertExUserId(), "1", "1", "com/elnoren/reader/document/BookCertInfo");
        
        CheckBookCert cbc = new CheckBookCert();
        if (cbc.parseParam(ci)) {
            if (cbc.parseCert(ci) == 0) {
                String bookKey = cbc.getBookKey();
                bookKey = onCheckBookKey(bookKey);
                if (bookKey != null) {
                    // 读取
                    getMetaData(bookPath);
                    
                    File pdzFile = new File(bookPath);
                    String inFileName = pdzFile.getName();
                    String pdfFile = pdfCacheFile + "/" + inFileName + ".pdf";
                    parser.getOutputFileEx(bookPath, pdfFile, bookKey);
                    
                    openPdf(pdfFile);
                }
            }
        }
	}

    protected String onGetCertExUserId() {
        return "5110309462";
    }
    
    protected String onCheckBookKey(String key) {
        return key;
    }

    private void openPdz(String bookPath) {
		StatWrapper.onReadPdg(this);
		File pdzFile = new File(bookPath);
		if (!pdzFile.exists()) {
			Toast.makeText(this, getString(Res.getResourceId(mContext, "string", "file_not_exists")), Toast.LENGTH_SHORT).show();
			finish();
		} else {
			workSpace = pdzFile.getParent();
			mBookType = parser.getBookType(bookPath);
			if (mBookType == 4) {
			    openPdzCommon(bookPath);
			} else if (!checkBookCert(bookPath)) {
				Toast.makeText(this, getString(Res.getResourceId(mContext, "string", "open_book_error")), Toast.LENGTH_SHORT).show();
				finish();
			} else {
				getMetaData();

				if (metaData != null) {
					int pages = metaData.getPageNum();
					if (pages > 0) {
						mTotalPage = pages;
						if (textBookName != null) {
							textBookName.setText(metaData.title);
							bmManager.setBookName(metaData.title);
						}
						bmManager.setFilePath(bookPath);
						bmManager.setCount(mTotalPage);
						bmManager.setParser(parser);
						bmManager.setPdfParser(pdfparser);
						bmManager.setBookKey(certData.getBookKey());
						if (mState == 1) {
							mBitmapProvider.setReadType(mReadType);
							mBitmapProvider.setBookType(mBookType);
						}
						bmManager.setReadType(mReadType);
						bmManager.setBookType(mBookType);
						bmManager.setHomeFolder(homeFolder);
					}
				}
			}
		}
	}
	
	private void openPdg(String bookPath) {
		StatWrapper.onReadPdg(this);
		workSpace = bookPath;
		getPdgInfo(bookPath);
		String userName = getUserName(bookPath);
		if (userName != null) {
			if (judgeUserBinding(userName) != 1) {
				return;
			} else {
				bmManager.setBindingType(1);
				bmManager.setLibInfo(libIds, libBindingNums);

				String bindingInfo = getBindingInfo(userName);
				String userNameAll = UsersUtil.getUserNameAll(userName, uniqueId);
				parser.setBindingInfo(bindingInfo);
				parser.setDid(uniqueId);
				parser.setUserName(userNameAll);

				pdfparser.setBindingInfo(bindingInfo);
				pdfparser.setDid(uniqueId);
				pdfparser.setUserName(userNameAll);
			}
		}
		if (mBookType == 51) {
			bmManager.setInfoRule(infoRuleFile);
			getPageInfo();
		} else if (mBookType == 50) {
			startPage = pdgInfo.startPage;
			mTotalPage = pdgInfo.endPage;
		}
		bmManager.setFilePath(bookPath);
		bmManager.setCount(mTotalPage);
		bmManager.setParser(parser);
		bmManager.setPdfParser(pdfparser);
		if (mState == 1) {
			mBitmapProvider.setReadType(mReadType);
			mBitmapProvider.setBookType(mBookType);
		}
		bmManager.setReadType(mReadType);
		bmManager.setBookType(mBookType);
		bmManager.setHomeFolder(homeFolder);

	}
	
	private String getBindingInfo(String userName) {

		return UsersUtil.getBindingInfo(userName, uniqueId);
	}
	
	private String getUserName(String bookPath) {
		// 在文件夹中，选取一个pdg文件
		String pdgName = null;
		if (mBookType == 50) {
			pdgName = PdgNameUtil.getPdgFileName(6, pdgInfo.startPage, 0);
		}else if (mBookType == 51) {
			pdgName = pdfparser.getPdgFileName(infoRuleFile.getAbsolutePath(), 6, 1);
		}
		String pdgFile = bookPath + "/" + pdgName;
		return parser.getBindingInfo(pdgFile);
	}
	


	private int judgeUserBinding(String userName) {
		int bookBindType = 0;
		if (userName != null && userName.length() > 0) {

			String userLibInfo = UsersUtil.getUserLibInfo(userName, uniqueId);

			if (userLibInfo == null) {
				startLoginView(userName);
				// 上面的login执行完了，当前类需要finish掉
				finish();
			} else {
				try {
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					// 禁止解析外部实体
					try {
						xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
						xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (Exception e) {
						// 解析器不支持时保持默认
					}
					UserLibInfoHandler handler = new UserLibInfoHandler();
					xr.setContentHandler(handler);
					xr.parse(new InputSource(new ByteArrayInputStream(userLibInfo.getBytes())));

					ArrayList<ULibInfo> libInfoList = new ArrayList<ULibInfo>();
					libInfoList = handler.libInfoList;
					int size = libInfoList.size();
					this.libIds = new int[size];
					this.libBindingNums = new int[size];
					for (int idx = 0; idx < size; idx++) {
						ULibInfo libInfo = libInfoList.get(idx);
						libIds[idx] = libInfo.id;
						libBindingNums[idx] = libInfo.bindnum;
					}
				} catch (Exception e) {
				}
				bookBindType = 1;
			}

		}

		return bookBindType;
	}

    protected void startLoginView(String userName) {
        Intent it = new Intent();
        it.setClass(this, Login.class);
        it.putExtra("loginType", 1);
        it.putExtra("userName", userName);
        it.putExtra("fromType", bookFromType);
        it.putExtra("ssid", ssId);
        this.startActivity(it);
    }

	/**
	 * 取pdg的起止页及各类型页数
	 */
	private void getPdgInfo(String pdgPath) {
		File pdgFile = new File(pdgPath);
		PdgFilter filter = new PdgFilter();
		File[] lists = pdgFile.listFiles(filter);
		
		SparseIntArray minPageNo = new SparseIntArray();
		SparseIntArray maxPageNo = new SparseIntArray();
		for(int i = 0; i <= 9; i++){
			minPageNo.put(i, 0);
			maxPageNo.put(i, 0);
		}
		
		for(int i = 0; i < lists.length; i ++){
			// 取一张PDG
			File file = lists[i];
			String fileName = file.getName();
			mBookType = PdgNameUtil.getBookType(fileName);
			if(mBookType == 51){
				break;
			}
			// PDG类型
			int pageType = PdgNameUtil.getPdgFileType(fileName);
			// PDG序号
			int pageNo = PdgNameUtil.getPdgFileNo(fileName);
			// 检查类型
			if(pageType > 0 && pageType <= 9){
				// +1
				int pages = pdgInfo.pageInfo.get(pageType);
				pdgInfo.pageInfo.put(pageType, pages + 1);
				// 检查最小序号
				int minNo = minPageNo.get(pageType);
				if(minNo > pageNo){
					minPageNo.put(pageType, pageNo);
				}else if(minNo == 0){
					minPageNo.put(pageType, pageNo);
				}
				// 检查最大序号
				int maxNo = maxPageNo.get(pageType);
				if(maxNo < pageNo){
					maxPageNo.put(pageType, pageNo);
				}
			}
		}
		
		if (mBookType == 50) {
			// 标准PDG结构
			pdgInfo.startPage = minPageNo.get(6);
			pdgInfo.endPage = maxPageNo.get(6);
		} else if (mBookType == 51) {
			String datFilePath = "InfoRule.dat";
			// 破图PDG结构
			infoRuleFile = new File(pdgPath, datFilePath);

		}

		
	}
	
	/**
	 * 根据启动参数确定文档类型
	 */
	private void initmBookType(){
		Intent intent = getIntent();
		String action = intent.getAction();
		if (Intent.ACTION_VIEW.equals(action)) {
			// 单独打开文件
			mReadType = 0;
			String bookPath = Uri.decode(intent.getDataString()).replaceAll("file://", "");

			if (bookPath.endsWith(".epub")) {
				mBookType = 101;
			} else if (bookPath.endsWith(".txt")) {
				mBookType = 102;
			}
		} else {
			Bundle bundle = getIntent().getExtras();
			int fromType = bundle.getInt("fromType", 0);
			if (fromType == 2) {
				ssId = bundle.getString("ssid");
				Book book = bookDao.get(ssId, SqliteBookDao.BOOK_SIMPLE_INFO_MAPPER);
				if(book == null) {
					ssId = null;
					finish();
				} else if (book.bookType == 1) {
					mBookType = 101;
				} else if (book.bookType == 4 || book.bookType == 13) {
					mBookType = 102;
				}
			} else {
				ssId = bundle.getString("ssid");

				Book book = bookDao.get(ssId, SqliteBookDao.BOOK_SIMPLE_INFO_MAPPER);

				if(book == null) {
					ssId = null;
					finish();
				} else if (book.bookType == 1) {
					mBookType = 101;
				} else if (book.bookType == 4 || book.bookType == 13) {
					mBookType = 102;
				}
			}
		}
	}
	
	protected String onGetExtraUserName() {
	    return LauncherProvider.getLauncherUser(this);
	}
	
	protected String onGetExtraUserInfo(Intent intent) {
	    return "";
	}

	private void getBookInfo() {
		openBookNoteMd5 ="";
		Intent intent = getIntent();
		String action = intent.getAction();

		extraUserName = onGetExtraUserName();
		boolean extraReadJCXT = intent.getBooleanExtra("fromJCXT", false);
		if (extraReadJCXT || extraUserName == null || extraUserName.trim().length() == 0) {
			extraUserName = intent.getStringExtra("extra_user_name");
		}

		if (extraUserName != null && extraUserName.length() > 0) {
		    extraRead = true;
		    onGetExtraUserInfo(intent);
		    // 扩展读，退出当前账号，保证后面的数据库使用当前扩展读的用户
		    UsersDbHelper.close();
		}
		mExtraPageType = intent.getIntExtra("page_type", 0);
		mExtraPageNo = intent.getIntExtra("page_no", 0);
		UsersUtil.setExtraRead(extraRead);
		UsersUtil.setExtraUserName(extraUserName);
		extraCloudSvr = intent.getStringExtra("extra_cloud_svr");

		mNoteContainer.mHomeFolderPath = homeFolder.getAbsolutePath();

		if (Intent.ACTION_VIEW.equals(action)) {
			// 单独打开文件
			mReadType = 0;
			String pdzUri = Uri.decode(intent.getDataString());

			String bookPath = pdzUri.replaceAll("file://", "");
			mBookPath = bookPath;
			mNoteContainer.mBookPath = bookPath;
			if (bookPath.endsWith(".pdf")) {
				openPdf(bookPath);
			} else if (bookPath.endsWith(".epub")) {
				mBookType = 101;
				openEpub(bookPath);
			} else if(bookPath.endsWith(".txt")){			
				mBookType = 102;
				openEpub(bookPath);
			} else {
				if (intent.getBooleanExtra("fromJCXT", false)) {
					fromOut = true;

					Bundle bundle = intent.getExtras();
					int ssid = bundle.getInt("ssid");
					ssId = String.valueOf(ssid);
				}
				openPdz(bookPath);
			}
			getPageInfo();
		}else {
		    if (intent.getBooleanExtra("fromJCXT", false))
		        fromOut = true;
			Bundle bundle = getIntent().getExtras();
			mReadType = 0;
			int fromType = bundle.getInt("fromType", 0);
			bookFromType = fromType;
			String extInfo = null;
			if (fromType == 2) {
				extInfo = bundle.getString("extInfo");
				mReadType = 0;

				ssId = bundle.getString("ssid");
				mNoteContainer.mSsid = ssId;
				Book book = bookDao.get(ssId, SqliteBookDao.BOOK_SIMPLE_INFO_MAPPER);

				if(book == null) {
					ssId = null;
					finish();
					return;
				}

				if (book.bookType == 0) {//pdz
					openPdz(extInfo);
				} else if (book.bookType == 2 || book.bookType == 12) {// pdf
					openPdf(extInfo);
				} else if (book.bookType == 3) {//pdg
					if (textBookName != null) {
						textBookName.setText(book.getTitle());
						bmManager.setBookName(book.getTitle());
					}
					openPdg(extInfo);
				} else if (book.bookType == 1 || book.bookType == 4 || book.bookType == 13) {//epub
					readEpubBook(book, extInfo);
				} else if (book.bookType == 5) {// 微格式pdf
					book.setBookPath(extInfo);
					getPdzxInfo(book);
				}

			} else if (fromType == 1) { // 线上
				onlineReadBook();
			} else if (fromType == 3) {
                fromPic(bundle);
            }else {
				mReadType = 0;
				ssId = bundle.getString("ssid");
				mNoteContainer.mSsid = ssId;
				Book book = bookDao.get(ssId, SqliteBookDao.BOOK_SIMPLE_INFO_MAPPER);

				if(book == null) {
					ssId = null;
					finish();
					return;
				}

				File bookFile = Util.getBookFile(book);
				if (book.bookType == 0) {
					String pdzPath = bookFile.getAbsolutePath();
					openPdz(pdzPath);
				} else if (book.bookType == 2 || book.bookType == 12) {// pdf
					String bookPath = bookFile.getAbsolutePath();
					openPdf(bookPath);
				} else if (book.bookType == 3) {// pdg
					String bookPath = bookFile.getAbsolutePath();
					if (textBookName != null) {
						textBookName.setText(book.getTitle());
						bmManager.setBookName(book.getTitle());
					}
					openPdg(bookPath);
				} else if (book.bookType == 1 || book.bookType == 4 || book.bookType == 13) {
					String bookPath = bookFile.getAbsolutePath();
					readEpubBook(book, bookPath);

				} else if (book.bookType == 5) {// 微格式pdf
					String bookPath = bookFile.getAbsolutePath();
					book.setBookPath(bookPath);
					getPdzxInfo(book);
				}
			}
			getPageInfo();
		}
		bmManager.setReadMode(mReadMode);

		bmManager.setStartPage(startPage);

		pageInfo.put(6, mTotalPage);
		for (int i = 1; i <= 9; i++) {
			Integer pages = pageInfo.get(i);
			int totalPage = 0;
			if (pages != null) {
				totalPage = pages;
			}
			int sPage = 1;
			if (i == 6) {
				sPage = startPage;
			}
			PageTypeInfo pti = new PageTypeInfo();
			pti.mPageType = i;
			pti.mStartPage = sPage;
			pti.mTotalPage = totalPage;

			mMapPageTypeInfos.put(i, pti);
		}
		mReaderViewEx.setPageTypeInfos(mMapPageTypeInfos);
		mNoteView.setPageInfo(pageInfo, startPage);
		mNotePopViewContainer.setPageInfo(pageInfo, startPage);
		if (mState == 1) {
			mInputProcessorCurl.setBookType(this, mBookType);
		}

		initViewButton();
		cloudUserData(1);
		getNoteShareStatus();

		pageInfo.put(6, mTotalPage);
		initNoteXmlParser();

		if (mBookType == 51 || mBookType == 2 || mBookType == 100) {
			initPdfNoteXmlParser();
		}  else if (mBookType == 101 || mBookType == 102) {
			initEpubNoteXmlParser();
		} else {
			mPdfNoteView.setVisibility(View.GONE);
		}

		mReaderViewEx.setBookType(mBookType);
		mPdfNoteView.setBookType(mBookType);

		if (bmManager != null) {
			bmManager.setZoomInfo(screenWidth, screenHeight);
		}
		if (mState == 1 && showTwoPages) {
			mNoteActvBtn.setVisibility(View.GONE);
			mNoteContainer.canView = false;
			mNoteContainer.setVisibility(View.GONE);
			mPdfNoteView.setVisibility(View.GONE);
			mNoteListBtn.setVisibility(View.GONE);
		}
		setReadModeDayOrNight(mReadMode);
        if (mBookType != 101 && mBookType != 102) {
            handler.sendEmptyMessage(101);
        }
	}

}
