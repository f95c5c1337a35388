/*
 * Binds FeedbackMessage items to a chat-style list: messages of type 1 go on the right side of a
 * ViewSwitcher with the user's avatar, and type 2 on the left. Each message is shown as text or as
 * an image, with a spinner while sending and a resend icon when stopped. getView fills a recycled
 * ViewHolder for each row. Clicks go through MsgOnClickListener, which either calls resendMsg
 * (marks the item as sending and hands it to the registered listener) or previewImage, which finds
 * a local image file and opens a full-screen PopupWindow that scales in from the row's vertical
 * position. Image messages come from a file in the image folder, or are downloaded through the
 * shared ImageLoader, saved as PNG on a worker thread and posted back through mHandler. The fields
 * pw, ivImage, pwContent and startY are shared between showPopupWindow and dismissPreview.
 */
package com.gartetor.ui.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.gartetor.document.FeedbackMessage;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.util.DisplayUtil;
import com.gartetor.util.StringUtil;
import com.gartetor.widget.MsgImageView;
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

public class FeedbackMsgAdapter extends ArrayAdapter<FeedbackMessage> {
	
	@SuppressWarnings("unused")
	private static final String TAG = FeedbackMsgAdapter.class
			.getSimpleName();

	/**
	 * Shared singleton loader, used for the avatar download, the message images and the preview
	 * image.
	 */
	private ImageLoader mImageLoader;
	private Context mContext;
	private int mItemResId;

	/**
	 * Rebuilt on every showPopupWindow call; it receives the touches on pwContent so that a single
	 * tap closes the preview.
	 */
	private GestureDetector mGestureDetector;

	// ImageView用于预览显示图片
	private ImageView ivImage;

	/**
	 * Null until setOnSendfeedbackMsgListener is called; while it is null, resendMsg does nothing
	 * and leaves the item's state unchanged.
	 */
	private OnSendFeedbackMsgListener onSendfeedbackMsgListener;

	/**
	 * Null until the first preview opens, and replaced by a new PopupWindow on each preview; getPw
	 * exposes it so callers can check whether a preview is showing.
	 */
	private PopupWindow pw;
	private View pwContent;
	/** ImageView初始位置 用于动画的属性 */
	private float startY = -1;
	/**
	 * Created in the constructor, so it posts to the thread that built the adapter; the PNG save
	 * thread uses it to update items and refresh the list there.
	 */
	private Handler mHandler;

	/** 弹出层的父布局 */
	private View mParentView;

	/**
	 * Cached avatar bitmap, decoded in the constructor when the local file exists; otherwise the
	 * first successful download in getView fills it, and later rows use it directly.
	 */
	private Bitmap mAvatarUser;
	
	public FeedbackMsgAdapter(Context context, View parentView, int resource,
			List<FeedbackMessage> feedbackMsgList) {
		super(context, resource, feedbackMsgList);
		this.mContext = context;
		this.mItemResId = resource;
		this.mImageLoader = ImageLoader.getInstance();
		this.mHandler = new Handler();
		this.mParentView = parentView;

		// Decodes the avatar only when the path is non-empty and the file exists; if not,
		// mAvatarUser stays null and getView falls back to downloading the avatar URL.
		String userAvatarPath = SaveLoginInfo.getMiniAvatarPathUTF8Encode(mContext);
		if(!StringUtil.isEmpty(userAvatarPath) && new File(userAvatarPath).exists()){
			mAvatarUser = BitmapFactory.decodeFile(userAvatarPath);
		}
	}

	/**
	 * 获得PopupWindow
	 */
	public PopupWindow getPw() {
		return this.pw;
	}

