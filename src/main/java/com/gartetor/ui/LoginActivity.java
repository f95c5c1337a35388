/*
 * Shows the sign-in form for the selected school and hands the credentials to the shared
 * LoginHelper, whose LoginStateListener callbacks then drive the progress view, error dialog and
 * exit of this screen. School and area come from the saved ids in SaveLoginInfo looked up in the
 * local database, falling back to parcelable intent extras. A successful login starts
 * CoverService, registers the push client, requests the web-app string and finishes with
 * RESULT_OK, while a failure resets the saved account to guest and offers a retry. isPaused keeps
 * the callbacks from touching the UI between onPause and onResume, and several protected hooks let
 * subclasses swap the layout or sizing.
 */
package com.gartetor.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.gartetor.util.StringUtil;
import com.gartetor.BaseRoboApplication;
import com.gartetor.R;
import com.gartetor.main.CoverService;
import com.gartetor.push.PushProxy;
import com.gartetor.school.LoginHelper;
import com.gartetor.school.LoginStateListener;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.school.SchoolDistrictActivity;
import com.gartetor.school.dao.SqliteAreaDao;
import com.gartetor.school.dao.SqliteSchoolsDao;
import com.gartetor.school.document.AreaInfo;
import com.gartetor.school.document.SchoolInfo;
import com.gartetor.util.MyGestureListener;
import com.gartetor.util.ToastManager;
import com.gartetor.widget.CustomerDialog;

public class LoginActivity extends DefaultActivity implements View.OnClickListener {
    
    private InputMethodManager mImm;
    private EditText etUsername;
    private EditText etPassword;
    private View pbWait;
    /**
     * True from onPause until onResume; the listener callbacks skip all view and navigation work
     * while it is set.
     */
    private boolean isPaused;
    protected Button btnBack;
    protected GestureDetector gestureDetector;
    protected TextView tvPasswordNote;
    private TextView tvLoginNote;
    /**
     * Assigned on the first login() call, which is also where the listener is registered, so any
     * callback that reaches showErrorDlg finds this field already set.
     */
    private LoginHelper lgHelper;
    /**
     * Checked by login() to refuse a second attempt; the listener callbacks clear it when a login
     * ends or the complete-info dialog closes.
     */
    private boolean isTryLogin;


