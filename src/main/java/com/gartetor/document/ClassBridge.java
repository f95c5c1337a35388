/*
 * Copies field values between the app's parallel document types through stateless static methods,
 * so callers can use them in any order. Every method returns null when its source is null.
 * Otherwise it builds a fresh target and copies fields one at a time, so any target field not set
 * here keeps whatever the target's constructor gave it. Several mappings rename fields on the way,
 * for example one cover value feeding two cover fields, or a link becoming a detail URL. A few
 * methods stamp a fixed resource type chosen by the method rather than read from the source.
 */
package com.gartetor.document;

import android.content.Context;

import com.elnoren.video.document.AudioChannelInfo;
import com.gartetor.scholarship.document.NPChannelInfo;
import com.gartetor.imagecache.util.PathUtil;

public class ClassBridge {
	/**
	 * RssCollectionsInfo转换为RssChannelInfo
	 * 
	 * @param rssCollectionsInfo
	 * @return
	 */
	public static RssChannelInfo RssCollectionsInfo2RssChannelInfo(
			RssCollectionsInfo rssCollectionsInfo) {
		RssChannelInfo rssChannelInfo = null;
		if (rssCollectionsInfo != null) {
			rssChannelInfo = new RssChannelInfo();

			rssChannelInfo.setUuid(rssCollectionsInfo.getSiteId());
			rssChannelInfo.setChannel(rssCollectionsInfo.getSiteName());
			rssChannelInfo.setImgUrl(rssCollectionsInfo.getCover());
			rssChannelInfo.setResourceType(rssCollectionsInfo.getResourceType());
			// The source's catalog id is stored in the channel's cataName field, so cataName on
			// the result holds whatever getCataId returns.
			rssChannelInfo.setCataName(rssCollectionsInfo.getCataId());
			rssChannelInfo.setAvailable(rssCollectionsInfo.getAvailable());
			rssChannelInfo.setUrl(rssCollectionsInfo.getUrl());
			rssChannelInfo.setFocus(rssCollectionsInfo.getFocus());
			rssChannelInfo.setNeedLogin(rssCollectionsInfo.getNeedLogin());
			rssChannelInfo.setNeedRegist(rssCollectionsInfo.getNeedRegist());
			rssChannelInfo.setAccountId(rssCollectionsInfo.getAccountId());
			rssChannelInfo.setUseClientTool(rssCollectionsInfo
					.getUseClientTool());
			// The audio episode count becomes the channel's episode. Collection fields such as
			// date, order, last update and offline flag are not carried over, so the channel keeps
			// its own defaults for them.
			rssChannelInfo.setEpisode(rssCollectionsInfo.getAudioEpisode());
			rssChannelInfo.setMsg(rssCollectionsInfo.getMsg());
		}
		return rssChannelInfo;
	}

	/**
	 * 根据应用信息构造手机端的RssCollectionsInfo
	 * 
	 * @param webAppInfo
	 * @return
	 */
	public static RssCollectionsInfo WebAppInfo2RssCollectionsInfoForPhone(
			WebAppInfo webAppInfo) {
		RssCollectionsInfo rssCollectionsInfo = null;
		if (webAppInfo != null) {
			rssCollectionsInfo = new RssCollectionsInfo();
			rssCollectionsInfo.setSiteId(webAppInfo.getId());
			rssCollectionsInfo.setSiteName(webAppInfo.getName());
			rssCollectionsInfo.setAvailable(webAppInfo.getAvailable());
			// Resource type is derived, not copied: isWebApp() true gives 10 and false gives 0.
			// For example, a web app yields resourceType 10 and anything else yields 0.
			rssCollectionsInfo
					.setResourceType(webAppInfo.isWebApp() ? 10 : 0);
			rssCollectionsInfo.setUrl(webAppInfo.getUrl());
			rssCollectionsInfo.setFocus(webAppInfo.getFocus());
			rssCollectionsInfo.setNeedLogin(webAppInfo.getNeedLogin());
			rssCollectionsInfo.setNeedRegist(webAppInfo.getNeedRegist());
			rssCollectionsInfo.setAccountId(webAppInfo.getAccountId());
			rssCollectionsInfo.setUseClientTool(webAppInfo.getUseClientTool());
			// The phone logo is the only image source here and becomes the collection cover.
			rssCollectionsInfo.setCover(webAppInfo.getPhoneLogo());
			rssCollectionsInfo.setMsg(webAppInfo.getMsg());
		}
		return rssCollectionsInfo;
	}

