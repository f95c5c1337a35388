/*
 * Serializable holder for a message-center category: id, name, login flag and unit id, plus the
 * paging values page, pageSize and totalCount.
 */
package com.gartetor.messagecenter;

import java.io.Serializable;

/**
 * 消息中心栏目
 */
public class MessageCategory implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private int needLogin;
	private int unitId;
	private int page;
	private int pageSize;
	private int totalCount;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNeedLogin() {
		return needLogin;
	}

	public void setNeedLogin(int needLogin) {
		this.needLogin = needLogin;
	}

	public int getUnitId() {
		return unitId;
	}

	public void setUnitId(int unitId) {
		this.unitId = unitId;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
}
