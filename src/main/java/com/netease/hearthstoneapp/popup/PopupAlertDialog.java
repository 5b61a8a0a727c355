/*
 * Dialog that shows a remote image with a confirm button and, when a redirect url is set, relabels
 * the button and opens that url in a web view after dismissing. Callers must call showDialog
 * before loadImage: show triggers onCreate, which inflates the layout and assigns popupImage, so
 * loading earlier would pass a null view to ImageLoader.
 */
package com.netease.hearthstoneapp.popup;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.netease.hearthstoneapp.R;
import com.netease.ssapp.resource.activity.BaseWebViewActivity;

import app.util2.TextHelper;

public class PopupAlertDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private LayoutInflater inflater;
	private TextView confirmButton;
	private ImageView popupImage;
	private String url;

	/**
	 * A null or blank url makes the dialog a plain notice; the confirm button then only dismisses
	 * it.
	 */
	public PopupAlertDialog(Context context, String url) {
		super(context, R.style.popDialogTheme);
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.url = url;
	}

	public void loadImage(String url) {
		ImageLoader.getInstance().displayImage(url, popupImage);
	}

	public void showDialog() {
		// The no-title feature has to be requested before show, because show runs onCreate, which
		// sets the content view.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.show();
	}

	@Override
	public void onClick(View v) {
		// The image also uses this listener, but only the confirm button's id is handled, so
		// tapping the image leaves the dialog open.
		if (v.getId() == R.id.ikonw) {
			this.dismiss();
			if(!TextHelper.isBlank(url)){
				BaseWebViewActivity.start(context, "详情", url);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = inflater.inflate(R.layout.main_dialogpop, null);
		confirmButton = (TextView) view.findViewById(R.id.ikonw);
		popupImage = (ImageView) view.findViewById(R.id.popupAlertImage);

		setContentView(view);
		confirmButton.setOnClickListener(this);
		popupImage.setOnClickListener(this);
		// A touch outside the dialog cancels it without opening the redirect.
		setCanceledOnTouchOutside(true);
		getWindow().setBackgroundDrawableResource(R.color.transparent);
		// With a blank url the button keeps the label from the layout.
		if(!TextHelper.isBlank(url)){
			confirmButton.setText("了解详情");
		}

	}
}
