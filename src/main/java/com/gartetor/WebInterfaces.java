package com.gartetor;

import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.school.document.AreaInfo;
import com.gartetor.util.L;
import com.gartetor.util.ProductConfig;
import com.gartetor.util.StatWrapper;

public class WebInterfaces {

	/**
	 * Kept as text and appended verbatim to RSS_CHANNEL_URL during class initialization. Assigning
	 * this field directly later leaves RSS_CHANNEL_URL with the old value, so change it through
	 * resetDescriptionLength, which rewrites both.
	 */
	public static String DESCRIPLENGTH = "100";
	
	/**
	 * The school-list templates name their host literally rather than reading DOMAIN, so
	 * resetInterfaces never moves them to another area's server. The count URL differs from the
	 * list URL only by the vsAll=true flag.
	 */
	public static String URL_SCHOOLCOUNT = "http://m.mediasvc.example/apis/unit/appSchools.jspx?vsAll=true";
	
	public static String URL_SCHOOLLIST = "http://m.mediasvc.example/apis/unit/appSchools.jspx";
	
	/**
	 * Placeholders are filled by String.format. A %d slot needs an integral argument such as int,
	 * long or Integer, and a String there throws IllegalFormatConversionException. A %s slot
	 * accepts any object and prints "null" for a null argument.
	 */
	public static String URL_UPDATE_SCHOOL = "http://mc.m.mediasvc.example/apis/unit/schools4Mobile.jspx?version=%s";
	
	public static String DOMAIN = "m.mediasvc.example";
	public static String BOOK_DOMAIN = "book.m.mediasvc.example";
	public static String ENG_DOMAIN = "eng.m.mediasvc.example";
	public static String JOUR_DOMAIN = "jour.m.mediasvc.example";
	public static String NP_DOMAIN = "newspaper.m.mediasvc.example";
	public static String QW_DOMAIN = "qw.m.mediasvc.example";
	public static String WAP_DOMAIN = "mc.m.mediasvc.example";
	
	/**
	 * The host is written literally here even though the login templates beside it are built from
	 * WAP_DOMAIN, so an area switch leaves this one pointing at the default server.
	 */
	public static String LOGIN_KEY = "http://mc.m.mediasvc.example/apis/user/getLoginKey.jspx";
	/**
	 * Static initializers run in textual order, so this concatenation reads WAP_DOMAIN as assigned
	 * above and copies the host into the string. Later changes to WAP_DOMAIN reach this field only
	 * when resetInterfaces reassigns it. Example: formatting with (3, 17, "u", "p") gives
	 * ...userLogin.jspx?areaid=3&schoolid=17&userType=0&username=u&password=p. The user name and
	 * password are inserted without URL encoding.
	 */
	public static String LOGIN_URL = "http://" + WAP_DOMAIN + "/apis/user/userLogin.jspx?areaid=%d&schoolid=%d&userType=0&username=%s&password=%s";
	/**
	 * Same as LOGIN_URL apart from the trailing encPwd=1 flag, with the same argument order (area,
	 * school, user, password), so a caller can swap one template for the other without reordering
	 * its arguments.
	 */
	public static String SECURITY_LOGIN_URL = "http://" + WAP_DOMAIN + "/apis/user/userLogin.jspx?areaid=%d&schoolid=%d&userType=0&username=%s&password=%s&encPwd=1";
	public static String COMPLETE_USERINFO = "http://" + WAP_DOMAIN + "/apis/user/userPerfect.jspx?userinfo.phone=%s&userinfo.email=%s&userinfo.displayname=%s&userinfo.department=%s&regtype=2";
	/**
	 * A leading code placeholder shifts every argument one position compared with
	 * COMPLETE_USERINFO, so the five arguments must start with the verification code.
	 */
	public static String COMPLETE_USERINFO_WITH_CODE = "http://" + WAP_DOMAIN + "/apis/user/userPerfect.jspx?code=%s&userinfo.phone=%s&userinfo.email=%s&userinfo.displayname=%s&userinfo.department=%s&regtype=2";
	public static String COMPLETE_EMAIL = "http://" + WAP_DOMAIN + "/apis/user/userPerfect.jspx?userinfo.email=%s&regtype=3";
	public static String COMPLETE_PHONE_EMAIL = "http://" + WAP_DOMAIN + "/apis/user/userPerfect.jspx?code=%s&userinfo.phone=%s&userinfo.email=%s&regtype=1";
	public static String SEND_CHECK_CODE = "http://" + WAP_DOMAIN + "/apis/user/sendCheckCode.jspx?userinfo.phone=%s";
	
	public static String UPDATE_VERSION_URL = "http://mc.m.mediasvc.example/apis/other/apkInfo.jspx?apkid=%s";
	public static String UPDATE_VERSION_URL_PAD = "http://m.mediasvc.example/api/app/showVersion.jspx?type=pad";
	