	/**
	 * Fills one row: time label, the right avatar, then the right and left bubbles. Each side is
	 * fully reset first, then only the parts matching the item's message type, media type and
	 * state are shown.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflates and looks up child views only for a new row; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext)
					.inflate(mItemResId, null);
			viewHolder = new ViewHolder();
			initViewHolder(convertView, viewHolder);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Caps image size by screen size less a fixed margin. For example, a 360dp by 640dp screen
		// allows 180dp by 480dp, converted to pixels, on both sides.
		int imgMsgViewWidth = DisplayUtil.dp2px(mContext, DisplayUtil
				.getScreenWidthInDp(mContext)
				- 180);
		int imgMsgViewHeight = DisplayUtil.dp2px(mContext, DisplayUtil
				.getScreenHeightInDp(mContext)
				- 160);
		viewHolder.mivLeftImgMsg.setImageMaxSize(imgMsgViewWidth,
				imgMsgViewHeight);
		viewHolder.mivRightImgMsg.setImageMaxSize(imgMsgViewWidth,
				imgMsgViewHeight);

		final FeedbackMessage item = getItem(position);

		// time
		viewHolder.tvMsgTime.setVisibility(View.VISIBLE);
		// The time is set back to VISIBLE first because a recycled row may have hidden it; only
		// the hint message at position 0 hides it.
		if (position == 0
				&& mContext.getString(R.string.feedback_hint).equals(
						item.getContent())) {
			viewHolder.tvMsgTime.setVisibility(View.GONE);
		}

		// Compares the four-digit year of now and of the item; a message from the current year
		// drops the year from its label.
		String yearNow = new SimpleDateFormat("yyyy", Locale.getDefault())
				.format(new Date(System.currentTimeMillis()));
		String yearItem = new SimpleDateFormat("yyyy", Locale.getDefault())
				.format(new Date(item.getTime()));
		if (yearNow.equals(yearItem)) {
			viewHolder.tvMsgTime.setText(new SimpleDateFormat("M月dd日 HH:mm",
					Locale.getDefault()).format(new Date(item.getTime())));
		} else {
			viewHolder.tvMsgTime.setText(new SimpleDateFormat("yyyy年M月dd日 HH:mm",
					Locale.getDefault()).format(new Date(item.getTime())));
		}

		// onRight
		if(mAvatarUser != null){
			viewHolder.ivRightAvator.setImageBitmap(mAvatarUser);
		}else{
			// No cached avatar, so it is downloaded from the stored URL when one is present. On
			// success the bitmap is cached, shown, and written as JPEG to the avatar path, where
			// the next constructor finds it. A failed load leaves the avatar view unchanged.
			String miniAvatarUrl = SaveLoginInfo.getMiniAvatarUrl(mContext);
			if(miniAvatarUrl!=null&&miniAvatarUrl.trim().length()>0){
				// Final copy so the anonymous callback can set the bitmap on this row's avatar
				// view.
				final ViewHolder holder = viewHolder;
				mImageLoader.loadImage(miniAvatarUrl, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}
					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
					}
					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap loadedImage) {
						if (loadedImage != null) {
							mAvatarUser = loadedImage;
							holder.ivRightAvator.setImageBitmap(loadedImage);

							String path = SaveLoginInfo.getMiniAvatarPathUTF8Encode(mContext);
							if(path!=null && !path.trim().equals("")){
								FeedbackMsgAdapter.saveJPEGToSD(loadedImage, new File(path));
							}
						}

					}
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
				});
			}
		}

		// Text and Image
		// init
		viewHolder.rlRightTxtMsg.setVisibility(View.GONE);
		// Every right-side part is hidden before the branches run because convertView may come
		// from a row with another type or state; only the matching branch shows parts again.
		viewHolder.rlRightImgMsg.setVisibility(View.GONE);
		viewHolder.pbRightTxtMsgLoading.setVisibility(View.GONE);
		viewHolder.ivRightTxtMsgResend.setVisibility(View.GONE);
		viewHolder.mivRightImgMsg.setProgressBarVisibility(View.GONE);
		viewHolder.pbRightLoadingImgMsg.setVisibility(View.GONE);
		viewHolder.ivRightImgMsgResend.setVisibility(View.GONE);
		// onRight: message type 1
		if (item.getMessageType() == 1) {
			// Child 1 of the switcher holds the right-side layout; message type 2 selects child 0.
			viewHolder.vsMsgContent.setDisplayedChild(1);
			// text
			if (item.getMediaType() == 1) {
				viewHolder.rlRightTxtMsg.setVisibility(View.VISIBLE);
				viewHolder.tvRightTxtMsg.setText(item.getContent());
				// Tapping the text itself also goes to MsgOnClickListener, where it resends only
				// when the state is 2.
				viewHolder.tvRightTxtMsg.setOnClickListener(new MsgOnClickListener(item, convertView));
				// state 1: sending, state 2: stopped
				if (item.getState() == 1) {
					viewHolder.pbRightTxtMsgLoading.setVisibility(View.VISIBLE);
				}
				if (item.getState() == 2) {
					viewHolder.ivRightTxtMsgResend.setVisibility(View.VISIBLE);
				}
				// The listener is attached whatever the state; onClick checks for state 2 before
				// resending.
				viewHolder.ivRightTxtMsgResend.setOnClickListener(new MsgOnClickListener(item, convertView));
			}
			// image
			if (item.getMediaType() == 0) {
				viewHolder.rlRightImgMsg.setVisibility(View.VISIBLE);
				loadImageMsg(item, viewHolder.mivRightImgMsg.getImageView());
				// A tap on the image either resends or opens the preview, as decided in onClick.
				viewHolder.mivRightImgMsg.setOnClickListener(new MsgOnClickListener(item, convertView));
				if (item.getState() == 1) {
					viewHolder.pbRightLoadingImgMsg.setVisibility(View.VISIBLE);
				}
				if (item.getState() == 2) {
					viewHolder.ivRightImgMsgResend.setVisibility(View.VISIBLE);
				}
				viewHolder.ivRightImgMsgResend.setOnClickListener(new MsgOnClickListener(item, convertView));
			}
		}

		// Text and Image
		// init
		viewHolder.rlLeftTxtMsg.setVisibility(View.GONE);
		// Same reset for the left side, for the same reuse reason.
		viewHolder.rlLeftImgMsg.setVisibility(View.GONE);
		viewHolder.pbLeftTxtMsgLoading.setVisibility(View.GONE);
		viewHolder.ivLeftTxtMsgResend.setVisibility(View.GONE);
		viewHolder.mivLeftImgMsg.setProgressBarVisibility(View.GONE);
		viewHolder.pbLeftLoadingImgMsg.setVisibility(View.GONE);
		viewHolder.ivLeftImgMsgResend.setVisibility(View.GONE);
		// onLeft: message type 2
		if (item.getMessageType() == 2) {
			viewHolder.vsMsgContent.setDisplayedChild(0);
			// text
			if (item.getMediaType() == 1) {
				// No click listeners are set on the left text or the left resend icons, so on this
				// side only the image reacts to taps.
				viewHolder.tvLeftTxtMsg.setText(item.getContent());
				viewHolder.rlLeftTxtMsg.setVisibility(View.VISIBLE);
				if (item.getState() == 1) {
					viewHolder.pbLeftTxtMsgLoading.setVisibility(View.VISIBLE);
				}
				if (item.getState() == 2) {
					viewHolder.ivLeftTxtMsgResend.setVisibility(View.VISIBLE);
				}
			}
			// image
			if (item.getMediaType() == 0) {
				viewHolder.rlLeftImgMsg.setVisibility(View.VISIBLE);
				loadImageMsg(item, viewHolder.mivLeftImgMsg.getImageView());
				// Left images open the preview through the same listener used on the right.
				viewHolder.mivLeftImgMsg.setOnClickListener(new MsgOnClickListener(item, convertView));
				if (item.getState() == 1) {
					viewHolder.pbLeftLoadingImgMsg
							.setVisibility(View.VISIBLE);
				}
				if (item.getState() == 2) {
					viewHolder.ivLeftImgMsgResend.setVisibility(View.VISIBLE);
				}
			}
		}
		return convertView;
	}
	
	/**
	 * Runs once per inflated row, storing each child view in the given holder and hiding the four
	 * bubble containers; it returns the same holder it was given.
	 */
	private ViewHolder initViewHolder(final View convertView,
			final ViewHolder viewHolder) {
		viewHolder.tvMsgTime = (TextView) convertView
				.findViewById(R.id.tvMsgTime);
		viewHolder.vsMsgContent = (ViewSwitcher) convertView
				.findViewById(R.id.vsMsgContent);
		viewHolder.ivLeftAvator = (ImageView) convertView
				.findViewById(R.id.ivLeftAvator);
		viewHolder.rlLeftTxtMsg = (RelativeLayout) convertView
				.findViewById(R.id.rlLeftTxtMsg);
		viewHolder.rlLeftTxtMsg.setVisibility(View.GONE);
		viewHolder.tvLeftTxtMsg = (TextView) convertView
				.findViewById(R.id.tvLeftTxtMsg);
		viewHolder.pbLeftTxtMsgLoading = (ProgressBar) convertView
				.findViewById(R.id.pbLeftTxtMsgLoading);
		viewHolder.ivLeftTxtMsgResend = (ImageView) convertView
				.findViewById(R.id.ivLeftTxtMsgResend);
		viewHolder.rlLeftImgMsg = (RelativeLayout) convertView
				.findViewById(R.id.rlLeftImgMsg);
		viewHolder.rlLeftImgMsg.setVisibility(View.GONE);
		viewHolder.mivLeftImgMsg = (MsgImageView) convertView
				.findViewById(R.id.mivLeftImgMsg);
		viewHolder.pbLeftLoadingImgMsg = (ProgressBar) convertView
				.findViewById(R.id.pbLeftLoadingImgMsg);
		viewHolder.ivLeftImgMsgResend = (ImageView) convertView
				.findViewById(R.id.ivLeftImgMsgResend);
		viewHolder.ivRightAvator = (ImageView) convertView
				.findViewById(R.id.ivRightAvator);
		viewHolder.rlRightTxtMsg = (RelativeLayout) convertView
				.findViewById(R.id.rlRightTxtMsg);
		viewHolder.rlRightTxtMsg.setVisibility(View.GONE);
		viewHolder.tvRightTxtMsg = (TextView) convertView
				.findViewById(R.id.tvRightTxtMsg);
		viewHolder.pbRightTxtMsgLoading = (ProgressBar) convertView
				.findViewById(R.id.pbRightTxtMsgLoading);
		viewHolder.ivRightTxtMsgResend = (ImageView) convertView
				.findViewById(R.id.ivRightTxtMsgResend);
		viewHolder.rlRightImgMsg = (RelativeLayout) convertView
				.findViewById(R.id.rlRightImgMsg);
		viewHolder.rlRightImgMsg.setVisibility(View.GONE);
		viewHolder.mivRightImgMsg = (MsgImageView) convertView
				.findViewById(R.id.mivRightImgMsg);
		viewHolder.pbRightLoadingImgMsg = (ProgressBar) convertView
				.findViewById(R.id.pbRightLoadingImgMsg);
		viewHolder.ivRightImgMsgResend = (ImageView) convertView
				.findViewById(R.id.ivRightImgMsgResend);
		return viewHolder;
	}

