/*
 * Holds login state in memory (logged flag, login time, footer-view on/off flag) and carries it
 * between Android components through a Parcel. The save methods write to PrefStore only and leave
 * the fields unchanged, while isRegect reads PrefStore directly instead of a field. Booleans cross
 * the parcel as the strings "true"/"false" and are read back by comparing with "true".
 */
package netease.ssapp.frame.personalcenter.login.model.beanSys;

import android.os.Parcel;
import android.os.Parcelable;

import app.util2.PrefStore;

public class LoginInfoBean  implements Parcelable {
    private boolean  logged;
    private long loginTime;
    private boolean footerViewStatusOnoff;

    public boolean getFooterViewStatusOnoff() {
        return footerViewStatusOnoff;
    }


    /**
     * True only when the stored "regect_v2" text is exactly "true", as saveRegect writes for true;
     * any other stored text counts as false.
     */
    public boolean isRegect(){
        return PrefStore.getString("regect_v2").equals("true") ;
    }


    public long getLoginTime() {
        return loginTime;
    }

    /**
     * Writes PrefStore only; the footerViewStatusOnoff field keeps its value until
     * setFooterViewStatusOnoff is called.
     */
    public void saveFooterViewStatusOnoff(boolean isopen) {
        PrefStore.putString("LoginFooterViewStatusOnoff", isopen + "");
    }

    public void saveRegect(boolean rejected){
        PrefStore.putString("regect_v2",rejected+"");
    }

    public void saveLoginTime(long time) {
        // Stored as decimal text, e.g. 1500 becomes "1500"; the loginTime field is not updated.
        PrefStore.putString("LoginTime", time + "");
    }

    public void setFooterViewStatusOnoff(boolean footerViewStatusOnoff) {
        this.footerViewStatusOnoff = footerViewStatusOnoff;
    }

    public boolean isLoggedIn() {
        return logged;
    }

    public void setLogged(boolean logged) {
        this.logged = logged;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor: logged as a string, loginTime as a
        // long, then the footer flag as a string.
        dest.writeString(logged+"");
        dest.writeLong(loginTime);
        dest.writeString(footerViewStatusOnoff+"");
    }
    public static final Creator<LoginInfoBean> CREATOR = new Creator<LoginInfoBean>() {
        @Override
        public LoginInfoBean createFromParcel(Parcel in) {
            return new LoginInfoBean(in);
        }

        @Override
        public LoginInfoBean[] newArray(int size) {
            return new LoginInfoBean[size];
        }
    };

    public LoginInfoBean(Parcel in) {
        // A string of "true" gives true; anything else, including "false", gives false.
        logged  = in.readString().equals("true")?true:false;
        loginTime = in.readLong();
        footerViewStatusOnoff  = in.readString().equals("true")?true:false;

    }

    public LoginInfoBean(){}
}
