/*
 * Shows a swipeable, full-screen pager of image chat messages, starting at the message passed in.
 * Each page is inflated up front in loadMessages, but only the starting page is filled
 * immediately. Other pages are filled by the pager adapter through showMessage when they are
 * created. showMessage picks a local file, a thumbnail with a view-original button, or a download.
 * Download results arrive through messageObserver, which swaps in the full image or a not-found
 * picture. The shared loadedFlags list, indexed like messages and pageViews, keeps a page from
 * being reloaded more than once per completed transfer.
 */
package ne.sh.chat.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.nos.model.NosThumbParam;
import com.netease.nimlib.sdk.nos.util.NosThumbImageUtil;

import com.netease.hearthstoneapp.R;
import app.team.HosRegistry;
import app.chat.common.im.kit.ui.media.BitmapLoader;
import app.util2.BitmapUtil;
import app.util2.MimeUtil;

import java.util.ArrayList;

import ne.sh.chat.showbigImageHelper.TActionBarActivity;
import ne.sh.chat.ui.BitmapDecoder;
import ne.sh.chat.ui.dialog.ActionMenu;
import ne.sh.pickimagelibrary.ui.imageview.GestureImageView;
import ne.sh.pickimagelibrary.ui.imageview.ImageGestureListener;
import ne.sh.pickimagelibrary.ui.imageview.MultiTouchZoomableImageView;
import ne.sh.utils.nim.common.util.file.FileCopyUtil;
import ne.sh.utils.nim.common.util.file.FileUtil;
import app.util2.ViewUtils;
import ne.sh.utils.nim.util.storage.StorageUtil;

