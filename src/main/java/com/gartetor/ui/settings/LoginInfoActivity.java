/*
 * Shows the signed-in account's school, username, name, department, phone, email and avatar, and
 * lets the user edit and submit those details, confirm a change with an SMS check code, log out,
 * or replace the avatar. onCreate binds the views, configView fills them from SaveLoginInfo, and
 * changeState switches between read-only and edit layouts. A submit runs PersonalInfoSubmitTask,
 * and a result of 3 opens the check-code dialog. A new avatar goes through camera or gallery,
 * crop, preview, optional recompression and an upload on a worker thread, and showUploadMsg posts
 * the outcome back to the UI thread. mUploadAvatar, mTempImage, mTakePhoto and mHandler are the
 * state shared across these asynchronous steps.
 */
package com.gartetor.ui.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.elnoren.core.DefaultActivity;
import com.gartetor.WebInterfaces;
import com.gartetor.document.PersonalInfoModifyResult;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.logic.PersonalInfoSubmitTask;
import com.gartetor.push.PushProxy;
import com.gartetor.school.LoginHelper;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.school.dao.SqliteSchoolsDao;
import com.gartetor.school.document.SchoolInfo;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.task.RunInBackgroundTask;
import com.gartetor.util.L;
import com.gartetor.util.MyGestureListener;
import com.gartetor.util.NetUtil;
import com.gartetor.util.RegexUtils;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastManager;
import com.gartetor.widget.CustomerDialog;
import com.gartetor.widget.MultipartEntityExt;
import com.gartetor.widget.MultipartEntityExt.ProgressListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.superlib.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The activity is its own click listener for every button and avatar option, and its own
 * editor-action listener for the email field, so onClick tells sources apart by comparing against
 * the stored view references.
 */
public class LoginInfoActivity extends DefaultActivity implements OnClickListener, OnEditorActionListener {
	protected static final String TAG = LoginInfoActivity.class.getSimpleName();
	
	private TextView tvTitle;
	private ImageView btnBack;
	private Button btnCancel;
	private Button btnEdit;
	private Button btnSubmit;
	private Button btnLogout;
	/**
	 * Overlay shown while a profile submission is running; it is hidden when the task posts its
	 * result or when changeState leaves edit mode.
	 */
	private View pbWait;
	
	/**
	 * Fetched lazily on the first changeState call, so the avatar click branch must check it for
	 * null before hiding the keyboard.
	 */
	private InputMethodManager imm;
	
	private ScrollView scrollView;

	/**
	 * These three views and etCheckCode exist only after showInputCheckCodeDlg has inflated its
	 * layout; until then etCheckCode is null and submissions carry a null check code.
	 */
	private Button btnSendCheckCode;
	private EditText etCheckCode;
	private TextView tvSendedCheckCode;
	
	private ImageView mIvAvatar;
	
	private ProgressBar mPbAvatar;
	private TextView mTvAvatarProgress;

	private EditText etDepartment;
	private EditText etPhone;
	private EditText etName;
	private EditText etEmail;
	private TextView tvAccount;
	private TextView mTvSchool;
	private Handler mHandler;
	/**
	 * Changed only by changeState; onBackPressed reads it to decide whether back leaves the screen
	 * or just cancels editing.
	 */
	private boolean isInEditMode = false;
	private Context context;
	private GestureDetector gestureDetector;
	/**
	 * Countdown started once a check code has been requested; the dialog's dismiss listener zeroes
	 * and drops it.
	 */
	private TimerRunnable timerRunnable;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	
	/**
	 * Request codes for the avatar chain: capture, pick, crop finished
	 * (REQUEST_OPEN_GALLERY_AFTER), then preview.
	 */
	private static final int REQUEST_TAKE_PHOTO = 0xff01;
	private static final int REQUEST_OPEN_GALLERY = 0xff02;
	private static final int REQUEST_OPEN_GALLERY_AFTER = 0xff03;
	private static final int REQUEST_PREVIEW_IMAGE = 0xff04;

	// 上传图片最大大小为200k
	private static final int AVATAR_MAX_SIZE = 200 << 10;
	// 上传图片最大分辨率512像素
	private static final int AVATAR_MAX_PX = 512;
	// 上传图片最小分辨率180像素
	private static final int AVATAR_MIN_PX = 180;
	
