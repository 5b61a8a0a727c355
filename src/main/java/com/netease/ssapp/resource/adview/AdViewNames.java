/*
 * Holds one shared view-name string, OnTouchAView, as a public static field.
 */
package com.netease.ssapp.resource.adview;

public class AdViewNames {
	 public static String touchViewName = "OnTouchAView";
	 
}
