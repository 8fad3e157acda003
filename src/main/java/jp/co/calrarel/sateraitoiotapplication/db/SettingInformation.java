/*
 * Holds one settings record (a URL, a reload time, a reload flag and the row number) and carries
 * it between Android components as a Parcelable. The Parcel constructor and writeToParcel must
 * keep the same field order, which is url, reloadcheck, reloadtime, number, not the declaration
 * order.
 */
package jp.co.calrarel.sateraitoiotapplication.db;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 設定情報
 */
public class SettingInformation implements Parcelable {

    private int number;			// 自動保存番号
    private String url;  		//URL情報
    private int  reloadtime;	//再読み込み時間
    private int  reloadcheck;	//再読み込みするかどうか

    /**
     * A fresh object starts with an empty URL, reload time 60, reload flag 0 and number 0. Number
     * 0 matches no Settingdb row, because AUTOINCREMENT ids start at 1.
     */
    public SettingInformation() {
        //初期情報を作っておく
        this.url = "";
        this.reloadtime = 60;
        this.reloadcheck = 0;
        number = 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; swapping reloadcheck and
     * reloadtime on one side only would silently exchange their values.
     */
    protected SettingInformation(Parcel in) {
        this.url = in.readString();
        this.reloadcheck = in.readInt();
        this.reloadtime = in.readInt();
        number = in.readInt();
    }

    public String getURL(){
        return url;
    }
    public int getReloadTime(){
        return reloadtime;
    }
    public int getReloadCheck(){
        return reloadcheck;
    }
    public int getNumber(){ return number;}

    public void setURL(String url){
        this.url = url;
    }
    public void setReloadTime(int reloadtime){
        this.reloadtime = reloadtime;
    }

    public void setReloadCheck(int reloadcheck){
        this.reloadcheck = reloadcheck;
    }

    public void setNumber(int number){ this.number = number;}

    /**
     * Android looks this factory up by the field name CREATOR to rebuild objects from a Parcel.
     */
    public static final Creator<SettingInformation> CREATOR = new Creator<SettingInformation>() {
            @Override
            public SettingInformation createFromParcel(Parcel in) {
                return new SettingInformation(in);
            }

            @Override
            public SettingInformation[] newArray(int size) {
                return new SettingInformation[size];
            }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeInt(reloadcheck);
        dest.writeInt(reloadtime);
        dest.writeInt(number);
    }
}
