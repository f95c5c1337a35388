/*
 * Holds one library item's metadata and reading state as a serializable bean with mostly public
 * fields. It maps the integer bookType onto the parallel exts and mimeType tables, whose indices
 * equal the Book_Type_* constants and VIDEO_TYPE_MP4. The static lookups getBookType and
 * getExpandedNameIdx go from extension to index. getBookExt, getMimeType and getBookTypeName go
 * back from index and fall back to a default when it is out of range. The is* predicates classify
 * the item by ranges of bookType, equals and hashCode rest on ssid, and toNameValuePairs flattens
 * a subset of fields into form parameters.
 */
package com.elnoren.other.document;

import com.gartetor.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The bean for book infos
 */
public class Book implements Serializable {
    private static final long serialVersionUID = -4819480154392137451L;

    /**
     * Values for book_source; new instances start as Book_Source_Import.
     */
    public static final int Book_Source_Import = 0;
    public static final int Book_Source_Opds = 1;
    public static final int Book_Source_Elnoren = 2;
    public static final int Book_Source_Gede = 3;
    public static final int Book_Source_Webapp = 4;

    // 文件/图书来源
    public static final int FROM_TYPE_SHELF = 0; // 来自书架
    public static final int FROM_TYPE_ONLINE = 1; // 来自网络
    public static final int FROM_TYPE_LOCAL = 2; // 来自本地
    public static final int FROM_TYPE_PIC = 3; // 来自拍照

    /**
     * Each Book_Type_* value is an index into exts and mimeType, so both arrays must keep this
     * order. isBook relies on 0..5 being book formats and isDocument on 6..14 being office-style
     * documents.
     */
    public static final int Book_Type_Pdz = 0;
    public static final int Book_Type_Epub = 1;
    public static final int Book_Type_Pdf = 2;
    public static final int Book_Type_Pdg = 3;
    public static final int Book_Type_Txt = 4;
    public static final int Book_Type_Pdzx = 5;
    /**
     * Doc File Type
     */
    public static final int Book_Type_Doc = 6;
    public static final int Book_Type_Xls = 7;
    public static final int Book_Type_Ppt = 8;
    public static final int Book_Type_Docx = 9;
    public static final int Book_Type_Xlsx = 10;
    public static final int Book_Type_Pptx = 11;
    public static final int Book_Type_Doc_Pdf = 12;
    public static final int Book_Type_Doc_Txt = 13;
    public static final int Book_Type_Wps = 14;

    /**
     * Continues the Book_Type_* index sequence, so it selects the last entry of exts and mimeType.
     */
    public static final int VIDEO_TYPE_MP4 = 15;

    /**
     * Values stored in completed.
     */
    public static final int BOOK_AUTO_STOPPED = 0;
    public static final int BOOK_FINISHED = 1;
    public static final int BOOK_USER_PAUSED = 2;

    /**
     * Entries 12 and 13 repeat .pdf and .txt, so lookups that take the first match return 2 and 4
     * and never reach Book_Type_Doc_Pdf or Book_Type_Doc_Txt.
     */
    public static final String exts[] = {".pdz", ".epub", ".pdf", ".pdg"
            , ".txt", ".pdzx", ".doc", ".xls", ".ppt", ".docx", ".xlsx", ".pptx", ".pdf"
            , ".txt", ".wps", ".mp4"};

    /**
     * Parallel to exts: the same index gives the MIME type that getMimeType returns.
     */
    public static final String mimeType[] = {"application/pdz",
            "text/*",
            "application/pdf",
            "application/pdg",
            "text/plain",
            "application/pdzx",
            "application/msword",
            "application/vnd.ms-excel",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "application/pdf",
            "text/plain",
            "application/vnd.ms-works",
            "video/mp4"
    };

    public String title; // 图书或者PDF教材的名称
    public String author; // 图书或者PDF教材的作者
    public String subject; // 简介
    public String publisher;

    public String publishdate;

    public String description;

    public String language;

    public byte coverData[];
    // 封面
    public String cover;

