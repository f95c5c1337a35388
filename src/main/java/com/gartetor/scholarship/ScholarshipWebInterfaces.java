/*
 * Holds the request URL templates the client uses to reach the catalog, search, video, portal and
 * document-delivery services. Most templates are built as static strings from a set of host-name
 * fields. Many have String.format placeholders, and many end in an open parameter such as Pages=
 * that the caller fills in. resetInterfaces lets those host fields be replaced at run time and
 * then rebuilds each template that depends on them. Code that reads a template must therefore read
 * it after any reset.
 */
package com.gartetor.scholarship;

public class ScholarshipWebInterfaces {
		
	/**
	 * Fixed integer identifiers kept apart from the URL strings. Because they are final,
	 * resetInterfaces cannot change them.
	 */
	public final static int BOOK_CLASSIFY_ID = 1;
	public final static int JOURNAL_CLASSIFY_ID = 12;
	public final static int NEWSPAPER_CLASSIFY_ID = 24;
	// 图书热搜接口
	public final static String URL_HOT_BOOK = "http://m.catalog.example/apis/ird/reco.jspx?channel=book&start=&end=";
	/**
	 * Unlike URL_HOT_BOOK, this takes the range as two %d arguments, so
	 * String.format(URL_HOT_BOOK_2, 0, 9) gives start=0&end=9.
	 */
	public final static String URL_HOT_BOOK_2 = "http://m.catalog.example/apis/ird/reco.jspx?channel=book&start=%d&end=%d";
	// domain
	public static String DOMAIN = "m.catalog.example";
	public static String BOOK_DOMAIN = "book.m.catalog.example";
	public static String ENG_DOMAIN = "eng.m.catalog.example";
	public static String JOUR_DOMAIN = "jour.m.catalog.example";
	public static String NP_DOMAIN = "newspaper.m.catalog.example";
	public static String QW_DOMAIN = "qw.m.catalog.example";
	public static String WAP_DOMAIN = "mc.m.catalog.example";
	
	/**
	 * A shared path segment that resetInterfaces never reassigns. It is joined after the host in
	 * many templates.
	 */
	public static String MOBILE_JSON_PATH = "/views/specific/mobilejson";
	//搜索新闻
	public static String NEWS_SEARCH_URL = "http://dx.search.example:8181/news/majax.jhtml?sw=%s&p.pageSize=10&p.pageNum=";
	//搜索网页
	public static String WEBPAGE_SEARCH_URL = "http://dx.search.example:8181/webpage/majax.jhtml?sw=%s&p.pageSize=10&p.pageNum=";
	
	// 应用下载页面
	public static String SUPERLIB_DOWNLOAD_URL = "http://static.apk.hiapk.com/html/2012/11/1006655.html";	
	
	//搜索历史
	public static String SEARCH_HISTORY_URL = "http://" + WAP_DOMAIN + "/api/hisfav/search/addSearch.jspx?searchDomain=%s&classifyId=%d&userName=&formula=%%28%%E6%%89%%80%%E6%%9C%%89%%E5%%AD%%97%%E6%%AE%%B5%%3D%s%%29&sw=%s&ec=gbk&searchNum=";

