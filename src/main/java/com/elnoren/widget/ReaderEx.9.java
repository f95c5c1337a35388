package com.elnoren.widget;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.artifex.mupdf.MuPDFCore;
import com.elnoren.core.HttpAsyncClient;
import com.elnoren.core.Res;
import com.elnoren.document.MuluElement;
import com.elnoren.http.HttpAsyncClientProvider;
import com.elnoren.other.util.ConstantModule;
import com.elnoren.pathserver.PathResponse;
import com.elnoren.reader.ReaderViewActionListener;
import com.elnoren.reader.ReaderViewEx;
import com.elnoren.reader.ScreenProvider;
import com.elnoren.reader.curl.BitmapProvider;
import com.elnoren.reader.curl.CurlView;
import com.elnoren.reader.curl.GridInputProcessorCurl;
import com.elnoren.reader.document.BookPagesInfo;
import com.elnoren.reader.document.bookCatelog;
import com.elnoren.reader.note.NotePopViewContainer;
import com.elnoren.reader.note.NoteView;
import com.elnoren.reader.note.PdfNoteView;
import com.elnoren.reader.note.TagEditor;
import com.elnoren.reader.util.BitmapManager;
import com.google.inject.Inject;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import roboguice.activity.RoboActivity;

public class ReaderEx<MainActivity> extends RoboActivity implements SeekBar.OnSeekBarChangeListener, 
												View.OnTouchListener, 
												ReaderViewActionListener,
												ScreenProvider{

	private static MuPDFCore mupdfCore;
	private Context mContext=null;
	//阅读内容视图
	protected ReaderViewEx mReaderViewEx=null;
	
	private CurlView mCurlView=null;
	
	protected BitmapProvider mBitmapProvider=null;
	public static int screenWidth;
	public static int screenHeight; 
	
	// 阅读类型(0:本地阅读；1：在线阅读)
	private int mReadType = 0;
	// 阅读模式(0:日间模式；1：夜间模式)
	private int mReadMode = 0;
	private PathResponse resData=null;
	// page info
	private HashMap<Integer, Integer> pageInfo=null;
	private HashMap<Integer, Integer> validPageType=null;
	private ArrayList<MuluElement> mPdfOutlinesCount=null;
	private ArrayList<MuluElement> mPdfOutlines=null;
	@Inject private HttpAsyncClientProvider httpClientProvider;
	private String pdfCacheFile=null;
	
	private TrianglePopWindow trianglePopWindow=null;
	private TextView readPageTip=null;// 底部工具栏右侧页码提示
	protected int mTotalPage=0;// 阅读内容的总页码数
	protected int mState;
	private BitmapManager bmManager;
	private GridInputProcessorCurl mInputProcessorCurl;
	private File catFile=null;
	private int mBookType;// 获取或设置阅读书的类型
	private RelativeLayout readExLayout;
	// 设置底部工具栏进度条
	private SeekBar seekBar;// pdf
	private SeekBar seekBarNight;// pdf
	
	private int pointX=0,pointY=0;
	
	private NotePopViewContainer mNotePopViewContainer=null;
	private TagEditor mTagEditor;
	private NoteView mNoteView;

	private PdfNoteView mPdfNoteView;
	
	private SeekBar seekBarEp;// epub
	private SeekBar seekBarEpNight;// epub
	private int startPage;
	
	private ProgressBar loadingImg;
	
	private EpubContentMarginParam myEpubContentMarginParam;
	
	private void GetCatalog() throws XmlPullParserException, FileNotFoundException {
		// 定义一个工厂
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		// 定义一个解析器
		XmlPullParser xrp = factory.newPullParser();
		int childNo = 0;
		int parentId = 0;
		int count=0;
		Boolean isMulLevel=false;
		if(catFile==null){
			return ;
		}
		InputStream in = new FileInputStream(catFile);
		xrp.setInput(in, "UTF-8");
		try {
			// 读到文档的结尾，则停止
			while (xrp.getEventType() != xrp.END_DOCUMENT) {
				// 在开始元素内部
				if (xrp.getEventType() == xrp.START_TAG) {
					String name = xrp.getName();
					// 查看是否是目录信息
					if (name.equals("tree")) {
						// 目录名称
						String title = xrp.getAttributeValue(1);
						int pageNo = Integer.valueOf(xrp.getAttributeValue(2));
						int pageType = Integer.valueOf(xrp.getAttributeValue(4));
						MuluElement parentCatalogElement1 = new MuluElement(String.valueOf(count),title, 
								false, false, "00", 0, 
								pageNo, pageType, false);
						mPdfOutlinesCount.add(parentCatalogElement1);
						mPdfOutlines.add(parentCatalogElement1);
						parentId=count;
						isMulLevel=true;
					}else if(name.equals("node")){
						// 查看是否是目录信息
						// 目录名称
						String title = xrp.getAttributeValue(1);
						int pageNo = Integer.valueOf(xrp.getAttributeValue(2));
						int pageType = Integer.valueOf(xrp.getAttributeValue(4));
						if(isMulLevel){
							MuluElement CatalogElement1 = new MuluElement(String.valueOf(count),title, 
									true, false, String.valueOf(parentId), 1, 
									pageNo, pageType, false);
							mPdfOutlines.add(CatalogElement1);
						}else{
							MuluElement CatalogElement1 = new MuluElement(String.valueOf(count),title, 
									false, false, "00", 0, 
									pageNo, pageType, false);
							mPdfOutlinesCount.add(CatalogElement1);
							mPdfOutlines.add(CatalogElement1);
						}
						childNo++;
					}
				}else if (xrp.getEventType() == xrp.END_TAG) {
					String name = xrp.getName();
					if (name.equals("tree")) {
						if(childNo>0){
							mPdfOutlinesCount.get(mPdfOutlinesCount.size()-1).setMhasChild(true);
							childNo=0;
						}
					}
				}
				xrp.next();
				count++;
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		String[] pageTypeItems=getPageType();
		int i=0;
		if(pageTypeItems!=null){
			for (String string : pageTypeItems) {
				MuluElement mulu=new MuluElement("-1", string,
						false, false, "00", 0,
								1, validPageType.get(i), false);
				if(count<=0||!pageTypeItems[i].equalsIgnoreCase(getString(Res.getResourceId(mContext, "string", "txt_page")))){
					if(pageTypeItems[i].equalsIgnoreCase(getString(Res.getResourceId(mContext, "string", "att_page")))){
						mPdfOutlinesCount.add(mPdfOutlinesCount.size(), mulu);
						mPdfOutlines.add(mPdfOutlines.size(), mulu);
					}else{
						mPdfOutlinesCount.add(i, mulu);
						mPdfOutlines.add(i, mulu);
					}
				}
				i++;
			}
		}
	}
	
	private void GetCatalogEpub() {
		bookCatelog[] catelogList=bmManager.getCatalog();
		if(catelogList==null||catelogList.length==0){
			return;
		}
		int iLen=catelogList.length;
		int parentId=0;
		int[] lv=new int[10];
		for (int i = 0; i < iLen; i++) {
			bookCatelog cate=catelogList[i];
			int expLevel=cate.level-1;
			if(cate.level==1){
				MuluElement parentCatalog=new MuluElement(String.valueOf(i), cate.title, false, false, "00", 
						0, cate.id, 6, false);
				parentCatalog.setCatelogIndex(cate.index);
				if(i<iLen-1){
					int nextLevel=catelogList[i+1].level;
					if(cate.level<nextLevel){
						parentCatalog.setMhasChild(true);
					}
				}
				mPdfOutlinesCount.add(parentCatalog);
				mPdfOutlines.add(parentCatalog);
				parentId=i;
				lv[expLevel]=i;
			}else{
				MuluElement childCatalog=new MuluElement(String.valueOf(i), cate.title, true, false, String.valueOf(parentId), 
						1, cate.id, 6, false);
				childCatalog.setCatelogIndex(cate.index);
				if(i<iLen-1){
					int nextLevel=catelogList[i+1].level;
					if(cate.level<nextLevel){
						lv[expLevel]=i;
					}
				}
				mPdfOutlines.add(childCatalog);
			}
		}

	}
	
	///设置页码类别
	private String[] getPageType(){
		String[] pageTypeArray=this.getResources().getStringArray(Res.getResourceId(mContext, "array", "page_type"));
		if(mReadType==0){
			int count=0;
			for (int i = 1; i <=6; i++) {
				int pages=pageInfo.get(i);
				if(pages>0){
					count++;
				}
			}
			if(count>0){
				String[] ss =new String[count];
				int index=0;
				for (int i = 1; i <=6; i++) {
					int pages=pageInfo.get(i);
					if(pages>0){
						ss[index]=pageTypeArray[i];
						validPageType.put(index, i);
						index++;
					}
				}
				return ss;
			}
		}else if(mReadType==1){
			int size=resData.pageType.size();
			if(size>0){
				String[] data =new String[size];
				for (int i = 0; i < size; i++) {
					int pageType=resData.pageType.get(i);
					validPageType.put(i, pageType);
					data[i]=pageTypeArray[pageType];
				}
				return data;
			}
		}
		return null;
	}
	
	/**
	 * 设置底部滚动条
	 */
	public void setSeekBar(int pageType,int curPage,int totalPage) {
		if((mBookType ==101||mBookType ==102)&&(mState ==1
				||mState ==0
				||mState ==2)){
			setSeekBarEp(pageType, curPage, totalPage);
		}else{
			if (seekBar != null&&curPage>0) {
				if(pageType==6){
					seekBar.setProgress(curPage-startPage);
					seekBarNight.setProgress(curPage-startPage);
					if(totalPage<=0){
						readPageTip.setVisibility(View.GONE);
					}else{
						if(readPageTip.getVisibility()==View.GONE){
							if(mBookType!=101&&mBookType!=102){
								readPageTip.setVisibility(View.VISIBLE);
							}
							seekBar.setMax(totalPage-startPage);
							seekBarNight.setMax(totalPage-startPage);
						}
						readPageTip.setText(curPage+"/"+totalPage);
					}
				}else{
					seekBar.setProgress(0);
					seekBarNight.setProgress(0);
					String tipText="";
					String tip=getString(Res.getResourceId(mContext, "string", "page_no_tip"));
					tip=tip.replace("{1}",curPage+"");
					switch (pageType) {
					case 1:
						tipText=getString(Res.getResourceId(mContext, "string", "cov_page"))+":"+tip;
						break;
					case 2:
						tipText=getString(Res.getResourceId(mContext, "string", "bok_page"))+":"+tip;
						break;
					case 3:
						tipText=getString(Res.getResourceId(mContext, "string", "leg_page"))+":"+tip;
						break;
					case 4:
						tipText=getString(Res.getResourceId(mContext, "string", "fow_page"))+":"+tip;
						break;
					case 5:
						tipText=getString(Res.getResourceId(mContext, "string", "cat_page"))+":"+tip;
						break;
					case 8:
						tipText=getString(Res.getResourceId(mContext, "string", "att_page"))+":"+tip;
						break;
					case 9:
						tipText=getString(Res.getResourceId(mContext, "string", "bac_page"))+":"+tip;
						break;
					}
					readPageTip.setText(tipText);
				}
			}
		}
	}
	
	public void setSeekBarEp(int pageType,int curPage,int totalPage) {
		if (seekBarEp != null&&curPage>0) {
			if(pageType==6){
				if(totalPage<=0){
					readPageTip.setVisibility(View.GONE);
					seekBarEp.setVisibility(View.GONE);
					seekBarEpNight.setVisibility(View.GONE);
				}else{
					if(readPageTip.getVisibility()==View.GONE){
						if(mBookType!=101&&mBookType!=102){
							readPageTip.setVisibility(View.VISIBLE);
						}
						
						if(mReadMode==0){
							if(seekBarEp.getVisibility()==View.GONE){
								seekBarEp.setVisibility(View.VISIBLE);
							}
						}else{
							if(seekBarEpNight.getVisibility()==View.GONE){
								seekBarEpNight.setVisibility(View.VISIBLE);
							}
						}
						setSeekBarMax(totalPage);
					}
				}
				setSeekBarProgress(curPage);
			}else{
				seekBarEp.setProgress(0);
				String tipText="";
				String tip=getString(Res.getResourceId(mContext, "string", "page_no_tip"));
				tip=tip.replace("{1}",curPage+"");
				switch (pageType) {
				case 1:
					tipText=getString(Res.getResourceId(mContext, "string", "cov_page"))+":"+tip;
					break;
				case 2:
					tipText=getString(Res.getResourceId(mContext, "string", "bok_page"))+":"+tip;
					break;
				case 3:
					tipText=getString(Res.getResourceId(mContext, "string", "leg_page"))+":"+tip;
					break;
				case 4:
					tipText=getString(Res.getResourceId(mContext, "string", "fow_page"))+":"+tip;
					break;
				case 5:
					tipText=getString(Res.getResourceId(mContext, "string", "cat_page"))+":"+tip;
					break;
				case 8:
					tipText=getString(Res.getResourceId(mContext, "string", "att_page"))+":"+tip;
					break;
				case 9:
					tipText=getString(Res.getResourceId(mContext, "string", "bac_page"))+":"+tip;
					break;
				}
				readPageTip.setText(tipText);
			}
		}
	}

	private void setSeekBarMax(int totalPage) {
		if(seekBarEp!=null){
			seekBarEp.setMax(totalPage-startPage);
		}
		if(seekBarEpNight!=null){
			seekBarEpNight.setMax(totalPage-startPage);
		}
	}

	private void setSeekBarProgress(int curPage) {
		if(seekBarEp!=null){
			seekBarEp.setProgress(curPage-startPage);
		}
		if(seekBarEpNight!=null){
			seekBarEpNight.setProgress(curPage-startPage);
		}
	}
	
	public void viewLoadingBar(int status) {
		if(status==0){
			loadingImg.setVisibility(View.VISIBLE);
		}else{
			loadingImg.setVisibility(View.GONE);
		}
	}
	
	private HttpAsyncClient checksClient() {
		while (true) {
			if(httpClientProvider.isReady()){//assure httpclient is ready
				break;
			}
		}
		return httpClientProvider;
	}

	public int getScreenWidth(){
		return getWindow().getWindowManager().getDefaultDisplay().getWidth(); 
	}
	
	public int getScreenHeight(){
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		return frame.height();
	}
	
	public BitmapProvider getBitmapProvider() {
		return mBitmapProvider;
	}
	
	private void setReadPageTips(int pageNum) {
		if (mBookType == 101|| mBookType ==102) {
			String sPage = getString(Res.getResourceId(mContext, "string", "page_index"), pageNum);
			bookCatelog catelog = bmManager.getChapterInfoByPageNumber(pageNum, 1);
			if (catelog != null) {
				String sTitle = catelog.title;
				trianglePopWindow.setBookName(sTitle);
			}
			trianglePopWindow.setBookNo(sPage);
		}
	}
	
	private void setTouchPageTips(int progress) {
		trianglePopWindow.setReadMode(mReadMode);
		int x;
		if(mState!=1){
			x=((myEpubContentMarginParam.right)) ;
		}else{
			x=((((mBitmapProvider).getBmpMarginRight())+myEpubContentMarginParam.right)) ;
		}
		// place the popup above the seek bar thumb
		pointX = (screenWidth-(x*2))*progress/(seekBarEp.getMax())+x;
		pointY = screenHeight - (((myEpubContentMarginParam.bottom-36)/2)+36);
		trianglePopWindow.setPoint(pointX, pointY);
		readExLayout.removeView(trianglePopWindow);
		readExLayout.addView(trianglePopWindow);
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		int pos=progress+startPage;
		if (mBookType == 101||mBookType==102) {
			if (fromUser) {
				setReadPageTips(pos);
				setTouchPageTips(progress);
			}
		} else {
			if (fromUser) {
				readPageTip.setText(pos + "/" + mTotalPage);
			}
		}
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if (mBookType == 101&&seekBar.getMax()>1) {
			setReadPageTips(seekBarEp.getProgress()+startPage);
			setTouchPageTips(seekBarEp.getProgress());
		}
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int progress = seekBar.getProgress();
		if (mState ==0||mState ==2) {
			mReaderViewEx.setDisplayedViewIndex(6, progress+startPage);
		} else if (mState ==1) {
			BookPagesInfo bpi=null;
			if(mBitmapProvider.getOpenStates()){
				mCurlView.gotoPage(6, progress+startPage, true, bpi, "stopTrackingTouch0");
				
			}else{
				mCurlView.gotoPage(6, progress+startPage, false, bpi, "stopTrackingTouch1");
			}
		}
		
		if (mBookType == 101||mBookType==102) {
			readExLayout.removeView(trianglePopWindow);
		}
	}
	
	@Override
	public boolean onTouch(View v,MotionEvent event){
		event.getAction();
		return false;
	}
	

	private void goPrevPage() {
		if (mState ==0||mState ==2) {
			mTagEditor.setVisibility(View.GONE);
			mNotePopViewContainer.showNoteMenuPopup(0,0,false);
			mReaderViewEx.moveToPrevious();
			mReaderViewEx.requestLayout();
		} else if (mState ==1) {
			if(mInputProcessorCurl.getZoomGesture()){
				return;
			}
			if(mBookType !=101&&mBookType!=102){
				mTagEditor.setVisibility(View.GONE);
				mNotePopViewContainer.showNoteMenuPopup(0, 0, false);
			}
			// simulate a tap on the left part of the page
			mCurlView.setTouchBegin(1, screenHeight);
			mCurlView.onSingleTapConfirmed(null, screenWidth/4-1, screenHeight/3*2+1);
			mCurlView.setTouchEnd(screenWidth/4-1, screenHeight/3*2+1);
			mCurlView.actionUp(null);
		}
	}

	private void goNextPage() {
		if (mState ==0||mState ==2) {
			mTagEditor.setVisibility(View.GONE);
			mNotePopViewContainer.showNoteMenuPopup(0,0,false);
			mReaderViewEx.moveToNext();
			mReaderViewEx.requestLayout();
		} else if (mState ==1) {
			if(mInputProcessorCurl.getZoomGesture()){
				return;
			}
			if(mBookType !=101&&mBookType!=102){
				mTagEditor.setVisibility(View.GONE);
				mNotePopViewContainer.showNoteMenuPopup(0, 0, false);
			}
			// simulate a tap on the right part of the page
			mCurlView.setTouchBegin(screenWidth, screenHeight);
			mCurlView.onSingleTapConfirmed(null, screenWidth/4*3-2, screenHeight/3*2+1);
			mCurlView.setTouchEnd(screenWidth/4*3-2, screenHeight/3*2+1);
			mCurlView.actionUp(null);
		}
	}

	@Override
	public void onBackPressed() {
		File pdzxFile = new File(ConstantModule.homeFolder,"pdzx_temp.epub");
		if(pdzxFile.exists()){
			pdzxFile.delete();
		}
		if(mupdfCore!=null){
			mupdfCore.onDestroy();
		}
		mupdfCore=null;
		if(mReadType==1){
			stopDownload();
		}
		
		if (mNoteView.mNoteStyle != 0) {
			if (mNoteView.mNoteStyle == 2) {
				if (mTagEditor != null) {
					mTagEditor.tagEditorAction();
				}
			}
			
			else {
				noteCompleted();
			}
			
		}
		else if(mPdfNoteView!=null&&mPdfNoteView.getMode()==1){
			mPdfNoteView.setMode(0);
			setInputProcessorNoteMode(false);
		}else if(mState == 1 
						&& mInputProcessorCurl.getNoteMode() != 0) {
			cancelNoteMode();
		}else{
			deletePdfCache();
			super.onBackPressed();
		}
	}

	// 删除生成的PDF缓存文件
	private void deletePdfCache() {
		if((mBookType==51
				||mBookType==2
				||mBookType==100)&&pdfCacheFile!=null){
			File pdfCache=new File(pdfCacheFile);
			File[] lists=pdfCache.listFiles();
			if(lists!=null){
				for (int i = 0; i < lists.length; i++) {
					File file= lists[i];
					file.delete();
				}
			}
		}
	}
}
