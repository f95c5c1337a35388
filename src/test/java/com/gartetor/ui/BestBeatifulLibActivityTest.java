/*
 * Robolectric tests of the best-library photo contest: browsing the newest and the ranking, a
 * poster's picture pages, the search and the rules, praising, publishing, the reader's own posters
 * and the draw. Before each test the Logo screen is started as main; show records the contest
 * screen in contest and waits until its grid has cells, and grid, pick and submit all work on that
 * recorded screen, so show must run before them. await and the other helpers let the program run
 * while answers arrive from another thread. The tests build on one another's server state: the
 * poster published as ZM00104 is the one deleted later, and the praise count they read depends on
 * earlier tests.
 */
package com.gartetor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetor.fragment.bestbeautiful.BestLibsSearchFragment;
import com.gartetor.gdzhongshan.ui.Logo;
import com.superlib.Program;
import com.superlib.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.ContentServer;

/** The best-libraries contest. The server keeps praise and uploads for the JVM's life: the tests run in name order. */
@RunWith(RobolectricTestRunner.class)
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
public class BestBeatifulLibActivityTest {

    /**
     * Starts activities and runs the main loop; run returns the screen then in front.
     */
    private final Program program = new Program();
    /**
     * The Logo screen started before each test, used as the base for opening the contest and for
     * logging in.
     */
    private Activity main;
    /**
     * The contest screen last passed to show; grid, pick and submit read from it.
     */
    private Activity contest;

    @BeforeClass
    public static void serve() throws Exception {
        ContentServer.start(); // before the first test's Application starts fetching
    }

    @Before
    public void open() throws Exception {
        // Each test starts again from the Logo screen with a new Program.
        main = program.start(new Intent(RuntimeEnvironment.getApplication(), Logo.class));
    }

    private void show(Activity activity) throws Exception {
        contest = activity;
        assertEquals(BestBeatifulLibActivity.class, contest.getClass());
        // Waits until the grid shows cells, which come from the server after the screen opens.
        await(() -> grid().getCount() > 0);
    }

    /**
     * Depth-first walk that adds the view itself before its children and returns the list passed
     * in, so callers can hand in a new list inline.
     */
    static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            find(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    /** The reader logs in from the personal centre. */
    private void logIn() throws Exception {
        SubscriptionFragmentTest.logIn(program, main);
    }

    /** Lets the program run until the condition holds (at most 10 s): answers come from another thread. */
    private void await(java.util.function.BooleanSupplier condition) throws Exception {
        // Checks up to 50 times with 200 ms of running between, about 10 s in all; it returns
        // without failing, so callers assert afterwards.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            program.run(200);
        }
    }

    private GridView grid() { return (GridView) contest.findViewById(R.id.gridview); }

    private static String text(Activity activity, int id) { return text(activity.getWindow().getDecorView(), id); }

    /** The picture page of the image activity that shows this page number. */
    private static View page(Activity image, String number) {
        for (TextView label : find(image.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())) {
            if (label.getId() == R.id.tvPage && label.getText().toString().equals(number)) {
                // The page label's grandparent is taken as the whole picture page, so this depends
                // on tvPage being nested two levels below the page.
                return (View) label.getParent().getParent();
            }
        }
        // Fails the test when no page shows that number.
        throw new AssertionError("no page " + number);
    }

    private static String text(View root, int id) { return ((TextView) root.findViewById(id)).getText().toString(); }

    /** The names and schools on the grid's cells, in order. */
    private static List<String> cells(GridView grid) {
        List<String> cells = new ArrayList<String>();
        // Reads only the cells now laid out on screen; each cell's tvSchool holds the poster's
        // name and school on two lines.
        for (int i = 0; i < grid.getChildCount(); i++) {
            cells.add(text(grid.getChildAt(i), R.id.tvSchool));
        }
        return cells;
    }

    @Test
    public void aPostersPicturesStayOnTheirPageWhenTheScreenTurns() throws Exception {
        show(program.start(new Intent(main, BestBeatifulLibActivity.class)));
        // Built directly with the "from" and "position" extras so the second newest poster opens,
        // then recreated to replay a screen turn.
        ActivityController<BestBeautifulLibImageActivity> image = Robolectric.buildActivity(BestBeautifulLibImageActivity.class,
                new Intent(contest, BestBeautifulLibImageActivity.class).putExtra("from", "newest").putExtra("position", 1)).setup();
        image.recreate();
        program.run(500);
        assertEquals("来自：Zhongshan Library   Li Ming", text(page(image.get(), "2/3"), R.id.tvFrom));
    }

