/*
 * Turns JSON replies from the app's web service into client data objects. Most public methods
 * fetch a URL with NetUtil and parse the body with org.json. They then either return a result
 * object, or append parsed entries to a caller's list and return a status, page info or error
 * text; a few take an already-fetched string instead. Replies mostly wrap data in an integer
 * result, where 1 marks success and 0 failure, plus a msg payload. Private helpers parse shared
 * shapes such as the nested school tree, areas, categories, channels, apps and paging. The class
 * holds no state; getUpdateVersion writes into Global's static fields.
 */
package com.gartetor.util;

import android.text.TextUtils;
import android.util.Log;

import com.gartetor.util.StringUtil;
import com.elnoren.other.document.Book;
import com.elnoren.other.document.Global;
import com.elnoren.upload.entity.UploadFileInfo;
import com.elnoren.util.Md5Util;
import com.elnoren.video.document.AudioChannelInfo;
import com.elnoren.video.document.PageInfo;
import com.gartetor.WebInterfaces;
import com.gartetor.document.BaseBookInfo;
import com.gartetor.document.BestLibsInfo;
import com.gartetor.document.BookDetailUrlInfo;
import com.gartetor.document.BookInfo;
import com.gartetor.document.ClassBridge;
import com.gartetor.document.HotBookInfo;
import com.gartetor.document.IResourceInfo;
import com.gartetor.document.LoginResultInfo;
import com.gartetor.document.MicroVideoInfo;
import com.gartetor.document.NPAreaInfo;
import com.gartetor.scholarship.document.NPChannelInfo;
import com.gartetor.document.NamedInfo;
import com.gartetor.document.OpenCourseRecommendInfo;
import com.gartetor.document.PersonalCenterInfo;
import com.gartetor.document.PersonalInfoModifyResult;
import com.gartetor.document.RssCataInfo;
import com.gartetor.document.RssChannelCoverInfo;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.RssChannelItemInfo;
import com.gartetor.document.RssCloudSubscriptionInfo;
import com.gartetor.document.RssCollectionsInfo;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.document.RssNewsDetailInfo;
import com.gartetor.document.RssPageInfo;
import com.gartetor.document.RssSubscriptionType;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.document.SeriesBookInfo;
import com.gartetor.document.UpdateSchDelInfo;
import com.gartetor.document.VideoChannelInfo;
import com.gartetor.document.WebAppInfo;
import com.gartetor.document.WebViewerParams;
import com.gartetor.scholarship.document.DocumentTransferInfo;
import com.gartetor.school.AccountInfo;
import com.gartetor.school.UpdateSchoolsOnlineTask;
import com.gartetor.school.document.AreaInfo;
import com.gartetor.school.document.CityInfo;
import com.gartetor.school.document.SchoolInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static parse methods; nothing is cached, so every call fetches and parses again. Most
 * methods print a JSONException and carry on, so callers must judge success from the returned
 * value or status rather than from an exception. loadNp and loadRss are the exceptions: they pass
 * JSONException on to the caller.
 */
public class JsonParser {

	/**
	 * Returned by updateSchool when the reply's area, deleted-node and show lists are all empty.
	 * Callers compare against this constant to tell "nothing changed" apart from null, which means
	 * the tree parsed, and from an error message.
	 */
	public static final String NONE_DATA_CHANGE = "数据为变化";

