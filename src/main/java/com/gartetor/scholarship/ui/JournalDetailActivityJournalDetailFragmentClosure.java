/*
 * Adapts the journal detail fragment to the share callbacks. The Yixin option returns false, the
 * two WeChat options call shareToWeiXin with opposite flag pairs, and the shared content comes
 * from the fragment.
 */
package com.gartetor.scholarship.ui;

import com.elnoren.share.ShareListener;
import com.elnoren.share.document.ShareBean;

class JournalDetailActivityJournalDetailFragmentClosure implements ShareListener {

    final JournalDetailActivity.JournalDetailFragment fragment;

    JournalDetailActivityJournalDetailFragmentClosure(JournalDetailActivity.JournalDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean shareByYixin() {
        return false;
    }

    @Override
    public boolean shareByWeixinFriends() {
        // This option passes (false, true); the single-friend option below passes (true, false).
        return fragment.shareToWeiXin(false, true);
    }

    @Override
    public boolean shareByWeixinFriend() {
        return fragment.shareToWeiXin(true, false);
    }

    @Override
    public ShareBean getShareBean() {
        return fragment.getTheShareBean();
    }
}
