/*
 * Shows a chat-style feedback thread and sends new text or image feedback to a server. On creation
 * it reads saved state from preferences and SaveLoginInfo and shows the messages stored in the
 * local SQLite DAO. When the user is logged in or holds an ssid, it also fetches newer server
 * messages on a worker thread, saves them locally and reloads the local list. Each outgoing
 * message starts in the sending state, is inserted into the DAO, uploaded as a multipart POST on a
 * worker thread, and has its final state written back. Worker threads report to the UI through
 * FeedbackHandler messages, which update the shared list and adapter on the main thread.
 */
package com.gartetor.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.core.DefaultActivity;
import com.gartetor.WebInterfaces;
import com.gartetor.dao.SqliteFeedbackDao;
import com.gartetor.document.FeedbackMessage;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ProductConfig;
import com.gartetor.widget.ExtListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.superlib.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends DefaultActivity {
	public static final String TAG = FeedbackActivity.class.getSimpleName();
	
	/**
	 * Preference key for the feedback session id the server returns to users who are not logged
	 * in; parseResult stores it after the first successful send and it is reused for loading and
	 * uploading.
	 */
	public static final String SP_FEEDBACK_SSID = "feedback_ssid";
	/**
	 * Set to true each time this screen is created, so other screens reading this preference can
	 * tell the feedback has been viewed.
	 */
	public static final String SP_KEY_FEEDBACK_READ_STATE_CHANGED = "feedback_read_state_changed";
	
	/**
	 * Request codes passed to startActivityForResult; onActivityResult tells the three flows apart
	 * by them, so they must stay distinct.
	 */
	private static final int REQUEST_OPEN_GALLERY = 0xff01;
	private static final int REQUEST_OPEN_CAMERA = 0xff02;
	private static final int REQUEST_PREVIEW_IMAGE = 0xff03;
	
	/**
	 * Bounds for uploaded images: processingImages scales larger images down uniformly until both
	 * sides fit within 1280 by 720.
	 */
	private static final int IMAGE_UPLOAD_MAX_WIDTH = 1280;
	private static final int IMAGE_UPLOAD_MAX_HEIGHT = 720;
	
	/**
	 * Values stored in each FeedbackMessage state and persisted through the DAO; the adapter and
	 * loadLocalMsg compare against them.
	 */
	public static final int SEND_STATE_SUCCESS = 0;
	public static final int SEND_STATE_SENDING = 1;
	public static final int SEND_STATE_FAILED = 2;
	
	private Handler mHandler;
	
	private ImageLoader mImageLoader;
	private SqliteFeedbackDao mFeedbackDao;
	private List<FeedbackMessage> mFeedbackMsgList;
	private FeedbackMsgAdapter mFeedbackMsgAdapter;
	
	/**
	 * Server id of the newest message already fetched, sent in the load URL so only newer messages
	 * come back; persisted through SaveLoginInfo.
	 */
	private String mLastLoadId;
	private String mSsid;//反馈ssid
	
	private ImageButton mIbtnGoBack;
	private TextView mTvTitle;
	private ProgressBar mPbLoading;
	private ExtListView mElvFeedbackMsg;
	private ImageButton mIbtnAddImage;
	private EditText mEtFeedbackMsg;
	private Button mBtnSendMsg;
	private RelativeLayout mRlBottomPanle;
	private ImageView mIvFromCamera;
	private ImageView mIvFromGallery;
	private View mRlparent;
	
	private SharedPreferences sp;
	/**
	 * Counts LOAD_FEEDBACK_SUCCESS messages handled: the first comes from the local load in
	 * onCreate and triggers the scroll to the end, and a later one comes from the network load and
	 * hides the loading indicator.
	 */
	private int loadCount = 0;
	
	/**
	 * Message passed in by the starting intent; its content pre-fills the input box, and its sign
	 * and info fields are attached to the next text upload only, after which it is cleared.
	 */
	private FeedbackMessage mFeedbackMessage;// 相关的反馈信息
	private InputMethodManager mImm;
	/**
	 * Target row for scrollToPosition, set to the list size after each append or load.
	 */
	private int mScrollToPosition;
	/**
	 * Path of the file the camera app is asked to write to; onActivityResult reads it back,
	 * because the camera result itself carries no path.
	 */
	private String mTempImagePath;
	/**
	 * True until the first loadLocalMsg call has turned stale sending states into failed ones.
	 */
	private boolean mFirstLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initRequestData();
		initView();
		
		mFeedbackMsgList = new ArrayList<FeedbackMessage>();
		// The list is shared by reference with the adapter, so handler code mutates it in place
		// and only notifies the adapter instead of replacing it.
		mFeedbackMsgAdapter = new FeedbackMsgAdapter(this, mRlparent, R.layout.item_feedback_msg, mFeedbackMsgList);
		mElvFeedbackMsg.setAdapter(mFeedbackMsgAdapter);
		
		// Resend reuses sendMessage; a message already saved locally has a non-negative _id, so it
		// is uploaded again without a second insert.
		mFeedbackMsgAdapter.setOnSendfeedbackMsgListener(new FeedbackMsgAdapter.OnSendFeedbackMsgListener() {
			@Override
			public void resend(FeedbackMessage msg) {
				sendMessage(msg);
			}
		});
		
		mFirstLoad = true;
		// The local result is posted through the handler, so the list is filled after onCreate
		// returns; this is the first LOAD_FEEDBACK_SUCCESS.
		loadLocalMsg();
		
		// A user who is neither logged in nor holds an ssid has nothing on the server to fetch, so
		// only local messages are shown.
		boolean loadable = true;
		boolean isLogin = SaveLoginInfo.getMode(this) != SaveLoginInfo.UNLOGIN;
		if (!isLogin && (mSsid == null || mSsid.trim().equals(""))) {
			loadable = false;
		}
		if (loadable) {
			loadFeedbackMsg();
		}
	}

	private void initRequestData() {
		mFeedbackMessage = (FeedbackMessage) getIntent().getSerializableExtra("message");
		
		mHandler = new FeedbackHandler(this);
		
		mImageLoader = ImageLoader.getInstance();
		mFeedbackDao = new SqliteFeedbackDao(this);
		
		sp = getSharedPreferences("gartetor", MODE_PRIVATE);
		// Written on every open of this screen, before anything is loaded.
		sp.edit().putBoolean(SP_KEY_FEEDBACK_READ_STATE_CHANGED, true).commit();
		// An empty string means no ssid has been issued yet; the code treats blank and null the
		// same way.
		mSsid = sp.getString(SP_FEEDBACK_SSID, "");
		
		mLastLoadId = SaveLoginInfo.getFeedbackLastLoadId(this);
	}
	
	private void initView() {
		mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		mIbtnGoBack = (ImageButton) findViewById(R.id.ibtnGoBack);
		mIbtnGoBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mPbLoading = (ProgressBar) findViewById(R.id.pbLoading);
		
		mElvFeedbackMsg = (ExtListView) findViewById(R.id.elvFeedbackMsg);
		mElvFeedbackMsg.setOnScrollListener(new PauseOnScrollListener(mImageLoader, false, true));
		mElvFeedbackMsg.setPullRefreshEnable(false);
		mElvFeedbackMsg.setPullLoadEnable(false);
		// A touch on the list while the input has focus only dismisses the keyboard and the bottom
		// panel and is consumed, so it does not also scroll or click a row.
		mElvFeedbackMsg.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mEtFeedbackMsg.hasFocus()) {
					mEtFeedbackMsg.clearFocus();
					mImm.hideSoftInputFromWindow(mEtFeedbackMsg.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					mRlBottomPanle.setVisibility(View.GONE);
					return true;
				}
				return false;
			}
		});
		
		mIbtnAddImage = (ImageButton) findViewById(R.id.ibtnAddImage);
		mIbtnAddImage.setOnClickListener(new FeedbackOnClickListener());
		
		mEtFeedbackMsg = (EditText) findViewById(R.id.etFeedbackMsg);
		if (mFeedbackMessage != null) {
			mEtFeedbackMsg.setText(mFeedbackMessage.getContent());
		}
		// Gaining focus hides the bottom panel, so the keyboard and the panel are not shown
		// together.
		mEtFeedbackMsg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mRlBottomPanle.setVisibility(View.GONE);
				}
			}
		});
		
		mBtnSendMsg = (Button) findViewById(R.id.btnSendMsg);
		mBtnSendMsg.setOnClickListener(new FeedbackOnClickListener());
		
		mRlBottomPanle = (RelativeLayout) findViewById(R.id.rlBottomPanle);
		
		mIvFromCamera = (ImageView) findViewById(R.id.ivFromCamera);
		mIvFromCamera.setOnClickListener(new FeedbackOnClickListener());
		
		mIvFromGallery = (ImageView) findViewById(R.id.ivFromGallery);
		mIvFromGallery.setOnClickListener(new FeedbackOnClickListener());
		
		mRlparent = findViewById(R.id.rlParent);
	}
	
	private class FeedbackOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The add-image button goes straight to the system gallery picker; the bottom panel is
			// only hidden here, never shown, in this file.
			if (v.getId() == R.id.ibtnAddImage) {
				mRlBottomPanle.setVisibility(View.GONE);
				Intent toGalleryIntent = new Intent(Intent.ACTION_PICK,	MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(toGalleryIntent, REQUEST_OPEN_GALLERY);
			} else if (v.getId() == R.id.ivFromCamera) {
				mRlBottomPanle.setVisibility(View.GONE);
				// Camera capture needs mounted external storage; getAppImagePath returns null
				// otherwise and the user gets a toast instead.
				String appHome = getAppImagePath();
				if (appHome == null) {
					Toast.makeText(FeedbackActivity.this, getString(R.string.no_sdcard), Toast.LENGTH_SHORT).show();
				} else {
					File tempDir = new File(appHome, "temp");
					if (!tempDir.exists()) {
						tempDir.mkdirs();
					}
					// The file name is the current time in milliseconds, and the temp folder name
					// matters later: processingImages deletes an original whose file URI contains
					// "temp/" once a scaled copy is saved.
					File tempCameraFile = new File(tempDir, System.currentTimeMillis() + ".png");
					mTempImagePath = tempCameraFile.toString();
					
					Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempCameraFile));
					startActivityForResult(openCameraIntent, REQUEST_OPEN_CAMERA);
				}
			} else if (v.getId() == R.id.ivFromGallery) {
				// no action for this view
			} else if (v.getId() == R.id.btnSendMsg) {
				// Input that is empty after trimming is rejected with a toast; the trimmed text is
				// what gets sent.
				String msg = mEtFeedbackMsg.getText().toString().trim();
				if (msg.equals("")) {
					Toast.makeText(FeedbackActivity.this, getString(R.string.no_feedback_msg), Toast.LENGTH_SHORT).show();
				} else {
					mEtFeedbackMsg.clearFocus();
					mImm.hideSoftInputFromWindow(mEtFeedbackMsg.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					
					// media type 1: text
					final FeedbackMessage fm = createMsg(1, msg, null, null);
					mFeedbackMsgList.add(fm);
					mEtFeedbackMsg.setText("");
					mFeedbackMsgAdapter.notifyDataSetChanged();
					// Scrolling is set to the new list size and driven by repeated
					// SMOOTH_SCROLL_TO_POSITION messages until the last row is visible.
					mScrollToPosition = mFeedbackMsgList.size();
					mHandler.sendEmptyMessageDelayed(FeedbackHandler.SMOOTH_SCROLL_TO_POSITION, 200);
					sendMessage(fm);
				}
			}
		}
	}
	
	/**
	 * True shows the progress bar with the loading title; false hides it and restores the normal
	 * title.
	 */
	private void showLoading(boolean tag) {
		if (tag) {
			mTvTitle.setText(getString(R.string.in_loaded));
			mPbLoading.setVisibility(View.VISIBLE);
		} else {
			mPbLoading.setVisibility(View.GONE);
			mTvTitle.setText(getString(R.string.suggestions));
		}
	}
	
	/**
	 * Reads every stored message for the current school id and username and posts the list to the
	 * handler, which replaces the shown list. This is called on the main thread from onCreate and
	 * on the loader thread after a fetch.
	 */
	private void loadLocalMsg() {
		List<FeedbackMessage> localMsgList = mFeedbackDao.findAllFeedbackMessage(SaveLoginInfo.getSchoolId(this), SaveLoginInfo.getUsername(this));
		// On the first load any message still marked sending could not have finished, since its
		// upload thread died with the previous screen, so it is shown as failed and can be resent.
		// The change is made only on the loaded objects, not written to the DAO.
		if (mFirstLoad) {
			for (FeedbackMessage msg : localMsgList) {
				if (msg.getState() == SEND_STATE_SENDING) {
					msg.setState(SEND_STATE_FAILED);
				}
			}
			mFirstLoad = false;
		}
		mHandler.obtainMessage(FeedbackHandler.LOAD_FEEDBACK_SUCCESS, localMsgList).sendToTarget();
	}
	
	/**
	 * Fetches messages newer than mLastLoadId on a new thread, stores each through the DAO,
	 * advances and persists mLastLoadId, and then reloads from the DAO so the UI shows local and
	 * fetched messages merged. Any exception becomes LOAD_FEEDBACK_FAILED.
	 */
	private void loadFeedbackMsg() {
		showLoading(true);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					boolean isLogin = true;
					String url = WebInterfaces.LOAD_FEEDBACK_URL;
					isLogin = SaveLoginInfo.getMode(FeedbackActivity.this) != SaveLoginInfo.UNLOGIN;
					// The load URL takes the ssid, the last load id and the product id in that
					// order; logged-in users send an empty ssid because the loader is told they
					// are logged in.
					if (isLogin) {
						url = String.format(url, "", mLastLoadId, ProductConfig.productId);
					} else {
						url = String.format(url, mSsid, mLastLoadId, ProductConfig.productId);
					}
					
					List<FeedbackMessage> msgList = FeedbackMsgLoader.loadFeedbackMessage(url, isLogin);
					
					int id = 0;
					if (msgList != null && !msgList.isEmpty()) {
						for (FeedbackMessage fm : msgList) {
							// Fetched messages are tagged with the current user and school, so
							// findAllFeedbackMessage returns them with the local ones.
							fm.setOwner(SaveLoginInfo.getUsername(FeedbackActivity.this));
							fm.setSchoolId(SaveLoginInfo.getSchoolId(FeedbackActivity.this));
							addFeedbackMessage(fm);
						}
						
						// The last element of the returned list is taken as the newest; for
						// example, if ids 41, 42 and 45 arrive, mLastLoadId becomes "45", the
						// unread count is reset to 0, and the next load asks for messages after
						// 45. An id of 0 or less leaves the cursor unchanged.
						id = msgList.get(msgList.size() - 1).getId();
						if (id > 0) {
							mLastLoadId = id + "";
							Log.d(TAG, "mLastLoadId : " + mLastLoadId);
							SaveLoginInfo.saveFeedbackLastLoadId(FeedbackActivity.this, mLastLoadId);
							SaveLoginInfo.saveFeedbackUnReadCount(FeedbackActivity.this, 0);
						}
						
						loadLocalMsg();
					} else {
						// Even with nothing new a success message is posted, with a null list: it
						// still counts toward loadCount and hides the loading indicator, while the
						// list is left untouched.
						mHandler.obtainMessage(FeedbackHandler.LOAD_FEEDBACK_SUCCESS).sendToTarget();
					}
					
					// A read mark is sent for the newest fetched id; if nothing new arrived, the
					// one stored id whose earlier mark failed is retried instead.
					int readMarkFailedId = getReadMarkFailedId();
					if (id > 0) {
						sendReadMark(id);
					} else if (readMarkFailedId > 0) {
						sendReadMark(readMarkFailedId);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.obtainMessage(FeedbackHandler.LOAD_FEEDBACK_FAILED).sendToTarget();
				}
			}
		}).start();
	}
	
	/**
	 * Runs on the loader thread because it does blocking network I/O. Success means the JSON has
	 * "result" equal to 1, which clears the stored failed id; a null response, any other code, a
	 * missing "result" (read as 0) or unparsable JSON stores this id for a later retry.
	 */
	private void sendReadMark(int id) {
		boolean isLogin = false;
		String result = null;
		String url = String.format(WebInterfaces.FEEDBACK_READ_MARK, id+"", ProductConfig.productId);
		isLogin = SaveLoginInfo.getMode(this) != SaveLoginInfo.UNLOGIN;
		if (isLogin) {
			// Logged-in users send the request with cookies and others without, matching the two
			// NetUtil calls.
			result = NetUtil.getString(url);
		} else {
			result = NetUtil.getStringNoCookie(url);
		}
		if (result == null) {
			addReadMarkFailedId(id);
		} else {
			try {
				JSONObject joResult = new JSONObject(result);
				int code = 0;
				if (joResult.has("result")) {
					code = joResult.getInt("result");
				}
				if (code == 1) {
					cleanReadMarkFailedId();
				} else {
					addReadMarkFailedId(id);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				addReadMarkFailedId(id);
			}
		}
	}
	
	private void addReadMarkFailedId(int id) {
		SaveLoginInfo.saveFeedbackMsgMarkFailedId(this, id);
	}
	
	private int getReadMarkFailedId() {
		return SaveLoginInfo.getFeedbackMsgMarkFailedId(this);
	}
	
	/**
	 * A stored value of 0 means nothing to retry, since loadFeedbackMsg retries only ids above 0.
	 */
	private void cleanReadMarkFailedId() {
		addReadMarkFailedId(0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results from any of the three requests are ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case REQUEST_OPEN_GALLERY :
					if (null != data ) {
						Uri selectedImageUri = data.getData();
						if (selectedImageUri == null) {
							Toast.makeText(this, "图片不存在", Toast.LENGTH_SHORT).show();
						} else {
							// Gallery and camera images both go through ImagePreviewActivity; the
							// action string tells it the source, and its result URI is what gets
							// uploaded.
							Intent toPreviewIntent = new Intent(this, ImagePreviewActivity.class).setAction("fromGallery").setData(selectedImageUri);
							startActivityForResult(toPreviewIntent, REQUEST_PREVIEW_IMAGE);
						}
					}
					break;
					
				case REQUEST_OPEN_CAMERA :
					// mTempImagePath is the file the camera was asked to fill; the camera result
					// intent is not used.
					if (mTempImagePath != null) {
						Uri uri = Uri.fromFile(new File(mTempImagePath));
						Intent toPreviewIntent = new Intent(this, ImagePreviewActivity.class).setAction("fromCamera").setData(uri);
						startActivityForResult(toPreviewIntent, REQUEST_PREVIEW_IMAGE);
					}
					break;
					
				case REQUEST_PREVIEW_IMAGE :
					if (data != null) {
						Uri previewImageUri = data.getData();
						if (previewImageUri != null) {
							// ImageLoader decodes the confirmed image asynchronously; scaling,
							// saving and the content query then run on a new thread so the main
							// thread is not blocked.
							mImageLoader.loadImage(previewImageUri.toString(), new ImageLoadingListener() {
								@Override public void onLoadingStarted(String imageUri, View view) {}
								@Override public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
								@Override
								public void onLoadingComplete(final String bitmapUri, View view, final Bitmap bitmap) {
									if (bitmap != null) {
										new Thread(new Runnable() {
											@Override
											public void run() {
												// Returns either the original URI or a file URI for
												// a scaled copy saved under the app image folder.
												String imagePath = processingImages(bitmapUri, bitmap);
												// A content URI from the gallery is resolved to a
												// file path through the MediaStore DATA column; if
												// the query returns no row, imagePath keeps the
												// content URI.
												if (imagePath.startsWith("content://")) {
													// got path from local gallery
													String[] projection = {MediaStore.Images.Media.DATA};
													Cursor cursor = getContentResolver().query(Uri.parse(imagePath), projection, null, null, null);
													if (cursor != null) {
														if (cursor.moveToFirst()) {
															int index = cursor.getColumnIndexOrThrow(projection[0]);
															cursor.moveToFirst();
															// full path is below
															imagePath = cursor.getString(index);
														}	
													}
												} else if (imagePath.startsWith("file://")) {
													// got path from local camera
													imagePath = imagePath.substring("file://".length());
												}
												// The file name is the text after the last slash,
												// for example "1700000000000.png" from
												// ".../images/1700000000000.png".
												String imageName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
												// media type 0: image
												final FeedbackMessage imageMessage = createMsg(0, null, imagePath, imageName);
												// The list, the adapter and sendMessage are touched
												// only on the main thread, so the result is posted
												// back through the handler.
												mHandler.post(new Runnable() {
													@Override
													public void run() {
														mFeedbackMsgList.add(imageMessage);
														mFeedbackMsgAdapter.notifyDataSetChanged();
														mScrollToPosition = mFeedbackMsgList.size();
														mHandler.sendEmptyMessageDelayed(FeedbackHandler.SMOOTH_SCROLL_TO_POSITION, 200);
														sendMessage(imageMessage);
													}
												});
											}
										}).start();
									}
								}
								@Override public void onLoadingCancelled(String imageUri, View view) {}
							});
						}
					}
					break;
					
				default : break;
			}
		}
	}
	
	/** 处理图片 */
	private String processingImages(String bitmapUri, Bitmap bitmap) {
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		
		float scale = 1;
		if (bitmapWidth > IMAGE_UPLOAD_MAX_WIDTH) {
			scale = IMAGE_UPLOAD_MAX_WIDTH / (float)bitmapWidth;
		}
		if (bitmapHeight > IMAGE_UPLOAD_MAX_HEIGHT) {
			float f = IMAGE_UPLOAD_MAX_HEIGHT / (float)bitmapHeight;
			// The smaller of the two factors wins, so the side that is further over its bound
			// decides the scale.
			if (f <= scale) {
				scale = f;
			}
		}
		if (scale < 1) {
			String appHome = getAppImagePath();
			if (appHome != null) {
				Bitmap newBitmap = zoomBitmap(bitmap, scale);
				File saveFile = new File(appHome, System.currentTimeMillis() + ".png");
				if (savePNGToSD(newBitmap, saveFile)) {
					// Only a camera capture in the temp folder is deleted after a scaled copy is
					// saved; gallery originals are never removed here. The media scanner is told
					// so the deleted file leaves the gallery.
					if (bitmapUri.indexOf("temp/") > 0 && bitmapUri.startsWith("file://")) {
						File oldFile = new File(bitmapUri.substring("file://".length()));
						if (oldFile != null && oldFile.exists() && oldFile.isFile()) {
							if (oldFile.delete()) {
								refreshGallery(oldFile);
							}
						}
					}
					bitmapUri = Uri.fromFile(saveFile).toString();
				}
			}
		}
		
		return bitmapUri;
	}
	
	/** 保存Bitmap为PNG到指定文件 */
	public boolean savePNGToSD(Bitmap bitmap, File saveFile) {
		boolean bool = false;
		
		if (bitmap != null && saveFile != null) {
			try {
				FileOutputStream fos = new FileOutputStream(saveFile);
				bitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
			    fos.flush();
			    fos.close();
			    
			    refreshGallery(saveFile);
			    bool = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return bool;
	}
	
	/** 刷新图库 */
	private void refreshGallery(File file) {
		// Broadcasting a media scan for the file makes the system gallery add, update or drop its
		// entry.
		if (file != null) {
			Uri uri = Uri.fromFile(file);
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
			sendBroadcast(intent);
		}
	}
	
	/** 按比例缩放图片 */
	public static Bitmap zoomBitmap(Bitmap bitmap, float scale) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		// 得到新的图片
		Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
		true);
		return newbmp;
	}
	
	/** 获取存放图片的文件夹 */
	private String getAppImagePath() {
		String imagePath = "";
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			imagePath = null;
		} else {
			String targetDir = PathUtil.getImgFolderPath();
			File appHome = new File(targetDir);
			if (!appHome.exists()) {
				appHome.mkdirs();
			}
			imagePath = appHome.toString();
		}
		return imagePath;
	}
	
	/**
	 * Builds an outgoing message in the sending state for the current user; media type 1 carries
	 * text content, and 0 carries an image path and name.
	 */
	private FeedbackMessage createMsg(int mediaType, String content, String imagePath, String imageName) {
		FeedbackMessage msg = new FeedbackMessage();
		// -1: not yet saved locally
		msg.set_id(-1);
		msg.setMessageType(1);
		msg.setMediaType(mediaType);
		msg.setState(SEND_STATE_SENDING);
		msg.setTime(System.currentTimeMillis());
		msg.setContent(content);
		msg.setImagePath(imagePath);
		msg.setImageName(imageName);
		msg.setOwner(SaveLoginInfo.getUsername(this));
		msg.setSchoolId(SaveLoginInfo.getSchoolId(this));
		return msg;
	}
	
	private void sendMessage(final FeedbackMessage msg) {
		// An _id of 0 or more means the message is already stored, as on resend, so it is not
		// inserted again; a new message is inserted first and only uploaded when the insert does
		// not return -1.
		if (msg.get_id() >= 0 || addFeedbackMessage(msg) != -1) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String resultStr = null;
					try {
						resultStr = uploadMessage(WebInterfaces.SEND_FEEDBACK_URL, msg);
					} catch (Exception e) {
						// An exception from the upload, such as a network error, marks the message
						// failed, refreshes the list and writes the failed state to the DAO.
						msg.setState(SEND_STATE_FAILED);
						mHandler.obtainMessage(FeedbackHandler.SEND_FEEDBACK_FAILED, msg).sendToTarget();
						updateFeedbackMessage(msg);
						e.printStackTrace();
						return;
					}
					// A null result means the server answered with a status other than 200.
					if (resultStr == null) {
						msg.setState(SEND_STATE_FAILED);
						mHandler.obtainMessage(FeedbackHandler.SEND_FEEDBACK_FAILED, msg).sendToTarget();
						updateFeedbackMessage(msg);
					} else {
						// parseResult may set success or failed, or leave the state unchanged when
						// the JSON has no "result"; only a success is written to the DAO here.
						parseResult(msg, resultStr);
						mHandler.obtainMessage(FeedbackHandler.SEND_FEEDBACK_SUCCESS).sendToTarget();
						if (msg.getState() == SEND_STATE_SUCCESS) {
							updateFeedbackMessage(msg);
						}
					}
				}
			}).start();
		} else {
			Toast.makeText(FeedbackActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Builds and posts a multipart form for one message and returns the body as UTF-8 text for
	 * status 200, or null otherwise; transport and package lookup errors propagate to the caller.
	 */
	private String uploadMessage(String url, FeedbackMessage msg) throws Exception {
		String result = null;
		
		if (url != null && msg != null) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			CookieStore cookieStore = new BasicCookieStore();
			HttpContext localContext = new BasicHttpContext();
			localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
			// Logged-in users send the WebView cookies for the URL, so the server can tie the
			// feedback to their session.
			if (SaveLoginInfo.getMode(this) != SaveLoginInfo.UNLOGIN) {
				httpPost.addHeader("Cookie", CookieManager.getInstance().getCookie(url));
			}
			MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			// The ssid is sent only when one is known; the first successful reply may supply it.
			if (mSsid != null && mSsid.trim().length() > 0) {
				mpEntity.addPart("ssid", new StringBody(mSsid));
			}
			// Text is sent as a UTF-8 "content" part and an image as a "file" part read from its
			// local path; other media types send neither.
			if (msg.getMediaType() == 1) {
				String content = msg.getContent();
				if (content == null) {
					content = "";
				}
				mpEntity.addPart("content", new StringBody(content, Charset.forName("UTF-8")));
			} else if (msg.getMediaType() == 0) {
				mpEntity.addPart("file", new FileBody(new File(msg.getImagePath())));
			}
			mpEntity.addPart("mobile_os", new StringBody(Build.VERSION.RELEASE));
			mpEntity.addPart("mobile_product", new StringBody(Build.MODEL));
			
			PackageManager manager = getPackageManager();   
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0); 
			String version = info.versionName;
			mpEntity.addPart("mobile_app", new StringBody(version));
			
			mpEntity.addPart("productId", new StringBody(ProductConfig.productId+""));
			
			// The sign and info parts go with the first text upload only, because the field is
			// cleared right after use.
			if (mFeedbackMessage != null && mFeedbackMessage.getMediaType() == 1 && mFeedbackMessage.getInfo() != null) {
				mpEntity.addPart("sign", new StringBody(mFeedbackMessage.getSign() + ""));
				mpEntity.addPart("info", new StringBody(mFeedbackMessage.getInfo()));
				mFeedbackMessage = null;
			}
			// Wi-Fi is reported by its type name and mobile data by its subtype name; with no
			// active network or another type, the "mobile_access" part is omitted.
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			String netwrokType = null;
			if (networkInfo != null) {
				if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					netwrokType = networkInfo.getTypeName();
				} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					netwrokType = networkInfo.getSubtypeName();
				}
			}
			if (netwrokType != null) {
				mpEntity.addPart("mobile_access", new StringBody(netwrokType));
			}
			
			httpPost.setEntity(mpEntity);
			HttpResponse response = httpclient.execute(httpPost, localContext);
			if (response.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(response.getEntity(), "UTF-8");
			} 
		}

		return result;
	}
	
	/** 保存反馈信息到本地 */
	private int addFeedbackMessage(FeedbackMessage feedbackMessage) {
		// The DAO row id becomes the message _id, so a later resend skips the insert and update
		// finds the row; -1 is returned unchanged to signal failure.
		int row = mFeedbackDao.insert(feedbackMessage);
		feedbackMessage.set_id(row);
		return row;
	}
	
	/** 修改反馈信息状态 */
	private int updateFeedbackMessage(FeedbackMessage msg) {
		return mFeedbackDao.update(msg);
	}
	
	/**
	 * Jumps to the target row and re-arms itself every 200 ms while the last visible position is
	 * still before the target, which stops it once the list has laid out far enough.
	 */
	private void scrollToPosition() {
		if (mScrollToPosition > 0 && mElvFeedbackMsg.getLastVisiblePosition() < mScrollToPosition) {
			mElvFeedbackMsg.setSelection(mScrollToPosition);
			mHandler.sendEmptyMessageDelayed(FeedbackHandler.SMOOTH_SCROLL_TO_POSITION, 200);
		}
	}
	
	/**
	 * Applies the server reply to the message: "result" equal to 0 means failed, and any other
	 * value means success with optional fields from the "msg" object. Any JSON error is logged and
	 * the message keeps its current values.
	 */
	private void parseResult(FeedbackMessage msg, String resultStr) {
		if (msg == null || resultStr == null || resultStr.trim().length() <= 0) {
			return;
		}
		try {
			JSONObject joResult = new JSONObject(resultStr);
			if (joResult.has("result")) {
				int result = joResult.getInt("result");
				if (result == 0) {
					msg.setState(SEND_STATE_FAILED);
				} else {
					msg.setState(SEND_STATE_SUCCESS);
					if (joResult.has("msg")) {
						JSONObject joMsg = joResult.optJSONObject("msg");
						// Server id, time, image URL and name are applied only when "msg" has an
						// "id".
						if (joMsg != null && joMsg.has("id")) {
							msg.setId(joMsg.getInt("id"));
							if (joMsg.has("inserttime")) {
								msg.setTime(joMsg.getLong("inserttime"));
							}
							if (joMsg.has("image")) {
								msg.setImageUrl(joMsg.getString("image"));
							}
							if (joMsg.has("imageName")) {
								msg.setImageName(joMsg.getString("imageName"));
								String appHome = getAppImagePath();
								// After a successful image upload, the local file is copied under
								// the server's image name inside the app image folder, and the
								// message then points at that copy.
								if (appHome != null && msg.getImageUrl() != null && msg.getImagePath() != null) {
									File oldFile = new File(msg.getImagePath());
									if (oldFile != null && oldFile.exists() && oldFile.isFile()) {
										File imageFile = null;
										if (msg.getImageName() != null && !msg.getImageName().trim().equals("")) {
											imageFile = new File(appHome, msg.getImageName());
										}
										// A blank name, or one whose canonical path leaves the app
										// folder (for example through ".."), is replaced by the
										// absolute hash code of the image URL plus ".png".
										if (imageFile == null || !isInsideDir(new File(appHome), imageFile)) {
											imageFile = new File(appHome, Math.abs(msg.getImageUrl().hashCode()) + ".png");
										}
										copyImage(oldFile, imageFile);
										refreshGallery(imageFile);
										msg.setImagePath(imageFile.toString());
									}
								}
							}
							// The server's ssid is kept only when none is stored yet, and
							// persisted so later visits and loads reuse it.
							if (joMsg.has("ssid")) {
								if (mSsid == null || mSsid.trim().equals("")) {
									String ssid = joMsg.getString("ssid");
									if (ssid != null && !ssid.trim().equals("")) {
										mSsid = ssid;
										sp.edit().putString(SP_FEEDBACK_SSID, mSsid).commit();
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Compares canonical paths, which resolves "..", and appends a separator to the base so
	 * "/a/img" does not match "/a/img2/x". Any I/O error counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return file.getCanonicalPath().startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Copies by decoding the source through ImageLoader and re-saving it as PNG asynchronously, so
	 * the target may not exist yet when this returns; nothing is written if decoding fails.
	 */
	private void copyImage(final File fromImage, final File toImage) {
		if (fromImage != null && fromImage.exists() && toImage != null) {
			File parentFile = toImage.getParentFile();
			if (!parentFile.exists()) {
				parentFile.mkdirs();
			}
			mImageLoader.loadImage(Uri.fromFile(fromImage).toString(), new ImageLoadingListener() {
				@Override public void onLoadingStarted(String imageUri, View view) {}
				@Override public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
					if (bitmap != null) {
						savePNGToSD(bitmap, toImage);
					}
				}
				@Override public void onLoadingCancelled(String imageUri, View view) {}
			});
		}
	}
	
	/**
	 * Receives results from worker threads on the main thread; the weak reference keeps pending
	 * delayed messages from holding the activity, and messages arriving after it is gone are
	 * dropped.
	 */
	private static class FeedbackHandler extends Handler {
		public static final int LOAD_FEEDBACK_SUCCESS = 1;
		public static final int LOAD_FEEDBACK_FAILED = 2;
		public static final int SEND_FEEDBACK_SUCCESS = 3;
		public static final int SEND_FEEDBACK_FAILED = 4;
		public static final int SMOOTH_SCROLL_TO_POSITION = 5;
		
		private WeakReference<FeedbackActivity> reference;

		FeedbackHandler(FeedbackActivity feedbackActivity) {
			reference = new WeakReference<FeedbackActivity>(feedbackActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			FeedbackActivity context = reference.get();
			if (context != null) {
				switch (msg.what) {
					case LOAD_FEEDBACK_SUCCESS :
						synchronized (this) {
							context.loadCount ++;
							// The local load in onCreate is the first message and leaves the
							// indicator as is; every later load hides it.
							if (context.loadCount > 1) {
								context.showLoading(false);
							}
							@SuppressWarnings("unchecked")
							List<FeedbackMessage> localMsgList = (List<FeedbackMessage>) msg.obj;
							// Null or empty lists leave the shown messages unchanged; otherwise
							// the shared list is replaced in place and the adapter invalidated.
							if (localMsgList != null && !localMsgList.isEmpty()) {
								context.mFeedbackMsgList.clear();
								context.mFeedbackMsgList.addAll(localMsgList);
								context.mFeedbackMsgAdapter.notifyDataSetInvalidated();
								// Only the first load scrolls to the end, so a later network
								// refresh does not move the list.
								if (context.loadCount == 1) {
									context.mScrollToPosition = context.mFeedbackMsgAdapter.getCount();
									context.mHandler.sendEmptyMessageDelayed(SMOOTH_SCROLL_TO_POSITION, 200);
								}
							}
						}
						break;
						
					case LOAD_FEEDBACK_FAILED :
						context.showLoading(false);
						Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
						break;
						
					// Both send outcomes only redraw the list, because the sending thread has
					// already changed the message object the adapter shows.
					case SEND_FEEDBACK_SUCCESS :
						context.mFeedbackMsgAdapter.notifyDataSetChanged();
						break;
						
					case SEND_FEEDBACK_FAILED :
						context.mFeedbackMsgAdapter.notifyDataSetChanged();
						break;
						
					case SMOOTH_SCROLL_TO_POSITION :
						context.scrollToPosition();
						break;

					default :
						break;
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		if (mFeedbackMsgAdapter != null) {
			PopupWindow pw = mFeedbackMsgAdapter.getPw();
			if (pw != null && pw.isShowing()) {
				mFeedbackMsgAdapter.dismissPreview();
				return;
			}
		}
		super.onBackPressed();
		overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
	}
}
