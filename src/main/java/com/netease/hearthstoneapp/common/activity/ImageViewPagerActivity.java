/*
 * Full-screen image gallery: start passes an array of image URLs and the page to open, and
 * onCreate builds a swipeable pager with a dot indicator beneath it. The pager adapter loads each
 * image through ImageLoader with disk caching. The page listener keeps the dots and
 * currentPosition in step with the visible page. The save button reads currentPosition, finds that
 * image in ImageLoader's disk cache, decodes it and writes it out under a timestamp name. Tapping
 * a photo closes the screen.
 */
package com.netease.hearthstoneapp.common.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.config.ServerUrls;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import com.netease.hearthstoneapp.R;
import com.nostra13.universalimageloader.core.assist.FailReason;

import app.util2.BitmapUtil;
import app.util2.DateUtils;
import app.util2.Toaster;
import app.util2.ViewUtils;

import ne.sh.utils.commom.base.NeActivity;
import ne.sh.utils.view.HackyViewPager;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.e_2;

public class ImageViewPagerActivity extends NeActivity implements View.OnClickListener {

    public final static String POSITION_FLAG = "image_position_flag";//保存当前图片位置的标示
    public final static String IMAGE_URLS_FLAG = "image_img_urls_flag";//保存图片地址的标示

    private LayoutInflater inflater;
    /**
     * Index of the page on screen: set from the intent, updated by the page listener and read by
     * the save button.
     */
    private int currentPosition;
    private HackyViewPager viewPager;
    private String[] imageUrls;
    private ImageView[] dots;

    /**
     * Adds one 6dp dot per URL with 4dp gaps, drawing the one at currentItem as focused. With a
     * single image the whole strip is hidden, since there is nothing to swipe to.
     */
    private void initDots(int currentItem) {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.image_viewpager_nod);
        if (imageUrls.length == 1) {
            linearLayout.setVisibility(View.GONE);
        }
        dots = new ImageView[imageUrls.length];
        for (int i = 0; i < dots.length; i++) {
            ImageView dot = new ImageView(getApplicationContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewUtils.dpToPx(6), ViewUtils.dpToPx(6));
            params.setMargins(ViewUtils.dpToPx(4), 0, ViewUtils.dpToPx(4), 0);
            dot.setLayoutParams(params);
            dots[i] = dot;
            if (i == currentItem) {
                dots[i].setBackgroundResource(R.drawable.dot_focused);
            } else {
                dots[i].setBackgroundResource(R.drawable.dot_normal);
            }
            linearLayout.addView(dots[i]);
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the gallery; a null context is
     * ignored.
     */
    public static void start(Context context, String[] imageUrls, int position) {
        if (context != null) {
            final Intent intent = new Intent(context, ImageViewPagerActivity.class);
            //当在非activity中使用startActivity是必须要有这个标识
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(IMAGE_URLS_FLAG, imageUrls);
            intent.putExtra(POSITION_FLAG, position);
            context.startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_viewpager_save) {
            // Saving reads the cached file instead of downloading the image again, which relies on
            // the adapter's cacheOnDisk option.
            final String imagePath = ImageLoader.getInstance().getDiskCache().get(this.imageUrls[this.currentPosition]).getAbsolutePath();
            if (imagePath != null) {
                final Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                // If the file fails to decode, an error toast is shown instead of saving.
                if (bitmap != null) {
                    BitmapUtil.saveBitmap(getApplicationContext(), bitmap, ServerUrls.dataDirPath, DateUtils.nowTimestamp() + ".jpg");
                } else {
                    Toaster.showText(getApplicationContext(), "保存出错");
                }
            }
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            int index = imageUrls.length;
            for (int i = 0; i < index; i++) {
                dots[position % index].setBackgroundResource(R.drawable.dot_focused);
                if (position % index != i) {
                    dots[i].setBackgroundResource(R.drawable.dot_normal);
                }
            }
            currentPosition = position;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_viewpager_activity);
        inflater = LayoutInflater.from(getActivity());
        // Defaults to the first image when no position is passed.
        currentPosition = getIntent().getIntExtra(POSITION_FLAG, 0);
        imageUrls = getIntent().getStringArrayExtra(IMAGE_URLS_FLAG);
        if (imageUrls != null) {
            viewPager = (HackyViewPager) findViewById(R.id.image_viewpager);
            viewPager.setAdapter(new SamplePagerAdapter(imageUrls));
            // Keeps one page on each side of the current one loaded, so neighbouring images are
            // ready when swiped to.
            viewPager.setOffscreenPageLimit(1);
            // The listener is attached after setCurrentItem, so the initial jump never reaches it;
            // initDots marks the starting dot directly instead.
            viewPager.setCurrentItem(currentPosition);
            viewPager.setOnPageChangeListener(pageChangeListener);
            initDots(currentPosition);
            ((TextView) findViewById(R.id.image_viewpager_save)).setOnClickListener(this);
        } else {
            // With no URL array there is nothing to page through, so a toast is shown and the
            // screen closes at once.
            Toaster.showText(getApplicationContext(), "没有图片要展示");
            finish();
        }
    }

    public class SamplePagerAdapter extends PagerAdapter {
        private String[] imageUrls = null;
        /**
         * Failed loads show a placeholder image; disk caching is what lets the save button find
         * the file later.
         */
        private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.main_image_bg_defult)
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        public SamplePagerAdapter(String[] imageUrls) {
            this.imageUrls = imageUrls;
        }

        @Override
        public View instantiateItem(final ViewGroup container, final int position) {
            final View itemLayout = inflater.inflate(R.layout.image_viewpager_item_image, container, false);
            // Tags the page with its position as a string.
            itemLayout.setTag("" + position);
            final PhotoView image = (PhotoView) itemLayout
                    .findViewById(R.id.image);
            // Callback a closes the gallery; b does nothing.
            image.setOnPhotoTapListener(new e_2.f_2() {
                @Override
                public void a(View view, float v, float v1) {
                    finish();
                }

                @Override
                public void b() {

                }
            });
            final ProgressBar loading = (ProgressBar) itemLayout
                    .findViewById(R.id.loading);
            // The spinner shows while an image loads and is hidden on completion, failure or
            // cancel.
            ImageLoader.getInstance().displayImage(imageUrls[position], image, displayOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    loading.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    loading.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    loading.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    loading.setVisibility(View.GONE);
                }
            });
            // The page view itself is returned as the key, which isViewFromObject compares against
            // and destroyItem removes.
            container.addView(itemLayout, 0);
            return itemLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return imageUrls.length;
        }
    }
}