	/**
	 * Groups the views of one row by side: time and switcher first, then avatar, text bubble and
	 * image bubble for the left and then the right.
	 */
	static class ViewHolder {
		TextView tvMsgTime;

		ViewSwitcher vsMsgContent;

		ImageView ivLeftAvator;
		
		RelativeLayout rlLeftTxtMsg;
		TextView tvLeftTxtMsg;
		ProgressBar pbLeftTxtMsgLoading;
		ImageView ivLeftTxtMsgResend;

		RelativeLayout rlLeftImgMsg;
		MsgImageView mivLeftImgMsg;
		ProgressBar pbLeftLoadingImgMsg;
		ImageView ivLeftImgMsgResend;

		ImageView ivRightAvator;

		RelativeLayout rlRightTxtMsg;
		TextView tvRightTxtMsg;
		ProgressBar pbRightTxtMsgLoading;
		ImageView ivRightTxtMsgResend;

		RelativeLayout rlRightImgMsg;
		MsgImageView mivRightImgMsg;
		ProgressBar pbRightLoadingImgMsg;
		ImageView ivRightImgMsgResend;
	}

	/**
	 * Implemented by the screen that sends messages; resend receives an item already marked as
	 * state 1, and the list is already refreshed.
	 */
	public interface OnSendFeedbackMsgListener {
		/**
		 * 重新发送消息
		 * 
		 * @param item
		 */
		public void resend(FeedbackMessage item);
	}

