/* Stand-in for iFlytek speech's ISpeechModule (the real SDK can't be had here): only what this app calls. */
package com.iflytek.speech;

public interface ISpeechModule {
}
