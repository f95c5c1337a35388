/*
 * Binds a list of search results to ListView rows, with one row layout per adapter and one
 * rendering rule per result type. Each list entry is a map whose "resultInfo" key holds a
 * SearchResultInfo. getView recycles rows through a ListItemView holder stored as the view tag,
 * and setView fills the holder according to the type given to setType. Book and scanned-record
 * rows load their cover from the local image cache by dxid, and scanned-record rows show a delete
 * icon in edit mode that reports the row position to an OnDeleteListener.
 */
package com.gartetor.scholarship.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetor.util.StringUtil;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.imagecache.ImageCache;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.scholarship.R;

import java.util.ArrayList;
import java.util.Map;

public class SearchResultsAdapter extends BaseAdapter {
	
	private ArrayList<Map<String, Object>> list;
	private LayoutInflater layoutInflater;
	private ImageCache imageCache;
	private ListView mListView;
	private Map<String, String> coverUpdate;
	private BookDownloadHandler bookDownloadHandler;
	private int layoutResId;
	private int count;
	/** 搜索结果类型**/
	private final int TYPE_CHAPTER = 0;
	private final int TYPE_BOOK = 1;
	private final int TYPE_JOURNAL = 2;
	private final int TYPE_NEWSPAPER = 3;
	private final int TYPE_THESIS = 5;
	private final int TYPE_JOURNAL_CATEGORY = 8;
	private final int TYPE_SCANNED_RECORDS = 9;
	
    /**
     * Defaults to 0, so rows render as chapters until setType is called; set it before the list is
     * shown.
     */
    private int type;
    
    /**
     * When true, scanned-record rows show their delete icon.
     */
    private boolean isEdit = false;  
    
    private OnDeleteListener onDeleteListener;
    private int clickItem = -1;
	
	/**
	 * Uses the book list row layout. The other constructor takes any layout that has the ids
	 * setView uses for the chosen type.
	 */
	public SearchResultsAdapter(Context context, ArrayList<Map<String, Object>> list){
		imageCache = ImageCache.getInstance();
		layoutInflater = LayoutInflater.from(context);
		// The list is held, not copied, so the caller's later changes show after
		// notifyDataSetChanged.
		this.list = list;
		layoutResId = R.layout.search_results_book_list_item;
	}
	
