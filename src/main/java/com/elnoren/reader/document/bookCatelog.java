package com.elnoren.reader.document;

/**
 * An entry of an epub/txt book's table of contents: its id (what BitmapManager.gotoCatalog() takes),
 * its place in the contents (index), its level (1: top) and its title.
 */
public class bookCatelog {
	public int id;
	public int index;
	public int level;
	public String title;
}
