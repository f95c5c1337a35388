/*
 * Binds a list of maps, each holding a BestLibsInfo under the key "bestLibsInfo", to grid cells
 * that show a praise count, the author and school, and either a cached thumbnail or text content.
 * getView reuses inflated cells through a ViewHolder kept as the view tag, resets every field with
 * init, then fills it from the item. Images are only read from the local ImageCache with the
 * "small" size token; the adapter never downloads them, so the caller must fetch images and then
 * call notifyDataSetChanged. The list passed in is held by reference, so add, addList and outside
 * changes to that list all change what is shown.
 */
package com.gartetor.fragment.bestbeautiful;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.gartetor.document.BestLibsInfo;
import com.gartetor.imagecache.ImageCache;
import com.gartetor.util.StringUtil;
import com.superlib.R;

import java.util.ArrayList;
import java.util.Map;

public class BestBeautifulLibsNewAdapter extends BaseAdapter {

    private Context context = null;
    private LayoutInflater inflate = null;
    private ArrayList<Map<String, BestLibsInfo>> infoList = null;
    private ImageCache imageCache = null;
    /**
     * Replaces "{type}" in image URLs and is the size key for cache lookups; being public static,
     * changing it affects every adapter instance.
     */
    public static String PRE_STRING = "small";
    public BestBeautifulLibsNewAdapter(Context context, ArrayList<Map<String, BestLibsInfo>> infoList) {
        super();
        this.context = context;
        inflate = LayoutInflater.from(context);
        this.infoList = infoList;
        imageCache = ImageCache.getInstance();
    }
    /**
     * The list given to the constructor must be non-null; the grid refreshes right after the
     * append.
     */
    public void add(Map<String,BestLibsInfo> information){
        infoList.add(information);
        notifyDataSetChanged();
    }
    
    public void addList(ArrayList<Map<String,BestLibsInfo>> information){
        infoList.addAll(information);
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return infoList.size();
    }

    @Override
    public Object getItem(int position) {
        return infoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Runs only when no recycled view is offered; the holder lookups are done once here
            // and then read back from the tag.
            convertView = inflate.inflate(R.layout.best_beautiful_libs_new_content_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tvPraise = (TextView) convertView.findViewById(R.id.tvPraise);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
            viewHolder.tvSchool = (TextView) convertView.findViewById(R.id.tvSchool);
            viewHolder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
            convertView.setTag(viewHolder);
          
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        
        }
        // Recycled cells still hold the previous item's text and picture; without this reset an
        // item with no cached image would show a neighbour's picture.
        init(viewHolder);
        // Each map must contain the "bestLibsInfo" key, otherwise this yields null and the next
        // line throws.
        BestLibsInfo itemInfo = infoList.get(position).get("bestLibsInfo");
        int goodSize = itemInfo.getGoodSize();
        String str = "";
        boolean isImage = true;
        // Examples: 999 gives "999", 1500 gives "1k+" and 25000 gives "2w+", because of integer
        // division; negative counts fall into this first branch.
        if(goodSize < 1000){
         str = str + goodSize;
        }else if(goodSize >= 1000 && goodSize < 10000){
            str = goodSize/1000 + "k+";
           }else{
               str = goodSize/10000 + "w+";
           }
        viewHolder.tvPraise.setText(str);

        // Text mode is used only when there is no image URL and the content is non-empty; isImage
        // false records that mode.
        if(StringUtil.isEmpty(itemInfo.getImageUrl())){
            if(!StringUtil.isEmpty(itemInfo.getContent())){
                viewHolder.tvContent.setText(itemInfo.getContent());
                viewHolder.tvContent.setVisibility(View.VISIBLE);
                isImage = false;
            }
        }else{
            String url = itemInfo.getImageUrl().replace("{type}", PRE_STRING);
            // If the bitmap is not cached yet, the default drawable and CENTER_INSIDE set by init
            // stay until a later refresh finds it.
            Bitmap bit = imageCache.getLocalImgByUrl(url, PRE_STRING);     
            if(bit != null){
                viewHolder.ivPic.setScaleType(ScaleType.CENTER_CROP);
                viewHolder.ivPic.setImageBitmap(bit);
            }
        }
            viewHolder.tvSchool.setText(itemInfo.getUserName() + "\n" + itemInfo.getSchoolName()) ;
    
        if(!StringUtil.isEmpty(itemInfo.getContent()) && isImage == false){
            viewHolder.tvContent.setText(itemInfo.getContent());
        }
        return convertView;
    }
 
  
  /**
   * Defaults for a cell before binding: an empty text, a praise count of "0" and the placeholder
   * image.
   */
  private void init(ViewHolder viewHolder){
      viewHolder.tvContent.setText("");
      viewHolder.tvPraise.setText("0");
      viewHolder.tvSchool.setText("");
      viewHolder.ivPic.setScaleType(ScaleType.CENTER_INSIDE); 
      viewHolder.ivPic.setImageResource(R.drawable.best_libs_default);
  }
  
  class ViewHolder{
      public TextView tvPraise; 
      public TextView tvContent;
      public TextView tvSchool;
      public ImageView ivPic;
  }
    
}
