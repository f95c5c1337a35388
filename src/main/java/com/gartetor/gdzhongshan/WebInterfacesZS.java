package com.gartetor.gdzhongshan;

public class WebInterfacesZS {

	// 启动图：{"result":1,"list":["图片地址",...]}
	public static String SPLASH = "http://m.zslib.example/apis/app/splashImages.jspx";

	// 本馆坐标：{"corps":[{"corpname":"","longitude":0,"latitude":0}]}
	public static String LIBRARY_COORDINATE = "http://m.zslib.example/apis/map/libraryCoordinate.jspx";

	// 附近的图书馆，参数：经度、纬度
	public static String NEARBY_LIBRARY = "http://m.zslib.example/apis/map/nearCorps.jspx?longitude=%s&latitude=%s";

	// 添加RSS订阅，参数：分类id、RSS地址
	public static String ADD_RSS = "http://m.zslib.example/apis/rss/addRss.jspx?cataid=%s&rssurl=%s";

	// 资源分类，参数：productId、areaId、schoolId；p_a_g_e 替换为页码
	public static String RESOURCE_CATALOG_APP_RSS = "http://m.zslib.example/api/app/resouceCatas.jspx?productId=%d&areaId=%d&schoolId=%d&clientType=android&page=p_a_g_e";

	// 频道图标等相对地址的前缀
	public static String RSS_BASE_URL = "http://m.zslib.example";

	// 馆藏快速检索（OPAC）
	public static String QUICK_SEARCH = "http://opac.zslib.example:8080/sms/opac/search/showiphoneSearch.action";

	// 摇一摇随机推荐图书
	public static String SHAKE = "http://opac.zslib.example:8080/sms/opac/search/shake.action";
}
