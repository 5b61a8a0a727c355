/*
 * Carries one video's id, image URL and video URL as strings, all null until set; being
 * Serializable, it is written out along with a serialized MatchScheduleChild that holds it.
 */
package com.netease.hearthstoneapp.match.bean;

import java.io.Serializable;

/**
 * 赛事视频getter setter
 * */
public class MatchGameVideo implements Serializable {
	private String video_id;
	private String img_url;
	private String video_url;

	public String getImg_url() {
		return img_url;
	}

	public String getVideo_id() {
		return video_id;
	}

	public String getVideo_url() {
		return video_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public void setVideo_id(String video_id) {
		this.video_id = video_id;
	}
	
	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}
	
}
