/*
 * Holds one sound record (key, data and file name strings plus a row number) and passes it between
 * Android components as a Parcelable. Fields are written and read in the same order: filekey,
 * filedata, filename, number.
 */
package jp.co.calrarel.sateraitoiotapplication.db;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 音情報
 */
public class SoundInformation implements Parcelable {

    private int number;			// 自動保存番号
    private String filekey;		// 音id
    private String  filedata;	// 音データ
    private String  filename;	// 音ファイル名

    /**
     * Number 0 matches no Sounddb row, since that table's AUTOINCREMENT ids start at 1.
     */
    public SoundInformation() {
        //初期情報を作っておく
        filekey = "";
        filedata = "";
        filename = "";
        number = 0;
    }

    /**
     * Must read in the same order writeToParcel writes. The three strings share one type, so a
     * mismatch would swap values without any error.
     */
    protected SoundInformation(Parcel in) {
        filekey = in.readString();
        filedata = in.readString();
        filename = in.readString();
        number = in.readInt();
    }

    public String getFileKey(){
        return filekey;
    }
    public String getFileData(){
        return filedata;
    }
    public String getFileName(){
        return filename;
    }
    public int getNumber(){ return number;}

    public void setFileKey(String filekey){
        this.filekey = filekey;
    }
    public void setFileData(String filedata){
        this.filedata = filedata;
    }

    public void setFileName(String filename){
        this.filename = filename;
    }

    public void setNumber(int number){ this.number = number;}

    public static final Parcelable.Creator<SoundInformation> CREATOR = new Parcelable.Creator<SoundInformation>() {
        @Override
        public SoundInformation createFromParcel(Parcel in) {
            return new SoundInformation(in);
        }

        @Override
        public SoundInformation[] newArray(int size) {
            return new SoundInformation[size];
        }
    };

    /**
     * Returns 0 because the parcel holds only strings and an int, no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filekey);
        dest.writeString(filedata);
        dest.writeString(filename);
        dest.writeInt(number);
    }
}
