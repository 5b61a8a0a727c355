/*
 * Asks the server for the latest version and decides whether to prompt the user to update.
 * CheckVersion sends a GET carrying the installed version name, parses the JSON reply with Gson
 * into a VersionBean, and hands it to the listener; any fault is reported as a failure instead.
 * The caller then passes the bean to checkAppVersion, which builds an AlertDialog, or to
 * showUpdateDialog, which uses CheckVersionDialog. Both paths share one preference key holding a
 * version the user chose to skip. Both also treat op "1" as a forced update that cannot be
 * dismissed.
 */
package com.netease.hearthstoneapp.versioncheck;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.util2.ApkDownloader;
import vendor.update.core.utils.NotificationUtil;

import app.config.ServerUrls;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.versioncheck.bean.VersionBean;

import app.util2.AppUtils;
import app.util2.TextHelper;
import app.util2.Toaster;
import app.util2.ApkDownloader;
import app.util2.PrefStore;
import app.util2.HttpUtils;

import org.apache.http.Header;

public class CheckVersionHelper {

    /**
     * Passed through showUpdateDialog to CheckVersionDialog. The download calls in this file name
     * the file "appUpdate.apk" instead.
     */
    private String fileName = "HearthStoneApp.apk";
    private Activity activity;

    public CheckVersionHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * A helper is created just for this request and is kept alive only by the response handler.
     */
    public static void CheckVersion(Activity activity, final CheckVersionListener checkVersionListener) {
        new CheckVersionHelper(activity).startCheckVersion(activity, checkVersionListener);
    }

    private void downloadApp(String downLoadUrl) {
        new ApkDownloader(activity, activity.getString(R.string.app_name), downLoadUrl, "appUpdate.apk").startDownload();
    }

    private void startCheckVersion(Context context, final CheckVersionListener checkVersionListener) {
        // Appends the installed version name as a "version" parameter, joined with an ampersand,
        // to ServerUrls.versionUrl.
        String url = ServerUrls.versionUrl + "&version=" + AppUtils.getVersionName(context);
        HttpUtils.getNoParams(url,new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if(checkVersionListener != null){
                    checkVersionListener.onCheckVersionFailed();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Without a listener the body is never parsed.
                if (checkVersionListener == null) {
                    return;
                }
                String jsonVersion = new String(responseBody);
                // A blank body counts as a failure, as does a body that Gson cannot parse (caught
                // below).
                if (!TextHelper.isBlank(jsonVersion)) {
                    try {
                        Gson gson = new Gson();
                        VersionBean versionBean = gson.fromJson(jsonVersion, VersionBean.class);
                        // A null bean is reported as a failure rather than passed on to
                        // onCheckVersionSuccess.
                        if (null == checkVersionListener || null == versionBean) {
                            checkVersionListener.onCheckVersionFailed();
                            return;
                        }
                        checkVersionListener.onCheckVersionSuccess(versionBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                        checkVersionListener.onCheckVersionFailed();
                    }
                } else {
                    checkVersionListener.onCheckVersionFailed();
                }
            }
        });

    }

    public interface CheckVersionListener {
        void onCheckVersionSuccess(VersionBean resultBean);

        void onCheckVersionFailed();
    }

