/*
 * Contract for the classify store keyed by uuid: existence checks, uuid lookup from a name with or
 * without an int type, listing, inserting, reading, updating a name and deleting.
 */
package com.elnoren.other.dao;

import com.elnoren.other.document.Classify;

import java.util.List;

/**
 * 
 * 数据库接口类
 * 
 * 
 * 
 */

public  interface IClassifyDao {
	
	public boolean isExist(String uuid);
	
	public String getUUID(String classifyName,int type);
	
	public String getUUID(String classifyName);
	
	public boolean isExist(Classify classify);
	
	public List<Classify> getCatalogs();

	public List<Classify> getCatalogs(int orderType);
	
	public boolean insert(Classify classify);

	public boolean insertIfNotExist(Classify classify);
	
	public Classify get(String uuid);

	public boolean update(String uuid,String classifyName);
	
	public boolean delete(String uuid);
	
}
