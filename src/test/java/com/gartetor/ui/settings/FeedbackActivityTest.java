package com.gartetor.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.gartetor.gdzhongshan.ui.Logo;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.ui.SubscriptionFragmentTest;
import com.superlib.Program;
import com.superlib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    private final Program program = new Program();

    @Before
    public void server() throws Exception {
        ContentServer.start();
    }

    /**
     * Non-text views count as "", so the size tells how many are shown.
     */
    static void shown(View view, int id, List<String> out) {
        if (view.isShown() && view.getId() == id) {
            out.add(view instanceof TextView ? ((TextView) view).getText().toString() : "");
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                shown(((android.view.ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }

    static List<String> shown(Activity activity, int id) {
        List<String> out = new ArrayList<String>();
        shown(activity.getWindow().getDecorView(), id, out);
        return out;
    }

    /** Opens the personal centre's item of this title. */
    private Activity openItem(int title) throws Exception {
        // Each call opens a fresh Logo, then the personal centre.
        Activity main = program.start(new Intent(RuntimeEnvironment.getApplication(), Logo.class));
        main.findViewById(R.id.rbPersonalCenter).performClick();
        program.run(1000);
        GridView grid = (GridView) main.findViewById(R.id.gvSettings);
        for (int i = 0; i < grid.getCount(); i++) {
            // Items are matched by their title string; getChildAt(i) is item i's view only while
            // the grid is not scrolled.
            if (main.getString(title).equals(grid.getItemAtPosition(i))) {
                grid.performItemClick(grid.getChildAt(i), i, i);
            }
        }
        return program.run(3000);
    }

    @Test
    public void aQuestionIsSentAndTheLibrarysReplyIsListed() throws Exception {
        Activity feedback = openItem(R.string.setting_feedback);
        assertTrue(feedback instanceof FeedbackActivity);
        feedback.findViewById(R.id.etFeedbackMsg).requestFocus();
        ((TextView) feedback.findViewById(R.id.etFeedbackMsg)).setText("When do you open on Sunday?");
        feedback.findViewById(R.id.btnSendMsg).performClick();
        program.run(3000);
        assertTrue(shown(feedback, R.id.tvRightTxtMsg).contains("When do you open on Sunday?"));

        // A new FeedbackActivity loads the thread again, with the library's reply.
        Activity again = program.start(new Intent(feedback, FeedbackActivity.class));
        program.run(2000);
        List<String> left = shown(again, R.id.tvLeftTxtMsg);
        assertEquals(List.of("The library is open from 9:00 to 21:00 every day, Sundays included."), left);

        // a read mark kept to send again, of no message of the thread: the server refuses it and it stays kept
        SaveLoginInfo.saveFeedbackMsgMarkFailedId(again, 999);
        program.start(new Intent(again, FeedbackActivity.class));
        program.run(2000);
        // 999 stays kept after the server refuses it.
        assertEquals(999, SaveLoginInfo.getFeedbackMsgMarkFailedId(again));

        // reader1 signs in: Feedback opens on the reader's own thread (not the guest's), where the question goes
        SubscriptionFragmentTest.logIn(program, program.start(new Intent(again, Logo.class)));
        Activity mine = openItem(R.string.setting_feedback);
        // The new reader's thread starts empty.
        assertTrue(shown(mine, R.id.tvLeftTxtMsg).isEmpty());
        assertTrue(!"加载失败".equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) mine.findViewById(R.id.etFeedbackMsg)).setText("Is there wifi in the reading rooms?");
        mine.findViewById(R.id.btnSendMsg).performClick();
        program.run(3000);
        Activity reopened = program.start(new Intent(mine, FeedbackActivity.class));
        program.run(2000);
        assertEquals(List.of("The reading rooms' network is ZSLIB-FREE; sign in with your library card number."),
                shown(reopened, R.id.tvLeftTxtMsg));
    }

    @Test
    public void anEmptyMessageIsNotSentAndOneTheServerRefusesCanBeSentAgain() throws Exception {
        Activity feedback = program.start(new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class));
        // An empty message gets a toast and adds no bubble.
        int before = shown(feedback, R.id.tvRightTxtMsg).size();
        feedback.findViewById(R.id.btnSendMsg).performClick();
        program.run(500);
        assertEquals(feedback.getString(R.string.no_feedback_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(before, shown(feedback, R.id.tvRightTxtMsg).size());

        // a thread the server does not hold
        feedback.getSharedPreferences("gartetor", 0).edit().putString(FeedbackActivity.SP_FEEDBACK_SSID, "fb-gone").commit();
        // Restarted so the activity reads the stored thread id fb-gone.
        feedback = program.start(new Intent(feedback, FeedbackActivity.class));
        feedback.findViewById(R.id.etFeedbackMsg).requestFocus();
        ((TextView) feedback.findViewById(R.id.etFeedbackMsg)).setText("I lost my card");
        feedback.findViewById(R.id.btnSendMsg).performClick();
        program.run(3000);
        // The refused message is still shown on the right, with no reply and with one resend mark.
        assertTrue(shown(feedback, R.id.tvRightTxtMsg).contains("I lost my card"));
        assertTrue(shown(feedback, R.id.tvLeftTxtMsg).isEmpty());
        assertEquals(1, shown(feedback, R.id.ivRightTxtMsgResend).size());
    }

    @Test
    public void aPictureIsLookedAtFirstThenSent() throws Exception {
        Activity feedback = program.start(new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class));
        feedback.findViewById(R.id.ibtnAddImage).performClick();
        // The picture exists before the result arrives; only the returned Uri tells the app where
        // it is.
        File picture = new File(feedback.getFilesDir(), "shelf.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the gallery hands back the picture chosen
        Shadows.shadowOf(feedback).receiveResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // A picked picture first opens the preview.
        Activity preview = program.run(2000);
        assertTrue(preview instanceof ImagePreviewActivity);
        preview.findViewById(R.id.btnSubmit).performClick();
        // The preview's result is handed to the feedback screen by hand, with its code and intent.
        Shadows.shadowOf(feedback).receiveResult(preview.getIntent(),
                Shadows.shadowOf(preview).getResultCode(), Shadows.shadowOf(preview).getResultIntent());
        program.run(4000);
        // One image bubble and no resend mark mean the upload was accepted.
        assertEquals(1, shown(feedback, R.id.rlRightImgMsg).size());
        assertTrue(shown(feedback, R.id.ivRightImgMsgResend).isEmpty());

        Activity again = program.start(new Intent(feedback, FeedbackActivity.class));
        // The reply to the picture appears on reopening.
        assertTrue(shown(again, R.id.tvLeftTxtMsg).contains("Thank you for the picture; the library will look into it."));
    }

    @Test
    public void aSuggestionIsSentButNotAnEmptyOne() throws Exception {
        Activity suggest = program.start(new Intent(RuntimeEnvironment.getApplication(), SuggestionActivity.class));
        suggest.findViewById(R.id.btnSubmit).performClick();
        // An empty suggestion is refused with a toast.
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        ((TextView) suggest.findViewById(R.id.etSuggestionContent)).setText("Please open the reading room earlier.");
        suggest.findViewById(R.id.btnSubmit).performClick();
        program.run(2000);
        assertEquals("提交成功，谢谢您的反馈！", ShadowToast.getTextOfLatestToast());
        // A suggestion sent finishes the screen.
        assertTrue(suggest.isFinishing());
    }
}
