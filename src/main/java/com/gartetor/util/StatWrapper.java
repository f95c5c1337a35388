/*
 * Records user actions as statistics events. Each public on... method fixes a module key and an
 * event name, plus an optional extra query fragment for some events, and passes them to onEvent.
 * onEvent fills the shared URL template with the product and unit identifiers from ProductConfig
 * and a formatted timestamp, then chooses GET or POST by length. It attaches the current username
 * and school id from StatisticsManager and starts StatisticsService with the resulting
 * StatisticInfo. No state is kept between calls, so each event is handed off on its own through an
 * explicit service intent.
 */
package com.gartetor.util;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;

import com.gartetor.statistics.StatisticsManager;
import com.gartetor.statistics.StatisticsService;
import com.gartetor.statistics.dao.StatisticInfo;

public class StatWrapper {

	/**
	 * Only onEvent uses this template. The two %d slots take ProductConfig.productId and
	 * ProductConfig.unitId, and the three %s slots take the module key, the event name and the
	 * encoded timestamp, in that order. Any change to the slots must keep that order, or
	 * String.format will throw when a %d slot gets a string.
	 */
	public static String ELNOREN_STATISTICS = "http://stats.example/tong.jsp?clientType=android&productId=%d&unitid=%d&appid=%s&funName=%s&timestamp=%s";

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
	
	/**
	 * 打开书架
	 * @param context
	 */
	public static void onOpenBookShelf(Context context) {
		// Events with no extra data pass null, so onEvent sends a plain GET URL that holds only
		// the template fields.
		StatWrapper.onEvent(context, "tushu", "openbookshelf", "打开书架", null);
	}

	/**
	 * 打开学术资源
	 * @param context
	 */
	public static void onOpenAcdemicResource(Context context) {
		StatWrapper.onEvent(context, "xueshuziyuan", "openacdemicresource", "打开学术资源", null);
	}
	
	/**
	 * 打开收藏夹
	 * @param context
	 */
	public static void onOpenRssFavorite(Context context) {
		StatWrapper.onEvent(context, "rss", "openrssfavorite", "打开收藏夹", null);
	}

	/**
	 * 打开馆藏信息
	 * @param context
	 */
	public static void onOpenLibraryCollectio(Context context) {
		StatWrapper.onEvent(context, "librarycollection", "openlibrarycollectio", "馆藏查询", null);
	}
	
	/**
	 * 使用订阅频道
	 * @param context
	 */
	public static void onUseSubscribe(Context context) {
		// Subscription events share the module key "rss", so only the event name tells them apart
		// in the resulting URL.
		StatWrapper.onEvent(context, "rss", "usesubscribe", "打开订阅频道", null);
	}
	
	/**
	 * 编辑订阅
	 * @param context
	 */
	public static void onEditSubscribe(Context context) {
		StatWrapper.onEvent(context, "rss", "editsubscribe", "编辑订阅", null);
	}
	
	/**
	 * 离线下载
	 * @param context
	 */
	public static void onDownloadSubscribe(Context context) {
		StatWrapper.onEvent(context, "rss", "downloadsubscribe", "离线下载", null);
	}
	
	/**
	 * 阅读订阅
	 * @param context
	 */
	public static void onReadSubscribe(Context context,String param) {
		// onEvent appends the caller's param verbatim after '&', so it should already be a query
		// fragment such as key=value. Neither this method nor onEvent encodes or checks it.
		StatWrapper.onEvent(context, "rss", "readsubscribe", "阅读订阅", param);
	}
	
	/**
	 * 阅读报纸app
	 * @param context
	 */
	public static void onReadNewspaperApp(Context context, String param) {
		// The newspaper app has its own module key, "baozhi", which is separate from the newspaper
		// events under academic resources further down.
		StatWrapper.onEvent(context, "baozhi","readnewspaperapp", "阅读报纸app", param);
	}

	/**
	 * 清理缓存
	 * @param context
	 */
	public static void onClearCache(Context context) {
		StatWrapper.onEvent(context, "setting","clearcache", "清理缓存", null);
	}
	
	/**
	 * 添加订阅
	 * @param context
	 */
	public static void onAddSubscribe(Context context) {
		StatWrapper.onEvent(context, "rss", "addsubscribe", "添加订阅", null);
	}
	
