/*
 * Builds local file paths for cached images, covers and icons under homeFolerPath. Each folder
 * path is built on first request and cached in a static field. homeFolerPath must therefore be set
 * before any getter runs, and a later change does not move folders already resolved. Most image
 * helpers name files by the Md5Util string of a URL, so one URL always maps to one file.
 */
package com.gartetor.imagecache.util;

import android.net.Uri;
import android.text.TextUtils;

import com.gartetor.util.StringUtil;
import com.elnoren.util.Md5Util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 *路径管理
 * 
 */
public class PathUtil {
	
	/**
	 * With the default "/", getImgFolderPath yields "//images", because a separator is always
	 * added after the home path.
	 */
	public static String homeFolerPath = "/";//apk的工作目录,默认为根目录

	/**
	 *  用于存放此程序涉及到的所有图片的文件夹路径
	 */
	private static String imgFolderPath = null;

	/**用于存放站点地址的覆盖图*/
	private static  String siteCoverFolderPath = null;

	/**
	 * 用于存放资源栏目图标
	 */
	private static  String iconFolderPath = null;

	/**
	 * 存放相册图片路径
	 */
	private static String photographFolderPath = null;
	
	public static final String getImgFolderPath(){
		if(imgFolderPath == null){
			// 存放图片的文件夹路径
			imgFolderPath = homeFolerPath + File.separator + "images";
		}
		return imgFolderPath;
	}
	
	public static final String getPhotographPath(){
		if(photographFolderPath == null){
			// 存放相册图片的文件夹
			photographFolderPath = homeFolerPath + File.separator + "pho";
		}
		return photographFolderPath;
	}
	
	public static final String getSiteCoverFolderPath(){
		if(null == siteCoverFolderPath){
			// 存放站点覆盖图的文件夹
			siteCoverFolderPath = homeFolerPath + File.separator + "covers";
		}
		return siteCoverFolderPath;
	}
	
	public static final String getIconFolderPath(){
		if(iconFolderPath == null){
			// 存放栏目图标的文件夹
			iconFolderPath = homeFolerPath + File.separator + "icons";
		}
		return iconFolderPath;
	}

	/**
	 * Gives the same path that AddSubscriptionTask builds for a cover: the images folder followed
	 * by the raw id.
	 */
	public static String getLocalCoverPath(String bookUuid) {
		return getImgFolderPath() + File.separator + bookUuid;
	}
	public static String getLocalSiteCoverPath(String siteid) {
		return getSiteCoverFolderPath() + File.separator + siteid;
	}
	

	@Deprecated
	public static String getImageLocalPath(String httpUrl) {
		return getLocalImagePath(httpUrl);
	}
	/**
	 * 返回本地存放图片的路径
	 * 
	 * @param httpUrl
	 *            :网络图片地址
	 * @return 返回一个从网络图片地址转化过来的本地图片路径
	 */
	public static String getLocalImagePath(String httpUrl) {
		// 将网络图片地址转化成img_加地址的MD5值
		String localPath = getImgFolderPath() + File.separator + "img_" + Md5Util.strToMd5_32(httpUrl);

		return localPath;
	}
	
	@Deprecated
	public static String getImageLocalPath(String httpUrl, String preString) {
		return getLocalImagePath(httpUrl, preString);
	}
	/**
	 * 返回本地存放图片的路径
	 * 
	 * @param httpUrl
	 *            :网络图片地址
	 * @param preString
	 *            :图片命名属性（用于区别同一url的图片资源）
	 * @return 返回一个从网络图片地址转化过来的本地图片路径
	 */
	public static String getLocalImagePath(String httpUrl, String preString) {

		String localPath;
		// The dot only decides whether a path is returned, and the extension is not kept in the
		// file name. A URL with no '.' anywhere gives "".
		int lastindex = httpUrl.lastIndexOf('.');
		if (lastindex < 0) {
			return "";
		} else {
			// preString keeps several local copies of one URL apart, so "big" gives "big_"
			// followed by the hash.
			localPath = getImgFolderPath() + File.separator + preString + "_"+ Md5Util.strToMd5_32(httpUrl);
		}
		return localPath;
	}
	
