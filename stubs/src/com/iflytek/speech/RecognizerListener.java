/* Stand-in for iFlytek speech's RecognizerListener (the real SDK can't be had here): only what this app calls. */
package com.iflytek.speech;

import android.os.RemoteException;

public interface RecognizerListener {

    void onBeginOfSpeech() throws RemoteException;

    void onEndOfSpeech() throws RemoteException;

    void onResult(RecognizerResult result, boolean isLast) throws RemoteException;

    void onError(int errorCode) throws RemoteException;

    void onVolumeChanged(int volume) throws RemoteException;

    abstract class Stub implements RecognizerListener {
    }
}
