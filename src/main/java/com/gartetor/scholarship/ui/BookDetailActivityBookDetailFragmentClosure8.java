package com.gartetor.scholarship.ui;

import com.gartetor.scholarship.util.JsonParser;

/**
 * Background thread that visits a recommend-to-buy URL and posts the outcome to the fragment's
 * handler as message 3.
 */
class BookDetailActivityBookDetailFragmentClosure8 extends Thread {
	private final BookDetailActivity.BookDetailFragment bookDetailFragment;
	private final String url;
	BookDetailActivityBookDetailFragmentClosure8(BookDetailActivity.BookDetailFragment bookDetailFragment, String url){
		this.bookDetailFragment=bookDetailFragment;
		this.url=url;
	}

	@Override
	public void run() {
		int result = JsonParser.visitForResult(this.url);
		// Only a result of 1 counts as success; every other value posts the failure text.
		if (result == 1) {
			this.bookDetailFragment.mHandler.obtainMessage(3, "推荐购买成功").sendToTarget();
		} else {
			this.bookDetailFragment.mHandler.obtainMessage(3, "推荐购买失败").sendToTarget();
		}
	}
}
