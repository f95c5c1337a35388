/*
 * Walks a guest from the Logo home screen through the personal centre's borrowed-record setting,
 * whose login prompt leads to SchoolDistrictActivity. From there the test chooses an area and then
 * a library, and checks the login screen. items lists an adapter view's items as strings; click
 * taps an item by its text; await keeps the program running while the area list arrives from
 * another thread.
 */
package com.gartetor.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.gartetor.gdzhongshan.ui.Logo;
import com.superlib.Program;
import com.superlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class SchoolDistrictActivityTest {

    private final Program program = new Program();

    static List<String> items(AdapterView<?> list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // String.valueOf compares items by their toString, and a null item becomes "null".
            out.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return out;
    }

    static void click(AdapterView<?> list, String item) {
        // indexOf finds the first item with that text; if none matches, the assertion message
        // prints the whole list.
        int position = items(list).indexOf(item);
        assertTrue(item + " in " + items(list), position >= 0);
        // A null view is passed, with the position also used as the id.
        list.performItemClick(null, position, position);
    }

    /** Lets the program run until the condition holds (at most 10 s): answers come from another thread. */
    private void await(java.util.function.BooleanSupplier condition) throws Exception {
        // 50 rounds of 200 ms bound the wait at 10 s; a timeout does not fail here, so the next
        // assertion reports it.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            program.run(200);
        }
    }

    @Test
    public void guestAskedToLogInChoosesAnAreaThenALibrary() throws Exception {
        // The server is started inside the test, before the home screen starts making requests.
        ContentServer.start();
        Activity main = program.start(new Intent(RuntimeEnvironment.getApplication(), Logo.class));
        main.findViewById(R.id.rbPersonalCenter).performClick();
        program.run(500);
        click((AdapterView<?>) main.findViewById(R.id.gvSettings), main.getString(R.string.settings_borrowed_record));
        program.run(300);
        Dialog ask = ShadowDialog.getLatestDialog();
        // Confirming the login prompt opens the district screen.
        ask.findViewById(R.id.btnOk).performClick();

        Activity district = program.run(500);
        assertTrue(district instanceof SchoolDistrictActivity);
        AdapterView<?> list = (AdapterView<?>) district.findViewById(R.id.lvSchools);
        await(() -> items(list).contains("Beijing"));
        assertEquals("[Guangdong, Beijing]", items(list).toString());
        click(list, "Beijing");
        assertEquals("[Capital Library]", items(list).toString());
        // Back returns from the Beijing libraries to the area list inside the same activity, so
        // list stays the view to read.
        district.onBackPressed();
        click(list, "Guangdong");
        assertEquals("Guangdong", ((TextView) district.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("[Sun Yat-sen University Library, Zhongshan Library]", items(list).toString());
        click(list, "Sun Yat-sen University Library");

        Activity login = program.run(500);
        assertEquals("Sun Yat-sen University Library",
                ((TextView) login.findViewById(R.id.tvSchoolName)).getText().toString());
        assertEquals("Student number", ((EditText) login.findViewById(R.id.etAccount)).getHint().toString());
        // Choosing the library stores its school id, 3010, through SaveLoginInfo.
        assertEquals(3010, SaveLoginInfo.getSchoolId(login));
    }
}
