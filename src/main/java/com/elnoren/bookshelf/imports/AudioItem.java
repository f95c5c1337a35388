/*
 * Holds one audio file's id, title, artist, album, URL, name and size. The fields are filled only
 * through setters and read back only by toString.
 */
package com.elnoren.bookshelf.imports;

/**
 * An audio file as the media store knows it.
 */
class AudioItem {

	private long id;
	private String title;
	private String arrtist;
	private String album;
	private String url;
	private String name;
	private long size;

	public void setId(long id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setArrtist(String arrtist) {
		this.arrtist = arrtist;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSize(long size) {
		this.size = size;
	}

	@Override
	public String toString() {
		// Prints all seven fields in declaration order; fields never set appear as null, or 0 for
		// id and size.
		return "AudioItem[id=" + id + ", title=" + title + ", arrtist=" + arrtist + ", album=" + album
				+ ", url=" + url + ", name=" + name + ", size=" + size + "]";
	}
}