	// 图书接口
	public static String BOOK_URL_DOMAIN = BOOK_DOMAIN;
	/**
	 * These mirror the host fields by value at the moment of assignment. Later changes to
	 * BOOK_DOMAIN and the others reach these fields only through resetInterfaces.
	 */
	public static String JOURNAL_URL_DOMAIN = JOUR_DOMAIN;
	public static String NEWSPAPER_URL_DOMAIN = NP_DOMAIN;
	/**
	 * Ends in Pages= so the caller appends the page number. PER_PAGE_SIZE can then be added after
	 * it to set the page size to 24.
	 */
	public static String BOOK_SEARCH_REQUEST_URL_SORT = "http://" + BOOK_DOMAIN + "/jsonsearch.jsp?sw=%s&channel=search&searchtype=1&Sort=3&Pages=";
	public static String PER_PAGE_SIZE = "&jpagesize=24";
	public static String URL_BOOK_CATE = "http://" + BOOK_DOMAIN + MOBILE_JSON_PATH + "/bookclassifybyjson.jsp";
	/**
	 * Takes a classification id as %s and a page as %d. The _2 variant adds a third %d for the
	 * page size. Passing a String where %d expects a number makes String.format throw
	 * IllegalFormatConversionException.
	 */
	public static String URL_BOOK_CATE_DETAIL = "http://" + BOOK_DOMAIN + "/search?channel=search&json=mjson&fenleiID=%s&Pages=%d";
	public static String URL_BOOK_CATE_DETAIL_2 = "http://" + BOOK_DOMAIN + "/search?channel=search&json=mjson&fenleiID=%s&Pages=%d&jpagesize=%d";

