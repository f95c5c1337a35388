/*
 * Base fragment that shows one image whose URL is stored in its arguments. onActivityCreated uses
 * a bitmap from ImageCache if there is one. Otherwise it starts a WebImgDownlaodTask that saves
 * the image to the path from PathUtil, and when the task finishes it reads the bitmap back from
 * the cache. Subclasses supply a layout containing R.id.imageView and may change
 * onSetImageViewBitmap. The View.OnClickListener onClick method is left for subclasses to
 * implement.
 */
package com.gartetor.fragment.abstractFragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gartetor.imagecache.ImageCache;
import com.gartetor.imagecache.WebImgDownlaodTask;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.superlib.R;

public abstract class ImageFromUrlFragment extends Fragment implements
        View.OnClickListener {

    public static interface OnClickCallback {
        public void onClick();
    }

    protected static final String IMAGE_DOWNLOAD_URL = "image_download_url";
    protected ImageView imageView;
    private WebImgDownlaodTask loadTask;

    /**
     * Takes an instance that has already been created, attaches the URL as its arguments and
     * returns the same object. This must happen before the fragment is added.
     */
    public static ImageFromUrlFragment newInstance(
            ImageFromUrlFragment imageFragment, String url) {
        Bundle args = new Bundle();
        args.putString(IMAGE_DOWNLOAD_URL, url);
        imageFragment.setArguments(args);
        return imageFragment;
    }

    /**
     * By default the image is stretched to fill the view. This runs after every bitmap is set.
     */
    protected void onSetImageViewBitmap() {
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getResourceLayout(), container, false);
        imageView = (ImageView) view.findViewById(R.id.imageView);
        imageView.setOnClickListener(this);
        return view;
    }

    protected abstract int getResourceLayout();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String url = getArguments().getString(IMAGE_DOWNLOAD_URL);
        Bitmap bitmap = ImageCache.getInstance().getLocalImgByUrl(url);
        if (bitmap != null) {
            setImageView(bitmap);
        } else {
            downloadPicture(url);
        }
    }

    private void setImageView(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        onSetImageViewBitmap();
    }

    private void downloadPicture(String url) {
        loadTask = new WebImgDownlaodTask();
        loadTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {

            @Override
            public void onPostExecute(Object Obj) {
                // The URL is read again from the arguments. If the cache still has no bitmap, for
                // example after a failed download, the view is left as it was.
                String url = getArguments().getString(IMAGE_DOWNLOAD_URL);
                Bitmap bitmap = ImageCache.getInstance().getLocalImgByUrl(url);
                if (bitmap != null) {
                    setImageView(bitmap);
                }
            }
        });
        loadTask.execute(url, PathUtil.getImageLocalPath(url));
    }

    @Override
    public void onDestroyView() {
        // Detaching the listener means a download that finishes after the view is destroyed does
        // not touch imageView.
        if (loadTask != null) {
            loadTask.setAsyncTaskListener(null);
        }
        super.onDestroyView();
    }
}
