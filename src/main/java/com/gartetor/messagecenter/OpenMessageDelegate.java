/*
 * Carries out the opening of one message. It sets a shared-preference flag, sends a read receipt
 * to the server on a background thread and marks the local profile as read. It then resolves the
 * category from the local database by school id, falling back to the profile's own category. The
 * body comes from the database when it is stored there; otherwise LoadMessageBodyTask downloads
 * it, and a downloaded body is saved after it opens. openMessageBody dispatches on the body's type
 * id to the matching screen. setUniqueId should be called before openMessage, because the receipt
 * thread reads that field.
 */
package com.gartetor.messagecenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.video.player.SsvideoPlayerActivity;
import com.gartetor.WebInterfaces;
import com.gartetor.document.BookInfo;
import com.gartetor.document.WebViewerParams;
import com.gartetor.opds.OpdsBookDetailActivity;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.gartetor.scholarship.ui.JournalDetailActivity;
import com.gartetor.scholarship.ui.NewsPaperWebViewer;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.ui.WebAppViewerActivity;
import com.gartetor.ui.WeiXinLoadingActivity;
import com.gartetor.ui.rss.ShareCallBackRssActivity;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ToastManager;
import com.superlib.R;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开消息的代理类
 * 1.创建SharedPreferences,控制界面刷新<br/>
 * 2.回复消息<br/>
 * 3.修改未读标识<br/>
 * 4.查询消息详情<br/>
 * 5.打开消息
 * 
 */
public class OpenMessageDelegate {
	
	/**
	 * Used for preferences, the database, toasts and startActivity. Starting activities this way
	 * without FLAG_ACTIVITY_NEW_TASK requires an Activity context.
	 */
	private Context context;
	private MessageCenterDao mMessageCenterDao;
	/**
	 * Sent as the clientid of the read receipt. If it is unset, %s writes the text "null".
	 */
	private String uniqueId;//客户端唯一标识
	/**
	 * Replaced on every openMessage call. openRichText and openOutsideNews read it for the page
	 * title.
	 */
	private MessageCategory mCategory;
	private OpenMessageListener openMessageListener;//打开消息监听器
	
	public OpenMessageDelegate(Context context) {
		this.context = context;
		mMessageCenterDao=new MessageCenterDao(context);
	}
	
	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	/**
	 * 根据不同的msgtype加载不同的信息，如文字等，读书、期刊等。。。
	 */
	public void openMessage(MessageProfile messageProfile) {
		
		SharedPreferences sp=context.getSharedPreferences("gartetor", Context.MODE_PRIVATE);
		// The flag is set on every open, even of a message already read. commit writes
		// synchronously, so the flag is stored before any screen starts.
		sp.edit().putBoolean("message_center_read_state_changed", true).commit();//控制消息列表界面刷新
		
		//回复消息
		response(messageProfile.getId());
		
		//修改未读消息为已读
		if(messageProfile.getUnread()!=0){
			messageProfile.setUnread(0);
			mMessageCenterDao.updateMessageProfile(messageProfile);
		}
		
		//加载消息详情
		MessageBody messageBody=mMessageCenterDao.findMessageBodyById(messageProfile.getId());
		//查询消息分类信息
		mCategory=mMessageCenterDao.findCategoryById(messageProfile.getCataid(),SaveLoginInfo.getSchoolId(context));
		if(mCategory==null){
			mCategory=messageProfile.getCategory();
		}
		
		// A stored body opens synchronously. Otherwise the task's result is either a MessageBody
		// or an error string.
		if(messageBody!=null){//已经加载过该消息详情了
			//打开消息
			openMessageBody(messageBody);
			
			if(openMessageListener!=null){//打开消息之后
				openMessageListener.onMessageOpend();
			}
		}else{//还没加载过该消息详情，要从服务获取
			LoadMessageBodyTask loadMessageBodyTask=
					new LoadMessageBodyTask(context,messageProfile);
			
			loadMessageBodyTask.setAsyncTaskListener(new AsyncTaskListenerImpl(){
				@Override
				public void onPostExecute(Object obj) {
					if(obj!=null){
						if(obj instanceof MessageBody){
							MessageBody messageBody=(MessageBody)obj;
							//打开消息
							openMessageBody(messageBody);
							//保存新下载下来的消息详情
							mMessageCenterDao.insertMessageBody(messageBody);
						}
						else{
							String errorMsg=(String)obj;
							ToastManager.showTextToast(context, errorMsg);
						}
					}else{
						ToastManager.showTextToast(context, "消息内容为空");
					}
					
					// Runs after every completion, including errors and a null result, so callers
					// can rely on it to restore their UI.
					if(openMessageListener!=null){//打开消息之后
						openMessageListener.onMessageOpend();
					}
				}
			});
			
			loadMessageBodyTask.execute();
		}
	}
	
