package com.elnoren.reader.util;

import java.util.Locale;

/**
 * The file names of the pages of a pdg book folder: a prefix for the page type and the page number,
 * cov001.pdg (1 cover), bok001.pdg (2 title), leg001.pdg (3 copyright), fow001.pdg (4 preface),
 * !00001.pdg (5 contents), 000001.pdg (6 text), ins001.pdg (7 insert), att001.pdg (8 appendix),
 * bac001.pdg (9 back cover). A folder whose files are named otherwise is a pdg book with an
 * InfoRule.dat that maps its pages (book type 51; named ones are type 50).
 */
public class PdgNameUtil {
	private static final int BOOK_TYPE_PDG = 50;
	private static final int BOOK_TYPE_PDG_INFORULE = 51;

	private static final String EXT = ".pdg";
	/** prefix of each page type, by type (index 0 unused) */
	private static final String[] PREFIXES = { null, "cov", "bok", "leg", "fow", "!", "", "ins", "att", "bac" };

	/**
	 * @param flag kept from the callers' signature; every flag gives the same name
	 * @return the file name of page pageNo of pageType, or null for an unknown page type
	 */
	public static String getPdgFileName(int pageType, int pageNo, int flag) {
		if (pageType < 1 || pageType >= PREFIXES.length) {
			return null;
		}
		String prefix = PREFIXES[pageType];
		int digits = 6 - prefix.length();
		return prefix + String.format(Locale.US, "%0" + digits + "d", pageNo) + EXT;
	}

	/** @return the page type (1..9) of a page file name; 0 when the name isn't a page name */
	public static int getPdgFileType(String fileName) {
		String name = fileName.toLowerCase(Locale.US);
		if (!name.endsWith(EXT)) {
			return 0;
		}
		name = name.substring(0, name.length() - EXT.length());
		if (name.length() != 6) {
			return 0;
		}
		for (int type = 1; type < PREFIXES.length; type++) {
			String prefix = PREFIXES[type];
			if (name.startsWith(prefix) && isDigits(name.substring(prefix.length()))) {
				return type;
			}
		}
		return 0;
	}

	/** @return the page number of a page file name; 0 when the name isn't a page name */
	public static int getPdgFileNo(String fileName) {
		int type = getPdgFileType(fileName);
		if (type == 0) {
			return 0;
		}
		return Integer.parseInt(fileName.substring(PREFIXES[type].length(), 6));
	}

	/** @return 50 for a page file name, 51 for any other name (a book mapped by InfoRule.dat) */
	public static int getBookType(String fileName) {
		return getPdgFileType(fileName) > 0 ? BOOK_TYPE_PDG : BOOK_TYPE_PDG_INFORULE;
	}

	private static boolean isDigits(String s) {
		if (s.length() == 0) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) < '0' || s.charAt(i) > '9') {
				return false;
			}
		}
		return true;
	}
}
