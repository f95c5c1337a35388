/*
 * A single end-to-end Robolectric test that follows a saved account through its whole lifecycle:
 * automatic sign-in when the app starts, the profile screen, edits to the e-mail and the phone, a
 * new avatar, logout and a fresh login. The shared state lives in SaveLoginInfo on the Robolectric
 * application, and most checks read it back from there. Replies from the server arrive on other
 * threads, so the await helper keeps giving the Program time until a condition holds before each
 * assertion.
 */
package com.gartetor.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.gartetor.gdzhongshan.ui.Logo;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.ui.SubscriptionFragmentTest;
import com.superlib.Program;
import com.superlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import server.ContentServer;
import server.SchoolEndpoints;

@RunWith(RobolectricTestRunner.class)
public class LoginInfoActivityTest {

    private final Program program = new Program();

    /**
     * Each profile row is a layout with its own id that holds an editInfo text view; this reads
     * that view's text.
     */
    private static String field(Activity activity, int row) {
        return ((TextView) activity.findViewById(row).findViewById(R.id.editInfo)).getText().toString();
    }

    /** Lets the program run until the condition holds (at most 10 s): answers come from another thread. */
    private void await(java.util.function.BooleanSupplier condition) throws Exception {
        // Checks the condition before each of up to 50 runs of 200 ms. On timeout it returns
        // without failing, and the next assertion reports the problem.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            program.run(200);
        }
    }

    @Test
    public void savedAccountIsSignedInAgainShownAndLoggedOut() throws Exception {
        ContentServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Stores the account before the app starts, so launching Logo signs it in again without
        // any input.
        SaveLoginInfo.saveUserInfo(app, "reader1", "secret1", 1, 2921, 0, "");
        Activity main = program.start(new Intent(app, Logo.class));
        // Switching to the personal centre tab triggers the sign-in that the next await watches
        // for.
        main.findViewById(R.id.rbPersonalCenter).performClick();
        program.run(300);
        await(() -> SaveLoginInfo.getMode(app) == SaveLoginInfo.LOGIN_ONLINE);
        // One more run lets the screen show the profile fetched at sign-in before its name is
        // read.
        program.run(300);
        assertEquals(SaveLoginInfo.LOGIN_ONLINE, SaveLoginInfo.getMode(app));
        assertEquals("Li Ming", ((TextView) main.findViewById(R.id.tvName)).getText().toString());

        // Tapping the avatar opens LoginInfoActivity, which program.run returns as the front
        // screen.
        main.findViewById(R.id.civAvatar).performClick();
        Activity info = program.run(500);
        assertTrue(info instanceof LoginInfoActivity);
        assertEquals("reader1", ((TextView) info.findViewById(R.id.tvAccount)).getText().toString());
        assertEquals("Zhongshan Library", ((TextView) info.findViewById(R.id.tvSchool)).getText().toString());
        assertEquals("Li Ming", field(info, R.id.infoName));
        assertEquals("13800138000", field(info, R.id.infoPhone));
        assertEquals("liming@example.org", field(info, R.id.infoEmail));

        // editing the e-mail sends the department too ("Lending desk", with a space) and is saved
        info.findViewById(R.id.btnEdit).performClick();
        ((TextView) info.findViewById(R.id.infoEmail).findViewById(R.id.editInfo)).setText("ming.li@example.org");
        info.findViewById(R.id.btnUserSubmit).performClick();
        // The edit button shows again once the submit has finished, so its visibility serves as
        // the done signal.
        await(() -> info.findViewById(R.id.btnEdit).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, info.findViewById(R.id.btnEdit).getVisibility());
        assertEquals("ming.li@example.org", SaveLoginInfo.getEmail(app));

        // a changed phone: the check code is sent and asked for, and the right one saves the phone
        info.findViewById(R.id.btnEdit).performClick();
        ((TextView) info.findViewById(R.id.infoPhone).findViewById(R.id.editInfo)).setText("13912345678");
        // A changed phone number is not saved at once; a dialog first asks for a check code.
        info.findViewById(R.id.btnUserSubmit).performClick();
        // The dialog can appear before its content view is set up, so the await also requires the
        // code field to exist.
        await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.info_checkcode) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((TextView) dialog.findViewById(R.id.info_checkcode)).setText(SchoolEndpoints.checkCodeSentTo("13912345678"));
        dialog.findViewById(R.id.btnOk).performClick();
        // The stored phone number is read back as a long, hence the L suffix.
        await(() -> SaveLoginInfo.getPhoneNumber(app) == 13912345678L);
        assertEquals("13912345678", field(info, R.id.infoPhone));
        // After saving, the field is disabled again until edit is pressed.
        assertTrue(!info.findViewById(R.id.infoPhone).findViewById(R.id.editInfo).isEnabled());

        // a new avatar: a photo taken, cropped, looked at and uploaded
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's storage card
        info.findViewById(R.id.ivAvatar).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tvTakePhoto).performClick();
        for (int step = 0; step < 2; step++) { // the camera, then the crop, each writes the picture where it is asked
            Intent asked;
            do { // past the screens opened before for a result
                // Each started activity is taken in order; screens that do not ask for a picture
                // file are skipped until one carrying EXTRA_OUTPUT turns up.
                asked = shadowOf(info).getNextStartedActivityForResult().intent;
            } while (!asked.hasExtra(MediaStore.EXTRA_OUTPUT));
            Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // Writes a blank 200 by 200 JPEG at quality 90 to the requested path, standing in for
            // what the camera or crop screen would produce.
            try (FileOutputStream out = new FileOutputStream(output.getPath())) {
                Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // Reports RESULT_OK back to the info screen, as the real camera or crop screen would
            // on success.
            shadowOf(info).receiveResult(asked, Activity.RESULT_OK, new Intent());
        }
        Activity preview = program.run(2000);
        preview.findViewById(R.id.btnSubmit).performClick();
        // Robolectric does not return a finished activity's result on its own, so the test passes
        // the preview's result code and data back to the info screen.
        shadowOf(info).receiveResult(preview.getIntent(), shadowOf(preview).getResultCode(),
                shadowOf(preview).getResultIntent());
        await(() -> info.getString(R.string.upload_photo_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(info.getString(R.string.upload_photo_success), ShadowToast.getTextOfLatestToast());
        // Keep the uploaded avatar's address so it can be compared after logging in again.
        String avatar = SaveLoginInfo.getAvatarUrl(app);

        info.findViewById(R.id.btnLogout).performClick();
        program.run(500);
        // Logout must reset the mode to UNLOGIN, set the user name to "guest", clear the password
        // and finish the screen.
        assertEquals(SaveLoginInfo.UNLOGIN, SaveLoginInfo.getMode(app));
        assertEquals("guest", SaveLoginInfo.getUsername(app));
        assertEquals("", SaveLoginInfo.getPassword(app));
        assertTrue(info.isFinishing());

        // the next login gives the new avatar
        SubscriptionFragmentTest.logIn(program, program.start(new Intent(app, Logo.class)));
        // A fresh login must bring back the avatar address stored after the upload.
        assertEquals(avatar, SaveLoginInfo.getAvatarUrl(app));
    }
}