	public static String URL_CHAPTER = "http://m.campushub.example/api/group/hotinfo/hotInfo.jspx?schoolid=%d&hot=book";
	public static String URL_HOTBOOK = "http://m.mediasvc.example/apis/ird/reco.jspx?channel=book&start=&end=";
	public static String URL_JOURNAL = "http://m.campushub.example/api/group/hotinfo/hotInfo.jspx?schoolid=%d&hot=jour";
	public static String URL_NEWSPAPER = "http://m.campushub.example/api/group/hotinfo/hotInfo.jspx?schoolid=%d&hot=np";
	/**
	 * Served from a separate video host, with page 1 and count 20 fixed in the string and no
	 * placeholders.
	 */
	public static String URL_VIDEO = "http://www.videohost.example/ipad/getdata.aspx?action=hot&page=1&count=20&u=&type=2";
	public static String URL_HOMENEWS = "http://m.campushub.example/api/group/phoneAreaSchoolInfo.jspx?schoolid=%d";
	/**
	 * Both search templates end at p.pageNum= with no value and no placeholder. Formatting with
	 * only the search word therefore leaves the page number empty, and it has to be concatenated
	 * after String.format.
	 */
	public static String NEWS_SEARCH_URL = "http://dx.newsfinder.example:8181/news/majax.jhtml?sw=%s&p.pageSize=10&p.pageNum=";
	public static String WEBPAGE_SEARCH_URL = "http://dx.newsfinder.example:8181/webpage/majax.jhtml?sw=%s&p.pageSize=10&p.pageNum=";

	public static String BESTLIBS_RANK_URL = "http://" + WAP_DOMAIN + "/apis/activity/superPosters.jspx?page=%d&pageSize=%d";
	public static String ADD_TO_PRAISE = "http://" + WAP_DOMAIN + "/apis/activity/addGoodPoster.jspx?posterId=%d";
	public static String BESTLIBS_MY_URL = "http://" + WAP_DOMAIN + "/apis/activity/myPosters.jspx?page=%d&pageSize=%d";
	public static String BESTLIBS_NEW_URL = "http://" + WAP_DOMAIN + "/apis/activity/newPosters.jspx?page=%d&pageSize=%d";
	public static String BESTLIBS_SEARCH_URL = "http://" + WAP_DOMAIN + "/apis/activity/searchPosters.jspx?page=%d&pageSize=%d&sw=%s";
	public static String BESTLIBS_CANUPLOAD_URL = "http://" + WAP_DOMAIN + "/apis/activity/canUpload.jspx";
	public static String BESTLIBS_CANUPLOAD_URL2 = "http://" + WAP_DOMAIN + "/apis/activity/canUpload.jspx?fileLength=%s"; //内容为图片大小
	public static String BESTLIBS_UPLOAD_URL = "http://" + WAP_DOMAIN + "/apis/activity/uploadPoster.jspx";
	public static String BESTLIBS_AWARDS_INFO = "http://" + WAP_DOMAIN + "/apis/activity/rewards.jspx";
	public static String BESTLIBS_DELETE_POSTER = "http://" + WAP_DOMAIN + "/apis/activity/delMyPoster.jspx?&id=%d";
	public static String BESTLIBS_ACTIVITY_DESCRIBE = "http://" + WAP_DOMAIN + "/apis/activity/describe.jspx";
	
	public static String BOOK_UPLOAD_URL = "http://" + WAP_DOMAIN + "/apis/custom/upload.jspx";
	public static String BOOK_UPLOAD_HISTORY_URL = "http://" + WAP_DOMAIN + "/apis/custom/uploadHistory.jspx?restype=%d&cpage=%d";
	
	
	/**
	 * The RSS templates on m.mediasvc.example and content.m.mediasvc.example use literal hosts,
	 * and resetInterfaces leaves them unchanged.
	 */
	public static String RSS_BASE_URL = "http://m.mediasvc.example";
	public static String RESOURCE_CATAGORY_URL ="http://m.mediasvc.example/api/rss/resourceCataList.jspx";
	public static String RSS_CHANNEL_LIST_URL = "http://m.mediasvc.example/api/rss/rssCataChannelList.jspx?cataid=%s&cpage=%d";
	public static String RSS_CHANNEL_LIST_NUM_URL = "http://m.mediasvc.example/api/rss/rssCataChannelList.jspx?cataid=%s&cpage=%d&pagesHelper.pageSize=%d";
	/**
	 * descripLen is fixed when this line runs, using DESCRIPLENGTH from the top of the class. The
	 * remaining placeholders are the channel uuid (%s) and the page (%d).
	 */
	public static String RSS_CHANNEL_URL = "http://content.m.mediasvc.example/rss/channel.jspx?uuid=%s&cpage=%d&pageSize=20&descripLen=" + DESCRIPLENGTH;
	public static String RSS_NEWS_DETAIL_URL = "http://content.m.mediasvc.example/rss/item.jspx?id=%s";
	public static String RSS_SHUCANG_URL = "http://www.bookarchive.example/s/index.php";
	public static String RSS_CHANNEL_NEW_COVER = "http://content.m.mediasvc.example/rss/channelNewCover.jspx?uuid=%s";
	
	//云订阅接口
	public static String RSS_CLOUD_UPDATE_SUBSCRIPTION = "http://" + WAP_DOMAIN + "/api/ird/showUserScribes.jspx";
	public static String RSS_CLOUD_ADD_SUBSCRIPTION = "http://" + WAP_DOMAIN + "/api/ird/addScribe.jspx?type=%s&cataid=%s&uuid=%s";
	public static String RSS_CLOUD_DEL_SUBSCRIPTION = "http://" + WAP_DOMAIN + "/api/ird/cancelScribe.jspx?type=%s&uuid=%s";
	
