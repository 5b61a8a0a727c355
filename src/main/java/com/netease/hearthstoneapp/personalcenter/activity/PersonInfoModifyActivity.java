/*
 * Lets the signed-in user edit their profile: head image, gender, city and signature, all read
 * from SessionState.userProfile. initViews fills the screen through refreshViews and wires the
 * rows to onClick, which opens the icon picker, the city list or a gender dialog; the picks come
 * back through onActivityResult. The back button and the back key both send the edits through
 * UserInfoHelper.sendInfoAsync, and the handler acts on the numbered replies, closing the screen
 * once a save reports back. A new head image goes through two steps, uploadIcon and then
 * HeadImageRepository.submitAndNotify, each answered by handler cases that share picPath.
 */
package com.netease.hearthstoneapp.personalcenter.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.config.loading.LoadingIndicator;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.netease.hearthstoneapp.R;

import app.customer.db.CustomerDao;

import app.util.FileUtils;

import app.util2.AnalyticsTracker;

import app.account.SessionState;

import app.city.db.CityDatabase;

import app.head.loader.HeadImageLoader;

import app.headimage.data.HeadImageRepository;

import app.user.async.UserInfoHelper;

import ne.sh.utils.commom.base.SwipeActivity;

import netease.ssapp.frame.personalcenter.friend.model.bean.UserInformation;

public class PersonInfoModifyActivity extends SwipeActivity implements OnClickListener{
	private TextView backButton, battleNameText, genderText, locationText;

	private ImageView userPic;

	private EditText sigEdit;

	private RelativeLayout userPicLayout, genderLayout, locationLayout, titleBar;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; the city
	 * list is launched with modePicPick and the head-image picker with modeIconPick.
	 */
	private final int modeCityPick = 1;
	private final int modePicPick = 2;
	private final int modeIconPick = 3;

	/**
	 * city is the picked city's display name and cityNumber is its code from the list's "number"
	 * extra; cityNumber is what sendInfoAsync and updateUserInfo receive, and it stays null until
	 * a city is picked.
	 */
	private String city, cityNumber;
	/**
	 * Reply object from the save request, compared against "ok" in the handler's case 7.
	 */
	private String checkResult;

	private LoadingIndicator loadingDialog;

	/**
	 * Set only when the city list returns a city, and passed to the save call alongside the shown
	 * location text.
	 */
	private boolean cityChanged;

	/**
	 * Local file of the chosen head image; it is set in onActivityResult, then loaded and deleted
	 * after a successful upload, or deleted after a failed one.
	 */
	private String picPath;

	/**
	 * Gender sent to the server, "1" for male and "0" for female; it starts at "1" and becomes "0"
	 * in initViews when the stored profile says "0".
	 */
	private String genderCode = "1";

	/**
	 * Change flags passed to sendInfoAsync: sigChanged is set by any text change in the signature
	 * box, and genderChanged whenever the gender dialog is confirmed, even with the same choice.
	 */
	private boolean sigChanged = false;
	private boolean genderChanged = false;

	private UserInfoHelper profileSaver = new UserInfoHelper();

