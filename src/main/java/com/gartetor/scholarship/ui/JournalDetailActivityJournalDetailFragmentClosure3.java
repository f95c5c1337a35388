/*
 * Thread that loads journal detail links for one URL and reports them to the fragment's handler.
 * It stores the URL on the fragment and parses it together with the fragment's search result and
 * language flag. It then posts message 4 with the search result, followed by message 3 with the
 * parsed link info. An exception is printed, and no message is sent after that point.
 */
package com.gartetor.scholarship.ui;

import android.util.Log;

import com.gartetor.util.StringUtil;
import com.gartetor.document.BookDetailUrlInfo;
import com.gartetor.scholarship.util.JsonParser;

class JournalDetailActivityJournalDetailFragmentClosure3 extends Thread {

    final JournalDetailActivity.JournalDetailFragment fragment;
    private final String detailUrl;

    JournalDetailActivityJournalDetailFragmentClosure3(JournalDetailActivity.JournalDetailFragment fragment, String detailUrl) {
        this.fragment = fragment;
        this.detailUrl = detailUrl;
    }

    @Override
    public void run() {
        try {
            Log.w("wsg", (new StringBuilder("phone's detailUrl = ")).append(detailUrl).toString());
            // Stored before the network call, so the transfer thread can later derive its first
            // URL from detailInfoUrl even if parsing throws.
            fragment.detailInfoUrl = detailUrl;
            BookDetailUrlInfo info = JsonParser.getJourForeignDetailUrl(detailUrl, fragment.searchResultInfo, true, fragment.isChinese);
            fragment.handler.obtainMessage(4, fragment.searchResultInfo).sendToTarget();
            if (!StringUtil.isEmpty(fragment.searchResultInfo.getDetailUrl())) {
                fragment.searchResultInfo.setDetailUrl(fragment.searchResultInfo.getDetailUrl());
            }
            fragment.searchResultInfo = fragment.searchResultInfo;
            fragment.handler.obtainMessage(3, info).sendToTarget();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
