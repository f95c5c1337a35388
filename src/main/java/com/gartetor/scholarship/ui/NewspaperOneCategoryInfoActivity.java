/*
 * Shows one newspaper's details and a paged list of its items. The NPCategoryInfo from the intent
 * fills the header, and catalog pages come from a URL template filled with the newspaper id and
 * the current page. Tapping an item that has a reader URL opens NewsPaperWebViewer and records a
 * statistics event. Items without one either show a toast or offer a document-transfer dialog,
 * which may ask for an email address. The transfer request reuses the last catalog URL, cut down
 * to fetch only the tapped item.
 */
package com.gartetor.scholarship.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gartetor.util.StringUtil;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.imagecache.ImageCache;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.document.NPCategoryInfo;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.util.NetUtil;
import com.gartetor.util.RegexUtils;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.ToastManager;
import com.gartetor.widget.CustomerDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NewspaperOneCategoryInfoActivity extends OneCategoryInfoAcitvity {

	private String npId, npName;
	private ImageCache imageCache;
	
	private boolean hasParamEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageCache=ImageCache.getInstance();
		// The extra must be present, because its getters are called right away without a null
		// check.
		npCategoryInfo = (NPCategoryInfo) getIntent().getParcelableExtra("npCategoryInfo");
		npId = npCategoryInfo.getNpid();
		npName = npCategoryInfo.getNpname();
		// The header is filled before the catalog load starts.
		view2Data();
		// 1、去加载数据
		startCatalogData(false);
	}

	@Override
	protected void view2Data() {
		tvTitle.setText(npName);
		jcName.setText("报名：" + npName);
		if (!StringUtil.isEmpty(npCategoryInfo.getIssn())) {
			jcIssn.setText("ISSN：" + npCategoryInfo.getIssn());
		}
		if (!StringUtil.isEmpty(npCategoryInfo.getPeriod())) {
			jcPublishDate.setText("出版周期：" + npCategoryInfo.getPeriod());
		}
		// With an empty npId the cover is left untouched; otherwise a locally cached cover is
		// shown, or the default newspaper image when none is cached.
		if (!StringUtil.isEmpty(npId)) {
			Bitmap img=imageCache.getLocalImgByPath(PathUtil.getLocalResourceCoverPath(npId));
			if(img!=null){
				jourCover.setImageBitmap(img);
			}else {
				jourCover.setImageResource(R.drawable.newspaper_cover_content);
			}
		}
	}

	@Override
	protected void getCategoryData(ArrayList<Map<String, Object>> temList) {
		// The formatted URL is kept in searchUrl because transmitDocument later rebuilds a
		// single-item URL from it.
		searchUrl = String.format(ScholarshipWebInterfaces.URL_NEWSPAPER_INFO, npId, currentPage);
		hitCount = JsonParser.getSearchResultList(searchUrl, temList);
	}

	@Override
	protected void onClickMore() {
		// 进入日历看版面
		Intent intent = new Intent(this, NPCalendarActivity.class);
		intent.putExtra("npId", npId);
		intent.putExtra("title", npName);
		startActivity(intent);
	}

	@Override
	protected void OnItemClickToTransition(SearchResultInfo searchResultInfo) {
		String dxid = searchResultInfo.getDxid();
		// 有阅读地址时直接打开阅读
		if (!StringUtil.isEmpty(searchResultInfo.getReaderUrl())) {
			Intent intent = new Intent(this,
					NewsPaperWebViewer.class);
			intent.putExtra("url", searchResultInfo.getReaderUrl());
			intent.putExtra("durl", searchResultInfo.getUrl());
			intent.putExtra("title", searchResultInfo.getTitle());
			// Falls back to the reader URL's "dxid" query parameter, so a reader URL of
			// "...?dxid=42&x=1" yields "42".
			if(StringUtil.isEmpty(dxid)){
				dxid=NetUtil.getParam(NetUtil.parseUrl(searchResultInfo.getReaderUrl()), "dxid");
			}
			intent.putExtra("dxid", dxid);
			// 添加参数用于收藏时区分报刊
			intent.putExtra("from", searchResultInfo.getFrom());
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("title", searchResultInfo.getTitle()));
			params.add(new BasicNameValuePair("dxid", dxid));
			params.add(new BasicNameValuePair("url", searchResultInfo.getUrl()));
			StatWrapper.onReadNewspaperOnLine(this, NetUtil.encodeParams(params));
		} else {
			// 没有阅读地址时提示或提供文献传递
			if (StringUtil.isEmpty(searchResultInfo.getFirsturl()) && !searchResultInfo.isHasFirst()) {
				ToastManager.showTextToast(this, "暂不能阅读！");
			} else {
				String email = ScholarshipManager.getInstance().getEmail();
				// Decides whether the dialog asks for an email; a stored address lets the dialog
				// skip the input.
				hasParamEmail = !StringUtil.isEmpty(email);
				showTransferDlg(searchResultInfo.getFirsturl());
			}
		}
	}
	
	private void showTransferDlg(final String url) {
		CustomerDialog dlg = new CustomerDialog(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View transferView = inflater.inflate(R.layout.document_transfer, null);
		TextView tvTitle = (TextView) transferView.findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.no_content_wether_transmit);
		final View vEmailGroup = transferView.findViewById(R.id.vEmailGroup);
		final EditText etEmail = (EditText) transferView.findViewById(R.id.etEmail);
		// Without a stored email, the prompt title changes and the field is prefilled when the
		// manager has an address. With one, the whole email group is hidden.
		if(!hasParamEmail){
			tvTitle.setText(R.string.please_input_your_email);
			// 本地的email作为默认值补齐
			ScholarshipManager manager = ScholarshipManager.getInstance();
			if(!TextUtils.isEmpty(manager.getEmail())) {
				etEmail.setText(manager.getEmail());
			}
		} else {
			vEmailGroup.setVisibility(View.GONE);
		}
		dlg.addContentView(transferView);
		dlg.setPositiveButton(R.string.submit, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Email stays null when a stored address exists, so the transfer is sent
						// without one. Typed input must pass RegexUtils.checkEmail, or a toast is
						// shown and nothing is sent.
						String email = null;
						if(!hasParamEmail){
							email = etEmail.getText().toString();
							if(!RegexUtils.checkEmail(email)) {
								ToastManager.showTextToast(NewspaperOneCategoryInfoActivity.this, 
										R.string.please_input_your_email_correctly);
								return;
							}
						}
						transmitDocument(url, email);
					}
				}).setNegativeButton(R.string.cancel, null);
		dlg.show();
	}
	
	public void transmitDocument(final String transferUrl, final String email) {
		// The progress dialog is shown on the calling thread, and the network work runs on a new
		// thread.
		progressDlg.setMessage(getString(R.string.transmiting));
		progressDlg.show();
		
		new Thread(){
			@Override
			public void run() {
				// Keeps searchUrl up to and including "&page=" (six characters) and sets the page
				// to the item's position plus one with a page size of one. For example,
				// ".../np?id=7&page=3&x" at position 4 becomes ".../np?id=7&page=5&jpagesize=1".
				String sUrl = searchUrl.substring(0, searchUrl.indexOf("&page=")+6);
				final String url = sUrl + (getPosition()+1) + "&jpagesize=1";
				transmitDocument(transferUrl, email, url);
			}
		}.start();
	}
	
	
}
