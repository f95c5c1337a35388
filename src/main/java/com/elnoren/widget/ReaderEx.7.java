package com.elnoren.widget;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import com.artifex.mupdf.MuPDFCore;
import com.elnoren.ReaderApplication;
import com.elnoren.core.HttpAsyncClient;
import com.gartetor.util.StringUtil;
import com.elnoren.document.bookCert;
import com.elnoren.other.util.StringParser;
import com.elnoren.pathserver.PathResponse;
import com.elnoren.reader.ReaderViewActionListener;
import com.elnoren.reader.ReaderViewEx;
import com.elnoren.reader.ScreenProvider;
import com.elnoren.reader.curl.BitmapProvider;
import com.elnoren.reader.note.NoteContainer;
import com.elnoren.reader.note.NotePopViewContainer;
import com.elnoren.reader.note.NoteView;
import com.elnoren.reader.note.PdfNoteView;
import com.elnoren.reader.util.BitmapManager;
import com.elnoren.reader.util.NoteXmlParser;
import com.elnoren.reader.util.NoteXmlParserEpub;
import com.elnoren.reader.util.NoteXmlParserPdf;
import com.elnoren.reader.util.UsersUtil;
import com.elnoren.util.DownloadData;
import com.elnoren.util.Md5Util;
import com.elnoren.util.PdgParserEx;
import com.elnoren.util.certHandler;
import com.elnoren.util.pdzParser;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import roboguice.activity.RoboActivity;