	public static String NORMAL_CLOUD_ADD_SUBSCRIPTION = "http://" + WAP_DOMAIN + "/api/ird/addScribe.jspx?type=%s&dxid=%s";
	public static String NORMAL_CLOUD_DEL_SUBSCRIPTION = "http://" + WAP_DOMAIN + "/api/ird/cancelScribe.jspx?type=%s&dxid=%s";
	
	public static String RSS_CLOUD_UPDATE_FAVORITE = "";
	
	public static String RESOURCE_NP_LIST_URL = "http://mc.m.mediasvc.example/apis/newspaper/getNpDetailList.jspx?dxid=%s&page=%d&pageSize=20&revision=%s&trimon=n";
	public static String RESOURCE_NP_ARTICLE_URL = "http://newspaper.m.mediasvc.example/views/specific/mobilejson/searchlastnpdetail.jsp?newid=%s&id=%s&unitid=4518&enc=ENC_PLACEHOLDER&json=mjson";
	/**
	 * A query-string fragment that begins with "&", not a full URL, so it only works appended to a
	 * URL that already has a query part.
	 */
	public static String RESOURCE_NP_ARTICLE_URL_UNLOGIN = "&unitid=4518&enc=ENC_PLACEHOLDER&json=mjson"; //未登录
	public static String RESOURCE_NP_URL = "http://m.mediasvc.example/api/ird/showAllNP.jspx";
	public static String RESOURCE_NP_URL_PAGE = "http://m.mediasvc.example/api/ird/showAllNP.jspx?cpage=%d&pagesHelper.pageSize=24";
	public static String RESOURCE_NP_HOT = "http://m.mediasvc.example/api/ird/showAllNP.jspx?hot=true&cpage=%d&pagesHelper.pageSize=24";
	public static String RESOURCE_NP_AREA_INFO = "http://mc.m.mediasvc.example/apis/newspaper/getAreas.jspx";
	public static String RESOURCE_NP_LOCATION = "http://mc.m.mediasvc.example/apis/newspaper/getNpsByAreaid.jspx?areaid=%s&page=%d&pageSize=24";
	public static String RSS_NP_SEARCH_URL = "http://mc.m.mediasvc.example/apis/newspaper/mnpSearch.jspx?sw=%s&page=%d";
	public static String RESOURCE_NP_RECOMMENT = "http://mc.m.mediasvc.example/apis/newspaper/getNpsRecs.jspx";
	public static String RSS_NP_PRE_URL = "http://mc.m.mediasvc.example/apis/newspaper/getNpsScs.jspx";
	
	public static String WEB_APP_LIST_URL = "http://m.mediasvc.example/apis/duxiu/extendfield.jspx?schoolid=%d";
	
	public static String RESOURCE_VIDEO_CATA_URL = "http://m.mediasvc.example/api/ird/showVideoCata.jspx";
	public static String RESOURCE_VIDEO_CONTENT_URL = "http://m.mediasvc.example/api/ird/showVideoList.jspx?cataid=%s&cpage=%d&pagesHelper.pageSize=20&type=android";
	public static String RESOURCE_VIDEO_PLAY_URL = "http://m.mediasvc.example/api/ird/showVideo.jspx?videoDxid=%s&type=android";
	
	public static String AUDIO_CATA_URL = "http://m.mediasvc.example/api/ird/showAudioCata.jspx";
	public static String AUDIO_LIST_URL = "http://m.mediasvc.example/api/ird/showAudioList.jspx?cataid=%s&cpage=%d&pagesHelper.pageSize=20";
	public static String AUDIO_PAGE_INFO_URL = "http://m.mediasvc.example/api/ird/showAudio.jspx?audioDxid=%s&pageAble=true&cpage=%d&pagesHelper.pageSize=20";
	public static String AUDIO_INFO_URL = "http://m.mediasvc.example/api/ird/showAudio.jspx?audioDxid=%s";
	public static String AUDIO_PRE_RSS =  "http://mc.m.mediasvc.example/apis/audio/audioPresetList.jspx";
	
