/*
 * Binds a list of OPDS catalog rows to list item views; each row is a map whose recognised keys
 * are "dir", "data", "login", "logout" and "register". getView reuses a ViewHolder per row view
 * and passes the row's map to handleEntryType. handleEntryType picks one key by a fixed priority
 * and calls the matching method of an EntryTypeHandler built inline. Navigation-style entries get
 * only a title and author through setTitleAndContent. Data entries also get a cover from the local
 * image cache and a download-state icon, chosen by looking the book up through the optional shelf
 * DAO. Tapping that icon forwards the entry to the listener set with setAddToBookShelfListener.
 */
package com.gartetor.opds;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetor.util.StringUtil;
import com.elnoren.other.dao.IShelfDao;
import com.elnoren.other.dao.SqliteShelfDao;
import com.elnoren.other.document.Book;
import com.elnoren.util.Entry;
import com.elnoren.util.Md5Util;
import com.gartetor.imagecache.ImageCache;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.util.DisplayUtil;
import com.gartetor.util.L;
import com.superlib.R;

import java.util.List;
import java.util.Map;

public class OpdsSiteAdapter extends BaseAdapter {
	protected final String TAG = OpdsSiteAdapter.class.getSimpleName();
	// 对象变量
	private List<Map<String, Entry>> entryList;
	private Context context;
	private LayoutInflater layoutInflater;
	private ImageCache imgCache;
	private int layoutId;
    private BtnAddToBookShelfListener addToBookShelfListener;
    /**
     * Set only by the six-argument constructor; while it is null, isExitOnShelf returns null and
     * every data entry shows the plain download icon.
     */
    protected IShelfDao shelfDao;
    /**
     * Pixel sizes converted from dp by the six-argument constructor; the other constructors leave
     * both at 0, which makes getView load covers without a target size.
     */
    private int coverWidth;
    private int coverHeight;
	

	/**
	 * Uses the default catalog row layout.
	 */
	public OpdsSiteAdapter(Context context, List<Map<String, Entry>> entryList) {
		this.context = context;
		this.entryList = entryList;
		this.layoutId = R.layout.rss_cata_list_item;
		this.layoutInflater = LayoutInflater.from(context);
		this.imgCache = ImageCache.getInstance();
	}
	
	public OpdsSiteAdapter(Context context, List<Map<String, Entry>> entryList, int layout) {
		this.context = context;
		this.entryList = entryList;
		this.layoutId = layout;
		this.layoutInflater = LayoutInflater.from(context);
		this.imgCache = ImageCache.getInstance();
	}
	
    public OpdsSiteAdapter(Context context, List<Map<String, Entry>> entryList,IShelfDao shelfDao, int layout, int coverWidth, int coverHeight) {
        this.context = context;
        this.entryList = entryList;
        this.layoutId = layout;
        this.shelfDao = shelfDao;
        this.coverWidth = DisplayUtil.dp2px(context, coverWidth);
        this.coverHeight = DisplayUtil.dp2px(context, coverHeight);
        this.layoutInflater = LayoutInflater.from(context);
        this.imgCache = ImageCache.getInstance();
    }
	public void clear() {
		this.entryList.clear();
		this.notifyDataSetChanged();
	}
	
	/**
	 * Unlike clear(), this does not call notifyDataSetChanged, so the caller must notify the list
	 * after adding rows.
	 */
	public void add(Map<String, Entry> channelInfo) {
		this.entryList.add(channelInfo);
	}
	
	/**
	 * @see android.widget.ListAdapter#getCount()
	 */
	@Override
	public int getCount() {
		return entryList.size();
	}