	/**
	 * 根据RssCollectionsInfo构造应用信息
	 * 
	 * @param rssCollectionsInfo
	 * @return
	 */
	public static WebAppInfo RssCollectionsInfo2WebAppInfoForPhone(
			RssCollectionsInfo rssCollectionsInfo, Context context) {
		// Reverses the phone mapping above for the same fields, with the cover going back into the
		// phone logo. The collection's resource type is not turned back into a web-app flag.
		WebAppInfo webAppInfo = null;
		if (rssCollectionsInfo != null) {
			webAppInfo = new WebAppInfo();
			webAppInfo.setId(rssCollectionsInfo.getSiteId());
			webAppInfo.setName(rssCollectionsInfo.getSiteName());
			webAppInfo.setUrl(rssCollectionsInfo.getUrl());
			webAppInfo.setAvailable(rssCollectionsInfo.getAvailable());
			webAppInfo.setNeedLogin(rssCollectionsInfo.getNeedLogin());
			webAppInfo.setNeedRegist(rssCollectionsInfo.getNeedRegist());
			webAppInfo.setAccountId(rssCollectionsInfo.getAccountId());
			webAppInfo.setFocus(rssCollectionsInfo.getFocus());
			webAppInfo.setUseClientTool(rssCollectionsInfo.getUseClientTool());
			webAppInfo.setPhoneLogo(rssCollectionsInfo.getCover());
			webAppInfo.setMsg(rssCollectionsInfo.getMsg());
		}
		return webAppInfo;
	}

	/**
	 * 根据应用信息构造平板端的RssCollectionsInfo
	 * 
	 * @param webAppInfo
	 * @return
	 */
	public static RssCollectionsInfo WebAppInfo2RssCollectionsInfoForPad(
			WebAppInfo webAppInfo, Context context) {
		// Copies a narrower set than the phone variant: URL, login, registration and account
		// fields are not set, and the cover still comes from the phone logo.
		RssCollectionsInfo rssCollectionsInfo = null;
		if (webAppInfo != null) {
			rssCollectionsInfo = new RssCollectionsInfo();
			rssCollectionsInfo.setSiteId(webAppInfo.getId());
			rssCollectionsInfo.setSiteName(webAppInfo.getName());
			rssCollectionsInfo.setAvailable(webAppInfo.getAvailable());
			// Same 10-or-0 rule as the phone variant, so both variants give the same resource type
			// for the same app.
			rssCollectionsInfo
					.setResourceType(webAppInfo.isWebApp() ? 10 : 0);
			rssCollectionsInfo.setFocus(webAppInfo.getFocus());
			rssCollectionsInfo.setUseClientTool(webAppInfo.getUseClientTool());
			rssCollectionsInfo.setCover(webAppInfo.getPhoneLogo());
			rssCollectionsInfo.setMsg(webAppInfo.getMsg());
		}
		return rssCollectionsInfo;
	}