	/**
	 * Bound to one item and its row view; getView creates new instances on each bind so a recycled
	 * row never keeps an older item.
	 */
	private class MsgOnClickListener implements View.OnClickListener {
		
		private FeedbackMessage mItem;
		private View mItemView;

		public MsgOnClickListener(FeedbackMessage item, View itemView) {
			this.mItem = item;
			this.mItemView = itemView;
		}

		@Override
		public void onClick(View v) {
			int vId = v.getId();
			switch (vId) {
			// An image resends only when the item's state is 2 and its message type is 0; every
			// other image tap opens the preview.
			case R.id.mivRightImgMsg:
			case R.id.mivLeftImgMsg:
				if (mItem.getState() == 2
						&& mItem.getMessageType() == 0) {
					resendMsg(mItem);
				} else {
					previewImage(mItem, mItemView);
				}
				break;
			// Text and resend taps act only for state 2; taps in any other state are ignored.
			case R.id.ivRightTxtMsgResend:
			case R.id.tvRightTxtMsg:
			case R.id.ivRightImgMsgResend:
				if (mItem.getState() == 2) {
					resendMsg(mItem);
				}
				break;
			}
		}
		
	}

	/**
	 * 重新发送消息
	 * 
	 * @param item
	 */
	private void resendMsg(FeedbackMessage item) {
		// The state is set to 1 and the list refreshed before the callback, so the row swaps its
		// resend icon for a spinner straight away.
		if (onSendfeedbackMsgListener != null) {
			item.setState(1);
			notifyDataSetChanged();
			onSendfeedbackMsgListener.resend(item);
		}
	}

