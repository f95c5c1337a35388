/*
 * Static file helpers used while importing: copying one file into a folder, deleting a folder
 * tree, and formatting byte counts for display.
 */
package com.elnoren.bookshelf.imports;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

public class FileManager {

	/**
	 * 把文件 from 复制到目录 toDir 下，命名为 toName
	 */
	public static boolean copyFile(File from, File toDir, String toName) {
		// Only an existing regular file can be copied; directories and missing sources return
		// false.
		if (from == null || !from.isFile() || toDir == null || toName == null) {
			return false;
		}
		if (!toDir.exists() && !toDir.mkdirs()) {
			return false;
		}
		File to = new File(toDir, toName);
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(from);
			// An existing file with the same name is overwritten.
			out = new FileOutputStream(to);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			// A failed copy removes the partial target so no truncated file is left.
			to.delete();
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 删除目录及其下所有内容
	 */
	public static boolean delDir(File dir) {
		// A null or already missing path counts as deleted.
		if (dir == null || !dir.exists()) {
			return true;
		}
		if (dir.isDirectory()) {
			File[] files = dir.listFiles();
			if (files != null) {
				for (File f : files) {
					// Child results are ignored; if a child survives, the final delete of the
					// folder fails and returns false.
					delDir(f);
				}
			}
		}
		return dir.delete();
	}

	/**
	 * 字节数转为便于阅读的大小，如 1.50MB
	 */
	public static String formatFileSize(long size) {
		// Uses 1024 steps and two decimals, with the default locale's separator. Example:
		// 1,572,864 bytes is 1.5 MiB, shown as "1.50MB". Sizes below 1024, including negative
		// ones, are shown as whole bytes, such as "1023B".
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024L * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		} else {
			return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
		}
	}
}
