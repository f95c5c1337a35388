/*
 * Shows one RSS article in a WebView. newInstance packs a tab uuid, a list position and an
 * optional RssChannelItemInfo into the arguments. onActivityCreated reads them, opens the
 * favorite, site and user-setting DAOs, works out the font size, configures the views and starts
 * RSSDetailInfoLoadTask with this fragment as its listener. onPreExecute shows a placeholder page
 * and onPostExecute builds the final HTML from a title bar, CSS, two script blocks and the cleaned
 * article. The page calls back into Java through the js2java bridge for image taps and source
 * links, and Java pushes font changes back by calling the page's setFont function.
 */
package com.gartetor.ui.rss;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.gartetor.util.StringUtil;
import com.elnoren.share.ShareListener;
import com.elnoren.share.SharePopupWindow;
import com.elnoren.share.document.ShareBean;
import com.gartetor.dao.RssSharedData;
import com.gartetor.dao.SqliteFavoriteDao;
import com.gartetor.dao.SqliteSiteDao;
import com.gartetor.dao.SqliteUserSettingDao;
import com.gartetor.document.RssChannelItemInfo;
import com.gartetor.document.RssNewsDetailInfo;
import com.gartetor.document.UserSettingInfo;
import com.gartetor.imagecache.ImageCache;
import com.gartetor.imagecache.WebImgDownlaodTask;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.logic.AddFavoriteTask;
import com.gartetor.logic.RSSDetailInfoLoadTask;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.util.DisplayUtil;
import com.gartetor.util.L;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ToastManager;
import com.gartetor.weixin.WxClientApi;
import com.superlib.R;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RssArticleFragment extends Fragment implements View.OnLongClickListener, View.OnClickListener, AsyncTaskListener {
    private static final String TAG = RssArticleFragment.class.getSimpleName();

    private static final int THUMB_SIZE = 50;

    private static final int MAX_FONT_SIZE = 14;
    private static final int MIN_FONT_SIZE = 8;
    private int fontLevelChange = 2;

    private static String UUID_KEY = "curUUID";
    private static String POSITION_KEY = "position";
    private static String ITEM_INFO_KEY = "rssChannelItemInfo";

    /**
     * Handles image taps forwarded from the page. It opens the image viewer with every image path
     * of this article plus the index of the tapped one, which is a numeric string generated in
     * removeDataStyleAndAddImageOnClickEvent. The result is requested on the activity with request
     * code 200.
     */
    private RssImgOnClickListener mRssImgOnClickListener = new RssImgOnClickListener() {

        @Override
        public void onClick(final String itemPosition, final String imagePosition) {
            Intent intent = new Intent(getActivity(), RssChannelContentImageActivity.class);
            intent.putExtra("imageuris", getAllImageUriByPosition());
            intent.putExtra("imageposition", Integer.valueOf(imagePosition));
            getActivity().startActivityForResult(intent, 200);
            getActivity().overridePendingTransition(R.anim.alpha_in, R.anim.hold);
        }
    };

    /**
     * itemInfo may be null. In that case loadRSSArticle builds a stub item whose id is the tabUuid
     * argument.
     */
    static RssArticleFragment newInstance(String tabUuid, int position, RssChannelItemInfo itemInfo) {
        RssArticleFragment instance = new RssArticleFragment();
        Bundle args = new Bundle();
        args.putString(UUID_KEY, tabUuid);
        args.putInt(POSITION_KEY, position);
        args.putParcelable(ITEM_INFO_KEY, itemInfo);
        instance.setArguments(args);
        return instance;
    }

    private WebView wvRssContent;
    private View pbWait;

    private ImageView btnReadText;
    private ImageView btnCollect;
    private ImageView btnShare;

    private WxClientApi mClieWxClientApi;// 微信api

    private RssNewsDetailInfo newsDetailInfo;

    private SqliteSiteDao siteDao;
    private SqliteFavoriteDao favoriteDao;

    private UserSettingInfo userSettingInfo;
    private SqliteUserSettingDao userSettingDao;

    private int curFontLevel = 1;// 配置项中保存的级别
    private int curFontSize; // 当前字体尺寸

    private SharePopupWindow sharePopup;

    private int position;

    private RssChannelItemInfo itemInfo;

    ImageCache imageCache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the fragment's container does not supply layout params.
        View view = inflater.inflate(R.layout.rss_channel_content_scrollview, null);
        wvRssContent = (WebView) view.findViewById(R.id.rss_read_txt);
        pbWait = view.findViewById(R.id.pbRssReadWait);

        View bottomBar = view.findViewById(R.id.bottom_bar);
        btnReadText = (ImageView) bottomBar.findViewById(R.id.rss_read_text);
        btnCollect = (ImageView) bottomBar.findViewById(R.id.rss_read_collect);
        btnShare = (ImageView) bottomBar.findViewById(R.id.rss_read_share);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The API is obtained and registered here so that share2WeiXin can call sendAppData when
        // the share popup is used.
        mClieWxClientApi = WxClientApi.getInstance(activity);
        mClieWxClientApi.registerApp();
        imageCache = ImageCache.getInstance();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        position = getArguments().getInt(POSITION_KEY);
        favoriteDao = SqliteFavoriteDao.getInstance(getActivity().getApplicationContext(), 
                SaveLoginInfo.getUsername(getActivity()));
        String uuid = getArguments().getString(UUID_KEY);
        siteDao = SqliteSiteDao.getInstance(getActivity().getApplicationContext(), uuid);
        itemInfo = getArguments().getParcelable(ITEM_INFO_KEY);
        // Order matters. The font size must be known before loadRSSArticle, because
        // setTextSizeScript bakes curFontSize into the page. The WebView must be configured by
        // initViews before the task's callbacks write content into it.
        initFontSize();
        initViews();
        sharePopup = new SharePopupWindow(getActivity(), shareListener);
        loadRSSArticle();
    }

    /**
     * getLocalUserSettingInfo also lazily creates userSettingDao, which is why it runs before any
     * insertOrUpdate call here.
     */
    private void initFontSize() {
        UserSettingInfo localUserSettingInfo = getLocalUserSettingInfo();
        if (localUserSettingInfo == null) {
            localUserSettingInfo = new UserSettingInfo();
            localUserSettingInfo.setRssFontLevel(2);
            localUserSettingInfo.setUsername(SaveLoginInfo.getUsername(getActivity()));
            userSettingDao.insertOrUpdate(localUserSettingInfo);
            curFontLevel = 1;
        } else {
            curFontLevel = localUserSettingInfo.getRssFontLevel();
        }
        userSettingInfo = localUserSettingInfo;
        calcFontSize();
    }

    /**
     * If the DAO holds no row for the logged-in user, this returns an unsaved default with font
     * level 2 for that username rather than null.
     */
    protected UserSettingInfo getLocalUserSettingInfo() {
        if (userSettingDao == null) {
            userSettingDao = SqliteUserSettingDao.getInstance(getActivity().getApplicationContext());
        }
        UserSettingInfo localUserSettingInfo = userSettingDao.get(SaveLoginInfo.getUsername(getActivity()));
        if (localUserSettingInfo == null) {
            localUserSettingInfo = new UserSettingInfo();
            localUserSettingInfo.setRssFontLevel(2);
            localUserSettingInfo.setUsername(SaveLoginInfo.getUsername(getActivity()));
        }
        return localUserSettingInfo;
    }

    /**
     * Maps a level to sp size as level * 2 + 8. Level 0 gives 8, level 1 gives 10, level 2 gives
     * 12 and level 3 gives 14, which is MAX_FONT_SIZE.
     */
    private void calcFontSize() {
        curFontSize = curFontLevel * fontLevelChange + MIN_FONT_SIZE;
    }

    private void loadRSSArticle() {
        RssChannelItemInfo loadItemInfo;
        // Without item info from the list, only an id is known, taken from the UUID_KEY argument.
        if (itemInfo == null) {
            String uuid = getArguments().getString(UUID_KEY);
            loadItemInfo = new RssChannelItemInfo();
            loadItemInfo.setId(uuid);
        } else {
            loadItemInfo = itemInfo;
        }
        RSSDetailInfoLoadTask newsDetailTask = new RSSDetailInfoLoadTask(getActivity());
        newsDetailTask.setSiteDao(siteDao);
        newsDetailTask.setFavoriteDao(favoriteDao);
        newsDetailTask.setAsyncTaskListener(this);
        // Results come back through onPreExecute and onPostExecute on this fragment.
        newsDetailTask.execute(loadItemInfo);
    }

    @SuppressLint("JavascriptInterface")
    private void initViews() {
        WebSettings webSettings = wvRssContent.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        // JavaScript must be on for the injected setFont and ResizeImage functions and for the
        // js2java bridge calls in onclick attributes.
        webSettings.setJavaScriptEnabled(true);// 支持js
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);// 允许访问文件
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 支持内容重新布局
        // Exposed to the page as window.js2java. The generated onclick handlers call openImage and
        // openLink on it.
        wvRssContent.addJavascriptInterface(new Js2Java(), "js2java");
        wvRssContent.setWebChromeClient(new WebChromeClient());
        wvRssContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        wvRssContent.setFocusable(true);
        wvRssContent.setOnLongClickListener(this);

        btnReadText.setOnClickListener(this);
        btnCollect.setOnClickListener(this);
        btnShare.setOnClickListener(this);
    }

    /**
     * Consumes the long press after triggering text selection through reflection. SDK 5 and below
     * call emulateShiftHeld(boolean) with false, and SDKs 6 to 12 call the no-argument form. From
     * SDK 13 it returns false so the WebView handles the press itself. A reflection failure is
     * only printed, and the event is still consumed.
     */
    @Override
    public boolean onLongClick(View v) {
        // Older WebViews need emulateShiftHeld to start text selection
        try {
            if (android.os.Build.VERSION.SDK_INT <= 5) {
                Method method = WebView.class.getMethod("emulateShiftHeld", new Class[] { boolean.class });
                method.invoke(v, false);
            } else {
                if (android.os.Build.VERSION.SDK_INT >= 13) {
                    return false;
                }
                Method m = WebView.class.getMethod("emulateShiftHeld");
                m.invoke(v);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
    
    /**
     * Re-reads the stored font level and pushes it into the current page. It does nothing when the
     * fragment is detached or its WebView does not exist yet.
     */
    public void resetFontSize() {
        if (getActivity() != null) {
            if (wvRssContent != null) {
                initFontSize();
                updateFontSize();
            }
        }
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rss_read_text) {
            // Cycles the size, taking level 1 to 2 to 3 and back to 1, which is 10sp to 12sp to
            // 14sp to 10sp. At 14sp the test fails, so the level resets to 1 instead of going
            // beyond the maximum.
            if (curFontSize < MAX_FONT_SIZE) {
                curFontLevel++;
            } else {
                curFontLevel = 1;
            }
            calcFontSize();
            updateUserSettingDao();
            updateFontSize();

        } else if (id == R.id.rss_read_collect) {
            // Ignored until the detail has loaded, because the favorite state lives on
            // newsDetailInfo.
            if (newsDetailInfo != null) {
                if (newsDetailInfo.isFavorite()) {
                    deleteFromFavorite();
                } else {
                    addToFavorite();
                }
            }
            
        } else if (id == R.id.rss_read_share) {
            // Sharing is offered only for items whose resource type is 13.
            if (itemInfo != null && itemInfo.getResourceType() == 13) {
                sharePopup.show();
            }
        }
    }

    /**
     * Bridge object whose annotated methods the page invokes by name. The method names must match
     * the strings built in removeDataStyleAndAddImageOnClickEvent and addTitleBar.
     */
    private class Js2Java {
        @JavascriptInterface
        public void openImage(String itemPosition, String imagePosition) {
            if (mRssImgOnClickListener != null) {
                mRssImgOnClickListener.onClick(itemPosition, imagePosition);
            }
        }

        @JavascriptInterface
        public void openLink(String url) {
            if (StringUtil.isEmpty(url)) {
                ToastManager.showTextToast(getActivity(), "原文链接为空，打开失败。");
            } else {
                if (!(url.startsWith("https://") || url.startsWith("http://"))) {
                    url = "http://" + url;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                L.i(TAG, "@JavascriptInterface openLink" + url);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        }
    }

    /**
     * Relies on the loaded page defining setFont, which getHtmlContent includes through
     * setTextSizeScript. Before any page is loaded the call has no function to reach.
     */
    private void updateFontSize() {
        int pxCurFontSize = DisplayUtil.sp2px(getActivity(), curFontSize);
        wvRssContent.loadUrl("javascript:setFont('" + pxCurFontSize + "px')");
    }

    /**
     * Writes to the database only when the level actually changed.
     */
    private void updateUserSettingDao() {
        if (userSettingInfo.getRssFontLevel() != curFontLevel) {
            userSettingInfo.setRssFontLevel(curFontLevel);
            userSettingDao.insertOrUpdate(userSettingInfo);
        }
    }

    /**
     * Changes the icon at once and restores it if the task reports failure. On success it records
     * the current time as the favorite version and updates the model flag. The task is built with
     * false here and with true in addToFavorite.
     */
    private void deleteFromFavorite() {
        btnCollect.setImageResource(R.drawable.rss_uncollected);
        AddFavoriteTask task = new AddFavoriteTask(favoriteDao, false);
        task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
            @Override
            public void onPostExecute(Object obj) {
                boolean success = (Boolean) obj;
                if (success) {
                    RssSharedData.saveFavoriteVersion(btnCollect.getContext(),
                            System.currentTimeMillis());
                    saveFavoriteViewState(false);
                } else {
                    btnCollect.setImageResource(R.drawable.rss_collected);
                }
            }
        });
        task.execute(newsDetailInfo);
    }

    /**
     * Mirrors deleteFromFavorite. It shows the collected icon first and reverts to uncollected if
     * the task result is false.
     */
    private void addToFavorite() {
        btnCollect.setImageResource(R.drawable.rss_collected);
        AddFavoriteTask task = new AddFavoriteTask(favoriteDao, true);
        task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
            @Override
            public void onPostExecute(Object obj) {
                boolean success = (Boolean) obj;
                if (success) {
                    RssSharedData.saveFavoriteVersion(btnCollect.getContext(),
                            System.currentTimeMillis());
                    saveFavoriteViewState(true);
                } else {
                    btnCollect.setImageResource(R.drawable.rss_uncollected);
                }
            }
        });
        task.execute(newsDetailInfo);
    }

    /**
     * The model flag is updated even when the fragment has been detached. Only the toast needs an
     * attached activity.
     */
    private void saveFavoriteViewState(boolean favorite) {
        if (newsDetailInfo != null) {
            newsDetailInfo.setFavorite(favorite);
            if (getActivity() == null) {
                return;
            }
            if (favorite) {
                ToastManager.showTextToast(getActivity(),
                        getActivity().getString(R.string.message_add_to_favorite));
            } else {
                ToastManager.showTextToast(getActivity(),
                        getActivity().getString(R.string.message_remove_from_favorite));
            }
        }
    }

    private void loadWVRssContent(WebView view, String titleContent, String content) {
        Context context = view.getContext();
        String newContent = getHtmlContent(context, titleContent, content);
        view.loadDataWithBaseURL("file://" + Environment.getExternalStorageDirectory().getAbsolutePath(),
                newContent, "text/html", "utf-8", null);
    }

    /**
     * Order: onload handlers are inserted into img tags first, and the tag cleanup and click
     * wrapping run afterwards on that result.
     */
    private String initArticle() {
        String dataForView = addImgScript2Data(newsDetailInfo.getArticle());
        dataForView = removeDataStyleAndAddImageOnClickEvent(dataForView, position);
        return dataForView;
    }

    private String removeDataStyleAndAddImageOnClickEvent(String data, int position) {
        // Drops every tag whose name does not start with br, p, img or a, and also drops &nbsp;.
        // For example "<div><p>Hi&nbsp;</p></div>" becomes "<p>Hi</p>". The lookahead tests only
        // the name prefix, so a tag like <pre> also stays.
        Pattern p = Pattern.compile("</?(?!br|/?p|img|a)[^>]*>|&nbsp;");
        Matcher m = p.matcher(data);
        data = m.replaceAll("");
        String kept;
        // Removes event-handler attributes such as onload= or onclick= inside tags. It repeats
        // until a pass changes nothing, because one pass can leave further handlers in the same
        // tag.
        do {
            kept = data;
            data = data.replaceAll("(<[^>]*?)\\s+on\\w+\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]*)", "$1");
        } while (!data.equals(kept));
        // Only self-closing img tags ending in "/>" are matched. getAllImageUriByPosition uses the
        // same pattern, so index i here refers to entry i of the array it returns.
        p = Pattern.compile("<img[^>]*/>");
        m = p.matcher(data);
        int i = 0;
        // The matcher still scans the string as it was before the loop, so the replacements made
        // in data do not shift the matches.
        while (m.find()) {
            String oldImg = m.group();
            // Builds the two quoted bridge arguments. Position 3 with the first image gives '3',
            // '0'.
            String var = "'" + position + "', '" + i++ + "'";
            String newImg = "<a onclick=\"window.js2java.openImage("
                    + var + "); \">" + setIfImgSrcUseUrlOrLocalPath(oldImg)
                    + "</a>";
            data = data.replace(oldImg, newImg);
        }
        return data;
    }

    private String setIfImgSrcUseUrlOrLocalPath(String oldImg) {
        String newImg = oldImg;
        int start = oldImg.indexOf("src=\"");
        if (start > 0) {
            int begin = start + 5;
            int end = oldImg.indexOf("\"", start + 5);
            String imgUrl = oldImg.substring(begin, end);
            String imgLocalUrl = PathUtil.getImageLocalPathFromUrlWithOutChinese(imgUrl);
            if (imgLocalUrl != null) {
                File file = new File(imgLocalUrl);
                if (!file.exists()) {
                    WebImgDownlaodTask loadTask = new WebImgDownlaodTask();
                    loadTask.execute(new String[] { imgUrl, imgLocalUrl });
                } else {
                    newImg = newImg.replace(imgUrl, "file://" + imgLocalUrl);
                }
            }
        }
        return newImg;
    }

    private String addImgScript2Data(String data) {
        // Inserts the onload attribute directly after each "<img", so the tag's existing
        // attributes follow it.
        return data.replace("<img", "<img onload=\"ResizeImage(this);\" ");
    }

    /**
     * The title bar is built only from spans, font tags and a link, so the article body is the
     * first div. That is the div the onload handler in setTextSizeScript sizes, while setFont
     * resizes every div.
     */
    private String getHtmlContent(Context context, String titleHtml, String content) {
        StringBuilder sb = new StringBuilder();
        sb.append("<html><head>");

        sb.append("<style type=\"text/css\">");
        sb.append("p{text-indent:2em;line-height:1.6;word-break:break-all;}");
        sb.append("h4{margin-top:5px;margin-bottom:5px;}");
        sb.append("img{display:block;}");
        sb.append("</style>");

        sb.append(resizeImageScript(context));
        sb.append(setTextSizeScript(context));
        sb.append("</head><body>");
        sb.append(titleHtml);
        sb.append("<div>");
        sb.append(content);
        sb.append("</div>");
        sb.append("</body></html>");
        
        return sb.toString();
    }

    /**
     * Returns null when there is no item. onPostExecute passes either the list item or the loaded
     * detail here, since RssNewsDetailInfo is accepted as an RssChannelItemInfo. Title, date and
     * source are HTML-encoded before insertion.
     */
    private String addTitleBar(RssChannelItemInfo itemInfo) {
        if (itemInfo == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("<span style=\"padding:3 \"><font size=\"5\"><strong>");
        if (itemInfo.getTitle() != null) {
            sb.append(TextUtils.htmlEncode(itemInfo.getTitle()));
        }
        sb.append("</strong></font>");
        sb.append("<br />");
        sb.append("<font size=\"2\" color=\"#666666\">");
        if (itemInfo.getPubDate() != null) {
            sb.append(TextUtils.htmlEncode(itemInfo.getPubDate()));
        }
        if (itemInfo.getSource() != null) {
            sb.append("  " + TextUtils.htmlEncode(itemInfo.getSource()));
        }
        sb.append("</font></span>");
        if (!StringUtil.isEmpty(itemInfo.getSourceUrl())) {
            sb.append("<span style=\"float:right; background-color:"
                    + "#00A0DE" + "; padding:3 \" >");
            // The URL ends up inside a single-quoted JavaScript argument within an HTML attribute.
            // So backslashes and quotes are percent-encoded first, and the whole string is then
            // HTML-encoded for the attribute.
            String link = "<a onclick=\"window.js2java.openLink('" + TextUtils.htmlEncode(itemInfo.getSourceUrl().replace("\\", "%5C").replace("'", "%27"))
                    + "')\"><font size=\"2\" color=\"white\"  >阅读原文</font></a>";
            sb.append(link);
            sb.append("</span>");
        }
        sb.append("<hr>");
        return sb.toString();
    }

    /**
     * Two pieces are produced. setFont(size) applies a CSS size to all divs and is called later by
     * updateFontSize. The onload function sets the first div to the size current when the page was
     * built, for example level 2 gives 12sp converted to px by DisplayUtil.
     */
    private String setTextSizeScript(Context context) {
        StringBuilder sb = new StringBuilder();

        sb.append("<script language=\"javascript\" type=\"text/javascript\">");
        sb.append("function setFont(size) {");
        sb.append("\tvar obj = document.getElementsByTagName('div');");
        sb.append("\tfor( i = 0; i< obj.length; i++ ){");
        sb.append("\t\tobj[i].style.fontSize = size;");
        sb.append("\t}");
        sb.append("}");
        sb.append("window.onload=function setFonts() {");
        sb.append("var obj = document.getElementsByTagName('div');");
        sb.append("obj[0].style.fontSize = '" + DisplayUtil.sp2px(context, curFontSize) + "px';");
        sb.append("}");
        sb.append("</script>");

        return sb.toString();
    }

    /**
     * The widths are fixed when the page is built. On a 360dp screen, maxwidth is 330 and minwidth
     * is 120. An image 600 wide by 400 high is shown at 330 by 220, since 400 * 330 / 600 = 220.
     * An image 100 by 50 is not wider than minwidth, so it is tripled to 300 by 150.
     */
    private String resizeImageScript(Context context) {
        StringBuilder sb = new StringBuilder();

        sb.append("<script language=\"javascript\" type=\"text/javascript\">");
        sb.append("function ResizeImage(myimg) {");
        sb.append("var image = new Image();");
        sb.append("image.src = myimg.src;");
        sb.append("var oldwidth;");
        sb.append("var width=image.width;");
        sb.append("var height=image.height;");
        sb.append("var maxwidth="
                + (DisplayUtil.getScreenWidthInDp(context) - 30)
                + ";");
        sb.append("var minwidth="
                + (DisplayUtil.getScreenWidthInDp(context) / 3)
                + ";");
        sb.append("\tif(width > minwidth){");
        sb.append("\t\toldwidth = width;");
        sb.append("\t\twidth = maxwidth;");
        sb.append("\t\theight = height * maxwidth / oldwidth;");
        sb.append("\t}");
        sb.append("\telse {");
        sb.append("\t\twidth = width * 3;");
        sb.append("\t\theight = height * 3;");
        sb.append("\t}");
        sb.append("myimg.width = width;");
        sb.append("myimg.height = height;");
        sb.append("}");
        sb.append("</script>");

        return sb.toString();
    }

    /**
     * When the list item is known, its title bar is shown with a loading text while the detail
     * loads. The spinner is raised above the WebView.
     */
    public void onPreExecute() {
        if (itemInfo != null) {
            loadWVRssContent(wvRssContent, addTitleBar(itemInfo), "正在载入...");
        }
        pbWait.setVisibility(View.VISIBLE);
        pbWait.bringToFront();
    }

    public void onUpdateProgress(Object obj) {

    }

    public void onPostExecute(Object obj) {
        // A null result or an empty article falls back to the list item's title bar with a failure
        // text. If itemInfo is also null, addTitleBar returns null.
        newsDetailInfo = (RssNewsDetailInfo) obj;
        String titleString;
        String articleString;
        if (newsDetailInfo != null) {
            if (itemInfo != null) {
                // A non-empty author from the list item overrides the loaded one.
                if (!com.gartetor.util.StringUtil.isEmpty(itemInfo.getAuthor())) {
                    newsDetailInfo.setAuthor(itemInfo.getAuthor());
                }
            }
            if (newsDetailInfo.isFavorite()) {
                btnCollect.setImageResource(R.drawable.rss_collected);
            } else {
                btnCollect.setImageResource(R.drawable.rss_uncollected);
            }
            if (!StringUtil.isEmpty(newsDetailInfo.getArticle())) {
                titleString = addTitleBar(newsDetailInfo);
                articleString = initArticle();
            } else {
                titleString = addTitleBar(itemInfo);
                articleString = "内容加载失败";
            }
        } else {
            titleString = addTitleBar(itemInfo);
            articleString = "内容加载失败";
        }
        loadWVRssContent(wvRssContent, titleString, articleString);
        pbWait.setVisibility(View.GONE);
    }

    /**
     * Both values arrive as strings from the page's JavaScript call, as item position and image
     * index.
     */
    public interface RssImgOnClickListener {
        public void onClick(String itemPosition, String imagePosition);
    }

    /**
     * Reads the raw article, not the rewritten one, and maps each src to a local path. An image
     * without a parsable src gets an empty entry, so array positions keep matching the image
     * indices passed to openImage. newsDetailInfo must already be loaded.
     */
    protected String[] getAllImageUriByPosition() {
        ArrayList<String> imageUriList = new ArrayList<String>();
        Pattern p = Pattern.compile("<img[^>]*/>");
        Matcher m = p.matcher(newsDetailInfo.getArticle());
        while (m.find()) {
            String oldImg = m.group();
            int begin = oldImg.indexOf("src=\"") + 5;
            int end = oldImg.indexOf("\"", begin);

            if (end > begin && begin > 0) {
                String imgUrl = oldImg.substring(begin, end);
                imageUriList.add(PathUtil.getImageLocalPathFromUrlWithChinese(imgUrl));
            } else {
                imageUriList.add("");
            }
        }

        String[] imageUriArray = new String[imageUriList.size()];
        for (int i = 0; i < imageUriArray.length; i++) {
            imageUriArray[i] = imageUriList.get(i);
        }

        return imageUriArray;
    }

    /**
     * Yixin always reports false. With appInfo false, share2WeiXin sends nothing and returns
     * false, so only shareByWeixinFriend reaches sendAppData, and it does so with isTimeLine
     * false.
     */
    private ShareListener shareListener = new ShareListener() {

        @Override
        public boolean shareByYixin() {
            return false;
        }

        @Override
        public boolean shareByWeixinFriends() {
            return share2WeiXin(false, true);
        }

        @Override
        public boolean shareByWeixinFriend() {
            return share2WeiXin(true, false);
        }

        @Override
        public ShareBean getShareBean() {
            return getTheShareBean();
        }
    };

    /**
     * Returns true without sharing when there is no item. Otherwise it sends the share bean's url,
     * subject, image and content through WxClientApi only when appInfo is true.
     */
    private boolean share2WeiXin(boolean appInfo, boolean isTimeLine) {
        if (itemInfo == null) {
            return true;
        }
        ShareBean bean = getTheShareBean();
        if (appInfo) {
            mClieWxClientApi.sendAppData(null,
                    bean.getUrl(),
                    bean.getSubject(),
                    bean.getImage(),
                    bean.getContent(),
                    isTimeLine);
            return true;
        }
        return false;
    }

    @SuppressLint("DefaultLocale") 
    private String getShareParm() {
        String deatilUrl = itemInfo.getDeatilUrl();
        String d = NetUtil.getParam(NetUtil.parseUrl(deatilUrl), "d");

        int shareMediaType = 6;
        int languageType = 0;
        String dxNumber = itemInfo.getId();
        return String.format("shareMediaType=%d&dxNumber=%s&d=%s&languageType=%d", shareMediaType, dxNumber, d,
                languageType);
    }

    /**
     * The bean's url holds the query string from getShareParm. No image is set, and the content is
     * empty.
     */
    private ShareBean getTheShareBean() {
        if (itemInfo == null) {
            return null;
        }
        ShareBean bean = new ShareBean();
        bean.setType(6);
        bean.setUrl(getShareParm());
        bean.setSubject(itemInfo.getTitle());
        bean.setContent("");
        return bean;
    }
}