	/**
	 * 发送反馈消息监听器
	 * 
	 * @param onSendfeedbackMsgListener
	 */
	public void setOnSendfeedbackMsgListener(
			OnSendFeedbackMsgListener onSendfeedbackMsgListener) {
		this.onSendfeedbackMsgListener = onSendfeedbackMsgListener;
	}

	/**
	 * 图片预览
	 * 
	 * @param item
	 * @param itemView
	 */
	private void previewImage(FeedbackMessage item, View itemView) {
		// Ignores taps while a preview is already showing, so popups do not stack.
		if (pw != null && pw.isShowing()) {
			return;
		}

		// Finds a local file when no path is stored: image name first, else a name made from the
		// URL hash. For example, a hashCode of -12345 gives "12345.png" in the image folder. The
		// path is stored only if that file exists.
		if (item.getImagePath() == null) {
			if ((item.getImageUrl() != null || item.getImageName() != null)) {
				File f = null;
				if (item.getImageName() != null
						&& !item.getImageName().trim().equals("")) {
					f = new File(getAppHome(), item.getImageName());

				} else if (item.getImageUrl() != null
						&& !item.getImageUrl().trim().equals("")) {
					f = new File(getAppHome(), new StringBuilder(String
							.valueOf(Math.abs(item.getImageUrl().hashCode())))
							.append(".png").toString());
				}
				if (f != null && f.exists()) {
					item.setImagePath(f.toString());
				}
			}
		}
		// Without a local file nothing opens; the preview never downloads on its own.
		if (item.getImagePath() != null) {
			// 显示预览界面
			showPopupWindow(item, itemView);
		}
	}

	/**
	 * 弹出层
	 * 
	 * @param item
	 * @param itemView
	 */
	private void showPopupWindow(FeedbackMessage item, View itemView) {
		// Each call inflates a fresh layout and a fresh PopupWindow, replacing ivImage, pwContent
		// and pw.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.pw_preview_image, null);
		ivImage = (ImageView) view.findViewById(R.id.ivImage);
		pwContent = view.findViewById(R.id.parent);
		// The popup fills the screen and takes no focus; its transparent background lets the
		// layout's own background show.
		pw = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, false);
		pw.setBackgroundDrawable(new ColorDrawable(mContext.getResources()
				.getColor(R.color.transparent)));
		pw.setOutsideTouchable(false);
		pw.setAnimationStyle(R.style.popup_window_img_msg_preview);