	/**
	 * RssChannelItemInfo转换为RssSiteInfo
	 * 
	 * @param rssChannelItemInfo
	 * @return RssSiteInfo对象
	 */
	public static RssSiteInfo RssChannelItemInfo2RssSiteInfo(
			RssChannelItemInfo rssChannelItemInfo) {
		RssSiteInfo rssSiteInfo = null;
		if (rssChannelItemInfo != null) {
			rssSiteInfo = new RssSiteInfo();
			rssSiteInfo.setId(rssChannelItemInfo.getId());
			rssSiteInfo.setTitle(rssChannelItemInfo.getTitle());
			// The getIphCover value is taken as the single cover, and description and link are
			// renamed to abstracts and articleLink. This variant copies neither the article body
			// nor reVersion.
			rssSiteInfo.setCover(rssChannelItemInfo.getIphCover());
			rssSiteInfo.setInsertTime(rssChannelItemInfo.getInsertTime());
			rssSiteInfo.setPubData(rssChannelItemInfo.getPubDate());
			rssSiteInfo.setAbstracts(rssChannelItemInfo.getDescription());
			rssSiteInfo.setArticleLink(rssChannelItemInfo.getLink());
			rssSiteInfo.setResourceType(rssChannelItemInfo.getResourceType());
			rssSiteInfo.setSource(rssChannelItemInfo.getSource());
			rssSiteInfo.setSourceUrl(rssChannelItemInfo.getSourceUrl());
			rssSiteInfo.setVersion(rssChannelItemInfo.getVersion());
		}
		return rssSiteInfo;
	}

	/**
	 * RssChannelItemInfo转换为NPSiteInfo
	 * 
	 * @param rssChannelItemInfo
	 * @return NPSiteInfo对象
	 */
	public static NPSiteInfo RssChannelItemInfo2NPSiteInfo(
			RssChannelItemInfo rssChannelItemInfo) {
		// Same mapping as the RssSiteInfo variant above, but into an NPSiteInfo.
		NPSiteInfo rssSiteInfo = null;
		if (rssChannelItemInfo != null) {
			rssSiteInfo = new NPSiteInfo();
			rssSiteInfo.setId(rssChannelItemInfo.getId());
			rssSiteInfo.setTitle(rssChannelItemInfo.getTitle());
			rssSiteInfo.setCover(rssChannelItemInfo.getIphCover());
			rssSiteInfo.setInsertTime(rssChannelItemInfo.getInsertTime());
			rssSiteInfo.setPubData(rssChannelItemInfo.getPubDate());
			rssSiteInfo.setResourceType(rssChannelItemInfo.getResourceType());
			rssSiteInfo.setAbstracts(rssChannelItemInfo.getDescription());
			rssSiteInfo.setArticleLink(rssChannelItemInfo.getLink());
			rssSiteInfo.setSource(rssChannelItemInfo.getSource());
			rssSiteInfo.setSourceUrl(rssChannelItemInfo.getSourceUrl());
			rssSiteInfo.setVersion(rssChannelItemInfo.getVersion());
			// Only this item-to-site variant carries the reVersion value across, through
			// setReversion.
			rssSiteInfo.setReversion(rssChannelItemInfo.getReVersion());
		}
		return rssSiteInfo;
	}

	/**
	 * Like the channel-item variant, but it takes a news detail: the article body is copied and
	 * the resource type is not.
	 */
	public static RssSiteInfo RssNewsDetailInfo2RssSiteInfo(
			RssNewsDetailInfo rssNewsDetailInfo) {
		RssSiteInfo rssSiteInfo = null;
		if (rssNewsDetailInfo != null) {
			rssSiteInfo = new RssSiteInfo();
			rssSiteInfo.setId(rssNewsDetailInfo.getId());
			rssSiteInfo.setTitle(rssNewsDetailInfo.getTitle());
			rssSiteInfo.setCover(rssNewsDetailInfo.getIphCover());
			rssSiteInfo.setInsertTime(rssNewsDetailInfo.getInsertTime());
			rssSiteInfo.setPubData(rssNewsDetailInfo.getPubDate());
			rssSiteInfo.setAbstracts(rssNewsDetailInfo.getDescription());
			rssSiteInfo.setArticle(rssNewsDetailInfo.getArticle());
			rssSiteInfo.setArticleLink(rssNewsDetailInfo.getLink());
			rssSiteInfo.setSource(rssNewsDetailInfo.getSource());
			rssSiteInfo.setSourceUrl(rssNewsDetailInfo.getSourceUrl());
			rssSiteInfo.setVersion(rssNewsDetailInfo.getVersion());
		}
		return rssSiteInfo;
	}

