/*
 * Bean for one news search hit: content, title, publish date and URL, all stored as strings
 * exactly as they are set.
 */
package com.gartetor.scholarship.document;

/**
 * 新闻搜索结果中的一条
 */
public class NewsSearchResult {
	private String content;
	private String title;
	/**
	 * The date stays an unparsed String, so any sorting or formatting is left to callers.
	 */
	private String publishdate;
	private String url;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPublishdate() {
		return publishdate;
	}

	public void setPublishdate(String publishdate) {
		this.publishdate = publishdate;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