	/**
	 * Although it searches journals, this template is built on BOOK_DOMAIN, and resetInterfaces
	 * rebuilds it the same way.
	 */
	@Deprecated
	public static String JOURNAL_SEARCH_REQUEST_URL_SORT_BY_TIME = "http://" + BOOK_DOMAIN + "/jsonsearch.jsp?sw=%s&channel=searchJour&Sort=1&Pages=";  // 期刊接口
	// 期刊热搜接口
	public static String URL_HOT_JOURNAL = "http://m.portal.example/api/group/hotinfo/hotInfo.jspx?schoolid=%d&hot=jour";
	/**
	 * The journal templates use JOUR_DOMAIN for Chinese titles and ENG_DOMAIN for foreign titles.
	 * Each _FOREIGN or FOREIGN_ pair takes the same arguments, apart from the year parameter name
	 * in the YEAR_QI_INFOR pair.
	 */
	public static String JOURNAL_INFO_REQUEST_URL = "http://" + JOUR_DOMAIN + MOBILE_JSON_PATH + "/searJourInfobydxid.jsp?dxNumber=%s";
	public static String JOURNAL_DETAIL_FOREIGN = "http://" + ENG_DOMAIN + MOBILE_JSON_PATH + "/searchFJourDetailInfo.jsp?dxNumber=%s&d=%s";
	public static String JOURNAL_DETAIL_CHINESE = "http://" + JOUR_DOMAIN + MOBILE_JSON_PATH + "/searchjourdetailbyjson.jsp?dxNumber=%s&d=%s";
	public static String URL_JOURNAL_CATE = "http://" + JOUR_DOMAIN + MOBILE_JSON_PATH + "/jourclassifybyjson.jsp";
	/**
	 * Both category-detail templates point at ENG_DOMAIN and differ only in choren, which is 0
	 * here and 1 in the _FOREIGN variant. Both take a category as %s and a page as %d.
	 */
	public static String URL_JOURNAL_CATE_DETAIL = "http://" + ENG_DOMAIN + "/magguide?go=magsearch&isort=0&f=%s&json=mjson&pages=%d&choren=0";
	public static String URL_JOURNAL_CATE_DETAIL_FOREIGN = "http://" + ENG_DOMAIN + "/magguide?go=magsearch&isort=0&f=%s&json=mjson&pages=%d&choren=1";
	public static String URL_JOURNAL_INFO = "http://" + JOUR_DOMAIN + MOBILE_JSON_PATH + "/searchJourInfobyjson.jsp?showinfo=true&magid=%s&Pages=%d&unitid=%d";
	public static String URL_JOURNAL_INFO_FOREIGN = "http://" + ENG_DOMAIN + MOBILE_JSON_PATH + "/searchLatestFJourByJourid.jsp?magid=%s&Pages=%d";
	public static String URL_JOURNAL_YEAR = "http://" + JOUR_DOMAIN + MOBILE_JSON_PATH + "/searchJourInfobyjson.jsp?magid=%s";
	public static String URL_JOURNAL_YEAR_FOREIGN = "http://" + ENG_DOMAIN + "/views/specific/mobilejson/searchFMagYearByJson.jsp?magid=%s";
	public static String URL_JOURNAL_QIHAO = "http://" + JOUR_DOMAIN + MOBILE_JSON_PATH + "/searchJourInfobyjson.jsp?magid=%s&year=%s";
	public static String URL_JOURNAL_QIHAO_FOREIGN = "http://" + ENG_DOMAIN + MOBILE_JSON_PATH + "/searchFMagYearByJson.jsp?magid=%s&year=%s";
	/**
	 * Takes journal id, year and issue as three %s values, and leaves Pages= open for the caller.
	 */
	public static String URL_JOURNAL_YEAR_QI_INFOR = "http://" + JOUR_DOMAIN + "/searchJour?channel=searchJour&json=mjson&jourid=%s&year=%s&qihao=%s&Pages=";
	public static String URL_JOURNAL_FOREIGN_YEAR_QI_INFOR = "http://" + ENG_DOMAIN + "/searchFJour?channel=searchFJour&json=mjson&jourid=%s&sectyear=%s&qihao=%s&Pages=";
	/**
	 * Needs five arguments in order: sw and allsw as strings, Field and isort as ints, and bCon as
	 * a string. The page number is appended after Pages=.
	 */
	public static String URL_SEARCH_NEWSPAPER = "http://" + NP_DOMAIN + "/searchNP?sw=%s&allsw=%s&Field=%d&isort=%d&channel=searchNP&json=mjson&ecode=gbk&bCon=%s&Pages=";
	/**
	 * The hot-list templates use a fixed portal host and take a school id as %d. Rebuilding them
	 * in resetInterfaces gives the same value each time.
	 */
	public static String URL_HOT_NEWSPAPER = "http://m.portal.example/api/group/hotinfo/hotInfo.jspx?schoolid=%d&hot=np";
	public static String URL_NEWSPAPER_CATE = "http://" + NP_DOMAIN + MOBILE_JSON_PATH + "/searchNPInfobyjson.jsp?tag=npclassify&page=%d&jpagesize=20";
	public static String URL_NEWSPAPER_INFO = "http://" + NP_DOMAIN + MOBILE_JSON_PATH + "/searchNPInfobyjson.jsp?showinfo=true&npid=%s&page=%d";
	public static String NP_DATE_BASE_URL = "http://" + NP_DOMAIN + MOBILE_JSON_PATH + "/searchNpDatebyjson.jsp?npid=%s";
	/**
	 * The date is written as %d.%02d.%02d, so single-digit month and day values are zero-padded.
	 * For example, 3 formats as "03" and 12 stays "12".
	 */
	public static String NP_DATA_LIST_URL = "http://" + NP_DOMAIN + "/searchNP?channel=searchNP&json=mjson&np_id=%s&date=%d.%02d.%02d&Pages=";
	/**
	 * Ends in Page= for the page number. CHAPTER_PER_PAGE_SIZE can be appended to ask for 50
	 * results per page.
	 */
	public static String URL_SEARCH_CHAPTER = "http://" + QW_DOMAIN + "/json?channel=goqw.jsp&sw=%s&xc=json&Page=";
	public static String CHAPTER_PER_PAGE_SIZE = "&ps=50";
	/**
	 * The video templates use a fixed host that no domain field controls, so resetInterfaces
	 * leaves them as they are.
	 */
	public static String URL_SEARCH_VIDEO = "http://www.video.example/ipad/getdata.aspx?action=searchtopic&kw=%s";
	public static String URL_VIDEO_CATE = "http://www.video.example/ipad/getdata.aspx?action=cate&u=&type=1";
	public static String URL_VIDEO_CATE_DETAIL = "http://www.video.example/ipad/getdata.aspx?action=searchtopic&cate=%s&count=10";
	public static String URL_HOST_VIDEO = "http://www.video.example/ipad/getdata.aspx?action=hot&page=1&count=%d&u=&type=2";
	public static String URL_SEARCH_THESIS = "http://" + BOOK_DOMAIN + "/jsonsearch.jsp?sw=%s&channel=searchThesis&Pages=";
	/**
	 * The PROTOCOL_ values are fixed strings that resetInterfaces does not touch. The ones ending
	 * in readurl=, downurl= or url= expect the caller to append a value.
	 */
	public static String PROTOCOL_LOCAL_BOOK_URL = "http://m.portal.example/mobilelibraryactions?action=local_book_shelf";
	/**
	 * Holds only a path and query, with no scheme or host.
	 */
	public static String PROTOCOL_LOG_OUT_URL = "logout.jspx?backurl=/component/blank.jsp";
	public static String PROTOCOL_BROWSE_HISTORY_URL = "http://m.portal.example/mobilelibraryactions?action=browse_history";
	public static String PROTOCOL_SEARCH_HISTORY_URL = "http://m.portal.example/mobilelibraryactions?action=search_history";	
	
