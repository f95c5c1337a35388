/*
 * Menu item for a web app, parsed from JSON with an icon URL, menu name, option string, show flag
 * and nested children. loadIconImage returns an icon decoded from local storage at once and also
 * hands it to the callback; otherwise it starts a download and returns null, and the callback gets
 * the bitmap later if the downloaded file decodes.
 */
package com.gartetor.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.gartetor.imagecache.ImageDownloadManager;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.task.AsyncTaskListener;
import com.tencent.mm.sdk.platformtools.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebAppIcon {
	private String iconUrl;
	private String menuName;
	private String jsOption;
	private List<WebAppIcon> children;
	private int show;

	protected WebAppIcon() {

	}
	
	public String getIconUrl() {
		return iconUrl;
	}

	public Bitmap loadIconImage(final WebAppIconCallback callback) {
		Bitmap image = null;
		if (iconUrl == null) {
			return null;
		}
		// The local path is derived from the URL, and its folder is created so the download has a
		// place to write.
		File iconFile = new File(PathUtil.getImageLocalPathFromUrlWithChinese(iconUrl));
		File iconDir = iconFile.getParentFile();
		if (!iconDir.isDirectory()) {
			iconDir.mkdirs();
		}
		if (iconFile.isFile()) {
			image = BitmapFactory.decodeFile(iconFile.getAbsolutePath());
			if (image != null) {
				callback.afterLoadIcon(image);
				return image;
			} else {
				// A file that fails to decode is deleted and fetched again below.
				iconFile.delete();
			}
		}

		downloadIcon(iconUrl, iconFile, callback);
		return image;
	}

	public String getMenuName() {
		return menuName;
	}

	public String getJsOption() {
		return jsOption;
	}

	public List<WebAppIcon> getChildren() {
		return children;
	}
	
	public int getShow() {
		return show;
	}
	
	public void setShow(int show) {
		this.show = show;
	}

	public static WebAppIcon fromJson(String jsonvalue) {
		WebAppIcon icon = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonvalue);
			icon = fromJson(jsonObject);
		} catch (JSONException e) {
			Log.w("cx", "fromJson error!", e);
		}
		return icon;
	}

	public static WebAppIcon fromJson(JSONObject jsonObject) {
		WebAppIcon webAppIcon = new WebAppIcon();
		try {
			// optString and optInt give empty strings and 0 for absent keys, while getJSONArray
			// throws when "children" is missing; the catch logs that and keeps the fields already
			// set, leaving children null.
			webAppIcon.iconUrl = jsonObject.optString("icon");
			webAppIcon.menuName = jsonObject.optString("menu");
			webAppIcon.jsOption = jsonObject.optString("option");
			webAppIcon.show = jsonObject.optInt("show");
			JSONArray joChildren = jsonObject.getJSONArray("children");
			if (joChildren != null && joChildren.length() > 0) {
				webAppIcon.children = new ArrayList<WebAppIcon>();
				for (int i = 0; i < joChildren.length(); i++) {
					// Recurses into each child; an element that is not an object throws from
					// getJSONObject and ends the loop, keeping the children added so far.
					WebAppIcon wai = fromJson(joChildren.getJSONObject(i));
					if (wai != null) {
						webAppIcon.children.add(wai);
					}
				}
			}
		} catch (JSONException e) {
			Log.w("cx", "fromJson error!", e);
		}

		return webAppIcon;
	}
	
	public void downloadIcon(String url, final File filePath, final WebAppIconCallback callback) {
		ImageDownloadManager idm;
		idm = ImageDownloadManager.getInstance();
		idm.addDownloadTask(url, filePath.getAbsolutePath(),
				new AsyncTaskListener() {
					@Override
					public void onUpdateProgress(Object progress) {
					}

					@Override
					public void onPreExecute() {
					}

					@Override
					public void onPostExecute(Object result) {
						// The result object is ignored; success is judged only by whether the file
						// now exists and decodes.
						if (filePath.isFile()) {
							Bitmap image = BitmapFactory.decodeFile(filePath.getAbsolutePath());
							if (image != null) {
								callback.afterLoadIcon(image);
							}
						}
					}
				});
	}
}
