/*
 * Serializable holder for a temporary IM account: account id, token and a status string.
 * ChatRoomManager sets the status to "0" while the account is in use and to "1" once a delayed
 * release is pending; fields stay null until set.
 */
package com.netease.hearthstoneapp.video.tempimsys;

import java.io.Serializable;

public class IMBean implements Serializable {
    String im_accid;
    String im_status;
    String im_token;

    public String getIm_accid() {
        return im_accid;
    }

    public String getIm_status() {
        return im_status;
    }

    public String getIm_token() {
        return im_token;
    }

    public void setIm_accid(String im_accid) {
        this.im_accid = im_accid;
    }

    public void setIm_status(String im_status) {
        this.im_status = im_status;
    }

    public void setIm_token(String im_token) {
        this.im_token = im_token;
    }
}
