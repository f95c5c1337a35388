/*
 * Tests file uploads against a local ContentServer that is started once for the class. Test files
 * are written to the Download folder on external storage. FileUploadActivity, started with an
 * upload type, shows the upload history of that type and leads to a scan for book files and to
 * FileUploadFormActivity. In the form, a title and author are entered and the file is sent.
 * Unfinished uploads are seeded into SqliteUploadingDao, listed on the uploading screen and
 * cancelled there. The texts helper walks the visible view tree to collect every shown text, and
 * the assertions check against that list.
 */
package com.gartetor.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.bookshelf.imports.ScanBookResultActivity;
import com.elnoren.upload.entity.UploadFileInfo;
import com.gartetor.gdzhongshan.ui.Logo;
import com.gartetor.ui.SubscriptionFragmentTest;
import com.gartetor.ui.contentcenter.ContentCenterVideoActivityTest;
import com.superlib.Program;
import com.superlib.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class FileUploadActivityTest {

    private final Program program = new Program();

    @BeforeClass
    public static void serve() throws Exception {
        // Runs once before any test in the class, so the server is up before the first test's
        // Application begins fetching.
        ContentServer.start(); // before the first test's Application starts fetching
    }

    private static List<String> texts(View view, List<String> out) {
        // Views of any TextView subclass, such as EditText and Button, are collected as well. Each
        // view's own visibility is checked, and a group that is not VISIBLE is skipped along with
        // its whole subtree.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup
                && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    private static List<String> shown(Activity activity) {
        return texts(activity.getWindow().getDecorView(), new ArrayList<String>());
    }

    private static File file(String name, String content) throws Exception {
        // The file goes under the Download folder of external storage, with its folders created as
        // needed. An existing file of the same name is overwritten.
        File file = new File(Environment.getExternalStorageDirectory(), "Download/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        return file;
    }

    private Activity uploads(int type) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileUploadActivity.class);
        // The "uploadType" extra picks which kind of upload history the screen lists.
        intent.putExtra("uploadType", type);
        return program.start(intent);
    }

    /** Fills the upload form in front and sends it. */
    private void submit(Activity form, String title, String author) throws Exception {
        ((EditText) form.findViewById(R.id.etTitle)).setText(title);
        ((EditText) form.findViewById(R.id.etAuthor)).setText(author);
        form.findViewById(R.id.btnSubmit).performClick();
        program.run(3000);
    }

    @Test
    public void anUploadedBookIsListedInTheUploadHistory() throws Exception {
        file("Sea Road.epub", "an epub book");
        file("Song.mp3", "an audio file");
        Activity uploads = uploads(UploadFileInfo.bookType);
        // Before the upload, the history must not show the book.
        assertFalse(shown(uploads).contains("Sea Road"));
        // This button, shown when there is nothing in the history yet, opens the scan for files on
        // the device.
        uploads.findViewById(R.id.btnNocontentUpload).performClick();
        Activity scan = program.run(3000);
        assertTrue(scan instanceof ScanBookResultActivity);
        // A book scan must not list the audio file.
        assertFalse(shown(scan).toString(), shown(scan).contains("Song.mp3"));
        ListView found = (ListView) scan.findViewById(R.id.lvResult);
        int row = 0;
        // Moves down until a row shows the file name. The file must appear on a laid-out row, or
        // getChildAt runs past the end and returns null.
        while (!texts(found.getChildAt(row), new ArrayList<String>()).contains("Sea Road.epub")) {
            row++;
        }
        // The row index is passed as both position and id.
        found.performItemClick(found.getChildAt(row), row, row);
        Activity form = program.run(2000);
        assertTrue(form instanceof FileUploadFormActivity);
        submit(form, "The Sea Road", "Lin Qiu");
        // A successful upload finishes the form.
        assertTrue(form.isFinishing());
        // The toast puts the title in double angle quotes before the app's fixed success text.
        assertEquals("《The Sea Road》上传成功", ShadowToast.getTextOfLatestToast());
        List<String> shown = shown(uploads);
        assertTrue(shown.toString(), shown.contains("The Sea Road"));
        // The author is shown after the label prefix the app puts in front of it.
        assertTrue(shown.toString(), shown.contains("作者：Lin Qiu"));
        // the audio uploads are listed apart
        assertFalse(shown(uploads(UploadFileInfo.audioType)).contains("The Sea Road"));
    }

    /**
     * Opens the form straight from a file path, without the scan, as a book upload.
     */
    private Activity form(File file) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileUploadFormActivity.class);
        intent.putExtra("filePath", file.getAbsolutePath());
        intent.putExtra("uploadType", UploadFileInfo.bookType);
        return program.start(intent);
    }

    @Test
    public void aFormWithoutTitleOrAnEmptyFileUploadsNothing() throws Exception {
        Activity form = form(file("Notes.txt", "some notes"));
        submit(form, "", "");
        // With no title, the form shows a toast and stays open without sending anything.
        assertEquals("Please enter a title", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        // the server refuses an empty file
        submit(form(file("Blank.txt", "")), "Blank", "");
        // The failure toast has the same title format as the success toast, followed by the
        // failure text.
        assertEquals("《Blank》上传失败", ShadowToast.getTextOfLatestToast());
        // A refused upload must not appear in the history.
        assertFalse(shown(uploads(UploadFileInfo.bookType)).contains("Blank"));
    }

    /** An upload of this kind that a closed app left unfinished. */
    private static void unfinished(String name, String title, int type) throws Exception {
        UploadFileInfo info = new UploadFileInfo();
        // The local path of the written file serves as the upload id as well.
        info.setUpid(file(name, "half a file").getAbsolutePath());
        info.setLocalPath(info.getUpid());
        // The book upload address is used for every type of unfinished upload seeded here.
        info.setUploadUrl(com.gartetor.WebInterfaces.BOOK_UPLOAD_URL);
        info.setTitle(title);
        info.setFileType(type);
        // insertOrUpdate keeps a single record per upload, so seeding the same file twice leaves
        // one record.
        com.elnoren.upload.dao.SqliteUploadingDao.getInstance(RuntimeEnvironment.getApplication()).insertOrUpdate(info);
    }

    @Test
    public void anUnfinishedUploadIsListedUntilTheUserCancelsIt() throws Exception {
        unfinished("Half.pdf", "Half Told", UploadFileInfo.bookType);
        Activity uploads = uploads(UploadFileInfo.bookType);
        View uploading = uploads.findViewById(R.id.btnUploading);
        // The uploading button shows only when an unfinished upload of this type is stored.
        assertEquals(View.VISIBLE, uploading.getVisibility());
        uploading.performClick();
        Activity detail = program.run(2000);
        assertTrue(shown(detail).toString(), shown(detail).contains("Half Told"));
        // Cancelling removes the stored upload, so reopening the list shows the empty-list message
        // instead of the title.
        detail.findViewById(R.id.btnCanceUpload).performClick();
        program.run(1000);
        uploading.performClick();
        detail = program.run(2000);
        assertFalse(shown(detail).contains("Half Told"));
        assertTrue(shown(detail).contains("没有正在上传的文件"));
    }

    @Test
    public void theAudioCentreOpensASignedInReadersAudioUploads() throws Exception {
        unfinished("Half.mp3", "Half Sung", UploadFileInfo.audioType);
        Activity main = program.start(new Intent(RuntimeEnvironment.getApplication(), Logo.class));
        // The test gets to the upload screen through the app's own screens, starting from the home
        // screen's "My audios" entry.
        Activity mine = SubscriptionFragmentTest.open(program, main, "My audios");
        ContentCenterVideoActivityTest.row(ContentCenterVideoActivityTest.found(mine, R.id.rlAdd).get(0)).performClick();
        Activity audios = program.run(1000);
        // The reader signs in only after the audio screen is open, so the upload button is pressed
        // as a signed-in reader.
        SubscriptionFragmentTest.logIn(program, main);
        audios.findViewById(R.id.btnaudioUpload).performClick();
        Activity uploads = program.run(1000);
        assertTrue(shown(uploads).toString(), shown(uploads).contains("上传音频"));
        uploads.findViewById(R.id.btnUploading).performClick();
        List<String> uploading = shown(program.run(2000));
        // The uploading list must show the audio heading along with the unfinished audio upload.
        assertTrue(uploading.toString(), uploading.containsAll(List.of("正在上传的音频", "Half Sung")));
    }
}