public class WatchMessagePictureContinuousActivity extends TActionBarActivity {
    private static final String IMAGES_EXTRA_KEY = "INTENT_EXTRA_IMAGES";
    private static final String MESSAGE_EXTRA_KEY = "INTENT_IMMESSAGE";
    /**
     * Long-press menu reused by every page; its items are cleared and rebuilt before each show.
     */
    protected ActionMenu menuDialog;
    /**
     * Holds the last bitmap decoded by either loader across all pages; only this one is recycled
     * in onDestroy.
     */
    private Bitmap currentBitmap;
    private ActionBar actionBar;
    private ViewPager viewPager;
    /**
     * Index-aligned with messages: position i holds the inflated page for messages.get(i), and the
     * adapter reuses these views rather than inflating new ones.
     */
    private ArrayList<View> pageViews;
    private ArrayList<IMMessage> messages;
    /**
     * One "true"/"false" entry per message, filled with "true" in loadMessages; "false" marks a
     * page already refreshed after its transfer finished.
     */
    private ArrayList<String> loadedFlags = new ArrayList<>();
    private int currentIndex;
    private IMMessage startMessage;
    /**
     * Receives attachment status changes for any message, maps them to a page by uuid, and ignores
     * messages not in this pager or events after destruction.
     */
    private Observer<IMMessage> messageObserver = new Observer<IMMessage>() {
        public void onEvent(IMMessage message) {
            // Locks on the observer instance itself, so concurrent events are handled one at a
            // time.
            synchronized (this) {
                if (isDestroyedCompatible()) {
                    return;
                }
                int index = indexOfMessage(message);
                if (index < 0 || index >= pageViews.size()) {
                    return;
                }
                // Only the first transferred event with a local path reloads the page; flipping
                // the flag to false makes later duplicate events for the same message do nothing.
                if (message.getAttachStatus() == AttachStatusEnum.transferred
                        && hasLocalImage(message) && isLoaded(index)) {
                    setLoaded(false, index);
                    showDownloaded(pageViews.get(index), message);
                } else if (message.getAttachStatus() == AttachStatusEnum.fail) {
                    showDownloadFailed(pageViews.get(index));
                }
            }
        }
    };
    private int getNotFoundImageRes() {
        return R.drawable.qr_code_no_found;
    }
    private int getDefaultImageRes() {
        return R.drawable.default_img;
    }
    /**
     * Linear search by uuid; returns -1 when the message is not in the list, which the observer
     * treats as "not ours".
     */
    private int indexOfMessage(IMMessage message) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getUuid().equals(message.getUuid())) {
                return i;
            }
        }
        return -1;
    }
    private void hideView(TextView tv) {
        tv.setVisibility(View.GONE);
    }
    /**
     * Wires a page's interactions: tapping the GIF view closes the activity and long-pressing it
     * offers a save that treats the file as a GIF. The action bar is hidden again on every call,
     * so it stays hidden whichever page is set up.
     */
    private void setupPageView(View pageView, final int index) {
        pageView.findViewById(R.id.watch_image_view_gif).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        pageView.findViewById(R.id.watch_image_view_gif).setOnLongClickListener(
                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        menuDialog.clearItems();
                        final String saveImageText = getString(R.string.save_to_device);
                        menuDialog.addItem(saveImageText, R.color.context_text_color_pressed,
                                new ActionMenu.ActionSheetListener() {
                                    @Override
                                    public void onItemSelected() {
                                        saveImage(true, messages.get(index));
                                    }
                                });
                        menuDialog.show();
                        return true;
                    }
                });
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        // The still-image view gets its own tap, fling-down and long-press handling through
        // setGestureListener.
        GestureImageView imageView = (GestureImageView) pageView.findViewById(R.id.watch_image_view);
        setGestureListener(imageView, index);
    }
    /**
     * True only when the SDK reports the attachment as transferred and the attachment has a
     * non-empty local path.
     */
    private boolean hasLocalImage(IMMessage message) {
        return message.getAttachStatus() == AttachStatusEnum.transferred && !TextUtils.isEmpty(((ImageAttachment) message
                .getAttachment()).getPath());

    }
    /**
     * True only when the remote extension exists, has an "isOrig" key with a non-null value, and
     * that value equals "hd"; any missing piece yields false.
     */
    private boolean isOriginalHd(IMMessage message) {
        return !(message.getRemoteExtension() == null || !message.getRemoteExtension().containsKey("isOrig") || message
                .getRemoteExtension().get("isOrig") == null) && message.getRemoteExtension().get("isOrig").equals("hd");

    }
    /**
     * Chooses what to display in priority order. A "localPath" entry in the local extension wins,
     * then an already-downloaded attachment. An "hd" original gets a thumbnail plus a button, and
     * everything else starts a download. The view-original button is hidden in every branch except
     * the "hd" one.
     */
    private void showMessage(View view, IMMessage message) {
        TextView watchOri = (TextView) view.findViewById(R.id.watchOri);
        if (message.getLocalExtension() != null && message.getLocalExtension().containsKey("localPath") && message
                .getLocalExtension().get("localPath") != null) {
            hideView(watchOri);
            String localPath = message.getLocalExtension().get("localPath").toString();
            loadImageFile(view, localPath);
        } else {
            if (hasLocalImage(message)) {
                loadLocalImage(view, message);
                hideView(watchOri);
            } else if (isOriginalHd(message)) {
                loadThumbnail(view, message);
                bindOriginalButton(view, message);
            } else {
                downloadIfNeeded(view, message);
                hideView(watchOri);
            }
        }
    }
    /**
     * Non-positive widths return the URL unchanged; a positive width asks for a square crop, e.g.
     * 200 gives a 200x200 thumbnail URL.
     */
    private static String makeThumbUrl(String url, int reqWidth) {
        int size = reqWidth > 0 ? reqWidth : 0;
        if (size > 0) {
            url = NosThumbImageUtil.makeImageThumbUrl(url, NosThumbParam.ThumbType.Crop, size, size);
        }
        return url;
    }
    /**
     * The "load" progress view is looked up by resource name at runtime rather than by a generated
     * id constant.
     */
    private void showDownloadFailed(View view) {
        int id = getResources().getIdentifier("load", "id", getPackageName());
        view.findViewById(id).setVisibility(View.GONE);
        MultiTouchZoomableImageView iv = (MultiTouchZoomableImageView) view.findViewById(R.id.watch_image_view);
        iv.setImageBitmap(BitmapLoader.decodeResource(getNotFoundImageRes()));
        Toast.makeText(this, R.string.download_picture_fail, Toast.LENGTH_LONG).show();
    }
    /**
     * Records the message uuid in HosRegistry.hosList, then shows the thumbnail with the progress
     * view visible while the download runs.
     */
    private void showDownloading(View view, IMMessage message) {
        HosRegistry.hosList.add(message.getUuid());
        loadThumbnail(view, message);
        int id = getResources().getIdentifier("load", "id", getPackageName());
        view.findViewById(id).setVisibility(View.VISIBLE);
    }
    private void showDownloaded(View view, IMMessage message) {
        int id = getResources().getIdentifier("load", "id", getPackageName());
        view.findViewById(id).setVisibility(View.GONE);
        loadLocalImage(view, message);
    }
    /**
     * Reads both extras as Serializable, so the caller must pass them through start or with the
     * same keys. Both must be present, since messages.size() and startMessage.getUuid() are
     * dereferenced.
     */
    private void loadMessages() {
        messages = (ArrayList<IMMessage>) getIntent().getSerializableExtra(
                IMAGES_EXTRA_KEY);
        startMessage = (IMMessage) getIntent().getSerializableExtra(
                MESSAGE_EXTRA_KEY);

        pageViews = new ArrayList<View>();

        for (int i = 0; i < messages.size(); i++) {
            loadedFlags.add("true");

            View pageView = getLayoutInflater().inflate(R.layout.watch_picture,
                    null);
            // Only the page matching the starting message is tagged, wired and filled here. If no
            // uuid matches, currentIndex keeps its default of 0 and no page is prepared in this
            // loop.
            if (messages.get(i).getUuid().equals(startMessage.getUuid())) {
                currentIndex = i;
                pageView.setTag(Integer.valueOf(currentIndex));
                setupPageView(pageView, currentIndex);
                showMessage(pageView, messages.get(i));

            }

            pageViews.add(pageView);

        }

    }
    /**
     * The same call both registers (true) and unregisters (false) the observer, so the flag must
     * be false in onDestroy.
     */
    private void observeMessageStatus(boolean register) {
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(messageObserver, register);
    }

    /**
     * Skips the network when the attachment is already on disk. Otherwise it shows the downloading
     * state and asks the SDK to fetch the attachment; completion or failure comes back later
     * through messageObserver.
     */
    private void downloadIfNeeded(View view, IMMessage message) {
        if (hasLocalImage(message)) {
            showDownloaded(view, message);
            return;
        }

        showDownloading(view, message);
        NIMClient.getService(MsgService.class).downloadAttachment(message, false);
    }
    private void loadLocalImage(View view, IMMessage message) {
        String path = ((ImageAttachment) message.getAttachment()).getPath();
        loadImageFile(view, path);
    }
    /**
     * GIF files, detected by a MIME type containing "gif", go to the Glide-backed GIF view. Other
     * files are decoded and shown in the zoomable view, and the two views' visibility is swapped
     * accordingly.
     */
    private void loadImageFile(View view, String path) {
        ImageView gifImageView = (ImageView) view.findViewById(R.id.watch_image_view_gif);
        MultiTouchZoomableImageView imageView = (MultiTouchZoomableImageView) view.findViewById(R.id.watch_image_view);
        if (path != null && MimeUtil.getMimeType(path) != null
                && MimeUtil.getMimeType(path).contains("gif")) {
            gifImageView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            Glide.with(WatchMessagePictureContinuousActivity.this.getActivity()).load(path)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(
                    R.drawable.default_img).error(R.drawable.default_img_failed).into(gifImageView);
        } else {
            gifImageView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(path)) {
                imageView.setImageBitmap(BitmapLoader.decodeResource(getDefaultImageRes()));
                return;
            }
            // getPathSize returns {width, height}. The bitmap is scaled to screen width, keeping
            // aspect ratio: an 800x600 image on a 1080-pixel-wide screen becomes 1080 x
            // (1080*600/800) = 1080x810. A zero width skips scaling to avoid dividing by zero.
            int shot[] = BitmapDecoder.getPathSize(path);
            Bitmap temporBmp = BitmapDecoder.decodeFileSampled(path, 1);
            if (shot[0] != 0) {
                currentBitmap = BitmapUtil.scaleBitmap(temporBmp, ViewUtils.getScreenWidth(),
                        ViewUtils.getScreenWidth() * shot[1] / shot[0]);
            }
            // Rotation is corrected after scaling; a null result means decoding failed and the
            // not-found picture is shown instead.
            currentBitmap = BitmapLoader.adjustOrientation(path, currentBitmap);
            if (currentBitmap == null) {
                imageView.setImageBitmap(BitmapLoader.decodeResource(getNotFoundImageRes()));
            } else {
                imageView.setImageBitmap(currentBitmap);
            }
        }
    }
    /**
     * Mirrors loadImageFile but reads the thumbnail path. The GIF branch also requires the
     * full-size path to be non-null, and a failed decode falls back to the default picture rather
     * than the not-found one.
     */
    private void loadThumbnail(View view, IMMessage message) {
        ImageView gifImageView = (ImageView) view.findViewById(R.id.watch_image_view_gif);
        MultiTouchZoomableImageView imageView = (MultiTouchZoomableImageView) view.findViewById(R.id.watch_image_view);
        String path = ((ImageAttachment) message.getAttachment()).getThumbPath();
        String pathSource = ((ImageAttachment) message.getAttachment()).getPath();
        if (path != null && MimeUtil.getMimeType(path) != null
                && MimeUtil.getMimeType(path).contains("gif") && pathSource != null) {
            gifImageView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            Glide.with(getActivity()).load(path).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.default_img).error(R.drawable.default_img_failed).into(gifImageView);
        } else {
            gifImageView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(path)) {
                imageView.setImageBitmap(BitmapLoader.decodeResource(getDefaultImageRes()));
                return;
            }
            int shot[] = BitmapDecoder.getPathSize(path);
            Bitmap temporBmp = BitmapDecoder.decodeFileSampled(path, 1);
            if (shot[0] != 0) {
                currentBitmap = BitmapUtil.scaleBitmap(temporBmp, ViewUtils.getScreenWidth(),
                        ViewUtils.getScreenWidth() * shot[1] / shot[0]);
            }
            currentBitmap = BitmapLoader.adjustOrientation(path, currentBitmap);
            if (currentBitmap != null) {
                imageView.setImageBitmap(currentBitmap);
            } else {
                imageView.setImageBitmap(BitmapLoader.decodeResource(getDefaultImageRes()));

            }
        }
    }
    /**
     * Shows "View original image (size)" using the attachment's formatted byte size. A click hides
     * the button and downloads the full image into the same page.
     */
    private void bindOriginalButton(View view, final IMMessage message) {
        final TextView textView = (TextView) view.findViewById(R.id.watchOri);
        textView.setVisibility(View.VISIBLE);
        ImageAttachment attachment = (ImageAttachment) message.getAttachment();
        String size = FileUtil.formatFileSize(attachment.getSize());
        textView.setText("查看原图" + "(" +  size + ")");

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideView(textView);
                downloadIfNeeded(view, message);
            }
        });

    }
    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this from a non-Activity context. The list and the
     * starting message travel as Serializable extras under the keys that loadMessages reads.
     */
    public static void start(Context context, ArrayList<IMMessage> msgList,
                             IMMessage message) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(IMAGES_EXTRA_KEY, msgList);
        intent.putExtra(MESSAGE_EXTRA_KEY, message);
        intent.setClass(context, WatchMessagePictureContinuousActivity.class);
        context.startActivity(intent);
    }
    /**
     * Out-of-range positions report false. Otherwise it returns true only when the stored flag is
     * the string "true".
     */
    public boolean isLoaded(int position) {
        if (position > loadedFlags.size() - 1 || position < 0) {
            return false;
        }

        if (loadedFlags.get(currentIndex) == null) {
            return false;

        }

        return loadedFlags.get(position).equals("true");
    }
    /**
     * Single tap closes the viewer and fling-down closes it through exitActivity. Long-press opens
     * the save menu for the message at this page's position, captured when the page was set up.
     */
    protected void setGestureListener(GestureImageView imageView, final int position) {
        imageView.setImageGestureListener(new ImageGestureListener() {
            @Override
            public void onImageGestureSingleTap() {
                finish();
            }
            @Override
            public void onImageGestureFlingDown() {
                exitActivity();
            }
            @Override
            public void onImageGestureLongPress() {
                showMenu(messages.get(position));
            }
        });
    }
    protected void exitActivity() {
        finish();
    }
    /**
     * Copies the downloaded file into the app image directory and registers it with the media
     * store. Nothing happens if the attachment has no local path yet.
     */
    public void saveImage(boolean isGif, IMMessage message) {
        FileAttachment file = (ImageAttachment) message.getAttachment();
        String pathSource = file.getPath();
        if (TextUtils.isEmpty(pathSource)) {
            return;
        }
        String fileTitle = file.getFileName();
        String ext;
        // The attachment's extension is kept unless it is empty or starts with "hd"; then "gif" or
        // "jpg" is used by isGif. For example, extension "hd" on a still image gives name.jpg.
        if (isGif) {
            ext = !TextUtils.isEmpty(file.getExtension()) && file.getExtension().toString().indexOf("hd") != 0 ?
                    file.getExtension() : "gif";
        } else {
            ext = !TextUtils.isEmpty(file.getExtension()) && file.getExtension().toString().indexOf("hd") != 0 ?
                    file.getExtension() : "jpg";
        }
        fileTitle = fileTitle + "." + ext;
        String newFileSource = StorageUtil.getImageDir() + fileTitle;
        // A return value of -1 from copyFile is the failure signal; any other value counts as a
        // successful copy.
        long result = FileCopyUtil.copyFile(pathSource, newFileSource);
        if (result != -1L) {
            try {
                // Inserts the file path and MIME type directly as "_data" and "mime_type" columns.
                // Any exception from the resolver is reported as a save failure.
                ContentValues values = new ContentValues(2);
                if (isGif) {
                    values.put("mime_type", "image/gif");
                } else {
                    values.put("mime_type", "image/jpeg");
                }
                values.put("_data", newFileSource);
                this.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                Toast.makeText(this, getString(R.string.picture_save_to),
                        Toast.LENGTH_LONG).show();
            } catch (Exception exception) {
                Toast.makeText(this, getString(R.string.picture_save_fail),
                        Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(this, getString(R.string.picture_save_fail),
                    Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Silently ignores positions outside loadedFlags. The boolean is stored as the string "true"
     * or "false" to match isLoaded.
     */
    public void setLoaded(boolean loaioded, int position) {
        if (position > loadedFlags.size() - 1 || position < 0) {
            return;
        }
        if (loaioded) {
            loadedFlags.set(position, "true");
        } else {
            loadedFlags.set(position, "false");
        }
    }
    /**
     * loadMessages must run before the adapter is attached, because getCount and instantiateItem
     * read messages and pageViews. The observer is registered only after those lists exist, since
     * onEvent indexes into them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watchmsgcontinuous);
        menuDialog = new ActionMenu(this);
        loadMessages(); // 加载messages
        observeMessageStatus(true);
        viewPager = (ViewPager) findViewById(R.id.vp_msgPic);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentIndex);
        // Wiring happens on selection, so a page's listeners are set up only once the user lands
        // on it; pages only swiped past stay unwired.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                setupPageView(pageViews.get(position), position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

    }

    /**
     * Unregisters before dropping the observer reference, so the SDK is given the same instance it
     * was registered with.
     */
    @Override
    protected void onDestroy() {
        observeMessageStatus(false);
        BitmapUtil.recycle(currentBitmap);
        messageObserver = null;
        super.onDestroy();
    }

    /**
     * Serves the pre-inflated page views instead of creating new ones. instantiateItem refreshes
     * the page's content each time it is attached, so a page leaving and re-entering the pager's
     * window is shown again from current message state.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }
        @Override
        public int getCount() {
            return messages == null ? 0 : messages.size();
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            showMessage(pageViews.get(position), messages.get(position));
            ((ViewPager) container).addView(pageViews.get(position));
            return pageViews.get(position);
        }
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are keyed by the view itself, so identity comparison is enough.
            return arg0 == arg1;
        }
    };
    /**
     * Toggles: a long press while the menu is open just closes it. Without a thumbnail path no
     * menu opens. With a thumbnail but no full path, the menu opens with no items.
     */
    protected void showMenu(IMMessage message) {
        if (menuDialog.isShowing()) {
            menuDialog.dismiss();
            return;
        }
        menuDialog.clearItems();
        String thum = ((ImageAttachment) message.getAttachment()).getThumbPath();
        if ( TextUtils.isEmpty(thum)) {
            return;
        } else {
            String path = ((ImageAttachment) message.getAttachment()).getPath();
            if (!TextUtils.isEmpty(path)){
                // 保存到本地
                final String saveImageText = getString(R.string.save_to_device);
                menuDialog.addItem(saveImageText, R.color.context_text_color_pressed,
                        new ActionMenu.ActionSheetListener() {
                            @Override
                            public void onItemSelected() {
                                // Saves as a still image, unlike the GIF view's long-press, which
                                // passes true.
                                saveImage(false, message);
                            }
                        });

            }
        }
        menuDialog.show();
    }


}