	/**
	 * p_a_g_e contains no % sign, so String.format leaves it unchanged in the result. The format
	 * arguments go in this order: productId, areaId, schoolId (all %d), clientType, version (%s),
	 * dpi (%d).
	 */
	public static String RESOURCE_CATALOG_APP_RSS = "http://mc.m.mediasvc.example/api/app/resouceCatas.jspx?productId=%d&areaId=%d&schoolId=%d&clientType=%s&version=%s&dpi=%d&page=p_a_g_e";
	public static String BIND_APP = "http://mc.m.mediasvc.example/api/app/bindApp.jspx?productId=%d&schoolId=%d&appId=%s&username=%s";
	public static String UNBIND_APP = "http://mc.m.mediasvc.example/api/app/unBindApp.jspx?productId=%d&schoolId=%d&appId=%s&username=%s";
	/**
	 * This template fixes clientType=androidphone, while the customization variant below takes
	 * clientType as an extra %s between version and dpi. Passing the shorter argument list to the
	 * variant throws MissingFormatArgumentException.
	 */
	public static String GET_BOUND_APPS = "http://mc.m.mediasvc.example/api/app/boundApps.jspx?productId=%d&areaId=%d&" +
			"schoolId=%d&username=%s&version=%s&clientType=androidphone&dpi=%d";
	public static String GET_BOUND_APPS_COUSTOMIZATION = "http://mc.m.mediasvc.example/api/app/boundApps.jspx?productId=%d&areaId=%d&" +
			"schoolId=%d&username=%s&version=%s&clientType=%s&dpi=%d";
	public static String ELNOREN_REGIST = "http://mc.m.mediasvc.example/api/app/regist.jspx?rb.username=%s&rb.password=%s&rb.schoolid=%d&rb.productid=%d";
	/**
	 * These templates take channel and user ids plus a %d productId. The getPushAddClientUrl and
	 * getPushCancelClientUrl methods target different xin* endpoints that take a token instead.
	 */
	public static String PUSH_ADD_CLIENT = "http://" + WAP_DOMAIN + "/apis/push/addClient.jspx?bdChannelId=%s&bdUserId=%s&productId=%d&clientType=3";
	public static String PUSH_CANCEL_CLIENT = "http://" + WAP_DOMAIN + "/apis/push/cancelClient.jspx?bdChannelId=%s&bdUserId=%s&productId=%d";
	
	public static String ISBN_SEARCH_BASE_URL = "http://" + BOOK_DOMAIN + "/search?Field=4&channel=search&sw=%s&json=mjson&Sort=3&gcdomain=%s&terminal=ipad";
	
	public static String PERSONAL_CENTER_URL = "http://" + WAP_DOMAIN + "/api/opac/showOpacLink.jspx?newSign";
	public static String IPhoneBookread = "http://book1.m.campushub.example/views/specific/iphone/";
	public static String HOMEPAGE_URL = "http://m.campushub.example/";
	public static String BOOK_DOWNLOAD_URL = "http://book.m.mediasvc.example/views/specific/mobilejson/searchbookforiphone.jsp?json=mjson&dxNumber=%s&d=%s&unitid=%s&showdown=1";  //显示下载按钮，&showdown=1
	
	public static String LEARNING_PORTFOLIO = "http://" + WAP_DOMAIN + "/other/process?productId=%d";

	public static String FEEDBACK_URL = "http://mc.m.mediasvc.example/api/feed/feedback.jspx?body=%s&email=%s&phone=%s&name=%s";
	public static String LOAD_FEEDBACK_URL = "http://" + WAP_DOMAIN + "/apis/feedback/getFeeds.jspx?ssid=%s&id=%s&productId=%d";
	public static String SEND_FEEDBACK_URL = "http://" + WAP_DOMAIN + "/apis/feedback/upFeedback.jspx";
	public static String LOAD_UNREAD_FEEDBACK_COUNT_URL = "http://" + WAP_DOMAIN + "/apis/feedback/getFeeds.jspx?pageSize=-1&type=2&ssid=%s&id=%s&productId=%d";
	public static String FEEDBACK_READ_MARK = "http://" + WAP_DOMAIN + "/apis/feedback/mark.jspx?id=%s&productId=%d";
	public static String UPLOAD_AVATAR = "http://" + WAP_DOMAIN + "/apis/user/uploadHeadPic.jspx";
	
	public static String OPENCOURSE_RECOMMEND_URL = "http://mc.m.mediasvc.example/apis/video/videoRecoms.jspx?page=%d&pageSize=%d";
	public static String OPENCOURSE_CATA_URL = "http://mc.m.mediasvc.example/apis/video/videoCatas.jspx?page=%d&pageSize=%d";
	public static String OPENCOURSE_CATA_LIST_URL = "http://mc.m.mediasvc.example/apis/video/videos.jspx?cataid=%s&page=%d&pageSize=%d";
	public static String OPENCOURSE_DETAIL_URL = "http://mc.m.mediasvc.example/apis/video/videoVo.jspx?dxid=%s";
	public static String OPENCOURSE_SEARCH_URL = "http://mc.m.mediasvc.example/apis/video/searchVideos.jspx?sw=%s&page=%d&pageSize=%d";
	
	public static String MICROVIDEO_BY_DOWNLOAD = "http://mc.m.mediasvc.example/apis/microVideo/microVideosByDownload.jspx?page=%d&pageSize=%d";
	public static String MICROVIDEO_BY_SCAN = "http://mc.m.mediasvc.example/apis/microVideo/microVideosByScan.jspx?page=%d&pageSize=%d";
	public static String MICROVIDEO_BYCATA = "http://mc.m.mediasvc.example/apis/microVideo/microVideos.jspx?cataid=&page=%d&pageSize=%d";

	/**
	 * Two %s values joined by a literal comma, so any objects are accepted. A double prints in its
	 * Double.toString form.
	 */
	public static String School_location = "http://mc.m.mediasvc.example/apis/unit/schools4Locate.jspx?location=%s,%s";
	
