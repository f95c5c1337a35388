/*
 * Shows a drill-down browser of catalogs, subscription channels and web apps, loaded page by page
 * from a server URL into stacked list views. Each level is a view whose tag is a
 * SubContentViewHolder holding its adapter, URL, load tasks and paging state, and subContents is
 * the stack of these views, with the root layout at index 0. Tapping a catalog pushes a new level
 * and prepares its load task, which starts when the slide-in animation ends; back presses and
 * rightward flings pop the top level. Reaching the end of a list loads the next page, and loaded
 * items can start icon downloads that refresh the adapter. Subscribe and unsubscribe callbacks
 * from the adapter go through a bound RssCloudService binder.
 */
package com.gartetor.ui.contentcenter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.gartetor.WebInterfaces;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.IResourceInfo;
import com.gartetor.document.RssCataInfo;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.RssPageInfo;
import com.gartetor.document.WebAppInfo;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.logic.ContentCenterChannelsImageLoadTask;
import com.gartetor.logic.ContentCenterResourceLoadTask;
import com.gartetor.logic.RssCloudService;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.ui.rss.RssChannelContentActivity;
import com.gartetor.util.DisplayUtil;
import com.gartetor.util.MyGestureListener;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ProductConfig;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.ToastManager;
import com.gartetor.widget.AnimationListenerImpl;
import com.gartetor.widget.GestureRelativeLayout;
import com.gartetor.widget.OnControlTaskListener;
import com.superlib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ContentCenterResourceActivity<listViewTag> extends DefaultActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, GestureDetector.OnGestureListener,
        ServiceConnection, ContentCenterResourceAdapter.SubscriptionListener {

    protected int nowSecPage = 1;
    protected boolean isOnTop;
    protected boolean isInitContent;

    /**
     * Thresholds for onFling: a rightward swipe must cover more than 50 pixels and move faster
     * than 50 pixels per second along X.
     */
    private static final int flip_min_distance = 50;
    private static final int flip_min_speed = 50;

    /**
     * Request code shared by gotoChannelContentActivity and onActivityResult, so a result is
     * matched to the channel page it came from.
     */
    private final int CHANNEL_REQUEST_CODE = 0;
    private final String TAG = ContentCenterResourceActivity.class.getSimpleName();
    private Context context;
    private SqliteCollectionsDao collectionsDao;
    private GestureDetector gestureDetector;
    private GestureRelativeLayout subscriptionContentConter;
    private ImageView btnDone;
    private TextView tvTitle;
    private View pbCataWait;
    private View vContent;
    private ListView lvCataContent;
    private ContentCenterResourceAdapter adapter;
    private List<IResourceInfo> cataList;
    private OnControlTaskListener mControlTaskListener;
    private Animation animRightIn, animRightOut, animLeftIn, animLeftOut;

    /**
     * Id of the catalog opened most recently. It is passed to the channel page as "cataId".
     */
    private String cataId;

    /**
     * Stack of level views. The last entry is the visible level, and getCurHolder and
     * showSubContent read from the end of this list.
     */
    private ArrayList<View> subContents;
    /**
     * Stays null until onServiceConnected runs, so each subscription callback checks it before
     * use.
     */
    private RssCloudService.RssCloudBinder rssCloudBinder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_center_main);
        context = this;
        injectViews();
        collectionsDao = SqliteCollectionsDao.getInstance(getApplicationContext());
        animRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        animRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
        animLeftIn = AnimationUtils.loadAnimation(this, R.anim.scale_in_left);
        animLeftOut = AnimationUtils.loadAnimation(this, R.anim.scale_out_left);

        tvTitle.setText("内容中心");
        btnDone.setOnClickListener(this);
        subContents = new ArrayList<View>();
        subContents.add(vContent);
        cataList = new ArrayList<IResourceInfo>();
        adapter = new ContentCenterResourceAdapter(this, cataList);
        lvCataContent.setAdapter(adapter);
        lvCataContent.setOnItemClickListener(this);
        gestureDetector = new GestureDetector(this, new MyGestureListener(this) {
            @Override
            public void onFling2RightDetected() {
                if (subContents.size() > 1) {
                    showSubContent(false);
                }
            }
        });
        subscriptionContentConter.setGestureDetector(gestureDetector);
        // The root level reuses the holder set-up from initSubContent(false), whose view is not
        // added to the screen. Its list, spinner and adapter are then replaced with the ones from
        // this activity's own layout.
        SubContentViewHolder holder = initSubContent(false);
        vContent.setTag(holder);
        holder.lvContent = lvCataContent;
        holder.pbChannelWait = pbCataWait;
        holder.adapter = adapter;
        int schoolId = SaveLoginInfo.getSchoolId(context);
        int areaId = SaveLoginInfo.getAreaId(context);
        // Fills the catalog URL template with product, area, school, client type, version and
        // screen density. The page placeholder is left in the URL, and wrapUrl fills it on each
        // request.
        holder.url = String.format(WebInterfaces.RESOURCE_CATALOG_APP_RSS, ProductConfig.productId, areaId, schoolId,
                ProductConfig.clientType, ProductConfig.version,
                DisplayUtil.getDisplayMetrics(getApplicationContext()).densityDpi);
        // -1 is sent with the root request as its resource type. Sub-levels use the type of the
        // catalog that was tapped.
        holder.resType = -1;
        loadResourceData(holder);
        // The root task runs right away for page 1. Sub-level tasks wait for onExecuteTask after
        // their slide-in animation.
        holder.task.execute(new String[] { wrapUrl(holder.url, 1), holder.resType + "" });
        // Flags 0 means no BIND_AUTO_CREATE. The connection comes up only if the service is
        // already running, so rssCloudBinder may stay null.
        bindService(new Intent(this, RssCloudService.class), this, 0);
    }

    /**
     * Swaps the literal token "p_a_g_e" for the page number. For example, curpage 3 puts "3" in
     * every place the token appears.
     */
    private String wrapUrl(String url, int curpage) {
        return url.replace("p_a_g_e", curpage + "");
    }

    /**
     * Returns true when there is no connection, and shows the no-network toast as a side effect.
     */
    protected boolean noNetwork() {
        boolean hasNetwork = NetUtil.checkNetwork(context);
        if (!hasNetwork) {
            ToastManager.showNoNetWorkMessage(context);
        }
        return !hasNetwork;
    }

    /**
     * Builds one list level from content_center_sublist. It has its own adapter wired to the
     * collections DAO and to this activity as subscription listener, plus a footer holding the
     * wait spinner, with the more button hidden. The list's tag is the holder, which onScroll uses
     * to find its paging state. Only when isAdd is true is the view attached to the container and
     * pushed on subContents.
     */
    private SubContentViewHolder initSubContent(boolean isAdd) {
        List<IResourceInfo> resources = new ArrayList<IResourceInfo>();
        ContentCenterResourceAdapter adapter = new ContentCenterResourceAdapter(context, resources);
        adapter.setCollectionsDao(collectionsDao);
        adapter.setSubscriptionListener(this);
        SubContentViewHolder holder = new SubContentViewHolder();
        View vSubContent = LayoutInflater.from(this).inflate(R.layout.content_center_sublist, null);
        holder.tvSubTitle = (TextView) vSubContent.findViewById(R.id.tvTitle);
        holder.tv_moreAppIsmaking  = (TextView) vSubContent.findViewById(R.id.tv_moreAppIsmaking);
        holder.lvContent = (ListView) vSubContent.findViewById(R.id.lvContent);
        holder.pbChannelWait = vSubContent.findViewById(R.id.pbSubContentWait);
        holder.pbChannelWait.setVisibility(View.VISIBLE);
        // The footer is inflated against the list but not attached to it, and is added by
        // addFooterView below. loadResourceData removes it once the last page has arrived.
        holder.footerView = LayoutInflater.from(this).inflate(R.layout.listview_footer_more, holder.lvContent, false);
        holder.rlWaitMore = (RelativeLayout) holder.footerView.findViewById(R.id.rlWaitMore);
        Button btnMore = (Button) holder.footerView.findViewById(R.id.btnMore);
        btnMore.setVisibility(View.GONE);
        holder.rlWaitMore.setVisibility(View.GONE);
        holder.lvContent.addFooterView(holder.footerView);
        holder.lvContent.setTag(holder);
        holder.lvContent.setFooterDividersEnabled(false);
        holder.lvContent.setOnScrollListener(this);
        holder.lvContent.setAdapter(adapter);
        holder.lvContent.setOnItemClickListener(this);
        holder.adapter = adapter;
        vSubContent.setTag(holder);
        if (isAdd) {
            subscriptionContentConter.addView(vSubContent);
            subContents.add(vSubContent);
        }
        return holder;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the channel page are handled. If data is null or isAdded is false,
        // nothing changes.
        if (requestCode == CHANNEL_REQUEST_CODE) {
            if (data != null) {
                boolean isAdded = data.getBooleanExtra("isAdded", false);
                int position = data.getIntExtra("position", -1);
                RssChannelInfo channelInfo = data.getParcelableExtra("channelInfo");
                if (isAdded) {
                    SubContentViewHolder holder = getCurHolder();
                    List<IResourceInfo> resources = holder.adapter.getResourcesList();
                    // A position of 0 or more is taken as the row of the channel in the current
                    // level's list, and that row is cast directly to RssChannelInfo. Otherwise the
                    // level is searched for the first channel whose uuid matches the returned one.
                    if (position > -1) {
                        RssChannelInfo channelInfo2 = (RssChannelInfo) resources.get(position);
                        channelInfo2.setAddState(2);
                    } else {
                        if (channelInfo != null) {
                            String uuid = channelInfo.getUuid();
                            for (IResourceInfo resource : resources) {
                                if (resource instanceof RssChannelInfo) {
                                    RssChannelInfo channelInfo2 = (RssChannelInfo) resource;
                                    if (channelInfo2.getUuid().equals(uuid)) {
                                        channelInfo2.setAddState(2);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Redraws the list so the new add state shows.
                    getCurHolder().adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void injectViews() {
        subscriptionContentConter = (GestureRelativeLayout) findViewById(R.id.subscriptionContentConter);
        vContent = findViewById(R.id.llContentCenter);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        lvCataContent = (ListView) findViewById(R.id.lvContent);
        btnDone = (ImageView) findViewById(R.id.btnDone);
        pbCataWait = findViewById(R.id.pbContentWait);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The done button closes the whole activity, whatever level is showing, with a
        // slide-out-bottom transition.
        if (viewId == R.id.btnDone) {
            finish();
            overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
        } else if (viewId == R.id.btnMore) {
        }
    }

    /**
     * Reads the holder of the top level. subContents always has at least the root view, so size
     * minus one is a valid index.
     */
    private SubContentViewHolder getCurHolder() {
        return (SubContentViewHolder) subContents.get(subContents.size() - 1).getTag();
    }

    /**
     * Runs a push or pop transition between the top two levels, so the stack must hold at least
     * two views. isInitContent is true while an animation runs, and any further call is ignored
     * until then. Showing slides the new top in from the right while the previous level scales out
     * left, and at the end it fires onExecuteTask to start the pending load. Hiding slides the top
     * out right while the previous level scales back in, and at the end the top level is removed.
     */
    private void showSubContent(boolean show) {
        if (!isInitContent) {
            final View vSubContent = subContents.get(subContents.size() - 1);
            final View prevContent = subContents.get(subContents.size() - 2);
            if (show) {
                vSubContent.setVisibility(View.VISIBLE);
                vSubContent.startAnimation(animRightIn);
                animRightIn.setAnimationListener(new AnimationListenerImpl() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        isInitContent = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        isInitContent = false;
                        if (mControlTaskListener != null) {
                            mControlTaskListener.onExecuteTask();
                        }
                    }
                });
                prevContent.startAnimation(animLeftOut);
            } else {
                // Clears any animation still running on the top view, so the slide-out starts from
                // a fresh state.
                vSubContent.clearAnimation();
                vSubContent.startAnimation(animRightOut);
                animRightOut.setAnimationListener(new AnimationListenerImpl() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        isInitContent = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        removeSubContentView(vSubContent);
                    }
                });
                prevContent.startAnimation(animLeftIn);
            }
        }
    }

    /**
     * The actual removal from the container is posted to a Handler. It then runs after the current
     * animation callback returns, rather than inside it. isInitContent is reset and the view
     * leaves subContents right away, so getCurHolder already points at the level below.
     */
    private void removeSubContentView(final View vSubContent) {
        SubContentViewHolder holder = (SubContentViewHolder) vSubContent.getTag();
        clearSubContentData(holder);
        Handler localHandler = new Handler();
        localHandler.post(new Runnable() {
            @Override
            public void run() {
                subscriptionContentConter.removeView(vSubContent);
            }
        });
        isInitContent = false;
        subContents.remove(vSubContent);
    }

    /**
     * Marks a popped level as canceled and drops its spinner views. Load callbacks that finish
     * later check rlWaitMore or pbChannelWait for null and leave them alone.
     */
    protected void clearSubContentData(SubContentViewHolder holder) {
        holder.loadingMore = false;
        holder.pbChannelWait = null;
        holder.rlWaitMore = null;
        holder.isCanceled = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the bindService call in onCreate.
        unbindService(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Loads the next page when the list has more than just its footer, the last row is on screen,
     * and either the list has been scrolled or the whole first page fits. For example, with a page
     * size of 20 and 21 rows counting the footer, showing rows 0 to 20 gives 0 + 21 == 21 and 21 -
     * 1 == 20, so a load starts. loadingMore keeps a second load from starting until the current
     * one clears it.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        SubContentViewHolder holder = (SubContentViewHolder) view.getTag();
        if (totalItemCount > 1 && (firstVisibleItem > 0 || (totalItemCount - 1) == holder.countCurPage)
                && (firstVisibleItem + visibleItemCount) == totalItemCount) {
            if (!holder.loadingMore) {
                holder.loadingMore = true;
                loadMoreResource(holder);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // On a sub-level, the task of the holder most recently set up by loadResourceData is
        // canceled before the level slides away. At the root, the activity closes with the same
        // transition as the done button.
        if (subContents.size() > 1) {
            if (mControlTaskListener != null) {
                mControlTaskListener.onCancelTask();
            }
            showSubContent(false);
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    /**
     * Treats a gesture as a back press when it moves right by more than the minimum distance,
     * further horizontally than vertically, and fast enough on X. For example, a move of 120 px
     * right and 30 px down at 400 px/s triggers it.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;
        if (subContents.size() > 0) {
            if (e1 != null && e2 != null) {
                // 从左向右滑动（右移）
                boolean flag = e2.getX() - e1.getX()> Math.abs(e2.getY() - e1.getY()) ;
                if (e2.getX() - e1.getX() > flip_min_distance && Math.abs(velocityX) > flip_min_speed && flag == true) {
                    onBackPressed();
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        this.rssCloudBinder = ((RssCloudService.RssCloudBinder) service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

    /**
     * Channels subscribe with their own uuid, name and resource type. Web apps use their id and
     * name, with type 10 for a web app and 0 otherwise. The statistics event is recorded even when
     * the binder is not connected.
     */
    @Override
    public void onAddSubscription(String cataId, IResourceInfo resource) {
        if (resource instanceof RssChannelInfo) {
            RssChannelInfo channelInfo = (RssChannelInfo) resource;
            if (rssCloudBinder != null) {
                rssCloudBinder.addSubscription(cataId, channelInfo.getUuid(), channelInfo.getChannel(), channelInfo.getResourceType());
            }
        } else if (resource instanceof WebAppInfo) {
            WebAppInfo appInfo = (WebAppInfo) resource;
            if (rssCloudBinder != null) {
                rssCloudBinder.addSubscription(cataId, appInfo.getId(), appInfo.getName(), appInfo.isWebApp() ? 10 : 0);
            }
        }
        StatWrapper.onAddSubscribe(context);
        // 统计已添加订阅
    }

    /**
     * Unsubscribes with the same id and type rules as onAddSubscription, then deletes the locally
     * cached cover for that id if it exists. The cover path is only set when the binder call was
     * made, so without a connection the file is kept.
     */
    @Override
    public void onDelSubscription(String cataId, IResourceInfo resource) {
        String coverPath = null;
        if (resource instanceof RssChannelInfo) {
            RssChannelInfo channelInfo = (RssChannelInfo) resource;
            if (rssCloudBinder != null && channelInfo != null) {
                rssCloudBinder.deleteSubscription(channelInfo.getUuid(), channelInfo.getResourceType());
                coverPath = PathUtil.getLocalCoverPath(channelInfo.getUuid());
            }
        } else if (resource instanceof WebAppInfo) {
            WebAppInfo appInfo = (WebAppInfo) resource;
            if (rssCloudBinder != null && appInfo != null) {
                rssCloudBinder.deleteSubscription(appInfo.getId(), appInfo.isWebApp() ? 10 : 0);
                coverPath = PathUtil.getLocalCoverPath(appInfo.getId());
            }
        }
        if (coverPath != null) {
            File coverFile = new File(coverPath);
            if (coverFile.exists()) {
                coverFile.delete();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatWrapper.onResume(context);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatWrapper.onPause(context);
    }

    /**
     * The activity's gesture detector only sees touch events when isOnTop is set and only the root
     * level is showing. In every case the event still goes on to normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isOnTop) {
            if (subContents.size() == 1)
                gestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Per-level state. nowPage is the last page requested. countCurPage is the page size reported
     * by the server. loadingMore starts true, so scrolling cannot start paging before the first
     * page has finished. task loads page 1 and moreTask loads later pages.
     */
    private class SubContentViewHolder {
        TextView tvSubTitle;
        ListView lvContent;
        ContentCenterResourceAdapter adapter;
        ContentCenterResourceLoadTask task;
        String url;
        String cataId;
        int resType;
        View footerView;
        RelativeLayout rlWaitMore;
        View pbChannelWait;
        ContentCenterResourceLoadTask moreTask;
        boolean isCanceled = false;
        int nowPage = 1;
        int countCurPage;
        boolean loadingMore = true;
        TextView tv_moreAppIsmaking;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every tap first needs a network connection, and without one only the toast is shown.
        if (!noNetwork()) {
            SubContentViewHolder holder = getCurHolder();
            IResourceInfo resource = (IResourceInfo) holder.adapter.getItem(position);
            if (resource instanceof RssCataInfo) {
                // 目录
                RssCataInfo cataInfo = (RssCataInfo) resource;
                // A catalog tap pushes a new level. The catalog id is stored on the parent holder,
                // in the activity field and on the child holder. The child gets the catalog's
                // child URL and resource type, and its load task is prepared here but only runs
                // from onExecuteTask when showSubContent's slide-in ends.
                SubContentViewHolder subHolder = initSubContent(true);
                holder.cataId = cataInfo.getCataId();
                cataId = cataInfo.getCataId();
                subHolder.adapter.setCataId(cataInfo.getCataId());
                subHolder.url = cataInfo.getChildUrl();
                subHolder.resType = cataInfo.getResourceType();
                subHolder.cataId = cataId;
                loadResourceData(subHolder);
                subHolder.tvSubTitle.setText(cataInfo.getCataName());
                showSubContent(true);
            } else if (resource instanceof RssChannelInfo) {
                // 订阅号
                gotoChannelContentActivity(holder, position, resource);
            } else if (resource instanceof WebAppInfo) {
            }
        }
    }

    /**
     * Creates the page-1 load task for a level and stores it on the holder without running it. It
     * also replaces mControlTaskListener, so start and cancel requests always go to the level set
     * up last. onPreExecute empties the adapter. Each item is added as it arrives through
     * onUpdateProgress.
     */
    private void loadResourceData(final SubContentViewHolder holder){
        ContentCenterResourceLoadTask task = new ContentCenterResourceLoadTask(context);
        holder.task = task;
        task.setCollectionsDao(collectionsDao);
        task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
            @Override
            public void onPreExecute() {
                holder.adapter.clear();
                holder.rlWaitMore.setVisibility(View.GONE);
                holder.lvContent.setFooterDividersEnabled(false);
            }
            @Override
            public void onUpdateProgress(Object obj) {
                resourceOnUpdateProgress(holder, obj);
            }

            @Override
            public void onPostExecute(Object obj) {
                notifyDataChanged(holder);
                RssPageInfo pageInfo = (RssPageInfo) obj;
                // If pages remain beyond nowPage, paging is enabled again. Otherwise the footer is
                // removed because there is nothing more to load.
                if (pageInfo.getTotalPage() > holder.nowPage) {
                    holder.loadingMore = false;
                } else {
                    holder.lvContent.setFooterDividersEnabled(true);
                    holder.lvContent.removeFooterView(holder.footerView);
                }
                if (holder.pbChannelWait != null) {
                    holder.pbChannelWait.setVisibility(View.GONE);
                }
                // Stored for onScroll, which compares it with the row count to tell when the first
                // page fits on screen.
                holder.countCurPage = pageInfo.getNumPerPage();
                // Only the level whose catalog id is "0" checks whether to show the more-apps
                // notice.
                if (holder.cataId != null && holder.cataId.equals("0")){
                    setTvMoreAppVisibility(holder, holder.adapter.getCount());
                }
            }
        });
        mControlTaskListener = new OnControlTaskListener() {
            @Override
            public void onExecuteTask() {
                holder.task.execute(new String[] { wrapUrl(holder.url, 1), holder.resType + "" });
            }
            @Override
            public void onCancelTask() {
                holder.task.cancel(true);
            }
        };

    }

    /**
     * Estimates how many rows fit, using the screen height in dp minus 48 divided by an 80 dp row.
     * For example, 640 dp gives 592 / 80 = 7 rows, so the notice shows when there are 6 items or
     * fewer, leaving a free row for it.
     */
    private void setTvMoreAppVisibility(SubContentViewHolder holder, int appCount) {
        int screenHeight = DisplayUtil.getScreenHeightInDp(context);
        int listViewHeight = screenHeight - 48;
        int list_item_height = 80;
        int wrapCount = listViewHeight / list_item_height;
        if (wrapCount >= appCount + 1){
            holder.tv_moreAppIsmaking.setVisibility(View.VISIBLE);
        }else{
            holder.tv_moreAppIsmaking.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the footer spinner and requests the next page. nowPage is raised before the URL is
     * built, so after page 1 this asks for page 2. loadingMore is cleared only when the reply says
     * more pages remain, so after the last page onScroll starts nothing further.
     */
    private void loadMoreResource(final SubContentViewHolder holder) {
        holder.rlWaitMore.setVisibility(View.VISIBLE);
        ContentCenterResourceLoadTask moreTask = new ContentCenterResourceLoadTask(context);
        holder.moreTask = moreTask;
        moreTask.setCollectionsDao(collectionsDao);
        moreTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {
            @Override
            public void onPreExecute() {
                holder.lvContent.setFooterDividersEnabled(true);
            }
            @Override
            public void onUpdateProgress(Object obj) {
                resourceOnUpdateProgress(holder, obj);
            }

            @Override
            public void onPostExecute(Object obj) {
                notifyDataChanged(holder);
                holder.lvContent.setFooterDividersEnabled(false);
                RssPageInfo rssPageInfo = (RssPageInfo) obj;
                if (rssPageInfo.getTotalPage() > holder.nowPage) {
                    holder.loadingMore = false;
                }
                if (holder.rlWaitMore != null) {
                    holder.rlWaitMore.setVisibility(View.GONE);
                }
                holder.countCurPage = rssPageInfo.getNumPerPage();
            }
        });
        holder.nowPage++;
        moreTask.execute(new String[] { wrapUrl(holder.url, holder.nowPage), holder.resType + "" });
    }

    /**
     * Adds one loaded item to the level's adapter and may start an icon download for it. A channel
     * needs a non-empty image path and uuid, and its URL is the RSS base URL plus that relative
     * path. A web app uses its phone icon URL as given. Each download saves to a local path keyed
     * by id and refreshes the list when done.
     */
    private void resourceOnUpdateProgress(final SubContentViewHolder holder, Object obj) {
        IResourceInfo resource = (IResourceInfo) obj;
        holder.adapter.add(resource);
        if (resource instanceof RssChannelInfo) {
            RssChannelInfo channelInfo = (RssChannelInfo) resource;
            if (channelInfo.getImgUrl() != null && !channelInfo.getImgUrl().equals("") && channelInfo.getUuid() != null && !channelInfo.getUuid().equals("")) {
                ContentCenterChannelsImageLoadTask task = new ContentCenterChannelsImageLoadTask(context);
                task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
                    @Override
                    public void onPostExecute(Object obj) {
                        notifyDataChanged(holder);
                    }
                });
                String url = WebInterfaces.RSS_BASE_URL + channelInfo.getImgUrl();
                task.execute(new String[] { url, channelInfo.getUuid(), PathUtil.getLocalIconPathById(channelInfo.getUuid()) });
            }
        } else if (resource instanceof WebAppInfo) {
            WebAppInfo appInfo = (WebAppInfo) resource;
            ContentCenterChannelsImageLoadTask task = new ContentCenterChannelsImageLoadTask(context);
            task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
                @Override
                public void onPostExecute(Object obj) {
                    notifyDataChanged(holder);
                }
            });
            String url = appInfo.getPhoneIcon();
            task.execute(new String[] { url, appInfo.getId(), PathUtil.getLocalIconPathById(appInfo.getId()) });
        }
    }

    /**
     * Posts the adapter refresh to the UI thread, whichever thread the task callback runs on.
     */
    private void notifyDataChanged(final SubContentViewHolder holder) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                holder.adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Opens the channel page for a result. The row position and current catalog id are passed
     * along, and they come back to onActivityResult as "position" and the channel info, used to
     * mark the row as added.
     */
    private void gotoChannelContentActivity(SubContentViewHolder holder, int position, IResourceInfo resource) {
        RssChannelInfo channelInfo = (RssChannelInfo) resource;
        Intent intent = new Intent(context, RssChannelContentActivity.class);
        intent.putExtra("channelInfo", channelInfo);
        intent.putExtra("from", "contentCenter");
        intent.putExtra("position", position);
        intent.putExtra("cataId", cataId);
        startActivityForResult(intent, CHANNEL_REQUEST_CODE);
        overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
    }

}
