/*
 * Builds a home-page image banner from entries loaded in the background. The constructor starts
 * HomePageData loading. When the load thread posts message 1 to handler, buildView runs on the
 * handler's thread, inflates the layout and passes it to the ViewReadyListener. One entry becomes
 * a single clickable image, while several go into a ListViewPager whose adapter cycles pooled
 * ImageViews, with one indicator dot per entry. Auto-scroll uses a single-thread scheduler that
 * posts a next-page message every 3 seconds; releasing a touch or attaching the pager restarts it,
 * and detaching stops it.
 */
package com.netease.ssapp.resource.adview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.util2.AnalyticsTracker;
import app.util2.ViewUtils;

import com.netease.hearthstoneapp.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import ne.sh.utils.view.ListViewPager;

public class HomePageBanner {

	private ViewReadyListener viewReadyListener;
	public HomePageData data;
	private Context context;
	private ImageView gameImage;
	private LinearLayout dotGroup;
	private ListViewPager pager;
	private ListviewpagerAdpter adapter;
	private ImageLoader config = ImageLoader.getInstance();
	/**
	 * Replaced on every startAutoScroll, while stopAutoScroll shuts down only the executor held
	 * here at that moment, so every start is preceded by a stop.
	 */
	private ScheduledExecutorService scheduler;
	/**
	 * Pooled views the adapter reuses by position modulo this length; for two or three entries it
	 * holds twice as many views as entries.
	 */
	public ImageView[] pages;
	/**
	 * One per entry; its length is the entry count that the adapter and the page listener use to
	 * turn a pager position into a data index.
	 */
	public ImageView[] dots;
	private ItemClickListener itemClickListener;
	private int currentPage = 0;
	private boolean showCancel;
	private ImageView cancelButton;
	private CancelListener cancelListener;
	private DisplayImageOptions imageOptions;
	/**
	 * Banner height is width * heightMultiplier / heightDivisor, so with these defaults it is half
	 * the width. The divisor must not be zero.
	 */
	private int heightDivisor = 2;
	private int heightMultiplier = 1;
	/**
	 * Runs on the scheduler thread, so instead of moving the pager it posts message 2 carrying the
	 * next position to handler.
	 */
	private class AutoScrollTask implements Runnable {
		@Override
		public void run() {
			if(pager == null) {
				return;
			}
			synchronized (pager) {
				Message msg = handler.obtainMessage();
            	// For example, current item 400 sends arg1 401.
            	currentPage = pager.getCurrentItem();
            	currentPage++;
            	msg.what = 2;
            	msg.arg1 = currentPage;
            	handler.sendMessage(msg);
			}
		}
	}
	
	// what 1: data loaded, build the view; what 2: scroll to page arg1
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				buildView(viewReadyListener);
				// Stopping before starting shuts down any earlier scheduler, so two timers do not
				// advance the pager together.
				stopAutoScroll();
				startAutoScroll();
				break;
			case 2:
				// pager stays null until buildView has run; a failed load also posts what 2 and
				// ends here.
				if(pager == null) {
					return;
				}
				pager.setCurrentItem(msg.arg1);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Loading starts at once, so listeners passed later through the setters apply only if they are
	 * set before message 1 is handled. The three ids are the images shown while loading, for an
	 * empty URI and on failure.
	 */
	public HomePageBanner(Context context, int progressId, int fallbackId, int unloadId, String source,
			ViewReadyListener listener, int dH, int dM, boolean showCancel, final String key, boolean isNew) {
		this.context = context;
		imageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(progressId).showImageForEmptyUri(fallbackId).showImageOnFail(unloadId)
		.cacheOnDisk(true).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		viewReadyListener = listener;
		heightDivisor = dH;
		heightMultiplier = dM;
		this.showCancel = showCancel;
		requestData(source, key, isNew, context);
	}