	/**
	 * 根据不同的MsgType跳转到对应的界面<br/>
	 * 
	 * @param messageBody 消息详情
	 */
	private void openMessageBody(MessageBody messageBody){
		// An empty body only shows a toast and still falls through. Parsing empty text throws
		// JSONException, which then also shows loading_failed. A type id not listed below opens
		// nothing and shows no further message.
		int typeId=messageBody.getTypeId();
		String body = messageBody.getBody();
		if (TextUtils.isEmpty(body)) {
			ToastManager.showTextToast(context, R.string.no_data);
		}
		try {
			if(typeId==1){//RSS新闻
				openRSSNews(body);
			}
			else if(typeId==3){//书刊
				openBook(body);
			}
			else if(typeId==4){//期刊
				openJournal(body);
			}
			else if(typeId==5){//报纸
				openNewsPaper(body);
			}
			else if(typeId==2){//RSS报纸
				openRSSNewsPaper(body);
			}
			else if(typeId==6){//OPDS资源
				openOPDSBook(body);
			}
			else if(typeId==8){//富文本
				openRichText(body);
			}
			else if(typeId==7){//外部新闻
				openOutsideNews(body);
			}
			else if(typeId==9){//视频
				openVideo(body);
			}
			else if(typeId==10){//音频
				openAudio(body);
			}
		}catch (Exception e) {
			ToastManager.showTextToast(context, R.string.loading_failed);
		}
	}
	
