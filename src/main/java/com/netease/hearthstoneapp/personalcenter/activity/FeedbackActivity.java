/*
 * Collects a feedback report (type, text, optional email, up to three images) and sends it to the
 * server as query parameters of a single URL. Images start uploading as soon as they are picked:
 * handlePickResult asks UserApi for one upload token per image, uploadHandler receives the tokens,
 * and uploadImage sends each compressed file through NosUploader. A successful upload moves the
 * photo into uploadedImages, and a failed one moves it into pendingImages. Submitting shows the
 * loading indicator and calls postFeedback, which sends only once every selected image is
 * uploaded; otherwise it requests new tokens for pendingImages, and a later upload success calls
 * postFeedback again while the submitting flag is still true. A failed post saves the type and
 * text to PrefStore, and initViews restores them on the next launch.
 */
package com.netease.hearthstoneapp.personalcenter.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.cloud.nos.android.core.CallRet;
import com.netease.hearthstoneapp.R;

import app.account.SessionState;
import app.config.ServerUrls;
import app.config.loading.LoadingIndicator;
import app.net.api.UserApi;
import app.nos.upload.NosUploader;
import app.util2.AnalyticsTracker;
import app.util2.AppUtils;
import app.text.util.StringUtils2;
import app.util2.BitmapUtil;
import app.util2.TextHelper;
import app.util2.Toaster;
import app.util2.PrefStore;
import app.util2.PermissionHelper;
import app.util2.ResourceUtils;
import com.netease.hearthstoneapp.pickimage.PickImageAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ne.sh.pickimagelibrary.activity.BaseSendImageActivity;
import ne.sh.pickimagelibrary.media.picker.model.PhotoInfo;
import ne.sh.pickimagelibrary.media.picker.model.PhotoPickerResult;
import ne.sh.utils.view.GridScrollView;
import ne.sh.utils.view.MyRadioGroup;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Image picking comes from BaseSendImageActivity.openImagePicker; this class only treats request
 * code 4120 with RESULT_OK as a pick result.
 */
public class FeedbackActivity extends BaseSendImageActivity implements View.OnClickListener {

    /**
     * The limit is applied to the content field as a LengthFilter and also shown in the counter
     * label.
     */
    private int maxWordCount = 500;//输入文本的总个数
    /**
     * Recomputed in onTextChanged as maxWordCount minus the current length, so 120 typed
     * characters give 380.
     */
    private int remainingWordCount = maxWordCount;//可输入的文本剩余满个数
    /**
     * 图片最大允许三张
     */
    private int selectedImageCount = 0;
    /**
     * pickImages asks the picker for maxImageCount - selectedImageCount more images, so with one
     * image already chosen the picker may return up to two.
     */
    private final int maxImageCount = 3;
    /**
     * Message codes passed to requestNosTokenMessage and matched in uploadHandler: 0 brings tokens
     * for a new pick, 3 brings tokens for pendingImages on submit, and 2 reports a token failure.
     * The handler switch uses the literals 0, 2 and 3, so the constants and the cases must change
     * together.
     */
    public final int selectImageWhat = 0;
    public final int failedImageWhat = 2;
    public final int uploadImageWhat = 3;

    private TextView pickedCountView;
    private GridScrollView imageGridView;
    public PickImageAdapter imageAdapter;
    /**
     * Every photo picked and not deleted; it backs the grid adapter, and after a pick its size is
     * copied into selectedImageCount.
     */
    private List<PhotoInfo> displayedImages;
    /**
     * Photos whose upload succeeded; postFeedback joins their object names and sends only when
     * this list's size equals selectedImageCount.
     */
    public List<PhotoInfo> uploadedImages;
    /**
     * Photos whose upload or token request failed; on submit the new tokens are paired with this
     * list by index, so its order matters.
     */
    public List<PhotoInfo> pendingImages;
    /**
     * The batch from the most recent pick; it stays null until the first pick and is cleared once
     * uploadHandler has handled its tokens.
     */
    public List<PhotoInfo> pickedImages;

