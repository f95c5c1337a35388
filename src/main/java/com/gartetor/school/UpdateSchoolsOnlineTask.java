/*
 * Runs in the background to fetch school, area and city changes since a given version from the
 * server, apply them to the local SQLite tables and store the new version code. doInBackground
 * reads the version code and calls getSchoolsFromServer. That method lets JsonParser.updateSchool
 * fill four lists and a VersionInfor, writes adds and updates through the three DAOs, then applies
 * deletions. onPostExecute hands the schools field to the listener set through
 * setAsynTaskListener, then drops the context and listener. The parsed school and area lists stay
 * in fields and can be read through the two getters.
 */
package com.gartetor.school;

import android.content.Context;

import com.gartetor.util.L;
import com.gartetor.WebInterfaces;
import com.gartetor.document.NamedInfo;
import com.gartetor.document.UpdateSchDelInfo;
import com.gartetor.school.dao.SqliteAreaDao;
import com.gartetor.school.dao.SqliteCitysDao;
import com.gartetor.school.dao.SqliteSchoolsDao;
import com.gartetor.school.document.AreaInfo;
import com.gartetor.school.document.CityInfo;
import com.gartetor.school.document.SchoolInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;
import com.gartetor.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 从服务器获取此更新的学校以及地区
 *
 */

public class UpdateSchoolsOnlineTask extends MyAsyncTask<String, Void, Void> {

    private static final String TAG = UpdateSchoolsOnlineTask.class.getSimpleName();
    private Context context;
    /**
     * Set in doInBackground from getSchoolsFromServer and passed unchanged to the listener in
     * onPostExecute.
     */
    private List<NamedInfo> schools;

    private AsyncTaskListener asynTaskListener;

    /**
     * 已加载过的学校学校
     */
    private ArrayList<SchoolInfo> schoolInfos;
    /**
     * 已加载过的地区信息
     */
    private ArrayList<AreaInfo> areaInfos;
    /**
     * 服务器返回的删除信息
     */
    private ArrayList<UpdateSchDelInfo> updateSchools = null;

    private SqliteSchoolsDao schoolsDao;
    private SqliteAreaDao areaDao;
    private SqliteCitysDao citysDao;


    /**
     * Out-parameter for JsonParser.updateSchool; verion is read after the parse call and saved,
     * with null stored as an empty string.
     */
    public class VersionInfor {
        public String verion;
    }

    /**
     * The three DAO instances are looked up here, before the task executes, using the given
     * context.
     */
    public UpdateSchoolsOnlineTask(Context context) {
        this.context = context;
        schoolsDao = SqliteSchoolsDao.getInstance(context);
        areaDao = SqliteAreaDao.getInstance(context);
        citysDao = SqliteCitysDao.getInstance(context);
    }

    @Override
    protected Void doInBackground(String... params) {
        // Only the first parameter is read; calling execute with no arguments throws
        // ArrayIndexOutOfBoundsException here.
        String versionCode = params[0];
        schools = getSchoolsFromServer(versionCode);
        return null;
    }

