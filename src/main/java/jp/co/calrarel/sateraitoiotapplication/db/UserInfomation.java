/*
 * Holds one user record (domain, user ID, rdmID, device name, an auto-login flag and a row number)
 * and passes it between Android components as a Parcelable. Userdb.selectAll skips past rows whose
 * domain is empty, so the empty defaults mark a record that has not been filled in.
 */
package jp.co.calrarel.sateraitoiotapplication.db;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ユーザー情報
 */
public class UserInfomation implements Parcelable {

    private int number;		// 自動保存番号
    private String domain;  // ドメイン
    private String  userID; // ユーザーID
    private String rdmID;
    private String deviceName; // デバイス名
    private int autoLogin;  //自動ログインするかどうか

    /**
     * All strings start empty and number starts at 0, which matches no Userdb row because its
     * AUTOINCREMENT ids start at 1.
     */
    public UserInfomation() {
        //初期情報を作っておく
        domain = "";
        userID = "";
        rdmID = "";
        deviceName = "";
        autoLogin = 0;
        number = 0;
    }

    /**
     * Reads in the order writeToParcel writes: domain, userID, rdmID, deviceName, autoLogin,
     * number. The four strings share a type, so reordering one side would swap them silently.
     */
    protected UserInfomation(Parcel in) {
        domain = in.readString();
        userID = in.readString();
        rdmID = in.readString();
        deviceName = in.readString();
        autoLogin = in.readInt();
        number = in.readInt();
    }

    public String getDomain(){
        return domain;
    }
    public String getUserID(){
        return userID;
    }
    public String getRDMID(){
        return rdmID;
    }
    public String getDeviceName(){
        return deviceName;
    }
    public int getAutoLogin(){
        return autoLogin;
    }
    public int getNumber(){ return number;}

    public void setDomain(String domain){
        this.domain = domain;
    }
    public void setUserID(String userID){
        this.userID = userID;
    }
    public void setRDMID(String rdmID){
        this.rdmID = rdmID;
    }
    public void setDeviceName(String deviceName){
        this.deviceName = deviceName;
    }
    public void setAutoLogin(int autoLogin){
        this.autoLogin = autoLogin;
    }
    public void setNumber(int number){ this.number = number;}

    /**
     * Android finds this factory by the field name CREATOR when unparceling.
     */
    public static final Creator<UserInfomation> CREATOR = new Creator<UserInfomation>() {
        @Override
        public UserInfomation createFromParcel(Parcel in) {
            return new UserInfomation(in);
        }

        @Override
        public UserInfomation[] newArray(int size) {
            return new UserInfomation[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(domain);
        dest.writeString(userID);
        dest.writeString(rdmID);
        dest.writeString(deviceName);
        dest.writeInt(autoLogin);
        dest.writeInt(number);
    }
}
