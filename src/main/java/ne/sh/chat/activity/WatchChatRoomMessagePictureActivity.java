/*
 * Shows one chat-room image message full screen, choosing among a local file path, the downloaded
 * original, or the thumbnail with a view-original button. If none of these applies, it downloads
 * the original straight away. parseIntent must fill message before init reads it, and init must
 * run after setContentView because it looks up views. A message-status observer, registered in
 * onCreate and removed in onDestroy, swaps in the original once the download is transferred, or
 * shows an error if it fails. A long press offers to copy the original into the image directory
 * and add it to MediaStore.
 */
package ne.sh.chat.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.nos.model.NosThumbParam;
import com.netease.nimlib.sdk.nos.util.NosThumbImageUtil;

import app.team.HosRegistry;
import com.netease.hearthstoneapp.R;
import app.util2.BitmapUtil;
import app.util2.MimeUtil;
import app.chat.common.im.kit.ui.media.BitmapLoader;

import ne.sh.chat.showbigImageHelper.TActionBarActivity;
import ne.sh.chat.ui.BitmapDecoder;
import ne.sh.chat.ui.dialog.ActionMenu;
import ne.sh.pickimagelibrary.ui.imageview.GestureImageView;
import ne.sh.pickimagelibrary.ui.imageview.ImageGestureListener;
import ne.sh.utils.nim.common.util.file.FileCopyUtil;
import ne.sh.utils.nim.common.util.file.FileUtil;
import app.util2.ViewUtils;
import ne.sh.utils.nim.util.storage.StorageUtil;

/**
 * 聊天室图片消息查看界面
 */
public class WatchChatRoomMessagePictureActivity extends TActionBarActivity {

    // constant
    private static final String INTENT_EXTRA_IMAGE_KEY = "INTENT_EXTRA_IMAGE";

    // data
    private ChatRoomMessage message;
    private Handler handler;

    // view
    private View loadingView;
    /**
     * Used for still images. displayImage and displayThumbnail always make exactly one of
     * imageView and gifView visible.
     */
    private GestureImageView imageView;
    private ImageView gifView;
    private ActionBar actionBar;
    //保存至手机
    protected ActionMenu optionsDialog;
    private TextView originalButton; // 查看原图按钮
    /**
     * Holds the most recent bitmap after scaling and orientation correction; it is null if that
     * correction returned null.
     */
    private Bitmap bitmap;

    /**
     * One-shot guard: the observer clears it before its first transferred event, so it calls
     * onDownloadSuccess at most once. The direct call in requestOriginalImage does not check it.
     */
    boolean saveEnabled = true;


