/*
 * Dialog button handler that starts a document transfer. When hasParamEmail is true, email stays
 * null and transfer runs at once. Otherwise the typed address must pass RegexUtils.checkEmail, and
 * a failing address shows a toast and returns without calling transfer.
 */
package com.gartetor.scholarship.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.gartetor.scholarship.R;
import com.gartetor.util.RegexUtils;
import com.gartetor.util.ToastManager;

class JournalDetailActivityJournalDetailFragmentClosure4 implements android.content.DialogInterface.OnClickListener {

    final JournalDetailActivity.JournalDetailFragment fragment;
    private final boolean hasParamEmail;
    private final EditText etEmail;

    JournalDetailActivityJournalDetailFragmentClosure4(JournalDetailActivity.JournalDetailFragment fragment, boolean hasParamEmail, EditText etEmail) {
        this.fragment = fragment;
        this.hasParamEmail = hasParamEmail;
        this.etEmail = etEmail;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Stays null when the fragment already has an email, so transfer receives none.
        String email = null;
        if (!hasParamEmail) {
            email = etEmail.getText().toString();
            boolean valid = RegexUtils.checkEmail(email);
            if (!valid) {
                ToastManager.showTextToast(fragment.getActivity(), R.string.please_input_your_email_correctly);
                return;
            }
        }
        fragment.transfer(email);
    }
}