	/**
	 * RssSiteInfo转换为RssChannelItemInfo
	 * 
	 * @param rssSiteInfo
	 * @return RssChannelItemInfo对象
	 */
	public static RssChannelItemInfo RssSiteInfo2RssChannelItemInfo(
			RssSiteInfo rssSiteInfo) {
		RssChannelItemInfo rssChannelItemInfo = null;
		if (rssSiteInfo != null) {
			rssChannelItemInfo = new RssChannelItemInfo();
			// The single site cover fills both adrCover and, below, iphCover, so either cover
			// getter on the result returns the same value.
			rssChannelItemInfo.setAdrCover(rssSiteInfo.getCover());
			// The result has no channel link: chnlUuid is set to null explicitly, whatever the
			// constructor default is.
			rssChannelItemInfo.setChnlUuid(null);
			rssChannelItemInfo.setArticle(rssSiteInfo.getArticle());
			rssChannelItemInfo.setDescription(rssSiteInfo.getAbstracts());
			rssChannelItemInfo.setId(rssSiteInfo.getId());
			rssChannelItemInfo.setInsertTime(rssSiteInfo.getInsertTime());
			rssChannelItemInfo.setIphCover(rssSiteInfo.getCover());
			rssChannelItemInfo.setLink(rssSiteInfo.getArticleLink());
			rssChannelItemInfo.setResourceType(rssSiteInfo.getResourceType());
			rssChannelItemInfo.setPubDate(rssSiteInfo.getPubData());
			rssChannelItemInfo.setTitle(rssSiteInfo.getTitle());
			rssChannelItemInfo.setSource(rssSiteInfo.getSource());
			rssChannelItemInfo.setSourceUrl(rssSiteInfo.getSourceUrl());
			// Both version fields come across, so an item built from an NPSiteInfo-style mapping
			// keeps its reVersion.
			rssChannelItemInfo.setReVersion(rssSiteInfo.getReversion());
			rssChannelItemInfo.setVersion(rssSiteInfo.getVersion());
		}
		return rssChannelItemInfo;
	}

	/**
	 * Mirrors the channel-item conversion above, but into a news detail; resource type and
	 * reVersion are not set.
	 */
	public static RssNewsDetailInfo RssSiteInfo2RssNewsDetailInfo(
			RssSiteInfo rssSiteInfo) {
		RssNewsDetailInfo rssNewsDetailInfo = null;
		if (rssSiteInfo != null) {
			rssNewsDetailInfo = new RssNewsDetailInfo();
			rssNewsDetailInfo.setAdrCover(rssSiteInfo.getCover());
			// As in the item conversion, chnlUuid is explicitly null because a site info has no
			// channel uuid to copy.
			rssNewsDetailInfo.setChnlUuid(null);
			rssNewsDetailInfo.setDescription(rssSiteInfo.getAbstracts());
			rssNewsDetailInfo.setId(rssSiteInfo.getId());
			rssNewsDetailInfo.setInsertTime(rssSiteInfo.getInsertTime());
			rssNewsDetailInfo.setIphCover(rssSiteInfo.getCover());
			rssNewsDetailInfo.setLink(rssSiteInfo.getArticleLink());
			rssNewsDetailInfo.setPubDate(rssSiteInfo.getPubData());
			rssNewsDetailInfo.setTitle(rssSiteInfo.getTitle());
			rssNewsDetailInfo.setArticle(rssSiteInfo.getArticle());
			rssNewsDetailInfo.setSource(rssSiteInfo.getSource());
			rssNewsDetailInfo.setSourceUrl(rssSiteInfo.getSourceUrl());
			rssNewsDetailInfo.setVersion(rssSiteInfo.getVersion());
		}
		return rssNewsDetailInfo;
	}

