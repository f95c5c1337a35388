/*
 * Loads hot-book groups with BookStoreHotBookLodaTask and draws each group as it arrives. A group
 * becomes a titled horizontal row of book views whose covers download in the background, with an
 * optional group icon and a one-pixel divider after it. Taps on books and on a group's more
 * control go to the host activity, which onAttach casts to HotBookListener. When the task ends,
 * the host is notified and the divider after the last group is removed. The task starts in
 * onActivityCreated, after onCreateView has set up the inflater and container, and onDestroy
 * cancels it if it is still running.
 */
package com.gartetor.opds;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnoren.core.DefaultFragment;
import com.elnoren.util.Md5Util;
import com.gartetor.document.BookInfo;
import com.gartetor.document.HotBookInfo;
import com.gartetor.imagecache.ImageCache;
import com.gartetor.imagecache.WebImgDownlaodTask;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.logic.BookStoreHotBookLodaTask;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.util.DisplayUtil;
import com.gartetor.util.StringHelper;
import com.gartetor.widget.NewBookView;
import com.gartetor.widget.TitleHorizonScrollView;
import com.superlib.R;

import java.util.ArrayList;
import java.util.List;

public class HotBookFragment extends DefaultFragment implements
                NewBookView.OnBookViewClickListener,TitleHorizonScrollView.HotBookMoreListener{

        private LayoutInflater mInflater;
        private ImageCache imageCache;
        private List<HotBookInfo> curList;
        private LinearLayout mLinearLayout;
        private BookStoreHotBookLodaTask curTask;
        private HotBookListener listener;

        /**
         * A newly constructed fragment has no arguments, so this always attaches an empty Bundle.
         */
        public static HotBookFragment newInstance() {
                HotBookFragment hotBookFragment = new HotBookFragment();
                Bundle argus = hotBookFragment.getArguments();
                if (argus == null) {
                        argus = new Bundle();
                }
                hotBookFragment.setArguments(argus);
                return hotBookFragment;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
                super.onActivityCreated(savedInstanceState);
                // loadData is called here, after onCreateView, because its callbacks write into
                // mLinearLayout.
                curList = new ArrayList<HotBookInfo>();
                imageCache=ImageCache.getInstance();
                loadData();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {
                View view = inflater.inflate(R.layout.fragment_hotbook_list, null);
                mInflater = inflater;
                mLinearLayout = (LinearLayout) view.findViewById(R.id.nContainer);
                return view;
        }
        
        @Override
        public void onAttach(Activity activity) {
                super.onAttach(activity);
                // Throws ClassCastException if the host activity does not implement
                // HotBookListener.
                listener=(HotBookListener) activity;
        }

        /**
         * Can be called again to reload, because onPreExecute clears both the list and the rows
         * already shown.
         */
        public void loadData() {
                curTask = new BookStoreHotBookLodaTask(
                                new AsyncTaskListenerImpl() {

                                        @Override
                                        public void onPreExecute() {
                                                curList.clear();
                                                mLinearLayout.removeAllViews();
                                        }

                                        @Override
                                        public void onPostExecute(Object result) {
                                                // The host is told before the trailing divider is
                                                // removed.
                                                if(listener!=null){
                                                        listener.onHotBookFinishLoad();
                                                }
                                                // If no group arrived, getChildAt(-1) returns null,
                                                // the instanceof test fails and nothing is removed.
                                                // Otherwise the divider that addToGroup put after
                                                // the last row is dropped.
                                                View ivDivider=mLinearLayout.getChildAt(mLinearLayout.getChildCount()-1);
                                                if(ivDivider instanceof ImageView){
                                                        mLinearLayout.removeViewAt(mLinearLayout.getChildCount()-1);
                                                }
                                        }

                                        @Override
                                        public void onUpdateProgress(Object data) {
                                                HotBookInfo hotBookInfo = (HotBookInfo) data;
                                                // The row is added to the screen before the group is
                                                // recorded in curList.
                                                addToGroup(hotBookInfo);
                                                curList.add(hotBookInfo);
                                        }
                                });
                curTask.execute();
        }

        private void addToGroup(final HotBookInfo hotBooks) {
                // Skips the group when the fragment is detached or its view was never created.
                if(getActivity()==null||mInflater==null){
                        return;
                }
                // Each group gets its own row with the group's name as title; the row reports
                // "more" clicks back to this fragment.
                final TitleHorizonScrollView hListView = (TitleHorizonScrollView) mInflater
                                .inflate(R.layout.book_store_listview, null);
                hListView.getTvTitle().setText(hotBooks.name);
                hListView.setHotBookInfo(hotBooks);
                hListView.setListener(this);
                for(BookInfo bookInfo : hotBooks.bookList){
                        if(getActivity()==null){
                                continue;
                        }
                        NewBookView bookView = (NewBookView) mInflater.inflate(R.layout.book_store_hot_book_item,null);
                        hListView.getLlcontainer().addView(bookView);
                        bookView.setOnBookViewClickListener(this);
                        bookView.setImageCache(imageCache);
                        bookView.setBookInfo(bookInfo);
                        // Each book starts its own cover download, with the book view as listener
                        // so it can update itself when the file arrives.
                        WebImgDownlaodTask fileDownloder = new WebImgDownlaodTask(getActivity());
                        fileDownloder.setFromResource(true);
                        fileDownloder.setAsyncTaskListener(bookView);
                        // The local cover file name is derived from the cover URL, so two books
                        // with the same cover URL share one cached file.
                        int coverId = Md5Util.buildSsidByUrl(bookInfo.getBookCover());
                        fileDownloder.execute(bookInfo.getBookCover(),PathUtil.getLocalOpdsCoverPath(String.valueOf(coverId)));
                }

                // A group icon is shown only when the image field is a valid URL. A bitmap already
                // cached at the local icon path is used directly; otherwise the image is
                // downloaded to that path and read back when the download finishes.
                if (StringHelper.isValidateUrl(hotBooks.image)) {
                        String path = PathUtil.getLocalIconPath(hotBooks.image);
                        Bitmap bitmap = imageCache.getLocalImgByPath(path);
                        if (bitmap != null) {
                                hListView.getBook_icon().setImageBitmap(bitmap);
                        } else {
                                WebImgDownlaodTask taskLoadImage = new WebImgDownlaodTask(
                                                getActivity());

                                taskLoadImage.setAsyncTaskListener(new AsyncTaskListenerImpl() {

                                        @Override
                                        public void onPostExecute(Object result) {
                                                // Recomputes the same local path that the download
                                                // wrote to.
                                                String path = PathUtil.getLocalIconPath(hotBooks.image);
                                                Bitmap bitmap = imageCache.getLocalImgByPath(path);
                                                if (bitmap != null) {
                                                        hListView.getBook_icon().setImageBitmap(bitmap);
                                                }
                                        }
                                });
                                taskLoadImage.execute(hotBooks.image, path);
                        }
                }
               
           // Every group row is followed by a divider; onPostExecute removes the final one.
           mLinearLayout.addView(hListView);
           ImageView ivDivider=new ImageView(getActivity());
           ivDivider.setBackgroundResource(R.color.gray_b2b2b2);
           LinearLayout.LayoutParams lpLayoutParams=new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT, 1);
           lpLayoutParams.setMargins(DisplayUtil.dp2px(getActivity(), 12),
                                                0,
                                                DisplayUtil.dp2px(getActivity(), 12),
                                                0);
           ivDivider.setLayoutParams(lpLayoutParams);
           mLinearLayout.addView(ivDivider);
        }

        @Override
        public void onDestroy() {
                // Only a task that is still running is cancelled.
                if(null!=curTask&&!curTask.isFinished()){
                        curTask.cancel(true);
                }
                super.onDestroy();
        }

        @Override
        public void goDetail(BookInfo bookInfo) {
                // Forwards only when both a host and a book exist.
                if(null!=listener&&bookInfo!=null){
                        listener.goDetail(bookInfo);
                }
        }

        @Override
        public void onOpenMore(HotBookInfo hotBookInfo) {
                if(null!=listener&&hotBookInfo!=null){
                        listener.onOpenMore(hotBookInfo);
                }
        }
        
        /**
         * Implemented by the host activity and stored during onAttach.
         */
        public interface HotBookListener{
                public void goDetail(BookInfo bookInfo);
                public void onOpenMore(HotBookInfo hotBookInfo);
                public void onHotBookFinishLoad();
        }
}