	/**
	 * 获取消息中心模块菜单
	 */
	public static String MESSAGE_MENU=" http://mc.m.mediasvc.example/apis/message/menus.jspx";
	
	/**
	 * 获取消息中心文章列表
	 */
	public static String MESSAGE_LIST="http://mc.m.mediasvc.example/apis/message/messageList.jspx?cpage=%d&cataid=%d&clientid=%s&areaid=%d&unitid=%d&uid=%s&time=%d";
	
	/**
	 * 获取消息中心文章详情
	 */
	public static String MESSAGE_DETAIL="http://mc.m.mediasvc.example/apis/message/messageDetail.jspx?id=%d&clientid=%s&receiver=%s";
	
	/**
	 * 消息提交阅读回执
	 */
	public static String MESSAGE_RECEIPT="http://mc.m.mediasvc.example/apis/message/readReceipts.jspx?clientid=%s&receiver=%s&msgids=%s";
	
	/**
	 * 消息获取未读消息数量
	 */
	public static String MESSAGE_UNREAD_COUNT="http://mc.m.mediasvc.example/apis/message/unreadCount.jspx?clientid=%s&time=%d&cataid=%d&typeid=%d&areaid=%s&unitid=%s&uid=%s";

	/**
	 * 获取书店推荐书籍
	 */
	public static String BOOK_STORE_RECOMMENT="http://mc.m.mediasvc.example/apis/bookrack/recommendBooks.jspx";
	/**
	 * 获取书店最新书籍列表
	 */
	public static String BOOK_STORE_HOT="http://mc.m.mediasvc.example/apis/bookrack/hotBooks.jspx";
	/**
	 * 分页获取书店最新书籍列表
	 */
	public static String BOOK_STORE_HOT_MORE="http://mc.m.mediasvc.example/apis/bookrack/hotBooks.jspx?cataId=%d&page=%d";
	/**
	 * 获取书苑分类
	 */
	public static String SHU_YUAN_CATEGORY="http://mc.m.mediasvc.example/apis/bookrack/shuyuanBookCategory.jspx";
	/**
	 * 获取书库分类
	 */
	public static String SHU_KU_CATEGORY="http://mc.m.mediasvc.example/apis/bookrack/epubBookCategory.jspx";
	/**
	 * 获取书苑排行榜列表
	 */
	public static String SHU_YUAN_HOT="http://mc.m.mediasvc.example/apis/bookrack/shuyuanBookCateSearch.jspx";
	/**
	 * 获取书库排行榜列表
	 */
	public static String SHU_KU_HOT="http://mc.m.mediasvc.example/apis/bookrack/epubBookCateSearch.jspx";
	/**
	 * 分页获取书苑指定分类书籍列表
	 */
	public static String SHU_YUAN_Search_CATEGORY="http://mc.m.mediasvc.example/apis/bookrack/shuyuanBookCateSearch.jspx?category=%s&page=%d";
	/**
	 * 分页获取书库指定分类书籍列表
	 */
	public static String SHU_KU_Search_CATEGORY="http://mc.m.mediasvc.example/apis/bookrack/epubBookCateSearch.jspx?category=%s&page=%d";
	/**
	 * 分页获取书库搜索列表
	 */
	public static String SHUKU_KEY_SEARCH="http://mc.m.mediasvc.example/apis/bookrack/epubBookSearch.jspx?kw=%s&page=%d";
	/**
	 * 分页获取书苑搜索列表
	 */
	public static String SHUYUAN_KEY_SEARCH="http://mc.m.mediasvc.example/apis/bookrack/shuyuanBookSearch.jspx?kw=%s&page=%d";
	
	/**
	 * 套装书接口，传入套装seriesId，分页得到该套装下的全部书籍
	 */
	public static String SERIES_BOOK_URL="http://mc.m.mediasvc.example/apis/bookrack/seriesBooks.jspx?seriesId=%d&page=%d";


    /**
     * 	通过uuid获取item列表
     */
    public static String RSS_LIST_BY_UUID="http://mc.m.mediasvc.example/apis/rss/rssChannelItemList.jspx?uuid=%s&page=%d";

    /**
     * 通过id获取item详情
     */
    public static String RSS_DETAIL_BY_ID="http://mc.m.mediasvc.example/apis/rss/rssChannelItemInfo.jspx?id=%s";
    /**
     * 加载消息详情
     */
    public static String RSS_LOAD_MESSAGE="http://mc.m.mediasvc.example/apis/rss/rssChannelItemInfo.jspx?siteID=%s&id=%s";
    /**
     * 加载报纸消息详情
     */
    public static String NP_LOAD_MESSAGE="http://mc.m.mediasvc.example/apis/newspaper/getDetailContent.jspx?dxid=%s&id=%s&noContent=true";
	
	/**
	 * Final fields cannot be reassigned, so these keep their literal host after an area switch,
	 * and resetInterfaces does not touch them.
	 */
	public static final String INSTALLTION_INFO = "http://mc.m.mediasvc.example/apis/common/common.jspx";

