/*
 * Opens BookDetailActivity with the extras a search result's click supplies and checks what the
 * server's data drives. It covers the book's fields and the libraries holding it, and a book the
 * server lacks with its actions hidden. It also covers document delivery with its email and page
 * checks, and reviews with the title rule.
 */
package com.gartetor.scholarship.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.R;
import com.superlib.Program;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest {

    private final Program program = new Program();

    @Before
    public void startServer() throws Exception {
        ContentServer.start();
    }

    /** Opens a book's detail the way a search result's click does (SearchBookActivity.onListItemClick). */
    private Activity openDetail(String dxNumber, String title) throws Exception {
        // The result carries only title and dxid, so the rest of the detail comes from the server.
        // This is why an unknown dxid keeps the passed title.
        SearchResultInfo result = new SearchResultInfo();
        result.setTitle(title);
        result.setDxid(dxNumber);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class);
        intent.putExtra("type", 0);
        intent.putExtra("searchResultInfo", result);
        intent.putExtra("dxNumberUrl", dxNumber);
        intent.putExtra("d", "");
        intent.putExtra("language", true);
        return program.start(intent);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsTheBookFromTheServerAndTheLibrariesHoldingIt() throws Exception {
        Activity detail = openDetail("000006811296", "Rivers");
        assertEquals("Rivers of the South", text(detail, R.id.tvTitle));
        assertTrue(text(detail, R.id.tvAuthor).contains("Li Ming"));
        assertTrue(text(detail, R.id.tvIsbn).contains("9787306039101"));
        detail.findViewById(R.id.llNationwide).performClick();
        Activity holdings = program.run(1500);
        assertTrue(holdings instanceof BookNationwideCollected);
        ExpandableListView provinces = (ExpandableListView) holdings.findViewById(R.id.exlvProvince);
        // Two province groups: group 0 is Guangdong, and group 1's first child is the national
        // library.
        assertEquals(2, provinces.getExpandableListAdapter().getGroupCount());
        assertEquals("Guangdong", provinces.getExpandableListAdapter().getGroup(0));
        assertEquals("National Library of China", provinces.getExpandableListAdapter().getChild(1, 0));
    }

    @Test
    public void aBookTheServerDoesNotHoldOffersNothingToDo() throws Exception {
        Activity detail = openDetail("999", "Unknown book");
        assertEquals("Unknown book", text(detail, R.id.tvTitle));
        // With no server record, the holdings and delivery rows are hidden and the wait spinner is
        // gone, so loading has finished.
        assertEquals(View.GONE, detail.findViewById(R.id.llNationwide).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.llTransfer).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.pbWait).getVisibility());
    }

    @Test
    public void documentDeliveryWantsAValidEmailAndPagesOfTheBook() throws Exception {
        Activity detail = openDetail("000003457716", "Tea and Trade");
        // This book has no holdings row but does offer delivery.
        assertEquals(View.GONE, detail.findViewById(R.id.llNationwide).getVisibility());
        detail.findViewById(R.id.llTransfer).performClick();
        Activity transfer = program.run(500);
        assertTrue(transfer instanceof BookDocumentTransfer);
        // Both page fields reuse one layout, so each EditText is found inside its own container.
        EditText start = (EditText) transfer.findViewById(R.id.startPage).findViewById(R.id.editInfo);
        EditText end = (EditText) transfer.findViewById(R.id.endPage).findViewById(R.id.editInfo);
        EditText email = (EditText) transfer.findViewById(R.id.etEmail);
        start.setText("1");
        end.setText("20");
        // Each submit changes one input. First comes a malformed email with valid pages, then a
        // valid email with pages 180-200, past the book's 188, then valid pages. Each toast
        // therefore shows which check refused.
        email.setText("reader@");
        transfer.findViewById(R.id.btnSubmit).performClick();
        assertEquals(transfer.getString(R.string.please_input_your_email_correctly), ShadowToast.getTextOfLatestToast());

        email.setText("reader@zslib.org");
        start.setText("180");
        end.setText("200");
        transfer.findViewById(R.id.btnSubmit).performClick();
        assertEquals("页码无效，本书共有188页", ShadowToast.getTextOfLatestToast());

        start.setText("1");
        end.setText("20");
        transfer.findViewById(R.id.btnSubmit).performClick();
        program.run(1500);
        // The accepted toast names the page range and the title.
        assertEquals("Pages 1-20 of Tea and Trade will be sent to your e-mail", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reviewsOfTheBookAndAddingOneWithATitle() throws Exception {
        Activity detail = openDetail("000006811296", "Rivers");
        detail.findViewById(R.id.llReview).performClick();
        Activity reviews = program.run(1500);
        assertTrue(reviews instanceof BookReviewActivity);
        ListView list = (ListView) reviews.findViewById(R.id.lvReview);
        // Rows minus header and footer views give the reviews: one before posting.
        assertEquals(1, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        ((EditText) reviews.findViewById(R.id.etBookReview)).setText("Good maps");
        reviews.findViewById(R.id.ibtnReview).performClick();
        // With text but no title, the review is refused with a toast.
        assertEquals("评论标题不能为空！", ShadowToast.getTextOfLatestToast());

        ((EditText) reviews.findViewById(R.id.etReviewTitle)).setText("Worth reading");
        reviews.findViewById(R.id.ibtnReview).performClick();
        program.run(2000);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // After a successful post the same list holds two reviews, so it is refreshed in place.
        assertEquals(2, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }
}
