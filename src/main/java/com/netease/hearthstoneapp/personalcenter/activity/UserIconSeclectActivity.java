/*
 * Lets the user choose an avatar in one of two ways. Tapping a grid cell sends that built-in head
 * id to the server on a background thread; on an "ok" reply the id is written into the session
 * profile before the activity finishes. The album button opens the picker from
 * BaseSendImageActivity, and its result comes back through onActivityResult as a file path for the
 * caller. headIds is built once in onCreate and shared by the grid adapter and the click handler,
 * so grid positions and list indexes always match.
 */
package com.netease.hearthstoneapp.personalcenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.account.SessionState;
import app.head.data.HeadData;
import app.head.loader.HeadImageLoader;
import app.net.api.UserApi;
import app.util2.Toaster;
import ne.sh.pickimagelibrary.activity.BaseSendImageActivity;
import ne.sh.pickimagelibrary.media.picker.model.PhotoInfo;
import ne.sh.pickimagelibrary.media.picker.model.PhotoPickerResult;

/**
 * 选择头像：点内置头像时提交服务器并写入当前资料，返回 RESULT_OK（无附加数据）；
 * 从相册选图时返回 RESULT_OK 和 "picUri"（图片路径），由调用方上传。
 */
public class UserIconSeclectActivity extends BaseSendImageActivity implements View.OnClickListener {
	/** 内置头像的 headid 上限（更大的 id 为自定义头像） */
	private static final int MAX_BUILTIN_HEAD_ID = 14;
	/**
	 * Distinct head ids in the order they appear in HeadData.heads; the grid shows them in this
	 * order.
	 */
	private List<Integer> headIds = new ArrayList<Integer>();
	/**
	 * True while an icon update is in flight. It is read and written only on the UI thread, so
	 * repeated taps during a request are ignored.
	 */
	private boolean submitting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_icon_select);

		TextView title = (TextView) findViewById(R.id.main_title_bar_title);
		title.setText("选择头像");
		findViewById(R.id.mian_title_bar_left_view).setOnClickListener(this);
		findViewById(R.id.user_icon_album).setOnClickListener(this);

		for (HashMap<String, Object> head : HeadData.heads) {
			try {
				// headid may be stored as any object, so it is turned into text and parsed; a
				// missing key gives "null", which throws and is skipped.
				int headId = Integer.parseInt(String.valueOf(head.get("headid")));
				// Example: entries with headid 3, 3 and 20 add only 3, because the repeat and the
				// id above 14 are dropped.
				if (headId <= MAX_BUILTIN_HEAD_ID && !headIds.contains(headId)) {
					headIds.add(headId);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		GridView gridView = (GridView) findViewById(R.id.user_icon_grid);
		gridView.setAdapter(new HeadAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				submitBuiltinHead(headIds.get(position));
			}
		});
	}

	/**
	 * The network call blocks, so it runs on a new thread and the result is handled back on the UI
	 * thread.
	 */
	private void submitBuiltinHead(final int headId) {
		if (submitting) return;
		submitting = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = UserApi.updateIcon(String.valueOf(headId));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The flag is cleared before the destroyed check, so it never stays set. A
						// destroyed activity gets no profile update and no result.
						submitting = false;
						if (isDestroyedCompatible()) return;
						if (result != null && result.equals("ok")) {
							// setIcon changes the in-memory profile and saveIcon is called with
							// the same id; both run before finish, so the caller sees the new
							// icon.
							SessionState.userProfile.getInformation().setIcon(String.valueOf(headId));
							SessionState.userProfile.getInformation().saveIcon(String.valueOf(headId));
							setResult(RESULT_OK);
							finish();
						} else {
							Toaster.showText(UserIconSeclectActivity.this, "头像修改失败");
						}
					}
				});
			}
		}).start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick that returns data is handled. The first chosen photo's absolute
		// path goes back as "picUri" and the activity closes; a cancelled or empty pick leaves
		// this screen open.
		if (requestCode == PICK_RESULT_CODE && resultCode == RESULT_OK && data != null) {
			List<PhotoInfo> photos = PhotoPickerResult.getPhotos(data);
			if (photos != null && !photos.isEmpty()) {
				Intent result = new Intent();
				result.putExtra("picUri", photos.get(0).getAbsolutePath());
				setResult(RESULT_OK, result);
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.mian_title_bar_left_view) {
			// Back reports RESULT_CANCELED, so the caller can tell that nothing changed.
			setResult(RESULT_CANCELED);
			finish();
		} else if (v.getId() == R.id.user_icon_album) {
			openImagePicker(this, 1, FROM_ALBUM);
		}
	}

	private class HeadAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return headIds.size();
		}

		@Override
		public Object getItem(int position) {
			return headIds.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The head id itself serves as the item id.
			return headIds.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused only when it is an ImageView. The size is 64 dp in pixels,
			// e.g. density 3.0 gives 192 px, and it is set on every bind.
			ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(UserIconSeclectActivity.this);
			int size = (int) (64 * getResources().getDisplayMetrics().density);
			imageView.setLayoutParams(new GridView.LayoutParams(size, size));
			HeadImageLoader.getInstance().displayHeadByIndex(UserIconSeclectActivity.this, imageView, headIds.get(position), null);
			return imageView;
		}
	}
}