	public static final String MESSAGE_CENTER_CATEGORY = "http://mc.m.mediasvc.example/apis/message/menus.jspx?unitid=%d&clientType=android";
	public static final String MESSAGE_CENTER_DELETE_ITEM = "http://mc.m.mediasvc.example/apis/message/deleteMessage.jspx?clientid=%s&receiver=%s&msgids=%s&clientType=android";
	public static final String MESSAGE_CENTER_MESSAGE_DETAIL = "http://mc.m.mediasvc.example/apis/message/messageDetail.jspx?id=%d&uid=%s&receiver=%s&clientType=android";
	/**
	 * Every id here is a %s slot, while the older MESSAGE_LIST uses %d for cataid, areaid, unitid
	 * and time, so arguments that fit one template may throw in the other. The order here is
	 * cataid, clientid, areaid, unitid, uid, time, cpage, pageSize, all %s except the two trailing
	 * %d.
	 */
	public static final String MESSAGE_CENTER_MESSAGE_LIST = "http://mc.m.mediasvc.example/apis/message/messageList.jspx?cataid=%d&clientid=%s&areaid=%s&unitid=%s&uid=%s&time=%s&cpage=%d&pageSize=%d&clientType=android";
	public static final String MESSAGE_CENTER_OPDS_INFO = "http://mc.m.mediasvc.example/apis/bookrack/epubBookDetail.jspx?dxid=%s";
	public static final String MESSAGE_CENTER_RESPONSE = "http://mc.m.mediasvc.example/apis/message/readReceipts.jspx?clientid=%s&receiver=%s&msgids=%s&clientType=android";
	public static final String MESSAGE_CENTER_UNREAD_MSG_COUNT = "http://mc.m.mediasvc.example/apis/message/unreadCount.jspx?clientid=%s&time=%s&areaid=%s&unitid=%s&uid=%s&clientType=android";

	//学术圈
	public static String SHARE_SCHOLARSHIP_NP = "http://" + NP_DOMAIN + "/views/specific/mobilejson/searchnpdetailjson.jsp?dxNumber=%s&d=%s&unitid=%s&uid=%s";
	
	
	/**
	 * 有声读物接口
	 */
	
	public static String AUDIO_SEARCH_URL = "http://m.mediasvc.example/api/ird/searchAudios.jspx?audioName=%s&cpage=%d";
	
	/**
	 * Builds the push registration URL at call time from the current WAP_DOMAIN and
	 * ProductConfig.productId, so unlike the stored templates it follows an area switch without
	 * needing resetInterfaces. A non-positive area or school id is sent as an empty value, and a
	 * null user name or exactly "guest" is sent as an empty opacCode.
	 */
	public static String getPushAddClientUrl(int areaId, int schoolId,
			String username, String token) {
		String strAreaId = "";
		// Zero and negative ids are treated as unknown and sent as an empty areaId= rather than 0
		// or -1. The "" initializer above is overwritten by both branches.
		if (areaId <= 0) {
			strAreaId = "";
		} else {
			strAreaId = String.valueOf(areaId);
		}

		String strSchoolId = "";
		if (schoolId <= 0) {
			strSchoolId = "";
		} else {
			strSchoolId = String.valueOf(schoolId);
		}

		// 游客不上报用户名
		String strUsername = "";
		// Checking null first keeps equals from being called on a null reference. The match is
		// case-sensitive, so "Guest" is reported as a real user name.
		if (username == null || username.equals("guest")) {
			strUsername = "";
		} else {
			strUsername = username;
		}

		String url = format(
				"http://%s/apis/push/xinAddClient.jspx?productId=%d&areaId=%s"
				+ "&schoolId=%s&opacCode=%s&token=%s&clientType=3", 
				WAP_DOMAIN, ProductConfig.productId, 
				strAreaId, strSchoolId, strUsername, token);
		return url;
	}

	/**
	 * Mirrors getPushAddClientUrl for the xinCancelClient endpoint with the same blanking rules,
	 * so registering and cancelling the same user send identical parameters. Change the two
	 * methods together to keep them matching.
	 */
	public static String getPushCancelClientUrl(int areaId, int schoolId,
			String username, String token) {
		String strAreaId = "";
		if (areaId <= 0) {
			strAreaId = "";
		} else {
			strAreaId = String.valueOf(areaId);
		}

		String strSchoolId = "";
		if (schoolId <= 0) {
			strSchoolId = "";
		} else {
			strSchoolId = String.valueOf(schoolId);
		}

		String strUsername = "";
		if (username == null || username.equals("guest")) {
			strUsername = "";
		} else {
			strUsername = username;
		}

		String url = format(
				"http://%s/apis/push/xinCancelClient.jspx?productId=%d&areaId=%s"
				+ "&schoolId=%s&opacCode=%s&token=%s&clientType=3",
				WAP_DOMAIN, ProductConfig.productId, 
				strAreaId, strSchoolId, strUsername, token);
		return url;
	}
	
