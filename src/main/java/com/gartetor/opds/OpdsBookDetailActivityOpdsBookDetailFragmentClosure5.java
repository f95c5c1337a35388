/*
 * Task listener whose result is the book's download URL: it sets the book's ssnum from the URL's
 * MD5, picks the book type from the URL's extension, then lets the fragment refresh its buttons.
 */
package com.gartetor.opds;

import com.elnoren.other.document.Book;
import com.elnoren.util.Md5Util;
import com.gartetor.task.AsyncTaskListenerImpl;

class OpdsBookDetailActivityOpdsBookDetailFragmentClosure5 extends
		AsyncTaskListenerImpl {

	final OpdsBookDetailActivity.OpdsBookDetailFragment fragment;

	OpdsBookDetailActivityOpdsBookDetailFragmentClosure5(
			OpdsBookDetailActivity.OpdsBookDetailFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onPostExecute(Object result) {
		String downUrl = (String) result;
		String ext = null;
		// 生成图书的ssid
		fragment.bookInfo.setSsnum(Md5Util.strToMd5(downUrl));

		if (downUrl != null) {
			// The extension keeps its dot and runs from the last dot to the end, so "a/b.epub"
			// gives ".epub"; a URL with no dot leaves bookType unchanged.
			int lastDot = downUrl.lastIndexOf('.');
			if (lastDot > -1) {
				ext = downUrl.substring(lastDot);
			}
		}
		if(ext != null){
			fragment.bookType = Book.getBookType(ext);
		}
		// 已取得下载地址，更新按钮状态
		fragment.setButtonEnable();
	}
}
