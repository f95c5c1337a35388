package com.elnoren.share;

import com.elnoren.share.document.ShareBean;

/**
 * SharePopupWindow 的回调。shareByXxx 返回 true 表示已由调用方处理，
 * 返回 false 时由 SharePopupWindow 用 getShareBean() 的内容自行分享。
 */
public interface ShareListener {

	boolean shareByWeixinFriend();

	boolean shareByWeixinFriends();

	boolean shareByYixin();

	ShareBean getShareBean();
}
