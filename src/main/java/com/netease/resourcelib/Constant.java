/*
 * Holds one process-wide app tag through static accessors; it stays null until setAppTag is
 * called.
 */
package com.netease.resourcelib;

public class Constant {
	

	public static AppTagEume appTag ;
	
	/**
	 * App定义
	 *
	 */
	public enum AppTagEume {
		WOW,
		HEARTHSTONE
	}
	
	public static AppTagEume getAppTag() {
		return appTag;
	}

	public static void setAppTag(AppTagEume tag) {
		Constant.appTag = tag;
	}
}
