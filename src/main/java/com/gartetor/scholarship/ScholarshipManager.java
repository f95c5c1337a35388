/*
 * Process-wide singleton that forwards user and favorites queries to a callback installed by the
 * host app. While no callback is set, it returns neutral defaults: null, 0 or false. It also
 * builds the reader user name from the school id and user name, and sends the email-binding
 * request, storing the email through the callback only after a result with a non-zero code.
 */
package com.gartetor.scholarship;

import com.gartetor.WebInterfaces;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.scholarship.document.DocumentTransferInfo;
import com.gartetor.util.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 学术资源模块与应用之间的桥：用户信息、收藏由应用通过 ScholarshipActionCallback 提供
 */
public class ScholarshipManager {

	/**
	 * 由应用实现（登录信息、收藏夹）
	 */
	public interface ScholarshipActionCallback {
		String getUsername();

		int getSchoolId();

		String getEmail();

		void setEmail(String email);

		boolean isInFavorite(String id);

		boolean add2Favorite(RssFavoriteInfo favoriteInfo);

		boolean deleteFromFavorite(RssFavoriteInfo favoriteInfo);
	}

	/**
	 * Created lazily in getInstance; that method is synchronized, so concurrent first calls share
	 * one instance.
	 */
	private static ScholarshipManager instance;

	/**
	 * Null until setScholarshipActionCallback is called; every forwarding method checks it first.
	 */
	private ScholarshipActionCallback scholarshipActionCallback;

	private ScholarshipManager() {
	}

	public static synchronized ScholarshipManager getInstance() {
		if (instance == null) {
			instance = new ScholarshipManager();
		}
		return instance;
	}

	public void setScholarshipActionCallback(ScholarshipActionCallback scholarshipActionCallback) {
		this.scholarshipActionCallback = scholarshipActionCallback;
	}

	public String getUsername() {
		return scholarshipActionCallback == null ? null : scholarshipActionCallback.getUsername();
	}

	public int getSchoolId() {
		return scholarshipActionCallback == null ? 0 : scholarshipActionCallback.getSchoolId();
	}

	public String getEmail() {
		return scholarshipActionCallback == null ? null : scholarshipActionCallback.getEmail();
	}

	/**
	 * 阅读器云服务用的用户名：“单位id_编码后的用户名”，未登录返回 null
	 */
	public String getUsername4BookReader() {
		// Example: school 12 and user "Li Ming" give "12_Li%20Ming", because URLEncoder turns the
		// space into "+" and the replace turns that into %20. Null, blank or "guest" names yield
		// null.
		String username = getUsername();
		if (username == null || username.trim().length() == 0 || username.equals("guest")) {
			return null;
		}
		try {
			username = URLEncoder.encode(username, "utf-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return getSchoolId() + "_" + username;
	}

	/**
	 * 为当前用户绑定邮箱（联网），成功后记住邮箱；code 为 0 表示失败，msg 为提示
	 */
	public DocumentTransferInfo completeEmail(String email) {
		// If encoding fails, the raw email is used; a null email is encoded as an empty value.
		String encoded = email;
		try {
			encoded = URLEncoder.encode(email == null ? "" : email, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The encoded email fills the placeholder in WebInterfaces.COMPLETE_EMAIL.
		DocumentTransferInfo info = JsonParser.getCompleteEmail(String.format(WebInterfaces.COMPLETE_EMAIL, encoded));
		// The email is remembered only when a result came back with a non-zero code; a null result
		// is returned unchanged and stores nothing.
		if (info != null && info.getCode() != 0 && scholarshipActionCallback != null) {
			scholarshipActionCallback.setEmail(email);
		}
		return info;
	}

	public boolean isInFavorite(String id) {
		// Evaluation is short-circuited, so a missing callback or a null id gives false without
		// calling the host.
		return scholarshipActionCallback != null && id != null && scholarshipActionCallback.isInFavorite(id);
	}

	public boolean add2Favorite(RssFavoriteInfo favoriteInfo) {
		return scholarshipActionCallback != null && favoriteInfo != null
				&& scholarshipActionCallback.add2Favorite(favoriteInfo);
	}

	public boolean deleteFromFavorite(RssFavoriteInfo favoriteInfo) {
		return scholarshipActionCallback != null && favoriteInfo != null
				&& scholarshipActionCallback.deleteFromFavorite(favoriteInfo);
	}
}
