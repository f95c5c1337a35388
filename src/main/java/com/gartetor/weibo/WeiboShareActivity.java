/*
 * Fills the editor from the intent and keeps a live count of characters left. The optional picture
 * is fetched on a worker thread into a local file, and its path is recorded only once it decodes.
 * Sending is refused while the text is too long; otherwise a ShareBean for the Sina platform goes
 * to ShareUtil and the screen closes.
 */
package com.gartetor.weibo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.elnoren.share.document.ShareBean;
import com.elnoren.share.util.ShareUtil;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StringUtil;
import com.superlib.R;

import java.io.File;

/**
 * Writing a weibo about something to share: the text (extra "content", at most 140 characters) can be
 * edited; the picture (extra "img", an address) is fetched and shown; sending hands text, title (extra
 * "name"), address (extra "url") and picture to the weibo app (ShareUtil).
 */
public class WeiboShareActivity extends DefaultActivity implements View.OnClickListener {

	public static final int MAX_LENGTH = 140;

	private EditText etContent;
	private TextView tvWordCount;
	private ImageView ivImage;
	private String name;
	private String url;
	/**
	 * Stays null until a picture has been decoded and shown, so sending before that shares no
	 * image.
	 */
	private String imagePath;
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weibo_share);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnSend).setOnClickListener(this);
		etContent = (EditText) findViewById(R.id.etWeiboContent);
		tvWordCount = (TextView) findViewById(R.id.tvWordCount);
		ivImage = (ImageView) findViewById(R.id.ivShareImage);

		name = getIntent().getStringExtra("name");
		url = getIntent().getStringExtra("url");
		String content = getIntent().getStringExtra("content");
		etContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				showWordCount();
			}
		});
		// A missing content extra starts an empty editor, which gives 140 left.
		etContent.setText(content == null ? "" : content);
		showWordCount();
		loadImage(getIntent().getStringExtra("img"));
	}

	private void showWordCount() {
		// Counts UTF-16 chars: a 150-char text gives left = -10, so the overflow text shows 10.
		int left = MAX_LENGTH - etContent.getText().length();
		if (left >= 0) {
			tvWordCount.setText(getString(R.string.weibo_word_limit, left));
		} else {
			tvWordCount.setText(getString(R.string.weibo_word_overflow, -left));
		}
	}

	private void loadImage(final String imgUrl) {
		if (StringUtil.isEmpty(imgUrl)) {
			return;
		}
		new Thread("WeiboShareImage") {
			@Override
			public void run() {
				// The local path is derived from the address by PathUtil, so a file already at
				// that path is reused without touching the network.
				final File file = new File(PathUtil.getLocalImagePath(imgUrl));
				if (!file.isFile()) {
					File dir = file.getParentFile();
					if (dir != null && !dir.isDirectory()) {
						dir.mkdirs();
					}
					// A result of 0 or less counts as failure; whatever was written is deleted so
					// a later attempt does not take it as cached.
					if (NetUtil.downloadFile(imgUrl, file) <= 0) {
						file.delete();
						return;
					}
				}
				// Decoding runs on the worker thread; only the finished bitmap is handed to the
				// main thread.
				final Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A file that fails to decode, or an activity that is already finishing,
						// leaves the picture hidden and imagePath null.
						if (bitmap != null && !isFinishing()) {
							imagePath = file.getAbsolutePath();
							ivImage.setImageBitmap(bitmap);
							ivImage.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnBack) {
			onBackPressed();
		} else if (id == R.id.btnSend) {
			// For text that is too long, the count is refreshed to show the overflow and nothing
			// is sent.
			if (etContent.getText().length() > MAX_LENGTH) {
				showWordCount();
				return;
			}
			ShareBean shareBean = new ShareBean();
			shareBean.setPlatform(ShareUtil.PLATFORM_SINA);
			shareBean.setSubject(name);
			shareBean.setContent(etContent.getText().toString());
			shareBean.setUrl(url);
			shareBean.setImgPath(imagePath);
			ShareUtil.shareByShareBean(this, shareBean);
			finish();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Called right after super.finish so the transition applies to this close.
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}
}