    /**
     * ssid是图书的唯一标识, used by equals and hashCode
     */
    public String ssid;
    // 分类
    public String classify;
    // 排序
    public int orderBy;
    // 新排序
    public int newOrderBy = -1;

    public String bookPath;
    public String bookProtocol;

    public String bookProtocol2;
    public int startPage;
    /**
     * -1 means no type is set; getBookExt then falls back to .pdz and every is* predicate returns
     * false.
     */
    public int bookType = -1;
    // 总共多少页
    public int pageNum;
    // 当前读到多少页
    public int currentPage;

    // 书籍添加时间
    public long insertTime;

    public long updateTime;

    private String uuid;

    // 0: auto stopped
    // 1: finished
    // 2: user paused
    public int completed;

    public int pageType;
    // 总页数
    public int pageNo;
    public int fromType;

    // 扩展信息
    public String extInfo;

    // one of Book_Source_*
    public int book_source = Book_Source_Import;

    /**
     * mark if it is checked
     */
    private boolean checked = false;
    public String certUrl;
    public String courseId;
    public String studentId;

    public int userType = 0;

    public int totals = 0;

    public int resourcetype = 0;
    // pdz url
    public String pdzUrl;

    public Book() {

    }

    public Book(String ssid) {

        this.ssid = ssid;
    }

    public Book(String ssid, String title) {

        this.ssid = ssid;
        this.title = title;
    }

    @Override
    public String toString() {
        // Lists coverData byte by byte through Arrays.toString, so the text grows with the cover
        // size; courseId, studentId, totals, resourcetype and pdzUrl are left out.
        return "Book [title=" + title + ", author=" + author + ", subject=" + subject + ", publisher=" + publisher
                + ", publishdate=" + publishdate + ", description=" + description + ", language=" + language
                + ", coverData=" + Arrays.toString(coverData) + ", cover=" + cover + ", ssid=" + ssid + ", classify="
                + classify + ", orderBy=" + orderBy + ", newOrderBy=" + newOrderBy + ", bookPath=" + bookPath
                + ", bookProtocol=" + bookProtocol + ", bookProtocol2=" + bookProtocol2 + ", startPage=" + startPage
                + ", bookType=" + bookType + ", pageNum=" + pageNum + ", currentPage=" + currentPage + ", insertTime="
                + insertTime + ", updateTime=" + updateTime + ", uuid=" + uuid + ", completed=" + completed
                + ", pageType=" + pageType + ", pageNo=" + pageNo + ", fromType=" + fromType + ", extInfo=" + extInfo
                + ", book_source=" + book_source + ", checked=" + checked + ", certUrl=" + certUrl + ", userType="
                + userType + "]";
    }

