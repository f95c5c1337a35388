package com.gartetor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;

import com.gartetor.dao.SqliteScannedRecordsDao;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.gdzhongshan.ui.Logo;
import com.gartetor.gdzhongshan.ui.MainActivity;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.google.zxing.client.android.CaptureActivity2;
import com.superlib.Program;
import com.superlib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class CaptureISBNLoadingTest {

    private final Program program = new Program();
    private MainActivity main;

    /** The home screen of a reader who has logged in (scanning asks a guest to log in first). */
    @Before
    public void start() throws Exception {
        ContentServer.start();
        main = (MainActivity) program.start(new Intent(RuntimeEnvironment.getApplication(), Logo.class));
        // Saved after the home screen starts, with the mode set to online, so scanning goes ahead
        // without asking to log in.
        SaveLoginInfo.saveUserInfo(main, "reader", "secret", 2921, "");
        SaveLoginInfo.saveMode(main, SaveLoginInfo.LOGIN_ONLINE);
    }

    private Activity scan(String code) throws Exception {
        // The scanner returns this code on its next scan instead of reading the camera.
        CaptureActivity2.setNextResult(code);
        main.findViewById(R.id.ibtnScanner).performClick();
        Activity scanner = program.run(500);
        assertTrue(scanner instanceof CaptureActivity2);
        // Android hands the finished scanner's result to the activity that started it
        shadowOf(main).receiveResult(new Intent(main, CaptureActivity2.class),
                shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // 3 s for the ISBN lookup and the activity it opens.
        return program.run(3000);
    }

    @Test
    public void aScannedIsbnShowsTheBookAndIsKept() throws Exception {
        Activity front = scan("9787306039101");
        // The message names the activity in front if it is not the book page.
        assertTrue(String.valueOf(front), front instanceof BookDetailActivity);
        SearchResultInfo info = front.getIntent().getParcelableExtra("searchResultInfo");
        assertEquals("Rivers of the South", info.getTitle());
        assertEquals(View.VISIBLE, front.findViewById(R.id.llNationwide).getVisibility()); // its holdings
        assertEquals(View.VISIBLE, front.findViewById(R.id.llTransfer).getVisibility()); // document delivery
        front.findViewById(R.id.llTransfer).performClick();
        Activity transfer = program.run(500);
        ((EditText) transfer.findViewById(R.id.startPage).findViewById(R.id.editInfo)).setText("1");
        ((EditText) transfer.findViewById(R.id.endPage).findViewById(R.id.editInfo)).setText("20");
        ((EditText) transfer.findViewById(R.id.etEmail)).setText("reader@zslib.org");
        transfer.findViewById(R.id.btnSubmit).performClick();
        program.run(1500);
        assertEquals("Pages 1-20 of Rivers of the South will be sent to your e-mail", ShadowToast.getTextOfLatestToast());
        // The scan record is kept in this user's database; the title shows the book was saved.
        Cursor records = SqliteScannedRecordsDao.getInstance(main, SaveLoginInfo.getUsername(main))
                .getReadableDatabase().rawQuery("SELECT title FROM scanned_records", null);
        assertTrue(records.moveToFirst());
        assertEquals("Rivers of the South", records.getString(0));
        records.close();
    }

    @Test
    public void anUnknownIsbnAndACodeThatIsNoIsbnAreSaid() throws Exception {
        // A well-formed ISBN the server does not know. The loading screen says so and finishes.
        Activity loading = scan("9780000000002");
        assertTrue(String.valueOf(loading), loading instanceof CaptureISBNLoading);
        assertTrue(loading.isFinishing());
        assertEquals("抱歉，没有查到此书！", ShadowToast.getTextOfLatestToast());
        // Text that is no ISBN keeps the scanner in front.
        Activity front = scan("hello");
        assertTrue(front instanceof CaptureActivity2);
        assertEquals(main.getString(R.string.scan_result_cannot_process), ShadowToast.getTextOfLatestToast());
    }
}
