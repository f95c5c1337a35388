/*
 * Holds one saved item (ids, title, cover, text, source fields and a version) and keeps its owners
 * as one comma-separated string in owner. owners() splits that string into a list, and isOneOwner
 * tests membership in that list. deleteOneOwner removes a name from the list and joins the rest
 * back into owner.
 */
package com.gartetor.document;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RssFavoriteInfo {
	private String newsId;
	private String cataId;
	private String chnlUuid;
	private String title;
	private String cover;
	private String pubData;
	private String article;
	private String abstracts;
	private long insertTime;
	private int resourceType;
	private String author;
	private String isbn;
	private String detailUrl;
	private String source;
	private String sourceUrl;
	private int version;
	private String owner;

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getCataId() {
		return cataId;
	}

	public void setCataId(String cataId) {
		this.cataId = cataId;
	}

	public String getChnlUuid() {
		return chnlUuid;
	}

	public void setChnlUuid(String chnlUuid) {
		this.chnlUuid = chnlUuid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getPubData() {
		return pubData;
	}

	public void setPubData(String pubData) {
		this.pubData = pubData;
	}

	public String getArticle() {
		return article;
	}

	public void setArticle(String article) {
		this.article = article;
	}

	public String getAbstracts() {
		return abstracts;
	}

	public void setAbstracts(String abstracts) {
		this.abstracts = abstracts;
	}

	public long getInsertTime() {
		return insertTime;
	}

	public void setInsertTime(long insertTime) {
		this.insertTime = insertTime;
	}

	public int getResourceType() {
		return resourceType;
	}

	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getIsbn() {
		return isbn;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	/** owner 里可以有多个用户，用逗号分隔 */
	private List<String> owners() {
		// The split array goes into a new ArrayList because the list from Arrays.asList is
		// fixed-size, and its remove would throw UnsupportedOperationException.
		List<String> list = new ArrayList<String>();
		// A null or empty owner gives an empty list; split drops trailing empty strings, so "a,b,"
		// gives [a, b].
		if (owner != null && owner.length() > 0) {
			list.addAll(Arrays.asList(owner.split(",")));
		}
		return list;
	}

	public boolean isOneOwner(String username) {
		// Matches exact list entries with no trimming: with owner "a, b" the entries are "a" and "
		// b", so "b" is not found. A null username returns false.
		return username != null && owners().contains(username);
	}

	public void deleteOneOwner(String username) {
		List<String> list = owners();
		// Removes only the first match: owner "a,b,a" minus "a" becomes "b,a".
		list.remove(username);
		StringBuilder sb = new StringBuilder();
		for (String one : list) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(one);
		}
		// owner is rewritten even when nothing matched, so a null owner becomes "", and removing
		// the last owner also leaves "".
		owner = sb.toString();
	}

}
