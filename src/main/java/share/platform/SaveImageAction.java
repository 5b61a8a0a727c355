/*
 * Saves the bitmap to external storage when the app holds write-storage permission and the SD card
 * is mounted, then asks the media scanner to index the new file. Without permission, it shows a
 * dialog that explains the need and requests the permission on confirm; no image is saved during
 * that call. With no bitmap at all, it copies the content text to the clipboard instead.
 */
package share.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import app.share.model.ShareInfo;
import app.util2.ClipboardUtils;
import app.util2.FileUtils;
import app.util2.PermissionHelper;
import app.util2.Toaster;

import share.util.ShareUtils;

import share.action.ShareAction;

public class SaveImageAction extends ShareAction {
    private Activity activity;

    public SaveImageAction(Activity activity, ShareInfo content) {
        this.activity = activity;
        setContent(content);
    }

    @Override
    public void share() {
        if (getBitmap() != null) {
            final PermissionHelper permissionHelper = new PermissionHelper(activity);
            if (permissionHelper.hasPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (FileUtils.isSdCardMounted()) {
                    // The file is named by the current time in milliseconds, for example
                    // 123456789.png, so saves made in different milliseconds get different names.
                    String imgName = System.currentTimeMillis() + ".png";
                    ShareUtils.saveBitmap(getBitmap(), imgName);
                    // The scan URI is built from ShareUtils.IMAGE_SAVE_DIR plus the same file name
                    // that was passed to saveBitmap.
                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + ShareUtils.IMAGE_SAVE_DIR + imgName)));
                    Toast.makeText(activity, "分享内容已保存到相册", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(activity, "请检查SD卡是否插入", Toast.LENGTH_SHORT).show();
                }
            } else {
                AlertDialog.Builder normalDialog = new AlertDialog.Builder(activity);
                normalDialog.setTitle("权限申请");
                normalDialog.setMessage("存储权限\n允许访问设备上的照片、媒体内容和文件，用于保存图片到手机。");
                normalDialog.setPositiveButton("确认",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only requests the permission. Nothing is saved after the grant
                                // here, so share() has to run again.
                                permissionHelper.requestPermissions(1, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            }
                        });
                normalDialog.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                AlertDialog permissionDialog = normalDialog.create();
                // Together these calls stop touches outside the dialog and the back key from
                // dismissing it, so the user must press one of the two buttons.
                permissionDialog.setCanceledOnTouchOutside(false);
                permissionDialog.setCancelable(false);
                permissionDialog.show();
            }
        } else {
            // getDescription reads the title field, so without a bitmap the title is copied.
            ClipboardUtils.copyText(activity, getDescription());
            Toaster.showText(activity, "已复制链接到剪贴板");
        }
    }
}
