/*
 * Holds one search hit, with author, title, links and journal and book metadata, and carries it
 * three ways: through Android Parcel, through toString, and through a share text that getObject
 * can turn back into an object. The Parcel constructor mirrors writeToParcel field for field, so
 * their orders must match. The text forms write name__value pairs joined by ", " inside brackets;
 * getObject passes the string to StringParamUtil with those separators and copies back only values
 * that are neither empty nor the literal text null. insertTime and hasFirst never appear in either
 * text form, so getObject cannot restore them.
 */
package com.gartetor.document;

import android.os.Parcel;
import android.os.Parcelable;

import com.gartetor.util.StringParamUtil;
import com.gartetor.util.StringUtil;

import java.util.Map;

public class SearchResultInfo implements Parcelable {
	private String author;
	private String coverUrl;
	private String pdfUrl;
	private String title;
	private String url;
	private String year;
	private String readUrl;
	private String content;
	private String pagenum;
	private String from;
	private String kname;//期刊:名称
	private String qiHao;//期刊:期号
	private String isbn;//馆藏
	private String introduce;//馆藏
	
	private String firsturl;
	private String readerUrl;
	
	//图书信息
	private String publisher;// 出版社
	private String pages;// 页数
	private String keyword;// 关键字
	private String period;// 书次
	private String issn;// ISSN号
	private String imgLink;// 图片URL
	private String ssnum;
	/**
	 * 详细URL
	 */
	private String detailUrl;
	
	/**
	 * Travels only through the parcel; toString, the share text and getObject all skip it.
	 */
	private long insertTime;
	private String dxid;
	
	/**
	 * Parcelled as a single byte, 1 for true and 0 for false; not part of any text form.
	 */
	private boolean hasFirst;
	
	
	
	/**
	 * Reads in writeToParcel's order, where dxid comes before detailUrl even though the fields are
	 * declared the other way round.
	 */
	public SearchResultInfo(Parcel in) {
		author = in.readString();
		coverUrl = in.readString();
		pdfUrl = in.readString();
		title = in.readString();
		url = in.readString();
		year = in.readString();
		readUrl = in.readString();
		content = in.readString();
		pagenum = in.readString();
		from = in.readString();
		kname = in.readString();
		qiHao = in.readString();
		isbn = in.readString();
		introduce = in.readString();
		firsturl = in.readString();
		readerUrl = in.readString();
		publisher = in.readString();
		pages = in.readString();
		keyword = in.readString();
		period = in.readString();
		issn = in.readString();
		imgLink = in.readString();
		ssnum = in.readString();
		dxid = in.readString();
		detailUrl = in.readString();
		insertTime = in.readLong();
		// Any nonzero byte counts as true, which matches the 1 written for true.
		hasFirst = in.readByte() != 0;
	}

	public SearchResultInfo() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * This order is the wire format the Parcel constructor depends on; a new field must go at the
	 * same position in both methods.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(author);
		dest.writeString(coverUrl);
		dest.writeString(pdfUrl);
		dest.writeString(title);
		dest.writeString(url);
		dest.writeString(year);
		dest.writeString(readUrl);
		dest.writeString(content);
		dest.writeString(pagenum);
		dest.writeString(from);
		dest.writeString(kname);
		dest.writeString(qiHao);
		dest.writeString(isbn);
		dest.writeString(introduce);
		dest.writeString(firsturl);
		dest.writeString(readerUrl);
		dest.writeString(publisher);
		dest.writeString(pages);
		dest.writeString(keyword);
		dest.writeString(period);
		dest.writeString(issn);
		dest.writeString(imgLink);
		dest.writeString(ssnum);
		dest.writeString(dxid);
		dest.writeString(detailUrl);
		dest.writeLong(insertTime);
		dest.writeByte((byte) (hasFirst?1:0));
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getPdfUrl() {
		return pdfUrl;
	}

