/*
 * Holds ten URL strings for a book and moves them between components in two ways: as an Android
 * Parcel, and as text parsed by getObject. writeToParcel and the Parcel constructor must handle
 * the fields in the same sequence, because a Parcel stores values by position, not by name.
 * toString writes each field as key, "__", value, with pairs joined by ", ". These are the same
 * separators getObject hands to getMap, and a null field appears there as the text "null", which
 * getObject skips.
 */
package com.gartetor.document;

import android.os.Parcel;
import android.os.Parcelable;

import com.gartetor.util.StringParamUtil;
import com.gartetor.util.StringUtil;

import java.util.Map;

public class BookDetailUrlInfo  implements Parcelable{
	
	private String gcurl;
	private String readurl, downurl, epuburl,wenzhaiurl, othergcurl;
	private String firsturl, errorurl, commenturl,recommendBuyUrl;
	
	
	/**
	 * Reads the ten strings in exactly the order writeToParcel writes them; adding, removing or
	 * reordering a field in one method without the other shifts every later value into the wrong
	 * field.
	 */
	public BookDetailUrlInfo(Parcel source) {
		gcurl = source.readString();
		readurl = source.readString();
		downurl = source.readString();
		epuburl = source.readString();
		wenzhaiurl =source.readString();
		othergcurl = source.readString();
		firsturl = source.readString();
		errorurl = source.readString();
		commenturl = source.readString();
		recommendBuyUrl =source.readString();
	}
	
	
	public BookDetailUrlInfo() {
		super();
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(gcurl);
		dest.writeString(readurl);
		dest.writeString(downurl);
		dest.writeString(epuburl);
		dest.writeString(wenzhaiurl);
		dest.writeString(othergcurl);
		dest.writeString(firsturl);
		dest.writeString(errorurl);
		dest.writeString(commenturl);
		dest.writeString(recommendBuyUrl);
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		// Zero means the flattened form carries no file descriptors, which holds because only
		// strings are written.
		return 0;
	}
	
	/**
	 * The Parcelable machinery uses this static field to rebuild instances through the Parcel
	 * constructor and to allocate typed arrays.
	 */
	public static final Parcelable.Creator<BookDetailUrlInfo> CREATOR = new Parcelable.Creator<BookDetailUrlInfo>() {

		@Override
		public BookDetailUrlInfo[] newArray(int size) {
			return new BookDetailUrlInfo[size];
		}

		@Override
		public BookDetailUrlInfo createFromParcel(Parcel source) {
			return new BookDetailUrlInfo(source);
		}
	};
	
	
	
	public String getGcurl() {
		return gcurl;
	}

	public void setGcurl(String gcurl) {
		this.gcurl = gcurl;
	}




	public String getReadurl() {
		return readurl;
	}




	public void setReadurl(String readurl) {
		this.readurl = readurl;
	}




	public String getDownurl() {
		return downurl;
	}




	public void setDownurl(String downurl) {
		this.downurl = downurl;
	}




	public String getEpuburl() {
		return epuburl;
	}




	public void setEpuburl(String epuburl) {
		this.epuburl = epuburl;
	}


	public String getWenzhaiurl() {
		return wenzhaiurl;
	}


	public void setWenzhaiurl(String wenzhaiurl) {
		this.wenzhaiurl = wenzhaiurl;
	}




	public String getOthergcurl() {
		return othergcurl;
	}




	public void setOthergcurl(String othergcurl) {
		this.othergcurl = othergcurl;
	}




	public String getFirsturl() {
		return firsturl;
	}




	public void setFirsturl(String firsturl) {
		this.firsturl = firsturl;
	}




	public String getErrorurl() {
		return errorurl;
	}




	public void setErrorurl(String errorurl) {
		this.errorurl = errorurl;
	}




	public String getCommenturl() {
		return commenturl;
	}




	public void setCommenturl(String commenturl) {
		this.commenturl = commenturl;
	}
	
	
	