	/**
	 * 获取登录时需要发送的loginKey
	 * 
	 * @param url
	 */
	public static String getLoginKey(String url) {
		// Stays null when the body is missing, fails to parse, or has no msg object. When msg
		// exists but lacks the key field, optString yields an empty string instead of null.
		String loginKey = null;
		String json = NetUtil.getString(url);
		if (json == null) {
			return null;
		} else {
			try {
				JSONObject obj = new JSONObject(json);
				JSONObject msgObj = obj.optJSONObject("msg");
				if (msgObj != null) {
					loginKey = msgObj.optString("key");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return loginKey;
	}

	/**
	 * 获取登录结果信息
	 * 
	 * @param url
	 */
	public static LoginResultInfo getLoginResultInfo(String url) {
		// Filled step by step and returned on every path, never null. Callers read getResult and
		// getErrorCode to tell a timeout, a generic error and the server's own codes apart.
		LoginResultInfo loginResult = new LoginResultInfo();
		String loginResultStr = null;
		try {
			// A connect timeout is caught on its own so the caller gets the error code timeout
			// instead of the generic error; any other failure is handled by the later catch.
			loginResultStr = NetUtil.getStringAndCookie(url);
		} catch (ConnectTimeoutException e1) {
			e1.printStackTrace();
			// timeout : 连接超时 error : 其他错误
			loginResult.setResult(0);
			loginResult.setErrorCode("timeout");
			return loginResult;
		}

		try {
			// With no body and no timeout, the attempt counts as a generic error with result 0.
			if (loginResultStr == null) {
				loginResult.setResult(0);
				loginResult.setErrorCode("error");
			} else {
				JSONObject obj = new JSONObject(loginResultStr);
				// The raw reply is kept next to the parsed fields, so callers can read values this
				// method does not map.
				loginResult.setStringResult(loginResultStr);
				loginResult.setResult(obj.optInt("result"));
				// Result 0 carries the server's errorMsg as the error code, result 2 carries a
				// regCode, and result 1 carries the profile under msg. Any other value sets only
				// the result.
				if (obj.optInt("result") == 0) {
					loginResult.setErrorCode(obj.optString("errorMsg"));
				}
				if (obj.optInt("result") == 2) {
					loginResult.setRegCode(obj.optString("regCode"));
				}
				if (obj.optInt("result") == 1) {
					JSONObject msgObj = obj.optJSONObject("msg");
					if (msgObj != null) {
						loginResult.setPhoneNumber(msgObj.optLong("phone"));
						loginResult.setEmail(msgObj.optString("email"));
						loginResult.setHeadpic(msgObj.optString("headpic"));
						loginResult.setMinheadpic(msgObj
								.optString("minheadpic"));
						loginResult.setDepartment(msgObj
								.optString("department"));
						loginResult.setName(msgObj.optString("displayname"));
						loginResult.setUid(msgObj.optString("uid"));
						// A flag equal to 1 in unableEditInfo locks that field, so each editable
						// value is the negation: department 1 gives departmentEditable false,
						// while 0 or an absent key gives true. Without this object the editable
						// flags keep the defaults of LoginResultInfo.
						JSONObject unableEditInfoObj = msgObj.optJSONObject("unableEditInfo");
						if (unableEditInfoObj != null) {
							loginResult.setDepartmentEditable(unableEditInfoObj.optInt("department") != 1);
							loginResult.setEmailEditable(unableEditInfoObj.optInt("email") != 1);
							loginResult.setNameEditable(unableEditInfoObj.optInt("displayname") != 1);
							loginResult.setPhoneEditable(unableEditInfoObj.optInt("phone") != 1);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A result still at -1 means parsing stopped before a result was stored, so it is
			// forced to 0. An error code is added only when none was set and the result is not 1
			// or 2, so a partly parsed success is not turned into an error.
			if (loginResult.getResult() == -1) {
				loginResult.setResult(0);
			}
			if ((loginResult.getErrorCode() == null || loginResult
					.getErrorCode().equals(""))
					&& (loginResult.getResult() != 1 && loginResult.getResult() != 2)) {
				loginResult.setErrorCode("error");
			}
		}
		return loginResult;
	}

	/**
	 * 获取版本号
	 */
	public static String getVersionCode(String url) {
		// Defaults to "0", so a failed fetch, a malformed reply or a missing msg still yields a
		// version string that callers can handle.
		String versionCode = "0";
		try {
			String json = NetUtil.getString(url);
			JSONObject jobj = new JSONObject(json);
			jobj.optInt("result");

			// getJSONObject throws when msg is absent, which jumps to the catch and keeps the
			// default "0".
			JSONObject msgObj = jobj.getJSONObject("msg");
			versionCode = msgObj.optString("version");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Returned by parseLevelLists when an element of a level array cannot be read.
	 */
	private static final String PARSE_LEVEL_FAILED = "解析结构错误";

	/**
	 * Returned by parseLevelLists when a school entry lacks its nested school object, which makes
	 * parseSchool throw.
	 */
	private static final String PARSE_SCHOOL_FAILED = "解析学校信息错误";

	/**
	 * Fallback of getSchoolsAllNew and updateSchool for a missing body, a malformed reply, a
	 * missing required array, or a result other than 0 and 1.
	 */
	private static final String PARSE_UNKOWN_ERROR = "未知错误";

	/**
	 * 解析单个学校信息
	 * 
	 * @param schools
	 * @param levelJsonObj
	 * @param parentId
	 * @throws JSONException
	 */
	private static void parseSchool(List<SchoolInfo> schools,
			JSONObject levelJsonObj, int parentId) throws JSONException {
		// Builds one SchoolInfo from a level entry whose dataType is school and appends it to
		// schools. parentId is the hash id of the enclosing list node, or -1 at top level, and
		// becomes the school's city id. A null entry adds nothing.
		if (levelJsonObj != null) {
			SchoolInfo schoolInfo = new SchoolInfo();
			schoolInfo.setName(levelJsonObj.optString("showName"));
			schoolInfo.setCityId(parentId);

			schoolInfo.setPinyin(levelJsonObj.optString("pinyin")); // 学校名的拼音
			schoolInfo.setUuid(levelJsonObj.optInt("id"));
			schoolInfo.setSimPin(levelJsonObj.optString("simPin"));
			schoolInfo.setType(levelJsonObj.optString("type")); // "type" :
																// "school"

			JSONObject schoolJsonObj = levelJsonObj.getJSONObject("school");
			// The nested school object is read with getJSONObject, so a school entry without it
			// throws and parseLevelLists reports PARSE_SCHOOL_FAILED. The id, logo and area come
			// from this inner object, while the name, pinyin, simPin and uuid come from the outer
			// entry.
			schoolInfo.setId(schoolJsonObj.optInt("schoolId"));
			schoolInfo.setLogo(schoolJsonObj.optString("logoimg")); // 对应学校的logo
			schoolInfo.setAreaId(schoolJsonObj.optInt("areaId"));

			// 学校的帐号密码说明：参数1;参数2;参数3;参数4
			// 参数1：用户名(帐号)登录 说明，参数2:密码(口令)登录 说明，参数3:
			// 登录 注意事项说明，参数4:没有的预留备用
			String loginNote = schoolJsonObj.optString("loginnote");
			// Only the first three parts are used. For "a;b;c;d" the username note is a, the
			// password note is b and the login note is c, while d is dropped. A value with fewer
			// parts leaves the remaining notes unset.
			if (loginNote != null) {
				String[] notes = StringUtil.split(loginNote, ";");
				if (notes.length > 0) {
					schoolInfo.setUsernameNote(notes[0]);
				}
				if (notes.length > 1) {
					schoolInfo.setPasswordNote(notes[1]);
				}
				if (notes.length > 2) {
					schoolInfo.setLoginNote(notes[2]);
				}
			}

			// The domain is whatever NetUtil.getDomain returns for the OPAC URL, URL-encoded as
			// UTF-8. When the URL or the domain is missing, the domain is set to an empty string
			// instead of being left unset.
			try {
				schoolInfo.setOpacUrl(schoolJsonObj.optString("phoneOpacUrl"));
				if (schoolInfo.getOpacUrl() != null) {
					String domain = NetUtil.getDomain(schoolInfo.getOpacUrl());
					if (domain != null) {
						schoolInfo.setDomain(URLEncoder.encode(domain, "utf-8"));
					} else {
						schoolInfo.setDomain("");
					}
				} else {
					schoolInfo.setDomain("");
				}
			} catch (UnsupportedEncodingException e) {
				// Every Java platform supports UTF-8, so this catch exists only because
				// URLEncoder.encode declares the checked exception; if it ever ran, the domain
				// would stay unset.
				e.printStackTrace();
			}

			schools.add(schoolInfo);
		}
	}

	/**
	 * 获取全部学校信息
	 * 
	 * @param url
	 * @param areaList
	 * @param unitList
	 * @param citysList
	 */
	public static String getSchoolsAllNew(String url, List<AreaInfo> areaList,
			List<SchoolInfo> unitList, List<CityInfo> citysList) {
		// Returns null when the whole tree parsed, a parse-error constant from parseLevelLists,
		// the server's msg text when result is 0, or PARSE_UNKOWN_ERROR otherwise. Areas, schools
		// and cities are appended to the caller's lists, so entries added before a failure remain
		// in them.
		String retMessage = NetUtil.getString(url);
		if (retMessage != null) {
			try {
				JSONObject retJsonObj = new JSONObject(retMessage);
				int code = retJsonObj.optInt("result");
				if (code == 1) {
					// getJSONObject and getJSONArray throw if msg, areaList or showList is
					// missing. The method then falls through to PARSE_UNKOWN_ERROR, keeping any
					// areas already added.
					JSONObject jsonMsg = retJsonObj.getJSONObject("msg");
					JSONArray areasJsonArray = jsonMsg.getJSONArray("areaList");
					for (int i = 0; i < areasJsonArray.length(); i++) {
						JSONObject areaJsonObject = areasJsonArray
								.optJSONObject(i);
						if (areaJsonObject != null) {
							AreaInfo areaInfo = parseAreaInfo(areaJsonObject);
							areaList.add(areaInfo);
						}
					}
					JSONArray firstLevelJsonArray = jsonMsg
							.getJSONArray("showList");
					// The walk starts at level 1 with parentId -1. Top-level cities therefore have
					// parent -1, and nested nodes get levels 2, 3 and so on.
					int parentId = -1;
					int level = 1;
					return parseLevelLists(firstLevelJsonArray, unitList,
							citysList, level, parentId);
				} else if (code == 0) {
					return retJsonObj.optString("msg");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return PARSE_UNKOWN_ERROR;
	}

	/**
	 * 获取更新学校信息
	 * 
	 * @param url
	 * @param areaList
	 * @param unitList
	 * @param deleteSchools
	 * @param citysList
	 * @param versionInfor
	 */
	public static String updateSchool(String url, List<AreaInfo> areaList,
			List<SchoolInfo> unitList,
			ArrayList<UpdateSchDelInfo> deleteSchools,
			List<CityInfo> citysList, UpdateSchoolsOnlineTask.VersionInfor versionInfor) {
		// Besides new or changed areas and the show tree, this collects deleted nodes from
		// dnodeList and records the reply's version in versionInfor. All three arrays are read
		// with optJSONArray, so any of them may be absent without throwing.
		String retMessage = NetUtil.getString(url);
		if (retMessage != null) {
			try {
				JSONObject retJsonObj = new JSONObject(retMessage);
				int code = retJsonObj.optInt("result");
				if (code == 1) {
					JSONObject jsonMsg = retJsonObj.getJSONObject("msg");
					JSONArray areaJsonArray = jsonMsg.optJSONArray("areaList");
					JSONArray dnodeJsonArray = jsonMsg.optJSONArray("dnodeList");
					JSONArray firstLevelJsonArray = jsonMsg
							.optJSONArray("showList");
					String version = jsonMsg.optString("version");
					// The version is stored before the emptiness check, so callers learn the new
					// version even when the method returns NONE_DATA_CHANGE.
					versionInfor.verion = version;

					boolean isAllEmpty = JsonUtil.isAllEmpty(areaJsonArray,
							dnodeJsonArray, firstLevelJsonArray);
					if (isAllEmpty) {
						return NONE_DATA_CHANGE;
					}
					// Deletions are parsed first into deleteSchools. parseUpdateSchools returns
					// null, so the caller reads its results from that list.
					if (dnodeJsonArray != null && dnodeJsonArray.length() > 0) {
						parseUpdateSchools(dnodeJsonArray, deleteSchools);
					}
					// The null test sits in the loop condition, so a missing areaList skips this
					// loop without an exception.
					for (int i = 0; areaJsonArray != null && i < areaJsonArray.length(); i++) {
						JSONObject areaJsonObject = areaJsonArray
								.optJSONObject(i);
						if (areaJsonObject != null) {
							AreaInfo areaInfo = parseAreaInfo(areaJsonObject);
							areaList.add(areaInfo);
						}
					}
					int parentId = -1;
					int level = 1;
					// A reply with areas or deletions but no showList returns null, the same value
					// a successful tree parse returns.
					if (firstLevelJsonArray == null) {
						return null;
					}
					return parseLevelLists(firstLevelJsonArray, unitList,
							citysList, level, parentId);
				} else if (code == 0) {
					return retJsonObj.optString("msg");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return PARSE_UNKOWN_ERROR;
	}

	/**
	 * 学校信息更新
	 * 
	 * @param dnodeJsonArray
	 * @param deleteSchools
	 */
	private static ArrayList<UpdateSchDelInfo> parseUpdateSchools(
			JSONArray dnodeJsonArray,
			ArrayList<UpdateSchDelInfo> deleteSchools) {
		// Each object entry becomes an UpdateSchDelInfo holding its type and id. The sign is read
		// from the key sing and mapped to Area, Province or School; any other value leaves the
		// sign unset but still adds the entry. Entries that are not objects are skipped.
		for (int i = 0; i < dnodeJsonArray.length(); i++) {
			JSONObject jsonObject = dnodeJsonArray.optJSONObject(i);
			if (jsonObject != null) {
				int id = jsonObject.optInt("id");
				String type = jsonObject.optString("type");
				String sign = jsonObject.optString("sing");
				UpdateSchDelInfo schoolUpdate = new UpdateSchDelInfo(type, id);
				if (sign.equals("area")) {
					schoolUpdate.setSign(UpdateSchDelInfo.Sign.Area);
				} else if (sign.equals("province")) {
					schoolUpdate.setSign(UpdateSchDelInfo.Sign.Province);
				} else if (sign.equals("school")) {
					schoolUpdate.setSign(UpdateSchDelInfo.Sign.School);
				}
				deleteSchools.add(schoolUpdate);
			}
		}
		return null;
	}

	/**
	 * 解析学校信息
	 * 
	 * @param levelJsonArray
	 * @param schools
	 * @param citys
	 * @param level
	 * @param parentId
	 */
	private static String parseLevelLists(JSONArray levelJsonArray,
			List<SchoolInfo> schools, List<CityInfo> citys, int level,
			int parentId) {

		// Walks one level of the show tree. Entries of dataType list become CityInfo nodes whose
		// children are parsed recursively one level deeper, entries of dataType school go through
		// parseSchool, and other dataTypes are ignored. Returns null when the level finishes, or
		// an error constant at the first failure; items already appended stay in the lists.
		for (int i = 0; i < levelJsonArray.length(); i++) {
			JSONObject levelJsonObj;
			try {
				levelJsonObj = (JSONObject) levelJsonArray.get(i);
			} catch (JSONException e1) {
				e1.printStackTrace();
				return PARSE_LEVEL_FAILED;
			}
			String dataType = levelJsonObj.optString("dataType");
			if (dataType.equals("list")) {
				CityInfo cityInfo = new CityInfo();

				String cityName = levelJsonObj.optString("showName");
				cityInfo.setName(cityName);

				// The city id is the hash of its display name, while the server id goes into uuid.
				// parseCities uses the same hash, so a city found by location matches the same
				// city from the full tree; two lists with the same name share an id.
				int cityId = cityName.hashCode();
				cityInfo.setId(cityId);

				cityInfo.setLevel(level);
				cityInfo.setPinyin(levelJsonObj.optString("pinyin"));
				cityInfo.setSimPin(levelJsonObj.optString("simPin"));
				cityInfo.setParentId(parentId);

				cityInfo.setUuid(levelJsonObj.optInt("id"));
				cityInfo.setType(levelJsonObj.optString("type"));

				JSONArray listJsonArray = levelJsonObj.optJSONArray("list");
				if (listJsonArray != null) {
					// Children get level + 1 and this city's hash as their parentId. Example: a
					// top-level list "A" with three children is stored at level 1 with parentId -1
					// and schoolNum 3, and its schools get a city id equal to "A".hashCode().
					// schoolNum counts every child entry, including nested lists.
					parseLevelLists(listJsonArray, schools, citys, level + 1,
							cityId);
					cityInfo.setSchoolNum(listJsonArray.length());
				}

				// The city is added only after its recursion returns, so its descendants appear in
				// citys before it does.
				citys.add(cityInfo);

			} else if (dataType.equals("school")) {
				try {
					parseSchool(schools, levelJsonObj, parentId);
				} catch (JSONException e) {
					e.printStackTrace();
					return PARSE_SCHOOL_FAILED;
				}
			}
		}
		return null;
	}

	/**
	 * 解析地区信息
	 * 
	 * @param jAreaInfo
	 */
	private static AreaInfo parseAreaInfo(JSONObject jAreaInfo) {
		// Returns null for a null entry. Otherwise it copies the logo, the name and the seven
		// domain fields, stores areaId as id and the server id as uuid. The opt getters turn
		// missing keys into empty strings or 0.
		AreaInfo areaInfo = null;
		String temp = "";
		if (jAreaInfo != null) {
			areaInfo = new AreaInfo();
			areaInfo.setLogo(jAreaInfo.optString("arealogo"));
			areaInfo.setName(jAreaInfo.optString("areaname"));

			temp = jAreaInfo.optString("domain");
			areaInfo.setDomain(temp);

			temp = jAreaInfo.optString("bookdomain");
			areaInfo.setBookDomain(temp);

			temp = jAreaInfo.optString("engdomain");
			areaInfo.setEngDomain(temp);

			temp = jAreaInfo.optString("jourdomain");
			areaInfo.setJourDomain(temp);

			temp = jAreaInfo.optString("npdomain");
			areaInfo.setNpDomain(temp);

			temp = jAreaInfo.optString("qwdomain");
			areaInfo.setQwDomain(temp);

			temp = jAreaInfo.optString("wapdomain");
			areaInfo.setWapDomain(temp);

			areaInfo.setId(jAreaInfo.optInt("areaId"));
			areaInfo.setType(jAreaInfo.optString("type"));
			areaInfo.setUuid(jAreaInfo.optInt("id"));
		}
		return areaInfo;
	}

	/**
	 * 解析学校定位click 按钮时的json数据
	 * 
	 * @param jsonStr
	 * @param unitList
	 */
	public static int parseSchoolLocation(String jsonStr, List<NamedInfo> unitList) {
		// Returns the reply's result. It is forced to 0 when result is 1 but msg is missing, and
		// stays 0 when the string fails to parse. On success the province from pro, if present, is
		// added before the listed schools, so unitList mixes one CityInfo with SchoolInfo entries.
		int flag = 0;
		try {
			JSONObject root = new JSONObject(jsonStr);
			flag = root.optInt("result");
			if (flag == 1) {
				JSONObject msg = root.optJSONObject("msg");
				if (msg == null) {
					flag = 0;
				} else if (msg != null) {
					JSONArray schoolsArr = msg.optJSONArray("schools");
					JSONObject pro = msg.optJSONObject("pro");
					if (pro != null) {
						CityInfo cityInfo = parseCities(msg
								.optJSONObject("pro"));
						unitList.add(cityInfo);
					}
					if (schoolsArr != null && schoolsArr.length() > 0) {
						List<SchoolInfo> schools = parseSchools(schoolsArr);
						unitList.addAll(schools);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 解析学校列表信息
	 * 
	 * @param schools
	 */
	public static List<SchoolInfo> parseSchools(JSONArray schools) {
		// Maps each entry to a SchoolInfo with its name, area, id, logo and OPAC URL. Unlike
		// parseSchool, the whole loginnote string is stored as the login note without splitting,
		// and no city, pinyin or domain is set. On a JSONException the schools parsed so far are
		// returned.
		List<SchoolInfo> shList = null;
		try {
			shList = new ArrayList<SchoolInfo>();
			for (int i = 0; i < schools.length(); i++) {
				JSONObject school = (JSONObject) schools.get(i);
				SchoolInfo shInfo = new SchoolInfo();
				shInfo.setName(school.optString("showName"));

				JSONObject schoolDetail = school.optJSONObject("school");
				if (schoolDetail != null) {
					shInfo.setAreaId(schoolDetail.optInt("areaId"));
					shInfo.setId(schoolDetail.optInt("schoolId"));
					shInfo.setLoginNote(schoolDetail.optString("loginnote"));
					shInfo.setLogo(schoolDetail.optString("logoimg"));
					shInfo.setOpacUrl(schoolDetail.optString("phoneOpacUrl"));
				}
				shList.add(shInfo);
			}
			return shList;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return shList;
	}

	/**
	 * 解析学校所在的城市
	 * 
	 * @param city
	 */
	public static CityInfo parseCities(JSONObject city) {
		// Returns null when showName is empty. Otherwise the CityInfo gets the name and the name's
		// hash as its id, the same scheme parseLevelLists uses, so ids match across both sources.
		CityInfo cityInfo = null;
		String cityName = city.optString("showName");
		if (!StringUtil.isEmpty(cityName)) {
			cityInfo = new CityInfo();
			int cityId = cityName.hashCode();
			cityInfo.setName(city.optString("showName"));
			cityInfo.setId(cityId);
		}
		return cityInfo;
	}

	/**
	 * 获取单个结果
	 * 
	 * @param url
	 */
	public static SearchResultInfo getsearchresult(String url) {
		// Returns an object on every path. content and pageurl are read in separate try blocks, so
		// a missing key leaves only that field unset. get(...).toString() renders values that are
		// not strings, such as numbers or nested objects, as their JSON text.
		SearchResultInfo resultinfo = new SearchResultInfo();
		String content = null;
		try {
			String urlString = NetUtil.getString(url);
			JSONObject jsonObj = new JSONObject(urlString);
			try {
				content = jsonObj.get("content").toString();
				resultinfo.setContent(content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				content = jsonObj.get("pageurl").toString();
				resultinfo.setUrl(content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultinfo;
	}

	/**
	 * 获取完善信息的结果
	 * 
	 * @param url
	 */
	public static LoginResultInfo getCompleteResultInfo(String url) {
		// Only result and errorCode are copied. This endpoint names its field errorCode, whereas
		// the login reply uses errorMsg. Any failure, including a missing or malformed body, sets
		// the error code to error while the result keeps its default.
		LoginResultInfo loginResult = new LoginResultInfo();
		try {
			String urlString = NetUtil.getString(url, true);
			JSONObject jsonObj = new JSONObject(urlString);
			loginResult.setResult(jsonObj.optInt("result"));
			loginResult.setErrorCode(jsonObj.optString("errorCode"));
		} catch (Exception e) {
			e.printStackTrace();
			loginResult.setErrorCode("error");
		}
		return loginResult;
	}

	/**
	 * 获取绑定邮箱的结果
	 * 
	 * @param url
	 */
	public static DocumentTransferInfo getCompleteEmail(String url) {
		// Maps result to code and errorMsg to msg. On any failure the message becomes a fixed
		// failure text, while the code keeps whatever DocumentTransferInfo starts with.
		DocumentTransferInfo info = new DocumentTransferInfo();
		try {
			String urlString = NetUtil.getString(url, true);
			JSONObject jsonObj = new JSONObject(urlString);
			info.setCode(jsonObj.optInt("result"));
			info.setMsg(jsonObj.optString("errorMsg"));
		} catch (Exception e) {
			e.printStackTrace();
			info.setMsg("网络异常，邮箱绑定失败");
		}
		return info;
	}

	/**
	 * 通过用户输入的邮箱验证是否可以完善信息
	 * 
	 * @param url
	 */
	public static LoginResultInfo getEmailCompleteResultInfo(String url) {
		// Same mapping as getCompleteResultInfo, but fetched with the one-argument
		// NetUtil.getString; a failure stores a fixed error text as the error code.
		LoginResultInfo loginResult = new LoginResultInfo();
		try {
			String urlString = NetUtil.getString(url);
			JSONObject jsonObj = new JSONObject(urlString);
			loginResult.setResult(jsonObj.optInt("result"));
			loginResult.setErrorCode(jsonObj.optString("errorCode"));
		} catch (Exception e) {
			e.printStackTrace();
			loginResult.setErrorCode("未知网络异常");
		}
		return loginResult;
	}

	/**
	 * 获取RSS分类列表
	 * 
	 * @param url
	 *            分类的url
	 */
	public static void getRssCataList(String url, List<RssCataInfo> cataList) {
		// The body must be a bare JSON array. A missing body, or one that is not an array, leaves
		// cataList untouched. Entries are appended by parseRssCataList, so earlier contents of
		// cataList stay.
		String jsonStr = NetUtil.getString(url);
		if (jsonStr != null) {
			JSONArray jarray;
			try {
				jarray = new JSONArray(jsonStr);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			parseRssCataList(cataList, jarray);
		}
	}

	/**
	 * 获取资源列表
	 * 
	 * @param url
	 * @param resourceList
	 * @param resType
	 * @return 总页数
	 */
	public static int getResourceList(String url,
			List<IResourceInfo> resourceList, int resType) {
		// Returns totalPage from the reply. It returns 0 when the body is missing, cannot be
		// parsed or has no channelList. Entries that are not objects are skipped one at a time
		// without ending the loop.
		int totalPage = 0;
		String jsonStr = NetUtil.getString(url);
		if (jsonStr != null) {
			JSONObject jobj = null;
			try {
				jobj = new JSONObject(jsonStr);
			} catch (JSONException e1) {
				e1.printStackTrace();
				return 0;
			}
			totalPage = jobj.optInt("totalPage");
			JSONArray jchannels;
			try {
				jchannels = jobj.getJSONArray("channelList");
			} catch (JSONException e) {
				e.printStackTrace();
				return 0;
			}
			for (int i = 0; i < jchannels.length(); i++) {
				JSONObject jchannel;
				try {
					jchannel = jchannels.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
					continue;
				}
				IResourceInfo resourceInfo = null;
				// isCata 1 marks a category, which is parsed with parseCata whatever the resType.
				// isCata 0 marks a leaf whose parser depends on resType: 15 goes to parseApp, 5,
				// 16 and 17 go to parseChannel, and any other resType yields nothing. Example:
				// isCata 0 with resType 3 adds no entry.
				int isCata = jchannel.optInt("isCata");
				if (isCata == 0) {
					if (resType == 15) {
						resourceInfo = parseApp(jchannel);
					} else if (resType == 5
							|| resType == 17
							|| resType == 16) {
						resourceInfo = parseChannel(jchannel, resType);
					}
				} else if (isCata == 1) {
					resourceInfo = parseCata(jchannel);
				}
				if (resourceInfo != null) {
					resourceList.add(resourceInfo);
				}
			}
		}
		return totalPage;
	}

	/**
	 * 解析分类
	 * 
	 * @param jcata
	 */
	private static IResourceInfo parseCata(JSONObject jcata) {
		// Same fields as parseRssCataList, except that the resource type is read from resType
		// instead of resourceType and then mapped through RssSubscriptionType.getType.
		RssCataInfo cataInfo = new RssCataInfo();
		cataInfo.setCataId(jcata.optString("cataid"));
		cataInfo.setCataName(jcata.optString("cataName"));
		cataInfo.setInsertTime(jcata.optInt("inserttime"));
		cataInfo.setSorder(jcata.optInt("sorder"));
		cataInfo.setIntro(jcata.optString("intro"));
		cataInfo.setChildUrl(jcata.optString("childUrl"));
		String resType = jcata.optString("resType");
		int type = RssSubscriptionType.getType(resType);
		cataInfo.setResourceType(type);
		return cataInfo;
	}

	/**
	 * 解析频道
	 * 
	 * @param jchannel
	 * @param typeId
	 */
	private static IResourceInfo parseChannel(JSONObject jchannel, int typeId) {
		// The resource type is the caller's typeId, not a field of the entry. Unlike
		// getRssChannelList, this also copies url and cataId.
		RssChannelInfo channelInfo = new RssChannelInfo();
		channelInfo.setResourceType(typeId);
		channelInfo.setCataName(jchannel.optString("cataName"));
		channelInfo.setChannel(jchannel.optString("channel"));
		channelInfo.setImgUrl(jchannel.optString("imgUrl"));
		channelInfo.setSorder(jchannel.optInt("sorder"));
		channelInfo.setUuid(jchannel.optString("uuid"));
		channelInfo.setUrl(jchannel.optString("url"));
		channelInfo.setCataId(jchannel.optString("cataId"));
		return channelInfo;
	}

	/**
	 * 解析RSS分类库列表
	 * 
	 * @param cataList
	 * @param jarray
	 */
	public static void parseRssCataList(List<RssCataInfo> cataList,
			JSONArray jarray) {
		// Entries that are not objects are skipped. Each object becomes an RssCataInfo appended in
		// array order, and its resourceType string is turned into an int by
		// RssSubscriptionType.getType.
		for (int i = 0; i < jarray.length(); i++) {
			JSONObject jcata;
			try {
				jcata = jarray.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
				continue;
			}
			RssCataInfo cataInfo = new RssCataInfo();
			cataInfo.setCataId(jcata.optString("cataid"));
			cataInfo.setCataName(jcata.optString("cataName"));
			cataInfo.setInsertTime(jcata.optInt("inserttime"));
			cataInfo.setSorder(jcata.optInt("sorder"));
			cataInfo.setIntro(jcata.optString("intro"));
			cataInfo.setChildUrl(jcata.optString("childUrl"));

			String resType = jcata.optString("resourceType");
			int type = RssSubscriptionType.getType(resType);
			cataInfo.setResourceType(type);

			cataList.add(cataInfo);
		}
	}

	/**
	 * 获取应用和RSS分类列表
	 * 
	 * @param url
	 *            分类的url
	 */
	public static void getAppAndRssCataList(String url,
			List<RssCataInfo> cataList) {
		// Parses exactly like getRssCataList: the top-level array goes to parseRssCataList, and a
		// missing or malformed body leaves cataList unchanged.
		String jsonStr = NetUtil.getString(url);
		if (jsonStr != null) {
			JSONArray jObj = null;
			try {
				jObj = new JSONArray(jsonStr);
			} catch (JSONException e1) {
				e1.printStackTrace();
				return;
			}
			parseRssCataList(cataList, jObj);
		}
	}

	/**
	 * 获取RSS频道列表
	 * 
	 * @param url
	 * @param channelList
	 * @return 总页数
	 */
	public static int getRssChannelList(String url,
			List<RssChannelInfo> channelList) {
		// Returns totalPage, or 0 for a missing body, a parse failure or no channelList. Every
		// channel is stored with resource type 5 and without url or cataId, unlike the channels
		// parseChannel builds.
		int totalPage = 0;
		String jsonStr = NetUtil.getString(url);
		if (jsonStr != null) {
			JSONObject jobj = null;
			try {
				jobj = new JSONObject(jsonStr);
			} catch (JSONException e1) {
				e1.printStackTrace();
				return 0;
			}
			totalPage = jobj.optInt("totalPage");
			JSONArray jchannels;
			try {
				jchannels = jobj.getJSONArray("channelList");
			} catch (JSONException e) {
				e.printStackTrace();
				return 0;
			}
			for (int i = 0; i < jchannels.length(); i++) {
				JSONObject jchannel;
				try {
					jchannel = jchannels.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
					continue;
				}
				RssChannelInfo channelInfo = new RssChannelInfo();
				channelInfo.setResourceType(5);
				channelInfo.setCataName(jchannel.optString("cataName"));
				channelInfo.setChannel(jchannel.optString("channel"));
				channelInfo.setImgUrl(jchannel.optString("imgUrl"));
				channelInfo.setSorder(jchannel.optInt("sorder"));
				channelInfo.setUuid(jchannel.optString("uuid"));
				channelList.add(channelInfo);
			}
		}
		return totalPage;
	}

	/**
	 * 获取我的的报纸列表
	 * 
	 * @param url
	 *            获取我的报纸列表订阅项接口
	 * @param channelList
	 *            传入的参数 list
	 */

	public static int getNPChannelList(String url,
			List<NPChannelInfo> channelList) {
		// allcount is raised for every array slot before the object check, so it counts slots
		// rather than added channels. Example: five entries, one of them not an object, give 5
		// while the list grows by 4. A parse failure returns the count reached so far.
		int allcount = 0;
		String jsonStr = NetUtil.getString(url);
		if (jsonStr == null) {
			return allcount;
		} else {
			try {
				JSONArray jArray = new JSONArray(jsonStr);
				for (int index = 0; index < jArray.length(); index++) {
					allcount++;
					JSONObject jchannel = jArray.optJSONObject(index);
					if (jchannel != null) {
						NPChannelInfo npChannelInfo = new NPChannelInfo();
						npChannelInfo.setCover(jchannel.optString("cover"));
						npChannelInfo.setDxid(jchannel.optString("dxid"));
						npChannelInfo.setInsertTime(jchannel
								.optString("inserttime"));
						npChannelInfo.setNpName(jchannel.optString("npName"));
						npChannelInfo.setPubDate(jchannel.optString("pubDate"));
						npChannelInfo.setSorder(jchannel.optInt("sorder"));
						npChannelInfo.setUrl(jchannel.optString("url"));
						channelList.add(npChannelInfo);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return allcount;
	}
	
	/**
	 * 获取报纸专区
	 * @param url
	 * @param areaList
	 */
	public static int getNPAreaIdList(String url, List<NPAreaInfo> areaList) {
		// Reads msg.list from a reply that carries a result. Result 0 or a missing body returns 0.
		// As in getNPChannelList, the count covers every slot, including slots skipped for not
		// being objects.
		int allcount = 0;
		String jsonStr = NetUtil.getString(url);
		if (jsonStr == null) {
			return allcount;
		} else {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				int result = jsonObject.optInt("result");
				if (result == 0) {
					return allcount;
				}
				JSONObject jobj = jsonObject.optJSONObject("msg");
				JSONArray jArray = jobj.optJSONArray("list");
				for (int index = 0; index < jArray.length(); index++) {
					allcount++;
					JSONObject jchannel = jArray.optJSONObject(index);
					if (jchannel != null) {
						NPAreaInfo npAreaInfo = new NPAreaInfo();
						npAreaInfo.setAreaId(jchannel.optInt("areaid"));
						npAreaInfo.setAreaName(jchannel.optString("areaname"));
						npAreaInfo.setPaperSize(jchannel.optInt("paperSize"));
						areaList.add(npAreaInfo);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return allcount;
	}

	/**
	 * 全部报纸，分页列表获取json
	 * 
	 * @param npChannelPageUrl
	 * @param channelList
	 */
	public static RssPageInfo getNPChannelPageList(String npChannelPageUrl,
			List<NPChannelInfo> channelList) {
		String jsonStr = NetUtil.getString(npChannelPageUrl);
		// Returns a page object on every path. It keeps its defaults on result 0, a missing body
		// or a parse failure, and channels parsed before a failure stay in channelList.
		RssPageInfo pageInfo = new RssPageInfo();
		if (jsonStr != null) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				int result = jsonObject.optInt("result");
				if (result == 0) {
					return pageInfo;
				}
				JSONObject jsonmsg = jsonObject.optJSONObject("msg");
				JSONArray jArray = jsonmsg.optJSONArray("list");

				for (int index = 0; index < jArray.length(); index++) {

					JSONObject jchannel = jArray.optJSONObject(index);
					if (jchannel != null) {
						NPChannelInfo npChannelInfo = new NPChannelInfo();
						npChannelInfo.setCover(jchannel.optString("cover"));
						npChannelInfo.setDxid(jchannel.optString("dxid"));
						npChannelInfo.setInsertTime(jchannel
								.optString("inserttime"));
						npChannelInfo.setNpName(jchannel.optString("npName"));
						npChannelInfo.setPubDate(jchannel.optString("pubDate"));
						npChannelInfo.setSorder(jchannel.optInt("sorder"));
						npChannelInfo.setUrl(jchannel.optString("url"));
						channelList.add(npChannelInfo);
					}
				}

				// Paging is read after the list, so a failure inside the loop leaves the page
				// fields unset. The page size is fixed at 24 instead of being read from the reply.
				pageInfo.setCount(jsonmsg.optInt("allCount"));
				pageInfo.setCpage(jsonmsg.optInt("page"));
				pageInfo.setTotalPage(jsonmsg.optInt("pageCount"));
				pageInfo.setNumPerPage(24);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return pageInfo;
	}

	/**
	 * 获取视频频道列表
	 * 
	 * @param url
	 * @param channelList
	 */
	public static RssPageInfo getVideoChannelList(String url,
			List<VideoChannelInfo> channelList) {
		// Paging here comes from a separate pageInfo object with the keys count, cpage and pages,
		// not from msg as in the newspaper methods. A missing pageInfo or videoList throws into
		// the catch and leaves the later fields unset.
		RssPageInfo pageInfo = new RssPageInfo();
		String jsonStr = NetUtil.getString(url);
		if (jsonStr != null) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				JSONObject jpage = jsonObject.getJSONObject("pageInfo");
				pageInfo.setCount(jpage.optInt("count"));
				pageInfo.setCpage(jpage.optInt("cpage"));
				pageInfo.setTotalPage(jpage.optInt("pages"));

				JSONArray jArray = jsonObject.getJSONArray("videoList");
				for (int index = 0; index < jArray.length(); index++) {
					JSONObject jchannel = jArray.optJSONObject(index);
					if (jchannel != null) {
						VideoChannelInfo videoChannelInfo = new VideoChannelInfo();
						videoChannelInfo.setAuthor(jchannel.optString("author"));
						videoChannelInfo.setCover(jchannel.optString("cover"));
						videoChannelInfo.setDxid(jchannel.optString("dxid"));
						videoChannelInfo.setInserttime(jchannel
								.optString("inserttime"));
						videoChannelInfo.setKeyword(jchannel
								.optString("keyword"));
						videoChannelInfo.setSeriesId(jchannel
								.optString("seriesId"));
						videoChannelInfo.setVideoName(jchannel
								.optString("videoName"));
						channelList.add(videoChannelInfo);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return pageInfo;
	}

	/**
	 * Same reply shape as getVideoChannelList, with audioList instead of videoList. The name comes
	 * from audioName, and itemCount, cataid and describe are copied as sent.
	 */
	public static RssPageInfo getAudioChannelList(String audiochannelUrl,
			List<AudioChannelInfo> channelList) {
		RssPageInfo pageInfo = new RssPageInfo();
		String jsonStr = NetUtil.getString(audiochannelUrl);
		if (jsonStr == null) {
			return pageInfo;
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONObject jpage = jsonObject.getJSONObject("pageInfo");
			pageInfo.setCount(jpage.optInt("count"));
			pageInfo.setCpage(jpage.optInt("cpage"));
			pageInfo.setTotalPage(jpage.optInt("pages"));

			JSONArray jArray = jsonObject.getJSONArray("audioList");
			for (int index = 0; index < jArray.length(); index++) {
				JSONObject jchannel = jArray.optJSONObject(index);
				if (jchannel != null) {
					AudioChannelInfo audioChannelInfo = new AudioChannelInfo();
					audioChannelInfo.setAuthor(jchannel.optString("author"));
					audioChannelInfo.setDxid(jchannel.optString("dxid"));
					audioChannelInfo.setInserttime(jchannel
							.optString("inserttime"));
					audioChannelInfo.setName(jchannel.optString("audioName"));
					audioChannelInfo.setItemCount(jchannel.optInt("itemCount"));
					audioChannelInfo.setCataid(jchannel.optString("cataid"));
					audioChannelInfo.setDescribe(jchannel.optString("describe"));
					channelList.add(audioChannelInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pageInfo;
	}

	/**
	 * Parses one page of channel items from msg and tags each with the caller's rssType. Titles
	 * and descriptions are stripped of HTML and then of leading whitespace. The pattern [\\s]* may
	 * match an empty prefix, so replaceFirst removes only a leading run: "  Hi there" becomes "Hi
	 * there".
	 */
	public static RssPageInfo getRssChannelItems(String url,
			List<RssChannelItemInfo> channelItems, int rssType) {
		RssPageInfo pageInfo = new RssPageInfo();
		String jsonStr = NetUtil.getString(url);
		if (jsonStr != null) {
			try {
				JSONObject jobj = new JSONObject(jsonStr);
				int result = jobj.optInt("result");
				if (result == 0) {
					return pageInfo;
				}
				JSONObject jomsg = jobj.optJSONObject("msg");
				// The page fields are set before the list is read, so they survive a failure while
				// reading items.
				pageInfo.setCount(jomsg.optInt("allCount"));
				pageInfo.setCpage(jomsg.optInt("page"));
				pageInfo.setTotalPage(jomsg.optInt("pageCount"));
				JSONArray jitems = jomsg.getJSONArray("list");
				for (int i = 0; i < jitems.length(); i++) {
					JSONObject jitem = jitems.optJSONObject(i);
					if (jitem != null) {
						RssChannelItemInfo channelItem = new RssChannelItemInfo();
						channelItem.setResourceType(rssType);
						channelItem.setAdrCover(jitem.optString("adrCover"));
						channelItem.setAuthor(jitem.optString("author"));
						String temp = jitem.optString("description");
						if (temp != null) {
							channelItem.setDescription(HtmlUtil.html2Text(temp)
									.replaceFirst("[\\s]*", ""));
						}
						channelItem.setId(jitem.optString("id"));
						channelItem.setInsertTime(jitem.optInt("inserttime"));
						channelItem.setIphCover(jitem.optString("iphcover"));
						channelItem.setLink(jitem.optString("infoUrl"));
						channelItem.setPubDate(jitem.optString("pubDate"));
						channelItem.setChnlUuid(jitem.optString("chnlUuid"));
						temp = jitem.optString("title");
						if (temp != null) {
							channelItem.setTitle(HtmlUtil.html2Text(temp)
									.replaceFirst("[\\s]*", ""));
						}
						channelItems.add(channelItem);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return pageInfo;
	}

	/**
	 * 获取新闻详情信息
	 * 
	 * @param url
	 */
	public static RssNewsDetailInfo getRssNewsDetailInfo(String url) {
		// Returns null when the body is missing or is not a JSON object. Once the object parses,
		// every field comes from an opt getter, so the result is non-null and absent keys give
		// empty defaults.
		RssNewsDetailInfo newsDetail = null;
		String jsonStr = NetUtil.getString(url);
		if (jsonStr == null) {
			newsDetail = null;
		} else {
			try {
				JSONObject jobj = new JSONObject(jsonStr);
				newsDetail = new RssNewsDetailInfo();
				newsDetail.setAdrCover(jobj.optString("adrcover"));
				newsDetail.setArticle(jobj.optString("article"));
				newsDetail.setChnlUuid(jobj.optString("chnlUuid"));
				String temp = jobj.optString("description");
				if (temp != null) {
					newsDetail.setDescription(HtmlUtil.html2Text(temp)
							.replaceFirst("[\\s]*", ""));
				}
				newsDetail.setId(jobj.optString("id"));
				newsDetail.setInsertTime(jobj.optInt("inserttime"));
				newsDetail.setIphCover(jobj.optString("iphcover"));
				newsDetail.setLink(jobj.optString("link"));
				newsDetail.setPubDate(jobj.optString("pubDate"));
				newsDetail.setSource(jobj.optString("source"));
				newsDetail.setSourceUrl(jobj.optString("sourceUrl"));
				temp = jobj.optString("title");
				if (temp != null) {
					newsDetail.setTitle(HtmlUtil.html2Text(temp).replaceFirst(
							"[\\s]*", ""));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return newsDetail;
	}

	/**
	 * 获取报纸新闻详情信息
	 * 
	 * @param url
	 */
	public static RssNewsDetailInfo getNPDetailInfo(String url) {
		// Works like getRssNewsDetailInfo but maps fewer fields: no covers, channel uuid or insert
		// time.
		RssNewsDetailInfo newsDetail = null;
		String jsonStr = NetUtil.getString(url);
		if (jsonStr == null) {
			newsDetail = null;
		} else {
			try {
				JSONObject jobj = new JSONObject(jsonStr);
				newsDetail = new RssNewsDetailInfo();
				newsDetail.setLink(jobj.optString("link"));
				newsDetail.setArticle(jobj.optString("article"));
				String temp = jobj.optString("description");
				if (temp != null) {
					newsDetail.setDescription(HtmlUtil.html2Text(temp)
							.replaceFirst("[\\s]*", ""));
				}
				newsDetail.setId(jobj.optString("id"));
				newsDetail.setLink(jobj.optString("link"));
				newsDetail.setPubDate(jobj.optString("pubDate"));
				newsDetail.setSource(jobj.optString("source"));
				newsDetail.setSourceUrl(jobj.optString("sourceUrl"));
				temp = jobj.optString("title");
				if (temp != null) {
					newsDetail.setTitle(HtmlUtil.html2Text(temp).replaceFirst(
							"[\\s]*", ""));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return newsDetail;
	}

	/**
	 * 获取新闻头图信息
	 * 
	 * @param url
	 */
	public static RssChannelCoverInfo getChannelNewCoverInfo(String url) {
		// Null for a missing or malformed body. Otherwise it holds the two cover URLs and the
		// channel uuid, each empty when absent.
		RssChannelCoverInfo coverInfo = null;
		String jsonStr = NetUtil.getString(url);
		if (jsonStr == null) {
			coverInfo = null;
		} else {
			try {
				JSONObject jobj = new JSONObject(jsonStr);
				coverInfo = new RssChannelCoverInfo();
				coverInfo.setAdrCover(jobj.optString("adrcover"));
				coverInfo.setChannelUuid(jobj.optString("chnlUuid"));
				coverInfo.setIphCover(jobj.optString("iphcover"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return coverInfo;
	}

	/**
	 * 获取推荐报纸列表
	 * 
	 * @param url
	 * @param npChannelInfoList
	 */
	public static boolean getRecommentNp(String url,
			List<RssChannelInfo> npChannelInfoList) {
		// Fills RssChannelInfo from newspaper fields: dxid becomes the uuid, coverUrl the image
		// URL and npName the channel. Returns true only when the whole list parsed; entries added
		// before a failure remain in the list even though false comes back.
		boolean success = false;
		String jsonStr = NetUtil.getString(url);
		if (jsonStr != null) {
			try {
				JSONObject jobj = new JSONObject(jsonStr);
				int result = jobj.optInt("result");
				if (result == 0) {
					return success;
				}
				JSONObject msgObj = jobj.optJSONObject("msg");
				JSONArray jsonArray = msgObj.optJSONArray("list");
				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject npobj = jsonArray.getJSONObject(i);
					RssChannelInfo npInfo = new RssChannelInfo();
					npInfo.setUuid(npobj.optString("dxid"));
					npInfo.setImgUrl(npobj.optString("coverUrl"));
					npInfo.setChannel(npobj.optString("npName"));
					npChannelInfoList.add(npInfo);
				}
				success = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return success;
	}

	/**
	 * Appends one BookDetailUrlInfo whenever a body arrives, even if it fails to parse, in which
	 * case every URL stays unset. Returns the server's error text when flag is 0, and null
	 * otherwise.
	 */
	public static String getBookDetailUrl(String url,
			List<BookDetailUrlInfo> list) {
		BookDetailUrlInfo bookDetailUrlInfo = new BookDetailUrlInfo();
		String error = null;
		String urlString = NetUtil.getString(url);
		if (urlString != null) {
			try {
				JSONObject jsonObj = null;

				// Some replies carry an HTML comment before the JSON. The comment is removed so
				// that the rest parses as an object; after that both branches parse the same way.
				if (urlString
						.contains("<!-- 为IPhone提供的辨别图书详细信息页的一些功能，存在则显示相应的链接 -->")) {
					/** 处理返回的String-htmlString */
					urlString = urlString
							.replace("<!-- 为IPhone提供的辨别图书详细信息页的一些功能，存在则显示相应的链接 -->", "");
					jsonObj = new JSONObject(urlString);
				} else {
					// {"firsturl":"","readurl":"","othergcurl":"","downurl":"","dirurl":"","gcurl":"","flag":1}
					jsonObj = new JSONObject(urlString);
				}

				bookDetailUrlInfo.setGcurl(jsonObj.optString("gcurl"));
				bookDetailUrlInfo.setReadurl(jsonObj.optString("readurl"));
				bookDetailUrlInfo.setDownurl(jsonObj.optString("downurl"));
				bookDetailUrlInfo.setEpuburl(jsonObj.optString("epuburl"));
				bookDetailUrlInfo.setFirsturl(jsonObj.optString("firsturl"));
				bookDetailUrlInfo
						.setOthergcurl(jsonObj.optString("othergcurl"));
				bookDetailUrlInfo
						.setWenzhaiurl(jsonObj.optString("wenzhaiurl"));
				bookDetailUrlInfo
						.setCommenturl(jsonObj.optString("commenturl"));
				bookDetailUrlInfo.setRecommendBuyUrl(jsonObj
						.optString("recommendbuy"));
				// optInt gives 0 for an absent flag. A reply without flag is therefore treated as
				// an error and returns its error text, which is an empty string when error is
				// absent too; only a non-zero flag leads to null.
				int flag = jsonObj.optInt("flag");
				if (flag == 0) {
					error = jsonObj.optString("error");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			list.add(bookDetailUrlInfo);
		}
		return error;
	}

	/**
	 * 获取书城地区信息
	 */
	public static void getProvince(ArrayList<String> listObj,
			ArrayList<List<String>> listChild, String url) {

		// 解析json数据
		try {
			// listObj and listChild grow in step, one province name and one list of child names
			// per object entry, so index i in one list matches index i in the other.
			String jsonString = NetUtil.getString(url);

			if (jsonString != null) {
				JSONArray jsonArray = new JSONArray(jsonString);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.optJSONObject(i);
					if (jsonObject != null) {
						String province = jsonObject.optString("province");
						listObj.add(province);
						// include is read with optString, which returns an array's JSON text, and
						// is then parsed again as an array. When include is absent the empty
						// string fails to parse, and the catch ends the loop with earlier
						// provinces kept.
						String include = jsonObject.optString("include");
						JSONArray includeArray = new JSONArray(include);
						List<String> list = new ArrayList<String>();
						for (int j = 0; j < includeArray.length(); j++) {
							String child = includeArray.optString(j);
							list.add(child);
						}
						listChild.add(list);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取云订阅列表
	 * 
	 * @param actionUrl
	 * @param rssCloudSubscriptions
	 *            返回云订阅列表
	 * @return 1操作成功0操作错误2网络异常
	 */
	public static int getRssCloudSubscriptions(String actionUrl,
			List<RssCloudSubscriptionInfo> rssCloudSubscriptions) {
		// Returns 2 when no body arrives, otherwise the reply's result. The result is stored
		// before scribeList is read, so a reply without that list still reports its result while
		// adding nothing.
		String jsonString = NetUtil.getString(actionUrl);
		int result = 2;// 0error 1success 2网络异常
		if (jsonString != null) {
			try {
				JSONObject jobj = new JSONObject(jsonString);
				result = jobj.optInt("result");
				JSONArray scribeList = jobj.getJSONArray("scribeList");
				if (scribeList != null) {
					int len = scribeList.length();
					for (int i = 0; i < len; i++) {
						// Entries that are not objects are skipped. Each subscription keeps its
						// ids, cover, counts, dates and link exactly as sent, with inserttime read
						// as a long.
						JSONObject jScribe = scribeList.optJSONObject(i);
						if (jScribe != null) {
							RssCloudSubscriptionInfo cloudSub = new RssCloudSubscriptionInfo();
							cloudSub.setCataId(jScribe.optString("cataid"));
							cloudSub.setCover(jScribe.optString("cover"));
							cloudSub.setId(jScribe.optString("id"));
							cloudSub.setInsertTime(jScribe.optLong("inserttime"));
							cloudSub.setName(jScribe.optString("name"));
							cloudSub.setPubDate(jScribe.optString("pubdate"));
							cloudSub.setScribeType(jScribe
									.optInt("scribeType"));
							cloudSub.setUnread(jScribe.optInt("unread"));
							cloudSub.setUserId(jScribe.optString("userid"));
							cloudSub.setUuid(jScribe.optString("uuid"));
							cloudSub.setDxid(jScribe.optString("dxid"));
							cloudSub.setItemCount(jScribe.optInt("itemCount"));
							cloudSub.setLinkUrl(jScribe.optString("linkurl"));
							rssCloudSubscriptions.add(cloudSub);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 获取云收藏列表
	 * 
	 * @param actionUrl
	 * @param rssCloudFavorites
	 *            返回云收藏列表
	 * @return 1操作成功0操作错误2网络异常
	 */
	public static int getCloudFavorites(String actionUrl,
			List<RssFavoriteInfo> rssCloudFavorites) {
		// Uses the same status scheme as getRssCloudSubscriptions, but scribeList is optional
		// here. Each object entry adds a new RssFavoriteInfo, and no field of the entry is copied
		// into it.
		String jsonString = NetUtil.getString(actionUrl);
		int result = 2;// 0error 1success 2网络异常
		if (jsonString != null) {
			try {
				JSONObject jobj = new JSONObject(jsonString);
				result = jobj.optInt("result");
				JSONArray scribeList = jobj.optJSONArray("scribeList");
				if (scribeList != null) {
					int len = scribeList.length();
					for (int i = 0; i < len; i++) {
						JSONObject jScribe = scribeList.optJSONObject(i);
						if (jScribe != null) {
							RssFavoriteInfo favorite = new RssFavoriteInfo();
							rssCloudFavorites.add(favorite);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 访问地址获取结果
	 * 
	 * @param url
	 * @return result值，0不成功，1成功
	 */
	public static int visitForResult(String url) {
		// Returns the reply's result, or 0 for a missing or malformed body, so a server result of
		// 0 and a failed request look the same to the caller.
		String jsonStr = NetUtil.getString(url);
		int result = 0;
		if (jsonStr != null) {
			try {
				JSONObject jobj = new JSONObject(jsonStr);
				result = jobj.optInt("result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 获取个人中心显示的url列表
	 */
	public static int getPersonalCenterUrl(String url,
			List<PersonalCenterInfo> list) {
		// result is read only after opacUrl has parsed. A reply without that array therefore
		// returns 0 even if its result was 1, and entries added before a failure stay in list.
		String jsonString = NetUtil.getString(url);
		int result = 0;
		if (jsonString != null) {
			try {
				JSONObject json = new JSONObject(jsonString);
				JSONArray jsonArray = json.getJSONArray("opacUrl");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.optJSONObject(i);
					if (jsonObject != null) {
						PersonalCenterInfo pcInfo = new PersonalCenterInfo();
						pcInfo.setOpaclendurl(jsonObject
								.optString("opaclendurl"));
						pcInfo.setShowName(jsonObject.optString("showName"));
						list.add(pcInfo);
					}
				}
				result = json.optInt("result");
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return result;
	}

	/**
	 * 获取报纸新闻列表
	 * 
	 * @param url
	 * @param channelItems
	 */

	public static RssPageInfo getNPChannelItems(String url,
			List<RssChannelItemInfo> channelItems) {
		// Works like getRssChannelItems but fixes the resource type at 2 and stores the page's
		// pubDate on the page info. Each item's newsid becomes its channel uuid, and revision,
		// source and sourceUrl are also copied.
		RssPageInfo pageInfo = new RssPageInfo();
		String jsonStr = NetUtil.getString(url);
		if (jsonStr != null) {
			try {
				JSONObject jobj = new JSONObject(jsonStr);
				int result = jobj.optInt("result");
				if (result == 0) {
					return pageInfo;
				}
				JSONObject jmsg = jobj.optJSONObject("msg");
				pageInfo.setCount(jmsg.optInt("allCount"));
				pageInfo.setCpage(jmsg.optInt("page"));
				pageInfo.setTotalPage(jmsg.optInt("pageCount"));
				pageInfo.setPubDate(jmsg.optString("pubDate")); // 报纸时间
				JSONArray jitems = jmsg.getJSONArray("list");
				for (int i = 0; i < jitems.length(); i++) {
					JSONObject jitem = jitems.optJSONObject(i);
					if (jitem != null) {
						RssChannelItemInfo channelItem = new RssChannelItemInfo();
						channelItem
								.setResourceType(2);
						channelItem.setAdrCover(jitem.optString("adrcover"));
						channelItem.setAuthor(jitem.optString("author"));
						channelItem.setChnlUuid(jitem.optString("newsid")); // 报纸里的对应id
						channelItem.setSource(jitem.optString("source"));
						channelItem
								.setSourceUrl(jitem.optString("sourceUrl"));
						String temp = jitem.optString("description");
						if (temp != null) {
							channelItem.setDescription(HtmlUtil.html2Text(temp)
									.replaceFirst("[\\s]*", ""));
						}
						channelItem.setId(jitem.optString("id"));
						channelItem.setInsertTime(jitem.optInt("inserttime"));
						channelItem.setIphCover(jitem.optString("iphcover"));
						channelItem.setLink(jitem.optString("infoUrl"));
						channelItem.setPubDate(jitem.optString("pubDate"));
						channelItem.setReVersion(jitem.optString("revision"));
						temp = jitem.optString("title");
						if (temp != null) {
							channelItem.setTitle(HtmlUtil.html2Text(temp)
									.replaceFirst("[\\s]*", ""));
						}
						channelItems.add(channelItem);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return pageInfo;
	}

	/**
	 * 获取个人信息修改结果信息
	 * 
	 * @param actionUrl
	 */
	public static PersonalInfoModifyResult getPersonInfoModifyResult(
			String actionUrl) {
		// Null when no body arrives. Otherwise the message comes from msg on result 1 and from
		// errorMsg for any other result. A malformed body still returns the object, which is
		// created before parsing, with its defaults.
		PersonalInfoModifyResult result = null;
		String jsonStr = NetUtil.getString(actionUrl, true);
		if (jsonStr == null) {
			result = null;
		} else {
			try {
				result = new PersonalInfoModifyResult();
				JSONObject jobj = new JSONObject(jsonStr);
				result.setResult(jobj.optInt("result"));
				if (result.getResult() == 1) {
					result.setMsg(jobj.optString("msg"));
				} else {
					result.setMsg(jobj.optString("errorMsg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 获得应用版本更新信息，结果写入Global
	 * 
	 * @param url
	 */
	public static void getUpdateVersion(String url) {
		// Writes its findings into Global's static fields instead of returning them, so callers
		// read Global.downloadUrl, verName and updateInfo after the call. On result 1 all three
		// come from msg.apkInfo. Any other result stores errorMsg in updateInfo and leaves the
		// other two as they were; a missing body changes nothing.
		try {
			String jsonString = NetUtil.getString(url);
			if (jsonString != null) {
				JSONObject jsonObject = new JSONObject(jsonString);
				if (jsonObject != null) {
					if (jsonObject.optInt("result") == 1) {
						JSONObject jsonMsg = jsonObject.optJSONObject("msg");
						if (jsonMsg != null) {
							JSONObject jsonApk = jsonMsg
									.optJSONObject("apkInfo");
							if (jsonApk != null) {
								Global.downloadUrl = jsonApk
										.optString("downloadurl");
								Global.verName = jsonApk.optString("version");
								Global.updateInfo = jsonApk
										.optString("message");
							}
						}
					} else {
						Global.updateInfo = jsonObject.optString("errorMsg");
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从返回的json解析应用列表
	 */
	public static List<WebAppInfo> getWebApps(String jsonString) {
		// Returns null for a null string, a result other than 1, a malformed body or a msg that is
		// not an array; otherwise a list, possibly empty. Each group entry picks its app array by
		// apptype: 1 reads list, 2 reads applist, and any other type adds nothing.
		List<WebAppInfo> webApps = null;
		if (jsonString == null) {
			return webApps;
		}
		try {
			JSONObject jsonObj = new JSONObject(jsonString);
			int result = jsonObj.optInt("result");
			if (result != 1) {
				return webApps;
			}
			JSONArray jsonArray = jsonObj.optJSONArray("msg");
			if (jsonArray == null) {
				return webApps;
			}
			webApps = new ArrayList<WebAppInfo>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonApps = jsonArray.optJSONObject(i);
				if (jsonApps != null) {
					int appType = jsonApps.optInt("apptype");
					if (appType == 1) {
						JSONArray appList = jsonApps.optJSONArray("list");
						parseWebAppList(webApps, appList);
					} else if (appType == 2) {
						JSONArray appList = jsonApps
								.optJSONArray("applist");
						parseWebAppList(webApps, appList);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return webApps;
	}

	/**
	 * 获取应用列表和账号列表
	 * 
	 * @param jsonString
	 * @param webApps
	 * @param accounts
	 */
	public static int getWebAppsAndAccounts(String jsonString,
			List<WebAppInfo> webApps, List<AccountInfo> accounts) {
		// Returns the reply's result, or 0 for a null or malformed string. apptype 0 groups carry
		// login accounts under loginList, 1 carries general apps under list and 2 carries fixed
		// apps under applist. Both kinds of app go into the same webApps list, in reply order.
		int result = 0;
		if (jsonString != null) {
			try {
				JSONObject jsonObj = new JSONObject(jsonString);
				result = jsonObj.optInt("result");
				if (result != 1) {
					return result;
				}
				JSONArray jsonArray = jsonObj.optJSONArray("msg");
				if (jsonArray == null) {
					return result;
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonApps = jsonArray.optJSONObject(i);
					if (jsonApps != null) {
						int appType = jsonApps.optInt("apptype");
						if (appType == 0) {
							JSONArray jsonAccounts = jsonApps
									.optJSONArray("loginList");
							parseAccountList(accounts, jsonAccounts);
						} else if (appType == 1) { // 一般应用
							JSONArray appList = jsonApps.optJSONArray("list");
							parseWebAppList(webApps, appList);
						} else if (appType == 2) { // 固定应用
							JSONArray appList = jsonApps
									.optJSONArray("applist");
							parseWebAppList(webApps, appList);
						}

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * 解析一般应用列表
	 * 
	 * @param webApps
	 * @param appList
	 * @throws JSONException
	 */
	public static void parseWebAppList(List<WebAppInfo> webApps,
			JSONArray appList) throws JSONException {
		// A null array adds nothing, and entries that are not objects are skipped. parseApp uses
		// only opt getters, so nothing in this loop raises the declared JSONException.
		if (appList != null) {
			for (int j = 0; j < appList.length(); j++) {
				JSONObject jsonApp = appList.optJSONObject(j);
				if (jsonApp != null) {
					WebAppInfo appInfo = parseApp(jsonApp);
					webApps.add(appInfo);
				}
			}
		}
	}

	/**
	 * 解析一个应用APP
	 * 
	 * @param jsonApp
	 */
	private static WebAppInfo parseApp(JSONObject jsonApp) {
		// Every field uses an opt getter, so missing keys become empty strings or 0 instead of
		// errors. isWebapp equal to 1 becomes true and anything else false. The app message comes
		// from the nested otherConfig object when it is present.
		WebAppInfo appInfo = new WebAppInfo();
		appInfo.setId(jsonApp.optString("appid"));
		appInfo.setName(jsonApp.optString("appname"));
		appInfo.setUrl(jsonApp.optString("appurl"));
		appInfo.setAvailable(jsonApp.optInt("available"));
		appInfo.setPhoneIcon(jsonApp.optString("androidphoneimage"));
		appInfo.setPhoneLogo(jsonApp.optString("androidphonelogo"));
		appInfo.setNeedLogin(jsonApp.optInt("needLogin"));
		appInfo.setNeedRegist(jsonApp.optInt("needRegist"));
		appInfo.setAccountId(jsonApp.optInt("loginId"));
		appInfo.setBind(jsonApp.optInt("bind"));
		appInfo.setFocus(jsonApp.optInt("focus"));
		appInfo.setWebApp(jsonApp.optInt("isWebapp") == 1 ? true : false);
		appInfo.setUseClientTool(jsonApp.optInt("useClientTool"));

		JSONObject jsonExtend = jsonApp.optJSONObject("otherConfig");
		if (jsonExtend != null) {
			appInfo.setMsg(jsonExtend.optString("appmsg"));
		}

		return appInfo;
	}

	/**
	 * 解析web账号列表
	 * 
	 * @param accounts
	 * @param loginList
	 * @throws JSONException
	 */
	public static void parseAccountList(List<AccountInfo> accounts,
			JSONArray loginList) throws JSONException {
		// Each object in loginList becomes an AccountInfo with its id, login URL, encodeSize
		// stored as the encode times, and encodeType. The optional loginNote object supplies the
		// info, user-name and password notes; without it those stay unset.
		if (loginList != null) {
			for (int i = 0; i < loginList.length(); i++) {
				JSONObject jsonLogin = loginList.optJSONObject(i);
				if (jsonLogin != null) {
					AccountInfo accountInfo = new AccountInfo();
					accountInfo.setId(jsonLogin.optInt("loginId"));
					accountInfo.setLoginUrl(jsonLogin.optString("url"));
					accountInfo.setEncodeTimes(jsonLogin.optInt("encodeSize"));
					accountInfo.setEncodeType(jsonLogin.optString("encodeType"));

					JSONObject jsonNote = jsonLogin
							.optJSONObject("loginNote");
					if (jsonNote != null) {
						accountInfo.setNoteInfo(jsonNote.optString("info"));
						accountInfo.setNoteUsername(jsonNote
								.optString("userName"));
						accountInfo.setNotePassword(jsonNote
								.optString("passWord"));
					}
					accounts.add(accountInfo);
				}
			}
		}
	}

	/**
	 * 解析固定应用列表
	 * 
	 * @param jsonStr
	 */
	public static List<RssCollectionsInfo> parseFixedChannels(String jsonStr) {
		// Parses a bare array of app objects and converts each through ClassBridge into an
		// RssCollectionsInfo. It then copies the entry's order field, which parseApp does not
		// read. A parse failure returns the collections built so far, never null.
		List<RssCollectionsInfo> collections = new ArrayList<RssCollectionsInfo>();
		try {
			JSONArray jsonArray = new JSONArray(jsonStr);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = jsonArray.optJSONObject(i);
				if (jsonObj != null) {
					WebAppInfo appInfo = parseApp(jsonObj);
					RssCollectionsInfo collection = ClassBridge
							.WebAppInfo2RssCollectionsInfoForPhone(appInfo);
					collection.setOrder(jsonObj.optInt("order"));
					collections.add(collection);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return collections;
	}

	/**
	 * 获取二维码扫描结果对象
	 * 
	 * @param url
	 * @param searchResultInfo
	 */
	public static int parseQRCode(String url, SearchResultInfo searchResultInfo) {
		// Returns the reply's result, or 0 when it is absent or parsing fails. Only result 1 fills
		// searchResultInfo, which takes bookNum as ssnum, cover as the cover URL and path as the
		// PDF URL.
		String urlString = NetUtil.getString(url);
		int result = 0;
		if (urlString != null) {
			try {
				JSONObject jsonObject = new JSONObject(urlString);
				result = jsonObject.optInt("result", 0);
				if (result == 1) {
					JSONObject json = jsonObject.getJSONObject("msg");
					searchResultInfo.setSsnum(json.optString("bookNum"));
					searchResultInfo.setAuthor(json.optString("author"));
					searchResultInfo.setTitle(json.optString("title"));
					searchResultInfo.setCoverUrl(json.optString("cover"));
					searchResultInfo.setPdfUrl(json.optString("path"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 获取推荐公开课列表（看公开课）
	 * 
	 * @param url
	 * @param recommendInfos
	 */
	public static PageInfo getOpenCourseRecommendList(String url,
			List<OpenCourseRecommendInfo> recommendInfos) {
		// Returns null only when no body arrives. Otherwise it returns a PageInfo that stays at
		// its defaults unless result is 1. The catch of Exception also covers runtime errors
		// inside the loop and keeps the courses added before them.
		PageInfo pageInfo = null;
		String jsonString = NetUtil.getString(url);
		if (jsonString == null) {
			return pageInfo;
		} else {
			pageInfo = new PageInfo();
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				if (jsonObject.optInt("result", 0) == 1) {
					JSONObject json = jsonObject.getJSONObject("msg");
					parsePageInfo(pageInfo, json);
					JSONArray jsonArray = json.getJSONArray("list");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject recommendObject = jsonArray
								.optJSONObject(i);
						if (recommendObject != null) {
							OpenCourseRecommendInfo recommendInfo = new OpenCourseRecommendInfo();
							recommendInfo.setCollege(recommendObject
									.optString("college"));
							recommendInfo.setKeyword(recommendObject
									.optString("keyword"));
							recommendInfo.setLecturer(recommendObject
									.optString("lecturer"));
							recommendInfo.setLecturerCover(recommendObject
									.optString("lecturercover"));
							recommendInfo.setPeriod(recommendObject
									.optInt("period"));
							recommendInfo.setPosition(recommendObject
									.optString("position"));
							recommendInfo.setSearchtag(recommendObject
									.optString("searchtag"));
							recommendInfo.setSort(recommendObject
									.optString("sort"));
							recommendInfo.setSource(recommendObject
									.optString("source"));
							recommendInfo.setSummary(recommendObject
									.optString("summary"));
							recommendInfo.setVideobigcover(recommendObject
									.optString("videobigcover"));
							recommendInfo.setVideocover(recommendObject
									.optString("videocover"));
							recommendInfo.setVideoid(recommendObject
									.optInt("videoid"));
							recommendInfo.setVideoname(recommendObject
									.optString("videoname"));
							recommendInfo.setInstructors(recommendObject
									.optString("instructors"));
							recommendInfos.add(recommendInfo);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return pageInfo;
	}

	/**
	 * 解析分页信息
	 * 
	 * @param pageInfo
	 * @param json
	 */
	private static void parsePageInfo(PageInfo pageInfo, JSONObject json) {
		// Shared mapping of the paging keys allCount, page, pageSize and pageCount inside msg.
		// Endpoints with other key names set their page info inline instead.
		pageInfo.setCount(json.optInt("allCount"));
		pageInfo.setCpage(json.optInt("page"));
		pageInfo.setNumPerPage(json.optInt("pageSize"));
		pageInfo.setTotalPage(json.optInt("pageCount"));
	}

	/**
	 * 获取公开课分类信息
	 * 
	 * @param url
	 * @param cataInfos
	 */
	public static PageInfo getOpenCourseCata(String url,
			List<NamedInfo> cataInfos) {
		// Same reply shape as getOpenCourseRecommendList. Each category becomes a NamedInfo with
		// catename as its name and cataId as its id.
		PageInfo pageInfo = null;
		String jsonString = NetUtil.getString(url);
		if (jsonString == null) {
			return pageInfo;
		} else {
			pageInfo = new PageInfo();
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				if (jsonObject.optInt("result", 0) == 1) {
					JSONObject json = jsonObject.getJSONObject("msg");
					parsePageInfo(pageInfo, json);
					JSONArray jsonArray = json.getJSONArray("list");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject cataObject = jsonArray.optJSONObject(i);
						if (cataObject != null) {
							NamedInfo namedInfo = new NamedInfo();
							namedInfo.setName(cataObject.optString("catename"));
							namedInfo.setId(cataObject.optInt("cataId"));
							cataInfos.add(namedInfo);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return pageInfo;
	}

	/**
	 * 获取最佳图书馆排行数据
	 * 
	 * @param url
	 * @param list
	 */
	public static PageInfo getBestLibsRankInfo(String url,
			List<Map<String, BestLibsInfo>> list) {
		// Returns null when no body arrives or any JSON read fails, even if some entries were
		// already added to list. Result 0 gives a page with totalPage 0. Paging is read after the
		// entries.
		String jsonString = NetUtil.getString(url);
		PageInfo pageInfo = null;
		if (jsonString == null) {
			pageInfo = null;
		} else {
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				int result = jsonObject.optInt("result");
				pageInfo = new PageInfo();
				if (result != 0) {
					JSONObject jsonObject2 = jsonObject.getJSONObject("msg");
					JSONArray jsonArray = jsonObject2.getJSONArray("list");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.optJSONObject(i);
						if (object != null) {
							BestLibsInfo info = new BestLibsInfo();
							Map<String, BestLibsInfo> item = new HashMap<String, BestLibsInfo>();
							info.setId(object.optInt("id"));
							info.setContent(object.optString("content"));
							info.setUserName(object.optString("displayName"));
							info.setGoodSize(object.optInt("goodSize"));
							info.setImageUrl(object.optString("image"));
							info.setInsertTime(object.optLong("insertTime"));
							info.setNumber(object.optString("number"));
							info.setPhone(object.optString("phone"));
							info.setSchoolId(object.optInt("schoolId"));
							info.setSchoolName(object.optString("schoolName"));
							info.setIsCheck(object.optInt("isCheck"));
							info.setCheckMsg(object.optString("checkMsg"));
							info.setOrders(object.optString("orders"));
							// Each entry gets its own single-key map under bestLibsInfo, so list
							// holds one map per ranked item rather than the BestLibsInfo objects
							// themselves.
							item.put("bestLibsInfo", info);
							list.add(item);
						}
					}
					// 总数据条数
					int count = jsonObject2.optInt("allCount");
					pageInfo.setCount(count);
					pageInfo.setCpage(jsonObject2.optInt("page"));
					pageInfo.setTotalPage(jsonObject2.optInt("pageCount"));
					pageInfo.setNumPerPage(jsonObject2.optInt("pageSize"));
				} else {
					pageInfo.setTotalPage(0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				pageInfo = null;
			}
		}
		return pageInfo;
	}

	/**
	 * 点赞
	 * 
	 * @param url
	 * @return 失败时为错误信息，成功时为"$"加返回信息
	 */
	public static String addToPraise(String url) {
		// A missing body yields a fixed connection-failure text. Result 0 returns errorMsg and
		// result 1 returns "$" followed by msg, so callers can tell success by the prefix. Any
		// other result, or a parse failure, returns null.
		String jsonString = NetUtil.getString(url);
		String flag = null;
		if (jsonString == null) {
			flag = "连接服务器失败";
		} else {
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				int result = jsonObject.optInt("result");
				if (result == 0) {
					flag = jsonObject.optString("errorMsg");
				} else if (result == 1) {
					flag = "$" + jsonObject.optString("msg");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	/**
	 * 获取抽奖中奖信息
	 * 
	 * @param url
	 * @return 设置html格式显示时，请注意点空格数目
	 */
	public static int getAwardsInfo(String url, StringBuffer awards) {
		// Returns 0 for no body, a parse failure or a status other than 2, and returns a result
		// other than 1 unchanged. Only status 2 with a non-empty rewards array fills awards with
		// HTML and returns 2.
		String jsonString = NetUtil.getString(url);
		int flag = 0;
		if (jsonString == null) {
			flag = 0;
		} else {
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				int result = jsonObject.optInt("result");
				flag = result;
				if (result == 1) {
					jsonObject = jsonObject.getJSONObject("msg");
					flag = jsonObject.optInt("status"); // 0 未开奖
														// 1已开奖未中奖
														// 2开奖已中奖

					if (flag == 2) { // 只有中奖了才处理数据
						/** 解析awards数据并拼接成中奖信息 */
						JSONArray jsonReward = jsonObject
								.getJSONArray("rewards");
						if (jsonReward != null && jsonReward.length() > 0) {
							String nameStart = "<font color='#af1f1f'><b>";
							String nameEnd = "</b></font><br/>";

							String userStart = "<font color='#666666'>";
							String userEnd = "</font>";

							// The first pass finds the longest school name and display name across
							// all winners of all prizes, so the second pass can pad each column to
							// the same width.
							int sNameMaxLength = 0;
							int uNameMaxLength = 0;
							for (int k = 0; k < jsonReward.length(); k++) {
								jsonObject = jsonReward.optJSONObject(k);
								if (jsonObject != null) {
									JSONArray users = jsonObject
											.optJSONArray("users");
									if (users != null) {
										for (int l = 0; l < users.length(); l++) {
											JSONObject user = users
													.optJSONObject(l);
											if (user != null) {
												if (user.optString(
														"displayName")
														.length() > uNameMaxLength) {
													uNameMaxLength = user
															.optString(
																	"displayName")
															.length();
												}
												if (user
														.optString("schoolName")
														.length() > sNameMaxLength) {
													sNameMaxLength = user
															.optString(
																	"schoolName")
															.length();
												}
											}
										}
									}
								}
							}
							Log.d("wsg", "schoolName : " + sNameMaxLength
									+ "-----------");
							Log.d("wsg",
									"userName : " + uNameMaxLength
											+ "------------");
							// The second pass writes each prize name in bold red, then one grey
							// line per winner: school name, padding, display name, padding, phone.
							// Winners are separated by <br/> and prizes by <p>, with no separator
							// after the last one.
							for (int k = 0; k < jsonReward.length(); k++) {
								jsonObject = jsonReward.getJSONObject(k);
								if (jsonObject == null) {
									continue;
								} else {
									awards.append(nameStart);
									awards.append(jsonObject.optString("name"));
									awards.append(nameEnd);
									JSONArray users = jsonObject
											.getJSONArray("users");
									if (users != null) {
										for (int t = 0; t < users.length(); t++) {
											JSONObject user = users
													.getJSONObject(t);
											if (user == null) {
												continue;
											} else {
												awards.append(userStart);
												String schoolName = user
														.optString("schoolName");
												awards.append(schoolName);

												// Padding uses full-width spaces, sNameMaxLength
												// minus this name's length plus 2 of them. Example:
												// the longest school name has 6 characters and this
												// one has 4, which gives 4 spaces; the longest name
												// itself gets 2. The display-name column is padded
												// the same way.
												if (schoolName.length() <= sNameMaxLength) {
													for (int i = 0; i < sNameMaxLength
															- schoolName
																	.length()
															+ 2; i++) {
														awards.append("　");
													}
												}

												String displayName = user
														.optString("displayName");
												awards.append(displayName);

												if (displayName.length() <= uNameMaxLength) {
													for (int i = 0; i < uNameMaxLength
															- displayName
																	.length()
															+ 2; i++) {
														awards.append("　");
													}
												}

												awards.append(user
														.optString("phone"));
												awards.append(userEnd);
												if (t < users.length() - 1)
													awards.append("<br/>");
											}
										}
										if (k < jsonReward.length() - 1)
											awards.append("<p>");
									}
								}
							}
						} else {
							flag = 0; // 数据是异常的，出错了
						}
					} else {
						flag = 0;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				flag = 0; // 出错
			}
		}
		return flag;
	}

	/**
	 * Parses an already-fetched ranking reply into list and returns msg.allCount. It returns 0 for
	 * a null string, for result 0, or when the count was not reached before a failure. Unlike
	 * getBestLibsRankInfo it does not copy the check state, check message or orders.
	 */
	public static int getBestLibsRankInfo2(String json,
			List<Map<String, BestLibsInfo>> list) {
		String jsonString = json;
		int count = 0;
		if (jsonString != null) {
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				int result = jsonObject.optInt("result");
				if (result != 0) {
					JSONObject jsonObject2 = jsonObject.getJSONObject("msg");
					// 总数据条数
					count = jsonObject2.optInt("allCount");
					JSONArray jsonArray = jsonObject2.getJSONArray("list");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						if (object != null) {
							BestLibsInfo info = new BestLibsInfo();
							Map<String, BestLibsInfo> item = new HashMap<String, BestLibsInfo>();
							info.setId(object.optInt("id"));
							info.setContent(object.optString("content"));
							info.setUserName(object.optString("displayName"));
							info.setGoodSize(object.optInt("goodSize"));
							info.setImageUrl(object.optString("image"));
							info.setInsertTime(object.optLong("insertTime"));
							info.setNumber(object.optString("number"));
							info.setPhone(object.optString("phone"));
							info.setSchoolId(object.optInt("schoolId"));
							info.setSchoolName(object.optString("schoolName"));
							item.put("bestLibsInfo", info);
							list.add(item);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return count;
	}

	/**
	 * 得到最佳图书馆说明数据
	 * 
	 * @param url
	 * @param aboutHash
	 */
	public static int getBestLibrariesAboutnfo(String url,
			HashMap<String, StringBuffer> aboutHash) {
		// Returns 1 only for result 1 with a msg object, after storing des, endTime, image, reward
		// and startTime into aboutHash as StringBuffers. Result 0 stores errorMsg under errorMsg
		// and returns 0. An empty body, any other result or a parse failure returns 0 and leaves
		// the map as it was.
		int res = 0;

		String jsonAbout = NetUtil.getString(url);
		if (StringUtil.isEmpty(jsonAbout)) {
			return res;
		}

		try {
			JSONObject rootObject = new JSONObject(jsonAbout);
			int resultFlag = rootObject.optInt("result");

			// 活动未开始
			if (resultFlag == 0) {
				aboutHash.put("errorMsg",
						new StringBuffer(rootObject.optString("errorMsg")));
			} else if (resultFlag == 1) {
				JSONObject msgObj = rootObject.optJSONObject("msg");
				if (msgObj != null) {
					aboutHash.put("des",
							new StringBuffer(msgObj.optString("des")));
					aboutHash.put("endTime",
							new StringBuffer(msgObj.optString("endTime")));
					aboutHash.put("image",
							new StringBuffer(msgObj.optString("image")));
					aboutHash.put("reward",
							new StringBuffer(msgObj.optString("reward")));
					aboutHash.put("startTime",
							new StringBuffer(msgObj.optString("startTime")));
					res = 1;
				} else {
					res = 0;
					L.e("lxy", "msg is null");
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			res = 0;
		}
		return res;
	}

	/**
	 * 获取微视频列表
	 * 
	 * @param url
	 * @param videoInfos
	 */
	public static PageInfo getMicroVideoList(String url,
			List<MicroVideoInfo> videoInfos) {
		// Same envelope and paging as getOpenCourseRecommendList. Each video copies the listed
		// fields as sent, with inserttime read as a long and downloadTimes and playtimes as ints.
		PageInfo pageInfo = null;
		String jsonString = NetUtil.getString(url);
		if (jsonString == null) {
			return pageInfo;
		} else {
			pageInfo = new PageInfo();
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				if (jsonObject.optInt("result", 0) == 1) {
					JSONObject json = jsonObject.getJSONObject("msg");
					parsePageInfo(pageInfo, json);
					JSONArray jsonArray = json.getJSONArray("list");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject recommendObject = jsonArray
								.optJSONObject(i);
						if (recommendObject != null) {
							MicroVideoInfo videoInfo = new MicroVideoInfo();
							videoInfo
									.setAuthor(recommendObject.optString("author"));
							videoInfo
									.setAuthorIntroductor(recommendObject
											.optString("auIntroductor"));
							videoInfo.setKeyword(recommendObject
									.optString("keyword"));
							videoInfo.setCover(recommendObject
									.optString("cover"));
							videoInfo
									.setDownloadTimes(recommendObject
											.optInt("downloadTimes"));
							videoInfo.setInserttime(recommendObject
									.optLong("inserttime"));
							videoInfo.setIphoneAddr(recommendObject
									.optString("iphoneAddr"));
							videoInfo.setLonger(recommendObject
									.optString("longer"));
							videoInfo.setPath(recommendObject.optString("path"));
							videoInfo.setPlaytimes(recommendObject
									.optInt("playtimes"));
							videoInfo.setSource(recommendObject
									.optString("source"));
							videoInfo.setSummary(recommendObject
									.optString("summary"));
							videoInfo
									.setUnit(recommendObject.optString("unit"));
							videoInfo
									.setVideoName(recommendObject
											.optString("videoName"));
							videoInfo.setVideodxid(recommendObject
									.optString("videodxid"));
							videoInfos.add(videoInfo);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return pageInfo;
	}

	/**
	 * 解析json获取webview的实例
	 * 
	 * @param jsonString
	 */
	public static WebViewerParams getWebViewerParams(String jsonString) {
		// Returns an object on every path; title and url stay unset when the string does not
		// parse.
		WebViewerParams params = new WebViewerParams();
		try {
			JSONObject jsonObj = new JSONObject(jsonString);
			params.setTitle(jsonObj.optString("title"));
			params.setUrl(jsonObj.optString("url"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * 获取完善信息页回调链接
	 * 
	 * @param jsonString
	 */
	public static String getLoginCallbackUrlParams(String jsonString) {
		// Returns the backurl value, or an empty string when the string is malformed or lacks the
		// key.
		String callbackUrl = "";
		try {
			JSONObject jsonObj = new JSONObject(jsonString);
			callbackUrl = jsonObj.optString("backurl");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return callbackUrl;
	}

	/**
	 * Returns null for an empty or null string, and also when the string does not parse, because
	 * params is created only after parsing succeeds. The page URL comes from webUrl, not url.
	 */
	public static WebViewerParams parseWebViewParams(String jsonString) {
		if (TextUtils.isEmpty(jsonString))
			return null;

		WebViewerParams params = null;
		try {
			JSONObject jobj = new JSONObject(jsonString);

			params = new WebViewerParams();
			params.setCheckLogin(jobj.optInt("checkLogin"));
			params.setLoadType(jobj.optInt("loadType"));
			params.setTitle(jobj.optString("title"));
			params.setUrl(jobj.optString("webUrl"));
		} catch (JSONException e) {
		}

		return params;
	}

	/**
	 * Unlike parseWebViewParams, this returns a non-null object whenever the input is non-empty,
	 * even if parsing fails. loadType receives the type field here, and a blank source is stored
	 * as an empty string.
	 */
	public static WebViewerParams parseWebViewShareParams(String jsonString) {
		if (TextUtils.isEmpty(jsonString))
			return null;

		WebViewerParams params = new WebViewerParams();
		try {
			JSONObject jobj = new JSONObject(jsonString);

			params.setUrl(jobj.optString("url"));

			String source = jobj.optString("source");
			if (StringUtil.isEmpty(source)) {
				source = "";
			}
			params.setFrom(source);
			params.setImgUrl(jobj.optString("imgUrl"));
			params.setLoadType(jobj.optInt("type"));
			params.setContent(jobj.optString("content"));
			params.setTitle(jobj.optString("title"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return params;
	}

	/**
	 * 解析web端传来的图书信息bookInfo
	 * 
	 * @param jsonString
	 */
	public static Book parseWebBook(String jsonString) {
		// Returns null if the string does not parse. Otherwise it returns a Book whose type,
		// cover, title, protocol and ssid come from the web fields.
		Book webBook = null;
		try {
			JSONObject jsonObj = new JSONObject(jsonString);
			webBook = new Book();

			String bookTypeStr = jsonObj.optString("type");
			String ssidStr = jsonObj.optString("uniqueID");
			String bookProtocolStr = jsonObj.optString("remoteUrl");// 书的URL
			String bookNameStr = jsonObj.optString("bookName");
			jsonObj.optString("message");
			String coverUrlStr = jsonObj.optString("coverUrl");// 书封面URL

			String bookType = null;
			if (bookTypeStr != null) {
				if (bookTypeStr.contains("/path")) {
					bookTypeStr = bookTypeStr.replace("/path", "");
					bookProtocolStr = bookProtocolStr.replace("http://", "book://");
				}
				// The type gets a leading dot before the lookup, so an absent type, which
				// optString gives as an empty string, is looked up as ".".
				bookType = "." + bookTypeStr;
				webBook.bookType = Book.getBookType(bookType);
			}

			webBook.cover = coverUrlStr;
			webBook.title = bookNameStr;
			webBook.bookProtocol = bookProtocolStr;
			/**
			 * 如果ssid为空，用书的URL的MD5作为ssid
			 */
			if (TextUtils.isEmpty(ssidStr)) {
				// Hashing the protocol URL means the same remote book always gets the same ssid
				// across calls.
				ssidStr = Md5Util.strToMd5(bookProtocolStr);
			}
			webBook.ssid = ssidStr;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return webBook;
	}

	/**
	 * 得到hot book列表
	 * 
	 * @param url
	 * @param hotBookInfos
	 */
	public static boolean getHotBookStoreBooks(String url,
			List<HotBookInfo> hotBookInfos) {
		// Builds one HotBookInfo per category in msg.list, each holding its own BookInfo list
		// parsed from its nested list. Returns true only when every category parsed; categories
		// added before a failure stay in hotBookInfos.
		boolean success = false;
		String jsonString = NetUtil.getString(url);
		if (jsonString == null) {
			return success;
		} else {
			try {
				JSONObject jsonObj = new JSONObject(jsonString);
				int result = jsonObj.optInt("result");
				if (result != 1) {
					return success;
				}
				JSONObject jsonmsg = jsonObj.optJSONObject("msg");
				if (jsonmsg == null) {
					return success;
				} else {
					// 得到hotBook数据
					JSONArray categorylist = jsonmsg.optJSONArray("list");
					for (int i = 0; i < categorylist.length(); i++) {
						JSONObject listJson = categorylist.optJSONObject(i);
						HotBookInfo hotBookInfo = new HotBookInfo();
						hotBookInfo.description = listJson
								.optString("description");
						hotBookInfo.name = listJson.optString("name");
						hotBookInfo.cataId = listJson.optInt("cataId");
						hotBookInfo.image = listJson.optString("image");

						JSONArray jsonBooklist = listJson.optJSONArray("list");
						List<BookInfo> bookList = new ArrayList<BookInfo>();
						for (int j = 0; j < jsonBooklist.length(); j++) {

							BookInfo bookInfo = new BookInfo();
							JSONObject bookJson = jsonBooklist
									.optJSONObject(j);
							bookInfo.setAuthor(bookJson.optString("author"));
							bookInfo.setBookPath(bookJson.optString("bookPath"));
							bookInfo.setBookCover(bookJson
									.optString("bookCover"));
							bookInfo.setIssued(bookJson.optString("issued"));
							bookInfo.setDxid(bookJson.optString("dxid"));
							bookInfo.setSummary(bookJson.optString("summary"));
							bookInfo.setTitle(bookJson.optString("title"));
							bookList.add(bookInfo);
						}
						hotBookInfo.bookList = bookList;
						hotBookInfos.add(hotBookInfo);
					}
					success = true;

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return success;
	}

	/**
	 * epub默认图书
	 * 
	 * @param url
	 * @param hotBookInfos
	 */
	public static boolean getepubDefaultBooks(String url,
			List<BookInfo> hotBookInfos) {
		// Returns true only for result 1 with every entry parsed. Each book also keeps its
		// category, which the hot-book parser does not read.
		boolean success = false;
		String jsonString = NetUtil.getString(url);
		if (jsonString == null) {
			return success;
		} else {
			try {
				JSONObject jsonObj = new JSONObject(jsonString);
				int result = jsonObj.optInt("result");
				if (result == 1) {

					JSONArray list = jsonObj.optJSONObject("msg").optJSONArray(
							"list");
					for (int i = 0; i < list.length(); i++) {
						JSONObject bookJson = list.getJSONObject(i);
						BookInfo bookInfo = new BookInfo();
						bookInfo.setAuthor(bookJson.optString("author"));
						bookInfo.setBookPath(bookJson.optString("bookPath"));
						bookInfo.setBookCover(bookJson.optString("bookCover"));
						bookInfo.setIssued(bookJson.optString("issued"));
						bookInfo.setDxid(bookJson.optString("dxid"));
						bookInfo.setSummary(bookJson.optString("summary"));
						bookInfo.setTitle(bookJson.optString("title"));
						bookInfo.setCategory(bookJson.optString("category"));
						hotBookInfos.add(bookInfo);
					}
					success = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return success;
	}

	/**
	 * 获取某分类下的图书
	 * 
	 * @param cataUrl
	 * @param bookList
	 */

	public static PageInfo getnBookListByCategory(String cataUrl,
			List<BookInfo> bookList) {
		// Returns null only for a missing body; a page object exists from the moment the reply
		// parses, and result 0 sets totalPage to 0. Paging is set after the books, so a failure
		// inside the list leaves it at its defaults.
		PageInfo pageInfo = null;
		String jsonString = NetUtil.getString(cataUrl);
		if (jsonString == null) {
			return pageInfo;
		} else {
			try {
				JSONObject jsonObj = new JSONObject(jsonString);
				int result = jsonObj.optInt("result");
				pageInfo = new PageInfo();
				if (result != 0) {
					// msg对象里面
					JSONObject jsonmsg = jsonObj.optJSONObject("msg");
					// 获得json数组
					JSONArray list = jsonmsg.optJSONArray("list");
					for (int i = 0; i < list.length(); i++) {
						JSONObject bookJson = list.getJSONObject(i);
						BookInfo bookInfo = new BookInfo();
						bookInfo.setAuthor(bookJson.optString("author"));
						bookInfo.setBookPath(bookJson.optString("bookPath"));
						bookInfo.setBookCover(bookJson.optString("bookCover"));
						bookInfo.setIssued(bookJson.optString("issued"));
						bookInfo.setDxid(bookJson.optString("dxid"));
						bookInfo.setSummary(bookJson.optString("summary"));
						bookInfo.setTitle(bookJson.optString("title"));
						bookInfo.setCategory(bookJson.optString("category"));
						bookList.add(bookInfo);
					}
					pageInfo.setCount(jsonmsg.optInt("allCount"));
					pageInfo.setTotalPage(jsonmsg.optInt("pageCount"));
					pageInfo.setCpage(jsonmsg.optInt("page"));
					pageInfo.setNumPerPage(jsonmsg.optInt("pageSize"));
				} else {
					pageInfo.setTotalPage(0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return pageInfo;
	}

	/**
	 * 获取图书分类
	 * 
	 * @param url
	 */
	public static List<RssCataInfo> getBookCategory(String url) {
		// Categories arrive as plain strings. Each string serves as both name and id, and the
		// array index becomes the sort order, so the first category gets sorder 0. Never returns
		// null.
		List<RssCataInfo> cataInfoList = new ArrayList<RssCataInfo>();
		String jsonString = NetUtil.getString(url);
		if (jsonString == null) {
			return cataInfoList;
		} else {
			try {
				JSONObject jsonObj = new JSONObject(jsonString);
				int result = jsonObj.optInt("result");
				if (result == 0) {
					return cataInfoList;
				}
				JSONObject jsonmsg = jsonObj.optJSONObject("msg");
				JSONArray list = jsonmsg.optJSONArray("list");
				for (int i = 0; i < list.length(); i++) {
					RssCataInfo cataInfo = new RssCataInfo();
					cataInfo.setCataName(list.getString(i));
					cataInfo.setCataId(list.getString(i));
					cataInfo.setSorder(i);

					cataInfoList.add(cataInfo);

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return cataInfoList;
	}

	/**
	 * 得到本周推荐信息
	 * 
	 * @param url
	 * @param recommentBooks
	 */
	public static boolean getRecommentBooks(String url,
			List<BaseBookInfo> recommentBooks) {
		// Does not check result; a msg object is enough. Entries with type 1 become BookInfo, and
		// any other type becomes a SeriesBookInfo built from the nested series object. getInt
		// throws when type is absent, which ends the loop with false while earlier entries stay.
		String jsonString = NetUtil.getString(url);
		boolean success = false;
		if (jsonString == null) {
			return success;
		} else {
			try {
				JSONObject jsonObj = new JSONObject(jsonString);
				JSONObject jsonmsg = jsonObj.optJSONObject("msg");
				if (jsonmsg == null) {
					return success;
				}
				JSONArray list = jsonmsg.optJSONArray("list");
				for (int i = 0; i < list.length(); i++) {
					JSONObject bookJson = list.optJSONObject(i);
					int type = bookJson.getInt("type");
					if (type == 1) {
						BookInfo bookInfo = new BookInfo();
						bookInfo.setType(1);
						bookInfo.setAuthor(bookJson.optString("author"));
						bookInfo.setBookPath(bookJson.optString("bookPath"));
						bookInfo.setBookCover(bookJson.optString("bookCover"));
						bookInfo.setIssued(bookJson.optString("issued"));
						bookInfo.setDxid(bookJson.optString("dxid"));
						bookInfo.setSummary(bookJson.optString("summary"));
						bookInfo.setTitle(bookJson.optString("title"));
						recommentBooks.add(bookInfo);
					} else {
						SeriesBookInfo sBook = new SeriesBookInfo();
						sBook.setType(2);
						JSONObject series = bookJson.optJSONObject("series");
						sBook.setBookCover(series.optString("image"));
						sBook.description = series.optString("description");
						sBook.setTitle(series.optString("name"));
						// Series fields map onto the shared book shape: image becomes the cover
						// and name the title, while description and id go to public fields of
						// SeriesBookInfo.
						sBook.id = series.optInt("id");
						recommentBooks.add(sBook);
					}
				}
				success = true;

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return success;

	}

	/**
	 * 通过系列id，获得对应的图书
	 * 
	 * @param url
	 * @param bookInfoList
	 */
	public static boolean getSeriesBooksBySeriesId(String url,
			List<BookInfo> bookInfoList) {
		// Reads msg.list without checking result and marks every book as type 1. true means the
		// whole list parsed; books added before a failure stay in bookInfoList.
		String jsonString = NetUtil.getString(url);
		boolean success = false;
		if (jsonString == null) {
			return success;
		} else {
			try {
				JSONObject jsonObj = new JSONObject(jsonString);
				JSONObject jsonmsg = jsonObj.optJSONObject("msg");
				JSONArray list = jsonmsg.optJSONArray("list");
				for (int i = 0; i < list.length(); i++) {
					JSONObject bookJson = list.optJSONObject(i);
					BookInfo bookInfo = new BookInfo();
					bookInfo.setType(1);
					bookInfo.setAuthor(bookJson.optString("author"));
					bookInfo.setBookPath(bookJson.optString("bookPath"));
					bookInfo.setBookCover(bookJson.optString("bookCover"));
					bookInfo.setIssued(bookJson.optString("issued"));
					bookInfo.setDxid(bookJson.optString("dxid"));
					bookInfo.setSummary(bookJson.optString("summary"));
					bookInfo.setTitle(bookJson.optString("title"));
					bookInfoList.add(bookInfo);

				}
				success = true;

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return success;

	}

	/**
	 * 获取听书信息的
	 * 
	 * @param url
	 */
	public static List<RssCollectionsInfo> getPreAudioList(String url) {
		// Turns the array under msg into collection entries with resource type 4. dxid becomes the
		// site id, audioName the site name and itemCount the episode count. Never returns null,
		// and result 0 gives an empty list.
		String jsonString = NetUtil.getString(url);
		List<RssCollectionsInfo> collections = new ArrayList<RssCollectionsInfo>();
		if (jsonString != null) {
			try {
				JSONObject jsonObj = new JSONObject(jsonString);
				int result = jsonObj.optInt("result");
				if (result == 0) {
					return collections;
				}
				JSONArray jsarrayMsg = jsonObj.optJSONArray("msg");
				for (int i = 0; i < jsarrayMsg.length(); i++) {
					JSONObject jsRssobj = jsarrayMsg.optJSONObject(i);
					RssCollectionsInfo rssInfo = new RssCollectionsInfo();
					rssInfo.setSiteId(jsRssobj.optString("dxid"));
					rssInfo.setSiteName(jsRssobj.optString("audioName"));
					rssInfo.setAudioEpisode(jsRssobj.optInt("itemCount"));
					rssInfo.setCover(jsRssobj.optString("cover"));
					rssInfo.setOwner(jsRssobj.optString("author"));
					rssInfo.setAbstracts(jsRssobj.optString("describe"));
					rssInfo.setResourceType(4);
					collections.add(rssInfo);

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return collections;
	}

	/**
	 * 获取原版报纸信息
	 * 
	 * @param url
	 */
	public static List<RssCollectionsInfo> getPreNpList(String url) {
		// Works like getPreAudioList but reads msg.list, uses npName as the site name and tags
		// entries with resource type 2.
		String jsonString = NetUtil.getString(url);
		List<RssCollectionsInfo> collections = new ArrayList<RssCollectionsInfo>();
		if (jsonString != null) {
			try {
				JSONObject jsonObj = new JSONObject(jsonString);
				int result = jsonObj.optInt("result");
				if (result == 0) {
					return collections;
				}
				JSONArray jarrayList = jsonObj.optJSONObject("msg").optJSONArray("list");
				for (int i = 0; i < jarrayList.length(); i++) {
					JSONObject jsRssobj = jarrayList.optJSONObject(i);
					RssCollectionsInfo rssInfo = new RssCollectionsInfo();
					rssInfo.setSiteId(jsRssobj.optString("dxid"));
					rssInfo.setSiteName(jsRssobj.optString("npName"));
					rssInfo.setCover(jsRssobj.optString("cover"));
					rssInfo.setResourceType(2);
					collections.add(rssInfo);

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return collections;
	}

	/**
	 * 获取上传的图书列表
	 * 
	 * @param url
	 * @param upFileInfos
	 */
	public static PageInfo getUploadBookList(String url,
			List<UploadFileInfo> upFileInfos) {
		// The paging keys differ from parsePageInfo: totalCount, cpage and a results array.
		// Returns null only when no body arrives, and result 0 gives totalPage 0.
		PageInfo pageInfo = null;
		String jsonString = NetUtil.getString(url);
		if (jsonString == null) {
			return pageInfo;
		} else {
			try {
				JSONObject jsonObj = new JSONObject(jsonString);
				int result = jsonObj.optInt("result");
				pageInfo = new PageInfo();
				if (result != 0) {
					JSONObject jsonmsg = jsonObj.optJSONObject("msg");
					JSONArray list = jsonmsg.optJSONArray("results");
					for (int i = 0; i < list.length(); i++) {
						JSONObject bookJson = list.getJSONObject(i);
						UploadFileInfo uploadInfo = new UploadFileInfo();
						uploadInfo.setTitle(bookJson.optString("showname"));
						uploadInfo.setAutor(bookJson.optString("author"));
						uploadInfo.setUploadTime(bookJson.optLong("inserttime"));
						upFileInfos.add(uploadInfo);
					}
					pageInfo.setCount(jsonmsg.optInt("totalCount"));
					pageInfo.setTotalPage(jsonmsg.optInt("pageCount"));
					pageInfo.setCpage(jsonmsg.optInt("cpage"));
					pageInfo.setNumPerPage(jsonmsg.optInt("pageSize"));
				} else {
					pageInfo.setTotalPage(0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return pageInfo;
	}

	/**
	 * 获取报纸新闻的一些信息并写入itemInfo
	 * 
	 * @param itemInfo
	 */
	public static boolean loadNp(RssChannelItemInfo itemInfo)
			throws JSONException {
		// Fills itemInfo in place from the message endpoint, whose URL is built by formatting
		// WebInterfaces.NP_LOAD_MESSAGE with the item's channel uuid and id, in that order.
		// Returns false only for a missing body; a malformed body or a missing msg throws
		// JSONException to the caller.
		String url = String.format(WebInterfaces.NP_LOAD_MESSAGE, itemInfo.getChnlUuid(),
				itemInfo.getId());
		String resultStr = NetUtil.getString(url);
		if (resultStr == null) {
			return false;
		}
		JSONObject doc = new JSONObject(resultStr);
		JSONObject msg = doc.getJSONObject("msg");
		String infoUrl = msg.optString("infoUrl");
		itemInfo.setLink(infoUrl);
		itemInfo.setIphCover(msg.optString("iphcover"));
		itemInfo.setTitle(msg.optString("title"));
		itemInfo.setDescription(msg.optString("description"));
		itemInfo.setPubDate(msg.optString("pubDate"));
		itemInfo.setSiteName(msg.optString("newsname"));
		itemInfo.setResourceType(itemInfo.getResourceType());
		return true;
	}

	/**
	 * Works like loadNp but uses RSS_LOAD_MESSAGE, reads channel as the site name and leaves the
	 * cover as it was.
	 */
	public static boolean loadRss(RssChannelItemInfo itemInfo)
			throws JSONException {
		String url = String.format(WebInterfaces.RSS_LOAD_MESSAGE, itemInfo.getChnlUuid(),
				itemInfo.getId());
		String resultStr = NetUtil.getString(url);
		if (resultStr == null) {
			return false;
		}
		JSONObject doc = new JSONObject(resultStr);
		JSONObject msg = doc.getJSONObject("msg");
		itemInfo.setLink(msg.optString("infoUrl"));
		itemInfo.setTitle(msg.optString("title"));
		itemInfo.setDescription(msg.optString("description"));
		itemInfo.setPubDate(msg.optString("pubDate"));
		itemInfo.setSiteName(msg.optString("channel"));
		itemInfo.setResourceType(itemInfo.getResourceType());
		return true;
	}

	/**
	 * 获取新闻的详情信息
	 * 
	 * 
	 * @param itemInfo
	 * @param url
	 */
	public static RssNewsDetailInfo getNewsDetailOnline(
			RssChannelItemInfo itemInfo, String url) {
		// The fetched body is stored as the article itself and is not parsed. Every other field is
		// copied from itemInfo, and version is set to 1. Returns null for a null url or a missing
		// body.
		RssNewsDetailInfo rssDetailInfo = new RssNewsDetailInfo();
		if (url == null) {
			rssDetailInfo = null;
		} else {
			String article = NetUtil.getString(NetUtil.encodeUrl(url));
			if (article == null) {
				return null;
			}
			rssDetailInfo.setArticle(article);
			rssDetailInfo.setVersion(1);
			rssDetailInfo.setId(itemInfo.getId());
			rssDetailInfo.setLink(itemInfo.getLink());
			rssDetailInfo.setDescription(itemInfo.getDescription());
			rssDetailInfo.setTitle(itemInfo.getTitle());
			rssDetailInfo.setPubDate(itemInfo.getPubDate());
			rssDetailInfo.setAdrCover(itemInfo.getAdrCover());
			rssDetailInfo.setAuthor(itemInfo.getAuthor());
			rssDetailInfo.setResourceType(itemInfo.getResourceType());
			rssDetailInfo.setIphCover(itemInfo.getIphCover());
			rssDetailInfo.setChnlUuid(itemInfo.getChnlUuid());
			rssDetailInfo.setCataId(itemInfo.getCataId());
			rssDetailInfo.setSource(itemInfo.getSource());
		}
		return rssDetailInfo;
	}

	/**
	 * 在线获取RSS新闻的详情信息
	 * 
	 * @param itemInfo
	 * @param url
	 */
	public static RssNewsDetailInfo getZSRSSDetailInfo(
			RssChannelItemInfo itemInfo, String url) {
		// Makes two requests: the first returns a JSON envelope whose msg gives the id, text
		// fields and infoUrl, and the second fetches infoUrl as the article body. Returns null for
		// a null url, an empty reply, a result other than 1 or an empty msg.
		RssNewsDetailInfo rssDetailInfo = new RssNewsDetailInfo();
		if (url == null) {
			rssDetailInfo = null;
		} else {
			try {
				String result = NetUtil.getString(NetUtil.encodeUrl(url));
				if (StringUtil.isEmpty(result)) {
					return null;
				}
				JSONObject joResult = new JSONObject(result);
				int resultIndicator = joResult.optInt("result");
				if (resultIndicator != 1) {
					return null;
				}
				// msg is first checked as a string, so an empty or absent msg returns null before
				// it is read as an object.
				if (StringUtil.isEmpty(joResult.optString("msg"))) {
					return null;
				}
				JSONObject joMsg = joResult.optJSONObject("msg");
				rssDetailInfo.setId(joMsg.optString("id"));
				rssDetailInfo.setVersion(1);
				rssDetailInfo.setLink(itemInfo.getLink());
				// The article is fetched only when infoUrl is non-empty; otherwise the article
				// stays unset while the other fields are still filled.
				String articleUrl = joMsg.optString("infoUrl");
				if (!StringUtil.isEmpty(articleUrl)) {
					String article = NetUtil.getString(NetUtil
							.encodeUrl(articleUrl));
					rssDetailInfo.setArticle(article);
				}
				rssDetailInfo.setDescription(joMsg.optString("description"));
				rssDetailInfo.setTitle(joMsg.optString("title"));
				rssDetailInfo.setPubDate(joMsg.optString("pubDate"));
				rssDetailInfo.setAdrCover(itemInfo.getAdrCover());
				rssDetailInfo.setAuthor(itemInfo.getAuthor());
				rssDetailInfo.setResourceType(itemInfo.getResourceType());
				rssDetailInfo.setIphCover(itemInfo.getIphCover());
				rssDetailInfo.setChnlUuid(itemInfo.getChnlUuid());
				rssDetailInfo.setCataId(itemInfo.getCataId());
				rssDetailInfo.setSource(itemInfo.getSource());
			} catch (Exception e) {
				// Any exception after the envelope checks returns the partly filled object rather
				// than null.
				e.printStackTrace();
			}
		}
		return rssDetailInfo;
	}
}
