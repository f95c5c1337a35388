/*
 * Mutable static switches read by the scholarship screens; for example, BookDetailActivity hides
 * its favorite button unless isAddResourceToFavorite is true.
 */
package com.gartetor.scholarship;

/**
 * resourceChannelCount is computed once, when the class initializes, so replacing
 * resourceChannelIndex later leaves the count unchanged unless it is set as well.
 */
public class ScholarshipConfig {

	/**
	 * 资源频道：图书、章节、期刊、报纸、视频、论文（取值即在导航条上的位置）
	 */
	public static int[] resourceChannelItem = { 0, 1, 2, 3, 4, 5 };

	/**
	 * 导航条上依次显示的频道
	 */
	public static int[] resourceChannelIndex = { 0, 1, 2, 3, 4, 5 };

	/**
	 * 导航条上的频道数
	 */
	public static int resourceChannelCount = resourceChannelIndex.length;

	/**
	 * 搜索结果页是否显示筛选按钮
	 */
	public static boolean hasFilter = true;

	/**
	 * 资源详情页是否允许收藏
	 */
	public static boolean isAddResourceToFavorite = false;

	/**
	 * 打开带标题的网页时是否用 action 启动（titledWebviewerAction）
	 */
	public static boolean isUseAction4TitledWebviewer = false;

	/**
	 * Action string used when isUseAction4TitledWebviewer is true; it is empty by default.
	 */
	public static String titledWebviewerAction = "";
}
