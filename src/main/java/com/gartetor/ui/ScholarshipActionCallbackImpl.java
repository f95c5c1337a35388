/*
 * Answers the scholarship module's questions about the signed-in reader and the reader's
 * favourites. Reader data is read from and written to SaveLoginInfo. Favourite calls go to the
 * SqliteFavoriteDao of whichever username SaveLoginInfo holds when the call is made.
 */
package com.gartetor.ui;

import android.content.Context;

import com.gartetor.dao.SqliteFavoriteDao;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.scholarship.ScholarshipManager;

/**
 * Gives the scholarship module the signed-in reader (SaveLoginInfo) and the reader's favourites
 * (SqliteFavoriteDao of the reader).
 */
public class ScholarshipActionCallbackImpl implements ScholarshipManager.ScholarshipActionCallback {

	private final Context context;

	public ScholarshipActionCallbackImpl(Context context) {
		// The application context is kept so this object does not hold on to the activity that
		// created it.
		this.context = context.getApplicationContext();
	}

	private SqliteFavoriteDao getFavoriteDao() {
		// The store is looked up again on each call, so a change of signed-in reader switches the
		// favourites store without a new callback.
		return SqliteFavoriteDao.getInstance(context, SaveLoginInfo.getUsername(context));
	}

	@Override
	public String getUsername() {
		return SaveLoginInfo.getUsername(context);
	}

	@Override
	public int getSchoolId() {
		return SaveLoginInfo.getSchoolId(context);
	}

	@Override
	public String getEmail() {
		return SaveLoginInfo.getEmail(context);
	}

	@Override
	public void setEmail(String email) {
		SaveLoginInfo.saveEmail(context, email);
	}

	@Override
	public boolean isInFavorite(String id) {
		return getFavoriteDao().exist(id);
	}

	@Override
	public boolean add2Favorite(RssFavoriteInfo favoriteInfo) {
		// An insert time of 0 is taken as unset and replaced with the current time; a time that is
		// already set is kept.
		if (favoriteInfo.getInsertTime() == 0) {
			favoriteInfo.setInsertTime(System.currentTimeMillis());
		}
		return getFavoriteDao().insertOrUpdate(favoriteInfo);
	}

	@Override
	public boolean deleteFromFavorite(RssFavoriteInfo favoriteInfo) {
		// Deletion goes by the news id only, so the other fields of favoriteInfo do not matter
		// here.
		return getFavoriteDao().delete(favoriteInfo.getNewsId());
	}
}