	/**
	 * 应用更新
	 * @param context
	 */
	public static void onAppUpdate(Context context) {
		// An empty module key yields an empty appid field in the URL. The app-wide events below
		// use the same empty key, including start, exit, login, account binding and settings.
		StatWrapper.onEvent(context, "", "appupdate", "应用更新", null);
	}
	
	/**
	 * 从最近阅读打开图书
	 * @param context
	 */
	public static void onBookRecent(Context context) {
		StatWrapper.onEvent(context, "tushu", "bookrecent", "从最近阅读打开图书", null);
	}
	
	/**
	 * 书架将图书转移分类
	 * @param context
	 */
	public static void onBsMoveBook(Context context) {
		StatWrapper.onEvent(context, "tushu","bsmovebook", "书架将图书转移分类", null);
	}
	
	/**
	 * 书架添加图书分类
	 * @param context
	 */
	public static void onBsAddBookCategory(Context context) {
		StatWrapper.onEvent(context, "tushu","bsaddbookcategory", "书架添加图书分类", null);
	}
	
	/**
	 * 书架阅读图书
	 * @param context
	 */
	public static void onBsReadBook(Context context ,String args) {
		// args travels as the extra query fragment, the same way param does in the other events
		// that carry data.
		StatWrapper.onEvent(context, "tushu","bsreadbook", "本地阅读图书", args);
	}
	
	/**
	 * 书架移除图书
	 * @param context
	 */
	public static void onBsRemoveBook(Context context) {
		StatWrapper.onEvent(context, "tushu","bsremovebook", "书架移除图书", null);
	}

	/**
	 * 书架手动排序
	 * @param context
	 */
	public static void onBsSort(Context context) {
		StatWrapper.onEvent(context, "tushu","bssort", "书架手动排序", null);
	}
	
	/**
	 * 下载视频
	 * @param context
	 */
	public static void onDownloadVideo(Context context) {
		// Downloads, online reading, browsing and searching under academic resources share the
		// module key "xueshuziyuan", and the URL distinguishes them only by event name.
		StatWrapper.onEvent(context, "xueshuziyuan","downloadvideo", "下载视频", null);
	}
	
	/**
	 * 下载论文
	 * @param context
	 */
	public static void onDownloadDiss(Context context) {
		StatWrapper.onEvent(context, "xueshuziyuan","downloaddiss", "下载论文", null);
	}
	
	/**
	 * 下载报纸
	 * @param context
	 */
	public static void onDownloadNewspaper(Context context) {
		StatWrapper.onEvent(context, "xueshuziyuan","downloadnewspaper", "下载报纸", null);
	}
	
	/**
	 * 下载期刊
	 * @param context
	 */
	public static void onDownloadJournal(Context context) {
		StatWrapper.onEvent(context, "xueshuziyuan","downloadjournal", "下载期刊", null);
	}
	
	/**
	 * 下载图书
	 * @param context
	 */
	public static void onDownloadBook(Context context,String args) {
		StatWrapper.onEvent(context, "xueshuziyuan","downloadbook", "下载图书", args);
	}
	
	/**
	 * 使用标注列表
	 * @param context
	 */
	public static void onAnnoList(Context context) {
		// Reader-side events use the module key "reader".
		StatWrapper.onEvent(context, "reader","annolist", "使用标注列表", null);
	}
	
	/**
	 * 使用书签定位
	 * @param context
	 */
	public static void onUseBookMark(Context context) {
		StatWrapper.onEvent(context, "reader","usebookmark", "使用书签定位", null);
		L.e("onUseBookMark");
	}
	
	/**
	 * 添加书签
	 * @param context
	 */
	public static void onAddBookMark(Context context) {
		StatWrapper.onEvent(context, "reader","addbookmark", "添加书签", null);
	}
	
	/**
	 * 标注选择线宽
	 * @param context
	 */
	public static void onAnnoChangeLine(Context context) {
		StatWrapper.onEvent(context, "reader","annochangeline", "标注选择线宽", null);
		L.e("onAnnoChangeLine");
	}
	/**
	 *标注自由线
	 * @param context
	 */
	public static void onAnnoLiberaline(Context context) {
		StatWrapper.onEvent(context, "reader","annochangeline", "标注自由线", null);
		L.e("onAnnoLiberaline");
	}
	