	/**
	 * RssFavoriteInfo转换为RssNewsDetailInfo
	 * 
	 * @param rssFavoriteInfo
	 * @return
	 */
	public static RssNewsDetailInfo RssFavoriteInfo2RssNewsDetailInfo(
			RssFavoriteInfo rssFavoriteInfo) {
		RssNewsDetailInfo rssNewsDetailInfo = null;
		if (rssFavoriteInfo != null) {
			rssNewsDetailInfo = new RssNewsDetailInfo();
			// The favorite's one cover fills both adrCover and iphCover.
			rssNewsDetailInfo.setAdrCover(rssFavoriteInfo.getCover());
			// Unlike the favorite-to-item mapping below, this one drops the favorite's own channel
			// uuid and sets null.
			rssNewsDetailInfo.setChnlUuid(null);
			rssNewsDetailInfo.setDescription(rssFavoriteInfo.getAbstracts());
			// Favorites store the id as newsId and the link as detailUrl; here these are written
			// back to id and link.
			rssNewsDetailInfo.setId(rssFavoriteInfo.getNewsId());
			rssNewsDetailInfo.setInsertTime(rssFavoriteInfo.getInsertTime());
			rssNewsDetailInfo.setIphCover(rssFavoriteInfo.getCover());
			rssNewsDetailInfo.setLink(rssFavoriteInfo.getDetailUrl());
			rssNewsDetailInfo.setPubDate(rssFavoriteInfo.getPubData());
			rssNewsDetailInfo.setTitle(rssFavoriteInfo.getTitle());
			rssNewsDetailInfo.setArticle(rssFavoriteInfo.getArticle());
			rssNewsDetailInfo.setSource(rssFavoriteInfo.getSource());
			rssNewsDetailInfo.setSourceUrl(rssFavoriteInfo.getSourceUrl());
			rssNewsDetailInfo.setVersion(rssFavoriteInfo.getVersion());
		}
		return rssNewsDetailInfo;
	}

	/**
	 * A fuller favorite-to-item mapping that keeps channel uuid and catalog id, plus author and
	 * ISBN. detailUrl feeds both link and the item's setDeatilUrl field.
	 */
	public static RssChannelItemInfo RssFavoriteInfo2RssChannelItemInfo(
			RssFavoriteInfo rssFavoriteInfo) {
		RssChannelItemInfo itemInfo = null;
		if (rssFavoriteInfo != null) {
			itemInfo = new RssChannelItemInfo();
			itemInfo.setAdrCover(rssFavoriteInfo.getCover());
			itemInfo.setCataId(rssFavoriteInfo.getCataId());
			itemInfo.setChnlUuid(rssFavoriteInfo.getChnlUuid());
			itemInfo.setDescription(rssFavoriteInfo.getAbstracts());
			itemInfo.setId(rssFavoriteInfo.getNewsId());
			itemInfo.setInsertTime(rssFavoriteInfo.getInsertTime());
			itemInfo.setIphCover(rssFavoriteInfo.getCover());
			itemInfo.setLink(rssFavoriteInfo.getDetailUrl());
			itemInfo.setPubDate(rssFavoriteInfo.getPubData());
			itemInfo.setResourceType(rssFavoriteInfo.getResourceType());
			itemInfo.setTitle(rssFavoriteInfo.getTitle());
			itemInfo.setArticle(rssFavoriteInfo.getArticle());
			itemInfo.setAuthor(rssFavoriteInfo.getAuthor());
			itemInfo.setIsbn(rssFavoriteInfo.getIsbn());
			itemInfo.setDeatilUrl(rssFavoriteInfo.getDetailUrl());
			itemInfo.setSource(rssFavoriteInfo.getSource());
			itemInfo.setSourceUrl(rssFavoriteInfo.getSourceUrl());
			itemInfo.setVersion(rssFavoriteInfo.getVersion());
		}
		return itemInfo;
	}

