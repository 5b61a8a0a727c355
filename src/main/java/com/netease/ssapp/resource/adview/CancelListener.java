/*
 * Callback the banner fires when its cancel button is clicked.
 */
package com.netease.ssapp.resource.adview;

public interface CancelListener {
    public void onCancel();
}
