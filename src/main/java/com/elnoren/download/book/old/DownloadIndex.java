package com.elnoren.download.book.old;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The index file (homeFolder/ssid/dl.index) that the old book downloader left beside an
 * unfinished download: "key=value" lines, among them the book's protocol (bookProtocol=book://...).
 */
public class DownloadIndex {

    public static final String INDEX_FILE_NAME = "dl.index";

    private final Properties values = new Properties();

    /**
     * @param mustExist when true, returns null if the book has no readable index file;
     *                  when false, a missing index gives an empty one
     */
    public static DownloadIndex getIndex(File homeFolder, String ssid, boolean mustExist) {
        File file = new File(new File(homeFolder, ssid), INDEX_FILE_NAME);
        DownloadIndex index = new DownloadIndex();
        if (!file.isFile()) {
            return mustExist ? null : index;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            index.values.load(in);
        } catch (IOException e) {
            return mustExist ? null : index;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return index;
    }

    public String getBookProtocol() {
        return values.getProperty("bookProtocol");
    }
}
