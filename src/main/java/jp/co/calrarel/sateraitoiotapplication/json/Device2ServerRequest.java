/*
 * Carries a code, message, sequence number, a string-to-string result map, a map of FileData,
 * version, robot type and command, each with a getter and setter. Every field starts as an empty
 * string or an empty map, not null.
 */
package jp.co.calrarel.sateraitoiotapplication.json;

import java.util.HashMap;

import jp.co.calrarel.sateraitoiotapplication.data.FileData;

/**
 *
 * デバイスしからサーバに送る JSONを管理するクラス.
 * ブラウザに送るデータのため、ここのクラスの構成はサーバ側と
 * 揃える.
 *
 */
public class Device2ServerRequest {

    private String code = "";
    private String msg = "";
    private String seqno = "";
    /**
     * getResult returns this very map, so entries added through the getter change the stored
     * result, while setResult replaces the whole map.
     */
    private HashMap<String, String> result = new HashMap<>(); 		// bodyTxt
    /**
     * Read and replaced through getFilefata and setFilefata, and as with result the getter hands
     * out the live map.
     */
    private HashMap<String, FileData> filefata = new HashMap<>();
    private String version = "";
    private String robot_type = "";
    private String command = "";

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getSeqno() {
        return seqno;
    }

    public HashMap<String, String> getResult() {
        return result;
    }

    public HashMap<String, FileData> getFilefata() {
        return filefata;
    }

    public String getVersion() {
        return version;
    }

    public String getRobot_type() {
        return robot_type;
    }

    public String getCommand() {
        return command;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(HashMap<String, String> result) {
        this.result = result;
    }

    public void setFilefata(HashMap<String, FileData> filefata) {
        this.filefata = filefata;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setSeqno(String seqno) {
        this.seqno = seqno;
    }

    public void setRobot_type(String robot_type) {
        this.robot_type = robot_type;
    }

    public void setCommand(String command) {
        this.command = command;
    }
}
