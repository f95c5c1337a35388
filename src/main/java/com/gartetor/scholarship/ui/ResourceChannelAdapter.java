/*
 * Binds a list of row maps to list rows that show a cover, a title, an author line, an extra info
 * line and an add-to-shelf button, for one of three resource channels chosen by the type field.
 * getView inflates the row layout only when no view can be recycled, and caches the child views in
 * a ListItemView stored as the row's tag. setView then reads the BookInfo stored under the
 * "hotBook" key and fills the text for the current channel. setCover looks up a locally cached
 * cover by that channel's identifier. The type is read each time a row is drawn, so rows drawn
 * before setType use the default value 0.
 */
package com.gartetor.scholarship.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetor.util.StringUtil;
import com.gartetor.imagecache.ImageCache;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.document.BookInfo;

import java.util.List;
import java.util.Map;

public class ResourceChannelAdapter extends BaseAdapter {

	/**
	 * Callback that takes a PDF URL; this adapter only stores it through getBookDownloadHandler
	 * and setBookDownloadHandler.
	 */
	public interface BookDownloadHandler {
		void downloadBook(String pdfUrl);
	}

	/**
	 * Compared against ResourceChannelActivity's CHANNEL_BOOK, CHANNEL_JOURNAL and
	 * CHANNEL_NEWSPAPER in setView and setCover; a value matching none of them leaves rows
	 * unfilled and covers unresolved.
	 */
	private int type = 0;
	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Each map should hold a BookInfo under "hotBook"; getCount and getItem read this list without
	 * a null check.
	 */
	private List<Map<String, Object>> list;

	/** 图片缓存 */
	private ImageCache imageCache = ImageCache.getInstance();

	/**
	 * Layout inflated for each new row; it must contain the ivCover, tvTitle, tvAuthor, tvYear and
	 * btnAddToShelf views that getView casts.
	 */
	private int layoutRes = -1;

	private BookDownloadHandler bookDownloadHandler;

	public ResourceChannelAdapter(Context context,
			List<Map<String, Object>> list) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.list = list;

