/*
 * Bundles a command name with its request strings, a map of FileData keyed by string, and one
 * HearData, each reached through a plain getter and setter. All four fields start as empty,
 * non-null values, so a fresh instance can be read without null checks, and the getters return the
 * stored collections themselves.
 */
package jp.co.calrarel.sateraitoiotapplication.json;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.calrarel.sateraitoiotapplication.data.FileData;

/**
 *
 * commnads を管理するクラス.
 *
 */
public class Commands {


    private String command = "";
    private ArrayList<String> request= new ArrayList<>();
    private HashMap<String, FileData> filedata = new HashMap<>(); //ファイルデータ
    private HearData heardata = new HearData();

    public String getCommand() {
        return command;
    }

    public ArrayList<String> getRequest() {
        return request;
    }

    public HashMap<String, FileData> getFiledata() {
        return filedata;
    }

    public HearData getHeardata() {
        return heardata;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setRequest(ArrayList<String> request) {
        this.request = request;
    }

    public void setFiledata(HashMap<String, FileData> filedata) {
        this.filedata = filedata;
    }

    public void setHeardata(HearData heardata) {
        this.heardata = heardata;
    }



}
