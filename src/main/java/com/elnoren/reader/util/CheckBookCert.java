/*
 * Parses a book certificate from XML and checks its auth code. parseCert runs a SAX parse of
 * BookCertInfo.certXml through BookCertJCHandler, keeps the resulting BookCertJC and calls
 * checkCert. checkCert joins the certificate fields in a fixed order, hashes the result with
 * Security.MakeAuthCodeV2 and compares it with the certificate's own auth value. parseCert returns
 * 0 on success or a negative code that shows which step failed. parseParam separately fills a
 * reused BookCertParamInfo from the key/value text in certParam.
 */
package com.elnoren.reader.util;

import com.elnoren.document.BookCertJC;
import com.elnoren.other.util.StringParser;
import com.elnoren.reader.document.BookCertInfo;
import com.elnoren.reader.document.BookCertParamInfo;
import com.elnoren.util.BookCertJCHandler;
import com.elnoren.util.Security;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class CheckBookCert {
	private BookCertJC bookCert;
	private BookCertParamInfo mBookCertParamInfo;
	
	public BookCertJC getBookCert() {
		return bookCert;
	}
	
	/**
	 * Gives the key from the most recent parse that produced a certificate, even if that
	 * certificate then failed checkCert.
	 */
	public String getBookKey() {
		return bookCert == null?null:bookCert.getBookKey();
	}

	/**
	 * Returns -10 for missing or shorter-than-4 XML, -20 when parsing throws, and otherwise the
	 * checkCert code: 0, -1, -2 or -3.
	 */
	public int parseCert(BookCertInfo bci) {
		int ret = 0;
		if (bci == null || bci.certXml == null
				|| bci.certXml.length() < 4) {
			return -10;
		}
		
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// never resolve external entities referenced by the certificate
			xr.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			BookCertJCHandler bookCertJCHandler = new BookCertJCHandler();
			xr.setContentHandler(bookCertJCHandler);
			InputSource inputSource = new InputSource(new ByteArrayInputStream(
					bci.certXml.getBytes()));
			inputSource.setEncoding("UTF-8");
			xr.parse(inputSource);
			// Stored before verification, so callers can read the certificate even when the auth
			// check below fails.
			bookCert = bookCertJCHandler.getBookCert();
		} catch (Exception e) {			
			return -20;
		}
		
		ret = checkCert();
		return ret;
	}

	/**
	 * Returns -1 when no certificate was built, -2 when either auth value is null, -3 on mismatch,
	 * and 0 when they agree.
	 */
	private int checkCert() {
		if (bookCert == null)
			return -1;

		// The fields are appended in this fixed order and null string fields are skipped;
		// reordering or adding a field changes the hashed text, so no stored auth would match.
		StringBuilder sb = new StringBuilder();

		String str = bookCert.getCreateDate();
		if (str != null)
			sb.append(str);

		str = bookCert.getCertExpdate();
		if (str != null)
			sb.append(str);

		str = bookCert.getUserName();
		if (str != null)
			sb.append(str);

		str = bookCert.getUserId();
		if (str != null)
			sb.append(str);
		
		str = bookCert.getSsid();
		if (str != null)
			sb.append(str);

		str = bookCert.getBookKey();
		if (str != null)
			sb.append(str);
		
		str = String.valueOf(bookCert.getDownloadPermission());
		if (str != null)
			sb.append(str);

		str = String.valueOf(bookCert.getPrintPermission());
		if (str != null)
			sb.append(str);

		str = String.valueOf(bookCert.getCopyPermission());
		if (str != null)
			sb.append(str);

		str = String.valueOf(bookCert.getSpreadPermission());
		if (str != null)
			sb.append(str);
		
		str = String.valueOf(bookCert.getAvailableTime());
		if (str != null)
			sb.append(str);

		str = String.valueOf(bookCert.getEncrypt());
		if (str != null)
			sb.append(str);
		
		str = String.valueOf(bookCert.getBinddingType());
		if (str != null)
			sb.append(str);
		
		str = sb.toString();
		
		Security sec = new Security();
		String strLocalAuth = sec.MakeAuthCodeV2(str);
		String strCertAuth = bookCert.getAuth();
		if (strLocalAuth == null || strCertAuth == null)
			return -2;
		
		// Letter case is ignored, so the two codes match when they differ only in upper and lower
		// case.
		if (strLocalAuth.compareToIgnoreCase(strCertAuth) != 0)
			return -3;
		
		return 0;
	}
	
	/**
	 * Returns true for any certParam of at least 4 characters, whether or not the four keys are
	 * present; keys absent here keep values from an earlier call because the info object is
	 * reused.
	 */
	public boolean parseParam(BookCertInfo bci) {
		if (bci == null || bci.certParam == null
				|| bci.certParam.length() < 4)
			return false;
		
		if (mBookCertParamInfo == null) {
			mBookCertParamInfo = new BookCertParamInfo();
		}
		
		StringParser sp = new StringParser();
		sp.parser(bci.certParam);
		
		setValue(sp,"ver");
		setValue(sp,"un");
		setValue(sp,"type");
		setValue(sp,"unit");
		return true;
	}
	
	//设置BookCertParmaInfo信息
	private void setValue(StringParser sp,String Key) {
		if(mBookCertParamInfo==null||Key==null) {
			return ;
		}
		String str = sp.getParameter(Key);
		if(str == null)
			return;
		
		// Integer.valueOf throws NumberFormatException for non-numeric ver, type or unit values,
		// and nothing here catches it, so it reaches the caller of parseParam.
		if(Key.equalsIgnoreCase("ver")) {
			mBookCertParamInfo.setVersion(Integer.valueOf(str));
		} else if(Key.equalsIgnoreCase("type")) {
			mBookCertParamInfo.setType(Integer.valueOf(str));
		} else if(Key.equalsIgnoreCase("unit")) {
			mBookCertParamInfo.setUnit(Integer.valueOf(str));
		} else if(Key.equalsIgnoreCase("un")) {
			mBookCertParamInfo.setUserName(str);
		}
		
	}

}