	/**
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Map<String, Entry> getItem(int position) {
		return entryList.get(position);
	}

	/**
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(layoutId, null);
			holder.layout = convertView;
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvRssCataItemName);
			holder.tvAbstract = (TextView) convertView.findViewById(R.id.tvRssCataItemAbstract);
			holder.tvAbstract2 = (TextView) convertView.findViewById(R.id.tvRssCataItemAbstract2);
			holder.ivCover  = (ImageView) convertView.findViewById(R.id.iCover);
			holder.ivState  = (ImageView) convertView.findViewById(R.id.ivDownloadState);
			// The holder is stored as the tag so a recycled row view skips the findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The anonymous handler below can only capture an effectively final local, hence this
		// copy.
		final ViewHolder finalHolder = holder;
		
		EntryTypeHandler entryHandler = new EntryTypeHandler() {

			@Override
			public void isNullEntry() {
				L.i(TAG, "listview item 未获取到数据");
				// A row whose map has none of the recognised keys is hidden rather than shown
				// blank.
				finalHolder.layout.setVisibility(View.GONE);
			}

			@Override
			public void isLogoutEntry(Entry logoutEntry) {
				setTitleAndContent(logoutEntry, finalHolder);
			}

			@Override
			public void isLoginEntry(Entry logoutEntry) {
				setTitleAndContent(logoutEntry, finalHolder);
			}

			@Override
			public void isDirEntry(Entry dirEntry) {
				setTitleAndContent(dirEntry, finalHolder);
			}

			@Override
			public void isRegisterEntry(Entry registerEntry) {
				setTitleAndContent(registerEntry, finalHolder);
			}

			@Override
			public void isDataEntry(final Entry dataEntry) {
			    // A null title becomes empty text so a recycled view does not keep the previous
			    // row's title.
			    if(dataEntry.getTitle() != null){
                    finalHolder.tvTitle.setText(dataEntry.getTitle());
                }else{
                    finalHolder.tvTitle.setText("");
                }

                if(dataEntry.getAutorname() != null){
                	
                	String authorname = dealAuthorname(dataEntry.getAutorname());
                    finalHolder.tvAbstract.setText(authorname);
                    finalHolder.tvAbstract.setMaxLines(1);
                    finalHolder.tvAbstract.setVisibility(View.VISIBLE);
                }else{
                    finalHolder.tvAbstract.setText("");
                    finalHolder.tvAbstract.setVisibility(View.GONE);
                }
                finalHolder.ivCover.setVisibility(View.VISIBLE);
                // The old image is cleared first, so a recycled row shows no cover when the cache
                // has no file for this entry.
                finalHolder.ivCover.setImageDrawable(null);
                // Stays 0 when there is no cover link; it is still passed on as the string "0" for
                // the shelf lookup.
                int coverId = 0;
                if(dataEntry.getBookcover()!=null && dataEntry.getBookcover().getLinkhref()!=null){
                    String cover = dataEntry.getBookcover().getLinkhref();
                    // The id hashed from the cover URL is both the cache file name and the first
                    // shelf key tried by isExitOnShelf.
                    coverId = Md5Util.buildSsidByUrl(cover);
                    String imageLocalPath = PathUtil.getLocalOpdsCoverPath(String.valueOf(coverId));
                    Bitmap bitmap = null;
                    // Only when both dimensions were configured is the bitmap loaded at cover
                    // size; otherwise the cache's default load is used.
                    if (0 != coverHeight && 0 != coverWidth) {
                        bitmap = imgCache.getLocalImgByPath(imageLocalPath, coverWidth, coverHeight);
                    } else {
                        bitmap = imgCache.getLocalImgByPath(imageLocalPath);
                    }
                    if(bitmap != null){
                    	finalHolder.ivCover.setImageBitmap(bitmap);
                    	finalHolder.ivCover.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                    
                }
                finalHolder.ivState.setVisibility(View.VISIBLE);
                //判断是否在本地有
                String sid = Md5Util.strToMd5(dataEntry.getLink().getLinkhref());
                Book book = isExitOnShelf(String.valueOf(coverId),sid,dataEntry.dxid,dataEntry.title);
                // A book on the shelf disables the icon; a completed value of 1 shows the
                // downloaded image, and any other value shows the downloading image.
                if(book != null){
                    finalHolder.ivState.setEnabled(false);
                    if (book.getCompleted() == 1) {
                        finalHolder.ivState.setImageResource(R.drawable.opds_downloaded);
                    }
                    else{
                        finalHolder.ivState.setImageResource(R.drawable.rss_offline_downloading);
                    }
                }else{
                    finalHolder.ivState.setImageResource(R.drawable.opds_download);
                    finalHolder.ivState.setEnabled(true);
                }

                finalHolder.ivState.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // The field is read at click time, so a listener set after binding still
                        // receives taps; with no listener a tap does nothing.
                        if(addToBookShelfListener != null){

                            addToBookShelfListener.addToBookShelf(dataEntry);
                        }

                    }
                });
            }

            private Spanned dealContent(String content) {
                Spanned spanned;
                if (StringUtil.isEmpty(content)) {
                    spanned = Html.fromHtml("");
                } else {
                    content = content.replaceAll("\n|\t", "");
                    spanned = Html.fromHtml(content);
                }

                return spanned;
            }

		};
		handleEntryType(entryHandler, entryList.get(position));
		
		
		return convertView;
	}

    /**
     * Tries three keys in order: the cover id, then the link hash, each accepted only when the
     * stored title equals the given title. Only after both fail, a non-empty dxid returns whatever
     * the DAO gives, with no title check. For example, a cover-id match with another title falls
     * through to the link hash. A stored book with a null title would throw on the equals call.
     */
    private Book isExitOnShelf(String coverId,String ssid,String dxid, String title) {
        if(shelfDao != null){
            if(shelfDao.isExist(coverId)){
                Book book = shelfDao.get(coverId, SqliteShelfDao.BOOK_INFO_MAPPER);
                if(book.title.equals(title)){
                    return book;
                }
            }
            if(shelfDao.isExist(ssid)){
                Book book = shelfDao.get(ssid, SqliteShelfDao.BOOK_INFO_MAPPER);
                if(book.title.equals(title)){
                    return book;
                }
            }
            if(dxid != null && !dxid.equals("")){
                return shelfDao.get(dxid, SqliteShelfDao.BOOK_INFO_MAPPER);
            }
        }
        return null;
    }

