/*
 * Shows one head image full screen in a zoomable PhotoView and closes when the image is tapped.
 * The source comes from intent extras. A non-null "gid" loads a group image URL through Universal
 * Image Loader; otherwise a non-null "fid" with "fHImage" goes through HeadImageLoader. With
 * neither extra, nothing is loaded. Both paths show the progress bar while loading and hide it
 * when loading ends.
 */
package com.netease.hearthstoneapp.personalcenter.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import com.netease.hearthstoneapp.R;
import com.nostra13.universalimageloader.core.assist.FailReason;

import app.head.loader.HeadImageLoader;

import ne.sh.utils.commom.base.NeActivity;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class BigIconActivity extends NeActivity {

    PhotoView photoView;
    ProgressBar loadingBar;
    /**
     * Falls back to the default head drawable on failure and caches on disk and in memory. RGB_565
     * uses 2 bytes per pixel, so a 1080x1080 image takes about 2.3 MB instead of about 4.7 MB with
     * ARGB_8888.
     */
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().showImageOnFail(R.drawable
            .main_icon_head_xxhdpi).cacheOnDisk(true).cacheInMemory(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.big_icon_activity);
        loadingBar = (ProgressBar) findViewById(R.id.loading);
        photoView = (PhotoView) findViewById(R.id.iv);
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                finish();
            }

            // Taps outside the image are ignored; only a tap on the photo closes the screen.
            @Override
            public void onOutsidePhotoTap() {
            }
        });
        String fid = getIntent().getStringExtra("fid");
        // Falls back to 1 when the extra is absent, and is only used on the fid path.
        int fHImage = getIntent().getIntExtra("fHImage", 1);
        String gid = getIntent().getStringExtra("gid");
        // gid is checked first, so when both extras are present the group image is shown.
        if (gid != null) {
            String url = HeadImageLoader.buildGroupUrl(gid);
            ImageLoader.getInstance().displayImage(url, photoView, displayOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap params) {
                    loadingBar.setVisibility(View.GONE);
                    ((PhotoViewAttacher) photoView.getIPhotoViewImplementation()).N();
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    loadingBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    loadingBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    loadingBar.setVisibility(View.GONE);
                }
            });
        } else if (fid != null) {
            HeadImageLoader.getInstance().displayHead(this, photoView, fHImage, fid, true, new HeadImageLoader
                    .HeadDisplayCallback() {
                @Override
                public void onFail() {
                    loadingBar.setVisibility(View.GONE);
                }

                @Override
                public void onStart() {
                    loadingBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onDone() {
                    loadingBar.setVisibility(View.GONE);
                }
            });
        }
    }
}