    /**
     * isShow_cb_isJump switches between two modes. When true, the skipped-version filter applies
     * and the "ignore" button is offered. When false, the filter is bypassed, "ignore" is hidden
     * and an up-to-date toast appears. Example: server "2.1", installed "2.0", skipped "2.1": true
     * shows nothing, false shows the dialog.
     */
    public void checkAppVersion(Activity versionActivity, final VersionBean versionBean, final boolean isShow_cb_isJump) {
        // activity builds the dialog and versionActivity launches the browser, so both must be
        // present.
        if (activity == null || versionActivity == null) return;
        final String finalServiceVersion = versionBean.getVer();
        final String op = versionBean.getOp();
        if (isNeedShowUpdataDialog(finalServiceVersion, isShow_cb_isJump)) {
            final AlertDialog newDlg = new AlertDialog.Builder(activity).create();
            newDlg.setCanceledOnTouchOutside(false);
            // show() comes before setContentView because the AlertDialog installs its default
            // layout when first shown, which would replace earlier content.
            newDlg.show();
            final Window window = newDlg.getWindow();
            window.setContentView(R.layout.check_version_dialog);
            window.setBackgroundDrawableResource(R.color.transparent);
            TextView versionContent = (TextView) window.findViewById(R.id.version_content);
            versionContent.setText(versionBean.getMsg());

            TextView version_ignore = (TextView) window.findViewById(R.id.version_ignore);
            version_ignore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores this exact version string; any later server version compares unequal
                    // and prompts again.
                    saveNoneedShowVersion(finalServiceVersion);
                    newDlg.dismiss();
                }
            });

            TextView version_later = (TextView) window.findViewById(R.id.version_later);
            version_later.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    newDlg.dismiss();
                }
            });

            TextView version_now = (TextView) window.findViewById(R.id.version_now);
            version_now.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String langString = versionBean.getUrl();

                    // Falls back to the browser when notifications for the update channel are off
                    if(NotificationUtil.isNotificationEnabled(activity)){
                        // The channel check exists only from Android O. On older releases, enabled
                        // app notifications are enough to download in-app.
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                            NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                            NotificationChannel mChannel = notificationManager.getNotificationChannel("appUpdate");
                            // A missing "appUpdate" channel is treated as usable; only a channel
                            // with importance NONE sends the user to the browser.
                            if(mChannel!=null){
                                Log.v("tags","mImportance="+mChannel.getImportance());
                                if (mChannel.getImportance() != NotificationManager.IMPORTANCE_NONE){
                                    downloadApp(langString);
                                }else{
                                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(langString));
                                    // FLAG_ACTIVITY_NEW_TASK lets the browser open in its own
                                    // task, apart from this activity's back stack.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    versionActivity.startActivity(intent);
                                }
                            }else{
                                Log.v("tags","mImportance");
                                downloadApp(langString);
                            }
                        }else{
                            downloadApp(langString);
                        }
                    }else{
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(langString));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        versionActivity.startActivity(intent);
                    }

                    // A forced update leaves the dialog open, so the user cannot get past it.
                    if(!"1".equals(op)) newDlg.dismiss();
                }
            });

            if ("1".equals(op)) {
                version_ignore.setVisibility(View.GONE);
                version_later.setVisibility(View.GONE);
                // Blocks the back key as well, because the prompt must stay up.
                newDlg.setCancelable(false);
            }

            // Applied after the op check, so "ignore" is hidden on manual checks whatever op is.
            if(!isShow_cb_isJump) version_ignore.setVisibility(View.GONE);

        } else {
            // Shows a toast saying the app is already up to date, but only on a manual check. An
            // automatic check stays silent.
            if(!isShow_cb_isJump) Toaster.showText(activity, "已经是最新版本");
        }
    }


    /**
     * Unlike the other download calls, this one passes the caller's updateInfo and file name to
     * ApkDownloader.
     */
    public void downloadNewAPP(Context context, String url, String fileN, String updateInfo) {
        new ApkDownloader(context, updateInfo, url, fileN).startDownload();
    }

    /**
     * Holds a single skipped version; each save overwrites the previous one.
     */
    private String NEED_NOT_SHOW_VERSION = "noneedShowVersion";

    public String getNoneedShowVersion() {
        return PrefStore.getString(NEED_NOT_SHOW_VERSION);
    }

    /**
     * Tests only inequality, not order. Example: stored "2.1" with latest "2.0" also returns true,
     * so the check leaves ordering to isServerVersionUpper.
     */
    public boolean isLocalNoneedShowVersionUpper(String latestVersion) {
        return !latestVersion.equals(getNoneedShowVersion());
    }

    public boolean isNeedShowUpdataDialog(String latestVersion, boolean isShow_cb_isJump) {
        if(isShow_cb_isJump){
            // Prompt only if the server version is newer than the installed one and differs from
            // the skipped one.
            return (isLocalNoneedShowVersionUpper(latestVersion) && isServerVersionUpper(latestVersion));
        }else{
            return isServerVersionUpper(latestVersion);
        }
    }

    public boolean isServerVersionUpper(String latestVersion) {
        // The server version comes first, so true means the server is ahead of the installed
        // version name.
        return AppUtils.isVersionGreater(latestVersion, AppUtils.getVersionName(activity));
    }

    public void saveNoneedShowVersion(String version) {
        PrefStore.putString(NEED_NOT_SHOW_VERSION, version);
    }

    public void showUpdateDialog(VersionBean versionBean, boolean isShow_cb_isJump) {
        // The server version string is used both in the title and as the value stored when the
        // user ticks the skip box.
        String dialogTitle = versionBean.getVer() + "版本更新";
        String updateText = versionBean.getMsg();
        String server = versionBean.getVer();
        String downloadUrl = versionBean.getUrl();
        String op = versionBean.getOp();
        CheckVersionDialog.showDialog(activity, dialogTitle,updateText,server,downloadUrl,fileName,isShow_cb_isJump,op);
    }
}
