package com.elnoren.bookshelf.imports;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A file or folder found while looking for books to import: whether it is on the shelf already,
 * how many entries a folder holds, and (for a folder of scan results) the files found in it.
 */
public class ImportFileInfo extends File {

	private static final long serialVersionUID = 1L;

	private int childCount;
	private boolean imported;
	private final List<ImportFileInfo> children = new ArrayList<ImportFileInfo>();

	public ImportFileInfo(String path) {
		super(path);
	}

	public int getChildCount() {
		return childCount;
	}

	public void setChildCount(int childCount) {
		this.childCount = childCount;
	}

	public boolean isImported() {
		return imported;
	}

	public void setImported(boolean imported) {
		this.imported = imported;
	}

	public void addChild(ImportFileInfo child) {
		children.add(child);
	}

	public List<ImportFileInfo> getChildren() {
		return children;
	}
}