    private LoginStateListener loginStateListener = new LoginStateListener() {
        
        @Override
        public void updateUI(int accountId) {
            
        }
        
        @Override
        public void loginStart(int accountId) {
            if (!isPaused) {
                pbWait.setVisibility(View.VISIBLE);
            }
        }
        
        @Override
        public void loginFinish(int accountId) {
            // Cleared before the isPaused check so a result that arrives while paused still allows
            // the next attempt.
            isTryLogin = false;
            
            if (!isPaused) {
                Intent service = new Intent(LoginActivity.this, CoverService.class);
                BaseRoboApplication app = (BaseRoboApplication) getApplication();
                startService(service);
                app.addService(CoverService.ACTION);
                pbWait.setVisibility(View.GONE);
                // finish() does not end this method, so the web-app request and push registration
                // below still run after the screen starts closing.
                onLoginFinish();
                
                // Reads back the saved area, school and username rather than the text fields and
                // passes them to getWebAppString.
                int areaId = SaveLoginInfo.getAreaId(LoginActivity.this);
                int schoolId = SaveLoginInfo.getSchoolId(LoginActivity.this);
                String username = SaveLoginInfo.getUsername(LoginActivity.this);
                lgHelper.getWebAppString(areaId, schoolId, username, LoginActivity.this);
                PushProxy.getInstance().addClient(getApplicationContext());
            }

        }
        
        @Override
        public void loginError(int accountId, String msg) {
            isTryLogin = false;
            
            if (!isPaused) {
                // Stores the guest account with school id -1L so the app treats the user as not
                // logged in after a failed attempt.
                SaveLoginInfo.saveMode(LoginActivity.this, SaveLoginInfo.UNLOGIN);
                SaveLoginInfo.saveUserInfo(LoginActivity.this, "guest", "", -1L, "");
                pbWait.setVisibility(View.GONE);
                showErrorDlg(msg);
            }
        }

		@Override
		public void onCompeleteInfoDialogDismiss(int accountId) {
			// Only clears the in-progress flag; no view changes are made here.
			if(isTryLogin){
				isTryLogin = false;
			}
		}
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        injectView();
        initViews();
        setGestrueListener();
        // Empty hook; subclasses shown as dialogs can resize the window here after the views are
        // bound.
        setDialogActivitySize();
        mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);        
        // Waits 500 ms before asking for the keyboard on the username field, giving the window
        // time to take focus.
        new Handler().postDelayed(new Runnable() {
            
            @Override
            public void run() {
                mImm.showSoftInput(etUsername, 0);
            }
        }, 500);
    }
    
    protected void setDialogActivitySize() {
        
    }

    protected void setContentView() {
        setContentView(R.layout.login);
    }
    
    protected void setGestrueListener() {
        gestureDetector = new GestureDetector(this, new MyGestureListener(this) {
            public void onFling2RightDetected() {
                LoginActivity.this.onBackPressed();
            }
        });
    }
    
    /**
     * Every touch goes through the gesture detector first, but its result is ignored and the event
     * is always passed on, so a right fling triggers back while normal clicks and typing still
     * work.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gestureDetector != null)
            gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    protected void injectView() {
        // With no stored or passed school, the header falls back to the app title.
        SchoolInfo schoolInfo = getSchoolInfo();
        tvLoginNote = (TextView)findViewById(R.id.tvLoginNote);
        ((TextView)findViewById(R.id.tvTitle)).setText(R.string.login);
        TextView tvSchoolName = (TextView)findViewById(R.id.tvSchoolName);
        String schoolName = schoolInfo != null ? schoolInfo.getName() : getString(R.string.app_title);
        tvSchoolName.setText(schoolName);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);
        findViewById(R.id.btnDone).setVisibility(View.GONE);
        etUsername = (EditText) findViewById(R.id.etAccount);
        etPassword = (EditText) findViewById(R.id.etPassword);
        findViewById(R.id.btnLogin).setOnClickListener(this);
        findViewById(R.id.btnCacel).setOnClickListener(this);
        pbWait = findViewById(R.id.pbLoginWait);
        tvPasswordNote = (TextView) findViewById(R.id.tvPasswordNote);
        TextView tvLoading = (TextView) findViewById(R.id.tvLoading);
        tvLoading.setText(R.string.logining);
    }


    protected void initViews() {
        SchoolInfo schoolInfo = getSchoolInfo();
        
        // Defaults apply when there is no school or all three notes are empty. Otherwise each
        // non-empty note replaces its default, e.g. a username note with empty password and login
        // notes sets only the username hint and hides the login note label.
        if (schoolInfo == null || (StringUtil.isEmpty(schoolInfo.getUsernameNote())
                && StringUtil.isEmpty(schoolInfo.getPasswordNote())
                && StringUtil.isEmpty(schoolInfo.getLoginNote()))) {
            etUsername.setHint(R.string.account_lend);
            etPassword.setHint(R.string.passwd_lend);
            tvLoginNote.setText(R.string.use_library_id_and_pw_to_login);
        } else {
            if (!StringUtil.isEmpty(schoolInfo.getUsernameNote()))
                etUsername.setHint(schoolInfo.getUsernameNote());
            if (!StringUtil.isEmpty(schoolInfo.getPasswordNote()))
                etPassword.setHint(schoolInfo.getPasswordNote());
            if (!StringUtil.isEmpty(schoolInfo.getLoginNote())) {
                tvLoginNote.setText(schoolInfo.getLoginNote());
            } else {
                tvLoginNote.setVisibility(View.GONE);
            }
        }
        etUsername.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Pressing the keyboard's Done key on the password field logs in and hides the keyboard;
        // returning true consumes the action, and other actions fall through.
        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    login();
                    hideSoftInputMethod(v);
                    return true;
                }
                return false;
            }
        });
    }
    
    protected void login() {
        // Shows a toast and returns while an attempt is flagged as running.
        if(isTryLogin){
        	ToastManager.showTextToast(this, R.string.message_logging);
        	return;
        }
        String customUserName = etUsername.getText().toString();
        String customUserPw = etPassword.getText().toString();
        SchoolInfo schoolInfo = getSchoolInfo();      
        AreaInfo areaInfo = getAreaInfo();
        // Registering only while lgHelper is null means the listener is added once per activity
        // instance, not on every tap.
        if (lgHelper == null) {
            lgHelper = LoginHelper.getInstance();   
            lgHelper.addLoginStateListener(loginStateListener);
        }
        // Only the username is required; an empty password is still passed to startLogin.
        if (!customUserName.equals("")) {
            lgHelper.startLogin(customUserName, customUserPw, schoolInfo, areaInfo, this);
        } else {
        	ToastManager.showTextToast(this, R.string.name_cannot_empty);
        }
    }
    

    /**
     * Saved area id first, then the "areaInfo" intent extra; may return null if neither has it.
     */
    protected AreaInfo getAreaInfo() {
        int areaId = SaveLoginInfo.getAreaId(LoginActivity.this);
        AreaInfo areaInfo = SqliteAreaDao.getInstance(LoginActivity.this).get(areaId);
        if (areaInfo == null)
            areaInfo = getIntent().getParcelableExtra("areaInfo");
        return areaInfo;
    }
    
    /**
     * Same lookup order as getAreaInfo, using the saved school id and the "schoolInfo" extra.
     */
    protected SchoolInfo getSchoolInfo() {
        int schoolId = SaveLoginInfo.getSchoolId(LoginActivity.this);
        SchoolInfo schoolInfo = SqliteSchoolsDao.getInstance(LoginActivity.this).get(schoolId);
        if (schoolInfo == null)
            schoolInfo = getIntent().getParcelableExtra("schoolInfo");
        return schoolInfo;
    }

    @Override
    protected void onPause() {
        isPaused = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        isPaused = false;
        super.onResume();
    }
    
    /**
     * "Yes" just closes the dialog; "Retry" re-reads both fields and the school and area before
     * starting again.
     */
    private void showErrorDlg(String msg) {
        new CustomerDialog(this)
                .setMessage(msg)
                .setPositiveButton(R.string.yes, null)
                .setNegativeButton(R.string.retry, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Calls startLogin directly rather than through login(), so the toast
                        // guard and empty-username check there are not applied.
                        lgHelper.startLogin(
                                etUsername.getText().toString(),
                                etPassword.getText().toString(),
                                getSchoolInfo(), getAreaInfo(), LoginActivity.this);
                        
                    }
                }).show();
    }

    protected void finishWithAnim() {
        // The transition is set before finish() so the fade applies to this closing activity.
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        finish();
    }
    
    protected void hideSoftInputMethod(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnLogin) {
            login();
            hideSoftInputMethod(v);
        } else if (id == R.id.btnCacel) {
            onBackPressed();
            hideSoftInputMethod(v);
        } else if (id == R.id.btnBack) {
            onBackBtnPressed();
        }
    }
    
    /**
     * super finishes the activity; the exit animation then depends on whether the school picker
     * opened this screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (getIntent().getBooleanExtra("isFromSelectSchoolActivity", false)) {
            overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
        } else {
            overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
        }
        setResult(RESULT_CANCELED);
    }
    
    /**
     * When not opened from the school picker, relaunches SchoolDistrictActivity with CLEAR_TOP so
     * it comes back to the front before this screen closes.
     */
    public void onBackBtnPressed() {
        if (!getIntent().getBooleanExtra("isFromSelectSchoolActivity", false)) {
            Intent intent = new Intent();
            intent.setClass(this, SchoolDistrictActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
        overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
        setResult(RESULT_CANCELED);
    }
    
    /**
     * Hook run on success; subclasses may override to route elsewhere instead of returning
     * RESULT_OK.
     */
    protected void onLoginFinish() {
        setResult(RESULT_OK);
        finishWithAnim();
    }
}
