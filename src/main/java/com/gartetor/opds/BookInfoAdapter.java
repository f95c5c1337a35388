/*
 * Binds a list of OPDS BookInfo entries to catalogue rows, showing the title, the author, a cover
 * read from the local OPDS cover cache and a download-state icon. The list is kept by reference,
 * so the owner can change it and then call notifyDataSetChanged to refresh the rows. The icon's
 * state comes from isExitOnShelf, which searches the shelf DAO. Tapping the icon hands the row's
 * BookInfo to the listener set through setAddToBookShelfListener.
 */
package com.gartetor.opds;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.other.dao.IShelfDao;
import com.elnoren.other.dao.SqliteShelfDao;
import com.elnoren.other.document.Book;
import com.elnoren.util.Md5Util;
import com.gartetor.document.BookInfo;
import com.gartetor.imagecache.ImageCache;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.util.DisplayUtil;
import com.superlib.R;

import java.util.List;

public class BookInfoAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private Context mContext;
	private List<BookInfo> bookInfoList;
	private IShelfDao shelfDao;
	private BtnAddToBookShelfListener addToBookShelfListener;
	private ImageCache imageCache;
	/**
	 * Keeps a row's child views in the row's tag, so a recycled row skips the findViewById calls.
	 */
	class ViewHolder {
		public TextView tvTitle;
		public TextView tvAutor;
		public ImageView ivCover;
		public ImageView ivState;
	}
	public BookInfoAdapter (Context context,List<BookInfo> bookInfoList,IShelfDao shelfDao){
		this.bookInfoList=bookInfoList;
		this.mContext=context;
		this.shelfDao=shelfDao;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageCache=ImageCache.getInstance();		
	}
	@Override
	public int getCount() {
		return bookInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return bookInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {	
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.book_store_catagory_item, null);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			viewHolder.tvAutor = (TextView) convertView.findViewById(R.id.tvAutor);
			viewHolder.ivCover = (ImageView) convertView.findViewById(R.id.book_cover);
			viewHolder.ivState = (ImageView) convertView.findViewById(R.id.ivDownloadState);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final BookInfo bookInfo=bookInfoList.get(position);
		if(bookInfo!=null){
			viewHolder.tvTitle.setText(bookInfo.getTitle());
			viewHolder.tvAutor.setText("作者:"+bookInfo.getAuthor());
			// Stays 0 when the book has no cover URL, and the value is passed on below as the
			// first shelf key.
			int coverSsid=0;
			String coverUrl=bookInfo.getBookCover();
			if (coverUrl!=null) {
				// The hash of the cover URL names the cached file. This is the same path
				// BookListFragment.downloadVCover writes to, so the cover appears once that
				// download finishes and the list refreshes.
				coverSsid=Md5Util.buildSsidByUrl(coverUrl);
				
				String filePath=PathUtil.getLocalOpdsCoverPath(String.valueOf(coverSsid));
				// The image is decoded for a 62x86 dp cover. The explicit null in both else
				// branches clears a cover left over from a recycled row.
				Bitmap bm=imageCache.getLocalImgByPath(filePath, DisplayUtil.dp2px(mContext, 62), DisplayUtil.dp2px(mContext, 86));
				if (bm!=null) {
					viewHolder.ivCover.setImageBitmap(bm);
				} else {
					viewHolder.ivCover.setImageBitmap(null);
				}

			} else {
				viewHolder.ivCover.setImageBitmap(null);
			}
			// An empty ssnum means the book's download URL has not been resolved yet, so the state
			// icon is hidden.
			if(TextUtils.isEmpty(bookInfo.getSsnum())){
				viewHolder.ivState.setVisibility(View.INVISIBLE);
			}else{
				viewHolder.ivState.setVisibility(View.VISIBLE);
				Book book=isExitOnShelf(String.valueOf(coverSsid),bookInfo.getSsnum(),bookInfo.getDxid(),bookInfo.getTitle());
				// A book already on the shelf gets a disabled icon, showing finished or in
				// progress according to its completed flag. Otherwise the icon is enabled and
				// shows the download image.
				if (book!=null) {
					viewHolder.ivState.setEnabled(false);
					if(book.getCompleted()==1){
						viewHolder.ivState.setImageResource(R.drawable.opds_downloaded);
					}else{
						viewHolder.ivState.setImageResource(R.drawable.rss_offline_downloading);
					}
				}else {
					viewHolder.ivState.setImageResource(R.drawable.opds_download);
					viewHolder.ivState.setEnabled(true);
				}
				
			}
		
			
			// A new listener is attached on every bind, so a recycled row calls back with its
			// current BookInfo.
			viewHolder.ivState.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addToBookShelfListener.addToBookShelf(bookInfo);
					
				}
			});
		}
		

		return convertView;
	}

	/**
	 * Tries the shelf keys in order: the cover hash, then ssnum, each accepted only if the stored
	 * title equals this title. Last comes dxid, accepted without a title check. Returns null when
	 * there is no DAO or no key matches.
	 */
	private Book isExitOnShelf(String coverSsid,String ssid,String dxid,String title){
		if (shelfDao!=null) {
			Book book;
			if(shelfDao.isExist(coverSsid)){
				book = shelfDao.get(coverSsid, SqliteShelfDao.BOOK_INFO_MAPPER);
				if (book.title.equals(title)) {
					return book;
				}
			}
			if(shelfDao.isExist(ssid)){
				book = shelfDao.get(ssid, SqliteShelfDao.BOOK_INFO_MAPPER);
				if (book.title.equals(title)) {
					return book;
				}
			}
			if(dxid!=null&&shelfDao.isExist(dxid)){
				book = shelfDao.get(dxid, SqliteShelfDao.BOOK_INFO_MAPPER);
				return book;
			}
		}
		return null;
	}
	public void setAddToBookShelfListener(
			BtnAddToBookShelfListener addToBookShelfListener) {
		this.addToBookShelfListener = addToBookShelfListener;
	}
	/**
	 * Implemented by BookListFragment, which starts a download for the tapped book.
	 */
	interface BtnAddToBookShelfListener{
		public void addToBookShelf(BookInfo bookInfo);
	}
}
