package com.elnoren.download.book;

import com.elnoren.pathserver.AsynPathRequestHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The path requests of the bookshelf's books that are waiting for their download path,
 * by book id, so that a new view of the book can listen to the running request.
 */
public class BookDownloadManager {

    private static final Map<String, AsynPathRequestHelper> requests = new HashMap<String, AsynPathRequestHelper>();

    public static synchronized void put(String bookId, AsynPathRequestHelper helper) {
        requests.put(bookId, helper);
    }

    public static synchronized AsynPathRequestHelper get(String bookId) {
        return requests.get(bookId);
    }

    public static synchronized boolean contains(String bookId) {
        return requests.containsKey(bookId);
    }

    public static synchronized void remove(String bookId) {
        requests.remove(bookId);
    }
}
