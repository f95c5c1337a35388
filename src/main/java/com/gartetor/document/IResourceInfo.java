package com.gartetor.document;

/**
 * 资源中心列表里的一项：分类(RssCataInfo)、频道(RssChannelInfo)或应用(WebAppInfo)
 */
public interface IResourceInfo {
}
