/* Stand-in for iFlytek speech's SpeechRecognizer (the real SDK can't be had here): only what this app calls.
 * There is no microphone engine: startListening() hands the listener the text set with setNextResult() (by a test
 * or caller), as a recognition result in the JSON form the app parses ({"sn","ls","bg","end","ws":[{"bg","cw":[{"w","sc"}]}]}),
 * followed by the last (empty) result. With no text set, the listener gets onError(ERROR_NO_MATCH). */
package com.iflytek.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognizer implements ISpeechModule {

    private static final int ERROR_NO_MATCH = 10118;

    private static String nextResult;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecognizerListener current;

    public SpeechRecognizer(Context context, final InitListener listener) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(SpeechRecognizer.this, 0);
                }
            });
        }
    }

    /** The text the next startListening() recognises. */
    public static synchronized void setNextResult(String text) {
        nextResult = text;
    }

    private static synchronized String takeNextResult() {
        String text = nextResult;
        nextResult = null;
        return text;
    }

    /**
     * This stub ignores every key and value and returns true, so no parameter changes what
     * startListening delivers; the real recogniser applies each parameter to its engine.
     */
    public boolean setParameter(String key, String value) {
        return true;
    }

    public int startListening(final RecognizerListener listener) {
        current = listener;
        final String text = takeNextResult();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (current != listener) {
                    return;
                }
                try {
                    listener.onBeginOfSpeech();
                    if (text == null || text.length() == 0) {
                        listener.onError(ERROR_NO_MATCH);
                    } else {
                        listener.onResult(new RecognizerResult(toJson(text, 1, false)), false);
                        listener.onResult(new RecognizerResult(toJson(null, 2, true)), true);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                current = null;
            }
        });
        return 0;
    }

    /**
     * This stub does nothing here, and the result posted by startListening still arrives; the real
     * recogniser ends audio capture here and then delivers the final result.
     */
    public int stopListening(RecognizerListener listener) {
        return 0;
    }

    public int cancel(RecognizerListener listener) {
        if (current == listener) {
            current = null;
        }
        return 0;
    }

    public boolean destory() {
        current = null;
        handler.removeCallbacksAndMessages(null);
        return true;
    }

    private static String toJson(String text, int sentence, boolean last) {
        JSONObject json = new JSONObject();
        try {
            json.put("sn", sentence);
            json.put("ls", last);
            json.put("bg", 0);
            json.put("end", 0);
            JSONArray ws = new JSONArray();
            if (text != null) {
                JSONObject word = new JSONObject();
                word.put("bg", 0);
                JSONArray cw = new JSONArray();
                cw.put(new JSONObject().put("w", text).put("sc", 0));
                word.put("cw", cw);
                ws.put(word);
            }
            json.put("ws", ws);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return json.toString();
    }
}
