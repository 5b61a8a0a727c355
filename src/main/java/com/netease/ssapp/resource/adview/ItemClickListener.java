/*
 * Callback for banner taps, receiving the tapped entry's index and the parsed data.
 */
package com.netease.ssapp.resource.adview;

public interface ItemClickListener {
	public void onItemClick2(int index, HomePageData data);
}
