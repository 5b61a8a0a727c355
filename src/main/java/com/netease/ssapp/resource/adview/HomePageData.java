/*
 * Loads the banner entries for a source on a background thread, either freshly fetched or read
 * back from preferences. loadAsync starts a thread that runs loadData, which picks the JSON string
 * and stores fresh copies; parseJson then fills the public lists. The result code, 1 for success
 * and 2 for failure, is posted as the message what to the owning banner's handler, which builds
 * the view on 1.
 */
package com.netease.ssapp.resource.adview;

import android.content.Context;
import android.os.Message;

import app.net.HttpUtils;
import app.util2.PrefStore;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parsed banner entries. The types, images and titles lists are filled in step, one slot per
 * entry; items gets a slot only for a type with a case, and AdClickHandler maps between them.
 */
public class HomePageData {

	/**
	 * Banner whose handler receives the load result; if it is null, no message is sent.
	 */
	private HomePageBanner owner;
	 public ArrayList<String> links = new ArrayList<String>();
	 public ArrayList<String> ids = new ArrayList<String>();
	 public ArrayList<String> types = new ArrayList<String>();
	 public ArrayList<String> images = new ArrayList<String>();
	 public ArrayList<String> titles = new ArrayList<String>();
	 public ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String,String>>();
	 /**
	  * Address passed to HttpUtils.get2 when fresh data is requested.
	  */
	 private String source;

	public HomePageData(HomePageBanner owner, String source) {
		this.owner = owner;
		this.source = source;
	}

