/*
 * Global mutable flags and action names, read and set across the app. Each flag is described by
 * the Chinese comment beside it.
 */
package com.gartetor;

public class ApplicationConfig {
	//登录页启动配置
	public static String LoginAction;
	/**
	 * These action strings have no initializer. They are null until some code assigns them, and
	 * any caller that reads them before that gets null.
	 */
	public static String SelectSchoolAction;
	@Deprecated
	public static String SelectSchoolOrLogin;
	public static String loginInfoActivityAction;
	public static String notifyDataAction;
	public static String loadNextPageAction;
	public static boolean isUpdateVersion = false;// 是否自动更新版本

	public static boolean isVisibleBookStore = true;// 读书页是否显示图书商城
	public static boolean isVisibleHomeButton = false;// 是否显示主页图标按钮
	public static boolean isVisibleAbout = true;// 关于页面内容
	public static boolean isVisibleContactUsWeibo = true;// 是否显示联系我们：微博
	public static boolean isVisibleContactUsEmail = true;// 是否显示联系我们：邮箱
	public static boolean isVisibleContactUsAddress = false;// 是否显示联系我们：地址
	public static boolean isShowLibrarySearch = true;// 是否显示图书馆搜索入口
	public static boolean isVisibleSelectStyle = true;//是否显示模块选择风格
	public static boolean isShowOpenCourse = true;//是否显示公开课模块
	public static int webAppStartOrder = 1;//WebApp是排在第几的位置[1:最后，2：第一]
	public static boolean isShowTittleVideo = false; //是不是显示视频标题
	public static boolean isShowNewsNavigationActivity = false;//是否显示个性化界面
	public static boolean isShowSchoolsNearBy=true;//是否显示周边学校
	public static boolean isShowVideoSearch=false;//是否显示视频搜索
	public static boolean isUpdateVersionInGartetor = true;//SSReader SSRBOOK Update

}
