/*
 * Accepts directories, so browsing can go into them, and files whose lower-cased name ends in one
 * of five book extensions.
 */
package com.elnoren.bookshelf.imports;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * Accepts folders and the book files the shelf can import: pdz, pdzx, epub, pdf and txt.
 */
public class BookFilter implements FileFilter {

	@Override
	public boolean accept(File file) {
		return file.isDirectory() || isPdzFile(file) || isPdzxFile(file) || isEpubFile(file)
				|| isPdfFile(file) || isTxtFile(file);
	}

	private static boolean hasExt(File file, String ext) {
		// Locale.US gives locale-independent lower-casing, so "BOOK.PDF" matches ".pdf" in any
		// system language.
		return file.getName().toLowerCase(Locale.US).endsWith(ext);
	}

	public static boolean isPdzFile(File file) {
		return hasExt(file, ".pdz");
	}

	public static boolean isPdzxFile(File file) {
		// ".pdzx" names do not end in ".pdz", so the two checks never overlap.
		return hasExt(file, ".pdzx");
	}

	public static boolean isEpubFile(File file) {
		return hasExt(file, ".epub");
	}

	public static boolean isPdfFile(File file) {
		return hasExt(file, ".pdf");
	}

	public static boolean isTxtFile(File file) {
		return hasExt(file, ".txt");
	}
}
