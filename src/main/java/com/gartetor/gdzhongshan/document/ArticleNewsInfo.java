package com.gartetor.gdzhongshan.document;

import android.os.Parcel;

import com.gartetor.document.NamedInfo;

/**
 * 一篇文章/资讯（id 与标题），其子类带上各自的内容
 */
public class ArticleNewsInfo extends NamedInfo {

	public ArticleNewsInfo() {
	}

	public ArticleNewsInfo(Parcel source) {
		super(source);
	}
}
