/*
 * Sets up the app process: a static block fills shared static configuration, and onCreate then
 * starts each subsystem against those values. The static block sets the version, folders under
 * external storage, intent action names, content URIs and web request templates before any
 * instance exists. onCreate sets up the image loader, the bookshelf callback and file-receiving
 * service, statistics and push, extracts bundled JS files into a webCache folder, then looks up
 * the first launch time on a worker thread. exit reports the exit, clears the app and WebView
 * caches, runs the base exit, then stops the image loader.
 */
package com.gartetor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;

import com.elnoren.bookshelf.BookShelfManager;
import com.elnoren.bookshelf.imports.FileManager;
import com.elnoren.booktransfer.AcceptFileService;
import com.elnoren.core.util.AppGlobalConfig;
import com.elnoren.core.util.StrictModeUtil;
import com.elnoren.other.util.ConstantModule;
import com.elnoren.util.StatWrapper;
import com.elnoren.video.util.VideoModuleConfig;
import com.gartetor.imagecache.util.PathUtil;
import com.baidu.push.PushConfig;
import com.gartetor.scholarship.ScholarshipConfig;
import com.gartetor.statistics.StatisticsManager;
import com.gartetor.util.DisplayUtil;
import com.gartetor.util.L;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ProductConfig;
import com.gartetor.util.StringUtil;
import com.gartetor.weibo.WeiboApplicationConfig;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

public class GarteTorRoboApplication extends BaseRoboApplication {

	private final static String TAG = GarteTorRoboApplication.class.getSimpleName();
	