	public String getRecommendBuyUrl() {
		return recommendBuyUrl;
	}


	public void setRecommendBuyUrl(String recommendBuyUrl) {
		this.recommendBuyUrl = recommendBuyUrl;
	}


	@Override
	public String toString() {
		// Keys printed here must match the map keys looked up in getObject, including the case of
		// recommendBuyUrl, or that field is not restored from this text.
		return "BookDetailUrlInfo [gcurl__" + gcurl + ", readurl__" + readurl
				+ ", downurl__" + downurl + ", epuburl__" + epuburl
				+ ", wenzhaiurl__" + wenzhaiurl + ", othergcurl__" + othergcurl
				+ ", firsturl__" + firsturl + ", errorurl__" + errorurl
				+ ", commenturl__" + commenturl + ", recommendBuyUrl__"
				+ recommendBuyUrl + "]";
	}

	/**
	 * 读取站相关数据,键值对以", "分隔,键与值以"__"分隔,值为"null"时忽略
	 */
	public static BookDetailUrlInfo getObject(String str){
		// Stays null when the input is empty or becomes empty after getUsefull, so callers must
		// check for null before use.
		BookDetailUrlInfo  bookDetailUrlObject = null;
		if(!StringUtil.isEmpty(str)){
			str=StringParamUtil.getUsefull(str);
			if(!StringUtil.isEmpty(str)){
				bookDetailUrlObject = new BookDetailUrlInfo();
				// Lookups use only the exact key names below; a pair with any other key is parsed
				// into the map but never read.
				Map<String, String> map = StringParamUtil.getMap(str, ", ", "__");
				String gcUrl = map.get("gcurl");
				String readUrl = map.get("readurl");
				String downUrl = map.get("downurl");
				String epudUrl = map.get("epuburl");
				String wenzhaiurl = map.get("wenzhaiurl");
				String othergcurl = map.get("othergcurl");
				String firsturl = map.get("firsturl");
				String errorurl = map.get("errorurl");
				String commenturl = map.get("commenturl");
				String recommendBuyUrl = map.get("recommendBuyUrl");
				// Each field is set only when its value passes isEmpty, so a pair like
				// "readurl__null" leaves readurl at its default null instead of storing the
				// four-character text.
				if(!isEmpty(gcUrl)){
					bookDetailUrlObject.setGcurl(gcUrl);
				}
				if(!isEmpty(readUrl)){
					bookDetailUrlObject.setReadurl(readUrl);
				}
				if(!isEmpty(downUrl)){
					bookDetailUrlObject.setDownurl(downUrl);
				}
				if(!isEmpty(epudUrl)){
					bookDetailUrlObject.setEpuburl(epudUrl);
				}
				if(!isEmpty(wenzhaiurl)){
					bookDetailUrlObject.setWenzhaiurl(wenzhaiurl);
				}
				if(!isEmpty(othergcurl)){
					bookDetailUrlObject.setOthergcurl(othergcurl);
				}
				if(!isEmpty(firsturl)){
					bookDetailUrlObject.setFirsturl(firsturl);
				}
				if(!isEmpty(errorurl)){
					bookDetailUrlObject.setErrorurl(errorurl);
				}
				if(!isEmpty(commenturl)){
					bookDetailUrlObject.setCommenturl(commenturl);
				}
				if(!isEmpty(recommendBuyUrl)){
					bookDetailUrlObject.setRecommendBuyUrl(recommendBuyUrl);
				}
			}
		}
		return bookDetailUrlObject;
	}


	/**
	 * Returns true for anything StringUtil treats as empty and also for the literal "null", the
	 * form a null field takes in toString output.
	 */
	private static boolean isEmpty(String str){
		boolean result = false;
		if(StringUtil.isEmpty(str) || "null".equals(str)){
			result = true;
		}
		return result;
	}
	
	
}
