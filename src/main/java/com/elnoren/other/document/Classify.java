/*
 * Represents a named category with a uuid, an optional parent id and a string of child ids, plus a
 * change flag set only through setChanged. isDefault is kept as an int but read and written as a
 * boolean through getDefault and setDefault. toString yields only the name, while detailInfo lists
 * every field.
 */
package com.elnoren.other.document;

import java.io.Serializable;

public class Classify implements Serializable {

	private static final long serialVersionUID = -272515768853287885L;
	/**
	 * 为1则认为是默认的分类
	 */
	public int isDefault = 0;
	public String uuid;
	public String name;
	/**
	 * 所属父类的ID
	 */
	private String fatherID;
	/**
	 * 子分类ID字符串
	 */
	private String subcategory;
	/**
	 * 是否修改了信息
	 */
	private boolean isChanged = false;
	/**
	 * 自定义分类类型
	 */
	public final static int TYPE_CUSTOM = 0;
	/**
	 * 默认分类类型
	 */
	public final static int TYPE_DEFAULT = 1;

	public Classify() {
	}

	public Classify(String uuid, String name) {
		this.uuid = uuid;
		this.name = name;
	}
	
	public String detailInfo(){
		StringBuilder info = new StringBuilder();
		info.append( "Classify:[" );
		info.append( "uuid:" + uuid );
		info.append( ", name:" + name );
		info.append( ", isDefault:" + isDefault );
		info.append( ", fatherID:" + fatherID );
		info.append( ", subcategory:" + subcategory );
		info.append( ", isChanged:" + isChanged );
		info.append( "]");
		return info.toString();
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {

		// Returns the name alone, so a null name gives null.
		return name;
	}

	public String getFatherID() {
		return fatherID;
	}

	public void setFatherID(String fatherID) {
		this.fatherID = fatherID;
	}

	public String getSubcategory() {
		return subcategory;
	}

	public void setSubcategory(String subcategory) {
		this.subcategory = subcategory;
	}

	public boolean getDefault() {
		// Only the exact value 1 counts as default; 0, 2 or -1 all read as false.
		return (isDefault == 1);
	}

	public void setDefault(boolean isdefault) {
		// Stores 1 or 0, keeping the public int within the values getDefault reads.
		this.isDefault = isdefault ? 1 : 0;
	}

	public boolean getChanged() {
		return isChanged;
	}

	public void setChanged(boolean change) {
		this.isChanged = change;
	}
}
