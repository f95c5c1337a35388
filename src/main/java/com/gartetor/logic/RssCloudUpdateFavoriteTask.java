/*
 * Syncs the local favorites of a user with the cloud list. All local rows are read and the cloud
 * list is fetched. Both are merged into a map keyed by news id, where each entry ORs flags saying
 * which side it came from. Local-only entries are deleted together with their cover image unless
 * saveLocal is true. Cloud-only entries are saved locally with the owner set to the username, and
 * entries on both sides are left alone. The result says whether the local store changed. cancle()
 * sets a flag that the merge and apply loops check.
 */
package com.gartetor.logic;

import com.gartetor.WebInterfaces;
import com.gartetor.dao.SqliteFavoriteDao;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class RssCloudUpdateFavoriteTask extends MyAsyncTask<String, Void, Boolean> {

    class MerginRssFavoriteInfo {

        /**
         * The flags are bits, so an id found on both sides ends with 1 | 2, which is FROM_BOTH
         * (3).
         */
        public static final int FROM_DAO = 1;
        public static final int FROM_CLOUD = 2;
        public static final int FROM_BOTH = 3;

        public RssFavoriteInfo favoriteInfo;
        /**
         * Starts at 0 and is only ever ORed with FROM_DAO or FROM_CLOUD.
         */
        public int merginNum = 0;
    }

    private AsyncTaskListener asyncTaskListener;
    private SqliteFavoriteDao favoriteDao;
    private boolean stoped = false;

    @Override
    protected Boolean doInBackground(String... params) {
        // params[1] is parsed with Boolean.parseBoolean, so anything other than "true" in any case
        // means local-only favorites are deleted.
        String username = params[0];
        boolean saveLocal = Boolean.parseBoolean(params[1]);
        if (username == null) {
            return false;
        }
        boolean hasChanged = false;
        // 先从本地数据库中获取数据
        List<RssFavoriteInfo> favorites = favoriteDao.getAll();

        List<RssFavoriteInfo> cloudFavorites = new ArrayList<RssFavoriteInfo>();
        int result = JsonParser.getCloudFavorites(WebInterfaces.RSS_CLOUD_UPDATE_FAVORITE, cloudFavorites);
        // Result code 2 ends the sync with false before any local row is touched; other codes go
        // on with whatever the list holds.
        if (result == 2) {
            return false;
        }

        HashMap<String, MerginRssFavoriteInfo> merginMap = getMerginHashMap(favorites,
                cloudFavorites);

        Collection<MerginRssFavoriteInfo> mfs = merginMap.values();
        // Entries flagged FROM_BOTH match neither branch and are left unchanged.
        for (MerginRssFavoriteInfo mf : mfs) {
            if (stoped) {
                // Stopping returns false even if earlier entries already changed the store.
                return false;
            }
            if (mf.merginNum == MerginRssFavoriteInfo.FROM_DAO) {
                // 本地选择不保留，则把本地记录删除
                if (!saveLocal) {
                    if (favoriteDao != null) {
                        // 删除本地收藏数据
                        favoriteDao.delete(mf.favoriteInfo.getNewsId());
                        // 删除本地图片数据
                        String coverPath = PathUtil.getLocalCoverPath(mf.favoriteInfo.getNewsId());
                        File f = new File(coverPath);
                        if (f.exists()) {
                            f.delete();
                        }
                        hasChanged = true;
                    }
                }
            } else if (mf.merginNum == MerginRssFavoriteInfo.FROM_CLOUD) {
                if (favoriteDao != null) {
                    // Cloud rows are stamped with the username before insertOrUpdate.
                    mf.favoriteInfo.setOwner(username);
                    favoriteDao.insertOrUpdate(mf.favoriteInfo);
                    hasChanged = true;
                }
            }
        }
        return hasChanged;
    }

    private HashMap<String, MerginRssFavoriteInfo> getMerginHashMap(
            List<RssFavoriteInfo> localFavorites,
            List<RssFavoriteInfo> cloudFavorites) {
        HashMap<String, MerginRssFavoriteInfo> merginMap = new HashMap<String, MerginRssFavoriteInfo>();
        if (localFavorites != null) {
            for (RssFavoriteInfo f : localFavorites) {
                if (stoped) {
                    return merginMap;
                }
                String uuid = f.getNewsId();
                // Ids that repeat within one list collapse into a single entry that keeps the
                // first object seen. Local rows are merged first, so an id present on both sides
                // keeps the local object. Example: local {A, B} and cloud {B, C} give A=1, B=3
                // (local object) and C=2.
                MerginRssFavoriteInfo mc = merginMap.get(uuid);
                if (mc == null) {
                    mc = new MerginRssFavoriteInfo();
                    mc.favoriteInfo = f;
                    merginMap.put(uuid, mc);
                }
                mc.merginNum |= MerginRssFavoriteInfo.FROM_DAO;
            }
        }
        if (cloudFavorites != null) {
            for (RssFavoriteInfo f : cloudFavorites) {
                if (stoped) {
                    return merginMap;
                }
                String uuid = f.getNewsId();
                MerginRssFavoriteInfo mc = merginMap.get(uuid);
                if (mc == null) {
                    mc = new MerginRssFavoriteInfo();
                    mc.favoriteInfo = f;
                    merginMap.put(uuid, mc);
                }
                mc.merginNum |= MerginRssFavoriteInfo.FROM_CLOUD;
            }
        }
        return merginMap;
    }

    public void cancle() {
        // The stoped flag is set because the loops check it, not isCancelled.
        super.cancel(true);
        stoped = true;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (asyncTaskListener != null) {
            asyncTaskListener.onPreExecute();
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (asyncTaskListener != null) {
            asyncTaskListener.onPostExecute(result);
        }
        // The listener is cleared so it is notified only once.
        asyncTaskListener = null;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
        if (asyncTaskListener != null) {
            // The whole varargs array is passed on as a single argument.
            asyncTaskListener.onUpdateProgress(values);
        }
    }

    public SqliteFavoriteDao getFavoriteDao() {
        return favoriteDao;
    }

    public void setFavoriteDao(SqliteFavoriteDao favoriteDao) {
        this.favoriteDao = favoriteDao;
    }

    @Override
    public AsyncTaskListener getAsyncTaskListener() {
        return asyncTaskListener;
    }

    @Override
    public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
        this.asyncTaskListener = asyncTaskListener;
    }
}