		// Uses the default channel row layout.
		this.layoutRes = R.layout.resources_channel_list_item;
	}

	public ResourceChannelAdapter(Context context,
			List<Map<String, Object>> list, int layout) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.list = list;

		// Lets callers supply another row layout, which needs the same view ids.
		this.layoutRes = layout;
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		ListItemView listItemView = null;
		// A null convertview means no row can be recycled, so the layout is inflated and its views
		// are looked up once and kept in the tag; recycled rows reuse the tag and skip
		// findViewById.
		if (convertview == null) {
			listItemView = new ListItemView();
			convertview = layoutInflater.inflate(this.layoutRes, null);
			listItemView.ivCover = (ImageView) convertview
					.findViewById(R.id.ivCover);
			listItemView.tvTitle = (TextView) convertview
					.findViewById(R.id.tvTitle);
			listItemView.tvAuthor = (TextView) convertview
					.findViewById(R.id.tvAuthor);
			listItemView.tvYear = (TextView) convertview
					.findViewById(R.id.tvYear);
			listItemView.btnAddToShelf = (Button) convertview
					.findViewById(R.id.btnAddToShelf);
			convertview.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertview.getTag();
		}

		// Every row is refilled, new or recycled, because a recycled view still shows the data of
		// its previous position.
		setView(listItemView, position);
		return convertview;
	}

	private void setView(ListItemView listItemView, int position) {
		if (list != null) {
			// A map without a "hotBook" entry leaves the row showing whatever it last held.
			BookInfo bookInfo = (BookInfo) list.get(position).get("hotBook");
			if (bookInfo != null) {

				if (getType() == ResourceChannelActivity.CHANNEL_BOOK) {
					listItemView.tvTitle.setText(bookInfo.getTitle());
					listItemView.tvAuthor.setText("作者：" + bookInfo.getAuthor());
					// The ISBN line is shown only for a non-null, non-empty ISBN and is hidden
					// otherwise, so a recycled row doesn't keep a stale ISBN.
					if (bookInfo.getIsbn() != null
							&& !bookInfo.getIsbn().equals("")) {
						listItemView.tvYear.setVisibility(View.VISIBLE);
						listItemView.tvYear.setText("ISBN：" + bookInfo.getIsbn());
					} else {
						listItemView.tvYear.setVisibility(View.GONE);
					}
					setCover(bookInfo, listItemView, getType());

				}
				// ///////////////////////////// 期 刊
				else if (getType() == ResourceChannelActivity.CHANNEL_JOURNAL) {
					listItemView.tvTitle.setText(bookInfo.getTitle());
					listItemView.tvAuthor.setText("ISSN：" + bookInfo.getIssn());

					if (!StringUtil.isEmpty(bookInfo.getPeriod())) {
						listItemView.tvYear.setText("出版周期："
								+ bookInfo.getPeriod());
						listItemView.tvYear.setVisibility(View.VISIBLE);
					} else {
						listItemView.tvYear.setVisibility(View.GONE);
					}

					// Journal rows hide the add-to-shelf button; book rows never change its
					// visibility, so it keeps the layout's setting.
					listItemView.btnAddToShelf.setVisibility(View.GONE);
					setCover(bookInfo, listItemView, getType());
				}
				// ///////////////////////////////////报 纸
				else if (getType() == ResourceChannelActivity.CHANNEL_NEWSPAPER) {
					listItemView.tvTitle.setText(bookInfo.getTitle());
					listItemView.tvAuthor.setText("ISSN：" + bookInfo.getIssn());

					if (!StringUtil.isEmpty(bookInfo.getPeriod())) {
						listItemView.tvYear.setText("出版周期："
								+ bookInfo.getPeriod());
						listItemView.tvYear.setVisibility(View.VISIBLE);
					} else {
						listItemView.tvYear.setVisibility(View.GONE);
					}

					listItemView.btnAddToShelf.setVisibility(View.GONE);
					setCover(bookInfo, listItemView, getType());
				}
			}
		}
	}

	private void setCover(BookInfo bookInfo, ListItemView listItemView, int type) {
		// Each channel keys its cover path on a different identifier: dxid for books, magid for
		// journals, npid for newspapers.
		String imgPaht = null;
		if (type == ResourceChannelActivity.CHANNEL_BOOK) {
			imgPaht = PathUtil.getLocalResourceCoverPath(bookInfo.getDxid());
		} else if (type == ResourceChannelActivity.CHANNEL_JOURNAL) {
			imgPaht = PathUtil.getLocalResourceCoverPath(bookInfo.getMagid());
		} else if (type == ResourceChannelActivity.CHANNEL_NEWSPAPER) {
			imgPaht = PathUtil.getLocalResourceCoverPath(bookInfo.getNpid());
		}
		// An unmatched type or a null path falls back to an empty path, which is still passed to
		// the cache lookup.
		if (imgPaht == null) {
			imgPaht = "";
		}
		Bitmap bitmap = imageCache.getLocalImgByPath(imgPaht);
		// With a cached bitmap the cover is drawn over the normal frame background; without one
		// the image is cleared and the loading background is shown, so a recycled row doesn't keep
		// another item's cover.
		if (bitmap != null) {
			listItemView.ivCover.setImageBitmap(bitmap);
			listItemView.ivCover
					.setBackgroundResource(R.drawable.book_cover_bg);
		} else {
			listItemView.ivCover
					.setBackgroundResource(R.drawable.book_loading_cover);
			listItemView.ivCover.setImageDrawable(null);
		}
	}

	/**
	 * View holder kept in each row's tag so that recycled rows skip the view lookups.
	 */
	public final class ListItemView {
		public ImageView ivCover;
		public TextView tvTitle;
		public TextView tvAuthor;
		public TextView tvYear;
		public Button btnAddToShelf;
	}

	public BookDownloadHandler getBookDownloadHandler() {
		return bookDownloadHandler;
	}

	public void setBookDownloadHandler(BookDownloadHandler bookDownloadHandler) {
		this.bookDownloadHandler = bookDownloadHandler;
	}
}
