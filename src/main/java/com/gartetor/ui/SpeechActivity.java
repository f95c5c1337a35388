/*
 * Runs a speech-to-text screen on the iFlytek recognizer. It starts listening as soon as it opens,
 * shows the recognized text and animates a heartbeat view with the input volume. It hands the text
 * back to the calling activity when it closes. Recognizer callbacks arrive on mRecognizerListener,
 * which turns them into messages for mHandler; every view update then runs in handleMessage. The
 * heartbeat view's stop callback, the end button and the back key all lead to onBackPressed, which
 * plays a circle animation and then finishes with the result.
 */
package com.gartetor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.Res;
import com.gartetor.document.ChineseWordInfo;
import com.gartetor.document.SpeechInfo;
import com.gartetor.document.WordInfo;
import com.gartetor.util.ApkInstaller;
import com.gartetor.widget.CircleShapeView;
import com.gartetor.widget.HeartBeatShapeView;
import com.iflytek.speech.ISpeechModule;
import com.iflytek.speech.InitListener;
import com.iflytek.speech.RecognizerListener;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechRecognizer;
import com.iflytek.speech.SpeechUtility;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechActivity extends Activity implements View.OnClickListener
{
    private static final String TAG = SpeechActivity.class.getSimpleName();
    
    /**同步消息 值变化*/
    private final static int VOICE_CHAGNGED = 1;
    /**
     * Carries the text concatenated from one recognition result in msg.obj; handling it decrements
     * the pending-parse counter.
     */
    private final static int VOICE_TO_WORD_RESULT = 0;
    /**同步消息 说话开始*/
    private final static int BEGIN_SPEECH = 2;
    /**
     * Sent on end of speech, on the last result and on any recognizer error; each one stops the
     * heartbeat view, which may close the screen.
     */
    private final static int END_SPEECH = 3;
    /**
     * Sent before each result is parsed so the handler counts parses still pending; each is
     * matched by a later VOICE_TO_WORD_RESULT.
     */
    private final static int START_PARSE = 4;
    
    /**
     * Created once in onCreate, then cancelled and destroyed in onDestroy.
     */
    private SpeechRecognizer mIat;
    private TextView editContent;
    private HeartBeatShapeView heartBeatView;
    /**
     * Set to false once onBackPressed replaces the layout with the circle view, so onResume knows
     * to restore the speech layout.
     */
    private boolean isRootContentView;
    /**
     * Decides whether the start button starts or stops listening; stopListening, end of speech and
     * errors clear it.
     */
    private boolean isSpeechStart;
    /**
     * Holds the most recent parsed result and is returned to the caller as "parcelObject"; each
     * new result overwrites it.
     */
    protected SpeechInfo mSpeechInfo;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(Res.getResourceId(this, "layout", "activity_speech"));
        
        // Must run before startListening, because it assigns heartBeatView and editContent, which
        // the listening and message code use.
        initViews();
        
        // Showing the dialog does not block, so the recognizer is still created and listening
        // still starts even when no engine is installed.
        installSpeechServiceApkIfNotExist();
        
        if(mIat == null)
        {
            SpeechUtility.getUtility(this).setAppid("YOUR_APP_ID");
            mIat = new SpeechRecognizer(this,mInitListener);
        }
        
        // heartBeatView is only the view the delayed start is posted on; any attached view would
        // do.
        startListening(heartBeatView);
    }
    
    private void installSpeechServiceApkIfNotExist()
    {
        // A null or empty engine list is treated as the speech service being absent.
        if(SpeechUtility.getUtility(this).queryAvailableEngines() == null 
                || SpeechUtility.getUtility(this).queryAvailableEngines().length <= 0)
        {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this); 
            dialog.setMessage(getString(Res.getResourceId(this, "string", "download_confirm_msg"))); 
            dialog.setNegativeButton(Res.getResourceId(this, "string", "dialog_cancel_button"), null); 
            // Confirming first tries to install the bundled APK from assets and opens the
            // service's download URL only if that fails.
            dialog.setPositiveButton(getString(Res.getResourceId(this, "string", "dialog_confirm_button")), new DialogInterface.OnClickListener()
            { 
                @Override 
                public void onClick(DialogInterface dialogInterface, int which)
                { 
                    String url = SpeechUtility.getUtility(SpeechActivity.this).getComponentUrl(); 
                    String assetsApk="SpeechService.apk";
                    processInstall(SpeechActivity.this, url, assetsApk); 
                } 
            }); 
            dialog.show();
        }
    }
    
    private void initViews()
    {
        isRootContentView = true;
        final View rootLayout = findViewById(Res.getResourceId(this, "id", "rootLayout"));
        // Posting the animations puts them on the view's message queue, so they start after the
        // layout has been attached.
        rootLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                rootLayout.startAnimation(AnimationUtils.loadAnimation(SpeechActivity.this, Res.getResourceId(SpeechActivity.this, "anim", "alpha_in")));
            }
        });
		
        final Button btnStart = (Button) findViewById(Res.getResourceId(this, "id", "btnStartSpeech"));
        btnStart.post(new Runnable()
        {
            @Override
            public void run()
            {
                btnStart.startAnimation(AnimationUtils.loadAnimation(SpeechActivity.this, Res.getResourceId(SpeechActivity.this, "anim", "translate_btn_speak")));
            }
        });
		
        final Button btnEnd = (Button) findViewById(Res.getResourceId(this, "id", "btnEndSpeech"));
        btnEnd.post(new Runnable()
        {
            @Override
            public void run()
            {
                btnEnd.startAnimation(AnimationUtils.loadAnimation(SpeechActivity.this, Res.getResourceId(SpeechActivity.this, "anim", "translate_btn_end")));
            }
        });
        
        editContent = (TextView) findViewById(Res.getResourceId(this, "id", "tvContent"));
        // Brings both buttons to the top of the drawing order so other children of the layout
        // cannot cover them.
        btnStart.bringToFront();
        btnEnd.bringToFront();
        btnStart.setOnClickListener(this);
        btnEnd.setOnClickListener(this);
        heartBeatView = (HeartBeatShapeView) findViewById(Res.getResourceId(this, "id", "myHeartBeatShapeView"));
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if(!isRootContentView)
        {
            setContentView(Res.getResourceId(this, "layout", "activity_speech"));
        }
    }

    @Override
    public void onBackPressed()
    {
        // Stops recognition, swaps the whole content for a circle animation, and only when that
        // finishes decides on the result and calls finish.
        isRootContentView = false;
        stopListening();
        final CircleShapeView child = new CircleShapeView(SpeechActivity.this);
        setContentView(child);
        child.post(new Runnable()
        {
            @Override
            public void run()
            {
                child.startAnimation(new CircleShapeView.AnimCallback()
                {
                    @Override
                    public void onAnimFinished()
                    {
                        String text = editContent.getText().toString();
                        // A result is set only for non-empty text; otherwise finish runs without
                        // setResult, so the caller receives RESULT_CANCELED.
                        if(text != null && !text.equals(""))
                        {
                            Intent data = new Intent();
                            data.putExtra("result", text);
                            if (mSpeechInfo != null) {
                                data.putExtra("parcelObject", mSpeechInfo);
                            }
                            setResult(RESULT_OK, data);
                        }
                        finish();
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        // Stops the heartbeat view first, then releases the recognizer connection by calling
        // cancel before destory.
        heartBeatView.cancel();
        super.onDestroy();
        if (null != mIat)
        {
            // 退出时释放连接
            mIat.cancel(mRecognizerListener);
            mIat.destory();
        }
    }
    
    private void processInstall(Context context, String url, String assetsApk) {
        // Falls back to the download page whenever the assets install reports failure.
        if (!ApkInstaller.installFromAssets(context, assetsApk)) {
            ApkInstaller.openDownloadWeb(context, url);
        }
    }
    
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        // Button IDs are resolved by name through Res on each click instead of through generated
        // constants.
        if(id == Res.getResourceId(this, "id", "btnStartSpeech"))
        {
            // The start button toggles: a first press starts listening and a second press while
            // listening stops it.
            if(!isSpeechStart)
            {
                startListening(v);
                
            } else
            {
                stopListening();
            }
        } else if (id == Res.getResourceId(this, "id", "btnEndSpeech"))
        {
            // The end button goes through the same path as the back key, so the text is returned
            // the same way.
            this.onBackPressed();
        }
    }
    
    private void stopListening()
    {
        String text = editContent.getText().toString();
        // Only sets the hint when nothing was recognized; text that is already shown is kept.
        if(text == null || text.equals(""))
        {
            editContent.setHint("未识别出您的语音。");
        }
        isSpeechStart = false;
        Log.i(SpeechActivity.TAG, "stopListening");
        mIat.stopListening(mRecognizerListener);
        // The callback is empty, so stopping by hand does not close the screen, unlike the
        // END_SPEECH handler, whose callback calls onBackPressed.
        heartBeatView.stopAnimation(new HeartBeatShapeView.HeartBeatCallBack()
        {
            
            @Override
            public void onAnimFinish()
            {
                
            }
        });
    }

    private void startListening(View v)
    {
        isSpeechStart = true;
        Log.i(TAG, "startListening");
        // Sets the recognizer parameter string before every start.
        mIat.setParameter("params", "asr_ptt=1");
        // The recognizer starts 100 ms after this call, through a runnable posted on the given
        // view.
        v.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                mIat.startListening(mRecognizerListener);
            }
        }, 100);
    }
    
    private InitListener mInitListener = new InitListener(){
        @Override
        public void onInit(ISpeechModule arg0, int arg1)
        {
            Log.i(TAG, "onInit "+arg0.toString()+ ", "+arg1);
        }
    };
    
    /**
     * A Binder stub; every callback only forwards events to mHandler, apart from the flag writes
     * and the parsing done in onResult.
     */
    private RecognizerListener mRecognizerListener = new RecognizerListener.Stub(){
        @Override
        public void onBeginOfSpeech() throws RemoteException
        {
            Log.i(TAG, "onBeginOfSpeech");
            mHandler.sendEmptyMessage(BEGIN_SPEECH);
        }
        @Override
        public void onEndOfSpeech() throws RemoteException
        {
            Log.i(TAG, "onEndOfSpeech");
            mHandler.sendEmptyMessage(END_SPEECH);
            isSpeechStart = false;
        }
        @Override
        public void onResult(RecognizerResult result, boolean isLast) throws RemoteException
        {
            
            // Joins every cw word of every ws entry in order. For example, ws entries with cw
            // words "你" and "好" give "你好". If a cw list holds several candidates, all of them are
            // appended.
            String curWord = "";
            {
                // Sent before parsing so the handler's startParse count stays above zero until the
                // text message arrives; an END_SPEECH handled in between then does not show the
                // "not recognized" hint.
                mHandler.sendEmptyMessage(START_PARSE);
                SpeechInfo speechInfo = parseRecognizeResult(result.getResultString());
                mSpeechInfo = speechInfo;
                if(speechInfo != null)
                {
                    List<WordInfo> words = speechInfo.getWords();
                    for (WordInfo wordInfo : words)
                    {
                        List<ChineseWordInfo> chineseWords = wordInfo.getChineseWordInfos();
                        for (ChineseWordInfo chineseWord : chineseWords)
                        {
                            curWord = curWord + chineseWord.getWord();
                            Log.d(TAG, "onResult "+chineseWord.getWord()+", "+chineseWord.getScore());
                        }
                    }
                    
                }
                // Sent even when curWord is empty, so every START_PARSE gets its matching
                // decrement.
                mHandler.obtainMessage(VOICE_TO_WORD_RESULT, curWord).sendToTarget();
            }
            if(isLast)
            {
                mHandler.sendEmptyMessage(END_SPEECH);
            }
            
            Log.i(TAG, "onResult "+result.getResultString()+", isLast "+isLast);
        }
        
        // Reads sn, ls, bg and end into the result, then each ws entry's bg and its cw list of
        // w/sc pairs. Because the object is created before parsing, a JSONException returns a
        // partly filled object rather than null.
        private SpeechInfo parseRecognizeResult(String jsonResult)
        {
            SpeechInfo speechInfo = null;
            try
            {
                speechInfo = new SpeechInfo();
                JSONObject json = new JSONObject(jsonResult);
                speechInfo.setNumberOfSententce(json.optInt("sn"));
                speechInfo.setLastSententce(json.optBoolean("ls"));
                speechInfo.setBegin(json.optInt("bg"));
                speechInfo.setEnd(json.optInt("end"));
                JSONArray jwords = json.optJSONArray("ws");
                for(int i = 0; i < jwords.length(); i++)
                {
                    JSONObject word = (JSONObject) jwords.opt(i);
                    WordInfo wordInfo = new WordInfo();
                    wordInfo.setBegin(word.optInt("bg"));
                    
                    JSONArray jchineseWords = word.optJSONArray("cw");
                    for(int j = 0; j < jchineseWords.length(); j++)
                    {
                        ChineseWordInfo chineseWordInfo = new ChineseWordInfo();
                        JSONObject jchineseWord = (JSONObject) jchineseWords.opt(j);
                        chineseWordInfo.setWord(jchineseWord.optString("w"));
                        chineseWordInfo.setScore(jchineseWord.optInt("sc"));
                        wordInfo.addChineseWordInfos(chineseWordInfo);
                    }
                    speechInfo.addWords(wordInfo);
                }
                
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
            return speechInfo;
        }
        
        @Override
        public void onError(int arg0) throws RemoteException
        {
            Log.i(TAG, "onError "+arg0);
            // An error ends the session in the same way as end of speech.
            mHandler.sendEmptyMessage(END_SPEECH);
            isSpeechStart = false;
        }
        @Override
        public void onVolumeChanged(int volume) throws RemoteException
        {
            // The volume is boxed as an Integer in msg.obj and unboxed in the handler.
            mHandler.obtainMessage(VOICE_CHAGNGED, volume).sendToTarget();
        }
        
        
        
    };

    /**
     * Created on the thread that builds the activity, so every handled message, and the view
     * updates in it, run on that thread's looper.
     */
    private Handler mHandler = new Handler(){
        // Counts volume updates above 10. After more than 5 of them, with nothing recognized yet,
        // the hint changes to "recognizing".
        private int bigVoiceValueTime = 0;
        private boolean hasResult;
        // Number of results parsed but not yet shown; START_PARSE increments it and
        // VOICE_TO_WORD_RESULT decrements it.
        private int startParse = 0;
        private boolean isStartParse;

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            String str = null;
            int voiceValue = 0;
            // The current text is read before every message, so each result is appended to what is
            // already shown.
            String tmpStr = editContent.getText().toString();
            switch (msg.what)
            {
            case START_PARSE:
                startParse++;
                break;
            case VOICE_TO_WORD_RESULT:
                str = (String) msg.obj;
                if(str != null && !str.equals(""))
                {
                    hasResult = true;
                }
                // Results accumulate: "你好" followed by "世界" shows "你好世界".
                editContent.setText(tmpStr + str);
                startParse--;
                break;
            case VOICE_CHAGNGED:
                voiceValue = (Integer) msg.obj;
                if(voiceValue > 10)
                {
                    bigVoiceValueTime++;
                }
                if(bigVoiceValueTime > 5 && isSpeechStart && (tmpStr == null || tmpStr.equals("")))
                {
                    editContent.setHint("正在识别...");
                }
                heartBeatView.onVoiceChanged(voiceValue);
                break;
            case BEGIN_SPEECH:
                // The counters reset only while the text is empty, so a later session keeps
                // hasResult from the earlier one.
                if(tmpStr == null || tmpStr.equals(""))
                {
                    hasResult = false;
                    bigVoiceValueTime = 0;
                    editContent.setHint("请开始讲话");
                }
                heartBeatView.startAnimation();
                break;
            case END_SPEECH:
                // The "not recognized" hint appears only when no non-empty result has arrived and
                // no parse is still pending.
                if(!hasResult && startParse == 0)
                {
                    editContent.setHint("未识别出您的语音。");
                }
                heartBeatView.stopAnimation(new HeartBeatShapeView.HeartBeatCallBack()
                {
                    @Override
                    public void onAnimFinish()
                    {
                        String content = editContent.getText().toString();
                        // Any speech end that leaves text on screen closes the activity through
                        // onBackPressed once the heartbeat animation finishes.
                        if(content != null && !content.equals(""))
                        {
                            onBackPressed();
                        }
                    }
                });
                break;
            default:
                break;
            }
        }
    };
    
}
