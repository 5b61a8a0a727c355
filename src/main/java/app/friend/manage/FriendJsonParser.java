/*
 * Converts server JSON text into friend beans and checks raw response text before it is parsed.
 * Each parse method starts from an empty bean or list and returns it even when parsing fails, so
 * callers get partly filled results instead of exceptions.
 */
package app.friend.manage;

import java.util.ArrayList;
import java.util.List;

import netease.ssapp.frame.personalcenter.friend.model.bean.PlayUser;
import netease.ssapp.frame.personalcenter.friend.model.bean.UserInformation;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendJsonParser {

	/**
	 * Keys are read in a fixed order and the first missing one stops parsing, e.g. without "sig"
	 * the fields btg through uid are set but sig, wow, sc2, hos, hs, d3 and paras stay unset.
	 */
	public UserInformation parseUserInfo(String json) {
		UserInformation userInformation = new UserInformation();
		try {
			JSONObject jsonObject = new JSONObject(json);
			String btg = jsonObject.getString("btg");
			userInformation.setBtg(btg);
			String icon = jsonObject.getString("icon");
			userInformation.setIcon(icon);
			String addr = jsonObject.getString("addr");
			userInformation.setAddr(addr);
			String gender = jsonObject.getString("gender");
			userInformation.setUser_sex(gender);
			String currentUid = jsonObject.getString("uid");
			userInformation.setUid(currentUid);
			String sig = jsonObject.getString("sig");
			userInformation.setSig(sig);
			String wow = jsonObject.getString("wow");
			userInformation.setWow(wow);
			String sc2 = jsonObject.getString("sc2");
			userInformation.setSc2(sc2);
			String hos = jsonObject.getString("hos");
			userInformation.setHos(hos);
			String hs = jsonObject.getString("hs");
			userInformation.setHs(hs);
			String d3 = jsonObject.getString("d3");
			userInformation.setD3(d3);
			String paras = jsonObject.getString("paras");
			userInformation.setParas(paras);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userInformation;
	}

	public List<PlayUser> parsePlayerList(String json) {
		List<PlayUser> players = new ArrayList<PlayUser>();
		try {
			JSONObject jsonObj = new JSONObject(json);
			// Expects {"user":[{"id":...,"name":...}]}; a malformed element ends the loop and the
			// players read before it are still returned.
			JSONArray players2 = jsonObj.getJSONArray("user");
			for (int i = 0; i < players2.length(); i++) {
				JSONObject object = players2.getJSONObject(i);
				PlayUser playUser = new PlayUser();
				String id = object.getString("id");
				playUser.setId(id);
				String name = object.getString("name");
				playUser.setName(name);
				players.add(playUser);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return players;
	}

	public boolean isValidJsonObject(String json) {
		// Valid only for non-null text whose first character is '{', so "null", "-1", an array or
		// text with leading whitespace is rejected.
		boolean valid = (json != null && !json.equals("null") && json.indexOf("{") == 0 && !json.equals("-1"));
		return valid;
	}

	/**
	 * True only when the text parses, has a "uid" key and that uid is not "0"; null input, bad
	 * JSON or a missing uid give false.
	 */
	public boolean hasValidUid(String json) {
		if (json != null) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				String currentUid = jsonObject.getString("uid");
				return !currentUid.equals("0");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
}
