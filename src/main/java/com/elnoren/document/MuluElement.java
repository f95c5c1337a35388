package com.elnoren.document;

/**
 * An entry of the reader's table of contents, as the tree list shows it: its id and title, its parent
 * and level, whether it has children and is expanded, and the page it leads to (page number and type;
 * for epub/txt books also its place in the book's contents, catelogIndex).
 */
public class MuluElement {
	private String id;
	private String outlineTitle;
	private boolean mhasParent;
	private boolean mhasChild;
	private String parent;
	private int level;
	private int pageNo;
	private int pageType;
	private boolean expanded;
	private int catelogIndex = -1;

	public MuluElement(String id, String outlineTitle, boolean mhasParent, boolean mhasChild, String parent,
			int level, int pageNo, int pageType, boolean expanded) {
		this.id = id;
		this.outlineTitle = outlineTitle;
		this.mhasParent = mhasParent;
		this.mhasChild = mhasChild;
		this.parent = parent;
		this.level = level;
		this.pageNo = pageNo;
		this.pageType = pageType;
		this.expanded = expanded;
	}

	public String getId() {
		return id;
	}

	public String getOutlineTitle() {
		return outlineTitle;
	}

	public boolean isMhasChild() {
		return mhasChild;
	}

	public void setMhasChild(boolean mhasChild) {
		this.mhasChild = mhasChild;
	}

	public String getParent() {
		return parent;
	}

	public int getLevel() {
		return level;
	}

	public int getPageNo() {
		return pageNo;
	}

	public int getPageType() {
		return pageType;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public int getCatelogIndex() {
		return catelogIndex;
	}

	public void setCatelogIndex(int catelogIndex) {
		this.catelogIndex = catelogIndex;
	}
}
