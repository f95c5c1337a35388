/*
 * A fragment where the user writes a post of up to 300 characters, optionally adds a photo from
 * the album or camera, and submits it with name, department, phone and email. onSubmit validates
 * the form. onPrepareUpLoad packs the fields into blUpParam. checkCanUpLoad asks the server
 * through CheckCanUpLoadThread whether an upload is accepted, and a positive answer starts
 * onUpload, whose progress and result are shown in the upLoadPd dialog built by createProgressBar.
 * Alongside this, submitModifyInfo sends changed profile fields and may open a check-code dialog
 * whose countdown runs on seqHandler. The host activity must implement OnShowToast, because
 * onAttach casts it.
 */
package com.gartetor.fragment.bestbeautiful;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gartetor.util.DisplayUtil;
import com.gartetor.WebInterfaces;
import com.gartetor.document.BestLibsUploadParam;
import com.gartetor.document.PersonalInfoModifyResult;
import com.gartetor.fragment.WeiBoShareFragment;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.logic.BestLibsUpLoadTask;
import com.gartetor.logic.PersonalInfoSubmitTask;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.task.RunInBackgroundTask;
import com.gartetor.util.BitmapUtil;
import com.gartetor.util.L;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastManager;
import com.gartetor.widget.CustomerDialog;
import com.superlib.R;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is created through newInstance. Its callbacks (OnShowToast, the notify callback)
 * arrive through onAttach and setters, not through arguments.
 */
@SuppressLint("ValidFragment")
public class BestBeautifulLibsPublishFragment extends Fragment implements OnClickListener{
	/**
	 * Read by ContentTextWatcher, which sets isMoreLimit when the text is longer than this.
	 * onSubmit refuses to send while that flag is set.
	 */
	public  static final int WEIBO_MAX_LENGTH = 300;//微博发布字数限制
	private ImageView ivUploadImg = null;
	private View viewStroke = null;
	private EditText etTalkMylib = null;
	private EditText etName = null;
	private EditText etTeleNo = null;
	private EditText etSchool = null;
	private EditText etEmail = null;
	private View viewBlur = null;
	private Activity mActivity = null;
	private LayoutInflater inflate = null;
	private View layout_2 = null;
	private PopupWindow popupMenu = null;
	private View vCammera = null;
	private View vAlbum = null;
	private Dialog upLoadPd = null;
	private SeekBar sbProgress = null;
	private ImageView ivTip = null;// 上传信息提示
	private ImageView ivCancel2 = null;
	private TextView tvResult = null;
	private TextView tvProgress = null;
	private View llResult = null;
	private View llProgress = null;
	private TextView tvResult2 = null;
	private TextView tvLimit = null;
	/**
	 * Created in findViews inside shareFragmentContainer. After a successful upload it receives
	 * the post text and the server's image URL.
	 */
	WeiBoShareFragment weiBoShareFragment = null;
	
	/**
	 * These four fields stay null until showInputCheckCodeDlg inflates the check-code dialog.
	 * submitModifyInfo reads etCheckCode only when it is non-null, so the first profile submit
	 * sends a null code.
	 */
	private EditText etCheckCode;
	private Button btnSendCheckCode;
	private TextView tvSendedCheckCode;
	private TimerRunnable timerRunnable;
	