    @Test
    public void browsingTheNewestTheRankingAPostersPicturesAndTheSearch() throws Exception {
        show(SubscriptionFragmentTest.open(program, main, "Best libraries"));
        // Newest first: the three posters in the order the server returns them.
        assertEquals(List.of("Wang Fang\nZhongshan Library", "Li Ming\nZhongshan Library",
                "Chen Hua\nSun Yat-sen University Library"), cells(grid()));

        contest.findViewById(R.id.rbtnRanking).performClick();
        program.run(1500);
        // The ranking shows its first of 3 pages.
        assertEquals("1/3", text(contest, R.id.tvProgress));

        contest.findViewById(R.id.rbtnNew).performClick();
        program.run(500);
        // Position 1 of the newest opens on picture page 2 of 3.
        View page = openPoster(1, "2/3");
        assertEquals("12", text(page, R.id.tvPraise));
        assertEquals("编号：ZM00101", text(page, R.id.tvNum));
        assertEquals("排名：2", text(page, R.id.tvRanking));
        assertEquals("来自：Zhongshan Library   Li Ming", text(page, R.id.tvFrom));
        // Closes the picture screen so the contest is in front again.
        program.front().onBackPressed();
        program.run(500);

        // the search: words of the posters, their schools or names; none found says so
        contest.findViewById(R.id.etSearch).performClick();
        Activity search = program.run(1000);
        assertEquals(BestBeatifulLibSearchActivity.class, search.getClass());
        // "zhongshan" matches the two posters whose school names contain it.
        assertEquals(List.of("Wang Fang\nZhongshan Library", "Li Ming\nZhongshan Library"), search(search, "zhongshan"));
        // An unmatched word leaves the grid empty and shows the tip below.
        assertEquals(List.of(), search(search, "opera house"));
        assertEquals("没有搜索到相关信息", text(search, R.id.tvTip));
        search.finish();
        program.run(500);

        contest.findViewById(R.id.ivAbout).performClick(); // the rules
        Activity about = program.run(1500);
        assertEquals(BestBeautifulLibsAbout.class, about.getClass());
        assertTrue(text(about, R.id.tvRule).startsWith("Photograph the library you love best"));
        assertEquals("2027-01-31", text(about, R.id.tvEndDate));
    }

    /**
     * Types the words, taps search and returns the cells of the search screen's grid after 2 s.
     */
    private List<String> search(Activity search, String words) throws Exception {
        ((EditText) search.findViewById(R.id.etSearch)).setText(words);
        search.findViewById(R.id.btnSearch).performClick();
        program.run(2000);
        return cells((GridView) search.findViewById(R.id.gridview));
    }

    @Test
    public void leavingTheSearchWhileItsPageLoadsAfterScrollingToTheGridBottom() throws Exception {
        // Built with no intent and driven directly, so the test controls its lifecycle.
        ActivityController<BestBeatifulLibSearchActivity> screen = Robolectric.buildActivity(BestBeatifulLibSearchActivity.class).setup();
        BestBeatifulLibSearchActivity search = screen.get();
        ((EditText) search.findViewById(R.id.etSearch)).setText("zhongshan");
        search.findViewById(R.id.btnSearch).performClick();
        // Runs the fragment's pending transactions so it exists and its first page request is
        // under way.
        search.getSupportFragmentManager().executePendingTransactions(); // the first page is loading
        ((BestLibsSearchFragment) search.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer))
                .onScrollStateChanged((GridView) search.findViewById(R.id.gridview), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Destroys the screen while its request is still open.
        screen.pause().stop().destroy();
        program.run(2000); // the page's answer comes after the screen is gone
        // infoList is static on the fragment and must stay empty when the answer arrives after the
        // screen is gone.
        assertEquals(0, BestLibsSearchFragment.infoList.size());
    }

    /** Taps the newest poster at this place and returns its page of pictures. */
    private View openPoster(int position, String number) throws Exception {
        // The position is also passed as the row id.
        grid().performItemClick(grid().getChildAt(position), position, position);
        Activity image = program.run(1500);
        assertEquals(BestBeautifulLibImageActivity.class, image.getClass());
        return page(image, number);
    }

    @Test
    public void praisingAPosterOnlyOnce() throws Exception {
        logIn();
        show(program.start(new Intent(main, BestBeatifulLibActivity.class)));
        View page = openPoster(0, "1/3");
        page.findViewById(R.id.ivPraise).performClick();
        // Waits until the praise count on the page reads 8.
        await(() -> text(page, R.id.tvPraise).equals("8"));
        assertEquals("Praised", ShadowToast.getTextOfLatestToast());
        // A second praise by the same reader is refused and the count stays at 8.
        page.findViewById(R.id.ivPraise).performClick();
        program.run(1500);
        assertEquals("You have praised this poster already", ShadowToast.getTextOfLatestToast());
        assertEquals("8", text(page, R.id.tvPraise));
    }

