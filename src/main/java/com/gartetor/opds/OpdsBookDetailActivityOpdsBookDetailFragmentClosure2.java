/*
 * Share listener for the detail fragment: some channels return true at once, others pass to the
 * fragment's share2WeiXin, and the shared content comes from the fragment's share bean.
 */
package com.gartetor.opds;

import com.elnoren.share.ShareListener;
import com.elnoren.share.document.ShareBean;

class OpdsBookDetailActivityOpdsBookDetailFragmentClosure2 implements
		ShareListener {

	final OpdsBookDetailActivity.OpdsBookDetailFragment fragment;

	OpdsBookDetailActivityOpdsBookDetailFragmentClosure2(
			OpdsBookDetailActivity.OpdsBookDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean shareByYixin() {
		// Returns true without doing any work for this channel.
		return true;
	}

	@Override
	public boolean shareByWeixinFriends() {
		// The two boolean flags are swapped between the friends and friend channels; share2WeiXin
		// gives them their meaning.
		return fragment.share2WeiXin(false, true);
	}

	@Override
	public boolean shareByWeixinFriend() {
		return fragment.share2WeiXin(true, false);
	}

	@Override
	public ShareBean getShareBean() {
		return fragment.getTheShareBean(false);
	}
}
