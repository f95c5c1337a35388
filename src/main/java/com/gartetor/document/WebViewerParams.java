/*
 * Carries the settings for showing a web page or web content between Android components as a
 * Parcelable. The settings cover title, URL, image URL, text, HTML, load mode, button-visibility
 * flags and actions. The Parcel constructor reads the fields in exactly the order writeToParcel
 * writes them, and CREATOR rebuilds instances through that constructor. The getters and setters
 * only read and write the fields, with no checks.
 */
package com.gartetor.document;

import android.os.Parcel;
import android.os.Parcelable;

public class WebViewerParams implements Parcelable{

    /**
     * These LOAD_TYPE values are meant for loadType, but nothing in the class checks that loadType
     * holds one of them.
     */
    public static final int LOAD_TYPE_SELF = 0;            // 在自身界面加载
    public static final int LOAD_TYPE_NEW_PAGE = 1;        // 在webview界面加载
    public static final int LOAD_TYPE_BROWSER = 2;         // 在浏览器打开链接

    /**
     * Most String fields start as empty strings, while from, action, homeAction and
     * homeBroadcastAction start as null. Parcel writeString and readString carry null through as
     * null.
     */
    private String title = "";
    private String url = "";
    private String imgUrl = "";
    private String content = "";
    private String html = "";
    private String from;

    private int loadType;
    private int checkLogin;
    private int useClientTool;
    private int showWebHomeBtn;                 // 显示web的home键
    /**
     * Goes through the parcel as a single byte, 1 for true and 0 for false, and any nonzero byte
     * reads back as true.
     */
    private boolean scalability;                 // 是否可以缩放
    private String action;
    private int favoritesType;

    private int showBackBtnOnFrontPage;         // 首页后显示返回键
    private int showWebHomeBtnOnFrontPage;      // 首页后显示返回web首页图标
    private String homeAction;                  // 返回首页执行的action
    private String homeBroadcastAction;

    /**
     * The flags do not share one meaning for 0. A fresh instance has every int at 0, which means
     * the back button and the web home button are shown on the front page. It also means the web
     * home button itself is not shown and the client tool is not used.
     */
    public static final int STATE_SHOW_BACK_BTN_ON_FRONT_PAGE = 0;
    public static final int STATE_UNSHOW_BACK_BTN_ON_FRONT_PAGE = 1;

    public static final int STATE_SHOW_WEB_HOME_BTN_ON_FRONT_PAGE = 0;
    public static final int STATE_UNSHOW_WEB_HOME_BTN_ON_FRONT_PAGE = 1;

    public static final int STATE_UNUSE_CLIENT_TOOL = 0;
    public static final int STATE_USE_CLIENT_TOOL = 1;

    public static final int STATE_UNSHOW_WEB_HOME_BTN = 0;
    public static final int STATE_SHOW_WEB_HOME_BTN = 1;

    public WebViewerParams() {

    }

    /**
     * The reads must follow the write sequence in writeToParcel exactly, including html coming
     * after checkLogin rather than with the other strings. Adding or reordering a field on only
     * one side shifts every later read.
     */
    public WebViewerParams(Parcel source) {
        this.title = source.readString();
        this.url = source.readString();
        this.imgUrl = source.readString();
        this.content = source.readString();
        this.loadType = source.readInt();
        this.checkLogin = source.readInt();
        this.html = source.readString();
        this.useClientTool = source.readInt();
        this.showWebHomeBtn = source.readInt();
        this.scalability = source.readByte() != 0;
        this.action = source.readString();
        this.favoritesType = source.readInt();
        this.showBackBtnOnFrontPage = source.readInt();
        this.showWebHomeBtnOnFrontPage = source.readInt();
        this.homeAction = source.readString();
        this.homeBroadcastAction = source.readString();
        this.from = source.readString();
    }

    /**
     * Android finds this static field by name when it unparcels the type. newArray gives correctly
     * typed arrays for parcelled arrays of this class.
     */
    public static final Creator<WebViewerParams> CREATOR = new Parcelable.Creator<WebViewerParams>() {
        @Override
        public WebViewerParams[] newArray(int size) {
            return new WebViewerParams[size];
        }

        @Override
        public WebViewerParams createFromParcel(Parcel source) {
            return new WebViewerParams(source);
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(imgUrl);
        dest.writeString(content);
        dest.writeInt(loadType);
        dest.writeInt(checkLogin);
        dest.writeString(html);
        dest.writeInt(useClientTool);
        dest.writeInt(showWebHomeBtn);
        dest.writeByte((byte) (scalability ? 1 : 0));
        dest.writeString(action);
        dest.writeInt(favoritesType);
        dest.writeInt(showBackBtnOnFrontPage);
        dest.writeInt(showWebHomeBtnOnFrontPage);
        dest.writeString(homeAction);
        dest.writeString(homeBroadcastAction);
        dest.writeString(from);
    }

    @Override
    public int describeContents() {
        return 0;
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

    public int getLoadType() {
        return loadType;
    }

    public void setLoadType(int loadType) {
        this.loadType = loadType;
    }

    public int getCheckLogin() {
        return checkLogin;
    }

    public void setCheckLogin(int checkLogin) {
        this.checkLogin = checkLogin;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public int getUseClientTool() {
        return useClientTool;
    }

    public void setUseClientTool(int useClientTool) {
        this.useClientTool = useClientTool;
    }

    public int getShowWebHomeBtn() {
        return showWebHomeBtn;
    }

    public void setShowWebHomeBtn(int showWebHomeBtn) {
        this.showWebHomeBtn = showWebHomeBtn;
    }

    public boolean isScalability() {
        return scalability;
    }

    public void setScalability(boolean scalability) {
        this.scalability = scalability;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getFavoritesType() {
        return favoritesType;
    }

    public void setFavoritesType(int favoritesType) {
        this.favoritesType = favoritesType;
    }

    public int getShowBackBtnOnFrontPage() {
        return showBackBtnOnFrontPage;
    }

    public void setShowBackBtnOnFrontPage(int showBackBtnOnFrontPage) {
        this.showBackBtnOnFrontPage = showBackBtnOnFrontPage;
    }

    public int getShowWebHomeBtnOnFrontPage() {
        return showWebHomeBtnOnFrontPage;
    }

    public void setShowWebHomeBtnOnFrontPage(int showWebHomeBtnOnFrontPage) {
        this.showWebHomeBtnOnFrontPage = showWebHomeBtnOnFrontPage;
    }

    public String getHomeAction() {
        return homeAction;
    }

    public void setHomeAction(String homeAction) {
        this.homeAction = homeAction;
    }

    public String getHomeBroadcastAction() {
        return homeBroadcastAction;
    }

    public void setHomeBroadcastAction(String homeBroadcastAction) {
        this.homeBroadcastAction = homeBroadcastAction;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

}