	public static BestBeautifulLibsPublishFragment newInstance(){
		return new BestBeautifulLibsPublishFragment();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	/**
	 * pic records which picker was launched. onActivityResult branches on it rather than on
	 * requestCode, then resets it to INIT.
	 */
	private final int PIC_Album = 1,PIC_Camera = 2,INIT = 0;
	private int pic = 0;
	/**
	 * photo is the scaled preview bitmap. A non-empty imagePath is what counts as "has an image"
	 * in onSubmit and onPrepareUpLoad.
	 */
	private Bitmap photo;
	private String imagePath = null;
	/**
	 * Set by useCamera before the camera starts, so onActivityResult knows where the captured
	 * picture should be.
	 */
	private File photoFile = null; // 调用相机返回路径
	/**
	 * Built from imagePath in onPrepareUpLoad. Its length goes into the can-upload URL.
	 */
	private File imageFile = null;
	private BestLibsUploadParam blUpParam = null; 
	private BestLibsUpLoadTask uploadTask = null;
	private boolean isPaused = false;
	
	@Override
	public void onResume() {
		super.onResume();
		isPaused = false;
	}

	/**
	 * Accepts null and already-cancelled tasks without doing anything. An upload task first gets
	 * onInterrupted and loses its listener before cancel(true), so a late progress or result
	 * callback no longer touches the dialog. The can-upload check is only cancelled.
	 */
	private void cancelTask(AsyncTask task) {
		if (task != null && !task.isCancelled()) {
			if (task instanceof BestLibsUpLoadTask) {
				BestLibsUpLoadTask _task = (BestLibsUpLoadTask) task;
				_task.onInterrupted();
				_task.setAsyncTaskListener(null);
			}
			task.cancel(true);
		}
	}
	
	private ConnectionChangeReceiver mNetwrokReceiver = null;
	
	/**
	 * Listens for CONNECTIVITY_ACTION on the host activity from onActivityCreated until onDestroy
	 * calls unRegisterNetworkReceiver.
	 */
	private void registerNetworkReceiver() {
		mNetwrokReceiver = new ConnectionChangeReceiver();
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		mNetwrokReceiver = new ConnectionChangeReceiver();
		mActivity.registerReceiver(mNetwrokReceiver, filter);
	}
	/**
	 * Skips unregistering when registration never happened, which avoids the
	 * IllegalArgumentException that unregisterReceiver throws for an unknown receiver.
	 */
	private void unRegisterNetworkReceiver(){
		if (mNetwrokReceiver != null) {
			mActivity.unregisterReceiver(mNetwrokReceiver);
		}

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// findViews must run before initPopupMenu and the click listener, because both rely on the
		// views it looks up.
		View view = inflater.inflate(R.layout.best_beautiful_libs_publish_content, null);
		findViews(view);
		ivUploadImg.setOnClickListener(this);
		initPopupMenu();
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		registerNetworkReceiver();
		// Prefills from stored login info. submitModifyInfo later compares the edited fields
		// against these same stored values. The phone is a number, so + "" turns it into text, and
		// a stored 0 shows as "0".
		etSchool.setText(SaveLoginInfo.getDepartment(mActivity));
		etName.setText(SaveLoginInfo.getName(mActivity));
		etTeleNo.setText(SaveLoginInfo.getPhoneNumber(mActivity) + "");
		etEmail.setText(SaveLoginInfo.getEmail(mActivity));
	}
	private void findViews(View view) {
		ivUploadImg = (ImageView) view.findViewById(R.id.ivUpLoad);
		viewStroke = view.findViewById(R.id.viewStroke);
		etTalkMylib = (EditText) view.findViewById(R.id.etTalkLibs);

		etName = (EditText) view.findViewById(R.id.etName);
		etTeleNo = (EditText) view.findViewById(R.id.etTeleNo);
		etSchool = (EditText) view.findViewById(R.id.etSchool);
		etEmail = (EditText) view.findViewById(R.id.etEmail);
		tvLimit = (TextView) view.findViewById(R.id.tvLimit);
		etTalkMylib.addTextChangedListener(new ContentTextWatcher());
		viewBlur = view.findViewById(R.id.viewBlur);
		// Uses the fragment manager to host the share fragment inside this layout.
		weiBoShareFragment = WeiBoShareFragment.getInstanceAndCommit(R.id.shareFragmentContainer, getFragmentManager());
	}
	private void initPopupMenu() {
		inflate = LayoutInflater.from(mActivity);
		layout_2 = inflate.inflate(R.layout.best_beautiful_libs_publish_upload_imag_popup, null);
		// Measures the popup once with unspecified size so its wrap-content dimensions are known
		// before it is shown.
		layout_2.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		vCammera = layout_2.findViewById(R.id.viewCamera);
		vAlbum = layout_2.findViewById(R.id.viewAlbum);

		popupMenu = new PopupWindow(layout_2,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		popupMenu.setBackgroundDrawable(new BitmapDrawable(getResources())); //使用setBackgroundDrawable，菜单才会消失
		popupMenu.setOutsideTouchable(true);
		
		vAlbum.setOnClickListener(this);
		vCammera.setOnClickListener(this);
		popupMenu.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				viewBlur.setVisibility(View.GONE);
			}
		});
		// Focusable lets the popup receive the back key and outside touches instead of passing
		// them to the fragment below.
		popupMenu.setFocusable(true);
		// The result dialog is created only once. createProgressBar fills it and binds ivCancel2
		// to this fragment's onClick.
		if (upLoadPd == null) {
			upLoadPd = new Dialog(mActivity,R.style.NoBoundDialog);
			createProgressBar();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		// Throws ClassCastException if the host activity does not implement OnShowToast.
		onShowToast = (OnShowToast) activity;
	}

	
	@Override
	public void onClick(View v) {
		// A single handler serves the fragment's views, the popup's two rows and the dialog's
		// close icon, told apart by view id.
		int id = v.getId();
		if (id == R.id.btnCancal) {
			if (moBackStackChangedListener != null) {
				moBackStackChangedListener.onback();
			}
		} else if (id == R.id.ivUpLoad) {
			showPopUp(true);
		} else if (id == R.id.viewAlbum) {
			// pic is set before launching so onActivityResult treats the returned data as a
			// gallery pick.
			pic = PIC_Album;
			Intent intent = new Intent();
			/* 开启Pictures画面Type设定为image */
			intent.setType("image/*");
			/* 使用Intent.ACTION_GET_CONTENT这个Action */
			intent.setAction(Intent.ACTION_GET_CONTENT);
			/* 取得相片后返回本画面 */
			startActivityForResult(intent, PIC_Album);
		} else if (id == R.id.viewCamera) {
			
			useCamera();

		} else if (id == R.id.ivCancel2) {
			// Closing the dialog cancels an upload still in progress. After a success it also
			// clears the form and asks the callback to refresh the list.
			upLoadPd.dismiss();
			//正在上传时结束
			cancelTask(uploadTask);
			//发送成功后结束，要刷新，并且将界面重置
			if (isPublishSuccess) {
				etTalkMylib.setText("");
				viewStroke.setVisibility(View.INVISIBLE);
				// The placeholder is set before resetImage recycles the bitmap, so the ImageView
				// never draws a recycled bitmap.
				ivUploadImg.setImageResource(R.drawable.btn_best_beautiful_libs_publish_add);
				resetImage();
				//刷新列表
				if (mNotifyCallback != null) {
					mNotifyCallback.publishSuccess2RefreshMyBestLibs();
				}
			}
		}

	}

