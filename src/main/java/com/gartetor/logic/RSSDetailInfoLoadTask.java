/*
 * Loads the full article for one channel item on a background thread. It tries the favorites store
 * first, then the site store. If neither gives non-empty article text, it resolves the item's
 * link, re-reading the item by resource type when the link is empty, downloads the detail and
 * writes it back to the site store. The DAOs and the listener must be set before execute. Setting
 * isLoadLocal to false skips both stores. The listener is told before the load and once after it,
 * then dropped.
 */
package com.gartetor.logic;

import android.content.Context;
import android.util.Log;

import com.gartetor.util.StringUtil;
import com.gartetor.dao.SqliteFavoriteDao;
import com.gartetor.dao.SqliteSiteDao;
import com.gartetor.document.ClassBridge;
import com.gartetor.document.RssChannelItemInfo;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.document.RssNewsDetailInfo;
import com.gartetor.document.RssSiteInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;

import org.json.JSONException;

public class RSSDetailInfoLoadTask extends MyAsyncTask<RssChannelItemInfo, RssNewsDetailInfo, RssNewsDetailInfo> {

    private AsyncTaskListener asyncTaskListener;
    private SqliteSiteDao siteDao;
    private SqliteFavoriteDao favoriteDao;
    private boolean isFavorite = false;
    /**
     * Read only in getNewsDetailOffline; with false that method returns null at once, so every
     * load goes through the link-resolving path.
     */
    private boolean isLoadLocal = true; // 默认先从本地数据库加载，设置为false时直接从web加载。

    private final String TAG = RSSDetailInfoLoadTask.class.getSimpleName();

    public RSSDetailInfoLoadTask(Context context) {
    }

    @Override
    protected void onPreExecute() {
        if (asyncTaskListener != null) {
            asyncTaskListener.onPreExecute();
        }
    }

    @Override
    protected RssNewsDetailInfo doInBackground(RssChannelItemInfo... params) {
        RssNewsDetailInfo detailInfo = null;
        // Only the first item is used, so execute must be given at least one item.
        RssChannelItemInfo itemInfo = params[0];

        RssNewsDetailInfo array = getNewsDetailOffline(itemInfo);
        if (array != null) {
            // A stored copy is stamped with the resource type of the requesting item before it is
            // returned.
            array.setResourceType(itemInfo.getResourceType());
            detailInfo = array;
        } else {
            // update link
            String articleUrl = itemInfo.getLink();
            // 重新获取下载链接
            if (StringUtil.isEmpty(articleUrl)) {
                try {
                    // Resource type 2 reloads the item through loadNp and any other type through
                    // loadRss; the link is re-read only when the loader reports true.
                    if (itemInfo.getResourceType() == 2) {
                        if (JsonParser.loadNp(itemInfo)) {
                            articleUrl = itemInfo.getLink();
                        }
                    } else {
                        if (JsonParser.loadRss(itemInfo)) {
                            articleUrl = itemInfo.getLink();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A JSON failure ends the load with null, so no network fetch is tried.
                    return detailInfo;
                }
            }
            if (!StringUtil.isEmpty(articleUrl)) {
                Log.i(TAG, "article load url:" + articleUrl);
                // Types 16 and 17 use their own detail parser; every other type uses the generic
                // online parser.
                if (itemInfo.getResourceType() == 16 || itemInfo.getResourceType() == 17) {
                    array = JsonParser.getZSRSSDetailInfo(itemInfo, articleUrl);
                } else {
                    array = JsonParser.getNewsDetailOnline(itemInfo, articleUrl);

                }
                // 如果数据库对象存在，则将同步到数据库。
                if (siteDao != null) {
                    // The fetched detail is converted and saved so a later load with local loading
                    // on can be served from the site store.
                    RssSiteInfo siteInfo = ClassBridge.RssNewsDetailInfo2RssSiteInfo(array);
                    siteDao.insertOrUpdate(siteInfo);
                }
            }
            // If the link is still empty, array is still the null from the offline lookup, so null
            // is returned.
            detailInfo = array;
        }
        return detailInfo;
    }

    private RssNewsDetailInfo getNewsDetailOffline(RssChannelItemInfo itemInfo) {
        RssNewsDetailInfo detailInfo = null;
        if (isLoadLocal) {
            // 先从收藏数据库获取新闻详情信息。
            if (favoriteDao != null) {
                // A favorites hit by item id wins over the site store and is marked as favorite.
                RssFavoriteInfo favoriteInfo = favoriteDao.getFavoriteInfo(itemInfo.getId());
                if (favoriteInfo != null) {
                    detailInfo = ClassBridge.RssFavoriteInfo2RssNewsDetailInfo(favoriteInfo);
                    detailInfo.setFavorite(true);
                    return detailInfo;
                }
            }

            // 如果在收藏数据库中查找不到就从网页数据库中获取新闻详情。
            if (siteDao != null) {
                RssSiteInfo siteInfo = siteDao.getSiteInfo(itemInfo.getId());
                detailInfo = ClassBridge.RssSiteInfo2RssNewsDetailInfo(siteInfo);
                if (detailInfo != null) {
                    // The channel uuid of a site-store record is taken from the requesting item.
                    detailInfo.setChnlUuid(itemInfo.getChnlUuid());
                    // Both version branches accept the record only when its article text is
                    // non-empty; otherwise the method falls through to null and the caller
                    // downloads the article.
                    if (detailInfo.getVersion() == 0) {
                        if (!StringUtil.isEmpty(detailInfo.getArticle())) {
                            detailInfo.setFavorite(false);
                            return detailInfo;
                        }
                    } else {
                        if (!StringUtil.isEmpty(detailInfo.getArticle())) {
                            detailInfo.setFavorite(false);
                            return detailInfo;
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(RssNewsDetailInfo... values) {
        if (isCancelled()) {
        }
    }

    @Override
    protected void onPostExecute(RssNewsDetailInfo result) {
        super.onPostExecute(result);
        if (asyncTaskListener != null) {
            // Only a result with article text reaches the listener; a null result or an empty
            // article is reported as null.
            if (result != null && !StringUtil.isEmpty(result.getArticle())) {
                asyncTaskListener.onPostExecute(result);
            } else {
                asyncTaskListener.onPostExecute(null);
            }
        }
        // Clearing the listener means a finished task never calls it again.
        asyncTaskListener = null;
    }

    @Override
    public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
        this.asyncTaskListener = asyncTaskListener;
    }

    public void setSiteDao(SqliteSiteDao siteDao) {
        this.siteDao = siteDao;
    }

    public void setFavoriteDao(SqliteFavoriteDao favoriteDao) {
        this.favoriteDao = favoriteDao;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public void setLoadLocal(boolean isLoadLocal) {
        this.isLoadLocal = isLoadLocal;
    }
}
