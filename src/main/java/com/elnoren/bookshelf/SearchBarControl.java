/*
 * Builds a popup search bar from the search_bar layout and sends its keyword to a listener. Both
 * the search button and the keyboard's search action call search, which trims the field text and
 * passes it on. show(true) pins the popup to the top of the activity's decor view and focuses the
 * field. show(false) hides the soft keyboard and then dismisses the popup. The popup is focusable
 * so the field can take typing, and touches outside it dismiss it.
 */
package com.elnoren.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The search bar shown at the top of a searchable screen: a key word field and a search button.
 * Searching hands the key word to the SearchBarActionListener.
 */
public class SearchBarControl {

    /**
     * kw is already trimmed and may be empty, since search sends whatever the field holds.
     */
    public interface SearchBarActionListener {
        void doAction(SearchBarControl control, String kw);
    }

    private final Activity activity;
    private final PopupWindow popup;
    private final EditText etKeyword;
    private SearchBarActionListener listener;

    public SearchBarControl(Activity activity) {
        this.activity = activity;
        // Inflated without a parent because the popup window hosts it.
        View bar = activity.getLayoutInflater().inflate(R.layout.search_bar, null);
        etKeyword = (EditText) bar.findViewById(R.id.etSearchKeyword);
        bar.findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        etKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        // The true argument makes the popup focusable, which the EditText needs to receive
        // keyboard input.
        popup = new PopupWindow(bar, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A transparent background drawable lets outside touches and the back key dismiss the
        // popup on older platforms.
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(true);
    }

    public void setSearchBarActionListener(SearchBarActionListener listener) {
        this.listener = listener;
    }

    private void search() {
        if (listener != null) {
            // Without a listener a search does nothing.
            listener.doAction(this, etKeyword.getText().toString().trim());
        }
    }

    public void show(boolean show) {
        if (show) {
            // Showing an already visible bar only moves focus back to the field.
            if (!popup.isShowing()) {
                popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
            }
            etKeyword.requestFocus();
        } else {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden while the field still has its window token, before dismiss
            // removes the window.
            imm.hideSoftInputFromWindow(etKeyword.getWindowToken(), 0);
            if (popup.isShowing()) {
                popup.dismiss();
            }
        }
    }
}