	/**
	 * Byte size of the file being uploaded, kept in a field because the upload progress listener
	 * divides by it.
	 */
	private long mAvatarLength;
	private PopupWindow mPwAvatarOptions;
	private TextView mTvTakePhoto;
	private TextView mTvChooseLocalImage;
	private TextView mTvViewOriginalImage;
	/**
	 * File the camera app is told to write into; onActivityResult checks that it exists before
	 * cropping it.
	 */
	private File mTakePhoto;
	private Bitmap mAvatarBitmap;
	/**
	 * Output file of the most recent crop request, created fresh in cutImage and handed to the
	 * preview screen afterwards.
	 */
	private File mTempImage;
	/**
	 * Set to true on the upload thread and back to false in showUploadMsg; while it is true
	 * configView skips setAvatar, so the preview of the image being uploaded is not replaced by
	 * the old avatar.
	 */
	private boolean mUploadAvatar = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The handler is created before anything can post to it, and injectView must run before
		// configView, because configView writes into the bound views.
		super.onCreate(savedInstanceState);
		context = this;
		mHandler = new Handler();
		setContentView();
		injectView();
		configView();
		setGestureDetector();
	}
	
	/**
	 * Protected and called from onCreate, so an override can supply another layout, but that
	 * layout must still contain every id injectView looks up.
	 */
	protected void setContentView() {
		setContentView(R.layout.setting_bind_info);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setGestureDetector() {
		// Every touch reaches this detector through dispatchTouchEvent; the override only
		// delegates to MyGestureListener's own downward-fling handling.
		gestureDetector = new GestureDetector(this,
				new MyGestureListener(this) {
					@Override
					public boolean onFling2Down() {
						return super.onFling2Down();
					}
		});
	}
	
	@Override
	public void onBackPressed() {
		// In edit mode, configView first restores the saved values and disables the fields, then
		// changeState returns to view mode, so back discards unsaved edits instead of closing.
		if (isInEditMode) {
			configView();
			changeState();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Must follow super.finish() so that the slide-out animation replaces the default exit
		// transition.
		overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector is assigned at the end of onCreate, so this guard covers any event
		// dispatched before that.
		if (gestureDetector != null)
			gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Reloads every field from SaveLoginInfo and disables them all, discarding whatever the user
	 * typed; cancel, edit, back and onCreate all call it.
	 */
	private void configView() {
		SchoolInfo schoolInfo = getSchoolInfo();
		if (schoolInfo != null) {
			mTvSchool.setText(schoolInfo.getName());
		}
		tvAccount.setText(SaveLoginInfo.getUsername(LoginInfoActivity.this));
		// The phone is stored as a number, and zero or less is shown as an empty field: a stored
		// 13800000000 shows as that text, while a stored 0 shows "".
		if (SaveLoginInfo.getPhoneNumber(LoginInfoActivity.this) > 0) {
			etPhone.setText(""	+ SaveLoginInfo.getPhoneNumber(LoginInfoActivity.this));
		} else {
			etPhone.setText("");
		}
		etPhone.setEnabled(false);
		etName.setText(SaveLoginInfo.getName(LoginInfoActivity.this));
		etName.setEnabled(false);
		etDepartment.setText(SaveLoginInfo.getDepartment(LoginInfoActivity.this));
		etDepartment.setEnabled(false);
		etEmail.setText(SaveLoginInfo.getEmail(LoginInfoActivity.this));
		etEmail.setEnabled(false);
		
		// Skipped while an upload is in flight, so the image chosen for upload stays on screen.
		if (!mUploadAvatar) {
			setAvatar();
		}
	}

	/**
	 * 设置头像
	 */
	private void setAvatar() {
		// Picks the first available source in this order: local mini file, local full file, remote
		// mini URL, remote full URL. A local path is kept only if the file exists, so with no
		// local files the remote mini URL is used unless it is blank.
		String avatarUrl = SaveLoginInfo.getMiniAvatarPathUTF8Encode(LoginInfoActivity.this);
		File avaterFile = new File(avatarUrl);
		if (!avaterFile.exists()) {
			avatarUrl = SaveLoginInfo.getAvatarPathUTF8Encode(this);
			avaterFile = new File(avatarUrl);
			if (!avaterFile.exists()) {
				avatarUrl = SaveLoginInfo.getMiniAvatarUrl(LoginInfoActivity.this);
				if (avatarUrl == null || avatarUrl.trim().equals("")) {
					avatarUrl = SaveLoginInfo.getAvatarUrl(LoginInfoActivity.this);
				}
			}
		}
		
		if (avatarUrl != null && !avatarUrl.trim().equals("")) {
			// Anything not starting with "http" is treated as a file path and decoded directly; a
			// failed decode falls back to the default head icon.
			if (!avatarUrl.startsWith("http")) {
				mAvatarBitmap = BitmapFactory.decodeFile(avatarUrl);
				if (mAvatarBitmap != null) {
					mIvAvatar.setImageBitmap(mAvatarBitmap);
				} else {
					mIvAvatar.setImageResource(R.drawable.icon_user_head_portrait);
				}
			} else {
				// Memory and disk caching are both off, so each call downloads the image again
				// instead of reusing an earlier copy.
				DisplayImageOptions option = new DisplayImageOptions.Builder()
					.cacheInMemory(false).cacheOnDisk(false).build();
				mImageLoader.loadImage(avatarUrl, option, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						mIvAvatar.setImageResource(R.drawable.icon_user_head_portrait);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if (loadedImage == null) {
							 mIvAvatar.setImageResource(R.drawable.icon_user_head_portrait);
						} else {
							 mIvAvatar.setImageBitmap(loadedImage);
							 // A downloaded avatar is written to the mini path only when no file
							 // is there yet, so later calls take the local branch and skip the
							 // network.
							 File miniAvatar = new File(SaveLoginInfo.getMiniAvatarPathUTF8Encode(LoginInfoActivity.this));
							 if (miniAvatar == null || !miniAvatar.exists()) {
								savePNGToSD(loadedImage, miniAvatar);
								refreshGallery(miniAvatar);
							 }
						}
					}
				});
			}
		} else {
			mIvAvatar.setImageResource(R.drawable.icon_user_head_portrait);
		}
	}
	
	/**
	 * The name, department, phone and email rows share one row layout, so each editInfo and
	 * labelInfo is looked up inside its own row container. The department field sits in the row
	 * with the id infoSchool and carries the school label. The first three fields use IME action
	 * NEXT, and email uses DONE, which onEditorAction turns into a submit.
	 */
	private void injectView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		mIvAvatar = (ImageView) findViewById(R.id.ivAvatar);
		mPbAvatar = (ProgressBar) findViewById(R.id.pbAvatar);
		mTvAvatarProgress = (TextView) findViewById(R.id.tvAvatarProgress);
		mIvAvatar.setOnClickListener(this);
		mTvSchool = (TextView) findViewById(R.id.tvSchool);
		tvTitle.setText(R.string.account_info);
		scrollView = (ScrollView)findViewById(R.id.scrollView);
		tvAccount = (TextView) findViewById(R.id.tvAccount);
		btnBack = (ImageView) findViewById(R.id.btnDone);
		btnBack.setOnClickListener(this);
		btnCancel = (Button) findViewById(R.id.btnUserCancel);
		btnCancel.setOnClickListener(this);
		btnEdit = (Button) findViewById(R.id.btnEdit);
		btnEdit.setOnClickListener(this);
		btnSubmit = (Button) findViewById(R.id.btnUserSubmit);
		btnSubmit.setOnClickListener(this);
		btnLogout = (Button) findViewById(R.id.btnLogout);
		btnLogout.setOnClickListener(this);
		LinearLayout infoName = (LinearLayout) findViewById(R.id.infoName);
		TextView labelname = (TextView) infoName.findViewById(R.id.labelInfo);
		labelname.setText(R.string.name_label);
		etName = (EditText) infoName.findViewById(R.id.editInfo);
		etName.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		View infoSchool = findViewById(R.id.infoSchool);
		etDepartment = (EditText) infoSchool.findViewById(R.id.editInfo);
		TextView labelSchool = (TextView) infoSchool.findViewById(R.id.labelInfo);
		labelSchool.setText(R.string.school_label);
		etDepartment.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		View infoPhone = findViewById(R.id.infoPhone);
		etPhone = (EditText) infoPhone.findViewById(R.id.editInfo);
		etPhone.setInputType(EditorInfo.TYPE_CLASS_PHONE);
		TextView labelPhone = (TextView) infoPhone.findViewById(R.id.labelInfo);
		labelPhone.setText(R.string.phone_label);
		etPhone.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		View infoEmail = findViewById(R.id.infoEmail);
		etEmail = (EditText) infoEmail.findViewById(R.id.editInfo);
		// The class and variation constants occupy different bits, so adding them gives the same
		// value as OR-ing them.
		etEmail.setInputType(EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS + EditorInfo.TYPE_CLASS_TEXT);
		TextView labelEmail = (TextView) infoEmail.findViewById(R.id.labelInfo);
		labelEmail.setText(R.string.email_label);
		etEmail.setImeOptions(EditorInfo.IME_ACTION_DONE);
		etEmail.setOnEditorActionListener(this);
		pbWait = findViewById(R.id.pbWait);
		TextView tvLoading = (TextView) findViewById(R.id.tvLoading);
		tvLoading.setText(R.string.submiting_user_info);
	}
	
	/**
	 * 获取所属学校信息
	 */
	protected SchoolInfo getSchoolInfo() {
		// Looks the school up in the local database by the saved school id and falls back to the
		// "schoolInfo" parcelable passed in the launching intent; it may still return null, which
		// configView checks.
		SchoolInfo school = SqliteSchoolsDao.getInstance(this).get(SaveLoginInfo.getSchoolId(this));
		return school == null ? (SchoolInfo) getIntent().getParcelableExtra("schoolInfo") : school;
	}
	
	/**
	 * 切换编辑或者查看状态
	 */
	private void changeState() {
		// Entering edit mode hides edit, back and logout, and shows cancel and submit. Each field
		// is enabled only if its editable flag is set, and focus is requested in the order email,
		// phone, department, name, so the last editable field in that order keeps the focus.
		// Leaving edit mode disables every field but does not restore the text, so callers that
		// discard edits call configView first.
		if (imm == null) {
			imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		}
		if (isInEditMode == false) {
			isInEditMode = true;
			tvTitle.setText(R.string.edit_account);
			btnEdit.setVisibility(View.GONE);
			btnBack.setVisibility(View.GONE);
			btnCancel.setVisibility(View.VISIBLE);
			btnSubmit.setVisibility(View.VISIBLE);
			btnLogout.setVisibility(View.GONE);
			requestFocuse(etEmail, SaveLoginInfo.getEmailEditable(context));
			requestFocuse(etPhone, SaveLoginInfo.getPhoneNumberEditable(context));
			requestFocuse(etDepartment, SaveLoginInfo.getDepartmentEditable(context));
			requestFocuse(etName, SaveLoginInfo.getNameEditable(context));
			// Posted so the keyboard request runs after the focus changes above have been
			// processed by the view queue.
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					if (getCurrentFocus() != null) {
						imm.showSoftInput(getCurrentFocus(), 0);
					}
				}
			});
			
		} else {
			isInEditMode = false;
			tvTitle.setText(R.string.account_info);
			btnEdit.setVisibility(View.VISIBLE);
			btnBack.setVisibility(View.VISIBLE);
			btnCancel.setVisibility(View.GONE);
			btnSubmit.setVisibility(View.GONE);
			btnLogout.setVisibility(View.VISIBLE);
			etPhone.setEnabled(false);
			etName.setEnabled(false);
			etDepartment.setEnabled(false);
			etEmail.setEnabled(false);
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					if (getCurrentFocus() != null) {
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
					}
				}
			});
			pbWait.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Enables or disables the view, and takes focus only when editing is allowed.
	 */
	private void requestFocuse(View view, boolean canEdit) {
		view.setEnabled(canEdit);
		if (canEdit) {
			view.requestFocus();
		}
	}

	/**
	 *提交修改数据
	 */
	private void submitModifyInfo() {
		// The check code is read only once the dialog has created etCheckCode; otherwise null is
		// sent.
		String name = etName.getText().toString();
		String phone = etPhone.getText().toString();
		String department = etDepartment.getText().toString();
		String email = etEmail.getText().toString();
		String checkCode = null;
		if (etCheckCode != null) {
			checkCode = etCheckCode.getText().toString();
		}
		submitModifyInfo(name, phone, department, email, checkCode);
	}
	
	/**
	 * Only one submission is tracked; a new one cancels any unfinished predecessor before
	 * replacing this reference.
	 */
	PersonalInfoSubmitTask	modifyTask;
	
	private void submitModifyInfo(final String name, final String phone, final String department, final String email, final String checkCode) {
		// Empty email or phone values skip validation. Email is checked before phone, so when both
		// are invalid the phone message is the one shown. If nothing differs from the stored
		// values, edit mode is left without a network call. The stored phone is compared through
		// String.valueOf, so a stored 0 compares as "0" and an empty field counts as changed.
		String strHint = null;
		if (!TextUtils.isEmpty(email) && !RegexUtils.checkEmail(email)) {
			strHint = getString(R.string.please_input_your_email_correctly);
		} 
		if (!TextUtils.isEmpty(phone) && !RegexUtils.checkPhone(phone)) {
			strHint = getString(R.string.please_input_your_phone_correctly);
		} 
		
		if (strHint != null) {
			ToastManager.showTextToast(context, strHint);
		} else if (SaveLoginInfo.getName(context).equals(name) 
				&& String.valueOf(SaveLoginInfo.getPhoneNumber(context)).equals(phone) 
				&& SaveLoginInfo.getDepartment(context).equals(department)
				&& SaveLoginInfo.getEmail(context).equals(email)) {
			changeState();
		} else {
			// The empty branch is intended; only a task that exists and has not finished gets
			// cancelled.
			if (modifyTask == null || modifyTask.isFinished()) {
			} else {
				modifyTask.cancel(true);
			}
			modifyTask = new PersonalInfoSubmitTask();
			modifyTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {
				@Override
				public void onPostExecute(Object result) {
					if (result != null) {
						PersonalInfoModifyResult modifyResult = (PersonalInfoModifyResult)result;
						// Result 1 saves the new values locally, broadcasts "email_modify_success"
						// and leaves edit mode. Result 3 asks for a check code, and any other code
						// just hides the spinner with the fields still editable.
						if (modifyResult.getResult() == 1) {
							StatWrapper.onChangeAccountInfo(LoginInfoActivity.this);
							SaveLoginInfo.saveDepartment(context, department);
							SaveLoginInfo.saveName(context, name);
							SaveLoginInfo.saveEmail(context, email);
							// An empty phone is saved as 0, which configView later shows as an
							// empty field.
							long lPhone = 0;
							if (phone != null && !"".equals(phone)) {
								lPhone = Long.valueOf(phone);
							}
							SaveLoginInfo.savePhoneNum(context, lPhone);
							context.sendBroadcast(new Intent("email_modify_success"));
							changeState();
						} else if (modifyResult.getResult() == 3) {
							showInputCheckCodeDlg();
						}
					} else {
						ToastManager.showTextToast(context, "修改失败");
					}
					// The spinner is hidden in every outcome, including a null result.
					pbWait.setVisibility(View.GONE);
				}
			});
			modifyTask.execute(name, phone, department, email, checkCode);
			L.i(TAG, "name:" + name + ", " + phone + ", " + department);
			// The spinner is shown right after the task starts and stays until onPostExecute hides
			// it.
			pbWait.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 弹出校验验证码页面
	 */
	private void showInputCheckCodeDlg() {
		// The dialog's phone field starts with the form's phone. Sending a code copies the
		// dialog's phone back into etPhone, so the resubmission triggered by the positive button
		// sends that number together with the code typed into etCheckCode.
		CustomerDialog dlg = new CustomerDialog(context);
		View vInputCheck = LayoutInflater.from(context).inflate(R.layout.input_checkcode_dlg, null);
		final EditText etCheckPhone = (EditText)vInputCheck.findViewById(R.id.info_phone);
		// Rebound each time the dialog opens, so a submission reads the most recent dialog's code.
		etCheckCode = (EditText)vInputCheck.findViewById(R.id.info_checkcode);
		btnSendCheckCode = (Button)vInputCheck.findViewById(R.id.btnSendCheckCode);
		tvSendedCheckCode = (TextView)vInputCheck.findViewById(R.id.tvSendedText);
		etCheckPhone.setText(etPhone.getText());
		btnSendCheckCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				etPhone.setText(etCheckPhone.getText());
				sendCheckCode(context, etCheckPhone.getText().toString());
			}
		});
		dlg.addContentView(vInputCheck);
		dlg.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				submitModifyInfo();
			}
		}).setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Setting the time to 0 makes the pending tick restore the send button and stop
				// reposting, ending the countdown within a second.
				if (timerRunnable != null) {
					timerRunnable.setTime(0);
					timerRunnable = null;
				}
			}
		});
		dlg.show();
	}
	
	/**
	 *	发送验证码 
	 */
	private void sendCheckCode(final Context context, final String phoneNum) {
		// An empty number and a number failing the phone pattern each get their own toast, and no
		// request is sent.
		if (TextUtils.isEmpty(phoneNum)) {
			ToastManager.showTextToast(context, R.string.phone_cannot_empty);
			return;
		} else if (!RegexUtils.checkPhone(phoneNum)) {
			ToastManager.showTextToast(context, R.string.phone_illegal);
			return;
		}
		
		RunInBackgroundTask task = new RunInBackgroundTask();
		task.setRunCallBack(new RunInBackgroundTask.RunCallBack() {
			@Override
			public void run() {
				// The response is ignored; the 60-second countdown starts once the request
				// returns, whatever it said. It is posted to mHandler because it changes views,
				// and this callback runs in the background.
				NetUtil.getString(String.format(WebInterfaces.SEND_CHECK_CODE, phoneNum), true);
				timerRunnable = new TimerRunnable(60);
				mHandler.post(timerRunnable);
			}
		});
		task.execute();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	public void onClick(View v) {
		// The popup's option views also route here, because their listeners are set to this
		// activity.
		if(v.equals(btnBack)) {
			finish();
		} else if(v.equals(btnCancel) || v.equals(btnEdit)) {
			if (modifyTask == null || modifyTask.isFinished()) {
			} else {
				modifyTask.cancel(true);
			}
			configView();
			changeState();
		} else if(v.equals(btnSubmit)) {
			submitModifyInfo();
		} else if (v.equals(btnLogout)) {
			// Cookies are cleared only after the push client reports that it has been cancelled,
			// while the local switch to guest below happens right away.
			PushProxy.getInstance().cancelClient(getApplicationContext(),new AsyncTaskListenerImpl(){
				@Override
				public void onPostExecute(Object result) {
					CookieManager cookieManager = CookieManager.getInstance();
					cookieManager.removeAllCookie();
				}
			});
			
			// The guest account takes its school id from a string resource parsed with
			// Integer.valueOf, which throws NumberFormatException if the text is not an integer.
			SaveLoginInfo.saveUserInfo(context, "guest", 
					"", Integer.valueOf(getString(R.string.school_id)), "");
			SaveLoginInfo.saveUid(context, "");
			SaveLoginInfo.saveMode(context, SaveLoginInfo.UNLOGIN);
			
			// Runs with the values just saved, so it receives the guest username and default
			// school.
			LoginHelper loginHelper = LoginHelper.getInstance();
			loginHelper.getWebAppString(SaveLoginInfo.getAreaId(context), SaveLoginInfo.getSchoolId(context), 
					SaveLoginInfo.getUsername(context), context);
			StatWrapper.onUserLogout(this);
			
			finish();
		} else if (v.equals(mIvAvatar)) {
			// A new full-screen popup is built on each tap. Tapping its background (the popup's
			// parent view) dismisses it, and the three option views report back to onClick.
			if (imm != null && getCurrentFocus() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
			
			View view = LayoutInflater.from(this).inflate(R.layout.pw_avatar_options, null);
			mPwAvatarOptions = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			mPwAvatarOptions.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
			mPwAvatarOptions.setOutsideTouchable(false);
			mPwAvatarOptions.setAnimationStyle(R.style.popup_window);
			mPwAvatarOptions.showAtLocation((View) findViewById(R.id.parent), Gravity.CENTER, 0, 0);
			
			view.findViewById(R.id.parent).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPwAvatarOptions != null && mPwAvatarOptions.isShowing()) {
						mPwAvatarOptions.dismiss();
					}
				}
			});
			mTvTakePhoto = (TextView) view.findViewById(R.id.tvTakePhoto);
			mTvTakePhoto.setOnClickListener(this);
			mTvChooseLocalImage = (TextView) view.findViewById(R.id.tvChooseLocalImage);
			mTvChooseLocalImage.setOnClickListener(this);
			mTvViewOriginalImage = (TextView) view.findViewById(R.id.tvViewOriginalImage);
			mTvViewOriginalImage.setOnClickListener(this);
		} else if (v.equals(mTvTakePhoto)) {//拍照
			dismissAvatarOptions();
			String sdcard = getAppImagePath();
			if (sdcard == null) {
				Toast.makeText(this, getString(R.string.no_sdcard), Toast.LENGTH_SHORT).show();
				return;
			}
			// The file is named after the current time in milliseconds inside the app image
			// folder. EXTRA_OUTPUT makes the camera write the full image there rather than
			// returning a thumbnail.
			mTakePhoto = new File(sdcard, String.valueOf(System.currentTimeMillis()) + ".jpg");
			Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTakePhoto));
			startActivityForResult(takePhotoIntent, REQUEST_TAKE_PHOTO);
		} else if (v.equals(mTvChooseLocalImage)) {//从相册中选择
			dismissAvatarOptions();
			// Picks from external-storage images; the chosen item's URI comes back in the result
			// intent's data.
			Intent toGalleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(toGalleryIntent, REQUEST_OPEN_GALLERY);
		} else if (v.equals(mTvViewOriginalImage)) {//查看原头像
			dismissAvatarOptions();
			Uri uri = null;
			// Requires a saved remote avatar URL, which becomes the intent data. "flag" always
			// carries the local full-avatar path, while "imagePath" is added only when that file
			// exists.
			if (!StringUtil.isEmpty(SaveLoginInfo.getAvatarUrl(this))) {
				uri = Uri.parse(SaveLoginInfo.getAvatarUrl(this));
			}
			if (uri == null || uri.toString().trim().equals("")) {
				Toast.makeText(this, R.string.msg_you_haven_t_upload_picture, Toast.LENGTH_SHORT).show();
				return;
			}
			Intent previewImageIntent = new Intent(this, ImagePreviewActivity.class);
			previewImageIntent.setAction("preview_image");
			previewImageIntent.putExtra("flag", SaveLoginInfo.getAvatarPathUTF8Encode(this));
			String imagePath = SaveLoginInfo.getAvatarPathUTF8Encode(this);
			File avaterFile = new File(imagePath);
			if (avaterFile.exists()) {
				previewImageIntent.putExtra("imagePath", imagePath);
			}
			previewImageIntent.setData(uri);
			startActivity(previewImageIntent);
		}
	}
	
	/**
	 * 隐藏popup window
	 */
	private void dismissAvatarOptions() {
		if (mPwAvatarOptions != null && mPwAvatarOptions.isShowing()) {
			mPwAvatarOptions.dismiss();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any cancelled or failed step stops the whole chain here.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_TAKE_PHOTO://拍照
			if (mTakePhoto == null || !mTakePhoto.exists()) {
				return;
			}
			Uri uri = Uri.fromFile(mTakePhoto);
			// A camera photo is always cropped to 512 × 512.
			int dsr_px = AVATAR_MAX_PX;//设置裁剪输出大小【高度=宽度】
			cutImage(uri.toString(), dsr_px, REQUEST_OPEN_GALLERY_AFTER);
			break;
		case REQUEST_OPEN_GALLERY://从相册中选择图片
			if (data == null) {
				return;
			}
			Uri selectedImageUri = data.getData();
            if (selectedImageUri == null) {
               return;
            }
            mImageLoader.loadImage(selectedImageUri.toString(), new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// The crop size is the shorter side clamped to the range 180 to 512. For
					// example, 1024×768 gives 512, 400×300 gives 300, and 150×100 gives 180, which
					// the crop's "scale" extra allows to be upscaled.
					int w = loadedImage.getWidth();
					int h = loadedImage.getHeight();
					int dsr_px = AVATAR_MAX_PX;//设置裁剪输出大小【高度=宽度】
					if (w < AVATAR_MAX_PX || h < AVATAR_MAX_PX) {
						dsr_px = w > h ? h : w;
						if (dsr_px < AVATAR_MIN_PX) {
							dsr_px = AVATAR_MIN_PX;
						}
					}
					
					cutImage(imageUri, dsr_px, REQUEST_OPEN_GALLERY_AFTER);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
			break;
		case REQUEST_OPEN_GALLERY_AFTER://图片裁剪完成
			// mTempImage was set by cutImage just before the crop started; the preview screen
			// returns the image that should be uploaded.
			if (mTempImage == null) {
				return;
			}
			//在此处对选中的图片进行预览
			Intent previewImageIntent = new Intent(this, ImagePreviewActivity.class) 
			.setAction("fromGallery")
			.setData(Uri.fromFile(mTempImage));
			startActivityForResult(previewImageIntent, REQUEST_PREVIEW_IMAGE);
			break;
		case REQUEST_PREVIEW_IMAGE://预览图片
			if (data == null) {
				return;
			}
			Uri previewImageUri = data.getData();
			if (previewImageUri == null) {
				return;
			}
			String previewImagePath = previewImageUri.toString();
			// A content URI is resolved to a file path through the MediaStore DATA column, and a
			// file URI has its scheme prefix removed; any other string is used as it is.
			if (previewImagePath.startsWith("content://")) {
				String[]proj={MediaStore.Images.Media.DATA};
				Cursor cursor = getContentResolver().query(Uri.parse(previewImagePath), proj, null, null, null); 
				
				if(cursor!=null && cursor.moveToFirst()) {
					
					int column_index = cursor.getColumnIndexOrThrow(proj[0]);  
					
					cursor.moveToFirst();
					
					previewImagePath = cursor.getString(column_index); 
				}
			} else if (previewImagePath.startsWith("file://")) {
				previewImagePath = previewImagePath.substring("file://".length());
			}
			// A path that could not be resolved is reported, and showUploadMsg restores the
			// previous avatar.
			if (previewImagePath == null || previewImagePath.trim().equals("")) {
				showUploadMsg(getString(R.string.upload_photo_faild_with_net_error));
				return;
			}
			final String avatarPath = previewImagePath;
			// The chosen image is shown at once, and avatar clicks stay disabled until
			// showUploadMsg re-enables them when the upload ends.
			mImageLoader.displayImage(Uri.fromFile(new File(avatarPath)).toString(), mIvAvatar);
			mIvAvatar.setClickable(false);
			setAvatarProgressVisibility(View.VISIBLE);
			zipAvatar(avatarPath);
			break;
		default:
			break;
		}
	}
	
	private void cutImage(String imageUri, int dsr_px, int requestCode) {
		// Requests a square crop from the system crop activity, written to a fresh mTempImage as
		// JPEG. return-data is false, so the result arrives as that file instead of a bitmap in
		// the intent.
		String sdcard = getAppImagePath();
		if (sdcard == null) {
			Toast.makeText(this, getString(R.string.no_sdcard), Toast.LENGTH_SHORT).show();
			return;
		}
		mTempImage = new File(sdcard, String.valueOf(System.currentTimeMillis()) + ".jpg");
		Intent cutIntent = new Intent("com.android.camera.action.CROP");
		cutIntent.setDataAndType(Uri.parse(imageUri), "image/*");
		cutIntent.putExtra("crop", "true");
		cutIntent.putExtra("aspectX", 1);//裁剪宽高比：1:1
		cutIntent.putExtra("aspectY", 1);
		cutIntent.putExtra("outputX", dsr_px);//裁剪输出大小:高度=宽度
		cutIntent.putExtra("outputY", dsr_px);
		cutIntent.putExtra("scale", true);
		cutIntent.putExtra("return-data", false);
		cutIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTempImage));
		cutIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		cutIntent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(cutIntent, requestCode);
	}

	/**
	 * 压缩图片，大小不超过 {@link #AVATAR_MAX_SIZE}
	 * 
	 * @param avatarPath 上传图片的路径
	 */
	private void zipAvatar(final String avatarPath) {
		// Files under 204800 bytes are uploaded unchanged. Larger ones are decoded through the
		// image loader, deleted, re-encoded at JPEG quality 70 to the same path, and uploaded once
		// without checking the new size.
		if (avatarPath == null) {
			return;
		}
		final File avatarFile = new File(avatarPath);
		if (avatarFile.length() < AVATAR_MAX_SIZE) {
			upload(avatarPath);
		} else {
			mImageLoader.loadImage(Uri.fromFile(avatarFile).toString(), new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (loadedImage == null) {
						return;
					}
					if (avatarFile.exists()) {
						avatarFile.delete();
					}
					savePNGToSDByQuality(loadedImage, avatarFile, 70);
					upload(avatarPath);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		}
	}
	
	/**
	 * 上传头像
	 */
	private void upload(final String avatarPath) {
		// mUploadAvatar is set on the new thread before the request begins. The catch covers only
		// thread creation; failures during the upload are handled inside updateAvatar.
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					mUploadAvatar = true;
					updateAvatar(avatarPath);
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
			showUploadMsg(getString(R.string.upload_photo_faild_with_net_error));
		}
	}
	
	private void showUploadMsg(final String msg) {
		// Ends upload mode: the flag is cleared on the calling thread, then the UI thread hides
		// the progress, re-enables the avatar and reloads it from saved info. That shows the new
		// files after a success and reverts the preview after a failure.
		mUploadAvatar = false;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				setAvatarProgressVisibility(View.GONE);
				mIvAvatar.setClickable(true);
				setAvatar();
				if (msg != null) {
					Toast.makeText(LoginInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * 更新用户头像
	 */
	private void updateAvatar(String newAvatarPath) {
		// Runs on the upload thread. The reply must be JSON such as
		// {"result":1,"msg":{"headpic":"…","minheadpic":"…"}}. A blank reply, a result other than
		// 1, a missing msg, or both URLs absent is reported as a failure, and any exception is
		// reported as a network error.
		try {
			String strResult = uploadAvatar(WebInterfaces.UPLOAD_AVATAR, newAvatarPath);
			if (strResult == null || strResult.trim().equals("")) {
				showUploadMsg(getString(R.string.upload_photo_faild_with_net_error));
				return;
			}
			JSONObject joResult = new JSONObject(strResult);
			int result = 0;
			if (joResult.has("result")) {
				result = joResult.getInt("result");
			}
			if (result != 1) {
				// A failure reply's own errorMsg is shown when it has one; otherwise the default
				// network-error text is used.
				String errorMsg = joResult.optString("errorMsg", getString(R.string.upload_photo_faild_with_net_error));
				showUploadMsg(errorMsg);
				return;
			}
			JSONObject joMsg = null;
			if (joResult.has("msg")) {
				joMsg = joResult.optJSONObject("msg");
			}
			if (joMsg == null) {
				showUploadMsg(getString(R.string.upload_photo_faild_with_net_error));
				return;
			}
			String headpic = null;
			String minheadpic = null;
			if (joMsg.has("headpic")) {
				headpic = joMsg.getString("headpic");
			}
			if (joMsg.has("minheadpic")) {
				minheadpic = joMsg.getString("minheadpic");
			}
			// At least one URL is required; a missing one is still saved as null below.
			if (headpic == null && minheadpic == null) {
				showUploadMsg(getString(R.string.upload_photo_faild_with_net_error));
				return;
			}
			File newMiniAvatar = new File(newAvatarPath);
			String miniAvatarPath = SaveLoginInfo.getMiniAvatarPathUTF8Encode(this);
			File miniAvatar = new File(miniAvatarPath);
			if (miniAvatar != null && miniAvatar.exists()) {
				miniAvatar.delete();
			}
			// The copy must come before the rename, because renameTo moves the uploaded file away.
			// Afterwards both the mini path and the full path hold the uploaded image.
			nioTransferCopy(newMiniAvatar, miniAvatar);
			refreshGallery(miniAvatar);

			String avatarPath = SaveLoginInfo.getAvatarPathUTF8Encode(this);
			File avatar = new File(avatarPath);
			if (avatar != null && avatar.exists()) {
				avatar.delete();
			}
			newMiniAvatar.renameTo(avatar);
			refreshGallery(newMiniAvatar);
			refreshGallery(avatar);
			SaveLoginInfo.saveMiniAvatarUrl(this, minheadpic);
			SaveLoginInfo.saveAvatarUrl(this, headpic);
			showUploadMsg(getString(R.string.upload_photo_success));
		} catch (Exception e) {
			e.printStackTrace();
			showUploadMsg(getString(R.string.upload_photo_faild_with_net_error));
		}
	}
	
	/**
	 * 上传本人头像
	 * 
	 * @param url 服务器路径
	 * @param avatarPath 头像路径
	 */
	private String uploadAvatar(String url, String avatarPath) throws Exception {
		// Returns null if the user is logged out, an argument is null, the file is missing, or the
		// HTTP status is not 200; otherwise it returns the body decoded as UTF-8.
		String result = null;
		if (SaveLoginInfo.getMode(this) ==
				SaveLoginInfo.UNLOGIN) {
			Toast.makeText(this, "您还没有登录", Toast.LENGTH_SHORT).show();
			return result;
		}
		if (url == null || avatarPath == null) {
			return result;
		}
		File avatarFile = new File(avatarPath);
		if (!avatarFile.exists()) {
			return result;
		}

		mAvatarLength = avatarFile.length();
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);

		// The WebView cookies for the URL are attached, so the request carries the same session as
		// the web pages.
		String cookie = CookieManager.getInstance().getCookie(url);
		httpPost.addHeader("Cookie", cookie);

		MultipartEntityExt mulentity = new MultipartEntityExt(HttpMultipartMode.BROWSER_COMPATIBLE, new ProgressListener() {
			@Override
			public void transferred(long num) {
				// Percent is transferred bytes over file length, capped at 100; for example,
				// 102400 of 204800 bytes gives 50.
				int per = Float.valueOf(num / ((float) mAvatarLength) * 100).intValue();
				if (per > 100) {
					per = 100;
				}
				final int percent = per;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mTvAvatarProgress.setText(percent + "%");
					}
				});
			}
		});
		// The image is sent as a single multipart part named "file".
		mulentity.addPart("file", new FileBody(avatarFile));
		httpPost.setEntity(mulentity);
		HttpResponse response = httpclient.execute(httpPost);
		if (response.getStatusLine().getStatusCode() == 200) {
			result = EntityUtils.toString(response.getEntity(), "UTF-8");
		}
		return result;
	}

	/**
	 * 设置上传进度的显示状态
	 */
	private void setAvatarProgressVisibility(int visibility) {
		// Showing the progress resets the label to "0%", so an earlier upload's last percentage is
		// not displayed.
		if (visibility == View.VISIBLE) {
			mTvAvatarProgress.setText("0%");
		}
		mPbAvatar.setVisibility(visibility);
		mTvAvatarProgress.setVisibility(visibility);
	}
	
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean result = false;
		// Only the DONE action, which the email field uses, submits; returning true consumes it.
		if(actionId == EditorInfo.IME_ACTION_DONE){
			submitModifyInfo();
			result = true;
		}
		return result;
	}
	
	/**
	 * Runs on mHandler once per second. time-- passes the current value before decrementing, so
	 * starting from 60 the label shows 60 down to 1. The following run finds 0, restores the send
	 * button and stops reposting.
	 */
	private class TimerRunnable implements Runnable {
		private int time = 0;
		public TimerRunnable(int time) {
			this.time = time;
		}
		
		@Override
		public void run() {
			if (time > 0) {
				btnSendCheckCode.setVisibility(View.GONE);
				tvSendedCheckCode.setVisibility(View.VISIBLE);
				tvSendedCheckCode.setText(getString(R.string.check_code_sended, time--));
				mHandler.postDelayed(this, 1000);
			} else {
				btnSendCheckCode.setVisibility(View.VISIBLE);
				tvSendedCheckCode.setVisibility(View.GONE);
			}
		}
		
		public void setTime(int time) {
			this.time = time;
		}
	}

	// 复制图片
	private void copyImages(File sourceFile, final File targetFile) {
		// Creates the target's parent directories, then decodes the source asynchronously and
		// writes it as JPEG through savePNGToSD; it returns before the file is written.
		if (sourceFile == null || !sourceFile.exists() || targetFile == null) {
			return;
		}
		File pf = targetFile.getParentFile();
		if (!pf.exists()) {
			pf.mkdirs();
		}
		mImageLoader.loadImage(Uri.fromFile(sourceFile).toString(), new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage == null) {
					return;
				}
				savePNGToSD(loadedImage, targetFile);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

	@SuppressWarnings("resource")
	public static void nioTransferCopy(File source, File target) {
		FileChannel in = null;
		FileChannel out = null;
		FileInputStream inStream = null;
		FileOutputStream outStream = null;
		try {
			inStream = new FileInputStream(source);
			outStream = new FileOutputStream(target);
			in = inStream.getChannel();
			out = outStream.getChannel();
			in.transferTo(0, in.size(), out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				inStream.close();
			} catch (IOException e) {
			}
			try {
				in.close();
			} catch (IOException e) {
			}
			try {
				outStream.close();
			} catch (IOException e) {
			}
			try {
				out.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 更新图库
	 */
	private void refreshGallery(File file) {
		// Broadcasts a media-scanner request so the gallery index picks up a file that was added,
		// changed or removed.
		if (file != null) {
			Uri localUri = Uri.fromFile(file);
			Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri);
			sendBroadcast(localIntent);
		}
	}

	/**
	 * 获取图片存储路径，没有SD卡时返回null
	 */
	private String getAppImagePath() {
		// Returns null when external storage is not mounted; otherwise it creates the image folder
		// if needed and returns its path.
		String path;
		if (!android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			path = null;
		} else {
			File home = new File(PathUtil.getImgFolderPath());
			if (!home.exists()) {
				home.mkdirs();
			}
			path = home.toString();
		}
		return path;
	}

	public boolean savePNGToSD(Bitmap bitmap, File file) {
		// Writes the bitmap as JPEG at quality 100, triggers a media scan, and returns true; it
		// returns false for null arguments or any write error.
		if (bitmap == null || file == null) {
			return false;
		}
		try {
			FileOutputStream fOut = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
			refreshGallery(file);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Same as savePNGToSD but with a caller-chosen JPEG quality from 0 to 100; zipAvatar passes
	 * 70.
	 */
	public boolean savePNGToSDByQuality(Bitmap bitmap, File file, int quality) {
		if (bitmap == null || file == null) {
			return false;
		}
		try {
			FileOutputStream fOut = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fOut);
			fOut.flush();
			fOut.close();
			refreshGallery(file);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
