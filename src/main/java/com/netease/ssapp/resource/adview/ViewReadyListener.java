/*
 * Receives the built banner view, or null when no entries were parsed.
 */
package com.netease.ssapp.resource.adview;

import android.view.View;

public interface ViewReadyListener {
	public void onViewReady(View view);
}
