/*
 * Collects metadata for one local file and queues it for upload. onCreate reads the path and
 * upload type from the launching intent and pre-fills the title from the file name. submit checks,
 * in this order, that the file still exists, that the trimmed title is non-empty and that a
 * network is connected, stopping with a toast at the first failure. Only when all three pass does
 * it build an UploadFileInfo, start UploadService with it and finish with RESULT_OK; Back finishes
 * without setting a result.
 */
package com.gartetor.upload;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.elnoren.upload.entity.UploadFileInfo;
import com.elnoren.upload.service.UploadService;
import com.gartetor.WebInterfaces;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastManager;
import com.superlib.R;

import java.io.File;

/**
 * The form for uploading one local file (a document or an audio file): title, author,
 * source and description. Submitting hands the file to the upload service (UploadService,
 * extra EXTRA_UPLOAD_FILE_INFO) and returns RESULT_OK.
 * Started with the extras EXTRA_FILE_PATH and "uploadType" (UploadFileInfo.bookType or audioType).
 */
public class FileUploadFormActivity extends DefaultActivity implements View.OnClickListener {

	public static final String EXTRA_FILE_PATH = "filePath";
	public static final String EXTRA_UPLOAD_FILE_INFO = "uploadFileInfo";

	private EditText etTitle;
	private EditText etAuthor;
	private EditText etSource;
	private EditText etAbstract;

	private String filePath;
	private int uploadType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_upload_form);
		filePath = getIntent().getStringExtra(EXTRA_FILE_PATH);
		// A missing uploadType extra defaults to the book type.
		uploadType = getIntent().getIntExtra("uploadType", UploadFileInfo.bookType);

		TextView tvFilePath = (TextView) findViewById(R.id.tvFilePath);
		etTitle = (EditText) findViewById(R.id.etTitle);
		etAuthor = (EditText) findViewById(R.id.etAuthor);
		etSource = (EditText) findViewById(R.id.etSource);
		etAbstract = (EditText) findViewById(R.id.etAbstract);
		findViewById(R.id.btnBack).setOnClickListener(this);
		((Button) findViewById(R.id.btnSubmit)).setOnClickListener(this);

		if (filePath != null) {
			File file = new File(filePath);
			tvFilePath.setText(filePath);
			String name = file.getName();
			// dot > 0 keeps names that start with a dot whole, and only the last dot is cut:
			// report.pdf gives report, a.b.txt gives a.b, and .hidden stays .hidden.
			int dot = name.lastIndexOf('.');
			etTitle.setText(dot > 0 ? name.substring(0, dot) : name);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			finish();
		} else if (v.getId() == R.id.btnSubmit) {
			submit();
		}
	}

	private void submit() {
		// Checked again at submit time because no path may have been passed, or the file may have
		// been removed since the form opened.
		if (filePath == null || !new File(filePath).isFile()) {
			ToastManager.showTextToast(this, R.string.upload_file_missing);
			return;
		}
		String title = etTitle.getText().toString().trim();
		if (StringUtil.isEmpty(title)) {
			ToastManager.showTextToast(this, R.string.upload_title_required);
			return;
		}
		if (!NetUtil.checkNetwork(this)) {
			ToastManager.showTextToast(this, R.string.no_network);
			return;
		}
		UploadFileInfo info = new UploadFileInfo();
		// The local path doubles as the upload id, so uploads of the same path get the same id.
		info.setUpid(filePath);
		info.setLocalPath(filePath);
		info.setUploadUrl(WebInterfaces.BOOK_UPLOAD_URL);
		info.setFileType(uploadType);
		info.setTitle(title);
		info.setAutor(etAuthor.getText().toString().trim());
		info.setBooksource(etSource.getText().toString().trim());
		info.setAbstracts(etAbstract.getText().toString().trim());
		info.setUploadTime(System.currentTimeMillis());

		Intent service = new Intent(this, UploadService.class);
		service.putExtra(EXTRA_UPLOAD_FILE_INFO, info);
		startService(service);

		// The caller gets RESULT_OK as soon as the service is started, not when the upload ends.
		setResult(RESULT_OK);
		finish();
	}
}
