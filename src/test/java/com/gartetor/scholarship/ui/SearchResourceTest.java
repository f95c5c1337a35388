/*
 * Robolectric tests of the scholarship search screens, fed by the content server. search types a
 * word, taps the search icon and returns the screen in front 3 s later. titles reads the titles
 * out of a results screen's contentList and is also used by ResourceChannelActivityTest. searchIn
 * first picks a channel on the channel bar, and openFirst taps the first result row. The tests
 * cover paging, refused and fruitless words, search history kept and counted, history after a
 * screen turn, Chinese words, each channel's own results and what they open, and narrowing with a
 * second word.
 */
package com.gartetor.scholarship.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.player.SsvideoPlayerActivity;
import com.elnoren.widget.ReaderEx;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.dao.SqliteSearchHistoryDao;
import com.gartetor.scholarship.document.SearchHistory;
import com.gartetor.ui.ContentSearchActivity;
import com.superlib.Program;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class SearchResourceTest {

    private final Program program = new Program();

    @Before
    public void startServer() throws Exception {
        ContentServer.start();
    }

    private Activity search(Activity screen, String word) throws Exception {
        ((EditText) screen.findViewById(R.id.etSearch)).setText(word);
        screen.findViewById(R.id.ivSearch).performClick();
        // The front screen may be the search screen itself when the word is refused or the channel
        // keeps it in front.
        return program.run(3000);
    }

    /**
     * Each row of contentList is a map whose "resultInfo" entry is a SearchResultInfo; its title
     * is taken in list order.
     */
    static List<String> titles(SearchResultsActivity results) {
        List<String> titles = new ArrayList<String>();
        for (Map<String, Object> item : results.contentList) {
            titles.add(((SearchResultInfo) item.get("resultInfo")).getTitle());
        }
        return titles;
    }

    @Test
    public void searchingBooksShowsTheServersHitsPageByPage() throws Exception {
        Activity screen = program.start(new Intent(RuntimeEnvironment.getApplication(), SearchResourceActivity.class));
        SearchBookActivity results = (SearchBookActivity) search(screen, "history");
        // The search screen closes itself once it has handed over to the results screen.
        assertTrue(screen.isFinishing());
        // The server reports 12 hits but sends a first page of 10.
        assertEquals("共找到12条结果", ((TextView) results.findViewById(R.id.tvCount)).getText().toString());
        assertEquals(10, results.contentList.size());
        ListView list = (ListView) results.findViewById(R.id.lvContent);
        // Selecting the last row scrolls to the list's end, which loads the next page: 10 + 2 = 12
        // titles.
        list.setSelection(list.getCount() - 1);
        program.run(2000);
        List<String> titles = titles(results);
        assertTrue(titles.toString(), titles.contains("A History of Canton"));
        assertTrue(titles.toString(), titles.contains("Tea and Trade"));
        // A title that does not contain the word must not appear among the hits.
        assertTrue(titles.toString(), !titles.contains("Learning Java"));
        assertEquals(titles.toString(), 12, titles.size());
    }

    @Test
    public void anEmptyWordIsRefusedAndAWordWithoutHitsIsSaid() throws Exception {
        Activity screen = program.start(new Intent(RuntimeEnvironment.getApplication(), SearchResourceActivity.class));
        // An empty word starts no search: the same screen stays in front and a toast asks for a
        // word.
        assertSame(screen, search(screen, ""));
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        SearchBookActivity results = (SearchBookActivity) search(screen, "volcano");
        assertTrue(results.contentList.isEmpty());
        // A word with no hits still opens the results screen, with an empty list and a toast
        // saying nothing was found.
        assertEquals(results.getString(R.string.no_search_result_try_other_keyword), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theChannelSearchKeepsItsWordsAndOffersThemAgain() throws Exception {
        Activity channel = program.start(new Intent(RuntimeEnvironment.getApplication(), SearchChannelActivity.class));
        SearchBookActivity results = (SearchBookActivity) search(channel, "river");
        assertTrue(titles(results).toString(), titles(results).contains("River Towns of Lingnan"));
        // Goes back to the channel search, which lists the words already searched.
        results.findViewById(R.id.rlSearch).performClick();
        Activity again = program.run(1000);
        assertTrue(again instanceof SearchChannelActivity);
        ListView history = (ListView) again.findViewById(R.id.lvSearchHistory);
        // The word just searched is at the top of the history.
        assertEquals("river", ((SearchHistory) history.getAdapter().getItem(0)).getKeyword());
        history.performItemClick(null, 0, 0);
        SearchBookActivity resultsAgain = (SearchBookActivity) program.run(3000);
        // Tapping the history row runs the search again in a new results screen with the same
        // titles.
        assertTrue(resultsAgain != results);
        assertEquals(titles(results), titles(resultsAgain));
    }

    @Test
    public void aWordSearchedTwiceShowsOnceInTheHistoryCountedTwice() throws Exception {
        // the video centre opens the search on its channel, which stays in front after a search
        Activity videos = program.start(new Intent(RuntimeEnvironment.getApplication(), ContentSearchActivity.class)
                .putExtra("channel", 11));
        // The screen opened with channel 11 is still the one in front after a search.
        assertSame(videos, search(videos, "physics"));
        search(videos, "physics");
        ListView history = (ListView) videos.findViewById(R.id.lvSearchHistory);
        // Searching the same word twice leaves one history row whose count is 2.
        assertEquals(1, history.getAdapter().getCount());
        assertEquals(2, ((SearchHistory) history.getAdapter().getItem(0)).getCount());
        assertEquals(View.VISIBLE, videos.findViewById(R.id.llSearchHistory).getVisibility());
    }

    @Test
    public void aTurnedScreenStillShowsTheJournalChannelsWords() throws Exception {
        SearchHistory typhoon = new SearchHistory();
        typhoon.setChannel(AbstractSearchChannelActivity.CHANNEL_JOURNAL);
        typhoon.setKeyword("typhoon");
        typhoon.setCount(1);
        typhoon.setSearchTime(System.currentTimeMillis());
        // The history row is put straight into the database before the screen is built, so the
        // screen must read it from there.
        SqliteSearchHistoryDao.getInstance(RuntimeEnvironment.getApplication()).insert(typhoon);
        ActivityController<SearchChannelActivity> journals = Robolectric.buildActivity(SearchChannelActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchChannelActivity.class)
                        .putExtra("channel", AbstractSearchChannelActivity.CHANNEL_JOURNAL)).setup();
        // Replays a configuration change; the new screen must still list the journal channel's
        // word.
        journals.recreate();
        ListView history = (ListView) journals.get().findViewById(R.id.lvSearchHistory);
        assertEquals(1, history.getAdapter().getCount());
        assertEquals("typhoon", ((SearchHistory) history.getAdapter().getItem(0)).getKeyword());
    }

    @Test
    public void aChineseWordFindsTheBookOfThatTitle() throws Exception {
        Activity screen = program.start(new Intent(RuntimeEnvironment.getApplication(), SearchResourceActivity.class));
        // The Chinese word is sent as typed and finds the one book whose title contains it.
        assertEquals("[岭南诗话]", titles((SearchBookActivity) search(screen, "诗话")).toString());
    }

    private Activity searchIn(int channel, String word) throws Exception {
        Activity screen = program.start(new Intent(RuntimeEnvironment.getApplication(), SearchResourceActivity.class));
        // the channel bar marks a touched channel where it was drawn (SelectBar.onDraw) before a user touches it
        screen.findViewById(R.id.selectBar).draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        // Once the bar has been drawn, tapping a channel selects it, and the search then opens
        // that channel's own results screen.
        screen.findViewById(channel).performClick();
        return search(screen, word);
    }

    /** Opens the first result of a result screen (its list starts with two header rows). */
    private Activity openFirst(Activity results) throws Exception {
        ((ListView) results.findViewById(R.id.lvContent)).performItemClick(null, 2, 0);
        // Returns the screen that the first result opens.
        return program.run(1500);
    }

    @Test
    public void eachChannelFindsItsOwnKindAndItsResultsOpen() throws Exception {
        SearchNewspaperActivity papers = (SearchNewspaperActivity) searchIn(R.id.llNewspaper, "lantern");
        assertEquals("[Lanterns over Shiqi]", titles(papers).toString());
        // The first newspaper result opens a reader whose WebView loads that issue's url.
        assertEquals("http://newspaper.m.catalog.example/readnp?npid=np0760&date=2012-03-02",
                shadowOf((WebView) openFirst(papers).findViewById(R.id.wvContent)).getLastLoadedUrl());
        assertEquals("[Sediment Budgets of the Pearl River Estuary]",
                titles((SearchThesisActivity) searchIn(R.id.llThesis, "rivers")).toString());
        SearchChapterActivity chapters = (SearchChapterActivity) searchIn(R.id.llChapter, "tea");
        assertEquals("[Chapter 1: Tea Leaves to Canton]", titles(chapters).toString());
        openFirst(chapters); // asks the path server, which opens the reader on the chapter's book
        // Runs again so the reader opened after the path server answers is in front; it shows page
        // 9 of 188.
        Activity reader = program.run(1500);
        assertTrue(String.valueOf(reader), reader instanceof ReaderEx);
        assertEquals("9/188", ((TextView) reader.findViewById(R.id.read_page_tip)).getText().toString());
        SearchJournalActivity journals = (SearchJournalActivity) searchIn(R.id.llJournal, "typhoon");
        assertEquals("[Typhoon Rain over Zhongshan]", titles(journals).toString());
        Activity detail = openFirst(journals);
        assertTrue(detail instanceof JournalDetailActivity);
        assertEquals("Typhoon Rain over Zhongshan", ((TextView) detail.findViewById(R.id.tvName)).getText().toString());

        Activity videos = searchIn(R.id.llVideo, "physics");
        assertTrue(videos instanceof SearchVideoActivity);
        Activity player = openFirst(videos);
        assertTrue(String.valueOf(player), player instanceof SsvideoPlayerActivity);
        // The player gets the found series as the serializable "SeriesInfo" extra.
        VideoSeriesInfo series = (VideoSeriesInfo) player.getIntent().getSerializableExtra("SeriesInfo");
        assertEquals("Physics for poets", series.getTitle());
    }

    @Test
    public void aSecondWordNarrowsTheResults() throws Exception {
        Activity screen = program.start(new Intent(RuntimeEnvironment.getApplication(), SearchResourceActivity.class));
        SearchBookActivity results = (SearchBookActivity) search(screen, "history");
        results.findViewById(R.id.rlFilter).performClick();
        program.run(300);
        // Types the second word into the results screen's own field and taps its search, narrowing
        // the 12 history hits to the 2 that also match trade.
        results.etSecondSearch.setText("trade");
        results.llSecondSearch.performClick();
        program.run(3000);
        assertEquals("共找到2条结果", ((TextView) results.findViewById(R.id.tvCount)).getText().toString());
        List<String> titles = titles(results);
        assertTrue(titles.toString(), titles.contains("Tea and Trade") && titles.contains("Qing Trade Records"));
        assertEquals(2, titles.size());
    }
}
