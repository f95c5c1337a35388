/*
 * Shows one image and can return it to the caller. The image comes either from a local file path
 * decoded directly or from the intent's data URI fetched through Universal Image Loader. onCreate
 * keeps the loader and the launching intent, then wires the views, then starts the preview; that
 * order matters because previewImage touches the button, progress bar and image view. An image
 * fetched from the URI can also be written as a PNG to a given path, after which the media scanner
 * is asked to index it. Submit hands the launching intent back with RESULT_OK.
 */
package com.gartetor.ui.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.gartetor.ui.RightFlingFinishActivity;
import com.gartetor.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.superlib.R;

import java.io.File;
import java.io.FileOutputStream;

public class ImagePreviewActivity extends RightFlingFinishActivity {
    
    /**
     * When the launching intent carries this action, the submit button is hidden and the screen
     * only displays the image.
     */
    public static final String ACTION_PREVIEW = "preview_image";
    /**
     * Extra key whose value is a file path where an image loaded from the data URI is written as
     * PNG, unless that file already exists.
     */
    public static final String EXTRA_FLAG_SAVE_KEY = "flag";
    /**
     * Extra key for a local file path; it is tried before the data URI.
     */
    public static final String EXTRA_FLAG_IMAGE_PATH = "imagePath";
    private ImageButton mIbtnGoBack;
    private ImageView mIvSeletedImage;
    private ProgressBar mPbLoading;
    /**
     * Kept so the submit button can return the very same intent, with its data URI and extras, as
     * the result.
     */
    private Intent mIntent;
    private Button mBtnSubmit;
    private ImageLoader mImageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_preview);

        mImageLoader = ImageLoader.getInstance();
        mIntent = getIntent();
        
        findViews();
        
        previewImage(mIntent);
    }

    private void findViews() {

        mPbLoading = (ProgressBar) findViewById(R.id.pbLoading);

        mIvSeletedImage = (ImageView) findViewById(R.id.ivSeletedImage);

        mIbtnGoBack = (ImageButton) findViewById(R.id.ibtnGoBack);
        mIbtnGoBack.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onBackPressed();
                finish();
            }
        });

        mBtnSubmit = (Button) findViewById(R.id.btnSubmit);
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The caller gets back exactly what it sent, so it can tell which image was
                // accepted.
                setResult(RESULT_OK, mIntent);
                finish();
            }
        });
    }

    private void previewImage(Intent intent) {
        
        Uri imageUri = intent.getData();
        String savePath = intent.getStringExtra(EXTRA_FLAG_SAVE_KEY);
        String imagePath = intent.getStringExtra(EXTRA_FLAG_IMAGE_PATH);

        // With neither a URI nor a path, nothing is loaded and the progress bar keeps the
        // visibility the layout gives it.
        if (imageUri != null || !StringUtil.isEmpty(imagePath)) {

            String action = intent.getAction();
            if (ACTION_PREVIEW.equals(action)) {
                mBtnSubmit.setVisibility(View.GONE);
            }

            // Three cases: the path decodes and the bitmap is shown; the path fails with no URI
            // and a toast reports it; the path fails with a URI present and loading falls back to
            // the loader.
            if (!StringUtil.isEmpty(imagePath)) {
                // decodeFile returns null when the file is missing or cannot be decoded, which
                // drives the fallback below.
                bmp = BitmapFactory.decodeFile(imagePath);
                mPbLoading.setVisibility(View.GONE);

                if (bmp != null) {
                    mIvSeletedImage.setImageBitmap(bmp);
                } else  if(imageUri == null){
                    Toast.makeText(ImagePreviewActivity.this, R.string.loading_failed, Toast.LENGTH_SHORT).show();
                } else {
                    preview(imageUri, savePath);
                }
            } else {
                preview(imageUri, savePath);
            }
        }
    }

    private void preview(Uri imageUri, final String savePath) {

        if (imageUri != null) {

        // Memory and disk caching are both off, so each preview fetches the image again and the
        // loader keeps no copy.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(false)
                .cacheOnDisk(false).build();
        // loadImage has no target view, so showing the bitmap and hiding the progress bar are left
        // entirely to these callbacks.
        mImageLoader.loadImage(imageUri.toString(), options, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                mPbLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        mPbLoading.setVisibility(View.GONE);
                        Toast.makeText(ImagePreviewActivity.this, R.string.loading_failed,
                                Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        mPbLoading.setVisibility(View.GONE);
                        mIvSeletedImage.setImageBitmap(bitmap);
                        
                        // The file is written only when a save path was supplied and nothing
                        // exists there yet, so an existing file is never overwritten.
                        if (savePath != null) {
                            File imageFile = new File(savePath);
                            if (!imageFile.exists()){
                                savePNGToSD(bitmap, imageFile);
                                refreshGallery(imageFile);
                            }
                        }
                    }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                mPbLoading.setVisibility(View.GONE);
            }
        });
        }
    }

    /**
     * Holds the bitmap decoded from the file path; it is set only in previewImage.
     */
    Bitmap bmp;
    
    private void refreshGallery(File file) {
        if (file != null) {
            Uri localUri = Uri.fromFile(file);
            // A media-scanner broadcast for the file's URI, so gallery apps can list the new file.
            Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,localUri);
            sendBroadcast(localIntent);
        }
    }

    /**
     * Returns true only when the PNG is written, flushed and closed without an exception. A null
     * bitmap or file returns false without touching disk, and any exception prints its stack trace
     * and returns false.
     */
    public boolean savePNGToSD(Bitmap bitmap, File saveFile) {
        boolean successFlag = false;
        if (bitmap != null && saveFile != null) {
            try {
                FileOutputStream fos = new FileOutputStream(saveFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                refreshGallery(saveFile);
                successFlag = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return successFlag;
    } 
}