	public static String PROTOCOL_READ_URL="http://m.portal.example/mobilelibraryactions?action=read";
	public static String PROTOCOL_READ_ABSTRACT_URL="http://m.portal.example/mobilelibraryactions?action=read_abstract&param";	
	public static String PROTOCOL_READ_ABSTRACT_EPUB_URL="http://m.portal.example/mobilelibraryactions?action=read_abstract&url=";
	public static String PROTOCOL_DOWNLOAD_URL="http://m.portal.example/mobilelibraryactions?action=download";
	public static String PROTOCOL_PIC_READ_FLAG="shownv=false";
	public static String PROTOCOL_BOOK_READ_URL="http://m.portal.example/mobilelibraryactions?action=read&readurl=";
	public static String PROTOCOL_DOCUMENT_TRANSMIT_URL="http://m.portal.example/mobilelibraryactions?action=document_transmit";
	public static String PROTOCOL_BOOK_DOWNLOAD_URL="http://m.portal.example/mobilelibraryactions?action=download&downurl=";
	
	
	/**
	 * Ends in "?" so the caller appends the whole query string. BOOK_COLLECTED_URL is built the
	 * same way.
	 */
	public static String BOOK_DETAIL_URL= "http://" + BOOK_DOMAIN + MOBILE_JSON_PATH + "/searchbookforiphone.jsp?";
	public static String BOOK_DETAIL_URL_FOREIGN = "http://" + ENG_DOMAIN + MOBILE_JSON_PATH + "/FBookDetailbyjson.jsp?dxNumber=%s&d=%s&channel=book&json=mjson";
	public static String BOOK_DOCUMENT_TRANSMIT_REQUEST_URL = "http://www.docdelivery.example/booksubmit.do?";
	public static String JOURNAL_DOCUMENT_TRANSMIT_REQUEST_URL = "http://www.docdelivery.example/magsubmit.do?"; 
	public static String BOOK_REVIEW_URL = "http://" + WAP_DOMAIN + "/api/note/comment/addCommentAPI.jspx?dxid=%s&title=%s&bookname=%s&detail=%s";
	public static String BOOK_COLLECTED_URL = "http://" + BOOK_DOMAIN + MOBILE_JSON_PATH + "/searchothergc.jsp?";
	/**
	 * A fragment appended to another URL. It takes the start page and end page as %s and the last
	 * value as %d.
	 */
	public static String pagesParam = "&stpage=%s&etpage=%s&fbf.mulutag=%d";
	/**
	 * Takes the ISBN search word and the gcdomain value, both as %s.
	 */
	public static String ISBN_SEARCH_BASE_URL = "http://" + BOOK_DOMAIN + "/search?Field=4&channel=search&sw=%s&json=mjson&Sort=3&gcdomain=%s&terminal=ipad";
	public static String PERSONAL_CENTER_URL =  "http://" + WAP_DOMAIN + "/api/opac/showOpacLink.jspx?newSign";