	/**
	 * Builds a search result by reusing item fields. The id becomes dxid, author fills both author
	 * and kname, and pubDate goes into year. adrCover fills both coverUrl and imgLink.
	 */
	public static SearchResultInfo RssChannelItemInfo2SearchResultInfo(
			RssChannelItemInfo rssChannelItemInfo) {
		SearchResultInfo searchResultInfo = null;
		if (rssChannelItemInfo != null) {
			searchResultInfo = new SearchResultInfo();
			searchResultInfo.setDxid(rssChannelItemInfo.getId());
			searchResultInfo.setTitle(rssChannelItemInfo.getTitle());
			searchResultInfo.setAuthor(rssChannelItemInfo.getAuthor());
			searchResultInfo.setKname(rssChannelItemInfo.getAuthor());
			searchResultInfo.setIsbn(rssChannelItemInfo.getIsbn());
			searchResultInfo.setYear(rssChannelItemInfo.getPubDate());
			searchResultInfo.setDetailUrl(rssChannelItemInfo.getDeatilUrl());
			searchResultInfo.setIntroduce(rssChannelItemInfo.getDescription());
			searchResultInfo.setCoverUrl(rssChannelItemInfo.getAdrCover());
			searchResultInfo.setImgLink(rssChannelItemInfo.getAdrCover());
		}
		return searchResultInfo;
	}

	/**
	 * RssNewsDetailInfo转换为RssFavoriteInfo
	 * 
	 * @param rssNewsDetail
	 * @return
	 */
	public static RssFavoriteInfo RssNewsDetailInfo2RssFavoriteInfo(
			RssNewsDetailInfo rssNewsDetail) {
		RssFavoriteInfo rssFavoriteInfo = null;
		if (rssNewsDetail != null) {
			rssFavoriteInfo = new RssFavoriteInfo();
			// The news link becomes the favorite's detail URL, which the favorite converters above
			// read back into link.
			String detailUrl = rssNewsDetail.getLink();
			rssFavoriteInfo.setDetailUrl(detailUrl);
			rssFavoriteInfo.setAbstracts(rssNewsDetail.getDescription());
			rssFavoriteInfo.setArticle(rssNewsDetail.getArticle());
			// Cover comes from adrCover, not iphCover. The reverse mappings put one cover into
			// both fields, so a round trip keeps it.
			rssFavoriteInfo.setCover(rssNewsDetail.getAdrCover());
			rssFavoriteInfo.setInsertTime(rssNewsDetail.getInsertTime());
			rssFavoriteInfo.setNewsId(rssNewsDetail.getId());
			rssFavoriteInfo.setPubData(rssNewsDetail.getPubDate());
			rssFavoriteInfo.setTitle(rssNewsDetail.getTitle());
			rssFavoriteInfo.setResourceType(rssNewsDetail.getResourceType());
			rssFavoriteInfo.setSource(rssNewsDetail.getSource());
			rssFavoriteInfo.setSourceUrl(rssNewsDetail.getSourceUrl());
			// Channel uuid and catalog id are stored here and read back by
			// RssFavoriteInfo2RssChannelItemInfo.
			rssFavoriteInfo.setChnlUuid(rssNewsDetail.getChnlUuid());
			rssFavoriteInfo.setCataId(rssNewsDetail.getCataId());
			rssFavoriteInfo.setVersion(rssNewsDetail.getVersion());
		}
		return rssFavoriteInfo;
	}