	/**
	 * 标注选择颜色
	 * @param context
	 */
	public static void onAnnoChangeColor(Context context) {
		StatWrapper.onEvent(context, "reader","annochangecolor", "标注选择颜色", null);
		L.e("onAnnoChangeColor");
	}
	
	
/**
 * 标注超链接
 * @param context
 */
public static void onAnnohLink(Context context) {
	// Unlike the neighbouring reader events, this event name keeps mixed case and reaches the URL
	// exactly as written.
	StatWrapper.onEvent(context, "reader","onAnnohLink", "标注超链接", null);
	L.e("onAnnohLink");
}
	
	/**
	 * 标注高亮区域
	 * @param context
	 */
	public static void onAnnoHighLight(Context context) {
		StatWrapper.onEvent(context, "reader","annohighlight", "标注高亮区域", null);
	}
	
	/**
	 * 标注高亮
	 * @param context
	 */
	public static void onAnnoBrush(Context context) {
		StatWrapper.onEvent(context, "reader","annobrush", "标注高亮", null);
	}
	
	/**
	 * 标注直线
	 * @param context
	 */
	public static void onAnnoLine(Context context) {
		StatWrapper.onEvent(context, "reader","annoline", "标注直线", null);
	}
	
	
	/**
	 * 使用批注
	 * @param context
	 */
	public static void onAnnoNote(Context context) {
		StatWrapper.onEvent(context, "reader","annonote", "使用批注", null);
	}
	
	/**
	 * 使用图书目次跳转
	 * @param context
	 */
	public static void onBookContents(Context context) {
		StatWrapper.onEvent(context, "reader","bookcontents", "使用图书目次跳转", null);
	}
	
	
	
	/**
	 * 在线播放视频
	 */
	public static void onPlayVideoOnLine(Context context,String param) {
		// The event name "playVideo" is also sent by the open-course and video modules. Records
		// from these calls can be told apart only by their module key.
		StatWrapper.onEvent(context, "xueshuziyuan","playVideo", "学术资源在线播放视频", param);
	}
	
	/**
	 * 在线阅读论文
	 */
	public static void onReadDissOnLine(Context context,String param) {
		StatWrapper.onEvent(context, "xueshuziyuan","readdissonline", "在线阅读论文", param);
	}
	
	/**
	 * 在线阅读报纸
	 */
	public static void onReadNewspaperOnLine(Context context,String param) {
		StatWrapper.onEvent(context, "xueshuziyuan","readnewspaperonline", "在线阅读报纸", param);
	}
	
	/**
	 * 在线阅读期刊
	 */
	public static void onReadJournalOnLine(Context context,String param) {
		StatWrapper.onEvent(context, "xueshuziyuan","readjournalonline", "在线阅读期刊", param);
	}
	/**
	 * 在线阅读章节
	 */
	public static void onReadChapterOnLine(Context context,String param) {
		StatWrapper.onEvent(context, "xueshuziyuan","readchapteronline", "在线阅读章节", param);
	}
	/**
	 * 在线阅读图书
	 */
	public static void onReadBookOnLine(Context context,String param) {
		StatWrapper.onEvent(context, "xueshuziyuan","readbookonline", "在线阅读图书", param);
	}
	
	/**
	 * 学术资源视频分类浏览
	 */
	public static void onVideoBrowse(Context context) {
		StatWrapper.onEvent(context, "xueshuziyuan","videobrowse", "学术资源视频分类浏览", null);
	}
	
	/**
	 * 学术资源报纸分类浏览
	 */
	public static void onNewspaperBrowse(Context context) {
		StatWrapper.onEvent(context, "xueshuziyuan","newspaperbrowse", "学术资源报纸分类浏览", null);
	}
	
	/**
	 * 学术资源期刊分类浏览
	 */
	public static void onJournalBrowse(Context context) {
		StatWrapper.onEvent(context, "xueshuziyuan","journalbrowse", "学术资源期刊分类浏览", null);
	}
	
