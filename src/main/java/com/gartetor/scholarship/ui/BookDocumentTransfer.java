/*
 * Collects a start page, an end page and, when needed, an email address, checks them against the
 * book's page count from the intent, and then sends a document-transfer request on a background
 * thread. The transfer URL comes from the "transferUrl" extra. When that extra is empty, the
 * thread first calls completeEmail and then takes the first URL found in the "detailUrl" extra.
 * getTransferUrl rebuilds the URL, and the page range and switch flag are appended through
 * pagesParam. Results go to the handler, which dismisses the progress dialog and shows the
 * message; setFinish can hand the resolved URL back to the caller.
 */
package com.gartetor.scholarship.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.gartetor.util.StringUtil;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.document.DocumentTransferInfo;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.util.L;
import com.gartetor.util.MyGestureListener;
import com.gartetor.util.NetUtil;
import com.gartetor.util.RegexUtils;
import com.gartetor.util.ToastManager;
import com.gartetor.widget.Switch;

public class BookDocumentTransfer extends DefaultActivity implements
		View.OnClickListener, TextView.OnEditorActionListener,
		CompoundButton.OnCheckedChangeListener {
	private GestureDetector gestureDetector;
	private TextView tvTitle, tvPageNumNotice;
	private Button btnSubmit, btnBack;
	private LinearLayout llStartPage, llEndPage;
	private TextView tvState, tvEnd;
	private EditText etStartPageNum, etEndPageNum;
	private Switch selectSwitch;
	private InputMethodManager imm;// 调用键盘

	private BookDocumentTransferHandler handler;
	protected ProgressDialog progressDlg;

	/**
	 * Total page count as text from the "pageNum" extra; it is parsed only on submit, and a null
	 * or empty value blocks submission.
	 */
	protected String pageNum;
	/**
	 * Format string that receives the start page, the end page and 1 or 0 for the switch; it is
	 * appended to the transfer URL.
	 */
	protected String pagesParam = ScholarshipWebInterfaces.pagesParam;
	/**
	 * Mirrors selectSwitch through onCheckedChanged and is read by the worker thread when it
	 * builds the request URL.
	 */
	protected boolean switchOn = false;
	/**
	 * Starts as the intent extra, may be replaced by the worker thread, and is returned to the
	 * caller from setFinish.
	 */
	private String transferUrl;
	// 输入邮箱相关
	private LinearLayout vEmailGroup;
	private EditText etEmail;
	public static String EMAIL_PARAM_NAME = "fbf.email";
	public static String TITLE_PARAM_NAME = "fbf.bookname";
	/**
	 * Set only when transferUrl carries the fbf.email parameter; the email field is then prefilled
	 * and disabled, submit skips the email check, and setFinish returns no result.
	 */
	private boolean hasParamEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_detail_transfer);
		initView();
		setGestureDetector();
		handler = new BookDocumentTransferHandler();
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		progressDlg = new ProgressDialog(this);
		progressDlg.setCancelable(true);
		pageNum = getIntent().getStringExtra("pageNum");
		transferUrl = getIntent().getStringExtra("transferUrl");
		if (!StringUtil.isEmpty(transferUrl)) {
			// Stays false when transferUrl is empty, so the user must type an email.
			hasParamEmail = !TextUtils.isEmpty(getParamEmail(transferUrl));
		}
		if (hasParamEmail) {
			etEmail.setText(getParamEmail(transferUrl));
			etEmail.setEnabled(false);
		}

		tvPageNumNotice
				.setText(getString(R.string.transmit_pagenum_notice, pageNum));
		// Focuses the start field and asks for the soft keyboard so input can begin at once.
		etStartPageNum.requestFocus();
		imm.showSoftInput(etStartPageNum, 0);

	}

	private void setGestureDetector() {
		gestureDetector = new GestureDetector(this, new MyGestureListener(this) {
			@Override
			public void onFling2RightDetected() {
				setFinish();
			}
		});

	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("文献传递");
		llStartPage = (LinearLayout) findViewById(R.id.startPage);
		llEndPage = (LinearLayout) findViewById(R.id.endPage);
		tvState = (TextView) llStartPage.findViewById(R.id.labelInfo);
		tvState.setText("起始页");
		etStartPageNum = (EditText) llStartPage.findViewById(R.id.editInfo);
		tvEnd = (TextView) llEndPage.findViewById(R.id.labelInfo);
		tvEnd.setText("结束页");
		etEndPageNum = (EditText) llEndPage.findViewById(R.id.editInfo);
		selectSwitch = (Switch) findViewById(R.id.swh_select);
		selectSwitch.setChecked(false);
		selectSwitch.setOnCheckedChangeListener(this);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setVisibility(View.VISIBLE);
		btnBack = (Button) findViewById(R.id.btnBack);
		tvPageNumNotice = (TextView) findViewById(R.id.tvPageNumNotice);
		btnBack.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		// Gives the last field a search action so the keyboard key submits through onEditorAction.
		etEndPageNum.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		etEndPageNum.setOnEditorActionListener(this);
		// 邮箱相关
		vEmailGroup = (LinearLayout) findViewById(R.id.vEmailGroup);
		etEmail = (EditText) findViewById(R.id.etEmail);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnSubmit) {
			onSubmitBtnClick();
		} else if (id == R.id.btnBack) {
			progressDlg.dismiss();
			setFinish();
		}
	}

	private void onSubmitBtnClick() {
		String startPage = etStartPageNum.getText().toString();
		String endPage = etEndPageNum.getText().toString();
		String email = null;
		// The typed email is read only when the URL lacks one; otherwise email stays null and is
		// passed on as null.
		if (!hasParamEmail) {
			email = String.valueOf(etEmail.getText());
			if (!RegexUtils.checkEmail(email)) {
				ToastManager.showTextToast(this, R.string.please_input_your_email_correctly);
				return;
			}
		}
		if (startPage.equals("") || endPage.equals("")) {
			ToastManager.showTextToast(this, "请输入起始页和结束页");
		} else {
			int startPageI = Integer.parseInt(startPage);
			int endPageI = Integer.parseInt(endPage);

			// Inclusive count: start 3 and end 52 gives 50, which is accepted, while end 53 gives
			// 51, which is rejected; a start after the end gives less than 1.
			int pages = endPageI - startPageI + 1;
			if (pages > 50) {
				ToastManager.showTextToast(this, "传递页数不能大于50");
			} else if (pages < 1) {
				ToastManager.showTextToast(this, "传递页数不能小于1");
			} else {
				if (pageNum != null && !pageNum.equals("")) {
					int totalPages = Integer.parseInt(pageNum);
					// Both ends are checked against the total; with 200 pages, 150 to 199 passes
					// and 180 to 210 is refused.
					if (startPageI > totalPages || endPageI > totalPages) {
						ToastManager.showTextToast(this,
								String.format("页码无效，本书共有%d页", totalPages));
					} else {
						Log.i("Book", "switchOn ：" + switchOn);
						transmitDocument(startPage, endPage, email);
					}
				} else {
					ToastManager.showTextToast(this, "图书页码初始化失败");
				}
			}
		}
	}

	private String getParamEmail(String url) {
		return NetUtil.getParam(url, EMAIL_PARAM_NAME);
	}

	/**
	 * Shows the progress dialog, then performs the network calls on a new thread; success or
	 * failure comes back through handler messages.
	 */
	public void transmitDocument(final String startPage, final String endPage,
			final String email) {
		progressDlg.setMessage("正在进行文献传递…");
		progressDlg.show();
		new Thread() {
			@Override
			public void run() {
				// 如果需要输入邮箱
				if (StringUtil.isEmpty(transferUrl)) {
					L.i("需要完善用户的邮箱信息");
					DocumentTransferInfo info = ScholarshipManager
							.getInstance().completeEmail(email);
					// 完善用户邮箱信息的结果
					if (info != null && info.getCode() == 0) {
						ToastManager.showTextToast(
								BookDocumentTransfer.this, info.getMsg());
						progressDlg.dismiss();
						return;
					}
					
					transferUrl = JsonParser
							.getFirstUrl(getIntent().getStringExtra(
									"detailUrl"));
					if (StringUtil.isEmpty(transferUrl)) {
						handler.obtainMessage(handler.TRANSFER_ERROR,
								"获取文献传递地址失败").sendToTarget();
						progressDlg.dismiss();
						return;
					}

				}
				// The rebuilt URL is stored back in the field, so setFinish returns this form to
				// the caller.
				transferUrl = getTransferUrl(transferUrl);
				String url = transferUrl
						+ String.format(pagesParam, startPage, endPage,
								switchOn ? 1 : 0);
				L.i("文献传递url======" + url);
				DocumentTransferInfo transferInfo = JsonParser
						.documentTransfer(url);
				int code = transferInfo.getCode();
				// Codes 0 and 1 both count as success; any other code is shown as an error with
				// the server's message.
				if (code == 0 || code == 1) {
					handler.obtainMessage(handler.TRANSFER_OK,
							transferInfo.getMsg()).sendToTarget();
				} else { // 申请失败
					handler.obtainMessage(handler.TRANSFER_ERROR,
							transferInfo.getMsg()).sendToTarget();
				}
			}
		}.start();
	}

	/**
	 * @param detailUrl
	 *            E-resource详情url
	 * @return 文献传递的url
	 */
	public static String getTransferUrl(String detailUrl) {
		if (!StringUtil.isEmpty(detailUrl)) {
			// Keeps detailUrl from the first fbf.bookname onward and prefixes the transmit request
			// URL, so "...&fbf.bookname=X&y=1" becomes that prefix plus "fbf.bookname=X&y=1". A
			// match at index 0, no match, or an empty input gives "".
			int index = detailUrl.indexOf(TITLE_PARAM_NAME);
			if (index > 0) {
				String transmitParam = detailUrl.substring(index);
				return new StringBuilder(
						ScholarshipWebInterfaces.BOOK_DOCUMENT_TRANSMIT_REQUEST_URL)
						.append(transmitParam).toString();
			}
		}
		return "";
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Lets the detector see the touch for a right fling, then continues normal handling.
		gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	@Override
	public void onBackPressed() {
		setFinish();
	}

	/**
	 * 结束界面，并以滑动动画退出
	 */
	private void setFinish() {
		// A result is returned only when the email was not fixed by the URL and a URL is known, so
		// the caller can reuse it.
		if (!hasParamEmail && !StringUtil.isEmpty(transferUrl)) {
			Intent intent = new Intent();
			intent.putExtra("transferUrl", transferUrl);
			setResult(RESULT_OK, intent);
		}
		finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}

	/**
	 * Created in onCreate, so it handles messages on the main thread; both cases dismiss the
	 * dialog and toast the message text.
	 */
	class BookDocumentTransferHandler extends Handler {
		private static final int TRANSFER_OK = 1;
		private static final int TRANSFER_ERROR = 2;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TRANSFER_OK:
				progressDlg.dismiss();
				String okInfo = (String) msg.obj;
				ToastManager.showTextToast(BookDocumentTransfer.this, okInfo);
				break;
			case TRANSFER_ERROR:
				progressDlg.dismiss();
				String errInfo = (String) msg.obj;
				ToastManager.showTextToast(BookDocumentTransfer.this, errInfo);
				break;
			}
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Search, done, next or an Enter key release all submit; the event is consumed either way.
		if (actionId == EditorInfo.IME_ACTION_SEARCH
				|| actionId == EditorInfo.IME_ACTION_DONE
				|| actionId == EditorInfo.IME_ACTION_NEXT
				|| (event != null && event.getAction() == KeyEvent.ACTION_UP && event
						.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			onSubmitBtnClick();
		}
		return true;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			switchOn = true;
		} else {
			switchOn = false;
		}
	}
}