	public static String getLocalOpdsCoverPath(String ssid){
		// An empty or null id gives null here, but getLocalResourceCoverPath gives "" for the same
		// case, so callers must test for the matching empty value.
		if(TextUtils.isEmpty(ssid)){
			return null;
		}
		String localPath = getImgFolderPath() + File.separator + "cover_" + ssid;
		return localPath;
	}
	
	public static String getLocalResourceCoverPath(String dxid){
		if(StringUtil.isEmpty(dxid)){
			return "";
		}
		String localPath = getImgFolderPath() + File.separator + "resource_" + dxid;
		return localPath;
	}
	
	/**
	 * 通过图标地址获取本地图标路径
	 * 
	 * @param httpUrl
	 *            :网络图标地址
	 * @return 返回对应httpUrl的本地图标路径
	 */
	public static String getLocalIconPath(String httpUrl) {
		int lastindex = httpUrl.lastIndexOf('/');
		String imageName = null;
		// With no '/' or a trailing '/', the whole URL in lower case becomes the file name.
		if (lastindex < 0 || lastindex == httpUrl.length() - 1) {
			imageName = httpUrl.toLowerCase();
		} else {
			imageName = httpUrl.substring(lastindex + 1).toLowerCase();
		}
		String localPath = getIconFolderPath() + File.separator + imageName;
		return localPath;
	}
	
	/**
	 * 通过图标标识获取本地图标路径
	 * 
	 * @param iconId
	 *            :图标标识
	 * @return 
	 */
	public static String getLocalIconPathById(String iconId) {
		String localPath = getIconFolderPath() + File.separator + iconId;
		return localPath;
	}
	
	/**
	 * 通过网络图片原始路径，获取本地图片路径（包含中文）
	 * @param strUrl 网络图片原始路径
	 * @return 本地图片路径
	 */
	public static String getImageLocalPathFromUrlWithChinese(String strUrl){
		String path = null;
		String strNewUrl = strUrl;
		try {
			int urlStringLength = strUrl.lastIndexOf('/');
			if (urlStringLength > -1 && urlStringLength < strUrl.length()) {
				String strPathName = strUrl.substring(0, urlStringLength + 1);
				String strFileName = strUrl.substring(urlStringLength + 1);
				// The file name is encoded twice, first by Uri.encode and then by URLEncoder, so a
				// space becomes "%20" and then "%2520" before hashing.
				String strNewFileName = URLEncoder.encode(Uri.encode(strFileName), "utf-8");
				strNewUrl = strPathName + strNewFileName;
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// Any '.' in the rewritten URL passes this check, including one in the host. Without a
		// '.', null is returned.
		if(strNewUrl != null){
			int postfixIndex = strNewUrl.lastIndexOf('.');
			if(postfixIndex >= 0){
				path = getImgFolderPath() + File.separator + "img_"
						+ Md5Util.strToMd5_32(strNewUrl);
			}
		}
		return path;
	}
	
	/**
	 * 通过网络图片原始路径，获取本地图片路径（不包含中文）
	 * @param strUrl 网络图片原始路径
	 * @return 本地图片路径
	 */
	public static String getImageLocalPathFromUrlWithOutChinese(String strUrl){
		String path = null;
		String strNewUrl = strUrl;
		try {
			int urlStringLength = strUrl.lastIndexOf('/');
			if (urlStringLength > -1 && urlStringLength < strUrl.length()) {
				String strPathName = strUrl.substring(0, urlStringLength + 1);
				String strFileName = strUrl.substring(urlStringLength + 1);
				// Applies one URLEncoder pass, the same rewrite as
				// WebImgDownlaodTask.getImageUrlWithEncodeChinese. The encoded URL is what gets
				// hashed, so a name with spaces or non-ASCII text maps to a different file than
				// getLocalImagePath on the raw URL.
				String strNewFileName = URLEncoder.encode(strFileName, "utf-8");
				strNewUrl = strPathName + strNewFileName;
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		if(strNewUrl != null){
			int postfixIndex = strNewUrl.lastIndexOf('.');
			if(postfixIndex >= 0){
				path = getImgFolderPath() + File.separator + "img_"
						+ Md5Util.strToMd5_32(strNewUrl);
			}
		}
		return path;
	}
}
