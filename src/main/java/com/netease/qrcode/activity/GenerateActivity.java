/*
 * Builds a QR code image from typed text, optionally with a picked picture in its centre, shows
 * it, and can save it as a JPEG to the public Pictures folder. The generate button encodes on a
 * worker thread and hands the bitmap back to the UI thread. The select button starts a gallery
 * pick, and onActivityResult decodes the chosen picture into the shared centerBitmap field. The
 * save button writes the shared barcodeBitmap. The encoder reads centerBitmap when the worker
 * runs, so picking or clearing a picture afterwards needs another generate to show up in the code.
 */
package com.netease.qrcode.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.netease.hearthstoneapp.R;
import com.qrcode.core.utils.ImageUtils;
import com.qrcode.core.utils.QRCodeEncoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import ne.sh.utils.commom.base.NeActivity;

/**
 * 二维码生成
 */
public class GenerateActivity extends NeActivity{

    // 二维码内容输入框
    private EditText inputText;

    // 生成的二维码图片
    private ImageView barcodeView;

    // 选择的中心图片
    private ImageView centerImageView;

    // 保存二维码图片
    private Button saveButton;

    // 选择中心图片
    private Button selectPicButton;

    // 生成二维码
    private Button generateButton;

    // 中心图片位图
    private Bitmap centerBitmap;

    // 生成的二维码位图
    private Bitmap barcodeBitmap;

    // 二维码图片保存目录
    private String saveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();

    // 查找布局文件
    private void initViews() {

        inputText = (EditText) findViewById(R.id.et_text);
        barcodeView = (ImageView) findViewById(R.id.iv_barcode);

        // 选择的中心图片
        centerImageView = (ImageView) findViewById(R.id.center_pic);
        // Shows whatever centre bitmap is already held; with none held the view shows no image.
        centerImageView.setImageBitmap(centerBitmap);
        centerImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the centre preview drops the picked picture and hides the preview, so
                // the next generate encodes without a centre image; a tap with nothing picked does
                // nothing.
                if (centerBitmap != null) {
                    centerBitmap = null;
                    centerImageView.setVisibility(View.INVISIBLE);
                }
            }
        });

        // 保存二维码图片
        saveButton = (Button) findViewById(R.id.bt_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a generated code the click is ignored.
                if (barcodeBitmap != null)
                    try {
                        // The name is the save directory plus qr, the current time in milliseconds
                        // and .jpg, e.g. <dir>/qr123.jpg, so each save gets a new file unless two
                        // saves land in the same millisecond.
                        String fileName = new StringBuffer().append(saveDir).append("/qr").append(System.currentTimeMillis()).append(".jpg").toString();
                        // Quality 100 is the highest JPEG setting; a missing or unwritable
                        // directory makes the FileOutputStream constructor throw
                        // FileNotFoundException, which the catch below turns into a failure toast.
                        barcodeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(new File(fileName)));
                        // Asks the media scanner to index the new file so galleries can list it.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(Uri.fromFile(new File(fileName)));
                        sendBroadcast(intent);
                        // Save is hidden after success and reappears only after the next
                        // successful generate.
                        saveButton.setVisibility(View.INVISIBLE);
                        Toast.makeText(getApplicationContext(), "图片已保存到：" + saveDir, Toast.LENGTH_SHORT).show();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "保存失败", Toast.LENGTH_SHORT).show();
                    }
            }
        });

        // 从相册选择中心图片
        selectPicButton = (Button) findViewById(R.id.bt_select_pic);
        selectPicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens any image picker; onActivityResult does not check request code 0 and
                // treats any OK result as the centre picture.
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, 0);
            }
        });

        // 生成二维码
        generateButton = (Button) findViewById(R.id.bt_generate);
        generateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Surrounding whitespace is removed before the empty check, so input of only
                // spaces is rejected.
                final String text = inputText.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    Toast.makeText(getApplication(), "请输入内容", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Encoding runs off the UI thread; the view update is posted back with
                // runOnUiThread because views may only be touched on the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Output is 600 by 600 pixels (2 * 300); centerBitmap is null when no
                        // picture is picked.
                        barcodeBitmap = QRCodeEncoder.createQRCode(text, 2 * 300, 2 * 300,
                                centerBitmap);

                        // A null result leaves the previous image and save button as they were.
                        if (barcodeBitmap != null)
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    barcodeView.setImageBitmap(barcodeBitmap);
                                    saveButton.setVisibility(View.VISIBLE);
                                }
                            });
                    }
                }).start();

            }
        });
    }

    /**
     * 系统相册返回值
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick leaves the current centre picture unchanged.
        if (resultCode == RESULT_OK) {
            Uri uri = data.getData();
            try {

                // Two-pass decode: the first pass, with inJustDecodeBounds set, only fills opts
                // with the image size; the second decodes the pixels. The stream is opened again
                // for the second pass because the first consumes it.
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(getContentResolver()
                        .openInputStream(uri), null, opts);

                // The target is 100 by 100 (2 * 50), so a large photo is downsampled by the factor
                // from ImageUtils before it becomes the centre image.
                opts.inSampleSize = ImageUtils.calculateInSampleSize(opts,
                        2 * 50, 2 * 50);
                // Must be cleared, or the second decode would again return no bitmap.
                opts.inJustDecodeBounds = false;

                centerBitmap = BitmapFactory.decodeStream(getContentResolver()
                        .openInputStream(uri), null, opts);
                centerImageView.setImageBitmap(centerBitmap);
                centerImageView.setVisibility(View.VISIBLE);

            } catch (FileNotFoundException e) {
                // A URI that cannot be opened only logs the error and keeps the old centre
                // picture.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }
}
