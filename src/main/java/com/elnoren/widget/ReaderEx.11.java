package com.elnoren.widget;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.elnoren.core.Res;
import com.elnoren.other.dao.IBookDao;
import com.elnoren.other.document.Book;
import com.elnoren.pathserver.PathResponse;
import com.elnoren.reader.ReaderViewActionListener;
import com.elnoren.reader.ReaderViewEx;
import com.elnoren.reader.ScreenProvider;
import com.elnoren.reader.curl.BitmapProvider;
import com.elnoren.reader.curl.CurlView;
import com.elnoren.reader.curl.GridInputProcessorCurl;
import com.elnoren.reader.curl.NoteDrawView;
import com.elnoren.reader.note.NoteContainer;
import com.elnoren.reader.note.NoteView;
import com.elnoren.reader.note.PdfNoteView;
import com.elnoren.reader.util.BitmapManager;
import com.elnoren.util.EpubParser;
import com.elnoren.util.StatWrapper;
import com.elnoren.util.Util;
import com.google.inject.Inject;
import java.util.ArrayList;

import roboguice.activity.RoboActivity;

public class ReaderEx<MainActivity> extends RoboActivity implements SeekBar.OnSeekBarChangeListener,View.OnTouchListener, ReaderViewActionListener,ScreenProvider{

	private int mAlpha;
    private boolean showTwoPages;

	private boolean isMyNote;
	
	private int mZoomFontState;	
	private boolean mReadModeChanged;

	private boolean mViewNote;

    @Inject protected IBookDao bookDao;
    
	protected int mTotalPage;
	
	protected BitmapProvider mBitmapProvider;
	
    /** The current page state; 1 is curl mode. */
	protected int mState;
	protected ReaderViewEx mReaderViewEx;
	private GridInputProcessorCurl mInputProcessorCurl;
	private CurlView mCurlView;    
    /** 书籍类型，51、2、100 为 PDF，101、102 为 EPUB */
    private int mBookType;
     
    private NoteDrawView mNoteViewEp;
    private ImageButton mNoteColorBtn;
    private ImageButton mNoteLineSizeBtn;
    
    private int mReadMode; // 0:day, 1:night

	private ContentResolver c;
	private EpubParser epubParser;
	private View lightnessView;
	private Context mContext;
	private NoteContainer mNoteContainer;
	private NoteView mNoteView;
	private PdfNoteView mPdfNoteView;
	private TextView readPageTip;
	private boolean toolBarView;
	private BitmapManager bmManager;
	private boolean mStopPreWait;
	private int mScreenCloseMode;
	private int oldScreenTimeout;
	
