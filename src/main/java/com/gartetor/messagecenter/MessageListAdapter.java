/*
 * Binds MessageProfile items to list rows. Each row shows a title, a sender, a send time, an
 * optional logo and a selection checkbox, and rows are recycled through a ViewHolder kept in the
 * view tag. A logo is read from a PNG cache on external storage when that file exists. Otherwise
 * it is downloaded through the shared ImageLoader and then written to that cache for later binds.
 * In edit mode the checkboxes are shown, and toggling one writes the choice back onto the item
 * before notifying an optional listener.
 */
package com.gartetor.messagecenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetor.imagecache.util.PathUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.superlib.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MessageListAdapter extends ArrayAdapter<MessageProfile> {
	
	private LayoutInflater mInflater;
	
	private Context mContext;
	
	private static final int itemResId=R.layout.item_message;
	
	private ImageLoader mImageLoader;
	
	/**
	 * Read on every getView call, so a change through setEditMode only reaches rows bound after
	 * it.
	 */
	private boolean editMode=false;
	
	/**
	 * Optional. It is called with no arguments after any checkbox toggle, so the receiver has to
	 * read the selection back from the items.
	 */
	private OnMessageCheckedChangeListener onMessageCheckedChangeListener;
	
	public MessageListAdapter(Context context,List<MessageProfile>messageList){
		super(context,itemResId ,messageList);
		
		this.mContext=context;
		mInflater=LayoutInflater.from(context);
		mImageLoader=ImageLoader.getInstance();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null){
			convertView=mInflater.inflate(itemResId, null);
			viewHolder=new ViewHolder();
			viewHolder.cbSelector=(CheckBox)convertView.findViewById(R.id.cbSelector);
			viewHolder.tvTitle=(TextView)convertView.findViewById(R.id.tvTitle);
			viewHolder.tvAuthor=(TextView)convertView.findViewById(R.id.tvAuthor);
			viewHolder.tvPublishTime=(TextView)convertView.findViewById(R.id.tvPublishTime);
			viewHolder.ivImg=(ImageView)convertView.findViewById(R.id.ivImg);
			// Storing the holder as the tag lets recycled rows skip the findViewById lookups.
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		
		final MessageProfile item=getItem(position);
		
		// A recycled view keeps whatever the previous item set, so visibility, colors and the
		// image are reset on every bind before this item's values are applied.
		viewHolder.cbSelector.setVisibility(View.GONE);
		
		if(editMode){//edit mode
			viewHolder.cbSelector.setVisibility(View.VISIBLE);
		}
		
		viewHolder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.normal_black));
		
		// Only an unread value of exactly 0 counts as read and gets gray text; any other value,
		// including a negative one, is drawn black.
		if(item.getUnread()==0){//has read
			viewHolder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.normal_gray));
			viewHolder.tvAuthor.setTextColor(mContext.getResources().getColor(R.color.normal_gray));
			viewHolder.tvPublishTime.setTextColor(mContext.getResources().getColor(R.color.normal_gray));
		}else{
			viewHolder.tvTitle.setTextColor(mContext.getResources().getColor(android.R.color.black));
			viewHolder.tvAuthor.setTextColor(mContext.getResources().getColor(android.R.color.black));
			viewHolder.tvPublishTime.setTextColor(mContext.getResources().getColor(android.R.color.black));
		}
		
		viewHolder.tvTitle.setText("["+item.getTypename()+"]  "+item.getTitle());
		viewHolder.tvAuthor.setText(item.getSendername());
		// sendtime is taken as epoch milliseconds, because that is what Date(long) expects.
		viewHolder.tvPublishTime.setText(new SimpleDateFormat("yyyy/MM/dd HH/mm",Locale.getDefault()).format(new Date(item.getSendtime())));
		
		viewHolder.ivImg.setVisibility(View.GONE);
		viewHolder.ivImg.setImageResource(android.R.color.transparent);
		// The tag records which URL this row wants. The download callback compares against it, so
		// a row rebound while a download was running does not show another item's logo.
		viewHolder.ivImg.setTag(item.getLogoimg());
		
		if(item.getLogoimg()!=null&&!item.getLogoimg().trim().equals("")){
			setLogimg(viewHolder.ivImg, item.getLogoimg());
		}
		
		// The old listener is detached before setChecked so that restoring this item's state does
		// not fire the previous item's callback and change the wrong profile.
		viewHolder.cbSelector.setOnCheckedChangeListener(null);
		viewHolder.cbSelector.setChecked(item.isSelected());
		
		viewHolder.cbSelector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Selection lives on the MessageProfile rather than the view, so it survives
				// recycling.
				item.setSelected(isChecked);
				if(onMessageCheckedChangeListener!=null){
					onMessageCheckedChangeListener.onCheckedChanged();
				}
			}
		});
		
		return convertView;
	}
	
	/**
	 * The cache file is named after the absolute hash of the URL plus ".png", so the same URL
	 * always maps to the same file. The view stays GONE until a bitmap is actually shown.
	 */
	private void setLogimg(final ImageView ivImg,final String logoimg){
		// 判断SD卡是否存在，并且是否具有读写权限
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			File imageHomePath=new File(PathUtil.getImgFolderPath());
			if(!imageHomePath.exists()){
				imageHomePath.mkdirs();
			}
			File logoimgFile=new File(imageHomePath,Math.abs(logoimg.hashCode())+".png");
			if(logoimgFile.exists()){//已存在，直接加载
				ivImg.setVisibility(View.VISIBLE);
				mImageLoader.displayImage(Uri.fromFile(logoimgFile).toString(), ivImg);
				return;
			}
		}
		// This is reached when storage is not mounted or no cached file exists. loadImage is not
		// bound to the view, so the callback has to set the bitmap itself.
		mImageLoader.loadImage(logoimg, new ImageLoadingListener(){
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}
			@Override
			public void onLoadingComplete(String path, View view, Bitmap bitmap) {
				if(bitmap!=null){
					// The bitmap is only applied if the row's tag still holds this URL. It is
					// saved to the cache either way.
					if(ivImg!=null&&logoimg.equals(ivImg.getTag())){
						ivImg.setVisibility(View.VISIBLE);
						ivImg.setImageBitmap(bitmap);
					}
					
					// 判断SD卡是否存在，并且是否具有读写权限
					if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
						File imageHomePath=new File(PathUtil.getImgFolderPath());
						if(!imageHomePath.exists()){
							imageHomePath.mkdirs();
						}
						File logoimgFile=new File(imageHomePath,Math.abs(logoimg.hashCode())+".png");
						// Saving after a successful download lets the next bind of the same URL
						// take the cached-file path.
						savePNGToSD(bitmap,logoimgFile);//保存图片到SD卡
					}
				}
			}
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}
	
	/**
	 * 保存网络加载下来的图片
	 * @param bitmap 待保存的图片
	 * @param saveFile 保存到的文件
	 * @return 是否保存成功
	 */
	public boolean savePNGToSD(Bitmap bitmap, File saveFile) {
		// Returns true only when the write and the gallery broadcast both finish without an
		// exception. A null bitmap or a null file returns false and writes nothing.
		boolean saveSuccess=false;
		if(bitmap!=null&&saveFile!=null){
			try {
				FileOutputStream fos = new FileOutputStream(saveFile);
				// PNG is lossless, so the quality argument has no effect on the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);	
				fos.flush();
				fos.close();
				refreshGallery(saveFile);
				saveSuccess=true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return saveSuccess;
	}
	
	private void refreshGallery(File file) {
		if (file != null) {
			Uri localUri = Uri.fromFile(file);
			// Asks the media scanner to index the new file so it becomes visible to gallery apps.
			Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri);
			mContext.sendBroadcast(localIntent);
		}
	}
	
	public boolean isEditMode() {
		return editMode;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	/**
	 * Holds the child views of one row and is kept in that row's tag.
	 */
	static class ViewHolder{
		CheckBox cbSelector;
		TextView tvTitle;
		ImageView ivImg;
		TextView tvAuthor;
		TextView tvPublishTime;
	}
	
	public void setOnMessageCheckedChangeListener(OnMessageCheckedChangeListener onMessageCheckedChangeListener) {
		this.onMessageCheckedChangeListener = onMessageCheckedChangeListener;
	}

	public interface OnMessageCheckedChangeListener{
		void onCheckedChanged();
	}

}
