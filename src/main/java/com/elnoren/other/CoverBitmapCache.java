/*
 * Caches decoded cover bitmaps in a size-bounded LRU map keyed by book id, and decodes a cover
 * file from disk only on a miss. Both lookups are synchronized on the cache, so two misses cannot
 * decode and store at the same time on one instance. createIfNotExistByBook also tries a cover
 * found from the book's file path when the id-based cover file is missing.
 */
package com.elnoren.other;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.elnoren.core.util.LRUCache;
import com.elnoren.other.document.Book;
import com.elnoren.other.util.UtilBookFileCover;
import com.elnoren.util.Util;

import java.io.File;

public class CoverBitmapCache extends LRUCache<String, Bitmap>
{
	public CoverBitmapCache(int cacheSize)
	{
		super(cacheSize);
	}

	public synchronized Bitmap createIfNotExist(String idOfBook)
	{
		Bitmap bitmap = super.get(idOfBook);
		if (bitmap == null)
		{
			File coverFile = UtilBookFileCover.getCoverFile(idOfBook);
			if (coverFile!=null && coverFile.exists())
			{
				try
				{
					bitmap = BitmapFactory.decodeFile(coverFile.getAbsolutePath());
					this.put(idOfBook, bitmap);
				}
				catch (OutOfMemoryError error)
				{
					// The failed decode is not cached, so the next call for this id tries again.
					Log.e("CoverBitmapCache", "OutOfMemoryError");
				}
			}
		}
		return bitmap;
	}
	
	public synchronized Bitmap createIfNotExistByBook(Book book)
	{
		Bitmap bitmap = null;
		if (book != null) 
		{
			// Covers found through bookPath are cached under ssid too, so later lookups by ssid
			// hit either way.
			String key = book.ssid;
			bitmap = super.get(key);
			if (bitmap == null)
			{
				File coverFile = UtilBookFileCover.getCoverFile(key);
				// bookPath is tried only when the id-based file is missing. With a null bookPath
				// nothing is decoded.
				if (coverFile==null||!coverFile.exists()) 
				{
					if (book.bookPath!=null) 
					{
						coverFile = Util.getExternCoverFile(book.bookPath);
					}
				}
				
				if (coverFile!=null && coverFile.exists())
				{
					try
					{
						bitmap = BitmapFactory.decodeFile(coverFile.getAbsolutePath());
						this.put(key, bitmap);
					}
					catch (OutOfMemoryError error)
					{
						Log.e("CoverBitmapCache", "OutOfMemoryError");
					}
				}
			}
		}
		// Null for a null book, a missing cover, or a decode that ran out of memory.
		return bitmap;
	}
}