    /** Picks this picture from the album for the poster being written. */
    private void pick(java.io.File picture) throws Exception {
        // Opens the upload menu, chooses the album and then feeds back the album's result with the
        // picture's file Uri, as the picker would.
        contest.getWindow().getDecorView().findViewById(R.id.ivUpLoad).performClick();
        program.run(300);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.viewAlbum).performClick();
        program.run(300);
        shadowOf(contest).receiveResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        program.run(300);
    }

    private String submit() throws Exception {
        contest.findViewById(R.id.btnSubmit).performClick();
        // The progress dialog opened by the submit; its message view shows once the server has
        // answered.
        Dialog progress = ShadowDialog.getLatestDialog();
        await(() -> progress.findViewById(R.id.viewMessage).isShown());
        return text(progress.findViewById(R.id.viewMessage), R.id.tvResult);
    }

    @Test
    public void publishingAPhotoOnlyWhenLoggedInAndWithinTheSizeLimitAndItShowsAmongTheNewest() throws Exception {
        show(program.start(new Intent(main, BestBeatifulLibActivity.class)));
        contest.findViewById(R.id.rbtnPublish).performClick();
        program.run(500);
        // A guest tapping publish gets a dialog asking to log in.
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // a guest is asked to log in first
        ShadowDialog.getLatestDialog().dismiss();

        logIn();
        show(program.start(new Intent(main, BestBeatifulLibActivity.class)));
        contest.findViewById(R.id.rbtnPublish).performClick();
        program.run(1000);
        ((EditText) contest.getWindow().getDecorView().findViewById(R.id.etTalkLibs)).setText("Lamps over the long tables");
        java.io.File dir = RuntimeEnvironment.getApplication().getFilesDir();
        java.io.File big = new java.io.File(dir, "big.jpg");
        // 3 × 1024 × 1024 = 3145728 bytes, past the 2 MB limit.
        java.nio.file.Files.write(big.toPath(), new byte[3 * 1024 * 1024]);
        pick(big);
        assertEquals("The picture is over 2 MB", submit());
        // Closes the result dialog so the next picture can be picked.
        ShadowDialog.getLatestDialog().findViewById(R.id.ivCancel2).performClick();

        java.io.File small = new java.io.File(dir, "small.jpg");
        // 2048 bytes is well within the limit, so the poster is published and numbered.
        java.nio.file.Files.write(small.toPath(), new byte[2048]);
        pick(small);
        assertEquals("Published. Your number: ZM00104", submit());

        show(program.start(new Intent(main, BestBeatifulLibActivity.class)));
        // The contest now has 4 posters, and the new one leads the newest under the name Li Ming.
        assertEquals(4, grid().getCount());
        assertEquals("Li Ming\nZhongshan Library", cells(grid()).get(0));
    }

    @Test
    public void sendingAPosterWithASpacedPhoneNumber() throws Exception {
        logIn();
        show(program.start(new Intent(main, BestBeatifulLibActivity.class)));
        contest.findViewById(R.id.rbtnPublish).performClick();
        program.run(1000);
        ((EditText) contest.getWindow().getDecorView().findViewById(R.id.etTalkLibs)).setText("Quiet corners");
        ((EditText) contest.getWindow().getDecorView().findViewById(R.id.etTeleNo)).setText("138 0013 8000");
        // A phone number typed with spaces is still accepted and the poster is published.
        assertTrue(submit().startsWith("Published"));
    }

    @Test
    public void reviewingMyPostersAndDeletingOne() throws Exception {
        logIn();
        show(program.start(new Intent(main, BestBeatifulLibActivity.class)));
        contest.findViewById(R.id.rbtnMine).performClick();
        program.run(1500);
        ListView mine = (ListView) contest.getWindow().getDecorView().findViewById(R.id.lvContent);
        // The reader's posters are listed newest first: 104, then 101.
        assertEquals("编号:ZM00104", text(mine.getChildAt(0), R.id.tvNumber));
        assertEquals("编号:ZM00101", text(mine.getChildAt(1), R.id.tvNumber));
        mine.getChildAt(0).findViewById(R.id.ivDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the dialog deletes the poster, and the list then shows 101 first.
        program.run(1500);
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("编号:ZM00101", text(mine.getChildAt(0), R.id.tvNumber));
        // Adapter rows minus the footer leaves the one remaining poster.
        assertEquals(1, mine.getAdapter().getCount() - mine.getFooterViewsCount());

        contest.findViewById(R.id.ivWinning).performClick(); // the draw: Li Ming's poster 101 is second by praise
        Activity winners = program.run(1500);
        // (?s) lets .* cross line breaks, so the prizes and names may sit on separate lines in
        // this order.
        assertTrue(text(winners, R.id.tvAwards).matches("(?s)First prize.*Chen Hua.*Second prize.*Li Ming.*"));
    }
}