	/**
	 * 学术资源图书分类浏览
	 */
	public static void onBookBrowse(Context context) {
		StatWrapper.onEvent(context, "xueshuziyuan","bookbrowse", "学术资源图书分类浏览", null);
	}
	
	/**
	 * 手动输入条码搜索
	 * @param context
	 */
	public static void onScanBarcodeManual(Context context) {
	}
	
	/**
	 * 扫描条码
	 * @param context
	 */
	public static void onScanBarcode(Context context) {
		StatWrapper.onEvent(context, "","scanbarcode", "扫描条码", null);
	}
	
	
	/**
	 * 全网搜索
	 * @param context
	 */
	public static void onSearchWeb(Context context) {
	}
	
	/**
	 * 学术资源影音搜索
	 * @param context
	 */
	public static void onSearchVideo(Context context) {
		StatWrapper.onEvent(context, "xueshuziyuan","searchvideo", "学术资源搜索视频", null);
	}
	
	/**
	 * 学术资源新闻搜索
	 * @param context
	 */
	public static void onSearchNews(Context context) {
	}
	
	/**
	 * 学术资源学位论文搜索
	 * @param context
	 */
	public static void onSearchDissertation(Context context) {
		StatWrapper.onEvent(context, "xueshuziyuan","searchdissertation", "学术资源搜索学位论文", null);
	}
	
	/**
	 * 学术资源报纸搜索
	 * @param context
	 */
	public static void onSearchNewspaper(Context context) {
		StatWrapper.onEvent(context, "xueshuziyuan","searchnewspaper", "学术资源搜索报纸", null);
	}
	
	/**
	 * 学术资源期刊搜索
	 * @param context
	 */
	public static void onSearchJournal(Context context) {
		StatWrapper.onEvent(context, "xueshuziyuan","searchjournal", "学术资源搜索期刊", null);
	}
	
	/**
	 * 学术资源章节搜索
	 * @param context
	 */
	public static void onSearchChapter(Context context) {
		StatWrapper.onEvent(context, "xueshuziyuan","searchchapter", "学术资源搜索章节", null);
	}
	
	/**
	 * 学术资源搜索图书
	 * @param context
	 */
	public static void onSearchBook(Context context) {
		StatWrapper.onEvent(context, "xueshuziyuan","searchbook", "学术资源搜索图书", null);
	}
	

	/**
	 * 选择单位
	 * @param context
	 */
	public static void onSelectUnit(Context context) {
		StatWrapper.onEvent(context, "","selectunit", "选择单位", null);
	}
	
	
	
	/**
	 * 打开特定app
	 * @param context
	 */
	public static void onOpenApp(Context context ,String appid) {
		// Here the caller's appid becomes the module key, so different apps produce separate
		// records under the same event name. String.format writes a null appid as the text "null".
		StatWrapper.onEvent(context, appid,"openapp", "打开特定app", null);
	}
	
	/**
	 * 播放公开课视频
	 * @param context
	 */
	public static void onOpenCourseShowVideo(Context context ,String param) {
		// Open-course events use the module key "gongkaike" and pass the caller's fragment through
		// unchanged.
		StatWrapper.onEvent(context, "gongkaike","playVideo", "播放公开课视频", param);
	}
	
	/**
	 * 下载公开课视频
	 * @param context
	 */
	public static void onOpenCourseDownloadVideo(Context context ,String param) {
		StatWrapper.onEvent(context, "gongkaike","downVideo", "下载公开课视频", param);
	}
	
	/**
	 * 播放视频
	 * @param context
	 */
	public static void onVideoPlayVideo(Context context ,String param) {
		StatWrapper.onEvent(context, "shipin","playVideo", "播放公开课视频", param);
	}
	
	/**
	 * 听有声读物
	 * @param context
	 */
	public static void onListenAudio(Context context ,String param) {
		// Audio playback is recorded under its own module key with the event name "playAudio".
		StatWrapper.onEvent(context, "youshengduwu","playAudio", "播放有声读物", param);
	}
	
	/**
	 * 启动应用
	 * @param context
	 */
	public static void onStartApplication(Context context) {
		StatWrapper.onEvent(context, "","startapplication", "启动应用", null);
	}

