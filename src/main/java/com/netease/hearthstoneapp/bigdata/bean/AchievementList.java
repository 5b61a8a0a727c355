/*
 * Pairs a list of Achievement objects with a single double ratio; the two are set independently,
 * so nothing here keeps the ratio consistent with the list's contents.
 */
package com.netease.hearthstoneapp.bigdata.bean;

import java.util.List;

/**
 * class for achievement list
 */

public class AchievementList {
    private List<Achievement> aclist;
    private double acratio;

    public List<Achievement> getAclist() {
        return aclist;
    }

    public double getAcratio() {
        return acratio;
    }

    public void setAclist(List<Achievement> aclist) {
        this.aclist = aclist;
    }

    public void setAcratio(double acratio) {
        this.acratio = acratio;
    }
}
