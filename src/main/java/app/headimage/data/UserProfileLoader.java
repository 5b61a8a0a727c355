/*
 * Loads the signed-in user's profile from the server, stores every field as a string in PrefStore,
 * and rebuilds a UserProfile from those entries for SessionState. loadProfile drives the path:
 * fetchProfile gets and checks the response, parseProfile writes PrefStore and may save the user's
 * groups through TeamDao, then buildProfile reads the entries back, so parsing must finish before
 * building. clearProfile resets the same keys, plus token entries, to "-1".
 */
package app.headimage.data;

import android.content.Context;

import app.account.SessionState;
import app.head.cache.HeadCacheCleaner;
import app.head.loader.HeadImageLoader;
import app.net.api.UserApi;
import app.team.store.TeamDao;
import app.util2.PrefStore;

import netease.ssapp.frame.personalcenter.friend.model.bean.UserInformation;
import netease.ssapp.frame.personalcenter.group.model.bean.Group;
import netease.ssapp.frame.personalcenter.user.model.bean.Achieve;
import netease.ssapp.frame.personalcenter.user.model.bean.Up;
import netease.ssapp.frame.personalcenter.user.model.bean.UserProfile;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserProfileLoader {

    /**
     * @return true if the profile was fetched and parsed.
     */
    private boolean fetchProfile(Context context,
            boolean fetchGroupIfSucceed) {
        // Starts true but is overwritten at once; an invalid response returns false without
        // parsing.
        boolean result = true;
        String str = UserApi.getSsProfile();
        result = UserApi.isValidResponse(str);
        if (result == true)
            result = parseProfile(str, context, fetchGroupIfSucceed);
        return result;
    }

    /**
     * @param str
     * @return true if success.
     */
    private boolean parseProfile(String str, Context context,
            boolean fetchGroupIfSuccess) {

        JSONObject jsonObject = null;
        try {
            // Entries are written one at a time, so an exception midway returns false yet leaves
            // the keys written so far in PrefStore.
            jsonObject = new JSONObject(str);
            // bdyx
            String bdyx = jsonObject.getString("bdyx");
            // Only the presence of "error" is kept: "-1" when found, "1" otherwise.
            if (bdyx.contains("error")) {
                PrefStore.putString("bdyx", "-1");
            } else
                PrefStore.putString("bdyx", "1");
            PrefStore.putString("coins", jsonObject.getString("coins"));
            // ICONS
            String iconList = jsonObject.getString("icons");
            // An empty icons value matches neither branch, so the previously stored "icons" entry
            // stays.
            if (iconList.equals("") == false && iconList.contains("error") == false) {
                PrefStore.putString("icons", iconList);
            } else if (iconList.contains("error")) {
                PrefStore.putString("icons", "-1");
            }
            // achieve
            JSONObject achieve = jsonObject.getJSONObject("achieve");
            // The "date" field is stored under the key "achieve_data", which buildProfile passes
            // to setData.
            PrefStore
                    .putString("achieve_data", achieve.getString("date"));
            PrefStore.putString("achieve_achieve",
                    achieve.getString("achieve"));
            // up
            JSONObject up = jsonObject.getJSONObject("up");
            String pn = up.getString("pn");
            String madr = up.getString("madr");
            // A pn value containing the letter "n" anywhere, such as "null", is skipped and the
            // old "up_pn" entry kept.
            if (!pn.contains("n")) {
                PrefStore.putString("up_pn", pn);
            }
            // madr is skipped only when it contains "null", a narrower test than the one for pn
            // above.
            if (!madr.contains("null")) {
                PrefStore.putString("up_madr", madr);
            }
            // uv
            JSONObject uv = jsonObject.getJSONObject("uv");
            // uid is kept in a local because each group saved below also records it.
            String uid = uv.getString("uid");
            PrefStore.putString("uid", uid);
            PrefStore.putString("sig", uv.getString("sig"));
            PrefStore.putString("addr", uv.getString("addr"));
            PrefStore.putString("btg", uv.getString("btg"));
            // Parsing and reprinting normalizes the number, so "07" is stored as "7"; a
            // non-numeric value throws and the whole parse returns false.
            PrefStore.putString("icon",
                    "" + Integer.parseInt(uv.getString("icon")));
            PrefStore.putString("name", uv.getString("name"));
            PrefStore.putString("gender", uv.getString("gender"));
            PrefStore.putString("paras", uv.getString("paras"));
            PrefStore.putString("wow", uv.getString("wow"));
            PrefStore.putString("sc2", uv.getString("sc2"));
            PrefStore.putString("d3", uv.getString("d3"));
            PrefStore.putString("hos", uv.getString("hos"));
            PrefStore.putString("hs", uv.getString("hs"));

            // get group list and store it through TeamDao.
            /* groups Json data provide every groups' group id,group name,
             * group number,group longitude,groups latitude,group location,
             * group introduction,group owner, group tag, group max number
            */
            if (fetchGroupIfSuccess) {
                // Groups are saved only when requested; each is tagged with this profile's uid and
                // saved as soon as it is read, so a bad coordinate later in the array ends the
                // parse with false while earlier groups stay saved.
                TeamDao dao = new TeamDao();
                // getJSONArray throws when "groups" is missing, so a profile without that key
                // fails only when groups are requested.
                JSONArray subarray = jsonObject.getJSONArray("groups");
                for (int i = 0; i < subarray.length(); i++) {
                    JSONObject groupJS = (JSONObject) subarray.get(i);
                    String gid = groupJS.getString("gid");
                    String name = groupJS.getString("name");
                    String num = groupJS.getString("num");
                    String intro = groupJS.getString("intro");
                    String longitude = groupJS.getString("longitude");
                    String latitude = groupJS.getString("latitude");
                    String location = groupJS.getString("location");
                    String owner = groupJS.getString("owner");
                    String tag = groupJS.getString("tag");
                    String maxnum = groupJS.getString("maxnum");
                    Group group = new Group();

                    group.setGid(gid);
                    group.setName(name);
                    group.setNum(num);
                    group.setIntro(intro);
                    group.setLongitude(Double.parseDouble(longitude));
                    group.setLatitude(Double.parseDouble(latitude));
                    group.setLocation(location);
                    group.setOwner(owner);
                    group.setTag(tag);
                    group.setUid(uid);
                    group.setMaxnum(maxnum);
                    dao.saveGroup(context, group);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Clear all profile data.
     * 
     * @return true if success.
     */
    public boolean clearProfile() {
    	try {
            // The cached head image is deleted first because its URL is built from the stored uid,
            // which the lines below overwrite with "-1".
            HeadCacheCleaner.deleteCachedFile(HeadImageLoader
                    .buildHeadUrl(PrefStore.getString("uid")));

    		// Each reset writes the sentinel "-1" rather than removing the key, so a later
    		// buildProfile yields a profile whose fields are all "-1".
    		PrefStore.putString("bdyx", "-1");
            PrefStore.putString("coins", "-1");
            PrefStore.putString("uid", "-1");
            PrefStore.putString("sig", "-1");
            PrefStore.putString("addr", "-1");
            PrefStore.putString("btg", "-1");
            PrefStore.putString("icon", "-1");
            PrefStore.putString("name", "-1");
            PrefStore.putString("gender", "-1");
            PrefStore.putString("paras", "-1");
            PrefStore.putString("wow", "-1");
            PrefStore.putString("sc2", "-1");
            PrefStore.putString("d3", "-1");
            PrefStore.putString("hos", "-1");
            PrefStore.putString("hs", "-1");
            PrefStore.putString("achieve_achieve", "-1");
            PrefStore.putString("achieve_data", "-1");
            PrefStore.putString("up_pn", "-1");
            PrefStore.putString("up_madr", "-1");
            // clear token
            PrefStore.putString("aT", "-1");
            PrefStore.putString("p", "-1");
            // clear imtoken
            PrefStore.putString("IMAccount", "-1");
            PrefStore.putString("IMToken", "-1");
            PrefStore.putString("bandTime", "-1");
        } catch (Exception e) {
            // Any exception returns false, with the keys reset before it staying at "-1".
            return false;
        }
        return true;
    }

    /**
     * Reads only PrefStore, never the network, so it reflects whatever parseProfile or
     * clearProfile last wrote; the "gender" entry feeds setUser_sex, and the token entries are not
     * read.
     */
    public UserProfile buildProfile() {
        UserProfile userProfile = new UserProfile();
        userProfile.setBdyx(PrefStore.getString("bdyx"));
        userProfile.setCoins(PrefStore.getString("coins"));
        // Information
        UserInformation userInformation = new UserInformation();
        userInformation
                .setUid(PrefStore.getString("uid"));
        userInformation.setSig(PrefStore.getString("sig"));
        userInformation.setAddr(PrefStore.getString("addr"));
        userInformation.setBtg(PrefStore.getString("btg"));
        userInformation.setIcon(PrefStore.getString("icon"));
        userInformation.setName(PrefStore.getString("name"));
        userInformation
                .setUser_sex(PrefStore.getString("gender"));
        userInformation
                .setParas(PrefStore.getString("paras"));
        userInformation.setWow(PrefStore.getString("wow"));
        userInformation.setSc2(PrefStore.getString("sc2"));
        userInformation.setD3(PrefStore.getString("d3"));
        userInformation.setHos(PrefStore.getString("hos"));
        userInformation.setHs(PrefStore.getString("hs"));
        userProfile.setInformation(userInformation);
        // Achieve
        Achieve achieve = new Achieve();
        achieve.setAchieve(PrefStore.getString("achieve_achieve"));
        achieve.setData(PrefStore.getString("achieve_data"));
        
        userProfile.setAchieve(achieve);
        // Up
        Up up = new Up();
        up
                .setPn(PrefStore.getString("up_pn"));
        up
                .setMadr(PrefStore.getString("up_madr"));
        userProfile.setUp(up);
        return userProfile;
    }

    /**
     * Refreshes SessionState.userProfile from stored entries alone, with no network call.
     */
    public void publishProfile() {
        SessionState.userProfile = buildProfile();
    }

    /**
     * On failure SessionState.userProfile is left as it was, though PrefStore may already hold
     * part of the new data.
     */
    public boolean loadProfile(Context context,
            boolean fetchGroupIfSucceed) {
        if (fetchProfile(context, fetchGroupIfSucceed)) {
            // Built only after a successful parse, so it carries the values just written.
            SessionState.userProfile = buildProfile();
            return true;
        }
        return false;
    }
}