	/**
	 * The RSS item is opened by id, with siteID as the channel UUID and a fixed type of 5.
	 */
	private void openRSSNews(String body) throws JSONException {
		JSONObject joMsgBody=new JSONObject(body);
		
		String id=joMsgBody.optString("id");
		String pubDate=joMsgBody.optString("pubDate");
		String siteId=joMsgBody.optString("siteID");
		String messageTile=joMsgBody.optString("title");
		
		Intent intent=new Intent();
		intent.putExtra("id", id);
		intent.putExtra("type",5);
		intent.putExtra("chnlUuid",siteId);
		intent.setClass(context, ShareCallBackRssActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * Opens through WeiXinLoadingActivity using BookDetailActivity's keys. The language flag is
	 * true only when languageType is exactly "0", so a missing field counts as false.
	 */
	private void openBook(String body) throws JSONException {
		JSONObject joMsgBody=new JSONObject(body);
		
		String d=joMsgBody.optString("d","");
		String dxNumber=joMsgBody.optString("dxNumber","");
		
		String languageType=joMsgBody.optString("languageType","");
		
		String bookISBN=joMsgBody.optString("isbn","");
		String publishdate=joMsgBody.optString("publishdate","");
		String messageTile=joMsgBody.optString("title","");
		
		Bundle bundle=new Bundle();
		bundle.putCharSequence(BookDetailActivity.D, d);
		bundle.putCharSequence(BookDetailActivity.DX_NUMBER, dxNumber);
		bundle.putBoolean(BookDetailActivity.LANGUAGE, languageType.equals("0"));
		bundle.putInt("_key_WeiXinLoading_type", 1);
		
		Intent intent=new Intent();
		intent.putExtras(bundle);
		intent.setClass(context, WeiXinLoadingActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * Same fields as openBook, but the journal screen is started directly with its own key names
	 * and a from-where value of 3.
	 */
	private void openJournal(String body) throws JSONException {
		JSONObject joMsgBody=new JSONObject(body);
		
		String d=joMsgBody.optString("d","");
		String dxNumber=joMsgBody.optString("dxNumber","");
		
		String languageType=joMsgBody.optString("languageType","");
		
		String bookISBN=joMsgBody.optString("isbn","");
		String publishdate=joMsgBody.optString("publishdate","");
		String messageTile=joMsgBody.optString("title","");
		
		Bundle bundle=new Bundle();
		bundle.putCharSequence(JournalDetailActivity.D, d);
		bundle.putCharSequence(JournalDetailActivity.DX_NUMBER, dxNumber);
		bundle.putBoolean("JournalDetailActivity_lanuage_chinese", languageType.equals("0"));
		bundle.putInt(JournalDetailActivity.KEY_FROM_WHERE, 3);
		
		Intent intent=new Intent();
		intent.putExtras(bundle);
		intent.setClass(context, JournalDetailActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * Fills the SHARE_SCHOLARSHIP_NP template with dxNumber first and the "d" value second.
	 * Missing fields become empty strings.
	 */
	private void openNewsPaper(String body) throws JSONException {
		JSONObject joMsgBody=new JSONObject(body);
		
		String d=joMsgBody.optString("d","");
		String dxNumber=joMsgBody.optString("dxNumber","");
		
		String languageType=joMsgBody.optString("languageType","");
		
		String messageTile=joMsgBody.optString("title","");
		
		String jsonurl=String.format(WebInterfaces.SHARE_SCHOLARSHIP_NP, dxNumber, d);
		
		
		Intent intent=new Intent();
		intent.putExtra("title", messageTile);
		intent.putExtra("jsonurl",jsonurl);
		intent.putExtra("dxid",dxNumber);
		intent.setClass(context, NewsPaperWebViewer.class);
		context.startActivity(intent);
	}
	
	/**
	 * Same screen as openRSSNews, but with type 2 and dxid as the channel.
	 */
	private void openRSSNewsPaper(String body) throws JSONException {
		JSONObject joMsgBody=new JSONObject(body);
		
		String dxid=joMsgBody.optString("dxid");
		String id=joMsgBody.optString("id");
		String pubDate=joMsgBody.optString("pubDate");
		String messageTile=joMsgBody.optString("title");
		
		Intent intent=new Intent();
		intent.putExtra("id", id);
		intent.putExtra("type",2);
		intent.putExtra("chnlUuid",dxid);
		intent.setClass(context, ShareCallBackRssActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * Missing keys become empty strings through optString. BookInfo goes into the intent as an
	 * extra, which the putExtra overloads allow only for Serializable or Parcelable values.
	 */
	private void openOPDSBook(String body) throws JSONException {
		JSONObject joOPDSInfo=new JSONObject(body);
		
		BookInfo bookInfo=new BookInfo();
		bookInfo.setAuthor(joOPDSInfo.optString("author"));
		bookInfo.setBookCover(joOPDSInfo.optString("bookCover"));
		bookInfo.setBookPath(joOPDSInfo.optString("bookPath"));
		bookInfo.setCategory(joOPDSInfo.optString("category"));
		bookInfo.setDxid(joOPDSInfo.optString("dxid"));
		bookInfo.setIssued(joOPDSInfo.optString("issued"));
		bookInfo.setSummary(joOPDSInfo.optString("summary"));
		bookInfo.setTitle(joOPDSInfo.optString("title"));
		
		Intent intent=new Intent(context,OpdsBookDetailActivity.class);
		intent.putExtra("bookInfo", bookInfo);
		context.startActivity(intent);
	}
	
	/**
	 * 消息body中content字段为HTML内容
	 * @param body 消息内容
	 */
	private void openRichText(String body) throws JSONException {
		// When no category is known, no title is set on the params.
		WebViewerParams webViewerParams=new WebViewerParams();
		if(mCategory!=null){//使用消息分类的名称
			webViewerParams.setTitle(mCategory.getName());
		}
		
		webViewerParams.setUseClientTool(1);
		
		JSONObject joMsgBody=new JSONObject(body);
		String content="";
		// A missing content field yields an empty page rather than an exception.
		if(joMsgBody.has("content")){
			content=joMsgBody.getString("content");
		}
		
		webViewerParams.setHtml(content);
		Intent intent=new Intent(context,WebAppViewerActivity.class);
		intent.putExtra("webViewerParams",webViewerParams);
		context.startActivity(intent);
	}
	
	/**
	 * 消息body中content字段为网页地址
	 * @param body 消息内容
	 */
	private void openOutsideNews(String body) throws JSONException {
		WebViewerParams webViewerParams=new WebViewerParams();
		if(mCategory!=null){//使用消息分类的名称
			webViewerParams.setTitle(mCategory.getName());
		}
		
		webViewerParams.setUseClientTool(1);
		
		JSONObject joMsgBody=new JSONObject(body);
		String content="";
		if(joMsgBody.has("content")){
			content=joMsgBody.getString("content");
		}
		
		webViewerParams.setUrl(content);
		Intent intent=new Intent(context,WebAppViewerActivity.class);
		intent.putExtra("webViewerParams",webViewerParams);
		context.startActivity(intent);
	}
	
	/**
	 * 消息body整体作为视频列表传给播放器
	 * @param body 消息内容
	 */
	private void openVideo(String body){
		Intent intent=new Intent(context,SsvideoPlayerActivity.class);
		Bundle bundle=new Bundle();
		bundle.putInt("videoType", 1);
		bundle.putBoolean("canTraceAfter", true);
		bundle.putInt("moduleId", 6);
		bundle.putString("from", "webapp");
		bundle.putString("videoListString",body);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	private void openAudio(String body){
		
	}

	public OpenMessageListener getOpenMessageListener() {
		return openMessageListener;
	}

	public void setOpenMessageListener(OpenMessageListener openMessageListener) {
		this.openMessageListener = openMessageListener;
	}

	/*客户端response到服务器，服务器更新“已读”的状态*/
	private void response(final int msgId) {
		if (msgId>0) {
			new Thread(new Runnable() {
				public void run() {
					String uid = SaveLoginInfo.getUid(context) == null ? "" : SaveLoginInfo.getUid(context);
					String url = String.format(
										Locale.getDefault(), 
										"http://mc.messages.example/apis/message/readReceipts.jspx?clientid=%s&receiver=%s&msgids=%s&clientType=android",
										uniqueId,
										uid,
										msgId+"");
					String result = NetUtil.getString(url);
				}
			}).start();
		}
		
	}
	
	/**
	 * Implemented by callers that need to react once an open attempt finishes.
	 */
	public interface OpenMessageListener{
		
		/**
		 * 打开消息之后
		 */
		void onMessageOpend();
	}
}
