/*
 * Fetches the campaign list from the server, parses it with Gson and returns it only when its
 * status code is "200", otherwise null.
 */
package com.netease.hearthstoneapp.event.util;

import android.content.Context;

import app.config.ServerUrls;
import app.net.HttpUtils;
import com.google.gson.Gson;
import com.netease.hearthstoneapp.event.bean.Events;

public class EventFetcher {
	
	public  static Events fetchEvents(Context context){
		String  response = HttpUtils.get2(ServerUrls.campaignUrl);
		Events  events=null;
		events=new Gson().fromJson(response, Events.class);
		
		if(events!=null){
			String sc = events.getSc();
			if(!"200".equals(sc)){
				events=null;
			}
		}
		
		return events;
	}

}