    /**
     * Builds the parameters in a fixed order, sending subject as introduce and pageNo as
     * totalPage. ssid is concatenated with an empty string, so a null ssid is sent as the text
     * null, while the other string fields are passed as they are, null included.
     */
    public List<NameValuePair> toNameValuePairs() {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("ssid", "" + ssid));
        nameValuePairs.add(new BasicNameValuePair("title", title));
        nameValuePairs.add(new BasicNameValuePair("author", author));
        nameValuePairs.add(new BasicNameValuePair("introduce", subject));
        nameValuePairs.add(new BasicNameValuePair("publisher", publisher));
        nameValuePairs.add(new BasicNameValuePair("publishdate", publishdate));
        nameValuePairs.add(new BasicNameValuePair("bookSource", "" + book_source));
        nameValuePairs.add(new BasicNameValuePair("cover", cover));
        nameValuePairs.add(new BasicNameValuePair("totalPage", "" + pageNo));
        return nameValuePairs;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        // Turns null into an empty string and trims whitespace; assigning the public field
        // directly skips this.
        this.cover = cover == null ? "" : cover.trim();
    }

    public int getStartPage() {
        return startPage;
    }

    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    public int getBookType() {
        return bookType;
    }

    /**
     * Exact, case-sensitive match that returns the first index, so ".pdf" gives 2 and ".PDF" gives
     * -1, and null also yields -1; getExpandedNameIdx is the case-insensitive counterpart.
     */
    public static int getBookType(String ext) {
        if (ext != null) {
            for (int i = 0; i < Book.exts.length; i++) {
                if (ext.equals(Book.exts[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Out-of-range types, the unset -1 included, yield exts[0], so an unknown type looks like pdz:
     * 9 gives .docx, 16 gives .pdz.
     */
    public static String getBookExt(int bookType) {
        String ext = Book.exts[0];

        if (bookType >= 0 && bookType < Book.exts.length) {
            ext = Book.exts[bookType];
        }
        return ext;
    }

    /**
     * Same lookup as getBookExt(int), applied to this book's bookType.
     */
    public String getBookExt() {
        String ext = Book.exts[0];

        if (bookType >= 0 && bookType < Book.exts.length) {
            ext = Book.exts[bookType];
        }
        return ext;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    /**
     * Cuts the title at the last occurrence of the type's extension, wherever it sits: bookType 2
     * with title "Notes.pdf" gives "Notes". A title without the extension comes back unchanged,
     * and since getBookExt never returns an empty string the emptiness check always passes.
     */
    public String getTitleWithoutExt() {
        String ext = getBookExt();
        if (!StringUtil.isEmpty(ext)) {
            int index = title.lastIndexOf(ext);
            if (index > -1) {
                return title.substring(0, index);
            }
        }
        return title;
    }
    
    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insert_time) {
        this.insertTime = insert_time;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getPublishdate() {
        return publishdate;
    }

    public void setPublishdate(String publishdate) {
        this.publishdate = publishdate;
    }

    public void setBookProtocol(String bookProtocol) {
        // Same null-to-empty and trim handling as setCover.
        this.bookProtocol = bookProtocol == null ? "" : bookProtocol.trim();
    }

    public String getBookProtocol() {
        return bookProtocol;
    }

    public String getBookProtocol2() {
        return bookProtocol2;
    }

    public void setBookProtocol2(String bookProtocol2) {
        // Same null-to-empty and trim handling as setBookProtocol.
        this.bookProtocol2 = bookProtocol2 == null ? "" : bookProtocol2.trim();
    }

    public int getCompleted() {
        return completed;
    }

    public void setCompleted(int completed) {
        this.completed = completed;
    }

    public String getClassify() {
        return classify;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public String getBookPath() {
        return bookPath;
    }

    public void setBookPath(String bookPath) {
        this.bookPath = bookPath;
    }

    @Override
    public int hashCode() {
        // Depends only on ssid, so books with equal ssid share a hash; a null ssid hashes to the
        // constant alone.
        return (ssid == null ? 0 : ssid.hashCode()) ^ 0x7A28FE;
    }

    @Override
    public boolean equals(Object o) {
        // Two books are equal when this one has a non-null ssid equal to the other's. Otherwise it
        // falls back to Object identity, so a book without ssid equals only itself.
        if (null != o && o instanceof Book) {
            final Book b = (Book) o;
             if (null != ssid && ssid.equals(b.ssid)) {
                return true;
            }
        }
        return super.equals(o);
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getDescription() {
        return description;
    }

    public String getLanguage() {
        return language;
    }

    public byte[] getCoverData() {
        return coverData;
    }

    public int getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(int orderBy) {
        this.orderBy = orderBy;
    }

    public int getNewOrderBy() {
        return newOrderBy;
    }

    public void setNewOrderBy(int orderBy) {
        this.newOrderBy = orderBy;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * True when the trimmed URL starts with http in any letter case, which also accepts https.
     * Null or blank is rejected first, so the second trim never runs on null.
     */
    public boolean hasCertUrl() {
        return !(certUrl == null || certUrl.trim().equals(""))
                && certUrl.trim().toLowerCase(Locale.getDefault()).startsWith("http");
    }

    public String getCertUrl() {
        return certUrl;
    }

    public void setCertUrl(String url) {
        this.certUrl = url;
    }

    public void setUserType(int type) {
        userType = type;
    }

    public int getUserType() {
        return userType;
    }

    public String getMimeType(int bookType) {
        return bookType >= 0 && bookType < mimeType.length
                ? mimeType[bookType]
                : "*/*";
    }

    /**
     * True for bookType 0 through 5, pdz to pdzx.
     */
    public boolean isBook() {
        boolean type = false;
        int bkType = getBookType();
        if (bkType >= Book_Type_Pdz && bkType <= Book_Type_Pdzx) {
            type = true;
        }
        return type;
    }

    /**
     * True for bookType 6 through 14, so Doc_Pdf and Doc_Txt count as documents while plain Pdf
     * and Txt do not.
     */
    public boolean isDocument() {
        boolean type = false;
        int bkType = getBookType();
        if (bkType >= Book_Type_Doc && bkType <= Book_Type_Wps) {
            type = true;
        }
        return type;
    }

    public boolean isVideoMp4(){
        boolean type = false;
        if(getBookType() == VIDEO_TYPE_MP4){
            type = true;
        }
        return type;
    }
    /**
     * mp4 is the only video type, so this delegates.
     */
    public boolean isVideo(){
        return isVideoMp4();
    }

    public boolean isEpub() {
        boolean type = false;
        if (getBookType() == Book_Type_Epub) {
            type = true;
        }
        return type;
    }

    public boolean isWps() {
        boolean type = false;
        if (getBookType() == Book_Type_Wps) {
            type = true;
        }

        return type;
    }

    public boolean isMsWord() {
        boolean type = false;
        int bkType = getBookType();
        if(bkType == Book_Type_Doc || bkType == Book_Type_Docx){
            type = true;
        }
        return type;
    }

    public boolean isMsPpt() {
        boolean type = false;
        int bkType = getBookType();
        if(bkType == Book_Type_Ppt || bkType == Book_Type_Pptx){
            type = true;
        }
        return type;
    }

    public boolean isMsExcel() {
        boolean type = false;
        int bkType = getBookType();
        if(bkType == Book_Type_Xls || bkType == Book_Type_Xlsx){
            type = true;
        }
        return type;
    }

    /**
     * Covers both the legacy and the Open XML variants of Word, Excel and PowerPoint; Wps is not
     * included.
     */
    public boolean isMsOffice() {
        return isMsWord() || isMsExcel() || isMsPpt();
    }

    /**
     * @param name -- e.g. ".pdz"
     * @return index in {@code exts}
     */
    public static int getExpandedNameIdx(String name) {
        // ".EPUB" gives 1; a null name matches no entry and yields -1.
        int idx = -1;
        for (int i = 0; i < exts.length; i++) {
            final String n = exts[i];
            if (n.equalsIgnoreCase(name)) {
                idx = i;
                break;
            }
        }
        return idx;
    }

    public String getBookTypeName() {
        return this.bookType >= 0 && this.bookType < Book.exts.length
                ? Book.exts[this.bookType].substring(1)
                : "*/*";
    }

    /**
     * Names picked by resourcetype minus one in getResourceTypeName.
     */
    private final static String resName[] = {"\u9365\u53e5\u529f", "\u7481\u70d8\u6783", "\u93c2\u56e8\u3002",
            "\u7459\u55db\ue576"};

    /*
     * resourcetype is 1-based; out-of-range values fall back to the first name
     * */
    public String getResourceTypeName() {
        // resourcetype 3 picks resName[2]; 0, negatives and 5 or more all give resName[0].
        String rtVal = resName[0];
        if (resourcetype > 0 && resourcetype <= resName.length) {
            rtVal = resName[resourcetype - 1];
        }
        return rtVal;
    }

    public int getResourcetype() {
        return resourcetype;
    }

    public void setResourcetype(int rt) {
        resourcetype = rt;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getPdzUrl() {
        return pdzUrl;
    }

    public void setPdzUrl(String pdzUrl) {
        this.pdzUrl = pdzUrl;
    }
}
