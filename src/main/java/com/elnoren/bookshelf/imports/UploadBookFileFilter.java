/*
 * Filters a recursive document scan: directories pass, as do regular files under 50 MB that
 * `BookFilter` reports as EPUB, PDZX, PDF or TXT.
 */
package com.elnoren.bookshelf.imports;

import java.io.File;
import java.io.FileFilter;

/**
 * 判断是否是上传文档,<b>目录不进行过滤</b>，只对文件过滤
 */
class UploadBookFileFilter implements FileFilter {

	/** 最大上传文件为50MB */
	private long MaxFileLength = 50 * 1024 * 1024;

	@Override
	public boolean accept(File pathname) {
		if (pathname.isFile() && pathname.length() < MaxFileLength) {
			if (BookFilter.isEpubFile(pathname)
					|| BookFilter.isPdzxFile(pathname)
					|| BookFilter.isPdfFile(pathname)
					|| BookFilter.isTxtFile(pathname))
				return true;
			else
				return false;
		}
		return pathname.isDirectory();
	}
}
