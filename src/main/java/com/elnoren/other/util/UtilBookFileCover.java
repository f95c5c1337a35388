/*
 * Book and cover paths are built here. Each book sits in a folder named by its ssid under a home
 * folder; the book file is the ssid plus a type extension, and the cover is Cover.jpg. Overloads
 * without a folder use ConstantModule.homeFolder. The class also builds a view intent aimed at one
 * fixed external reader activity, and turns a search keyword into a SQL LIKE pattern.
 */
package com.elnoren.other.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.gartetor.util.StringUtil;
import com.elnoren.core.util.Util;
import com.elnoren.other.document.Book;

import java.io.File;
import java.util.List;

public final class UtilBookFileCover extends Util {

	private static final String TAG = UtilBookFileCover.class.getSimpleName();


	/**
	 * A non-blank bookPath takes priority; otherwise the path is derived from ssid and bookType.
	 */
	public static File getBookFile(File homeFolder, Book book) {
		String bp = book.bookPath;
		if(bp != null && !bp.trim().equals(""))
		{
		return new File(book.bookPath);
		}
		return getBookFile(homeFolder, book.ssid, book.bookType);
	}

	public static boolean isEmpty(String s) {
		return null == s || s.trim().equals("");
	}

	/**
	 * For example, ssid "123" with type 2 gives home/123/123.pdf. A code outside the listed cases,
	 * such as 4, leaves no extension and gives home/123/123.
	 */
	public static File getBookFile(File homeFolder, String ssid, int bookType) {
		String extType = "";
		// map the book type code to its file extension
		switch (bookType) {
		case 2:
			extType = ".pdf";
			break;
		case 0:
			extType = ".pdz";
			break;
		case 3:
			extType = ".pdg";
			break;
		case 1:
			extType = ".epub";
			break;
		case 5:
			extType = ".pdzx";
			break;
		}
		return new File(getBookDirectory(homeFolder, ssid), ssid + extType);
	}
	
	public static File getBookFile(Book book){
		return getBookFile(ConstantModule.homeFolder,book);
	}

	public static File getCoverFile(Book book) {
		return getCoverFile(ConstantModule.homeFolder, book);
	}

	public static File getCoverFile(File homeFolder, Book book) {
		return new File(getBookDirectory(homeFolder, book), "Cover.jpg");
	}
	
	public static File getCoverFile(String ssid){
		return getCoverFile(ConstantModule.homeFolder,ssid);
	}
	
	public static File getCoverFile(File homeFolder,String ssid){
		return new File(UtilBookFileCover.getBookDirectory(homeFolder, ssid), "Cover.jpg");
	}

	public static File getBookDirectory(File homeFolder, Book book) {
		String book_id = book.ssid;
		return getBookDirectory(homeFolder, book_id);
	}
	
	public static File getBookDirectory(Book book) {
		return getBookDirectory(ConstantModule.homeFolder, book);
	}

	public static File getBookDirectory(File homeFolder, String ssid) {
		return new File(homeFolder, ssid);
	}

	public static File getBookDirectory(String ssid) {
		return getBookDirectory(ConstantModule.homeFolder,ssid);
	}

	/**
	 * Looks for activities that handle ACTION_VIEW for the file URI, and sets the explicit
	 * component only if the fixed activity is among them; otherwise it returns null.
	 */
	private static Intent createIReaderIntent(File f, Context context) {
		PackageManager packageManager = context.getPackageManager();
		Intent iWebReader = new Intent(Intent.ACTION_VIEW);
		iWebReader.setData(Uri.parse("file:///" + f.getAbsolutePath()));
		List<ResolveInfo> list = packageManager.queryIntentActivities(
				iWebReader, PackageManager.MATCH_DEFAULT_ONLY);
		boolean exists = false;
		for (ResolveInfo info : list) {
			if (info.activityInfo.name
					.equals("com.chaozh.iReader.ui.activity.WelcomeActivity")) {
				exists = true;
				break;
			}
		}
		if (exists) {
			iWebReader.setComponent(new ComponentName("com.chaozh.iReaderFree",
					"com.chaozh.iReader.ui.activity.WelcomeActivity"));
			return iWebReader;
		}
		return null;
	}
	
	
	/**
	 * The text goes inside a regex character class, which is why '-', '[', ']' and the backslash
	 * are escaped.
	 */
	private static final String ALL_SYMBOL = "!@#$%^&*()_+\\-}{/.,?><~\u9286\u4f75\ufffd\u9286\u6128\ufffd\u951b\u6d92\ufffd\u9286\u4f75\ufffd\u951b\u5c8b\u9a8f\u9225\ufe39\ufffd\u951b\u591b\u7d19|:\"\\[\\]\\\\";
	/**
	 * Each listed symbol becomes a space; the result is trimmed and runs of whitespace become %.
	 * For example, "a b!c" becomes "a%b%c" and is returned as "%a%b%c%". Input made only of
	 * symbols or spaces returns null.
	 */
	public static String safeSqlLike(String kw){
		kw = kw.replaceAll("[" + ALL_SYMBOL + "]", " ").trim().replaceAll("\\s+", "%");
		return StringUtil.isEmpty(kw) ? null : "%" + kw + "%";
	}
}
