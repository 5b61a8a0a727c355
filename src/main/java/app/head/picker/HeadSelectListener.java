/*
 * Reports either a chosen head id string or a chosen user.
 */
package app.head.picker;

import netease.ssapp.frame.personalcenter.friend.model.bean.UserInformation;

public interface HeadSelectListener {
    void onHeadChosen(String headId);

    void onUserChosen(UserInformation user);
}