public class ReaderEx<MainActivity> extends RoboActivity implements
		SeekBar.OnSeekBarChangeListener, View.OnTouchListener, ReaderViewActionListener,
		ScreenProvider {

	private int share_note ;
	private String queryUserName;

	protected ReaderViewEx mReaderViewEx;// 文本阅读视图
	protected BitmapProvider mBitmapProvider;// Epub图片阅读视图
	private NoteView mNoteView;// Txt笔记视图
	private PdfNoteView mPdfNoteView;// Pdf笔记视图
	private NotePopViewContainer mNotePopViewContainer;// Epub笔记视图

	private NoteContainer mNoteContainer;
	
	protected NoteXmlParser mNoteXmlParser;// 笔记读写解析器
	private NoteXmlParserPdf mPdfNoteXmlParser;// Pdf笔记读写解析器
	private NoteXmlParserEpub mEpubNoteXmlParser;// Epub笔记读写解析器

	private PdgParserEx parser;
	private pdzParser pdfparser;
	
	private ReaderApplication ssreader;
	private File homeFolder;// 程序工作主目录
	private BitmapManager bmManager;// 图片视图管理器
	private String openBookNoteMd5;// 打开电子书时，记录下当时的笔记备份文件MD5
	private String openBookOldNoteMd5;//打开电子书时，记录当时的笔记文件
	protected String nowUserNotePath;
	protected String nowUserOldNotePath;
	
	protected String ssId;// 电子书ID
	private String workSpace;
	private String mBookPath;
	private int mBookType;// 电子书类型
	private static MuPDFCore mupdfCore;
	private PathResponse resData;//自建书籍响应消息解析数据
	
	public bookCert certData;
	protected int mState;// 电子书当前的阅读状态，文本/左右翻页/上下翻页

	private boolean isMyNote;// 当前显示的笔记是否为自己的笔记

	private File catFile;// 电子书目录文件
	private File infoRuleFile;
	
	@Inject
	@Named("uniqueId")
	private String uniqueId;
	
	private String extraUserName;
	private String extraCloudSvr;
	protected boolean extraRead;
	
	public final Handler handler;

	// userAction:1=下载，2=上传,4=获取云端用户信息；3 同步；5=发送笔记 6=获取用户分享的积分和下载次数;7 下载分享笔记
	private void cloudUserData(int userAction) {
		if (ssId!= null && ssId.length() > 0) {
			String curUser =  UsersUtil.getCurUserName();
			String curUserRootDir = UsersUtil.getCurUserRootDir();
			String userRootDir = UsersUtil.getUsersRootDir();
			if (userAction == 4) {
				Intent  intent = getCloudIntent();
				intent.putExtra("ssid", ssId);
				intent.putExtra("book_type", mBookType);
				intent.putExtra("operation", userAction);
				if(extraRead){
					intent.putExtra("extra_read", extraRead);
					intent.putExtra("extra_user_name", extraUserName);
					intent.putExtra("extra_cloud_svr", extraCloudSvr);
					intent = addExtraInfo(intent);
				}
				startService(intent);
				return;
			}else if (userAction == 6){//获取用户分享积分
				File dir = new File(userRootDir+"/share");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				Intent  intent = getCloudIntent();
				intent.putExtra("ssid", ssId);
				intent.putExtra("book_type", mBookType);
				intent.putExtra("operation", userAction);
				intent.putExtra("user_name", curUser);
				intent.putExtra("query_user_name", queryUserName);
				intent.putExtra("share_dir", dir.getAbsolutePath());
				if(extraRead){
					intent.putExtra("extra_read", extraRead);
					intent.putExtra("extra_user_name", extraUserName);
					intent.putExtra("extra_cloud_svr", extraCloudSvr);
					intent = addExtraInfo(intent);
				}
				startService(intent);
				return ;				
			}
			else if (ssreader.cloudSets.autoCloud == 0 && !extraRead){
				return;
			}
			if (curUserRootDir.endsWith("/public")) {
				return;
			}
			if (curUser.equalsIgnoreCase("unRegister")) {
				return;
			}
			if(userAction == 5){// 5=发送笔记  
				Intent  intent = getCloudIntent();
				intent.putExtra("user_name", curUser);
				intent.putExtra("ssid", ssId);
				intent.putExtra("book_type", mBookType);
				intent.putExtra("operation", userAction);
				intent.putExtra("share", share_note);
				if(extraRead){
					intent.putExtra("extra_read", extraRead);
					intent.putExtra("extra_user_name", extraUserName);
					intent.putExtra("extra_cloud_svr", extraCloudSvr);
					intent = addExtraInfo(intent);
				}
				startService(intent);
				return;
			}
			else if (userAction == 7){//下载分享笔记
				Intent  intent = getCloudIntent();
				intent.putExtra("user_name", curUser);
				intent.putExtra("ssid", ssId);
				intent.putExtra("book_type", mBookType);
				intent.putExtra("operation", userAction);
				if(extraRead){
					intent.putExtra("extra_read", extraRead);
					intent.putExtra("extra_user_name", extraUserName);
					intent.putExtra("extra_cloud_svr", extraCloudSvr);
					intent = addExtraInfo(intent);
				}
				startService(intent);
				return;
			}
			else{
				String noteTxtPath = null;
				String noteTxtPathOld = null;
				String suf = ".ann";
				boolean upNote = true;
				int upOldNote = 1;
				int upBookMark = 1;
				StringBuffer xmlPath = new StringBuffer();
				xmlPath.append(curUserRootDir);
				xmlPath.append("/");
				xmlPath.append("note");
				xmlPath.append("/");
				xmlPath.append(ssId);
				xmlPath.append(suf);
				noteTxtPathOld = xmlPath.toString();
				noteTxtPath = xmlPath.toString();
				if (mBookType == 51 || mBookType == 2 || mBookType == 100) {
					noteTxtPath=curUserRootDir+"/note/" + ssId + "_txt"+suf;
				} 
				File file = new File(noteTxtPath);
				File oldtxtFile = new File(noteTxtPathOld);
				// 加载服务器数据需要获取本地信息
				if (userAction == 1) {
					if (mBookType == 51 || mBookType == 2 || mBookType == 100) {
						String spath = curUserRootDir+"/note/"+ ssId + "_txt"+ suf ;
						File sFile = oldtxtFile;
						if ( sFile.exists() ) {
							openBookOldNoteMd5 = getFileMd5( sFile.getAbsolutePath() );
						}//专门给旧笔记修改判断的,其余情况都没用
					}
					if (file.exists()) {
						openBookNoteMd5 = getFileMd5(file.getAbsolutePath());						
					}
				} else if (userAction == 3 || userAction == 2) {// 同步、上传不需要
					String md5 = getFileMd5(file.getAbsolutePath());
					if (md5 != null && md5.equalsIgnoreCase(openBookNoteMd5)) {
						upNote = false;
					}
					if (mBookType == 51 || mBookType == 2 || mBookType == 100) {
						File sFile = oldtxtFile;
						String md5Old = getFileMd5(sFile.getAbsolutePath());
						if (md5Old != null	&& md5Old.equalsIgnoreCase(openBookOldNoteMd5)) {
							upOldNote = 0;
						}						
					} 
					//书签
					if ( mState == 0
							|| mState == 2){
						mReaderViewEx.getCurPageInfo();						
					}
					else if (mState == 1) {
						mBitmapProvider.getCurPageInfo();						
					}
				}
				Intent intent = getCloudIntent();
				intent.putExtra("user_name", curUser);
				intent.putExtra("ssid", ssId);
				intent.putExtra("book_type", mBookType);
				intent.putExtra("user_root_dir", curUserRootDir);
				intent.putExtra("operation", userAction);
				intent.putExtra("up_note", upNote?1:0);
				intent.putExtra("up_bookmark", upBookMark);
				if(extraRead){
					intent.putExtra("extra_read", extraRead);
					intent.putExtra("extra_user_name", extraUserName);
					intent.putExtra("extra_cloud_svr", extraCloudSvr);
					intent = addExtraInfo(intent);
				}
				if (mBookType == 51 || mBookType == 2 || mBookType == 100) {
					intent.putExtra("up_oldnote", upOldNote);
				}
				startService(intent);
			}
		}
	}

	protected void initNoteXmlParser() {
		String dir = UsersUtil.getCurUserRootDir();
		initNoteXmlParser(dir);
	}

	protected void initNoteXmlParser(String dir) {
		String noteDirPath = dir + File.separator + "note";
		File noteDir = new File(noteDirPath);
		if (!noteDir.exists()) {
			noteDir.mkdirs();
		}
		if (mNoteXmlParser == null || !mNoteXmlParser.isLoaded()) {
			String temSSid;
			if (ssId == null) {
				temSSid = Md5Util.strToMd5(mNoteContainer.mBookPath);
			} else {
				temSSid = ssId;
			}
			mNoteXmlParser = new NoteXmlParser(this, mNoteView,
					mNoteContainer, mNotePopViewContainer, temSSid);
			mNoteXmlParser.setHomeFolder(homeFolder);
			mNoteXmlParser.setPublicDir(UsersUtil.getPublicDir());
			nowUserNotePath = noteDirPath + File.separator + temSSid
					+ ".ann";
			if (mBookType == 51 || mBookType == 2 || mBookType == 100) {
				nowUserOldNotePath=nowUserNotePath;//旧笔记路径
			}
			isMyNote = true;
			mNoteXmlParser.loadDom(nowUserNotePath);
			mNoteContainer.mXmlParser = mNoteXmlParser;
			if(openBookNoteMd5 == null || openBookNoteMd5.length() <= 0){
				String userName =  UsersUtil.getCurUserName();
				if (!dir.endsWith("/public") && !userName.equalsIgnoreCase("unRegister")) {
					String md5 = getFileMd5(noteDirPath + File.separator + temSSid
					+ ".ann");
					openBookNoteMd5 = md5;
				}
			}
		}
	}

	private void initPdfNoteXmlParser() {
		String dir = UsersUtil.getCurUserRootDir();
		String noteDirPath = dir + File.separator + "note";
		File noteDir = new File(noteDirPath);
		if (!noteDir.exists()) {
			noteDir.mkdirs();
		}
		if (mPdfNoteXmlParser == null || !mPdfNoteXmlParser.isLoaded()) {
			String temSSid;
			if (ssId == null) {
				temSSid = Md5Util.strToMd5(mBookPath);
			} else {
				temSSid = ssId;
			}
			mPdfNoteXmlParser = new NoteXmlParserPdf(this, mPdfNoteView,
					temSSid);
			mPdfNoteXmlParser.setHomeFolder(homeFolder);
			mPdfNoteXmlParser.setPublicDir(UsersUtil.getPublicDir());
			nowUserNotePath = noteDirPath + File.separator + temSSid
					+ "_txt.ann";
			isMyNote = true;
			if (mPdfNoteView != null) {
				mPdfNoteView.setNoteXmlParser(mPdfNoteXmlParser);
				mPdfNoteView.setMyNote(isMyNote);
			}
			mPdfNoteXmlParser.loadDom(nowUserNotePath);
			if(openBookNoteMd5 == null || openBookNoteMd5.length() <= 0){
				String userName =  UsersUtil.getCurUserName();
				if (!dir.endsWith("/public") && !userName.equalsIgnoreCase("unRegister")) {
					String md5 = getFileMd5(noteDirPath + File.separator + temSSid
					+ "_txt.ann");
					openBookNoteMd5 = md5;
				}
			}
		}
	}

	private void initEpubNoteXmlParser() {
		String dir = UsersUtil.getCurUserRootDir();
		String noteDirPath = dir + File.separator + "note";
		File noteDir = new File(noteDirPath);
		if (!noteDir.exists()) {
			noteDir.mkdirs();
		}
		if (mEpubNoteXmlParser == null || !mEpubNoteXmlParser.isLoaded()) {
			String temSSid;
			if (ssId == null) {
				temSSid = Md5Util.strToMd5(mBookPath);
			} else {
				temSSid = ssId;
			}
			mEpubNoteXmlParser = new NoteXmlParserEpub(temSSid);
			mEpubNoteXmlParser.setHomeFolder(homeFolder);
			mEpubNoteXmlParser.setPublicDir(UsersUtil.getPublicDir());
			if (mBitmapProvider != null && mState == 1) {
				mBitmapProvider.setmEpubNoteXmlParser(mEpubNoteXmlParser);
			} else if (mState != 1) {
				mReaderViewEx.setmEpubNoteXmlParser(mEpubNoteXmlParser);
			}
			nowUserNotePath = noteDirPath + File.separator + temSSid
					+ ".ann";
			isMyNote = true;
			mEpubNoteXmlParser.loadDom(nowUserNotePath);
			bmManager.setCurBookNotes(mEpubNoteXmlParser.getAllNotes());
			if(openBookNoteMd5 == null || openBookNoteMd5.length() <= 0){
				String userName =  UsersUtil.getCurUserName();
				if (!dir.endsWith("/public") && !userName.equalsIgnoreCase("unRegister")) {
					String md5 = getFileMd5(noteDirPath + File.separator + temSSid
					+ ".ann");
					openBookNoteMd5 = md5;
				}
			}
		}
	}

	private void downloadCat() {
		Thread thread = new Thread() {
			public void run() {
				try {
					File bookFolder = new File(homeFolder, ssId);
					if (!bookFolder.exists()) {
						bookFolder.mkdirs();
					}
					String catFileName = ssId + "_cat.xml";
					if (workSpace != null && workSpace.length() > 0) {
						catFile = new File(workSpace, catFileName);
					} else {
						catFile = new File(bookFolder, catFileName);
					}
					if (!catFile.exists()) {
						try {
							catFile.createNewFile();
							if (mBookType == 100){								
								 if (mupdfCore.creatCatxml(catFile.getAbsolutePath())){
									mupdfCore.addCatxml(catFile.getAbsolutePath());
								 }
							}
						} catch (IOException e) {
							return;
						}
					} else {
						if (catFile.length() > 0) {
							return;
						}
					}
					DownloadData dlCat = new DownloadData();
					String catUrl = DownloadData.getCatUrl(ssId);
					dlCat.download_save(catUrl, catFile);
				} catch (Exception e) {
				}
			}
		};
		thread.start();
	}

	private void downloadInfoRuleDat() {
		Thread thread = new Thread() {
			public void run() {
				try {
					File onlineCacheFolder = new File(homeFolder, "online_cache");
					if (!onlineCacheFolder.exists()) {
						onlineCacheFolder.mkdirs();
					}
					String ssid = resData.getSSId();
					File bookFolder = new File(onlineCacheFolder, ssid);
					if (!bookFolder.exists()) {
						bookFolder.mkdirs();
					}
					String datFileName = "InfoRule.dat";
					infoRuleFile = new File(bookFolder, datFileName);
					bmManager.setInfoRule(infoRuleFile);
					if (!infoRuleFile.exists()) {
						try {
							infoRuleFile.createNewFile();
						} catch (IOException e) {
							return;
						}
					} else {
						if (infoRuleFile.length() > 0) {
							handler.sendEmptyMessage(113);
							return;
						}
					}
					DownloadData dl = new DownloadData();
					HttpAsyncClient client = checksClient();
					String url = resData.getBookUrl().substring(0, resData.getBookUrl().lastIndexOf("/") + 1) ;
					String infoRuleUrl = String.format("%s%s", url, datFileName);
					dl.downloadSync(client, infoRuleUrl, infoRuleFile);
					handler.sendEmptyMessage(113);
				} catch (Exception e) {
				}
			}
		};
		thread.start();
	}

	private String getBookCert(String filePath) {
		String result = null;
		int[] status = { 0 };
		int[] cert = { 0 };
		if (mBookType == 1 || mBookType == 5) {
			result = parser.getCert(filePath, "0", uniqueId);
		} else if (mBookType == 2) {
			result = pdfparser.getCert(filePath, "0", uniqueId);
			pdfparser.StartPdf(filePath, "", "", status, cert, "");
		}
		if (result != null && result.length() > 0) {
			int intVer = result.indexOf("ver=");
			if (intVer == 0) {//权限验证
				StringParser sp = new StringParser();
				sp.parser(result);
				String userName = sp.getParameter("un");				
				String type = sp.getParameter("type");				
				int iType = -1;				
				if(type != null){
					iType = Integer.parseInt(type);					
				}				
				if( iType == 3 ){
					String uid = UsersUtil.getUserId(userName, uniqueId);
					if (uid == null) {
						startLoginView(userName);
						finish();
					} else {
						if (mBookType == 1) {
							result = parser.getCert(filePath, uid, uniqueId);
						} else if (mBookType == 2) {
							result = pdfparser.getCert(filePath, uid, uniqueId);
							pdfparser.StartPdf(filePath, "", "", status, cert, "");
						}
					}
				}					
			}
		} else {
			result = null;
		}
		return result;
	}

	private boolean checkBookCert(String filePath) {
		String result = getBookCert(filePath);
		if (result != null) {
			try {
				SAXParserFactory factory = SAXParserFactory
						.newInstance();
				SAXParser parser = factory.newSAXParser();
				XMLReader reader = parser.getXMLReader();
				certHandler bookCertHandler = new certHandler();
				reader.setContentHandler(bookCertHandler);
				reader.parse(new InputSource(new ByteArrayInputStream(result
						.getBytes())));
				certData = new bookCert();
				certData = bookCertHandler.getBookCert();
			} catch (Exception e) {
				Log.e("ReaderEx", "checkBookCert error:" + filePath, e);
				return false;
			}
			if (certData != null && !StringUtil.isEmpty(certData.getBookKey())) {
				return true;
			}
		}
		return false;
	}

	private boolean getMetaData() {
		String metaDataXml = null;
		if (mBookType == 1) {
			metaDataXml = parser.getMetaData();
		} else if (mBookType == 2) {
			metaDataXml = pdfparser.getMetaData();
		} else {
			return false;
		}
		return parseMetaData(metaDataXml);
	}

	private boolean getMetaData(String filePath) {
		String metaDataXml = parser.getMetaDataEx(filePath);
		if (metaDataXml != null && metaDataXml.length() >= 4) {
			return parseMetaData(metaDataXml);
		}
		return false;
	}
}
