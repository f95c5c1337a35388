/*
 * Carries one book's metadata, partly in fields inherited from BaseBookInfo (bookCover, title,
 * type), and converts it to and from an Android Parcel and JSON. The Parcel constructor and
 * writeToParcel must list fields in the same sequence, since values are read back by position. The
 * JSON pair is not symmetric: toJson writes ssid and a fixed needGetDownloadUrl flag that
 * getObjectByJson never reads, while getObjectByJson leaves ssnum, dxid, category, publisher and
 * uploadAutor unset.
 */
package com.gartetor.document;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书信息,不包括文件夹
 *
 *
 */
@SuppressLint("ParcelCreator")
public class BookInfo extends BaseBookInfo  implements Parcelable{
	private String dxid, isbn, category, author, summary, ssnum, bookPath, publisher, issued,uploadAutor;
	private int pageNum;
	/**
	 * The Parcel constructor overwrites this default with the parcelled value, but instances from
	 * the no-argument constructor or getObjectByJson keep -1 until setBookType is called.
	 */
	private int bookType = -1;//区分数据库书籍或epub书籍


	
	/**
	 * 构造
	 */
	public BookInfo() {
		super();
	}
	
	/**
	 * Reads 12 strings and 3 ints in the exact order writeToParcel writes them, setting the
	 * inherited fields directly; reordering either side alone shifts later values into the wrong
	 * fields.
	 */
	public BookInfo(Parcel source) {
		super();
		this.author = source.readString();
		this.bookCover = source.readString();
		this.bookPath = source.readString();
		this.title = source.readString();
		this.ssnum = source.readString();
		this.summary = source.readString();
		this.pageNum = source.readInt();
		this.isbn = source.readString();
		this.publisher = source.readString();
		this.issued = source.readString();
		this.uploadAutor = source.readString();
		this.dxid = source.readString();
		this.type = source.readInt();
		this.bookType = source.readInt();
		this.category = source.readString();
	}
	
	
	public String getAuthor() {
		return author;
	}


	public void setAuthor(String author) {
		this.author = author;
	}


	public String getIssued() {
		return issued;
	}


	public void setIssued(String issued) {
		this.issued = issued;
	}


	public String getBookPath() {
		return bookPath;
	}


	public void setBookPath(String bookPath) {
		this.bookPath = bookPath;
	}


	public String getSummary() {
		return summary;
	}


	public void setSummary(String summary) {
		this.summary = summary;
	}


	public String getDxid() {
		return dxid;
	}


	public void setDxid(String dxid) {
		this.dxid = dxid;
	}


	public String getCategory() {
		return category;
	}


	public void setCategory(String category) {
		this.category = category;
	}

	

	public String getPublisher() {
		return publisher;
	}


	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}


	public int getBookType() {
		return bookType;
	}


	public void setBookType(int bookType) {
		this.bookType = bookType;
	}

	
	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public String getIsbn() {
		return isbn;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}




	public String getUploadAutor() {
		return uploadAutor;
	}


	public void setUploadAutor(String uploadAutor) {
		this.uploadAutor = uploadAutor;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	
	/**
	 * Field order here defines the Parcel layout the Parcel constructor consumes, so a new field
	 * must be added at the same position in both places.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		 dest.writeString(author);
		 dest.writeString(bookCover);
		 dest.writeString(bookPath);
		 dest.writeString(title);
		 dest.writeString(ssnum);
		 dest.writeString(summary);
		 dest.writeInt(pageNum);
		 dest.writeString(isbn);
		 dest.writeString(publisher);
		 dest.writeString(issued);
		 dest.writeString(uploadAutor);
		 dest.writeString(dxid);
		 dest.writeInt(type);
		 dest.writeInt(bookType);
		 dest.writeString(category);
	}
	
	/**
	* 序列化对象
	*/
	public static final Parcelable.Creator<BookInfo> CREATOR = new Parcelable.Creator<BookInfo>() {

		@Override
		public BookInfo[] newArray(int size) {
			return new BookInfo[size];
		}

		@Override
		public BookInfo createFromParcel(Parcel source) {
			return new BookInfo(source);
		}
	};

	public String getSsnum() {
		return ssnum;
	}


	public void setSsnum(String ssnum) {
		this.ssnum = ssnum;
	}


	@Override
	public String toString() {
		return "BookInfo [author__" + author + ", bookCover__" + bookCover
				+ ", bookPath__" + bookPath + ", title__" + title
				+ ", summary__" + summary + ", ssnum__" + ssnum
				+ ", category__" + category + ", issued__" + issued
				+ ", pageNum__" + pageNum
				+ ", isbn__" + isbn + ", uploadAutor__" + uploadAutor
				+", "+ " bookType__" + bookType
				+ ", dxid__" + dxid + ", publisher__" + publisher  + "]";
	}

	public String toJson(boolean weixin) {
		JSONObject result = new JSONObject();
		try {
			// Prefixing with "" turns a null ssnum into the text "null" instead of dropping the
			// key, as putting a null value would.
			result.put("ssid", "" + this.ssnum);
			result.put("bookName", this.title);
			result.put("bookPath", this.bookPath);
			result.put("pageNumber", this.pageNum);
			result.put("author", this.author);
			result.put("publishDate", this.issued);
			result.put("isbn", this.isbn);
			result.put("needGetDownloadUrl", true);
			result.put("coverUrl",this.bookCover);
			if(weixin){
				// For weixin output a summary longer than 50 characters is cut to its first 47
				// plus "...", so a 60-character summary becomes exactly 50; shorter ones pass
				// unchanged and a null summary is omitted.
				if(this.summary!=null&&this.summary.length()>50){
					result.put("summary", this.summary.substring(0, 47)+"...");
				}else if(this.summary!=null){
					result.put("summary", this.summary);
				}
			}else{
				if(this.summary!=null){
					result.put("summary", this.summary);
				}
			}
		} catch (JSONException e) {
			// On a JSONException the keys already put are kept and the partial object's text is
			// still returned.
			e.printStackTrace();
		}
		return result.toString();
	}
	
	public static BookInfo getObjectByJson(String jsonStr ) {
		if (null == jsonStr) {
			return null;
		}
		try {
			// Text that is not a valid JSON object throws here; the catch below turns that into a
			// null return.
			JSONObject jsonObject = new JSONObject(jsonStr);
			BookInfo bookInfo = new BookInfo();
			// optString yields an empty string and optInt yields 0 for missing keys, so absent
			// fields arrive as "" or 0 rather than null.
			bookInfo.setTitle(jsonObject.optString("bookName"));
			bookInfo.setAuthor(jsonObject.optString("author"));
			bookInfo.setPageNum(jsonObject.optInt("pageNumber"));
			bookInfo.setBookPath(jsonObject.optString("bookPath"));
			bookInfo.setIsbn(jsonObject.optString("isbn"));
			bookInfo.setIssued(jsonObject.optString("publishDate"));
			bookInfo.setBookCover(jsonObject.optString("coverUrl"));
			bookInfo.setSummary(jsonObject.optString("summary"));
			return bookInfo;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
