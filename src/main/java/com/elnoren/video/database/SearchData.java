package com.elnoren.video.database;

import com.elnoren.video.parser.XmlParserFactory;

/**
 * 视频搜索数据的入口：取回搜索接口的 XML 并交给解析器
 */
public class SearchData {

	/** 取回 url 的 XML，返回已载入它的解析器（阻塞，须在后台线程调用） */
	public XmlParserFactory instanceXmlParserFactory(String url) {
		XmlParserFactory parser = new XmlParserFactory();
		parser.getRequestFile(url);
		return parser;
	}
}
