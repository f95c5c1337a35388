package com.gartetor.scholarship.ui;

import com.elnoren.share.ShareListener;
import com.elnoren.share.document.ShareBean;

/**
 * Share callbacks for the book detail fragment: Yixin returns true without sharing, the two Weixin
 * targets call share2WeiXin with opposite flag pairs, and the share data comes from the fragment.
 */
class BookDetailActivityBookDetailFragmentClosure2 implements ShareListener {
	private final BookDetailActivity.BookDetailFragment bookDetailFragment;
	BookDetailActivityBookDetailFragmentClosure2(BookDetailActivity.BookDetailFragment bookDetailFragment){
		this.bookDetailFragment=bookDetailFragment;
	}

	@Override
	public boolean shareByYixin() {
		return true;
	}

	/**
	 * Passes false then true to share2WeiXin, the reverse of the single-friend path below.
	 */
	@Override
	public boolean shareByWeixinFriends() {
		return this.bookDetailFragment.share2WeiXin(false, true);
	}

	@Override
	public boolean shareByWeixinFriend() {
		return this.bookDetailFragment.share2WeiXin(true, false);
	}

	@Override
	public ShareBean getShareBean() {
		return this.bookDetailFragment.getTheShareBean();
	}
}
