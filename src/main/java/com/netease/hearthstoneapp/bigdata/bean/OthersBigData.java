package com.netease.hearthstoneapp.bigdata.bean;

import java.io.Serializable;

/**
 * class for others big data
 */

public class OthersBigData extends UserBigData2 implements Serializable{

}
