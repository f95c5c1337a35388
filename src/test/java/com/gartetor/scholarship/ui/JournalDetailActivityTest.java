/*
 * Drives the journal screens end to end under Robolectric, against a ContentServer that each test
 * starts first. openJournalCategories starts CategoryActivity with the extras the channel
 * navigation gives. click taps a row of a screen's lvContent list, lets the program run and takes
 * the activity that run returns as the screen that opened. The tests walk from categories to
 * journals, articles and an article's detail, then use that detail's delivery dialog and reader.
 * Others browse a journal's years and issues, switch to foreign journals, and open a detail for an
 * article the server lacks.
 */
package com.gartetor.scholarship.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.widget.ReaderEx;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.widget.WheelView;
import com.superlib.Program;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class JournalDetailActivityTest {

    /**
     * Starts each screen and advances the app by a given number of milliseconds; the activity each
     * call returns is the one the test checks next.
     */
    private final Program program = new Program();

    @Before
    public void startServer() throws Exception {
        ContentServer.start();
    }

    /**
     * Fails with ClassCastException if the id names a view that is not a TextView, and with
     * NullPointerException if the activity has no view with that id.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Activity click(Activity activity, int position) throws Exception {
        ListView list = (ListView) activity.findViewById(R.id.lvContent);
        // The row's child view, position and adapter id are passed as a real tap would pass them;
        // getChildAt counts only laid-out children, so a position past them passes a null view.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        // Waits 1500 ms so the next screen can open and load its data before it is returned.
        return program.run(1500);
    }

    /** Journal categories as the resource channel's navigation opens them (ResourceChannelActivity, llNavigation). */
    private Activity openJournalCategories() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class);
        intent.putExtra("title", "期刊分类");
        intent.putExtra("channel", "journal");
        // cateUrl points the category list at the journal category interface rather than another
        // channel's.
        intent.putExtra("cateUrl", ScholarshipWebInterfaces.URL_JOURNAL_CATE);
        return program.start(intent);
    }

    @Test
    public void fromTheCategoriesToAJournalAndTheDetailOfItsNewestArticle() throws Exception {
        Activity categories = openJournalCategories();
        ListView list = (ListView) categories.findViewById(R.id.lvContent);
        // Header and footer views are subtracted, so 2 counts only the categories the server sent,
        // however the list decorates itself.
        assertEquals(2, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        Activity journals = click(categories, 0);
        assertTrue(journals instanceof JourOneCategoryActivity);
        Activity articles = click(journals, 0);
        assertTrue(articles instanceof JourOneCategoryInfoActivity);
        // Taps position 1, not 0; the detail checked below belongs to that row.
        Activity detail = click(articles, 1);
        assertTrue(detail instanceof JournalDetailActivity);
        assertEquals("Silt in the Pearl River Delta", text(detail, R.id.tvName));
        assertTrue(text(detail, R.id.tvJourName).contains("Journal of Southern Geography"));
        assertTrue(text(detail, R.id.tvFrom).contains("CSSCI"));
        // Both actions show only for an article the server holds; the last test expects both GONE
        // for one it lacks.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.llTransfer).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.llRead).getVisibility());

        detail.findViewById(R.id.llTransfer).performClick();
        // The transfer tap opens a dialog, and ShadowDialog hands back the newest one so its email
        // field and OK button can be reached.
        Dialog delivery = ShadowDialog.getLatestDialog();
        ((EditText) delivery.findViewById(R.id.etEmail)).setText("reader@zslib.org");
        delivery.findViewById(R.id.btnOk).performClick();
        // The send request gets 1500 ms before the confirmation toast, which names the article's
        // title, is read.
        program.run(1500);
        assertEquals("Silt in the Pearl River Delta will be sent to your e-mail", ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.llRead).performClick();
        // The reader gets a longer 3000 ms to open its book; its page tip "45/52" means page 45 of
        // 52.
        Activity reader = program.run(3000);
        assertTrue(reader instanceof ReaderEx);
        assertEquals("45/52", text(reader, R.id.read_page_tip));
    }

    @Test
    public void aJournalsYearsAndTheIssuesOfTheNewestYear() throws Exception {
        Activity journals = click(openJournalCategories(), 0);
        Activity articles = click(journals, 0);
        // jcButton on the article list opens the year picker for this journal.
        articles.findViewById(R.id.jcButton).performClick();
        JourYearActivity years = (JourYearActivity) program.run(2000);
        WheelView wheel = (WheelView) years.findViewById(R.id.city);
        // The wheel shows two years with 2012 first, and dataList holds the newest year's three
        // issues; the third issue is named "03".
        assertEquals(2, wheel.getAdapter().getItemsCount());
        assertEquals("2012", wheel.getAdapter().getItem(0));
        assertEquals(3, years.dataList.size());
        assertEquals("03", years.dataList.get(2).getName());
    }

    @Test
    public void aForeignJournalOfACategoryListsItsArticlesAndIssuesAndTheirDetails() throws Exception {
        Activity journals = click(openJournalCategories(), 0);
        journals.findViewById(R.id.tvLanguage).performClick(); // 语言/外文
        // Switching the language tab reloads the journal list, so the program runs before a row is
        // tapped.
        program.run(1500);
        Activity articles = click(journals, 0);
        // The label starts with year.month of the journal's newest issue.
        assertEquals("2012.4   刊内文章", text(articles, R.id.jcqihao));
        articles.findViewById(R.id.jcButton).performClick();
        Activity years = program.run(2000);
        ((GridView) years.findViewById(R.id.gvHotBooks)).performItemClick(null, 0, 0); // the issue 2012/4
        // The issue's article list opens within 2000 ms, and its row 2 holds the article whose
        // detail is checked.
        Activity detail = click(program.run(2000), 2);
        assertTrue(detail instanceof JournalDetailActivity);
        assertEquals("Tidal Mixing in Lingding Bay", text(detail, R.id.tvName));
        assertTrue(text(detail, R.id.tvJourName).contains("Estuarine and Coastal Letters"));
    }

    @Test
    public void anArticleTheServerDoesNotHoldShowsWhatTheListGaveAndNothingToDo() throws Exception {
        SearchResultInfo result = new SearchResultInfo();
        result.setTitle("Lost article");
        result.setDxid("404");
        // The detail URL is the Chinese detail format filled with the same id "404" and an empty
        // second argument.
        result.setDetailUrl(String.format(ScholarshipWebInterfaces.JOURNAL_DETAIL_CHINESE, "404", ""));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JournalDetailActivity.class);
        intent.putExtra("searchResultInfo", result);
        intent.putExtra("JournalDetailActivity_lanuage_chinese", true);
        Activity detail = program.start(intent);
        // With no answer for the article, transfer and read stay hidden and the pbWait spinner is
        // gone, so the screen is not left loading.
        assertEquals(View.GONE, detail.findViewById(R.id.llTransfer).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.llRead).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.pbWait).getVisibility());
    }
}