	/**
	 * 图片回收
	 */
	private void resetImage(){
		// Clearing imageFile and imagePath means the next submit carries no image unless a new one
		// is picked.
		imageFile = null;
		imagePath = null;
		if (photo != null && !photo.isRecycled()) {
			photo.recycle();
			System.gc();
		}

	}
	
	String filename = "";
	/**
	 * With the yyyyMMddHHmmss pattern used by useCamera, this gives a 14-digit local timestamp,
	 * which becomes the photo's file name plus ".jpg".
	 */
	private String getFileName(long insertTime, DateFormat df) {
		Date date = new Date(insertTime);
		String dateStr = df.format(date);
		return dateStr;
	}

	/**
	 * Runs only when external storage is mounted, otherwise it shows msg_no_sdcard. It creates the
	 * photo directory if needed, names the file by timestamp and passes it as EXTRA_OUTPUT so the
	 * camera writes the full picture there. The launch goes through the activity's
	 * startActivityForResult.
	 */
	private void useCamera() {
		pic = PIC_Camera;
		String state = android.os.Environment.getExternalStorageState();
		if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {
			File caramaFile = new File(PathUtil.getPhotographPath());
			String path = caramaFile.getPath();
			new File(path).getAbsoluteFile();
			L.e("lxy", "path = " + path);
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			if (!caramaFile.exists()) {
				caramaFile.mkdir();
			}
			ContentValues values = new ContentValues();
			long currTime = System.currentTimeMillis();
			SimpleDateFormat sdf = new SimpleDateFormat(
				    "yyyyMMddHHmmss");
			// Stored in the filename field because onActivityResult reuses it as the MediaStore
			// title.
			filename =  getFileName(currTime,sdf)+ ".jpg";
			values.put(MediaStore.Images.Media.TITLE, filename);
			photoFile = new File(caramaFile,filename);
			Uri mOutPutFileUri = Uri.fromFile(photoFile );
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					mOutPutFileUri);
			Uri localUri = Uri.fromFile(caramaFile);
			Intent localIntent = new Intent(
					"android.intent.action.MEDIA_SCANNER_SCAN_FILE", localUri);
			getActivity().sendBroadcast(localIntent);
			getActivity().startActivityForResult(intent, PIC_Camera);
		} else {
			showToast(R.string.msg_no_sdcard);
		}
	}
	
	/**
	 * 
	 * @param isShow
	 *            显示或者不显示
	 */
	private void showPopUp(boolean isShow) {
		if (isShow) {
			popupMenu.showAtLocation(getView(),
					Gravity.CENTER, 0, 0);
			viewBlur.setVisibility(View.VISIBLE);
			viewBlur.setClickable(true);
		} else {
			viewBlur.setVisibility(View.GONE);
			viewBlur.setClickable(false);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The popup is dismissed first, whatever the picker returned.
		popupMenu.dismiss();
		String path = null;
		if (pic == PIC_Album) {
			// A cancelled gallery pick returns no data and leaves the current image unchanged.
			if (data == null) {
				return;
			}
			Uri uri = data.getData();
			try {
				path = getRealPath(uri);
				if (path != null) {
					// The check is on the path suffix and is case-sensitive. For example, "a.jpg"
					// and "b.png" are accepted, while "c.JPG" or "d.gif" trigger the not_pic
					// toast.
					if (path.endsWith("jpg") || path.endsWith("png")) {
						fillImageView(path);
						imagePath = path;
					}else {
						if(onShowToast != null){
							onShowToast.onshowToast(R.string.not_pic);
						}
					}
				}
			} catch (Exception e) {
			}
		}
		else if (pic == PIC_Camera) {
			// A cancelled camera leaves no file at photoFile, so nothing changes. A saved photo is
			// added to the gallery, rescanned and previewed.
			if(photoFile.exists()) {
				imagePath = photoFile.getPath();
				try {
					MediaStore.Images.Media.insertImage(mActivity.getContentResolver(),
							imagePath, filename, "");
				} catch (Exception e) {
					e.printStackTrace();
				}
				Uri.fromFile(photoFile);
				getActivity().sendBroadcast(
						new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
								.fromFile(photoFile)));
				fillImageView(imagePath);
			}
		}
		pic = INIT;
	}
	
	/**
	 * Decodes an 80dp square preview through BitmapUtil. Catching Throwable also covers
	 * OutOfMemoryError. viewStroke is shown before decoding, so it stays visible even if decoding
	 * fails.
	 */
	private void fillImageView(String path){
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			int width = DisplayUtil.dp2px(mActivity, 80);
			int height = width;
			DisplayUtil.dp2px(mActivity, 5);
			viewStroke.setVisibility(View.VISIBLE);
			photo = BitmapUtil.getScaledLocalBitmap(path, width, height);
			ivUploadImg.setImageBitmap(photo);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
	}

	private String getRealPath(Uri fileUrl) {
		Uri filePathUri = fileUrl;
		String fileName = null;
		if (fileUrl != null) {
			try {
				if (fileUrl.getScheme().toString().compareTo("content") == 0) // content://开头的uri
				{
					Cursor cursor = mActivity.getContentResolver().query(
							fileUrl, null, null, null, null);
					if (cursor != null && cursor.moveToFirst()) {
						int column_index = cursor
								.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
						fileName = new File(cursor.getString(column_index))
								.getCanonicalPath(); // 取出文件路径
						cursor.close();
					}

				} else if (fileUrl.getScheme().compareTo("file") == 0) // file:///开头的uri
				{
					fileName = filePathUri.toString();
					fileName = filePathUri.toString().replace("file://", "");
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return Uri.decode(fileName);
	}

	private OnBackFragmentListener moBackStackChangedListener = null;

	public interface OnBackFragmentListener {
		public void onback();
	}

	/**
	 * Meant for the host's back handling. It returns true when the press only closed the image
	 * popup.
	 */
	public boolean onback() {
		if (popupMenu.isShowing()) {
			popupMenu.dismiss();
			return true;
		}
		return false;
	}
	/**
	 * Message codes for seqHandler. The handler is created on the thread that builds the fragment,
	 * and it also runs the check-code countdown.
	 */
	private int SUBMITMODIFYINFO = 17,ONPREPAREUPLOAD = 18;
	Handler seqHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			
			if (what == SUBMITMODIFYINFO) {
				submitModifyInfo();
			}else if (what == ONPREPAREUPLOAD) {
				onPrepareUpLoad();
			}
		}
		
	};
	public void onSubmit() {
		// Checks run in this order: required school, name and phone (whitespace-only counts as
		// empty), then text or image, then network, then length. Only the first failing check
		// shows a toast.
		if (isEmptyString(etSchool) || isEmptyString(etName)
				|| isEmptyString(etTeleNo)) {
			showToast(R.string.not_corrent);
		} else if (isEmptyString(etTalkMylib) &&StringUtil.isEmpty(imagePath)) {
			showToast(R.string.none_content);
		} else if (!NetUtil.checkNetwork(mActivity)) {
			showToast(R.string.message_no_network);
		} else if(isMoreLimit) {
			ToastManager.showTextToast(mActivity, "输入文字超过300字");
		}
		else {
			// onPrepareUpLoad runs immediately on this call. The two queued messages then run
			// submitModifyInfo and onPrepareUpLoad in that order, after this method returns.
			seqHandler.obtainMessage(SUBMITMODIFYINFO).sendToTarget();
			seqHandler.obtainMessage(ONPREPAREUPLOAD).sendToTarget();
			onPrepareUpLoad();
		}
	}
	
	/**
	 * A request is sent only when a field differs from the stored login info. Result 1 saves the
	 * fields locally and broadcasts "email_modify_success", result 3 asks for a check code, and a
	 * null result shows a failure toast.
	 */
	private void submitModifyInfo(){
		final String name = getEtStr(etName);
		final String phone = getEtStr(etTeleNo);
		final String department = getEtStr(etSchool);
		final String email = getEtStr(etEmail);
		String checkCode = null;
		if (etCheckCode != null) {
			checkCode = etCheckCode.getText().toString();
		}
		if (!SaveLoginInfo.getName(mActivity).equals(name)
				|| !String.valueOf(SaveLoginInfo.getPhoneNumber(mActivity)).equals(phone) 
				|| !SaveLoginInfo.getDepartment(mActivity).equals(department)
				|| !SaveLoginInfo.getEmail(mActivity).equals(email)){
			PersonalInfoSubmitTask submitTask = new PersonalInfoSubmitTask();
			submitTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {

				@Override
				public void onPostExecute(Object obj) {
					if (obj != null) {
						PersonalInfoModifyResult result = (PersonalInfoModifyResult) obj;
						if (result.getResult() == 1) {
							StatWrapper
									.onChangeAccountInfo(BestBeautifulLibsPublishFragment.this.getActivity());

							SaveLoginInfo.saveDepartment(
									getActivity(), department);
							SaveLoginInfo.saveName(
									getActivity(), name);
							SaveLoginInfo.saveEmail(
									getActivity(), email);
							// An empty phone is saved as 0. A non-numeric phone throws before
							// savePhoneNum, so only the phone keeps its old value; department,
							// name and email are already saved.
							long lPhone = 0;
							try {
								if (phone != null && !"".equals(phone)) {
									lPhone = Long.valueOf(phone);
								}
								SaveLoginInfo.savePhoneNum(
										getActivity(), lPhone);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							getActivity()
									.sendBroadcast(
											new Intent(
													"email_modify_success"));
						} else if (result.getResult() == 3) {
							//需要输入验证码
							showInputCheckCodeDlg();
						}
					} else {
						ToastManager.showTextToast(getActivity(), "修改失败");
					}
				}
			});
			submitTask.execute(name, phone, department, email,checkCode);
		}
	}
	
	/**
	 * The dialog's submit button runs submitModifyInfo again, this time with etCheckCode set.
	 * Dismissing sets the countdown to 0, so its next tick restores the send button.
	 */
	private void showInputCheckCodeDlg(){
		CustomerDialog dlg = new CustomerDialog(getActivity());
		View vInputCheck = LayoutInflater.from(getActivity()).inflate(
				R.layout.input_checkcode_dlg, null);
		final EditText etCheckPhone = (EditText) vInputCheck
				.findViewById(R.id.info_phone);
		etCheckCode = (EditText) vInputCheck.findViewById(R.id.info_checkcode);
		btnSendCheckCode = (Button) vInputCheck
				.findViewById(R.id.btnSendCheckCode);
		tvSendedCheckCode = (TextView) vInputCheck
				.findViewById(R.id.tvSendedText);

		etCheckPhone.setText(etTeleNo.getText());
		btnSendCheckCode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Copies the dialog's phone back into the form, so the resubmitted profile uses
				// the number the code was sent to.
				etTeleNo.setText(etCheckPhone.getText());
				sendCheckCode(getActivity(), etCheckPhone.getText().toString());
			}
		});
		dlg.addContentView(vInputCheck);
		dlg.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				submitModifyInfo();
			}
		})
		.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (timerRunnable != null) {
					timerRunnable.setTime(0);
					timerRunnable = null;
				}
			}
		});
		dlg.show();
	}
	
	/**
	 * An empty phone only shows a toast. Otherwise the code request runs in the background. A
	 * ConnectTimeoutException is only printed, and the 60-second countdown is posted to seqHandler
	 * either way.
	 */
	private void sendCheckCode(final Context context, final String phone) {
		if (TextUtils.isEmpty(phone)) {
			ToastManager.showTextToast(context, "请输入手机号");
			return;
		}

		RunInBackgroundTask task = new RunInBackgroundTask();
		task.setRunCallBack(new RunInBackgroundTask.RunCallBack() {

			@Override
			public void run() {
				try {
					NetUtil.getStringAndCookie(String.format(
							WebInterfaces.SEND_CHECK_CODE, phone));
				} catch (ConnectTimeoutException e) {
					e.printStackTrace();
				}

				timerRunnable = new TimerRunnable(60);
				seqHandler.post(timerRunnable);
			}
		});
		task.execute();
	}
	
	/**
	 * Each run shows the remaining seconds, decrements and reschedules itself one second later.
	 * Starting at 60, it shows 60 down to 1 and restores the send button on the 61st run.
	 * setTime(0) ends it at the next tick.
	 */
	private class TimerRunnable implements Runnable{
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
				
				seqHandler.postDelayed(this, 1000);
			}else {
				btnSendCheckCode.setVisibility(View.VISIBLE);
				tvSendedCheckCode.setVisibility(View.GONE);
			}
		}
		
		public void setTime(int time){
			this.time = time;
		}
		
	}

	/**
	 * Whitespace-only input counts as empty, so "   " fails the required-field checks.
	 */
	private boolean isEmptyString(EditText et) {
		boolean isEmpty = false;
		if ("".equals(getEtStr(et).trim()))
			isEmpty = true;
		return isEmpty;
	}

	private String getEtStr(EditText et) {
		return et.getText().toString();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Frees the preview bitmap and stops the connectivity receiver when the fragment is
		// destroyed.
		if (photo != null && !photo.isRecycled()) {
			photo.recycle();
		}
		isPaused = false;
		unRegisterNetworkReceiver();
	}
	
	/**
	 * 用来判断服务器是否准备好接收数据
	 */
	private AtomicBoolean isCanUpload = new AtomicBoolean(false);
	private String returnMsg = null;
	
	private CheckCanUpLoadThread mCanUpLoadThread = null;

	@SuppressLint("HandlerLeak")
	private void checkCanUpLoad() {
		cancelTask(mCanUpLoadThread);
		mCanUpLoadThread = new CheckCanUpLoadThread();
		String canUploadUrl = "";
		if (imageFile != null && imageFile.exists()) {
			long size = imageFile.length();
			canUploadUrl = String.format(WebInterfaces.BESTLIBS_CANUPLOAD_URL2,
					size + "");
		} else {
			canUploadUrl = WebInterfaces.BESTLIBS_CANUPLOAD_URL;
		}
		mCanUpLoadThread.execute(canUploadUrl);
	}
	
	  /** 
     * 显示上传成功 
     */  
    private void showSuccessResult(String message) {  
        llProgress.setVisibility(View.GONE);  
        llResult.setVisibility(View.VISIBLE);  
        ivTip.setImageResource(R.drawable.best_beautiful_libs_publish_result_success);  
        // message is the server's "number" value, inserted into msg_success. Setting
        // isPublishSuccess makes the dialog's close icon reset the form.
        String msg = mActivity.getString(R.string.msg_success, message); 
        tvResult.setText(msg);  
        isPublishSuccess = true;
    } 
    
    /** 
     * 显示进度条 
     * @param progress 
     */  
    private void showProgress(int progress) {  
        // Switches the dialog to its progress panel and shows the value as a percentage, for
        // example 42 gives "42%".
        llProgress.setVisibility(View.VISIBLE);  
        llResult.setVisibility(View.GONE);  
        sbProgress.setProgress(progress);  
        tvProgress.setText(progress + "%");  
    } 
    
    private void showFailResult(final String errorMsg) {  
    	final String failMsg;
    	// An empty or null server message falls back to the generic network-or-input failure text.
    	if (StringUtil.isEmpty(errorMsg)) {
            failMsg = "上传失败，请检查你的网络是否正确连接或填写信息是否正确！";  

		}else {
			failMsg = errorMsg;
		}
        
        llProgress.setVisibility(View.GONE);  
        llResult.setVisibility(View.VISIBLE);  
        ivTip.setImageResource(R.drawable.best_beautiful_libs_publish_result_fail);  
        tvResult.setText(failMsg);  
        isPublishSuccess = false;
        
    } 

	/**
	 * 封装整理上传参数
	 */
	private void onPrepareUpLoad() {
		// The existing parameter object is reused and every field is cleared first, so a previous
		// post's image or text never carries over. The file is set only when an image was chosen.
		if (!StringUtil.isEmpty(imagePath)) {
			imageFile = new File(imagePath);
		}
		
		if (blUpParam == null) {
			blUpParam = new BestLibsUploadParam();
		} else {
			blUpParam.setDisplayName(null);
			blUpParam.setDepartment(null);
			blUpParam.setPhone(null);
			blUpParam.setEmail(null);
			blUpParam.setContent(null);;
			blUpParam.setFile(null);
		}
		blUpParam.setContent(getEtStr(etTalkMylib));
		if (imageFile != null) {
			blUpParam.setFile(imagePath);
		}
		blUpParam.setDisplayName(getEtStr(etName));
		blUpParam.setDepartment(getEtStr(etSchool));
		blUpParam.setPhone(getEtStr(etTeleNo));
		blUpParam.setEmail(getEtStr(etEmail));
		// The upload itself starts only after the can-upload check succeeds.
		checkCanUpLoad();
	}
	
	/**
	 * Progress updates drive the dialog. Success needs a non-empty msg.number. Otherwise a
	 * non-empty errorMsg is shown, and if both are empty the dialog keeps its progress panel.
	 */
	private void onUpload() {
		uploadTask = new BestLibsUpLoadTask();

		uploadTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {

			@Override
			public void onPreExecute() {
				super.onPreExecute();
				upLoadPd.show();
				tvResult2.setText(mActivity.getString(R.string.msg_uploading));
				isPublishSuccess = false;
			}

			@Override
			public void onUpdateProgress(Object obj) {
				int progress = (Integer) obj;
				showProgress(progress);
				if (progress == 100) {
					// At 100% the close icon stops responding until the result arrives, so the
					// finished upload cannot be interrupted. It is enabled again at the end of
					// onPostExecute.
					ivCancel2.setClickable(false);
				}
			}

			@Override
			public void onPostExecute(Object obj) {
				String result = (String) obj;
				if (result != null) {
					try {
						JSONObject jo = new JSONObject(result);
						JSONObject mesObj = jo.optJSONObject("msg");
						String messge = "";
						String imageUrl = "";
						if (mesObj != null) {
							imageUrl = mesObj.optString("image");
							messge = mesObj.optString("number");
							if (!StringUtil.isEmpty(imageUrl)) {
								// Replaces every "big" in the URL with "mid" before sharing, for
								// example ".../big/x.jpg" becomes ".../mid/x.jpg".
								imageUrl = imageUrl.replace("big", "mid");
								L.e("lxy", imageUrl);
							}
						}
						String errorMsg = jo.optString("errorMsg");
						if (!StringUtil.isEmpty(messge)) {
							showSuccessResult(messge);
							weiBoShareFragment.onShareToWeibo(getEtStr(etTalkMylib),imageUrl);
						} else if (!StringUtil.isEmpty(errorMsg)) {
							showFailResult(errorMsg);
						}
					} catch (JSONException e) {
						showFailResult("上传失败，请检查你的网络是否正确连接或填写信息是否正确！");
					}

				} else {
					showFailResult("上传失败，请检查你的网络是否正确连接或填写信息是否正确！");
				}
				
				ivCancel2.setClickable(true);
			}
		});
		uploadTask
				.execute(new BestLibsUploadParam[] { blUpParam });
	}

	/**
	 * Builds the dialog's views once and keeps references to them. Outside touches are ignored,
	 * and the key listener consumes the first back press, so normally only ivCancel2 or code
	 * closes the dialog.
	 */
	private void createProgressBar() {
		LayoutInflater inflater = mActivity.getLayoutInflater();
		View view = inflater.inflate(R.layout.best_beautiful_libs_publish_result,
				null);
		llResult = view.findViewById(R.id.viewMessage);
		llProgress = view.findViewById(R.id.viewProgress);
		upLoadPd.setContentView(view);
		upLoadPd.setCanceledOnTouchOutside(false);
		ivCancel2 = (ImageView) view.findViewById(R.id.ivCancel2);
		sbProgress = (SeekBar) view.findViewById(R.id.sbDownload);
		tvProgress = (TextView) view.findViewById(R.id.tvProgress);
		tvResult2 = (TextView) view.findViewById(R.id.tvLoading);
		tvResult = (TextView) view.findViewById(R.id.tvResult);
		ivTip = (ImageView) view.findViewById(R.id.ivTip);

		ivTip = (ImageView) llResult.findViewById(R.id.ivTip);
		ivCancel2.setOnClickListener(this);
		upLoadPd.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {    
                if (keyCode == KeyEvent.KEYCODE_BACK  && event.getRepeatCount() ==0) {
                	return true;
                } else {    
                    return false; //默认返回 false    
                }
            } 
        });

	}
	/**回调 */
		private BestBeautifulLibsNotifyCallback mNotifyCallback;//回调
		/**
		 * The callback is used only after a successful publish, when the dialog is closed, to
		 * refresh the list.
		 */
		public void setmNotifyCallback(BestBeautifulLibsNotifyCallback mNotifyCallback) {
				this.mNotifyCallback = mNotifyCallback;
		}

	//本界面是否发布成功
		private boolean isPublishSuccess = false;
		/**
		 * Opens the dialog at 0% and fetches the URL in the background. The upload is allowed only
		 * when result is 1, msg is present and msg.can is 1. Result 0 supplies errorMsg. Malformed
		 * JSON or an empty response shows the generic failure.
		 */
		class CheckCanUpLoadThread extends AsyncTask<String, Void, String> {  
	        @Override  
	        protected void onPreExecute() {  
	            upLoadPd.show();  
	            showProgress(0);  
	        }  
	        @Override  
	        protected String doInBackground(String... params) {  
	            String JsonStr = NetUtil.getString(params[0]);
	            return JsonStr;  
	        }  
	  
	        protected void onPostExecute(String JsonStr) {  
	            // The flag and message are reset before parsing, so an earlier answer cannot carry
	            // over.
	            isCanUpload.set(false);
	            returnMsg = null;
	  
	            if (!StringUtil.isEmpty(JsonStr)) {  
	                try {  
	                    JSONObject rootJson = new JSONObject(JsonStr);  
	                    int result = rootJson.optInt("result");  
	                    JSONObject msgObj = rootJson.optJSONObject("msg");  
	                    if (result == 1 && msgObj !=null) {  
	                        int can = msgObj.optInt("can");  
	                        String _returnMsg = msgObj.optString("info");  
	                        isCanUpload.set((can == 1) ? true : false);  
	                        returnMsg = _returnMsg;  
	                    } else if (result == 0) {  
	                        String _returnMsg = rootJson.optString("errorMsg");  
	                        returnMsg = _returnMsg;  
	                    }  
	                } catch (JSONException e) {  
	                    e.printStackTrace();  
	                    showFailResult(returnMsg);  
	                    return;
	                }  
	            }  
	  
	            if (isCanUpload.get()) {  
	                onUpload();  
	            } else {  
	                showFailResult(returnMsg);  
	            }  
	        }  
	  
	    } 
		/**
		 * Set by onAttach or setOnShowToast. showToast does nothing while it is null.
		 */
		private OnShowToast onShowToast = null;
		
		public interface OnShowToast {
			public void onshowToast(int id);
		}
		private void showToast(int strId){
			if (onShowToast != null) {
				onShowToast.onshowToast(strId);
			}
		}
		public void setOnShowToast(OnShowToast onShowToast){
			this.onShowToast = onShowToast;
		}
		/**
		 * Both the mobile and wifi NetworkInfo must exist and both be disconnected. Only then is
		 * the dialog closed, the upload cancelled and the no-network toast shown.
		 */
		private class ConnectionChangeReceiver extends BroadcastReceiver{

			@Override
			public void onReceive(Context context, Intent intent) {
	            ConnectivityManager connectivityManager = (ConnectivityManager) context.
	                    getSystemService(Context.CONNECTIVITY_SERVICE);
	            NetworkInfo mobNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	            NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	            // 仅当移动网络和wifi都存在且都未连接时中断上传
	            if ((mobNetworkInfo == null || !mobNetworkInfo.isConnected()) &&
	                    (wifiNetworkInfo == null || !wifiNetworkInfo.isConnected()) &&
	                    mobNetworkInfo != null && !mobNetworkInfo.isConnected() &&
	                    wifiNetworkInfo != null && !wifiNetworkInfo.isConnected()) {
	            	if (upLoadPd != null) {
	            		upLoadPd.dismiss();
					}
					cancelTask(uploadTask);
					showToast(R.string.message_no_network);
	            }
			}
			
		}
		
		/**
		 * Updated on every text change. onSubmit refuses to send while it is true.
		 */
		private boolean isMoreLimit = false;
		/**
		 * Each change measures the whole text. At 280 characters the counter shows 20 left in the
		 * divider colour. At 305 it shows 5 over in red and sets isMoreLimit.
		 */
		class ContentTextWatcher implements TextWatcher{

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String mText = etTalkMylib.getText().toString();
				int len = mText.length();
				if (len <= WEIBO_MAX_LENGTH) {
					len = WEIBO_MAX_LENGTH - len;
					tvLimit.setTextColor(getResources().getColor(R.color.divider_line));
					tvLimit.setText(getString(R.string.weibo_word_limit, len));
					isMoreLimit = false;
				} else {
					len = len - WEIBO_MAX_LENGTH;
					tvLimit.setTextColor(Color.RED);
					tvLimit.setText(getString(R.string.weibo_word_overflow, len));
					isMoreLimit = true;
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
			
		}
}