	static {	// 产品定制的初始化
		
		// Static initialization runs once, when the class is first initialized, so these values
		// are in place before onCreate or any component reads them.
		ProductConfig.version = "6.0";
		ProductConfig.clientType = "androidphone";
		ApplicationConfig.isShowNewsNavigationActivity = true;
		ApplicationConfig.isVisibleHomeButton = false;
		ConstantModule.isReisterShuCangShow = true;
		
		WeiboApplicationConfig.APP_DOWNLOAD_URL = "http://api.example/apis/other/apk.jspx?apkid=com.superlib";
		
		ConstantModule.homeFolder = new File(Environment.getExternalStorageDirectory(),"elnoren/iLibrary");
		PathUtil.homeFolerPath = ConstantModule.homeFolder.getAbsolutePath();
		ConstantModule.USER_AGENT = "SSREADER/3.9.4.2010_ANDROID_2.6";

		ConstantModule.SS_VER = "android2.2_SSREADER/4.0.0.0001";
		ConstantModule.provider_package_name = "com.gartetor.dao";
		ApplicationConfig.isUpdateVersion = true;
		ApplicationConfig.loadNextPageAction = "com.superlib.loadNextPageAction";
		ApplicationConfig.notifyDataAction = "com.superlib.notifyDataAction";
		ScholarshipConfig.isAddResourceToFavorite = true;
		ConstantModule.ReaderExAction = "com.gartetor.reader.ReaderEx";
		ConstantModule.packageName = "com.superlib";
		ConstantModule.PathRequestActivityAction = "com.elnoren.pathserver.PathRequestActivity";
		
		ConstantModule.BookShelfAction = "com.elnoren.bookshelf.BookShelf";
		ConstantModule.HttpServerAction = "com.gartetor.HttpAsyncService";
		ConstantModule.BookDownloadManagerAction = "com.gartetor.SsreaderBookDownloadManager";
		ConstantModule.BookUploadManagerAction = "com.gartetor.SsreaderBookUploadManager";
		ConstantModule.HostActivityAction = ConstantModule.BookShelfAction;
		ConstantModule.RSSDownloadServiceAction = "com.gartetor.logic.RssDownloadService";

		ConstantModule.BooksProviderModel_ALL_BOOKS_URI = Uri.parse("content://" + ConstantModule.provider_package_name
				+ "/books");
		ConstantModule.BooksProviderModel_BOOK_BY_ID_URI = Uri.parse("content://"
				+ ConstantModule.provider_package_name + "/book/");
		ConstantModule.BooksProviderModel_BOOK_BY_PATH_URI = Uri.parse("content://"
				+ ConstantModule.provider_package_name + "/bookpath");
		ConstantModule.ShlefProviderModel_ALL_BOOKS_URI_S = Uri.parse("content://"
				+ ConstantModule.provider_package_name + "/shelf/simple/books");
		ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI_S = Uri.parse("content://"
				+ ConstantModule.provider_package_name + "/shelf/simple/book/");
		ConstantModule.ShlefProviderModel_ALL_BOOKS_URI = Uri.parse("content://"
				+ ConstantModule.provider_package_name + "/shelf/books");
		ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI = Uri.parse("content://"
				+ ConstantModule.provider_package_name + "/shelf/book/");
		ConstantModule.USER_ROOT_DIR = ConstantModule.homeFolder.getAbsolutePath() + "/Users/";
		ConstantModule.isAutoRetryDownload = false;
		ConstantModule.oneUserDb = true;
		VideoModuleConfig.videoFolderPath = ConstantModule.homeFolder.getAbsolutePath() + "/video";

		PushConfig.APP_MAIN_ACTIVITY = "com.gartetor.gdzhongshan.ui.Logo";
		StatWrapper.proxy = com.gartetor.util.StatWrapper.class;
		AppGlobalConfig.STARTACTIVITY = "com.superlib.startactivity";
		AppGlobalConfig.STOPACTIVITY = "com.superlib.stopactivity";
		
		// These are format templates; arguments supplied for them must match the %d and %s
		// placeholders in order.
		WebInterfaces.RESOURCE_CATALOG_APP_RSS = "http://api.example/api/app/resouceCatas.jspx?productId=%d&areaId=%d&schoolId=%d&" +
				"clientType=%s&version=%s&dpi=%d&includeUncheck=true&page=p_a_g_e";
		WebInterfaces.GET_BOUND_APPS = "http://api.example/api/app/boundApps.jspx?productId=%d&areaId=%d&schoolId=%d&username=%s&version=%s&dpi=%d&includeUncheck=true";
		WebInterfaces.GET_BOUND_APPS_COUSTOMIZATION = "http://api.example/api/app/boundApps.jspx?productId=%d&areaId=%d&schoolId=%d&username=%s&version=%s&clientType=%s&dpi=%d&includeUncheck=true";
		
		ScholarshipConfig.isUseAction4TitledWebviewer = true;
		ScholarshipConfig.titledWebviewerAction = ConstantModule.packageName + ".WebAppViewer";
		
		ProductConfig.resourceAction = "com.gartetor.scholarship.ui.ResourceActivity";
	}
	
