package com.gartetor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gartetor.gdzhongshan.ui.Logo;
import com.gartetor.school.SaveLoginInfo;
import com.superlib.Program;
import com.superlib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ContentServer;
import server.SchoolEndpoints;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private final Program program = new Program();
    private Activity login;

    /** A guest taps the avatar in the personal centre. */
    @Before
    public void openLogin() throws Exception {
        ContentServer.start();
        Activity main = program.start(new Intent(RuntimeEnvironment.getApplication(), Logo.class));
        main.findViewById(R.id.rbPersonalCenter).performClick();
        program.run(500);
        main.findViewById(R.id.civAvatar).performClick();
        // A guest's avatar opens the login screen.
        login = program.run(500);
    }

    private void logIn(String name, String password) throws Exception {
        ((EditText) login.findViewById(R.id.etAccount)).setText(name);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        program.run(300);
        // Either the wait indicator hides or a dialog shows, so both a success and an error end
        // the wait.
        await(() -> login.findViewById(R.id.pbLoginWait).getVisibility() != View.VISIBLE
                || (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
    }

    /** Lets the program run until the condition holds (at most 10 s): answers come from another thread. */
    private void await(java.util.function.BooleanSupplier condition) throws Exception {
        // 50 rounds of 200 ms, 10 s in all.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            program.run(200);
        }
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void readerLogsInToTheLibraryFromThePersonalCentre() throws Exception {
        assertTrue(login instanceof com.gartetor.gdzhongshan.LoginActivity);
        // The login screen names the library the reader logs in to.
        assertEquals("Zhongshan Library", ((TextView) login.findViewById(R.id.tvSchoolName)).getText().toString());
        logIn("reader1", "secret1");
        assertEquals(SaveLoginInfo.LOGIN_ONLINE, SaveLoginInfo.getMode(login));
        assertEquals("reader1", SaveLoginInfo.getUsername(login));
        assertEquals(2921, SaveLoginInfo.getSchoolId(login));
        assertEquals("Li Ming", SaveLoginInfo.getName(login));
        // The phone number is kept as a long.
        assertEquals(13800138000L, SaveLoginInfo.getPhoneNumber(login));
        assertTrue(login.isFinishing());
    }

    @Test
    public void emptyNameAndWrongPasswordAreRefused() throws Exception {
        // An empty name is refused before anything is sent, with a toast.
        logIn("", "secret1");
        assertEquals(login.getString(R.string.name_cannot_empty), ShadowToast.getTextOfLatestToast());

        logIn("reader1", "wrong");
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("Wrong user name or password", text(error, R.id.tvMessage));
        // A refused login leaves the guest mode and the name "guest".
        assertEquals(SaveLoginInfo.UNLOGIN, SaveLoginInfo.getMode(login));
        assertEquals("guest", SaveLoginInfo.getUsername(login));
        assertTrue(!login.isFinishing());
    }

    @Test
    public void readerWithoutPhoneCompletesItWithTheCheckCode() throws Exception {
        // This reader has no phone number, so a dialog asks for one, checked by a code.
        logIn("newreader", "welcome");
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.info_phone) != null);
        Dialog complete = ShadowDialog.getLatestDialog();
        ((EditText) complete.findViewById(R.id.info_phone)).setText("13700137000");
        complete.findViewById(R.id.btnSendCheckCode).performClick();
        // Waits until the server has recorded a code sent to this number.
        await(() -> SchoolEndpoints.checkCodeSentTo("13700137000") != null);
        ((EditText) complete.findViewById(R.id.info_mail)).setText("new@example.org");
        ((EditText) complete.findViewById(R.id.info_checkcode)).setText("0000".equals(SchoolEndpoints.checkCodeSentTo("13700137000")) ? "1111" : "0000");
        complete.findViewById(R.id.btnOk).performClick();
        // The error opens a new dialog on top of the completion dialog.
        await(() -> ShadowDialog.getLatestDialog() != complete);
        assertEquals("Wrong check code", text(ShadowDialog.getLatestDialog(), R.id.tvMessage));

        // Closes the error, then retries with the code actually sent.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        ((EditText) complete.findViewById(R.id.info_checkcode)).setText(SchoolEndpoints.checkCodeSentTo("13700137000"));
        complete.findViewById(R.id.btnOk).performClick();
        await(() -> SaveLoginInfo.getMode(login) == SaveLoginInfo.LOGIN_ONLINE);
        assertEquals(SaveLoginInfo.LOGIN_ONLINE, SaveLoginInfo.getMode(login));
        assertEquals(13700137000L, SaveLoginInfo.getPhoneNumber(login));
        assertEquals("new@example.org", SaveLoginInfo.getEmail(login));
    }
}
