/*
 * Holds the strings pn and madr for parceling. savePn and saveMadr write PrefStore keys "up_pn"
 * and "up_madr" without updating the fields, and the getters return only the fields.
 */
package netease.ssapp.frame.personalcenter.user.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import app.util2.PrefStore;

public class Up  implements Parcelable {
    private String pn;
    private String madr;

    public String getMadr() {
        return madr;
    }
    public String getPn() {
        return pn;
    }
    public void saveMadr(String madr) {
        // Unlike the other save methods in this package, the argument is passed unchanged with no
        // + "", so a null value reaches PrefStore as null.
        PrefStore.putString("up_madr", madr);
    }
    public void savePn(String pn) {
        PrefStore.putString("up_pn", pn);
    }
    public void setMadr(String madr) {
        this.madr = madr;
    }
    public void setPn(String pn) {
        this.pn = pn;
    }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes pn then madr, matching the Parcel constructor; swapping one side alone would swap
        // the two values.
        dest.writeString(pn);
        dest.writeString(madr);
    }
    public static final Creator<Up> CREATOR = new Creator<Up>() {
        @Override
        public Up createFromParcel(Parcel in) {
            return new Up(in);
        }

        @Override
        public Up[] newArray(int size) {
            return new Up[size];
        }
    };

    public Up(Parcel in) {
        pn  = in.readString();
        madr = in.readString();

    }

    public Up(){}
}