	// URLs for searching books both in Chinese and foreign languages at same
	// time
	public static String URL_SEARCH_BOOK_CHINESE = "http://" + BOOK_DOMAIN + "/search?channel=search&json=mjson&searchtype=1";
	public static String URL_SEARCH_BOOK_FOREIGN = "http://" + ENG_DOMAIN + "/searchFBook?channel=searchFBook&json=mjson";

	// URLs for searching journals both in Chinese and foreign languages at same
	// time
	public static String URL_SEARCH_JOURNAL_CHINESE = "http://" + JOUR_DOMAIN + "/searchJour?channel=searchJour&json=mjson&searchtype=0&unitid=%d";
	/**
	 * The Chinese book search has no placeholders, so parameters are appended by the caller. The
	 * Chinese journal search takes a unitid as %d. The foreign variants take neither and point at
	 * ENG_DOMAIN.
	 */
	public static String URL_SEARCH_JOURNAL_FOREIGN = "http://" + ENG_DOMAIN + "/searchFJour?channel=searchFJour&json=mjson";

	/**
	 * Takes dxNumber, unitid and enc, all as %s, so a numeric unitid must be passed as a String or
	 * formatted first.
	 */
	public static String BOOK_DOWNLOAD_URL = "http://" + BOOK_DOMAIN + MOBILE_JSON_PATH + "/searchbookforiphone.jsp?json=mjson&dxNumber=%s&unitid=%s&enc=%s&showdown=1";
	public static String FEEDBACK_URL = "http://" + WAP_DOMAIN + "/api/feed/feedback.jspx?body=%s&email=%s&phone=%s&name=%s";

