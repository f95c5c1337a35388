package com.gartetor.document;

/**
 * 报纸新闻的站点信息，字段与RssSiteInfo相同
 */
public class NPSiteInfo extends RssSiteInfo {
}
