/*
 * Backs a list of RSS channel items, and each row's look depends on the item's resource type.
 * getView reuses inflated rows through a ViewHolder stored as the row's tag, then chooses the tag
 * label, the subtitle, which views are visible and an optional cached image. The image is scaled
 * to fit the cover dimension resources. Titles turn gray when the site record from the optional
 * DAO lists the current username among its readers. Taps on a row's content area go to the
 * registered listener with the item and its position, and the add and clear helpers notify the
 * list so it redraws.
 */
package com.gartetor.ui.rss;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetor.util.StringUtil;
import com.gartetor.dao.SqliteSiteDao;
import com.gartetor.document.RssChannelItemInfo;
import com.gartetor.document.RssSiteInfo;
import com.gartetor.imagecache.ImageCache;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.util.BitmapUtil;
import com.superlib.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RssChannelContentAdapter extends BaseAdapter {

	private final String TAG = RssChannelContentAdapter.class.getSimpleName();
	private LayoutInflater layoutInflater;

	/**
	 * The caller's list is kept by reference, so clear, add and addAll change the caller's list as
	 * well.
	 */
	private List<RssChannelItemInfo> channelItemList;

	private int layoutId;
	private Context context;

	private ImageCache imgCache;

	private SqliteSiteDao siteDao;
	private String channelTitle;
	/**
	 * Only read in getView's fallback branch; when false, that branch does not set tvTag at all.
	 */
	private boolean isFromFavorite;
	private OnRssItemClickListener onRssItemClickListener;

	public void setFromFavorite(boolean isFromFavorite) {
		this.isFromFavorite = isFromFavorite;
	}

	/**
	 * layoutId must contain every view id that getView looks up, or the casts and setters there
	 * will fail on a null view.
	 */
	public RssChannelContentAdapter(Context context, List<RssChannelItemInfo> channelList, int layoutId) {

		this.context = context;
		this.channelItemList = channelList;
		this.layoutId = layoutId;
		this.layoutInflater = LayoutInflater.from(context);

		imgCache = ImageCache.getInstance();
	}

	/**
	 * Uses the default row layout.
	 */
	public RssChannelContentAdapter(Context context, List<RssChannelItemInfo> channelList) {

		this(context, channelList, R.layout.rss_channel_content_item);
	}

	/**
	 * Each mutator calls notifyDataSetChanged so the attached list view rebuilds its rows from the
	 * changed list.
	 */
	public void clear() {
		channelItemList.clear();
		notifyDataSetChanged();
	}

	public void add(RssChannelItemInfo channelInfo) {
		channelItemList.add(channelInfo);
		notifyDataSetChanged();
	}

	public void addAll(List<RssChannelItemInfo> channelInfoList) {
		channelItemList.addAll(channelInfoList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return channelItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return channelItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	/**
	 * Caches a row's child views so a recycled row does not need a findViewById lookup on every
	 * bind.
	 */
	public class ViewHolder {
		public ImageView ivCover;
		public TextView tvTag;
		public TextView tvTitle;
		public TextView tvClassify;
		public TextView tvAbstract;
		public ImageView ivContent;
		public TextView tvTimeAndFrom;

		public LinearLayout llClassify;
		public LinearLayout llContent;

		public boolean readed = false;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final RssChannelItemInfo channelItemInfo = channelItemList.get(position);

		ViewHolder viewHolder = null;
		final int pos = position;
		// A new row is inflated with no parent and gets a fresh holder; a recycled row brings back
		// its holder through getTag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(layoutId, null);

			viewHolder.ivCover = (ImageView) convertView.findViewById(R.id.ivCover);
			viewHolder.ivContent = (ImageView) convertView.findViewById(R.id.ivRssContentImg);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvRssContentTitle);
			viewHolder.tvTag = (TextView) convertView.findViewById(R.id.tvTag);
			viewHolder.tvAbstract = (TextView) convertView.findViewById(R.id.tvRssContentAbstract);
			viewHolder.tvTimeAndFrom = (TextView) convertView.findViewById(R.id.tvRssContentTimeAndFrom);
			viewHolder.llClassify = (LinearLayout) convertView.findViewById(R.id.llClassify);
			viewHolder.tvClassify = (TextView) convertView.findViewById(R.id.tvClassify);
			viewHolder.llContent = (LinearLayout) convertView.findViewById(R.id.llcontent);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Recycled rows may still show these views from a previous item, so both are hidden first
		// and each branch shows them again only if it needs to.
		viewHolder.tvTimeAndFrom.setVisibility(View.GONE);
		viewHolder.llClassify.setVisibility(View.GONE);
		viewHolder.tvTitle.setText(channelItemInfo.getTitle());
		// Types 11, 12, 13, 101 and 102 each set their own tag string and hide the content image;
		// 11, 12 and 13 also set a cover drawable and then hide the cover.
		if (channelItemInfo.getResourceType() == 11) {
			viewHolder.tvTag.setText(context.getResources().getString(R.string.tag_book));
			viewHolder.tvTag.getPaint().setFakeBoldText(true);
			viewHolder.ivContent.setVisibility(View.GONE);
			viewHolder.ivCover.setImageResource(R.drawable.iv_favorite_book);
			viewHolder.ivCover.setVisibility(View.GONE);
			viewHolder.tvAbstract.setVisibility(View.GONE);

			// The author line appears only when the author is non-empty; otherwise it stays hidden
			// from the reset above.
			if (!StringUtil.isEmpty(channelItemInfo.getAuthor())) {
				viewHolder.tvTimeAndFrom.setVisibility(View.VISIBLE);
				viewHolder.tvTimeAndFrom.setText(channelItemInfo.getAuthor());
			}

		} else if (channelItemInfo.getResourceType() == 12) {
			viewHolder.tvTag.setText(context.getResources().getString(R.string.tag_jour));
			viewHolder.ivContent.setVisibility(View.GONE);
			viewHolder.ivCover.setImageResource(R.drawable.iv_favorite_jour);
			viewHolder.ivCover.setVisibility(View.GONE);
			viewHolder.tvAbstract.setVisibility(View.GONE);
			viewHolder.tvTimeAndFrom.setText(channelItemInfo.getAuthor());
			viewHolder.tvTimeAndFrom.setVisibility(View.VISIBLE);
		} else if (channelItemInfo.getResourceType() == 13) {
			if (StringUtil.isEmpty(channelItemInfo.getSource())) {
			}

			viewHolder.tvTag.setText(context.getResources().getString(R.string.tag_np));
			viewHolder.ivContent.setVisibility(View.GONE);
			viewHolder.ivCover.setImageResource(R.drawable.iv_favorite_np);
			viewHolder.ivCover.setVisibility(View.GONE);
			viewHolder.tvAbstract.setVisibility(View.GONE);
			viewHolder.tvTimeAndFrom.setText(channelItemInfo.getPubDate());
			viewHolder.tvTimeAndFrom.setVisibility(View.VISIBLE);
		} else if (channelItemInfo.getResourceType() == 101) {
			viewHolder.tvTitle.setText(channelItemInfo.getTitle());
			viewHolder.tvTitle.setVisibility(View.VISIBLE);
			viewHolder.tvTag.setText(context.getResources().getString(R.string.tag_hdgg));
			viewHolder.ivContent.setVisibility(View.GONE);
			viewHolder.ivCover.setVisibility(View.GONE);

			if (!StringUtil.isEmpty(channelItemInfo.getPubDate())) {
				viewHolder.tvTimeAndFrom.setText(channelItemInfo.getPubDate());
				viewHolder.tvTimeAndFrom.setVisibility(View.VISIBLE);
			}
			viewHolder.tvAbstract.setVisibility(View.GONE);
		} else if (channelItemInfo.getResourceType() == 102) {
			viewHolder.tvTitle.setText(channelItemInfo.getTitle());
			viewHolder.tvTitle.setVisibility(View.VISIBLE);
			viewHolder.tvTag.setText(context.getResources().getString(R.string.tag_xljz));
			viewHolder.ivContent.setVisibility(View.GONE);
			viewHolder.ivCover.setVisibility(View.GONE);
			viewHolder.tvAbstract.setVisibility(View.GONE);
			if (!StringUtil.isEmpty(channelItemInfo.getPubDate())) {
				viewHolder.tvTimeAndFrom.setText(channelItemInfo.getPubDate());
				viewHolder.tvTimeAndFrom.setVisibility(View.VISIBLE);
			}
		} else {
			// For any other resource type, the tag shows the item's source, or a fallback label
			// when the source is empty: one label for type 2 and "Rss" for the rest.
			if (isFromFavorite) {
				String source = channelItemInfo.getSource();
				if (channelItemInfo.getResourceType() == 2) {
					if (StringUtil.isEmpty(source)) {
						source = "报纸";
					}
				} else {
					if (StringUtil.isEmpty(source)) {
						source = "Rss";
					}
				}

				// The tag_rss resource is used as a format pattern with the source as its
				// argument.
				viewHolder.tvTag.setText(String.format(context.getResources().getString(R.string.tag_rss), source));
			}

			if (!StringUtil.isEmpty(channelItemInfo.getReVersion())) {
				viewHolder.tvClassify.setText(channelItemInfo.getReVersion());
				viewHolder.llClassify.setVisibility(View.VISIBLE);
			} else {
				viewHolder.llClassify.setVisibility(View.GONE);
			}

			viewHolder.ivCover.setVisibility(View.GONE);

			// The cached bitmap is found by the item id; with no bitmap the content image is
			// hidden.
			Bitmap bmp = imgCache.getLocalImgByRssId(channelItemInfo.getId());
			if (bmp != null) {

				int reqMaxHeight = context.getResources().getDimensionPixelSize(R.dimen.adCover_height);
				int reqMaxWidth = context.getResources().getDimensionPixelSize(R.dimen.adCover_width);

				int width = bmp.getWidth();
				int height = bmp.getHeight();

				// shrink the image to fit within the maximum cover size
				if (width > reqMaxWidth || height > reqMaxHeight) {
					double reqWidth;
					// If only one side is too large, the image is scaled on that side alone; if
					// both are too large, a width is derived that keeps the aspect ratio at the
					// maximum height.
					if (width > reqMaxWidth && height <= reqMaxHeight) {
						bmp = BitmapUtil.scaleBitmapW(bmp, reqMaxWidth);
					} else if (height > reqMaxHeight && width <= reqMaxWidth) {
						bmp = BitmapUtil.scaleBitmapH(bmp, reqMaxHeight);
					} else {
						// Example: max 200x100 and a 400x300 bitmap gives 400/300*100 ≈ 133, so
						// the width is 133; for a 1000x120 bitmap the result of 833 is capped at
						// 200.
						reqWidth = (double) width / height * reqMaxHeight;
						if (reqWidth > reqMaxWidth) {
							reqWidth = reqMaxWidth;
						}
						bmp = BitmapUtil.scaleBitmapW(bmp, (int) reqWidth);
					}
				}

				viewHolder.ivContent.setImageBitmap(bmp);
				viewHolder.ivContent.setVisibility(View.VISIBLE);
			} else {
				viewHolder.ivContent.setVisibility(View.GONE);
			}

			String description = channelItemInfo.getDescription();
			if (description != null && !description.equals("")) {
				Html.fromHtml(description);
			}
			// The raw pubDate string is shown as it is, not as relative time.
			String timeStr = channelItemInfo.getPubDate();
			if (timeStr != null && !timeStr.equals("")) {
				viewHolder.tvTimeAndFrom.setText(timeStr);
				viewHolder.tvTimeAndFrom.setVisibility(View.VISIBLE);
			}

		}
		RssSiteInfo siteInfo = null;
		String alreadyReadedUsers = null;
		// Without setSiteDao nothing is looked up, alreadyReadedUsers stays null and the title is
		// black.
		if (siteDao != null) {
			siteInfo = siteDao.getSiteInfo(channelItemInfo.getId());
		}

		if (siteInfo != null) {
			alreadyReadedUsers = siteInfo.getAlreadyReadedUsers();
		}
		// items already read by the current user are shown in gray
		if (alreadyReadedUsers != null && alreadyReadedUsers.contains(SaveLoginInfo.getUsername(context))) {
			viewHolder.tvTitle.setTextColor(Color.GRAY);
		} else {
			// Both colors are set on every bind because recycled rows would otherwise keep the
			// previous item's color.
			viewHolder.tvTitle.setTextColor(Color.BLACK);
		}
		// A new listener on each bind captures this row's item and position, so a recycled row
		// reports its current item.
		viewHolder.llContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onRssItemClickListener != null) {
					onRssItemClickListener.onRssItemClick(channelItemInfo, pos);
				}
			}
		});
		return convertView;
	}

	/**
	 * Type 2 dates are parsed as year.month.day and all others as year-month-day hour:minute; the
	 * result is a relative label.
	 */
	private String timeUptoNow(RssChannelItemInfo channelItemInfo) {
		SimpleDateFormat df = null;
		if (channelItemInfo.getResourceType() == 2) {
			df = new SimpleDateFormat("yyy.MM.dd");
		} else {
			df = new SimpleDateFormat("yyy-MM-dd HH:mm");
		}
		return getDateString(channelItemInfo.getPubDate(), df);
	}

	/**
	 * Turns the time since the parsed date into a count of whole days, hours or minutes plus a
	 * fixed suffix, or a fixed word for under a minute. It returns null when parsing fails.
	 */
	private String getDateString(String dateStr, DateFormat df) {
		String s = null;
		try {
			Date date = df.parse(dateStr);
			Calendar time = Calendar.getInstance();
			time.setTime(date);
			long dateMillis = time.getTimeInMillis();
			long curMillis = System.currentTimeMillis();
			long duration = curMillis - dateMillis;
			// The comparisons are strict, so exactly 24 hours goes to the hours branch as 24, and
			// 90 minutes gives 1 hour. A future date gives a negative duration and lands in the
			// last branch.
			if (duration > DateUtils.DAY_IN_MILLIS) {
				s = duration / (DateUtils.DAY_IN_MILLIS) + "天前";
			} else if (duration > DateUtils.HOUR_IN_MILLIS) {
				s = duration / (DateUtils.HOUR_IN_MILLIS) + "小时前";
			} else if (duration > DateUtils.MINUTE_IN_MILLIS) {
				s = duration / (DateUtils.MINUTE_IN_MILLIS) + "分钟前";
			} else {
				s = "刚刚";
			}
		} catch (ParseException e) {
		}
		return s;
	}

	public void setSiteDao(SqliteSiteDao siteDao) {
		this.siteDao = siteDao;
	}

	/**
	 * Only stored.
	 */
	public void setCurChannelTitle(String channel) {
		this.channelTitle = channel;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	public void setOnRssItemClickListener(OnRssItemClickListener onRssItemClickListener) {
		this.onRssItemClickListener = onRssItemClickListener;
	}

	/**
	 * Implemented by the screen that hosts the list, to handle taps on a row.
	 */
	public interface OnRssItemClickListener {
		public void onRssItemClick(RssChannelItemInfo channelInfo, int position);
	}

}
