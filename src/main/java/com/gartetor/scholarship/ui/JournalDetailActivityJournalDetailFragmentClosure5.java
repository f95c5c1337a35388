/*
 * Thread that submits a document transfer request and reports to the fragment's handler: message 1
 * on success, message 2 with a text on failure. When the fragment has no transfer URL yet, it
 * first sends the email through the manager and derives the URL from the stored detail URL. It
 * then keeps the URL from the title parameter name onward and appends that to the transmit request
 * URL.
 */
package com.gartetor.scholarship.ui;

import com.gartetor.util.StringUtil;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.document.DocumentTransferInfo;
import com.gartetor.scholarship.util.JsonParser;

class JournalDetailActivityJournalDetailFragmentClosure5 extends Thread {

    final JournalDetailActivity.JournalDetailFragment fragment;
    private final String email;

    JournalDetailActivityJournalDetailFragmentClosure5(JournalDetailActivity.JournalDetailFragment fragment, String email) {
        this.fragment = fragment;
        this.email = email;
    }

    @Override
    public void run() {
        DocumentTransferInfo documenttransferinfo;
        if (StringUtil.isEmpty(fragment.transferUrl)) {
            documenttransferinfo = fragment.scholarshipManager.completeEmail(email);
            // A code of 0 from completeEmail counts as failure and its message is shown; any other
            // code goes on.
            if (documenttransferinfo.getCode() == 0) {
                fragment.handler.obtainMessage(2, documenttransferinfo.getMsg()).sendToTarget();
                return;
            }
            // Cached on the fragment, so a later run skips the email step and goes straight to the
            // transmit request.
            fragment.transferUrl = JsonParser.getFirstUrl(fragment.detailInfoUrl);
            if (StringUtil.isEmpty(fragment.transferUrl)) {
                // Fixed failure text, used when no first URL can be derived from the detail URL.
                fragment.handler.obtainMessage(2, "\u54a8\u8be2\u63d0\u4ea4\u5931\u8d25\uFF01").sendToTarget();
                return;
            }
        }
        if (!StringUtil.isEmpty(fragment.transferUrl) && fragment.transferUrl.contains(JournalDetailActivity.TITLE_PARAM_NAME)) {
            // substring starts at the first occurrence of the title parameter name, so any
            // parameters before it are dropped from the forwarded query.
            String transmitParam = fragment.transferUrl.substring(fragment.transferUrl.indexOf(JournalDetailActivity.TITLE_PARAM_NAME));
            DocumentTransferInfo transferInfo = JsonParser.documentTransfer((new StringBuilder(String.valueOf(ScholarshipWebInterfaces.JOURNAL_DOCUMENT_TRANSMIT_REQUEST_URL))).append(transmitParam).toString());
            int code = transferInfo.getCode();
            // Codes 0 and 1 both go out as message 1; every other code goes out as message 2.
            if (code == 0 || code == 1) {
                fragment.handler.obtainMessage(1, transferInfo.getMsg()).sendToTarget();
                return;
            } else {
                fragment.handler.obtainMessage(2, transferInfo.getMsg()).sendToTarget();
                return;
            }
        } else {
            fragment.handler.obtainMessage(2, "\u54a8\u8be2\u63d0\u4ea4\u5931\u8d25\uFF01").sendToTarget();
            return;
        }
    }
}