	private void buildView(ViewReadyListener listener) {

		if(context == null) {
			return;
		}
		View view = LayoutInflater.from(context).inflate(
				R.layout.xml_main_headitem, null);
		pager = (ListViewPager) view.findViewById(R.id.menu_listviewPager);
		dotGroup = (LinearLayout) view.findViewById(R.id.mapGroup);
		gameImage = (ImageView) view.findViewById(R.id.menu_game);
		dotGroup.removeAllViews();
		if (itemClickListener != null) {
			adapter = new ListviewpagerAdpter(this, itemClickListener);
		} else {
			adapter = new ListviewpagerAdpter(this);
		}
		cancelButton = (ImageView) view.findViewById(R.id.menu_talent_hint_cancel);
		if(showCancel) {
			cancelButton.setVisibility(View.VISIBLE);
		} else {
			cancelButton.setVisibility(View.GONE);
		}
		int len = data.types.size();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		DisplayMetrics screen = ViewUtils.getDisplayMetrics2();
		int width = screen.widthPixels;
		params.width = width;
		// For example, a 1080-pixel-wide screen with multiplier 1 and divisor 2 gives a height of
		// 540 pixels.
		params.height = width * heightMultiplier / heightDivisor;
		// With no entries the listener gets null, and no pager is set up.
		if(len == 0) {
			listener.onViewReady(null);
		} else if (len == 1) {
			gameImage.setVisibility(View.VISIBLE);
			pager.setVisibility(View.GONE);
			dotGroup.setVisibility(View.GONE);
			config.displayImage(data.images.get(0), gameImage, imageOptions);
			gameImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			gameImage.setLayoutParams(params);
			gameImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if (itemClickListener != null) {
						itemClickListener.onItemClick2(0, data);
					}
				}
			});
			listener.onViewReady(view);
			AnalyticsTracker.trackOnce(context, "P1_view_广告_"+ data.types.get(0) + "_" + data.titles.get(0));
		} else {
			gameImage.setVisibility(View.GONE);
			pager.setVisibility(View.VISIBLE);
			dotGroup.setVisibility(View.VISIBLE);
			pager.setLayoutParams(params);
			// With two entries and only two views, the positions on either side of the current one
			// would need the same ImageView. Doubling gives four distinct views, with views 0 to 3
			// showing images 0, 1, 0, 1.
			if(len <= 3) {
				loadImages(len, len * 2);
			} else {
				loadImages(len, len);
			}
			addDots();
			pager.setAdapter(adapter);
			// A multiple of the entry count, so the first page shows entry 0 and there is room to
			// swipe left. For example, 3 entries start at 300, which is view 0 of 6.
			pager.setCurrentItem(dots.length * 100);
			pager.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Releasing a touch restarts the timer, so the next automatic move comes 3
					// seconds later; returning false lets the pager still handle the touch.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						stopAutoScroll();
						startAutoScroll();
					}
					return false;
				}
			});
			pager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

				@Override
				public void onViewAttachedToWindow(View v) {
					if (v == pager) {
						stopAutoScroll();
						startAutoScroll();
					}
				}

				@Override
				public void onViewDetachedFromWindow(View v) {
					if (v == pager) {
						stopAutoScroll();
					}
				}
			});
			ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					try {
						// The position is reduced by the entry count, so position 401 with 4
						// entries tracks entry 1. A failure here is printed and does not block the
						// dot update.
						AnalyticsTracker.trackOnce(context, "P1_view_广告_" + data.types.get(position % data.types.size())+"_" + data.titles.get(position % data.types.size()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					int length = data.images.size();
					for (int i = 0; i < length; i++) {
						// Marks the dot for the position modulo the entry count as focused and
						// resets all the others.
						dots[position % length].setBackgroundResource(R.drawable.dot_focused);
						if (position % length != i) {
							dots[i].setBackgroundResource(R.drawable.dot_normal);
						}
					}
				}

				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			};
			pager.addOnPageChangeListener(pageChangeListener);
			listener.onViewReady(view);
		}
		// Attached in every case, including zero entries; cancelListener is read at click time, so
		// it may be set after the view is built.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (cancelListener != null) {
					cancelListener.onCancel();
				}
			}
		});
	}

	/**
	 * Makes len views, where view i shows image i % dataLen, so a doubled set repeats the images
	 * in order.
	 */
	private void loadImages(int dataLen, int len) {
		pages = new ImageView[len];
		for (int i = 0; i < pages.length; i++) {
			ImageView view = new ImageView(context);
			pages[i] = view;
			config.displayImage(data.images.get(i % (dataLen)), view, imageOptions);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
	}
	
	/**
	 * Makes 6 dp dots with 2 dp side margins; dot 0 starts focused to match the starting position.
	 */
	private void addDots() {
		dots = new ImageView[data.types.size()];
		for (int i = 0; i < dots.length; i++) {
			ImageView image = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewUtils.dpToPx(6), ViewUtils.dpToPx(6));
			params.setMargins(ViewUtils.dpToPx(2), 0, ViewUtils.dpToPx(2), 0);
			image.setLayoutParams(params);
			dots[i] = image;
			if (i == 0) {
				dots[i].setBackgroundResource(R.drawable.dot_focused);
			} else {
				dots[i].setBackgroundResource(R.drawable.dot_normal);
			}
			dotGroup.addView(dots[i]);
		}
	}
	
	/**
	 * shutdown stops the periodic task from running again; the field keeps the stopped executor
	 * until the next start replaces it.
	 */
	private void stopAutoScroll() {
		if (scheduler != null) {
			scheduler.shutdown();
		}
	}
	
	/**
	 * The first move comes 3 seconds after start and then every 3 seconds after that; nothing is
	 * scheduled for one image or none.
	 */
	private void startAutoScroll() {
		if (data.images.size() > 1) {
			scheduler = Executors.newSingleThreadScheduledExecutor();
			scheduler.scheduleAtFixedRate(new AutoScrollTask(), 3,
					3, TimeUnit.SECONDS);
		}
	}
	
	/**
	 * data is created only once; loadAsync then fetches and parses on its own thread.
	 */
	private void requestData(String source, String key, boolean isNew, Context context) {
		if(data == null) {
			data = new HomePageData(this, source);
		}
		data.loadAsync(key, isNew, context);
	}
	
	public void setCancelListener(CancelListener l) {
		cancelListener = l;
	}
	
	public void setViewReadyListener(ViewReadyListener l) {
		viewReadyListener = l;
	}
	
	public void setItemClickListener(ItemClickListener listener) {
		itemClickListener = listener;
	}
	
	/**
	 * Affects only views built afterwards; dH must not be zero.
	 */
	public void setHeightRatio(int dH, int dM) {
		heightDivisor = dH;
		heightMultiplier = dM;
	}

}