	/**
	 * Binds the views, fills them from the profile, wires the listeners and builds the loading
	 * indicator; onCreate calls it once, after setContentView.
	 */
	private void initViews(){
		titleBar = (RelativeLayout) findViewById(R.id.title);
		backButton = (TextView) findViewById(R.id.mian_title_bar_left_view);
		TextView mTitle=(TextView)findViewById(R.id.main_title_bar_title);
		mTitle.setText("个人资料");

		battleNameText = (TextView) findViewById(R.id.btlName);
		genderText = (TextView) findViewById(R.id.user_gender);
		locationText = (TextView) findViewById(R.id.location);

		userPic = (ImageView) findViewById(R.id.userPic);

		userPicLayout = (RelativeLayout) findViewById(R.id.layoutUserPic);
		genderLayout = (RelativeLayout) findViewById(R.id.layoutUserGender);
		locationLayout = (RelativeLayout) findViewById(R.id.layoutLocation);

		sigEdit = (EditText) findViewById(R.id.user_sig);
		sigEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				sigChanged = true;
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}});
		
		// Runs after the text watcher is attached, so filling in a stored signature here already
		// sets sigChanged.
		refreshViews();
		
		userPicLayout.setOnClickListener(this);
		genderLayout.setOnClickListener(this);
		locationLayout.setOnClickListener(this);

		// genderText keeps its layout text unless the stored gender is "0", in which case the
		// label and genderCode switch to female before the dialog is first opened.
		UserInformation information = SessionState.userProfile.getInformation();
				if (information != null && information.getGender() != null) {
					if (information.getGender().equals("0")) {
						genderText.setText("女");
						genderCode = "0";
					}
				}
		
		backButton.setOnClickListener(this);

		findViewById(R.id.pc_info_modify_sig).setOnClickListener(this);
		
		// Shown over the whole window while a save or an upload is in flight.
		loadingDialog = new LoadingIndicator(getWindow().getDecorView());
	}

	/**
	 * Fills the head image, BattleTag, location and signature from the current profile; with no
	 * profile loaded it leaves the views as they are.
	 */
	private void refreshViews() {
		UserInformation information = SessionState.userProfile
				.getInformation();
		if (information == null) {
			return;
		}
		// The stored icon string is parsed with Integer.valueOf, so it must hold a number.
		HeadImageLoader.getInstance().displayHead(this, userPic, Integer.valueOf(information.getIcon()), information.getUid(), false, null);
		// A null BattleTag shows the "no nickname" text, while the literal strings "null" and "-1"
		// show "not bound"; any other value is shown as is.
		if (information.getBtg() == null) {
			battleNameText.setText("暂无战网昵称");
		} else if (information.getBtg().equals("null") || information.getBtg().equals("-1")) {
			battleNameText.setText("尚未绑定战网");
		} else {
			battleNameText.setText(information.getBtg());
		}
		// An address that is null, empty, "0" or "-1" counts as unset; any other value is a code
		// that CityDatabase turns into a city name.
		if (information.getAddr() == null || information.getAddr().equals("") || information.getAddr().equals("0") || information.getAddr().equals("-1")) {
			locationText.setText("尚未选定地区");
		} else {
			locationText.setText(CityDatabase.getInstance(this).getCityName(
					SessionState.userProfile.getInformation().getAddr()));
		}
		// 获取签名
		if (information.getSig().equals("") || information.getSig().equals("-1")) {
			sigEdit.setHint("暂无个性签名");
		} else {
			sigEdit.setText(information.getSig());
		}
	}
	
	/**
	 * Returns true only when v is an EditText and the event's point lies outside its on-window
	 * rectangle; the checks are strict, so edges count as outside. For a 100x40 box at (20,300), a
	 * touch at (50,320) gives false and one at (50,345) gives true. Any other view, or null, gives
	 * false.
	 */
	public boolean isTouchOutsideEdit(View v, MotionEvent ev) {
		if (v != null && v instanceof EditText) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0];
			int top = l[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			return !(ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom);
		}
		return false;
	}

	/**
	 * Keeps the label and genderCode in step; the dialog's confirm button calls it.
	 */
	public void setGender(Boolean isMale) {
		if (isMale) {
			genderText.setText("男");
			genderCode = "1";
		} else {
			genderText.setText("女");
			genderCode = "0";
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case modeIconPick:
			if (resultCode == Activity.RESULT_OK) {
				// With extras, the picked file path starts an upload whose trailing 4 and 5 match
				// the handler cases that continue it or report failure; the back button stays
				// disabled until one of those cases re-enables it.
				if (data != null && data.getExtras() != null) {
					picPath = data.getExtras().getString("picUri");
					profileSaver.uploadIcon(this, handler, picPath, 4, 5);
					backButton.setClickable(false);
					loadingDialog.show();
				} else {
					// Without extras, the head is redrawn from the profile and the profile's
					// current values are written to CustomerDao.
					UserInformation information = SessionState.userProfile.getInformation();
					HeadImageLoader.getInstance().displayHead(this, userPic, Integer.valueOf(information.getIcon()), information.getUid(), false, null);
					
					CustomerDao.getInstance(this.getApplicationContext()).saveCustomer(
							information.getUid(), information.getIcon(), information.getBtg(),
							information.getParas(), information.getGender(),
							information.getName(), information.getSig(),
							information.getAddr(), information.getWow(), information.getSc2(), information.getHos(),
							information.getHs(), information.getD3(), "hos");
				}
			} else if(resultCode == Activity.RESULT_CANCELED){
				// Cancelling the picker changes nothing.
				return;				
			} else{
				Toast.makeText(this, "选择出错", Toast.LENGTH_SHORT).show();
			}
			break;
		case modePicPick:
			// The city label shows the new name at once, but nothing is sent until the user leaves
			// the screen.
			if (data != null && data.getStringExtra("city") != null) {
				cityChanged = true;
				city = data.getStringExtra("city");
				cityNumber = data.getStringExtra("number");
				locationText.setText(city);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layoutUserPic:
			startActivityForResult(new Intent(this, UserIconSeclectActivity.class), modeIconPick);
			break;
		case R.id.layoutUserGender:
			// The radio group is preset from genderCode, checking child 0 for "1" and child 1
			// otherwise, so the first child is taken to be the male button.
			final AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			Window window =dialog.getWindow();
			window.setContentView(R.layout.pc_modify_sex_dialog);
			window.setBackgroundDrawableResource(R.color.transparent);
			TextView sure = (TextView) window.findViewById(R.id.dialog_confirm);
			
			RadioGroup radioGroup=(RadioGroup)window.findViewById(R.id.gendergroup);
			//查找Dialog里面的子控件
			int currentRadioid=genderCode.equals("1")?0:1;
			((RadioButton)radioGroup.getChildAt(currentRadioid)).setChecked(true);
			final RadioButton  maleButton=(RadioButton)window.findViewById(R.id.gender_male);
			final RadioButton  femaleButton=(RadioButton)window.findViewById(R.id.gender_female);

			sure.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Confirming marks the gender as changed before checking which button is on;
					// if neither is checked, a toast asks for a choice and the dialog stays open.
					genderChanged = true;
					if(maleButton.isChecked()){
						//男
						setGender(true);
						dialog.dismiss();
					}else   if(femaleButton.isChecked()){
						//女
						setGender(false);
						dialog.dismiss();
					}else{
						Toast.makeText(PersonInfoModifyActivity.this, "请选择性别", Toast.LENGTH_SHORT).show();
					}
				}
			});
			break;
		case R.id.layoutLocation:
			// The label's current text goes along so the city list knows the current choice.
			Intent intent = new Intent(this, CityListActivity.class);
			intent.putExtra("currentCity", locationText.getText().toString());
			startActivityForResult(intent, modePicPick);
			break;
		case R.id.mian_title_bar_left_view:
			// Both this button and the back key send the signature text, the shown location,
			// cityNumber, genderCode and both change flags; the trailing 8 and 7 match the handler
			// cases that close the screen.
			AnalyticsTracker.trackEvent2("完善个人资料");
			loadingDialog.show();
			profileSaver.sendInfoAsync(sigEdit.getText().toString(), locationText.getText().toString(), handler, sigChanged, cityChanged, genderCode, genderChanged, cityNumber, 8, 7);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pc_info_modify);
		setSwipeEnabled(true);
		initViews();
	}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Consumes the back key, so the activity stays open until a handler case finishes it.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				AnalyticsTracker.trackEvent2("P5_click_个人资料");
				loadingDialog.show();
				profileSaver.sendInfoAsync(sigEdit.getText().toString(), locationText.getText().toString(), handler, sigChanged, cityChanged, genderCode, genderChanged, cityNumber, 8, 7);
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
		
	/**
	 * Runs on the main thread and receives the replies from UserInfoHelper and
	 * HeadImageRepository, keyed by the numbers passed to those calls.
	 */
	public final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(getApplication(), "个性签名请控制在50字内", Toast.LENGTH_SHORT).show();
				// Signature over 50 characters: the screen stays open so it can be shortened.
				PersonInfoModifyActivity.this.loadingDialog.hide();
				break;
			case 2:
				Toast.makeText(getApplication(), "保存成功", Toast.LENGTH_SHORT).show();
				setResult(Activity.RESULT_OK);
				finish();
				break;
			case 3:
				// Save failed: the location label goes back to the stored address, undoing any
				// city picked during this visit, before the activity closes.
				loadingDialog.hide();
				//显示地区信息为修改以前的
				if(SessionState.userProfile.getInformation().getAddr() == null || SessionState.userProfile.getInformation().getAddr().equals("0") || SessionState.userProfile.getInformation().getAddr().equals("-1") ){
					PersonInfoModifyActivity.this.locationText.setText("尚未选定地区");
				}else {
					PersonInfoModifyActivity.this.locationText.setText(CityDatabase.getInstance(PersonInfoModifyActivity.this).getCityName(SessionState.userProfile.getInformation().getAddr()));
				}
				Toast.makeText(getApplication(), "保存失败,请检查网络连接", Toast.LENGTH_SHORT).show();
				PersonInfoModifyActivity.this.finish();
				break;
			case 4: 
				// First upload step done: the repository is created on first use and asked to
				// submit icon value "1000", with 9 and 10 as the reply cases.
				if (picUploader == null) {
					picUploader = new HeadImageRepository();
				}
				picUploader.submitAndNotify("1000",handler, 9, 10);
				backButton.setClickable(true);
				break;
			case 5: 
				loadingDialog.hide();
				// Upload failed, so the picked local file is removed.
				FileUtils.deleteFile(picPath);
			
				Toast.makeText(PersonInfoModifyActivity.this, "头像上传失败", Toast.LENGTH_SHORT).show();
				backButton.setClickable(true);
				break;
			case 6:
				Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_LONG)
						.show();
				loadingDialog.hide();
				break;
			case 7:
				// Anything other than "ok", including null, is routed to case 3, while "ok"
				// updates the cached profile with the edited values and routes to case 2. finish
				// is called right away either way, and the queued case then shows its toast.
				checkResult = (String) msg.obj;

				if (null == checkResult || !checkResult.equals("ok")) {
					this.sendEmptyMessage(3);
				} else {
					profileSaver.updateUserInfo(cityNumber, genderChanged, sigEdit.getText().toString(), genderCode);
					this.sendEmptyMessage(2);
					
				}
				finish();
				break;
			case 8:
				Toast.makeText(getApplication(), "保存成功", Toast.LENGTH_SHORT).show();
				PersonInfoModifyActivity.this.loadingDialog.hide();
				finish();
				break;
			case 9: // 头像上传成功
				loadingDialog.hide();
				Toast.makeText(PersonInfoModifyActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
				
				// Second upload step done: the disk-cached copy of this uid's head is deleted and
				// the memory cache cleared, so later loads fetch the new image; the picked file is
				// shown directly and then deleted.
				com.nostra13.universalimageloader.cache.disc.DiskCache imageCache = ImageLoader.getInstance().getDiskCache();
				HeadImageLoader.getInstance();
				String picLocalPath = imageCache.get(HeadImageLoader.buildHeadUrl(SessionState.userProfile.getInformation().getUid())).getPath();
				ImageLoader.getInstance().clearMemoryCache();
				FileUtils.deleteFile(picLocalPath);  //删除原有的缓存
				
				Bitmap bitmap = FileUtils.loadBitmap(picPath);
				userPic.setImageBitmap(bitmap);
				
				FileUtils.deleteFile(picPath);
				
				// 这里更新了上传成功的东西
				SessionState.userProfile.getInformation().setIcon("1000");
				// Persists the same "1000" value that setIcon just put in memory, matching what
				// case 4 submitted.
				SessionState.userProfile.getInformation().saveIcon("1000");
				break;
			case 10: // 头像上传失败
				loadingDialog.hide();
				Toast.makeText(PersonInfoModifyActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	/**
	 * Created lazily by case 4 and reused for later uploads.
	 */
	private HeadImageRepository picUploader;

}
