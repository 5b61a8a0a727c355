/*
 * Screen with two notification switches, system and comment, kept in line with the server at
 * configNotifyUrl. Both switches start unclickable. loadSettings fetches the current flags and
 * enables the switches, and each toggle posts its new value through updateSetting, which changes
 * the switches again only after the server answers with sc 200. The comment switch depends on the
 * system switch: whenever system notifications are off, the comment switch is forced off and
 * locked.
 */
package com.netease.hearthstoneapp.personalcenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.config.login.LoginStatus;
import app.config.login.SocialApi;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.netease.hearthstoneapp.R;
import com.netease.ssapp.resource.switchbutton.SwitchView;

import app.push.PushConstants;
import app.text.util.StringUtils2;
import app.util2.DeviceIdUtils;
import app.util2.Md5Util;
import app.util2.NetUtils;
import app.util2.Toaster;

import ne.sh.utils.commom.base.SwipeActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageSettingActivity extends SwipeActivity {
	
    private SwitchView systemSwitch, commentSwitch;
      
    
    /**
     * GETs the settings with the session id in the query. When the response has a "data" object,
     * both switches become clickable and take their state from "systemnotify" and "commentnotify":
     * 0 means off and any other value means on, and optInt gives 0 for a missing key. A response
     * without data, or invalid JSON, leaves the switches as they were; a network failure shows a
     * toast.
     */
    private void loadSettings() {
        String url = SocialApi.configNotifyUrl + "?sessionid=" + LoginStatus.getSessionId();
        NetUtils.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                String str = new String(bytes);
                try {
                    JSONObject object = new JSONObject(str);
                    JSONObject obj = object.optJSONObject("data");
                    if (obj != null) {

                        systemSwitch.setClickStatus(true);
                        commentSwitch.setClickStatus(true);  
                        
                        int commentSwitchStatus = obj.optInt("commentnotify");
                        int systemSwitchStatus = obj.optInt("systemnotify");

                        if(systemSwitchStatus == 0){
                        	systemSwitch.setState(false);
                        }else{
                        	systemSwitch.setState(true);
                        }
                        
                        if(commentSwitchStatus == 0){
                        	commentSwitch.setState(false);
                        }else{
                        	commentSwitch.setState(true);
                        }

                        // Applied last so it overrides the comment flag: systemnotify 0 with
                        // commentnotify 1 still leaves comment off and unclickable.
                        if(systemSwitchStatus == 0){
                        	commentSwitch.setState(false);
                        	commentSwitch.setClickStatus(false);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            	Toaster.showText(MessageSettingActivity.this.getActivity(), "获取状态失败");
            }
        });
    }
    
	private void initViews(){
		((TextView)findViewById(R.id.mian_title_bar_left_view)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		
		((TextView) findViewById(R.id.main_title_bar_title)).setText("消息设置");
		
		systemSwitch = (SwitchView)findViewById(R.id.message_setting_system);
		// Stays unclickable until loadSettings receives the server state.
		systemSwitch.setClickStatus(false);
		systemSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn() {
            	// Each switch posts "1" when turned on and "0" when turned off.
            	updateSetting(systemSwitch,"1");
            }

            @Override
            public void toggleToOff() {
            	updateSetting(systemSwitch,"0");
            }
        });
		
		commentSwitch = (SwitchView)findViewById(R.id.message_setting_comment);
		commentSwitch.setClickStatus(false);
		commentSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn() {
            	updateSetting(commentSwitch,"1");
            }

            @Override
            public void toggleToOff() {
            	updateSetting(commentSwitch,"0");
            }
        });
	}
	
    /**
     * Posts one flag, chosen by which switch is passed, together with a "sub" value built from the
     * device id through Md5Util and URL-encoded, the push regid and the session id. On sc 200,
     * turning system on reloads everything so the comment switch gets back its server state and
     * becomes clickable; turning system off forces comment off and locks it; a comment change just
     * sets the comment switch. Any other sc, a parse error or a network failure shows a toast and
     * changes no switch.
     */
    private void updateSetting(final View view,final String value) {
        RequestParams p = new RequestParams();
        if(view == systemSwitch)
        	p.put("systemnotify", value);
        else if(view == commentSwitch)
        	p.put("commentnotify", value);
        p.put("sub", StringUtils2.urlEncode(Md5Util.md5WithSalt(Md5Util.md5Hex(DeviceIdUtils.getDeviceId
                (getActivity())), "SALT_PLACEHOLDER")));
        p.put("regid", PushConstants.defaultValue);
        p.put("sessionid", LoginStatus.getSessionId());
        String url = SocialApi.configNotifyUrl  + "/and";
        NetUtils.postParams(url, p, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String str = new String(bytes);
                try {
                    JSONObject object = new JSONObject(str);
                    int sc = object.optInt("sc");

                    if(sc == 200){
                        if(view == systemSwitch){
                        	if(value.equals("1"))
                        		loadSettings();
                        	else if(value.equals("0")){
                        		systemSwitch.setState(false);
                        		commentSwitch.setState(false);
                        		commentSwitch.setClickStatus(false);
                        	}
                        }else if(view == commentSwitch){
                        	if(value.equals("1"))
                        		commentSwitch.setState(true);
                        	else if(value.equals("0"))
                        		commentSwitch.setState(false);
                        	
                        }
                    }else {
                    	Toaster.showText(MessageSettingActivity.this.getActivity(), "请求失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toaster.showText(MessageSettingActivity.this.getActivity(), "请求失败");
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Toaster.showText(MessageSettingActivity.this.getActivity(), "请求失败");
            }
        });
    }
    
    public static void start(Context context) {
        if (context != null) {
            context.startActivity(new Intent(context, MessageSettingActivity.class));
        }
    }
	  
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_setting_activity);
        setSwipeEnabled(true);
        // The switches must exist before loadSettings, because its callback changes them.
        initViews();
        loadSettings();
    }
}