	@Override
	public void onCreate() {
    	// Density is read before super.onCreate, so it is available during base-class setup.
    	DisplayUtil.getDensity(getApplicationContext());
		StrictModeUtil.enableStrictMode();
		super.onCreate();
		L.i(TAG,"GarteTorRoboApplication onCreate");
		
		// The ImageLoader singleton cannot load images until init is called, so this runs early in
		// onCreate.
		initImageLoader(this);
		
		initBookShelf();
		
		initStatisticsManager();
		
		com.gartetor.push.PushProxy.getInstance().initPushService(this, new com.gartetor.message.push.PushMessageListener());
		
		// Extraction runs on the main thread, and its return value is not used.
		unzipJSBridgeToSd();
		
		// This call may reach the network, which Android does not allow on the main thread. Its
		// exceptions are dropped, and the result matters only for what it caches.
		new Thread(new Runnable() {
			public void run() {
				try {
					getFirstLaunchTime();
				} catch(Exception e) {
				}
			}
		}).start();
		// The crash handler is set up after all other initialization.
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this);
	}
    
	/**
	 * Registers the bookshelf action callback and starts AcceptFileService.
	 */
	protected void initBookShelf() {
		BookShelfManager bookShelfManager = BookShelfManager.getInstance();
		bookShelfManager.setCallBack(new BookShelfActionCallBackInstance());
		startService(new Intent(this, AcceptFileService.class)); // listens for the books other phones send
	}

	private void initStatisticsManager() {
		StatisticsManager statisticsManager = StatisticsManager.getInstance(getApplicationContext());
		statisticsManager.setStatisticsCallBack(new StatisticsCallBackImpl());
	}

	/**
	 * Overrides the base hook with no work.
	 */
	@Override
	protected void initGlobalVariables() {
	}

	/**
	 * Statistics are reported and caches deleted before the base exit. The image loader is stopped
	 * only after that exit.
	 */
	@Override
	public void exit() {
		com.gartetor.util.StatWrapper.onExitApplication(getApplicationContext());		
		deleteWebCache();
		super.exit();
		ImageLoader.getInstance().stop();
	}
	
	/**
	 * 初始化UIL图像加载库
	 * 
	 * @param context
	 */
	public static void initImageLoader(Context context) {
		
		// Memory caching is on and disk caching is off by default, so the disk cache settings
		// below apply only to requests that enable it themselves.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisk(false).build(); // 默认不启用SD卡
		
		// Uses five threads at priority 5. The memory cache is 6 * 1024 * 1024 = 6,291,456 bytes
		// and the disk cache is 50 * 1024 * 1024 = 52,428,800 bytes. Only one size per image is
		// kept in memory, and tasks run in FIFO order.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(
				5).threadPoolSize(5).memoryCacheSize(6 * 1024 * 1024) // 6M
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(50 * 1024 * 1024) // 50M
				.tasksProcessingOrder(QueueProcessingType.FIFO).defaultDisplayImageOptions(defaultOptions).writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);
	}
	
	/**
	 * 解压JSBridge相关js到SD目录
	 * 
	 * @return 文件已存在时返回true，重新解压时返回false
	 */
	private boolean unzipJSBridgeToSd(){
		// Returns true only when both files already exist. If either is missing, both are deleted
		// and the whole archive is extracted again, so a half-present pair gets rebuilt.
		boolean isUnzipped = false;
		File cacheDir = new File(PathUtil.homeFolerPath, "webCache");
		if(!cacheDir.exists()){
			cacheDir.mkdirs();
		}
		File jsbridgeFile = new File(cacheDir,"CXJSBridge.js");
		File jsqueryFile = new File(cacheDir,"jquery.js");
		
		if (jsqueryFile.exists() && jsbridgeFile.exists()) {
			isUnzipped = true;
		}else {
			jsqueryFile.delete();
			jsbridgeFile.delete();
			// The raw resource stream is closed by in.close() inside unzip, because ZipInputStream
			// closes the stream it wraps.
			InputStream inStream = this.getResources().openRawResource(com.superlib.R.raw.webcache);
			unzip(inStream, cacheDir.getAbsolutePath());
		}
		
		return isUnzipped;
	}
	
	/**
	 * 解压缩
	 * 
	 * @param zipStream
	 *            输入流
	 * @param outputDirectory
	 *            输出文件路径
	 */
	private void unzip(InputStream zipStream, String outputDirectory) {
		try {
			// Each in.read returns -1 at the end of the current entry, not of the whole archive,
			// so the inner loop copies one entry in 1024-byte chunks. A file entry's folder must
			// already exist, or createNewFile throws.
			ZipInputStream in = new ZipInputStream(zipStream);
			File file = new File(outputDirectory);
			// mkdir creates one level only; the caller has already made cacheDir with mkdirs.
			if (!file.exists())
				file.mkdir();
			ZipEntry entry = in.getNextEntry();
			while (entry != null) {
				if (!entry.isDirectory()) {
					/** 文件 */
					File tmp = new File(outputDirectory + File.separator + entry.getName());
					tmp.createNewFile();
					FileOutputStream out = new FileOutputStream(tmp);
					/** 写出文件 */
					byte buffer[] = new byte[1024];
					int len = 0;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					out.close();
				} else {
					/** 文件夹 */
					String name = entry.getName();
					// Directory entry names end in "/", which is stripped: "js/" becomes "js".
					name = name.substring(0, name.length() - 1);
					file = new File(outputDirectory + File.separator + name);
					file.mkdir();
				}
				entry = in.getNextEntry();
			}
			in.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Checks three sources in order: the preferences key, fl.txt in the home folder, then the
	 * server. It returns 0 when none yields a positive value. synchronized stops concurrent
	 * callers from fetching and writing at the same time.
	 */
	public synchronized long getFirstLaunchTime() throws Exception{
		SharedPreferences sp = getApplicationContext().getSharedPreferences("gartetor", 0);
		long firstLaunchTime = sp.getLong("first_launch_time", 0);
		if(firstLaunchTime>0){
			return firstLaunchTime;
		}
		if(ConstantModule.homeFolder!=null){
			File file = new File(ConstantModule.homeFolder,"fl.txt");
			if(file.exists()){
				BufferedReader br = new BufferedReader(new FileReader(file));
				String d = br.readLine();
				br.close();
				// "[0-9]*" accepts digits only; the isEmpty check rules out "". For example,
				// "1400000000000" parses, while "-5" or "12a" is ignored. A value more than 19
				// digits long makes parseLong throw, and that exception propagates.
				Pattern pattern = Pattern.compile("[0-9]*");
				if(!StringUtil.isEmpty(d) && pattern.matcher(d).matches()){
					long ld = Long.parseLong(d);
					firstLaunchTime = ld;
				}
			}
		}
		// A time found only in the file is returned without being stored in preferences, so the
		// file is read again on the next call.
		if(firstLaunchTime>0){
			return firstLaunchTime;
		}
		
		String result = NetUtil.getString("http://api.example/apis/common/common.jspx");
		
		// Any empty, non-1, msg-less or non-positive reply returns 0 and caches nothing, so a
		// later call tries again.
		if(result == null || result.trim().equals("")){
			return 0;
		}
		JSONObject joResult = new JSONObject(result);
		int state = joResult.optInt("result", 0);
		if(state != 1){
			return 0;
		}
		JSONObject joMsg = joResult.optJSONObject("msg");
		if(joMsg==null){
			return 0;
		}
		firstLaunchTime = joMsg.optLong("time", 0);
		if(firstLaunchTime<=0){
			return 0;
		}else{
			//缓存时间
			sp.edit().putLong("first_launch_time", firstLaunchTime).commit();
			if(ConstantModule.homeFolder!=null){
				if(!ConstantModule.homeFolder.exists()){
					ConstantModule.homeFolder.mkdirs();
				}
				File file = new File(ConstantModule.homeFolder,"fl.txt");
				// The old file is deleted, then rewritten with the time as decimal text, which the
				// digit check above will accept.
				if(file.exists()){
					file.delete();
				}
				FileWriter fw = new FileWriter(file);
				BufferedWriter bw = new BufferedWriter(fw);
				bw.write(firstLaunchTime+"");
				bw.close();
			}
			return firstLaunchTime;
		}
	}
	
	/**
	 * 清除缓存目录及WebView缓存
	 */
	public void deleteWebCache() {
		// Removes the app cache directory, the WebView "Cache" folder under app_webview, and both
		// WebView databases.
		FileManager fm = new FileManager();
		fm.delDir(this.getCacheDir());
		
		File webViewDir = this.getDir("webview", 0);//data/data/packagename/app_webview/
		File webViewCacheDir = new File(webViewDir, "Cache");
		fm.delDir(webViewCacheDir);
		
		this.deleteDatabase("WebView.db");
		this.deleteDatabase("WebViewCache.db");
	}
}
