/*
 * Starts NPCalendarActivity for one paper id and checks the CalendarView it fills from
 * ContentServer. The first test reads the calendar's years, months and day ranges, then taps a day
 * through tapDay. tapDay finds the day's cell through reflection on CalendarGrid's private mCells
 * and sends a down and an up touch at the cell's centre. That tap must open
 * SearchNewspaperActivity with a search URL for the paper and date, listing that day's articles.
 * The second test passes an id the server does not know and expects no dates.
 */
package com.gartetor.scholarship.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.gartetor.scholarship.R;
import com.gartetor.scholarship.widget.CalendarGrid;
import com.gartetor.scholarship.widget.CalendarView;
import com.gartetor.scholarship.widget.Cell;
import com.superlib.Program;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class NPCalendarActivityTest {

    private final Program program = new Program();

    @Before
    public void startServer() throws Exception {
        ContentServer.start();
    }

    /** The calendar of a paper as its list's "more" opens it (NewspaperOneCategoryInfoActivity.onClickMore). */
    private CalendarView openCalendar(String npId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NPCalendarActivity.class);
        intent.putExtra("npId", npId);
        intent.putExtra("title", "Zhongshan Daily");
        // Returns the calendar view instead of the activity, since every check reads the calendar.
        return (CalendarView) program.start(intent).findViewById(R.id.cvNpCalendar);
    }

    @Test
    public void theCalendarOpensAtThePapersNewestMonthWithItsIssueDays() throws Exception {
        CalendarView calendar = openCalendar("np0760");
        assertEquals(Arrays.asList(2011, 2012), calendar.getYearList());
        assertEquals(2012, calendar.getYear());
        // getMonth gives 2 while the day tapped below searches 2012.03.05, so months here count
        // from 0, as in java.util.Calendar.
        assertEquals(2, calendar.getMonth());
        assertEquals(Arrays.asList(1, 2), calendar.getMonthList(2012));
        assertTrue(calendar.hasDayRanges(2012, 2));

        // The view with id calendar is the CalendarGrid whose cells tapDay reads.
        tapDay((View) calendar.findViewById(R.id.calendar), 5);
        Activity list = program.run(500);
        assertTrue(list instanceof SearchNewspaperActivity);
        // The URL itself is the assertion message, so a failure shows what was searched.
        assertTrue(list.getIntent().getStringExtra("searchUrl"), list.getIntent().getStringExtra("searchUrl")
                .contains("np_id=np0760&date=2012.03.05"));
        // Another 2000 ms lets the search results load before their titles are read.
        program.run(2000);
        assertEquals("[The City Library Opens Its New Wing, Spring Rain Comes Early]",
                SearchResourceTest.titles((SearchNewspaperActivity) list).toString());
    }

    /** Taps the middle of the grid's cell of this day of the shown month. */
    private static void tapDay(View grid, int day) throws Exception {
        Field field = CalendarGrid.class.getDeclaredField("mCells");
        // mCells is private, so it is read through reflection; renaming the field makes this
        // lookup throw NoSuchFieldException.
        field.setAccessible(true);
        for (Cell[] row : (Cell[][]) field.get(grid)) {
            for (Cell cell : row) {
                // The month check skips cells of neighbouring months that show the same day
                // number; for example, a trailing 5 of the next month is never tapped.
                if (cell.getDayOfMonth() == day && cell.getmMonth() == ((CalendarGrid) grid).getMonth()) {
                    float x = cell.getBound().exactCenterX();
                    float y = cell.getBound().exactCenterY();
                    grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
                    // A down at time 0 and an up 10 ms later at the same point make a single tap.
                    grid.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
                    return;
                }
            }
        }
        // Reached only when no cell of the shown month carries that day.
        throw new AssertionError("no cell for day " + day);
    }

    @Test
    public void aPaperTheServerDoesNotHoldHasNoDates() throws Exception {
        CalendarView calendar = openCalendar("nothing");
        // An unknown paper leaves the year list empty and 2012 without month data.
        assertEquals(0, calendar.getYearList().size());
        assertTrue(!calendar.hasMonthData(2012));
    }
}
