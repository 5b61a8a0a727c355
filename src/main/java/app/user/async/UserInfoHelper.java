/*
 * Sends profile edits to the server and mirrors them into SessionState.userProfile, which must
 * already be loaded. sendInfoAsync checks the signature length, skips the request when no change
 * flag is set, and otherwise calls updateVcard on a new thread, handing the reply to the caller's
 * Handler; updateUserInfo then copies the edits into the session profile. uploadIcon pushes an
 * image file and reports success or failure as Handler messages.
 */
package app.user.async;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.account.SessionState;
import app.net.api.UserApi;

public class UserInfoHelper {

    public void sendInfoAsync(final String signature, final String addr,
            final Handler uiHandler, final boolean isChecked1,
            final boolean isChecked2, final String extractedStr,
            final boolean genderIsChecked, final String regionId,
            final int unchangedWhat, final int resultWhat) {
        // More than 50 characters is reported at once as message 1 with no request, so the
        // caller's other what codes must differ from 1 to tell the cases apart.
        if (signature.length() > 50) {
            uiHandler.sendEmptyMessage(1);
        } else {
            // something was changed, send a request
            if (isChecked1 || isChecked2 || genderIsChecked) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // This text marks that no region was chosen, so region id "0" is sent
                        // instead of regionId; both branches otherwise send the same arguments,
                        // including the icon currently held in the session profile.
                        if (addr.equals("暂未选定地区")) {
                            UserApi _IMPL = null;
                            String re = _IMPL.updateVcard(signature,
                                    "0",
                                    "" + SessionState.userProfile
                                            .getInformation().getIcon(),
                                    extractedStr, isChecked1, isChecked2,
                                    false, genderIsChecked);

                            Message msg = uiHandler.obtainMessage();
                            // The raw reply string, possibly null, travels in msg.obj for the
                            // caller to interpret.
                            msg.obj = re;
                            msg.what = resultWhat;
                            uiHandler.sendMessage(msg);
                        } else {
                            UserApi _IMPL = null;
                            String re = _IMPL.updateVcard(signature,
                                    regionId,
                                    "" + SessionState.userProfile
                                            .getInformation().getIcon(),
                                    extractedStr, isChecked1, isChecked2,
                                    false, genderIsChecked);

                            Message msg = uiHandler.obtainMessage();
                            msg.obj = re;
                            msg.what = resultWhat;
                            uiHandler.sendMessage(msg);
                        }
                    }
                }).start();
            } else {
                // Nothing needs to be updated, send no request.
                uiHandler.sendEmptyMessage(unchangedWhat);
            }
        }
    }

    /**
     * A null msg or "NotChange" leaves the address alone. The gender updates the in-memory profile
     * only when gender_alreadyset, yet it is passed to saveGender every time, and the signature is
     * always set and saved.
     */
    public void updateUserInfo(String msg, boolean gender_alreadyset,
            String signature, String gender) {
        // Update information in session state.
        if (msg != null) {
            if (!msg.equals("NotChange")) {
                SessionState.userProfile.getInformation().setAddr(msg);
                SessionState.userProfile.getInformation().saveAddr(msg);
            }
        }
        if (gender_alreadyset) {
            SessionState.userProfile.getInformation().setUser_sex(gender);
        }
        SessionState.userProfile.getInformation().setSig(signature);
        SessionState.userProfile.getInformation().saveGender(gender);
        SessionState.userProfile.getInformation().saveSig(signature);
    }

    /**
     * Which thread runs the callbacks depends on UserApi; the Handler delivers both results on its
     * own looper.
     */
    public void uploadIcon(Context context, final Handler handler,
            final String filePath,
            final int updateSuccess, final int updateFail) {
        UserApi.getInstance().uploadFileToNos(context, "icon", null,
                filePath, new UserApi.UploadCallback() {

                    @Override
                    public void onSuccess() {
                        handler.sendEmptyMessage(updateSuccess);
                    }

                    @Override
                    public void onFailure() {
                        handler.sendEmptyMessage(updateFail);
                    }

                });
    }

}