	public void setPdfUrl(String pdfUrl) {
		this.pdfUrl = pdfUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getReadUrl() {
		return readUrl;
	}

	public void setReadUrl(String readUrl) {
		this.readUrl = readUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPagenum() {
		return pagenum;
	}

	public void setPagenum(String pagenum) {
		this.pagenum = pagenum;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getKname() {
		return kname;
	}

	public void setKname(String kname) {
		this.kname = kname;
	}

	public String getQiHao() {
		return qiHao;
	}

	public void setQiHao(String qiHao) {
		this.qiHao = qiHao;
	}

	public String getIsbn() {
		return isbn;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getFirsturl() {
		return firsturl;
	}

	public void setFirsturl(String firsturl) {
		this.firsturl = firsturl;
	}

	public String getReaderUrl() {
		return readerUrl;
	}

	public void setReaderUrl(String readerUrl) {
		this.readerUrl = readerUrl;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getPages() {
		return pages;
	}

	public void setPages(String pages) {
		this.pages = pages;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getIssn() {
		return issn;
	}

	public void setIssn(String issn) {
		this.issn = issn;
	}

	public String getImgLink() {
		return imgLink;
	}

	public void setImgLink(String imgLink) {
		this.imgLink = imgLink;
	}
	
	

	public String getSsnum() {
		return ssnum;
	}

	public void setSsnum(String ssnum) {
		this.ssnum = ssnum;
	}

	public String getDxid() {
		return dxid;
	}

	public void setDxid(String dxid) {
		this.dxid = dxid;
	}

	public long getInsertTime() {
		return insertTime;
	}

	public void setInsertTime(long insertTime) {
		this.insertTime = insertTime;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public boolean isHasFirst() {
		return hasFirst;
	}

	public void setHasFirst(boolean hasFirst) {
		this.hasFirst = hasFirst;
	}

	/**
	 * newArray only allocates an array of nulls; createFromParcel delegates to the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<SearchResultInfo> CREATOR = new Parcelable.Creator<SearchResultInfo>() {

		@Override
		public SearchResultInfo[] newArray(int size) {
			return new SearchResultInfo[size];
		}

		@Override
		public SearchResultInfo createFromParcel(Parcel source) {
			return new SearchResultInfo(source);
		}
	};

	@Override
	public String toString() {
		// Lists every field except insertTime and hasFirst. Null fields print as the word null
		// through string concatenation, which is why isEmpty treats "null" as empty. detailUrl is
		// printed under the lowercase key detailurl, the same key getObject looks up.
		return 		"SearchResultInfo [author__"+ author + 
				", coverUrl__" + coverUrl + 
				", pdfUrl__" + pdfUrl + 
				", title__" + title + 
				", url__" + url + 
				", year__" + year + 
				", readUrl__" + readUrl + 
				", content__" + content + 
				", pagenum__" + pagenum + 
				", from__" + from + 
				", kname__" + kname + 
				", qiHao__" + qiHao + 
				", isbn__" + isbn + 
				", introduce__" + introduce + 
				", firsturl__" + firsturl + 
				", readerUrl__" + readerUrl + 
				", publisher__" + publisher +  
				", pages__" + pages + 
				", keyword__" + keyword + 
				", period__" + period + 
				", issn__" + issn + 
				", imgLink__" + imgLink + 
				", ssnum__" + ssnum + 
				", detailurl__" + detailUrl + 
				", dxid__" + dxid + 
				"]";
	}
	
	/**
	 * 搜索结果用微信分享的文字
	 */
	public String toWeixinShareString() {
		// Appends one name__value fragment per field with a non-blank value; null and blank fields
		// add nothing, and title and content are left out altogether. Example: with only author
		// "abc" and year "2010" set, the builder holds "SearchResultInfo [author__abc, year__2010,
		// " before trimming.
		StringBuilder stb = new StringBuilder();
		stb.append("SearchResultInfo [");
		stb.append(getShareFieldText("author", author));
		stb.append(getShareFieldText("coverUrl", coverUrl));
		stb.append(getShareFieldText("pdfUrl", pdfUrl));
		stb.append(getShareFieldText("url", url));
		stb.append(getShareFieldText("year", year));
		stb.append(getShareFieldText("readUrl", readUrl));
		stb.append(getShareFieldText("pagenum", pagenum));
		stb.append(getShareFieldText("from", from));
		stb.append(getShareFieldText("kname", kname));
		stb.append(getShareFieldText("qiHao", qiHao));
		stb.append(getShareFieldText("isbn", isbn));
		// Shortens long introductions: a 60-character value becomes its first 47 characters plus
		// "...", 50 characters in all, while a value of exactly 50 is kept whole.
		if(introduce != null && introduce.length() > 50) {
			stb.append(getShareFieldText("introduce", introduce.substring(0, 47) + "..."));
		} else {
			stb.append(getShareFieldText("introduce", introduce));
		}
		stb.append(getShareFieldText("firsturl", firsturl));
		stb.append(getShareFieldText("readerUrl", readerUrl));
		stb.append(getShareFieldText("publisher", publisher));
		stb.append(getShareFieldText("pages", pages));
		stb.append(getShareFieldText("keyword", keyword));
		stb.append(getShareFieldText("period", period));
		stb.append(getShareFieldText("issn", issn));
		stb.append(getShareFieldText("imgLink", imgLink));
		stb.append(getShareFieldText("ssnum", ssnum));
		stb.append(getShareFieldText("detailUrl", detailUrl));
		stb.append(getShareFieldText("dxid", dxid));
		
		// 去掉末尾的", "
		stb.deleteCharAt(stb.length() - 1);
		// The two deleteCharAt calls remove the trailing comma and space left by the last
		// fragment, so the example above ends as "...year__2010]" once the bracket is appended.
		stb.deleteCharAt(stb.length() - 1);
		stb.append("]");
		return stb.toString();
	}
	
	/**
	 * Returns an empty string for null or whitespace-only values so they vanish from the text;
	 * otherwise returns the name, "__", the value as is, and the ", " separator that the caller
	 * trims after the last field.
	 */
	private String getShareFieldText(String fieldName, String fieldValue) {
		if(fieldValue == null || fieldValue.trim().equals("")) {
			return "";
		} else {
			return fieldName + "__" + fieldValue + ", ";
		}
	}
	
	
	/**
	 * Returns null when str is empty, or when the part that StringParamUtil.getUsefull extracts is
	 * empty. Otherwise it always returns a new object, and that object may have every field still
	 * null if no key matched.
	 */
	public static SearchResultInfo getObject(String str){
		if(!StringUtil.isEmpty(str)){
			String simpleStr = StringParamUtil.getUsefull(str);
			SearchResultInfo searchResultInfo = null;
			if(!StringUtil.isEmpty(simpleStr)){
				searchResultInfo = new SearchResultInfo();
				// Uses the ", " and "__" separators that getShareFieldText and toString emit, so
				// keys are looked up under the field names those methods print.
				Map<String, String> map = StringParamUtil.getMap(simpleStr,", ", "__");
				String author = map.get("author");
				String coverUrl = map.get("coverUrl");
				String pdfUrl = map.get("pdfUrl");
				String title = map.get("title");
				String url = map.get("url");
				String year = map.get("year");
				String readUrl = map.get("readUrl");
				String content = map.get("content");
				String pagenum = map.get("pagenum");
				String from = map.get("from");
				
				// Each setter runs only for a present, non-empty value, so a missing key or the
				// text null leaves the field null rather than storing that text.
				if(!isEmpty(readUrl))
					searchResultInfo.setReadUrl(readUrl);
				if(!isEmpty(content))
					searchResultInfo.setContent(content);
				
				if(!isEmpty(pagenum))
					searchResultInfo.setPagenum(pagenum);
				
				if(!isEmpty(from))
					searchResultInfo.setFrom(from);
				
				if(!isEmpty(author))
					searchResultInfo.setAuthor(author);
				if(!isEmpty(coverUrl))
					searchResultInfo.setCoverUrl(coverUrl);
				if(!isEmpty(pdfUrl))
					searchResultInfo.setPdfUrl(pdfUrl);
				if(!isEmpty(title))
					searchResultInfo.setTitle(title);
				if(!isEmpty(url))
					searchResultInfo.setUrl(url);
				if(!isEmpty(year))
					searchResultInfo.setYear(year);
				
				//期刊
				
				String kname = map.get("kname");//期刊:名称
				String qiHao = map.get("qiHao");//期刊:期号
				String isbn = map.get("isbn");//馆藏
				String introduce = map.get("introduce");//馆藏
				String firsturl = map.get("firsturl");
				String readerUrl = map.get("readerUrl");
				String publisher = map.get("publisher");
				if(!isEmpty(kname))
					searchResultInfo.setKname(kname);
				if(!isEmpty(qiHao))
					searchResultInfo.setQiHao(qiHao);
				if(!isEmpty(isbn))
					searchResultInfo.setIsbn(isbn);
				if(!isEmpty(introduce))
					searchResultInfo.setIntroduce(introduce);
				if(!isEmpty(firsturl))
					searchResultInfo.setFirsturl(firsturl);
				
				if(!isEmpty(readerUrl))
					searchResultInfo.setReaderUrl(readerUrl);
				
				if(!isEmpty(publisher))
					searchResultInfo.setPublisher(publisher);
				
				String pages = map.get("pages");
				String keyword = map.get("keyword");
				String period = map.get("period");
				String issn = map.get("issn");
				String imgLink = map.get("imgLink");
				String ssnum = map.get("ssnum");
				// Looked up in lowercase, as toString writes it.
				String detailurl = map.get("detailurl");
				String dxid = map.get("dxid");
				
				if(!isEmpty(pages))
					searchResultInfo.setPages(pages);
				if(!isEmpty(keyword))
					searchResultInfo.setKeyword(keyword);
				if(!isEmpty(period))
					searchResultInfo.setPeriod(period);
				if(!isEmpty(issn))
					searchResultInfo.setIssn(issn);
				if(!isEmpty(imgLink))
					searchResultInfo.setImgLink(imgLink);
				if(!isEmpty(ssnum))
					searchResultInfo.setSsnum(ssnum);
			
				if(!isEmpty(detailurl))
					searchResultInfo.setDetailUrl(detailurl);
				
				if(!isEmpty(dxid))
					searchResultInfo.setDxid(dxid);
			}
			return searchResultInfo;
		}
		return null;
	}
	
	/**
	 * Also treats the four-character text null as empty, because toString prints a null field as
	 * that word; a real value spelled null is dropped as well.
	 */
	private static boolean isEmpty(String str){
		return StringUtil.isEmpty(str) || "null".equals(str);
		
	}
}
