/*
 * Routes a search keyword from the channel picker to the result screen for the currently selected
 * channel, and supplies the matching input hint. doSearch runs the base search step first, encodes
 * the keyword as GBK, then picks one target activity per channel, tags the intent with the channel
 * and records a statistics event. Chapter and thesis searches embed the keyword in a URL template
 * before launching with the animated helper. Book and newspaper searches pass the encoded keyword
 * itself. Journal and video searches put it in extras, start plainly and flag this screen to
 * finish.
 */
package com.gartetor.scholarship.ui;

import android.content.Intent;

import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.util.StatWrapper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SearchChannelActivity extends AbstractSearchChannelActivity {

    @Override
    public void doSearch(String keyword) {
        super.doSearch(keyword);

        // Stays null if GBK is unsupported, and that null is what gets formatted into a template
        // or passed along below.
        String encodeKeyword = null;
        try {
            encodeKeyword = URLEncoder.encode(keyword, "GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (selectedChannel == CHANNEL_CHAPTER) {
            Intent intent = new Intent(this, SearchChapterActivity.class);
            intent.putExtra("channel", selectedChannel);
            // The encoded keyword is substituted into the chapter URL template, so
            // startActivityWithAnim receives the complete URL rather than the bare keyword.
            String searchPath = String.format(ScholarshipWebInterfaces.URL_SEARCH_CHAPTER, encodeKeyword);
            startActivityWithAnim(intent, searchPath);
            StatWrapper.onSearchChapter(this);
        } else if (selectedChannel == CHANNEL_BOOK) {
            Intent intent = new Intent(this, SearchBookActivity.class);
            intent.putExtra("channel", selectedChannel);
            startActivityWithAnim(intent, encodeKeyword);
            StatWrapper.onSearchBook(this);
        } else if (selectedChannel == CHANNEL_JOURNAL) {
            Intent intent = new Intent(this, SearchJournalActivity.class);
            intent.putExtra("channel", selectedChannel);
            intent.putExtra("searchPath", encodeKeyword);
            intent.putExtra("type", 0);
            startActivity(intent);
            setFinish(true);
            StatWrapper.onSearchJournal(this);
        } else if (selectedChannel == CHANNEL_NEWSPAPER) {
            Intent intent = new Intent(this, SearchNewspaperActivity.class);
            intent.putExtra("channel", selectedChannel);
            startActivityWithAnim(intent, encodeKeyword);
            StatWrapper.onSearchNewspaper(this);
        } else if (selectedChannel == CHANNEL_THESIS) {
            Intent intent = new Intent(this, SearchThesisActivity.class);
            intent.putExtra("channel", selectedChannel);
            String searchPath = String.format(ScholarshipWebInterfaces.URL_SEARCH_THESIS, encodeKeyword);
            startActivityWithAnim(intent, searchPath);
            StatWrapper.onSearchDissertation(this);
        } else if (selectedChannel == CHANNEL_VIDEO) {
            Intent intent = new Intent(this, SearchVideoActivity.class);
            intent.putExtra("channel", selectedChannel);
            intent.putExtra("keywords", encodeKeyword);
            startActivity(intent);
            setFinish(true);
            StatWrapper.onSearchVideo(this);
        }
    }
    
    @Override
    protected String getHintText() {
        // Each channel maps to its own prompt string; res starts at 0 and reaches getString
        // unchanged if no channel matches.
        int res = 0;
        if (selectedChannel == CHANNEL_CHAPTER) {
            res = R.string.please_input_chapter_keyword;
        } else if (selectedChannel == CHANNEL_BOOK) {
            res = R.string.please_input_book_keyword;
        } else if (selectedChannel == CHANNEL_JOURNAL) {
            res = R.string.please_input_journal_keyword;
        } else if (selectedChannel == CHANNEL_NEWSPAPER) {
            res = R.string.please_input_newspaper_keyword;
        } else if (selectedChannel == CHANNEL_VIDEO) {
            res = R.string.please_input_video_keyword;
        } else if (selectedChannel == CHANNEL_THESIS) {
            res = R.string.please_input_thesis_keyword;
        }
        return getString(res);
    }
}
