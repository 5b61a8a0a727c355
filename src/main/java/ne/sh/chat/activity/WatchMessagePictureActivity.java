/*
 * Shows one chat image message full screen and lets the user save it to the device. onCreate reads
 * the message from the launch intent, then initViews picks one of four sources: a stored local
 * path, an already downloaded attachment, a thumbnail with a button that asks for the original, or
 * an immediate download. Downloads are requested through MsgService, and the status observer
 * registered in onCreate shows the result or an error when this message changes state. GIF files
 * go to a Glide-backed ImageView, while other images are decoded, scaled to screen width and shown
 * in a GestureImageView.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import com.netease.hearthstoneapp.R;
import app.chat.common.im.kit.ui.media.BitmapLoader;
import app.util2.BitmapUtil;
import app.util2.MimeUtil;
import app.team.HosRegistry;

import ne.sh.chat.showbigImageHelper.TActionBarActivity;
import ne.sh.chat.ui.BitmapDecoder;
import ne.sh.chat.ui.dialog.ActionMenu;
import ne.sh.pickimagelibrary.ui.imageview.GestureImageView;
import ne.sh.pickimagelibrary.ui.imageview.ImageGestureListener;
import ne.sh.utils.nim.common.util.file.FileCopyUtil;
import ne.sh.utils.nim.common.util.file.FileUtil;
import app.util2.ViewUtils;
import ne.sh.utils.nim.util.storage.StorageUtil;

public class WatchMessagePictureActivity extends TActionBarActivity {

    /**
     * Extra key shared by start, which stores the message, and loadMessageFromIntent, which reads
     * it back.
     */
    private static final String INTENT_EXTRA_IMAGE_KEY = "INTENT_EXTRA_IMAGE";

    /**
     * The message being viewed; every display and save path casts its attachment to
     * ImageAttachment, so it must carry an image.
     */
    private IMMessage imMessage;
    private Handler handler;

    private ActionMenu actionMenu;
    /**
     * Holds the bitmap most recently decoded by showImage or showThumbnail; each call overwrites
     * it, and onDestroy recycles whatever it holds last.
     */
    private Bitmap bitmap;
    private View loadingView;

    // view
    private GestureImageView imageView;
    private ImageView gifView;
    private TextView originalText;
    private ActionBar actionBar;

    // data
    boolean loadOriginal=true;

    /**
     * ************************* 生命周期 ******************************
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
       
        super.onCreate(savedInstanceState);
        
        // Must run before initViews, which reads imMessage to choose what to display.
        loadMessageFromIntent();
        setContentView(R.layout.watch_picture);

        initViews();
        handler=new Handler();
        // Registered after the views exist, because the observer writes to loadingView and the
        // image views.
        registerMessageObserver(true);
    }

    @Override
    protected void onDestroy() {
        // Unregistering must happen before the field is cleared, otherwise the SDK call would be
        // passed null instead of the registered observer.
        registerMessageObserver(false);
        BitmapUtil.recycle(bitmap);
        messageObserver = null;
        super.onDestroy();
    }



    /**
     * ************************* 初始化 ***************************
     */

    private void initViews() {
        actionMenu = new ActionMenu(this);
        // The loading indicator is looked up by its resource name "load" at run time rather than
        // through an R constant.
        loadingView = (View)findViewById(getResources().getIdentifier("load","id",getPackageName()));
        originalText = (TextView)findViewById(R.id.watchOri);
        imageView = (GestureImageView) findViewById(R.id.watch_image_view);
        gifView = (ImageView) findViewById(R.id.watch_image_view_gif);
        gifView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Long press on the GIF view saves with isOrig true, so a missing or "hd" extension yields
        // a gif suffix and image/gif MIME type.
        gifView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                actionMenu.clearItems();
                final String str = getString(R.string.save_to_device);
                actionMenu.addItem(
                        str,
                        R.color.context_text_color_pressed,
                        new ActionMenu.ActionSheetListener() {

                            @Override
                            public void onItemSelected() {
                                saveToDevice(true);
                            }
                        });

                actionMenu.show();
                return true;
            }
        });

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        setGestureListener(imageView);

        // Branch order decides the source. A "localPath" entry in the local extension wins even if
        // the attachment is downloaded. Next comes a transferred attachment, then a remote
        // "isOrig" of "hd", which shows only the thumbnail plus a button. Otherwise the download
        // starts at once. For example, a message with isOrig "hd" and nothing downloaded shows the
        // thumbnail and waits for a tap.
        if (imMessage.getLocalExtension() != null && imMessage.getLocalExtension().containsKey("localPath") && imMessage.getLocalExtension().get("localPath") != null){

            hideOriginalText();
            showImage(imMessage.getLocalExtension().get("localPath").toString());

        }else if (isImageDownloaded(imMessage)){
            showImageFromMessage(imMessage);
            hideOriginalText();
        }else if (isOriginalRequested(imMessage)){
            
            showThumbnail();
            showOriginalButton();
        }else{
            downloadImage();
            hideOriginalText();
        }
    }

    private int getNotFoundImageRes() {
        return R.drawable.qr_code_no_found;
    }

    private int getDefaultImageRes() {
        return R.drawable.default_img;
    }

    private void hideOriginalText() {
        originalText.setVisibility(View.GONE);
    }

    protected void setGestureListener(GestureImageView imageView) {
        imageView.setImageGestureListener(new ImageGestureListener() {

            @Override
            public void onImageGestureSingleTap() {
                finish();
            }

            @Override
            public void onImageGestureFlingDown() {
                exitViewer();
            }

            @Override
            public void onImageGestureLongPress() {
                showSaveMenu();
            }
        });
    }

    protected void exitViewer() {
        finish();
    }

    private boolean isImageDownloaded(IMMessage message) {
        // Counts as downloaded only when the status is transferred and the local path is
        // non-empty; a transferred status with an empty path returns false.
        return (message.getAttachStatus() == AttachStatusEnum.transferred) && !TextUtils.isEmpty(((ImageAttachment) message.getAttachment()).getPath());
    }

    private boolean isOriginalRequested(IMMessage message){
        // Only a stored value equal to the string "hd" counts; the preceding checks reject a
        // missing key or null value before equals is called.
        return message.getRemoteExtension() != null && message.getRemoteExtension().containsKey("isOrig") && message.getRemoteExtension().get("isOrig") != null && message.getRemoteExtension().get("isOrig").equals("hd");
    }

     /**
     * ************************* 显示和保存图片 ****************************
     */

    public void saveToDevice(boolean isOrig) {
        ImageAttachment imageAttachment = (ImageAttachment) imMessage.getAttachment();
        

        String currentPath = imageAttachment.getPath();

        // Without a local file there is nothing to copy, so the method returns with no toast.
        if (TextUtils.isEmpty(currentPath)) {
            return;
        }

        // The suffix falls back when the extension is empty or starts with "hd": it becomes "gif"
        // when isOrig is true and "jpg" otherwise. Any other extension is kept, so "png" gives
        // suffix "png" either way.
        String suffix = isOrig ? (TextUtils.isEmpty(imageAttachment.getExtension()) || imageAttachment.getExtension().toString().indexOf("hd") == 0 ? "gif" : imageAttachment.getExtension()) : (TextUtils.isEmpty(imageAttachment.getExtension()) || imageAttachment.getExtension().toString().indexOf("hd") == 0 ? "jpg" : imageAttachment.getExtension());
        String saveFileName = imageAttachment.getFileName() + "." + suffix;
        String tempPath = StorageUtil.getImageDir() + saveFileName;
        // copyFile signals failure with -1, which shows the failure toast without touching the
        // media store.
        long copyResult = FileCopyUtil.copyFile(currentPath, tempPath);
        if (copyResult != -1L) {
            try {
                // 插入媒体库
                String mime = isOrig ? "image/gif" : "image/jpeg";
                ContentValues values = new ContentValues(2);
                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, mime);
                values.put(MediaStore.Images.ImageColumns.DATA, tempPath);
                // Registers the copied file with the media store so gallery apps can list it; an
                // exception while inserting shows the failure toast.
                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                Toast.makeText(this, getString(R.string.picture_save_to), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.picture_save_fail), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.picture_save_fail), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Read by the observer so that only the first successful transfer event redraws the image.
     */
    public boolean isLoadOriginal() {
        return loadOriginal;
    }
    
    public void setLoadOriginal(boolean loadOriginal) {
        this.loadOriginal = loadOriginal;
    }

    /**
     * ****************************
     * 保存菜单
     * ****************************
     */
    protected void showSaveMenu() {
        // toggle
        if (actionMenu.isShowing()) {
            // A long press while the menu is open just closes it, making the gesture a toggle.
            actionMenu.dismiss();

            return;
        }

        // reset action menu items
        actionMenu.clearItems();

        // 检查是否有缩略图
        if (TextUtils.isEmpty(((ImageAttachment) imMessage.getAttachment()).getThumbPath()))
            return;

        // Saving is offered only when the attachment has a local path; the menu is still shown if
        // no item was added.
        boolean hasDownloaded = !TextUtils.isEmpty(((ImageAttachment) imMessage.getAttachment()).getPath());

        if (hasDownloaded) {// 原图已下载
            final String str = getString(R.string.save_to_device);
            actionMenu.addItem(
                    str,
                    R.color.context_text_color_pressed,
                    new ActionMenu.ActionSheetListener() {

                        @Override
                        public void onItemSelected() {
                            // Passes false, so a missing or "hd" extension yields a jpg suffix and
                            // image/jpeg MIME type.
                            saveToDevice(false);
                        }
                    });
        }

        // show
        actionMenu.show();
    }

    /**
     * ************************* 消息接收观察者 ****************************
     */

    private Observer<IMMessage> messageObserver = new Observer<IMMessage>()   {
        @Override
        public void onEvent(IMMessage message) {
            // Status events arrive for every message, so other messages, and any event after
            // destruction, are dropped before views are touched.
            if (!message.isTheSame(imMessage) || isDestroyedCompatible()) {
                return;
            }
            // The flag is cleared before drawing, so later transferred events for this message do
            // not decode the image again.
            if (message.getAttachStatus() == AttachStatusEnum.transferred && isImageDownloaded(message) && isLoadOriginal()) {
                // 成功
                setLoadOriginal(false);
                showDownloadedImage(message);

            } else if (message.getAttachStatus() == AttachStatusEnum.fail) {
                // 失败
                showDownloadFailed();
            }
        }
    };

    private void loadMessageFromIntent() {
        imMessage = (IMMessage) getIntent().getSerializableExtra(INTENT_EXTRA_IMAGE_KEY);
    }

    private void registerMessageObserver(boolean register) {
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(messageObserver, register);
    }

    private void downloadImage() {
        // Avoids a second download, for instance when the original button is tapped after the file
        // already arrived.
        if (isImageDownloaded(imMessage)){
        	showDownloadedImage(imMessage);
        	return;
        }

        markDownloading(imMessage);
        // The outcome is not returned here; it arrives as a status change handled by
        // messageObserver.
        NIMClient.getService(MsgService.class).downloadAttachment(imMessage, false);
    }

    private void markDownloading(IMMessage message) {
        // Records the message uuid in the shared HosRegistry list before showing the thumbnail and
        // spinner.
        HosRegistry.hosList.add(message.getUuid());
        showThumbnail();

        loadingView.setVisibility(View.VISIBLE);
    }

    private void showDownloadedImage(IMMessage message) {
    	loadingView.setVisibility(View.GONE);
        showImageFromMessage(message);
    }

    private void showDownloadFailed() {
        loadingView.setVisibility(View.GONE);
        imageView.setImageBitmap(BitmapLoader.decodeResource(getNotFoundImageRes()));
        Toast.makeText(this, R.string.download_picture_fail, Toast.LENGTH_LONG).show();
    }

    private void showImageFromMessage(IMMessage message) {
    	showImage(((ImageAttachment) message.getAttachment()).getPath());
    }
    
    private void showImage(String path){
    	 // A MIME type containing "gif" goes to Glide so animation is kept; everything else,
    	 // including a null path or unknown type, goes to the gesture view.
    	 if (path != null && MimeUtil.getMimeType(path) != null && MimeUtil.getMimeType(path).contains("gif")) {
             gifView.setVisibility(View.VISIBLE);
             imageView.setVisibility(View.GONE);
             Glide.with(getActivity()).load(path).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(getDefaultImageRes()).error(R.drawable.default_img_failed).into(gifView);
         } else {
             gifView.setVisibility(View.GONE);
             imageView.setVisibility(View.VISIBLE);
             if (TextUtils.isEmpty(path)) {
                 imageView.setImageBitmap(BitmapLoader.decodeResource(getDefaultImageRes()));
                 return;
             }
             // The bounds give the source width and height, so the height follows from the screen
             // width at the same aspect ratio. Multiplying before dividing keeps integer
             // precision: a 1000x333 image on a 1080-wide screen gets height 1080*333/1000 = 359.
             int[] bounds = BitmapDecoder.getPathSize(path);
             Bitmap bmp = BitmapDecoder.decodeFileSampled(path, 1);
             int width = ViewUtils.getScreenWidth();
             bitmap = BitmapUtil.scaleBitmap(bmp, width, width * bounds[1] / bounds[0]);
             // Orientation is corrected after scaling; a null result falls back to the not-found
             // image.
             bitmap = BitmapLoader.adjustOrientation(path, bitmap);
             if (bitmap == null) {
                 imageView.setImageBitmap(BitmapLoader.decodeResource(getNotFoundImageRes()));
             } else {
                 imageView.setImageBitmap(bitmap);
             }
         }
    }

    private void showThumbnail() {
        final String thumbnail = ((ImageAttachment) imMessage.getAttachment()).getThumbPath();
        final String path = ((ImageAttachment) imMessage.getAttachment()).getPath();

        // Unlike showImage, a GIF thumbnail goes to Glide only when the attachment also has a
        // non-null path; otherwise it is decoded as a still image.
        if (thumbnail != null && MimeUtil.getMimeType(thumbnail) != null && MimeUtil.getMimeType(thumbnail).contains("gif") && path != null) {
            gifView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            Glide.with(getActivity()).load(thumbnail).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(getDefaultImageRes()).error(R.drawable.default_img_failed).into(gifView);
        } else {

            gifView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);

            // With no thumbnail, or when decoding yields null, execution falls through to the
            // default image below.
            if (!TextUtils.isEmpty(thumbnail)) {
                int[] bounds = BitmapDecoder.getPathSize(thumbnail);
                Bitmap bmp = BitmapDecoder.decodeFileSampled(thumbnail, 1);
                int width = ViewUtils.getScreenWidth();
                bitmap = BitmapUtil.scaleBitmap(bmp, width, width * bounds[1] / bounds[0]);
                bitmap = BitmapLoader.adjustOrientation(thumbnail, bitmap);
                 
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    return;
                }
            }
            
                imageView.setImageBitmap(BitmapLoader.decodeResource(getDefaultImageRes()));
        }
    }

    private void showOriginalButton(){
       
        originalText.setVisibility(View.VISIBLE);
        // The label shows the attachment size formatted by FileUtil, telling the user how large
        // the original download is.
        originalText.setText("查看原图(" + FileUtil.formatFileSize(((ImageAttachment) imMessage.getAttachment()).getSize()) + ")");
        originalText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the button and calls downloadImage, whose result comes back through the
                // observer.
                hideOriginalText();
                downloadImage();
            }
        });
     
    }
    
   
    public static void start(Context context, IMMessage message) {
        Intent intent = new Intent();
        // NEW_TASK lets callers start the viewer from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_EXTRA_IMAGE_KEY, message);
        intent.setClass(context, WatchMessagePictureActivity.class);
        context.startActivity(intent);
    }
}
