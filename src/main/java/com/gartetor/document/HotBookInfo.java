/*
 * Mutable public-field group of a named, described, imaged category and its book list.
 */
package com.gartetor.document;

import java.util.List;

public class HotBookInfo {
    public String name;
    public String description;
    public String image;
    public int cataId;
    public List<BookInfo> bookList;
}