	  /**
	   * An empty name gives "作者：未知". Otherwise the "作者：" prefix is added if missing, newlines and
	   * tabs are removed, and the text is cut at the first "http:". For example, "Anon http:"
	   * becomes "作者：Anon http:" and is cut to "作者：Anon ".
	   */
	  private String  dealAuthorname(String autorname){
   	   String dealResult;
   	   if(StringUtil.isEmpty(autorname)){
   		   dealResult = "作者：未知";
   	   }else{
   		   if(!autorname.contains("作者")){
   			   autorname = "作者："+autorname;
   		   }
   		   autorname = autorname.replaceAll("\n|\t", "");
   		   int subIndex = autorname.indexOf("http:");
   		   if(subIndex != -1){
   			   dealResult = autorname.substring(0, subIndex);
   		   }else{
   			   dealResult = autorname;
   		   }
   	   }
		return dealResult;
		   
   }

	/**
	 * 设置entry的标题和作者信息，没有封面时隐藏封面
	 * 
	 * @param entry
	 * @param vh
	 */
	protected void setTitleAndContent(Entry entry, ViewHolder vh) {
		// A null title becomes empty text so recycled views do not keep the old title.
		if(entry.getTitle() != null){
			vh.tvTitle.setText(entry.getTitle().trim());
		}
		else{
			vh.tvTitle.setText("");
		}
		// A blank author hides the abstract line and pads the title by 8 and 16 raw pixels to fill
		// the row.
		if(entry.getAutorname()==null || entry.getAutorname().trim().equals("")){
			vh.tvTitle.setPadding(8, 16, 8, 16);
			vh.tvAbstract.setVisibility(View.GONE);
		}else{
			vh.tvAbstract.setText(dealAuthorname(entry.getAutorname().replaceAll("\n|\t", "")));
			vh.tvAbstract.setVisibility(View.VISIBLE);
		}
		// The state icon and its click listener are removed so a recycled data row cannot trigger
		// an add for a navigation entry.
		vh.ivState.setVisibility(View.GONE);
		vh.ivState.setOnClickListener(null);

		// The cover is hidden only when the entry has no cover object; otherwise its visibility
		// and image are left as they were.
		if (entry.getBookcover() == null ) {
					if(vh.ivCover.getVisibility() != View.GONE){
						vh.ivCover.setVisibility(View.GONE);
					}
					
		}
	}

