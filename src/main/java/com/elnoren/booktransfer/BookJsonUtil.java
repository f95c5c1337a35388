/*
 * Converts a Book to and from a JSON string holding six fields: title, ssid, author, bookType,
 * bookPath and classify. Reading is lenient: a missing or unreadable key becomes null for text and
 * 0 for bookType, so partial JSON still yields a Book.
 */
package com.elnoren.booktransfer;

import com.elnoren.other.document.Book;

import org.json.JSONException;
import org.json.JSONObject;

public class BookJsonUtil {
	public static String toJsonString(Book book) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("title", book.title);
		json.put("ssid", book.ssid);
		json.put("author", book.author);
		json.put("bookType", book.bookType);
		json.put("bookPath", book.bookPath);
		json.put("classify", book.classify);
		return json.toString();
	}
	
	/**
	 * Throws only when the string itself is not a JSON object.
	 */
	public static Book fromJsonString(String jsonString) throws JSONException {
		Book book = new Book();
		JSONObject json = new JSONObject(jsonString);
		book.title = getString(json, "title");
		book.ssid = getString(json, "ssid");
		book.author = getString(json, "author");
		book.bookType = getInt(json, "bookType");
		book.bookPath = getString(json, "bookPath");
		book.classify = getString(json, "classify");
		return book;
	}
	
	/**
	 * A missing key or a value that cannot be read as a string returns null.
	 */
	private static String getString(JSONObject json, String name) {
		String value = null;
		try {
			value = json.getString(name);
		} catch(JSONException e) {
			
		}
		return value;
	}
	
	/**
	 * A missing or non-numeric value returns 0, which is the PDZ type code.
	 */
	private static int getInt(JSONObject json, String name) {
		int value = 0;
		try {
			value = json.getInt(name);
		} catch(JSONException e) {
			
		}
		return value;
	}
}
