/*
 * Carries the certificate's values as plain mutable properties with no checks or conversion: each
 * setter stores its argument as given and each getter returns the last value set, so a field never
 * set reads as null for the strings and 0 for the ints.
 */
package com.elnoren.document;

/**
 * A book certificate of a type-4 pdz (filled by BookCertJCHandler): who may read the book, until
 * when and with which permissions, the key that decrypts it, and the auth code over all of these.
 */
public class BookCertJC {
	/**
	 * Both dates stay the strings they arrived as; nothing here parses or compares them, so any
	 * check that the certificate has expired has to be made by the caller.
	 */
	private String createDate;
	private String certExpdate;
	private String userName;
	private String userId;
	private String ssid;
	/**
	 * The book key is held exactly as set; this class neither decodes nor validates it.
	 */
	private String bookKey;
	/**
	 * The four permissions, availableTime, encrypt and binddingType are raw ints that this class
	 * does not interpret, so any value a caller sets, negatives included, comes back unchanged.
	 */
	private int downloadPermission;
	private int printPermission;
	private int copyPermission;
	private int spreadPermission;
	private int availableTime;
	private int encrypt;
	private int binddingType;
	private String auth;

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getCertExpdate() {
		return certExpdate;
	}

	public void setCertExpdate(String certExpdate) {
		this.certExpdate = certExpdate;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getBookKey() {
		return bookKey;
	}

	public void setBookKey(String bookKey) {
		this.bookKey = bookKey;
	}

	public int getDownloadPermission() {
		return downloadPermission;
	}

	public void setDownloadPermission(int downloadPermission) {
		this.downloadPermission = downloadPermission;
	}

	public int getPrintPermission() {
		return printPermission;
	}

	public void setPrintPermission(int printPermission) {
		this.printPermission = printPermission;
	}

	public int getCopyPermission() {
		return copyPermission;
	}

	public void setCopyPermission(int copyPermission) {
		this.copyPermission = copyPermission;
	}

	public int getSpreadPermission() {
		return spreadPermission;
	}

	public void setSpreadPermission(int spreadPermission) {
		this.spreadPermission = spreadPermission;
	}

	public int getAvailableTime() {
		return availableTime;
	}

	public void setAvailableTime(int availableTime) {
		this.availableTime = availableTime;
	}

	public int getEncrypt() {
		return encrypt;
	}

	public void setEncrypt(int encrypt) {
		this.encrypt = encrypt;
	}

	public int getBinddingType() {
		return binddingType;
	}

	public void setBinddingType(int binddingType) {
		this.binddingType = binddingType;
	}

	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}
}
