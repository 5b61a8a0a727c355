/*
 * Loads and shows user head images, choosing a source from the head id. Reserved ids (499,
 * 500–999) and the three hoself paths get fixed drawables, id 1000 gets a server URL built from
 * the path, and other ids get an entry looked up in the shared HeadData.heads list, which names
 * either a drawable resource or a local file path. The display methods pass the chosen URI to the
 * Universal Image Loader with one of three option sets built once in the constructor, and pass its
 * events on to a HeadDisplayCallback. The Bitmap methods instead decode and blur images
 * synchronously. HeadData.heads must be filled beforehand for the list lookups to find anything.
 */
package app.head.loader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import app.head.cache.HeadCacheCleaner;
import app.head.data.HeadData;
import app.buddy.BuddyBroadcastActions;
import app.util2.BlurUtils;
import com.netease.hearthstoneapp.R;
import app.config.ServerUrls;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import com.nostra13.universalimageloader.core.assist.FailReason;

import java.io.File;

public class HeadImageLoader {

    /**
     * Circle-cropped set used by the WithOptions methods; plainOptions serves displayHead and
     * displayHeadByIndex.
     */
    private DisplayImageOptions roundedOptions;
    private DisplayImageOptions plainOptions;
    /**
     * Used only for group icons; shows the group placeholder while loading, for an empty URI and
     * on failure, and crops to a circle.
     */
    private DisplayImageOptions groupOptions;
    /**
     * Shared instance, created by the first getInstance call and kept from then on.
     */
    public static HeadImageLoader instance;

    /**
     * Returns cached head image file path
     */
    public static String cachePath(String imageFileName) {
        // Keys the disk cache with the same URL that displayHead loads for id 1000, so it resolves
        // to the file the cache keeps for that download.
        return ImageLoader.getInstance().getDiskCache().get(buildHeadUrl(imageFileName)).getPath();
    }