	/**
	 * 退出应用
	 * @param context
	 */
	public static void onExitApplication(Context context) {
		StatWrapper.onEvent(context, "","exitapplication", "退出应用", null);
	}
	
	/**
	 * 用户登录
	 * @param context
	 */
	public static void onUserLogin(Context context) {
		StatWrapper.onEvent(context, "","userlogin", "用户登录", null);
	}
	
	/**
	 * 用户退出
	 * @param context
	 */
	public static void onUserLogout(Context context) {
		StatWrapper.onEvent(context, "","userlogout", "用户退出", null);
	}
	
	/**
	 * 打开扫描历史
	 * @param context
	 */
	public static void onOpenScanHistory(Context context) {
		StatWrapper.onEvent(context, "","openscanhistory", "打开扫描历史", null);
	}
	
	/**
	 * 打开借阅信息
	 * @param context
	 */
	public static void onOpenBorrowInfo(Context context) {
		StatWrapper.onEvent(context, "","openborrowinfo", "打开借阅信息", null);
	}
	
	/**
	 * 打开绑定账户
	 * @param context
	 */
	public static void onOpenBindAccount(Context context) {
		StatWrapper.onEvent(context, "","openbindaccount", "打开绑定账户", null);
	}
	
	/**
	 * 绑定腾讯微博
	 * @param context
	 */
	public static void onBindTencentWeibo(Context context) {
		StatWrapper.onEvent(context, "","bindtencentweibo", "绑定腾讯微博", null);
	}
	
	/**
	 * 解绑腾讯微博
	 * @param context
	 */
	public static void onUnbindTencentWeibo(Context context) {
		StatWrapper.onEvent(context, "","unbindtencentweibo", "解绑腾讯微博", null);
	}
	
	/**
	 * 绑定新浪微博
	 * @param context
	 */
	public static void onBindSinaWeibo(Context context) {
		StatWrapper.onEvent(context, "","bindsinaweibo", "绑定新浪微博", null);
	}
	
	/**
	 * 解绑新浪微博
	 * @param context
	 */
	public static void onUnbindSinaWeibo(Context context) {
		StatWrapper.onEvent(context, "","unbindsinaweibo", "解绑新浪微博", null);
	}
	
	/**
	 * 绑定人人
	 * @param context
	 */
	public static void onBindRenRen(Context context) {
		StatWrapper.onEvent(context, "","bindrenren", "绑定人人", null);
	}
	
	/**
	 * 解绑人人
	 * @param context
	 */
	public static void onUnbindRenRen(Context context) {
		StatWrapper.onEvent(context, "","unbindrenren", "解绑人人", null);
	}
	
	/**
	 * 调节亮度
	 * @param context
	 */
	public static void onChangeLightness(Context context) {
		StatWrapper.onEvent(context, "","changelightness", "调节亮度", null);
	}
	
	/**
	 * 改变主题风格
	 * @param context
	 */
	public static void onChangeThemeStyle(Context context) {
		StatWrapper.onEvent(context, "","changethemestyle", "改变主题风格", null);
	}

	/**
	 * 提交意见反馈
	 * @param context
	 */
	public static void onSubmitSuggestion(Context context) {
		StatWrapper.onEvent(context, "","submitsuggestion", "提交意见反馈", null);
	}
	
	/**
	 * 检测更新
	 * @param context
	 */
	public static void onCheckUpdate(Context context) {
		StatWrapper.onEvent(context, "","checkupdate", "检测更新", null);
	}
	
	/**
	 * 打客服电话
	 * @param context
	 */
	public static void onCallUs(Context context) {
		StatWrapper.onEvent(context, "","callus", "打客服电话", null);
	}
	
	/**
	 * 给客服发送E-MAIL
	 * @param context
	 */
	public static void onEmailUs(Context context) {
		StatWrapper.onEvent(context, "","emailus", "给客服发邮件", null);
	}
	
	/**
	 * 微博@我们
	 * @param context
	 */
	public static void onAtUs(Context context) {
		StatWrapper.onEvent(context, "","atus", "微博@我们", null);
	}
	