		int[] ivImageLocation = new int[2];
		itemView.getLocationOnScreen(ivImageLocation);
		int screenHeight = DisplayUtil.getScreenHeightInPx(mContext);
		// Pivot as a fraction of screen height. For example, a row at y=800 that is 200 pixels
		// tall has its center at 900; on a 1920-pixel screen startY is 0.46875. The scale
		// animations use it with an X pivot of 0.5.
		startY = (float) (ivImageLocation[1] + itemView.getHeight() / 2)
				/ screenHeight;

		// onDown returns true so the detector keeps getting the rest of the gesture; a single tap
		// closes the preview, while scroll and fling are consumed without effect.
		mGestureDetector = new GestureDetector(pwContent.getContext(),
				new GestureDetector.OnGestureListener() {
					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						dismissPreview();
						return false;
					}

					@Override
					public void onShowPress(MotionEvent e) {
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						return true;
					}

					@Override
					public void onLongPress(MotionEvent e) {
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						return true;
					}

					@Override
					public boolean onDown(MotionEvent e) {
						return true;
					}
				});
		mGestureDetector
				.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						return false;
					}

					@Override
					public boolean onDoubleTapEvent(MotionEvent e) {
						return false;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						return false;
					}
				});

		// Every touch on the preview content is routed to the detector, and its result decides
		// whether the touch is consumed.
		pwContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		});

		// Shown centred over the parent view's window before the image loads, so the popup is
		// visible even if loading fails.
		pw.showAtLocation(mParentView, Gravity.CENTER, 0, 0);

		// Loads the file through a file URI. When loading finishes, the image scales from 0 to 1
		// around (0.5, startY) over 300 ms; fill before and after hold its start and end states.
		mImageLoader.displayImage(Uri.fromFile(new File(item.getImagePath()))
				.toString(), ivImage, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String arg0, View arg1) {
			}

			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

			}

			@Override
			public void onLoadingComplete(String arg0, View imageView,
					Bitmap loadedImage) {
				Animation animation = new ScaleAnimation(0, 1, 0, 1,
						Animation.RELATIVE_TO_PARENT, 0.5f,
						Animation.RELATIVE_TO_PARENT, startY);
				animation.setFillBefore(true);
				animation.setFillAfter(true);
				animation.setDuration(300);
				imageView.startAnimation(animation);
			}

			@Override
			public void onLoadingCancelled(String arg0, View arg1) {

			}
		});

	}

	/**
	 * 关闭预览效果
	 */
	public void dismissPreview() {
		// Reverses the preview: the image shrinks to the same pivot it grew from while the content
		// fades out. The popup is dismissed only when the fade ends, so both animations stay
		// visible.
		Animation parentFadeOut = AnimationUtils.loadAnimation(mContext,
				android.R.anim.fade_out);
		// 判断PopupWindow是否显示 如果没有显示直接返回
		if (pw == null || !pw.isShowing()) {
			return;
		}

		// 设置缩小动画效果
		Animation animation = new ScaleAnimation(1, 0, 1, 0,
				Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT,
				startY);
		animation.setDuration(300);
		animation.setFillBefore(true);
		animation.setFillAfter(true);

		// 执行动画效果
		ivImage.startAnimation(animation);
		pwContent.startAnimation(parentFadeOut);

		parentFadeOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Runs when the fade animation finishes, which is when the popup actually closes.
				pw.dismiss();
			}
		});
	}

	/**
	 * 判断图片消息并加载显示图片消息图片
	 * 
	 * @param item
	 * @param iv
	 */
	private void loadImageMsg(final FeedbackMessage item, ImageView iv) {
		// Works out the image path in order: stored path, then image name in the image folder,
		// then the URL-hash name. An existing file is displayed at once and its path stored;
		// otherwise the image is downloaded by URL.
		String imagePath = item.getImagePath();
		if (imagePath == null) {
			String appHome = getAppHome();
			if (appHome != null) {
				if (item.getImageName()!=null&&!item.getImageName().trim().equals("")) {
					imagePath = new File(appHome, item.getImageName())
							.toString();
				} else if(item.getImageUrl()!=null&&!item.getImageUrl().trim().equals("")){
					imagePath = new File(appHome,
							new StringBuilder(String.valueOf(Math.abs(item
									.getImageUrl().hashCode()))).append(".png")
									.toString()).toString();				
				}
			}
		}
		// With no name, no URL and no stored path, imagePath stays null and nothing is loaded.
		if (imagePath != null) {
			File imageFile = new File(imagePath);
			if(imageFile.exists()){
				item.setImagePath(imagePath);
				mImageLoader.displayImage(Uri.fromFile(
						new File(item.getImagePath())).toString(), iv);
			} else {
				// Downloads by URL. On success the file name follows the same rule as above,
				// hashing the URL passed to the callback, so a later bind finds the saved file.
				mImageLoader.loadImage(item.getImageUrl(),
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String arg0, View arg1) {
							}

							@Override
							public void onLoadingFailed(String arg0, View arg1,
									FailReason arg2) {
							}

							@Override
							public void onLoadingComplete(
									final String imageUrl, View iv,
									final Bitmap bitmap) {
								if (bitmap != null) {
									String appHome = getAppHome();
									if (appHome != null) {
										final File file;
										if(item.getImageName()!=null && !item.getImageName().trim().equals("")){
											file = new File(appHome,
													 item.getImageName());
										} else{
											file = new File(appHome,
													 new StringBuilder(
														String.valueOf(Math
																.abs(imageUrl
																		.hashCode())))
														.append(".png")
														.toString());
										}
										// PNG compression and disk writing run on a new thread.
										// Only after a successful save is the path set and the
										// list refreshed, through mHandler; the re-bind then takes
										// the existing-file branch.
										new Thread(new Runnable() {
											@Override
											public void run() {
												if (!FeedbackMsgAdapter.savePNGToSD(
														bitmap, file)) {
													return;
												}
												mHandler.post(new Runnable() {
													@Override
													public void run() {
														item.setImagePath(file
																.toString());
														notifyDataSetChanged();
													}

												});
											}
										}).start();
									}
								}
							}

							@Override
							public void onLoadingCancelled(String arg0,
									View arg1) {
							}
						});
			}
		}

	}

	/**
	 * 保存png格式的图片
	 * 
	 * @param bitmap
	 * @param f
	 */
	public static boolean savePNGToSD(Bitmap bitmap, File f) {

		// Returns true only when both arguments are non-null and writing finished; any exception
		// is printed and false is returned. The PNG format ignores the quality value of 80.
		boolean isSaveSuccess = false;
		if (bitmap != null && f != null) {
			try {
				FileOutputStream os = new FileOutputStream(f);
				bitmap.compress(Bitmap.CompressFormat.PNG, 80, os);

				os.flush();
				os.close();
				isSaveSuccess = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return isSaveSuccess;
	}
	
	/**
	 * 用户头像以jpeg格式保存
	 * 
	 * @param bitmap
	 * @param f
	 */
	public static boolean saveJPEGToSD(Bitmap bitmap, File f){
		// Same as savePNGToSD but writes JPEG at quality 80; it is used for the avatar.
		boolean isSaveSuccess = false;
		if (bitmap != null && f != null) {
			try {
				FileOutputStream os = new FileOutputStream(f);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);

				os.flush();
				os.close();
				isSaveSuccess = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isSaveSuccess;
	}
	
	/**
	 * 获得程序目录
	 */
	private String getAppHome() {
		// Returns an empty string when external storage is not mounted. Otherwise it creates the
		// image folder if it is missing and returns the folder's path.
		String appHomePath = "";
		// If no sdcard, ignore
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			return appHomePath;
		}
		File appHome = new File(PathUtil.getImgFolderPath());
		if (!appHome.exists()) {
			appHome.mkdirs();
		}
		appHomePath = appHome.toString();
		return appHomePath;
	}
}