    public HeadImageLoader() {
        // roundedOptions differs from plainOptions only by the displayer(new CircleBitmapDisplayer()) step.
        roundedOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.main_icon_head_xxhdpi)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer())
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        plainOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.main_icon_head_xxhdpi)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        groupOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.pic_head_group_default)
                .showImageOnLoading(R.drawable.pic_head_group_default)
                .showImageForEmptyUri(R.drawable.pic_head_group_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer())
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Builds full URL from image filename
     */
    public static String buildHeadUrl(String imageFileName) {
        // For a file name "42.png" the result is nosBaseUrl followed by "ssapp/icon/u42.png";
        // nothing is inserted between the base and the fixed segment.
        return ServerUrls.nosBaseUrl + "ssapp/icon/u" + imageFileName;
    }

    public static HeadImageLoader getInstance() {
        if (instance == null) {
            instance = new HeadImageLoader();
        }
        return instance;
    }

    /**
     * Finds the name or location associated with given head ID
     */
    public static String findHeadName(int headId) {
        // Scans the whole list without stopping, so the last entry whose "headid" parses to headId
        // wins; if none matches, localIndex stays 0 and the first entry's name is returned. Every
        // "headid" must be a numeric string or parseInt throws, and an empty list makes get(0)
        // throw.
        int localIndex = 0;
        for (int i = 0; i < HeadData.heads.size(); i++) {
            if (Integer.parseInt((String) HeadData.heads.get(i).get("headid")) == headId) {
                localIndex = i;
            }
        }
        return (String) HeadData.heads.get(localIndex).get("nameOrLoaction");
    }

    /**
     * Builds group icon URL from file name
     */
    public static String buildGroupUrl(String fileName) {
        // For example "7" becomes nosBaseUrl + "ssapp/gicon/g7".
        return ServerUrls.nosBaseUrl + "ssapp/gicon/g" + fileName;
    }

    private void sendRefreshBroadcast(Context ctx) {
        Intent intent = new Intent();
        // Tells receivers of this action that a head image changed; sent after a successful load
        // that was asked to refresh the cache.
        intent.setAction(BuddyBroadcastActions.REFRESH_HEAD_IMAGE_NOTIFICATION);
        ctx.sendBroadcast(intent);
    }

    /**
     * Applies blur filter to a bitmap resource
     */
    public Bitmap roundBitmap(Context ctx, int resId) {
        // Decodes the resource at full size, then blurs it with radius 15 and returns the blurred
        // result.
        Bitmap decodedBitmap = BitmapFactory.decodeResource(ctx.getResources(), resId);
        Bitmap blurredBitmap = BlurUtils.blurBitmap(ctx, decodedBitmap, 15);
        return blurredBitmap;
    }

    /**
     * Returns head name by head ID
     */
    public String getHeadName(int headId) {
        // Same lookup as findHeadName: the last matching entry wins, index 0 is the fallback, and
        // an empty list throws.
        int matchIndex = 0;
        for (int i = 0; i < HeadData.heads.size(); i++) {
            if (Integer.parseInt((String) HeadData.heads.get(i).get("headid")) == headId) {
                matchIndex = i;
            }
        }
        return (String) HeadData.heads.get(matchIndex).get("nameOrLoaction");
    }

    /**
     * Loads head bitmap by ID
     */
    public Bitmap loadHeadBitmap(Context ctx, int headId) {
        Bitmap bitmap;
        int foundIndex = 0;
        // Same last-match scan, with index 0 as the fallback.
        for (int i = 0; i < HeadData.heads.size(); i++) {
            if (Integer.parseInt((String) HeadData.heads.get(i).get("headid")) == headId) {
                foundIndex = i;
            }
        }
        String nameOrLocation = (String) HeadData.heads.get(foundIndex).get("nameOrLoaction");
        // A value without "/" is taken as a drawable resource name in this package, anything else
        // as a file path.
        if (!nameOrLocation.contains("/")) {
            ApplicationInfo appInfo = ctx.getApplicationInfo();
            // getIdentifier returns 0 when no drawable has that name.
            int resId = ctx.getResources().getIdentifier(nameOrLocation, "drawable", appInfo.packageName);
            bitmap = roundBitmap(ctx, resId);
        } else {
            bitmap = loadBitmapFromFile(ctx, nameOrLocation);
        }
        return bitmap;
    }

    /**
     * Loads bitmap from file path with blur
     */
    public Bitmap loadBitmapFromFile(Context ctx, String filePath) {
        File file = new File(filePath);
        // A missing file yields null instead of a bitmap, and showHead then leaves the view
        // unchanged. Existing files are blurred with radius 10, lighter than the 15 used for
        // resources.
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            bitmap = BlurUtils.blurBitmap(ctx, bitmap, 10);
            return bitmap;
        }
        System.out.println("路径文件不存在");
        return null;
    }

    public void showHead(Context ctx, ImageView imageView, int headId, String path) {
        Bitmap bitmap = null;
        // Picks the bitmap synchronously: ids 500–999 get the blurred default head, ids up to the
        // list's size go through the list lookup, and larger ids read the file at path. For
        // example, with five entries, id 3 uses the list and id 6 reads path.
        if (headId >= 500 && headId < 1000) {
            bitmap = roundBitmap(ctx, R.drawable.main_icon_head_xxhdpi);
        } else if (headId <= HeadData.heads.size()) {
            bitmap = loadHeadBitmap(ctx, headId);
        } else {
            bitmap = loadBitmapFromFile(ctx, path);
        }
        if (bitmap != null && imageView != null) {
            imageView.setImageBitmap(bitmap);
            // Before Honeycomb the view's rotation is reset through the nineoldandroids helper.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                com.nineoldandroids.view.ViewHelper.setRotation(imageView, 0.0F);
            }
        }
    }

    public void displayHead(Context ctx, ImageView imageView, int headId, String path,
                            boolean refreshCache, HeadDisplayCallback callback) {
        // Turns loader events into calls on the optional callback; both failure and cancellation
        // end in onFail, so callers only need to handle onDone and onFail.
        ImageLoadingListener listener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // The refresh broadcast goes out only after a successful load and only when
                // refreshCache was requested, before the callback runs.
                if (refreshCache) {
                    sendRefreshBroadcast(ctx);
                }
                if (callback != null) {
                    callback.onDone();
                }
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason reason) {
                if (callback != null) {
                    callback.onFail();
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                if (callback != null) {
                    callback.onFail();
                }
            }
        };

        // Checks run in order: id 499, then 500–999, then 1000, then the three hoself paths, and
        // only then the list lookup. So id 499 shows the official icon whatever path holds. For
        // any other id outside 499–1000, path is compared with equals, so it must not be null
        // there.
        if (headId == 499) {
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.official, imageView, plainOptions, listener);
        } else if (headId >= 500 && headId < 1000) {
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.main_icon_head_xxhdpi,
                    imageView, plainOptions, listener);
        } else if (headId == 1000) {
            if (refreshCache) {
                // Drops the memory cache and the disk copy of this URL first, so the load below
                // fetches it from the server again.
                HeadCacheCleaner.deleteCachedFile(buildHeadUrl(path));
            }
            ImageLoader.getInstance().displayImage(buildHeadUrl(path), imageView, plainOptions, listener);
        } else if (path.equals("hoself3")) {
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.me_chat_ico_notice_genius,
                    imageView, plainOptions, listener);
        } else if (path.equals("hoself2")) {
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.me_chat_ico_notice_system,
                    imageView, plainOptions, listener);
        } else if (path.equals("hoself1")) {
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.me_chat_ico_notice_message,
                    imageView, plainOptions, listener);
        } else {
            // The context comes from the view, so imageView must not be null on this branch.
            displayHeadByIndex(imageView.getContext(), imageView, headId, listener);
        }
    }

    public void displayHeadByIndex(Context ctx, ImageView imageView, int headId,
                                   ImageLoadingListener listener) {
        // With an empty list nothing is displayed and the listener receives no events.
        if (HeadData.heads.size() == 0) {
            return;
        }
        String nameOrLocation = findHeadName(headId);

        // Only ids up to 14 whose value has no "/" are resolved as bundled drawables; every other
        // entry is treated as a local file path.
        if (headId <= 14 && !nameOrLocation.contains("/")) {
            ApplicationInfo appInfo = ctx.getApplicationInfo();
            int resId = ctx.getApplicationContext().getResources().getIdentifier(
                    nameOrLocation, "drawable", appInfo.packageName);
            if (imageView != null) {
                ImageLoader.getInstance().displayImage("drawable://" + resId, imageView, plainOptions, listener);
            }
        } else {
            File file = new File(nameOrLocation);
            // If the file is gone or there is no view, nothing is shown and no listener event
            // fires, so a callback passed to displayHead gets none of its calls.
            if (file.exists() && imageView != null) {
                ImageLoader.getInstance().displayImage("file://" + nameOrLocation, imageView, plainOptions, listener);
            }
        }
    }

    public void displayHeadByIndexWithOptions(Context ctx, ImageView imageView, int headId,
                                              ImageLoadingListener listener) {
        // Same last-match scan as findHeadName; an empty list skips the loop, and the check below
        // returns before get is called.
        int foundIndex = 0;
        for (int i = 0; i < HeadData.heads.size(); i++) {
            if (Integer.parseInt((String) HeadData.heads.get(i).get("headid")) == headId) {
                foundIndex = i;
            }
        }
        String nameOrLocation;
        if (HeadData.heads.size() == 0) {
            return;
        }
        nameOrLocation = (String) HeadData.heads.get(foundIndex).get("nameOrLoaction");

        // Same resolution as displayHeadByIndex, differing only in using roundedOptions.
        if (headId <= 14 && !nameOrLocation.contains("/")) {
            ApplicationInfo appInfo = ctx.getApplicationInfo();
            int resId = ctx.getApplicationContext().getResources().getIdentifier(
                    nameOrLocation, "drawable", appInfo.packageName);
            if (imageView != null) {
                ImageLoader.getInstance().displayImage("drawable://" + resId, imageView, roundedOptions, listener);
            }
        } else {
            File file = new File(nameOrLocation);
            if (file.exists() && imageView != null) {
                ImageLoader.getInstance().displayImage("file://" + nameOrLocation, imageView, roundedOptions, listener);
            }
        }
    }

    /**
     * Same dispatch as displayHead with roundedOptions: 1000 loads from the server URL and
     * optionally deletes the cached copy first.
     */
    public void displayHeadWithOptions(Context ctx, ImageView imageView, int headId,
                                       String path, boolean refreshCache, HeadDisplayCallback callback) {
        ImageLoadingListener listener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                if (refreshCache) {
                    sendRefreshBroadcast(ctx);
                }
                if (callback != null) {
                    callback.onDone();
                }
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason reason) {
                if (callback != null) {
                    callback.onFail();
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                if (callback != null) {
                    callback.onFail();
                }
            }
        };

        if (headId == 499) {
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.official,
                    imageView, roundedOptions, listener);
        } else if (headId >= 500 && headId < 1000) {
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.main_icon_head_xxhdpi,
                    imageView, roundedOptions, listener);
        } else if (headId == 1000) {
            if (refreshCache) {
                HeadCacheCleaner.deleteCachedFile(buildHeadUrl(path));
            }
            ImageLoader.getInstance().displayImage(buildHeadUrl(path), imageView, roundedOptions, listener);
        } else if (path.equals("hoself3")) {
            ImageLoader.getInstance().displayImage("drawable://" +
                    R.drawable.me_chat_ico_notice_genius, imageView, roundedOptions, listener);
        } else if (path.equals("hoself2")) {
            ImageLoader.getInstance().displayImage("drawable://" +
                    R.drawable.me_chat_ico_notice_system, imageView, roundedOptions, listener);
        } else if (path.equals("hoself1")) {
            ImageLoader.getInstance().displayImage("drawable://" +
                    R.drawable.me_chat_ico_notice_message, imageView, roundedOptions, listener);
        } else {
            // Falls back to the list lookup with rounded options; the context again comes from
            // imageView.
            displayHeadByIndexWithOptions(imageView.getContext(), imageView, headId, listener);
        }
    }

    public void displayGroupIcon(ImageView imageView, String fileName) {
        String url = buildGroupUrl(fileName);
        // Loads without a listener, so no callback or refresh broadcast follows.
        ImageLoader.getInstance().displayImage(url, imageView, groupOptions);
    }

    /**
     * Receives onStart when loading begins, then onDone on success or onFail on failure or
     * cancellation.
     */
    public interface HeadDisplayCallback {
        void onStart();

        void onDone();

        void onFail();
    }
}
