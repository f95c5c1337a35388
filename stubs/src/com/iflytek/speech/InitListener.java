/* Stand-in for iFlytek speech's InitListener (the real SDK can't be had here): only what this app calls. */
package com.iflytek.speech;

public interface InitListener {

    void onInit(ISpeechModule module, int code);
}
