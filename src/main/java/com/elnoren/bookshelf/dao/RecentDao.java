/*
 * Extends RecentBookDao with overrides of insertOrUpdate, delete and deleteAllRecentBook. Each one
 * forwards to the parent and returns its result unchanged.
 */
package com.elnoren.bookshelf.dao;

import android.content.Context;

import com.elnoren.other.document.Book;
import com.google.inject.Inject;

public class RecentDao extends RecentBookDao {

    @Inject
    private Context context;
    
    @Override
    public boolean insertOrUpdate(Book book) {
        // The parent's IllegalArgumentException for an unknown book passes through here untouched.
        boolean sss = super.insertOrUpdate(book);
        
        return sss;
    }

    @Override
    public boolean delete(String id) {
        boolean sss = super.delete(id);
       
        return sss;
    }

    @Override
    public boolean deleteAllRecentBook() {
        boolean sss = super.deleteAllRecentBook();
        
        return sss;
    }   
    
    
    
}
