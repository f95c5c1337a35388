/*
 * Mutable description of one web app resource, with plain accessors. Its equals compares a chosen
 * subset of fields, so a record fetched from the network can be checked against a stored one for
 * changes. hashCode depends on id alone, which keeps it consistent with that equals.
 */
package com.gartetor.document;

public class WebAppInfo implements IResourceInfo {
	private String id;
	private String name;
	private String url;
	private int available;
	private String phoneIcon;
	private String phoneLogo;
	private int needLogin;
	private int needRegist;
	private int accountId;
	private int bind;
	private int focus;
	private boolean webApp;
	private int useClientTool;
	private String msg;
	private int addState;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	public int getAvailable() {
		return available;
	}

	public void setAvailable(int available) {
		this.available = available;
	}

	public String getPhoneIcon() {
		return phoneIcon;
	}

	public void setPhoneIcon(String phoneIcon) {
		this.phoneIcon = phoneIcon;
	}

	public String getPhoneLogo() {
		return phoneLogo;
	}

	public void setPhoneLogo(String phoneLogo) {
		this.phoneLogo = phoneLogo;
	}

	public int getNeedLogin() {
		return needLogin;
	}

	public void setNeedLogin(int needLogin) {
		this.needLogin = needLogin;
	}

	public int getNeedRegist() {
		return needRegist;
	}

	public void setNeedRegist(int needRegist) {
		this.needRegist = needRegist;
	}

	public int getAccountId() {
		return accountId;
	}

	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	public int getBind() {
		return bind;
	}

	public void setBind(int bind) {
		this.bind = bind;
	}

	public int getFocus() {
		return focus;
	}

	public void setFocus(int focus) {
		this.focus = focus;
	}

	public boolean isWebApp() {
		return webApp;
	}

	public void setWebApp(boolean webApp) {
		this.webApp = webApp;
	}

	public int getUseClientTool() {
		return useClientTool;
	}

	public void setUseClientTool(int useClientTool) {
		this.useClientTool = useClientTool;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getAddState() {
		return addState;
	}

	public void setAddState(int addState) {
		this.addState = addState;
	}

	/**
	 * Treats null and the empty string as equal, so same(null, "") is true and same(null, "a") is
	 * false.
	 */
	private static boolean same(String a, String b) {
		return (a == null ? "" : a).equals(b == null ? "" : b);
	}

	/** 比较能存入订阅表的字段，用于判断网络端的应用是否有变化 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof WebAppInfo)) {
			return false;
		}
		WebAppInfo other = (WebAppInfo) o;
		// phoneIcon, bind, webApp and addState are left out, so two records that differ only in
		// those fields still count as equal.
		return same(id, other.id) && same(name, other.name) && same(url, other.url)
				&& available == other.available && needLogin == other.needLogin
				&& needRegist == other.needRegist && accountId == other.accountId
				&& focus == other.focus && useClientTool == other.useClientTool
				&& same(phoneLogo, other.phoneLogo) && same(msg, other.msg);
	}

	@Override
	public int hashCode() {
		// Null and "" both hash to 0, which matches same() treating them as equal; every pair that
		// equals accepts has equal ids under same() and so the same hash.
		return id == null ? 0 : id.hashCode();
	}

}
