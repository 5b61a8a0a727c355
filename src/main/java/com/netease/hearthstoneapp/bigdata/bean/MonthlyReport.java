/*
 * Carries one month's image, key and name strings together with four separate int match counters,
 * each read and written through a plain getter and setter.
 */
package com.netease.hearthstoneapp.bigdata.bean;

/**
 * class for monthly report
 */

public class MonthlyReport {
    /**
     * The four counters are independent and no total is stored, so any overall figure must be
     * summed by the caller: for example, 3 + 5 + 0 + 2 gives 10. Each counter reads 0 until it is
     * set.
     */
    private int aiCount;
    private int arenaCount;
    private String monthImage;
    private String monthKey;
    private String monthName;
    private int standardCount;
    private int wildCount;

    public int getAiCount() {
        return aiCount;
    }

    public int getArenaCount() {
        return arenaCount;
    }

    public String getMonthImage() {
        return monthImage;
    }

    public String getMonthKey() {
        return monthKey;
    }

    public String getMonthName() {
        return monthName;
    }

    public int getStandardCount() {
        return standardCount;
    }

    public int getWildCount() {
        return wildCount;
    }

    public void setAiCount(int aiCount) {
        this.aiCount = aiCount;
    }

    public void setArenaCount(int arenaCount) {
        this.arenaCount = arenaCount;
    }

    public void setMonthImage(String monthImage) {
        this.monthImage = monthImage;
    }

    public void setMonthKey(String monthKey) {
        this.monthKey = monthKey;
    }

    public void setMonthName(String monthName) {
        this.monthName = monthName;
    }

    public void setStandardCount(int standardCount) {
        this.standardCount = standardCount;
    }

    public void setWildCount(int wildCount) {
        this.wildCount = wildCount;
    }
}
