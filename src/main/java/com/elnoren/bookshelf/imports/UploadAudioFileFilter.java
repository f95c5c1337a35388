/*
 * Filters a recursive audio scan: directories pass so the walk can descend, and regular files pass
 * only if they are under 50 MB and end in ".mp3". A static helper looks up a file's MediaStore
 * audio row by path and copies it into an `AudioItem`.
 */
package com.elnoren.bookshelf.imports;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Audio.AudioColumns;

import java.io.File;
import java.io.FileFilter;

class UploadAudioFileFilter implements FileFilter {

	/** 最大上传文件为50MB */
	private long MaxFileLength = 50 * 1024 * 1024;

	@Override
	public boolean accept(File pathname) {
		// The limit is strict: a file of exactly 52,428,800 bytes is rejected.
		if (pathname.isFile() && pathname.length() < MaxFileLength) {
			return isMp3File(pathname);
		}
		// An oversized or non-mp3 file falls through to here and gets false.
		return pathname.isDirectory();
	}

	

	@SuppressLint("DefaultLocale")
	public static boolean isMp3File(File file) {
		// Lower-casing makes "Song.MP3" match.
		return file.getAbsolutePath().toLowerCase().endsWith(".mp3");
	}
	
	/**
	 * Returns null if the query cursor is null or has no row; only the first row is read.
	 */
	public static AudioItem getAudioInfoByPath(Context context, String path) {
		AudioItem item = null;
		ContentResolver resolver = context.getContentResolver();
		String where = "_data=?";
		String[] selectionArgs = new String[] { path };
		Cursor cursor = resolver.query(
				android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				null, where, selectionArgs, null);
		if (cursor == null) {
			return null;
		}
		if (cursor != null && cursor.moveToFirst()) {
			item = new AudioItem();
			long id = cursor.getLong(cursor
					.getColumnIndex(AudioColumns._ID));
			String title = cursor.getString(cursor
					.getColumnIndex(AudioColumns.TITLE));
			String arrtist = cursor.getString(cursor
					.getColumnIndex(AudioColumns.ARTIST));
			// MediaStore's "<unknown>" artist is replaced with a localized label.
			if("<unknown>".equals(arrtist))
				arrtist="未知艺术家";
			String album = cursor.getString(cursor
					.getColumnIndex(AudioColumns.ALBUM));
			String url = cursor.getString(cursor
					.getColumnIndex(AudioColumns.DATA));
			long size = cursor.getLong(cursor
					.getColumnIndex(AudioColumns.SIZE));
			String name = cursor.getString(cursor
					.getColumnIndex(AudioColumns.DISPLAY_NAME));

			item.setTitle(title);
			item.setArrtist(arrtist);
			item.setAlbum(album);
			item.setSize(size);
			item.setUrl(url);
			item.setName(name);
			item.setId(id);
		}
		cursor.close();
		
		return item;
	}
}
