package com.gartetor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ui.SearchBookActivity;
import com.gartetor.scholarship.ui.SearchChannelActivity;
import com.iflytek.speech.SpeechRecognizer;
import com.superlib.Program;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

import server.ContentServer;

/**
 * The speech screen's animation thread then sleeps for real between frames instead of flooding the
 * main looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepSystemClock.class)
public class SpeechActivityTest {

    private final Program program = new Program();
    private SpeechActivity speech;

    @Before
    public void startServer() throws Exception {
        ContentServer.start();
    }

    /** Android destroys the finished screen, which stops its listening animation's thread. */
    @After
    public void destroySpeech() {
        // speech is set only once a test gets that far, so a test that fails earlier leaves it
        // null.
        if (speech != null) {
            speech.onDestroy();
        }
    }

    @Test
    public void spokenWordsAreSearched() throws Exception {
        Activity channel = program.start(new Intent(RuntimeEnvironment.getApplication(), SearchChannelActivity.class));
        SpeechRecognizer.setNextResult("tea");
        channel.findViewById(R.id.ivSpeak).performClick();
        // run returns the activity in front after 2000 ms; by then the speech screen must already
        // have finished with its result.
        Activity front = program.run(2000);
        assertTrue(front instanceof SpeechActivity);
        speech = (SpeechActivity) front;
        assertTrue(speech.isFinishing());
        // Android hands the finished activity's result to the one that started it
        shadowOf(channel).receiveResult(new Intent(channel, SpeechActivity.class),
                shadowOf(speech).getResultCode(), shadowOf(speech).getResultIntent());
        assertEquals("tea", ((EditText) channel.findViewById(R.id.etSearch)).getText().toString());
        channel.findViewById(R.id.ivSearch).performClick();
        SearchBookActivity results = (SearchBookActivity) program.run(3000);
        // The count line must report exactly one result for "tea".
        assertEquals("共找到1条结果", ((TextView) results.findViewById(R.id.tvCount)).getText().toString());
        ListView list = (ListView) results.findViewById(R.id.lvContent);
        // The first result is read at adapter position 2, after two leading items that are not
        // result maps.
        SearchResultInfo first = (SearchResultInfo) ((Map<?, ?>) list.getAdapter().getItem(2)).get("resultInfo");
        assertEquals("Tea and Trade", first.getTitle());
    }

    @Test
    public void speechThatIsNotRecognisedIsSaidAndNotSearched() throws Exception {
        // Started directly, with no result queued as in the test above, so recognition yields
        // nothing.
        speech = (SpeechActivity) program.start(new Intent(RuntimeEnvironment.getApplication(), SpeechActivity.class));
        assertFalse(speech.isFinishing());
        TextView content = (TextView) speech.findViewById(R.id.tvContent);
        assertEquals("", content.getText().toString());
        // The message is the hint, not the text, so the field stays empty and there is nothing to
        // search.
        assertEquals("未识别出您的语音。", content.getHint().toString());
    }
}