	/**
	 * Expects a JSON array of objects, each with a numeric type string, an image and, for handled
	 * types, a data object. Any exception returns false and leaves the lists holding whatever was
	 * added before it. For example, if the second of three entries has type "abc", types and
	 * images hold two slots while titles and items hold one.
	 */
	private boolean parseJson(String jsonString) {
		try {
			String id, type, image, title,columnAlias, commentSum,description,
			keywords,label,publishTime,publisher,source,thumbnailUrl,videoLength,videoUrl,highVideoUrl,
			superVideoUrl,shareUrl;
			// Only these four lists are reset, so a later parse replaces earlier entries instead
			// of appending to them.
			items.clear();
			types.clear();
			images.clear();
			titles.clear();
			JSONObject object = null;
			JSONObject object2;
			// A string that is not a JSON array, such as the empty string, throws here and fails
			// the parse.
			JSONArray array = new JSONArray(jsonString);
			for (int i = 0, length = array.length(); i < length; i++) {
				object = array.getJSONObject(i);
				// optString gives an empty string for a missing type, which parseInt rejects,
				// failing the whole parse; a missing image simply becomes an empty string.
				String paraType = object.optString("type");
				String paraImage = object.optString("image");
				// Type and image are recorded before the switch, for every entry. A type with no
				// case still adds to these two lists and an empty title, but nothing to items.
				types.add(paraType);
				images.add(paraImage);
				switch (Integer.parseInt(paraType)) {
				case 1:
					// getJSONObject and getString throw when a key is missing, so one incomplete
					// entry fails the whole list.
					object2 = object.getJSONObject("data");
					String titleString1 = object2.getString("title");
					String urlString1 = object2.getString("url");
					HashMap<String, String> linkMap1 = new HashMap<String, String>();
					linkMap1.put("title", titleString1);
					linkMap1.put("url", urlString1);
					items.add(linkMap1);
					titles.add(titleString1);
					break;

				case 2:
					object2 = object.getJSONObject("data");
					String titleString2 = object2.getString("title");
					String urlString2 = object2.getString("url");
					HashMap<String, String> linkMap2 = new HashMap<String, String>();
					linkMap2.put("title", titleString2);
					linkMap2.put("url", urlString2);
					items.add(linkMap2);
					titles.add(titleString2);
					break;
				case 3:
					object2 = object.getJSONObject("data");
					columnAlias = object2.getString("columnAlias");
					id = object2.getString("id");
					commentSum = object2.getString("commentSum");
					title = object2.getString("title");
					description = object2.getString("description");
					keywords = object2.getString("keywords");
					label = object2.getString("label");
					publishTime = object2.getString("publishTime");
					publisher = object2.getString("publisher");
					// source here is the local declared at the top of the method, which shadows
					// the field, so the request address is left unchanged.
					source = object2.getString("source");
					thumbnailUrl = object2.getString("thumbnailUrl");
					videoLength = object2.getString("videoLength");
					videoUrl = object2.getString("videoUrl");
					highVideoUrl = object2.getString("highVideoUrl");
					superVideoUrl = object2.getString("superVideoUrl");
					shareUrl = object2.getString("shareUrl");
					HashMap<String, String> hash = new HashMap<String, String>();
					hash.put("columnAlias", columnAlias);
					hash.put("id", id);
					hash.put("commentSum", commentSum);
					hash.put("title", title);
					hash.put("description", description);
					hash.put("keywords", keywords);
					hash.put("label", label);
					hash.put("publishTime", publishTime);
					hash.put("publisher", publisher);
					hash.put("source", source);
					hash.put("thumbnailUrl", thumbnailUrl);
					hash.put("videoLength", videoLength);
					hash.put("videoUrl", videoUrl);
					hash.put("highVideoUrl", highVideoUrl);
					hash.put("superVideoUrl", superVideoUrl);
					hash.put("shareUrl", shareUrl);
					items.add(hash);
					titles.add(title);
					break;
				case 4:
					object2 = object.getJSONObject("data");
					String heroString = object2.getString("hero");
					HashMap<String, String> hero = new HashMap<String, String>();
					hero.put("hero", heroString);
					items.add(hero);
					// The hero value doubles as the title; cases 5, 7, 11, 13 and 14 likewise
					// reuse their single value as the title.
					titles.add(heroString);
					break;
				case 5:
					object2 = object.getJSONObject("data");
					String mapString = object2.getString("map");
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("map", mapString);
					items.add(map);
					titles.add(mapString);
					break;
				case 7:
					object2 = object.getJSONObject("data");
					String guessidString = object2.getString("id");
					HashMap<String,String> guessidMap = new HashMap<String,String>();
					guessidMap.put("id", guessidString);
					items.add(guessidMap);
					titles.add(guessidString);
					break;
				case 8:
					object2 = object.getJSONObject("data");
					String titleString = object2.getString("title");
					String idString2 = object2.getString("id");
					HashMap<String,String> talentMap = new HashMap<String,String>();
					talentMap.put("title", titleString);
					talentMap.put("id", idString2);
					items.add(talentMap);
					titles.add(titleString);
					break;
				case 9:
					object2 = object.getJSONObject("data");
					String titleString3 = object2.getString("title");
					String idString3 = object2.getString("id");
					HashMap<String,String> liveMap = new HashMap<String,String>();
					liveMap.put("title", titleString3);
					liveMap.put("id", idString3);
					items.add(liveMap);
					titles.add(titleString3);
					break;
				case 10:
					object2 = object.getJSONObject("data");
					String titleString4 = object2.getString("title");
					String idString4 = object2.getString("id");
					HashMap<String,String> externalMap = new HashMap<String,String>();
					externalMap.put("title", titleString4);
					externalMap.put("id", idString4);
					items.add(externalMap);
					titles.add(titleString4);
					break;
				case 11:
					object2 = object.getJSONObject("data");
					String cityString11 = object2.getString("cityname");
					HashMap<String,String> cityMap11 = new HashMap<String,String>();
					cityMap11.put("cityname", cityString11);
					items.add(cityMap11);
					titles.add(cityString11);
					break;
				case 12:
					object2 = object.getJSONObject("data");
					String flagidString12 = object2.getString("flag_id");
					String dateString12 = object2.getString("dateid");
					HashMap<String,String> cityMap12 = new HashMap<String,String>();
					cityMap12.put("dateid", dateString12);
					cityMap12.put("flag_id", flagidString12);
					items.add(cityMap12);
					// The dateid, not the flag_id, serves as the title.
					titles.add(dateString12);
					break;
				case 13:
					object2 = object.getJSONObject("data");
					String flagidString13 = object2.getString("flag_id");
					HashMap<String,String> cityMap13 = new HashMap<String,String>();
					cityMap13.put("flag_id", flagidString13);
					items.add(cityMap13);
					titles.add(flagidString13);
					break;
				case 14:
					object2 = object.getJSONObject("data");
					String titleString14 = object2.getString("id");
					HashMap<String,String> cityMap14 = new HashMap<String,String>();
					cityMap14.put("id", titleString14);
					items.add(cityMap14);
					titles.add(titleString14);
					break;
				case 9999:
					object2 = object.getJSONObject("data");
					String idString9999 = object2.getString("id");
					String videoUrl9999 = object2.getString("videoUrl");
					String source9999 = object2.getString("source");
					String thumbnailUrl9999 = object2.getString("thumbnailUrl");
					String publishTime9999 = object2.getString("publishTime");
					String title9999 = object2.getString("title");
					String dec9999 = object2.getString("description");

					HashMap<String,String> matchMap9999 = new HashMap<String,String>();
					matchMap9999.put("id", idString9999);
					matchMap9999.put("videoUrl", videoUrl9999);
					matchMap9999.put("source", source9999);
					matchMap9999.put("thumbnailUrl", thumbnailUrl9999);
					matchMap9999.put("publishTime", publishTime9999);
					matchMap9999.put("title", title9999);
					matchMap9999.put("description", dec9999);
					items.add(matchMap9999);
					titles.add(title9999);
					break;
				// Unknown types, including 6, get an empty title and no item.
				default:
					titles.add("");
					break;
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Rejects null, the empty string, "{}", "-1" and any text containing "java". Anything else
	 * passes, so "[]" is stored and then parses to zero entries.
	 */
	private boolean isValid(String string) {
		if (string != null && !string.equals("{}")
				&& !string.contains("java") && !string.equals("-1")
				&& !string.equals("")) {
			return true;
		} else {
			return false;
		}
	}
	
	// Fetches fresh data when asked to and stores it; otherwise falls back to the stored copy.
	// Returns 1 when parsing succeeded, 2 otherwise.
	private int loadData(String key, boolean isNew, Context context) {
		// Without isNew the empty string fails isValid, so the stored copy is used without any
		// network call.
		String cache = isNew ? readCache() : "";
		if (isValid(cache)) {
			// The key suffix keeps one stored copy per key; for example, key "A" uses
			// "HomePageViewpagerDataA".
			PrefStore.putString("HomePageViewpagerData" + key, cache);
		} else {
			// A fetch that fails isValid also falls back to this stored copy.
			cache = PrefStore.getString("HomePageViewpagerData" + key);
		}
		return parseData(cache)?1:2;
	}

	/**
	 * Performs a network fetch from source through HttpUtils.get2, blocking the calling thread; it
	 * is reached from loadAsync's thread, not the main thread.
	 */
	private String readCache() {

		String string = HttpUtils.get2(source);

		return string;

	}
	
	/**
	 * Wraps parseJson, whose boolean becomes loadData's 1 or 2.
	 */
	private boolean parseData(String content) {

		if (parseJson(content)) {
			return true;
		} else {
			return false;
		}

	}
	
	/**
	 * Each call starts a new thread, and the banner reads the lists only after its handler
	 * receives this thread's message.
	 */
	public void loadAsync(final String key, final boolean isNew, final Context context) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				int result = loadData(key, isNew, context);
				if(owner != null) {
					Message msg = owner.handler.obtainMessage();
					// what 1 makes the banner build its view; what 2 reaches the banner's scroll
					// case, which returns while pager is null.
					msg.what = result;
		    		owner.handler.sendMessage(msg);
				}
			}
		}).start();
	}
	
}