	/**
	 * 输入对应的entry，根据entry不同的类型做不同的处理
	 * 
	 * @param eth
	 * @param map
	 */
	public void handleEntryType(EntryTypeHandler eth,
			Map<String, Entry> map) {
		// Priority is logout, login, dir, data, then register, and only one callback runs. For
		// example, a map holding both "dir" and "data" is handled only as a directory.
		Entry dirEntry = map.get("dir");
		Entry dataEntry = map.get("data");
		Entry loginEntry = map.get("login");
		Entry logoutEntry = map.get("logout");
		Entry registerEntry = map.get("register");

		if (logoutEntry != null)
			eth.isLogoutEntry(logoutEntry);
		else if (loginEntry != null)
			eth.isLoginEntry(loginEntry);
		else if (dirEntry != null)
			eth.isDirEntry(dirEntry);
		else if (dataEntry != null)
			eth.isDataEntry(dataEntry);
		else if (registerEntry != null)
			eth.isRegisterEntry(registerEntry);
		else {
			eth.isNullEntry();
		}

	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	/**
	 * 封面的链接地址，没有时返回空串
	 * 
	 * @param item
	 * @return
	 */
	private String getCoverUrl(Entry item) {
		String coverUrl;
		if (item.getBookcover() == null || item.getBookcover().getLinkhref() == null) {
			coverUrl = "";
			Log.e(TAG, "error! book cover url is null!");
		} else {
			coverUrl = item.getBookcover().getLinkhref();
		}
		return coverUrl;
	}

	/**
	 * 下载书需要的路径，没有时返回空串
	 * 
	 * @param item
	 * @return
	 */
	private String getBookUrl(Entry item) {

		String bookUrl;
		if (item.getLink() == null || item.getLink().getLinkhref() == null) {
			bookUrl = "";
			Log.e(TAG, "error! book url is null!");
		} else {
			bookUrl = item.getLink().getLinkhref();
		}
		return bookUrl;

	}
    public void setAddToBookShelfListener(BtnAddToBookShelfListener addToBookShelfListener){
        this.addToBookShelfListener = addToBookShelfListener;
    }
    /**
     * Receives the data entry whose download-state icon was tapped.
     */
    interface BtnAddToBookShelfListener {

        void addToBookShelf(Entry dataEntry);

    }
	/**
	 * View references found once per inflated row and kept as that row's tag.
	 */
	private class ViewHolder {
		public View layout;
		public TextView tvTitle;
		public TextView tvAbstract;
        public TextView tvAbstract2;
        public ImageView ivCover;
        public ImageView ivState;
	}
	
	/**
	 * One callback per recognised map key plus isNullEntry; handleEntryType calls exactly one of
	 * them for each map.
	 */
	public interface EntryTypeHandler {
		void isLogoutEntry(Entry logoutEntry);

		void isLoginEntry(Entry logoutEntry);

		void isDirEntry(Entry dirEntry);

		void isDataEntry(Entry dataEntry);

		void isRegisterEntry(Entry registerEntry);

		void isNullEntry();
	}
}
