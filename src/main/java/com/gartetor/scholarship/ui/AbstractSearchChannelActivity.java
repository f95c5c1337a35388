/*
 * Provides a base search screen for one resource channel: a text box with speech, clear, search
 * and cancel controls above a fragment container that by default shows the channel's saved search
 * history. Searching from the keyboard or the search icon rejects empty input, tells the current
 * fragment to record the keyword if it listens for updates, then calls doSearch. The nested
 * history fragment loads and edits per-channel history through the SQLite DAO and calls the
 * activity's doSearch when an entry is tapped. The last keyword is kept so onResume can restore
 * it, and setFinish returns the box's text to the caller.
 */
package com.gartetor.scholarship.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.DefaultFragmentActivity;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipConfig;
import com.gartetor.scholarship.dao.SqliteSearchHistoryDao;
import com.gartetor.scholarship.document.SearchHistory;
import com.gartetor.ui.SpeechActivity;
import com.gartetor.util.L;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastManager;

import java.util.LinkedList;
import java.util.List;

public abstract class AbstractSearchChannelActivity extends DefaultFragmentActivity
        implements View.OnClickListener, TextView.OnEditorActionListener, DoSearchCallback {
    /**
     * The first six channel ids are read by position from ScholarshipConfig.resourceChannelItem,
     * so they follow that array's order; the remaining ids are fixed literals.
     */
    public static final int CHANNEL_BOOK = ScholarshipConfig.resourceChannelItem[0];
    public static final int CHANNEL_CHAPTER = ScholarshipConfig.resourceChannelItem[1];
    public static final int CHANNEL_JOURNAL = ScholarshipConfig.resourceChannelItem[2];
    public static final int CHANNEL_NEWSPAPER = ScholarshipConfig.resourceChannelItem[3];
    public static final int CHANNEL_VIDEO = ScholarshipConfig.resourceChannelItem[4];
    public static final int CHANNEL_THESIS = ScholarshipConfig.resourceChannelItem[5];
    public static final int CHANNEL_OPENCOURSE = 6;
    public static final int CHANNEL_Bestlibs = 7;
    public static final int CHANNEL_OPDSEPUBBOOK = 8;
    public static final int CHANNEL_RSSNEWSPAPER = 9;
    public static final int CHANNEL_AUDIO = 10;
    public static final int CHANNEL_RSS_VIDEO = 11;

    private static final String TAG = AbstractSearchChannelActivity.class.getSimpleName();

    /**
     * Taken from the launching intent's "channel" extra in onCreate, falling back to CHANNEL_BOOK,
     * and passed to the history fragment so history is kept per channel.
     */
    protected int selectedChannel;

    /**
     * Used both as the incoming intent extra read in onResume and as the key of the text sent back
     * in setFinish's result.
     */
    public static final String KEY_SEARCH_WORD = "searchKeyWord";
    private static final int SPEECH_ACTIVITY_REQUEST = 100;

    private Button btnCance;
    protected EditText etSearch;
    private ImageView ivSearch;
    private ImageView ivDelete;
    private ImageView ivSpeak;
    protected Fragment curFragment;
    /**
     * Set on every non-empty search and on each speech result, so onResume puts this value back
     * into the box over the intent's keyword.
     */
    private String lastSearchKeyWord = null;

    /**
     * Implemented by a fragment that wants to record a keyword before the search runs;
     * onSearchButtonPressed only calls it when curFragment implements it.
     */
    public interface UpdateSearchListener {
        void updateSearchHistory(String keyWord);
    }

    /**
     * Shows the saved keywords for one channel, newest first; the whole history panel is hidden
     * while the list is empty.
     */
    public static class SearchHistoryFragment extends Fragment
            implements View.OnClickListener, AdapterView.OnItemClickListener, SearchHistoryAdapter.OnDeleteItemListener,
            UpdateSearchListener {
        private View vSearchHistory;
        private Button btnClearHistory;
        private ListView lvSearchHistory;
        private FragmentActivity context;
        private SqliteSearchHistoryDao searchHistoryDao;
        private List<SearchHistory> searchHistoryList;
        private SearchHistoryAdapter searchHistoryAdapter;
        private int selectedChannel;
        private DoSearchCallback callback;

        public SearchHistoryFragment() {
            super();
        }

        /**
         * The channel is also stored in the arguments bundle because the framework recreates
         * fragments through the no-argument constructor, and onActivityCreated reads the channel
         * back from there.
         */
        public SearchHistoryFragment(int selectedChannel) {
            this.selectedChannel = selectedChannel;
            Bundle args = new Bundle();
            args.putInt("channel", selectedChannel);
            setArguments(args);
        }

        public static Fragment newInstance(int selectedChannel) {
            Fragment fragment = new SearchHistoryFragment(selectedChannel);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_clear_histroy, container, false);
            lvSearchHistory = (ListView) view.findViewById(R.id.lvSearchHistory);
            vSearchHistory = view.findViewById(R.id.llSearchHistory);
            btnClearHistory = (Button) view.findViewById(R.id.btnClearHistory);
            return view;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            context = this.getActivity();
            selectedChannel = getArguments().getInt("channel");
            btnClearHistory.setOnClickListener(this);

            searchHistoryDao = SqliteSearchHistoryDao.getInstance(this.getActivity().getApplicationContext());
            searchHistoryList = new LinkedList<SearchHistory>();
            getSearchHistory(searchHistoryList);

            searchHistoryAdapter = new SearchHistoryAdapter(context, searchHistoryList);
            lvSearchHistory.setAdapter(searchHistoryAdapter);
            lvSearchHistory.setOnItemClickListener(this);
            searchHistoryAdapter.setmOnDeletaItemListener(this);
            if (searchHistoryList.size() == 0) {
                vSearchHistory.setVisibility(View.GONE);
            } else {
                vSearchHistory.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.btnClearHistory) {
                searchHistoryList.clear();
                searchHistoryDao.delete(selectedChannel);
                searchHistoryAdapter.notifyDataSetChanged();
                vSearchHistory.setVisibility(View.GONE);
            }
        }

        /**
         * Appends the DAO's rows in the order returned; a null result leaves the list unchanged.
         */
        private void getSearchHistory(List<SearchHistory> searchHistoryList) {
            List<SearchHistory> tempList = searchHistoryDao.get(selectedChannel);
            if (tempList != null) {
                searchHistoryList.addAll(tempList);
            }
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            if (activity instanceof DoSearchCallback) {
                callback = (DoSearchCallback) activity;
            } else {
                L.assertNull("activity must implements DoSearchCallback", callback);
            }

        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SearchHistory searchHistory = searchHistoryList.get(position);
            if (callback != null) {
                callback.doSearch(searchHistory.getKeyword());
            }
        }

        @Override
        public void onDeleteItem(SearchHistory searchHistory) {
            if (searchHistoryList != null) {
                searchHistoryList.remove(searchHistory);
                searchHistoryAdapter.notifyDataSetChanged();
            }

            if (searchHistoryDao != null) {
                searchHistoryDao.delete(searchHistory.getChannel(), searchHistory.getKeyword());
            }
        }

        @Override
        public void updateSearchHistory(String keyWord) {
            int index = getKeyWordIndex(keyWord, searchHistoryList);
            if (index > -1 && index < searchHistoryList.size()) {
                SearchHistory tempHistory = searchHistoryList.remove(index);
                tempHistory.setCount(tempHistory.getCount() + 1);
                tempHistory.setSearchTime(System.currentTimeMillis());
                searchHistoryList.add(0, tempHistory);
                searchHistoryDao.update(tempHistory);
            } else {
                SearchHistory searchHistory = new SearchHistory();
                searchHistory.setChannel(selectedChannel);
                searchHistory.setCount(1);
                searchHistory.setSearchTime(System.currentTimeMillis());
                searchHistory.setKeyword(keyWord);
                searchHistoryDao.insert(searchHistory);
                searchHistoryList.add(0, searchHistory);
                vSearchHistory.setVisibility(View.VISIBLE);
            }
            searchHistoryAdapter.notifyDataSetChanged();
        }

        /**
         * A linear, case-sensitive exact match on the stored keyword; i and j advance together, so
         * the returned index is the list position, or -1 when nothing matches.
         */
        private int getKeyWordIndex(String keyword, List<SearchHistory> searchHistoryList) {
            for (int i = 0, j = 0; i < searchHistoryList.size(); i++, j++) {
                SearchHistory sh = searchHistoryList.get(i);
                if (sh.getKeyword().equals(keyword)) {
                    return j;
                }
            }
            return -1;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_channel);
        initView();
        etSearch.setOnEditorActionListener(this);
        etSearch.setOnClickListener(this);
        ivSpeak.setOnClickListener(this);
        ivDelete.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        ivDelete.setOnClickListener(this);
        btnCance.setOnClickListener(this);

        selectedChannel = getIntent().getIntExtra("channel", CHANNEL_BOOK);
        etSearch.setHint(getHintText());
        // After recreation the FragmentManager has already restored the fragment, so it is only
        // looked up; adding the default again would stack a second fragment in the container.
        if (savedInstanceState != null) {
            curFragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        } else {
            loadListFragment(getDefaultFragment());
        }
    }

    /**
     * Supplies the search box's hint text for the concrete channel screen.
     */
    protected abstract String getHintText();

    /**
     * Puts the keyword into the box and closes the soft keyboard; both the search button path and
     * history taps end here.
     */
    public void doSearch(String keyword) {
        etSearch.setText(keyword);
        hideInputMethodWindow();
    }

    private Fragment getDefaultFragment() {
        return SearchHistoryFragment.newInstance(selectedChannel);
    }

    /**
     * Removes the fragment currently shown, if any, before adding the new one so the container
     * holds a single fragment; the two steps are committed as separate transactions.
     */
    protected void loadListFragment(Fragment defaultFragment) {
        FragmentManager fm = getSupportFragmentManager();
        if (curFragment != null) {
            fm.beginTransaction().remove(curFragment).commit();
        }
        curFragment = defaultFragment;
        fm.beginTransaction().add(R.id.fragmentContainer, curFragment).commit();
    }



    private void initView() {
        ivSpeak = (ImageView) findViewById(R.id.ivSpeak);
        etSearch = (EditText) findViewById(R.id.etSearch);
        ivDelete = (ImageView) findViewById(R.id.ivDelete);
        ivSearch = (ImageView) findViewById(R.id.ivSearch);
        btnCance = (Button) findViewById(R.id.btnCance);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.ivSearch) {
            onSearchButtonPressed();
        } else if (viewId == R.id.ivDelete) {
            etSearch.setText("");

        } else if (viewId == R.id.ivSpeak) {
            Intent intent = new Intent(this, SpeechActivity.class);
            startActivityForResult(intent, SPEECH_ACTIVITY_REQUEST);
        } else if (viewId == R.id.btnCance) {
            finish();
        } else if (viewId == R.id.etSearch) {
            L.i(TAG, "onClick etSearch");
            boolean isDefaultFragment = (curFragment instanceof SearchHistoryFragment);
            if (!isDefaultFragment) {
                loadListFragment(getDefaultFragment());
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_NEXT
                || (event != null && event.getAction() == KeyEvent.ACTION_UP
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            onSearchButtonPressed();
        }
        return true;
    }

    /**
     * Empty input shows a toast and records nothing; otherwise the keyword is saved as
     * lastSearchKeyWord, passed to the history fragment, and then searched.
     */
    private void onSearchButtonPressed() {
        String keyWord = etSearch.getText().toString();
        if (keyWord == null || keyWord.equals("")) {
            ToastManager.showTextToast(this, "请输入搜索内容");
        } else {
            lastSearchKeyWord = keyWord;
            if (curFragment != null && curFragment instanceof UpdateSearchListener) {
                UpdateSearchListener searchListener = (UpdateSearchListener) curFragment;
                searchListener.updateSearchHistory(keyWord);
            }
            doSearch(keyWord);
        }
    }

    // hide the soft keyboard
    private void hideInputMethodWindow() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Only asks to hide the keyboard when the input method manager reports it active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
        }
    }

    /**
     * Passes the search path to the next screen, then ends this one through setFinish(true), which
     * returns the current text to the caller.
     */
    protected void startActivityWithAnim(Intent intent, String searchPath) {
        intent.putExtra("searchPath", searchPath);
        startActivity(intent);
        setFinish(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatWrapper.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatWrapper.onResume(this);
        String searchWord = getIntent().getStringExtra(KEY_SEARCH_WORD);
        if (!StringUtil.isEmpty(searchWord)) {
            etSearch.setText(searchWord);
        }

        if (!StringUtil.isEmpty(lastSearchKeyWord)) {
            if (etSearch != null) {
                etSearch.setText(lastSearchKeyWord);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SPEECH_ACTIVITY_REQUEST) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String result = data.getStringExtra("result");
                    lastSearchKeyWord = result;
                    etSearch.setText(result);
                }
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.alpha_out);
    }

    /**
     * Returns RESULT_OK with the current box text and the flag to the caller, then closes the
     * screen.
     */
    public void setFinish(boolean isFinish) {
        Intent data = new Intent();
        data.putExtra(KEY_SEARCH_WORD, etSearch.getText().toString());
        data.putExtra("isFinish", isFinish);
        setResult(RESULT_OK, data);
        finish();
    }

}
