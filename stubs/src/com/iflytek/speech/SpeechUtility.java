/* Stand-in for iFlytek speech's SpeechUtility (the real SDK can't be had here): only what this app calls.
 * The stand-in recogniser needs no separate speech service, so one engine is always reported available. */
package com.iflytek.speech;

import android.content.Context;

public class SpeechUtility {

    private static SpeechUtility utility;
    private String appid;

    private SpeechUtility() {
    }

    public static synchronized SpeechUtility getUtility(Context context) {
        if (utility == null) {
            utility = new SpeechUtility();
        }
        return utility;
    }

    public boolean setAppid(String appid) {
        this.appid = appid;
        return true;
    }

    public String[] queryAvailableEngines() {
        return new String[] { "iat" };
    }

    /** Download address of the speech service apk: there is none for the stand-in. */
    public String getComponentUrl() {
        return null;
    }
}