	public SearchResultsAdapter(Context context, ArrayList<Map<String, Object>> list, int layoutResId){
		imageCache = ImageCache.getInstance();
		layoutInflater = LayoutInflater.from(context);
		this.list = list;
		this.layoutResId = layoutResId;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView listItemView;
		// A new row is inflated only when there is no recycled one; its child views are found once
		// and cached in the holder tag, and later reuses read them back from the tag.
		if(convertView == null){
			listItemView = new ListItemView();
			// With a null parent, the layout_ attributes on the row's root are not applied.
			convertView = layoutInflater.inflate(layoutResId, null);
			listItemView.ivCover = (ImageView)convertView.findViewById(R.id.ivCover);
			listItemView.tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);
			listItemView.tvAuthor = (TextView)convertView.findViewById(R.id.tvAuthor);
			listItemView.tvYear = (TextView)convertView.findViewById(R.id.tvYear);
			
			listItemView.ivDelete = (ImageView) convertView.findViewById(R.id.ivDelete);
			
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView)convertView.getTag();
		}

		setView(listItemView, position);

		return convertView;
	}

	private void setView(ListItemView listItemView, final int position){
		// Guard for an empty list; in that case getCount is 0 and the list does not normally ask
		// for rows.
		if(list.size() > 0){
			SearchResultInfo searchResultInfo = (SearchResultInfo) list.get(position).get("resultInfo");
			
			switch (getType()) {
			case TYPE_CHAPTER:
				listItemView.tvTitle.setText(searchResultInfo.getTitle());
				listItemView.ivCover.setImageResource(R.drawable.iv_favorite_chapter);

				// Example: content "a&nbsp;b" with pagenum "12" shows "a b -第12页", while an empty
				// or null pagenum drops the page suffix. Content must not be null, since contains
				// is called on it.
				String  contentString = searchResultInfo.getContent();
				String pageNum = searchResultInfo.getPagenum();
				String pageNumString = "";
				if(contentString.contains("&nbsp;")){
					contentString = contentString.replaceAll("&nbsp;", " ");
				}
				if(pageNum != null && !pageNum.equals("")){
					pageNumString = " -第" + searchResultInfo.getPagenum() + "页";
				}
	
				listItemView.tvAuthor.setText(contentString + pageNumString);
				listItemView.tvYear.setVisibility(View.GONE);
				break;
			case TYPE_BOOK:
				listItemView.tvTitle.setText(searchResultInfo.getTitle());
				listItemView.tvAuthor.setText(searchResultInfo.getAuthor());
				listItemView.tvYear.setText(searchResultInfo.getYear());
                // The cover is looked up only in the local cache. When it is absent, the loading
                // background shows and the image is cleared, so a recycled row does not keep the
                // previous book's cover.
                Bitmap cover = imageCache.getLocalImgByPath(PathUtil.getLocalResourceCoverPath(searchResultInfo.getDxid()));
                if(cover != null){
                    listItemView.ivCover.setImageBitmap(cover);
                    listItemView.ivCover.setBackgroundResource(R.drawable.book_cover_bg);
                }else{
                    listItemView.ivCover.setBackgroundResource(R.drawable.book_loading_cover);
                    listItemView.ivCover.setImageDrawable(null);
                }
                break;
			case TYPE_JOURNAL:
				listItemView.tvTitle.setText(searchResultInfo.getTitle());
				listItemView.ivCover.setImageResource(R.drawable.iv_favorite_jour);
				String kName = searchResultInfo.getKname();
				String year = searchResultInfo.getYear();
				String qiHao = searchResultInfo.getQiHao();
				// Example: kname "K", year "2010" and qiHao "3" give "K\t2010年 - 3"; an empty
				// issue number leaves "K\t2010年 ".
				if (!StringUtil.isEmpty(qiHao)) {
					listItemView.tvAuthor.setText(kName + "\t" + year + "年 - " + qiHao);
				} else {
					listItemView.tvAuthor.setText(kName + "\t" + year + "年 ");
				}
				listItemView.tvYear.setVisibility(View.GONE);
				break;
			case TYPE_NEWSPAPER:
				listItemView.tvTitle.setText(searchResultInfo.getTitle());
				listItemView.ivCover.setImageResource(R.drawable.iv_favorite_np);
				listItemView.tvAuthor.setText(searchResultInfo.getFrom() + "\t" + searchResultInfo.getYear());
				listItemView.tvYear.setVisibility(View.GONE);
				break;
			case TYPE_THESIS:
				listItemView.tvTitle.setText(searchResultInfo.getTitle());
				listItemView.ivCover.setImageResource(R.drawable.iv_favorite_thesis);
				listItemView.tvAuthor.setText(searchResultInfo.getAuthor() + " - " + searchResultInfo.getYear());
				listItemView.tvYear.setVisibility(View.GONE);
				break;
			case TYPE_JOURNAL_CATEGORY:
				listItemView.tvTitle.setText(searchResultInfo.getTitle());
				// The padding is in pixels, and the cover, author and year views are hidden so
				// that only the title shows.
				listItemView.tvTitle.setPadding(10, 0, 0, 0);
				listItemView.tvAuthor.setVisibility(View.GONE);
				listItemView.tvYear.setVisibility(View.GONE);
				listItemView.ivCover.setVisibility(View.GONE);
				break;
				//扫描记录列表
			case TYPE_SCANNED_RECORDS:
				listItemView.tvTitle.setText(searchResultInfo.getTitle());
				listItemView.tvAuthor.setText("作者：" + searchResultInfo.getAuthor());
				listItemView.tvYear.setText("ISBN：" + searchResultInfo.getIsbn());
				Bitmap cover2 = imageCache.getLocalImgByPath(PathUtil.getLocalResourceCoverPath(searchResultInfo.getDxid()));
				if(cover2 != null){
	                listItemView.ivCover.setImageBitmap(cover2);
	                listItemView.ivCover.setBackgroundResource(R.drawable.book_cover_bg);
                }else{
                	listItemView.ivCover.setBackgroundResource(R.drawable.book_loading_cover);
                	listItemView.ivCover.setImageDrawable(null);
                }
				
				// INVISIBLE rather than GONE keeps the icon's space, so the row layout does not
				// shift when edit mode toggles.
				if(isEdit()){
					listItemView.ivDelete.setVisibility(View.VISIBLE);
				}else{
					listItemView.ivDelete.setVisibility(View.INVISIBLE);
				}
				
				// A new listener is set on every bind, so a recycled row reports the position it
				// now shows and not the one it was created for.
				listItemView.ivDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(onDeleteListener != null) {
							onDeleteListener.onDelete(position);
						}
					}
				});
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Holder kept in each row's tag; ivDelete is looked up for every layout, but only
	 * scanned-record rows use it.
	 */
	public final class ListItemView{
    	 public ImageView ivCover, ivDelete;
    	 public TextView tvTitle, tvAuthor, tvYear;
    }
	
	public BookDownloadHandler getBookDownloadHandler() {
		return bookDownloadHandler;
	}

	public void setBookDownloadHandler(BookDownloadHandler bookDownloadHandler) {
		this.bookDownloadHandler = bookDownloadHandler;
	}
	
	public ListView getmListView() {
		return mListView;
	}

	public void setmListView(ListView mListView) {
		this.mListView = mListView;
	}

	public void setCoverUpdateIsNull(){
		this.coverUpdate = null;
	}
	
	public interface BookDownloadHandler{
		public void downloadBook(String dxid);
	}
	
	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	public void setClickItem(int clickItem) {
		this.clickItem = clickItem;
	}

	public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
		this.onDeleteListener = onDeleteListener;
	}

	/**
	 * Receives the adapter position of the row whose delete icon was tapped; the adapter itself
	 * does not change the list.
	 */
	public interface OnDeleteListener{
		public void onDelete(int position);
	}
}
