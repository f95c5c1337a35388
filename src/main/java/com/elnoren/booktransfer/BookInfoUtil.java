/*
 * Builds Book records from book files or folders on disk and stores them on the shelf.
 * importBooks2Shelf calls getBookInfo, which picks a reader by the numeric bookType; PDZ and PDZX
 * go through the inner PdzReader, which turns an XML metadata string into a Book with SAX. The
 * EPUB branch also saves the cover image. The parsed record then takes its ssid and classify from
 * the old record and is inserted or updated by ssid. oldBook is shared state: the EPUB branch
 * reads oldBook.ssid, so it expects importBooks2Shelf to have set oldBook first.
 */
package com.elnoren.booktransfer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.elnoren.other.dao.IBookDao;
import com.elnoren.other.dao.IClassifyDao;
import com.elnoren.other.dao.IShelfDao;
import com.elnoren.other.document.Book;
import com.gartetor.util.BitmapUtil;
import com.elnoren.util.EpubParser;
import com.elnoren.util.IniReader;
import com.elnoren.util.Md5Util;
import com.elnoren.util.PdgParserEx;
import com.elnoren.util.Util;
import com.elnoren.util.metaDataHandler;
import com.elnoren.util.pdzParser;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class BookInfoUtil {
	/**
	 * Result of the most recent import, replaced on every importBooks2Shelf call.
	 */
	private Book mBook;
	@Inject
	private IBookDao bookDao;
	private Context mContext;
	private EpubParser epubParser;
	@Inject
	private IShelfDao shelfDao;
	/**
	 * Record passed to importBooks2Shelf; its ssid and classify win over anything parsed from the
	 * file.
	 */
	private Book oldBook;
	@Inject
    private IClassifyDao classifyDao;
	private PdzReader pdzReader = null; // 格式为 pdz 的用 PdzReader 来读书籍信息
	@Inject
	@Named("uniqueId")
	private String uniqueId;
	
	@Inject
	public BookInfoUtil(Context context) {
		this.mContext = context;
	}
	public void importBooks2Shelf(Book oldBook, File file) {
		this.oldBook = oldBook;
		mBook = getBookInfo(file, oldBook.bookType, false);
		// If parsing fails, the old record is stored unchanged, except that a classify naming a
		// category that no longer exists is cleared.
		if(mBook == null) {
			mBook = this.oldBook;
			if(mBook.classify == null || !classifyDao.isExist(mBook.classify)) {
				mBook.setClassify(null);
			}
		} else {
			// Keeps the old ssid so the shelf key stays the same whatever the parser found; both
			// the setter and the field are written.
			mBook.setSsid(this.oldBook.ssid);
			mBook.ssid = this.oldBook.ssid;
			if(this.oldBook.classify == null || !classifyDao.isExist(this.oldBook.classify)) {
				mBook.setClassify(null);
			} else {
				mBook.classify = this.oldBook.classify;
			}
		}
		
		// Upsert keyed by ssid: a new ssid goes through shelfDao.insert, an existing one through
		// bookDao.update.
		if(!shelfDao.isExist(mBook.getSsid())) {
			shelfDao.insert(mBook);
		} else {
			bookDao.update(mBook);
		}
	}

	/**
	 * bookType: 0 pdz, 1 epub, 2 pdf, 3 pdg, 4 txt, 5 pdzx
	 */
	public Book getBookInfo(File file, int bookType, boolean isUpdate) {
		// Codes other than 0 to 5 return null. isUpdate only matters for PDZ, where a failed read
		// shows a short toast.
		Book book = null;
		if(bookType == 0) {
			book = getPdzBookInfo(file);
			if(book == null && isUpdate) {
				Toast.makeText(mContext, "can not open " + file.getName(), Toast.LENGTH_SHORT).show();
			}
		} else if(bookType == 1) {
			epubParser = EpubParser.getInstance(mContext);
			// The parser returns a Book of which only five text fields are copied into the result
			// by getEpubBookInfo.
			Book epubbook = epubParser.getBookInfo(file.getAbsolutePath(), "com/elnoren/other/document/Book");
			book = getEpubBookInfo(epubbook, file);
			Bitmap coverBitmap = null;
			// The cover is decoded only when the EPUB had cover data. The ssid is copied from
			// oldBook only in this branch, before the book's directory is looked up for Cover.jpg.
			if(epubbook.coverData != null) {
				coverBitmap = decodeBitmapByArray(epubbook.coverData);
			}
			if(coverBitmap != null) {
				book.setSsid(oldBook.ssid);
				book.ssid = oldBook.ssid;
				BitmapUtil.saveBitmap2jpg(Util.getBookDirectory(book), "Cover.jpg", coverBitmap);
			}
		} else if(bookType == 3) {
			book = getPdgBookInfo(file);
		} else if(bookType == 2) {
			book = getPdfBookInfo(file);
		} else if(bookType == 4) {
			book = getTxtBookInfo(file);
		} else if(bookType == 5) {
			book = getPdzxBookInfo(file);
		}
		
		return book;
	}
	
	/**
	 * Only an existing directory is treated as a PDG book; a plain file or a missing path gives
	 * null.
	 */
	private Book getPdgBookInfo(File file) {
		Book book = null;
		if(file.exists() && file.isDirectory()) { // pdg 格式的书籍
			// Metadata comes from an INI file in the folder, read from its General Information
			// section.
			File bookInfo = new File(file.getAbsolutePath() + File.separator + "bookinfo.dat");
			if(bookInfo.exists()) {
				try {
					book = new Book();
					IniReader inireader = new IniReader(bookInfo.getAbsolutePath());
					String title = inireader.getValue("General Information", "书名");
					String author = inireader.getValue("General Information", "作者");
					String totalPageNum = inireader.getValue("General Information", "页数");
					String ssid = inireader.getValue("General Information", "SS号");
					String publishdate = inireader.getValue("General Information", "出版日期");
					// A missing SS number, or one under 4 characters after trimming, is replaced
					// by the MD5 of the absolute path, so the same folder always gets the same id.
					if(ssid == null || ssid.trim().length() < 4) {
						ssid = Md5Util.strToMd5(file.getAbsolutePath());
					}
					book.setSsid(ssid);
					book.setTitle(title);
					book.setAuthor(author);
					book.setPublishdate(publishdate);
					// A blank or non-numeric page count is skipped and the Book's default page
					// number stays.
					if (!(totalPageNum == null || totalPageNum.trim().equals(""))) {
						try {
							book.setPageNum(Integer.parseInt(totalPageNum.trim()));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					book.setBookPath(file.getAbsolutePath());
					book.setBookType(3);
					book.setCompleted(1);
				} catch (IOException e) {
					e.printStackTrace();
					book = null;
				}
			} else {
				// 目录名形如 "书名_SS号"
				String bookName = file.getName();
				// Splits at the first underscore: "Name_12345" gives title "Name" and ssid
				// "12345"; "Name_12" falls back to the MD5 id; "A_B_1234" gives title "A" and ssid
				// "B_1234".
				int index = bookName.indexOf('_');
				if (index == -1) {
					book = new Book();
					book.setBookPath(file.getAbsolutePath());
					book.setBookType(3);
					book.setTitle(bookName);
					String ssid = Md5Util.strToMd5(file.getAbsolutePath());
					book.setSsid(ssid);
					book.setCompleted(1);
				} else {
					String name = bookName.substring(0, index);
					String ssid = bookName.substring(index + 1);
					if(ssid == null || ssid.length() < 4) {
						ssid = Md5Util.strToMd5(file.getAbsolutePath());
					}
					book = new Book();
					book.setSsid(ssid);
					book.setTitle(name);
					book.setBookPath(file.getAbsolutePath());
					book.setBookType(3);
					book.setCompleted(1);
				}
				// Without bookinfo.dat, the page count is the number of .pdg files in the folder.
				book.setPageNum(getPdgFileCount(file));
			}
		}
		return book;
	}
	
	/*获取 PDZX 格式的书籍信息*/
	private Book getPdzxBookInfo(File file) {
		// A new PdzReader is built on each call and given the injected uniqueId; only a parsed
		// result gets type 5, path and completed set.
		pdzReader = new PdzReader();
		pdzReader.setUniqueId(uniqueId);
		Book book = pdzReader.getMetaData(file.getAbsolutePath());
		if (book != null) {
			book.setBookType(5);
			book.setBookPath(file.getAbsolutePath());
			book.setCompleted(1);
		}
		return book;
	}
	
	private Book getPdfBookInfo(File file) {
		// PDF and TXT records carry only the file name as title, plus path, type and completed
		// flag; no ssid is set.
		Book book = new Book();
		String bookName = file.getName();
		book.setBookPath(file.getAbsolutePath());
		book.setBookType(2);
		book.setTitle(bookName);
		book.setCompleted(1);
		return book;
	}
	
	private Book getTxtBookInfo(File file) {
		Book book = new Book();
		String bookName = file.getName();
		book.setBookPath(file.getAbsolutePath());
		book.setBookType(4);
		book.setTitle(bookName);
		book.setCompleted(1);
		return book;
	}
	
	private Book getPdzBookInfo(File file) {
		// Same path as PDZX except the stored type is 0.
		pdzReader = new PdzReader();
		pdzReader.setUniqueId(uniqueId);
		Book book = pdzReader.getMetaData(file.getAbsolutePath());
		if (book != null) {
			book.setBookType(0);
			book.setBookPath(file.getAbsolutePath());
			book.setCompleted(1);
		}
		return book;
	}
	
	private Book getEpubBookInfo(Book epubBook, File file) {
		Book book = new Book();
		setBookInfo(book, epubBook);
		book.setBookType(1);
		book.setBookPath(file.getAbsolutePath());
		book.setCompleted(1);
		return book;
	}
	
	/**
	 * ssid and the cover data are not copied from the parsed EPUB record.
	 */
	private void setBookInfo(Book book, Book epubBook) {
		book.setTitle(epubBook.title);
		book.setAuthor(epubBook.author);
		book.setSubject(epubBook.subject);
		book.setPublisher(epubBook.publisher);
		book.setPublishdate(epubBook.publishdate);
	}
	
	/**
	 * 获取pdg目录中的pdg文件的数目
	 */
	private int getPdgFileCount(File dir) {
		FileFilter pmlFileFilter = new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				// Counts regular files whose path ends in ".pdg" in any letter case; subfolders
				// are ignored.
				return pathname.isFile() && pathname.getAbsolutePath().toLowerCase(Locale.getDefault()).endsWith(".pdg");
			}
		};
		File[] childFiles = dir.listFiles(pmlFileFilter);
		// listFiles returns null if the path is not a directory or cannot be read, which counts as
		// 0.
		return childFiles == null ? 0 : childFiles.length;
	}
	
	/**
	 * Decodes the full image in ARGB_8888; BitmapFactory returns null for bytes it cannot decode,
	 * which skips saving the cover.
	 */
	private Bitmap decodeBitmapByArray(byte[] imgByteArr) {
		Bitmap b = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		int len = imgByteArr.length;
		opt.inJustDecodeBounds = false;
		opt.inDither = false;
		opt.inPurgeable = true;
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		b = BitmapFactory.decodeByteArray(imgByteArr, 0, len, opt);
		return b;
	}
	
	/**
	 * Wraps the PDG and PDZ parsers. The one-argument getMetaData uses only the PDG parser; the
	 * no-argument one uses the bookType set by checkBookCert, so checkBookCert must be called
	 * before it.
	 */
	class PdzReader {
		private PdgParserEx pdgParser;
		private pdzParser pdzParser;
		private int bookType;
		private String uniqueId;
		public PdzReader() {
			pdgParser = new PdgParserEx();
			pdzParser = new pdzParser();
		}
		public void setUniqueId(String uniqueId) {
			this.uniqueId = uniqueId;
		}
		/**
		 * Type 1 loads the certificate through the PDG parser and type 2 through the PDZ parser;
		 * the method returns true in every case.
		 */
		public boolean checkBookCert(String bookPath) {
			bookType = pdgParser.getBookType(bookPath);
			if(bookType == 1) {
				pdgParser.getCert(bookPath, "0", uniqueId);
			} else if(bookType == 2) {
				pdzParser.getCert(bookPath, "0", uniqueId);
			}
			return true;
		}
		
		public Book getMetaData() {
			String metaDataXml = null;
			// Before checkBookCert runs, bookType is 0, which selects the PDZ parser.
			if(bookType == 1) {
				metaDataXml = pdgParser.getMetaData();
			} else {
				metaDataXml = pdzParser.getMetaData();
			}
			
			try	{
				/* Get a SAXParser from the SAXPArserFactory. */
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				/* Get the XMLReader of the SAXParser we created. */
				XMLReader xr = sp.getXMLReader();
				/* Create a new ContentHandler and apply it to the
				 * XML-Reader */
				metaDataHandler bmdHandler = new metaDataHandler();
				xr.setContentHandler(bmdHandler);
				
				/* Parse the metadata xml string. */
				InputSource is = new InputSource(new ByteArrayInputStream(metaDataXml.getBytes()));
				// A null metadata string throws inside this try and is caught, giving null; the
				// bytes use the platform default charset.
				xr.parse(is);
				/* Our Handler now provides the parsed data to us. */
				Book result = new Book();
				Book resultTmp = bmdHandler.getBookMetaData();
				// A handler that found no metadata gives null rather than an empty Book.
				if (resultTmp != null) {
					result = resultTmp;
				} else {
					return null;
				}
				
				return result;
			} catch (Exception e) {
				return null;
			}
		}
		
		public Book getMetaData(String bookPath) {
			String metaDataXml = null;
			metaDataXml = pdgParser.getMetaDataEx(bookPath);
			// Null or very short strings (under 4 characters) are treated as "no metadata" and
			// skipped before any XML parsing.
			if (metaDataXml == null || metaDataXml.length() < 4) {
				return null;
			}
			try	{
				/* Get a SAXParser from the SAXPArserFactory. */
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();

				/* Get the XMLReader of the SAXParser we created. */
				XMLReader xr = sp.getXMLReader();
				/* Create a new ContentHandler and apply it to the
				 * XML-Reader */
				metaDataHandler bmdHandler = new metaDataHandler();
				xr.setContentHandler(bmdHandler);
				
				/* Parse the metadata xml string. */
				InputSource is = new InputSource(new ByteArrayInputStream(metaDataXml.getBytes()));
				xr.parse(is);
				/* Our Handler now provides the parsed data to us. */
				Book result = new Book();
				Book resultTmp = bmdHandler.getBookMetaData();
				if (resultTmp != null) {
					result = resultTmp;
				} else {
					return null;
				}
				
				return result;
			} catch (Exception e) {
				// Any parser setup or parse failure is logged and turned into null.
				Log.v("Sys.out", "解析出错" + e.getMessage());
				return null;
			}
		}
	}
}