	/**
	 * 修改账户信息
	 * @param context
	 */
	public static void onChangeAccountInfo(Context context) {
		StatWrapper.onEvent(context, "","changeaccountinfo", "修改账户信息", null);
	}
	
	
	/**
	 * 切换到后台
	 * @param context
	 */
	public static void onSwitchToBackground(Context context) {
		// Background and foreground switches are separate events with empty module keys, and no
		// state here pairs them.
		StatWrapper.onEvent(context, "","switchtobackground", "切换到后台", null);
	}
	
	/**
	 * 切换到前台
	 * @param context
	 */
	public static void onSwitchToForeground(Context context) {
		StatWrapper.onEvent(context, "","switchtoforeground", "切换到前台", null);
	}
	
	/**
	 * 添加书源
	 * @param context
	 */
	public static void onAddOpds(Context context) {
		StatWrapper.onEvent(context, "","addopds", "添加书源", null);
	}
	
	/**
	 * 删除书源
	 * @param context
	 */
	public static void onRemoveOpds(Context context) {
		StatWrapper.onEvent(context, "","removeopds", "删除书源", null);
	}
	
	/**
	 * 获取设备信息
	 * @param context
	 */
	public static void onGetDeviceInfo(Context context,String param) {
		// Device information arrives as a prebuilt fragment. If the URL plus this fragment exceeds
		// 8182 characters, onEvent switches to POST and sends it in the body.
		StatWrapper.onEvent(context, "","getDeviceInfo", "获取设备信息", param);
	}
	
	/**
	 * 应用安装量
	 * @param context
	 */
	public static void onAppInstall(Context context,String param) {
		StatWrapper.onEvent(context, "","appInstall", "应用安装量", param);
	}

	/**
	 * Builds and dispatches one event. context must be non-null, because it supplies the package
	 * name for the intent action, the target of the explicit service intent and the application
	 * context for StatisticsManager.
	 */
	public static void onEvent(final Context context, final String appid, final String funName, String remark, String param) {
		long time = System.currentTimeMillis();
		// The local wall-clock time uses a 24-hour pattern. Only this value goes through
		// NetUtil.encodeParamter before insertion, while appid and funName are inserted as given.
		String timestamp = DateFormat.format("yyyy-MM-dd HH:mm:ss", time).toString();
		// The %d slots need ProductConfig.productId and ProductConfig.unitId to be integral types,
		// and any other type throws IllegalFormatConversionException at runtime.
		String url = String.format(ELNOREN_STATISTICS, ProductConfig.productId, ProductConfig.unitId,
				appid, funName, NetUtil.encodeParamter(timestamp));
		// The action is prefixed with the package name. setClass on the next line makes the intent
		// explicit, so the service is resolved by its class.
		String action = context.getPackageName() + ".addStatistic";
		final Intent intent = new Intent(action);
		intent.setClass(context, StatisticsService.class);

		StatisticInfo info = new StatisticInfo();
		// overly long requests go out as POST with the extra parameters in the body
		if (param != null && url.length() + param.length() > 8182) {
			// Worked threshold: a 200-character URL with a 7,983-character param totals 8,183,
			// which is over 8,182, so the URL stays bare and param goes into the params field.
			// With a 7,982-character param the total equals 8,182, and the GET branch appends the
			// param instead.
			info.setUrl(url);
			info.setParams(param);
			info.setMethod("POST");
		} else {
			if (param != null) {
				// The '&' joins the fragment after the template's last field, the timestamp. A
				// fragment that starts with '&' would therefore produce an empty "&&" pair.
				info.setUrl(url + "&" + param);
				info.setMethod("GET");
			} else {
				// With a null param the URL is exactly what the template produced.
				info.setUrl(url);
				info.setMethod("GET");
			}
		}
		// The username and school id are whatever StatisticsManager holds at the moment of the
		// event, so events fired before login carry whatever it reports then.
		StatisticsManager manager = StatisticsManager.getInstance(context.getApplicationContext());
		info.setUsername(manager.getUsername());
		info.setSchoolId(manager.getSchoolId());
		
		// putExtra accepts this object only if StatisticInfo is Parcelable or Serializable, and
		// the receiving side must read it under the same "StatisticInfo" key.
		intent.putExtra("StatisticInfo", info);
		// startService hands the record off and returns, so onEvent itself performs no network I/O
		// on the calling thread.
		context.startService(intent);
	}
}
