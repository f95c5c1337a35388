/*
 * Wraps SqliteShelfDao so that each delete broadcasts ACTION_UPDATE before the book is removed. It
 * also adds helpers that build a Book from an ssid, a download path and a completion flag for
 * insertion, or pass those values on for an update.
 */
package com.elnoren.bookshelf.dao;

import android.content.Context;
import android.content.Intent;

import com.elnoren.other.dao.SqliteShelfDao;
import com.elnoren.other.document.Book;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.File;

public class ShelfDao extends SqliteShelfDao {
    @Inject
    @Named(value = "homeFolder")
    private File homeFolder;
    /**
     * Broadcast action sent on every delete, before the row is removed.
     */
    public final static String ACTION_UPDATE = "com.elnoren.widget.BookWidget_update";
    
    @Inject
    private Context context;

    @Override
    public boolean delete(String ssid) {
        Book book = new Book();
        book.ssid = ssid;

        Intent intent = new Intent();
        intent.setAction(ACTION_UPDATE);
        // The broadcast goes out before super.delete runs, whatever the result of that delete.
        context.sendBroadcast(intent);

        boolean success = super.delete(ssid);
        return success;
    }

    @Override
    public boolean delete(String ssid, Context contexts) {
        // The caller's context replaces the injected one, so later delete(String) calls also
        // broadcast through it.
        context = contexts;
        Book book = new Book();
        book.ssid = ssid;

        Intent intent = new Intent();
        intent.setAction(ACTION_UPDATE);
        context.sendBroadcast(intent);

        boolean success = super.delete(ssid, context);
        return success;
    }

    public void addBook(Context context, String ssid, String dlPath, int completed) {
        Book book = new Book();
        book.setSsid(ssid);
        // The download path is stored as the book's protocol.
        book.setBookProtocol(dlPath);
        book.setCompleted(completed);
        insert(book, context);
    }

    public void updateBook(Context context, String ssid, String dlPath, int completed) {
        update(context, ssid, dlPath, completed);
    }
}
