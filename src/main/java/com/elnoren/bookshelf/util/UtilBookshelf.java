/*
 * Static helpers for a bookshelf that find each book's files on disk, build the intent that opens
 * a book, turn search keywords into SQL LIKE patterns, and pull covers and identifiers out of book
 * files. Each book lives in a folder named by its ssid under a home folder, which holds the book
 * file (ssid plus a type extension) and a Cover.jpg. Overloads without a folder argument use
 * ConstantModule.homeFolder. The pdzx path runs from getBookCert through checkBookCert to
 * getPdzxToEpubBookPath, which asks the parser to write an epub to one fixed temporary file using
 * the certificate's key.
 */
package com.elnoren.bookshelf.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.util.Log;

import com.artifex.mupdf.MuPDFCore;
import com.elnoren.core.Res;
import com.elnoren.core.util.AlertDialogUtil;
import com.gartetor.util.StringUtil;
import com.elnoren.core.util.Util;
import com.elnoren.document.bookCert;
import com.elnoren.other.document.Book;
import com.elnoren.other.util.ConstantModule;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.util.EpubParser;
import com.elnoren.util.PdgParserEx;
import com.elnoren.util.certHandler;
import com.gartetor.util.BitmapUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public final class UtilBookshelf extends Util {
	
	private static final String TAG = "Util";
	
	/**
	 * Characters that safeSqlLike turns into spaces. The string is placed inside a regex character
	 * class, so the hyphen, the square brackets and the backslash carry regex escapes.
	 */
	private static final String ALL_SYMBOL = "!@#$%^&*()_+\\-}{/.,?><~、】【‘；’、。，￥……）（|:\"\\[\\]\\\\";
	
	/**
	 * Convenience overloads default the home folder to ConstantModule.homeFolder and quietly to
	 * false.
	 */
	public static Intent getOpenIntent(Context context, Book book){
		return getOpenIntent(ConstantModule.homeFolder, context, book);
	}
	
	public static Intent getOpenIntent(File homeFolder, Context context, Book book){
		return getOpenIntent(homeFolder, false, context, book);
	}
	
	public static Intent getOpenIntent(boolean quietly, Context context, Book book){
		return getOpenIntent(ConstantModule.homeFolder, quietly, context, book);
	}
	
	/**
	 * Returns null when the book file is missing, so callers must check for null. The error dialog
	 * appears only when quietly is false.
	 */
	public static Intent getOpenIntent(File homeFolder, boolean quietly, Context context, Book book){
		Intent intent = null;
		File file = getBookFile(homeFolder, book);
		if(file.exists()){
			// The reader is reached by action alone. It receives the ssid and the whole Book as
			// extras.
			intent =  new Intent()
				.setAction(ConstantModule.ReaderExAction)
				.putExtra("fromType", 0)
				.putExtra("ssid", book.ssid)
				.putExtra("bookInfo", book);
			Log.v("Util", "--------");

		}else{
			if(!quietly){
				AlertDialogUtil.alert(context, 
						  Res.getResourceId(context, "string", "error"), 
						  Res.getResourceId(context, "string", "file_not_exists"));
			}
		}
		return intent;
	}
	
	/**
	 * Builds a VIEW intent for the file URI and keeps it only if one of the resolved activities
	 * has the given welcome class name; otherwise it returns null. The component is then pinned to
	 * that package and activity, so Android skips the app chooser.
	 */
	private static Intent createIReaderIntent(File f, Context context) {
		Intent intent = null;
		PackageManager packageManager = context
				.getPackageManager();
		intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("file:///" + f.getAbsolutePath()));
		List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo app : apps) {
			if (app.activityInfo.name.equals("com.chaozh.iReader.ui.activity.WelcomeActivity")) {
				// 指定iReader的包名和启动界面
				intent.setComponent(new ComponentName("com.chaozh.iReaderFree","com.chaozh.iReader.ui.activity.WelcomeActivity"));
				return intent;
			}
		}
		
		return null;
	}
	
	public static File getBookFile(File homeFolder, Book book){
		// An explicit bookPath takes priority. The path is derived from ssid and type only when
		// bookPath is empty.
		return StringUtil.isEmpty(book.bookPath) ? getBookFile(homeFolder, book.ssid, book.bookType) : new File(book.bookPath);
	}
	
	/**
	 * Type codes 0 to 3 map to .pdz, .epub, .pdf and .pdg, and any other code gives no extension.
	 * For example, ssid abc with type 1 gives homeFolder/abc/abc.epub.
	 */
	public static File getBookFile(File homeFolder, String ssid, int bookType){
		String extType = "";
		switch(bookType){
			case 0:
				extType = ".pdz";
				break;
			case 1:
				extType = ".epub";
				break;
			case 2:
				extType = ".pdf";
				break;
			case 3:
				extType = ".pdg";
				break;
		}
		return new File(getBookDirectory(homeFolder, ssid), ssid + extType);
	}
	
	public static File getBookFile(Book book){
		return getBookFile(ConstantModule.homeFolder, book);
	}
	
	public static File getCoverFile(Book book){
		return getCoverFile(ConstantModule.homeFolder, book);
	}
	
	/**
	 * A cover always sits beside its book as Cover.jpg in the ssid folder.
	 */
	public static File getCoverFile(File homeFolder, Book book){
		return new File(getBookDirectory(homeFolder, book), "Cover.jpg");
	}
	
	public static File getCoverFile(String ssid){
		return getCoverFile(ConstantModule.homeFolder, ssid);
	}
	
	public static File getCoverFile(File homeFolder, String ssid){
		return new File(getBookDirectory(homeFolder, ssid), "Cover.jpg");
	}
	
	public static File getBookDirectory(File homeFolder, Book book){
		String book_id = book.ssid;
		return getBookDirectory(homeFolder, book_id);
	}
	
	public static File getBookDirectory(Book book){
		return getBookDirectory(ConstantModule.homeFolder, book);
	}
	
	/**
	 * Only builds the path homeFolder/ssid and creates nothing on disk.
	 */
	public static File getBookDirectory(File homeFolder, String ssid){
		return new File(homeFolder, ssid);
	}
	
	public static File getBookDirectory(String ssid) {
		return getBookDirectory(ConstantModule.homeFolder, ssid);
	}
	
	//预处理kw关键字start
	public static String safeSqlLike(String kw){
		// Symbols become spaces, the ends are trimmed, and each run of whitespace becomes one %.
		// For example, "Hello, world!" becomes "Hello  world" after trimming, then "Hello%world".
		// A null kw throws NullPointerException.
		kw = kw.replaceAll("[" + ALL_SYMBOL + "]", " ").trim().replaceAll("\\s+", "%");
		// StringUtil.isEmpty decides whether anything is left; if not, null is returned instead of
		// a pattern that matches everything. Otherwise the result is wrapped as "%Hello%world%".
		return StringUtil.isEmpty(kw) ? null : "%" + kw + "%";
	}
	//预处理kw关键字end
	
	/*用pdzx证书中的密匙输出临时epub文件，并返回其路径*/
	public static String getPdzxToEpubBookPath(PdgParserEx instance, String bookpath, String bn) {
		
		//检查pdzx的证书，并返回bookCert;
		bookCert cert = checkBookCert(instance, bookpath, bn);
		String pdzxBookKey = null;
		String outFilePath = null;
		
		// If there is no certificate with a key, the method returns null and writes nothing.
		// Otherwise any old temp file is deleted first and output always goes to
		// homeFolder/pdzx_temp.epub, so a later call replaces the earlier file.
		if (cert != null) {
			pdzxBookKey = cert.getBookKey();
			String homeFolder = ConstantModule.homeFolder.toString();
			outFilePath = homeFolder + "/pdzx_temp.epub";
			File f = new File(outFilePath);
			if (f.exists()) {
				f.delete();
			}
			instance.getOutputFile(bookpath, outFilePath, pdzxBookKey);
		}

		return outFilePath;
	}
	
	/*检查pdzx的证书，并返回bookCert对象*/
	private static bookCert checkBookCert(PdgParserEx instance, String bookpath, String bn){
		 String Xml = getBookCert(instance, bookpath, bn);   
	        if(Xml == null){   
	        	return null;   
	        }
	        try {        
	        	SAXParserFactory spf = SAXParserFactory.newInstance();
	        	SAXParser sp = spf.newSAXParser();
	        	XMLReader xr = sp.getXMLReader();
	        	certHandler cHandler = new certHandler();
	            //将certHandler设置为XMLReader的内容处理器
	            xr.setContentHandler(cHandler);
	            xr.parse(new InputSource(new ByteArrayInputStream(Xml.getBytes())));
	            bookCert currentCert = new bookCert();
	            currentCert = cHandler.getBookCert();
	            
	            //最后判断是否获取到加密的key
	            if (currentCert == null || StringUtil.isEmpty(currentCert.getBookKey())) {
					return null;
				}
	            return currentCert;
	        }catch(Exception e2) {   
	        }   
	        return null;
	}
	
	/**
	 * Asks the parser for the certificate, passing the fixed second argument "0". A null or
	 * zero-length answer becomes null, so checkBookCert has only one case to test.
	 */
	private static String getBookCert(PdgParserEx instance, String bookpath, String bn){
		int[] cs;   
		cs = new int[1];   
		cs[0] = 0;   
		cs = new int[1];   
		cs[0] = 0;   
		String certstr = instance.getCert(bookpath, "0", bn);   
		if(certstr == null || certstr.length() <= 0){   
		    return null;   
		}   
		return certstr;  
	}
	
	/*获取epub电子书的封面图片*/
	public static void getEpubBookCover(String epubPath, EpubParser epubParser, String ssid) {
		// A null path returns at once and touches no files. Otherwise the file at epubPath is
		// deleted at the end whether or not a cover was found, so it must be a disposable copy.
		if (epubPath == null) {
			return;
		}
		Book eBook = epubParser.getBookInfo(epubPath,
				"com/elnoren/other/document/Book");
		Bitmap result = null;
		if (eBook != null && eBook.coverData != null) {
			result = BitmapUtil.decodeBitmapByArray(eBook.coverData);
		}
		if (result != null) {
			BitmapUtil.saveBitmap2jpg(com.elnoren.util.Util.getBookDirectory(ssid), "Cover.jpg", result);
		}
		// 删除读取封面用的epub文件
		File f = new File(epubPath);
		if (f.exists()) {
			f.delete();
		}
	}
	
	/*获取一本书的唯一ssid*/
	public static String getBookSsid(File bookfile) {
		
		// Hashes the whole file with MD5 in 1 KB chunks. Signum 1 keeps the BigInteger positive,
		// and the hex string has no leading zeros, so a digest whose first byte is 0x0f yields 31
		// characters instead of 32. Any failure returns null.
		try {
			/* Open a file and calculate its MD5 */
			FileInputStream in = new FileInputStream(bookfile);
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				md.update(buf, 0, len);
			}
			in.close();
			
			/* Write MD5 as string */
			BigInteger bi = new BigInteger(1, md.digest());
			return bi.toString(16);
		
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/*获取pdf的封面，并且保存到bookdirectory*/
	public static void getPdfBookCover(File bookFile, String ssid, Context mContext) {
		// Renders page index 0 at grid-item size and saves it as Cover.jpg in the ssid folder.
		// Errors are only printed.
		try {
			PageInfo page = new PageInfo();
			page.pageNo = 1;
			page.pageType = 6;
			MuPDFCore mCore = new MuPDFCore(bookFile.getAbsolutePath());
			mCore.countPages();
			
			PointF pageSize = mCore.getPageSize(page.pageNo - 1);
			// one item's width without padding
			int singlewidth = mContext.getResources().getDimensionPixelSize(Res.getResourceId(mContext, "dimen", "grid_item_width")) - 2;
			int singleHeight = mContext.getResources().getDimensionPixelSize(Res.getResourceId(mContext, "dimen", "grid_item_height")) - 2;
			
			float mSourceScale = 0;
			
			// The smaller ratio fits the whole page while keeping its aspect ratio. For example, a
			// 200x300 cell and a 600x800 page give min(0.333, 0.375) = 0.333, so the cover is
			// 200x266.
			mSourceScale = Math.min(singlewidth/pageSize.x, singleHeight/pageSize.y); 
			
			int destWidth = (int)(pageSize.x * mSourceScale);
			int destHeight = (int)(pageSize.y * mSourceScale);
			
			Point newSize = new Point(destWidth, destHeight);
			
			Point mSize = newSize;

			Bitmap bm = null;
			// When either scaled side truncates to 0, no bitmap is created and nothing is saved.
			if (mSize.x > 0 && mSize.y > 0) {
				bm = Bitmap.createBitmap(
						mSize.x, 
						mSize.y,
						Bitmap.Config.ARGB_8888);
				
				// Draws the whole page into the bitmap, with the patch origin at 0,0 and the patch
				// size equal to the bitmap size.
				mCore.drawPage(
						page.pageNo - 1, 
						bm,  
						mSize.x, 
						mSize.y,  
						0,  
						0,  
						mSize.x, 
						mSize.y);
			}
				if (bm != null) {
					BitmapUtil.saveBitmap2jpg(com.elnoren.util.Util.getBookDirectory(ssid), "Cover.jpg", bm);
				}
			mCore.onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	
}
