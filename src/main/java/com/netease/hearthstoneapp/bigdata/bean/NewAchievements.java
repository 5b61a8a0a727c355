package com.netease.hearthstoneapp.bigdata.bean;

import java.io.Serializable;

/**
 * class for new achievements
 */

public class NewAchievements extends UserBigData2 implements Serializable{

}
