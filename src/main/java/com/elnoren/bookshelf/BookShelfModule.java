package com.elnoren.bookshelf;

import android.content.Context;

import com.elnoren.bookshelf.dao.RecentDao;
import com.elnoren.bookshelf.dao.ShelfDao;
import com.elnoren.bookshelf.dao.SqliteClassifyDao;
import com.elnoren.other.CoverBitmapCache;
import com.elnoren.other.dao.IBookDao;
import com.elnoren.other.dao.IClassifyDao;
import com.elnoren.other.dao.IRecentBookDao;
import com.elnoren.other.dao.IShelfDao;
import com.elnoren.other.dao.SqliteBookDao;
import com.elnoren.other.util.ConstantModule;
import com.gartetor.BaseRoboApplication;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.name.Names;

import java.io.File;

/**
 * The Guice bindings of the bookshelf (listed in the roboguice_modules array): its DAOs, the cover
 * cache, the home folder and device id, and the shelf screen as the event adapter of its book views.
 */
public class BookShelfModule extends ConstantModule {

    private static final int COVER_CACHE_SIZE = 40;

    public BookShelfModule(Context context) {
    }

    @Override
    protected void configure() {
        bind(IBookDao.class).to(SqliteBookDao.class);
        bind(IShelfDao.class).to(ShelfDao.class);
        bind(IClassifyDao.class).to(SqliteClassifyDao.class);
        bind(IRecentBookDao.class).to(RecentDao.class);
        bind(CoverBitmapCache.class).toInstance(new CoverBitmapCache(COVER_CACHE_SIZE));
        bind(File.class).annotatedWith(Names.named("homeFolder")).toProvider(new Provider<File>() {
            public File get() {
                return ConstantModule.homeFolder;
            }
        });
        bind(String.class).annotatedWith(Names.named("uniqueId")).toProvider(new Provider<String>() {
            public String get() {
                return BaseRoboApplication.UNIQUE_ID;
            }
        });
        bind(BookOperation.BookViewEventAdapter.class).toProvider(EventAdapterProvider.class);
    }

    /** The screen being injected, when it handles the events of book views (the shelf). */
    static class EventAdapterProvider implements Provider<BookOperation.BookViewEventAdapter> {
        @Inject
        private Provider<Context> contextProvider;

        public BookOperation.BookViewEventAdapter get() {
            Context context = contextProvider.get();
            return context instanceof BookOperation.BookViewEventAdapter
                    ? (BookOperation.BookViewEventAdapter) context : null;
        }
    }
}