	public static RssCollectionsInfo RssCloudSubscriptionInfo2RssCollectionsInfo(
			RssCloudSubscriptionInfo info) {
		RssCollectionsInfo collection = null;
		if (info != null) {
			collection = new RssCollectionsInfo();
			collection.setUrl(info.getLinkUrl());
			collection.setDate(info.getPubDate());
			// The local cover path is worked out from the uuid up front, but it is used only for
			// scribe types other than 2 and 3.
			String imgPath = PathUtil.getLocalSiteCoverPath(info.getUuid());
			// types 2 and 3 carry their own cover; others use the locally cached one
			if (info.getScribeType() != 2 && info.getScribeType() != 3) {
				collection.setCover(imgPath);
			} else {
				collection.setCover(info.getCover());
			}
			// Last update, order and offline flag are reset to zero rather than taken from the
			// subscription.
			collection.setLastUpdate(0L);
			collection.setOrder(0);
			collection.setReadOffline(0);
			// The scribe type is copied straight into the resource type, so the cover rule above
			// and the stored resource type use the same number.
			collection.setResourceType(info.getScribeType());
			// Site id prefers a non-null, non-empty uuid and falls back to dxid. For example, a
			// null uuid with dxid "abc" gives siteId "abc". If both are missing, siteId is never
			// set and keeps the constructor's value.
			if (info.getUuid() == null || info.getUuid().equals("")) {
				if (info.getDxid() != null) {
					collection.setSiteId(info.getDxid());
				}
			} else {
				collection.setSiteId(info.getUuid());
			}
			collection.setSiteName(info.getName());
			// The item count becomes the audio episode count, which
			// RssCollectionsInfo2RssChannelInfo later moves into the channel's episode.
			collection.setAudioEpisode(info.getItemCount());
		}
		return collection;
	}

	public static RssChannelInfo NPChannelInfo2RssChannelInfo(
			NPChannelInfo npChannelInfo) {
		RssChannelInfo rssChannelInfo = null;
		if (npChannelInfo != null) {
			rssChannelInfo = new RssChannelInfo();
			// The catalog name is a fixed literal label rather than a value from the source, and
			// the resource type is fixed at 2 for every channel made here.
			rssChannelInfo.setCataName("报纸");
			rssChannelInfo.setChannel(npChannelInfo.getNpName());
			rssChannelInfo.setUuid(npChannelInfo.getDxid());
			rssChannelInfo.setImgUrl(npChannelInfo.getCover());
			// Only this converter copies a sort order into the channel.
			rssChannelInfo.setSorder(npChannelInfo.getSorder());
			rssChannelInfo.setResourceType(2);
		}
		return rssChannelInfo;
	}

	public static RssChannelInfo VideoChannelInfo2RssChannelInfo(
			VideoChannelInfo videoChannelInfo) {
		RssChannelInfo rssChannelInfo = null;
		if (videoChannelInfo != null) {
			rssChannelInfo = new RssChannelInfo();
			// The series id is stored as the catalog name and the author as videoOwner. The
			// resource type is always 3 for this conversion.
			rssChannelInfo.setCataName(videoChannelInfo.getSeriesId());
			rssChannelInfo.setChannel(videoChannelInfo.getVideoName());
			rssChannelInfo.setImgUrl(videoChannelInfo.getCover());
			rssChannelInfo.setUuid(videoChannelInfo.getDxid());
			rssChannelInfo.setResourceType(3);
			rssChannelInfo.setVideoOwner(videoChannelInfo.getAuthor());
		}
		return rssChannelInfo;
	}

	public static RssChannelInfo AudioChannelInfo2RssChannelInfo(
			AudioChannelInfo audioChannelInfo) {
		RssChannelInfo rssChannelInfo = null;
		if (audioChannelInfo != null) {
			rssChannelInfo = new RssChannelInfo();
			// Audio reuses the videoOwner field for its author and the episode field for its item
			// count. The resource type is always 4, and no image URL is set.
			rssChannelInfo.setCataName(audioChannelInfo.getCataid());
			rssChannelInfo.setChannel(audioChannelInfo.getName());
			rssChannelInfo.setUuid(audioChannelInfo.getDxid());
			rssChannelInfo.setResourceType(4);
			rssChannelInfo.setVideoOwner(audioChannelInfo.getAuthor());
			rssChannelInfo.setEpisode(audioChannelInfo.getItemCount());
		}
		return rssChannelInfo;
	}

}
