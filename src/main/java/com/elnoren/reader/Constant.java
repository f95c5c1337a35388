package com.elnoren.reader;

/**
 * 阅读器全局常量
 */
public class Constant {

	/** 书架封面的宽高(像素)，启动时由资源中的 grid_item_width/grid_item_height 设置 */
	public static int COVER_WIDTH;
	public static int COVER_HEIGHT;
}
