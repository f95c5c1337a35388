package com.elnoren.bookshelf.imports;

import java.io.File;
import java.util.Comparator;

/**
 * Orders of the files listed for importing.
 */
public class FileComparatorFactory {

	/** Folders first, then by name, A to Z, ignoring case. */
	public Comparator<File> getNameUpComparator() {
		return new Comparator<File>() {
			@Override
			public int compare(File f1, File f2) {
				if (f1.isDirectory() != f2.isDirectory()) {
					return f1.isDirectory() ? -1 : 1;
				}
				return f1.getName().compareToIgnoreCase(f2.getName());
			}
		};
	}
}
