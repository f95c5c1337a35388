package com.gartetor.message;

import com.gartetor.document.NamedInfo;

/**
 * 
 * 分类列表的菜单
 * 
 **/
public class MessageMenu extends NamedInfo {

}
