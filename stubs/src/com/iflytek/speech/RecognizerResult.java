/* Stand-in for iFlytek speech's RecognizerResult (the real SDK can't be had here): only what this app calls. */
package com.iflytek.speech;

public class RecognizerResult {

    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