    /**
     * 从服务器上获取学校
     */
    protected List<NamedInfo> getSchoolsFromServer(String versionCode) {
        List<NamedInfo> schools = null;
        // New lists are created on every call, so the getters reflect only the latest response.
        schoolInfos = new ArrayList<SchoolInfo>();
        areaInfos = new ArrayList<AreaInfo>();
        updateSchools = new ArrayList<UpdateSchDelInfo>();
        ArrayList<CityInfo> cityInfos = new ArrayList<>();
        VersionInfor versionInfor = new VersionInfor();
        // The version code is formatted into the update URL; the parser fills the lists and
        // versionInfor and returns an error message, which is empty on success.
        String updateSchoolUrl = String.format(WebInterfaces.URL_UPDATE_SCHOOL, versionCode);
        L.e("url", "url == " + updateSchoolUrl);
        String errMsg = JsonParser.updateSchool(updateSchoolUrl, areaInfos, schoolInfos, updateSchools, cityInfos, versionInfor);
        // The unchanged-data reply leaves the tables and the stored version untouched, and schools
        // is returned as it is.
        if ("数据为变化".equals(errMsg)) {//服务器返回数据为变化

        } else if (StringUtil.isEmpty(errMsg)) {
            // With no prior version the response is treated as a full snapshot, so all three
            // tables are wiped before inserting; otherwise rows are merged into what is stored.
            if (StringUtil.isEmpty(versionCode)) {
                areaDao.deleteAll();
                citysDao.deleteAll();
                schoolsDao.deleteAll();
            }
            if (areaInfos.size() > 0) {
                for (AreaInfo areaInfo : areaInfos) {
                    // Entries failing ensure() are skipped; "update" and "add" both go through
                    // insertOrUpdate, any other type is ignored, and a null type makes equals
                    // throw.
                    if (areaInfo.ensure()) {
                        if (areaInfo.getType().equals("update")) {//表示更新
                            areaDao.insertOrUpdate(areaInfo);
                        } else if (areaInfo.getType().equals("add")) {
                            areaDao.insertOrUpdate(areaInfo);
                        }
                    }
                }
            }
            if (schoolInfos.size() > 0) {
                for (SchoolInfo schoolInfo : schoolInfos) {
                    if (schoolInfo.ensure()) {
                        if (schoolInfo.getType().equals("update")) {//表示更新
                            schoolsDao.insertOrUpdate(schoolInfo);
                        } else if (schoolInfo.getType().equals("add")) {//表示添加
                            schoolsDao.insertOrUpdate(schoolInfo);
                        }
                    }
                }
            }
            if (cityInfos.size() > 0){
                for (CityInfo cityInfo : cityInfos) {
                    if (cityInfo.ensure()) {
                        if (cityInfo.getType().equals("update")) {//表示更新
                            citysDao.insertOrUpdate(cityInfo);
                        } else if (cityInfo.getType().equals("add")) {//表示添加
                            citysDao.insertOrUpdate(cityInfo);
                        }
                    }
                }
            }
            // Deletions run after all adds and updates, so an entry added and deleted in the same
            // response ends up removed.
            if (!updateSchools.isEmpty()) {
                for (UpdateSchDelInfo delInfo : updateSchools) {
                    if (delInfo.getSign() == UpdateSchDelInfo.Sign.Area && delInfo.getUpdateSchool().equals("delete")) {//表示删除
                        // The server id is a uuid; it is mapped to the local id first because
                        // schools reference areas by local area_id. This lookup must come before
                        // delelteAreaByUuid, or the id could no longer be found, and the area's
                        // schools are removed before the area row.
                        int uuid = delInfo.getId();
                        int areaId = areaDao.getIdByUuid(uuid);
                        schoolsDao.deleteSchholyAreaId(areaId);
                        areaDao.delelteAreaByUuid(uuid);

                    } else if (delInfo.getSign() == UpdateSchDelInfo.Sign.Province && delInfo.getUpdateSchool().equals("delete")) {
                        // Province-signed entries are resolved against the city table the same
                        // way: the city's schools are deleted before the city row.
                        int uuid = delInfo.getId();
                        int cityId = citysDao.getIdByUuid(uuid);
                        schoolsDao.deleteSchholyCityId(cityId);
                        citysDao.deleteByUuid(uuid);
                    } else if (delInfo.getSign() == UpdateSchDelInfo.Sign.School && delInfo.getUpdateSchool().equals("delete")) {
                        int uuid = delInfo.getId();
                        schoolsDao.deleteSchholyUuid(uuid);
                    }
                }
            }
            // The version is saved only on the success path and after all writes, so a failed
            // fetch keeps the old version and the next run asks from the same point.
            String s = versionInfor.verion == null ? "" : versionInfor.verion;
            SaveLoginInfo.saveVersionCode(context, s);

            schools = deleteInvalideSchools(schools);
        }

        return schools;
    }

    /**
     * 删除无效学校
     *
     * @param schools 列表
     * @return 删除后的列表
     */
    private List<NamedInfo> deleteInvalideSchools(List<NamedInfo> schools) {
        // Entries whose ensure() is false are removed in place, and i is decremented after each
        // remove so the element shifted into slot i is also checked. Example: [valid, bad, bad,
        // valid] removes at i=1 twice and leaves [valid, valid]. A null list is returned as it is.
        if (schools != null) {
            for (int i = 0; i < schools.size(); i++) {
                if (!schools.get(i).ensure()) {
                    schools.remove(i);
                    i--;
                }
            }
            return schools;
        } else {
            return schools;
        }
    }


    /**
     * Only the result of the last insertSchool call is returned; an empty list gives true.
     */
    private boolean insertSchools(List<SchoolInfo> schools) {
        boolean ret = true;
        for (SchoolInfo s : schools) {
            ret = insertSchool(s);
        }
        return ret;
    }

    /**
     * Entries failing ensure() return false without touching the database; otherwise the DAO
     * insert result is returned.
     */
    private boolean insertSchool(SchoolInfo schoolInfo) {
        boolean result = true;
        if (schoolInfo.ensure()) {
            boolean tempRet = schoolsDao.insert(schoolInfo);
            if (result) {
                result = tempRet;
            }
        } else {
            result = false;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // The listener is notified before the references are cleared; afterwards the task holds no
        // context.
        if (asynTaskListener != null) {
            asynTaskListener.onPostExecute(schools);
        }
        context = null;
        asynTaskListener = null;
    }

    public AsyncTaskListener getAsynTaskListener() {
        return asynTaskListener;
    }

    public void setAsynTaskListener(AsyncTaskListener asynTaskListener) {
        this.asynTaskListener = asynTaskListener;
    }


    /**
     * Null until getSchoolsFromServer has run; afterwards it holds every parsed school, including
     * ones skipped by ensure().
     */
    public List<SchoolInfo> getOnLineLoadedSchools() {
        return schoolInfos;
    }

    public List<AreaInfo> getOnLineLoadedAreas() {
        return areaInfos;
    }
}
