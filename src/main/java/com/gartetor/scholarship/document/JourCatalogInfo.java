/*
 * Holds a name and a url together, with plain getters and setters; both are null until set.
 */
package com.gartetor.scholarship.document;

public class JourCatalogInfo {
	private String name;
	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