    // 初始化界面
    private void init() {
        // One ActionMenu is built once and reused; both long-press paths clear its items before
        // adding new ones.
        optionsDialog = new ActionMenu(this);
        // The loading view is looked up by its resource name "load" at runtime rather than through
        // an R constant.
        loadingView = findViewById(getResources().getIdentifier("load", "id", getPackageName()));
        originalButton = (TextView) findViewById(R.id.watchOri);
        imageView = (GestureImageView) findViewById(R.id.watch_image_view);
        gifView = (ImageView) findViewById(R.id.watch_image_view_gif);
        gifView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the GIF closes the viewer, matching a single tap on the gesture view.
                finish();
            }
        });

        gifView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Clearing first keeps repeated long presses from piling up duplicate save
                // entries.
                optionsDialog.clearItems();
                String save = getString(R.string.save_to_device);
                optionsDialog.addItem(save,
                        R.color.context_text_color_pressed,
                        new ActionMenu.ActionSheetListener() {
                            @Override
                            public void onItemSelected() {
                                // The GIF view always saves with isGif true, so the default
                                // extension is gif and the MIME type is image/gif.
                                savePicture(true);
                            }
                        });

                optionsDialog.show();
                return true;
            }
        });
        actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        initImageGestureListener(imageView);
        // Sources are checked in priority order: a "localPath" in the local extension wins, then a
        // downloaded original, then a remote "hd" mark (thumbnail plus button), else a download
        // starts now. Example: no localPath, status not transferred, isOrig "hd" gives the
        // thumbnail and the size button.
        if (message.getLocalExtension() != null && message.getLocalExtension().containsKey("localPath") && message.getLocalExtension().get("localPath") != null) {
            //加载本地图片
            hideOriginalButton();
            displayImage(message.getLocalExtension().get("localPath").toString());
        } else if (isOriginalImageDownloaded(message)) { // 查看图片
            displayOriginalImage(message);
            hideOriginalButton();
        } else if (isOriginalMarked(message)) { // 查看原图
            displayThumbnail(message);

            showOriginalButton();
        } else { // 查看详情
            // 下载原图
            requestOriginalImage();
            hideOriginalButton();
        }
    }


    /**
     * 加载错误图片
     */
    private int getImageResOnFailed() {
        return R.drawable.qr_code_no_found;
    }

    /**
     * 加载默认图片
     */
    private int getDefaultImageRes() {
        return R.drawable.default_img;
    }

    private void hideOriginalButton() {
        originalButton.setVisibility(View.GONE);
    }

    /**
     * True only when the status is transferred and the attachment path is non-empty; the cast
     * assumes an ImageAttachment.
     */
    private boolean isOriginalImageDownloaded(ChatRoomMessage message) {
        return message != null
                && message.getAttachment() != null
                && message.getAttachStatus() == AttachStatusEnum.transferred
                && !TextUtils.isEmpty(((ImageAttachment) message.getAttachment()).getPath());
    }

    /**
     * 是否为添加了原图标识
     */
    private boolean isOriginalMarked(ChatRoomMessage message) {
        // Only the exact value "hd" under key "isOrig" counts as a marked original.
        return message.getRemoteExtension() != null
                && message.getRemoteExtension().containsKey("isOrig")
                && message.getRemoteExtension().get("isOrig") != null
                && message.getRemoteExtension().get("isOrig").equals("hd");
    }

    /**
     * 生成缩略图地址
     */
    private static String getThumbUrl(String url, int thumbSize) {
        // A thumbSize of zero or less returns the URL unchanged; otherwise it asks for a square
        // crop, e.g. 200 gives 200x200.
        if (thumbSize > 0) {
            return NosThumbImageUtil.makeImageThumbUrl(url, NosThumbParam.ThumbType.Crop, thumbSize, thumbSize);
        } else {
            return url;
        }
    }

    /**
     * 下载图片过程出错，显示错误图片
     */
    private void onDownloadFailed() {
        // The spinner is hidden and the failure drawable goes into the gesture view, not gifView.
        loadingView.setVisibility(View.GONE);
        imageView.setImageBitmap(BitmapLoader.decodeResource(getImageResOnFailed()));
        Toast.makeText(this, R.string.download_picture_fail, Toast.LENGTH_LONG).show();
    }

    /**
     * 开始下载原图
     */
    private void onDownloadStart(ChatRoomMessage message) {

        // Each download start adds the message uuid to the shared HosRegistry.hosList before the
        // thumbnail is shown.
        HosRegistry.hosList.add(message.getUuid());
        // 先显示缩略图
        displayThumbnail(message);
        // The spinner stays visible until onDownloadSuccess or onDownloadFailed hides it.
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * 原图下载完成
     */
    private void onDownloadSuccess(ChatRoomMessage message) {
        // 显示本地下载的原图
        loadingView.setVisibility(View.GONE);

        displayOriginalImage(message);
    }

    private void parseIntent() {

        // The cast expects the Serializable ChatRoomMessage that start put under the same key.
        message = (ChatRoomMessage) getIntent().getSerializableExtra(INTENT_EXTRA_IMAGE_KEY);

    }

    /* ******************************************* 观察者 *********************************************/

    private void registerObservers(boolean register) {
        // The same observer instance is passed both times, so calling with false removes what
        // calling with true added.
        NIMClient.getService(ChatRoomServiceObserver.class).observeMsgStatus(messageStatusObserver, register);
    }

    private Observer<ChatRoomMessage> messageStatusObserver = new Observer<ChatRoomMessage>() {
        @Override
        public void onEvent(ChatRoomMessage message) {
            // Status events for other messages are ignored; isTheSame compares against the message
            // being viewed.
            if (!message.isTheSame(WatchChatRoomMessagePictureActivity.this.message)) {
                return;
            }

            // Events that arrive after the activity is destroyed are dropped, so views are no
            // longer touched.
            if (isDestroyedCompatible()) {
                return;
            }

            // The flag is flipped before handling, so later transferred events for the same
            // message do nothing.
            if (message.getAttachStatus() == AttachStatusEnum.transferred && isOriginalImageDownloaded(message)) {
                if (isSaveEnabled()) {
                    setSaveEnabled(false);
                    onDownloadSuccess(message);
                }
            } else if (message.getAttachStatus() == AttachStatusEnum.fail) {
                // Failure is not guarded by the flag; each fail event shows the error image and a
                // toast again.
                onDownloadFailed();
            }
        }
    };

    /* ******************************************* 操作 ******************************************* */
    private void requestOriginalImage() {
        // 判断网络原图在本地是否存在
        if (isOriginalImageDownloaded(message)) {
            // An original already on disk is shown directly, with no request and no spinner.
            onDownloadSuccess(message);
        } else {
            // 显示缩略图 -> 下载中 -> 下载完成 ->显示原图
            NIMClient.getService(ChatRoomService.class).downloadAttachment(message, false);
            // The thumbnail and spinner appear after the request; the result arrives later through
            // messageStatusObserver.
            onDownloadStart(message);
        }
    }

    /* ****************************************** 显示原图 ****************************************** */
    private void displayOriginalImage(ChatRoomMessage message) {
        // A null message or attachment passes an empty path, which displayImage renders as the
        // default image.
        displayImage(message != null
                && message.getAttachment() != null ? ((ImageAttachment) message.getAttachment()).getPath() : "");
    }

    private void displayImage(String path) {
        // GIFs are detected from the path's MIME type and loaded by Glide into gifView so they
        // animate; anything else is decoded into a bitmap.
        if (path != null
                && MimeUtil.getMimeType(path) != null
                && MimeUtil.getMimeType(path).contains("gif")) {
            gifView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);

            // Glide shows default_img while loading and default_img_failed on error, caching the
            // source data on disk.
            Glide.with(getActivity()).
                    load(path)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.default_img)
                    .error(R.drawable.default_img_failed)
                    .into(gifView);
        } else {

            gifView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            // 加载原图
            if (TextUtils.isEmpty(path)) {
                imageView.setImageBitmap(BitmapLoader.decodeResource(getDefaultImageRes()));
                return;
            }

            // size[0] is the source width and size[1] the height; both feed the aspect ratio
            // below.
            int[] size = BitmapDecoder.getPathSize(path);  // 源图大小
            // Sample size 1 decodes at full resolution before scaling.
            Bitmap bitmap = BitmapDecoder.decodeFileSampled(path, 1);
            int displayWidth = ViewUtils.getScreenWidth();
            // The bitmap is scaled to screen width, keeping the aspect ratio in integer math: a
            // 1080-wide screen and a 2000x1500 source give 1080x(1080*1500/2000) = 1080x810.
            bitmap = BitmapUtil.scaleBitmap(bitmap, displayWidth, displayWidth * size[1] / size[0]);

            this.bitmap = bitmap;

            // Orientation is corrected using the file at path; the result replaces the cached
            // bitmap.
            bitmap = BitmapLoader.adjustOrientation(path, bitmap);
            this.bitmap = bitmap;

            // In this method a null bitmap falls back to the failure drawable.
            if (bitmap == null) {
                imageView.setImageBitmap(BitmapLoader.decodeResource(getImageResOnFailed()));
            } else {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /* ***************************************** 查看原图 ******************************************** */
    private void displayThumbnail(ChatRoomMessage message) {
        // Empty-string defaults mean a missing attachment or path leaves thumb or url empty rather
        // than null.
        String thumb = "";
        String url = "";
        if (message.getAttachment() != null
                && ((ImageAttachment) message.getAttachment()).getThumbPath() != null) {
            thumb = ((ImageAttachment) message.getAttachment()).getThumbPath();
        }
        if (message.getAttachment() != null
                && ((ImageAttachment) message.getAttachment()).getPath() != null) {
            url = ((ImageAttachment) message.getAttachment()).getPath();
        }


        // The GIF test reads the thumbnail's MIME type, but Glide loads the original path; a GIF
        // thumbnail with an empty original path takes the still-image branch.
        if (url != null
                && MimeUtil.getMimeType(thumb) != null
                && MimeUtil.getMimeType(thumb).contains("gif")
                && !TextUtils.isEmpty(url)) {
            imageView.setVisibility(View.GONE);

            gifView.setVisibility(View.VISIBLE);


            Glide.with(getActivity()).
                    load(url)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.default_img)
                    .error(R.drawable.default_img_failed)
                    .into(gifView);
        } else {
            imageView.setVisibility(View.VISIBLE);
            gifView.setVisibility(View.GONE);
            // With no thumbnail yet, the default image is shown instead.
            if (TextUtils.isEmpty(thumb)) {
                imageView.setImageBitmap(BitmapLoader.decodeResource(getDefaultImageRes()));
                return;
            }

            // This uses the same full decode and width-fit scaling as displayImage, applied to the
            // thumbnail.
            int[] size = BitmapDecoder.getPathSize(thumb);  // 源图大小
            Bitmap bitmap = BitmapDecoder.decodeFileSampled(thumb, 1);
            int displayWidth = ViewUtils.getScreenWidth();
            bitmap = BitmapUtil.scaleBitmap(bitmap, displayWidth, displayWidth * size[1] / size[0]);

            this.bitmap = bitmap;

            bitmap = BitmapLoader.adjustOrientation(thumb, bitmap);
            this.bitmap = bitmap;

            // Unlike displayImage, a null bitmap here falls back to the default image, not the
            // failure image.
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                return;
            }

            imageView.setImageBitmap(BitmapLoader.decodeResource(getDefaultImageRes()));
        }
    }

    private void showOriginalButton() {
        originalButton.setVisibility(View.VISIBLE);
        // The label text includes the attachment size as formatted by FileUtil.formatFileSize.
        originalButton.setText("查看原图(" + FileUtil.formatFileSize(((ImageAttachment) message.getAttachment()).getSize()) + ")");
        // A click hides the button and follows the same download path used when there is no "hd"
        // mark.
        originalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 查看详情
                hideOriginalButton();
                // 下载原图
                requestOriginalImage();
            }
        });
    }

    public static void start(Context context, ChatRoomMessage message) {
        Intent intent = new Intent();
        // NEW_TASK lets start be called with a Context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_EXTRA_IMAGE_KEY, message);
        intent.setClass(context, WatchChatRoomMessagePictureActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 解析参数
        parseIntent();
        // The layout must be set before init, which finds views in it.
        setContentView(R.layout.watch_picture);
        init();

        handler = new Handler();
        // 注册观察者
        registerObservers(true);
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops the observer from reaching the activity during teardown.
        registerObservers(false);
        super.onDestroy();
    }

    public boolean isSaveEnabled() {
        return saveEnabled;
    }


    /****************************** 手势回调 ******************************/
    protected void initImageGestureListener(GestureImageView imageView) {
        // Fling down closes the viewer, single tap goes to onImageClicked, and long press opens
        // the save menu with isGif false.
        imageView.setImageGestureListener(new ImageGestureListener() {
            @Override
            public void onImageGestureFlingDown() {
                finish();
            }

            @Override
            public void onImageGestureSingleTap() {
                onImageClicked();
            }

            @Override
            public void onImageGestureLongPress() {
                showSaveMenu(false);
            }
        });
    }

    /****************************** 图片点击事件 ******************************/
    protected void onImageClicked() {
        // This is the default single-tap action; subclasses may override it.
        finish();
    }

    /****************************** 保存图片 ******************************/
    public void savePicture(boolean isGif) {
        // It returns silently when the message or attachment is missing, or when the original is
        // not on disk yet (empty path).
        if (message == null || message.getAttachment() == null) {
            return;
        }
        FileAttachment image = (ImageAttachment) message.getAttachment();
        String srcPath = image.getPath();
        if (TextUtils.isEmpty(srcPath)) {
            return;
        }
        // 扩展名为空或以hd开头时使用默认扩展名
        String fileName;
        if (isGif) {//gif
            // The attachment's extension is kept unless it is empty or starts with "hd"; otherwise
            // the default is used. Example: name "abc", extension "png" gives "abc.png"; extension
            // "hd" gives "abc.gif" here and "abc.jpg" below.
            fileName = image.getFileName() + "." + (!TextUtils.isEmpty(image.getExtension()) && image.getExtension().toString().indexOf("hd") != 0 ? image.getExtension() : "gif");//保存至手机的文件名
        } else {
            fileName = image.getFileName() + "." + (!TextUtils.isEmpty(image.getExtension()) && image.getExtension().toString().indexOf("hd") != 0 ? image.getExtension() : "jpg");//保存至手机的文件名
        }
        String imageDir = StorageUtil.getImageDir();
        // The directory and file name are joined by plain concatenation, with no separator added.
        String destPath = imageDir + fileName;
        // The path is rejected when the name resolves outside imageDir, for example through "../"
        // segments that canonicalization collapses.
        if (!isInsideDir(imageDir, destPath)) {
            Toast.makeText(this, getString(R.string.picture_save_fail), Toast.LENGTH_LONG).show();
            return;
        }
        // copyFile returning -1 is treated as a failed copy.
        long result = FileCopyUtil.copyFile(srcPath, destPath);
        if (result != -1) {
            try {
                // The capacity of 2 matches the two values put below.
                ContentValues values = new ContentValues(2);
                if (isGif) {
                    // The MIME type comes from the isGif flag, not from the file's contents.
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/gif");// 图片的格式
                } else {
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");// 图片的格式
                }
                values.put(MediaStore.Images.Media.DATA, destPath);// 图片的保存路径
                // The insert makes the file visible to gallery apps; any exception here is
                // reported as a save failure, though the copied file remains.
                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                Toast.makeText(this, getString(R.string.picture_save_to), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.picture_save_fail), Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(this, getString(R.string.picture_save_fail), Toast.LENGTH_LONG).show();
        }
    }

    private static boolean isInsideDir(String dir, String path) {
        try {
            // A null dir becomes "", which canonicalizes to the working directory.
            String base = new File(dir == null ? "" : dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // A trailing separator is ensured so /sdcard/img does not match /sdcard/images/x.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            // A path that cannot be canonicalized counts as outside.
            return false;
        }
    }

    public void setSaveEnabled(boolean enable) {
        this.saveEnabled = enable;
    }

    protected void showSaveMenu(final boolean isGif) {
        // A long press while the menu is open closes it instead of rebuilding it.
        if (optionsDialog.isShowing()) {
            optionsDialog.dismiss();
            return;
        }
        if (message == null || message.getAttachment() == null) {
            return;
        }

        // Items are cleared before the checks below, so an early return leaves the menu cleared
        // and not shown.
        optionsDialog.clearItems();

        // Without a thumbnail path, no menu is shown at all.
        if (TextUtils.isEmpty(((ImageAttachment) message.getAttachment()).getThumbPath())) {
            return;
        }
        // The save entry is added only when the original is on disk; otherwise the menu still
        // opens, with no save item.
        if (!TextUtils.isEmpty(((ImageAttachment) message.getAttachment()).getPath())) {
            String save = getString(R.string.save_to_device);
            optionsDialog.addItem(save,
                    R.color.context_text_color_pressed,
                    new ActionMenu.ActionSheetListener() {
                        @Override
                        public void onItemSelected() {
                            savePicture(isGif);
                        }
                    });
        }
        optionsDialog.show();

    }
}