	public static void resetInterfaces(String domain, String bookDomain, String engDomain, String jourDomain, String npDomain,
			String qwDomain, String wapDomain) {
		// The host fields must be assigned before the templates below, because each template
		// expression reads the field at the moment it is evaluated. Reversing the order would
		// rebuild the templates with the old hosts.
		DOMAIN = domain;
		BOOK_DOMAIN = bookDomain;
		ENG_DOMAIN = engDomain;
		JOUR_DOMAIN = jourDomain;
		NP_DOMAIN = npDomain;
		QW_DOMAIN = qwDomain;
		WAP_DOMAIN = wapDomain;

		// In this template %% is the format escape for a literal percent sign. After
		// String.format, %%28 becomes %28 while %s takes an argument. The arguments in order are
		// searchDomain as %s, classifyId as %d, the formula value as %s and sw as %s. searchNum=
		// is left open.
		SEARCH_HISTORY_URL = "http://" + WAP_DOMAIN + "/api/hisfav/search/addSearch.jspx?searchDomain=%s&classifyId=%d&userName=&formula=%%28%%E6%%89%%80%%E6%%9C%%89%%E5%%AD%%97%%E6%%AE%%B5%%3D%s%%29&sw=%s&ec=gbk&searchNum=";
		// These copies must be refreshed here as well. Otherwise they would keep the hosts from
		// the previous configuration.
		BOOK_URL_DOMAIN = BOOK_DOMAIN;
		JOURNAL_URL_DOMAIN = JOUR_DOMAIN;
		NEWSPAPER_URL_DOMAIN = NP_DOMAIN;

		BOOK_SEARCH_REQUEST_URL_SORT = "http://" + BOOK_DOMAIN + "/jsonsearch.jsp?sw=%s&channel=search&searchtype=1&Sort=3&Pages=";

		BOOK_DETAIL_URL = "http://" + BOOK_DOMAIN + MOBILE_JSON_PATH + "/searchbookforiphone.jsp?";
		BOOK_DETAIL_URL_FOREIGN = "http://" + ENG_DOMAIN + MOBILE_JSON_PATH + "/FBookDetailbyjson.jsp?dxNumber=%s&d=%s&channel=book&json=mjson";
		URL_BOOK_CATE = "http://" + BOOK_DOMAIN + MOBILE_JSON_PATH + "/bookclassifybyjson.jsp";
		URL_BOOK_CATE_DETAIL = "http://" + BOOK_DOMAIN + "/search?channel=search&json=mjson&fenleiID=%s&Pages=%d";
		URL_BOOK_CATE_DETAIL_2 = "http://" + BOOK_DOMAIN + "/search?channel=search&json=mjson&fenleiID=%s&Pages=%d&jpagesize=%d";

		JOURNAL_SEARCH_REQUEST_URL_SORT_BY_TIME = "http://" + BOOK_DOMAIN + "/jsonsearch.jsp?sw=%s&channel=searchJour&Sort=1&Pages=";
		// 期刊热搜接口
		URL_HOT_JOURNAL = "http://m.portal.example/api/group/hotinfo/hotInfo.jspx?schoolid=%d&hot=jour";

		// The journal block below repeats the field initializers, so each rebuilt template keeps
		// the same placeholders and argument order as at class load.
		JOURNAL_INFO_REQUEST_URL = "http://" + JOUR_DOMAIN + MOBILE_JSON_PATH + "/searJourInfobydxid.jsp?dxNumber=%s";
		JOURNAL_DETAIL_FOREIGN = "http://" + ENG_DOMAIN + MOBILE_JSON_PATH + "/searchFJourDetailInfo.jsp?dxNumber=%s&d=%s";
		JOURNAL_DETAIL_CHINESE = "http://" + JOUR_DOMAIN + MOBILE_JSON_PATH + "/searchjourdetailbyjson.jsp?dxNumber=%s&d=%s";
		URL_JOURNAL_CATE = "http://" + JOUR_DOMAIN + MOBILE_JSON_PATH + "/jourclassifybyjson.jsp";
		URL_JOURNAL_CATE_DETAIL = "http://" + ENG_DOMAIN + "/magguide?go=magsearch&isort=0&f=%s&json=mjson&pages=%d&choren=0";
		URL_JOURNAL_CATE_DETAIL_FOREIGN = "http://" + ENG_DOMAIN + "/magguide?go=magsearch&isort=0&f=%s&json=mjson&pages=%d&choren=1";
		URL_JOURNAL_INFO = "http://" + JOUR_DOMAIN + MOBILE_JSON_PATH + "/searchJourInfobyjson.jsp?showinfo=true&magid=%s&Pages=%d&unitid=%d";
		URL_JOURNAL_INFO_FOREIGN = "http://" + ENG_DOMAIN + MOBILE_JSON_PATH + "/searchLatestFJourByJourid.jsp?magid=%s&Pages=%d";
		URL_JOURNAL_YEAR = "http://" + JOUR_DOMAIN + MOBILE_JSON_PATH + "/searchJourInfobyjson.jsp?magid=%s";
		URL_JOURNAL_YEAR = "http://" + JOUR_DOMAIN + MOBILE_JSON_PATH + "/searchJourInfobyjson.jsp?magid=%s";
		URL_JOURNAL_YEAR_FOREIGN = "http://" + ENG_DOMAIN + "/views/specific/mobilejson/searchFMagYearByJson.jsp?magid=%s";
		URL_JOURNAL_QIHAO = "http://" + JOUR_DOMAIN + MOBILE_JSON_PATH + "/searchJourInfobyjson.jsp?magid=%s&year=%s";
		URL_JOURNAL_QIHAO_FOREIGN = "http://" + ENG_DOMAIN + MOBILE_JSON_PATH + "/searchFMagYearByJson.jsp?magid=%s&year=%s";
		URL_JOURNAL_YEAR_QI_INFOR = "http://" + JOUR_DOMAIN + "/searchJour?channel=searchJour&json=mjson&jourid=%s&year=%s&qihao=%s&Pages=";
		URL_JOURNAL_FOREIGN_YEAR_QI_INFOR = "http://" + ENG_DOMAIN + "/searchFJour?channel=searchFJour&json=mjson&jourid=%s&sectyear=%s&qihao=%s&Pages=";

		// Rebuilt with the same five-argument placeholder order as the initializer, so existing
		// callers need no change after a reset.
		URL_SEARCH_NEWSPAPER = "http://" + NP_DOMAIN + "/searchNP?sw=%s&allsw=%s&Field=%d&isort=%d&channel=searchNP&json=mjson&ecode=gbk&bCon=%s&Pages=";
		// 报纸热搜接口
		URL_HOT_NEWSPAPER = "http://m.portal.example/api/group/hotinfo/hotInfo.jspx?schoolid=%d&hot=np";

		URL_NEWSPAPER_CATE = "http://" + NP_DOMAIN + MOBILE_JSON_PATH + "/searchNPInfobyjson.jsp?tag=npclassify&page=%d&jpagesize=20";
		URL_NEWSPAPER_INFO = "http://" + NP_DOMAIN + MOBILE_JSON_PATH + "/searchNPInfobyjson.jsp?showinfo=true&npid=%s&page=%d";
		NP_DATE_BASE_URL = "http://" + NP_DOMAIN + MOBILE_JSON_PATH + "/searchNpDatebyjson.jsp?npid=%s";
		NP_DATA_LIST_URL = "http://" + NP_DOMAIN + "/searchNP?channel=searchNP&json=mjson&np_id=%s&date=%d.%02d.%02d&Pages=";
		URL_SEARCH_CHAPTER = "http://" + QW_DOMAIN + "/json?channel=goqw.jsp&sw=%s&xc=json&Page=";
		URL_SEARCH_THESIS = "http://" + BOOK_DOMAIN + "/jsonsearch.jsp?sw=%s&channel=searchThesis&Pages=";
		BOOK_REVIEW_URL = "http://" + WAP_DOMAIN + "/api/note/comment/addCommentAPI.jspx?dxid=%s&title=%s&bookname=%s&detail=%s";
		BOOK_COLLECTED_URL = "http://" + BOOK_DOMAIN + MOBILE_JSON_PATH + "/searchothergc.jsp?";
		PERSONAL_CENTER_URL = "http://" + WAP_DOMAIN + "/api/opac/showOpacLink.jspx?newSign";
		// Each template rebuilt here must match its declaration exactly except for the host. When
		// a template's text changes, both places need updating, or the value will differ before
		// and after a reset.
		ISBN_SEARCH_BASE_URL = "http://" + BOOK_DOMAIN + "/search?Field=4&channel=search&sw=%s&json=mjson&Sort=3&gcdomain=%s&terminal=ipad";

		// URLs for searching books both in Chinese and foreign languages at
		// same time
		URL_SEARCH_BOOK_CHINESE = "http://" + BOOK_DOMAIN + "/search?channel=search&json=mjson&searchtype=1";
		// Only the host changes on reset. The Chinese and foreign search pairs still split between
		// BOOK_DOMAIN or JOUR_DOMAIN and ENG_DOMAIN.
		URL_SEARCH_BOOK_FOREIGN = "http://" + ENG_DOMAIN + "/searchFBook?channel=searchFBook&json=mjson";

		// URLs for searching journals both in Chinese and foreign languages at
		// same time
		URL_SEARCH_JOURNAL_CHINESE = "http://" + JOUR_DOMAIN + "/searchJour?channel=searchJour&json=mjson&searchtype=0&unitid=%d";
		URL_SEARCH_JOURNAL_FOREIGN = "http://" + ENG_DOMAIN + "/searchFJour?channel=searchFJour&json=mjson";

		// The download and feedback templates follow the same rule: their hosts come from
		// BOOK_DOMAIN and WAP_DOMAIN as passed to this call.
		BOOK_DOWNLOAD_URL = "http://" + BOOK_DOMAIN + MOBILE_JSON_PATH + "/searchbookforiphone.jsp?json=mjson&dxNumber=%s&unitid=%s&enc=%s&showdown=1";
		FEEDBACK_URL = "http://" + WAP_DOMAIN + "/api/feed/feedback.jspx?body=%s&email=%s&phone=%s&name=%s";

	}
}
