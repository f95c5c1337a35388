/*
 * Backs a list of recommended open-course videos in which each row shows a cover, text details and
 * a collapsible footer that holds a two-page flipper for the course summary and the instructor
 * info. Three parallel lists are indexed by row position: the items, the footer open flags and the
 * flipper page to restore. add and clear post their changes to the list view so all three always
 * change together. Tapping the footer toggle flips the row's flag, collapses any other open
 * footer, then animates and scrolls. While a footer is open, gestures inside its flipper lock or
 * unlock list scrolling.
 */
package com.gartetor.fragment.opencourse;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.player.SsvideoPlayerActivity;
import com.gartetor.WebInterfaces;
import com.gartetor.document.OpenCourseRecommendInfo;
import com.gartetor.imagecache.ImageManager;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.util.DisplayUtil;
import com.gartetor.util.L;
import com.gartetor.util.ViewExpandAnimation;
import com.gartetor.widget.ForbidenScrollListView;
import com.gartetor.widget.GestureViewFlipper;
import com.gartetor.widget.ScrollableTextView;
import com.gartetor.widget.SelectBar4OpenCourse;
import com.superlib.R;

import java.util.ArrayList;
import java.util.List;

public class OpenCourseListAdapter extends BaseAdapter implements
        AdapterView.OnItemClickListener, View.OnClickListener, View.OnTouchListener {

    private static final String TAG = OpenCourseListAdapter.class
            .getSimpleName();

    /**
     * Used for inflating nothing but screen-width lookup and starting the player activity.
     */
    private Context context;
    private List<OpenCourseRecommendInfo> listInfos = new ArrayList<OpenCourseRecommendInfo>();
    /**
     * The constructor casts the given ListView to this subclass, so callers must pass a
     * ForbidenScrollListView; its scroll lock is what gestureHandler toggles.
     */
    private ForbidenScrollListView listView;
    private LayoutInflater inflater;
    /** Store every item's footer's is open state **/
    private List<Boolean> isFooterOpenedList = new ArrayList<Boolean>();

    /**
     * Flipper page restored when a row's footer opens; entries start at COURSER_ITEM, one per
     * added item, kept parallel to listInfos.
     */
    private List<Integer> intVfCurrentItem = new ArrayList<Integer>();

    /**
     * Page indexes inside the flipper: addCourseView runs before addTeacherInfoView, so the course
     * page is child 0 and the teacher page is child 1.
     */
    private static final int COURSER_ITEM = 0;
    private static final int TEACHER_ITEM = 1;

    public OpenCourseListAdapter(Context context, ListView listView) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listView = (ForbidenScrollListView) listView;
        // The adapter registers itself, so row taps go to onItemClick.
        this.listView.setOnItemClickListener(this);
    }

    public void add(final OpenCourseRecommendInfo erYaInfo) {
        // Posting runs the append on the list view's thread, and all three position-indexed lists
        // grow together before the list is told to refresh.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listInfos.add(erYaInfo);
                isFooterOpenedList.add(false);
                intVfCurrentItem.add(COURSER_ITEM);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        return listInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return listInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The video id serves as the stable row id.
        return listInfos.get(position).getVideoid();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_opencourse_video,
                    parent, false);
            viewHolder.ivCover = (ImageView) convertView
                    .findViewById(R.id.ivCover);
            viewHolder.rlCover = (RelativeLayout) convertView
                    .findViewById(R.id.rlCover);
            viewHolder.ivCoverTop = (ImageView) convertView
                    .findViewById(R.id.ivCoverTop);
            viewHolder.ivShowFooter = (ImageView) convertView
                    .findViewById(R.id.ivShowFooter);
            // 视频、专题节目信息
            viewHolder.tvTitle = (TextView) convertView
                    .findViewById(R.id.tvTitle);
            viewHolder.tvPeriod = (TextView) convertView
                    .findViewById(R.id.tvPeriod);
            viewHolder.tvLecturer = (TextView) convertView
                    .findViewById(R.id.tvLecturer);
            viewHolder.tvCollege = (TextView) convertView
                    .findViewById(R.id.tvCollege);
            // 课程介绍及教师信息
            viewHolder.footer = (LinearLayout) convertView
                    .findViewById(R.id.itemFooter);

            viewHolder.selectBar = (SelectBar4OpenCourse) convertView
                    .findViewById(R.id.selectBar);

            viewHolder.vfDetailInfos = (GestureViewFlipper) convertView
                    .findViewById(R.id.vfDetailInfos);

            // Both the cover and the toggle icon carry the holder as their tag, so click handlers
            // can recover the row position from the view alone.
            viewHolder.ivCover.setTag(viewHolder);

            // The two flipper pages are built once per inflated row and then reused; only their
            // text is rebound later.
            addCourseView(viewHolder);
            addTeacherInfoView(viewHolder);

            convertView.setTag(viewHolder);

            // 设置当前状态
            viewHolder.ivShowFooter.setTag(viewHolder);
            viewHolder.ivCover.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Refreshed on every bind because a recycled row may now show a different item; all click
        // and gesture handlers read the position from here.
        viewHolder.position = position;

        viewHolder.ivCover.setOnClickListener(playVideoOnClickListener);

        OpenCourseRecommendInfo videoInfo = listInfos.get(position);

        Bitmap image = null;
        if (videoInfo.getVideocover() != null) {
            // Returns a cached bitmap or null; on null the listener's onPostExecute calls
            // notifyChanged, so the row is rebound and picks the image up on a later pass.
            image = ImageManager.getInstance().getLocalByUrl(
                    videoInfo.getVideocover(), new MyTaskListener());
        }
        // The one-pixel border background is drawn only when a cover bitmap is present.
        if (image == null) {
            viewHolder.rlCover.setBackgroundResource(0);
        } else {
            viewHolder.rlCover
                    .setBackgroundResource(R.drawable.storke_one_pix);
        }
        viewHolder.ivCover.setImageBitmap(image);
        viewHolder.tvPeriod.setText("课时：" + videoInfo.getPeriod());
        viewHolder.tvLecturer.setText("讲师：" + videoInfo.getLecturer());
        viewHolder.ivShowFooter.setOnClickListener(this);
        viewHolder.tvCollege.setText("学校：" + videoInfo.getCollege());

        viewHolder.tvTitle.setText(videoInfo.getVideoname());
        viewHolder.tvCourseInfo.setText(videoInfo.getSummary());
        viewHolder.tvTeacherInfo.setText(videoInfo.getInstructors());

        // A closed footer is measured at the exact screen width with an unspecified height, and
        // its bottom margin is set to minus that height. For example, a 240 px footer gets a
        // margin of -240, so it takes no space and the expand animation has a starting point.
        if (!isFooterOpenedList.get(position)) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.footer
                    .getLayoutParams();
            int screenWidth = DisplayUtil.getScreenWidthInPx(context);
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(screenWidth,
                    View.MeasureSpec.EXACTLY);
            viewHolder.footer.measure(widthMeasureSpec, 0);
            layoutParams.bottomMargin = -viewHolder.footer
                    .getMeasuredHeight();
            viewHolder.footer.setVisibility(View.GONE);
        } else {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.footer
                    .getLayoutParams();
            layoutParams.bottomMargin = 0;
            viewHolder.footer.setVisibility(View.VISIBLE);
        }
        // Syncs the toggle icon and flipper listeners with the flag that was just applied.
        resetFooterViewState(viewHolder);
        return convertView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Shows the pressed overlay on the cover while a touch is down and hides it on release or
        // cancel; returning false lets the click still fire.
        int action = event.getAction();
        ViewHolder viewHolder = (ViewHolder) v.getTag();
        if (action == MotionEvent.ACTION_DOWN) {
            viewHolder.ivCoverTop.setVisibility(View.VISIBLE);
        } else if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL) {
            viewHolder.ivCoverTop.setVisibility(View.GONE);
        }
        return false;
    }

    class ViewHolder {
        public int position;
        public ImageView ivCover;
        public ImageView ivCoverTop;
        public RelativeLayout rlCover;
        public TextView tvTitle;
        public ScrollableTextView tvCourseInfo;
        public ScrollableTextView tvTeacherInfo;
        public TextView tvPeriod;
        public TextView tvLecturer;
        public TextView tvCollege;
        public LinearLayout footer;
        public ImageView ivShowFooter;
        public SelectBar4OpenCourse selectBar;
        public GestureViewFlipper vfDetailInfos;
    };

    /**
     * Shared by every row; the row is found through the clicked cover's holder tag.
     */
    private OnClickListener playVideoOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            gotoVideoPlayActivity(v);
        }
    };

    /**
     * Attached to the flipper and both scrollable text pages; message 1 locks list scrolling, and
     * messages 2 and 3 unlock it.
     */
    private GestureViewFlipper.GestureHandler gestureHandler = new GestureViewFlipper.GestureHandler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    listView.setForbidenScroll(true);
                    break;
                case 2:
                    listView.setForbidenScroll(false);
                    break;
                case 3:
                    listView.setForbidenScroll(false);
                    break;
            }
        }
    };

    /**
     * Wires or detaches each per-row listener by the current flag. When the footer is closed, the
     * gesture handler and page listeners are set to null, so a collapsed footer cannot lock list
     * scrolling or switch pages.
     */
    private void resetFooterViewState(final ViewHolder viewHolder) {
        boolean isOpened = this.isFooterOpenedList
                .get(viewHolder.position);
        viewHolder.ivShowFooter
                .setImageResource(isOpened ? R.drawable.indicator_up_roundbg
                        : R.drawable.indicator_down_roundbg);
        viewHolder.vfDetailInfos
                .setGestureHandler(isOpened ? gestureHandler : null);
        viewHolder.selectBar
                .setSelectedViewOnClickListener(isOpened ? new MySelectedViewOnClickListener(
                        viewHolder) : null);
        viewHolder.vfDetailInfos
                .setPageChangeListener(isOpened ? new MyOnViewFlipperPageChangeListener(
                        viewHolder) : null);
        if (isOpened) {
            final Integer position = intVfCurrentItem.get(viewHolder.position);
            // Posted so the flipper and select bar switch pages after the row is laid out; the
            // flipper moves without animation.
            viewHolder.vfDetailInfos.post(new Runnable() {
                @Override
                public void run() {
                    viewHolder.selectBar.setCurItem(position);
                    viewHolder.vfDetailInfos.setCurrentItem(
                            position, false);
                }
            });
        }
    }

    /**
     * Both pages use the same layout with a tvInfo text view; this one becomes page 0 and receives
     * the summary.
     */
    private void addCourseView(final ViewHolder viewHolder) {
        View courseView = inflater.inflate(
                R.layout.item_opencourse_video_footer_teacher,
                viewHolder.vfDetailInfos, false);
        viewHolder.tvCourseInfo = (ScrollableTextView) courseView
                .findViewById(R.id.tvInfo);
        viewHolder.tvCourseInfo
                .setGestureHandler(gestureHandler);
        viewHolder.vfDetailInfos.addView(courseView);
    }

    /**
     * Added after the course page, so this one becomes page 1 and receives the instructors text.
     */
    private void addTeacherInfoView(final ViewHolder viewHolder) {
        View tearcherView = inflater.inflate(
                R.layout.item_opencourse_video_footer_teacher,
                viewHolder.vfDetailInfos, false);

        viewHolder.tvTeacherInfo = (ScrollableTextView) tearcherView
                .findViewById(R.id.tvInfo);
        viewHolder.tvTeacherInfo
                .setGestureHandler(gestureHandler);

        viewHolder.vfDetailInfos.addView(tearcherView);
    }

    /**
     * Keeps the select bar's highlight in step when the flipper changes page, for example after a
     * swipe.
     */
    private class MyOnViewFlipperPageChangeListener implements
            GestureViewFlipper.OnViewFlipperPageChangeListener {

        private ViewHolder viewHolder;

        public MyOnViewFlipperPageChangeListener(ViewHolder viewHolder) {
            this.viewHolder = viewHolder;
        }

        @Override
        public void onPageSelected(int itemPosition) {
            viewHolder.selectBar.changeSelectedView(itemPosition);
        }
    }

    /**
     * Select bar tabs carry their page index as an Integer tag; a tap moves the flipper to that
     * page with animation.
     */
    private class MySelectedViewOnClickListener implements
            SelectBar4OpenCourse.SelectedViewOnClickListener {

        private ViewHolder viewHolder;

        public MySelectedViewOnClickListener(ViewHolder viewHolder) {
            this.viewHolder = viewHolder;

        }

        @Override
        public void onClick(View view) {
            Integer position = (Integer) view.getTag();
            viewHolder.vfDetailInfos.setCurrentItem(position,
                    true);
        }

        @Override
        public void moveAnimationOver() {
        }
    }

    /**
     * Works for both cover clicks and row clicks because both the cover and the row's root view
     * are tagged with the holder. It builds a series entry from the video id and name, and it
     * passes the detail URL formatted with the same id.
     */
    private void gotoVideoPlayActivity(View v) {
        ViewHolder viewHolder = (ViewHolder) v.getTag();

        OpenCourseRecommendInfo recommendInfo = listInfos
                .get(viewHolder.position);

        VideoSeriesInfo seriesInfo = new VideoSeriesInfo();
        seriesInfo.setSerid(recommendInfo.getVideoid() + "");
        seriesInfo.setTitle(recommendInfo.getVideoname());
        // 跳转到网络视频
        Intent intent = new Intent(context, SsvideoPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("SeriesInfo", seriesInfo);
        bundle.putInt("videoType", 1);
        bundle.putBoolean("canTraceAfter", true);
        bundle.putString("from", "opencource");
        bundle.putInt("moduleId", 1);
        bundle.putString(
                "videoListUrl",
                String.format(WebInterfaces.OPENCOURSE_DETAIL_URL,
                        recommendInfo.getVideoid()));
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // A row whose position equals the item count lies past the adapter's items and does not
        // start playback.
        if (position != listInfos.size()) {
            gotoVideoPlayActivity(view);
        }
    }

    @Override
    public void onClick(View view) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        final int position = viewHolder.position;
        // isOpened holds the state before this tap; the flag is stored inverted, and the old value
        // is passed on to the animation and helpers.
        Boolean isOpened = isFooterOpenedList.get(position);
        isFooterOpenedList.set(position, !isOpened);

        L.i(TAG, "onClick isOpened " + position);

        // Runs before this row is reset, so when another footer was open, both animations start
        // together.
        hideOtherOpenedFooter(position, isOpened);
        resetFooterViewState(viewHolder);
        ViewExpandAnimation animation = new ViewExpandAnimation(
                viewHolder.footer, isOpened);
        viewHolder.footer.startAnimation(animation);
        // Receives the old state, so scrolling happens only when the footer is opening.
        scrollListView2UpIfClickLastItem(viewHolder, isOpened, animation);
    }

    /**
     * Only acts when the tapped footer is opening. Each other open flag is cleared. Rows that are
     * on screen are found by matching their holder position and animated closed, while rows off
     * screen collapse when getView next binds them.
     */
    private void hideOtherOpenedFooter(final int position, Boolean isOpened) {
        if (!isOpened) {
            boolean otherIsOpened;
            for (int i = 0; i < isFooterOpenedList.size(); i++) {
                if (i != position ? true : false) {
                    otherIsOpened = isFooterOpenedList.get(i);
                    if (otherIsOpened) {
                        isFooterOpenedList.set(i, !otherIsOpened);
                        final int openedPosition = i;

                        L.i(TAG, "onClick otherIsOpened " + openedPosition);

                        for (int j = 0; j < listView.getChildCount(); j++) {
                            View childAt = listView.getChildAt(j);
                            if (childAt != null) {
                                ViewHolder otherViewHolder = (ViewHolder) childAt
                                        .getTag();
                                if (otherViewHolder.position == openedPosition) {
                                    // otherIsOpened is true here, which matches the
                                    // state-before-toggle argument used for the tapped row, so the
                                    // animation collapses.
                                    otherViewHolder.footer
                                            .startAnimation(new ViewExpandAnimation(
                                                    otherViewHolder.footer,
                                                    otherIsOpened));
                                    resetFooterViewState(otherViewHolder);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies only when an opening footer belongs to the last visible row, so the expanded content
     * comes into view.
     */
    private void scrollListView2UpIfClickLastItem(final ViewHolder viewHolder,
                                                  Boolean isOpened, ViewExpandAnimation animation) {
        if (listView.getLastVisiblePosition() == viewHolder.position
                && !isOpened) {
            // For the very last item, each animation step moves the list so the next row is at the
            // top, offset by the footer's current bottom margin. Any other row is scrolled up at
            // once by the footer height measured in getView.
            if (getCount() - 1 == viewHolder.position) {
                animation
                        .setCallback(new ViewExpandAnimation.AnimationCallback() {
                            @Override
                            public void onAnimation(int marginBottom) {
                                listView.setSelectionFromTop(listView
                                        .getFirstVisiblePosition() + 1, marginBottom);
                            }
                        });
            } else {
                listView.setSelectionFromTop(listView
                        .getFirstVisiblePosition(), -viewHolder.footer
                        .getMeasuredHeight());
            }
        }
    }

    /**
     * Posted like add so the three lists are emptied together on the list view's thread.
     */
    public void clear() {
        listView.post(new Runnable() {
            @Override
            public void run() {
                listInfos.clear();
                isFooterOpenedList.clear();
                intVfCurrentItem.clear();
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Used for cover loads; a finished load triggers a full rebind.
     */
    private class MyTaskListener extends AsyncTaskListenerImpl {
        @Override
        public void onPostExecute(Object result) {
            notifyChanged();
        }
    };

    /**
     * Safe to call from a background callback because the refresh is posted to the list view.
     */
    public void notifyChanged() {
        listView.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }
}