	/**
	 * Does nothing for a null areaInfo, so every template keeps its current host. Otherwise it
	 * replaces the domains and rebuilds each domain-based template from its declaration text.
	 */
	public static void resetInterfaces(AreaInfo areaInfo) {
		if (areaInfo != null) {
			L.i(areaInfo.toString());
			
			// The domains are assigned first because the ScholarshipWebInterfaces call and every
			// rebuilt template below read these fields. If a getter returns null, concatenation
			// writes the text "null" into the host.
			WebInterfaces.DOMAIN = areaInfo.getDomain();
			WebInterfaces.BOOK_DOMAIN = areaInfo.getBookDomain();
			WebInterfaces.ENG_DOMAIN = areaInfo.getEngDomain();
			WebInterfaces.JOUR_DOMAIN = areaInfo.getJourDomain();
			WebInterfaces.NP_DOMAIN = areaInfo.getNpDomain();
			WebInterfaces.QW_DOMAIN = areaInfo.getQwDomain();
			WebInterfaces.WAP_DOMAIN = areaInfo.getWapDomain();
			
			// Passes the seven domains by position in this order, which must match the parameter
			// order of ScholarshipWebInterfaces.resetInterfaces.
			ScholarshipWebInterfaces.resetInterfaces(WebInterfaces.DOMAIN, 
					WebInterfaces.BOOK_DOMAIN, WebInterfaces.ENG_DOMAIN, 
					WebInterfaces.JOUR_DOMAIN, WebInterfaces.NP_DOMAIN, 
					WebInterfaces.QW_DOMAIN, WebInterfaces.WAP_DOMAIN);
			
			// Each reassignment repeats its declaration text with the new host. A template added
			// above with a WAP_DOMAIN or BOOK_DOMAIN prefix must also be added here, or it keeps
			// the previous host. Keeping the query strings identical keeps the callers' format
			// arguments valid.
			WebInterfaces.LOGIN_URL = "http://" + WebInterfaces.WAP_DOMAIN + "/apis/user/userLogin.jspx?areaid=%d&schoolid=%d&userType=0&username=%s&password=%s";
			WebInterfaces.SECURITY_LOGIN_URL = "http://" + WebInterfaces.WAP_DOMAIN + "/apis/user/userLogin.jspx?areaid=%d&schoolid=%d&userType=0&username=%s&password=%s&encPwd=1";
			WebInterfaces.COMPLETE_USERINFO_WITH_CODE = "http://" + WebInterfaces.WAP_DOMAIN + "/apis/user/userPerfect.jspx?code=%s&userinfo.phone=%s&userinfo.email=%s&userinfo.displayname=%s&userinfo.department=%s&regtype=2";
			WebInterfaces.COMPLETE_USERINFO = "http://" + WebInterfaces.WAP_DOMAIN + "/apis/user/userPerfect.jspx?userinfo.phone=%s&userinfo.email=%s&userinfo.displayname=%s&userinfo.department=%s&regtype=2";
			WebInterfaces.COMPLETE_EMAIL = "http://" + WebInterfaces.WAP_DOMAIN + "/apis/user/userPerfect.jspx?userinfo.email=%s&regtype=3";
			// The unqualified WAP_DOMAIN refers to the same static field as
			// WebInterfaces.WAP_DOMAIN, which was already reassigned above.
			WebInterfaces.COMPLETE_PHONE_EMAIL = "http://" + WAP_DOMAIN + "/apis/user/userPerfect.jspx?code=%s&userinfo.phone=%s&userinfo.email=%s&regtype=1";
			WebInterfaces.SEND_CHECK_CODE = "http://" + WebInterfaces.WAP_DOMAIN + "/apis/user/sendCheckCode.jspx?userinfo.phone=%s";
			WebInterfaces.PERSONAL_CENTER_URL = "http://" + WebInterfaces.WAP_DOMAIN + "/api/opac/showOpacLink.jspx?newSign";
			
			// The one template rebuilt from BOOK_DOMAIN instead of WAP_DOMAIN, so a new book host
			// comes only from areaInfo.getBookDomain().
			WebInterfaces.ISBN_SEARCH_BASE_URL = "http://" + WebInterfaces.BOOK_DOMAIN + "/search?Field=4&channel=search&sw=%s&json=mjson&Sort=3&gcdomain=%s&terminal=ipad";
			
			WebInterfaces.RSS_CLOUD_UPDATE_SUBSCRIPTION = "http://" + WebInterfaces.WAP_DOMAIN + "/api/ird/showUserScribes.jspx";
			WebInterfaces.RSS_CLOUD_ADD_SUBSCRIPTION = "http://" + WebInterfaces.WAP_DOMAIN + "/api/ird/addScribe.jspx?type=%s&cataid=%s&uuid=%s";
			WebInterfaces.RSS_CLOUD_DEL_SUBSCRIPTION = "http://" + WebInterfaces.WAP_DOMAIN + "/api/ird/cancelScribe.jspx?type=%s&uuid=%s";
			
			WebInterfaces.NORMAL_CLOUD_ADD_SUBSCRIPTION = "http://" + WebInterfaces.WAP_DOMAIN + "/api/ird/addScribe.jspx?type=%s&dxid=%s";
			WebInterfaces.NORMAL_CLOUD_DEL_SUBSCRIPTION = "http://" + WebInterfaces.WAP_DOMAIN + "/api/ird/cancelScribe.jspx?type=%s&dxid=%s";
			
			
			// The rebuilt push templates keep the same three-argument order (channel id, user id,
			// %d productId) as their declarations.
			WebInterfaces.PUSH_ADD_CLIENT = "http://" + WAP_DOMAIN + "/apis/push/addClient.jspx?bdChannelId=%s&bdUserId=%s&productId=%d&clientType=3";
			WebInterfaces.PUSH_CANCEL_CLIENT = "http://" + WAP_DOMAIN + "/apis/push/cancelClient.jspx?bdChannelId=%s&bdUserId=%s&productId=%d";
	
			WebInterfaces.BESTLIBS_MY_URL = "http://" + WAP_DOMAIN + "/apis/activity/myPosters.jspx?page=%d&pageSize=%d";
			WebInterfaces.BESTLIBS_CANUPLOAD_URL = "http://" + WAP_DOMAIN + "/apis/activity/canUpload.jspx";
			WebInterfaces.BESTLIBS_CANUPLOAD_URL2 = "http://" + WAP_DOMAIN + "/apis/activity/canUpload.jspx?fileLength=%s"; //内容为图片大小
			WebInterfaces.BESTLIBS_UPLOAD_URL = "http://" + WAP_DOMAIN + "/apis/activity/uploadPoster.jspx";
			WebInterfaces.ADD_TO_PRAISE = "http://" + WAP_DOMAIN + "/apis/activity/addGoodPoster.jspx?posterId=%d";
			WebInterfaces.BESTLIBS_DELETE_POSTER = "http://" + WAP_DOMAIN + "/apis/activity/delMyPoster.jspx?&id=%d";
			WebInterfaces.BESTLIBS_RANK_URL = "http://" + WAP_DOMAIN + "/apis/activity/superPosters.jspx?page=%d&pageSize=%d";
			WebInterfaces.BESTLIBS_NEW_URL = "http://" + WAP_DOMAIN + "/apis/activity/newPosters.jspx?page=%d&pageSize=%d";
			WebInterfaces.BESTLIBS_SEARCH_URL = "http://" + WAP_DOMAIN + "/apis/activity/searchPosters.jspx?page=%d&pageSize=%d&sw=%s";
			WebInterfaces.BESTLIBS_AWARDS_INFO = "http://" + WAP_DOMAIN + "/apis/activity/rewards.jspx";
			WebInterfaces.BESTLIBS_ACTIVITY_DESCRIBE = "http://" + WAP_DOMAIN + "/apis/activity/describe.jspx";
			
			// Rewrites a template owned by StatWrapper, so its statistics URL moves to the new WAP
			// host together with this class's templates.
			StatWrapper.ELNOREN_STATISTICS = "http://" + WAP_DOMAIN + "/tong.jsp?clientType=android&productId=%d&unitid=%d&appid=%s&funName=%s&timestamp=%s";
		
			// Rebuilt with a single %d productId slot, like its declaration.
			WebInterfaces.LEARNING_PORTFOLIO = "http://" + WAP_DOMAIN + "/other/process?productId=%d";
			
			WebInterfaces.LOAD_FEEDBACK_URL = "http://" + WAP_DOMAIN + "/apis/feedback/getFeeds.jspx?ssid=%s&id=%s&productId=%d";
			WebInterfaces.SEND_FEEDBACK_URL = "http://" + WAP_DOMAIN + "/apis/feedback/upFeedback.jspx";
			WebInterfaces.LOAD_UNREAD_FEEDBACK_COUNT_URL = "http://" + WAP_DOMAIN + "/apis/feedback/getFeeds.jspx?pageSize=-1&type=2&ssid=%s&id=%s&productId=%d";
			WebInterfaces.FEEDBACK_READ_MARK = "http://" + WAP_DOMAIN + "/apis/feedback/mark.jspx?id=%s&productId=%d";
			WebInterfaces.UPLOAD_AVATAR = "http://" + WAP_DOMAIN + "/apis/user/uploadHeadPic.jspx";
			
			WebInterfaces.BOOK_UPLOAD_URL="http://" + WAP_DOMAIN + "/apis/custom/upload.jspx";
			WebInterfaces.BOOK_UPLOAD_HISTORY_URL="http://" + WAP_DOMAIN + "/apis/custom/uploadHistory.jspx?restype=%d&cpage=%d";
			
			SHARE_SCHOLARSHIP_NP = "http://" + NP_DOMAIN + "/views/specific/mobilejson/searchnpdetailjson.jsp?dxNumber=%s&d=%s";
			
		}
	}
	
	/**
	 * Appends the given text to the channel URL verbatim, without validation. For example, "200"
	 * gives ...pageSize=20&descripLen=200, and null gives descripLen=null. Updating both fields
	 * together keeps DESCRIPLENGTH and RSS_CHANNEL_URL in agreement.
	 */
	public static void resetDescriptionLength(String descriptionLength) {
		WebInterfaces.DESCRIPLENGTH = descriptionLength;
		WebInterfaces.RSS_CHANNEL_URL = "http://content.m.mediasvc.example/rss/channel.jspx?uuid=%s&cpage=%d&pageSize=20&descripLen=" + DESCRIPLENGTH;
	}
	
	/**
	 * A varargs pass-through to String.format, which formats numbers using the JVM's default
	 * locale.
	 */
	private static String format(String format, Object ... args){
		return String.format(format, args);
	}

}