    private EditText contentEdit;
    private TextView restWordCountView;
    private EditText emailEdit;

    private LoadingIndicator loadingDialog;
    private TextView submitButton;

    /**
     * Empty until a radio button is checked, and onClick refuses to submit while it is blank.
     */
    private String feedbackType = "";

    private final String TYPE_SUGGESTION = "suggestion";
    private final String TYPE_GAME = "game";
    private final String TYPE_DATAERROR = "dataerror";
    private final String TYPE_OTHERS = "others";
    /**
     * Used both as a preference key and as its "no draft" value: saveFeedbackDraft writes "fail"
     * under this key, and a successful post writes "-1" back.
     */
    private final String NO_DRAFT = "-1";
    private final String DRAFT_TYPE_KEY = "FEEDBACK_TYPE_RECORD";
    private final String DRAFT_CONTENT_KEY = "FEEDBACK_CONTENT_RECORD";
    /**
     * True from submitFeedback until the post returns or an image upload fails; upload success
     * callbacks read it to decide whether to resume posting.
     */
    private boolean submitting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.feedback_activity);

        selectedImageCount = 0;
        displayedImages = new ArrayList<PhotoInfo>();//直接显示记录，处理删除事件
        uploadedImages = new ArrayList<PhotoInfo>();//上传成功已保存的记录，提交反馈后直接使用
        pendingImages = new ArrayList<PhotoInfo>();//准备上传的记录，上传成功以后会直接移除
        // Must run after the lists are created, because refreshImageGrid hands displayedImages to
        // the adapter.
        initViews();
    }

    /**
     * Called from the grid's add cell once storage permission is held, and from
     * onRequestPermissionsResult after the permission is granted.
     */
    private void pickImages() {
        //默认三张
        int restImagesCount = maxImageCount - selectedImageCount;
        // At the limit no picker opens; a toast with maxImageCount formatted into it is shown
        // instead.
        if (selectedImageCount < maxImageCount) {
            openImagePicker(this, restImagesCount, 1);
        } else {
            Toaster.showText(getApplicationContext(), String.format(getApplicationContext().getResources().getString(R.string.picker_image_exceed_max_image_select), maxImageCount));
        }
    }

    /**
     * Sets submitting before calling postFeedback so that, if images are still uploading, each
     * upload success can call postFeedback again.
     */
    private void submitFeedback() {
        loadingDialog.show();
        submitting = true;
        postFeedback();
    }

    /**
     * Reuses the pc_modify_sex_dialog layout with its gender group hidden. The dialog ignores back
     * presses and outside touches, so the confirm button, which only dismisses it, is the only way
     * to close it.
     */
    private void showSubmitFailedDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.pc_modify_sex_dialog);
        window.setBackgroundDrawableResource(R.color.transparent);

        TextView modifyDialogTitle = (TextView) window.findViewById(R.id.modify_dialog_title);
        TextView modifyDialogContent = (TextView) window.findViewById(R.id.modify_dialog_content);
        modifyDialogTitle.setText("");
        modifyDialogContent.setText("提交失败，请稍后再试。");

        RadioGroup genderGroup = (RadioGroup) window.findViewById(R.id.gendergroup);
        genderGroup.setVisibility(View.GONE);
        TextView confirm = (TextView) window.findViewById(R.id.dialog_confirm);
        confirm.setBackgroundResource(R.drawable.btn_popup_long_selector);
        confirm.setText(R.string.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Same layout as the failure dialog, but confirm also finishes the activity, so the user
     * leaves the screen after a successful post.
     */
    private void showSubmitSuccessDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.pc_modify_sex_dialog);// 为确认框设置内容,调用自定义的布局文件
        window.setBackgroundDrawableResource(R.color.transparent);
        TextView modifyDialogTitle = (TextView) window.findViewById(R.id.modify_dialog_title);
        TextView modifyDialogContent = (TextView) window.findViewById(R.id.modify_dialog_content);
        modifyDialogTitle.setText("感谢你的反馈");
        modifyDialogContent.setText("反馈成功，我们会尽快处理您的问题，谢谢。");
        RadioGroup genderGroup = (RadioGroup) window.findViewById(R.id.gendergroup);
        genderGroup.setVisibility(View.GONE);
        TextView confirm = (TextView) window.findViewById(R.id.dialog_confirm);
        confirm.setBackgroundResource(R.drawable.btn_popup_long_selector);
        confirm.setText(R.string.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackActivity.this.finish();
                dialog.dismiss();
            }
        });
    }

    /**
     * Builds the network field of the report. On Wi-Fi it returns "WIFI " followed by the name
     * from AppUtils.getSimOperatorName; a null context gives an empty string.
     */
    private String getNetworkInfoText(Context c) {
        String ret = "";
        if (c != null) {
            ConnectivityManager conn = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = conn.getActiveNetworkInfo();
            // A connected non-Wi-Fi network, or no connection at all, adds no prefix, so the
            // result is just the operator name.
            if (info != null && info.isConnected()) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI)
                    ret += "WIFI ";
            }
            ret += AppUtils.getSimOperatorName(c);
        }
        return ret;
    }

    private void initViews() {
        // Attached to the decor view; it is shown on submit and hidden by the post result, an
        // upload failure or a token answer.
        loadingDialog = new LoadingIndicator(getWindow().getDecorView(), true);

        TextView title = (TextView) this.findViewById(R.id.mian_title_bar_left_view);
        title.setOnClickListener(this);

        submitButton = (TextView) this.findViewById(R.id.mian_title_bar_right_view);
        submitButton.setText(R.string.submit);
        submitButton.setOnClickListener(this);
        TextView titleCenter = (TextView) this.findViewById(R.id.main_title_bar_title);
        titleCenter.setText(R.string.setting_feedback);
        pickedCountView = (TextView) this.findViewById(R.id.feedback_picker_images_count);
        pickedCountView.setText(ResourceUtils.getString(getApplicationContext(), R.string.setting_feedback_pickImage_number, selectedImageCount, maxImageCount));
        imageGridView = (GridScrollView) this.findViewById(R.id.feedback_picker_images_gridView);
        imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap at position displayedImages.size(), one past the last photo, starts
                // picking; taps on photos do nothing here, because deletion goes through the
                // adapter's delete listener.
                if (position == displayedImages.size()) {
                    final PermissionHelper permissionHelper = new PermissionHelper(getActivity());
                    // Without storage permission, a non-cancelable explanation dialog appears
                    // first. Confirming requests the permission with code 111, which
                    // onRequestPermissionsResult matches to resume pickImages; cancelling does
                    // nothing.
                    if (permissionHelper.hasPermissions("android.permission.WRITE_EXTERNAL_STORAGE")) {
                        pickImages();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("权限申请");
                        builder.setMessage("存储权限\n允许访问设备上的照片、媒体内容和文件，用于上传意见反馈图文内容。");
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                permissionHelper.requestPermissions(111, "android.permission.WRITE_EXTERNAL_STORAGE");
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                }
            }
        });
        // Runs before any pick, so the grid starts with no photos.
        refreshImageGrid();
        contentEdit = (EditText) this.findViewById(R.id.feedback_edit_content);
        restWordCountView = (TextView) this.findViewById(R.id.feedback_rest_word);
        emailEdit = (EditText) this.findViewById(R.id.feedback_edit_mail);

        // The first label formats maxWordCount alone; the watcher later switches the label to a
        // "remaining/max" form.
        restWordCountView.setText(ResourceUtils.getString(getApplicationContext(), R.string.setting_feedback_rest_word_number, maxWordCount));
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxWordCount)});
        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses the whole field length after the change, so pasting 30 characters into a
                // field holding 100 gives 500 - 130 = 370.
                remainingWordCount = maxWordCount - contentEdit.getText().length();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // beforeTextChanged runs before onTextChanged, so this label uses the count from
                // the previous edit; afterTextChanged then overwrites it with the new value.
                restWordCountView.setText(ResourceUtils.getString(getApplicationContext(), R.string.setting_feedback_rest_word_number, remainingWordCount + "/" + maxWordCount));
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field shows the maximum alone, matching the first label; otherwise the
                // label shows "remaining/max", for example "370/500".
                if (remainingWordCount == maxWordCount) {
                    restWordCountView.setText(ResourceUtils.getString(getApplicationContext(), R.string.setting_feedback_rest_word_number, maxWordCount));
                } else {
                    restWordCountView.setText(ResourceUtils.getString(getApplicationContext(), R.string.setting_feedback_rest_word_number, remainingWordCount + "/" + maxWordCount));
                }
            }
        });

        MyRadioGroup feedbackTypes = (MyRadioGroup) this.findViewById(R.id.feedback_type_radioGroup);
        feedbackTypes.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MyRadioGroup group, int checkedId) {
                // Maps each radio id to the string sent as fb_type; an id not listed leaves the
                // previous type unchanged.
                switch (checkedId) {

                    case R.id.feedback_type_suggestion:
                        feedbackType = TYPE_SUGGESTION;
                        break;
                    case R.id.feedback_type_game:
                        feedbackType = TYPE_GAME;
                        break;
                    case R.id.feedback_type_dataerror:
                        feedbackType = TYPE_DATAERROR;
                        break;
                    case R.id.feedback_type_others:
                        feedbackType = TYPE_OTHERS;
                        break;
                }
            }
        });

        //恢复意见反馈内容和意见反馈类型
        if (!PrefStore.getString(NO_DRAFT).equals(NO_DRAFT)) {
            contentEdit.setText(PrefStore.getString(DRAFT_CONTENT_KEY));
            // A stored type matching none of the four constants checks no button, so no listener
            // runs and feedbackType stays empty until the user picks one.
            String type = PrefStore.getString(DRAFT_TYPE_KEY);
            if (type.equals(TYPE_SUGGESTION)) {
                feedbackTypes.check(R.id.feedback_type_suggestion);
            } else if (type.equals(TYPE_GAME)) {
                feedbackTypes.check(R.id.feedback_type_game);
            } else if (type.equals(TYPE_DATAERROR)) {
                feedbackTypes.check(R.id.feedback_type_dataerror);
            } else if (type.equals(TYPE_OTHERS)) {
                feedbackTypes.check(R.id.feedback_type_others);
            }
        }
    }

    /**
     * Only the type and the trimmed content are saved, not the email or the images; the marker is
     * written first so that initViews sees a draft.
     */
    private void saveFeedbackDraft() {
        PrefStore.putString(NO_DRAFT, "fail");//保存提交失败的反馈内容
        PrefStore.putString(DRAFT_TYPE_KEY, feedbackType);
        PrefStore.putString(DRAFT_CONTENT_KEY, TextHelper.getTextTrimmed(contentEdit));
    }

    /**
     * The path depends on whether uploadedImages.size() equals selectedImageCount. With two photos
     * selected and both uploaded, the request is sent now. With one uploaded and one pending,
     * tokens are requested for pendingImages with code 3 and a toast is shown; the request is then
     * sent later from an upload success callback.
     */
    private void postFeedback() {
        if (uploadedImages.size() == selectedImageCount) {
            StringBuilder images = new StringBuilder();
            int index = 0;
            // Joins the object names with commas, so the names a and b give "a,b"; a photo with no
            // name adds nothing but still advances index.
            for (PhotoInfo photo : uploadedImages) {
                String objectName = photo.getObjectname();
                if (objectName != null) {
                    images.append(objectName);
                    if (index < uploadedImages.size() - 1) {
                        images.append(",");
                    }
                }
                index++;
            }
            // Every value except app_version is URL-encoded; btg comes from
            // SessionState.userProfile and is turned into text by concatenating it with "".
            final String url = ServerUrls.API_BASE_URL + "post/feedback2?app=hstgc"
                    + "&fb_type=" + StringUtils2.urlEncode(feedbackType)
                    + "&btg=" + StringUtils2.urlEncode(SessionState.userProfile.getInformation().getBtg() + "")
                    + "&email=" + StringUtils2.urlEncode(TextHelper.getTextTrimmed(emailEdit))
                    + "&app_version=" + AppUtils.getVersionName(getApplicationContext())
                    + "&dev_type=" + StringUtils2.urlEncode(AppUtils.getDeviceModel())
                    + "&dev_sys=" + StringUtils2.urlEncode(AppUtils.getOsVersion())
                    + "&cnt=" + StringUtils2.urlEncode(TextHelper.getTextTrimmed(contentEdit))
                    + "&network=" + StringUtils2.urlEncode(getNetworkInfoText(this))
                    + "&images=" + StringUtils2.urlEncode(images.toString());
            // The request blocks, so it runs on a new thread, and its result is applied on the UI
            // thread through runOnUiThread, where the dialogs and the indicator can be touched.
            Thread getFeedback = new Thread(new Runnable() {
                @Override
                public void run() {
                    final String response = UserApi.requestWithRelogin(url);
                    FeedbackActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.hide();
                            submitting = false;
                            if (response != null) {
                                // Success means the response contains "ok" anywhere; any other
                                // text, or a null response, shows the failure dialog and saves the
                                // draft.
                                if (new String(response).contains("ok")) {
                                    AnalyticsTracker.trackEvent2("意见反馈提交数");
                                    // Writing "-1" back under NO_DRAFT clears the draft marker, so
                                    // the next launch does not restore the old content and type.
                                    PrefStore.putString(NO_DRAFT, NO_DRAFT);//提交成功后，更新保存的反馈内容
                                    showSubmitSuccessDialog();
                                } else {
                                    //提交错误内容，保存下来等待下次提交
                                    showSubmitFailedDialog();
                                    saveFeedbackDraft();
                                }
                            } else {
                                //提交错误内容，保存下来等待下次提交
                                showSubmitFailedDialog();
                                saveFeedbackDraft();
                            }
                        }
                    });
                }
            });
            getFeedback.start();
        } else {
            // Asks for pendingImages.size() tokens; case 3 of uploadHandler pairs them with
            // pendingImages by index.
            UserApi.getInstance().requestNosTokenMessage(getApplicationContext(), "feedback", pendingImages.size(), null, uploadHandler, uploadImageWhat, failedImageWhat);
            Toaster.showText(getApplicationContext(), "图片正在上传，请稍后");
        }
    }

    /**
     * Builds a new adapter on each call instead of notifying the old one, so the grid always
     * mirrors displayedImages; it is called after each pick and each delete.
     */
    private void refreshImageGrid() {
        imageAdapter = new PickImageAdapter(getApplicationContext(), displayedImages);
        imageAdapter.setMaxCount(maxImageCount);
        imageAdapter.setOnDeleteListener(photoDeleteListener);
        imageGridView.setAdapter(imageAdapter);
    }

    /**
     * Runs on the thread that created the activity. msg.obj is a JSON array string in which each
     * entry holds objectname, token and expiretime.
     */
    private Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 0://选择上传
                    Log.v("tags", "选择上传图片队列");
                    String fileContent0 = (String) msg.obj;
                    try {
                        // Loops over a snapshot of pickedImages, because the original list is
                        // cleared once this case ends.
                        List<PhotoInfo> pickedImagesCopy = new ArrayList<PhotoInfo>();
                        for (PhotoInfo photo : pickedImages) {
                            pickedImagesCopy.add(photo);
                        }
                        JSONArray contents = new JSONArray(fileContent0);
                        // Tokens are paired with photos by index only when the counts match, so
                        // the second token goes to the second photo; on a mismatch this branch
                        // uploads nothing.
                        if (pickedImagesCopy.size() == contents.length()) {
                            for (int i = 0; i < contents.length(); i++) {
                                PhotoInfo photo = pickedImagesCopy.get(i);
                                JSONObject content = (JSONObject) contents.opt(i);
                                String objectName = content.getString("objectname");
                                String uploadToken = content.getString("token");
                                long expiretime = content.getLong("expiretime");

                                uploadImage(getApplicationContext(), photo, objectName, uploadToken, expiretime);
                            }
                        }
                        pickedImagesCopy.clear();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs even if parsing threw, so each batch's tokens are handled once.
                    pickedImages.clear();

                    break;
                // The token request failed, so the whole picked batch moves to pendingImages, and
                // the next submit requests tokens for it again.
                case 2://上传获取token失败
                    Toaster.showText(getApplicationContext(), "上传图片失败");
                    pendingImages.addAll(pickedImages);
                    loadingDialog.hide();
                    break;
                // Uses the same index pairing as case 0, but with pendingImages. The indicator is
                // hidden in both branches, while submitting stays true, so later upload successes
                // can still call postFeedback.
                case 3://点击发表上传图库
                    Log.v("tags", "上传图片失败队列");
                    String fileContent1 = (String) msg.obj;
                    try {
                        List<PhotoInfo> pendingImagesCopy = new ArrayList<PhotoInfo>();
                        for (PhotoInfo photo : pendingImages) {
                            pendingImagesCopy.add(photo);
                        }
                        JSONArray contents = new JSONArray(fileContent1);
                        if (pendingImagesCopy.size() == contents.length()) {
                            for (int i = 0; i < contents.length(); i++) {
                                PhotoInfo photo = pendingImagesCopy.get(i);
                                JSONObject content = (JSONObject) contents.opt(i);
                                String objectName = content.getString("objectname");
                                String uploadToken = content.getString("token");
                                long expiretime = content.getLong("expiretime");
                                uploadImage(getApplicationContext(), photo, objectName, uploadToken, expiretime);
                            }

                        } else {
                            Toaster.showText(getApplicationContext(), "上传图片失败");
                            loadingDialog.hide();
                        }
                        pendingImagesCopy.clear();
                        loadingDialog.hide();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    };

    /**
     * Compresses the photo to a new path with BitmapUtil, then uploads that file under the object
     * name and token given by the server.
     */
    private void uploadImage(Context context, final PhotoInfo photo, final String objectName, final String uploadToken, long expiretime) {
        if (context == null) {
            return;
        }
        String realPath = BitmapUtil.compressImage(context, photo.getAbsolutePath(), false);
        NosUploader uploader = new NosUploader(context, ServerUrls.NOS_BUCKET);
        uploader.upload(uploadToken, new File(realPath), objectName, expiretime, 2);
        uploader.setListener(new NosUploader.UploadListener() {

            @Override
            public void onSuccess(CallRet ret) {
                if (displayedImages == null || uploadedImages == null) {
                    return;
                }
                // A photo deleted during its upload is no longer in displayedImages, so its
                // success is ignored. Removing before adding keeps a photo in uploadedImages only
                // once, even if success is reported twice. The object name that postFeedback reads
                // is stored only here.
                if (displayedImages.contains(photo)) {
                    uploadedImages.remove(photo);
                    uploadedImages.add(photo);
                    pendingImages.remove(photo);
                    photo.setObjectname(objectName);
                }
                // When the last outstanding upload finishes during a submit, posting resumes; with
                // three images selected, the third success brings the size to 3.
                if (submitting && uploadedImages.size() == selectedImageCount) {
                    postFeedback();
                }
            }

            @Override
            public void onProcess(Object arg0, long arg1, long arg2) {

            }

            @Override
            public void onFailure(CallRet ret) {
                // A failure and a cancel are handled the same way.
                onImageUploadFailed(photo);
            }

            @Override
            public void onCanceled(CallRet ret) {
                onImageUploadFailed(photo);
            }

            @Override
            public void onUploadContextCreate(Object arg0, String arg1, String arg2) {

            }
        });
    }

    /**
     * Ends the submit attempt and keeps the photo in pendingImages only once, by removing it
     * before adding it, so the next tap on submit retries it through case 3.
     */
    private void onImageUploadFailed(PhotoInfo photo) {
        submitting = false;
        loadingDialog.hide();
        pendingImages.remove(photo);
        pendingImages.add(photo);
        Toaster.showText(this, "图片上传失败，请点击发表按钮，重新发表");
    }

    /**
     * Takes the photo out of all three lists and clears its object name so that postFeedback
     * cannot send it. It then lowers selectedImageCount, redraws the grid and updates the count
     * label.
     */
    private PickImageAdapter.OnDeleteListener photoDeleteListener = new PickImageAdapter.OnDeleteListener() {

        @Override
        public void onDelete(PhotoInfo p) {
            displayedImages.remove(p);
            uploadedImages.remove(p);
            pendingImages.remove(p);
            p.setObjectname(null);
            selectedImageCount--;
            refreshImageGrid();
            pickedCountView.setText(ResourceUtils.getString(getApplicationContext(), R.string.setting_feedback_pickImage_number, selectedImageCount, maxImageCount));
        }
    };

    /**
     * A null Intent shows an error toast. Only results marked from_local are handled, and any
     * other result leaves the state unchanged.
     */
    protected void handlePickResult(Intent data, int type) {
        if (data == null) {
            Toast.makeText(this, R.string.picker_image_error, Toast.LENGTH_LONG).show();
            return;
        }

        boolean isFromLocal = data.getBooleanExtra("from_local", false);

        if (isFromLocal) {
            pickedImages = PhotoPickerResult.getPhotos(data);
            if (pickedImages == null) {
                Toast.makeText(getApplicationContext(), R.string.picker_image_error, Toast.LENGTH_LONG)
                        .show();
                return;
            }
            // New photos are appended, and the count is taken from the whole list, so one earlier
            // photo plus two new ones gives 3. Tokens are requested with code 0 for this batch
            // only.
            displayedImages.addAll(pickedImages);
            selectedImageCount = displayedImages.size();
            UserApi.getInstance().requestNosTokenMessage(getApplicationContext(), "feedback", pickedImages.size(), null, uploadHandler, selectImageWhat, failedImageWhat);
            refreshImageGrid();

            pickedCountView.setText(ResourceUtils.getString(getApplicationContext(), R.string.setting_feedback_pickImage_number, selectedImageCount, maxImageCount));

            for (PhotoInfo info : pickedImages) {
                Log.v("tags", info.getAbsolutePath() + "");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4120: result of the image picker
        if (requestCode == 4120 && resultCode == RESULT_OK) {
            handlePickResult(data, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Matches code 111 used by the permission request in initViews; a denial or an empty
        // result does nothing.
        if (requestCode == 111) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImages();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The left title-bar view closes the screen. The right one checks the type, then the
        // content, then the email, and stops at the first failure with a toast.
        switch (v.getId()) {
            case R.id.mian_title_bar_left_view:
                this.finish();
                break;
            case R.id.mian_title_bar_right_view:
                if (TextHelper.isBlank(feedbackType)) {
                    Toaster.showText(getApplicationContext(), "请选择反馈类型");
                    break;
                }
                if (TextHelper.isBlank(TextHelper.getTextTrimmed(contentEdit))) {
                    Toaster.showText(getApplicationContext(), "请填写反馈内容");
                    break;
                }
                // The email is optional, but a non-empty value must contain "@"; no other format
                // check is made.
                if (!TextHelper.isBlank(TextHelper.getTextTrimmed(emailEdit)) && !TextHelper.getTextTrimmed(emailEdit).contains("@")) {
                    Toaster.showText(getApplicationContext(), "请填写正确的战网账号邮箱");
                    break;
                }
                submitFeedback();
                break;
        }
    }

}