    public final Handler handler;

    
    /**
     * 方法描述：获取图书打开的Intent
     * @param book
     * @return 返回值：Intent
     */
    protected Intent getOpenIntent(Book book){
    	return Util.getOpenIntent(this, book);
    }  
    /**
     * 打开阅读器
     * @param bookUrl 书籍下载地址
     * @param resData 书籍
     */
    protected void gotoBookReader(String bookUrl, PathResponse resData){
    	final Book b= new Book();
    	b.ssid = resData.getSSId();
    	if(!bookDao.exist(b.ssid)){
    		b.title = resData.getBookName();
    		b.author = resData.getAuthor();
    		b.publisher = resData.getPublisher();
    		b.publishdate = resData.getPublishDate();
    		b.pageNum = resData.getPages();
    		bookDao.insertIfNotExist(b);
    	}
    	
    	b.fromType = 1;
		b.extInfo = bookUrl;
    	Intent intent = new Intent(this,ReaderEx.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bundle = new Bundle();
		bundle.putInt("readtype", 1);
		bundle.putSerializable("resdata", resData);
		bundle.putString("ssid", b.ssid);
		intent.putExtras(bundle);
		intent.putExtra("fromType", 1);
		intent.putExtra("bookProtocal", bookUrl);
		intent.putExtra("bookInfo",b);
		
    	Rect frame = new Rect();
    	getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		//statustop为状态栏的高 
		int statusBarHeight = frame.top;
		intent.putExtra("statustop", statusBarHeight);
    	startActivity(intent);
    }
    
    /**
     * 方法描述：显示缩放文字提示 
     * @param type
     */
    private void showZoomFontHint(int type,int fontState){
    	if(fontState==-1){
    		if (type==1) {
    			mZoomFontState = 1;
    			showHintMessage(getResources().getString(Res.getResourceId(mContext, "string", "font_zoom_maximum")));
			}else if(type==-1) {
				mZoomFontState = -1;
				showHintMessage(getResources().getString(Res.getResourceId(mContext, "string", "font_zoom_minimum")));
			}
    	}else{
			 if(type>0){
				 mZoomFontState = 100;
				 showHintMessage(getResources().getString(Res.getResourceId(mContext, "string", "font_zoom_in")));
			 }else if(type<0){
				 mZoomFontState = -100;
				 showHintMessage(getResources().getString(Res.getResourceId(mContext, "string", "font_zoom_out")));
			 }
    	}
    }
    
    /// 分享笔记
    private int share_note;
    public void shareMyNote(int share){
    	StatWrapper.onShareAnno(this);
    	share_note = share;
    	cloudUserData(5);
    }
    
    /**
     * 方法描述：清空标注列表
     */
    private void clearPdfNoteList(){
		if(mBookType==51||mBookType==2||mBookType==100){
			if(mPdfNoteView!=null){
				mPdfNoteView.clearList();
			}
		}
    }
    
    /**
     * 方法描述：更新标注列表显示
     * @param pageType
     * @param pageNum
     * @param flag 是否先清空标注列表
     * @return 返回值：void
     */
    private void updatePdfNoteView(int pageType,int pageNum,boolean flag){
    	if(flag){
    		clearPdfNoteList();
    	}
		 
		if(mBookType==51||mBookType==2||mBookType==100){
			if(mPdfNoteView!=null){
				mPdfNoteView.update(pageType,pageNum);
			}
		}
	}
    
    /**
     * 通知标注controller当前页面更改
     * @param pageType
     * @param pageNum
     */
    private void notifyNotePageChanged(int pageType,int pageNum){
    	if(mNoteContainer!=null){
			mNoteContainer.notifyPageChanged(pageNum,pageType,mState);
		}
    	if(mPdfNoteView!=null){
			mPdfNoteView.setCurrentPageTypeInfo(pageType,pageNum);
		}
    }
    
   
    //============回调接口start==============
    @Override
	public void onPageChanged(int pageType, int pageNum) {
    	setSeekBar(pageType, pageNum,mTotalPage);
    	notifyNotePageChanged(pageType,pageNum);
    }
    
    /**
     * 图片切换，在切换图片或者图片缩放时，设置图片的参数
     * @param left
     * @param top
     * @param width
     * @param height
     */
    @Override
	public void onImgInfoChange(int left,int top,float width,float height,float scale){
    	if(mNoteContainer!=null){
    		if(mState==0||mState==2){
    			mNoteContainer.setImgInfo(left, top, width,height, scale);
    		}else{
				Message msgXY = mNoteContainer.mHandler.obtainMessage();
				msgXY.what = 1;
				ArrayList<Object> aList = new ArrayList<Object>();
				aList.add(left);
				aList.add(top);
				aList.add(scale);
				aList.add(width);
				aList.add(height);
				msgXY.obj = aList;
				msgXY.sendToTarget();
    		}		
    	}
    	
		if(mPdfNoteView!=null){
			mPdfNoteView.setImgInfo((int)width, (int)height);
			Message msgPos = handler.obtainMessage(108,left,top);
			msgPos.sendToTarget();
		}
		
    }   
    
    /**
     * 更新标注数据
     * @param pageType
     * @param pageNum
     */
    @Override
    public void onUpdatePdfNote(int pageType,int pageNum){
    	updatePdfNoteView(pageType,pageNum,true);
    }

    /**
     * 清除标注数据
     * @param pageType
     * @param pageNum
     */
    @Override
    public void onClearPdfNote(int pageType,int pageNum){
    	clearPdfNoteList();
    }


    @Override
    public boolean onActionMove(MotionEvent event) {
    	boolean retVal = false;
  	   if(mPdfNoteView!=null && mPdfNoteView.getMode()==1 && 
  			   mPdfNoteView.moveNoteTag(event.getX(),event.getY())){
  		   retVal=true;
  	   }else{
  		   if(mPdfNoteView!=null && mPdfNoteView.getMode()==0){
			   mPdfNoteView.onTouchmove(event);
  		   }
  		   if(mState==1&&
   			 (mBookType==101||mBookType==102)&&
   			 mInputProcessorCurl.getNoteMode()==1){
			 this.mNoteViewEp.onTouchMove(event);
  		   }
  	   }
  	   return retVal;
    }
    
    /**
 	 *  画笔抬起
 	 */
    @Override
	public boolean onActionUp(MotionEvent event) {
    	if(mPdfNoteView!=null){
			if (mPdfNoteView.getMode() == 1&& !mPdfNoteView.isExactTraceModel) {
				mPdfNoteView.onTouchUp(event);
			}else if(mPdfNoteView.isExactTraceModel){
				mPdfNoteView.touchUp(event);
			}
		}
    	
    	if(mBookType==101||mBookType==102){
    		 if(mState==1&&mInputProcessorCurl.getNoteMode()!=0){
    			 this.mNoteViewEp.onNoteModeTouchUp(event);
    		 }else if(mReaderViewEx.getNoteMode()!=0){
    			 this.mNoteViewEp.onNoteModeTouchUp(event);
    		 }
    	}
		return false;
    }
    @Override
    public boolean onActionSingleTapUp(MotionEvent event) {
    	boolean res = false;
		if(mPdfNoteView!=null&&mPdfNoteView.onSingleTapConfirmed(event)) {
			return true;
		}
		if(mState==1&&(mBookType==51||mBookType==2||mBookType==100)&&mPdfNoteView!=null){
	  		   setInputProcessorNoteMode(false);
	  	}

		 if(mBookType==101||mBookType==102){
			 if(mState==1){
        	     onSingleTapConfirmedCurl(event);
        	 }else{
        		 onSingleTapConfirmed(event);
        	 }
			 res = true;
         }

		return res;
	}
    
    @Override
    public boolean onActionLongPress(MotionEvent event) {
    	if((mBookType==51||mBookType==2||mBookType==100)&&mPdfNoteView!=null&&!showTwoPages){
	  		if(!isMyNote){
	  			Toast.makeText(this, Res.getResourceId(mContext, "string", "switch_note_tip"), Toast.LENGTH_SHORT).show();
	  		}else if(!mViewNote){
	  			Toast.makeText(this, Res.getResourceId(mContext, "string", "view_note_tip"), Toast.LENGTH_SHORT).show();
	  		}else{
	  			setInputProcessorNoteMode(true);
	  			mPdfNoteView.mStartX = (int)event.getX();
	  		    mPdfNoteView.mStartY = (int)event.getY();
	  		    mPdfNoteView.mEndX = mPdfNoteView.mStartX;
	  		    mPdfNoteView.mEndY = mPdfNoteView.mStartY;
		  		if(mPdfNoteView.pointInStartNoteTag(event.getX(), event.getY())){
		  			mPdfNoteView.isExactTraceModel = false;
		  			mPdfNoteView.setMode(1);
		  		}else{
		  			mPdfNoteView.getbmp();
		  		}
			}	
	  		return true;
	  	}else if(mBookType==101||mBookType==102){
       	 	 onLongPressEpub(event);
       	 	 return true;
        }
    	return false;
    }   
    
    /**
     * 方法描述：epub长按事件处理
     * @param event 返回值：void
     */
    private void onLongPressEpub(MotionEvent event){
    	
    }
    
    /**
     * 方法描述：是否点击到标注标签
     * @param position
     * @return 返回值：boolean
     */
    @Override
    public boolean isTouchNoteTag(MotionEvent event,int position) {
    	if(position==0&&mPdfNoteView!=null){
    		return mPdfNoteView.isTouchTag(event.getX(),event.getY());
    	}
		return false;
	}
    
    /**
     * 菜单栏控制
     */
    @Override
    public void onActionViewToolBar(int id) {
    	if(id==-1){
    		viewToolBar();
    	}else{
    		if(mBookType==101||mBookType==102){
	    		viewToolBars(id,0);
	        }else{
	        	viewToolBars(id,0);
	        }
    	}
	}

    @Override
    public void onActionHideToolBar() {
    	if(toolBarView){
    		toolBarView = false;
    		viewTopToolBar(View.INVISIBLE);
    		viewBottomToolBar(View.INVISIBLE);
    	}
    }
    
    @Override
    public void onActionViewLightnessBar(int id) {}

    /**
     * 显示提示信息
     * 参数1：消息类型，0-提示信息，2-到达最后一页，其它-缩放字体提示
     * 参数2：缩放字体状态
     * 参数3：提示信息
     */
    @Override
    public void onActionShowHint(int type, int state, String hint) {
    	//0,为Hint类型提示信息
    	if(type==0){
    		showHintMessage(hint);
    	}else if(type==2){
    		showHintMessage(getResources().getString(Res.getResourceId(mContext, "string", "read_tip_endpage")));
    	}else{//缩放字体提示
    		showZoomFontHint(type,state);
    	}
    }
    
    @Override
    public void onActionViewRefresh() {
    	sendOnDrawMessage();
    }
    
    /**
     * 显示/隐藏Loading
     */
    @Override
    public void onActionViewLoading(int id) {
    	sendMessageLoading(id);
    }

    /**
     * 方法描述：显示跳转页面dialog
     * @param x 点击屏幕x坐标
     * @param y 点击屏幕y坐标  
     */
    @Override
    public void onActionViewGotoPageDialog(int x,int y) {
    	if(mBookType==101||mBookType==102){
    		showDialog(2);
    	}
    }

    /**
     * 实时更新页面显示
     */
    @Override
    public void onActionPageInfoChange(int pageType,int pageNo, int pageCount)
    {
        Message msgPages = handler.obtainMessage();
        msgPages.what = 102;
        msgPages.arg1 = pageNo;
        msgPages.arg2 = pageCount;
        msgPages.obj = pageType;
        handler.sendMessage(msgPages);
    }
    
    /**
     * 跳转到指定页码
     */
    @Override
    public void onActionGotoPage(int pageType,int pageNo) {
    	gotoPage(pageType,pageNo);
	}
    
    /***
     * 方法描述：字体缩放后操作
     */
    @Override
    public void onActionAfterZoomFont() {
    	mBitmapProvider.setDrawCurrentPageStates(false);
    	mBitmapProvider.setSendDrawMessageStates(false);
    	mStopPreWait = true;
    	mBitmapProvider.sleepTime(100);
    	loadTotalPageThread();
    }
    
    /***
     * 方法描述：刷新标注位置
     * @param bitmapWidth
     * @param bitmapHeight
     */
    @Override
    public void onActionRefreshNotePosition(int bitmapWidth, int bitmapHeight) {
    	float scale = mCurlView.getZoomValue();
		this.onImgInfoChange(mCurlView.getMarginLeft(bitmapWidth),
				mCurlView.getMarginTop(bitmapHeight), bitmapWidth*scale, bitmapHeight*scale, scale);
    }
    
    @Override
    public void onActionZoomPageEnd(boolean flag) {
    	if(mInputProcessorCurl!=null){
			mInputProcessorCurl.setScaleEnd(flag);
		}
    }
    
    @Override
    public void onActionNoteModeChange(boolean noteMode) {
    	if(mInputProcessorCurl!=null){
    		mInputProcessorCurl.setNoteMode(noteMode?1:0);
    	}else if(mReaderViewEx!=null){
    		mReaderViewEx.setNoteMode(noteMode?1:0);
    	}
    }
    
    //============回调接口end==============
 
    
    
    private void showReadSettingsView(View view){
    	LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = mLayoutInflater.inflate(Res.getResourceId(this, "layout", "popup_sub"), null);
		ReadSettingsPopupWindow rw = new ReadSettingsPopupWindow(this, view,popupView);
		rw.setReaderViewActionListener(this);
		rw.changeBackground(mReadMode);
		rw.setReadMode(mReadMode);
		rw.setPageMode(mState);
		rw.setLightnessValue(mAlpha);
		rw.setScreenCloseMode(mScreenCloseMode);
		rw.setZoomBtnEnable(mZoomFontState);
		rw.initViews();
		rw.show();
    }
    
    @Override
	public void onScreenCloseModeChange(int scMode) {
    	SaveConfig("ScreenCloseMode",scMode);
    	mScreenCloseMode = scMode;
    	 if(scMode!=0){
	    	  int mClosetime = -1;
	    	  switch(scMode){
	    	  	case 1:
	    	  		mClosetime = 5 * 60 * 1000;
	    	  		break;
	    	  	case 2:
	    	  		mClosetime = 10 * 60 * 1000;
	    	  		break;
	    	  	case 3:
	    	  		mClosetime = 30 * 60 * 1000;
	    	  		break;
	    	 	 case 100:
	    	 		 mClosetime = -1;
	    	 		 break;
	    	  }
	    	  if(oldScreenTimeout>0){
	    		  if(!Settings.System.putInt(c, Settings.System.SCREEN_OFF_TIMEOUT,mClosetime))
	    			  Log.d("ReaderEx", "Error reseting screen timeout");
	    	  }	  
	      }else{
	    	  if(oldScreenTimeout>0){
	    		  if(!Settings.System.putInt(c, Settings.System.SCREEN_OFF_TIMEOUT,oldScreenTimeout))
	    			  Log.d("ReaderEx", "Error reseting screen timeout");
	    	  } 	    	  
	      }
	}
    /**
     * 阅读模式设置响应
     */
	@Override
	public void onPageModeChange(int pageMode) {
		if(mBookType==101||mBookType==102){
			SaveConfig("ReadModeEp", pageMode);
		}else{
			SaveConfig("ReadMode", pageMode);
		}
		rebuildReaderExActivity();
	}
    /**
     * 白天/黑夜模式响应
     */
	@Override
	public void onReadModeChange(int readMode) {
		int cfgMode = GetConfig("ReadModeDayNight");
	    if(cfgMode!=readMode){
	    	SaveConfig("ReadModeDayNight", readMode);
			mReadModeChanged = true;
			mReadMode = readMode;
			setTopButtonMargins(readMode);
			setReadModeDayOrNight(readMode);
			if(readMode == 0){
				bmManager.setReadMode(mReadMode);
				changeToNormal();				
				if(mState == 0||mState == 2){
					mReaderViewEx.removeAllChildrenView();
					mReaderViewEx.resetDisplayedViewIndex();
				}
			}else if(readMode == 1){
				bmManager.setReadMode(mReadMode);
				changeToNight();
				if(mState == 0||mState == 2){
					mReaderViewEx.removeAllChildrenView();
					mReaderViewEx.resetDisplayedViewIndex();
				}
			}
			if(mState == 1){
				setBookSideBitmap(readMode);
				mCurlView.updateBackground();
				mBitmapProvider.reloadAllCachePages();
			}
	    }	
	}
	
	/**
	 * 亮度调节响应
	 */
	@Override
	public void onLightnessValueChange(int progress) {
		mAlpha = 200 - progress;
		lightnessView.getBackground().setAlpha(mAlpha);
		lightnessView.invalidate();
	}
	
	@Override
	public void onLightnessChangeEnd() {
		SaveConfig("Alpha", mAlpha);
	}
	
    /**
	 *  白天/黑夜切换
	 */
	private void setReadModeDayOrNight(int mode){
		int normalTextColor = Color.BLACK;
		int nightTextColor = 0xff787878;		
		int normalBkgColor = Color.WHITE;
		int nightBkgColor = 0xff101010;
		int pageBkgColorNormal = 0xffffffff;
		int pageBkgColorNight = 0xff141414;
		double alpha = 0.2f;
		double alphaNight = 0.8f;
		
		int forecolor = normalTextColor;
		int backcolor = normalBkgColor;
		double pageAlpha = alpha;
		int pageBkgColor = pageBkgColorNormal;
		if(mode == 0){
			forecolor = normalTextColor;
			backcolor = normalBkgColor;
			pageAlpha = alpha;
			if(mBookType==101||mBookType==102){
				mReaderViewEx.setBackgroundColor(backcolor);
			}
			pageBkgColor = pageBkgColorNormal;
			mReaderViewEx.setPageBackgroundColor(pageBkgColor);
		}else if(mode == 1){
			forecolor = nightTextColor;
			backcolor = nightBkgColor;
			pageAlpha = alphaNight;
			if(mBookType==101||mBookType==102){
				mReaderViewEx.setBackgroundColor(backcolor);
			}		
			pageBkgColor = pageBkgColorNight;
			mReaderViewEx.setPageBackgroundColor(pageBkgColor);
		}
		if(mState == 1){
			mCurlView.setBlankPageColor(backcolor);
			mCurlView.setPageBackFaceAlpha(pageAlpha);	
			mBitmapProvider.setReadMode(mReadMode);
		}	
		if(mBookType==101||mBookType==102){
			if(mState == 1){
				if(mode == 0){
					readPageTip.setBackgroundResource(Res.getResourceId(mContext, "drawable", "epub_lum_back"));
				}else if(mode == 1){
					readPageTip.setBackgroundResource(Res.getResourceId(mContext, "drawable", "epub_lum_back_night"));
				}
				readPageTip.setTextColor(forecolor);
			}
			epubParser.setForegroundColor(Color.blue(forecolor), Color.green(forecolor), Color.red(forecolor));
			epubParser.setBackgroundColor(Color.blue(backcolor), Color.green(backcolor), Color.red(backcolor));
		}
	}
	
	private int[] lineSizes;
    /**
     * 标注画笔颜色和画笔大小
     */
	@Override
	public void onNoteAttrChange(int type,int value) {
		if(type==1){
			mNoteColorBtn.setBackgroundColor(0xff000000 | value);
			mNoteView.mColorStyle = value;
			mNoteView.mPaint.setColor(value);
			SaveConfig("noteColor", value);
			mNoteView.redrawExactPoint();
		}else if(type==2){
			mNoteView.setmPenWidth(lineSizes[value]);
			if(value==0){
				if(mReadMode==1){
					mNoteLineSizeBtn.setBackgroundResource(Res.getResourceId(mContext, "drawable", "note_line_size1_night"));
				}else{
					mNoteLineSizeBtn.setBackgroundResource(Res.getResourceId(mContext, "drawable", "note_line_size1"));
				}
			}else if(value==1){
				if(mReadMode==1){
					mNoteLineSizeBtn.setBackgroundResource(Res.getResourceId(mContext, "drawable", "note_line_size2_night"));
				}else{
					mNoteLineSizeBtn.setBackgroundResource(Res.getResourceId(mContext, "drawable", "note_line_size2"));
				}
				
			}else if(value==2){
				if(mReadMode==1){
					mNoteLineSizeBtn.setBackgroundResource(Res.getResourceId(mContext, "drawable", "note_line_size3_night"));
				}else{
					mNoteLineSizeBtn.setBackgroundResource(Res.getResourceId(mContext, "drawable", "note_line_size3"));
				}
			}
			SaveConfig("noteLineSize", lineSizes[value]);
			mNoteView.redrawExactPoint();
		}
	}
	
	
	@Override
	public void onNotifyMessage(Message msg) {
		int what = msg.what;
		switch (what) {
            // 标注显示控制
		case 1:{
			int i = msg.arg1;
			if(i==0){
				mViewNote = false;
			}else if(i==1){
				mViewNote = true;
			}	
			viewNote(mViewNote);
			break;
		}	
		// 页面改变消息处理
		case 2:{
			if(mBookType!=101&&mBookType!=102){
				int i = (Integer) msg.obj;
				if(i==0 ){//页面改变
					clearPdfNoteList();
					notifyNotePageChanged(msg.arg2,msg.arg1);
				}else if(i==1 ){//请求标注点列表
					updatePdfNoteView(msg.arg2,msg.arg1,false);
				}else if(i==2 ){//标注修改
					if(mNoteContainer!=null){
						mNoteContainer.notifyPageChanged(msg.arg1,msg.arg2,mState);
					}
				}
			}
			break;
		}
		default:
			break;
		}
	}
	
	private void viewNote(boolean view){
		if(view){
			mNoteContainer.canView = true;
			mNoteContainer.setVisibility(View.VISIBLE);
			mPdfNoteView.setVisibility(View.VISIBLE);
		}else{
			mNoteContainer.canView = false;
			mNoteContainer.setVisibility(View.GONE);
			mPdfNoteView.setVisibility(View.GONE);
		}
	}
	
	
}
