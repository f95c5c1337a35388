package com.gartetor.gdzhongshan.abs;

/**
 * 回退键用户事件接口
 */
public interface OnBackPressedInterface {

	/**
	 * 返回键事件监听
	 * 
	 * @return true，用户已完成处理，false，用户没有处理
	 */
	boolean onBackPressed();

}
