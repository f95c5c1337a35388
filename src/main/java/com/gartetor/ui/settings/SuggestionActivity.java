/*
 * Shows a feedback screen where the user types a suggestion and submits it, together with the
 * saved login email, by formatting a feedback URL and running it on a VisitNetForResultTask. A
 * text watcher keeps the counter label and the submit button's enabled state in step with the
 * typed length, so the button is disabled while the text is over the limit. Submitting shows the
 * sending view, and the task's result callback hides it again; a result of 1 also clears the text
 * and closes the screen. Size changes of the ResizeLayout decide how a spacer view is hidden.
 */
package com.gartetor.ui.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gartetor.util.StringUtil;
import com.gartetor.WebInterfaces;
import com.gartetor.logic.VisitNetForResultTask;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.ui.RightFlingFinishActivity;
import com.gartetor.util.L;
import com.gartetor.util.ToastManager;
import com.gartetor.widget.ResizeLayout;
import com.gartetor.widget.ResizeLayout.OnSizeChangedListener;
import com.superlib.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 意见反馈
 */
public class SuggestionActivity extends RightFlingFinishActivity
							 implements OnClickListener,OnSizeChangedListener{
	private Button btnSubmit;
	private EditText etSuggestions;
	private TextView tvLimit;
	private View vSending;
	/**
	 * The limit is counted in Java chars of the edit text; above it the watcher disables the
	 * submit button.
	 */
	public static final int SUGGESTION_MAX_LENGTH = 200;
	private View emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggestion);
		injectViews();		
	}

	/**
	 * Must run after setContentView, since every lookup here reads the inflated suggestion layout;
	 * it also registers this activity as the click and size listener.
	 */
	private void injectViews() {
		TextView tvTitle = (TextView) this.findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.suggestions);
		tvLimit = (TextView) this.findViewById(R.id.tvSuggestionLimit);
		emptyView = this.findViewById(R.id.emptyView);
		
		ResizeLayout resizeLayout = (ResizeLayout) findViewById(R.id.resizeLayout);
		resizeLayout.setOnSizeChangedListener(this);
		
		etSuggestions = (EditText) this.findViewById(R.id.etSuggestionContent);
		etSuggestions.addTextChangedListener(new SuggestionTextWatcher());
		btnSubmit = (Button) this.findViewById(R.id.btnSubmit);
		btnSubmit.setVisibility(View.VISIBLE);
		btnSubmit.setOnClickListener(this);
		Button btnBack = (Button) this.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnBack.setVisibility(View.VISIBLE);
		
		vSending = this.findViewById(R.id.rlSending);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSubmit:
			submitSuggestions();
			break;
		case R.id.btnBack:
			finish();
			break;
		}
	}

	/**
	 * 提交反馈意见
	 */
	public void submitSuggestions(){
		String suggestion = etSuggestions.getText().toString();
		String email = SaveLoginInfo.getEmail(this);
		if(StringUtil.isEmpty(suggestion)){
			ToastManager.showTextToast(this, "反馈内容不能为空");
			return;
		}
		// An empty saved email is still let through and sent as empty; only a non-empty email has
		// to match checkEmail.
		if(StringUtil.isEmpty(email) || checkEmail(email)){
			vSending.setVisibility(View.VISIBLE);
			String suggestionEncode = suggestion;
			try {
				// If encoding fails, suggestionEncode keeps the raw, unencoded text and that is
				// what goes into the URL.
				suggestionEncode = URLEncoder.encode(suggestion, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// Fills the URL's format placeholders with the encoded text, the email and two empty
			// strings, in that order.
			String suggestionUrl = String.format(WebInterfaces.FEEDBACK_URL, suggestionEncode, email, "", "");
			VisitNetForResultTask task = new VisitNetForResultTask();
			task.setAsyncTaskListener(new AsyncTaskListenerImpl(){
	
				@Override
				public void onPostExecute(Object value) {
					// A result other than 0 to 3 shows no toast, but the sending view is still
					// hidden below.
					int result = (Integer) value;						
					switch (result) {
					case 0:
					case 2:
					case 3:
						ToastManager.showTextToast(SuggestionActivity.this, "提交失败");
						break;
					case 1:
						ToastManager.showTextToast(SuggestionActivity.this, "提交成功，谢谢您的反馈！");
						etSuggestions.setText("");
						finish();

						break;
					}
					vSending.setVisibility(View.GONE);
				}});
			task.execute(suggestionUrl);
		}else{
			ToastManager.showTextToast(this, "您输入的不是有效的邮箱地址");
		}
	}
	
	/**
	 * 检查邮箱是否为合法字符
	 * @param email
	 * @return true：合法，false：不合法
	 */
	private boolean checkEmail(String email){
		String reg = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		Pattern pattern = Pattern.compile(reg);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}
	
	class SuggestionTextWatcher implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Reads the whole field rather than s; for example 150 chars shows 50 remaining in
			// black, while 230 chars shows an overflow of 30 in red and disables submit.
			String mText = etSuggestions.getText().toString();
			int len = mText.length();
			if (len <= SUGGESTION_MAX_LENGTH) {
				len = SUGGESTION_MAX_LENGTH - len;
				tvLimit.setTextColor(getResources().getColor(R.color.black));
				if(!btnSubmit.isEnabled()){
					btnSubmit.setEnabled(true);
				}
				tvLimit.setText(getString(R.string.weibo_word_limit, len));
			} else {
				len = len - SUGGESTION_MAX_LENGTH;
				tvLimit.setTextColor(Color.RED);
				if(btnSubmit.isEnabled()){
					btnSubmit.setEnabled(false);
				}
				tvLimit.setText(getString(R.string.weibo_word_overflow, len));
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
	}

	@Override
	public void onLayout() {
		
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		boolean isExtand = false;
		// Growing taller removes the spacer from the layout; shrinking or keeping the same height
		// only makes it invisible, so it still takes up its space.
		if (h > oldh) {
             isExtand = true;
        } else {
            isExtand = false;
        }
		L.i("h:"+h+", oldh:"+oldh);
		if(isExtand){
			emptyView.setVisibility(View.GONE);
		}else{//unextand  
			emptyView.setVisibility(View.INVISIBLE);
		}
	}
	
}
